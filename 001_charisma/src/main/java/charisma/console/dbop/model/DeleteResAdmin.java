/*
 * Maintains delete-resource definitions in the "sysmng" database: deleting one together with its
 * variable-check, operation and linked-operation rows, inserting one, and updating one. Each
 * public method opens its own DBMng transaction, commits on success, rolls back on any exception
 * and disconnects in a finally block. When a definition has ISACTRL equal to 1, a type-4
 * permission is created with an ID from the "console" permissionID sequence of its subsystem.
 * PermissionAdmin is handed the same DBMng, so permission changes commit or roll back with the
 * definition.
 */
package charisma.console.dbop.model;

import charisma.console.sysres.model.PermissionAdmin;
import charisma.dbop.model.DeleteResManager;
import charisma.dbop.tblbean.delete.ST_DELEXPOP;
import charisma.dbop.tblbean.delete.ST_DELLINKOP;
import charisma.dbop.tblbean.delete.ST_DELRES;
import charisma.dbop.tblbean.delete.ST_DELSVRCHECK;
import charisma.sys.bean.AppSession;
import charisma.sys.bean.BusiBase;
import charisma.sys.db.DBMng;
import charisma.sys.db.SQLObj;
import charisma.sys.exception.CharismaException;
import charisma.sys.util.SeqUtil;
import charisma.sys.util.SysAppUtil;
import charisma.sysmng.security.tblbean.ST_PERMISSION;

public class DeleteResAdmin extends BusiBase {
	public DeleteResAdmin() {
	}

	public DeleteResAdmin(AppSession appSession) {
		super(appSession);
	}

	/**
	 * 删除资源变量校验定义表记录
	 * 
	 * @param subSys
	 * @param deleteId
	 * @return
	 * @throws CharismaException
	 */
	private int deleteSvrCheck(String subSys, String deleteId)
			throws CharismaException {
		ST_DELSVRCHECK delSvrCheck = new ST_DELSVRCHECK();
		delSvrCheck.SUBSYS = subSys;
		delSvrCheck.DELETEID = deleteId;

		// Removes every row matching the SUBSYS and DELETEID pair and returns how many went;
		// deleteExpOp and deleteLinkOp below follow the same pattern for their own tables.
		int iCount = newDBOpUtil("sysmng").delete(delSvrCheck, "SUBSYS,DELETEID");

		return iCount;
	}

	/**
	 * 删除删除资源定义与操作对应表记录
	 * 
	 * @param subSys
	 * @param deleteId
	 * @return
	 * @throws CharismaException
	 */
	private int deleteExpOp(String subSys, String deleteId)
			throws CharismaException {
		ST_DELEXPOP delExpOp = new ST_DELEXPOP();
		delExpOp.SUBSYS = subSys;
		delExpOp.DELETEID = deleteId;

		int icount = newDBOpUtil("sysmng").delete(delExpOp, "SUBSYS,DELETEID");

		return icount;
	}

	/**
	 * 删除删除资源与联动操作对应表记录
	 * 
	 * @param subSys
	 * @param deleteId
	 * @return
	 * @throws CharismaException
	 */
	private int deleteLinkOp(String subSys, String deleteId)
			throws CharismaException {
		ST_DELLINKOP delLinkOp = new ST_DELLINKOP();
		delLinkOp.SUBSYS = subSys;
		delLinkOp.DELETEID = deleteId;

		int icount = newDBOpUtil("sysmng").delete(delLinkOp, "SUBSYS,DELETEID");

		return icount;
	}

