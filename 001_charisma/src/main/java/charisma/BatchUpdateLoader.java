/*
 * Builds one list of form tags for each table row in a batch update. buildLists first stores the
 * request, update info, prefix bean and session in inherited fields. It then loads the rows as
 * maps keyed by column name: update type 3 uses a direct column query, and type 4 uses table beans
 * from a condition select or a configured data method. More than 200 rows are rejected. Each row
 * map goes through ElemTagBuilder.buildTagList and applyColumnInfo, and the first row's tags seed
 * the update info's tag map when none exists; getResultMaps returns the maps kept by the last
 * successful buildLists.
 */
package charisma;

import charisma.core.model.NormalDBOp;
import charisma.dbop.tblbean.update.ST_UPDRES;
import charisma.sys.bean.AppSession;
import charisma.sys.common.ReflectHelper;
import charisma.sys.common.StringHelper;
import charisma.sys.db.TableBean;
import charisma.sys.exception.CharismaException;
import charisma.sys.util.ReflectUtil;
import charisma.web.dbop.data.UpdateInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 批量更新独有的表数据行加载机制
 */
public class BatchUpdateLoader extends TagInitApplier {
	/**
	 * Update resource taken from the update info in buildLists; the private loaders read it, so
	 * they only work after buildLists has set it.
	 */
	private ST_UPDRES updRes = null;

	/**
	 * Stays null until a buildLists call gets past the 200-row check.
	 */
	private Map[] resultMaps = null;

	/**
	 * Type-4 path: each TableBean, from the condition select or the data method, becomes one map
	 * keyed by upper-cased column name.
	 */
	private Map[] buildMapsFromRows() throws CharismaException {
		List rows = null;
		if (!updateInfo.isUseDataMethod()) {
			rows = selectByCondition();
		} else {
			rows = this.invokeDataMethod();
		}
		Map[] maps = new Map[rows.size()];
		for (int i = 0, count = rows.size(); i < count; i++) {
			maps[i] = this.toMap((TableBean) rows.get(i));
		}
		return maps;
	}

	/**
	 * Keys come from the column name, not the property name, and are upper-cased so that lookups
	 * with upper-cased column lists find them.
	 */
	private Map toMap(TableBean tblBean) throws CharismaException {
		Map colMap = new HashMap();
		String[] propNames = tblBean.propNames();
		for (int i = 0; i < propNames.length; i++) {
			colMap.put(tblBean.getColumnName(propNames[i]).toUpperCase(),
					ReflectHelper.getPropValue(tblBean, propNames[i]));
		}
		return colMap;
	}

	/**
	 * Hook applied to each row's tag list before it is returned; the default returns the list
	 * unchanged.
	 */
	protected List filterRows(List rows) throws CharismaException {
		return rows;
	}

	/**
	 * Hook applied to each row map before its tags are built; applyColumnInfo still receives the
	 * unfiltered map.
	 */
	protected Map filterRow(Map row) throws CharismaException {
		return row;
	}

	public List[] buildLists(HttpServletRequest request, UpdateInfo updInfo,
			ColPrefixBean feedBack, AppSession session)
			throws CharismaException {

		// These inherited fields must be set before loading, because the loaders read prefixBean,
		// updateInfo and session.
		super.request = request;
		updateInfo = updInfo;
		prefixBean = feedBack;
		super.session = session;

		updRes = updInfo.getUpdRes();
		String tblName = updRes.RESOBJ;
		int updType = updRes.UPDTYPE;

		List rowList = null;
		String[] updDispCols = updInfo.getDispColArr();
		String[] updCols = updInfo.getUpdColArr();
		String[] origCols = updInfo.getOrigColArr();

		//核查要生成的更新区域的记录数不能过多
		Map[] maps = null;
		// Only update types 3 and 4 count as batch updates; any other type fails with code 1.
		if (updType == 3) {
			maps = selectMapsByCondition();
		} else if (updType == 4) {
			maps = buildMapsFromRows();
		} else {
			throw new CharismaException(1,
					"该更新操作不是批量更新！");
		}
		// With 201 rows this throws code 7 before any tags are built, and resultMaps keeps its
		// earlier value.
		if (maps.length > 200) {
			throw new CharismaException(7,
					"批量更新的记录数过大，请用基于报表的批量更新分页显示！");
		}
		this.resultMaps = maps;
		List[] valueLists = new List[maps.length];

		Map updFrmMap = updInfo.getUpdFrmTagMap();
		List colInfoList = updInfo.getColInfoList();

		for (int i = 0; i < valueLists.length; i++) {
			List frmColInfoList = ElemTagBuilder.buildTagList(
					request, colInfoList,
					origCols, updCols, updDispCols, tblName,
					this.filterRow(maps[i]),
					updFrmMap, feedBack.getPrefix(), true, super.session);
			applyColumnInfo(frmColInfoList, maps[i]);
			valueLists[i] = this.filterRows(frmColInfoList);
			// Once set, the tag map stays non-null, so only the first row's tags seed it; later
			// rows receive it through buildTagList.
			if (updFrmMap == null && valueLists.length > 0) {
				updFrmMap = ElemTagBuilder.toTagMap(valueLists[0]);
				updInfo.setUpdFrmTagMap(updFrmMap);
			}
		}
		return valueLists;
	}

