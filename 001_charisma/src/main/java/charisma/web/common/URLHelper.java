/*
 * Percent-encodes and decodes text as UTF-8 and reads the body of a URL into a string. The public
 * urlEncode and urlDecode methods return null for null input, fix the charset to UTF-8 and pass
 * the work to the private encode and decode. Both of those use the SAFE_CHARS table, which is
 * filled once in the static block. urlEncode can decode text that already contains '%' before
 * encoding it, so existing escapes are not escaped twice. The private methods return the input
 * string itself when no character needed changing.
 */
package charisma.web.common;

import charisma.sys.exception.CharismaException;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.BitSet;

/**
 * 该类用于对URL内容的编码、解码进行处理。
 *
 */
public final class URLHelper {
    private URLHelper() {
    }

    /**
     * Characters whose code is set here are copied to the output unchanged, and all others become
     * %XX bytes. Codes of 256 and above lie beyond the set bits, so get returns false for them and
     * they are always encoded.
     */
    private static BitSet SAFE_CHARS = new BitSet(256);

    private static final int SPACE = 0x20;

    static {
        // The safe set is letters, digits, the space, '-', '_', '.' and '*'. Every other
        // character, including '%', '/', '?', '=' and '&', is escaped by encode.
        for (int i = 'a'; i <= 'z'; i++) {
            SAFE_CHARS.set(i);
        }
        for (int i = 'A'; i <= 'Z'; i++) {
            SAFE_CHARS.set(i);
        }
        for (int i = '0'; i <= '9'; i++) {
            SAFE_CHARS.set(i);
        }

        // special chars
        SAFE_CHARS.set(SPACE); // blank
        SAFE_CHARS.set('-');
        SAFE_CHARS.set('_');
        SAFE_CHARS.set('.');
        SAFE_CHARS.set('*');
    }

    /**
     * Walks s one char at a time and appends safe chars directly. Any other char, or a surrogate
     * pair, is written in charset enc into buf, and each resulting byte is appended as '%' plus
     * two uppercase hex digits. For example, "a é" in UTF-8 becomes "a %C3%A9".
     */
    private static String encode(final String s,
            final String enc) throws UnsupportedEncodingException {
        boolean needToChange = false;
        final StringBuffer out = new StringBuffer(s.length());
        final int expectedByteBufSize = 10;
        ByteArrayOutputStream buf = new ByteArrayOutputStream(
                expectedByteBufSize);
        OutputStreamWriter writer = new OutputStreamWriter(buf, enc);

        boolean preSafe = false;
        for (int i = 0; i < s.length(); i++) {
            int c = s.charAt(i);
            if (SAFE_CHARS.get(c)) {
                // c already equals ' ' here, so a space goes to the output unchanged.
                if (c == SPACE) {
                    c = ' ';
                    needToChange = true;
                }
                out.append((char)c);
                preSafe = true;
            } else {
                try {
                    if (preSafe) {
                        writer = new OutputStreamWriter(buf, enc);
                        preSafe = false;
                    }
                    writer.write(c);
                    /*
                     * Unicode has unfortunately completely messed up the
                     * <code>char</code> type. The official method to deal with
                     * this character type is to assume that an UTF-16
                     * representation is used. We are required here to
                     * (hopefully) write out UTF-8 values for the codepoint.
                     * #0xd800 is the first
                     * of the so called high surrogates in UTF-16 used to
                     * represent UCS-4 codepoints (as 16bit short values). For
                     * the UCS-4 to UTF-16 transformation this value is used to
                     * indicate the two halfs (high/low) of a UCS-4 codepoint
                     * as two UTF-16 codepoints. This is needed as after Unicode
                     * UTF-16 is the only official encoding of codepoints. If
                     * some surrogate half is left out, one has done a invalid
                     * and indefined UTF-8 character encoding.
                     */
                    if (c >= 0xd800 && c <= 0xdbff) {
                        // A high surrogate is written together with a low surrogate that directly
                        // follows it, so the encoder sees the whole code point and emits one
                        // multi-byte sequence. i++ then skips the low half.
                        if ((i + 1) < s.length()) {
                            int d = s.charAt(i + 1);
                            if (d >= 0xdc00 && d <= 0xdfff) {
                                writer.write(d);
                                i++;
                            }
                        }
                    }
                    writer.flush();
                } catch (IOException e) {
                    // If writing fails, the character is dropped: the buffer is cleared and
                    // nothing is appended for it.
                    buf.reset();
                    continue;
                }
                byte[] ba = buf.toByteArray();
                for (int j = 0; j < ba.length; j++) {
                    out.append('%');
                    // The shift and the 0xF mask isolate the high nibble even though the byte is
                    // signed. For example, 0xC3 (-61) gives nibbles 12 and 3.
                    char ch = Character.forDigit((ba[j] >> 4) & 0xF, 16);
                    // converting to use uppercase letter as part of
                    // the hex value if ch is a letter.
                    if (Character.isLetter(ch)) {
                        // forDigit returns lowercase 'a' to 'f', and subtracting 32 turns them
                        // into 'A' to 'F', so the byte prints as %C3 rather than %c3.
                        ch -= 32;
                    }
                    out.append(ch);
                    ch = Character.forDigit(ba[j] & 0xF, 16);
                    if (Character.isLetter(ch)) {
                        ch -= 32;
                    }
                    out.append(ch);
                }
                buf.reset();
                needToChange = true;
            }
        }

        return (needToChange ? out.toString() : s);
    }

