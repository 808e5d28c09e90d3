/*
 * Builds a report-related subtree with ReportSubTree and returns it as XML text. The tree markup
 * from output() is wrapped in treetags, and the init script from getInitJsTags() follows it
 * wrapped in jstags.
 */
package charisma.web.report.action;

import charisma.ReportSubTree;
import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.web.mvc.AbstractAction;
import charisma.web.mvc.ActionResult;

import java.io.Writer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 与报表相关的子树查询，以XML返回树标签和脚本内容
 */
public class RepSubTreeAction extends AbstractAction {

	public ActionResult perform(HttpServletRequest request,
			HttpServletResponse response, AppSession appSession)
			throws CharismaException {
		// 得到子树的内容String
		ReportSubTree builder = new ReportSubTree(
				request, appSession);
		String treetagString = builder.output();
		String jsString = builder.getInitJsTags();

		// The two elements are siblings with no enclosing root, and their contents are appended
		// without escaping.
		StringBuffer sb = new StringBuffer("<treetags>");
		sb.append(treetagString);
		sb.append("</treetags>");

		sb.append("<jstags>");
		sb.append(jsString);
		sb.append("</jstags>");

		try {
			response.setContentType("text/xml;charset=UTF-8");
			Writer writer = response.getWriter();
			writer.write(sb.toString());
			writer.close();
		} catch (Exception cannotfe) {
			throw new CharismaException(1,
					"", cannotfe);
		}
		return new ActionResult();
	}
}
