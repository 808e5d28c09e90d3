/*
 * Converts between byte arrays and hexadecimal text, with two digits per byte. byte2Hex outputs
 * uppercase and hex2Byte accepts either case.
 */
package charisma.sys.common;

// ===============================================================================================================
//
// ByteHelper 提供byte相关的实用性方法,包括：十六进制字符串到字节数组转换、字节数组到十六进制字符串转换 等
//
// ===============================================================================================================

public final class ByteHelper {
    private ByteHelper() {
    }

    /**
     * 字节流转变为十六进制的string
     * 
     * @param b 字节数组
     * @return String 二进制数组比如：byte = {14, -12, 4} 返回值应该为 0EF4 而不是 0EFFFFF4
     */
    public static String byte2Hex(byte[] b) {
        // An empty array gives an empty string, and a null array throws.
        String ret = "";
        String sTemp = "";
        for (int n = 0; n < b.length; n++) {
            // 位与0xff 防止高位符号扩展(byte为1个字节)
            sTemp = Integer.toHexString(b[n] & 0xff);
            // A masked value below 16 gives only one digit, so a zero is prepended to keep two per
            // byte. For example 14 becomes "0e", and -12 & 0xff = 244 becomes "f4"; the result is
            // then uppercased.
            if (sTemp.length() == 1)
                ret = ret + "0" + sTemp;
            else
                ret += sTemp;
        }
        return ret.toUpperCase();
    }

    /**
     * 十六进制的string转变为字节流
     * 
     * @param hex 字符串,16进制字符串长度一般为偶数.单个字节为两个16进制表示
     * @return byte[] 返回值应该为{14, -12, 4} 而不是 {14, 0, -12, 0, 4, 0}
     */
    public static byte[] hex2Byte(String hex) {
        // Null gives null. Text of odd length gets a leading zero, so "abc" is read as "0abc",
        // giving {10, -68}.
        if (hex == null)
            return null;

        // 不足两位的话,自动补0
        if (hex.length() % 2 == 1)
            hex = "0" + hex;

        hex = hex.toLowerCase();

        byte[] retBuf = new byte[hex.length() / 2];
        String sTemp = null;
        for (int i = 0, j = 0; i < hex.length(); i = i + 2) {
            sTemp = hex.substring(i, i + 2);
            // Each pair parses to a value from 0 to 255, and byteValue wraps values above 127, so
            // "f4" gives -12. A pair that is not hex throws NumberFormatException.
            retBuf[j++] = (Integer.valueOf(sTemp, 16)).byteValue();
        }
        return retBuf;
    }

}
