/*
 * Answers access-control questions from the user-role, role-permission and system-user tables of
 * the sysmng data source. It finds which active users hold a permission or role, optionally
 * limited to one department or region. It also finds which of a list of permissions a user holds,
 * which roles a user has, and whether a user has one permission or role. Each of those per-user
 * methods except getUserRoles first calls SysAppUtil.isSuperAdmin; for a super user it returns the
 * requested ids, all roles, or true instead of reading the user's own assignments. Simple lookups
 * use DBOpUtil from newDBOpUtil, while the permission-id queries and hasPermission open a DBMng
 * connection on sysmng and close it in finally.
 */
package charisma.sysmng.security.model;

import charisma.PermissionSql;
import charisma.sys.bean.AppSession;
import charisma.sys.bean.BusiBase;
import charisma.sys.common.ListHelper;
import charisma.sys.db.DBMng;
import charisma.sys.db.DBOpUtil;
import charisma.sys.exception.CharismaException;
import charisma.sys.util.SysAppUtil;
import charisma.sysmng.security.tblbean.ST_ROLE;
import charisma.sysmng.security.tblbean.ST_USERROLE;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 访问控制状态查询管理
 *
 */
public class SecurityAclManager extends BusiBase {

    public SecurityAclManager() {
    }

    public SecurityAclManager(AppSession session) {
        super(session);
    }

    /**
     * Runs the SQL that PermissionSql builds for one comma-separated batch of ids, binding subSys
     * and then userID. It returns rs[0], the first result column, as ints. The caller opens and
     * closes dbMng.
     */
    private int[] queryPermissionIDs(DBMng dbMng , String userID , String subSys , String permissionList) throws CharismaException{
        String sql = PermissionSql.permissionIdsSql(permissionList);

        List params = new ArrayList();
        params.add(subSys);
        params.add(userID);

        List rs[] = dbMng.executeQuery(sql , params);
        return ListHelper.list2IntArr(rs[0]);
    }

    /**
     * 查询拥有至少一个指定权限编号的指定部门用户标识
     * @param subSys 子系统标识
     * @param permissionID 权限编号
     * @param deptID 部门标识
     * @return 用户标识数组
     * @throws CharismaException
     */
    public String[] getPermissionDeptUsers(String subSys , int permissionID , String deptID) throws CharismaException{
        // Joins user roles to role permissions and to users. USERSTAT=1 keeps only users with that
        // status, and DISTINCT collapses users who reach the permission through several roles.
        String sql = "SELECT DISTINCT A.USERID FROM ST_USERROLE A,ST_ROLEPERMISSION B,ST_SYSUSER C " +
                "WHERE A.SUBSYS=B.SUBSYS AND A.ROLEID=B.ROLEID AND B.SUBSYS=? AND B.PERMISSIONID=? " +
                "AND A.USERID=C.USERID AND C.USERSTAT=1 AND C.DEPT=?";

        DBOpUtil dbOpUtil = newDBOpUtil("sysmng");

        // Parameter order follows the placeholders: subsystem, permission id boxed as Integer,
        // then department.
        List params = new ArrayList();
        params.add(subSys);
        params.add(new Integer(permissionID));
        params.add(deptID);
        List rs[] = dbOpUtil.executeQuery(sql , params);

        // rs[0] holds the USERID column, so an empty result gives an empty array rather than null.
        String[] ret = new String[rs[0].size()];
        for(int i=0; i<ret.length; i++){
            ret[i] = (String)rs[0].get(i);
        }

        return ret;
    }

    /**
     * 查询拥有至少一个指定权限编号的指定地区用户标识
     * @param subSys 子系统标识
     * @param permissionID 权限编号
     * @param regionID 地区标识
     * @return 用户标识数组
     * @throws CharismaException
     */
    public String[] getPermissionRgUsers(String subSys , int permissionID , String regionID) throws CharismaException{
        // Same as getPermissionDeptUsers, except that it filters on C.REGION instead of C.DEPT.
        String sql = "SELECT DISTINCT A.USERID FROM ST_USERROLE A,ST_ROLEPERMISSION B,ST_SYSUSER C " +
                "WHERE A.SUBSYS=B.SUBSYS AND A.ROLEID=B.ROLEID AND B.SUBSYS=? AND B.PERMISSIONID=? " +
                "AND A.USERID=C.USERID AND C.USERSTAT=1 AND C.REGION=?";

        DBOpUtil dbOpUtil = newDBOpUtil("sysmng");

        List params = new ArrayList();
        params.add(subSys);
        params.add(new Integer(permissionID));
        params.add(regionID);
        List rs[] = dbOpUtil.executeQuery(sql , params);

        String[] ret = new String[rs[0].size()];
        for(int i=0; i<ret.length; i++){
            ret[i] = (String)rs[0].get(i);
        }

        return ret;
    }

