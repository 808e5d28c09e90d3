<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="charisma.web.util.JspUtil" %>
<% String userID = JspUtil.getCurUserID(session); %>
<html>
<head><title>Main</title></head>
<body>
<p>User: <%= JspUtil.htmlFilter(userID, false) %></p>
<p><a href="<%= JspUtil.getContextRoot() %>/sysmng.logout.do">Logoff</a></p>
<jsp:include page="/charisma/includes/footer.jsp"/>
</body>
</html>