	/**
	 * 删除删除资源定义对应的权限资源级联删除资源变量校验定义表记录
	 * 
	 * @param subSys
	 * @param deleteId
	 * @return
	 * @throws CharismaException
	 */
	public int deleteDelRes(String subSys, String deleteId)
			throws CharismaException {
		DBMng dbMng = new DBMng(this.getAppSession());
		int iCount = 0;

		try {
			dbMng.beginTran();
			dbMng.connect(this.tranEnv, "sysmng");
			// Set before the three helper calls, which reach the database through newDBOpUtil
			// rather than through dbMng directly.
			this.setTranEnv(dbMng);
			// Child rows are removed before the definition row is read and deleted; their counts
			// are discarded, so the returned count covers only the definition row.
			this.deleteSvrCheck(subSys, deleteId);
			this.deleteExpOp(subSys, deleteId);
			this.deleteLinkOp(subSys, deleteId);

			DeleteResManager delResMgr = new DeleteResManager(this
					.getAppSession());
			delResMgr.setTranEnv(dbMng);
			ST_DELRES delRes = delResMgr.getDelRes(subSys, deleteId);
			// With no definition found, the child deletions are still committed and 0 is returned.
			if (delRes == null) {
				dbMng.commitTran();
				return 0;
			}
			SQLObj sqlObj = new SQLObj(delRes);
			sqlObj.addWhereProps(delRes.keyProps());

			iCount = dbMng.delete(sqlObj);

			// A permission exists only for controlled definitions; it is deleted inside the same
			// transaction, so a failure there also undoes the row deletion above.
			if (delRes.PERMISSIONID != null) {
				// 级联删除对应的权限资源
				PermissionAdmin delPerAdmin = new PermissionAdmin(this
						.getAppSession());
				delPerAdmin.setTranEnv(dbMng);
				delPerAdmin.deletePermission(subSys, delRes.PERMISSIONID);
			}

			dbMng.commitTran();
		} catch (Exception ex) {
			dbMng.rollbackTran();
			// Any other exception type is wrapped as code 1 with the original as cause.
			if (ex instanceof CharismaException) {
				throw (CharismaException) ex;
			} else {
				throw new CharismaException(1, "",
						ex);
			}
		} finally {
			dbMng.disConnect();
		}
		return iCount;
	}

	/**
	 * 新增删除资源定义
	 * 
	 * @param delRes
	 * @return
	 * @throws CharismaException
	 */
	public int insertDelRes(ST_DELRES delRes) throws CharismaException {
		// Checked before any connection is opened, so an invalid ID costs no transaction.
		if (!SysAppUtil.validID(delRes.DELETEID)) {
			throw new CharismaException(8,
					"删除资源中的删除标识DELETEID只能由字母、数字及下划线组成！");
		}

		DBMng dbMng = new DBMng(this.getAppSession());
		try {
			dbMng.beginTran();
			dbMng.connect(this.tranEnv, "sysmng");

			// ISACTRL must be non-null; a null throws inside the try and surfaces as a code-1
			// CharismaException after rollback.
			if (delRes.ISACTRL.intValue() == 1) {
				// 如果删除资源需要控制则生成一个PERMISSIONID，同时更新delRes中的PERMISSIONID
				// 对应的权限资源
				Integer iPermissionid = new Integer((int) SeqUtil.getNextValue(
						"console", "permissionID", delRes.SUBSYS));
				// Written into the caller's object so the definition row inserted below stores the
				// new permission ID.
				delRes.PERMISSIONID = iPermissionid;

				ST_PERMISSION screatePerm = new ST_PERMISSION();
				screatePerm.SUBSYS = delRes.SUBSYS;
				screatePerm.PERMISSIONID = iPermissionid;
				screatePerm.PERMISSIONDESC = delRes.RESDESC;
				screatePerm.PERMISSIONTYPE = new Integer(4);
				// For subsystem "crm" and DELETEID "ORDER_DEL" this gives
				// "SUBSYS=crm,DELETEID=ORDER_DEL" followed by the fixed suffix.
				screatePerm.REMARK = new StringBuffer().append("SUBSYS=").append(
						delRes.SUBSYS).append(",DELETEID=").append(
						delRes.DELETEID).append("删除资源对应的权限资源")
						.toString();

				PermissionAdmin createPerAdmin = new PermissionAdmin(this
						.getAppSession());
				createPerAdmin.setTranEnv(dbMng);

				createPerAdmin.insertPermission(screatePerm);
			}

			SQLObj sqlObj = new SQLObj(delRes);
			int icount = dbMng.insert(sqlObj);

			dbMng.commitTran();
			return icount;
		} catch (Exception ex) {
			dbMng.rollbackTran();
			if (ex instanceof CharismaException) {
				throw (CharismaException) ex;
			} else {
				throw new CharismaException(1, "",
						ex);
			}
		} finally {
			dbMng.disConnect();
		}
	}

