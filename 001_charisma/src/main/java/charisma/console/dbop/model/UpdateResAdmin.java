/*
 * Maintains "update resource" definitions in the sysmng data source: the resource row in
 * ST_UPDRES, its directory, tab-page and detail rows, and the ST_PERMISSION row tied to it through
 * PERMISSIONID. Each public method opens a DBMng transaction and connects it with the inherited
 * tranEnv. It then does its writes, commits, and on any exception rolls back and rethrows,
 * wrapping non-CharismaException errors as code 1. The connection is always released in finally.
 * Large text columns (DTCONT, PAGEDT) are left out of the plain insert or update and written
 * afterwards with updateClob, keyed on the bean's key properties.
 */
package charisma.console.dbop.model;

import charisma.console.sysres.model.PermissionAdmin;
import charisma.dbop.model.UpdateResManager;
import charisma.dbop.tblbean.update.ST_UPDCOLINFO;
import charisma.dbop.tblbean.update.ST_UPDDT;
import charisma.dbop.tblbean.update.ST_UPDEXPOP;
import charisma.dbop.tblbean.update.ST_UPDFUNC;
import charisma.dbop.tblbean.update.ST_UPDJSCSS;
import charisma.dbop.tblbean.update.ST_UPDJSEVENT;
import charisma.dbop.tblbean.update.ST_UPDLINKOP;
import charisma.dbop.tblbean.update.ST_UPDRES;
import charisma.dbop.tblbean.update.ST_UPDSVRCHECK;
import charisma.dbop.tblbean.update.ST_UPDTABPAGE;
import charisma.sys.bean.AppSession;
import charisma.sys.bean.BusiBase;
import charisma.sys.db.DBMng;
import charisma.sys.db.SQLObj;
import charisma.sys.exception.CharismaException;
import charisma.sys.util.SeqUtil;
import charisma.sys.util.SysAppUtil;
import charisma.sysmng.security.tblbean.ST_PERMISSION;

/**
 * 数据库资源初始化管理<br>
 * <b>功能：</b>管理数据资源的更新操作<br>
 */
public class UpdateResAdmin extends BusiBase {
	/**
	 * charisma.console.dbop.model.UpdateResAdmin构造函数
	 */
	public UpdateResAdmin() {

	}

	/**
	 * The session goes to BusiBase and is read back through getAppSession, both for each DBMng and
	 * for the helper managers created below.
	 */
	public UpdateResAdmin(AppSession session) {
		super(session);
	}

	/**
	 * 根据subsys, updateId删除更新功能表中的记录
	 * @param subsys 子系统
	 * @param updateId 更新标识
	 * @return 删除的记录数
	 */
	private int deleteUpdFunc(final String subsys, final String updateId)
			throws CharismaException {
		ST_UPDFUNC updFunc = new ST_UPDFUNC();
		updFunc.SUBSYS = subsys;
		updFunc.UPDATEID = updateId;
		// The second argument names the WHERE columns, so every row matching both SUBSYS and
		// UPDATEID is removed. The count can therefore be above one, and zero when nothing
		// matches.
		return newDBOpUtil("sysmng").delete(updFunc, "SUBSYS,UPDATEID");
	}

	/**
	 * 根据subsys, updateId删除更新弹出资源表中的记录
	 * @param subsys 子系统
	 * @param updateId 更新标识
	 * @return 删除的记录数
	 */
	private int deleteUpdExpOp(final String subsys, final String updateId)
			throws CharismaException {
		ST_UPDEXPOP updExpOp = new ST_UPDEXPOP();
		updExpOp.SUBSYS = subsys;
		updExpOp.UPDATEID = updateId;
		// Same SUBSYS,UPDATEID keyed delete as the other helpers, applied to the pop-up resource
		// table.
		return newDBOpUtil("sysmng").delete(updExpOp, "SUBSYS,UPDATEID");
	}

