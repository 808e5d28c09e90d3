/*
 * Supplies a FilterConfig assembled in code. The servlet context and filter name are fixed at
 * construction, and the name defaults to an empty string. Init parameters are added one at a time
 * through addInitParameter before the config is given to a filter.
 */
package charisma;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;

public class SimpleFilterConfig implements FilterConfig {
    private final ServletContext servletContext;
    private final String filterName;
    private final Hashtable initParams = new Hashtable();
    public SimpleFilterConfig(ServletContext servletContext) {
        this(servletContext, "");
    }
    public SimpleFilterConfig(ServletContext servletContext, String filterName) {
        this.servletContext = servletContext;
        this.filterName = filterName;
    }
    /**
     * Backed by a Hashtable, so a null name or value throws NullPointerException, and a repeated
     * name replaces the earlier value.
     */
    public void addInitParameter(String name, String value) {
        initParams.put(name, value);
    }
    public String getFilterName() {
        return filterName;
    }
    public String getInitParameter(String name) {
        return (String)initParams.get(name);
    }
    public Enumeration getInitParameterNames() {
        return initParams.keys();
    }
    public ServletContext getServletContext() {
        return servletContext;
    }
}
