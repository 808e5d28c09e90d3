/*
 * Adds nothing to java.util.Properties; every behaviour is inherited.
 */
package charisma.sys.common;

/**
 * 配置属性集，用法与java.util.Properties相同(load、getProperty、get、containsKey、contains、clear)
 */
public class Properties extends java.util.Properties {

	public Properties() {
		super();
	}
}
