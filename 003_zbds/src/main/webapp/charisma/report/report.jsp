<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="java.util.*,charisma.RepParamsMapper,charisma.report.tblbean.ST_REPCHECK,charisma.sys.bean.AppSession,charisma.sys.exception.CharismaException,charisma.web.common.URLHelper,charisma.web.report.ReportOutput,charisma.web.report.ReportOutputFactory,charisma.web.report.data.RepInfo,charisma.web.report.data.RepParams,charisma.web.report.data.RepResult,charisma.web.report.datasource.RepResultProvider,charisma.web.report.output.RepCndBand,charisma.web.report.output.RepFuncMenu,charisma.web.report.util.RepCndUtil,charisma.web.report.util.RepInfoProvider,charisma.web.report.util.ReportUtil,charisma.web.util.JspUtil,charisma.web.util.RequestUtil" %>
<%
  // The report page that sysmng.report.do forwards to:
  //   sysmng.report.do?subSys=S&repID=N[&selCndID=C&cnd_C=V...][&isQuery=1][&isShowCnd=0][&toPageNo=P][&perRows=R][&dispType=D][&isRealTime=1]
  // It shows the report's function menu (ST_REPFUNC rows and the system functions) and the
  // condition band in the form repForm that the functions set and send, and, once queried
  // (isQuery=1, no band, or a report without conditions), the report's HTML inside that form with
  // links to its other pages, to its Excel and HTML export and to its checks (ST_REPCHECK).
  AppSession appSession = JspUtil.createAppSession(request);
  String contextRoot = JspUtil.getContextRoot();
  String subSys = RequestUtil.getParamValue(request, "subSys");
  int repID = Integer.parseInt(RequestUtil.getParamValue(request, "repID"));
  boolean showCnd = !"0".equals(RequestUtil.getParamValue(request, "isShowCnd"));
  boolean query = !showCnd || "1".equals(request.getParameter("isQuery"));
  String isSrEdit = RequestUtil.getParamValue(request, "isSrEdit");
  String backActURL = RequestUtil.getParamValue(request, "backActURL");
  if (backActURL == null) backActURL = RequestUtil.getParamValue(request, "callerPageURL");
  int dispType = 0;
  String cndHtml = "";
  String repHtml = "";
  boolean realTimeCbx = false;
  String menuHtml = "";
  StringBuffer pages = new StringBuffer();
  StringBuffer links = new StringBuffer();
  // this request's parameters but the page's own and the report form's row fields, for the page,
  // export and check links
  StringBuffer reqParams = new StringBuffer();
  for (Enumeration names = request.getParameterNames(); names.hasMoreElements();) {
    String name = (String) names.nextElement();
    if (name.equals("toPageNo") || name.equals("isQuery") || name.equals("subSys") || name.equals("repID")) continue;
    if (name.startsWith("col_") || name.startsWith("orig_") || name.startsWith("sr_")) continue;
    String[] values = request.getParameterValues(name);
    for (int i = 0; i < values.length; i++) {
      reqParams.append("&").append(name).append("=").append(URLHelper.urlEncode(values[i], true));
    }
  }
  String repURL = "?subSys=" + URLHelper.urlEncode(subSys, true) + "&repID=" + repID;
  String error = null;
  try {
    RepInfo repInfo = new RepInfoProvider(request, appSession).getRepInfo(subSys, repID);
    dispType = ReportUtil.getRepDispType(request, repInfo.getReport(), new RepParams());
    realTimeCbx = ReportUtil.isRealTimeCbx(repInfo, dispType, appSession);
    RepResult rep = null;
    String[] cndIDs = RepCndUtil.getReqSelCndIDArr(request);
    List cndValues = RepCndUtil.getReqCndValueList(request, cndIDs);
    if (showCnd) {
      RepCndBand band = new RepCndBand(request, subSys, repID, cndIDs, appSession);
      cndHtml = band.output();
      if (!band.isHasDispCnd()) query = true;
    }
    if (query) {
      Map params = new HashMap();
      String[] keys = {"toPageNo", "perRows", "dispType"};
      for (int i = 0; i < keys.length; i++) {
        if (request.getParameter(keys[i]) != null) params.put(keys[i], request.getParameter(keys[i]));
      }
      rep = new RepResultProvider(appSession).getRepResult(request, repInfo, cndIDs, cndValues,
          RepParamsMapper.parseRepParams(params));
      // the conditions of the user's own band are remembered once the query has come back; a tab
      // page or a link with isShowCnd=0 sends another's values, which are not his
      if (showCnd && repInfo.getReport().ISREMCND.intValue() == 1) RepCndUtil.handleRepCndRem(request, subSys, repID, true, appSession);
      ReportOutput repOut = new ReportOutputFactory(appSession).createReportOutput(request, rep);
      repHtml = repOut.output();
      // links to the first, previous, next and last pages: this request again with another toPageNo
      int perRows = repOut.getPerRows(), pageNo = repOut.getPageNo();
      int pageCount = perRows > 0 ? (repOut.getTotalRows() + perRows - 1) / perRows : 1;
      if (pageCount > 1) {
        String url = contextRoot + "/sysmng.report.do" + repURL + "&isQuery=1" + reqParams;
        int[] targets = {1, pageNo - 1, pageNo + 1, pageCount};
        String[] labels = {"首页", "上一页", "下一页", "末页"};
        pages.append("第").append(pageNo).append("/").append(pageCount).append("页，共").append(repOut.getTotalRows()).append("条");
        for (int i = 0; i < targets.length; i++) {
          pages.append(" ");
          if (targets[i] < 1 || targets[i] > pageCount || targets[i] == pageNo) {
            pages.append(labels[i]);
          } else {
            pages.append("<a href=\"").append(JspUtil.htmlFilter(url + "&toPageNo=" + targets[i]))
                .append("\">").append(labels[i]).append("</a>");
          }
        }
      }
      // the shown page exported as Excel or HTML, and checked by each check of the report
      String pageParams = repURL + reqParams + "&toPageNo=" + pageNo + "&perRows=" + perRows + "&userPerRows=" + perRows;
      String[][] exports = {{"1", "导出Excel"}, {"3", "导出HTML"}};
      for (int i = 0; i < exports.length; i++) {
        links.append(" <a href=\"").append(JspUtil.htmlFilter(contextRoot + "/sysmng.repExport.do" + pageParams
            + "&exportType=" + exports[i][0])).append("\">").append(exports[i][1]).append("</a>");
      }
      List checks = repInfo.getRepCheckList();
      for (int i = 0; checks != null && i < checks.size(); i++) {
        ST_REPCHECK check = (ST_REPCHECK) checks.get(i);
        links.append(" <a href=\"").append(JspUtil.htmlFilter(contextRoot + "/sysmng.repRstCheck.do" + pageParams
            + "&checkID=" + URLHelper.urlEncode(check.CHECKID, true))).append("\">")
            .append(JspUtil.htmlFilter(check.CHECKDESC == null ? check.CHECKID : check.CHECKDESC)).append("</a>");
      }
    }
    menuHtml = new RepFuncMenu(request, rep, repInfo, true, true, backActURL != null, appSession).output();
  } catch (CharismaException e) {
    error = e.getMessage();
  }
