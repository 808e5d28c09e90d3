/*
 * Maintains dictionary resources in the sysmng database: numeric groups with their items
 * (ST_DICGRP, ST_DIC), string groups with their items (ST_STRDICGRP, ST_STRDIC), and dynamic and
 * reference resources. Group ids come from the subsystem's current maximum plus one, while dynamic
 * and reference sub-kinds come from SeqUtil sequences. Composite operations open a DBMng
 * transaction and hand it to this object with setTranEnv so the helper DBOpUtil calls share it.
 * They commit at the end, and on any exception roll back and rethrow, wrapping failures other than
 * CharismaException with code 1.
 */
package charisma.console.sysres.model;

import charisma.dbop.bean.DBOpDatas;
import charisma.sys.bean.AppSession;
import charisma.sys.bean.BusiBase;
import charisma.sys.db.DBMng;
import charisma.sys.db.DBOpUtil;
import charisma.sys.db.SQLObj;
import charisma.sys.exception.CharismaException;
import charisma.sys.util.SeqUtil;
import charisma.sysmng.dic.tblbean.ST_DIC;
import charisma.sysmng.dic.tblbean.ST_DICGRP;
import charisma.sysmng.dic.tblbean.ST_DYNADICRES;
import charisma.sysmng.dic.tblbean.ST_DYNADICSUBRES;
import charisma.sysmng.dic.tblbean.ST_REFDICRES;
import charisma.sysmng.dic.tblbean.ST_STRDIC;
import charisma.sysmng.dic.tblbean.ST_STRDICGRP;

import java.util.List;

public class DicResAdmin extends BusiBase {
	public DicResAdmin() {
		super();
	}

	public DicResAdmin(AppSession appSession) {
		super(appSession);
	}

	/**
	 * Deletes every numeric dictionary item of one group in the subsystem.
	 */
	private int deleteDicsByGrp(String subSys, int dicGrpId)
			throws CharismaException {
		ST_DIC delData = new ST_DIC();
		delData.SUBSYS = subSys;
		delData.DICGRPID = new Integer(dicGrpId);
		DBOpUtil dba = this.newDBOpUtil("sysmng");
		return dba.delete(delData, "SUBSYS,DICGRPID");
	}

	/**
	 * String-dictionary counterpart of deleteDicsByGrp, removing the group's ST_STRDIC rows.
	 */
	private int deleteStrDicsByGrp(String subSys, int dicGrpId)
			throws CharismaException {
		ST_STRDIC delData = new ST_STRDIC();
		delData.SUBSYS = subSys;
		delData.DICGRPID = new Integer(dicGrpId);
		DBOpUtil dba = this.newDBOpUtil("sysmng");
		return dba.delete(delData, "SUBSYS,DICGRPID");
	}

