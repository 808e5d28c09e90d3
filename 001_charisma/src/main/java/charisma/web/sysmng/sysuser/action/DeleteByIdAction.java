/*
 * Template for the delete actions. perform calls the subclass's label and delete, builds the
 * message from the returned count, then drops four cached definition objects from the HTTP
 * session. Subclasses read their ids through param, which refuses missing or blank values with
 * code 5.
 */
package charisma.web.sysmng.sysuser.action;

import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.web.mvc.AbstractAction;
import charisma.web.mvc.ActionResult;
import charisma.web.util.RequestUtil;
import charisma.web.util.WebKeys;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The lists' deletes by id (system management's users, roles, work groups, regions and departments;
 * the console's sequences and definitions; the designer's summary and cross report parts): the
 * subclass deletes through its model, the count goes to the message page. As after the data-entry
 * handlers' changes, the definitions that the session holds are read again.
 */
public abstract class DeleteByIdAction extends AbstractAction {

	public ActionResult perform(HttpServletRequest request,
			HttpServletResponse response, AppSession session)
			throws CharismaException {
		ActionResult result = new ActionResult();
		// delete runs inside the message expression, so a CharismaException from it or from param
		// propagates before the session cache is touched. Example: label 角色 and count 1 give
		// 角色：1条记录已删除！.
		result.setActMessage(label(request) + "：" + delete(request, session) + "条记录已删除！");
		// Removing an absent session attribute does nothing, so all four keys are cleared whatever
		// kind of row was deleted.
		String[] cached = { WebKeys.INS_INFO_KEY, WebKeys.DEL_INFO_KEY, WebKeys.UPD_INFO_KEY, WebKeys.REP_INFO_KEY };
		for (int i = 0; i < cached.length; i++)
			request.getSession().removeAttribute(cached[i]);
		return result;
	}

	/** What is deleted, as the message names it. */
	protected abstract String label(HttpServletRequest request) throws CharismaException;

	/** Deletes through the model, by the ids of the request; the count of rows deleted. */
	protected abstract int delete(HttpServletRequest request, AppSession session) throws CharismaException;

	/** The request's value of name; an id that is missing or empty is refused. */
	public static String param(HttpServletRequest request, String name) throws CharismaException {
		String value = RequestUtil.getParamValue(request, name);
		// A value of only spaces counts as missing, but a non-blank value is returned as sent,
		// untrimmed; " 7" passes here and is then refused by Integer.parseInt in callers that
		// parse it.
		if (value == null || value.trim().length() == 0)
			throw new CharismaException(5, "request中必须提供参数" + name + "!");
		return value;
	}
}
