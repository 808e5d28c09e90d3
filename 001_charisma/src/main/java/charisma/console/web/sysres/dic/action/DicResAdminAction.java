/*
 * Dispatches the dictionaries page on the pair dicType and op. It reads the posted rows through
 * ResAdminRequest, calls the matching DicResAdmin insert or delete, and redirects back to the page
 * for subSys with the returned count. The num and str kinds share one path; the str flag picks
 * their bean classes and model methods. A pair outside the five handled ones raises
 * CharismaException before anything is written.
 */
package charisma.console.web.sysres.dic.action;

import charisma.console.sysres.model.DicResAdmin;
import charisma.console.web.util.ResAdminRequest;
import charisma.dbop.bean.DBOpDatas;
import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.sysmng.dic.tblbean.ST_DIC;
import charisma.sysmng.dic.tblbean.ST_DICGRP;
import charisma.sysmng.dic.tblbean.ST_DYNADICRES;
import charisma.sysmng.dic.tblbean.ST_REFDICRES;
import charisma.sysmng.dic.tblbean.ST_STRDIC;
import charisma.sysmng.dic.tblbean.ST_STRDICGRP;
import charisma.web.mvc.AbstractAction;
import charisma.web.mvc.ActionResult;
import charisma.web.util.RequestUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The dictionaries page's operations (op) on a kind (dicType). num (numeric groups) and str
 * (string groups): insert, a group (dicgrp_...) with its dictionaries (dic_..., one value per
 * dictionary); delete, the group subSys.id with its dictionaries. dyna (dynamic dictionaries):
 * insert (col_...) and delete (subSys.id); ref (reference dictionaries): insert (col_...). Through
 * DicResAdmin, back to the page with the count.
 */
public class DicResAdminAction extends AbstractAction {
	/**
	 * Context-relative path; backToPage puts the context root in front of it.
	 */
	public static final String PAGE = "/charisma/console/sysres/dicResAdmin.jsp";

	public ActionResult perform(HttpServletRequest request,
			HttpServletResponse response, AppSession session)
			throws CharismaException {
		String op = RequestUtil.getParamValue(request, "op");
		String dicType = RequestUtil.getParamValue(request, "dicType");
		String subSys = RequestUtil.getParamValue(request, "subSys");
		DicResAdmin admin = new DicResAdmin(session);
		// True only for dicType=str, so a null or any other dicType leaves it false; only num and
		// str reach the group branches.
		boolean str = "str".equals(dicType);
		int count;
		if (("num".equals(dicType) || str) && "insert".equals(op)) {
			DBOpDatas datas = ResAdminRequest.getDBOpDatas(request, "dicgrp", str ? ST_STRDICGRP.class : ST_DICGRP.class,
					"dic", str ? ST_STRDIC.class : ST_DIC.class);
			count = str ? admin.insertStrDics(datas) : admin.insertDics(datas);
		} else if (("num".equals(dicType) || str) && "delete".equals(op)) {
			int id = Integer.parseInt(RequestUtil.getParamValue(request, "id"));
			count = str ? admin.deleteStrDicGrp(subSys, id) : admin.deleteDicGrp(subSys, id);
		} else if ("dyna".equals(dicType) && "insert".equals(op)) {
			count = admin.insertDynaDic((ST_DYNADICRES) ResAdminRequest.getRow(request, "col", ST_DYNADICRES.class));
		} else if ("dyna".equals(dicType) && "delete".equals(op)) {
			count = admin.deleteDynaDic(subSys, Integer.parseInt(RequestUtil.getParamValue(request, "id")));
		} else if ("ref".equals(dicType) && "insert".equals(op)) {
			count = admin.insertRefDic((ST_REFDICRES) ResAdminRequest.getRow(request, "col", ST_REFDICRES.class));
		} else {
			// Example: dicType=ref with op=delete matches no branch, and the message shows
			// ref.delete; a missing dicType shows as null.
			throw new CharismaException(7, "字典资源不支持操作" + dicType + "." + op + "！");
		}
		// subSys is read even for inserts, where it only picks the page to return to.
		return ResAdminRequest.backToPage(PAGE, subSys, "字典资源：" + count + "条记录已保存！");
	}
}
