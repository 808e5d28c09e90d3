/*
 * Lets code that expects an HttpServletRequest run without a servlet container. Callers fill
 * parameters through addParameter and attributes through setAttribute, and the request answers the
 * rest of the interface with fixed local values. The nested session keeps its own attributes and
 * notifies binding listeners. After it is invalidated, getSession drops it, and the next call that
 * may create a session makes a fresh one.
 */
package charisma;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletInputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;
import javax.servlet.http.HttpSessionContext;

/**
 * A request that no client sent, for work done outside an HTTP request (such as a scheduled
 * report). Parameters and attributes are kept in memory, there are no headers or cookies, the
 * session is created on demand and lives only as long as this request, and the request
 * dispatcher is MockRequestDispatcher. The request is a local GET with an empty body.
 */
public class MockHttpServletRequest implements HttpServletRequest {

    /**
     * LinkedHashMap keeps insertion order, so getAttributeNames lists names in the order they were
     * first set.
     */
    private final Map attributes = new LinkedHashMap();

    /**
     * Each value is a String[] holding the parameter's values in the order they were added.
     */
    private final Map parameters = new LinkedHashMap();

    /**
     * Stays null until it is set; getReader then falls back to ISO-8859-1.
     */
    private String characterEncoding = null;

    /**
     * Taken from the JVM default when the request is made and never changed; getLocales returns
     * only this one.
     */
    private Locale locale = Locale.getDefault();

    /**
     * Created lazily by getSession, so it is null until first asked for with create true.
     */
    private MockHttpSession session = null;

    /**
     * The body is always empty: getContentLength is 0, and both readers reach the end of the
     * stream at once.
     */
    private final byte[] content = new byte[0];

    /**
     * Adds a value to a request parameter, after any values it already has.
     */
    public void addParameter(String name, String value) {
        // Values grow by copying into a longer array. Example: adding "a"="1" and then "a"="2"
        // stores {"1","2"}, so getParameter("a") gives "1". A null value is stored as an element
        // too.
        String[] oldValues = (String[]) parameters.get(name);
        String[] newValues = null;
        if (oldValues == null) {
            newValues = new String[] {value};
        } else {
            newValues = new String[oldValues.length + 1];
            System.arraycopy(oldValues, 0, newValues, 0, oldValues.length);
            newValues[oldValues.length] = value;
        }
        parameters.put(name, newValues);
    }

    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    public Enumeration getAttributeNames() {
        // Enumerates a copy of the names, so later changes do not disturb the enumeration.
        return new Vector(attributes.keySet()).elements();
    }

    /**
     * Setting null removes the attribute, as a container does.
     */
    public void setAttribute(String name, Object value) {
        if (value == null) {
            removeAttribute(name);
        } else {
            attributes.put(name, value);
        }
    }

    public void removeAttribute(String name) {
        attributes.remove(name);
    }

    public String getCharacterEncoding() {
        return characterEncoding;
    }

    public void setCharacterEncoding(String characterEncoding) throws UnsupportedEncodingException {
        // The name is not checked here; an unknown encoding fails only when getReader builds its
        // reader.
        this.characterEncoding = characterEncoding;
    }

    public int getContentLength() {
        return content.length;
    }

    public String getContentType() {
        return null;
    }

    public ServletInputStream getInputStream() throws IOException {
        final InputStream in = new ByteArrayInputStream(content);
        return new ServletInputStream() {
            public int read() throws IOException {
                // Reads from the empty body, so the first call returns -1.
                return in.read();
            }
        };
    }

    public BufferedReader getReader() throws IOException {
        String encoding = characterEncoding;
        if (encoding == null) {
            encoding = "ISO-8859-1";
        }
        return new BufferedReader(new InputStreamReader(new ByteArrayInputStream(content), encoding));
    }

    /**
     * The first value of the parameter, or null when it has none.
     */
    public String getParameter(String name) {
        String[] values = (String[]) parameters.get(name);
        if (values == null || values.length == 0) {
            return null;
        }
        return values[0];
    }

