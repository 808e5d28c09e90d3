/*
 * Works out the colour, style and width of each of a tag's four borders from the tag's own CSS and
 * turns them into an HTMLBorder. buildBorder() first runs parseCss(), which writes all twelve
 * protected fields and records which sides got a style from CSS. It then calls the subclass's
 * fillMissingValues(), which can read those fields and the is*StyleFromCss() flags and fill the
 * gaps, before the fields are copied into a new HTMLBorder. The fields and flags are shared state
 * between these steps, so the call order inside buildBorder() is what makes them consistent.
 */
package charisma;

import charisma.web.common.ColorHelper;
import charisma.web.html.merger.bean.HTMLBorder;
import charisma.web.html.merger.tags.BorderTag;

import java.util.ArrayList;
import java.util.List;

/**
 * 根据标签自身的CSS求出四边边框的颜色、样式和宽度，由子类在fillMissingValues()中补充CSS没有给出的值，
 * 最后由buildBorder()生成边框对象。
 * <p>CSS的查找顺序为：border-上下左右-color/style/width，border-上下左右，
 * border-color/style/width，border。越具体的属性越优先。</p>
 */
public abstract class AbstractBorderResolver {

    /**
     * CSS中border-style可取的值。
     */
    private static final String[] BORDER_STYLES = {"none", "hidden", "dotted", "dashed",
        "solid", "double", "groove", "ridge", "inset", "outset"};

    /**
     * Side order top, right, bottom, left: the index i in parseCss() selects the same side in this
     * array, in expandBox() results and in styleFromCss.
     */
    private static final String[] SIDES = {"top", "right", "bottom", "left"};

    private BorderTag tag = null;

    /** 左、上、右、下边框的颜色。 */
    protected String leftColor = null;
    protected String topColor = null;
    protected String rightColor = null;
    protected String bottomColor = null;

    /** 左、上、右、下边框的样式。 */
    protected String leftStyle = null;
    protected String topStyle = null;
    protected String rightStyle = null;
    protected String bottomStyle = null;

    /** 左、上、右、下边框的宽度。 */
    protected String leftWidth = null;
    protected String topWidth = null;
    protected String rightWidth = null;
    protected String bottomWidth = null;

    /**
     * 上、右、下、左边框的样式是否由标签自身的CSS给出。
     */
    private boolean[] styleFromCss = new boolean[4];

    public AbstractBorderResolver(BorderTag tag) {
        this.tag = tag;
    }

    /**
     * 返回边框所属的标签。
     */
    public BorderTag getTag() {
        return tag;
    }

    /**
     * 分析标签的CSS，调用fillMissingValues()补充未给出的值，生成边框。每次调用都重新计算。
     * 没有求出的值保持HTMLBorder的默认值。
     */
    public HTMLBorder buildBorder() {
        // parseCss() overwrites every side field, including with null, so values set by an earlier
        // fillMissingValues() never carry over into a later build.
        parseCss();
        fillMissingValues();

        // Every field, including any left null, is passed on unchanged to the new border.
        HTMLBorder border = new HTMLBorder();
        border.setTopColor(topColor);
        border.setTopStyle(topStyle);
        border.setTopWidth(topWidth);
        border.setRightColor(rightColor);
        border.setRightStyle(rightStyle);
        border.setRightWidth(rightWidth);
        border.setBottomColor(bottomColor);
        border.setBottomStyle(bottomStyle);
        border.setBottomWidth(bottomWidth);
        border.setLeftColor(leftColor);
        border.setLeftStyle(leftStyle);
        border.setLeftWidth(leftWidth);
        return border;
    }

    /**
     * 上边框的样式是否由标签自身的CSS给出。
     */
    protected boolean isTopStyleFromCss() {
        return styleFromCss[0];
    }

    /**
     * 右边框的样式是否由标签自身的CSS给出。
     */
    protected boolean isRightStyleFromCss() {
        return styleFromCss[1];
    }

    /**
     * 下边框的样式是否由标签自身的CSS给出。
     */
    protected boolean isBottomStyleFromCss() {
        return styleFromCss[2];
    }

    /**
     * 左边框的样式是否由标签自身的CSS给出。
     */
    protected boolean isLeftStyleFromCss() {
        return styleFromCss[3];
    }

    /**
     * 在CSS分析之后、生成边框之前，补充CSS没有给出的边框值。
     */
    protected abstract void fillMissingValues();

