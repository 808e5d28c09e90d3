/*
 * Holds the SQL text for permission checks and user lookups over the role-permission, user-role
 * and user tables. Every statement uses ? placeholders that the caller binds in the order its
 * comment gives. The user queries return distinct user IDs, keep only users whose USERSTAT is 1,
 * and match role and permission rows on both subsystem and role ID.
 */
package charisma;

/**
 * 
 * 权限相关SQL.
 */
public class PermissionSql {
	
	//判断参数项1是指定子系统，参数项2是指定权限ID，参数项3是指定用户判断是否有权限的SQL文
	public static final String COUNT_USER_PERMISSION = "SELECT COUNT(*) FROM ST_ROLEPERMISSION A,ST_USERROLE B WHERE A.SUBSYS=? AND A.PERMISSIONID=? AND B.USERID=? AND A.SUBSYS=B.SUBSYS AND A.ROLEID=B.ROLEID";

    //查询在指定子系统下具备指定角色的所有用户
    public static final String USERS_BY_ROLE = "SELECT DISTINCT A.USERID FROM ST_USERROLE A,ST_SYSUSER B WHERE A.SUBSYS=? AND A.ROLEID=? AND A.USERID=B.USERID AND B.USERSTAT=1";

    //查询在指定子系统下具备指定角色、所在区域为指定区域的所有用户
    public static final String USERS_BY_ROLE_REGION = "SELECT DISTINCT A.USERID FROM ST_USERROLE A,ST_SYSUSER B WHERE A.SUBSYS=? AND A.ROLEID=? AND A.USERID=B.USERID AND B.USERSTAT=1 AND B.REGION=?";

    //查询在指定子系统下具备指定角色、所在部门为指定部门的所有用户
    public static final String USERS_BY_ROLE_DEPT = "SELECT DISTINCT A.USERID FROM ST_USERROLE A,ST_SYSUSER B WHERE A.SUBSYS=? AND A.ROLEID=? AND A.USERID=B.USERID AND B.USERSTAT=1 AND B.DEPT=?";

    //查询在指定子系统下具备指定权限的所有用户
    public static final String USERS_BY_PERMISSION = "SELECT DISTINCT A.USERID FROM ST_USERROLE A,ST_ROLEPERMISSION B,ST_SYSUSER C WHERE A.SUBSYS=B.SUBSYS AND A.ROLEID=B.ROLEID AND B.SUBSYS=? AND B.PERMISSIONID=? AND A.USERID=C.USERID AND C.USERSTAT=1";

    //查询在指定子系统下具备指定权限、所在区域为指定区域的所有用户
    public static final String USERS_BY_PERMISSION_REGION = "SELECT DISTINCT A.USERID FROM ST_USERROLE A,ST_ROLEPERMISSION B,ST_SYSUSER C WHERE A.SUBSYS=B.SUBSYS AND A.ROLEID=B.ROLEID AND B.SUBSYS=? AND B.PERMISSIONID=? AND A.USERID=C.USERID AND C.USERSTAT=1 AND C.REGION=?";

    //查询在指定子系统下具备指定权限、所在部门为指定部门的所有用户
    public static final String USERS_BY_PERMISSION_DEPT = "SELECT DISTINCT A.USERID FROM ST_USERROLE A,ST_ROLEPERMISSION B,ST_SYSUSER C WHERE A.SUBSYS=B.SUBSYS AND A.ROLEID=B.ROLEID AND B.SUBSYS=? AND B.PERMISSIONID=? AND A.USERID=C.USERID AND C.USERSTAT=1 AND C.DEPT=?";

	/**
	 * Private, so the class serves only as a holder of constants and builder methods.
	 */
	private PermissionSql() {
		
	}
	
	//查询用户在给定权限ids中具备的权限。参数项1是指定子系统，参数项2是指定用户。
	public static final String permissionIdsSql(String ids) {
		// ids is inserted verbatim between the parentheses, so it must already be a
		// comma-separated SQL list, e.g. 3,5 gives IN (3,5 ); rows come back ordered by
		// PERMISSIONID.
		return new StringBuffer("SELECT PERMISSIONID FROM ST_ROLEPERMISSION A,ST_USERROLE B WHERE A.SUBSYS=? AND B.USERID=? AND A.SUBSYS=B.SUBSYS AND A.ROLEID=B.ROLEID AND A.PERMISSIONID IN (")
            .append(ids).append(" ) ORDER BY PERMISSIONID ASC").toString();
	}

    //查询指定子系统下包含给定权限ids的角色权限记录。参数项1是指定子系统。
    public static final String rolePermissionsSql(String ids) {
        // ids is inserted the same way as above, only the subsystem is bound, and rows are ordered
        // by SUBSYS and then PERMISSIONID.
        return new StringBuffer("SELECT SUBSYS,ROLEID,PERMISSIONID FROM ST_ROLEPERMISSION A WHERE A.SUBSYS=? AND A.PERMISSIONID IN (")
            .append(ids).append(" ) ORDER BY SUBSYS ASC, PERMISSIONID ASC").toString();
    }
}