    /**
     * 查询拥有至少一个指定权限编号的用户标识
     * @param subSys 子系统标识
     * @param permissionID 权限编号
     * @return 用户标识数组
     * @throws CharismaException
     */
    public String[] getPermissionUsers(String subSys , int permissionID) throws CharismaException{
        // No department or region filter; otherwise identical to the two methods above.
        String sql = "SELECT DISTINCT A.USERID FROM ST_USERROLE A,ST_ROLEPERMISSION B,ST_SYSUSER C " +
                "WHERE A.SUBSYS=B.SUBSYS AND A.ROLEID=B.ROLEID AND B.SUBSYS=? AND B.PERMISSIONID=? " +
                "AND A.USERID=C.USERID AND C.USERSTAT=1";

        DBOpUtil dbOpUtil = newDBOpUtil("sysmng");

        List params = new ArrayList();
        params.add(subSys);
        params.add(new Integer(permissionID));
        List rs[] = dbOpUtil.executeQuery(sql , params);

        String[] ret = new String[rs[0].size()];
        for(int i=0; i<ret.length; i++){
            ret[i] = (String)rs[0].get(i);
        }

        return ret;
    }

    /**
     * 查询指定角色的指定部门的用户标识
     * @param subSys 子系统标识
     * @param roleID 角色标识
     * @param deptID 部门标识
     * @return 用户标识数组
     * @throws CharismaException
     */
    public String[] getRoleDeptUsers(String subSys , int roleID , String deptID) throws CharismaException{
        // Direct role lookup: there is no ST_ROLEPERMISSION join, only the active users assigned
        // roleID in subSys who belong to the department.
        String sql = "SELECT DISTINCT A.USERID FROM ST_USERROLE A,ST_SYSUSER B " +
                "WHERE A.SUBSYS=? AND A.ROLEID=? AND A.USERID=B.USERID AND B.USERSTAT=1 AND B.DEPT=?";

        DBOpUtil dbOpUtil = newDBOpUtil("sysmng");

        List params = new ArrayList();
        params.add(subSys);
        params.add(new Integer(roleID));
        params.add(deptID);
        List rs[] = dbOpUtil.executeQuery(sql , params);

        String[] ret = new String[rs[0].size()];
        for(int i=0; i<ret.length; i++){
            ret[i] = (String)rs[0].get(i);
        }

        return ret;
    }

    /**
     * 查询指定角色的指定地区的用户标识
     * @param subSys 子系统标识
     * @param roleID 角色标识
     * @param regionID 地区标识
     * @return 用户标识数组
     * @throws CharismaException
     */
    public String[] getRoleRgUsers(String subSys , int roleID , String regionID) throws CharismaException{
        // Same as getRoleDeptUsers, except that it filters on B.REGION.
        String sql = "SELECT DISTINCT A.USERID FROM ST_USERROLE A,ST_SYSUSER B " +
                "WHERE A.SUBSYS=? AND A.ROLEID=? AND A.USERID=B.USERID AND B.USERSTAT=1 AND B.REGION=?";

        DBOpUtil dbOpUtil = newDBOpUtil("sysmng");

        List params = new ArrayList();
        params.add(subSys);
        params.add(new Integer(roleID));
        params.add(regionID);
        List rs[] = dbOpUtil.executeQuery(sql , params);

        String[] ret = new String[rs[0].size()];
        for(int i=0; i<ret.length; i++){
            ret[i] = (String)rs[0].get(i);
        }

        return ret;
    }