	/**
	 * Collects values in the order of bcndCols by looking each one up upper-cased. A missing or
	 * null value stops with code 7. For example, ["a","b"] with {A=1,B=2} gives [1,2].
	 */
	private List extractValues(String[] bcndCols, Map colMap) throws CharismaException {
		List paramVals = new ArrayList(bcndCols.length);
		for (int i = 0; i < bcndCols.length; i++) {
			Object val = colMap.get(bcndCols[i].toUpperCase());
			if (val == null) {
				throw new CharismaException(7,
						"给定的列值映射中，没有找到列" + bcndCols[i] + "的值，或值为null!");
			}
			paramVals.add(val);
		}
		return paramVals;
	}

	/**
	 * Binds the condition columns from the prefix bean map into a bean for RESOBJ, then selects
	 * with BCNDCOLS as condition properties and BORDERCOLS as order properties. A null or blank
	 * BCNDCOLS throws code 7.
	 */
	private List selectByCondition() throws CharismaException {
		String srcSystem = updRes.SUBSYS;
		String tblName = updRes.RESOBJ;
		String bcndColStr = updRes.BCNDCOLS;

		if (bcndColStr == null || bcndColStr.trim().length() == 0) {
			throw new CharismaException(7,
					"批量更新资源-" + srcSystem + "."
							+ updRes.UPDATEID + "中,必须提供批量条件列集(BCNDCOLS)!");
		}
		String[] bcndCols = StringHelper.splitStrToArr(bcndColStr, ",", true, true);

		//加载源数据
		TableBean bean = TableBeanBinder.bindMap(tblName, bcndCols, prefixBean.getMap());
		NormalDBOp dbOp = new NormalDBOp(super.session);
		List oldRows = dbOp.select(srcSystem, bean, TblInfoUtil.toPropNames(bean, bcndColStr),
				TblInfoUtil.toPropNames(bean, updRes.BORDERCOLS));
		return oldRows;
	}

	/**
	 * Builds the argument array in DATAPARAMS order from the prefix bean map, looked up
	 * upper-cased; a missing value throws code 5. The flag passed to ReflectUtil is true when
	 * DATACLASSTYPE is 2, and the result is cast to List.
	 */
	private List invokeDataMethod() throws CharismaException {
		List dataParams = StringHelper.splitStr(updRes.DATAPARAMS, ",", true, true);
		Object[] params = new Object[dataParams.size()];
		Map colVal_map = prefixBean.getMap();
		for (int i = 0, count = dataParams.size(); i < count; i++) {
			String dataParam = (String) dataParams.get(i);
			Object colVal = colVal_map.get(dataParam.toUpperCase());
			if (colVal == null) {
				throw new CharismaException(5, "没有找到列"
						+ dataParam + "对应的参数值!");
			}
			params[i] = colVal;
		}
		return (List) ReflectUtil.invokeMethod(updRes.DATACLASSTYPE
				.intValue() == 2, updRes.DATACLASS, updRes.DATAMETHOD,
				params, super.session);
	}

	/**
	 * Type-3 path, which queries the update info's table rather than RESOBJ. The select returns
	 * one list per query column, so oldRows[j].get(i) is column j of row i, and the row count is
	 * taken from oldRows[0].
	 */
	private Map[] selectMapsByCondition() throws CharismaException {
		String srcSystem = updRes.SUBSYS;
		String tblName = updateInfo.getTblName();
		String bcndColStr = updRes.BCNDCOLS;
		if (bcndColStr == null || bcndColStr.trim().length() == 0) {
			throw new CharismaException(7,
					"批量更新资源-" + srcSystem + "."
							+ updRes.UPDATEID + "中,必须提供批量条件列集(BCNDCOLS)!");
		}
		String[] bcndCols = StringHelper.splitStrToArr(bcndColStr, ",", true, true);
		String[] colNames = updateInfo.getQueryColArr();

		List paramVals = extractValues(bcndCols, prefixBean.getMap());
		String[] orderCols = null;
		// BORDERCOLS is optional; when it is blank, orderCols stays null and no order columns are
		// passed.
		if (updRes.BORDERCOLS != null && updRes.BORDERCOLS.trim().length() > 0) {
			orderCols = StringHelper.splitStrToArr(updRes.BORDERCOLS, ",", true, true);
		}
		NormalDBOp dbOp = new NormalDBOp(super.session);
		List[] oldRows = dbOp.select(srcSystem, tblName, colNames, bcndCols, paramVals, orderCols);
		//转成Map
		Map[] oldRowMaps = new Map[oldRows[0].size()];
		for (int i = 0, count = oldRows[0].size(); i < count; i++) {
			Map colMap = new HashMap(oldRows.length);
			//加入查询返回的列
			for (int j = 0, sz = oldRows.length; j < sz; j++) {
				colMap.put(colNames[j].toUpperCase(), oldRows[j].get(i));
			}
			// Condition columns that were not queried are filled with the value used in the query.
			// For example, query column NAME with condition ID=5 gives {NAME=..., ID=5} for every
			// row.
			for (int j = 0; j < bcndCols.length; j++) {
				if (!colMap.containsKey(bcndCols[j].toUpperCase())) {
					colMap.put(bcndCols[j].toUpperCase(), paramVals.get(j));
				}
			}
			oldRowMaps[i] = colMap;
		}
		return oldRowMaps;
	}

	/**
	 * Returns the maps from the last buildLists call that passed the row check, or null before any
	 * such call.
	 */
	public Map[] getResultMaps() {
		return this.resultMaps;
	}
}
