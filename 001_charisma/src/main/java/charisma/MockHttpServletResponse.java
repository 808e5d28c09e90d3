/*
 * Keeps in memory everything servlet code writes to a response, so it can be inspected afterwards.
 * The set and add header methods share one case-insensitive map of value lists. The output stream
 * and the writer both fill one byte buffer. Once the response is committed, the flag is never
 * cleared, and any further sendError, sendRedirect, resetBuffer or reset throws
 * IllegalStateException.
 */
package charisma;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

/**
 * A response that sends nothing. Content, headers, status, cookies and the paths that
 * MockRequestDispatcher forwards to or includes are kept in memory. Sending an error or a
 * redirect, or flushing the buffer, commits it.
 */
public class MockHttpServletResponse implements HttpServletResponse {

    private String characterEncoding = "ISO-8859-1";

    private String contentType = null;

    private int contentLength = 0;

    private int bufferSize = 4096;

    private Locale locale = Locale.getDefault();

    /**
     * Never replaced, only emptied, so a stream or writer handed out before a reset keeps writing
     * into the same buffer.
     */
    private final ByteArrayOutputStream content = new ByteArrayOutputStream();

    private ServletOutputStream outputStream = null;

    private PrintWriter writer = null;

    private boolean committed = false;

    private int status = SC_OK;

    private String errorMessage = null;

    private String redirectedUrl = null;

    private String forwardedUrl = null;

    private final List includedUrls = new ArrayList();

    private final List cookies = new ArrayList();

    /**
     * Header names are matched without regard to case. Each value is the list of header values in
     * the order they were added.
     */
    private final Map headers = new HashMap();

    /**
     * forward refuses a committed response, so this is called only while it is not committed.
     */
    public void setForwardedUrl(String forwardedUrl) {
        this.forwardedUrl = forwardedUrl;
    }

    public void addIncludedUrl(String includedUrl) {
        this.includedUrls.add(includedUrl);
    }

    /**
     * Lower-casing the name makes "Content-Type" and "content-type" share one entry. With create
     * false, an unknown name yields null, which containsHeader reads as absent.
     */
    private List headerValues(String name, boolean create) {
        String key = name.toLowerCase();
        List values = (List) headers.get(key);
        if (values == null && create) {
            values = new ArrayList();
            headers.put(key, values);
        }
        return values;
    }

    /**
     * Clearing the shared list makes a set replace every earlier value. For example,
     * addHeader("X","a"), then addHeader("x","b"), then setHeader("X","c") leaves only "c".
     */
    private void setHeaderValue(String name, String value) {
        List values = headerValues(name, true);
        values.clear();
        values.add(value);
    }

    private void addHeaderValue(String name, String value) {
        headerValues(name, true).add(value);
    }

