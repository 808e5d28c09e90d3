package charisma;

import charisma.report.tblbean.ST_REPORT;
import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;

import java.util.List;
import java.util.Map;

public class ReportDefinitionLoader {
	private AppSession session = null;

	public ReportDefinitionLoader(AppSession session) {
		this.session = session;
	}

	/**
	 * Builds the definition from the report's DATASRC (an SQL data source), resolving tables and
	 * columns within the report's SUBSYS.
	 * <p>
	 * The returned RepData holds:
	 * <ul>
	 * <li>indexes: the type category (SqlUtil.getParamCategory) of each result column</li>
	 * <li>ids / keys: the tables of the FROM clause and their aliases</li>
	 * <li>values / labels: the select-list column expressions and their aliases</li>
	 * <li>sortKeys: the column name each "?" placeholder is compared with</li>
	 * <li>per table, in the order of ids: groups = primary key column names, rowMaps = ST_COLINFO
	 * by lower-case column name, colMaps = column metadata by lower-case column name, dataMaps =
	 * column comments by upper-case column name</li>
	 * </ul>
	 * Names longer than 100 bytes are cut to their first 50 characters.
	 */
	public RepData load(ST_REPORT report) throws CharismaException {
		String subSys = report.SUBSYS;
		String dataSrc = report.DATASRC;

		RepData repDef = new RepData();

		RepFieldBusi fieldBusi = new RepFieldBusi(session);

		// The query is described without fetching rows: template expressions are removed and a
		// condition that never holds is added.
		String emptySql = SqlUtil.toEmptyCondition(SqlUtil.removeTemplateExps(dataSrc));
		repDef.setIndexes(fieldBusi.getColTypes(emptySql, subSys));

		List[] tables = SqlUtil.getSelectTables(dataSrc);
		repDef.setIds(tables[0]);
		repDef.setKeys(tables[1]);
		shortenNames(repDef.getIds());

		List[] columns = SqlUtil.getSelectColumns(dataSrc);
		repDef.setValues(columns[0]);
		repDef.setLabels(columns[1]);
		shortenNames(repDef.getValues());

		repDef.setSortKeys(SqlUtil.getParamNames(subSys, dataSrc));
		shortenNames(repDef.getSortKeys());

		// All four arrays are indexed like the table list, so slot i belongs to table i.
		List tableNames = repDef.getIds();
		int tableCount = tableNames.size();
		Map[] colInfoMaps = new Map[tableCount];
		Map[] colMetaMaps = new Map[tableCount];
		Map[] colCommentMaps = new Map[tableCount];
		List[] pKeyNames = new List[tableCount];
		for (int i = 0; i < tableCount; i++) {
			String tblName = (String) tableNames.get(i);

			colInfoMaps[i] = fieldBusi.getColInfoMap(subSys, tblName);
			colMetaMaps[i] = fieldBusi.getColMetaMap(subSys, tblName);
			colCommentMaps[i] = fieldBusi.getColCommentMap(subSys, tblName);
			pKeyNames[i] = fieldBusi.getPKeyNames(subSys, tblName);
		}

		repDef.setGroups(pKeyNames);
		repDef.setColMaps(colMetaMaps);
		repDef.setRowMaps(colInfoMaps);
		repDef.setDataMaps(colCommentMaps);

		return repDef;
	}

	/**
	 * An entry over 100 bytes in the default charset is cut to its first 50 characters. For
	 * example, a 120-character ASCII name keeps 50.
	 */
	private static void shortenNames(List names) {
		for (int i = 0, cnt = names.size(); i < cnt; i++) {
			String str = (String) names.get(i);
			if (str != null && str.getBytes().length > 100) {
				names.set(i, str.substring(0, 50));
			}
		}
	}

}
