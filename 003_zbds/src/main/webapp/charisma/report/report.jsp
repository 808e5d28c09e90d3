<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="java.util.*,charisma.RepParamsMapper,charisma.sys.bean.AppSession,charisma.sys.exception.CharismaException,charisma.web.common.URLHelper,charisma.web.report.ReportOutput,charisma.web.report.ReportOutputFactory,charisma.web.report.output.RepCndBand,charisma.web.report.util.RepCndUtil,charisma.web.util.JspUtil,charisma.web.util.RequestUtil" %>
<%
  // The report page that sysmng.report.do forwards to:
  //   sysmng.report.do?subSys=S&repID=N[&selCndID=C&cnd_C=V...][&isQuery=1][&isShowCnd=0][&toPageNo=P][&perRows=R][&dispType=D]
  // It shows the condition band in a form that comes back here, and, once queried (isQuery=1, no
  // band, or a report without conditions), the report's HTML with links to its other pages.
  AppSession appSession = JspUtil.createAppSession(request);
  String contextRoot = JspUtil.getContextRoot();
  String subSys = RequestUtil.getParamValue(request, "subSys");
  int repID = Integer.parseInt(RequestUtil.getParamValue(request, "repID"));
  boolean showCnd = !"0".equals(RequestUtil.getParamValue(request, "isShowCnd"));
  boolean query = !showCnd || "1".equals(request.getParameter("isQuery"));
  String cndHtml = "";
  String repHtml = "";
  StringBuffer pages = new StringBuffer();
  String error = null;
  try {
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
      ReportOutput repOut = new ReportOutputFactory(appSession).createReportOutput(request, subSys, repID,
          cndIDs, cndValues, RepParamsMapper.parseRepParams(params));
      repHtml = repOut.output();
      // links to the first, previous, next and last pages: this request again with another toPageNo
      int perRows = repOut.getPerRows(), pageNo = repOut.getPageNo();
      int pageCount = perRows > 0 ? (repOut.getTotalRows() + perRows - 1) / perRows : 1;
      if (pageCount > 1) {
        StringBuffer url = new StringBuffer(contextRoot).append("/sysmng.report.do?isQuery=1&subSys=")
            .append(URLHelper.urlEncode(subSys, true)).append("&repID=").append(repID);
        for (Enumeration names = request.getParameterNames(); names.hasMoreElements();) {
          String name = (String) names.nextElement();
          if (name.equals("toPageNo") || name.equals("isQuery") || name.equals("subSys") || name.equals("repID")) continue;
          String[] values = request.getParameterValues(name);
          for (int i = 0; i < values.length; i++) {
            url.append("&").append(name).append("=").append(URLHelper.urlEncode(values[i], true));
          }
        }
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
    }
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
<% if (showCnd) { %>
<form method="get" action="<%= contextRoot %>/sysmng.report.do">
<input type="hidden" name="subSys" value="<%= JspUtil.htmlFilter(subSys) %>"/>
<input type="hidden" name="repID" value="<%= repID %>"/>
<input type="hidden" name="isQuery" value="1"/>
<%= cndHtml %>
<input type="submit" value="查询"/>
</form>
<% } %>
<% if (error != null) { %>
<pre class="error"><%= JspUtil.htmlFilter(error, false) %></pre>
<% } %>
<div id="report"><%= repHtml %></div>
<div id="pages"><%= pages %></div>
</body>
</html>
