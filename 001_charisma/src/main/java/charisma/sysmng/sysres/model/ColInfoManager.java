/*
 * Reads column and table metadata (ST_COLINFO and ST_TBLINFO rows) from the "sysmng" database for
 * a given subsystem. When the subsystem's own query finds nothing, the query is repeated once
 * under the subsystem returned by SubSysResManager.getAppendColInfoSubSys. Names are uppercased
 * first when the subsystem's database type is 1. The map builders call getColInfoList or
 * getTblInfoList and key each row by its name in upper case.
 */
package charisma.sysmng.sysres.model;

import charisma.sys.bean.AppSession;
import charisma.sys.bean.BusiBase;
import charisma.sys.db.DBMng;
import charisma.sys.db.DBOpUtil;
import charisma.sys.exception.CharismaException;
import charisma.sysmng.sysres.tblbean.ST_COLINFO;
import charisma.sysmng.sysres.tblbean.ST_TBLINFO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 为进行字段有关操作的业务逻辑类提供服务的类!
 */

public class ColInfoManager extends BusiBase {

	public ColInfoManager() {
		super();
	}

	public ColInfoManager(AppSession appSession) {
		super(appSession);
	}

	// 数据库类型为1时表名、字段名需转为大写
	private boolean needUpperCase(String subSys) throws CharismaException {
		return DBMng.getDbType(subSys) == 1;
	}

	/**
	 * 以指定子系统中指定表的字段名称(大写)为Key,以字段描述名称为Value构成的Map
	 */
	public Map getColDescMap(String subSys, String tblName)
			throws CharismaException {

		if (needUpperCase(subSys)) {
			tblName = tblName.toUpperCase();
		}
		Map colDescMap = new HashMap();
		List colInfoList = getColInfoList(subSys, tblName);
		int m = colInfoList.size();
		ST_COLINFO stOneColInfo;
		// Keys are uppercased, so rows whose names differ only in case collapse into one key, and
		// the later row in DISPNO order wins; for example, rows "Id" then "ID" leave only "ID"
		// mapped to the second row's description.
		for (int i = 0; i < m; i++) {// 组成以COLNAME为Key，以COLDESC为Value的对象Map
			stOneColInfo = (ST_COLINFO) colInfoList.get(i);
			colDescMap.put(stOneColInfo.COLNAME.toUpperCase(),
					stOneColInfo.COLDESC);
		}
		return colDescMap;
	}

	/**
	 * 获取指定字段信息
	 */
	public ST_COLINFO getColInfo(String subSys, String tblName, String colName)
			throws CharismaException {

		if (subSys == null || tblName == null || colName == null) {
			throw new CharismaException(5,
					"参数subSys,tblName,colName均不能为null!");

		}

		if (needUpperCase(subSys)) {
			tblName = tblName.toUpperCase();
			colName = colName.toUpperCase();
		}
		// The fields set on this object act as the lookup key, so selectOne matches on subsystem,
		// table and column together.
		ST_COLINFO colInfo = new ST_COLINFO();
		colInfo.SUBSYS = subSys;
		colInfo.TBLNAME = tblName;
		colInfo.COLNAME = colName;
		DBOpUtil dbOpUtil = newDBOpUtil("sysmng");
		ST_COLINFO stcol = (ST_COLINFO) dbOpUtil.selectOne(colInfo);
		// On a miss, the same table and column are looked up under the appended subsystem, and
		// that result is returned even when it is also null.
		if (stcol == null) {
			String apSubSys = new SubSysResManager(getAppSession())
					.getAppendColInfoSubSys(subSys);
			colInfo.SUBSYS = apSubSys;
			return (ST_COLINFO) dbOpUtil.selectOne(colInfo);
		} else {
			return stcol;
		}
	}

