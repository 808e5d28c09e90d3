package charisma.console.web.sysres.sequence.action;

import charisma.console.sysres.model.SequenceAdmin;
import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.web.mvc.AbstractAction;
import charisma.web.mvc.ActionResult;
import charisma.web.util.RequestUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Deletes the sequence subSys.seqID (a row of console.201) with its sub-sequences, through
 * SequenceAdmin, and answers with the count.
 */
public class DeleteSequenceAction extends AbstractAction {

	public ActionResult perform(HttpServletRequest request,
			HttpServletResponse response, AppSession session)
			throws CharismaException {
		String subSys = RequestUtil.getParamValue(request, "subSys");
		String seqID = RequestUtil.getParamValue(request, "seqID");
		int count = new SequenceAdmin(session).deleteSequence(subSys, seqID);
		ActionResult result = new ActionResult();
		result.setActMessage("序列" + subSys + "." + seqID + "：" + count + "条记录已删除！");
		return result;
	}
}
