<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="charisma.web.util.JspUtil" %>
<%
  String msg = (String) request.getAttribute("sysmngActionMessage");
  if (msg == null) msg = request.getParameter("sysmngActionMessage");
  String callerURL = (String) request.getAttribute("callerURL");
%>
<html>
<head><title>Logon</title>
<script src="<%= JspUtil.getContextRoot() %>/webjars/crypto-js/3.1.9/core.js"></script>
<script src="<%= JspUtil.getContextRoot() %>/webjars/crypto-js/3.1.9/md5.js"></script>
</head>
<body>
<%-- the add-on's user check compares the stored MD5 text, so a typed password is sent as its MD5; an
  empty one is sent empty (a cleared password is NULL, which the check takes as empty) --%>
<form method="post" action="<%= JspUtil.getContextRoot() %>/sysmng.logon.do"
  onsubmit="var p = this.elements['password']; if (p.value) p.value = CryptoJS.MD5(p.value).toString().toUpperCase();">
  <% if (msg != null) { %><p class="message"><%= JspUtil.htmlFilter(msg, false) %></p><% } %>
  <% if (callerURL != null) { %><input type="hidden" name="callerURL" value="<%= JspUtil.htmlFilter(callerURL, false) %>"/><% } %>
  <p>User <input type="text" name="userID"/></p>
  <p>Password <input type="password" name="password"/></p>
  <p><input type="submit" value="Logon"/></p>
</form>
</body>
</html>
