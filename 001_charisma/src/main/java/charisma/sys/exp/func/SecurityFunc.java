/*
 * Exposes security lookups as expression functions, each taking a positional parameter list and
 * the caller's AppSession. Each function first checks the argument count, then turns the second
 * argument into an int code and reads subsystem, scope and separator arguments by position. It
 * then asks SecurityProxy or SecurityAclManager for an answer and returns a boolean, one randomly
 * chosen user ID, or a joined list of IDs. The class holds no state, and every call builds fresh
 * manager objects from the session. Most user lookups throw CharismaException when nothing
 * matches; userRoles instead returns whatever it finds.
 */
package charisma.sys.exp.func;

import charisma.sys.bean.AppSession;
import charisma.sys.common.ArrayHelper;
import charisma.sys.exception.CharismaException;
import charisma.sys.util.SecurityProxy;
import charisma.sysmng.security.model.SecurityAclManager;
import charisma.sysmng.security.model.SecurityResManager;
import charisma.sysmng.sysuser.model.OrganizationManager;

import java.util.List;

/**
 *
 * <p>Description: 安全相关函数</p>
 */

public class SecurityFunc {
    /**
     * Builds a new SecurityResManager on each call. Along with the three helpers below, it is
     * called only while building the message for an empty lookup, so the extra lookups happen only
     * on the failure path.
     */
    private String roleDesc(String subSys,int roleID, AppSession as) throws
            CharismaException {
        return new SecurityResManager(as).getRoleDesc(subSys,roleID);
    }

    /**
     * Resolves a region code to its display name for error messages, using a new
     * OrganizationManager each call.
     */
    private String regionName(String rgID, AppSession as) throws CharismaException {
        return new OrganizationManager(as).getRegionName(rgID);
    }

    /**
     * Resolves a permission code to its description for error messages; any exception it throws
     * replaces the intended "no valid user" error.
     */
    private String permissionDesc(String subSys, int permissionID,
                                  AppSession as) throws CharismaException {
        return new SecurityResManager(as).getPermissionDesc(subSys,permissionID);
    }

    /**
     * Resolves a department code to its name for error messages, using a new OrganizationManager
     * each call.
     */
    private String deptName(String deptID, AppSession as) throws
            CharismaException {
        return new OrganizationManager(as).getDeptName(deptID);
    }

    /**
     * 函数格式: hasPermission(subSys,permissionID,[userID])
     * 参数说明：
     * 1.子系统编码:AppID
     * 2.权限编码:PermissionID
     * 3.用户ID:userID,默认为当前用户
     * 功能说明: 判断用户是否具有该权限
     *
     * @param paramList List
     * @param as AppSession
     * @throws CharismaException
     * @return boolean
     */
    public boolean hasPermission(List paramList, AppSession as) throws
            CharismaException {
        // The count check runs before any get(), so a short list fails with CharismaException code
        // 7 instead of an index exception.
        if (paramList.size() < 2) {
            throw new CharismaException(7,
                                        "函数hasPermission必须提供参数subSys及permissionID!");
        }
        // String.valueOf accepts any element type here, for example an Integer or a String
        // subsystem code.
        String subSys = String.valueOf(paramList.get(0));
        // An Integer 12 or the text "12" both become 12. A null element turns into the text
        // "null", and that or any other non-numeric text throws NumberFormatException rather than
        // CharismaException.
        int permissionID = Integer.parseInt(String.valueOf(paramList.get(1)));
        String userID = null;
        // The optional third element must be a String. A null element is passed on as a null
        // userID and does not fall back to the current user.
        if (paramList.size() > 2) {
            userID = (String)paramList.get(2);
        } else {
            // With only two arguments, the check is made for the user logged into this session.
            userID = as.getCurUserID();
        }
        return new SecurityProxy(as).hasPermission(userID,subSys,permissionID);
    }