    /**
     * Copies ordinary characters and '+' unchanged. Each run of consecutive %XX escapes is
     * gathered into one byte array and decoded with enc, so a multi-byte sequence becomes one
     * character: "%E4%B8%AD" in UTF-8 yields U+4E2D. Malformed escapes raise
     * IllegalArgumentException.
     */
    private static String decode(final String s,
            final String enc) throws UnsupportedEncodingException {

        boolean needToChange = false;
        final StringBuffer sb = new StringBuffer();
        final int numChars = s.length();
        int i = 0;

        if (enc.length() == 0) {
            throw new UnsupportedEncodingException(
                    "URLDecoder: empty string enc parameter");
        }

        while (i < numChars) {
            char c = s.charAt(i);
            switch (c) {
            case '+':
                // '+' stays a literal '+' and is not turned into a space.
                sb.append('+');
                i++;
                needToChange = true;
                break;
            case '%':
                /*
                 * Starting with this instance of %, process all consecutive
                 * substrings of the form %xy. Each substring %xy will yield a
                 * byte. Convert all consecutive bytes obtained this way to
                 * whatever character(s) they represent in the provided
                 * encoding.
                 */

                try {

                    // (numChars-i)/3 is an upper bound for the number
                    // of remaining bytes
                    byte[] bytes = new byte[(numChars - i) / 3];
                    int pos = 0;

                    // Each pass needs two characters after the '%' and consumes three. It reads
                    // the next character only if one exists, so the loop stops at the end of s or
                    // at the first character that is not '%'.
                    while (((i + 2) < numChars) && (c == '%')) {
                        bytes[pos++] = (byte)Integer.parseInt(
                                s.substring(i + 1, i + 3), 16);
                        i += 3;
                        if (i < numChars) {
                            c = s.charAt(i);
                        }
                    }

                    // A trailing, incomplete byte encoding such as
                    // "%x" will cause an exception to be thrown

                    if ((i < numChars) && (c == '%')) {
                        // Reached when a '%' has fewer than two characters after it, as at the end
                        // of "ab%" or "ab%4".
                        throw new IllegalArgumentException(
                                "URLDecoder: Incomplete trailing escape (%) pattern");
                    }

                    sb.append(new String(bytes, 0, pos, enc));
                } catch (NumberFormatException e) {
                    // Non-hex digits, such as in "%zz", are rethrown as IllegalArgumentException,
                    // which urlDecode catches.
                    throw new IllegalArgumentException(
                            "URLDecoder: Illegal hex characters in escape (%) pattern - "
                                    + e.getMessage());
                }
                needToChange = true;
                break;
            default:
                sb.append(c);
                i++;
                break;
            }
        }
        return (needToChange ? sb.toString() : s);

    }

    /**
     * 读取一个URL里面的内容。
     * 
     * @param url
     *            URL
     * @return url所代表的文件内容的字符串
     * @throws CharismaException
     */
    public static String getURLContent(URL url) throws CharismaException {
        // Reads the resource line by line using the platform default charset. Each line is
        // prefixed with CRLF, so the result starts with a line break and every line ending becomes
        // CRLF; an empty resource gives "". An IOException is wrapped in a CharismaException with
        // code 6.
        try {
            Reader rd = null;
            InputStream is = url.openConnection().getInputStream();
            rd = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(rd);

            StringBuffer sb = new StringBuffer();
            String line = null;

            while ((line = br.readLine()) != null) {
                sb.append("\r\n");
                sb.append(line);
            }
            rd.close();
            return sb.toString();

        } catch (IOException e) {
            e.printStackTrace();
            throw new CharismaException(6, "", e);
        }
    }

    /**
     * 该方法对一个文本按照UTF-8编码进行解码，并返回解码之后的文本。
     * 
     * @param oriText
     *            原文本
     * @return 解码之后的文本
     * @throws CharismaException
     */
    public static String urlDecode(String oriText) throws CharismaException {
        if (null == oriText)
            return null;
        try {
            return decode(oriText, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // this should never happened
            return oriText;
        } catch (IllegalArgumentException e) {
            // Malformed escapes do not fail: the whole input is returned as it was.
            return oriText;
        }
    }

    /**
     * 该方法对一个文本按照UTF-8编码进行编码，并返回编码之后的文本。
     * 
     * @param oriUrl
     *            原文本
     * @return 编码之后的文本
     * @throws CharismaException
     */
    public static String urlEncode(String oriUrl,
            boolean isEncodeRetrieveParam) throws CharismaException {
        if (null == oriUrl)
            return null;

        // Delegates without decoding first, so existing escapes are encoded again: "%41" becomes
        // "%2541".
        return urlEncode(oriUrl, isEncodeRetrieveParam, false);
    }

    /**
     * 该方法对一个文本按照UTF-8编码进行编码，并返回编码之后的文本。如果isDecodeFirst为true，
     * 则先对文本进行decode，然后在进行encode。
     * 
     * @param oriUrl
     *            原文本
     * @return 编码之后的文本
     * @throws CharismaException
     */
    public static String urlEncode(String oriUrl, boolean isEncodeRetrieveParam,
            boolean isDecodeFirst) throws CharismaException {
        if (null == oriUrl)
            return null;
        String newUrl = oriUrl;

        // 如果指定对已编码的url先进行解码，则先进行解码，然后再进行编码
        if (isDecodeFirst && (newUrl.indexOf("%") != -1)) {
            // Decoding first keeps escapes from doubling: "%41" becomes "A" and then stays "A". If
            // the escapes are malformed, the text comes back unchanged and each '%' is then
            // encoded as %25.
            newUrl = urlDecode(newUrl);
        }

        // 编码整条url
        try {
            newUrl = encode(newUrl, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new CharismaException(1, "", e);
        }

        return newUrl;
    }
}
