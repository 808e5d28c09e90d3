<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="charisma.web.util.JspUtil" %>
<html>
<head><title>报表转入</title></head>
<body>
<form method="post" action="<%= JspUtil.getContextRoot() %>/sysmng.resImport.do">
  <p>子系统 <input type="text" name="ktSubSys"/></p>
  <p>报表标识 <input type="text" name="ktRepID"/></p>
  <p>报表种类 <input type="text" name="bbzl"/></p>
  <p>报表名称 <input type="text" name="bbmc"/></p>
  <p><input type="submit" value="转入"/></p>
</form>
</body>
</html>
