/*
 * Lists the data table sections of one report group level as flat tree items. buildResList splits
 * keyValues into subsystem, report ID and group level, then reads the ST_REPGRPDT rows through
 * ReportResManager. It makes one leaf per row, captioned by its DTTYPE and linked to that row's
 * edit form in the "workspace" target.
 */
package charisma;

import charisma.report.model.ReportResManager;
import charisma.report.tblbean.ST_REPGRPDT;
import charisma.sys.bean.AppSession;
import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;
import charisma.web.util.JspUtil;
import charisma.web.webui.tree.TreeItem;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * 报表分组数据表格树，每个分组数据表格一个树项。
 */
public class RepGrpDTTree extends ReportTreeBase {
	private AppSession session = null;

	/** 分组数据表格类型1至6的名称 */
	private static final String[] DT_TYPE_NAMES = {"标题", "表头", "表尾", "统计",
		"明细表头", "明细表尾"};

	public RepGrpDTTree(HttpServletRequest request, AppSession session) {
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
		// Parts after the third are ignored, and a non-numeric report ID or group level makes
		// Integer.parseInt throw NumberFormatException.
		if (keyParts.size() < 3) {
			throw new CharismaException(7, "参数keyValues值格式是subSys.repID.grpLevel!");
		}
		String subSys = (String) keyParts.get(0);
		int repID = Integer.parseInt((String) keyParts.get(1));
		int grpLevel = Integer.parseInt((String) keyParts.get(2));

		List treeItems = new ArrayList();
		List grpDTList = new ReportResManager(this.session).getRepGrpDTList(subSys, repID, grpLevel);
		String contextRoot = JspUtil.getContextRoot();
		for (int i = 0, n = grpDTList.size(); i < n; i++) {
			ST_REPGRPDT grpDT = (ST_REPGRPDT) grpDTList.get(i);
			int dtType = grpDT.DTTYPE.intValue();
			// DTTYPE 1 to 6 maps to index 0 to 5 of DT_TYPE_NAMES, so 4 gives the fourth name; any
			// other type, such as 9, shows as "9".
			String caption = (dtType >= 1 && dtType <= DT_TYPE_NAMES.length)
					? DT_TYPE_NAMES[dtType - 1] : String.valueOf(dtType);
			StringBuffer sbLink = new StringBuffer(String.valueOf(contextRoot))
					.append("/sysmng.initUpdate.do?subSys=console&updateID=updRepGrpDT&col_SUBSYS=")
					.append(subSys);
			sbLink.append("&col_REPID=").append(repID);
			sbLink.append("&col_GRPLEVEL=").append(grpLevel);
			// DTTYPE completes the row's key after subsystem, report and group level.
			sbLink.append("&col_DTTYPE=").append(grpDT.DTTYPE);
			treeItems.add(new TreeItem(JspUtil.htmlFilter(caption), "",
					sbLink.toString(), "workspace"));
		}
		return treeItems;
	}
}
