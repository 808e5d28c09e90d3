<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="charisma.web.util.JspUtil,charisma.web.util.RequestUtil" %>
<%
  // The report guide after setOrderBy: the order it composed (request attribute repOrderBy), and
  // the group-by columns that go on to setGroupBy with what the guide has so far; the columns may
  // be turned into aggregates here (SUM(EMP.SAL)).
  String repOrderBy = (String) request.getAttribute("repOrderBy");
  String[] keep = { "subSys", "repTbls", "repCnd" };
%>
<html>
<head><title>报表向导：排序</title></head>
<body>
<p>排序：<code><%= JspUtil.htmlFilter(repOrderBy, false) %></code></p>
<form method="post" action="<%= JspUtil.getContextRoot() %>/sysmng.setGroupBy.do">
<% for (int i = 0; i < keep.length; i++) { %>
<input type="hidden" name="<%= keep[i] %>" value="<%= JspUtil.htmlFilter(RequestUtil.getParamValue(request, keep[i]), false) %>"/>
<% } %>
<input type="hidden" name="repOrderBy" value="<%= JspUtil.htmlFilter(repOrderBy, false) %>"/>
<p>数据列：<input type="text" name="repCols" size="60" value="<%= JspUtil.htmlFilter(RequestUtil.getParamValue(request, "repCols"), false) %>"/></p>
<p>分组列（逗号分隔，可空）：<input type="text" name="repGroupBy" size="60"/></p>
<input type="submit" value="下一步"/>
</form>
</body>
</html>
