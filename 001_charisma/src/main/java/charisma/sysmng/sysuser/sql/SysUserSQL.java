/*
 * Holds one parameterized SQL string that deletes ST_WGUSER rows whose work group's RGID matches
 * the single LIKE argument.
 */
package charisma.sysmng.sysuser.sql;

public class SysUserSQL {
    private SysUserSQL() {}
    
    public static final String DELETE_WGUSER_SQL =
        "DELETE FROM ST_WGUSER WHERE WGID IN (SELECT WGID FROM ST_WORKGROUP WHERE RGID LIKE ?)";
}
