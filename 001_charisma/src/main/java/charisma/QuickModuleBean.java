/*
 * Keeps each user's shortcut ("quick") modules in ST_QUICKMOD on the "sysmng" data source, and
 * returns them as ST_MODULE rows. selectQuickMods joins the two tables and is the single read
 * path. listQuickMods filters the rows by link permissions from SecurityProxy, and filterQuickMods
 * filters them against a module list the caller supplies. Both of them also delete the stored row
 * of every shortcut they drop. saveQuickMods runs a batch delete and then a batch insert inside
 * one transaction, and skips either step when its list is empty.
 */
package charisma;

import charisma.sys.bean.AppSession;
import charisma.sys.bean.BusiBase;
import charisma.sys.common.ListHelper;
import charisma.sys.db.DBMng;
import charisma.sys.db.SQLObj;
import charisma.sys.exception.CharismaException;
import charisma.sys.util.SecurityProxy;
import charisma.sys.util.SysAppUtil;
import charisma.sysmng.catmod.tblbean.ST_MODULE;
import charisma.sysmng.catmod.tblbean.ST_QUICKMOD;

import java.util.ArrayList;
import java.util.List;

public class QuickModuleBean extends BusiBase {
	public QuickModuleBean() {
		super();
	}

	public QuickModuleBean(AppSession session) {
		super(session);
	}

	/**
	 * 根据给定用户ID，返回已过滤的快捷功能列表。
	 * 
	 * @param userID
	 * @return List
	 * @throws CharismaException
	 */
	public List listQuickMods(String userID) throws CharismaException {
		List quickList = this.selectQuickMods(userID);
		if (SysAppUtil.isSuperAdmin(userID, getAppSession())) { // 超级管理员不用过滤
			return quickList;
		}

		// 判断每个模块是否有权限。
		List subSysList = new ArrayList();
		// Paired lists: index k in subSysList and index k in linkPIDList describe the same module.
		// Modules without a LINKPID are not checked here, and the later loop always keeps them.
		List linkPIDList = new ArrayList();
		ST_MODULE modObj;
		for (int i = 0, size = quickList.size(); i < size; i++) {
			modObj = (ST_MODULE) quickList.get(i);
			if (modObj.LINKPID != null) {
				subSysList.add(modObj.SUBSYS);
				linkPIDList.add(modObj.LINKPID);
			}
		}
		String[] subSysIDs = ListHelper.list2StrArr(subSysList);
		int[] permissionIDs = ListHelper.list2IntArr(linkPIDList);

		// 过滤有权限的功能
		SecurityProxy proxy = new SecurityProxy(getAppSession());
		// The proxy returns a two-element list. Index 0 holds subsystem IDs and index 1 holds
		// permission IDs, paired by index as the matching loop below expects.
		List pIDList = proxy.getUserPermissionIDs(userID, subSysIDs,
				permissionIDs);
		subSysIDs = (String[]) pIDList.get(0);
		permissionIDs = (int[]) pIDList.get(1);

		String modSubSys;
		int linkPID;
		for (int i = 0; i < quickList.size(); i++) {
			modObj = (ST_MODULE) quickList.get(i);
			if (modObj.LINKPID != null) {
				modSubSys = modObj.SUBSYS;
				linkPID = modObj.LINKPID;

				boolean bFound = false;
				// A module is kept only if one granted pair matches both its LINKPID and its
				// SUBSYS. For example, LINKPID 12 in subsystem "fin" is not satisfied by
				// permission 12 in "hr".
				for (int j = 0; j < permissionIDs.length; j++) {
					if (permissionIDs[j] == linkPID
							&& subSysIDs[j].equals(modSubSys)) {
						bFound = true;
						break;
					}
				}
				if (!bFound) { // 删除无权限的功能
					// Removing an element shifts the later ones left, so i-- makes the next pass
					// check the element that moved into slot i. The user's ST_QUICKMOD row is
					// deleted too, so the shortcut is not loaded again.
					quickList.remove(i);
					this
							.deleteQuickMod(modObj.SUBSYS, modObj.MODID
									.intValue(), userID);
					i--;
				}
			}
		}

		return quickList;
	}

	/**
	 * 向快捷功能配置表 ST_QUICKMOD 中插入新记录。
	 * 
	 * @param modList
	 * @return int
	 * @throws CharismaException
	 */
	public int insertQuickMods(List modList) throws CharismaException {
		return this.newDBOpUtil("sysmng").insertBatch(modList);
	}

	/**
	 * 删除一条快捷功能。
	 * 
	 * @param subSys
	 * @param modID
	 * @return int
	 * @throws CharismaException
	 */
	public int deleteQuickMod(String subSys, int modID)
			throws CharismaException {
		// Keyed on SUBSYS and MODID only, so this removes the module's shortcut for every user,
		// unlike the private overload below, which also matches USERID.
		ST_QUICKMOD modObj = new ST_QUICKMOD();
		modObj.SUBSYS = subSys;
		modObj.MODID = new Integer(modID);
		return this.newDBOpUtil("sysmng").delete(modObj, "SUBSYS,MODID");
	}

	private int deleteQuickMod(String subSys, int modID, String userID)
			throws CharismaException {
		ST_QUICKMOD modObj = new ST_QUICKMOD();
		modObj.SUBSYS = subSys;
		modObj.MODID = new Integer(modID);
		modObj.USERID = userID;

		return this.newDBOpUtil("sysmng").delete(modObj, "SUBSYS,MODID,USERID");
	}

