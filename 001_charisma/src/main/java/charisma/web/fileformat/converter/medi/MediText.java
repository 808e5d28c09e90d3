/*
 * Serializable, mutable holder for one Text object, set by the constructor or setter.
 */
package charisma.web.fileformat.converter.medi;

import charisma.web.fileformat.Text;

import java.io.Serializable;

public class MediText implements Serializable {

	private Text text = null;
	
	public MediText(Text text) {
		this.text = text;
	}

	public Text getText() {
		return text;
	}

	public void setText(Text text) {
		this.text = text;
	}
	
	
}