    /**
     * 函数格式: hasRole(subSys,roleID,[userID])
     * 参数说明：
     * 1.子系统编码:AppID
     * 2.角色编码:RoleID
     * 3.用户ID:userID,默认为当前用户
     * 功能说明: 判断用户是否具有该角色
     *
     * @param paramList List
     * @param as AppSession
     * @throws CharismaException
     * @return boolean
     */
    public boolean hasRole(List paramList, AppSession as) throws
            CharismaException {
        // Takes its arguments the same way as hasPermission, with a role code in place of a
        // permission code.
        if (paramList.size() < 2) {
            throw new CharismaException(7,
                                        "函数hasRole必须提供参数subSys及roleID!");
        }
        String subSys = String.valueOf(paramList.get(0));
        int roleID = Integer.parseInt(String.valueOf(paramList.get(1)));
        String userID = null;
        if (paramList.size() > 2) {
            userID = (String)paramList.get(2);
        } else {
            userID = as.getCurUserID();
        }
        return new SecurityProxy(as).hasRole(userID,subSys,roleID);
    }

    /**
     * 函数格式: permissionDeptUser(subSys,permissionID,deptID)
     * 参数说明：
     * 1.子系统编码:AppID
     * 2.权限编码:PermissionID
     * 3.部门编码:DeptID
     * 功能说明: 随机获取部门中一个具有权限的用户,如没有找到相应的用户，则抛出异常
     *
     * @param paramList List
     * @param as AppSession
     * @throws CharismaException
     * @return String
     */
    public String permissionDeptUser(List paramList, AppSession as) throws
            CharismaException {
        // subSys, permissionID and deptID are all required, and this function takes no fourth
        // argument.
        if (paramList.size() < 3) {
            throw new CharismaException(7,
                                        "函数permissionDeptUser提供参数subSys,permissionID,deptID!");
        }
        // Unlike hasPermission, the subsystem is cast rather than converted, so a non-String first
        // element throws ClassCastException.
        String subSys = (String)paramList.get(0);
        int permissionID = Integer.parseInt(String.valueOf(paramList.get(1)));
        String deptID = (String)paramList.get(2);
        String[] perUsers = new SecurityAclManager(as).getPermissionDeptUsers(
                subSys, permissionID, deptID);
        // An empty result is an error, not an empty return. The message combines the looked-up
        // descriptions with the raw codes, e.g. subsystem "HR" and permission 5 appear as
        // "(HR.5)".
        if (perUsers.length == 0) {
            throw new CharismaException(7, "权限" +
                                        permissionDesc(subSys, permissionID, as) +
                                        "(" + subSys + "." +
                                        permissionID + ")，在部门" +
                                        deptName(deptID, as) + "(" +
                                        deptID + ")中，没有对应的有效用户!");
        } else {
            // Math.random() is in [0,1), so the product is in [0, length) and intValue truncates
            // it to a valid index. For example, with 3 users and 0.7 the product is 2.1, which
            // picks index 2. Each user is about equally likely, and repeated calls may return
            // different users.
            return perUsers[new Double(Math.random() * perUsers.length).
                    intValue()];
        }
    }

    /**
     * 函数格式: permissionDeptUsers(subSys,permissionID,deptID,splitStr)
     * 参数说明：
     * 1.子系统编码:AppID
     * 2.权限编码:PermissionID
     * 3.部门编码:DeptID
     * 4.分割字符,默认为","
     * 功能说明: 获取部门中具有权限的用户清单,如没有找到相应的用户，则抛出异常
     *
     * @param paramList List
     * @param as AppSession
     * @throws CharismaException
     * @return String
     */
    public String permissionDeptUsers(List paramList, AppSession as) throws
            CharismaException {
        if (paramList.size() < 3) {
            throw new CharismaException(7,
                                        "函数permissionDeptUsers必须提供参数subSys,permissionID,deptID!");
        }
        String subSys = (String)paramList.get(0);
        int permissionID = Integer.parseInt(String.valueOf(paramList.get(1)));
        String deptID = (String)paramList.get(2);
        // The separator defaults to a comma. A fourth element replaces it and must be a String.
        String splitStr = ",";
        if(paramList.size()>3){
        	splitStr = (String)paramList.get(3);
		}
        String[] perUsers = new SecurityAclManager(as).getPermissionDeptUsers(
                subSys, permissionID, deptID);
        if (perUsers.length == 0) {
            throw new CharismaException(7, "权限" +
                                        permissionDesc(subSys, permissionID, as) +
                                        "(" + subSys + "." +
                                        permissionID + ")，在部门" +
                                        deptName(deptID, as) + "(" +
                                        deptID + ")中，没有对应的有效用户!");
        } else {
        	// Returns every matching user in the order the lookup gave them, joined by splitStr.
        	return ArrayHelper.objArr2Str(perUsers,splitStr);
        }
    }