	/**
	 * 返回以指定用户ID配置的，用户可以访问的快捷功能列表。
	 * 
	 * @param userID
	 * @param allModList：用户可以访问的功能List
	 * @return List
	 * @throws CharismaException
	 */
	public List filterQuickMods(String userID, List allModList)
			throws CharismaException {
		List quickList = this.selectQuickMods(userID);
		if (SysAppUtil.isSuperAdmin(userID, getAppSession())) { // 超级管理员不用过滤
			return quickList;
		}

		// 过滤出有权限的功能
		ST_MODULE quickObj;
		ST_MODULE modObj;
		String modSubSys;
		int modID;
		// Access here means appearing in allModList with the same SUBSYS and MODID, found by a
		// linear scan for each shortcut. Unmatched shortcuts are removed and deleted exactly as in
		// listQuickMods.
		for (int i = 0; i < quickList.size(); i++) {
			quickObj = (ST_MODULE) quickList.get(i);
			modSubSys = quickObj.SUBSYS;
			modID = quickObj.MODID.intValue();

			boolean bFound = false;
			for (int j = 0, size = allModList.size(); j < size; j++) {
				modObj = (ST_MODULE) allModList.get(j);
				if (modSubSys.equals(modObj.SUBSYS)
						&& modID == modObj.MODID.intValue()) {
					bFound = true;
					break;
				}
			}

			if (!bFound) { // 删除无权限的功能
				quickList.remove(i);
				this.deleteQuickMod(quickObj.SUBSYS, quickObj.MODID.intValue(),
						userID);

				i--;
			}
		} // for循环结束

		return quickList;
	}

	/**
	 * 删除delQuickModList给定的快捷功能，然后保存insertQuickModList中的快捷功能到 ST_QUICKMOD。
	 * 
	 * @param delQuickModList
	 * @param insertQuickModList
	 * @return int
	 * @throws CharismaException
	 */
	public int saveQuickMods(List delQuickModList, List insertQuickModList)
			throws CharismaException {
		DBMng dbMng = new DBMng(getAppSession());
		try {
			// beginTran comes before connect, and the DBMng is then installed as this bean's
			// transaction environment. The delete and insert below run through the bean's own
			// helpers before the commit.
			dbMng.beginTran();
			dbMng.connect(this.tranEnv, "sysmng");
			this.setTranEnv(dbMng);

			// Deleting before inserting means a shortcut named in both lists ends up saved rather
			// than removed.
			if (delQuickModList.size() > 0) {
				this.deleteQuickModsBatch(delQuickModList);
			}

			int insertCnt = 0;
			if (insertQuickModList.size() > 0) {
				insertCnt = this.insertQuickMods(insertQuickModList);
			}
			dbMng.commitTran();
			// Only the inserted count is returned; the number of deleted rows is not reported.
			return insertCnt;
		} catch (Exception exp) {
			// Any failure rolls back the delete and the insert together. Exceptions that are not
			// CharismaException are wrapped with code 9.
			dbMng.rollbackTran();
			if (exp instanceof CharismaException) {
				throw (CharismaException) exp;
			}
			throw new CharismaException(9, "", exp);
		} finally {
			// The connection is closed on both success and failure.
			dbMng.disConnect();
		}
	}

	/**
	 * Joins ST_MODULE to the user's ST_QUICKMOD rows on SUBSYS and MODID, so only shortcuts whose
	 * module still exists come back, ordered by DISPNO ascending.
	 */
	private List selectQuickMods(String userID) throws CharismaException {
		// 过滤console功能
		ST_MODULE modObj = new ST_MODULE();
		SQLObj modSQL = new SQLObj(modObj);
		// The "console" subsystem is excluded unless the system reports that it has a console.
		if (!SysAppUtil.hasConsole()) {
			modSQL.addWhereProp("SUBSYS", "<>", "AND", "console");
		}

		// 设置用户的快捷功能
		ST_QUICKMOD qModObj = new ST_QUICKMOD();
		qModObj.USERID = userID;
		SQLObj qModSQL = new SQLObj(qModObj);
		qModSQL.addWhereProps("USERID");
		qModSQL.addOrderByProp("DISPNO", "ASC", 1);
		modSQL.addJoinSQLObj(qModSQL);
		modSQL.addJoinCnd("SUBSYS", qModSQL, "SUBSYS");
		modSQL.addJoinCnd("MODID", qModSQL, "MODID");

		DBMng dbMng = new DBMng(getAppSession());
		try {
			dbMng.connect(this.tranEnv, "sysmng");
			return dbMng.select(modSQL);
		} finally {
			dbMng.disConnect();
		}
	}

	public int deleteQuickModsBatch(List modList) throws CharismaException {
		// Each list element must carry USERID, SUBSYS and MODID, the key columns. The per-row
		// counts from the batch are summed into a single total.
		int[] rstArr = this.newDBOpUtil("sysmng").deleteBatch(modList, "USERID,SUBSYS,MODID");
		int ret = 0;
		for (int i = 0; i < rstArr.length; i++) {
			ret += rstArr[i];
		}

		return ret;
	}

	/**
	 * 删除给定用户的所有快捷功能。
	 * 
	 * @param userID
	 * @return int
	 * @throws CharismaException
	 */
	public int deleteUserQuickMods(String userID) throws CharismaException {
		ST_QUICKMOD modObj = new ST_QUICKMOD();
		modObj.USERID = userID;

		// Deletes every ST_QUICKMOD row whose USERID matches, whatever the subsystem or module.
		return this.newDBOpUtil("sysmng").delete(modObj, "USERID");
	}

}
