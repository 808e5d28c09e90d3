/*
 * Header cell laid out like MgTdTag, but centred, bold by default and named th.
 */
package charisma.web.html.merger.tags;

public class MgThTag extends MgTdTag {

	public MgThTag() {
		align = "center";
		isBold = true;
	}

	public String getTagName() {
		return "th";
	}
}