	/**
	 * 根据subsys, updateId删除更新链接弹出资源表中的记录
	 * @param subsys 子系统
	 * @param updateId 更新标识
	 * @return 删除的记录数
	 */
	private int deleteUpdLinkOp(final String subsys, final String updateId)
			throws CharismaException {
		ST_UPDLINKOP updLinkOp = new ST_UPDLINKOP();
		updLinkOp.SUBSYS = subsys;
		updLinkOp.UPDATEID = updateId;
		return newDBOpUtil("sysmng").delete(updLinkOp, "SUBSYS,UPDATEID");
	}

	/**
	 * 根据subsys, updateId删除更新js事件表中的记录
	 * @param subsys 子系统
	 * @param updateId 更新标识
	 * @return 删除的记录数
	 */
	private int deleteUpdJsEvent(final String subsys, final String updateId)
			throws CharismaException {
		ST_UPDJSEVENT updJsEvent = new ST_UPDJSEVENT();
		updJsEvent.SUBSYS = subsys;
		updJsEvent.UPDATEID = updateId;
		return newDBOpUtil("sysmng").delete(updJsEvent, "SUBSYS,UPDATEID");
	}

	/**
	 * 根据subsys, updateId删除更新js样式表中的记录
	 * @param subsys 子系统
	 * @param updateId 更新标识
	 * @return 删除的记录数
	 */
	private int deleteUpdJsCss(final String subsys, final String updateId)
			throws CharismaException {
		ST_UPDJSCSS updJsCss = new ST_UPDJSCSS();
		updJsCss.SUBSYS = subsys;
		updJsCss.UPDATEID = updateId;
		return newDBOpUtil("sysmng").delete(updJsCss, "SUBSYS,UPDATEID");
	}

	/**
	 * 根据subsys, updateId删除更新服务端校验资源表中的记录
	 * @param subsys 子系统
	 * @param updateId 更新标识
	 * @return 删除的记录数
	 */
	private int deleteUpdSvrCheck(final String subsys, final String updateId)
			throws CharismaException {
		ST_UPDSVRCHECK updSvrCheck = new ST_UPDSVRCHECK();
		updSvrCheck.SUBSYS = subsys;
		updSvrCheck.UPDATEID = updateId;
		return newDBOpUtil("sysmng").delete(updSvrCheck, "SUBSYS,UPDATEID");
	}

	/**
	 * 根据subsys, updateId删除更新数据库列信息中的记录
	 * @param subsys 子系统
	 * @param updateId 更新标识
	 * @return 删除的记录数
	 */
	private int deleteUpdColInfo(final String subsys, final String updateId)
			throws CharismaException {
		ST_UPDCOLINFO updColInfo = new ST_UPDCOLINFO();
		updColInfo.SUBSYS = subsys;
		updColInfo.UPDATEID = updateId;
		// Column-info rows are matched only on SUBSYS and UPDATEID, so all columns of the update
		// are removed together.
		return newDBOpUtil("sysmng").delete(updColInfo, "SUBSYS,UPDATEID");
	}

	/**
	 * 根据subsys, updateId删除更新标签页表中的记录
	 * @param subsys 子系统
	 * @param updateId 更新标识
	 * @return 删除的记录数
	 */
	private int deleteUpdTabPage(final String subsys, final String updateId)
			throws CharismaException {
		ST_UPDTABPAGE updTabPage = new ST_UPDTABPAGE();
		updTabPage.SUBSYS = subsys;
		updTabPage.UPDATEID = updateId;
		return newDBOpUtil("sysmng").delete(updTabPage, "SUBSYS,UPDATEID");
	}

	/**
	 * 根据subsys, updateId删除更新目录表中的一条记录
	 * @param subsys 子系统
	 * @param updateId 更新标识
	 * @return 删除的记录数
	 */
	private int deleteUpdDt(final String subsys, final String updateId)
			throws CharismaException {
		ST_UPDDT updDt = new ST_UPDDT();
		updDt.SUBSYS = subsys;
		updDt.UPDATEID = updateId;
		return newDBOpUtil("sysmng").delete(updDt, "SUBSYS,UPDATEID");
	}

