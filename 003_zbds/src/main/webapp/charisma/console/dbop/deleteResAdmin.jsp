<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="charisma.dbop.tblbean.delete.ST_DELRES" %>
<%@ include file="../sysres/resAdmin.jspf" %>
<%
  // The delete definitions (DeleteResAdmin) of the subsystem subSys (all when none is given): each
  // changed (edit=DELETEID, for the subsystem) and deleted; a new one.
  String[] cols = { "SUBSYS", "DELETEID", "RESDESC", "DELTYPE", "RESOBJ", "ISACTRL", "PERMISSIONID", "ISCHKRST", "NEXTURL", "APPENDCND", "DELHANDLER", "REMARK" };
  String[] editCols = { "RESDESC", "DELTYPE", "RESOBJ", "ISACTRL", "ISCHKRST", "NEXTURL", "APPENDCND", "DELHANDLER", "REMARK" };
  String[] editLabels = { "描述", "删除类型(1列 2Bean 3批量列 4批量Bean)", "资源对象", "权限控制(0/1)", "检查结果(0/1)", "下一URL", "附加条件", "删除处理类", "备注" };
  List rows = rowsOf(new ST_DELRES(), subSys, request);
  ST_DELRES cur = null;
  for (int i = 0; i < rows.size(); i++)
    if (((ST_DELRES) rows.get(i)).DELETEID.equals(request.getParameter("edit"))) cur = (ST_DELRES) rows.get(i);
  ST_DELRES form = cur;
  if (form == null) {
    form = new ST_DELRES();
    form.SUBSYS = subSys;
    form.DELTYPE = new Integer(2);
    form.ISACTRL = new Integer(0);
    form.ISCHKRST = new Integer(1);
  }
%>
<html>
<head><title>删除资源</title></head>
<body>
<h3>开发控制台：删除资源</h3>
<% if (actMsg != null) { %><p class="message"><%= JspUtil.htmlFilter(actMsg, false) %></p><% } %>
<form method="get" action="deleteResAdmin.jsp">子系统 <input type="text" name="subSys" value="<%= sub %>"/> <input type="submit" value="查询"/></form>
<table border="1">
<tr><th>子系统</th><th>删除标识</th><th>描述</th><th>删除类型</th><th>资源对象</th><th>权限控制</th><th>权限标识</th><th>检查结果</th><th>下一URL</th><th>附加条件</th><th>删除处理类</th><th>备注</th><th></th></tr>
<% for (int i = 0; i < rows.size(); i++) {
     ST_DELRES r = (ST_DELRES) rows.get(i); %>
<tr><%= cells(r, cols) %>
<td><a href="deleteResAdmin.jsp?subSys=<%= val(r, "SUBSYS") %>&amp;edit=<%= val(r, "DELETEID") %>">修改</a>
<form method="post" action="<%= ctx %>/sysmng.deleteResAdmin.do"><input type="hidden" name="op" value="delete"/>
<input type="hidden" name="subSys" value="<%= val(r, "SUBSYS") %>"/><input type="hidden" name="deleteID" value="<%= val(r, "DELETEID") %>"/>
<input type="submit" value="删除"/></form></td></tr>
<% } %>
</table>
<h4><%= cur == null ? "新增删除资源" : "修改删除资源 " + val(cur, "SUBSYS") + "." + val(cur, "DELETEID") %></h4>
<form method="post" action="<%= ctx %>/sysmng.deleteResAdmin.do">
<input type="hidden" name="subSys" value="<%= sub %>"/>
<% if (cur == null) { %>
<input type="hidden" name="op" value="insert"/>
<table><%= fields(form, new String[] { "SUBSYS", "DELETEID" }, new String[] { "子系统", "删除标识" }, "col_") %>
<% } else { %>
<input type="hidden" name="op" value="update"/>
<input type="hidden" name="orig_SUBSYS" value="<%= val(cur, "SUBSYS") %>"/><input type="hidden" name="orig_DELETEID" value="<%= val(cur, "DELETEID") %>"/>
<input type="hidden" name="col_SUBSYS" value="<%= val(cur, "SUBSYS") %>"/><input type="hidden" name="col_DELETEID" value="<%= val(cur, "DELETEID") %>"/>
<table>
<% } %>
<%= fields(form, editCols, editLabels, "col_") %>
</table>
<input type="submit" value="保存"/>
</form>
</body>
</html>
