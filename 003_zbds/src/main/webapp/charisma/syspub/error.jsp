<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="charisma.sys.exception.CharismaException,charisma.web.util.JspUtil" %>
<%
  CharismaException e = (CharismaException) request.getAttribute("sysmngException");
  String text = "";
  for (Throwable t = e; t != null; t = t.getCause()) {
    if (t.getMessage() != null && t.getMessage().length() > 0) text += t.getMessage() + "\n";
  }
%>
<html>
<head><title>Error</title></head>
<body>
<h3>Error<%= e == null ? "" : " (" + e.getType() + ")" %></h3>
<pre class="error"><%= JspUtil.htmlFilter(text, false) %></pre>
</body>
</html>
