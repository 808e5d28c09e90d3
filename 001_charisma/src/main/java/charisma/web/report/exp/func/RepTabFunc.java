/*
 * Builds the HTML for the tab-strip expression functions, which show subreports as tabs above or
 * to the left of the report. repTab and repLeftTab check that parameters exist and call buildTab
 * with tab position 1 or 3. buildTab reads the subreport resource IDs, the initial tab ID and the
 * row limit, gets the permitted tab items from getTabItems and renders the strip with TabUI.
 * buildTabContents then writes one div per tab, in the same order as the tab pages, so div i
 * belongs to tab i. The initial tab and tabs marked visible embed nested subreport output; other
 * tabs carry a URL from getSubRepHtml instead.
 */
package charisma.web.report.exp.func;

import charisma.ReportUrlBuilder;
import charisma.ChartSubRep;
import charisma.report.model.ReportResManager;
import charisma.report.tblbean.ST_REPORT;
import charisma.report.tblbean.ST_SUBREP;
import charisma.sys.bean.AppSession;
import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;
import charisma.sys.util.SecurityProxy;
import charisma.web.report.data.RepInfo;
import charisma.web.report.data.RepResult;
import charisma.web.report.exp.RepExpParams;
import charisma.web.report.util.ReportUtil;
import charisma.web.webui.util.TabPage;
import charisma.web.webui.util.TabUI;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 解析表达式中的选项卡函数
 * ：repLeftTab(subRepResIDs,initResID,rowPages),
 * repTab(subRepResIDs,initResID,rowPages)
 */
public class RepTabFunc {
	/**
	 * Pairs a subreport with whether its content is rendered into the page at once or left to load
	 * later.
	 */
	private class TabItem {
		private ST_SUBREP subRep = null;// 对应的子报表
		private boolean visible = true;// 是否显示该选项卡对应的内容

		public TabItem() {
		}

		public TabItem(ST_SUBREP subRep, boolean visible) {
			this.subRep = subRep;
			this.visible = visible;
		}

		/**
		 * 返回是否显示该选项卡内容
		 */
		public boolean isVisible() {
			return this.visible;
		}

		/**
		 * 设置对应的子报表
		 */
		public void setSubRep(ST_SUBREP subRep) {
			this.subRep = subRep;
		}

		/**
		 * 设置是否显示内容
		 */
		public void setVisible(boolean visible) {
			this.visible = visible;
		}

		/**
		 * 返回对应的子报表
		 */
		public ST_SUBREP getSubRep() {
			return this.subRep;
		}
	}

	/**
	 * 返回界面上选项卡对应的对象列表
	 */
	private List getTabItems(RepResult result, String srResIDs, AppSession appSession) throws CharismaException {
		List tabItems = new ArrayList();
		RepInfo repInfo = result.getRepInfo();
		Map subRepMap = repInfo.getSubRepMap();
		// Entries are comma-separated, and each entry may add a space-separated display flag; for
		// example "sr1 0,sr2" gives sr1 hidden and sr2 with its default visibility.
		List srResIDList = StringHelper.splitStr(srResIDs, ",", true, true);
		int cnt = srResIDList.size();
		for (int i = 0; i < cnt; i++) {
			List itemInfoList = StringHelper.splitStr((String) srResIDList.get(i), " ", true, true);
			String srResID = (String) itemInfoList.get(0);// 子报表资源标识
			// The map lookup is case-sensitive, so a resource ID in the wrong case fails and
			// throws.
			ST_SUBREP subRep = (ST_SUBREP) subRepMap.get(srResID);
			if (subRep == null) {
				// 查找失败，说明表达式中指定了不存在的子报表(资源标识区分大小写)
				throw new CharismaException(7,"报表" + repInfo.getSubSys() + "." + repInfo.getRepID() + "中，不存在资源标识为" + srResID + "的子报表信息，注意资源标识大小写敏感!");
			}
			
			// 判断权限
			if (!subRep.SUBSYS.equals(subRep.SRSUBSYS) || subRep.REPID.intValue() != subRep.SRREPID.intValue()) {// 子报表引用了其他报表
				// 判断报表权限
				ReportResManager resMgr = new ReportResManager(appSession);
				ST_REPORT rep = resMgr.getReport(subRep.SRSUBSYS, subRep.SRREPID);
				// In frame preview the referenced report is still loaded, but no permission check
				// is made.
				if (!result.getRepParams().isFramePreview()) {// 非框架预览时才检查权限
					SecurityProxy security = new SecurityProxy(appSession);
					if (!security.hasRepPermission(appSession.getCurUserID(), rep)) {// 没有权限，跳过
						continue;
					}
				}
			}

			boolean visible = true;// 是否显示
			// A flag of "0" hides the content and "1" shows it; any other value falls back to the
			// subreport default.
			if (itemInfoList.size() > 1) {// 选项卡同时指定了是否显示内容
				if (String.valueOf(itemInfoList.get(1)).equals("0")) {
					visible = false;
				} else if (String.valueOf(itemInfoList.get(1)).equals("1")) {
					visible = true;
				} else {// 其他无效值，以默认值为准
					// 以子报表配置的默认值为准
					if (subRep.SUBSYS.equals(subRep.SRSUBSYS) && subRep.REPID.intValue() == subRep.SRREPID.intValue() && subRep.CNDSOURCE.intValue() == 2) {// 子报表即本报表且条件来源为2时显示
						visible = true;
					} else {
						visible = false;
					}
				}
			} else {// 选项卡没有指定是否显示内容
				// 以子报表配置的默认值为准
				if (subRep.SUBSYS.equals(subRep.SRSUBSYS) && subRep.REPID.intValue() == subRep.SRREPID.intValue() && subRep.CNDSOURCE.intValue() == 2) {// 子报表即本报表且条件来源为2时显示
					visible = true;
				} else {
					visible = false;
				}
			}

			TabItem tabItem = new TabItem(subRep, visible);
			tabItems.add(tabItem);
		}

		return tabItems;
	}

