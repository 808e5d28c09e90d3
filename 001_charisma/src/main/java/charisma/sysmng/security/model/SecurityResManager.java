/*
 * Reads and changes role–permission and user–role links in the "sysmng" data source, finds role
 * and permission definitions, and deletes roles together with their dependent rows. Most helpers
 * fill a table bean with the fields to match, then pass it to a DBOpUtil select, count or delete
 * along with a comma-separated list of those field names. Grant and revoke entry points first run
 * the manageability checks: a super admin skips them, and others must share a region prefix with
 * each target user and, below grade 1 or 2, a department prefix too. A granter who is not a super
 * admin may only hand out roles they hold themselves. deleteRole runs its three deletes in one
 * transaction, then notifies an optional configured listener.
 */
package charisma.sysmng.security.model;

import charisma.integrate.sys.listener.RoleDeletedListener;
import charisma.PermissionSql;
import charisma.sys.bean.AppSession;
import charisma.sys.bean.BusiBase;
import charisma.sys.common.ArrayHelper;
import charisma.sys.common.ListHelper;
import charisma.sys.common.ReflectHelper;
import charisma.sys.db.DBMng;
import charisma.sys.db.DBOpUtil;
import charisma.sys.db.SQLObj;
import charisma.sys.exception.CharismaException;
import charisma.sys.util.ParamUtil;
import charisma.sys.util.SysAppUtil;
import charisma.sys.util.UserProxy;
import charisma.sysmng.security.tblbean.ST_PERMISSION;
import charisma.sysmng.security.tblbean.ST_ROLE;
import charisma.sysmng.security.tblbean.ST_ROLEPERMISSION;
import charisma.sysmng.security.tblbean.ST_USERROLE;
import charisma.sysmng.sysuser.tblbean.ST_SYSUSER;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户权限资源管理类
 */
public class SecurityResManager extends BusiBase {

	public SecurityResManager() {
	}

	/**
	 * The session handed to BusiBase is what getAppSession and getCurUserID later return for the
	 * manageability checks.
	 */
	public SecurityResManager(AppSession appSession) {
		super(appSession);
	}

	/**
	 * 根据权限ID列表查找权限关联角色对应关系
	 * @param ln
	 * @param subSys
	 * @param permissionIDs 逗号分隔的权限ID
	 * @return 键为"子系统.权限ID"，值为角色ID数组
	 * @throws CharismaException
	 */
	private Map queryLinkRoleIDs(DBMng ln, String subSys, String permissionIDs) throws CharismaException {
		// The permission IDs are written into the SQL text by PermissionSql, and only the
		// subsystem is bound as a parameter.
		String sqlQryPK = PermissionSql.rolePermissionsSql(permissionIDs);
		List inParams = new ArrayList();
		inParams.add(subSys);

		// Each list in the result holds one column: index 0 gives the row count, index 1 the role
		// ID and index 2 the permission ID.
		List[] dataVOs = ln.executeQuery(sqlQryPK, inParams);
		Map permisionIdRolesMap = new HashMap();
		List roleIDList = new ArrayList();
		// Rows for one permission must arrive together, because a later run with the same key
		// replaces the earlier map entry. Example with subSys "A" and rows (5,1), (5,2), (7,3) as
		// (permission, role): the result is "A.5" -> [1,2] and "A.7" -> [3].
		int prePermissionID = -1;
		int permissionID = -1;
		int len = dataVOs[0].size();
		for (int i = 0; i < len; i++) {
			permissionID = ((Number) dataVOs[2].get(i)).intValue();
			// A change of permission ID closes the previous group under its key and starts a fresh
			// role list.
			if (i > 0 && prePermissionID != permissionID) {
				permisionIdRolesMap.put(new StringBuffer(String.valueOf(subSys)).append(".").append(prePermissionID).toString(),
						ListHelper.list2IntArr(roleIDList));
				roleIDList = new ArrayList();
			}
			prePermissionID = permissionID;
			roleIDList.add(dataVOs[1].get(i));
			// The last row has no successor to trigger the flush, so the final group is stored
			// here. An empty result skips the loop and returns an empty map.
			if (i == len - 1) {
				permisionIdRolesMap.put(new StringBuffer(String.valueOf(subSys)).append(".").append(prePermissionID).toString(),
						ListHelper.list2IntArr(roleIDList));
			}
		}
		return permisionIdRolesMap;
	}

