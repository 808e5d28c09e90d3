<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="charisma.web.util.JspUtil" %>
<html>
<head><title>存储过程向导</title></head>
<body>
<form method="post" action="<%= JspUtil.getContextRoot() %>/sysmng.selSP.do">
  <p>子系统 <input type="text" name="subSys"/></p>
  <p>存储过程 <input type="text" name="selSP"/></p>
  <p>报表描述 <input type="text" name="repDesc" size="40"/></p>
  <p><input type="submit" value="创建报表"/></p>
</form>
</body>
</html>
