<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="java.util.List,charisma.console.sysres.model.SubSysResAdmin,charisma.sys.bean.AppSession,charisma.sys.exception.CharismaException,charisma.sysmng.sysres.model.SubSysResManager,charisma.sysmng.sysres.tblbean.ST_SUBSYS,charisma.web.util.JspUtil" %>
<%!
  // a field left empty is stored as NULL
  static String field(HttpServletRequest request, String name) {
    String value = request.getParameter(name);
    return value == null || value.trim().length() == 0 ? null : value;
  }
%>
<%
  // The entry page of the subsystem resources (initSubSysResAdmin): entry=console for the
  // console's administrators, entry=sysmng for the system's own. Its forms post back here a
  // subsystem to add (SubSysResAdmin.insertSubSys) or to delete (deleteSubSys).
  request.setCharacterEncoding("UTF-8");
  boolean console = "console".equals(request.getParameter("entry"));
  String self = JspUtil.getContextRoot() + "/charisma/sysmng/subsys/subSysResAdmin.jsp?entry=" + (console ? "console" : "sysmng");
  AppSession appSession = JspUtil.createAppSession(request);
  String msg = null;
  if ("POST".equals(request.getMethod())) {
    SubSysResAdmin admin = new SubSysResAdmin(appSession);
    try {
      if ("delete".equals(request.getParameter("op"))) {
        admin.deleteSubSys(request.getParameter("SUBSYS"));
        msg = "已删除子系统" + request.getParameter("SUBSYS");
      } else {
        ST_SUBSYS s = new ST_SUBSYS();
        s.SUBSYS = field(request, "SUBSYS");
        s.SYSDESC = field(request, "SYSDESC");
        s.DBRESID = field(request, "DBRESID");
        s.COLINFOSUBSYS = field(request, "COLINFOSUBSYS");
        admin.insertSubSys(s);
        msg = "已添加子系统" + s.SUBSYS;
      }
    } catch (CharismaException e) {
      msg = e.getMessage();
    }
  }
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
<td><form method="post" action="<%= self %>"><input type="hidden" name="op" value="delete"/>
<input type="hidden" name="SUBSYS" value="<%= JspUtil.htmlFilter(s.SUBSYS, false) %>"/><input type="submit" value="删除"/></form></td></tr>
<% } %>
</table>
<% if (msg != null) { %>
<pre class="msg"><%= JspUtil.htmlFilter(msg, false) %></pre>
<% } %>
<form method="post" action="<%= self %>">
子系统<input type="text" name="SUBSYS"/> 说明<input type="text" name="SYSDESC"/>
数据库资源<input type="text" name="DBRESID"/> 列信息子系统<input type="text" name="COLINFOSUBSYS"/>
<input type="submit" value="添加子系统"/>
</form>
</body>
</html>