	/**
	 * 判断管理用户类对另外一个用户是否有管理权限
	 * @throws CharismaException 
	 */
	private void checkManageable(ST_SYSUSER manager, String otherUserID) throws CharismaException{
		// Region is compared by prefix, so a manager in "01" may manage a user in "0102" but not
		// one in "02".
		UserProxy userProxy = new UserProxy(getAppSession());
		ST_SYSUSER otherUser = userProxy.getSysUser(otherUserID);
		if (!otherUser.REGION.startsWith(manager.REGION))
			throw new CharismaException(3,"您不能管理其它区域的用户权限！");
		// Grade 1 and 2 managers stop after the region check; any other grade also needs the
		// target's department to start with the manager's.
		int grade = manager.GRADE;
		if (grade == 1 || grade == 2)
			return;
		if (!otherUser.DEPT.startsWith(manager.DEPT))
			throw new CharismaException(3,"您不能操作其它部门的用户权限！");
	}
	
	/**
	 * 判断管理当前用户类对另外一个用户是否有管理权限
	 */
	private void checkManageUser(String userID) throws CharismaException{
		// A super admin returns at once, without loading a user record.
		String manageUserID = super.getCurUserID();
		if(SysAppUtil.isSuperAdmin(manageUserID,this.getAppSession()))
			return;
		ST_SYSUSER mngUser = new UserProxy(getAppSession()).getSysUser(manageUserID);
		checkManageable(mngUser, userID);
	}

	/**
	 * 查找角色允许的权限ID列表
	 * @param subSys varchar2 子系统标志
	 * @param roleID number 角色ID
	 * @return int[] 查询得到的角色允许的权限ID列表，如果需要的角色没有允许的权限，则返回一个长度为0的数组。
	 * @throws CharismaException
	 */
	private int[] selectPermissionIDs(String subSys, int roleID) throws CharismaException {
		// The result array has one entry per matching row, so a role with no permissions yields a
		// zero-length array.
		ST_ROLEPERMISSION fulfiller = new ST_ROLEPERMISSION();
		fulfiller.SUBSYS = subSys;
		fulfiller.ROLEID = new Integer(roleID);
		DBOpUtil dbUtil = newDBOpUtil("sysmng");
		List result = dbUtil.select(fulfiller, "SUBSYS,ROLEID");
		int[] permissionIDArr = new int[result.size()];
		for (int i = 0; i < permissionIDArr.length; i++) {
			permissionIDArr[i] = ((ST_ROLEPERMISSION) result.get(i)).PERMISSIONID;
		}
		return permissionIDArr;
	}

	/**
	 * 判断用户是否具有指定的角色
	 * @param subSys
	 * @param roleID
	 * @param userID 
	 * @return 如果用户拥有相应的角色，返回true，否则返回false
	 * @throws CharismaException 
	 */
	private boolean hasRole(String subSys, int roleID, String userID) throws CharismaException {
		// The role is held when at least one row matches subsystem, role and user together.
		ST_USERROLE fulfiller = new ST_USERROLE();
		fulfiller.SUBSYS = subSys;
		fulfiller.ROLEID = new Integer(roleID);
		fulfiller.USERID = userID;
		DBOpUtil dbUtil = newDBOpUtil("sysmng");
		return dbUtil.getRowCount(fulfiller) > 0L;
	}

