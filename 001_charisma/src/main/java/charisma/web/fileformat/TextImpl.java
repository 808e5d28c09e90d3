/*
 * Models a run of text with CSS-style properties and estimates the space it takes up. Every
 * property is a string with a default, and every setter except setTextValue ignores null or empty
 * input. setFont splits a shorthand font string into style, variant, weight, size and family by
 * token position. getLengthOnFont converts the font size to whole points. getDispWidth builds a
 * width from per-character widths derived from that size, plus letter spacing and indent.
 * getDispHeight derives a line height from the same size, and its overload multiplies that height
 * by the number of lines the width needs at a given standard width.
 */
package charisma.web.fileformat;

import charisma.CssConstants;
import charisma.CssValues;
import charisma.sys.bean.DataBean;
import charisma.sys.common.NumberHelper;
import charisma.sys.common.StringHelper;
import charisma.web.common.LengthHelper;

import java.io.Serializable;
import java.util.List;

public class TextImpl extends DataBean implements Text,
        CssConstants, CssValues, Serializable {

    /**
     * The constructor replaces this default with its argument. getDispWidth calls length() on this
     * value, so it needs the text to be non-null.
     */
    private String textValue = "";

    private int appendType = APPEND_TYPE_START;

    private String color = "#000000";

    private String fontSize = DEFAULT_FONT_SIZE;

    private String fontVariant = "normal";

    private String fontFamily = "Serif";

    private String fontStyle = "normal";

    private String fontWeight = "normal";

    private String textDecoration = "none";

    /**
     * This spacing is added between adjacent characters in getDispWidth. The value "normal" adds
     * no spacing.
     */
    private String lettleSpacing = "1pt";

    /**
     * When the value is "normal", getDispHeight uses 1.2 times the font size in points.
     */
    private String lineHeight = "normal";

    /**
     * The indent is added once to the width, after the characters are summed, and is clamped at
     * zero.
     */
    private String textIndent = "1pt";

    private String verticalAlign = "middle";

    private String align = "left";

    /**
     *
     * Constructor
     *
     * @param textValue String
     *
     */
    public TextImpl(final String textValue) {
        this.textValue = textValue;
    }

    /**
     *
     * Scaling factor for a named font size keyword<br>
     *
     * @param fontSize String
     * @return float
     */
    private float getFontSizeFactor(final String fontSize) {

        // Calling intern() lets the chain below compare against the literal keywords with ==,
        // because string literals are interned. Any word not listed, such as "huge", keeps the
        // factor 1.0.
        String t = fontSize.toLowerCase().intern();
        float size = 1.0f;

        if (t == "xx-small") {
            size = 0.3f;
        } else if (t == "x-small") {
            size = 0.45f;
        } else if (t == "small") {
            size = 0.67f;
        } else if (t == "smaller") {
            size = 0.8f;
        } else if (t == "large") {
            size = 1.5f;
        } else if (t == "larger") {
            size = 2.0f;
        } else if (t == "x-large") {
            size = 2.25f;
        } else if (t == "xx-large") {
            // xx-large is one and a half times x-large, which is 3.375. With the 11pt base,
            // getLengthOnFont gives (int)(11 * 3.375) = 37.
            size = 2.25f * 1.5f;
        } else if (t == "medium") {
            size = 1.0f;
        }
        return size;
    }

    /**
     * getAlign
     *
     * @return String
     */
    public String getAlign() {
        return align;
    }

    /**
     * getAppendType
     *
     * @return int
     */
    public int getAppendType() {
        return appendType;
    }

    /**
     * getBoldValue
     *
     * @return int
     */
    public int getBoldValue() {

        // The keywords map to fixed weights. Any other text is parsed as an integer and clamped to
        // 100..900, so "950" gives 900, "50" gives 100, and a non-integer such as "heavy" falls
        // back to 400.
        if (fontWeight.equalsIgnoreCase("bold")) {
            return 700;
        } else if (fontWeight.equalsIgnoreCase("normal")) {
            return 400;
        } else if (fontWeight.equalsIgnoreCase("bolder")) {
            return 900;
        } else if (fontWeight.equalsIgnoreCase("lighter")) {
            return 200;
        } else {
            int fontWeightValue = 400;
            if (StringHelper.isInteger(fontWeight)) {
                fontWeightValue = Integer.parseInt(fontWeight);
            }
            if (fontWeightValue < 100) {
                fontWeightValue = 100;
            } else if (fontWeightValue > 900) {
                fontWeightValue = 900;
            }
            return fontWeightValue;
        }
    }

    /**
     * getColor
     *
     * @return String
     */
    public String getColor() {
        return color;
    }

    /**
     * getDispHeight
     *
     * @return double
     */
    public double getDispHeight() {

        String lh = lineHeight;
        double val = 0.0;
        // Reading charAt(0) requires a non-empty line height, which setLineHeight never stores. A
        // leading + or - is dropped, so the sign is not applied to the value.
        char sep = lh.charAt(0);
        if (sep == '+' || sep == '-') {
            lh = lh.substring(1).trim();
        }
        if (lh != null && lh.equalsIgnoreCase("normal")) {
            // An 11pt font gives 1.2 * 11 = 13.2.
            val = 1.2 * getLengthOnFont();
        } else if (lh.endsWith("%")) {
            // A percentage is taken of the font size in points, not of a fixed base.
            val = getLengthOnFont() * NumberHelper.parseDouble(lh) / 100.0;
        } else {
            val = LengthHelper.toPtLength(lh);
        }

        // The floor of 10 keeps every line at least 10 tall, even when the line height is tiny or
        // zero.
        if (val < 10) {
            val = 10;
        }

        return val;
    }

    /**
     * getDispHeight
     *
     * @param stdWidth double
     * @return double
     */
    public double getDispHeight(final double stdWidth) {

        double dh = getDispHeight();
        if (dh == 0) {
            dh = 10;
        }
        // A zero standard width means no wrapping, so the result is the height of a single line.
        if (stdWidth == 0) {
            return dh;
        }
        // Adding 0.99 before truncating rounds the line count up for any fraction above 0.01. For
        // example, a width of 25 at a standard width of 10 gives (int)3.49 = 3 lines, so normal
        // 11pt text is 13.2 * 3 = 39.6 tall. A width of exactly 20 gives 2 lines.
        int s = (int) (getDispWidth() / stdWidth + 0.99);
        double v = dh * s;
        // When the display width is 0, s is 0 and v is 0, so this floor returns 10.
        if (v < 10) {
            v = 10;
        }
        return v;
    }

    /**
     * getDispWidth
     *
     * @return double
     */
    public double getDispWidth() {

        // Estimates the width in points from character classes, not from font metrics. Characters
        // up to 255 count as half the font size, all other characters as the full size, and a tab
        // as seven half-widths. With the font at 11pt and letter spacing "normal", "ab" comes to
        // 5.5 + 5.5 = 11 before the indent is added.
        String text = getTextValue();
        // total width of the characters
        double dep = 0.0;
        // text indent
        double ltros = 0.0;
        // spacing between characters
        double spacing = 0.0;
        // width of a full-width character
        double sp = getLengthOnFont();
        if (!lettleSpacing.equalsIgnoreCase("normal")) {
            spacing = LengthHelper.toPtLength(lettleSpacing);
        }

        int l = text.length();
        for (int i = 0; i < l; i++) {
            char t = text.charAt(i);
            // Spacing goes only between characters, so n characters add n - 1 gaps.
            if (i > 0) {
                dep = dep + spacing;
            }
            if (t == '\t') {
                // At 11pt a tab adds 5.5 * 7 = 38.5.
                dep = dep + sp / 2.0 * 7;
            } else if (t <= 255) {
                dep = dep + sp / 2.0;
            } else {
                dep = dep + sp;
            }
        }

        // Negative letter spacing can pull the total below zero. For example, "abc" at 11pt with a
        // spacing of -10 gives 16.5 - 20 = -3.5, which is clamped to 0. The indent below is
        // clamped the same way.
        if (dep < 0) {
            dep = 0;
        }
        ltros = LengthHelper.toPtLength(textIndent);
        if (ltros < 0) {
            ltros = 0;
        }
        return ltros + dep;
    }

    /**
     * getFirstFontFamily
     *
     * @return String
     */
    public String getFirstFontFamily() {
        // Only the part before the first comma is returned, trimmed, so "Arial, sans-serif" gives
        // "Arial". Without a comma the whole string is returned untrimmed.
        int index = fontFamily.indexOf(",");
        if (index != -1) {
            return fontFamily.substring(0, index).trim();
        }
        return fontFamily;
    }

    /**
     * getFontFamily
     *
     * @return String
     */
    public String getFontFamily() {
        return fontFamily;
    }

    /**
     * getFontSize
     *
     * @return String
     */
    public String getFontSize() {
        return fontSize;
    }

    /**
     * getFontStyle
     *
     * @return String
     */
    public String getFontStyle() {
        return fontStyle;
    }

    /**
     * getFontVariant
     *
     * @return String
     */
    public String getFontVariant() {
        return fontVariant;
    }

    /**
     * getFontWeight
     *
     * @return String
     */
    public String getFontWeight() {
        return fontWeight;
    }

    /**
     * getLengthOnFont
     *
     * @return int
     */
    public int getLengthOnFont() {
        // The size must be non-blank after trimming, because its first character is read.
        String lfs = fontSize.trim();
        // base font size
        int bf = FONT_BASE_SIZE;
        char sep = lfs.charAt(0);
        // The sign is dropped, so "+2" is measured as "2", which becomes "2px" and then 2 / 96 *
        // 72 = 1.5, truncated to 1.
        if (sep == '-' || sep == '+') {
            lfs = lfs.substring(1).trim();
        }
        // size keyword instead of a number
        if (!Character.isDigit(lfs.charAt(0))) {
            // A keyword scales the 11pt base, so "small" gives (int)(11 * 0.67) = 7 and "large"
            // gives (int)16.5 = 16.
            return (int) (bf * getFontSizeFactor(lfs));
        }
        boolean per = false;
        // no unit given: treat as px
        if (Character.isDigit(lfs.charAt(lfs.length() - 1))) {
            // A bare number counts as px, so "16" becomes "16px" and then 16 / 96 * 72 = 12.
            lfs = lfs + "px";
        }
        if (lfs.length() < 2) {
            lfs = "0" + lfs;
        }
        int len = lfs.length();
        String unit = lfs.substring(len - 2);
        // For "150%" the number "150" is kept and the per flag is set, so the base-relative step
        // further down applies.
        if (unit.charAt(1) == '%') {
            per = true;
            lfs = lfs.substring(0, len - 1);
            unit = "%";
        } else if (Character.isDigit(unit.charAt(0))) {
            unit = "px";
        } else {
            // A two-letter unit is removed, so "12pt" leaves "12".
            lfs = lfs.substring(0, len - 2);
        }

        float temp = NumberHelper.parseFloat(lfs);
        unit = unit.intern();
        // Each unit is converted to points: px at 96 per inch, in at 72, cm at 72 / 2.54, mm at a
        // tenth of that, and pc at 12. So "1in" gives 72 and "1cm" gives 28. The pt unit and any
        // unit not listed pass through unchanged.
        if (unit == "px") {
            temp = temp / 96.0f * 72.0f;
        } else if (unit == "in") {
            temp *= 72.0f;
        } else if (unit == "cm") {
            temp = (float) (temp * 28.346456692913385);
        } else if (unit == "mm") {
            temp = (float) (temp * 2.834645669291339);
        } else if (unit == "pc") {
            temp *= 12.0f;
        } else if (unit == "em" || unit == "ex") {
            // em and ex both scale the fixed 11 base, not the element's own font, so "2em" gives
            // 22.
            temp *= bf;
        }

        // A percentage is taken of the 11pt base, so 150% gives 16.
        if (per) {
            temp = bf * temp / 100.0f;
        }

        // The value is truncated, not rounded, so "13px", which is 9.75pt, returns 9.
        return (int) temp;
    }

    /**
     * getLettleSpacing
     *
     * @return String
     */
    public String getLettleSpacing() {
        return lettleSpacing;
    }

    /**
     * getLineHeight
     *
     * @return String
     */
    public String getLineHeight() {
        return lineHeight;
    }

    /**
     * getTextDecoration
     *
     * @return String
     */
    public String getTextDecoration() {
        return textDecoration;
    }

    /**
     * getTextIndent
     *
     * @return String
     */
    public String getTextIndent() {
        return textIndent;
    }

    /**
     * getTextValue
     *
     * @return String
     */
    public String getTextValue() {
        return textValue;
    }

    /**
     * getVerticalAlign
     *
     * @return String
     */
    public String getVerticalAlign() {
        return verticalAlign;
    }

    /**
     * isBold
     *
     * @return boolean
     */
    public boolean isBold() {
        // Bold means heavier than 400. "bold" (700) and "500" count as bold, while "normal" and
        // "lighter" do not.
        if (getBoldValue() > 400) {
            return true;
        }
        return false;
    }

    /**
     * isItalic
     *
     * @return boolean
     */
    public boolean isItalic() {

        // Any style other than normal counts as italic, so "oblique" also returns true.
        if (fontStyle.equalsIgnoreCase("normal")) {
            return false;
        }
        return true;

    }

    /**
     * setAlign
     *
     * @param align String
     */
    public void setAlign(final String align) {
        // Unlike the BorderImpl setters, the setters in this class reject only null or empty
        // input, so a string of spaces is stored.
        if (align != null && align.length() > 0) {
            this.align = align;
        }
    }

    /**
     * setAppendType
     *
     * @param appendType int
     */
    public void setAppendType(final int appendType) {
        this.appendType = appendType;
    }

    /**
     * setColor
     *
     * @param color String
     */
    public void setColor(final String color) {
        if (color != null && color.length() > 0) {
            this.color = color;
        }
    }

    /**
     * setFont
     *
     * @param font String
     */
    public void setFont(final String font) {

        if (font == null || font.length() == 0) {
            return;
        }

        List l = StringHelper.splitStr(font, " ", true, true);

        // Tokens are assigned by position. The first token is tested as a style, the second as a
        // variant, the third as a weight, and all later tokens as a size or a family. A token that
        // fails its test is still used up, so "bold" given as the first token is not taken as a
        // weight.
        boolean s = false;
        boolean v = false;
        boolean w = false;
        int len = l.size();
        for (int i = 0; i < len; i++) {
            String token = (String) l.get(i);
            if (!s) {
                s = true;
                if (token.equalsIgnoreCase("italic")
                        || token.equalsIgnoreCase("normal")
                        || token.equalsIgnoreCase("oblique")) {
                    fontStyle = token;
                }
            } else if (!v) {
                v = true;
                if (token.equalsIgnoreCase("normal")
                        || token.equalsIgnoreCase("small-caps")) {
                    fontVariant = token;
                }
            } else if (!w) {
                w = true;
                if (token.equalsIgnoreCase("bold")
                        || token.equalsIgnoreCase("bolder")
                        || token.equalsIgnoreCase("lighter")
                        || token.equalsIgnoreCase("normal")
                        || StringHelper.isNumber(token)) {
                    fontWeight = token;
                }
            } else {
                // A later token whose first character is numeric sets the size, and any other
                // later token sets the family. Each token overwrites the one before, so in "Times
                // New Roman" only the last word remains as the family.
                String sub = token.substring(0, 1);
                if (StringHelper.isNumber(sub)) {
                    if (!token.startsWith("/")) {
                        fontSize = token;
                    }
                } else {
                    fontFamily = token;
                }
            }
        }
    }

    /**
     * setFontFamily
     *
     * @param fontFamily String
     */
    public void setFontFamily(final String fontFamily) {
        if (fontFamily != null && fontFamily.length() > 0) {
            this.fontFamily = fontFamily;
        }
    }

    /**
     * setFontSize
     *
     * @param fontSize String
     */
    public void setFontSize(final String fontSize) {
        // The size is stored exactly as given. It is parsed later, in getLengthOnFont.
        if (fontSize != null && fontSize.length() > 0) {
            this.fontSize = fontSize;
        }
    }

    /**
     * setFontStyle
     *
     * @param fontStyle String
     */
    public void setFontStyle(final String fontStyle) {
        if (fontStyle != null && fontStyle.length() > 0) {
            this.fontStyle = fontStyle;
        }
    }

    /**
     * setFontVariant
     *
     * @param fontVariant String
     */
    public void setFontVariant(final String fontVariant) {
        if (fontVariant != null && fontVariant.length() > 0) {
            this.fontVariant = fontVariant;
        }
    }

    /**
     * setFontWeight
     *
     * @param fontWeight String
     */
    public void setFontWeight(final String fontWeight) {
        if (fontWeight != null && fontWeight.length() > 0) {
            this.fontWeight = fontWeight;
        }
    }

    /**
     * setLettleSpacing
     *
     * @param lettleSpacing String
     */
    public void setLettleSpacing(final String lettleSpacing) {
        if (lettleSpacing != null && lettleSpacing.length() > 0) {
            this.lettleSpacing = lettleSpacing;
        }
    }

    /**
     * setLineHeight
     *
     * @param lineHeight String
     */
    public void setLineHeight(final String lineHeight) {
        // A sign prefix such as "+14pt" is accepted here and then dropped when getDispHeight
        // measures the value.
        if (lineHeight != null && lineHeight.length() > 0) {
            this.lineHeight = lineHeight;
        }
    }

    /**
     * setTextDecoration
     *
     * @param textDecoration String
     */
    public void setTextDecoration(final String textDecoration) {
        if (textDecoration != null && textDecoration.length() > 0) {
            this.textDecoration = textDecoration;
        }
    }

    /**
     * setTextIndent
     *
     * @param textIndent String
     */
    public void setTextIndent(final String textIndent) {
        if (textIndent != null && textIndent.length() > 0) {
            this.textIndent = textIndent;
        }
    }

    /**
     * setTextValue
     *
     * @param textValue String
     */
    public void setTextValue(final String textValue) {
        // There is no guard here, so null is stored, unlike with the other setters.
        this.textValue = textValue;
    }

    /**
     * setVerticalAlign
     *
     * @param verticalAlign String
     */
    public void setVerticalAlign(final String verticalAlign) {
        if (verticalAlign != null && verticalAlign.length() > 0) {
            this.verticalAlign = verticalAlign;
        }
    }
}