    public Enumeration getParameterNames() {
        return new Vector(parameters.keySet()).elements();
    }

    public String[] getParameterValues(String name) {
        // Returns the stored array itself, or null for an unknown name, so changing the array
        // changes the parameter.
        return (String[]) parameters.get(name);
    }

    public Map getParameterMap() {
        // A read-only view, not a copy: later addParameter calls show through it, and its values
        // are String[].
        return Collections.unmodifiableMap(parameters);
    }

    public String getProtocol() {
        return "HTTP/1.1";
    }

    public String getScheme() {
        return "http";
    }

    public String getServerName() {
        return "localhost";
    }

    public int getServerPort() {
        return 80;
    }

    public String getRemoteAddr() {
        return "127.0.0.1";
    }

    public String getRemoteHost() {
        return "localhost";
    }

    public int getRemotePort() {
        return 0;
    }

    public String getLocalName() {
        return "localhost";
    }

    public String getLocalAddr() {
        return "127.0.0.1";
    }

    public int getLocalPort() {
        return 80;
    }

    public Locale getLocale() {
        return locale;
    }

    public Enumeration getLocales() {
        Vector locales = new Vector();
        locales.add(locale);
        return locales.elements();
    }

    public boolean isSecure() {
        return false;
    }

    public RequestDispatcher getRequestDispatcher(String path) {
        // A new dispatcher for every call, given the path unchanged.
        return new MockRequestDispatcher(path);
    }

    /**
     * No web application stands behind this request, so no path can be mapped.
     */
    public String getRealPath(String path) {
        return null;
    }

    public String getAuthType() {
        return null;
    }

    public Cookie[] getCookies() {
        // Null, not an empty array, which is what the servlet API returns when there are no
        // cookies.
        return null;
    }

    /**
     * No client sent this request, so it has no headers.
     */
    public long getDateHeader(String name) {
        // -1 and null are the servlet API answers for an absent header.
        return -1L;
    }

    public String getHeader(String name) {
        return null;
    }

    public Enumeration getHeaders(String name) {
        return new Vector().elements();
    }

    public Enumeration getHeaderNames() {
        return new Vector().elements();
    }

    public int getIntHeader(String name) {
        return -1;
    }

    public String getMethod() {
        return "GET";
    }

    public String getPathInfo() {
        return null;
    }

    public String getPathTranslated() {
        return null;
    }

    public String getContextPath() {
        return "";
    }

    public String getQueryString() {
        return null;
    }

    public String getRemoteUser() {
        return null;
    }

    public boolean isUserInRole(String role) {
        return false;
    }

    public Principal getUserPrincipal() {
        return null;
    }

    public String getRequestedSessionId() {
        // No session id ever comes from a client, so the session id checks below all answer false.
        return null;
    }

    public String getRequestURI() {
        return "";
    }

    public StringBuffer getRequestURL() {
        return new StringBuffer(getScheme()).append("://").append(getServerName())
            .append(getRequestURI());
    }

    public String getServletPath() {
        return "";
    }

    /**
     * With create true a session is made when there is none, or when the last one was
     * invalidated.
     */
    public HttpSession getSession(boolean create) {
        // An invalidated session is dropped first, so getSession(false) then returns null and
        // getSession(true) makes a new one.
        if (session != null && session.isInvalid()) {
            session = null;
        }
        if (session == null && create) {
            session = new MockHttpSession();
        }
        return session;
    }

    public HttpSession getSession() {
        return getSession(true);
    }

    public boolean isRequestedSessionIdValid() {
        return false;
    }

    public boolean isRequestedSessionIdFromCookie() {
        return false;
    }

    public boolean isRequestedSessionIdFromURL() {
        return false;
    }

    public boolean isRequestedSessionIdFromUrl() {
        return isRequestedSessionIdFromURL();
    }

    /**
     * The session of this request. Attributes that implement HttpSessionBindingListener are told
     * when they are bound and unbound. Once invalidated, every call but isInvalid throws
     * IllegalStateException.
     */
    private static class MockHttpSession implements HttpSession {

