<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="java.util.List,charisma.sys.bean.AppSession,charisma.sys.exception.CharismaException,charisma.web.exp.WebExpUtil,charisma.web.util.JspUtil,charisma.web.util.RequestUtil,charisma.web.webui.tab.data.TabInfo,charisma.web.webui.tab.util.TabInfoProvider,charisma.web.webui.tab.util.TabJsCssUtil,charisma.web.webui.util.TabPage,charisma.web.webui.util.TabUI,charisma.webui.tab.tblbean.ST_TABPAGE,charisma.webui.tab.tblbean.ST_TABRES" %>
<%
  // The tab resource subSys.tabID of the request (ST_TABRES and its pages): its scripts, its title
  // when ISSHOWTITLE is 1, the tabs at TABPOS (1 top, 2 bottom, 3 left, 4 right) and one content div
  // per page showing the page's URL; a click on a tab shows its page (TabUtil.clickTabPage).
  AppSession appSession = JspUtil.createAppSession(request);
  String subSys = RequestUtil.getParamValue(request, "subSys");
  String tabID = RequestUtil.getParamValue(request, "tabID");
  String title = "", jsCss = "", tabs = "", pages = "", error = null;
  int tabPos = TabUI.TABPOS_TOP;
  try {
    if (subSys == null || tabID == null) throw new CharismaException(5, "request中必须提供参数subSys,tabID!");
    TabInfo info = new TabInfoProvider(request, appSession).getTabInfo(subSys, Integer.parseInt(tabID.trim()));
    ST_TABRES tabRes = info.getTabRes();
    if (tabRes == null) throw new CharismaException(7, "标签资源" + subSys + "." + tabID + "不存在!");
    title = tabRes.ISSHOWTITLE != null && tabRes.ISSHOWTITLE.intValue() == 1 && tabRes.TABDESC != null ? tabRes.TABDESC : "";
    jsCss = TabJsCssUtil.getJsCssContent(request, info, appSession);
    TabUI tabUI = new TabUI(request);
    if (tabRes.TABPOS != null) tabPos = tabRes.TABPOS.intValue();
    tabUI.setTabPos(tabPos);
    if (tabRes.ROWPAGES != null && tabRes.ROWPAGES.intValue() > 0) tabUI.setRowPages(tabRes.ROWPAGES.intValue());
    List pageList = info.getTabPageList();
    for (int i = 0; i < pageList.size(); i++) {
      ST_TABPAGE tabPageRow = (ST_TABPAGE) pageList.get(i);
      TabPage tabPage = new TabPage(tabPageRow.PAGETITLE);
      tabPage.setClickEvent(tabPageRow.JSEVENT);
      tabUI.appendTabPage(tabPage);
    }
    tabs = tabUI.output();
    StringBuffer buf = new StringBuffer();
    for (int i = 0; i < pageList.size(); i++) {
      String url = WebExpUtil.filterEmbedExp(request, ((ST_TABPAGE) pageList.get(i)).PAGEURL, subSys, appSession);
      if (url == null || url.trim().length() == 0) url = JspUtil.getContextRoot() + "/charisma/syspub/webui/blank.jsp";
      buf.append("\n<div id=\"").append(tabUI.getTagIDPrefix()).append("c_").append(i).append("\"").append(i > 0 ? " style=\"display:none;\"" : "")
          .append("><iframe src=\"").append(JspUtil.htmlFilter(JspUtil.handleURL(url.trim()))).append("\" width=\"100%\" height=\"500\" frameborder=\"0\"></iframe></div>");
    }
    pages = buf.toString();
  } catch (CharismaException e) {
    error = e.getMessage();
  } catch (NumberFormatException e) {
    error = "tabID: " + tabID;
  }
%>
<html>
<head><title><%= JspUtil.htmlFilter(title, false) %></title>
<script src="<%= JspUtil.getContextRoot() %>/charisma/syspub/pubutil.js"></script>
<%= jsCss %>
</head>
<body>
<% if (error != null) { %>
<pre class="error"><%= JspUtil.htmlFilter(error, false) %></pre>
<% } else { %>
<% if (title.length() > 0) { %><h3><%= JspUtil.htmlFilter(title, false) %></h3><% } %>
<% if (tabPos == TabUI.TABPOS_LEFT || tabPos == TabUI.TABPOS_RIGHT) { %>
<table width="100%" border="0" cellspacing="0" cellpadding="0"><tr>
<% if (tabPos == TabUI.TABPOS_LEFT) { %><td valign="top"><%= tabs %></td><% } %>
<td valign="top" width="100%"><%= pages %></td>
<% if (tabPos == TabUI.TABPOS_RIGHT) { %><td valign="top"><%= tabs %></td><% } %>
</tr></table>
<% } else if (tabPos == TabUI.TABPOS_BOTTOM) { %>
<%= pages %><%= tabs %>
<% } else { %>
<%= tabs %><%= pages %>
<% } %>
<% } %>
</body>
</html>
