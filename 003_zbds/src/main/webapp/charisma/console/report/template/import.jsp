<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="charisma.web.util.JspUtil" %>
<html>
<head><title>模板导入</title></head>
<body>
<form method="post" enctype="multipart/form-data" action="<%= JspUtil.getContextRoot() %>/sysmng.tplImport.do">
  <p>模板文件 <input type="file" name="template"/></p>
  <p>已有报表 <select name="opType"><option value="0">新增</option><option value="1">覆盖</option></select></p>
  <p><input type="submit" value="导入"/></p>
</form>
</body>
</html>