    /**
     * 函数格式: permissionRgUser(subSys,permissionID,rgID)
     * 参数说明：
     * 1.子系统编码:AppID
     * 2.权限编码:PermissionID
     * 3.区域编码:rgID
     * 功能说明: 随机获取区域中一个具有权限的用户,如没有找到相应的用户，则抛出异常
     *
     * @param paramList List
     * @param as AppSession
     * @throws CharismaException
     * @return String
     */
    public String permissionRgUser(List paramList, AppSession as) throws
            CharismaException {
        if (paramList.size() < 3) {
            throw new CharismaException(7,
                                        "函数permissionRgUser必须提供参数subSys,permissionID,rgID!");
        }
        String subSys = (String)paramList.get(0);
        int permissionID = Integer.parseInt(String.valueOf(paramList.get(1)));
        String rgID = (String)paramList.get(2);
        // Same flow as permissionDeptUser, but the scope is a region code and the lookup is by
        // region.
        String[] perUsers = new SecurityAclManager(as).getPermissionRgUsers(
                subSys, permissionID, rgID);
        if (perUsers.length == 0) {
            throw new CharismaException(7, "权限" +
                                        permissionDesc(subSys, permissionID, as) +
                                        "(" + subSys + "." +
                                        permissionID + ")，在区域" +
                                        regionName(rgID, as) + "(" +
                                        rgID + ")中，没有对应的有效用户!");
        } else {
            // Random pick with the same index arithmetic as permissionDeptUser.
            return perUsers[new Double(Math.random() * perUsers.length).
                    intValue()];
        }
    }

    /**
     * 函数格式: permissionRgUsers(subSys,permissionID,rgID,splitStr)
     * 参数说明：
     * 1.子系统编码:AppID
     * 2.权限编码:PermissionID
     * 3.区域编码:rgID
     * 4.分割字符,默认为","
     * 功能说明: 获取区域中具有权限的用户清单,如没有找到相应的用户，则抛出异常
     *
     * @param paramList List
     * @param as AppSession
     * @throws CharismaException
     * @return String
     */
    public String permissionRgUsers(List paramList, AppSession as) throws
            CharismaException {
        if (paramList.size() < 3) {
            throw new CharismaException(7,
                                        "函数permissionRgUsers必须提供参数subSys,permissionID,rgID!");
        }
        String subSys = (String)paramList.get(0);
        int permissionID = Integer.parseInt(String.valueOf(paramList.get(1)));
        String rgID = (String)paramList.get(2);
        String splitStr = ",";
        // The optional separator is the fourth argument, after the region code.
        if(paramList.size()>3){
        	splitStr = (String)paramList.get(3);
		}
        String[] perUsers = new SecurityAclManager(as).getPermissionRgUsers(
                subSys, permissionID, rgID);
        if (perUsers.length == 0) {
            throw new CharismaException(7, "权限" +
                                        permissionDesc(subSys, permissionID, as) +
                                        "(" + subSys + "." +
                                        permissionID + ")，在区域" +
                                        regionName(rgID, as) + "(" +
                                        rgID + ")中，没有对应的有效用户!");
        } else {
        	// Joins all users found in the region with splitStr.
        	return ArrayHelper.objArr2Str(perUsers,splitStr);
        }
    }

    /**
     * 函数格式: permissionUser(subSys,permissionID)
     * 参数说明：
     * 1.子系统编码:AppID
     * 2.权限编码:PermissionID
     * 功能说明: 随机获取一个具有该权限的用户,如没有找到相应的用户，则抛出异常
     *
     * @param paramList List
     * @param as AppSession
     * @throws CharismaException
     * @return String
     */
    public String permissionUser(List paramList, AppSession as) throws
            CharismaException {
        if (paramList.size() < 2) {
            throw new CharismaException(7,
                                        "函数permissionUser必须提供参数subSys,permissionID!");
        }
        String subSys = (String)paramList.get(0);
        int permissionID = Integer.parseInt(String.valueOf(paramList.get(1)));
        // No department or region limit: every user holding the permission in the subsystem is a
        // candidate.
        String[] perUsers = new SecurityAclManager(as).getPermissionUsers(
                subSys, permissionID);
        if (perUsers.length == 0) {
            throw new CharismaException(7, "权限" +
                                        permissionDesc(subSys, permissionID, as) +
                                        "(" + subSys + "." +
                                        permissionID + ")没有对应的有效用户!");
        } else {
            // Same random index: truncating random × length always gives 0..length-1.
            return perUsers[new Double(Math.random() * perUsers.length).
                    intValue()];
        }
    }

