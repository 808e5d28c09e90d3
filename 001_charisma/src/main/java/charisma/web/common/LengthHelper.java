/*
 * Converts CSS length strings to points, and to whole pixels through the same path. toPtLength
 * reads the leading number and then maps the unit suffix to a conversion factor. toPxLength
 * converts that point value back at 96/72 and rounds.
 */
package charisma.web.common;

/**
 * CSS长度值的换算工具。
 * <p>按每英寸96px、72pt换算；没有单位的数值按px处理；em、ex按11pt的基准字体换算；
 * 边框宽度的关键字thin、medium、thick分别为1px、3px、5px。
 * 百分比、空值及无法识别的值按0处理。</p>
 */
public final class LengthHelper {
    private LengthHelper() {
    }

    /** em、ex所依据的基准字号（pt），与charisma.web.fileformat.Text的默认字号一致。 */
    private static final double BASE_FONT_PT = 11.0;

    /**
     * 把长度值换算成pt。
     * <p>如"16px"得12，"1in"得72，"2em"得22，"thin"得0.75，"12"按12px得9。</p>
     *
     * @param length CSS长度值
     * @return pt数
     */
    public static double toPtLength(String length) {
        if (length == null) {
            return 0;
        }
        String s = length.trim().toLowerCase();
        if (s.length() == 0) {
            return 0;
        }

        // 边框宽度关键字
        if (s.equals("thin")) {
            // 1px is 72/96 = 0.75pt, so medium gives 2.25pt and thick gives 3.75pt.
            return 1 * 72.0 / 96.0;
        }
        if (s.equals("medium")) {
            return 3 * 72.0 / 96.0;
        }
        if (s.equals("thick")) {
            return 5 * 72.0 / 96.0;
        }

        // 数字部分到第一个既不是数字也不是符号、小数点的字符为止
        int end = 0;
        int len = s.length();
        while (end < len) {
            char c = s.charAt(end);
            if (Character.isDigit(c) || c == '.' || ((c == '-' || c == '+') && end == 0)) {
                end++;
            }
            else {
                break;
            }
        }
        double value;
        try {
            value = Double.parseDouble(s.substring(0, end));
        }
        catch (NumberFormatException e) {
            return 0;
        }
        // Spaces between the number and the unit are allowed, so "12 pt" gives 12.
        String unit = s.substring(end).trim();

        if (unit.length() == 0 || unit.equals("px")) {
            return value * 72.0 / 96.0;
        }
        else if (unit.equals("pt")) {
            return value;
        }
        else if (unit.equals("in")) {
            return value * 72.0;
        }
        else if (unit.equals("cm")) {
            // There are 2.54 cm to the inch, so "1cm" is about 28.35pt.
            return value * 72.0 / 2.54;
        }
        else if (unit.equals("mm")) {
            return value * 72.0 / 25.4;
        }
        else if (unit.equals("pc")) {
            // One pica is 12pt.
            return value * 12.0;
        }
        else if (unit.equals("em") || unit.equals("ex")) {
            return value * BASE_FONT_PT;
        }
        // 百分比等相对值没有参照长度
        return 0;
    }

    /**
     * 把长度值换算成整数的px，四舍五入。如"9pt"得12。
     *
     * @param length CSS长度值
     * @return px数
     */
    public static int toPxLength(String length) {
        // For example, "10pt" gives 10 * 96 / 72 = 13.33, which rounds to 13.
        return (int) Math.round(toPtLength(length) * 96.0 / 72.0);
    }
}
