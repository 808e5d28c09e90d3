/*
 * Role lookups: one overload returns a raw List from the user id alone, the other an int array
 * also keyed by subsystem, plus a single-role test.
 */
package charisma.integrate.sys;

import java.util.List;

public interface UserRoleProvider
{
    List getUserRoleIDs(String userID) throws Exception;

    int[] getUserRoleIDs(String subSys, String userID) throws Exception;

    boolean hasRole(String subSys, String userID, int roleID) throws Exception;
}