	/**
	 * 取得用户的角色ID列表
	 * @param userID
	 * @param subSys 子系统
	 * @return 用户的所有角色ID列表，子系统孤立的，如果用户没有所需搜索子系统的角色，将返回一个长度为0的数组
	 * @throws CharismaException
	 */
	private int[] selectRoleIDs(String userID, String subSys) throws CharismaException {
		// Only roles in the given subsystem are returned, and a user with none there gets a
		// zero-length array.
		ST_USERROLE ex = new ST_USERROLE();
		ex.SUBSYS = subSys;
		ex.USERID = userID;
		DBOpUtil dbUtil = newDBOpUtil("sysmng");
		List result = dbUtil.select(ex, "SUBSYS,USERID");
		int[] roleIDArr = new int[result.size()];
		for (int i = 0; i < roleIDArr.length; i++) {
			roleIDArr[i] = ((ST_USERROLE) result.get(i)).ROLEID;
		}
		return roleIDArr;
	}

	/**
	 * 从集合中去掉已存在的用户角色关系
	 * @param userRoleList 内部元素：ST_USERROLE
	 */
	private void removeExistingUserRoles(List userRoleList) throws CharismaException {
		// Each entry costs one count query. After a removal, i is stepped back so the element that
		// shifts into slot i is still examined.
		for (int i = 0; i < userRoleList.size(); i++) {
			ST_USERROLE fulfiller = (ST_USERROLE) userRoleList.get(i);
			if (this.hasRole(fulfiller.SUBSYS, fulfiller.ROLEID.intValue(), fulfiller.USERID)) {
				userRoleList.remove(i);
				i--;
			}
		}

	}
	
	/**
	 * 判断管理用户类对其它用户是否有管理权限
	 */
	private void checkManageUsers(String[] otherUserIDs) throws CharismaException{
		// The manager record is loaded once for all targets. The first target that fails throws,
		// and later targets are not checked.
		String manageUserID = super.getCurUserID();
		if(SysAppUtil.isSuperAdmin(manageUserID,this.getAppSession()))
			return;
		ST_SYSUSER manager = new UserProxy(getAppSession()).getSysUser(manageUserID);
		for(int i=0;i<otherUserIDs.length;i++)
			checkManageable(manager,otherUserIDs[i]);
	}

	/**
	 * 删除角色的所有权限
	 */
	private int deleteRolePermissions(String subSys,int roleID) throws CharismaException{
		// Deletes every permission link of the role in that subsystem and returns the number of
		// rows removed.
		ST_ROLEPERMISSION rolePermission = new ST_ROLEPERMISSION();
		rolePermission.SUBSYS = subSys;
		rolePermission.ROLEID = new Integer(roleID);
		DBOpUtil dbUtil = newDBOpUtil("sysmng");
		return dbUtil.delete(rolePermission,"SUBSYS,ROLEID");
	}
	
	/**
	 * 删除一个角色下的所有用户
	 */
	private int deleteUserRolesByRole(String subSys,int roleID) throws CharismaException{
		// Removes every user's link to the role in that subsystem and returns the number of rows
		// removed.
		ST_USERROLE userRole = new ST_USERROLE();
		userRole.SUBSYS = subSys;
		userRole.ROLEID = new Integer(roleID);
		DBOpUtil dbUtil = newDBOpUtil("sysmng");
		return dbUtil.delete(userRole,"SUBSYS,ROLEID");
	}
	
