<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="charisma.web.util.JspUtil" %>
<%
  String msg = (String) request.getAttribute("sysmngActionMessage");
  if (msg == null) msg = request.getParameter("sysmngActionMessage");
%>
<html>
<head><title></title></head>
<body>
<% if (msg != null && msg.length() > 0) { %><p class="message"><%= JspUtil.htmlFilter(msg, false) %></p><% } %>
<script type="text/javascript">
  if (window.opener && !window.opener.closed) { window.opener.location.reload(); }
</script>
</body>
</html>
