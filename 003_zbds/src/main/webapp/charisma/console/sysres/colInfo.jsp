<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="charisma.web.util.JspUtil" %>
<html>
<head><title>列信息</title></head>
<body>
<form method="post" action="<%= JspUtil.getContextRoot() %>/sysmng.colInfoSelTbl.do">
  <p>子系统 <input type="text" name="subSys"/></p>
  <p>数据表(以逗号分隔) <input type="text" name="selTbls" size="40"/></p>
  <p><input type="submit" value="添加列信息"/></p>
</form>
</body>
</html>
