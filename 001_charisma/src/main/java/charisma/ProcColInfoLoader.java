/*
 * Reads a stored procedure's result-set columns and parameters for a report and packs them into a
 * ColInfoHolder. load takes the procedure name from the report's DATASRC and opens a DBMetaReader
 * on the report's subsystem. It reads the first result set's columns and the parameter list, and
 * closes the reader before any check on what was read. buildColInfos then pairs each result column
 * with the ST_COLINFO of its source table column, fetched once per table through RepFieldBusi.
 */
package charisma;

import charisma.report.tblbean.ST_REPORT;
import charisma.sys.bean.AppSession;
import charisma.sys.db.metadata.RsColMetaData;
import charisma.sys.exception.CharismaException;
import charisma.sysmng.sysres.tblbean.ST_COLINFO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProcColInfoLoader {
	private AppSession session = null;
	
	public ProcColInfoLoader(AppSession appSession) {
		this.session = appSession;
	}
	
	// 初始化报表结果
	public ColInfoHolder load(ST_REPORT report)
			throws CharismaException {
		String subSys = report.SUBSYS;
		String sp = new RepFieldBusi(session).extractProcName(
				report.DATASRC);
		
		// 获取结果集列信息及参数信息
		List colList = null;
		List paramList = null;
		DBMetaReader dbHelper = new DBMetaReader();
		try {
			dbHelper.open(subSys);
			// 获取存储过程的结果集信息
			List[] colAry = dbHelper.getProcResultColumns(sp);
			// A procedure that returns no result set cannot back a report, so it is refused with
			// code 4.
			if (colAry.length <= 0) {
				throw new CharismaException(4,
						new StringBuffer("给定的存储过程")
								.append(sp)
								.append("非查询类存储过程!")
								.toString());
			}
			// Only the first result set is used; any further ones are ignored.
			colList = colAry[0];
			paramList = dbHelper.getProcParams(sp, null, 0);
		}
		finally {
			// Runs on every path, including the code-4 throw.
			dbHelper.close();
		}
		// This check runs after the reader is closed; a first result set without columns is
		// refused with code 1.
		if (colList.size() == 0) {
			throw new CharismaException(1,
					new StringBuffer("给定存储过程")
					.append(sp)
					.append("中无结果集列！")
					.toString());
		}

		ColInfoHolder repResult = new ColInfoHolder();
		repResult.setColFieldList(paramList);
		repResult.setValFieldList(colList);
		
		// 构建列特征信息
		repResult.setColInfos(buildColInfos(subSys, colList));
		
		return repResult;
	}
	
	// 构建列特征信息
	private ST_COLINFO[] buildColInfos(String subSys,
			List colList) throws CharismaException {
		Map tableFinder = new HashMap(2);
		// The array runs parallel to colList, so index i always describes column i. An entry stays
		// null for a column without a table or column name, or with no match in its table's map.
		ST_COLINFO[] colInfos = new ST_COLINFO[colList.size()];
		RepFieldBusi resHelper = new RepFieldBusi(session);
		for (int i = 0, size = colList.size(); i < size; i++) {
			RsColMetaData colMeta = (RsColMetaData)colList.get(i);
			String tableName = colMeta.getTableName();
			String columnName = colMeta.getColumnName();
			Map colInfoMap = null;
			if (tableName == null 
					|| tableName.trim().length() <= 0
					|| columnName == null 
					|| columnName.trim().length() <= 0) {
				continue;
			}
			// Each distinct table is looked up once. The cache key is case-sensitive.
			if (!tableFinder.containsKey(tableName)) {
				colInfoMap = resHelper.getColInfoMap(subSys, tableName);
				tableFinder.put(tableName, colInfoMap);
			}
			else {
				colInfoMap = (Map)tableFinder.get(tableName);					
			}
			// Column names are lowercased, so the map's keys must be lowercase.
			colInfos[i] = (ST_COLINFO)colInfoMap.get(columnName.toLowerCase());
		}
		return colInfos;
	}
}