    /**
     * Compares the value case-insensitively with each known style, so "SOLID" matches; a null
     * value matches nothing and gives false.
     */
    private static boolean isBorderStyle(String value) {
        for (int i = 0; i < BORDER_STYLES.length; i++) {
            if (BORDER_STYLES[i].equalsIgnoreCase(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The value must be non-null; it is only called with tokens from splitValues(), which are
     * never null or empty.
     */
    private static boolean isBorderColor(String value) {
        return value.equalsIgnoreCase("transparent") || ColorHelper.isColor(value);
    }

    /**
     * 按空格拆分CSS值，括号中的空格不拆分，如"1px solid rgb(0, 0, 0)"拆成3项。
     */
    private static List splitValues(String value) {
        // Depth counts open parentheses, so whitespace inside rgb(...) stays in the token. A ')'
        // without a matching '(' leaves depth at 0, and runs of whitespace never produce empty
        // tokens, so "  a  b " gives [a, b].
        List ret = new ArrayList();
        StringBuffer cur = new StringBuffer();
        int depth = 0;
        for (int i = 0, len = value.length(); i < len; i++) {
            char c = value.charAt(i);
            if (c == '(') {
                depth++;
            }
            else if (c == ')' && depth > 0) {
                depth--;
            }
            if (Character.isWhitespace(c) && depth == 0) {
                if (cur.length() > 0) {
                    ret.add(cur.toString());
                    cur.setLength(0);
                }
            }
            else {
                cur.append(c);
            }
        }
        if (cur.length() > 0) {
            ret.add(cur.toString());
        }
        return ret;
    }

    /**
     * 把1～4项的边框值展开成上、右、下、左四项，如"1px 2px"得{1px,2px,1px,2px}。
     * 为空时返回null。
     */
    private static String[] expandBox(String value) {
        if (value == null || value.trim().length() == 0) {
            return null;
        }
        List vals = splitValues(value.trim());
        String[] ret = new String[4];
        // A non-blank value always splits into at least one token. With three tokens left copies
        // right, as in "1px 2px 3px": top 1px, right 2px, bottom 3px, left 2px. With more than
        // four, only the first four are used.
        switch (vals.size()) {
            case 1:
                ret[0] = ret[1] = ret[2] = ret[3] = (String) vals.get(0);
                break;
            case 2:
                ret[0] = ret[2] = (String) vals.get(0);
                ret[1] = ret[3] = (String) vals.get(1);
                break;
            case 3:
                ret[0] = (String) vals.get(0);
                ret[1] = ret[3] = (String) vals.get(1);
                ret[2] = (String) vals.get(2);
                break;
            default:
                ret[0] = (String) vals.get(0);
                ret[1] = (String) vals.get(1);
                ret[2] = (String) vals.get(2);
                ret[3] = (String) vals.get(3);
        }
        return ret;
    }

    /**
     * 把border或border-上下左右的简写值拆成{颜色, 样式, 宽度}，没有给出的项为null。
     */
    private static String[] parseShorthand(String value) {
        String[] ret = new String[3];
        if (value == null || value.trim().length() == 0) {
            return ret;
        }
        List vals = splitValues(value.trim());
        // Each token is checked as a style first, then as a colour, and anything else is taken as
        // the width; a later token of the same kind replaces an earlier one. For example "1px
        // dashed transparent" gives {transparent, dashed, 1px}.
        for (int i = 0, size = vals.size(); i < size; i++) {
            String v = (String) vals.get(i);
            if (isBorderStyle(v)) {
                ret[1] = v;
            }
            else if (isBorderColor(v)) {
                ret[0] = v;
            }
            else {
                ret[2] = v;
            }
        }
        return ret;
    }

    /**
     * A blank property counts as absent, so the lookup in parseCss() falls through to the next,
     * less specific property.
     */
    private String cssProp(String name) {
        String value = tag.getCssProp(name);
        if (value == null || value.trim().length() == 0) {
            return null;
        }
        return value.trim();
    }

    /**
     * 求出四边的颜色、样式、宽度，并记下哪些边的样式由CSS给出。
     */
    private void parseCss() {
        // all is never null, only possibly all-null; colors, styles and widths are null when their
        // property is absent, hence the null checks below.
        String[] all = parseShorthand(cssProp("border"));
        String[] colors = expandBox(cssProp("border-color"));
        String[] styles = expandBox(cssProp("border-style"));
        String[] widths = expandBox(cssProp("border-width"));

        String[][] result = new String[4][];
        for (int i = 0; i < 4; i++) {
            String prefix = "border-" + SIDES[i];
            String[] side = parseShorthand(cssProp(prefix));

            // Each of colour, style and width is looked up on its own. For example, with
            // border-top-color unset and border-color "red blue", the top side takes red from
            // colors[0] even if border-top gives a style.
            String color = cssProp(prefix + "-color");
            if (color == null) {
                color = side[0];
            }
            if (color == null && colors != null) {
                color = colors[i];
            }
            if (color == null) {
                color = all[0];
            }

            String style = cssProp(prefix + "-style");
            if (style == null) {
                style = side[1];
            }
            if (style == null && styles != null) {
                style = styles[i];
            }
            if (style == null) {
                style = all[1];
            }

            String width = cssProp(prefix + "-width");
            if (width == null) {
                width = side[2];
            }
            if (width == null && widths != null) {
                width = widths[i];
            }
            if (width == null) {
                width = all[2];
            }

            result[i] = new String[] {color, style, width};
            // The flag is true whenever any of the four levels supplies a style, so
            // fillMissingValues() can tell a CSS style from one it has to add.
            styleFromCss[i] = style != null;
        }

        // result[i] holds {colour, style, width} for SIDES[i].
        topColor = result[0][0];
        topStyle = result[0][1];
        topWidth = result[0][2];
        rightColor = result[1][0];
        rightStyle = result[1][1];
        rightWidth = result[1][2];
        bottomColor = result[2][0];
        bottomStyle = result[2][1];
        bottomWidth = result[2][2];
        leftColor = result[3][0];
        leftStyle = result[3][1];
        leftWidth = result[3][2];
    }
}
