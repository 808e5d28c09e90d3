/*
 * Writes a subtree for the quick-module admin page straight to the response as XML. The report
 * handler's output goes inside <treetags> and its init script tags inside <jstags>. A fresh
 * ActionResult is returned after writing.
 */
package charisma.web.sysmng.quickmod.action;

import charisma.ReportOutputHandler;
import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.web.mvc.AbstractAction;
import charisma.web.mvc.ActionResult;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class QModAdminSubTreeAction extends AbstractAction {

	public QModAdminSubTreeAction() {
	}

	public ActionResult perform(
			HttpServletRequest request, HttpServletResponse response,
			AppSession appSession) throws CharismaException {
		ReportOutputHandler qmaTree = new ReportOutputHandler(request, appSession);
		
		String nodeStr = qmaTree.output();
		String jsStr = qmaTree.getInitJsTags();
		
		StringBuffer treeTxt=new StringBuffer("<treetags>").append(nodeStr).append("</treetags>");
		treeTxt.append("<jstags>").append(jsStr).append("</jstags>");
		
        try{
			// The content type is set before getWriter() so that the writer encodes the body as
			// UTF-8.
			response.setContentType("text/xml;charset=UTF-8");
			PrintWriter writer=response.getWriter();
			writer.write(treeTxt.toString());
		}catch(Exception e){
			// Any failure while writing is wrapped as CharismaException code 1 with an empty
			// message.
			throw new CharismaException(1,"",e);
		}

		return new ActionResult();
	}
}
