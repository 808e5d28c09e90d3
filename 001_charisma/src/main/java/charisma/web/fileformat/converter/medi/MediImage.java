/*
 * Mutable holder for one Image; unlike MediText and MediBorder, it does not implement
 * Serializable.
 */
package charisma.web.fileformat.converter.medi;

import charisma.web.fileformat.Image;

public class MediImage {

	private Image image = null;
	
	public MediImage(Image image) {
		this.image = image;
	}
	
	public Image getImage() {
		return image;
	}
	
	public void setImage(Image image) {
		this.image = image;
	}
	
	
}
