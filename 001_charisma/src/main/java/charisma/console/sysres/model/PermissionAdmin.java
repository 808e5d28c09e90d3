/*
 * Creates, updates and deletes permission rows (ST_PERMISSION) in the sysmng database. Deletion
 * runs in one DBMng transaction that first removes the role links to the permission through
 * SecurityResManager and then the permission row itself. Inserts take a new id from a SeqUtil
 * sequence when none is given, and updates go through a single updateOne call.
 */
package charisma.console.sysres.model;

import charisma.sys.bean.AppSession;
import charisma.sys.bean.BusiBase;
import charisma.sys.db.DBMng;
import charisma.sys.db.DBOpUtil;
import charisma.sys.db.SQLObj;
import charisma.sys.exception.CharismaException;
import charisma.sys.util.SeqUtil;
import charisma.sysmng.security.model.SecurityResManager;
import charisma.sysmng.security.tblbean.ST_PERMISSION;

public class PermissionAdmin extends BusiBase {
	public PermissionAdmin() {
		super();
	}

	public PermissionAdmin(AppSession appSession) {
		super(appSession);
	}

	/**
	 * A null subSys is rejected with code 5 before any connection is made.
	 */
	public int deletePermission(String subSys, int permissionId)
			throws CharismaException {
		if (subSys == null) {
			throw new CharismaException(5,
					"参数subSys不能为null。");
		}
		ST_PERMISSION permission = new ST_PERMISSION();
		permission.SUBSYS = subSys;
		permission.PERMISSIONID = new Integer(permissionId);
		DBMng mng = new DBMng(this.getAppSession());
		try {
			int ret = -1;
			mng.beginTran();
			mng.connect(this.tranEnv, "sysmng");
			// Role-permission links are removed first through a manager bound to mng; if either
			// delete fails, both are rolled back together.
			SecurityResManager manager = new SecurityResManager(this
					.getAppSession());
			manager.setTranEnv(mng);
			manager.deleteRolePermissionsByPermission(subSys, permissionId);
			SQLObj sqlObj = new SQLObj(permission);
			sqlObj.addWhereProps(permission.keyProps());
			ret = mng.delete(sqlObj);
			mng.commitTran();
			return ret;
		} catch (Exception e) {
			mng.rollbackTran();
			if (e instanceof CharismaException) {
				throw (CharismaException) e;
			} else {
				throw new CharismaException(1, "", e);
			}
		} finally {
			mng.disConnect();
		}
	}

	public int insertPermission(ST_PERMISSION permission)
			throws CharismaException {
		// Without an id, the next value of the console sequence "permissionID" for the subsystem
		// is used, narrowed with intValue, which keeps only the low 32 bits of a larger value.
		if (permission.PERMISSIONID == null) {
			long permissionID = SeqUtil.getNextValue("console", "permissionID",
					permission.SUBSYS);
			permission.PERMISSIONID = new Integer(new Long(permissionID)
					.intValue());
		}
		DBOpUtil dba = this.newDBOpUtil("sysmng");
		return dba.insert(permission);
	}

	/**
	 * Updates the columns named in updColNames with values from dataObj on the row matched by
	 * keyObj.
	 */
	public int updatePermission(ST_PERMISSION dataObj, ST_PERMISSION keyObj,
			String updColNames) throws CharismaException {
		DBOpUtil dba = this.newDBOpUtil("sysmng");
		return dba.updateOne(dataObj, keyObj, updColNames);
	}

	/**
	 * Changes only PERMISSIONDESC of the permission identified by subsystem and id.
	 */
	public int updatePermissionDesc(String subSys, int permissionId, String desc)
			throws CharismaException {
		ST_PERMISSION dataObj = new ST_PERMISSION();
		dataObj.PERMISSIONDESC = desc;
		ST_PERMISSION keyObj = new ST_PERMISSION();
		keyObj.SUBSYS = subSys;
		keyObj.PERMISSIONID = new Integer(permissionId);
		return this.updatePermission(dataObj, keyObj, "PERMISSIONDESC");
	}
}
