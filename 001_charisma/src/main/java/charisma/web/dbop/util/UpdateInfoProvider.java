/*
 * Assembles an UpdateInfo for one update resource in a single pass over what UpdateResManager
 * returns. The pass covers the resource row, column info merged with the update column settings,
 * the derived column name arrays, save expressions, code sections, link ops, script events, server
 * checks, tab pages and the current user's function buttons. The column arrays are derived from
 * colInfoList, and saveExpArr is aligned with it index by index. Column name comparisons ignore
 * case throughout, while the kept names use the table's own spelling.
 */
package charisma.web.dbop.util;

import charisma.TblInfoUtil;
import charisma.UpdateColumnLoader;
import charisma.dbop.model.UpdateResManager;
import charisma.dbop.tblbean.update.ST_UPDCOLINFO;
import charisma.dbop.tblbean.update.ST_UPDDT;
import charisma.dbop.tblbean.update.ST_UPDFUNC;
import charisma.dbop.tblbean.update.ST_UPDJSEVENT;
import charisma.dbop.tblbean.update.ST_UPDLINKOP;
import charisma.dbop.tblbean.update.ST_UPDRES;
import charisma.sys.bean.AppSession;
import charisma.sys.common.ListHelper;
import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;
import charisma.sysmng.sysres.tblbean.ST_COLINFO;
import charisma.web.dbop.data.UpdateInfo;
import charisma.web.util.JspUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 提供更新资源(SUBSYS, UPDATEID)对应的更新定义UpdateInfo。
 */
public class UpdateInfoProvider {
	private HttpServletRequest request = null;
	private AppSession session = null;

	public UpdateInfoProvider(HttpServletRequest request, AppSession session) {
		this.request = request;
		this.session = session;
	}

