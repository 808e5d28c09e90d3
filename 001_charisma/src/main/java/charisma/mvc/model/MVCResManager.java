/*
 * Reads MVC configuration rows from the "sysmng" data source for one subsystem and, in most
 * methods, one action id. Each method fills only the lookup fields of a new table bean and passes
 * that bean to a fresh newDBOpUtil("sysmng") as a query template. It then returns either the
 * matching list from select or a single cast row from selectOne. No state is kept between calls.
 * The control chains are sorted so that steps run grouped by control and in execution order.
 */
package charisma.mvc.model;

import charisma.mvc.tblbean.ST_MVCACTION;
import charisma.mvc.tblbean.ST_MVCCHECK;
import charisma.mvc.tblbean.ST_MVCEXPOP;
import charisma.mvc.tblbean.ST_MVCGURL;
import charisma.mvc.tblbean.ST_MVCMODEL;
import charisma.mvc.tblbean.ST_MVCOPCTRL;
import charisma.mvc.tblbean.ST_MVCRST;
import charisma.mvc.tblbean.ST_MVCURL;
import charisma.sys.bean.AppSession;
import charisma.sys.bean.BusiBase;
import charisma.sys.exception.CharismaException;

import java.util.List;

/** MVC资源管理. */
public class MVCResManager extends BusiBase {
	public MVCResManager() {	
	}

	public MVCResManager(AppSession appSession) {
		super(appSession);
	}		

	/** 获取MVC的模型控件链. */
	public List getMVCModelList(String subSys, String viewName) throws CharismaException {
		// Only SUBSYS and ACTID are set; every other field stays null, so the bean acts purely as
		// a filter template.
		ST_MVCMODEL model = new ST_MVCMODEL();
		model.SUBSYS = subSys;
		model.ACTID= viewName;
		// The filter is SUBSYS and ACTID, and rows are sorted by CTRLID then EXECNO, so each
		// control's model steps come out together in execution-number order.
		return newDBOpUtil("sysmng").select(model, "SUBSYS,ACTID", "CTRLID,EXECNO");
	}	
	
	/** 获取MVC的检查控件链. */
	public List getMVCCheckList(String subSys, String viewName) throws CharismaException {
		ST_MVCCHECK check = new ST_MVCCHECK();
		check.SUBSYS = subSys;
		check.ACTID = viewName;
		// Checks use the same filter and sort as the model chain, so a control's checks also
		// follow EXECNO.
		return newDBOpUtil("sysmng").select(check, "SUBSYS,ACTID", "CTRLID,EXECNO");
	}

	/** 获取MVC的结果控件链. */
	public List getMVCRstList(String subSys, String viewName) throws CharismaException {
		ST_MVCRST rst = new ST_MVCRST();
		rst.SUBSYS = subSys;
		rst.ACTID = viewName;
		return newDBOpUtil("sysmng").select(rst, "SUBSYS,ACTID", "CTRLID,EXECNO");
	}

	/** 获取MVC的例外操作链. */
	public List getMVCExpOpList(String subSys, String viewName) throws CharismaException {
		ST_MVCEXPOP exOp = new ST_MVCEXPOP();
		exOp.SUBSYS = subSys;
		exOp.ACTID = viewName;
		return newDBOpUtil("sysmng").select(exOp, "SUBSYS,ACTID", "CTRLID,EXECNO");
	}	
	
	/** 获取MVC的操作表. */
	public ST_MVCACTION getMVCAction(String subSys, String viewName) throws CharismaException {
		ST_MVCACTION mvcAc = new ST_MVCACTION();
		mvcAc.SUBSYS = subSys;
		mvcAc.ACTID = viewName;
		// Both key columns of ST_MVCACTION are set, so this targets one action row, which is cast
		// to its bean type.
		return (ST_MVCACTION)newDBOpUtil("sysmng").selectOne(mvcAc);
	}

	/** 获取MVC的表驱动URL链表. */
	public List getMVCURLList(String subSys, String viewName) throws CharismaException {
		ST_MVCURL mvcurl = new ST_MVCURL();
		mvcurl.SUBSYS = subSys;
		mvcurl.ACTID = viewName;
		// No sort order is passed, unlike the control chains, so URL rows come back in whatever
		// order the select yields.
		return newDBOpUtil("sysmng").select(mvcurl, "SUBSYS,ACTID");
	}

	/** 获取MVC的控件链. */
	public List getMVCOpCtrlList(String subSys, String viewName) throws CharismaException {
		ST_MVCOPCTRL opctrl = new ST_MVCOPCTRL();
		opctrl.SUBSYS = subSys;
		opctrl.ACTID = viewName;
		// Sorted by CTRLNO, the stage run number, rather than by CTRLID as the step chains are.
		return newDBOpUtil("sysmng").select(opctrl, "SUBSYS,ACTID", "CTRLNO");
	}	
	
	// 获取MVC的表驱动URL.
	public ST_MVCURL getMVCURL(String subSys, String viewName, String pathId) throws CharismaException {
		ST_MVCURL mvcurl = new ST_MVCURL();
		mvcurl.SUBSYS = subSys;
		mvcurl.ACTID = viewName;
		// All three key columns of ST_MVCURL are filled, naming one action-level URL.
		mvcurl.URLPATHID = pathId;
		return (ST_MVCURL)newDBOpUtil("sysmng").selectOne(mvcurl);
	}	
	
	// 获取MVC的全局URL.
	public ST_MVCGURL getMVCGURL(String subSys, String pathId) throws CharismaException {
		ST_MVCGURL mvcgurl = new ST_MVCGURL();
		mvcgurl.SUBSYS = subSys;
		mvcgurl.URLPATHID = pathId;
		// Global URLs are keyed without ACTID, so only subsystem and path id are needed.
		return (ST_MVCGURL)newDBOpUtil("sysmng").selectOne(mvcgurl);
	}

	// 获取MVC的全局URL链表.
	public List getMVCGURLList(String subSys) throws CharismaException {
		ST_MVCGURL mvcurl = new ST_MVCGURL();
		mvcurl.SUBSYS = subSys;
		// The null order argument means rows are filtered on SUBSYS alone, with no sort.
		return newDBOpUtil("sysmng").select(mvcurl, "SUBSYS", null);
	}	
}
