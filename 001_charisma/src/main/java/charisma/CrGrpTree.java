/*
 * Builds the tree folders for the group levels of one cross report, for rendering by
 * ReportTreeBase.output. buildResList parses keyValues of the form subSys.repID and loads the
 * report's ST_CRGRP rows through CrossRepResManager. It makes one expanded folder per group level,
 * linking to that level's update page. Each of these folders holds two collapsed children, one for
 * summary information and one for the data table, and each child links to a console report
 * filtered by subSys, repID and group level.
 */
package charisma;

import charisma.report.model.CrossRepResManager;
import charisma.report.tblbean.crossrep.ST_CRGRP;
import charisma.sys.bean.AppSession;
import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;
import charisma.web.util.JspUtil;
import charisma.web.webui.tree.TreeFolder;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class CrGrpTree extends ReportTreeBase
{
	private AppSession session = null;

	public CrGrpTree(HttpServletRequest request, AppSession session)
	{
		super(request, session);
		this.session = session;
	}

	public List buildResList(String keyValues)
		throws CharismaException
	{
		if (keyValues == null) {
			throw new CharismaException(5, "必须给定报表关键值keyValues!");
		}
		// Only the first two parts are used. A non-numeric repID makes Integer.parseInt throw
		// NumberFormatException.
		List keyParts = StringHelper.splitStr(keyValues, ".");
		if (keyParts.size() < 2) {
			throw new CharismaException(7, "参数keyValues值格式是subSys.repID!");
		}
		String subSys = (String)keyParts.get(0);
		int repID = Integer.parseInt((String)keyParts.get(1));

		List folders = new ArrayList();
		List crGrpList = new CrossRepResManager(this.session).getCrGrpList(subSys, repID);
		String contextRoot = JspUtil.getContextRoot();
		int j = 0; int k = crGrpList.size();
		for (; j < k; j++)
		{
			ST_CRGRP crGrp = (ST_CRGRP)crGrpList.get(j);
			String grpCaption = new StringBuffer("分组级别:").append(crGrp.GRPLEVEL).toString();
			String grpUrl = new StringBuffer(String.valueOf(contextRoot)).append("/sysmng.initUpdate.do?subSys=console&updateID=updCrGrp&col_SUBSYS=").append(subSys).append("&col_REPID=").append(repID).append("&col_GRPLEVEL=").append(crGrp.GRPLEVEL).toString();
			TreeFolder grpFolder = new TreeFolder(grpCaption, grpUrl, "workspace");
			grpFolder.setShownAllChildren(true);

			String sumUrl = new StringBuffer(String.valueOf(contextRoot)).append("/sysmng.report.do?subSys=console&repID=107&isShowCnd=0&selCndID=subsys&cnd_subsys=").append(subSys).append("&selCndID=repid&cnd_repid=").append(repID).append("&selCndID=grplevel&cnd_grplevel=").append(crGrp.GRPLEVEL).toString();
			TreeFolder childFolder = new TreeFolder("分组汇总信息", sumUrl, "workspace");
			childFolder.setShownAllChildren(false);
			// The text after the prefix, such as sales.12.2 for report 12 at level 2, has the
			// subSys.repID.grpLevel shape that CrGrpSumTree.buildResList parses.
			childFolder.setValue(new StringBuffer("27:").append(subSys).append(".").append(repID).append(".").append(crGrp.GRPLEVEL).toString());
			grpFolder.insFld(childFolder);

			String dataUrl = new StringBuffer(String.valueOf(contextRoot)).append("/sysmng.report.do?subSys=console&repID=161&isShowCnd=0&selCndID=subsys&cnd_subsys=").append(subSys).append("&selCndID=repid&cnd_repid=").append(repID).append("&selCndID=grplevel&cnd_grplevel=").append(crGrp.GRPLEVEL).toString();
			// childFolder is reassigned to the second child only after the first child has been
			// inserted into grpFolder.
			childFolder = new TreeFolder("分组数据表格", dataUrl, "workspace");
			childFolder.setShownAllChildren(false);
			childFolder.setValue(new StringBuffer("29:").append(subSys).append(".").append(repID).append(".").append(crGrp.GRPLEVEL).toString());
			grpFolder.insFld(childFolder);

			folders.add(grpFolder);
		}
		return folders;
	}
}