	/**
	 * 获取指定表指定字段信息
	 */
	public List getColInfoList(String subSys, String tblName)
			throws CharismaException {
		if (subSys == null || tblName == null) {
			throw new CharismaException(5,
					"参数subSys及tblName均不能为null!");
		}
		if (needUpperCase(subSys)) {
			tblName = tblName.toUpperCase();
		}

		ST_COLINFO colInfo = new ST_COLINFO();
		colInfo.SUBSYS = subSys;
		colInfo.TBLNAME = tblName;
		DBOpUtil dbOpUtil = newDBOpUtil("sysmng");
		// Rows are filtered on the SUBSYS and TBLNAME fields and ordered by DISPNO.
		List lst = dbOpUtil.select(colInfo, "SUBSYS,TBLNAME", "DISPNO");
		// The fallback runs only when the own subsystem has no rows at all, so results from the
		// two subsystems are never merged.
		if (lst.size() == 0) {
			String apSubSys = new SubSysResManager(getAppSession())
					.getAppendColInfoSubSys(subSys);
			colInfo.SUBSYS = apSubSys;
			lst = dbOpUtil.select(colInfo, "SUBSYS,TBLNAME", "DISPNO");
		}
		return lst;
	}

	/**
	 * 以指定子系统中指定表的字段名称(大写)为Key,以字段定义信息对象(ST_COLINFO)为Value构成的Map
	 */
	public Map getColInfoMap(String subSys, String tblName)
			throws CharismaException {

		if (needUpperCase(subSys)) {
			tblName = tblName.toUpperCase();
		}
		List colInfoList = getColInfoList(subSys, tblName);
		// The map is created with the row count as its initial capacity, since it will hold at
		// most one entry per row.
		Map colInfoMap = new HashMap(colInfoList.size());
		int m = colInfoList.size();
		ST_COLINFO stOneColInfo;
		for (int i = 0; i < m; i++) {// 组成以COLNAME为Key，以ST_COLINFO为Value的对象Map
			stOneColInfo = (ST_COLINFO) colInfoList.get(i);
			colInfoMap.put(stOneColInfo.COLNAME.toUpperCase(), stOneColInfo);
		}
		return colInfoMap;
	}

	/**
	 * Returns the subsystem that holds the table's definition. If at least one ST_TBLINFO row
	 * matches, that is subSys itself; otherwise it is the appended subsystem's name, which is not
	 * checked for rows.
	 */
	public String getColInfoSubSys(String subSys, String tblName)
			throws CharismaException {
		if (needUpperCase(subSys)) {
			tblName = tblName.toUpperCase();
		}
		DBOpUtil dbOpUtil = newDBOpUtil("sysmng");
		ST_TBLINFO tblInfo = new ST_TBLINFO();
		tblInfo.SUBSYS = subSys;
		tblInfo.TBLNAME = tblName;
		if (dbOpUtil.getRowCount(tblInfo) > 0) {
			return subSys;
		} else {
			return new SubSysResManager(getAppSession())
					.getAppendColInfoSubSys(subSys);
		}

	}

	/**
	 * 以指定子系统中指定表的表名称(大写)为Key,以表描述名称为Value构成的Map
	 */
	public Map getTblDescMap(String subSys) throws CharismaException {
		Map tblDescMap = new HashMap();
		List tblInfoList = getTblInfoList(subSys);
		int m = tblInfoList.size();
		ST_TBLINFO stOneTblInfo;
		for (int i = 0; i < m; i++) {// 组成以TBLNAME为Key，以TBLDESC为Value的对象Map
			stOneTblInfo = (ST_TBLINFO) tblInfoList.get(i);
			// Tables with a null or blank description are skipped, so the map can hold fewer
			// entries than the list has rows.
			if (stOneTblInfo.TBLDESC != null
					&& stOneTblInfo.TBLDESC.trim().length() > 0) {
				tblDescMap.put(stOneTblInfo.TBLNAME.toUpperCase(),
						stOneTblInfo.TBLDESC);
			}
		}
		return tblDescMap;
	}

	/**
	 * 获取指定表信息
	 */
	public List getTblInfoList(String subSys) throws CharismaException {
		ST_TBLINFO tblInfo = new ST_TBLINFO();
		tblInfo.SUBSYS = subSys;
		DBOpUtil dbOpUtil = newDBOpUtil("sysmng");
		// Rows are filtered on SUBSYS only and sorted by TBLNAME. The fallback to the appended
		// subsystem follows the same rule as getColInfoList.
		List lst = dbOpUtil.select(tblInfo, "SUBSYS", "TBLNAME");
		if (lst.size() == 0) {
			String apSubSys = new SubSysResManager(getAppSession())
					.getAppendColInfoSubSys(subSys);
			tblInfo.SUBSYS = apSubSys;
			lst = dbOpUtil.select(tblInfo, "SUBSYS", "TBLNAME");
		}
		return lst;
	}

}
