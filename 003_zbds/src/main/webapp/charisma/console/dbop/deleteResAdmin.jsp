<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="charisma.dbop.tblbean.delete.ST_DELRES" %>
<%@ include file="../sysres/resAdmin.jspf" %>
<%
  // 删除资源定义：子系统的删除资源(ST_DELRES)；新增、修改(edit=DELETEID时)及删除由sysmng.deleteResAdmin.do
  // 经DeleteResAdmin完成。
  String[] cols = { "DELETEID", "RESDESC", "DELTYPE", "RESOBJ", "ISACTRL", "PERMISSIONID", "ISCHKRST", "NEXTURL", "APPENDCND", "DELHANDLER", "REMARK" };
  String[] editCols = { "RESDESC", "DELTYPE", "RESOBJ", "ISACTRL", "ISCHKRST", "NEXTURL", "APPENDCND", "DELHANDLER", "REMARK" };
  String[] editLabels = { "描述", "删除类型(1列 2Bean 3批量列 4批量Bean)", "资源对象", "权限控制(0/1)", "检查结果(0/1)", "下一URL", "附加条件", "删除处理类", "备注" };
  List rows = rowsOf(new ST_DELRES(), subSys, request);
  String edit = request.getParameter("edit");
  ST_DELRES cur = null;
  for (int i = 0; i < rows.size(); i++)
    if (((ST_DELRES) rows.get(i)).DELETEID.equals(edit)) cur = (ST_DELRES) rows.get(i);
  ST_DELRES form = cur;
  if (form == null) {
    form = new ST_DELRES();
    form.DELTYPE = new Integer(2);
    form.ISACTRL = new Integer(0);
    form.ISCHKRST = new Integer(1);
  }
  String sub = JspUtil.htmlFilter(subSys, false);
%>
<html>
<head><title>删除资源定义</title></head>
<body>
<h3>开发控制台：删除资源定义</h3>
<% if (actMsg != null) { %><p class="message"><%= JspUtil.htmlFilter(actMsg, false) %></p><% } %>
<form method="get" action="deleteResAdmin.jsp">子系统 <input type="text" name="subSys" value="<%= sub %>"/> <input type="submit" value="查询"/></form>
<table border="1">
<tr><th>删除标识</th><th>描述</th><th>删除类型</th><th>资源对象</th><th>权限控制</th><th>权限标识</th><th>检查结果</th><th>下一URL</th><th>附加条件</th><th>删除处理类</th><th>备注</th><th></th></tr>
<% for (int i = 0; i < rows.size(); i++) {
     ST_DELRES r = (ST_DELRES) rows.get(i); %>
<tr><%= cells(r, cols) %>
<td><a href="deleteResAdmin.jsp?subSys=<%= sub %>&amp;edit=<%= val(r, "DELETEID") %>">修改</a>
<form method="post" action="<%= ctx %>/sysmng.deleteResAdmin.do"><input type="hidden" name="op" value="delete"/>
<input type="hidden" name="subSys" value="<%= sub %>"/><input type="hidden" name="deleteID" value="<%= val(r, "DELETEID") %>"/>
<input type="submit" value="删除"/></form></td></tr>
<% } %>
</table>
<h4><%= cur == null ? "新增删除资源" : "修改删除资源 " + val(cur, "DELETEID") %></h4>
<form method="post" action="<%= ctx %>/sysmng.deleteResAdmin.do">
<input type="hidden" name="subSys" value="<%= sub %>"/><input type="hidden" name="col_SUBSYS" value="<%= sub %>"/>
<% if (cur == null) { %>
<input type="hidden" name="op" value="insert"/>
<% } else { %>
<input type="hidden" name="op" value="update"/><input type="hidden" name="updProps" value="<%= String.join(",", editCols) %>"/>
<input type="hidden" name="orig_SUBSYS" value="<%= sub %>"/><input type="hidden" name="orig_DELETEID" value="<%= val(cur, "DELETEID") %>"/>
<input type="hidden" name="col_DELETEID" value="<%= val(cur, "DELETEID") %>"/>
<% } %>
<table>
<% if (cur == null) { %><%= fields(form, new String[] { "DELETEID" }, new String[] { "删除标识" }) %><% } %>
<%= fields(form, editCols, editLabels) %>
</table>
<input type="submit" value="保存"/>
</form>
</body>
</html>
