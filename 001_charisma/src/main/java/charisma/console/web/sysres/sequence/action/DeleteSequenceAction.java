/*
 * Overrides label and delete of DeleteByIdAction to remove one sequence. label names it as
 * subSys.seqID, and delete passes both parameters, unparsed, to SequenceAdmin.deleteSequence and
 * returns its count.
 */
package charisma.console.web.sysres.sequence.action;

import charisma.console.sysres.model.SequenceAdmin;
import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.web.sysmng.sysuser.action.DeleteByIdAction;
import charisma.web.util.RequestUtil;

import javax.servlet.http.HttpServletRequest;

/**
 * Deletes the sequence subSys.seqID (a row of console.201) with its sub-sequences, through
 * SequenceAdmin.
 */
public class DeleteSequenceAction extends DeleteByIdAction {

	protected String label(HttpServletRequest request) throws CharismaException {
		// Example: subSys=sysmng and seqID=5 give the label 序列sysmng.5.
		return "序列" + RequestUtil.getParamValue(request, "subSys") + "." + RequestUtil.getParamValue(request, "seqID");
	}

	protected int delete(HttpServletRequest request, AppSession session) throws CharismaException {
		return new SequenceAdmin(session).deleteSequence(RequestUtil.getParamValue(request, "subSys"),
				RequestUtil.getParamValue(request, "seqID"));
	}
}
