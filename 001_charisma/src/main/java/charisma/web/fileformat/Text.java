/*
 * Extends the display-element contract with CSS-like text styling kept as strings (color, font
 * family, size, style, variant, weight, letter spacing, line height, decoration and indent)
 * together with the text itself. Derived reads turn these strings into numbers: a numeric weight,
 * the first family name, the font size in whole points, and bold and italic flags.
 */
package charisma.web.fileformat;

public interface Text extends DispElem {

    /**
     * The default size string, plus the base in points that TextImpl scales size keywords, em and
     * ex units, and percentages against.
     */
    public static final String DEFAULT_FONT_SIZE = "11pt";
    public static final int FONT_BASE_SIZE = 11;

    public abstract int getBoldValue();

    public abstract String getColor();

    public abstract String getFirstFontFamily();

    public abstract String getFontFamily();

    public abstract String getFontSize();

    public abstract String getFontStyle();

    public abstract String getFontVariant();

    public abstract String getFontWeight();

    public abstract int getLengthOnFont();

    public abstract String getLettleSpacing();

    public abstract String getLineHeight();

    public abstract String getTextDecoration();

    public abstract String getTextIndent();

    public abstract String getTextValue();

    public abstract boolean isBold();

    public abstract boolean isItalic();

    public abstract void setColor(String color);

    public abstract void setFont(String font);

    public abstract void setFontFamily(String fontFamily);

    public abstract void setFontSize(String fontSize);

    public abstract void setFontStyle(String fontStyle);

    public abstract void setFontVariant(String fontVariant);

    public abstract void setFontWeight(String fontWeight);

    public abstract void setLettleSpacing(String lettleSpacing);

    public abstract void setLineHeight(String lineHeight);

    public abstract void setTextDecoration(String textDecoration);

    public abstract void setTextIndent(String textIndent);

    public abstract void setTextValue(String textValue);
}
