/*
 * Classifies the client browser from the request's user-agent header into one of the BROWSER_
 * constants plus a major.minor version number. The constructor only stores the request, and parse
 * must run before the getters mean anything. Each parse resets both fields first, so a missing
 * header leaves the type unknown and the version 0. Every branch of parse calls the shared
 * parseVersion helper with the marker that precedes the version in that browser's string.
 */
package charisma.web.common;

import javax.servlet.http.HttpServletRequest;

/**
 * 根据请求头中的user-agent分析客户端浏览器的类型和版本。
 * <p>parse()之前类型为0（未知）、版本为0。</p>
 */
public class BrowserInfo {
    /** 未知的浏览器。 */
    public static final int BROWSER_UNKNOWN = 0;

    /** Internet Explorer（MSIE或Trident内核）。 */
    public static final int BROWSER_IE = 1;

    /** Netscape/Mozilla一类的浏览器（Gecko、WebKit等内核）。 */
    public static final int BROWSER_MOZILLA = 2;

    /** Opera浏览器。 */
    public static final int BROWSER_OPERA = 3;

    private HttpServletRequest request = null;

    private int browserType = BROWSER_UNKNOWN;

    private double browserVer = 0;

    public BrowserInfo(HttpServletRequest request) {
        this.request = request;
    }

    /**
     * 取"MSIE 6.0"、"rv:11.0"一类标记后面的版本号，只取主版本与第一段次版本，
     * 如"Firefox/3.6.28"得3.6。没有找到标记或不是数字时返回0。
     */
    private static double parseVersion(String userAgent, String mark) {
        int pos = userAgent.indexOf(mark);
        if (pos == -1) {
            return 0;
        }
        pos += mark.length();
        int len = userAgent.length();
        // 跳过标记与数字之间的空格
        while (pos < len && userAgent.charAt(pos) == ' ') {
            pos++;
        }
        int end = pos;
        // Only the first dot is accepted and a second dot ends the scan, so "4.0.1" is read as
        // "4.0".
        boolean dotFound = false;
        while (end < len) {
            char c = userAgent.charAt(end);
            if (c == '.' && !dotFound) {
                dotFound = true;
            }
            else if (!Character.isDigit(c)) {
                break;
            }
            end++;
        }
        String ver = userAgent.substring(pos, end);
        // A marker followed only by "." leaves an empty string after this, which returns 0 below.
        if (ver.endsWith(".")) {
            ver = ver.substring(0, ver.length() - 1);
        }
        if (ver.length() == 0) {
            return 0;
        }
        // Character.isDigit also accepts non-ASCII digits, which parseDouble rejects, so such
        // versions fall back to 0.
        try {
            return Double.parseDouble(ver);
        }
        catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 分析user-agent。Opera在IE之前判断，因为旧版Opera的user-agent中也带有"MSIE"。
     */
    public void parse() {
        browserType = BROWSER_UNKNOWN;
        browserVer = 0;

        String userAgent = request.getHeader("user-agent");
        if (userAgent == null) {
            return;
        }

        if (userAgent.indexOf("Opera") != -1) {
            browserType = BROWSER_OPERA;
            // Opera 10以后在"Version/"中给出真实版本
            browserVer = parseVersion(userAgent, "Version/");
            // Each fallback runs only when the previous marker was absent or unreadable, in the
            // order Version/, Opera/, then "Opera " with a space.
            if (browserVer == 0) {
                browserVer = parseVersion(userAgent, "Opera/");
            }
            if (browserVer == 0) {
                browserVer = parseVersion(userAgent, "Opera ");
            }
        }
        else if (userAgent.indexOf("MSIE") != -1) {
            browserType = BROWSER_IE;
            browserVer = parseVersion(userAgent, "MSIE");
        }
        else if (userAgent.indexOf("Trident/") != -1) {
            // IE 11起不再带"MSIE"，版本在"rv:"之后
            browserType = BROWSER_IE;
            browserVer = parseVersion(userAgent, "rv:");
        }
        else if (userAgent.startsWith("Mozilla/")) {
            browserType = BROWSER_MOZILLA;
            if (userAgent.indexOf("Firefox/") != -1) {
                browserVer = parseVersion(userAgent, "Firefox/");
            }
            else if (userAgent.indexOf("Chrome/") != -1) {
                browserVer = parseVersion(userAgent, "Chrome/");
            }
            else if (userAgent.indexOf("Version/") != -1) {
                browserVer = parseVersion(userAgent, "Version/");
            }
            else {
                browserVer = parseVersion(userAgent, "Mozilla/");
            }
        }
    }

    /**
     * @return 浏览器类型，见BROWSER_常量。
     */
    public int getBrowserType() {
        return browserType;
    }

    /**
     * @return 浏览器版本，如6.0。
     */
    public double getBrowserVer() {
        return browserVer;
    }
}
