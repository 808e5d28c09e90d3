<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="java.util.List,charisma.console.web.report.designer.navtree.webui.RepRootTree,charisma.report.model.ReportResManager,charisma.report.tblbean.ST_REPORT,charisma.sys.bean.AppSession,charisma.sys.exception.CharismaException,charisma.web.util.JspUtil,charisma.web.util.RequestUtil,charisma.web.webui.tree.TreeFolder,charisma.web.webui.tree.TreeItem,charisma.web.webui.tree.WebTree" %>
<%
  // The resource tree of one report in the designer window (frame set console.1):
  //   repTree.jsp?subSys=S&repID=N
  // Its root is the report, its folders those of RepRootTree; a folder loads its children from
  // sysmng.repResSubTree.do, and every node opens its form in the frame set's workspace frame.
  String treeHtml;
  try {
    AppSession appSession = JspUtil.createAppSession(request);
    String subSys = RequestUtil.getParamValue(request, "subSys");
    String repIDStr = RequestUtil.getParamValue(request, "repID");
    if (subSys == null || repIDStr == null || repIDStr.length() == 0) {
      throw new CharismaException(5, "request中必须提供参数subSys,repID!");
    }
    ST_REPORT report = new ReportResManager(appSession).getReport(subSys, Integer.parseInt(repIDStr));
    if (report == null) {
      throw new CharismaException(7, "报表" + subSys + "." + repIDStr + "不存在!");
    }
    TreeFolder root = new TreeFolder(JspUtil.htmlFilter(report.SUBSYS + "." + report.REPID + " " + report.REPDESC), "", "workspace");
    List resList = new RepRootTree(request, appSession).getTreeResList(report);
    for (int i = 0; i < resList.size(); i++) {
      Object res = resList.get(i);
      if (res instanceof TreeFolder) root.insFld((TreeFolder) res);
      else root.insDoc((TreeItem) res);
    }
    WebTree tree = new WebTree(request, true, -1);
    tree.setRootFolder(root);
    tree.setSubTreeURL(JspUtil.getContextRoot() + "/sysmng.repResSubTree.do");
    treeHtml = tree.output() + tree.getInitJsTags();
  } catch (CharismaException e) {
    treeHtml = "<p class=\"error\">" + JspUtil.htmlFilter(e.getMessage(), false) + "</p>";
  }
%>
<html>
<head><title>报表设计</title>
<script type="text/javascript" src="<%= JspUtil.getContextRoot() %>/charisma/treeres/webtree.js"></script>
</head>
<body>
<%= treeHtml %>
</body>
</html>
