/*
 * Serializable holder for a single Border, which MediCell keeps in its mediBorder field through
 * setBorder.
 */
package charisma.web.fileformat.converter.medi;

import charisma.web.fileformat.Border;

import java.io.Serializable;

public class MediBorder implements Serializable {

	private Border border = null;
	
	public MediBorder(Border border) {
		this.border = border;
	}
	
	public Border getBorder() {
		return border;
	}
	
	public void setBorder(Border border) {
		this.border = border;
	}
	
}