    /**
     * 查询指定角色编号的用户标识
     * @param subSys 子系统标识
     * @param roleID 角色标识
     * @return 用户标识数组
     * @throws CharismaException
     */
    public String[] getRoleUsers(String subSys , int roleID) throws CharismaException{
        // Same as the two role lookups above, without a department or region condition.
        String sql = "SELECT DISTINCT A.USERID FROM ST_USERROLE A,ST_SYSUSER B " +
                "WHERE A.SUBSYS=? AND A.ROLEID=? AND A.USERID=B.USERID AND B.USERSTAT=1";

        DBOpUtil dbOpUtil = newDBOpUtil("sysmng");

        List params = new ArrayList();
        params.add(subSys);
        params.add(new Integer(roleID));
        List rs[] = dbOpUtil.executeQuery(sql , params);

        String[] ret = new String[rs[0].size()];
        for(int i=0; i<ret.length; i++){
            ret[i] = (String)rs[0].get(i);
        }

        return ret;
    }

    /**
     * 查询用户拥有的子集权限编号
     * @param userID 用户标识
     * @param subSys 子系统标识
     * @param permissionIDs 权限编码列表
     * @return 子集权限编码
     * @throws CharismaException
     */
    public int[] getUserPermissionIDs(String userID , String subSys , int[] permissionIDs) throws CharismaException{
        //检查是否超级用户
        if(SysAppUtil.isSuperAdmin(userID , getAppSession())){
            // A super user is granted every requested id, and the caller's own array is returned
            // rather than a copy.
            return permissionIDs;
        }

        // Without this check, ret would have no slots and the final batch assignment below would
        // fail.
        if(permissionIDs.length == 0){
            return new int[0];
        }

        // Ids are queried in batches of at most 100, and ret gets one slot per batch. For example,
        // 250 ids give 2 + 1 = 3 slots.
        int groupSize = 100;
        int[][] ret = new int[permissionIDs.length / groupSize + (permissionIDs.length % groupSize == 0 ? 0 : 1)][];
        int total = 0;
        int i = 0;

        DBMng dbMng = new DBMng(getAppSession());
        try{
            // One connection serves every batch and is released in finally, even when a query
            // throws.
            dbMng.connect(tranEnv , "sysmng");
            StringBuffer permissionList = new StringBuffer();
            for(i=0; i<permissionIDs.length; i++){
                // Reaching index 100, 200 and so on sends the previous full batch to slot i/100 -
                // 1 before id i starts a new list.
                if(i > 0 && i % groupSize == 0){
                    ret[i / groupSize - 1] = queryPermissionIDs(dbMng , userID , subSys , permissionList.toString());
                    total += ret[i / groupSize - 1].length;
                    permissionList = new StringBuffer();
                }
                if(permissionList.length() > 0){
                    permissionList.append(",");
                }
                permissionList.append(permissionIDs[i]);
            }
            // 最后一组（含不满一组的剩余部分）
            ret[(i - 1) / groupSize] = queryPermissionIDs(dbMng , userID , subSys , permissionList.toString());
            total += ret[(i - 1) / groupSize].length;
        }finally{
            dbMng.disConnect();
        }

        // Concatenates the batch results in batch order. total is reset so it can serve as the
        // write index.
        int[] retAll = new int[total];
        total = 0;

        for(i=0; i<ret.length; i++){
            for(int j=0; j<ret[i].length; j++){
                retAll[total++] = ret[i][j];
            }
        }

        return retAll;
    }

