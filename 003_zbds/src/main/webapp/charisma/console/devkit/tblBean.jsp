<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="charisma.web.util.JspUtil,charisma.web.util.RequestUtil" %>
<%
  // The table bean (tblBean): the source generated for the chosen table and columns (request
  // attribute tblBean), and the table picker again for the next table.
  String tblBean = (String) request.getAttribute("tblBean");
%>
<html>
<head><title>TableBean</title></head>
<body>
<pre><%= JspUtil.htmlFilter(tblBean, false) %></pre>
<form method="post" action="<%= JspUtil.getContextRoot() %>/sysmng.selTbls.do">
<input type="hidden" name="type" value="tblBean"/>
<input type="hidden" name="subSys" value="<%= JspUtil.htmlFilter(RequestUtil.getParamValue(request, "subSys"), false) %>"/>
<input type="submit" value="下一个表"/>
</form>
</body>
</html>
