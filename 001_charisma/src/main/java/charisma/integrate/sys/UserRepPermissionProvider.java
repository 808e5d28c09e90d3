/*
 * Single yes/no check taking a role id, a repid string and an int permission id.
 */
package charisma.integrate.sys;

public interface UserRepPermissionProvider
{
    boolean hasRepPermission(String roleID, String repid, int permID) throws Exception;
}
