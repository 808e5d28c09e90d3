/*
 * Decides whether a request opens the insert page or the update page for one record. It loads the
 * insert definition and reads each primary-key value from a col_ parameter. Each value is
 * converted to its column's Java type and used to select matching rows: no row picks the "insert"
 * path and any row picks "update". When no insertID is given, the id comes from the report
 * mapping, and a missing key value opens insert directly instead of failing.
 */
package charisma.web.dbop.action;

import charisma.DbOpHandlerFactory;
import charisma.TblInfoUtil;
import charisma.core.model.NormalDBOp;
import charisma.dbop.tblbean.insert.ST_INSRES;
import charisma.sys.bean.AppSession;
import charisma.sys.common.ConvertHelper;
import charisma.sys.exception.CharismaException;
import charisma.sys.util.SysAppUtil;
import charisma.sysmng.sysres.tblbean.ST_COLINFO;
import charisma.web.dbop.WebDBOpKeys;
import charisma.web.dbop.data.InsertInfo;
import charisma.web.dbop.util.InsertInfoProvider;
import charisma.web.mvc.AbstractAction;
import charisma.web.mvc.ActionResult;
import charisma.web.util.WebConstants;
import charisma.web.util.RequestUtil;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class InitInsOrUpdAction extends AbstractAction {
	/**
	 * 根据请求中的主键值查询记录是否存在，设定跳转到插入或更新。
	 */
	public ActionResult perform(HttpServletRequest request,
			HttpServletResponse response, AppSession appSession)
			throws CharismaException {
		// 获取子系统及操作编号
		String subSys = RequestUtil.getParamValue(request, WebDBOpKeys.SUBSYS_KEY);
		String insertID = RequestUtil.getParamValue(request, WebDBOpKeys.INSERTID_KEY);
		// 没有insertID时，取报表(repID)对应的新增资源，没有主键值时打开新增
		boolean mapped = insertID == null;
		if (mapped) {
			// The mapped id is also stored as a request attribute under the prefixed insertID key.
			// A null result is rejected by the check below.
			insertID = new DbOpHandlerFactory(appSession).getMappedResID(request, subSys,
					DbOpHandlerFactory.RESMAP_INSERT);
			request.setAttribute(WebConstants.REQ_ATTRASPARAM_PREFIX + WebDBOpKeys.INSERTID_KEY, insertID);
		}

		// 请求中没有这些参数则出错
		if (subSys == null || insertID == null) {
			throw new CharismaException(
					7,
					"处理InitInsOrUpd时，在request中必须提供参数subSys,insertID!");
		}

		// 得到相应的插入定义
		InsertInfoProvider infoProvider = new InsertInfoProvider(request,
				appSession);
		InsertInfo insertInfo = infoProvider.getInsertInfo(subSys, insertID);

		// 获得操作的表或视图名称
		ST_INSRES insRes = insertInfo.getInsRes();
		int insType = insRes.INSTYPE.intValue();
		String tableName = TblInfoUtil.resolveTableName(insType, insRes.RESOBJ);

		// 获取相应表的各个列信息
		List insColList = insertInfo.getColInfoList();
		String[] colNames = TblInfoUtil.getPkeyColNames(insColList);

		// 获取相应行的插入比较列的值
		List values = new ArrayList(colNames.length);
		for (int i = 0; i < colNames.length; i++) {
			String colName = colNames[i];
			// Each key column is read from a parameter named "col_" plus the column name; for
			// example, column ORDNO comes from "col_ORDNO".
			String colNameParamKey = new StringBuffer("col_").append(colName).toString();
			String colValue = RequestUtil.getParamValue(request,
					colNameParamKey);
			// 报表的新增没有主键值时打开新增，否则没有值则抛出异常
			if (colValue == null && mapped) {
				// With a mapped id, the first missing key value ends the loop and opens the insert
				// page without querying.
				ActionResult result = new ActionResult();
				result.setUrlPathID("insert");
				return result;
			}
			if (colValue == null) {
				throw new CharismaException(
						7,
						new StringBuffer(
								"在处理InitInsOrUpd时，在request中必须提供对应主键的参数")
								.append("col_")
								.append(colName)
								.append("!")
								.toString());
			}

			// 获取该列的Java类型
			int j = 0;
			ST_COLINFO colInfo = null;
			// Searches the column list for exact, case-sensitive name equality. The matching
			// column's JTYPE then chooses the class the string value is converted to.
			for (int maxColIndex = insColList.size(); j < maxColIndex; j++) {
				colInfo = (ST_COLINFO) insColList.get(j);
				if (colInfo.COLNAME.equals(colName))
					break;
			}

			// 按类型转换
			int jType = colInfo.JTYPE.intValue();
			String className = SysAppUtil.GetJTypeClassName(jType);
			Object value = ConvertHelper.convertValue(colValue, className);
			values.add(value);
		}

		/*
		 * 进行查询
		 */
		NormalDBOp dbop = new NormalDBOp(appSession);
		// colNames is passed twice along with values, which holds the converted key values in the
		// same order as colNames. Only the first list in the returned array decides the path
		// below.
		List[] selResults = dbop.select(subSys, tableName, colNames, colNames,
				values);

		// 根据查询结果设定pathID
		ActionResult result = new ActionResult();
		if (selResults[0].size() == 0) {
			result.setUrlPathID("insert");
		} else {
			result.setUrlPathID("update");
		}

		return result;
	}
}
