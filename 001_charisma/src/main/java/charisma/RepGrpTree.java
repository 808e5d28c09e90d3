/*
 * Builds the group tree of one report, keyed by subSys.repID. Each ST_REPGRP row becomes a folder
 * captioned with its level and group fields and linked to its edit form. Each folder holds two
 * unexpanded child folders whose values repeat the subsystem, report and level.
 */
package charisma;

import charisma.report.model.ReportResManager;
import charisma.report.tblbean.ST_REPGRP;
import charisma.sys.bean.AppSession;
import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;
import charisma.web.util.JspUtil;
import charisma.web.webui.tree.TreeFolder;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * 报表分组资源树。每个分组一个目录，其下为分组汇总信息和分组数据表格两个子目录。
 */
public class RepGrpTree extends ReportTreeBase {
	private AppSession session = null;

	public RepGrpTree(HttpServletRequest request, AppSession session) {
		super(request, session);
		this.session = session;
	}

	/**
	 * keyValues格式为subSys.repID
	 */
	public List buildResList(String keyValues) throws CharismaException {
		if (keyValues == null) {
			throw new CharismaException(5, "必须给定报表关键值keyValues!");
		}
		List keyParts = StringHelper.splitStr(keyValues, ".");
		// Only the first two parts are used, so "fin.12" and "fin.12.x" both give report 12 of
		// fin. A non-numeric report ID makes Integer.parseInt throw.
		if (keyParts.size() < 2) {
			throw new CharismaException(7, "参数keyValues值格式是subSys.repID!");
		}
		String subSys = (String) keyParts.get(0);
		int repID = Integer.parseInt((String) keyParts.get(1));

		List folders = new ArrayList();
		List repGrpList = new ReportResManager(this.session).getRepGrpList(subSys, repID);
		String contextRoot = JspUtil.getContextRoot();
		for (int i = 0, n = repGrpList.size(); i < n; i++) {
			ST_REPGRP repGrp = (ST_REPGRP) repGrpList.get(i);
			// Caption example: level 2 with GRPFIELDS "DEPT" gives "分组级别:2:DEPT"; null group
			// fields leave the caption ending in a colon.
			String grpCaption = JspUtil.htmlFilter(new StringBuffer("分组级别:")
					.append(repGrp.GRPLEVEL).append(":")
					.append(repGrp.GRPFIELDS == null ? "" : repGrp.GRPFIELDS).toString());
			String grpUrl = new StringBuffer(String.valueOf(contextRoot))
					.append("/sysmng.initUpdate.do?subSys=console&updateID=updRepGrp&col_SUBSYS=")
					.append(subSys).append("&col_REPID=").append(repID)
					.append("&col_GRPLEVEL=").append(repGrp.GRPLEVEL).toString();
			TreeFolder grpFolder = new TreeFolder(grpCaption, grpUrl, "workspace");
			// The group folder shows both child folders at once, while each child is set not to
			// show its own children.
			grpFolder.setShownAllChildren(true);

			TreeFolder childFolder = new TreeFolder("分组汇总信息", "", "workspace");
			childFolder.setShownAllChildren(false);
			// Both child values end in subSys.repID.grpLevel, the key form that RepGrpSumTree and
			// RepGrpDTTree parse. Only the "14:" and "16:" prefixes tell the two apart.
			childFolder.setValue(new StringBuffer("14:").append(subSys).append(".")
					.append(repID).append(".").append(repGrp.GRPLEVEL).toString());
			grpFolder.insFld(childFolder);

			childFolder = new TreeFolder("分组数据表格", "", "workspace");
			childFolder.setShownAllChildren(false);
			childFolder.setValue(new StringBuffer("16:").append(subSys).append(".")
					.append(repID).append(".").append(repGrp.GRPLEVEL).toString());
			grpFolder.insFld(childFolder);

			folders.add(grpFolder);
		}
		return folders;
	}
}
