<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="java.util.List,charisma.sysmng.sysres.model.EJBInfoManager,charisma.sysmng.sysres.tblbean.ST_EJBINFO,charisma.web.util.JspUtil" %>
<%
  // The entry page of the EJB interfaces (initEJBInfoAdmin): entry=console for the console's
  // administrators, entry=sysmng for the system's own.
  boolean console = "console".equals(request.getParameter("entry"));
  List ejbs = new EJBInfoManager(JspUtil.createAppSession(request)).getAllEJBInfo();
%>
<html>
<head><title>EJB接口</title></head>
<body>
<h3><%= console ? "开发控制台" : "系统管理" %>：EJB接口</h3>
<table>
<tr><th>子系统</th><th>远程接口</th><th>Home接口</th><th>JNDI名</th><th>说明</th></tr>
<% for (int i = 0; i < ejbs.size(); i++) {
     ST_EJBINFO e = (ST_EJBINFO) ejbs.get(i); %>
<tr><td><%= JspUtil.htmlFilter(e.SUBSYS, false) %></td><td><%= JspUtil.htmlFilter(e.REMOTE, false) %></td>
<td><%= JspUtil.htmlFilter(e.HOME, false) %></td><td><%= JspUtil.htmlFilter(e.EJBJNDI, false) %></td><td><%= JspUtil.htmlFilter(e.REMARK, false) %></td></tr>
<% } %>
</table>
</body>
</html>
