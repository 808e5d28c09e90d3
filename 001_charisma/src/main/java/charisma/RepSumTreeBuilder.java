/*
 * Builds tree folders for the summary resources of one report. buildResList parses "subSys.repID"
 * and loads the report's ST_REPSUM rows through ReportResManager. For each summary it returns one
 * folder linking to its update page in the "workspace" target. Each folder holds one child that
 * links to report 13, filtered by subsystem, report and summary ID. That child's value is
 * "6:subSys.repID.SUMID".
 */
package charisma;

import charisma.report.model.ReportResManager;
import charisma.report.tblbean.ST_REPSUM;
import charisma.sys.bean.AppSession;
import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;
import charisma.web.util.JspUtil;
import charisma.web.webui.tree.TreeFolder;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class RepSumTreeBuilder extends ReportTreeBase {
	private AppSession session = null;

	public RepSumTreeBuilder(HttpServletRequest request, AppSession session) {
		super(request, session);
		this.session = session;
	}

	public List buildResList(String keyValues) throws CharismaException {
		if (keyValues == null) {
			throw new CharismaException(5, "必须给定报表关键值keyValues!");
		}

		// For example, "sales.12" gives subSys "sales" and repID 12. Parts after the second are
		// ignored, and a non-numeric repID makes parseInt throw NumberFormatException.
		List paramList = StringHelper.splitStr(keyValues, ".");
		if (paramList.size() < 2) {
			throw new CharismaException(7,
																	"参数keyValues值格式是subSys.repID!");
		}

		String subSys = (String) paramList.get(0);
		int repID = Integer.parseInt((String) paramList.get(1));

		List sumFldTree = new ArrayList();

		ReportResManager resMgr = new ReportResManager(session);
		List list = resMgr.getRepSumList(subSys, repID);

		String rootURL = JspUtil.getContextRoot();
		int cnt = list.size();
		for (int i = 0; i < cnt; i++) {
			ST_REPSUM repSum = (ST_REPSUM) list.get(i);

			String name = JspUtil.htmlFilter("汇总资源:" + repSum.SUMID);
			String linkURL = rootURL + "/sysmng.initUpdate.do?subSys=console&updateID=updRepSum&col_SUBSYS=" +
											 repSum.
											 SUBSYS + "&col_REPID=" + repSum.REPID + "&col_SUMID=" + repSum.SUMID;
			String target = "workspace";
			TreeFolder sumFld = new TreeFolder(name, linkURL, target);
			sumFld.setShownAllChildren(true);
			sumFldTree.add(sumFld);

			linkURL = rootURL + "/sysmng.report.do?subSys=console&repID=13&isShowCnd=0&selCndID=subsys&cnd_subsys=" + subSys +
								"&selCndID=repid&cnd_repid=" + repID + "&selCndID=sumid&cnd_sumid=" + repSum.SUMID;

			TreeFolder sumDataFld = new TreeFolder("汇总数据列", linkURL, target);
			sumDataFld.setShownAllChildren(false);
			sumDataFld.setValue("6:" + subSys + "." + repID + "." + repSum.SUMID);

			sumFld.insFld(sumDataFld);
		}

		return sumFldTree;
	}

}
