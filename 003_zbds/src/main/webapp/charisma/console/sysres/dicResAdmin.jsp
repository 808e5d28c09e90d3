<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="charisma.sysmng.dic.tblbean.*" %>
<%@ include file="resAdmin.jspf" %>
<%
  // The dictionaries (DicResAdmin) of the subsystem subSys (all when none is given): numeric and
  // string dictionary groups, each with its dictionaries, deleted and picked in their pick-list
  // (sysmng.popSetDic.do), a new one with its dictionaries; dynamic dictionaries, deleted, a new
  // one; reference dictionaries, a new one.
  String[] grpCols = { "SUBSYS", "DICGRPID", "GRPDESC", "ISSYSDIC", "DDDESCTYPE", "REMARK" };
  String[] dicCols = { "DICID", "DICDESC", "REMARK" };
  String[] refCols = { "SUBSYS", "DICSUBKIND", "SUBKINDDESC", "ISBIGTBL", "TBLNAME", "DICGRPCOL", "DICGRPCOLTYPE", "DICIDCOL", "DICIDCOLTYPE", "DICDESCCOL", "BINDCOLS", "DISPAPPENDCND", "SELAPPENDCND", "DISPTYPE", "DDDESCTYPE", "POPDICURL", "REMARK" };
  String[] types = { "num", "str" };
  String[] typeNames = { "数值字典组", "字符字典组" };
  // the dicKind of each type's pick-list
  String[] dicKinds = { "1", "2" };
  List[] grps = { rowsOf(new ST_DICGRP(), subSys, request), rowsOf(new ST_STRDICGRP(), subSys, request) };
  List[] dics = { rowsOf(new ST_DIC(), subSys, request), rowsOf(new ST_STRDIC(), subSys, request) };
  List dynas = rowsOf(new ST_DYNADICRES(), subSys, request);
  List refs = rowsOf(new ST_REFDICRES(), subSys, request);
  // the new rows' subsystem
  ST_DICGRP newGrp = new ST_DICGRP();
  newGrp.SUBSYS = subSys;
  ST_DYNADICRES newDyna = new ST_DYNADICRES();
  newDyna.SUBSYS = subSys;
  ST_REFDICRES newRef = new ST_REFDICRES();
  newRef.SUBSYS = subSys;
%>
<html>
<head><title>字典资源</title>
<script type="text/javascript">
  // Adds an empty row under the last one of the table.
  function addRow(id) {
    var tbl = document.getElementById(id);
    var row = tbl.rows[tbl.rows.length - 1].cloneNode(true);
    var inputs = row.getElementsByTagName("input");
    for (var i = 0; i < inputs.length; i++) inputs[i].value = "";
    tbl.tBodies[0].appendChild(row);
  }