	/**
	 * 组装更新定义，找不到更新资源时抛出代码为10的异常。
	 * @param subSys 子系统
	 * @param updateID 更新资源标识
	 * @return UpdateInfo
	 * @throws CharismaException
	 */
	public UpdateInfo getUpdateInfo(String subSys, String updateID)
			throws CharismaException {
		UpdateResManager manager = new UpdateResManager(this.session);
		ST_UPDRES updRes = manager.getUpdRes(subSys, updateID);
		if (updRes == null) {
			throw new CharismaException(10, "没有找到subSys=" + subSys
					+ ",updateID=" + updateID + "的更新记录所用资源！");
		}
		// FORMACTION is rewritten in place on the updRes object that info then holds.
		if (updRes.FORMACTION != null && updRes.FORMACTION.length() > 0) {
			updRes.FORMACTION = JspUtil.handleURL(updRes.FORMACTION);
		}

		UpdateInfo info = new UpdateInfo();
		info.setSubSys(subSys);
		info.setUpdateID(updateID);
		info.setUpdRes(updRes);
		// Either check throws code 7 when a class and method are both set but the matching class
		// type is missing.
		info.setUseUserBusiMethod(isMethodUsed(updRes, updRes.BUSICLASS,
				updRes.BUSIMETHOD, updRes.BUSICLASSTYPE, "BUSICLASSTYPE"));
		info.setUseDataMethod(isMethodUsed(updRes, updRes.DATACLASS,
				updRes.DATAMETHOD, updRes.DATACLASSTYPE, "DATACLASSTYPE"));
		info.setTblName(TblInfoUtil.resolveTableName(updRes.UPDTYPE.intValue(),
				updRes.RESOBJ));

		// 以更新列信息覆盖后的表列信息
		List colInfoList = new UpdateColumnLoader(this.session).loadColumns(
				subSys, updateID);
		info.setColInfoList(colInfoList);

		List updColInfoList = manager.getUpdColInfoList(subSys, updateID);
		Map updColInfoMap = new HashMap();
		for (int i = 0, size = updColInfoList.size(); i < size; i++) {
			ST_UPDCOLINFO updColInfo = (ST_UPDCOLINFO) updColInfoList.get(i);
			// Keys are upper-cased so later lookups work for any case. A later record with the
			// same name replaces an earlier one.
			updColInfoMap.put(updColInfo.COLNAME.toUpperCase(), updColInfo);
		}
		info.setUpdColInfoMap(updColInfoMap);

		// 列名数组
		String[] pkCols = TblInfoUtil.getPkeyColNames(colInfoList);
		List tblColNames = new ArrayList();
		for (int i = 0, size = colInfoList.size(); i < size; i++) {
			tblColNames.add(((ST_COLINFO) colInfoList.get(i)).COLNAME);
		}
		List dispCols = filterTblCols(StringHelper.splitStr(updRes.DISPCOLS,
				",", true, true), tblColNames);
		List updCols = null;
		// A blank or missing UPDCOLS means every table column is updatable, before the exclusions
		// below.
		if (updRes.UPDCOLS == null || updRes.UPDCOLS.trim().length() == 0) {
			updCols = ListHelper.copyList(tblColNames);
		} else {
			updCols = filterTblCols(StringHelper.splitStr(updRes.UPDCOLS, ",",
					true, true), tblColNames);
		}
		// Example: table [ID, NAME, MEMO, TS], empty UPDCOLS, NOUPDCOLS "ts" and DISPCOLS "memo"
		// give updCols [ID, NAME].
		removeIgnoreCase(updCols, StringHelper.splitStr(updRes.NOUPDCOLS, ",",
				true, true));
		removeIgnoreCase(updCols, dispCols);
		// 原始值列：主键列及更新列
		List origCols = new ArrayList();
		for (int i = 0; i < pkCols.length; i++) {
			origCols.add(pkCols[i]);
		}
		// Continuing the example: pk [ID] plus updCols gives origCols [ID, NAME] with no duplicate
		// ID, and queryCols then becomes [ID, NAME, MEMO].
		addAllIgnoreCase(origCols, updCols);
		// 查询列：原始值列及显示列
		List queryCols = ListHelper.copyList(origCols);
		addAllIgnoreCase(queryCols, dispCols);

		info.setPkColArr(pkCols);
		info.setUpdColArr(ListHelper.list2StrArr(updCols));
		info.setDispColArr(ListHelper.list2StrArr(dispCols));
		info.setOrigColArr(ListHelper.list2StrArr(origCols));
		info.setQueryColArr(ListHelper.list2StrArr(queryCols));

		// 保存表达式，与列信息按下标对应
		String[] saveExpArr = new String[colInfoList.size()];
		for (int i = 0; i < saveExpArr.length; i++) {
			ST_COLINFO colInfo = (ST_COLINFO) colInfoList.get(i);
			ST_UPDCOLINFO updColInfo = (ST_UPDCOLINFO) updColInfoMap
					.get(colInfo.COLNAME.toUpperCase());
			// A null or empty SAVEEXP leaves that entry null, as does a column with no update
			// column record.
			if (updColInfo != null && updColInfo.SAVEEXP != null
					&& updColInfo.SAVEEXP.length() > 0) {
				saveExpArr[i] = updColInfo.SAVEEXP;
			}
		}
		info.setSaveExpArr(saveExpArr);

		// 代码段:HD,BODY,FT,BATCH
		List dtList = manager.getUpdDTList(subSys, updateID);
		for (int i = 0, size = dtList.size(); i < size; i++) {
			ST_UPDDT updDt = (ST_UPDDT) dtList.get(i);
			int dtType = updDt.DTTYPE.intValue();
			// Types 1 to 4 fill the header, body, footer and batch sections. Other types are
			// ignored, and a later record of the same type overwrites an earlier one.
			if (dtType == 1) {
				info.setHdDTCont(updDt.DTCONT);
			} else if (dtType == 2) {
				info.setBodyDTCont(updDt.DTCONT);
			} else if (dtType == 3) {
				info.setFtDTCont(updDt.DTCONT);
			} else if (dtType == 4) {
				info.setBatchDTcont(updDt.DTCONT);
			}
		}

		info.setUpdExpOpList(manager.getUpdExpOpList(subSys, updateID));

		// 执行位置3、4为所有记录的后续操作，其余为每条记录的后续操作
		List linkOpList = manager.getUpdLinkOpList(subSys, updateID);
		List perLinkOpList = new ArrayList();
		List allLinkOpList = new ArrayList();
		for (int i = 0, size = linkOpList.size(); i < size; i++) {
			ST_UPDLINKOP linkOp = (ST_UPDLINKOP) linkOpList.get(i);
			if (linkOp.EXECPOS.intValue() != 3 && linkOp.EXECPOS.intValue() != 4) {
				perLinkOpList.add(linkOp);
			} else {
				allLinkOpList.add(linkOp);
			}
		}
		info.setPerLinkOpList(perLinkOpList);
		info.setAllLinkOpList(allLinkOpList);

		info.setUpdJsCssList(manager.getUpdJsCssList(subSys, updateID));
		List jsEventList = manager.getUpdJsEventList(subSys, updateID);
		for (int i = 0, size = jsEventList.size(); i < size; i++) {
			ST_UPDJSEVENT jsEvent = (ST_UPDJSEVENT) jsEventList.get(i);
			// Type 1 sets the load handler and type 2 the submit handler. Other types are ignored,
			// and the last record of each type wins.
			if (jsEvent.EVENTTYPE.intValue() == 1) {
				info.setOnLoadEvent(jsEvent.JSFUNC);
			} else if (jsEvent.EVENTTYPE.intValue() == 2) {
				info.setOnSubmitEvent(jsEvent.JSFUNC);
			}
		}
		info.setUpdSvrCheckList(manager.getUpdSvrCheckList(subSys, updateID));
		info.setUpdTabPageList(manager.getUpdTabPageList(subSys, updateID));

		// Must run after subSys, updateID and updRes have been set on info, because setFuncLists
		// reads them from there.
		setFuncLists(info, manager);
		return info;
	}

