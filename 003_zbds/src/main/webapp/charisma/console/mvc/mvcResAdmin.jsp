<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="charisma.mvc.tblbean.ST_MVCACTION,charisma.mvc.tblbean.ST_MVCOPCTRL" %>
<%@ include file="../sysres/resAdmin.jspf" %>
<%
  // The MVC actions (MVCResAdmin) of the subsystem subSys (all when none is given), each with its
  // controls: each changed (edit=ACTID, for the subsystem) and deleted, a control deleted; a new one.
  String[] cols = { "SUBSYS", "ACTID", "ACTDESC", "ISCACHE", "ACTCLASS", "ISACTRL", "PERMISSIONID", "ISAUTOBACK", "URLPATHID", "ISREDIRECT", "URLPATH", "URLDESC", "REMARK" };
  String[] editCols = { "ACTDESC", "ISCACHE", "ACTCLASS", "ISACTRL", "ISAUTOBACK", "URLPATHID", "ISREDIRECT", "URLPATH", "URLDESC", "REMARK" };
  String[] editLabels = { "描述", "缓存(0/1)", "动作类", "权限控制(0/1)", "自动返回(0/1)", "URL标识", "重定向(0/1)", "URL", "URL描述", "备注" };
  List rows = rowsOf(new ST_MVCACTION(), subSys, request);
  List ctrls = rowsOf(new ST_MVCOPCTRL(), subSys, request);
  ST_MVCACTION cur = null;
  for (int i = 0; i < rows.size(); i++)
    if (((ST_MVCACTION) rows.get(i)).ACTID.equals(request.getParameter("edit"))) cur = (ST_MVCACTION) rows.get(i);
  ST_MVCACTION form = cur;
  if (form == null) {
    form = new ST_MVCACTION();
    form.SUBSYS = subSys;
    form.ISCACHE = new Integer(0);
    form.ISACTRL = new Integer(0);
    form.ISAUTOBACK = new Integer(0);
    form.ISREDIRECT = new Integer(0);
  }
%>
<html>
<head><title>MVC动作</title></head>
<body>
<h3>开发控制台：MVC动作</h3>
<% if (actMsg != null) { %><p class="message"><%= JspUtil.htmlFilter(actMsg, false) %></p><% } %>
<form method="get" action="mvcResAdmin.jsp">子系统 <input type="text" name="subSys" value="<%= sub %>"/> <input type="submit" value="查询"/></form>
<table border="1">
<tr><th>子系统</th><th>动作标识</th><th>描述</th><th>缓存</th><th>动作类</th><th>权限控制</th><th>权限标识</th><th>自动返回</th><th>URL标识</th><th>重定向</th><th>URL</th><th>URL描述</th><th>备注</th><th>控制级别</th><th></th></tr>
<% for (int i = 0; i < rows.size(); i++) {
     ST_MVCACTION r = (ST_MVCACTION) rows.get(i); %>
<tr><%= cells(r, cols) %>
<td><% for (int j = 0; j < ctrls.size(); j++) {
         ST_MVCOPCTRL c = (ST_MVCOPCTRL) ctrls.get(j);
         if (!c.SUBSYS.equals(r.SUBSYS) || !c.ACTID.equals(r.ACTID)) continue; %>
<form method="post" action="<%= ctx %>/sysmng.mvcResAdmin.do"><%= val(c, "CTRLID") %> <%= val(c, "CTRLDESC") %>
<input type="hidden" name="op" value="deleteCtrl"/><input type="hidden" name="subSys" value="<%= val(r, "SUBSYS") %>"/>
<input type="hidden" name="actID" value="<%= val(r, "ACTID") %>"/><input type="hidden" name="ctrlID" value="<%= val(c, "CTRLID") %>"/>
<input type="submit" value="删除控制级别"/></form>
<% } %></td>
<td><a href="mvcResAdmin.jsp?subSys=<%= val(r, "SUBSYS") %>&amp;edit=<%= val(r, "ACTID") %>">修改</a>
<form method="post" action="<%= ctx %>/sysmng.mvcResAdmin.do"><input type="hidden" name="op" value="delete"/>
<input type="hidden" name="subSys" value="<%= val(r, "SUBSYS") %>"/><input type="hidden" name="actID" value="<%= val(r, "ACTID") %>"/>
<input type="submit" value="删除"/></form></td></tr>
<% } %>
</table>
<h4><%= cur == null ? "新增MVC动作" : "修改MVC动作 " + val(cur, "SUBSYS") + "." + val(cur, "ACTID") %></h4>
<form method="post" action="<%= ctx %>/sysmng.mvcResAdmin.do">
<input type="hidden" name="subSys" value="<%= sub %>"/>
<% if (cur == null) { %>
<input type="hidden" name="op" value="insert"/>
<table><%= fields(form, new String[] { "SUBSYS", "ACTID" }, new String[] { "子系统", "动作标识" }, "col_") %>
<% } else { %>
<input type="hidden" name="op" value="update"/>
<input type="hidden" name="orig_SUBSYS" value="<%= val(cur, "SUBSYS") %>"/><input type="hidden" name="orig_ACTID" value="<%= val(cur, "ACTID") %>"/>
<input type="hidden" name="col_SUBSYS" value="<%= val(cur, "SUBSYS") %>"/>
<table>
<% } %>
<%= fields(form, editCols, editLabels, "col_") %>
</table>
<input type="submit" value="保存"/>
</form>
</body>
</html>
