/*
 * Builds the tags of a one-record update form. buildTags first stores the request, session, update
 * info and prefix in inherited fields for applyColumnInfo. It then reads the key values, selects
 * the record and keeps it in rowMap. Next it builds the tags with the record as values. Last, it
 * lets an optional TAGPROVIDER class rework the list.
 */
package charisma;

import charisma.core.model.NormalDBOp;
import charisma.dbop.tblbean.update.ST_UPDRES;
import charisma.sys.bean.AppSession;
import charisma.sys.common.ReflectHelper;
import charisma.sys.exception.CharismaException;
import charisma.web.dbop.data.UpdateInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 生成单条记录更新表单的元素标签：按请求中的主键值(前缀+col_+主键列)读出记录，原始值列生成
 * 隐藏的orig_标签，更新列及显示列生成col_标签，再由更新资源的标签提供类(TAGPROVIDER，
 * UpdFormDbOp的子类)调整标签列表。
 */
public class UpdateFormBuilder extends TagInitApplier {

	/** 读出的记录：大写列名 -> 列值 */
	private Map rowMap = null;

	public List buildTags(HttpServletRequest request, UpdateInfo info,
			ColPrefixBean source, AppSession session) throws CharismaException {
		super.request = request;
		super.session = session;
		updateInfo = info;
		prefixBean = source;

		ST_UPDRES updRes = info.getUpdRes();
		String tblName = info.getTblName();
		String[] pkCols = info.getPkColArr();
		List pkValues = ColValueLoader.loadValues(request, source.getPrefix()
				+ "col_", tblName, TblInfoUtil.toColInfoMap(info.getColInfoList()),
				pkCols);
		String[] queryCols = info.getQueryColArr();
		// select returns one list per entry of queryCols, in the same order, and each list holds
		// that column's values for the matching rows.
		List[] cols = new NormalDBOp(session).select(updRes.SUBSYS, tblName,
				queryCols, pkCols, pkValues);
		// Only the first matching row is used. Keys that match nothing raise code 10.
		if (cols[0].size() == 0) {
			throw new CharismaException(10, "在表" + tblName + "中没有找到要更新的记录!");
		}
		rowMap = new HashMap();
		for (int i = 0; i < queryCols.length; i++) {
			// Keys are upper-cased, so lookups in rowMap must use upper-case column names.
			rowMap.put(queryCols[i].toUpperCase(), cols[i].get(0));
		}

		List tags = ElemTagBuilder.buildTagList(request, info.getColInfoList(),
				info.getOrigColArr(), info.getUpdColArr(), info.getDispColArr(),
				tblName, rowMap, info.getUpdFrmTagMap(), source.getPrefix(), false,
				session);
		applyColumnInfo(tags, rowMap);

		String provider = updRes.TAGPROVIDER;
		if (provider != null && provider.trim().length() > 0) {
			// A new provider instance is created by reflection from the trimmed class name on
			// every call.
			Object obj = ReflectHelper.classNewInstance(provider.trim());
			if (!(obj instanceof UpdFormDbOp)) {
				throw new CharismaException(5, "更新表单标签提供类" + provider
						+ "没有继承UpdFormDbOp!");
			}
			UpdFormDbOp tagProvider = (UpdFormDbOp) obj;
			// formContext is set before buildTagList, so the provider can use the session while
			// reworking the list.
			tagProvider.formContext = session;
			tags = tagProvider.buildTagList(tags);
		}
		return tags;
	}

	public Map getRowMap() {
		return rowMap;
	}
}
