<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="charisma.console.web.report.guide.util.RepGuideUtil,charisma.web.util.JspUtil,charisma.web.util.RequestUtil" %>
<%
  // The report guide after setGroupBy with a group-by: the having rows, which go on to setHaving
  // (and from there to initSQL) with what the guide has so far.
  String[] keep = { "subSys", "repTbls", "repCols", "repCnd", "repOrderBy", "repGroupBy" };
  String operTags = new RepGuideUtil(JspUtil.createAppSession(request)).getCndOperTags("cndOper");
%>
<html>
<head><title>报表向导：分组条件</title></head>
<body>
<p>分组：<code><%= JspUtil.htmlFilter(RequestUtil.getParamValue(request, "repGroupBy"), false) %></code></p>
<form method="post" action="<%= JspUtil.getContextRoot() %>/sysmng.setHaving.do">
<% for (int i = 0; i < keep.length; i++) { %>
<input type="hidden" name="<%= keep[i] %>" value="<%= JspUtil.htmlFilter(RequestUtil.getParamValue(request, keep[i]), false) %>"/>
<% } %>
<table>
<tr><th>(</th><th>表达式</th><th>运算</th><th>值</th><th>)</th><th>连接</th></tr>
<% for (int n = 0; n < 2; n++) { %>
<tr><td><select name="preBracket"><option value=""></option><option value="(">(</option></select></td>
<td><input type="text" name="cndColName"/></td>
<td><%= operTags %></td>
<td><input type="text" name="cndVal"/></td>
<td><select name="postBracket"><option value=""></option><option value=")">)</option></select></td>
<td><select name="cndLogic"><option value="AND">AND</option><option value="OR">OR</option></select></td></tr>
<% } %>
</table>
<input type="submit" value="下一步"/>
</form>
</body>
</html>
