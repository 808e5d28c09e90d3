/*
 * Provides a ServletConfig built in code, with no deployment descriptor. It wraps a given context
 * and servlet name, and answers init-parameter queries from a Hashtable filled through
 * addInitParameter.
 */
package charisma;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

/**
 * this class provide ServletConfig without web.xml or super servlet
 *
 */
public class SimpleServletConfig
implements ServletConfig
{
	private final ServletContext myServletContext;
	private final String myServletName;
	private final Hashtable initParams = new Hashtable();

	/**
	 * Constructor
	 * @param servletContext servletContext ref
	 */
	public SimpleServletConfig(ServletContext servletContext) {
		// Without a name, getServletName returns an empty string.
		this(servletContext, "");
	}

	/**
	 * Constructor
	 * @param servletContext servletContext ref
	 * @param servletName servlet name
	 */
	public SimpleServletConfig(ServletContext servletContext, String servletName) {
		this.myServletContext = servletContext;
		this.myServletName = servletName;
	}

	public void addInitParameter(String key, String value) {
		// Hashtable rejects a null key or value with NullPointerException, and adding a key again
		// replaces its earlier value.
		this.initParams.put(key, value);
	}

	public String getInitParameter(String key) {
		// An unregistered key yields null.
		return (String) this.initParams.get(key);
	}

	public Enumeration getInitParameterNames() {
		return this.initParams.keys();
	}

	public ServletContext getServletContext() {
		return this.myServletContext;
	}

	public String getServletName() {
		return this.myServletName;
	}
}