    /**
     * 函数格式: permissionUsers(subSys,permissionID,splitStr)
     * 参数说明：
     * 1.子系统编码:AppID
     * 2.权限编码:PermissionID
     * 3.分割字符,默认为","
     * 功能说明: 获取具有该权限的用户清单,如没有找到相应的用户，则抛出异常
     *
     * @param paramList List
     * @param as AppSession
     * @throws CharismaException
     * @return String
     */
    public String permissionUsers(List paramList, AppSession as) throws
            CharismaException {
        if (paramList.size() < 2) {
            throw new CharismaException(7,
                                        "函数permissionUsers必须提供参数subSys,permissionID!");
        }
        String subSys = (String)paramList.get(0);
        int permissionID = Integer.parseInt(String.valueOf(paramList.get(1)));
        String splitStr = ",";
        // With no scope argument, the separator moves up to the third position.
        if (paramList.size() > 2) {
            splitStr = (String) paramList.get(2);
        }
        String[] perUsers = new SecurityAclManager(as).getPermissionUsers(
                subSys, permissionID);
        if (perUsers.length == 0) {
            throw new CharismaException(7, "权限" +
                                        permissionDesc(subSys, permissionID, as) +
                                        "(" + subSys + "." +
                                        permissionID + ")没有对应的有效用户!");
        } else {
            // Joins all holders of the permission with splitStr.
            return ArrayHelper.objArr2Str(perUsers,splitStr);
        }
    }

    /**
     * 函数格式: roleDeptUser(subSys,roleID,deptID)
     * 参数说明：
     * 1.子系统编码:AppID
     * 2.角色ID:RoleID
     * 3.部门编码:DeptID
     * 功能说明: 随机获取部门中一个具有角色的用户,如没有找到相应的用户，则抛出异常
     *
     * @param paramList List
     * @param as AppSession
     * @throws CharismaException
     * @return String
     */
    public String roleDeptUser(List paramList, AppSession as) throws
            CharismaException {
        if (paramList.size() < 3) {
            throw new CharismaException(7,
                                        "函数roleDeptUser提供参数subSys,roleID,deptID!");
        }
        String subSys = (String)paramList.get(0);
        int roleID = Integer.parseInt(String.valueOf(paramList.get(1)));
        String deptID = (String)paramList.get(2);
        // Role counterpart of permissionDeptUser. The error message uses roleDesc instead of
        // permissionDesc.
        String[] roleUsers = new SecurityAclManager(as).getRoleDeptUsers(
                subSys, roleID, deptID);
        if (roleUsers.length == 0) {
            throw new CharismaException(7, "角色" +
                                        roleDesc(subSys, roleID, as) +
                                        "(" + subSys + "." +
                                        roleID + ")，在部门" + deptName(deptID, as) + "(" +
                                        deptID + ")中，没有对应的有效用户!");
        } else {
            // Picks one role holder at random with the same truncation arithmetic.
            return roleUsers[new Double(Math.random() * roleUsers.length).
                    intValue()];
        }
    }

    /**
     * 函数格式: roleDeptUsers(subSys,roleID,deptID,splitStr)
     * 参数说明：
     * 1.子系统编码:AppID
     * 2.角色ID:RoleID
     * 3.部门编码:DeptID
     * 4.分割字符,默认为","
     * 功能说明: 获取部门中具有角色的用户清单,如没有找到相应的用户，则抛出异常
     *
     * @param paramList List
     * @param as AppSession
     * @throws CharismaException
     * @return String
     */
    public String roleDeptUsers(List paramList, AppSession as) throws
            CharismaException {
        if (paramList.size() < 3) {
            throw new CharismaException(7,
                                        "函数roleDeptUsers必须提供参数subSys,roleID,deptID!");
        }
        String subSys = (String)paramList.get(0);
        int roleID = Integer.parseInt(String.valueOf(paramList.get(1)));
        String deptID = (String)paramList.get(2);
        String splitStr = ",";
        // Optional fourth element overrides the comma separator.
        if(paramList.size()>3){
        	splitStr = (String)paramList.get(3);
		}
        String[] roleUsers = new SecurityAclManager(as).getRoleDeptUsers(
                subSys, roleID, deptID);
        if (roleUsers.length == 0) {
            throw new CharismaException(7, "角色" +
                                        roleDesc(subSys, roleID, as) +
                                        "(" + subSys + "." +
                                        roleID + ")，在部门" +
                                        deptName(deptID, as) + "(" +
                                        deptID + ")中，没有对应的有效用户!");
        } else {
			return ArrayHelper.objArr2Str(roleUsers,splitStr);
        }
    }