    /**
     * 查询用户拥有的子集权限标识
     * @param userID 用户标识
     * @param subSyses 领域系统标识列表
     * @param permissionIDs 权限编号列表，需与领域系统标识一一对应
     * @return 子集权限编号与所属的领域系统标识列表，结果与传入的列表一一对应
     * @throws CharismaException
     */
    public List getUserPermissionIDs(String userID , String[] subSyses , int[] permissionIDs) throws CharismaException{
        //检查是否超级用户
        if(SysAppUtil.isSuperAdmin(userID , getAppSession())){
            // For a super user the input arrays come back unchanged as the pair of subsystems and
            // ids.
            List subList = new ArrayList();

            subList.add(subSyses);
            subList.add(permissionIDs);

            return subList;
        }

        // This check runs before the length comparison, so an empty subSyses with a non-empty
        // permissionIDs returns empty arrays instead of throwing.
        if(subSyses.length == 0){
            List subList = new ArrayList();

            subList.add(new String[0]);
            subList.add(new int[0]);

            return subList;
        }

        if(subSyses.length != permissionIDs.length){
            throw new CharismaException(5 , "方法getUserPermissionIDs中参数subSysArr与permissionIDArr数组长度不一致!");
        }

        // Groups ids by subsystem. subSysList keeps first-seen order, so the output is grouped by
        // subsystem in that order rather than following input order. Example: subsystems A, B, A
        // with ids 1, 2, 3 query A with [1,3] and then B with [2].
        Map permissionIDsMap = new HashMap();
        List subSysList = new ArrayList();

        List permissionIDsList;
        int len = subSyses.length;
        for(int i=0; i<len; i++){
            permissionIDsList = (List)permissionIDsMap.get(subSyses[i]);
            if(permissionIDsList == null){
                permissionIDsList = new ArrayList();
                subSysList.add(subSyses[i]);
                permissionIDsMap.put(subSyses[i] , permissionIDsList);
            }
            permissionIDsList.add(new Integer(permissionIDs[i]));
        }

        int[][] ret = new int[subSysList.size()][];
        int allLen = 0;
        String subSys;
        len = subSysList.size();
        for(int i=0; i<len; i++){
            subSys = (String)subSysList.get(i);
            // Reuses the single-subsystem method, which repeats the super-user check and opens its
            // own connection for each subsystem.
            ret[i] = getUserPermissionIDs(userID , subSys , ListHelper.list2IntArr((List)permissionIDsMap.get(subSys)));
            allLen += ret[i].length;
        }

        // Flattens the results into two parallel arrays, where retSubSys[k] names the subsystem of
        // retPermissionIDs[k]. Only granted ids appear, so the result can be shorter than the
        // input.
        String[] retSubSys = new String[allLen];
        int[] retPermissionIDs = new int[allLen];
        allLen = 0;
        len = subSysList.size();
        for(int i=0; i<len; i++){
            subSys = (String)subSysList.get(i);
            for(int j=0; j<ret[i].length; j++){
                retSubSys[allLen] = subSys;
                retPermissionIDs[allLen++] = ret[i][j];
            }
        }

        List retList = new ArrayList(2);
        retList.add(retSubSys);
        retList.add(retPermissionIDs);

        return retList;
    }

    /**
     * 查询用户拥有的角色标识
     * @param userID 用户标识
     * @return 角色标识
     * @throws CharismaException
     */
    public List getUserRoleIDs(String userID) throws CharismaException{
        List roles = null;

        //检查是否超级用户
        if(SysAppUtil.isSuperAdmin(userID , getAppSession())){
            // A super user gets every role from SecurityResManager.getRoles(false) instead of the
            // roles assigned to them.
            SecurityResManager secResMng = new SecurityResManager(getAppSession());
            roles = secResMng.getRoles(false);
        }else{
            roles = this.getUserRoles(userID);
        }

        String[] subSyses = new String[roles.size()];
        int[] roleIDs = new int[roles.size()];

        ST_ROLE role;
        for(int i=0, len=roles.size(); i<len; i++){
            Object item = roles.get(i);
            // Normal users yield ST_USERROLE rows, and any other item is cast to ST_ROLE; both
            // supply SUBSYS and ROLEID.
            if(item instanceof ST_USERROLE){
                subSyses[i] = ((ST_USERROLE)item).SUBSYS;
                roleIDs[i] = ((ST_USERROLE)item).ROLEID.intValue();
                continue;
            }
            role = (ST_ROLE)item;
            subSyses[i] = role.SUBSYS;
            roleIDs[i] = role.ROLEID.intValue();
        }

        // Returns the String[] of subsystems and the int[] of role ids as parallel arrays, in the
        // order the roles were listed.
        List list = new ArrayList(2);
        list.add(subSyses);
        list.add(roleIDs);

        return list;
    }

    /**
     * 查询用户拥有的领域系统的角色标识
     * @param userID 用户标识
     * @param subSys 领域系统标识
     * @return 角色标识
     * @throws CharismaException
     */
    public int[] getUserRoleIDs(String userID , String subSys) throws CharismaException{
        List roles = null;

        //检查是否超级用户
        if(SysAppUtil.isSuperAdmin(userID , getAppSession())){
            SecurityResManager secResMng = new SecurityResManager(getAppSession());
            // For a super user, all roles of subSys replace the user's assignments.
            roles = secResMng.getRoles(subSys , false);
        }else{
            roles = this.getUserRoles(userID , subSys);
        }

        int[] roleIDs = new int[roles.size()];

        for(int i=0, len=roles.size(); i<len; i++){
            Object item = roles.get(i);
            // Accepts either row type because the two branches above return different beans.
            roleIDs[i] = item instanceof ST_USERROLE ? ((ST_USERROLE)item).ROLEID.intValue() : ((ST_ROLE)item).ROLEID.intValue();
        }

        return roleIDs;
    }