</script>
</head>
<body>
<h3>开发控制台：字典资源</h3>
<% if (actMsg != null) { %><p class="message"><%= JspUtil.htmlFilter(actMsg, false) %></p><% } %>
<form method="get" action="dicResAdmin.jsp">子系统 <input type="text" name="subSys" value="<%= sub %>"/> <input type="submit" value="查询"/></form>
<% for (int t = 0; t < types.length; t++) { %>
<h4><%= typeNames[t] %></h4>
<table border="1">
<tr><th>子系统</th><th>字典组标识</th><th>描述</th><th>系统字典</th><th>描述类型</th><th>备注</th><th>字典(值 描述 备注)</th><th></th></tr>
<% for (int i = 0; i < grps[t].size(); i++) {
     TableBean g = (TableBean) grps[t].get(i);
     String gSub = val(g, "SUBSYS"), id = val(g, "DICGRPID"); %>
<tr><%= cells(g, grpCols) %>
<td><table><% for (int j = 0; j < dics[t].size(); j++) {
         TableBean d = (TableBean) dics[t].get(j);
         if (val(d, "SUBSYS").equals(gSub) && val(d, "DICGRPID").equals(id)) { %><tr><%= cells(d, dicCols) %></tr><% } } %></table></td>
<td><a href="<%= ctx %>/sysmng.popSetDic.do?subSys=<%= gSub %>&amp;dicKind=<%= dicKinds[t] %>&amp;dicSubKind=0&amp;dicGrpID=<%= id %>" target="_blank">选择</a>
<form method="post" action="<%= ctx %>/sysmng.dicResAdmin.do"><input type="hidden" name="op" value="delete"/><input type="hidden" name="dicType" value="<%= types[t] %>"/>
<input type="hidden" name="subSys" value="<%= gSub %>"/><input type="hidden" name="id" value="<%= id %>"/>
<input type="submit" value="删除"/></form></td></tr>
<% } %>
</table>
<form method="post" action="<%= ctx %>/sysmng.dicResAdmin.do">
新增<%= typeNames[t] %>
<input type="hidden" name="op" value="insert"/><input type="hidden" name="dicType" value="<%= types[t] %>"/>
<input type="hidden" name="subSys" value="<%= sub %>"/>
<table>
<%= fields(newGrp, new String[] { "SUBSYS", "DICGRPID", "GRPDESC", "ISSYSDIC", "DDDESCTYPE", "REMARK" },
    new String[] { "子系统", "字典组标识(空则自动编号)", "描述", "系统字典", "描述类型", "备注" }, "dicgrp_") %>
</table>
<table id="dics_<%= types[t] %>">
<tr><th>字典值</th><th>描述</th><th>备注</th></tr>
<% for (int j = 0; j < 2; j++) { %><tr><%= inputs(null, dicCols, "dic_") %></tr>
<% } %>
</table>
<input type="button" value="增加字典" onclick="addRow('dics_<%= types[t] %>')"/> <input type="submit" value="保存"/>
</form>
<% } %>
<h4>动态字典</h4>
<table border="1">
<tr><th>子系统</th><th>字典标识</th><th>描述</th><th>备注</th><th></th></tr>
<% for (int i = 0; i < dynas.size(); i++) {
     ST_DYNADICRES r = (ST_DYNADICRES) dynas.get(i); %>
<tr><%= cells(r, new String[] { "SUBSYS", "DICSUBKIND", "SUBKINDDESC", "REMARK" }) %>
<td><form method="post" action="<%= ctx %>/sysmng.dicResAdmin.do"><input type="hidden" name="op" value="delete"/><input type="hidden" name="dicType" value="dyna"/>
<input type="hidden" name="subSys" value="<%= val(r, "SUBSYS") %>"/><input type="hidden" name="id" value="<%= val(r, "DICSUBKIND") %>"/>
<input type="submit" value="删除"/></form></td></tr>
<% } %>
</table>
<form method="post" action="<%= ctx %>/sysmng.dicResAdmin.do">新增动态字典
<input type="hidden" name="op" value="insert"/><input type="hidden" name="dicType" value="dyna"/><input type="hidden" name="subSys" value="<%= sub %>"/>
<table><%= fields(newDyna, new String[] { "SUBSYS", "DICSUBKIND", "SUBKINDDESC", "REMARK" }, new String[] { "子系统", "字典标识(空则取序列)", "描述", "备注" }, "col_") %></table>
<input type="submit" value="保存"/>
</form>
<h4>引用字典</h4>
<table border="1">
<tr><% for (int i = 0; i < refCols.length; i++) { %><th><%= refCols[i] %></th><% } %></tr>
<% for (int i = 0; i < refs.size(); i++) { %><tr><%= cells((TableBean) refs.get(i), refCols) %></tr><% } %>
</table>
<form method="post" action="<%= ctx %>/sysmng.dicResAdmin.do">新增引用字典
<input type="hidden" name="op" value="insert"/><input type="hidden" name="dicType" value="ref"/><input type="hidden" name="subSys" value="<%= sub %>"/>
<table><%= fields(newRef, refCols, refCols, "col_") %></table>
<input type="submit" value="保存"/>
</form>
</body>
</html>