    /**
     * 函数格式: roleRgUser(subSys,roleID,rgID)
     * 参数说明：
     * 1.子系统编码:AppID
     * 2.角色ID:RoleID
     * 3.区域编码:rgID
     * 功能说明: 随机获取区域中一个具有角色的用户,如没有找到相应的用户，则抛出异常
     *
     * @param paramList List
     * @param as AppSession
     * @throws CharismaException
     * @return String
     */
    public String roleRgUser(List paramList, AppSession as) throws
            CharismaException {
        if (paramList.size() < 3) {
            throw new CharismaException(7,
                                        "函数roleRgUser必须提供参数subSys,roleID,rgID!");
        }
        String subSys = (String)paramList.get(0);
        int roleID = Integer.parseInt(String.valueOf(paramList.get(1)));
        String rgID = (String)paramList.get(2);
        // Region-scoped role lookup. An empty result throws with the region name looked up through
        // regionName.
        String[] roleUsers = new SecurityAclManager(as).getRoleRgUsers(
                subSys, roleID, rgID);
        if (roleUsers.length == 0) {
            throw new CharismaException(7, "角色" +
                                        roleDesc(subSys, roleID, as) +
                                        "(" + subSys + "." +
                                        roleID + ")，在区域" +
                                        regionName(rgID, as) + "(" +
                                        rgID + ")中，没有对应的有效用户!");
        } else {
            return roleUsers[new Double(Math.random() * roleUsers.length).
                    intValue()];
        }
    }

    /**
     * 函数格式: roleRgUsers(subSys,roleID,rgID,splitStr)
     * 参数说明：
     * 1.子系统编码:AppID
     * 2.角色ID:RoleID
     * 3.区域编码:rgID
     * 4.分割字符,默认为","
     * 功能说明: 获取区域中具有角色的用户清单,如没有找到相应的用户，则抛出异常
     *
     * @param paramList List
     * @param as AppSession
     * @throws CharismaException
     * @return String
     */
    public String roleRgUsers(List paramList, AppSession as) throws
            CharismaException {
        if (paramList.size() < 3) {
            throw new CharismaException(7,
                                        "函数roleRgUsers必须提供参数subSys,roleID,rgID!");
        }
        String subSys = (String)paramList.get(0);
        int roleID = Integer.parseInt(String.valueOf(paramList.get(1)));
        String rgID = (String)paramList.get(2);
        String splitStr = ",";
        if(paramList.size()>3){
        	// Optional fourth element overrides the comma separator.
        	splitStr = (String)paramList.get(3);
		}
        String[] roleUsers = new SecurityAclManager(as).getRoleRgUsers(
                subSys, roleID, rgID);
        if (roleUsers.length == 0) {
            throw new CharismaException(7, "角色" +
                                        roleDesc(subSys, roleID, as) +
                                        "(" + subSys + "." +
                                        roleID + ")，在区域" +
                                        regionName(rgID, as) + "(" +
                                        rgID + ")中，没有对应的有效用户!");
        } else {
        	return ArrayHelper.objArr2Str(roleUsers,splitStr);
        }
    }

    /**
     * 函数格式: roleUser(subSys,roleID)
     * 参数说明：
     * 1.子系统编码:AppID
     * 2.角色ID:RoleID
     * 功能说明: 随机获取一个具有该角色的用户,如没有找到相应的用户，则抛出异常
     *
     * @param paramList List
     * @param as AppSession
     * @throws CharismaException
     * @return String
     */
    public String roleUser(List paramList, AppSession as) throws
            CharismaException {
        if (paramList.size() < 2) {
            throw new CharismaException(7,
                                        "函数roleUser必须提供参数subSys,roleID!");
        }
        String subSys = (String)paramList.get(0);
        int roleID = Integer.parseInt(String.valueOf(paramList.get(1)));
        // Every user with the role in the subsystem is a candidate, with no scope filter.
        String[] roleUsers = new SecurityAclManager(as).getRoleUsers(
                subSys, roleID);
        if (roleUsers.length == 0) {
            throw new CharismaException(7, "角色" +
                                        roleDesc(subSys, roleID, as) +
                                        "(" + subSys + "." +
                                        roleID + ")没有对应的有效用户!");
        } else {
            // Random pick; with a single user the index is always 0.
            return roleUsers[new Double(Math.random() * roleUsers.length).
                    intValue()];
        }
    }

