/*
 * Keeps the sysmng column registry (ST_COLINFO) and table registry (ST_TBLINFO) in step with a
 * subsystem database's live metadata. buildColInfos reads columns and primary keys through
 * DBMetaReader. It then merges in database column comments and any column rows already stored.
 * Settings such as descriptions, dictionary links and display options survive a rebuild, while
 * type, size, key and nullable flags come fresh from the database. deleteTblInfo, insertTblInfo
 * and repairColInfos each run their deletes and inserts inside one DBMng transaction. That
 * transaction is rolled back on any exception and disconnected in finally, and failures other than
 * CharismaException are wrapped with code 1.
 */
package charisma.console.sysres.model;

import charisma.SqlUtil;
import charisma.DBMetaReader;
import charisma.core.model.DBMetaManager;
import charisma.sys.bean.AppSession;
import charisma.sys.bean.BusiBase;
import charisma.sys.db.DBMng;
import charisma.sys.db.DBOpUtil;
import charisma.sys.db.SQLObj;
import charisma.sys.db.metadata.ColMetaData;
import charisma.sys.db.metadata.PKeyMetaData;
import charisma.sys.exception.CharismaException;
import charisma.sysmng.sysres.model.ColInfoManager;
import charisma.sysmng.sysres.tblbean.ST_COLINFO;
import charisma.sysmng.sysres.tblbean.ST_TBLINFO;

