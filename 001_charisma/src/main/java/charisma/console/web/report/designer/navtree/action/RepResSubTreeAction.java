/*
 * Answers a tree request by building the requested folder's output with ReportNodeFactory. It
 * writes that output into one XML body, with the markup under treetags and the init script tags
 * under jstags.
 */
package charisma.console.web.report.designer.navtree.action;

import charisma.ReportNodeFactory;
import charisma.WebTreeOutput;
import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.web.mvc.AbstractAction;
import charisma.web.mvc.ActionResult;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Writes the children of a folder of the report designer's resource tree (nodeValue
 * type:keyValues, as ReportNodeFactory reads it) straight to the response as an XML fragment.
 */
public class RepResSubTreeAction extends AbstractAction {

	public ActionResult perform(HttpServletRequest request,
			HttpServletResponse response, AppSession session)
			throws CharismaException {
		WebTreeOutput tree = ReportNodeFactory.create(request, session);
		String treedata = tree.output();
		String jstags = tree.getInitJsTags();
		// The tree markup, then the JS init tags, as ModAdminSubTreeAction writes them.
		StringBuffer responseText = new StringBuffer("<treetags>").append(treedata).append("</treetags>")
									.append("<jstags>").append(jstags).append("</jstags>");
		try{
			// The content type is set before getWriter because the writer's encoding is fixed when
			// it is obtained; if it were set later, the UTF-8 charset would not apply.
			response.setContentType("text/xml;charset=UTF-8");
			response.getWriter().write(responseText.toString());
		}catch(Exception e){
			// Any write failure is rethrown with code 1 and an empty message. On success an empty
			// ActionResult is returned, since the body is already written.
			throw new CharismaException(1,"",e);
		}
		return new ActionResult();
	}

}