	/**
	 * 删除角色 
	 */
	public int deleteRole(String subSys,int roleID) throws CharismaException{
		// The role row is matched on the bean's key properties, which are filled here from
		// subsystem and role ID.
		ST_ROLE role = new ST_ROLE();
		role.SUBSYS = subSys;
		role.ROLEID = new Integer(roleID);
		SQLObj sqlObj = new SQLObj(role);
		sqlObj.addWhereProps(role.keyProps());
		
		int rows=0;
		DBMng db = new DBMng(this.getAppSession());

		try{
			// The transaction begins before the connection is made, and setTranEnv(db) runs before
			// the two helper deletes.
			db.beginTran();
			db.connect(tranEnv, "sysmng");
			this.setTranEnv(db);
			// Permission links and user links go first, and the role row last. The returned count
			// covers only the role rows.
			deleteRolePermissions(subSys,roleID);
			deleteUserRolesByRole(subSys,roleID);
			rows = db.delete(sqlObj);
			db.commitTran();
		}catch(Exception e){
			// On any failure the transaction is rolled back. A CharismaException is rethrown
			// unchanged, and any other exception is wrapped with code 1. The finally block always
			// disconnects.
			db.rollbackTran();
			if(e instanceof CharismaException)
				throw (CharismaException)e;
			throw new CharismaException(1,"",e);
		}finally{
			db.disConnect();
		}
		// The listener runs only after the commit, so a listener failure raises code 1 while the
		// deletion stays committed. A null or blank "roleDeleteListener" setting skips
		// notification.
		String listenerClass = ParamUtil.getConfigParamValue("roleDeleteListener");
		if(listenerClass!=null&&listenerClass.trim().length()>0){
			RoleDeletedListener l = (RoleDeletedListener)ReflectHelper
				.classNewInstance(listenerClass);
			try{
				l.roleDeleted(subSys,roleID);
			}catch(Exception e){				
				throw new CharismaException(1,"",e);
			}
		}
		return rows;
	}
	
	
	/**
	 * 根据权限ID删除角色权限关系
	 */
	public int deleteRolePermissionsByPermission(String subSys,int permissionID) throws CharismaException{
		// Removes the permission's links to every role in that subsystem and returns the number of
		// rows deleted.
		ST_ROLEPERMISSION rolePermission = new ST_ROLEPERMISSION();
		rolePermission.SUBSYS = subSys;
		rolePermission.PERMISSIONID = new Integer(permissionID);
		DBOpUtil dbUtil = newDBOpUtil("sysmng");
		return dbUtil.delete(rolePermission,"SUBSYS,PERMISSIONID");
	}
	
	/**
	 * 删除用户拥有的所有角色
	 * @param userID
	 * @return 删除的行数
	 */
	public int deleteUserRoles(String userID) throws CharismaException{
		// Only USERID is matched, so the user loses roles in every subsystem at once.
		ST_USERROLE userRole = new ST_USERROLE();
		userRole.USERID = userID;
		DBOpUtil dbUtil = newDBOpUtil("sysmng");
		return dbUtil.delete(userRole,"USERID");
	}
	
	/**
	 * 获取指配权限指定角色
	 * @param subSys 子系统标志
	 * @param permissionID
	 * @return 角色ID数组
	 * @throws CharismaException
	 */
	public int[] getLinkRoleIDs(String subSys, int permissionID) throws CharismaException {
		// One role ID is returned per link row, and a permission linked to no role gives an empty
		// array.
		ST_ROLEPERMISSION ex = new ST_ROLEPERMISSION();
		ex.SUBSYS = subSys;
		ex.PERMISSIONID = new Integer(permissionID);
		DBOpUtil dbUtil = newDBOpUtil("sysmng");
		List result = dbUtil.select(ex, "SUBSYS,PERMISSIONID", "ROLEID");
		int[] roleIDArr = new int[result.size()];
		for (int i = 0, len = result.size(); i < len; i++)
			roleIDArr[i] = ((ST_ROLEPERMISSION) result.get(i)).ROLEID;
		return roleIDArr;
	}

	/**
	 * 获取指配权限指定角色
	 * @param subSys
	 * @param permissionIDs
	 * @return 键为"子系统.权限ID"，值为角色ID数组
	 * @throws CharismaException
	 */
	public Map getLinkRoleIDs(String subSys, int[] permissionIDs) throws CharismaException {
		// An empty array returns an empty map without opening a connection. Otherwise one
		// connection serves every batch and is closed in finally.
		if (permissionIDs.length == 0)
			return new HashMap();
		Map intLnRoleMap = new HashMap();
		DBMng ln = new DBMng(getAppSession());
		int batchSize = 100;
		try {
			ln.connect(tranEnv, "sysmng");
			StringBuffer permissionIDs_Str = new StringBuffer();
			int total = permissionIDs.length;
			for (int i = 0; i < total; i++) {
				if (permissionIDs_Str.length() > 0)
					permissionIDs_Str.append(",");
				permissionIDs_Str.append(permissionIDs[i]);
				// 分批查询，最后一批在末尾提交
				if ((i > 0 && i % batchSize == 0) || i == total - 1) {
					intLnRoleMap.putAll(queryLinkRoleIDs(ln, subSys, permissionIDs_Str.toString()));
					permissionIDs_Str = new StringBuffer();
				}
			}
			return intLnRoleMap;
		} finally {
			ln.disConnect();
		}
	}

