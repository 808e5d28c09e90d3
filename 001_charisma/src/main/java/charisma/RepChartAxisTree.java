/*
 * Builds the flat tree items that list one report chart's axis definitions. buildResList splits
 * keyValues into subsystem, report ID and chart number, then reads the axes through
 * ReportResManager. It makes one leaf per axis, and each leaf links to that axis's edit form in
 * the "workspace" target.
 */
package charisma;

import charisma.report.model.ReportResManager;
import charisma.report.tblbean.ST_REPCHARTAXIS;
import charisma.sys.bean.AppSession;
import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;
import charisma.web.util.JspUtil;
import charisma.web.webui.tree.TreeItem;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * 报表图表多轴资源树，keyValues格式为subSys.repID.chartNo
 */
public class RepChartAxisTree extends ReportTreeBase {
	private AppSession session = null;

	public RepChartAxisTree(HttpServletRequest request, AppSession session) {
		super(request, session);
		this.session = session;
	}

	/**
	 * 取某图表的多轴定义树项
	 */
	public List buildResList(String keyValues) throws CharismaException {
		if (keyValues == null) {
			throw new CharismaException(5, "必须给定报表关键值keyValues!");
		}
		List keyList = StringHelper.splitStr(keyValues, ".");
		// Parts beyond the third are ignored, and a non-numeric report ID or chart number makes
		// Integer.parseInt throw NumberFormatException. Example: "fin.12.3" gives subsystem "fin",
		// report 12, chart 3.
		if (keyList.size() < 3) {
			throw new CharismaException(7,
					"参数keyValues值格式是subSys.repID.chartNo!");
		}
		String subSys = (String) keyList.get(0);
		int repID = Integer.parseInt((String) keyList.get(1));
		int chartNo = Integer.parseInt((String) keyList.get(2));

		List treeItems = new ArrayList();
		List axisList = new ReportResManager(session).getRepChartAxisList(
				subSys, repID, chartNo);
		String contextRoot = JspUtil.getContextRoot();
		for (int i = 0, n = axisList.size(); i < n; i++) {
			ST_REPCHARTAXIS axis = (ST_REPCHARTAXIS) axisList.get(i);
			// The label is AXISNO and AXISTITLE joined by a colon, e.g. "2:Amount"; a null title
			// leaves just "2:".
			String text = JspUtil.htmlFilter(new StringBuffer()
					.append(axis.AXISNO).append(":")
					.append(axis.AXISTITLE == null ? "" : axis.AXISTITLE)
					.toString());
			// The col_ parameters name the axis row by its full key: subsystem, report, chart and
			// axis number.
			String url = new StringBuffer(String.valueOf(contextRoot))
					.append("/sysmng.initUpdate.do?subSys=console&updateID=updRepChartAxis&col_SUBSYS=")
					.append(subSys).append("&col_REPID=").append(repID)
					.append("&col_CHARTNO=").append(chartNo)
					.append("&col_AXISNO=").append(axis.AXISNO).toString();
			treeItems.add(new TreeItem(text, "", url, "workspace"));
		}
		return treeItems;
	}
}