	/**
	 * 根据subsys, updateId删除更新资源表中的一条记录
	 * @param subsys 子系统
	 * @param updateId 更新标识
	 * @return 0没有删除,否则为删除的记录数
	 */
	public int deleteUpdRes(final String subsys, final String updateId)
			throws CharismaException {

		// Only the ST_UPDRES row and its permission are deleted through tran itself; the detail
		// helpers go through newDBOpUtil("sysmng").
		DBMng tran = new DBMng(getAppSession());
		try {
			tran.beginTran();
			tran.connect(tranEnv, "sysmng"); //事务状态
			// 首先删除资源明细的表
			deleteUpdFunc(subsys, updateId);
			deleteUpdDt(subsys, updateId);
			deleteUpdColInfo(subsys, updateId);
			deleteUpdJsCss(subsys, updateId);
			deleteUpdJsEvent(subsys, updateId);
			deleteUpdExpOp(subsys, updateId);
			deleteUpdLinkOp(subsys, updateId);
			deleteUpdSvrCheck(subsys, updateId);
			deleteUpdTabPage(subsys, updateId);

			UpdateResManager rem = new UpdateResManager(getAppSession());
			rem.setTranEnv(tran);
			ST_UPDRES oldObj = rem.getUpdRes(subsys, updateId);
			// When no resource row exists the transaction still commits, so any detail rows
			// already deleted stay deleted, and the method returns 0.
			if (oldObj == null) {
				tran.commitTran();
				return 0;
			} 

			SQLObj sObj = new SQLObj(oldObj);
			sObj.addWhereProps(oldObj.keyProps());
			int iRet = tran.delete(sObj);
			// The permission row is removed only when the resource pointed at one; resources with
			// ISACTRL other than 1 may carry a null PERMISSIONID.
			if (oldObj.PERMISSIONID != null) {
				PermissionAdmin permisMgr = new PermissionAdmin(getAppSession());
				permisMgr.setTranEnv(tran);
				permisMgr.deletePermission(subsys, oldObj.PERMISSIONID);
			}
			tran.commitTran();
			return iRet;

		} catch (Exception e) {
			// Rollback runs before the rethrow, so a failure in any step undoes every delete
			// issued through tran.
			tran.rollbackTran();
			if (e instanceof CharismaException) {
				throw (CharismaException) e;
			} else {
				throw new CharismaException(1, "", e);
			}
		} finally {
			tran.disConnect();
		}
	}

	/**
	 * 向目录表中插入一条记录
	 * @param tbean 目录表
	 * @return 0没有插入,1插入一条
	 */
	public int insertUpdDT(ST_UPDDT tbean) throws CharismaException {
		DBMng tran = new DBMng(getAppSession());

		try {
			tran.beginTran();
			tran.connect(tranEnv, "sysmng"); //事务状态

			SQLObj sObj = new SQLObj(tbean);
			// DTCONT is excluded from the INSERT column list and written in a second statement
			// once the row exists.
			sObj.hideDataProps("DTCONT");
			int iRet = tran.insert(sObj);
			// The CLOB write happens only if the insert affected a row and DTCONT is non-empty.
			// For example, DTCONT "" leaves the column as the insert left it.
			if (iRet > 0) {
				if (tbean.DTCONT != null && tbean.DTCONT.length() > 0) {
					sObj.addWhereProps(tbean.keyProps());
					tran.updateClob(sObj, "DTCONT", tbean.DTCONT);
				}
			}

			tran.commitTran();
			return iRet;
		} catch (Exception e) {
			tran.rollbackTran();
			if (e instanceof CharismaException) {
				throw (CharismaException) e;
			} else {
				throw new CharismaException(1, "", e);
			}
		} finally {
			tran.disConnect();
		}

	}

