/*
 * Holds the four sides of a border as plain strings. A new border is a 1px black border whose
 * style is none on every side. Each getter returns the stored string. Each setter keeps the
 * current value when it is given null, an empty string or only whitespace, so a partial set of
 * properties can be applied one at a time without clearing the defaults. Beyond that guard no
 * value is checked or normalized, so any non-blank color, style or width text is stored exactly as
 * given.
 */
package charisma.web.fileformat;

import charisma.CssConstants;
import charisma.sys.bean.DataBean;

import java.io.Serializable;

public class BorderImpl extends DataBean implements Border,
        CssConstants, Serializable {

    /**
     * One start color is shared by all four sides. A setter can replace it for a single side, but
     * it can never set that side back to null.
     */
    private static final String DEFAULT_COLOR = "#000000";

    private String bottomColor;

    private String bottomStyle;

    private String bottomWidth;

    private String leftColor;

    private String leftStyle;

    private String leftWidth;

    private String rightColor;

    private String rightStyle;

    private String rightWidth;

    private String topColor;

    private String topStyle;

    private String topWidth;

    public BorderImpl() {
        // The chained assignments give every side the same start values, so every getter returns a
        // non-null value even if no setter is ever called. Because the setters reject blank input,
        // the fields then stay non-null.
        bottomColor = leftColor = topColor = rightColor = DEFAULT_COLOR;
        bottomStyle = leftStyle = topStyle = rightStyle = "none";
        bottomWidth = leftWidth = topWidth = rightWidth = "1px";
    }

    /**
     * getBottomColor
     *
     * @return String
     */
    public String getBottomColor() {
        return bottomColor;
    }

    /**
     * getBottomStyle
     *
     * @return String
     */
    public String getBottomStyle() {
        return bottomStyle;
    }

    /**
     * getBottomWidth
     *
     * @return String
     */
    public String getBottomWidth() {
        return bottomWidth;
    }

    /**
     * getLeftColor
     *
     * @return String
     */
    public String getLeftColor() {
        return leftColor;
    }

    /**
     * getLeftStyle
     *
     * @return String
     */
    public String getLeftStyle() {
        return leftStyle;
    }

    /**
     * getLeftWidth
     *
     * @return String
     */
    public String getLeftWidth() {
        return leftWidth;
    }

    /**
     * getRightColor
     *
     * @return String
     */
    public String getRightColor() {
        return rightColor;
    }

    /**
     * getRightStyle
     *
     * @return String
     */
    public String getRightStyle() {
        return rightStyle;
    }

    /**
     * getRightWidth
     *
     * @return String
     */
    public String getRightWidth() {
        return rightWidth;
    }

    /**
     * getTopColor
     *
     * @return String
     */
    public String getTopColor() {
        return topColor;
    }

    /**
     * getTopStyle
     *
     * @return String
     */
    public String getTopStyle() {
        return topStyle;
    }

    /**
     * getTopWidth
     *
     * @return String
     */
    public String getTopWidth() {
        return topWidth;
    }

    /**
     * setBottomColor
     *
     * @param bottomColor String
     */
    public void setBottomColor(final String bottomColor) {
        // Blank input is ignored rather than stored, so setBottomColor("  ") leaves the previous
        // color in place. An accepted value is stored untrimmed, so " red " keeps its spaces.
        if (bottomColor != null && bottomColor.trim().length() > 0) {
            this.bottomColor = bottomColor;
        }
    }

    /**
     * setBottomStyle
     *
     * @param bottomStyle String
     */
    public void setBottomStyle(final String bottomStyle) {
        if (bottomStyle != null && bottomStyle.trim().length() > 0) {
            this.bottomStyle = bottomStyle;
        }
    }

    /**
     * setBottomWidth
     *
     * @param bottomWidth String
     */
    public void setBottomWidth(final String bottomWidth) {
        // The width is kept as text with its unit, for example "2px", and is not parsed here. Any
        // non-blank text is accepted, including a number with no unit.
        if (bottomWidth != null && bottomWidth.trim().length() > 0) {
            this.bottomWidth = bottomWidth;
        }
    }

    /**
     * setLeftColor
     *
     * @param leftColor String
     */
    public void setLeftColor(final String leftColor) {
        // The left, right and top setters below repeat the bottom-side guard, so each side can be
        // changed on its own without touching the others.
        if (leftColor != null && leftColor.trim().length() > 0) {
            this.leftColor = leftColor;
        }
    }

    /**
     * setLeftStyle
     *
     * @param leftStyle String
     */
    public void setLeftStyle(final String leftStyle) {
        if (leftStyle != null && leftStyle.trim().length() > 0) {
            this.leftStyle = leftStyle;
        }
    }

    /**
     * setLeftWidth
     *
     * @param leftWidth String
     */
    public void setLeftWidth(final String leftWidth) {
        if (leftWidth != null && leftWidth.trim().length() > 0) {
            this.leftWidth = leftWidth;
        }
    }

    /**
     * setRightColor
     *
     * @param rightColor String
     */
    public void setRightColor(final String rightColor) {
        if (rightColor != null && rightColor.trim().length() > 0) {
            this.rightColor = rightColor;
        }
    }

    /**
     * setRightStyle
     *
     * @param rightStyle String
     */
    public void setRightStyle(final String rightStyle) {
        if (rightStyle != null && rightStyle.trim().length() > 0) {
            this.rightStyle = rightStyle;
        }
    }

    /**
     * setRightWidth
     *
     * @param rightWidth String
     */
    public void setRightWidth(final String rightWidth) {
        // Like the other width setters, this accepts any non-blank string without checking the
        // unit or the sign.
        if (rightWidth != null && rightWidth.trim().length() > 0) {
            this.rightWidth = rightWidth;
        }
    }

    /**
     * setTopColor
     *
     * @param topColor String
     */
    public void setTopColor(final String topColor) {
        if (topColor != null && topColor.trim().length() > 0) {
            this.topColor = topColor;
        }
    }

    /**
     * setTopStyle
     *
     * @param topStyle String
     */
    public void setTopStyle(final String topStyle) {
        if (topStyle != null && topStyle.trim().length() > 0) {
            this.topStyle = topStyle;
        }
    }

    /**
     * setTopWidth
     *
     * @param topWidth String
     */
    public void setTopWidth(final String topWidth) {
        if (topWidth != null && topWidth.trim().length() > 0) {
            this.topWidth = topWidth;
        }
    }
}
