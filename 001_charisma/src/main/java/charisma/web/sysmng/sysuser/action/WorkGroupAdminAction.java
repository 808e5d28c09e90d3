package charisma.web.sysmng.sysuser.action;

import charisma.lIlllllIIllIIlII;
import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.web.mvc.AbstractAction;
import charisma.web.mvc.ActionResult;
import charisma.web.util.RequestUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The work-group page's operation (op): delete, the work group wgID with its members. Through the
 * work-group model, to the message page with the count.
 */
public class WorkGroupAdminAction extends AbstractAction {

	public ActionResult perform(HttpServletRequest request,
			HttpServletResponse response, AppSession session)
			throws CharismaException {
		if (!"delete".equals(param(request, "op")))
			throw new CharismaException(7, "工作组不支持操作" + request.getParameter("op") + "！");
		int count = new lIlllllIIllIIlII(session)._$1(Integer.parseInt(param(request, "wgID")));
		ActionResult result = new ActionResult();
		result.setActMessage("工作组：" + count + "条记录已删除！");
		return result;
	}

	/** The request's value of name; an id that is missing or empty is refused. */
	public static String param(HttpServletRequest request, String name) throws CharismaException {
		String value = RequestUtil.getParamValue(request, name);
		if (value == null || value.trim().length() == 0)
			throw new CharismaException(5, "request中必须提供参数" + name + "!");
		return value;
	}
}
