<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="charisma.llIIIIIIlIIlIIII,charisma.sys.exception.CharismaException,charisma.web.util.JspUtil" %>
<%
  // The quick modules of the current user (sysmng.44's toolbar): the module tree with a check box
  // per module (newQuickMod, the held ones also as origQuickMod), posted to quickModAdmin.
  llIIIIIIlIIlIIII tree = new llIIIIIIlIIlIIII(request, JspUtil.createAppSession(request));
  String treeHtml;
  try {
    treeHtml = tree.output() + tree.getInitJsTags();
  } catch (CharismaException e) {
    treeHtml = "<p class=\"error\">" + JspUtil.htmlFilter(e.getMessage(), false) + "</p>";
  }
%>
<html>
<head><title>快捷模块</title>
<script type="text/javascript" src="<%= JspUtil.getContextRoot() %>/charisma/treeres/webtree.js"></script>
</head>
<body>
<form method="post" action="<%= JspUtil.getContextRoot() %>/sysmng.quickModAdmin.do">
<%= treeHtml %>
<input type="submit" value="保存"/>
</form>
</body>
</html>
