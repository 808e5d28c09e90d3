<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="java.util.List,charisma.sys.db.DBOpUtil,charisma.dbop.model.MDBOpResManager,charisma.dbop.tblbean.mdbop.ST_MDBOPRES,charisma.dbop.tblbean.mdbop.ST_MDBOPSUBRES,charisma.dbop.tblbean.mdbop.ST_MDBOPDT,charisma.web.util.JspUtil" %>
<%
  // The master-detail definitions (MDBOpResAdmin) of the subsystem subSys (all when none is given):
  // each with its sub-resources and details, changed and deleted, a detail added or changed; a new
  // one with its sub-resources (rows of them). The definitions are listed by key in console.126.
  String ctx = JspUtil.getContextRoot();
  String subSys = request.getParameter("subSys") == null ? "" : request.getParameter("subSys").trim();
  String msg = request.getParameter("sysmngActionMessage");
  int rows = request.getParameter("rows") == null ? 2 : Integer.parseInt(request.getParameter("rows"));
  ST_MDBOPRES cnd = new ST_MDBOPRES();
  if (subSys.length() > 0) cnd.SUBSYS = subSys;
  List defs = new DBOpUtil(null, "sysmng", JspUtil.createAppSession(request)).select(cnd, null, "SUBSYS,MDBOPID");
  MDBOpResManager mng = new MDBOpResManager(JspUtil.createAppSession(request));
  String action = ctx + "/sysmng.mDBOpResAdmin.do";
  String back = "<input type=\"hidden\" name=\"subSys\" value=\"" + JspUtil.htmlFilter(subSys, false) + "\"/>";