	/**
	 * 向更新资源表中插入一条记录
	 * @param tbean 更新资源
	 * @return 0没有插入,1插入一条
	 */
	public int insertUpdRes(ST_UPDRES tbean) throws CharismaException {
		// The ID check runs before any connection is opened, so an invalid UPDATEID fails with
		// code 8 and touches no table.
		if (!SysAppUtil.validID(tbean.UPDATEID)) {
			throw new CharismaException(8,
					"更新资源中的更新标识UPDATEID只能由字母、数字及下划线组成！");
		}

		DBMng tran = new DBMng(getAppSession());
		try {
			tran.beginTran();
			tran.connect(tranEnv, "sysmng"); //事务状态

			// A null ISACTRL is treated as controlled (1). This mutates the caller's bean, as does
			// the PERMISSIONID assignment below.
			if (tbean.ISACTRL == null) {
				tbean.ISACTRL = new Integer(1);
			}

			if (tbean.ISACTRL.intValue() == 1) {
				//生成一个权限资源
				Long permissionID = SeqUtil.getNextValue("console",
						"permissionID", tbean.SUBSYS);
				Integer pid = new Integer(permissionID.intValue());
				//控制资源下的小类
				tbean.ISACTRL = new Integer(1);
				tbean.PERMISSIONID = pid;

				// The permission row has type 3 and takes its description from RESDESC. For
				// SUBSYS=crm and UPDATEID=u1 the remark starts with "SUBSYS=crm,UPDATEID=u1"
				// followed by a fixed suffix.
				ST_PERMISSION permissionObj = new ST_PERMISSION();
				permissionObj.SUBSYS = tbean.SUBSYS;
				permissionObj.PERMISSIONID = pid;
				permissionObj.PERMISSIONDESC = tbean.RESDESC;
				permissionObj.PERMISSIONTYPE = new Integer(3);
				permissionObj.REMARK = new StringBuffer("SUBSYS=").append(
						tbean.SUBSYS).append(",UPDATEID=").append(tbean.UPDATEID)
						.append("更新资源对应的权限资源").toString();

				PermissionAdmin permisMgr = new PermissionAdmin(getAppSession());
				permisMgr.setTranEnv(tran);
				// The permission is inserted before the resource row so that tbean already holds
				// PERMISSIONID when it is written. Both writes share tran, so a failed resource
				// insert also rolls back the permission.
				permisMgr.insertPermission(permissionObj);

			}
			int iRet = tran.insert(new SQLObj(tbean));
			tran.commitTran();
			return iRet;
		} catch (Exception e) {
			tran.rollbackTran();
			if (e instanceof CharismaException) {
				throw (CharismaException) e;
			} else {
				throw new CharismaException(1, "", e);
			}
		} finally {
			tran.disConnect();
		}

	}

	/**
	 * 向更新标签页表中插入一条记录，排列格式与数据表格至少提供一个
	 * @param updTabPage 更新标签页
	 * @return 0没有插入,1插入一条
	 */
	public int insertUpdTabPage(ST_UPDTABPAGE updTabPage)
			throws CharismaException {
		// At least one of ARRAYFMT and PAGEDT must be non-empty. For example, ARRAYFMT null with
		// PAGEDT "" throws code 7 before any connection is made.
		if((updTabPage.ARRAYFMT == null || updTabPage.ARRAYFMT.length() == 0)
			&&(updTabPage.PAGEDT == null || updTabPage.PAGEDT.length() == 0)) {
			throw new CharismaException(7,
					"更新用标签页资源中必须提供排列格式或数据表格!");
		}
		DBMng tran = new DBMng(getAppSession());
		try {
			tran.beginTran();
			tran.connect(tranEnv, "sysmng"); //事务状态
			SQLObj sObj = new SQLObj(updTabPage);
			sObj.hideDataProps("PAGEDT");
			int iRet = tran.insert(sObj);
			if (iRet > 0) {
				// Same split as insertUpdDT: PAGEDT is left out of the INSERT and written as a
				// CLOB only after a row was inserted and when the text is non-empty.
				if (updTabPage.PAGEDT != null && updTabPage.PAGEDT.length() > 0) {
					sObj.addWhereProps(updTabPage.keyProps());
					tran.updateClob(sObj, "PAGEDT", updTabPage.PAGEDT);
				}
			}
			tran.commitTran();
			return iRet;
		} catch (Exception e) {
			tran.rollbackTran();
			if (e instanceof CharismaException) {
				throw (CharismaException) e;
			} else {
				throw new CharismaException(1, "", e);
			}
		} finally {
			tran.disConnect();
		}
	}

