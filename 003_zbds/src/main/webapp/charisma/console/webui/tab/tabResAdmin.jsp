<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="java.util.List,charisma.sys.db.DBOpUtil,charisma.webui.tab.model.TabResManager,charisma.webui.tab.tblbean.ST_TABRES,charisma.webui.tab.tblbean.ST_TABPAGE,charisma.web.util.JspUtil" %>
<%
  // The tab resources (TabResAdmin) of the subsystem subSys (all when none is given): each with its
  // pages, changed, opened through tab.jsp and deleted; a new one with its pages (rows of them).
  String ctx = JspUtil.getContextRoot();
  String subSys = request.getParameter("subSys") == null ? "" : request.getParameter("subSys").trim();
  String msg = request.getParameter("sysmngActionMessage");
  int rows = request.getParameter("rows") == null ? 2 : Integer.parseInt(request.getParameter("rows"));
  ST_TABRES cnd = new ST_TABRES();
  if (subSys.length() > 0) cnd.SUBSYS = subSys;
  List tabs = new DBOpUtil(null, "sysmng", JspUtil.createAppSession(request)).select(cnd, null, "SUBSYS,TABID");
  TabResManager mng = new TabResManager(JspUtil.createAppSession(request));
%>
<html>
<head><title>标签资源</title></head>
<body>
<h3>开发控制台：标签资源</h3>
<% if (msg != null) { %><p class="message"><%= JspUtil.htmlFilter(msg, false) %></p><% } %>
<form method="get" action="tabResAdmin.jsp">子系统 <input type="text" name="subSys" value="<%= JspUtil.htmlFilter(subSys, false) %>"/> <input type="submit" value="查询"/></form>
<table border="1">
<tr><th>子系统</th><th>标签标识</th><th>说明 / 权限控制 / 显示标题 / 每行页数 / 位置 / 每行功能数</th><th>权限标识</th><th>标签页</th><th></th></tr>
<% for (int i = 0; i < tabs.size(); i++) {
     ST_TABRES t = (ST_TABRES) tabs.get(i);
     List pages = mng.getTabPageList(t.SUBSYS, t.TABID.intValue()); %>
<tr><td><%= JspUtil.htmlFilter(t.SUBSYS, false) %></td><td><%= t.TABID %></td>
<td><form method="post" action="<%= ctx %>/sysmng.tabResAdmin.do"><input type="hidden" name="op" value="update"/>
<input type="hidden" name="subSys" value="<%= JspUtil.htmlFilter(subSys, false) %>"/>
<input type="hidden" name="orig_SUBSYS" value="<%= JspUtil.htmlFilter(t.SUBSYS, false) %>"/><input type="hidden" name="orig_TABID" value="<%= t.TABID %>"/>
<input type="text" name="tab_TABDESC" value="<%= JspUtil.htmlFilter(t.TABDESC, false) %>"/>
<select name="tab_ISACTRL"><option value="0">否</option><option value="1"<%= t.ISACTRL != null && t.ISACTRL.intValue() == 1 ? " selected" : "" %>>是</option></select>
<select name="tab_ISSHOWTITLE"><option value="1">是</option><option value="0"<%= t.ISSHOWTITLE != null && t.ISSHOWTITLE.intValue() == 0 ? " selected" : "" %>>否</option></select>
<input type="text" name="tab_ROWPAGES" size="3" value="<%= t.ROWPAGES == null ? "" : t.ROWPAGES.toString() %>"/>
<input type="text" name="tab_TABPOS" size="3" value="<%= t.TABPOS == null ? "" : t.TABPOS.toString() %>"/>
<input type="text" name="tab_ROWFUNCS" size="3" value="<%= t.ROWFUNCS == null ? "" : t.ROWFUNCS.toString() %>"/>
<input type="submit" value="修改"/></form></td>
<td><%= t.PERMISSIONID == null ? "" : t.PERMISSIONID.toString() %></td>
<td><% for (int j = 0; j < pages.size(); j++) { ST_TABPAGE p = (ST_TABPAGE) pages.get(j); %>
<%= p.DISPNO %>. <%= JspUtil.htmlFilter(p.TABPAGEID, false) %> <%= JspUtil.htmlFilter(p.PAGETITLE, false) %> <%= JspUtil.htmlFilter(p.PAGEURL, false) %><br/><% } %></td>
<td><a href="<%= ctx %>/charisma/syspub/webui/tab.jsp?subSys=<%= JspUtil.htmlFilter(t.SUBSYS, false) %>&amp;tabID=<%= t.TABID %>" target="_blank">打开</a>
<form method="post" action="<%= ctx %>/sysmng.tabResAdmin.do"><input type="hidden" name="op" value="delete"/>
<input type="hidden" name="subSys" value="<%= JspUtil.htmlFilter(t.SUBSYS, false) %>"/><input type="hidden" name="tabID" value="<%= t.TABID %>"/>
<input type="submit" value="删除"/></form></td></tr>
<% } %>
</table>
<h4>新增标签</h4>
<form name="tabForm" method="post" action="<%= ctx %>/sysmng.tabResAdmin.do">
<input type="hidden" name="op" value="insert"/><input type="hidden" name="subSys" value="<%= JspUtil.htmlFilter(subSys, false) %>"/>
<p>子系统 <input type="text" name="tab_SUBSYS" value="<%= JspUtil.htmlFilter(subSys, false) %>"/>
标签标识(空则自动生成) <input type="text" name="tab_TABID"/>
说明 <input type="text" name="tab_TABDESC"/>
权限控制 <select name="tab_ISACTRL"><option value="0">否</option><option value="1">是</option></select>
显示标题 <select name="tab_ISSHOWTITLE"><option value="1">是</option><option value="0">否</option></select>
每行页数 <input type="text" name="tab_ROWPAGES" size="3"/>
位置 <input type="text" name="tab_TABPOS" size="3"/>
每行功能数 <input type="text" name="tab_ROWFUNCS" size="3"/></p>
<table border="1">
<tr><th>标签页标识</th><th>标题</th><th>URL</th><th>事件</th></tr>
<% for (int i = 0; i < rows; i++) { %>
<tr><td><input type="text" name="tabPage_TABPAGEID"/></td><td><input type="text" name="tabPage_PAGETITLE"/></td>
<td><input type="text" name="tabPage_PAGEURL" size="40"/></td><td><input type="text" name="tabPage_JSEVENT"/></td></tr>
<% } %>
</table>
<p><a href="tabResAdmin.jsp?subSys=<%= JspUtil.htmlFilter(subSys, false) %>&amp;rows=<%= rows + 1 %>">多一个标签页</a>
<input type="submit" value="新增"/></p>
</form>
</body>
</html>