	/**
	 * 批量查询权限的角色
	 * @param subSysArr
	 * @param permissionIDs
	 * @return 键为"子系统.权限ID"，值为角色ID数组
	 * @throws CharismaException
	 */
	public Map getLinkRoleIDs(String[] subSysArr, int[] permissionIDs) throws CharismaException {
		// An empty subsystem array returns before the length check, so an empty subSysArr with a
		// non-empty permission array still yields an empty map.
		if (subSysArr.length == 0)
			return new HashMap();
		if (subSysArr.length != permissionIDs.length)
			throw new CharismaException(5,
					"方法getLinkRoleIDs中参数subSysArr及permissionIDArr数组长度不一致!");
		Map subSysMap = new HashMap();
		String subSys = "";
		List permissionIDList = null;
		List subSysList = new ArrayList();
		// Pairs are grouped by subsystem, and subSysList keeps the order in which each subsystem
		// first appears. Example: ["A","B","A"] with [1,2,3] gives A -> [1,3] and B -> [2], then
		// one batched query per subsystem.
		for (int i = 0, len = subSysArr.length; i < len; i++) {
			permissionIDList = (List) subSysMap.get(subSysArr[i]);
			if (permissionIDList == null) {
				permissionIDList = new ArrayList();
				subSysList.add(subSysArr[i]);
				subSysMap.put(subSysArr[i], permissionIDList);
			}
			permissionIDList.add(new Integer(permissionIDs[i]));
		}
		Map intLnRoleMap = new HashMap();
		for (int i = 0, len = subSysList.size(); i < len; i++) {
			subSys = (String) subSysList.get(i);
			intLnRoleMap.putAll(this.getLinkRoleIDs(subSys, ListHelper.list2IntArr((List) subSysMap.get(subSys))));
		}
		return intLnRoleMap;
	}

	/**
	 * 取得权限定义
	 */
	public ST_PERMISSION getPermission(String subSys,int permissionID) throws CharismaException{
		ST_PERMISSION permission = new ST_PERMISSION();
		permission.SUBSYS = subSys;
		permission.PERMISSIONID = new Integer(permissionID);
		DBOpUtil dbUtil = newDBOpUtil("sysmng");
		// A null result means no definition was found, which getPermissionDesc turns into an
		// error.
		return (ST_PERMISSION)dbUtil.selectOne(permission);
	}
	
	/**
	 * 取得权限说明
	 */
	public String getPermissionDesc(String subSys,int permissionID) throws CharismaException{
		// A missing permission raises code 10 naming "subSys.permissionID", so callers never
		// receive a description from an absent row.
		ST_PERMISSION permission = getPermission(subSys,permissionID);
		if(permission==null)
			throw new CharismaException(10,"没有找到权限"+subSys+"."+permissionID+"!");
		return permission.PERMISSIONDESC;
	}
	
	/**
	 * 取得一个角色定义
	 */
	public ST_ROLE getRole(String subSys,int roleID) throws CharismaException{
		ST_ROLE role = new ST_ROLE();
		role.SUBSYS = subSys;
		role.ROLEID = new Integer(roleID);
		DBOpUtil dbUtil = newDBOpUtil("sysmng");
		return (ST_ROLE)dbUtil.selectOne(role);
	}
	
	/**
	 * 根据子系统及角色ID取得角色说明
	 */
	public String getRoleDesc(String subSys,int roleID) throws CharismaException{
		// A missing role raises code 10 in the same way instead of returning null.
		ST_ROLE role = getRole(subSys,roleID);
		if(role==null)
			throw new CharismaException(10,"没有找到角色"+subSys+"."+roleID+"!");
		return role.ROLEDESC;
	}
	
