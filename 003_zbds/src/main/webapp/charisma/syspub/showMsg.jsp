<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="charisma.web.util.JspUtil" %>
<%
  String msg = (String) request.getAttribute("sysmngActionMessage");
  if (msg == null) msg = request.getParameter("sysmngActionMessage");
%>
<html>
<head><title>Message</title></head>
<body><p class="message" style="white-space: pre-wrap"><%= msg == null ? "" : JspUtil.htmlFilter(msg, false) %></p></body>
</html>
