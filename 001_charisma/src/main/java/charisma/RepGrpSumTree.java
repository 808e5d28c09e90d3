/*
 * Builds the tree for the summaries of one report group level, keyed by subSys.repID.grpLevel. For
 * each ST_REPGRPSUM row it makes a folder linked to that summary's edit form. Under it sits one
 * child folder for the summary's data columns, which carries only a value string rather than built
 * children.
 */
package charisma;

import charisma.report.model.ReportResManager;
import charisma.report.tblbean.ST_REPGRPSUM;
import charisma.sys.bean.AppSession;
import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;
import charisma.web.util.JspUtil;
import charisma.web.webui.tree.TreeFolder;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * 报表分组汇总资源树。每个分组汇总一个目录，其下为汇总数据列子目录。
 */
public class RepGrpSumTree extends ReportTreeBase {
	private AppSession session = null;

	public RepGrpSumTree(HttpServletRequest request, AppSession session) {
		super(request, session);
		this.session = session;
	}

	/**
	 * keyValues格式为subSys.repID.grpLevel
	 */
	public List buildResList(String keyValues) throws CharismaException {
		if (keyValues == null) {
			throw new CharismaException(5, "必须给定报表关键值keyValues!");
		}
		List keyParts = StringHelper.splitStr(keyValues, ".");
		if (keyParts.size() < 3) {
			// Parts after the third are ignored, and non-numeric report or level parts make
			// Integer.parseInt throw NumberFormatException.
			throw new CharismaException(7, "参数keyValues值格式是subSys.repID.grpLevel!");
		}
		String subSys = (String) keyParts.get(0);
		int repID = Integer.parseInt((String) keyParts.get(1));
		int grpLevel = Integer.parseInt((String) keyParts.get(2));

		List folders = new ArrayList();
		List grpSumList = new ReportResManager(this.session).getRepGrpSumList(subSys, repID, grpLevel);
		String contextRoot = JspUtil.getContextRoot();
		for (int i = 0, n = grpSumList.size(); i < n; i++) {
			ST_REPGRPSUM grpSum = (ST_REPGRPSUM) grpSumList.get(i);
			String sumCaption = JspUtil.htmlFilter(new StringBuffer("汇总资源:")
					.append(grpSum.SUMID).toString());
			String sumUrl = new StringBuffer(String.valueOf(contextRoot))
					.append("/sysmng.initUpdate.do?subSys=console&updateID=updRepGrpSum&col_SUBSYS=")
					.append(subSys).append("&col_REPID=").append(repID)
					.append("&col_GRPLEVEL=").append(grpLevel)
					.append("&col_SUMID=").append(grpSum.SUMID).toString();
			TreeFolder sumFolder = new TreeFolder(sumCaption, sumUrl, "workspace");
			// The summary folder shows its child at once. The column folder below it is set not
			// to, and it gets no link or children of its own here.
			sumFolder.setShownAllChildren(true);

			TreeFolder colFolder = new TreeFolder("汇总数据列", "", "workspace");
			colFolder.setShownAllChildren(false);
			// The value is "15:" followed by a four-part key. For example, "15:fin.12.1.3" stands
			// for subsystem fin, report 12, level 1 and summary 3.
			colFolder.setValue(new StringBuffer("15:").append(subSys).append(".")
					.append(repID).append(".").append(grpLevel).append(".")
					.append(grpSum.SUMID).toString());
			sumFolder.insFld(colFolder);

			folders.add(sumFolder);
		}
		return folders;
	}
}
