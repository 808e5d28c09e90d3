<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="java.util.List,charisma.sys.common.StringHelper,charisma.web.util.JspUtil,charisma.web.util.RequestUtil" %>
<%
  // The report guide after setCnd: the condition it composed (request attribute repCnd), and the
  // order rows that go on to setOrderBy with the tables, columns and condition.
  String repCnd = (String) request.getAttribute("repCnd");
  String[] keep = { "subSys", "repTbls", "repCols" };
  List cols = StringHelper.splitStr(RequestUtil.getParamValue(request, "repCols"), ",", true, true);
%>
<html>
<head><title>报表向导：条件</title></head>
<body>
<p>条件：<code><%= JspUtil.htmlFilter(repCnd, false) %></code></p>
<form method="post" action="<%= JspUtil.getContextRoot() %>/sysmng.setOrderBy.do">
<% for (int i = 0; i < keep.length; i++) { %>
<input type="hidden" name="<%= keep[i] %>" value="<%= JspUtil.htmlFilter(RequestUtil.getParamValue(request, keep[i]), false) %>"/>
<% } %>
<input type="hidden" name="repCnd" value="<%= JspUtil.htmlFilter(repCnd, false) %>"/>
<table>
<tr><th>排序列</th><th>顺序</th></tr>
<% for (int n = 0; n < 2; n++) { %>
<tr><td><select name="sortColName"><option value=""></option>
<% for (int i = 0; i < cols.size(); i++) { %><option value="<%= JspUtil.htmlFilter((String) cols.get(i), false) %>"><%= JspUtil.htmlFilter((String) cols.get(i), false) %></option><% } %>
</select></td>
<td><select name="sortType"><option value="ASC">ASC</option><option value="DESC">DESC</option></select></td></tr>
<% } %>
</table>
<input type="submit" value="下一步"/>
</form>
</body>
</html>
