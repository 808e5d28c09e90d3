<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="java.util.List,charisma.sys.db.DBOpUtil,charisma.sysmng.sysres.tblbean.ST_SYSPARAM,charisma.web.util.JspUtil" %>
<%
  // The entry page of the system parameters (initSysParamAdmin): entry=console for the console's
  // administrators, entry=sysmng for the system's own.
  boolean console = "console".equals(request.getParameter("entry"));
  List params = new DBOpUtil(null, "sysmng", JspUtil.createAppSession(request)).select(new ST_SYSPARAM(), null, "SUBSYS,PARAMNAME");
%>
<html>
<head><title>系统参数</title></head>
<body>
<h3><%= console ? "开发控制台" : "系统管理" %>：系统参数</h3>
<table>
<tr><th>子系统</th><th>参数</th><th>值</th><th>说明</th></tr>
<% for (int i = 0; i < params.size(); i++) {
     ST_SYSPARAM p = (ST_SYSPARAM) params.get(i); %>
<tr><td><%= JspUtil.htmlFilter(p.SUBSYS, false) %></td><td><%= JspUtil.htmlFilter(p.PARAMNAME, false) %></td>
<td><%= JspUtil.htmlFilter(p.PARAMVALUE, false) %></td><td><%= JspUtil.htmlFilter(p.PARAMDESC, false) %></td></tr>
<% } %>
</table>
</body>
</html>
