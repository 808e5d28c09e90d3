/*
 * Describes a box border as twelve string properties, a color, a style and a width for each of the
 * bottom, left, right and top sides, each with a getter and a setter. The values are kept as text,
 * as in CSS, so any parsing or unit conversion is left to whoever reads them.
 */
package charisma.web.fileformat;

public interface Border {

    public abstract String getBottomColor();

    public abstract String getBottomStyle();

    public abstract String getBottomWidth();

    public abstract String getLeftColor();

    public abstract String getLeftStyle();

    public abstract String getLeftWidth();

    public abstract String getRightColor();

    public abstract String getRightStyle();

    public abstract String getRightWidth();

    public abstract String getTopColor();

    public abstract String getTopStyle();

    public abstract String getTopWidth();

    public abstract void setBottomColor(String s);

    public abstract void setBottomStyle(String s);

    public abstract void setBottomWidth(String s);

    public abstract void setLeftColor(String s);

    public abstract void setLeftStyle(String s);

    public abstract void setLeftWidth(String s);

    public abstract void setRightColor(String s);

    public abstract void setRightStyle(String s);

    public abstract void setRightWidth(String s);

    public abstract void setTopColor(String s);

    public abstract void setTopStyle(String s);

    public abstract void setTopWidth(String s);
}
