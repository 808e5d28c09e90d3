<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="charisma.web.util.JspUtil" %>
<html>
<head><title>模板导出</title></head>
<body>
<form method="post" action="<%= JspUtil.getContextRoot() %>/sysmng.tplExport.do">
  <p>报表(子系统.报表标识) <input type="text" name="col_export"/></p>
  <p>报表(子系统.报表标识) <input type="text" name="col_export"/></p>
  <p><input type="submit" value="导出"/></p>
</form>
</body>
</html>