	/**
	 * 获取子报表的Html代码（用于不要求首先显示给用户的选项卡内容，针对嵌套显示的子报表)
	 */
	private String getSubRepHtml(HttpServletRequest request, RepResult dataResult, RepExpParams params, ST_SUBREP subRep, AppSession appSession) throws CharismaException {
		String subRepHtml = null;// 子报表展示的html代码

		ChartSubRep nestedParams = new ChartSubRep(subRep, appSession);
		
		// 获取查询结果的当前行号
		int iRowNum = params.getCurRow();
		// The row is chosen in this order: the current row, or the group end row inside a group
		// band, then the end row, then the last row of the first query result. For example,
		// current row -1, no group band, end row -1 and 10 result rows give row 9.
		if (params.isGrpBand()) {// 分组子带区域
			iRowNum = params.getGrpEndRow();
		} 
		if (iRowNum < 0) {
			iRowNum = params.getEndRow();
		}
		if (iRowNum < 0) {
			iRowNum = dataResult.getQueryResult()[0].size() - 1;
		}
		
		// The nested subreport's conditions are resolved from the data on the chosen row.
		nestedParams.parse(request, dataResult, iRowNum);
		
		// 加载配置信息：子报表及按当前行解析出的条件，以及子报表的显示设定
		String subSys = nestedParams.getSubSys();// 子报表所属子系统
		int repId = nestedParams.getRepId();// 子报表标识
		String[] cndIds = nestedParams.getCndIds();// 子报表的条件标识
		List cndValues = nestedParams.getCndValues();// 条件标识对应的值
		int dispType = nestedParams.getDispType();// 显示类型
		int chartNo = nestedParams.getChartNo();// 图形序号
		boolean chgColor = nestedParams.isChgColor();// 是否变换颜色
		int minDispRows = nestedParams.getMinDispRows();// 最少显示行数

		ReportUrlBuilder nestedOptions = new ReportUrlBuilder(subSys, repId);
		nestedOptions.setSelCndIds(cndIds);
		// The condition values are read by the same index as the condition IDs, so both must come
		// back from parse in matching order.
		for (int k = 0; k < cndIds.length; k++) {
			nestedOptions.putCnd(cndIds[k], cndValues.get(k));
		}
		nestedOptions.setChartNo(chartNo);
		nestedOptions.setChangeColor(chgColor);
		nestedOptions.setDispType(dispType);
		nestedOptions.setMinDispRows(minDispRows);
		nestedOptions.setPreview(ReportUtil.isPreview(request));
		
		// The return value is the subreport URL built from these options, not rendered HTML.
		subRepHtml = nestedOptions.toUrl();
		return subRepHtml;
	}