	/**
	 * 类与方法均非空时使用该方法，此时必须指定类性质。
	 */
	private boolean isMethodUsed(ST_UPDRES updRes, String cls, String method,
			Integer clsType, String clsTypeName) throws CharismaException {
		// A class or method that is only whitespace counts as absent, and the method is then
		// reported unused without checking the class type.
		if (cls == null || cls.trim().length() == 0 || method == null
				|| method.trim().length() == 0) {
			return false;
		}
		if (clsType == null) {
			throw new CharismaException(7, "更新资源" + updRes.SUBSYS + "."
					+ updRes.UPDATEID + "中，必须指定类性质(" + clsTypeName + ")!");
		}
		return true;
	}

	/**
	 * 只保留表中存在的列，列名取表列信息中的写法。
	 */
	private List filterTblCols(List cols, List tblColNames) {
		// Example: cols ["name", "NAME", "x"] against table [ID, Name] give [Name]. Unknown names
		// are dropped and duplicates collapse to one entry.
		List result = new ArrayList();
		for (int i = 0, size = cols.size(); i < size; i++) {
			int idx = ListHelper.indexOfIgnoreCase(tblColNames, (String) cols
					.get(i));
			if (idx != -1 && ListHelper.indexOfIgnoreCase(result,
					(String) tblColNames.get(idx)) == -1) {
				result.add(tblColNames.get(idx));
			}
		}
		return result;
	}

	/**
	 * Removes only the first case-insensitive match of each name; names that are not present are
	 * ignored.
	 */
	private void removeIgnoreCase(List cols, List removeCols) {
		for (int i = 0, size = removeCols.size(); i < size; i++) {
			int idx = ListHelper.indexOfIgnoreCase(cols, (String) removeCols
					.get(i));
			if (idx != -1) {
				cols.remove(idx);
			}
		}
	}

