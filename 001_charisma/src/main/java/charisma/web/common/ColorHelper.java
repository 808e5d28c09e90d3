/*
 * Converts CSS color strings into red, green and blue components, each in the range 0 to 255.
 * parseColor normalizes case and surrounding whitespace, then tries the hex form, the rgb() form
 * and the name table in that order. Every failure becomes a CharismaException with code 7.
 * hexValue and rgbComponent wrap the number parsing for the first two forms. isColor and
 * toAwtColor only adapt parseColor's result into a boolean or an AWT Color.
 */
package charisma.web.common;

import charisma.sys.exception.CharismaException;

import java.awt.Color;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.ArrayList;

/**
 * CSS/HTML颜色值的解析工具。
 * <p>支持的写法：#rrggbb、#rgb、rgb(r,g,b)（分量可为0～255或百分比）以及CSS 2.1的17个颜色名。</p>
 */
public final class ColorHelper {
    private ColorHelper() {
    }

    /** 颜色名（小写）到0xRRGGBB的对应。 */
    private static final Map NAMED_COLORS = new HashMap();

    static {
        NAMED_COLORS.put("black", Integer.valueOf(0x000000));
        NAMED_COLORS.put("silver", Integer.valueOf(0xC0C0C0));
        NAMED_COLORS.put("gray", Integer.valueOf(0x808080));
        NAMED_COLORS.put("white", Integer.valueOf(0xFFFFFF));
        NAMED_COLORS.put("maroon", Integer.valueOf(0x800000));
        NAMED_COLORS.put("red", Integer.valueOf(0xFF0000));
        NAMED_COLORS.put("purple", Integer.valueOf(0x800080));
        NAMED_COLORS.put("fuchsia", Integer.valueOf(0xFF00FF));
        NAMED_COLORS.put("green", Integer.valueOf(0x008000));
        NAMED_COLORS.put("lime", Integer.valueOf(0x00FF00));
        NAMED_COLORS.put("olive", Integer.valueOf(0x808000));
        NAMED_COLORS.put("yellow", Integer.valueOf(0xFFFF00));
        NAMED_COLORS.put("navy", Integer.valueOf(0x000080));
        NAMED_COLORS.put("blue", Integer.valueOf(0x0000FF));
        NAMED_COLORS.put("teal", Integer.valueOf(0x008080));
        NAMED_COLORS.put("aqua", Integer.valueOf(0x00FFFF));
        NAMED_COLORS.put("orange", Integer.valueOf(0xFFA500));
    }

    /**
     * Parses a group of hex digits in base 16 and maps a NumberFormatException to code 7, with the
     * bad digits in the message.
     */
    private static int hexValue(String s) throws CharismaException {
        try {
            return Integer.parseInt(s, 16);
        }
        catch (NumberFormatException e) {
            throw new CharismaException(7, "颜色值" + s + "不是合法的十六进制数！", e);
        }
    }

    /**
     * rgb()中的一个分量：整数按0～255取，百分比按255的比例取，超出范围的截到0～255。
     */
    private static int rgbComponent(String s, String color) throws CharismaException {
        s = s.trim();
        double v;
        try {
            if (s.endsWith("%")) {
                v = Double.parseDouble(s.substring(0, s.length() - 1).trim()) * 255.0 / 100.0;
            }
            else {
                v = Double.parseDouble(s);
            }
        }
        catch (NumberFormatException e) {
            throw new CharismaException(7, "颜色值" + color + "格式错误！", e);
        }
        // Rounding happens before clamping. "50%" gives 127.5, which rounds to 128; "300" clamps
        // to 255 and "-5" clamps to 0.
        int i = (int) Math.round(v);
        if (i < 0) {
            i = 0;
        }
        if (i > 255) {
            i = 255;
        }
        return i;
    }

    /**
     * 把颜色值解析成{红, 绿, 蓝}三个0～255的分量。
     * <p>如"#ff0000"、"#f00"、"red"、"rgb(255,0,0)"都得到{255,0,0}。</p>
     *
     * @param color 颜色值，前后空格及大小写不影响
     * @return 长度为3的数组
     * @throws CharismaException 不是可识别的颜色
     */
    public static int[] parseColor(String color) throws CharismaException {
        if (color == null || color.trim().length() == 0) {
            throw new CharismaException(7, "颜色值不能为空！");
        }
        // Lower-casing makes hex digits, the rgb( prefix and the color names all case-insensitive.
        String c = color.trim().toLowerCase();

        if (c.startsWith("#")) {
            String hex = c.substring(1);
            if (hex.length() == 3) {
                // #rgb相当于#rrggbb
                int r = hexValue(hex.substring(0, 1));
                int g = hexValue(hex.substring(1, 2));
                int b = hexValue(hex.substring(2, 3));
                // Multiplying by 17 repeats the digit. For #f00, f is 15 and 15 * 17 = 255, the
                // same as ff.
                return new int[] {r * 17, g * 17, b * 17};
            }
            if (hex.length() == 6) {
                return new int[] {hexValue(hex.substring(0, 2)),
                    hexValue(hex.substring(2, 4)), hexValue(hex.substring(4, 6))};
            }
            // Any other digit count after # is rejected, including 4- and 8-digit forms.
            throw new CharismaException(7, "颜色值" + color + "格式错误，应为#rrggbb或#rgb！");
        }

        if (c.startsWith("rgb(") && c.endsWith(")")) {
            List parts = new ArrayList();
            // StringTokenizer merges consecutive commas, so "rgb(1,,2)" yields two parts and fails
            // the count check. Spaces inside each part are trimmed later by rgbComponent.
            StringTokenizer st = new StringTokenizer(c.substring(4, c.length() - 1), ",");
            while (st.hasMoreTokens()) {
                parts.add(st.nextToken());
            }
            if (parts.size() != 3) {
                throw new CharismaException(7, "颜色值" + color + "格式错误，应为rgb(r,g,b)！");
            }
            return new int[] {rgbComponent((String) parts.get(0), color),
                rgbComponent((String) parts.get(1), color),
                rgbComponent((String) parts.get(2), color)};
        }

        // Names are looked up only after the hex and rgb() forms have been ruled out.
        Integer rgb = (Integer) NAMED_COLORS.get(c);
        if (rgb != null) {
            int v = rgb.intValue();
            // Unpacks 0xRRGGBB by shifting and masking, so orange 0xFFA500 gives {255, 165, 0}.
            return new int[] {(v >> 16) & 0xFF, (v >> 8) & 0xFF, v & 0xFF};
        }

        throw new CharismaException(7, "无法识别的颜色值：" + color);
    }

    /**
     * 是否是parseColor能识别的颜色值。"transparent"不是颜色。
     */
    public static boolean isColor(String color) {
        // A null or blank value also returns false, since parseColor throws CharismaException for
        // it.
        try {
            parseColor(color);
            return true;
        }
        catch (CharismaException e) {
            return false;
        }
    }

    /**
     * 把颜色值转成java.awt.Color。
     *
     * @throws CharismaException 不是可识别的颜色
     */
    public static Color toAwtColor(String color) throws CharismaException {
        // Every component from parseColor is already within 0 to 255, which is the range the Color
        // constructor accepts.
        int[] rgb = parseColor(color);
        return new Color(rgb[0], rgb[1], rgb[2]);
    }
}