	/**
	 * 构造选项卡内容
	 */
	private String buildTab(HttpServletRequest request, RepResult dataResult, RepExpParams params, List funcParams, int direction, AppSession appSession) throws CharismaException {
		// The caller has already checked that this first parameter exists; it is cast directly to
		// String.
		String srResIDs = (String) funcParams.get(0);// 选项卡所需子报表资源标识列表，由,分隔
		String initResID = "";// 初始显示的选项卡对应的子报表的资源标识
		if (funcParams.size() > 1) {
			initResID = String.valueOf(funcParams.get(1));
		}
		int rowPages = 0;// 选项卡可以显示的最大行数
		if (funcParams.size() > 2) {
			// A non-numeric third parameter makes parseInt throw NumberFormatException.
			rowPages = Integer.parseInt(String.valueOf(funcParams.get(2)));
		}

		StringBuffer buf = new StringBuffer();

		TabUI tabui = new TabUI(request);// 选项卡界面
		tabui.setOutputType(1);// 设置多个选项卡的时候以行展示选项卡
		if (rowPages > 0) {
			tabui.setRowPages(rowPages);
		}

		List tabPageList = null;// 子报表选项卡信息
		List tabItems = null;// 需要显示的选项卡
		int initIndex = -1;// 初始时选中的选项卡
		tabPageList = new ArrayList();
		tabItems = getTabItems(dataResult, srResIDs, appSession);
		int cnt = tabItems.size();
		for (int i = 0; i < cnt; i++) {
			TabItem tabItem = (TabItem) tabItems.get(i);
			// Only the first tab whose SRRESID equals initResID becomes the initial tab.
			if (initIndex == -1 && initResID.length() > 0 && initResID.equals(tabItem.getSubRep().SRRESID)) {
				// 确定初始选中的是哪个选项卡
				initIndex = i;
			}
			tabPageList.add(new TabPage(tabItem.getSubRep().SRRESDESC));
		}
		tabui.setClickJsFuncName("Report.clickTabPage");

		tabui.setTabPageList(tabPageList);
		tabui.setTabPos(direction);// 初始时选项卡的界面展示方式
		// With no initial ID, or no match, the first tab is selected; this also happens when there
		// are no tab items.
		if (initIndex == -1) {// 置为默认值
			initIndex = 0;
		}
		tabui.setInitPage(initIndex);
		String tabHtml = tabui.output();
		
		// 子报表内容(注意，展示的始终为子报表而不是变量)
		String repHtml = buildTabContents(request, dataResult, params, tabItems, initIndex, tabui.getTagIDPrefix(), appSession);

		// 合成选项卡界面。下面只是简单拼接字符串
		if (direction == 3) {// 左侧显示
			// 采用表格布局
			buf.append("\n<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\">").append("\n<tr>\n<td valign=\"top\" height=\"100%\">").append(tabHtml).append("</td>\n<td valign=\"top\">").append(repHtml).append("</td>\n</tr>\n</table>");
		} else {// 上方展示
			buf.append(tabHtml);
			buf.append(repHtml);
		}

		return buf.toString();
	}

	/**
	 * 构造界面上的子报表的选项卡信息
	 */
	private String buildTabContents(HttpServletRequest request, RepResult dataResult, RepExpParams params, List tabItems, int initIndex, String idPrefix, AppSession appSession) throws CharismaException {
		StringBuffer buf = new StringBuffer();
		int cnt = tabItems.size();
		for (int i = 0; i < cnt; i++) {
			TabItem tabItem = (TabItem) tabItems.get(i);
			String additionStyle = "";
			// Only the initially selected tab's div starts out displayed.
			if (i != initIndex) {// 初始状态下，只显示初始选中的选项卡的内容
				additionStyle += " style=\"display:none;\"";
			}
			buf.append("\n<div id=\"").append(idPrefix + "c_" + i).append("\"").append(additionStyle);
			// Hidden, non-initial tabs get isShowRst="0" and the subreport URL to load later.
			// Every other tab is marked isShowRst="1".
			if (i != initIndex && !tabItem.isVisible()) {// 不能够马上显示给用户的选项卡内容
				// 同时加入子报表的Html代码
				buf.append(" isShowRst=\"0\" subRepURL=\"").append(getSubRepHtml(request, dataResult, params, tabItem.getSubRep(), appSession)).append("\"");
			} else {// 马上展示给用户的内容
				buf.append(" isShowRst=\"1\"");
			}
			buf.append(">");
			// 展示对应的子报表内容
			if (i == initIndex || tabItem.isVisible()) {
				List subRepResIDList = new ArrayList();
				subRepResIDList.add(tabItem.getSubRep().SRRESID);
				buf.append(new RepExpFunc().nestedRep(request, dataResult, params, subRepResIDList, appSession));
			}
			buf.append("\n</div>");
		}
		return buf.toString();
	}

	/**
	 * 子报表以选项卡的形式展示在界面的左侧
	 */
	public String repLeftTab(HttpServletRequest request, RepResult dataResult, RepExpParams params, List funcParams, AppSession appSession) throws CharismaException {
		if (funcParams.size() == 0) {
			throw new CharismaException(1, "函数repLeftTab没有给定参数srResIDs!");
		}
		// Position 3 puts the tabs on the left.
		String tabHtml = buildTab(request, dataResult, params, funcParams, 3, appSession);
		return tabHtml;
	}

	/**
	 * 子报表以选项卡的形式展示在界面的上方
	 */
	public String repTab(HttpServletRequest request, RepResult dataResult, RepExpParams params, List funcParams, AppSession appSession) throws CharismaException {
		if (funcParams.size() == 0) {
			throw new CharismaException(1, "函数repTab没有给定参数srResIDs!");
		}
		// Position 1 puts the tabs on top.
		String tabHtml = buildTab(request, dataResult, params, funcParams, 1, appSession);
		return tabHtml;
	}

}
