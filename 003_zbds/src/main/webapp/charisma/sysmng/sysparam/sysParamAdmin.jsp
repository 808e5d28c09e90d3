<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="java.util.List,charisma.console.sysres.model.SysParamAdmin,charisma.sys.bean.AppSession,charisma.sys.db.DBOpUtil,charisma.sys.exception.CharismaException,charisma.sysmng.sysres.tblbean.ST_SYSPARAM,charisma.web.util.JspUtil" %>
<%!
  // a field left empty is stored as NULL
  static String field(HttpServletRequest request, String name) {
    String value = request.getParameter(name);
    return value == null || value.trim().length() == 0 ? null : value;
  }
%>
<%
  // The entry page of the system parameters (initSysParamAdmin): entry=console for the console's
  // administrators, entry=sysmng for the system's own. Its form posts back here a parameter to add
  // (SysParamAdmin.insertSysParam).
  request.setCharacterEncoding("UTF-8");
  boolean console = "console".equals(request.getParameter("entry"));
  AppSession appSession = JspUtil.createAppSession(request);
  String msg = null;
  if ("POST".equals(request.getMethod())) {
    ST_SYSPARAM p = new ST_SYSPARAM();
    p.SUBSYS = field(request, "SUBSYS");
    p.PARAMNAME = field(request, "PARAMNAME");
    p.PARAMVALUE = field(request, "PARAMVALUE");
    p.ISCACHE = new Integer(request.getParameter("ISCACHE") != null ? 1 : 0);
    p.PARAMDESC = field(request, "PARAMDESC");
    try {
      new SysParamAdmin(appSession).insertSysParam(p);
      msg = "已添加参数" + p.PARAMNAME;
    } catch (CharismaException e) {
      msg = e.getMessage();
    }
  }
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
<form method="post" action="<%= JspUtil.getContextRoot() %>/charisma/sysmng/sysparam/sysParamAdmin.jsp?entry=<%= console ? "console" : "sysmng" %>">
子系统<input type="text" name="SUBSYS"/> 参数<input type="text" name="PARAMNAME"/> 值<input type="text" name="PARAMVALUE"/>
说明<input type="text" name="PARAMDESC"/> <label><input type="checkbox" name="ISCACHE" value="1"/>缓存</label>
<input type="submit" value="添加参数"/>
</form>
</body>
</html>