%>
<html>
<head><title>Report</title>
<script src="<%= contextRoot %>/charisma/syspub/pubutil.js"></script>
<script src="<%= contextRoot %>/charisma/treeres/webtree.js"></script>
<script src="<%= contextRoot %>/charisma/report/report.js"></script>
</head>
<body>
<form name="repForm" method="post" action="<%= contextRoot %>/sysmng.report.do" onsubmit="Report.submitRepForm(); return false;">
<input type="hidden" name="subSys" value="<%= JspUtil.htmlFilter(subSys) %>"/>
<input type="hidden" name="repID" value="<%= repID %>"/>
<input type="hidden" name="isQuery" value="1"/>
<input type="hidden" name="dispType" value="<%= dispType %>"/>
<input type="hidden" name="isSrEdit" value="<%= isSrEdit == null ? "0" : JspUtil.htmlFilter(isSrEdit) %>"/>
<% if (backActURL != null) { %>
<input type="hidden" name="backActURL" value="<%= JspUtil.htmlFilter(backActURL) %>"/>
<% } %>
<% if (!showCnd) { %>
<input type="hidden" name="isShowCnd" value="0"/>
<%   String[] cndIDs = request.getParameterValues("selCndID");
     for (int i = 0; cndIDs != null && i < cndIDs.length; i++) { %>
<input type="hidden" name="selCndID" value="<%= JspUtil.htmlFilter(cndIDs[i]) %>"/>
<%   }
     for (Enumeration names = request.getParameterNames(); names.hasMoreElements();) {
       String name = (String) names.nextElement();
       if (name.startsWith("cnd_")) { %>
<input type="hidden" name="<%= JspUtil.htmlFilter(name) %>" value="<%= JspUtil.htmlFilter(request.getParameter(name)) %>"/>
<%     }
     }
   } %>
<%= menuHtml %>
<% if (realTimeCbx) { %>
<label><input type="checkbox" name="isRealTime" value="1"<%= ReportUtil.isRealTimeData(request) ? " checked" : "" %>/>实时数据</label>
<% } %>
<% if (showCnd) { %>
<%= cndHtml %>
<input type="submit" value="查询"/>
<% } %>
<% if (error != null) { %>
<pre class="error"><%= JspUtil.htmlFilter(error, false) %></pre>
<% } %>
<div id="report"><%= repHtml %></div>
<div id="pages"><%= pages %></div>
<div id="links"><%= links %></div>
</form>
</body>
</html>
