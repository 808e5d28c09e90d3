<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="charisma.web.util.JspUtil,charisma.web.sys.modnav.webui.ModNavTree,charisma.sys.exception.CharismaException" %>
<% String userID = JspUtil.getCurUserID(session); %>
<html>
<head><title>Main</title>
<script type="text/javascript" src="<%= JspUtil.getContextRoot() %>/charisma/treeres/webtree.js"></script>
</head>
<body>
<p>User: <%= JspUtil.htmlFilter(userID, false) %></p>
<p><a href="<%= JspUtil.getContextRoot() %>/sysmng.logout.do">Logoff</a></p>
<%
  // the module navigation tree of the user; its links go through the add-on's link provider
  ModNavTree tree = new ModNavTree(request, JspUtil.createAppSession(request));
  tree.setLinkProvider("com.brataro.zbds.web.tree.LinkProviderImpl");
  String treeHtml;
  try {
    treeHtml = tree.output() + tree.getInitJsTags();
  } catch (CharismaException e) {
    treeHtml = "<p class=\"error\">" + JspUtil.htmlFilter(e.getMessage(), false) + "</p>";
  }
%>
<div id="modNav"><%= treeHtml %></div>
<iframe name="workspace" id="workspace" width="100%" height="600" frameborder="0"></iframe>
<jsp:include page="/charisma/includes/footer.jsp"/>
</body>
</html>
