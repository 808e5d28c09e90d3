<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="charisma.sysmng.sysres.tblbean.ST_UPLOADRES" %>
<%@ include file="resAdmin.jspf" %>
<%
  // 上传资源：子系统的上传资源(ST_UPLOADRES)；新增、修改(edit=UPLOADID时)及删除由sysmng.uploadResAdmin.do
  // 经UploadResAdmin完成。
  String[] cols = { "UPLOADID", "UPLOADDESC", "TBLNAME", "COLNAME", "COLTYPE", "ALLOWFTYPE", "DENYFTYPE", "FILEMAXSIZE", "ISUPDACTRL", "UPDPID", "ISREADACTRL", "READPID", "APPENDCND", "REMARK" };
  String[] editCols = { "UPLOADDESC", "TBLNAME", "COLNAME", "COLTYPE", "ALLOWFTYPE", "DENYFTYPE", "FILEMAXSIZE", "ISUPDACTRL", "ISREADACTRL", "APPENDCND", "REMARK" };
  String[] editLabels = { "描述", "数据表", "列", "列类型", "允许的文件类型", "禁止的文件类型", "文件大小上限", "更新权限控制(0/1)", "读取权限控制(0/1)", "附加条件", "备注" };
  List rows = rowsOf(new ST_UPLOADRES(), subSys, request);
  String edit = request.getParameter("edit");
  ST_UPLOADRES cur = null;
  for (int i = 0; i < rows.size(); i++)
    if (((ST_UPLOADRES) rows.get(i)).UPLOADID.equals(edit)) cur = (ST_UPLOADRES) rows.get(i);
  ST_UPLOADRES form = cur;
  if (form == null) {
    form = new ST_UPLOADRES();
    form.ISUPDACTRL = new Integer(0);
    form.ISREADACTRL = new Integer(0);
  }
  String sub = JspUtil.htmlFilter(subSys, false);
%>
<html>
<head><title>上传资源</title></head>
<body>
<h3>开发控制台：上传资源</h3>
<% if (actMsg != null) { %><p class="message"><%= JspUtil.htmlFilter(actMsg, false) %></p><% } %>
<form method="get" action="uploadResAdmin.jsp">子系统 <input type="text" name="subSys" value="<%= sub %>"/> <input type="submit" value="查询"/></form>
<table border="1">
<tr><th>上传标识</th><th>描述</th><th>数据表</th><th>列</th><th>列类型</th><th>允许的文件类型</th><th>禁止的文件类型</th><th>文件大小上限</th><th>更新权限控制</th><th>更新权限</th><th>读取权限控制</th><th>读取权限</th><th>附加条件</th><th>备注</th><th></th></tr>
<% for (int i = 0; i < rows.size(); i++) {
     ST_UPLOADRES r = (ST_UPLOADRES) rows.get(i); %>
<tr><%= cells(r, cols) %>
<td><a href="uploadResAdmin.jsp?subSys=<%= sub %>&amp;edit=<%= val(r, "UPLOADID") %>">修改</a>
<form method="post" action="<%= ctx %>/sysmng.uploadResAdmin.do"><input type="hidden" name="op" value="delete"/>
<input type="hidden" name="subSys" value="<%= sub %>"/><input type="hidden" name="uploadID" value="<%= val(r, "UPLOADID") %>"/>
<input type="submit" value="删除"/></form></td></tr>
<% } %>
</table>
<h4><%= cur == null ? "新增上传资源" : "修改上传资源 " + val(cur, "UPLOADID") %></h4>
<form method="post" action="<%= ctx %>/sysmng.uploadResAdmin.do">
<input type="hidden" name="subSys" value="<%= sub %>"/><input type="hidden" name="col_SUBSYS" value="<%= sub %>"/>
<% if (cur == null) { %>
<input type="hidden" name="op" value="insert"/>
<% } else { %>
<input type="hidden" name="op" value="update"/><input type="hidden" name="updProps" value="<%= String.join(",", editCols) %>"/>
<input type="hidden" name="orig_SUBSYS" value="<%= sub %>"/><input type="hidden" name="orig_UPLOADID" value="<%= val(cur, "UPLOADID") %>"/>
<input type="hidden" name="col_UPLOADID" value="<%= val(cur, "UPLOADID") %>"/>
<% } %>
<table>
<% if (cur == null) { %><%= fields(form, new String[] { "UPLOADID" }, new String[] { "上传标识" }) %><% } %>
<%= fields(form, editCols, editLabels) %>
</table>
<input type="submit" value="保存"/>
</form>
</body>
</html>
