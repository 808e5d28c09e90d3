/*
 * Repairs the stored column info of one table through ColInfoAdmin.repairColInfos, then returns a
 * result that carries only a success message.
 */
package charisma.console.web.sysres.colinfo.action;

import charisma.console.sysres.model.ColInfoAdmin;
import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.web.mvc.AbstractAction;
import charisma.web.mvc.ActionResult;
import charisma.web.util.RequestUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 修复数据表的列信息
 */
public class RepairColInfoAction extends AbstractAction {

	public ActionResult perform(HttpServletRequest request,
			HttpServletResponse response, AppSession session)
			throws CharismaException {
		String subSys = RequestUtil.getParamValue(request, "subSys");
		String tblName = RequestUtil.getParamValue(request, "tblName");

		// Only null parameters are rejected, with code 5. Empty strings reach repairColInfos,
		// whereas ColInfoSelTbl also rejects blanks.
		if (subSys == null || tblName == null) {
			throw new CharismaException(5,
					"request中必须提供subSys及tblName两个参数！");
		}
		ColInfoAdmin admin = new ColInfoAdmin(session);
		admin.repairColInfos(subSys, tblName);

		// No redirect or URL is set on this result.
		ActionResult ret = new ActionResult();
		ret.setActMessage("修复成功,请检验并作相应修正！");
		return ret;
	}

}
