<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="charisma.sysmng.sysres.tblbean.ST_UPLOADRES" %>
<%@ include file="resAdmin.jspf" %>
<%
  // The upload resources (UploadResAdmin) of the subsystem subSys (all when none is given): each
  // changed (edit=UPLOADID, for the subsystem) and deleted; a new one.
  String[] cols = { "SUBSYS", "UPLOADID", "UPLOADDESC", "TBLNAME", "COLNAME", "COLTYPE", "ALLOWFTYPE", "DENYFTYPE", "FILEMAXSIZE", "ISUPDACTRL", "UPDPID", "ISREADACTRL", "READPID", "APPENDCND", "REMARK" };
  String[] editCols = { "UPLOADDESC", "TBLNAME", "COLNAME", "COLTYPE", "ALLOWFTYPE", "DENYFTYPE", "FILEMAXSIZE", "ISUPDACTRL", "ISREADACTRL", "APPENDCND", "REMARK" };
  String[] editLabels = { "描述", "数据表", "列", "列类型", "允许的文件类型", "禁止的文件类型", "文件大小上限", "更新权限控制(0/1)", "读取权限控制(0/1)", "附加条件", "备注" };
  List rows = rowsOf(new ST_UPLOADRES(), subSys, request);
  ST_UPLOADRES cur = null;
  for (int i = 0; i < rows.size(); i++)
    if (((ST_UPLOADRES) rows.get(i)).UPLOADID.equals(request.getParameter("edit"))) cur = (ST_UPLOADRES) rows.get(i);
  ST_UPLOADRES form = cur;
  if (form == null) {
    form = new ST_UPLOADRES();
    form.SUBSYS = subSys;
    form.ISUPDACTRL = new Integer(0);
    form.ISREADACTRL = new Integer(0);
  }
%>
<html>
<head><title>上传资源</title></head>
<body>
<h3>开发控制台：上传资源</h3>
<% if (actMsg != null) { %><p class="message"><%= JspUtil.htmlFilter(actMsg, false) %></p><% } %>
<form method="get" action="uploadResAdmin.jsp">子系统 <input type="text" name="subSys" value="<%= sub %>"/> <input type="submit" value="查询"/></form>
<table border="1">
<tr><th>子系统</th><th>上传标识</th><th>描述</th><th>数据表</th><th>列</th><th>列类型</th><th>允许的文件类型</th><th>禁止的文件类型</th><th>文件大小上限</th><th>更新权限控制</th><th>更新权限</th><th>读取权限控制</th><th>读取权限</th><th>附加条件</th><th>备注</th><th></th></tr>
<% for (int i = 0; i < rows.size(); i++) {
     ST_UPLOADRES r = (ST_UPLOADRES) rows.get(i); %>
<tr><%= cells(r, cols) %>
<td><a href="uploadResAdmin.jsp?subSys=<%= val(r, "SUBSYS") %>&amp;edit=<%= val(r, "UPLOADID") %>">修改</a>
<form method="post" action="<%= ctx %>/sysmng.uploadResAdmin.do"><input type="hidden" name="op" value="delete"/>
<input type="hidden" name="subSys" value="<%= val(r, "SUBSYS") %>"/><input type="hidden" name="uploadID" value="<%= val(r, "UPLOADID") %>"/>
<input type="submit" value="删除"/></form></td></tr>
<% } %>
</table>
<h4><%= cur == null ? "新增上传资源" : "修改上传资源 " + val(cur, "SUBSYS") + "." + val(cur, "UPLOADID") %></h4>
<form method="post" action="<%= ctx %>/sysmng.uploadResAdmin.do">
<input type="hidden" name="subSys" value="<%= sub %>"/>
<% if (cur == null) { %>
<input type="hidden" name="op" value="insert"/>
<table><%= fields(form, new String[] { "SUBSYS", "UPLOADID" }, new String[] { "子系统", "上传标识" }, "col_") %>
<% } else { %>
<input type="hidden" name="op" value="update"/>
<input type="hidden" name="orig_SUBSYS" value="<%= val(cur, "SUBSYS") %>"/><input type="hidden" name="orig_UPLOADID" value="<%= val(cur, "UPLOADID") %>"/>
<input type="hidden" name="col_SUBSYS" value="<%= val(cur, "SUBSYS") %>"/><input type="hidden" name="col_UPLOADID" value="<%= val(cur, "UPLOADID") %>"/>
<table>
<% } %>
<%= fields(form, editCols, editLabels, "col_") %>
</table>
<input type="submit" value="保存"/>
</form>
</body>
</html>