    /**
     * 查询用户拥有的角色列表。不考虑超级用户！
     * @param userID 用户标识
     * @return 角色列表
     * @throws CharismaException
     */
    public List getUserRoles(String userID) throws CharismaException{
        ST_USERROLE userRole = new ST_USERROLE();
        userRole.USERID = userID;

        DBOpUtil dbOpUtil = newDBOpUtil("sysmng");
        // Only USERID is set on the probe bean and named as the match property, so rows from every
        // subsystem are returned.
        return dbOpUtil.select(userRole , "USERID" , "SUBSYS,ROLEID");
    }

    /**
     * 查询用户拥有的领域系统的角色标识列表。不考虑超级用户！
     * @param userID 用户标识
     * @param subSys 领域系统标识
     * @return 角色列表
     * @throws CharismaException
     */
    public List getUserRoles(String userID , String subSys) throws CharismaException{
        ST_USERROLE userRole = new ST_USERROLE();
        userRole.SUBSYS = subSys;
        userRole.USERID = userID;

        DBOpUtil dbOpUtil = newDBOpUtil("sysmng");
        // Both USERID and SUBSYS are set and matched, which limits the rows to one subsystem.
        return dbOpUtil.select(userRole , "USERID,SUBSYS" , "ROLEID");
    }

    /**
     * 判断用户是否拥有指定权限编号
     * @param userID 用户标识
     * @param subSys 领域系统标识
     * @param permissionID 权限编号
     * @return true:有权限 false:无权限
     * @throws CharismaException
     */
    public boolean hasPermission(String userID , String subSys , int permissionID) throws CharismaException{
        boolean retVal = false;

        //检查是否超级用户
        if(SysAppUtil.isSuperAdmin(userID , getAppSession())){
            return true;
        }

        // Counts the user's matching role-permission pairs. Unlike the user lists, this query does
        // not join ST_SYSUSER, so user status is not checked.
        String sql = "SELECT COUNT(*) FROM ST_ROLEPERMISSION A,ST_USERROLE B " +
                "WHERE A.SUBSYS=? AND A.PERMISSIONID=? AND B.USERID=? AND A.SUBSYS=B.SUBSYS AND A.ROLEID=B.ROLEID";

        List params = new ArrayList(3);
        params.add(subSys);
        params.add(new Integer(permissionID));
        params.add(userID);
        // The connection is opened on sysmng and always closed in finally.
        DBMng dbMng = new  DBMng(this.getAppSession());
        try{
            dbMng.connect(tranEnv , "sysmng");
            List rs[] = dbMng.executeQuery(sql , params);
            // rs[0].get(0) is the COUNT value, read through Number so that any numeric type it
            // comes back as works.
            if(rs[0].size() > 0 && ((Number)rs[0].get(0)).intValue() > 0){
                retVal = true;
            }
        }finally{
            dbMng.disConnect();
        }
        return retVal;
    }

    /**
     * 判断用户是否拥有指定角色编号
     * @param userID 用户标识
     * @param subSys 领域系统标识
     * @param roleID 角色标识
     * @return true:有角色 false:无角色
     * @throws CharismaException
     */
    public boolean hasRole(String userID , String subSys , int roleID) throws CharismaException{
        //检查是否超级用户
        if(SysAppUtil.isSuperAdmin(userID , getAppSession())){
            return true;
        }

        ST_USERROLE userRole = new ST_USERROLE();
        userRole.SUBSYS = subSys;
        userRole.ROLEID = new Integer(roleID);
        userRole.USERID = userID;

        DBOpUtil dbOpUtil = this.newDBOpUtil("sysmng");
        // Counts ST_USERROLE rows that match the properties named by ST_USERROLE.keyProps() on a
        // probe with SUBSYS, ROLEID and USERID set. Like hasPermission, it does not check user
        // status.
        return dbOpUtil.getRowCount(userRole , userRole.keyProps()) > 0;
    }

}