	/**
	 * Deletes the group's items before the group row in one transaction, so a failure on either
	 * step leaves both in place; returns the count from deleting the group row.
	 */
	public int deleteDicGrp(String subSys, int dicGrpId)
			throws CharismaException {
		ST_DICGRP dicGrp = new ST_DICGRP();
		dicGrp.SUBSYS = subSys;
		dicGrp.DICGRPID = new Integer(dicGrpId);
		SQLObj sqlObj = new SQLObj(dicGrp);
		sqlObj.addWhereProps(dicGrp.keyProps());
		DBMng mng = new DBMng(this.getAppSession());
		int ret = -1;
		try {
			mng.beginTran();
			mng.connect(this.tranEnv, "sysmng");
			this.setTranEnv(mng);
			this.deleteDicsByGrp(subSys, dicGrpId);
			ret = mng.delete(sqlObj);
			mng.commitTran();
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
		return ret;
	}

	/**
	 * Deletes the dynamic dictionary's sub-resources and then its resource row, matched on key
	 * properties, in one transaction; returns the resource-row count.
	 */
	public int deleteDynaDic(String subSys, int dicSubKind)
			throws CharismaException {
		DBMng mng = new DBMng();
		int ret = -1;
		try {
			mng.beginTran();
			mng.connect(this.tranEnv, "sysmng");
			this.setTranEnv(mng);
			this.deleteDynaSubDics(subSys, dicSubKind);
			ST_DYNADICRES dicRes = new ST_DYNADICRES();
			dicRes.SUBSYS = subSys;
			dicRes.DICSUBKIND = new Integer(dicSubKind);
			SQLObj sqlObj = new SQLObj(dicRes);
			sqlObj.addWhereProps(dicRes.keyProps());
			ret = mng.delete(sqlObj);
			mng.commitTran();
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
		return ret;
	}

	/**
	 * Opens no transaction of its own: called directly it runs under whatever environment this
	 * object holds, while deleteDynaDic calls it inside its transaction.
	 */
	public int deleteDynaSubDics(String subSys, int dicSubKind)
			throws CharismaException {
		ST_DYNADICSUBRES delData = new ST_DYNADICSUBRES();
		delData.SUBSYS = subSys;
		delData.DICSUBKIND = new Integer(dicSubKind);
		DBOpUtil dba = this.newDBOpUtil("sysmng");
		return dba.delete(delData, "SUBSYS,DICSUBKIND");
	}

	/**
	 * String-dictionary counterpart of deleteDicGrp: items first, then the group row.
	 */
	public int deleteStrDicGrp(String subSys, int dicGrpId)
			throws CharismaException {
		ST_STRDICGRP dicGrp = new ST_STRDICGRP();
		dicGrp.SUBSYS = subSys;
		dicGrp.DICGRPID = new Integer(dicGrpId);
		SQLObj sqlObj = new SQLObj(dicGrp);
		sqlObj.addWhereProps(dicGrp.keyProps());
		DBMng mng = new DBMng(this.getAppSession());
		int ret = -1;
		try {
			mng.beginTran();
			mng.connect(this.tranEnv, "sysmng");
			this.setTranEnv(mng);
			this.deleteStrDicsByGrp(subSys, dicGrpId);
			ret = mng.delete(sqlObj);
			mng.commitTran();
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
		return ret;
	}

	/**
	 * With no DICGRPID, the next id is the subsystem's current maximum plus one, starting at 1
	 * when empty: a maximum of 7 gives 8. The maximum may come back as any Number type.
	 */
	public int insertDicGrp(ST_DICGRP dicGrp) throws CharismaException {
		DBOpUtil dba = this.newDBOpUtil("sysmng");
		if (dicGrp.DICGRPID == null) {
			ST_DICGRP qry = new ST_DICGRP();
			qry.SUBSYS = dicGrp.SUBSYS;
			Object maxVal = dba.getMaxValue(qry, "DICGRPID");
			if (maxVal == null) {
				dicGrp.DICGRPID = new Integer(1);
			} else {
				int maxDicGrpId = ((Number) maxVal).intValue();
				dicGrp.DICGRPID = new Integer(maxDicGrpId + 1);
			}
		}
		// The generated id is written back into dicGrp, and insertDics relies on it to label its
		// items; returns the DBOpUtil insert count.
		return dba.insert(dicGrp);
	}

	/**
	 * Inserts the group from the "dicgrp" entry and its items from the "dic" entry in one
	 * transaction. Each item is stamped with the group's SUBSYS and the DICGRPID that insertDicGrp
	 * may have just generated. Returns 1 plus the item count rather than database counts: a group
	 * with three items gives 4.
	 */
	public int insertDics(DBOpDatas dicData) throws CharismaException {
		ST_DICGRP dicGrp = (ST_DICGRP) dicData.getDBOpData("dicgrp")
				.getDataObj();
		List dicItemDatas = dicData.getDBOpData("dic").getDataList();
		DBMng mng = new DBMng(this.getAppSession());
		try {
			mng.beginTran();
			mng.connect(this.tranEnv, "sysmng");
			this.setTranEnv(mng);
			this.insertDicGrp(dicGrp);
			SQLObj[] items = new SQLObj[dicItemDatas.size()];
			int len = dicItemDatas.size();
			ST_DIC dic;
			for (int i = 0; i < len; i++) {
				dic = (ST_DIC) dicItemDatas.get(i);
				dic.SUBSYS = dicGrp.SUBSYS;
				dic.DICGRPID = dicGrp.DICGRPID;
				items[i] = new SQLObj(dic);
			}
			mng.insert(items);
			mng.commitTran();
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
		return 1 + dicItemDatas.size();
	}

	/**
	 * Without a DICSUBKIND, the next value of the console sequence "dynaDicSubKind" for the
	 * subsystem is used. Because the value is converted through a String, one beyond int range
	 * throws NumberFormatException.
	 */
	public int insertDynaDic(ST_DYNADICRES dicRes) throws CharismaException {
		if (dicRes.DICSUBKIND == null) {
			long newDicSubKind = SeqUtil.getNextValue("console",
					"dynaDicSubKind", dicRes.SUBSYS);
			dicRes.DICSUBKIND = new Integer(String.valueOf(newDicSubKind));
		}
		return this.newDBOpUtil("sysmng").insert(dicRes);
	}

	/**
	 * Same as insertDynaDic, but the sub-kind comes from the "refDicSubKind" sequence.
	 */
	public int insertRefDic(ST_REFDICRES dicRes) throws CharismaException {
		if (dicRes.DICSUBKIND == null) {
			long newDicSubKind = SeqUtil.getNextValue("console", "refDicSubKind", dicRes.SUBSYS);
			dicRes.DICSUBKIND = new Integer(String.valueOf(newDicSubKind));
		}
		return this.newDBOpUtil("sysmng").insert(dicRes);
	}

	/**
	 * Unlike insertDicGrp, the first id in an empty subsystem is 0; otherwise it is the maximum
	 * plus one, so a maximum of 5 gives 6.
	 */
	public int insertStrDicGrp(ST_STRDICGRP dicGrp) throws CharismaException {
		DBOpUtil dba = this.newDBOpUtil("sysmng");
		if (dicGrp.DICGRPID == null) {
			ST_STRDICGRP qry = new ST_STRDICGRP();
			qry.SUBSYS = dicGrp.SUBSYS;
			Object maxVal = dba.getMaxValue(qry, "DICGRPID");
			if (maxVal == null) {
				dicGrp.DICGRPID = new Integer(0);
			} else {
				int maxDicGrpId = ((Number) maxVal).intValue();
				dicGrp.DICGRPID = new Integer(maxDicGrpId + 1);
			}
		}
		return dba.insert(dicGrp);
	}

	/**
	 * String-dictionary counterpart of insertDics, with the same stamping of each item and the
	 * same return of 1 plus the item count.
	 */
	public int insertStrDics(DBOpDatas dicData) throws CharismaException {
		ST_STRDICGRP dicGrp = (ST_STRDICGRP) dicData.getDBOpData("dicgrp")
				.getDataObj();
		List dicItemDatas = dicData.getDBOpData("dic").getDataList();
		DBMng mng = new DBMng(this.getAppSession());
		try {
			mng.beginTran();
			mng.connect(this.tranEnv, "sysmng");
			this.setTranEnv(mng);
			this.insertStrDicGrp(dicGrp);
			SQLObj[] items = new SQLObj[dicItemDatas.size()];
			int len = dicItemDatas.size();
			ST_STRDIC dic;
			for (int i = 0; i < len; i++) {
				dic = (ST_STRDIC) dicItemDatas.get(i);
				dic.SUBSYS = dicGrp.SUBSYS;
				dic.DICGRPID = dicGrp.DICGRPID;
				items[i] = new SQLObj(dic);
			}
			mng.insert(items);
			mng.commitTran();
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
		return 1 + dicItemDatas.size();
	}
}