	/**
	 * Keeps the existing order and appends only names that are absent, compared without regard to
	 * case.
	 */
	private void addAllIgnoreCase(List cols, List addCols) {
		for (int i = 0, size = addCols.size(); i < size; i++) {
			String col = (String) addCols.get(i);
			if (ListHelper.indexOfIgnoreCase(cols, col) == -1) {
				cols.add(col);
			}
		}
	}

	/**
	 * 按显示位置分配功能：1-顶部菜单 2-工具条 其他-下拉菜单。
	 * 使用系统库维护菜单(ISSYSFMENU=1)时，自动补充用户未定制的保存、重填、返回功能。
	 */
	private void setFuncLists(UpdateInfo info, UpdateResManager manager)
			throws CharismaException {
		String subSys = info.getSubSys();
		String updateID = info.getUpdateID();
		// Only the current user's functions are loaded, so the default buttons depend on what that
		// user has defined.
		List funcList = manager.getUserUpdFuncList(this.session.getCurUserID(),
				subSys, updateID);
		List topMenuFuncList = new ArrayList();
		List toolBarFuncList = new ArrayList();
		List mainFuncList = new ArrayList();
		boolean isSysMenu = info.getUpdRes().ISSYSFMENU.intValue() == 1;
		// The default save button is added before the loop, so it comes first on the toolbar with
		// DISPNO 1. hasFuncType scans the whole user list whatever its DISPPOS, so a user save
		// function placed in the top menu also suppresses the default.
		if (isSysMenu && !hasFuncType(funcList, 2)) {
			toolBarFuncList.add(newFunc(subSys, updateID, "submit", "保存", 2, 1));
		}
		for (int i = 0, size = funcList.size(); i < size; i++) {
			ST_UPDFUNC func = (ST_UPDFUNC) funcList.get(i);
			int dispPos = func.DISPPOS.intValue();
			if (dispPos == 1) {
				topMenuFuncList.add(func);
			} else if (dispPos == 2) {
				toolBarFuncList.add(func);
			} else {
				mainFuncList.add(func);
			}
		}
		// Reset and back are appended after the user's toolbar functions, each with DISPNO equal
		// to the current toolbar size plus 1. Example: the default save plus 2 user toolbar
		// functions gives reset 4 and back 5.
		if (isSysMenu) {
			if (!hasFuncType(funcList, 3)) {
				toolBarFuncList.add(newFunc(subSys, updateID, "reset", "重填", 3,
						toolBarFuncList.size() + 1));
			}
			if (!hasFuncType(funcList, 4)) {
				toolBarFuncList.add(newFunc(subSys, updateID, "back", "返回", 4,
						toolBarFuncList.size() + 1));
			}
		}
		info.setTopMenuFuncList(topMenuFuncList);
		info.setToolBarFuncList(toolBarFuncList);
		info.setMainFuncList(mainFuncList);
	}

	private ST_UPDFUNC newFunc(String subSys, String updateID, String funcID,
			String dispName, int funcType, int dispNo) {
		ST_UPDFUNC func = new ST_UPDFUNC();
		func.SUBSYS = subSys;
		func.UPDATEID = updateID;
		func.FUNCID = funcID;
		func.DISPNAME = dispName;
		func.FUNCTYPE = new Integer(funcType);
		func.DISPNO = new Integer(dispNo);
		// Default functions are always placed on the toolbar (position 2) with an empty URL.
		func.DISPPOS = new Integer(2);
		func.FUNCURL = "";
		return func;
	}

	private boolean hasFuncType(List funcList, int funcType) {
		for (int i = 0, size = funcList.size(); i < size; i++) {
			if (((ST_UPDFUNC) funcList.get(i)).FUNCTYPE.intValue() == funcType)
				return true;
		}
		return false;
	}
}
