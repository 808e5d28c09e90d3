/*
 * Answers a sub-tree request by rendering a ModNavSubTree for the current session. Its tree markup
 * and init script are written as one text/xml UTF-8 body, wrapped as
 * <treetags>...</treetags><jstags>...</jstags>. The body goes straight to the response, so the
 * returned ActionResult is empty.
 */
package charisma.web.sys.modnav.action;

import charisma.ModNavSubTree;
import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.web.mvc.AbstractAction;
import charisma.web.mvc.ActionResult;

import java.io.Writer;

import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ModNavSubTreeAction extends AbstractAction {
	public ActionResult perform(HttpServletRequest request,
			HttpServletResponse response, AppSession session)
			throws CharismaException {
		ModNavSubTree tree = new ModNavSubTree(request, session);
		String treeTags = tree.output();
		String initJsTags = tree.getInitJsTags();
		
		StringBuffer sb = new StringBuffer();
		// Both fragments are inserted unescaped, so the client receives them exactly as the
		// sub-tree produced them.
		sb.append("<treetags>").append(treeTags).append("</treetags>");
		sb.append("<jstags>").append(initJsTags).append("</jstags>");
		try {
			((ServletResponse) response).setContentType("text/xml;charset=UTF-8");
			Writer w = ((ServletResponse) response).getWriter();
			w.write(sb.toString());
			w.close();
		} catch (Exception ex) {
			throw new CharismaException(1, "", ex);	
		}
		
		return new ActionResult();
	}
}