	/**
	 * 更新目录表
	 * @param p_old 数据表目录
	 * @param p_new 数据表目录
	 * @param p_dataProps 要更新的字段
	 * @return 0_没有更新,1_更新成功
	 */
	public int updateUpdDT(ST_UPDDT p_old, ST_UPDDT p_new, String p_dataProps)
			throws CharismaException {
		DBMng tran = new DBMng(getAppSession());
		try {
			tran.beginTran();
			tran.connect(tranEnv, "sysmng"); //事务状态
			// The SQLObj is built from both beans, p_dataProps limits the SET list, and the WHERE
			// clause uses the key properties of p_old.
			SQLObj sObj = new SQLObj(p_old, p_new);
			sObj.setDataProps(p_dataProps);
			// DTCONT is hidden even when listed in p_dataProps, because it is written by the
			// separate CLOB call below.
			sObj.hideDataProps("DTCONT");
			sObj.addWhereProps(p_old.keyProps());
			int iRet = tran.update(sObj);
			// This is a plain substring test on the comma-separated list: "DTNAME,DTCONT" gives
			// index 7 and triggers the CLOB write. The text is taken from p_old.DTCONT, and the
			// CLOB call's result replaces iRet.
			if (p_dataProps.indexOf("DTCONT") > -1) {
				iRet = tran.updateClob(sObj, "DTCONT", p_old.DTCONT);
			}
			tran.commitTran();
			return iRet;

		} catch (Exception e) {
			tran.rollbackTran();
			if (e instanceof CharismaException) {
				throw (CharismaException) e;
			} else {
				throw new CharismaException(1, "", e);
			}
		} finally {
			tran.disConnect();
		}

	}