%>
<html>
<head><title>组合维护资源</title></head>
<body>
<h3>开发控制台：组合维护资源</h3>
<% if (msg != null) { %><p class="message"><%= JspUtil.htmlFilter(msg, false) %></p><% } %>
<form method="get" action="mDBOpResAdmin.jsp">子系统 <input type="text" name="subSys" value="<%= JspUtil.htmlFilter(subSys, false) %>"/> <input type="submit" value="查询"/></form>
<table border="1">
<tr><th>子系统</th><th>标识</th><th>说明 / 权限控制 / 系统菜单 / 表单动作 / 后续URL / 业务类性质 / 业务类 / 业务方法</th><th>权限标识</th><th>子资源</th><th>处理内容</th><th></th></tr>
<% for (int i = 0; i < defs.size(); i++) {
     ST_MDBOPRES d = (ST_MDBOPRES) defs.get(i);
     List subs = mng.getMDBOpSubResList(d.SUBSYS, d.MDBOPID);
     List dts = mng.getMDBOpDTList(d.SUBSYS, d.MDBOPID);
     String key = "<input type=\"hidden\" name=\"mDBOpDT_SUBSYS\" value=\"" + JspUtil.htmlFilter(d.SUBSYS, false) + "\"/><input type=\"hidden\" name=\"mDBOpDT_MDBOPID\" value=\"" + JspUtil.htmlFilter(d.MDBOPID, false) + "\"/>"; %>
<tr><td><%= JspUtil.htmlFilter(d.SUBSYS, false) %></td><td><%= JspUtil.htmlFilter(d.MDBOPID, false) %></td>
<td><form method="post" action="<%= action %>"><input type="hidden" name="op" value="update"/><%= back %>
<input type="hidden" name="orig_SUBSYS" value="<%= JspUtil.htmlFilter(d.SUBSYS, false) %>"/><input type="hidden" name="orig_MDBOPID" value="<%= JspUtil.htmlFilter(d.MDBOPID, false) %>"/>
<input type="hidden" name="mDBOp_SUBSYS" value="<%= JspUtil.htmlFilter(d.SUBSYS, false) %>"/><input type="hidden" name="mDBOp_MDBOPID" value="<%= JspUtil.htmlFilter(d.MDBOPID, false) %>"/>
<input type="text" name="mDBOp_RESDESC" value="<%= JspUtil.htmlFilter(d.RESDESC, false) %>"/>
<select name="mDBOp_ISACTRL"><option value="0">否</option><option value="1"<%= d.ISACTRL != null && d.ISACTRL.intValue() == 1 ? " selected" : "" %>>是</option></select>
<select name="mDBOp_ISSYSFMENU"><option value="1">是</option><option value="0"<%= d.ISSYSFMENU != null && d.ISSYSFMENU.intValue() == 0 ? " selected" : "" %>>否</option></select>
<input type="text" name="mDBOp_FORMACTION" value="<%= JspUtil.htmlFilter(d.FORMACTION, false) %>"/>
<input type="text" name="mDBOp_NEXTURL" value="<%= JspUtil.htmlFilter(d.NEXTURL, false) %>"/>
<input type="text" name="mDBOp_BUSICLASSTYPE" size="2" value="<%= d.BUSICLASSTYPE == null ? "" : d.BUSICLASSTYPE.toString() %>"/>
<input type="text" name="mDBOp_BUSICLASS" value="<%= JspUtil.htmlFilter(d.BUSICLASS, false) %>"/>
<input type="text" name="mDBOp_BUSIMETHOD" value="<%= JspUtil.htmlFilter(d.BUSIMETHOD, false) %>"/>
<input type="submit" value="修改"/></form></td>
<td><%= d.PERMISSIONID == null ? "" : d.PERMISSIONID.toString() %></td>
<td><% for (int j = 0; j < subs.size(); j++) { ST_MDBOPSUBRES s = (ST_MDBOPSUBRES) subs.get(j); %>
<%= s.EXECNO %>. <%= JspUtil.htmlFilter(s.SUBRESID, false) %> <%= JspUtil.htmlFilter(s.SUBRESDESC, false) %> (<%= s.DBOPTYPE %>: <%= JspUtil.htmlFilter(s.DBOPSUBSYS, false) %>.<%= JspUtil.htmlFilter(s.DBOPRESID, false) %>)<br/><% } %></td>
<td><% for (int j = 0; j < dts.size(); j++) { ST_MDBOPDT t = (ST_MDBOPDT) dts.get(j); %>
<form method="post" action="<%= action %>"><input type="hidden" name="op" value="updateDT"/><%= back %><%= key %>
<input type="hidden" name="mDBOpDT_DTTYPE" value="<%= t.DTTYPE %>"/><%= t.DTTYPE %>
<textarea name="mDBOpDT_DTCONT" rows="2" cols="30"><%= JspUtil.htmlFilter(t.DTCONT, false) %></textarea>
备注 <input type="text" name="mDBOpDT_REMARK" value="<%= JspUtil.htmlFilter(t.REMARK, false) %>"/>
<input type="submit" value="修改"/></form><% } %>
<form method="post" action="<%= action %>"><input type="hidden" name="op" value="insertDT"/><%= back %><%= key %>
类型 <input type="text" name="mDBOpDT_DTTYPE" size="2"/> <textarea name="mDBOpDT_DTCONT" rows="2" cols="30"></textarea> 备注 <input type="text" name="mDBOpDT_REMARK"/>
<input type="submit" value="新增"/></form></td>
<td><form method="post" action="<%= action %>"><input type="hidden" name="op" value="delete"/>
<input type="hidden" name="subSys" value="<%= JspUtil.htmlFilter(d.SUBSYS, false) %>"/><input type="hidden" name="mDBOpID" value="<%= JspUtil.htmlFilter(d.MDBOPID, false) %>"/>
<input type="submit" value="删除"/></form></td></tr>
<% } %>
</table>
<h4>新增组合维护资源</h4>
<form name="mDBOpForm" method="post" action="<%= action %>">
<input type="hidden" name="op" value="insert"/><%= back %>
<p>子系统 <input type="text" name="mDBOp_SUBSYS" value="<%= JspUtil.htmlFilter(subSys, false) %>"/>
标识 <input type="text" name="mDBOp_MDBOPID"/>
说明 <input type="text" name="mDBOp_RESDESC"/>
权限控制 <select name="mDBOp_ISACTRL"><option value="0">否</option><option value="1">是</option></select>
系统菜单 <select name="mDBOp_ISSYSFMENU"><option value="1">是</option><option value="0">否</option></select>
表单动作 <input type="text" name="mDBOp_FORMACTION"/>
后续URL <input type="text" name="mDBOp_NEXTURL"/>
业务类性质 <input type="text" name="mDBOp_BUSICLASSTYPE" size="2"/>
业务类 <input type="text" name="mDBOp_BUSICLASS"/>
业务方法 <input type="text" name="mDBOp_BUSIMETHOD"/></p>
<table border="1">
<tr><th>子资源标识</th><th>说明</th><th>执行序号(空则按行)</th><th>操作类型</th><th>资源子系统</th><th>资源标识</th><th>列值表达式</th><th>参数表达式</th></tr>
<% for (int i = 0; i < rows; i++) { %>
<tr><td><input type="text" name="mDBOpSub_SUBRESID"/></td><td><input type="text" name="mDBOpSub_SUBRESDESC"/></td>
<td><input type="text" name="mDBOpSub_EXECNO" size="3"/></td>
<td><select name="mDBOpSub_DBOPTYPE"><option value="1">新增</option><option value="2">更新</option></select></td>
<td><input type="text" name="mDBOpSub_DBOPSUBSYS"/></td><td><input type="text" name="mDBOpSub_DBOPRESID"/></td>
<td><input type="text" name="mDBOpSub_COLVALEXPS"/></td><td><input type="text" name="mDBOpSub_PARAMEXPS"/></td></tr>
<% } %>
</table>
<p><a href="mDBOpResAdmin.jsp?subSys=<%= JspUtil.htmlFilter(subSys, false) %>&amp;rows=<%= rows + 1 %>">多一个子资源</a>
<input type="submit" value="新增"/></p>
</form>
</body>
</html>
