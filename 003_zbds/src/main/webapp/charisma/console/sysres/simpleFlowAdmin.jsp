<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="charisma.sysmng.simpleflow.tblbean.ST_SFNODE,charisma.sysmng.simpleflow.tblbean.ST_SIMPLEFLOW" %>
<%@ include file="resAdmin.jspf" %>
<%
  // The simple flows (SimpleFlowAdmin) of the subsystem subSys (all when none is given), each with
  // its nodes, each deleted; a new one with its nodes.
  String[] nodeCols = { "NODEID", "NODEDESC", "OPERATORS", "EXECCND", "REMARK" };
  List rows = rowsOf(new ST_SIMPLEFLOW(), subSys, request);
  List nodes = rowsOf(new ST_SFNODE(), subSys, request);
  ST_SIMPLEFLOW blank = new ST_SIMPLEFLOW();
  blank.SUBSYS = subSys;
%>
<html>
<head><title>简单流程</title>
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
<h3>开发控制台：简单流程</h3>
<% if (actMsg != null) { %><p class="message"><%= JspUtil.htmlFilter(actMsg, false) %></p><% } %>
<form method="get" action="simpleFlowAdmin.jsp">子系统 <input type="text" name="subSys" value="<%= sub %>"/> <input type="submit" value="查询"/></form>
<table border="1">
<tr><th>子系统</th><th>流程标识</th><th>描述</th><th>备注</th><th>节点(序号 标识 描述 处理人 执行条件 备注)</th><th></th></tr>
<% for (int i = 0; i < rows.size(); i++) {
     ST_SIMPLEFLOW r = (ST_SIMPLEFLOW) rows.get(i); %>
<tr><%= cells(r, new String[] { "SUBSYS", "SFID", "SFDESC", "REMARK" }) %>
<td><table><% for (int j = 0; j < nodes.size(); j++) {
         ST_SFNODE n = (ST_SFNODE) nodes.get(j);
         if (n.SUBSYS.equals(r.SUBSYS) && n.SFID.equals(r.SFID)) { %><tr><%= cells(n, new String[] { "NODENO" }) %><%= cells(n, nodeCols) %></tr><% } } %></table></td>
<td><form method="post" action="<%= ctx %>/sysmng.simpleFlowAdmin.do"><input type="hidden" name="op" value="delete"/>
<input type="hidden" name="subSys" value="<%= val(r, "SUBSYS") %>"/><input type="hidden" name="sfID" value="<%= val(r, "SFID") %>"/>
<input type="submit" value="删除"/></form></td></tr>
<% } %>
</table>
<h4>新增简单流程</h4>
<form method="post" action="<%= ctx %>/sysmng.simpleFlowAdmin.do">
<input type="hidden" name="subSys" value="<%= sub %>"/>
<input type="hidden" name="op" value="insert"/>
<table>
<%= fields(blank, new String[] { "SUBSYS", "SFID", "SFDESC", "REMARK" }, new String[] { "子系统", "流程标识(空则取序列)", "描述", "备注" }, "flow_") %>
</table>
<table id="nodes">
<tr><th>节点标识</th><th>描述</th><th>处理人</th><th>执行条件</th><th>备注</th></tr>
<% for (int j = 0; j < 2; j++) { %><tr><%= inputs(null, nodeCols, "nodes_") %></tr>
<% } %>
</table>
<input type="button" value="增加节点" onclick="addRow('nodes')"/> <input type="submit" value="保存"/>
</form>
</body>
</html>