        /**
         * Shared by all sessions and read and raised only under the class lock in the constructor,
         * so ids run "1", "2" and so on without repeats.
         */
        private static int nextId = 1;

        private final String id;

        /**
         * Also returned as the last access time, which is not tracked.
         */
        private final long creationTime = System.currentTimeMillis();

        /**
         * Only stored; nothing here expires a session.
         */
        private int maxInactiveInterval = 0;

        private final Map attributes = new HashMap();

        private boolean invalid = false;

        /**
         * Never set to false in this class, so isNew keeps answering true.
         */
        private boolean isNew = true;

        MockHttpSession() {
            synchronized (MockHttpSession.class) {
                this.id = String.valueOf(nextId++);
            }
        }

        boolean isInvalid() {
            return invalid;
        }

        private void checkValid() {
            if (invalid) {
                throw new IllegalStateException("Session is already invalidated");
            }
        }

        public long getCreationTime() {
            checkValid();
            return creationTime;
        }

        public String getId() {
            // Unlike most accessors, getId does not call checkValid and still answers after
            // invalidate.
            return id;
        }

        public long getLastAccessedTime() {
            checkValid();
            return creationTime;
        }

        /**
         * A session made outside a web application has no servlet context.
         */
        public ServletContext getServletContext() {
            return null;
        }

        public void setMaxInactiveInterval(int interval) {
            this.maxInactiveInterval = interval;
        }

        public int getMaxInactiveInterval() {
            return maxInactiveInterval;
        }

        public HttpSessionContext getSessionContext() {
            return null;
        }

        public Object getAttribute(String name) {
            checkValid();
            return attributes.get(name);
        }

        public Object getValue(String name) {
            return getAttribute(name);
        }

        public Enumeration getAttributeNames() {
            checkValid();
            return new Vector(attributes.keySet()).elements();
        }

        public String[] getValueNames() {
            checkValid();
            // Returns a new array of the current names.
            return (String[]) attributes.keySet().toArray(new String[attributes.size()]);
        }

        /**
         * Setting null removes the attribute. A replaced value is unbound after the new one is
         * bound.
         */
        public void setAttribute(String name, Object value) {
            checkValid();
            if (value == null) {
                removeAttribute(name);
                return;
            }
            // The new value is told it is bound before it is stored; if valueBound throws, the old
            // value stays.
            if (value instanceof HttpSessionBindingListener) {
                ((HttpSessionBindingListener) value).valueBound(
                    new HttpSessionBindingEvent(this, name, value));
            }
            Object oldValue = attributes.put(name, value);
            // Setting the same object again does not unbind it, so its listener then sees two
            // valueBound calls and no valueUnbound.
            if (oldValue != null && oldValue != value
                && oldValue instanceof HttpSessionBindingListener) {
                ((HttpSessionBindingListener) oldValue).valueUnbound(
                    new HttpSessionBindingEvent(this, name, oldValue));
            }
        }

        public void putValue(String name, Object value) {
            setAttribute(name, value);
        }

        public void removeAttribute(String name) {
            checkValid();
            // Removing an absent name does nothing, because remove gives null, which is no
            // listener.
            Object value = attributes.remove(name);
            if (value instanceof HttpSessionBindingListener) {
                ((HttpSessionBindingListener) value).valueUnbound(
                    new HttpSessionBindingEvent(this, name, value));
            }
        }

        public void removeValue(String name) {
            removeAttribute(name);
        }

        /**
         * Unbinds every attribute, then marks the session invalid.
         */
        public void invalidate() {
            checkValid();
            // The names are copied first because removeAttribute changes the map during the loop.
            // invalid is set only afterwards, so those calls pass checkValid.
            List names = new ArrayList(attributes.keySet());
            for (int i = 0; i < names.size(); i++) {
                removeAttribute((String) names.get(i));
            }
            invalid = true;
        }

        public boolean isNew() {
            checkValid();
            return isNew;
        }
    }
}