	/**
	 * 列出子系统的所有角色
	 * @param subSys
	 * @param needOutAccess 是否需要判断外部接入标志
	 */
	public List getRoles(String subSys,boolean needOutAccess) throws CharismaException{
		ST_ROLE role = new ST_ROLE();
		String keyProps="SUBSYS";		
		role.SUBSYS = subSys;
		// With needOutAccess, only roles whose ISOUTACCESS is 1 are listed. Otherwise the
		// subsystem is the sole filter.
		if(needOutAccess){
			role.ISOUTACCESS = new Integer(1);
			keyProps+=",ISOUTACCESS";
		}
		DBOpUtil dbUtil = newDBOpUtil("sysmng");
		return dbUtil.select(role, keyProps, "SUBSYS,ROLEID");
	}
	
	/**
	 * 列出所有子系统的子系统及角色ID
	 * @param needOutAccess 是否需要外部登录标志
	 */
	public List getRoles(boolean needOutAccess) throws CharismaException{
		ST_ROLE role = new ST_ROLE();
		// With needOutAccess false, the match list stays empty and roles from every subsystem are
		// returned.
		String keyProps="";
		if(needOutAccess){
			role.ISOUTACCESS = new Integer(1);
			keyProps="ISOUTACCESS";
		}
		DBOpUtil dbUtil = newDBOpUtil("sysmng");
		return dbUtil.select(role, keyProps, "SUBSYS,ROLEID");
	}
	
	/**
	 * 对每个传入的PermissionID，插入角色权限关系。关系现已存在的不插入。
	 *
	 * @param subSys 子系统标志
	 * @param roleID number 角色ID
	 * @param permissionIDArr number[] 权限ID列表
	 * @return int 插入时影响的行数
	 * @throws CharismaException
	 */
	public int insertRolePermissions(String subSys, int roleID, int[] permissionIDArr) throws CharismaException {
		List vOs = new ArrayList();
		// Existing links are read once, and any requested ID already linked is skipped. The return
		// value is whatever insertBatch reports for the new rows only.
		int[] permissionIDs = selectPermissionIDs(subSys, roleID);
		ST_ROLEPERMISSION rolePermission = null;
		for (int i = 0; i < permissionIDArr.length; i++) {
			if (ArrayHelper.contains(permissionIDs, permissionIDArr[i]))
				continue;
			rolePermission = new ST_ROLEPERMISSION();
			rolePermission.SUBSYS = subSys;
			rolePermission.ROLEID = new Integer(roleID);
			rolePermission.PERMISSIONID = new Integer(permissionIDArr[i]);
			vOs.add(rolePermission);
		}
		DBOpUtil dbUtil = newDBOpUtil("sysmng");
		return dbUtil.insertBatch(vOs);
	}
	
	
	/**
	 * 角色导航-分配角色给用户
	 * @param subSys
	 * @param roleID
	 * @param userIDs
	 * @throws CharismaException
	 */
	public void roleNavGrantRoles(String subSys,int roleID,String[] userIDs) throws CharismaException{

		// Every target must be manageable before anything is written.
		checkManageUsers(userIDs);
		String manageUserID = super.getCurUserID();
		// A granter who is not a super admin must hold this role in the subsystem.
		if(!SysAppUtil.isSuperAdmin(manageUserID,this.getAppSession())){
			if(!this.hasRole(subSys,roleID,manageUserID))
				throw new CharismaException(3,"您不能给其它用户分配您不具有的角色!");
		}
		ST_USERROLE userRole = null;

		List userRoleList = new ArrayList();
		int len = userIDs.length;
		for (int i = 0; i < len; i++) {
			userRole = new ST_USERROLE();
			userRole.USERID = userIDs[i];
			userRole.SUBSYS = subSys;
			userRole.ROLEID = new Integer(roleID);
			userRoleList.add(userRole);
		}
		DBOpUtil dbUtil = newDBOpUtil("sysmng");
		// If the batch insert throws, the links that already exist are removed from the list and
		// the insert is tried once more. A second failure propagates to the caller.
		try {
			dbUtil.insertBatch(userRoleList);
		}catch (CharismaException e) {
			// 批量插入失败时去掉已存在的关系后重试
			removeExistingUserRoles(userRoleList);
			dbUtil.insertBatch(userRoleList);
		}
	}
	