	/**
	 * 修改删除资源定义
	 * 
	 * @param ori_delRes
	 * @param tag_delRes
	 * @param fieldStr
	 * @return
	 * @throws CharismaException
	 */
	public int updateDelRes(ST_DELRES ori_delRes, ST_DELRES tag_delRes,
			String fieldStr) throws CharismaException {
		// Only the original DELETEID is validated; the target object is not checked.
		if (!SysAppUtil.validID(ori_delRes.DELETEID)) {
			throw new CharismaException(8,
					"删除资源中的删除标识DELETEID只能由字母、数字及下划线组成！");
		}

		DBMng dbMng = new DBMng(this.getAppSession());
		try {
			dbMng.beginTran();
			dbMng.connect(this.tranEnv, "sysmng");

			// fieldStr names the columns copied from the target, while the WHERE clause uses the
			// original's keys; the returned count is from this update alone.
			SQLObj sqlObj = new SQLObj(ori_delRes, tag_delRes);
			sqlObj.setDataProps(fieldStr);
			sqlObj.addWhereProps(ori_delRes.keyProps());

			int icount = dbMng.update(sqlObj);

			DeleteResManager delResMgr = new DeleteResManager(this
					.getAppSession());
			delResMgr.setTranEnv(dbMng);
			// Re-read with the target's keys so the branches below see the values just written.
			ST_DELRES delRes = delResMgr.getDelRes(tag_delRes.SUBSYS,
					tag_delRes.DELETEID);

			if (delRes != null) {
				// A plain substring test on fieldStr. The branches are exclusive: with fieldStr
				// "ISACTRL,RESDESC" and no PERMISSIONID yet, the first fails and the second
				// creates the permission.
				if (fieldStr.indexOf("RESDESC") > -1
						&& delRes.PERMISSIONID != null) {
					// 修改删除资源描述时,同时修改对应的权限描述
					PermissionAdmin modPerAdmin = new PermissionAdmin(this
							.getAppSession());
					modPerAdmin.setTranEnv(dbMng);
					modPerAdmin.updatePermissionDesc(delRes.SUBSYS,
							delRes.PERMISSIONID, delRes.RESDESC);

				} else if (delRes.ISACTRL.intValue() == 1
						&& delRes.PERMISSIONID == null) {
					// 如果删除资源需要控制则生成一个PERMISSIONID，同时更新delRes中的
					// PERMISSIONID对应的权限资源
					Integer iPermissionid = new Integer((int) SeqUtil
							.getNextValue("console", "permissionID",
									delRes.SUBSYS));
					// Set on the re-read copy, then written back through the single-column update
					// below before the permission row is inserted.
					delRes.PERMISSIONID = iPermissionid;
					/**
					 * 更新PERMISSIONID
					 */
					SQLObj subsqlObj = new SQLObj(delRes, tag_delRes);
					subsqlObj.setDataProps("PERMISSIONID");
					subsqlObj.addWhereProps(ori_delRes.keyProps());
					dbMng.update(subsqlObj);

					/**
					 * 新增对应的权限资源
					 */
					ST_PERMISSION screatePerm = new ST_PERMISSION();
					screatePerm.SUBSYS = delRes.SUBSYS;
					screatePerm.PERMISSIONID = iPermissionid;
					screatePerm.PERMISSIONDESC = delRes.RESDESC;
					screatePerm.PERMISSIONTYPE = new Integer(4);
					screatePerm.REMARK = new StringBuffer().append("SUBSYS=")
							.append(delRes.SUBSYS).append(",DELETEID=").append(
									delRes.DELETEID).append("删除资源对应的权限资源")
							.toString();

					PermissionAdmin createPerAdmin = new PermissionAdmin(this
							.getAppSession());
					createPerAdmin.setTranEnv(dbMng);

					createPerAdmin.insertPermission(screatePerm);
				}
			}

			// Reached after either branch or neither, so a plain field update without a permission
			// change still commits.
			dbMng.commitTran();
			return icount;
		} catch (Exception ex) {
			dbMng.rollbackTran();
			if (ex instanceof CharismaException) {
				throw (CharismaException) ex;
			} else {
				throw new CharismaException(1, "",
						ex);
			}
		} finally {
			dbMng.disConnect();
		}
	}
}
