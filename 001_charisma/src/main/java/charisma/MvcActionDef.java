/*
 * Holds everything needed to run one MVC action: the action row, its URL rows, its control levels
 * in order, and, for each level, its checks, exceptional operations, models and results. The four
 * per-level getters look up their list by the level's CTRLID in the matching map.
 */
package charisma;

import charisma.mvc.tblbean.ST_MVCACTION;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 一个MVC动作的完整定义，由MvcActionLoader从MVC资源表中装配。
 * <p>URL定义按URLPATHID索引；控制级别按CTRLNO排好序；检查、例外操作、模型、结果
 * 各按CTRLID分组，每组内按EXECNO排序。</p>
 */
public class MvcActionDef {
	/** 动作所属子系统。 */
	private String subSys = null;

	/** 子系统中的动作标识。 */
	private String actionID = null;

	/** 动作定义（ST_MVCACTION）。 */
	private ST_MVCACTION action = null;

	/** URLPATHID -> ST_MVCURL。 */
	private Map urlMap = new HashMap();

	/** ST_MVCOPCTRL列表。 */
	private List opCtrlList = new ArrayList();

	/** CTRLID -> ST_MVCCHECK列表。 */
	private Map checkMap = new HashMap();

	/** CTRLID -> ST_MVCEXPOP列表。 */
	private Map expOpMap = new HashMap();

	/** CTRLID -> ST_MVCMODEL列表。 */
	private Map modelMap = new HashMap();

	/** CTRLID -> ST_MVCRST列表。 */
	private Map rstMap = new HashMap();

	/**
	 * @param subSys 动作所属子系统
	 * @param actionID 子系统中的动作标识
	 */
	public MvcActionDef(String subSys, String actionID) {
		this.subSys = subSys;
		this.actionID = actionID;
	}

	/** 设定动作定义。 */
	public void setAction(ST_MVCACTION action) {
		this.action = action;
	}

	/** 设定URL定义，URLPATHID -> ST_MVCURL。 */
	public void setUrlMap(Map urlMap) {
		// The given map itself is stored, not a copy, so later changes by the caller show here;
		// every setter behaves this way.
		this.urlMap = urlMap;
	}

	/** 设定按执行顺序排好的控制级别列表（ST_MVCOPCTRL）。 */
	public void setOpCtrlList(List opCtrlList) {
		this.opCtrlList = opCtrlList;
	}

	/** 设定检查，CTRLID -> ST_MVCCHECK列表。 */
	public void setCheckMap(Map checkMap) {
		this.checkMap = checkMap;
	}

	/** 设定例外操作，CTRLID -> ST_MVCEXPOP列表。 */
	public void setExpOpMap(Map expOpMap) {
		this.expOpMap = expOpMap;
	}

	/** 设定模型，CTRLID -> ST_MVCMODEL列表。 */
	public void setModelMap(Map modelMap) {
		this.modelMap = modelMap;
	}

	/** 设定结果，CTRLID -> ST_MVCRST列表。 */
	public void setRstMap(Map rstMap) {
		this.rstMap = rstMap;
	}

	/**
	 * Returns the stored list itself, which is empty unless setOpCtrlList replaced it.
	 */
	public List getOpCtrlList() {
		return opCtrlList;
	}

	/**
	 * 指定控制级别的检查，没有时返回空列表。
	 */
	public List getCheckList(String ctrlID) {
		return listOf(checkMap, ctrlID);
	}

	/**
	 * 指定控制级别的例外操作，没有时返回空列表。
	 */
	public List getExpOpList(String ctrlID) {
		return listOf(expOpMap, ctrlID);
	}

	/**
	 * 指定控制级别的模型，没有时返回空列表。
	 */
	public List getModelList(String ctrlID) {
		return listOf(modelMap, ctrlID);
	}

	/**
	 * 指定控制级别的结果，没有时返回空列表。
	 */
	public List getRstList(String ctrlID) {
		return listOf(rstMap, ctrlID);
	}

	/**
	 * A level with no entry gets a fresh empty list on every call, so adding to it stores nothing.
	 * A level with an entry returns the stored list itself.
	 */
	private static List listOf(Map map, String ctrlID) {
		List l = (List) map.get(ctrlID);
		if (l == null)
			return new ArrayList();
		return l;
	}
}
