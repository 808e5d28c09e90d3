<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="java.util.List,charisma.sys.bean.AppSession,charisma.sysmng.sysres.model.SubSysResManager,charisma.sysmng.sysres.tblbean.ST_SUBSYS,charisma.web.util.JspUtil" %>
<%
  // The entry page of the subsystem resources (initSubSysResAdmin): entry=console for the
  // console's administrators, entry=sysmng for the system's own. Its forms post a subsystem to add
  // (op insert) or to delete (op delete) to sysmng.subSysResAdmin.do (SubSysResAdmin), which comes
  // back here with its message.
  boolean console = "console".equals(request.getParameter("entry"));
  String entry = console ? "console" : "sysmng";
  String act = JspUtil.getContextRoot() + "/sysmng.subSysResAdmin.do";
  String msg = request.getParameter("sysmngActionMessage");
  AppSession appSession = JspUtil.createAppSession(request);
  List subSyses = new SubSysResManager(appSession).getAllSubSysObjs(true);
%>
<html>
<head><title>子系统资源</title></head>
<body>
<h3><%= console ? "开发控制台" : "系统管理" %>：子系统资源</h3>
<table>
<tr><th>子系统</th><th>说明</th><th>数据库资源</th><th>列信息子系统</th><th></th></tr>
<% for (int i = 0; i < subSyses.size(); i++) {
     ST_SUBSYS s = (ST_SUBSYS) subSyses.get(i); %>
<tr><td><%= JspUtil.htmlFilter(s.SUBSYS, false) %></td><td><%= JspUtil.htmlFilter(s.SYSDESC, false) %></td>
<td><%= JspUtil.htmlFilter(s.DBRESID, false) %></td><td><%= JspUtil.htmlFilter(s.COLINFOSUBSYS, false) %></td>
<td><form method="post" action="<%= act %>"><input type="hidden" name="op" value="delete"/><input type="hidden" name="entry" value="<%= entry %>"/>
<input type="hidden" name="subSys" value="<%= JspUtil.htmlFilter(s.SUBSYS, false) %>"/><input type="submit" value="删除"/></form></td></tr>
<% } %>
</table>
<% if (msg != null) { %>
<pre class="msg"><%= JspUtil.htmlFilter(msg, false) %></pre>
<% } %>
<form method="post" action="<%= act %>">
<input type="hidden" name="op" value="insert"/><input type="hidden" name="entry" value="<%= entry %>"/>
子系统<input type="text" name="col_SUBSYS"/> 说明<input type="text" name="col_SYSDESC"/>
数据库资源<input type="text" name="col_DBRESID"/> 列信息子系统<input type="text" name="col_COLINFOSUBSYS"/>
<input type="submit" value="添加子系统"/>
</form>
</body>
</html>
