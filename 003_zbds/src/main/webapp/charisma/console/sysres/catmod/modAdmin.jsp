<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="charisma.console.web.sysres.catmod.webui.ModAdminTree,charisma.sys.exception.CharismaException,charisma.web.util.JspUtil" %>
<%
  // Module administration: every category and module, linking to their update forms (updCategory,
  // updModule), which open in the frame "content" beside the tree.
  ModAdminTree tree = new ModAdminTree(request, JspUtil.createAppSession(request));
  String treeHtml;
  try {
    treeHtml = tree.output() + tree.getInitJsTags();
  } catch (CharismaException e) {
    treeHtml = "<p class=\"error\">" + JspUtil.htmlFilter(e.getMessage(), false) + "</p>";
  }
%>
<html>
<head><title>模块管理</title>
<script type="text/javascript" src="<%= JspUtil.getContextRoot() %>/charisma/treeres/webtree.js"></script>
</head>
<body>
<table width="100%"><tr>
<td valign="top" width="30%"><div id="modAdmin"><%= treeHtml %></div></td>
<td valign="top"><iframe name="content" id="content" width="100%" height="560" frameborder="0"></iframe></td>
</tr></table>
</body>
</html>
