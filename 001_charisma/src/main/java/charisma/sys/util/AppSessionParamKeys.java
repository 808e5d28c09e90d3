/*
 * Names the keys under which values are kept in an application session.
 */
package charisma.sys.util;

public interface AppSessionParamKeys {
	public final static String MAP_REGISTRY_ID_KEY = "mapRegistryID";
	public final static String LIMIT_SQLEXPFUNC_KEY = "limitSqlExpFunc";
}