	/**
	 * 更新更新资源表
	 * @param p_old 更新资源
	 * @param p_new 更新资源
	 * @param p_dataProps 要更新的字段
	 * @return 0 没有更新,大于0更新成功
	 */
	public int updateUpdRes(ST_UPDRES p_old, ST_UPDRES p_new,String p_dataProps)
			throws CharismaException {
		// Only p_old.UPDATEID is validated; the row is re-read by p_new's SUBSYS and UPDATEID
		// below.
		if (!SysAppUtil.validID(p_old.UPDATEID)) {
			throw new CharismaException(8,
					"更新资源中的更新标识UPDATEID只能由字母、数字及下划线组成！");
		}
		DBMng tran = new DBMng(getAppSession());
		try {
			tran.beginTran();
			tran.connect(tranEnv, "sysmng"); //事务状态
			SQLObj sObj = new SQLObj(p_old, p_new);
			sObj.setDataProps(p_dataProps);
			sObj.addWhereProps(p_old.keyProps());
			int iRet = tran.update(sObj);
			// 更新权限资源
			UpdateResManager rem = new UpdateResManager(getAppSession());
			rem.setTranEnv(tran);
			// The row is re-read inside the same transaction after the update, so newObj reflects
			// the values just written.
			ST_UPDRES newObj = rem.getUpdRes(p_new.SUBSYS, p_new.UPDATEID);
			if (newObj != null) {
				// A changed RESDESC is copied to the permission description only when a permission
				// already exists. Otherwise control falls to the next branch, which can create
				// one.
				if (p_dataProps.indexOf("RESDESC") > -1
						&& newObj.PERMISSIONID != null) {
					PermissionAdmin permisMgr = new PermissionAdmin(getAppSession());
					permisMgr.setTranEnv(tran);
					permisMgr.updatePermissionDesc(newObj.SUBSYS,
							newObj.PERMISSIONID, newObj.RESDESC);
				} else if (newObj.ISACTRL.intValue() == 1 &&
						newObj.PERMISSIONID == null) {
					// 受控资源尚无权限资源时补建一个
					Long permissionID = SeqUtil.getNextValue("console", "permissionID", newObj.SUBSYS);
					Integer pid = new Integer(permissionID.intValue());
					newObj.PERMISSIONID = pid;
					sObj = new SQLObj(newObj, p_new);
					sObj.setDataProps("PERMISSIONID");
					sObj.addWhereProps(p_old.keyProps());
					tran.update(sObj);
					
					ST_PERMISSION permissionObj = new ST_PERMISSION();
					permissionObj.SUBSYS = newObj.SUBSYS;
					permissionObj.PERMISSIONID = pid;
					permissionObj.PERMISSIONDESC = newObj.RESDESC;
					permissionObj.PERMISSIONTYPE = new Integer(3);
					permissionObj.REMARK = new StringBuffer("SUBSYS=").
							append(newObj.SUBSYS).
							append(",UPDATEID=").append(newObj.UPDATEID)
							.append("更新资源对应的权限资源").toString();

					PermissionAdmin permisMgr = new PermissionAdmin(getAppSession());
					permisMgr.setTranEnv(tran);
					permisMgr.insertPermission(permissionObj);
				}
			}
			tran.commitTran();
			// iRet is the count from the first update only; the PERMISSIONID write-back and the
			// permission changes do not affect it.
			return iRet;

		} catch (Exception e) {
			tran.rollbackTran();
			if (e instanceof CharismaException) {
				throw (CharismaException) e;
			} else {
				throw new CharismaException(1, "", e);
			}
		} finally {
			tran.disConnect();
		}

	}

	/**
	 * 更新一条数据库标签页信息
	 * @param p_old 更新标签页表
	 * @param p_new 更新标签页表
	 * @param p_dataProps 要更新的字段（字段名1，字段名2，字段名3....）
	 * @return 0没有更新,1更新成功
	 */
	public int updateUpdTabPage(ST_UPDTABPAGE p_old, ST_UPDTABPAGE p_new,
			String p_dataProps) throws CharismaException {

		DBMng tran = new DBMng(getAppSession());
		try {
			tran.beginTran();
			tran.connect(tranEnv, "sysmng"); //事务状态

			// Unlike insertUpdTabPage, no check is made here that ARRAYFMT or PAGEDT stays
			// non-empty.
			SQLObj sObj = new SQLObj(p_old, p_new);
			sObj.setDataProps(p_dataProps);
			sObj.hideDataProps("PAGEDT");
			sObj.addWhereProps(p_old.keyProps());
			int iRet = tran.update(sObj);
			// As in updateUpdDT, listing PAGEDT in p_dataProps causes a separate CLOB write from
			// p_old.PAGEDT, whose count becomes the return value.
			if (p_dataProps.indexOf("PAGEDT") > -1) {
				iRet = tran.updateClob(sObj, "PAGEDT", p_old.PAGEDT);
			}
			tran.commitTran();
			return iRet;

		} catch (Exception e) {
			tran.rollbackTran();
			if (e instanceof CharismaException) {
				throw (CharismaException) e;
			} else {
				throw new CharismaException(1, "", e);
			}
		} finally {
			tran.disConnect();
		}

	}
}
