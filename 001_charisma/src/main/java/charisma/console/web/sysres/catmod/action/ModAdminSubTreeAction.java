/*
 * Builds a ModAdminSubTree from the request and session and writes its tree markup and init script
 * tags back as a UTF-8 text/xml response. The two parts are wrapped as sibling <treetags> and
 * <jstags> elements.
 */
package charisma.console.web.sysres.catmod.action;

import charisma.console.web.sysres.catmod.webui.ModAdminSubTree;
import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.web.mvc.AbstractAction;
import charisma.web.mvc.ActionResult;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ModAdminSubTreeAction extends AbstractAction {

	public ActionResult perform(HttpServletRequest request,
			HttpServletResponse response, AppSession session)
			throws CharismaException {
		ModAdminSubTree tree = new ModAdminSubTree(request,session);
		String treedata = tree.output();
		String jstags = tree.getInitJsTags();
		// The two elements are siblings with no enclosing root, so a client must read them as a
		// fragment.
		StringBuffer responseText = new StringBuffer("<treetags>").append(treedata).append("</treetags>")
									.append("<jstags>").append(jstags).append("</jstags>");
		try{
			response.setContentType("text/xml;charset=UTF-8");
			response.getWriter().write(responseText.toString());
		}catch(Exception e){
			// A failure to write becomes code 1. Otherwise an empty ActionResult is returned,
			// because the body has already been written directly to the response.
			throw new CharismaException(1,"",e);
		}
		return new ActionResult();
	}

}
