/*
 * Builds an MvcActionDef for a subsystem and action ID from configured resources fetched through
 * MVCResManager with the stored session. These resources are the action record, URL paths, control
 * ops, checks, exception ops, models and results. URL paths are keyed by URLPATHID. Checks,
 * exception ops, models and results are grouped into lists keyed by CTRLID. Control ops are stored
 * as the list returned. The loader keeps only the session, so load can be called repeatedly and
 * each call queries afresh.
 */
package charisma;

import charisma.mvc.model.MVCResManager;
import charisma.mvc.tblbean.ST_MVCACTION;
import charisma.mvc.tblbean.ST_MVCCHECK;
import charisma.mvc.tblbean.ST_MVCEXPOP;
import charisma.mvc.tblbean.ST_MVCMODEL;
import charisma.mvc.tblbean.ST_MVCRST;
import charisma.mvc.tblbean.ST_MVCURL;
import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * MVC动作定义加载器。
 *
 */
public class MvcActionLoader {
	/**
	 * 系统会话。
	 */
	private AppSession session = null;

	/**
	 * 构造方法。
	 *
	 * @param session 系统会话。
	 */
	public MvcActionLoader(AppSession session) {
		this.session = session;
	}

	/**
	 * 返回指定的MVC动作。
	 *
	 * @param subSys 动作所属子系统。
	 * @param actionID 子系统中的动作标识。
	 * @return 指定的MVC动作实例。
	 * @throws CharismaException 系统没有找到该对象。
	 */
	public MvcActionDef load(String subSys, String actionID) throws CharismaException {
		// No caching here: every load builds a new definition through buildAction.
		return buildAction(subSys, actionID);
	}

	/**
	 * 将URL定义列表转换成Map。
	 *
	 * @param urlPaths urlPaths
	 * @return Map
	 */
	private Map toUrlMap(List urlPaths) {
		Map ret = new HashMap();

		int len = urlPaths.size();

		for (int i = 0; i < len; i++) {
			ST_MVCURL urlPath = (ST_MVCURL) urlPaths.get(i);
			// Entries go in list order, so when two paths share a URLPATHID the later one replaces
			// the earlier.
			ret.put(urlPath.URLPATHID, urlPath);
		}

		return ret;
	}

	/**
	 * 创建动作实例。
	 *
	 * @param subSys 子系统。
	 * @param actionID 动作标识。
	 * @return 动作实例。
	 * @throws CharismaException 系统约定异常。
	 */
	private MvcActionDef buildAction(String subSys, String actionID)
		throws CharismaException {
		MvcActionDef action = new MvcActionDef(subSys, actionID);

		// A new resource manager is created for each build, bound to this loader's session.
		MVCResManager resManager = new MVCResManager(session);

		//1.找到动作定义。
		ST_MVCACTION actionDef = resManager.getMVCAction(subSys, actionID);

		//估计主要因为配置错误才有可能出现此问题
		if (actionDef == null) {
			// Thrown before anything is set on the definition, so a missing action record never
			// yields a partly filled definition.
			throw new CharismaException(7,
				"没有找到" + subSys + "." + actionID +
				"的MVC动作信息!");
		}

		action.setAction(actionDef);

		//2.找到所有的URL资源。封装成一个Map。
		List urlList = resManager.getMVCURLList(subSys, actionID);
		Map urlMap = toUrlMap(urlList);
		action.setUrlMap(urlMap);

		//3.找到所有的控制动作资源，封装成一个列表。
		List opCtrls = resManager.getMVCOpCtrlList(subSys, actionID);
		// Control ops are kept in the order returned, not grouped by CTRLID.
		action.setOpCtrlList(opCtrls);

		//4.找到所有的条件定义，封装成一个Map。
		List checkList = resManager.getMVCCheckList(subSys, actionID);
		Map checkMap = groupChecks(checkList);
		action.setCheckMap(checkMap);

		//5.找到所有的操作异常逻辑，封装成一个Map。
		List expOpList = resManager.getMVCExpOpList(subSys, actionID);
		Map expOpMap = groupExpOps(expOpList);
		action.setExpOpMap(expOpMap);

		//6.找到所有的模型资源，封装成一个Map。
		List modelList = resManager.getMVCModelList(subSys, actionID);
		Map modelMap = groupModels(modelList);
		action.setModelMap(modelMap);

		//7.找到所有的结果资源，封装成一个Map。
		List rstList = resManager.getMVCRstList(subSys, actionID);
		Map rstMap = groupRsts(rstList);
		action.setRstMap(rstMap);

		return action;
	}

	/**
	 * 把条件分组，按CtrlID分组。
	 *
	 * @param checkList checkList
	 * @return Map
	 */
	private Map groupChecks(List checkList) {
		Map ret = new HashMap();

		int len = checkList.size();

		for (int i = 0; i < len; i++) {
			ST_MVCCHECK ctrlChk = (ST_MVCCHECK) checkList.get(i);

			// The first record for a CTRLID creates its list and later ones append, so each group
			// keeps the input order. Example: CTRLIDs A, B, A give {A: [1st, 3rd], B: [2nd]}.
			List val = (List) ret.get(ctrlChk.CTRLID);

			if (val == null) {
				val = new ArrayList();
				ret.put(ctrlChk.CTRLID, val);
			}

			val.add(ctrlChk);
		}

		return ret;
	}

	/**
	 * 把操作异常逻辑按CtrlID分组。
	 *
	 * @param expOpList expOpList
	 * @return Map
	 */
	private Map groupExpOps(List expOpList) {
		Map ret = new HashMap();

		int len = expOpList.size();

		for (int i = 0; i < len; i++) {
			ST_MVCEXPOP ctrlChk = (ST_MVCEXPOP) expOpList.get(i);

			// Exception ops are grouped the same way as checks: one list per CTRLID, in input
			// order.
			List val = (List) ret.get(ctrlChk.CTRLID);

			if (val == null) {
				val = new ArrayList();
				ret.put(ctrlChk.CTRLID, val);
			}

			val.add(ctrlChk);
		}

		return ret;
	}

	/**
	 * 把模型资源按CtrlID分组。
	 *
	 * @param modelList modelList
	 * @return Map
	 */
	private Map groupModels(List modelList) {
		Map ret = new HashMap();

		int len = modelList.size();

		for (int i = 0; i < len; i++) {
			ST_MVCMODEL ctrlChk = (ST_MVCMODEL) modelList.get(i);

			// Models are grouped into one list per CTRLID, in the order the resource manager
			// returned them.
			List val = (List) ret.get(ctrlChk.CTRLID);

			if (val == null) {
				val = new ArrayList();
				ret.put(ctrlChk.CTRLID, val);
			}

			val.add(ctrlChk);
		}

		return ret;
	}

	/**
	 * 把结果资源按CtrlID分组。
	 *
	 * @param rstList rstList
	 * @return Map
	 */
	private Map groupRsts(List rstList) {
		Map ret = new HashMap();

		int len = rstList.size();

		for (int i = 0; i < len; i++) {
			ST_MVCRST ctrlChk = (ST_MVCRST) rstList.get(i);

			// Results are grouped into one list per CTRLID; an empty input list gives an empty
			// map.
			List val = (List) ret.get(ctrlChk.CTRLID);

			if (val == null) {
				val = new ArrayList();
				ret.put(ctrlChk.CTRLID, val);
			}

			val.add(ctrlChk);
		}

		return ret;
	}
}
