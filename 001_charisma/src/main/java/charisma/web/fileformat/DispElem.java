/*
 * Common contract for elements placed in a display: horizontal and vertical alignment strings, an
 * append type that selects start, continue or newline placement, and computed display width and
 * height, with height optionally computed for a given standard width.
 */
package charisma.web.fileformat;

public interface DispElem {

    public static final int APPEND_TYPE_START = 1;
    public static final int APPEND_TYPE_CONTINUE = 2;
    public static final int APPEND_TYPE_NEWLINE = 3;

    public abstract String getAlign();

    public abstract int getAppendType();

    public abstract double getDispHeight();

    public abstract double getDispHeight(final double stdWidth);

    public abstract double getDispWidth();

    public abstract String getVerticalAlign();

    public abstract void setAlign(String align);

    public abstract void setAppendType(int s);

    public abstract void setVerticalAlign(String verticalAlign);
}
