/*
 * Handles the confirmed table selection. It records column info for every listed table in one
 * batch through ColInfoAdmin, then redirects to a console report. A missing or blank subSys or
 * selTbls raises CharismaException code 1 before anything is written.
 */
package charisma.console.web.sysres.colinfo.action;

import charisma.console.sysres.model.ColInfoAdmin;
import charisma.sys.bean.AppSession;
import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;
import charisma.web.mvc.AbstractAction;
import charisma.web.mvc.ActionResult;
import charisma.web.util.JspUtil;
import charisma.web.util.RequestUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 确定选择表后处理<br>
 * 1.增加选择的数据表列信息，并跳转到列信息报表
 */
public class ColInfoSelTbl extends AbstractAction {

	public ActionResult perform(HttpServletRequest request,
			HttpServletResponse response, AppSession session)
			throws CharismaException {

		ActionResult ret = new ActionResult();
		String subSys = RequestUtil.getParamValue(request, "subSys");
		String tblNames = RequestUtil.getParamValue(request, "selTbls");

		if (subSys == null || subSys.trim().equals("") || tblNames == null
				|| tblNames.trim().equals("")) {
			throw new CharismaException(1,
					"request中必须提供subSys及selTbls两个非空参数！");
		}
		// The comma-separated names become an array that is passed whole to insertBatchTblInfos.
		String[] selTbls = StringHelper.splitStrToArr(tblNames, ",",true,true);
		ColInfoAdmin admin = new ColInfoAdmin(session);
		admin.insertBatchTblInfos(subSys, selTbls);

		// A redirect is used, so the browser requests the report URL itself.
		ret.setRedirect(true);
		StringBuffer urlBuffer = new StringBuffer(JspUtil.getContextRoot() + "/sysmng.report.do?subSys=console&repID=");
		String urlPath = "";
		// A single table opens report 4 with isShowCnd=0 added; several tables open report 11,
		// filtered on the first name only. For example, subSys "hr" and selTbls "EMP,DEPT" give
		// "...repID=11&selCndID=subsys&cnd_subsys=hr&selCndID=tblname&cnd_tblname=EMP".
		if(selTbls.length == 1){
			urlPath = urlBuffer.append("4&selCndID=subsys&cnd_subsys=").append(subSys).append("&selCndID=tblname&cnd_tblname=").append(selTbls[0]).append("&isShowCnd=0").toString();
		}else{
			urlPath = urlBuffer.append("11&selCndID=subsys&cnd_subsys=").append(subSys).append("&selCndID=tblname&cnd_tblname=").append(selTbls[0]).toString();	
		}
		ret.setUrlPath(urlPath);
		// The message travels with the redirect result.
		ret.setActMessage("已成功地添加或修正了数据表列信息,"
				+ "请检验并做相应修正！");
		return ret;
	}

}