import java.sql.DatabaseMetaData;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ColInfoAdmin extends BusiBase {
	public ColInfoAdmin() {
		super();
	}

	public ColInfoAdmin(AppSession appSession) {
		super(appSession);
	}

	/**
	 * Looks up the registered table row by subsystem and table name; insertTblInfo treats a null
	 * result as a table not yet registered.
	 */
	private ST_TBLINFO findTblInfo(String subSys, String tblName)
			throws CharismaException {
		ST_TBLINFO qry = new ST_TBLINFO();
		qry.SUBSYS = subSys;
		qry.TBLNAME = tblName;
		DBOpUtil dba = this.newDBOpUtil("sysmng");
		return (ST_TBLINFO) dba.selectOne(qry);
	}

	private void insertColInfos(List colInfoDatas) throws CharismaException {
		DBOpUtil dba = this.newDBOpUtil("sysmng");
		dba.insertBatch(colInfoDatas);
	}

	/**
	 * Linear, case-sensitive match of colName against the primary-key column names; an empty key
	 * list yields false.
	 */
	private boolean isPKey(List pKeys, String colName) {
		PKeyMetaData metaData;
		int len = pKeys.size();
		for (int i = 0; i < len; i++) {
			metaData = (PKeyMetaData) pKeys.get(i);
			if (metaData.getColumnName().equals(colName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns one ST_COLINFO per database column, in metadata order. The reader is closed in
	 * finally even when reading fails. An empty column list raises code 5 before anything is
	 * built, so repairColInfos stops before it deletes stored rows.
	 */
	private List buildColInfos(String subSys, String tblName)
			throws CharismaException {
		List colMetas = null;
		List pKeys = null;
		DBMetaReader dbMetaReader = new DBMetaReader();
		try {
			dbMetaReader.open(subSys);
			colMetas = dbMetaReader.getColumns(tblName, null);
			pKeys = dbMetaReader.getPrimaryKeys(tblName);
		} finally {
			dbMetaReader.close();
		}
		if (colMetas.size() == 0) {
			throw new CharismaException(5,
					"没有找到指定数据表列信息!");
		}

		int i, len;
		ColMetaData colMeta;

		len = colMetas.size();

		// Comments and previously stored rows are looked up by the upper-cased column name, so
		// their keys must be upper-case to match; the manager shares this object's transaction
		// environment.
		Map colCommentMap = this.getColCommentMap(subSys, tblName);
		ColInfoManager manager = new ColInfoManager(this.getAppSession());
		manager.setTranEnv(this.tranEnv);
		Map orgColInfoMap = manager.getColInfoMap(subSys, tblName);
		List colInfoDatas = new ArrayList(len);

		for (i = 0; i < len; i++) {
			colMeta = (ColMetaData) colMetas.get(i);

			ST_COLINFO colInfoData = new ST_COLINFO();

			String colName = colMeta.getColumnName();
			ST_COLINFO orgColInfoData = (ST_COLINFO) orgColInfoMap.get(colName
					.toUpperCase());
			colInfoData.SUBSYS = subSys;
			colInfoData.TBLNAME = tblName;
			colInfoData.COLNAME = colName;
			// DISPNO is the 1-based position in metadata order: the third column gets 3.
			colInfoData.DISPNO = new Integer(i + 1);
			// A new column takes its description from the database comment, falling back to the
			// column name when the comment is missing or empty; an existing column keeps its
			// stored description.
			if (orgColInfoData == null) {
				String colComment = (String) colCommentMap.get(colInfoData.COLNAME.toUpperCase());
				if (colComment == null || colComment.equals("")) {
					colInfoData.COLDESC = colInfoData.COLNAME;
				} else {
					colInfoData.COLDESC = colComment;
				}
			} else {
				colInfoData.COLDESC = orgColInfoData.COLDESC;
			}
			// Category derived from the JDBC type, size and decimal digits; it decides COLSIZE and
			// the display-length rule below.
			int jType = SqlUtil.getParamCategory(colMeta
					.getDataType(), colMeta
					.getColumnSize(), colMeta
					.getDecimalDigits());
			colInfoData.JTYPE = new Integer(jType);
			boolean isPKey = this.isPKey(pKeys, colInfoData.COLNAME);
			colInfoData.ISPKEY = new Integer(isPKey ? 1 : 0);
			if (colMeta.getNullable() == DatabaseMetaData.columnNoNulls) {
				colInfoData.ISNULLABLE = new Integer(0);
			} else {
				colInfoData.ISNULLABLE = new Integer(1);
			}
			colInfoData.DICKIND = (orgColInfoData == null) ? new Integer(0)
					: orgColInfoData.DICKIND;
			// Category 4 gets a fixed COLSIZE of 19 whatever size the metadata reports; every
			// other category uses the reported column size.
			if (colInfoData.JTYPE.intValue() == 4)
				colInfoData.COLSIZE = new Integer(19);
			else
				colInfoData.COLSIZE = new Integer(colMeta
						.getColumnSize());
			// display length: 20 for short columns, 50 otherwise
			int dispLen = 0;
			// A stored DISPLEN wins. Otherwise, for categories 5, 1 and 2 the size is widened by
			// one, plus one more when there are decimals: size 10 with 2 decimals gives 12 and so
			// 20. A width of 0, or one of 50 or more, gives 50.
			if (orgColInfoData != null && orgColInfoData.DISPLEN != null) {
				dispLen = orgColInfoData.DISPLEN.intValue();
			} else {
				jType = colInfoData.JTYPE.intValue();
				int colSize = colInfoData.COLSIZE.intValue();
				if (jType == 5 || jType == 1
						|| jType == 2) {
					int colDispSize = colSize + 1
							+ (colMeta.getDecimalDigits() > 0 ? 1 : 0);
					if (colDispSize < 50 && colDispSize > 0) {
						dispLen = 20;
					} else {
						dispLen = 50;
					}
				} else {
					if (colSize < 50 && colSize > 0) {
						dispLen = 20;
					} else {
						dispLen = 50;
					}
				}
			}
			colInfoData.DISPLEN = new Integer(dispLen);
			colInfoData.ROWSIZE = (orgColInfoData == null) ? new Integer(0)
					: orgColInfoData.ROWSIZE;
			colInfoData.TAGTYPE = (orgColInfoData == null) ? new Integer(1)
					: orgColInfoData.TAGTYPE;
			colInfoData.DECDIGITS = new Integer(colMeta.getDecimalDigits());
			// New columns get VALDICCOL 1 and leave the other dictionary and format fields unset;
			// existing columns carry all of them over unchanged.
			if (orgColInfoData == null) {
				colInfoData.VALDICCOL = new Integer(1);
			} else {
				colInfoData.INSVALEXP = orgColInfoData.INSVALEXP;
				colInfoData.DICSUBSYS = orgColInfoData.DICSUBSYS;
				colInfoData.DICSUBKIND = orgColInfoData.DICSUBKIND;
				colInfoData.DICGRPID = orgColInfoData.DICGRPID;
				colInfoData.VALDICCOL = orgColInfoData.VALDICCOL;
				colInfoData.POPDICURL = orgColInfoData.POPDICURL;
				colInfoData.DISPFORMAT = orgColInfoData.DISPFORMAT;
				colInfoData.MINLEN = orgColInfoData.MINLEN;
				colInfoData.MAXVAL = orgColInfoData.MAXVAL;
				colInfoData.MINVAL = orgColInfoData.MINVAL;
				colInfoData.TAGSTYLE = orgColInfoData.TAGSTYLE;
				colInfoData.COLINFO = orgColInfoData.COLINFO;
			}
			colInfoDatas.add(colInfoData);
		}
		return colInfoDatas;
	}

	/**
	 * Fetches the table's column comments through DBMetaManager under this object's transaction
	 * environment.
	 */
	private Map getColCommentMap(String subSys, String tblName)
			throws CharismaException {
		DBMetaManager manager = new DBMetaManager(this.getAppSession());
		manager.setTranEnv(this.tranEnv);
		return manager.getColCommentMap(subSys, null, null, tblName);
	}

	/**
	 * Deletes every column row matching subsystem and table name and returns the count from
	 * DBOpUtil.delete.
	 */
	private int deleteColInfos(String subSys, String tblName)
			throws CharismaException {
		ST_COLINFO delData = new ST_COLINFO();
		delData.SUBSYS = subSys;
		delData.TBLNAME = tblName;
		DBOpUtil dba = this.newDBOpUtil("sysmng");
		return dba.delete(delData, "SUBSYS,TBLNAME");
	}

	/**
	 * Removes the table's column rows first, then the table row matched on its key properties,
	 * both in one transaction; returns the count from deleting the table row.
	 */
	public int deleteTblInfo(String subSys, String tblName)
			throws CharismaException {
		ST_TBLINFO tblInfo = new ST_TBLINFO();
		tblInfo.SUBSYS = subSys;
		tblInfo.TBLNAME = tblName;
		SQLObj sqlObj = new SQLObj(tblInfo);
		sqlObj.addWhereProps(tblInfo.keyProps());
		DBMng mng = new DBMng(this.getAppSession());
		try {
			int ret = -1;
			mng.beginTran();
			mng.connect(this.tranEnv, "sysmng");
			// Set before the helper delete so deleteColInfos builds its DBOpUtil with mng as this
			// object's transaction environment.
			this.setTranEnv(mng);
			this.deleteColInfos(subSys, tblName);
			ret = mng.delete(sqlObj);
			mng.commitTran();
			return ret;
		} catch (Exception e) {
			// Any failure undoes both deletes; CharismaException passes through unchanged and
			// other exceptions are wrapped with code 1 and an empty message.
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

	/**
	 * Registers each named table in turn through insertTblInfo, each of which commits on its own.
	 * An exception stops the loop, and tables already processed stay committed.
	 */
	public void insertBatchTblInfos(String subSys, String[] tblNames)
			throws CharismaException {
		DBMng mng = new DBMng(this.getAppSession());
		try {
			mng.connect(this.tranEnv, "sysmng");
			for (int i = 0; i < tblNames.length; i++) {
				this.insertTblInfo(subSys, tblNames[i]);
			}
		} catch (Exception e) {
			if (e instanceof CharismaException) {
				throw (CharismaException) e;
			} else {
				throw new CharismaException(1, "", e);
			}
		} finally {
			mng.disConnect();
		}
	}

	/**
	 * Rebuilds one table's registry. An existing table row is reused so its other fields are kept.
	 * Column rows are built from live metadata before the transaction opens. Then old rows are
	 * deleted and the table row and columns inserted. Returns the table-row insert count.
	 */
	public int insertTblInfo(String subSys, String tblName)
			throws CharismaException {
		ST_TBLINFO tblInfo = this.findTblInfo(subSys, tblName);
		if (tblInfo == null) {
			tblInfo = new ST_TBLINFO();
		}
		tblInfo.SUBSYS = subSys;
		tblInfo.TBLNAME = tblName;

		List colInfos = this.buildColInfos(subSys, tblName);
		DBMng mng = new DBMng(this.getAppSession());
		try {
			int ret = -1;
			mng.beginTran();
			mng.connect(this.tranEnv, "sysmng");
			this.setTranEnv(mng);
			// Clearing the table and its columns first means the insert below starts from no
			// existing rows for this table.
			this.deleteTblInfo(subSys, tblName);
			ret = mng.insert(new SQLObj(tblInfo));
			this.insertColInfos(colInfos);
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

	/**
	 * Replaces only the column rows for a table and leaves the table row alone. Columns are built
	 * inside the transaction, so a metadata failure rolls back before anything is deleted.
	 */
	public void repairColInfos(String subSys, String tblName)
			throws CharismaException {
		DBMng mng = new DBMng(this.getAppSession());
		try {
			mng.beginTran();
			mng.connect(this.tranEnv, "sysmng");
			this.setTranEnv(mng);
			List colInfos = this.buildColInfos(subSys, tblName);
			this.deleteColInfos(subSys, tblName);
			this.insertColInfos(colInfos);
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
	}
}
