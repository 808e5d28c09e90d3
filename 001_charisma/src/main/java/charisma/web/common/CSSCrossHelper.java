/*
 * Answers CSS capability questions by parsing the user-agent once in the constructor through
 * BrowserInfo and comparing the browser type and version against fixed thresholds. An IE version
 * that could not be read is 0, so it fails both IE checks.
 */
package charisma.web.common;

import javax.servlet.http.HttpServletRequest;

/**
 * 判断客户端浏览器对某些CSS样式的支持情况，用于输出跨浏览器的样式。
 */
public class CSSCrossHelper {
    private BrowserInfo browserInfo = null;

    public CSSCrossHelper(HttpServletRequest request) {
        browserInfo = new BrowserInfo(request);
        browserInfo.parse();
    }

    /**
     * 是否支持white-space样式。IE到6.0才完整支持，其它浏览器都支持。
     */
    public boolean supportsWhiteSpace() {
        if (browserInfo.getBrowserType() == BrowserInfo.BROWSER_IE) {
            return browserInfo.getBrowserVer() >= 6.0;
        }
        return true;
    }

    /**
     * 是否支持竖排文字的layout-flow样式。这是IE 5.5起才有的样式，其它浏览器都不支持。
     */
    public boolean supportsLayoutFlow() {
        return browserInfo.getBrowserType() == BrowserInfo.BROWSER_IE
            && browserInfo.getBrowserVer() >= 5.5;
    }
}
