/*
 * Reads four request parameters and checks that none is null. It then hands them to a ResImpotor
 * built from the caller's session, which performs the import. On normal return the action reports
 * success through an ActionResult message.
 */
package com.brataro.zbds.action.importor;

import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.web.mvc.AbstractAction;
import charisma.web.mvc.ActionResult;
import charisma.web.util.RequestUtil;

import com.brataro.zbds.model.importor.ResImpotor;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ImportAction extends AbstractAction {

	/*
	 * (non-Javadoc)
	 * 
	 * @see charisma.web.mvc.AbstractAction#perform(javax.servlet.http.HttpServletRequest,
	 *      javax.servlet.http.HttpServletResponse,
	 *      charisma.sys.bean.AppSession)
	 */
	public ActionResult perform(HttpServletRequest request, HttpServletResponse response, AppSession appSession)
			throws CharismaException {
		String subSys = RequestUtil.getParamValue(request, "ktSubSys");
		String repIDStr = RequestUtil.getParamValue(request, "ktRepID");
		String bbzl = RequestUtil.getParamValue(request, "bbzl");
		String bbmc = RequestUtil.getParamValue(request, "bbmc");
		// All four values are required: a single null stops the request with error code 5 before
		// any import object is created.
		if (subSys == null || repIDStr == null || bbzl == null || bbmc == null) {
			throw new CharismaException(5, "参数错误！");
		}
		ResImpotor importor = new ResImpotor(appSession);
		// The report ID arrives as text, so a non-numeric value makes Integer.parseInt throw
		// NumberFormatException rather than a CharismaException.
		importor.importRes(subSys, Integer.parseInt(repIDStr), bbzl, bbmc);
		// The success message is built only when importRes returns normally; any exception from it
		// skips this step.
		ActionResult actResult = new ActionResult();
		actResult.setActMessage("已成功转入！");
		return actResult;
	}

}
