<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="java.util.List,charisma.sysmng.sysres.model.SubSysResManager,charisma.sysmng.sysres.tblbean.ST_SUBSYS,charisma.web.util.JspUtil" %>
<%
  // The entry page of the subsystem resources (initSubSysResAdmin): entry=console for the
  // console's administrators, entry=sysmng for the system's own.
  boolean console = "console".equals(request.getParameter("entry"));
  List subSyses = new SubSysResManager(JspUtil.createAppSession(request)).getAllSubSysObjs(true);
%>
<html>
<head><title>子系统资源</title></head>
<body>
<h3><%= console ? "开发控制台" : "系统管理" %>：子系统资源</h3>
<table>
<tr><th>子系统</th><th>说明</th><th>数据库资源</th><th>列信息子系统</th></tr>
<% for (int i = 0; i < subSyses.size(); i++) {
     ST_SUBSYS s = (ST_SUBSYS) subSyses.get(i); %>
<tr><td><%= JspUtil.htmlFilter(s.SUBSYS, false) %></td><td><%= JspUtil.htmlFilter(s.SYSDESC, false) %></td>
<td><%= JspUtil.htmlFilter(s.DBRESID, false) %></td><td><%= JspUtil.htmlFilter(s.COLINFOSUBSYS, false) %></td></tr>
<% } %>
</table>
</body>
</html>