    /**
     * English day and month names in GMT keep the HTTP date form whatever the default locale and
     * zone are. A new formatter per call shares no formatter state between calls.
     */
    private static String formatDate(long date) {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date(date));
    }

    private void checkNotCommitted() {
        if (committed) {
            throw new IllegalStateException("Response is already committed");
        }
    }

    public void addCookie(Cookie cookie) {
        cookies.add(cookie);
    }

    public boolean containsHeader(String name) {
        return headerValues(name, false) != null;
    }

    public String encodeURL(String url) {
        return url;
    }

    public String encodeRedirectURL(String url) {
        return url;
    }

    public String encodeUrl(String url) {
        return encodeURL(url);
    }

    public String encodeRedirectUrl(String url) {
        return encodeRedirectURL(url);
    }

    /**
     * A second sendError, or a later sendRedirect, throws before any field changes, so a refused
     * call leaves the status and message as they were.
     */
    public void sendError(int status, String errorMessage) throws IOException {
        checkNotCommitted();
        this.status = status;
        this.errorMessage = errorMessage;
        this.committed = true;
    }

    public void sendError(int status) throws IOException {
        sendError(status, null);
    }

    public void sendRedirect(String url) throws IOException {
        checkNotCommitted();
        this.redirectedUrl = url;
        // This is 302, and the Location header replaces any earlier values, so the recorded URL
        // and the header agree.
        this.status = SC_MOVED_TEMPORARILY;
        setHeaderValue("Location", url);
        this.committed = true;
    }

    public void setDateHeader(String name, long date) {
        setHeaderValue(name, formatDate(date));
    }

    public void addDateHeader(String name, long date) {
        addHeaderValue(name, formatDate(date));
    }

    public void setHeader(String name, String value) {
        setHeaderValue(name, value);
    }

    public void addHeader(String name, String value) {
        addHeaderValue(name, value);
    }

    public void setIntHeader(String name, int value) {
        setHeaderValue(name, String.valueOf(value));
    }

    public void addIntHeader(String name, int value) {
        addHeaderValue(name, String.valueOf(value));
    }

    /**
     * Unlike sendError, this neither checks nor sets the committed flag.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public void setStatus(int status, String errorMessage) {
        this.status = status;
        this.errorMessage = errorMessage;
    }

    public String getCharacterEncoding() {
        return characterEncoding;
    }

    public String getContentType() {
        return contentType;
    }

    /**
     * getOutputStream and getWriter both write to the same in-memory content.
     */
    public ServletOutputStream getOutputStream() throws IOException {
        if (outputStream == null) {
            outputStream = new DelegatingServletOutputStream(content);
        }
        return outputStream;
    }

    /**
     * The writer uses the character encoding in force when it is first asked for.
     */
    public PrintWriter getWriter() throws UnsupportedEncodingException {
        if (writer == null) {
            // The writer is built once, so a later encoding change does not reach it. Auto-flush
            // covers only println, printf and format, so plain print output can stay in the writer
            // until flushBuffer.
            writer = new PrintWriter(new OutputStreamWriter(content, characterEncoding), true);
        }
        return writer;
    }

    public void setCharacterEncoding(String characterEncoding) {
        this.characterEncoding = characterEncoding;
    }

    public void setContentLength(int contentLength) {
        this.contentLength = contentLength;
    }

    /**
     * A charset parameter in the type, as in "text/html; charset=UTF-8", also sets the character
     * encoding.
     */
    public void setContentType(String contentType) {
        this.contentType = contentType;
        if (contentType != null) {
            // Example: "text/html; charset=UTF-8; x=1" gives "UTF-8; x=1" after the marker, which
            // the semicolon cut turns into "UTF-8". An empty value such as "charset=" leaves the
            // encoding unchanged.
            int pos = contentType.toLowerCase().indexOf("charset=");
            if (pos != -1) {
                String charset = contentType.substring(pos + "charset=".length()).trim();
                int end = charset.indexOf(";");
                if (end != -1) {
                    charset = charset.substring(0, end).trim();
                }
                if (charset.length() > 0) {
                    this.characterEncoding = charset;
                }
            }
        }
    }

    public void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
    }

    public int getBufferSize() {
        return bufferSize;
    }

    public void flushBuffer() throws IOException {
        // Characters held by the writer are pushed into the byte buffer first; the stream is not
        // flushed. The response is committed even if nothing was written.
        if (writer != null) {
            writer.flush();
        }
        this.committed = true;
    }

    public void resetBuffer() {
        checkNotCommitted();
        content.reset();
    }

    public boolean isCommitted() {
        return committed;
    }

    /**
     * Clears the content, headers, status and content settings. Recorded forwards and includes
     * are kept.
     */
    public void reset() {
        // resetBuffer runs first, so a committed response throws before anything is cleared. Since
        // sendRedirect commits, a recorded redirect can never be removed by reset.
        resetBuffer();
        characterEncoding = "ISO-8859-1";
        contentType = null;
        contentLength = 0;
        locale = Locale.getDefault();
        status = SC_OK;
        errorMessage = null;
        headers.clear();
        cookies.clear();
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public Locale getLocale() {
        return locale;
    }
}