	/**
	 * 角色导航-回收用户角色
	 * @param subSys
	 * @param roleID
	 * @param userIDs
	 * @throws CharismaException
	 */
	public void roleNavRevokeRoles(String subSys,int roleID,String[] userIDs) throws CharismaException{
		// Only the manageability check applies here; the revoker need not hold the role.
		checkManageUsers(userIDs);
		
		ST_USERROLE userRole = null;
		List userRoleList = new ArrayList();
		int len = userIDs.length;
		for (int i = 0; i < len; i++) {
			userRole = new ST_USERROLE();
			userRole.USERID = userIDs[i];
			userRole.SUBSYS = subSys;
			userRole.ROLEID = new Integer(roleID);
			userRoleList.add(userRole);
		}
		DBOpUtil dbUtil = newDBOpUtil("sysmng");
		// Each link is deleted by its full user, subsystem and role match.
		dbUtil.deleteBatch(userRoleList,"USERID,SUBSYS,ROLEID");
	}

	/**
	 * 用户导航-为用户授权
	 * @param userID
	 *            用户标识
	 * @param subSys
	 *            子系统标志
	 * @param roleIDArr
	 *            角色标识列表
	 * @throws CharismaException
	 */
	public void userNavGrantRoles(String userID, String subSys, int[] roleIDArr) throws CharismaException {
		checkManageUser(userID);
		
		List lnList = new ArrayList();
		// Roles the target already holds are skipped before the holder check, so they never raise
		// the error.
		int[] selfRoleIDs = this.selectRoleIDs(userID, subSys);// 目标用户已有的角色
		int[] existingRoles = null;
		String manageUserID = super.getCurUserID();
		if(!SysAppUtil.isSuperAdmin(manageUserID,this.getAppSession()))
			existingRoles = this.selectRoleIDs(manageUserID, subSys);
		ST_USERROLE userRole = null;
		int len = roleIDArr.length;
		for (int i = 0; i < len; i++) {
			if (ArrayHelper.contains(selfRoleIDs, roleIDArr[i]))
				continue;
			if(!SysAppUtil.isSuperAdmin(manageUserID,this.getAppSession())){
				// One requested role the granter lacks aborts the whole call. Nothing is inserted,
				// because the batch runs only after the loop.
				if(!ArrayHelper.contains(existingRoles,roleIDArr[i]))
					throw new CharismaException(3,"您不能给其它用户分配您不具有的角色！");
			}
			userRole = new ST_USERROLE();
			userRole.USERID = userID;
			userRole.SUBSYS = subSys;
			userRole.ROLEID = new Integer(roleIDArr[i]);
			lnList.add(userRole);
		}
		DBOpUtil dbUtil = newDBOpUtil("sysmng");
		dbUtil.insertBatch(lnList);
	}

	/**
	 * 用户导航-回收用户角色
	 * @param userID
	 *            用户标识
	 * @param subSysArr
	 *            子系统标志，与roleIDArr顺次对应
	 * @param roleIDArr
	 *            角色标识，与subSysArr顺次对应
	 * @throws CharismaException
	 */
	public void userNavRevokeRoles(String userID, String[] subSysArr, int[] roleIDArr) throws CharismaException {

		checkManageUser(userID);
		// The two arrays are paired by index, so roleIDArr must be at least as long as subSysArr.
		List lnList = new ArrayList(subSysArr.length);
		ST_USERROLE userRole = null;
		for (int i = 0, len = subSysArr.length; i < len; i++) {
			userRole = new ST_USERROLE();
			userRole.SUBSYS = subSysArr[i];
			userRole.ROLEID = new Integer(roleIDArr[i]);
			userRole.USERID = userID;
			lnList.add(userRole);
		}
		DBOpUtil dbUtil = newDBOpUtil("sysmng");
		// Each pair removes the one matching link for this user.
		dbUtil.deleteBatch(lnList, "SUBSYS,ROLEID,USERID");
	}
}