    /**
     * 函数格式: roleUsers(subSys,roleID,splitStr)
     * 参数说明：
     * 1.子系统编码:AppID
     * 2.角色ID:RoleID
     * 3.分割字符,默认为","
     * 功能说明: 获取具有该角色的用户清单,如没有找到相应的用户，则抛出异常
     *
     * @param paramList List
     * @param as AppSession
     * @throws CharismaException
     * @return String
     */
    public String roleUsers(List paramList, AppSession as) throws
            CharismaException {
        if (paramList.size() < 2) {
            throw new CharismaException(7,
                                        "函数roleUsers必须提供参数subSys,roleID!");
        }
        String subSys = (String)paramList.get(0);
        int roleID = Integer.parseInt(String.valueOf(paramList.get(1)));
        String splitStr = ",";
        // As in permissionUsers, the separator is the third argument because there is no scope.
        if (paramList.size() > 2) {
        	splitStr = (String) paramList.get(2);
        }
        String[] roleUsers = new SecurityAclManager(as).getRoleUsers(
                subSys, roleID);
        if (roleUsers.length == 0) {
            // This message shows only the raw codes, e.g. "HR.3", and makes no roleDesc lookup.
            throw new CharismaException(7, "角色" + subSys+"."+roleID +
                                        "没有对应的有效用户!");
        } else {
        	return ArrayHelper.objArr2Str(roleUsers,splitStr);
        }
    }

    /**
     * 函数格式: userRoles(userID,appID,splitStr)
     * 参数说明：
     * 1.用户ID:userID
     * 2.子系统编码:AppID
     * 3.分割字符,默认为","
     * 功能说明: 获取用户的角色信息
     *
     * @param paramList List
     * @param as AppSession
     * @throws CharismaException
     * @return String
     */
    public String userRoles(List paramList, AppSession as) throws
            CharismaException {
        // Only userID is required. subsystem and separator are optional.
        if (paramList.size() == 0) {
            throw new CharismaException(7,
                                        "函数userRoles提供参数userID!");
        }
        String userID = (String)paramList.get(0);
        String appID = null;
        if (paramList.size() > 1) {
        	Object tmp = paramList.get(1);
        	// Both a real null and the literal text "null" count as no subsystem, so the function
        	// lists roles across all subsystems.
        	if(tmp!=null && !tmp.equals("null"))
        		appID = (String) paramList.get(1);
        }
        String splitStr = ",";
        if (paramList.size() > 2) {
        	splitStr = (String) paramList.get(2);
        }
        SecurityAclManager aclMngr = new SecurityAclManager(as);
        // An empty subsystem string also takes the all-subsystems branch below.
        if (appID!=null && appID.length()>0) {
            //子系统有权限的角色编号
            int[] roles = aclMngr.getUserRoleIDs(userID, appID);
            // Joins the bare role numbers, e.g. roles 3 and 7 with "," become "3,7".
            return ArrayHelper.intArr2Str(roles,splitStr);
        }
        else {
        	// The list holds two parallel arrays: element 0 is the subsystem codes and element 1
        	// is the matching role IDs, and index i pairs them.
        	List roleInfo = aclMngr.getUserRoleIDs(userID);
        	String[] subsyses = (String[])roleInfo.get(0);
        	int[] roleIDs = (int[])roleInfo.get(1);
        	StringBuffer sb = new StringBuffer();
        	// The separator goes before every entry except the first. For example, subsystems
        	// {"HR","FIN"} with roles {3,5} give "HR.3,FIN.5".
        	for (int i=0; i<subsyses.length; i++) {
        		if (i>0) {
        			sb.append(splitStr);
        		}
        		sb.append(subsyses[i]).append(".").append(roleIDs[i]);
        	}
        	// Unlike the user lookups, no roles simply yields an empty string, not an exception.
        	return sb.toString();
        }
    }
}
