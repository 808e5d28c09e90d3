<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="java.util.List,charisma.sys.bean.AppSession,charisma.sys.db.DBOpUtil,charisma.sysmng.sysres.tblbean.ST_SYSPARAM,charisma.web.util.JspUtil" %>
<%
  // The entry page of the system parameters (initSysParamAdmin): entry=console for the console's
  // administrators, entry=sysmng for the system's own. Its form posts a parameter to add to
  // sysmng.sysParamAdmin.do (SysParamAdmin.insertSysParam), which comes back here with its message.
  boolean console = "console".equals(request.getParameter("entry"));
  String msg = request.getParameter("sysmngActionMessage");
  AppSession appSession = JspUtil.createAppSession(request);
  List params = new DBOpUtil(null, "sysmng", appSession).select(new ST_SYSPARAM(), null, "SUBSYS,PARAMNAME");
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
<% if (msg != null) { %>
<pre class="msg"><%= JspUtil.htmlFilter(msg, false) %></pre>
<% } %>
<form method="post" action="<%= JspUtil.getContextRoot() %>/sysmng.sysParamAdmin.do">
<input type="hidden" name="entry" value="<%= console ? "console" : "sysmng" %>"/>
子系统<input type="text" name="col_SUBSYS"/> 参数<input type="text" name="col_PARAMNAME"/> 值<input type="text" name="col_PARAMVALUE"/>
说明<input type="text" name="col_PARAMDESC"/> 缓存<select name="col_ISCACHE"><option value="0">否</option><option value="1">是</option></select>
<input type="submit" value="添加参数"/>
</form>
</body>
</html>
