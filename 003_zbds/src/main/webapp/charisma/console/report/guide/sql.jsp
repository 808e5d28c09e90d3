<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="charisma.web.util.JspUtil,charisma.web.util.RequestUtil" %>
<%
  // The report guide's SQL page (initSQL): the SQL composed from the guide's steps (request
  // attribute repSQL, empty without tables), to edit and post to setSQL, which creates the report;
  // without tables it also opens the guide at its table picker.
  String repSQL = (String) request.getAttribute("repSQL");
  String subSys = RequestUtil.getParamValue(request, "subSys");
%>
<html>
<head><title>报表向导：SQL</title></head>
<body>
<% if (repSQL == null || repSQL.length() == 0) { %>
<form method="post" action="<%= JspUtil.getContextRoot() %>/sysmng.selTbls.do">
<input type="hidden" name="type" value="repGuide"/>
子系统：<input type="text" name="subSys" value="<%= JspUtil.htmlFilter(subSys, false) %>"/>
<input type="submit" value="选择数据表"/>
</form>
<% } %>
<form method="post" action="<%= JspUtil.getContextRoot() %>/sysmng.setSQL.do">
<p>子系统：<input type="text" name="subSys" value="<%= JspUtil.htmlFilter(subSys, false) %>"/></p>
<p>报表描述：<input type="text" name="repDesc" size="40"/></p>
<p>权限控制：<select name="isACtrl"><option value="1">是</option><option value="0">否</option></select></p>
<p><textarea name="repSQL" rows="8" cols="100"><%= JspUtil.htmlFilter(repSQL, false) %></textarea></p>
<input type="submit" value="创建报表"/>
</form>
</body>
</html>
