<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="java.util.List,charisma.sys.db.DBOpUtil,charisma.webui.frame.model.FrameResManager,charisma.webui.frame.tblbean.ST_FRAMESET,charisma.webui.frame.tblbean.ST_FRAME,charisma.web.util.JspUtil" %>
<%
  // The frame sets (FrameResAdmin) of the subsystem subSys (all when none is given): each with its
  // frames, opened through frameSet.jsp and deleted; a new one with its frames (rows of them).
  String ctx = JspUtil.getContextRoot();
  String subSys = request.getParameter("subSys") == null ? "" : request.getParameter("subSys").trim();
  String msg = request.getParameter("sysmngActionMessage");
  int rows = request.getParameter("rows") == null ? 2 : Integer.parseInt(request.getParameter("rows"));
  ST_FRAMESET cnd = new ST_FRAMESET();
  if (subSys.length() > 0) cnd.SUBSYS = subSys;
  List sets = new DBOpUtil(null, "sysmng", JspUtil.createAppSession(request)).select(cnd, null, "SUBSYS,FRAMESETID");
  FrameResManager mng = new FrameResManager(JspUtil.createAppSession(request));
%>
<html>
<head><title>框架集资源</title></head>
<body>
<h3>开发控制台：框架集资源</h3>
<% if (msg != null) { %><p class="message"><%= JspUtil.htmlFilter(msg, false) %></p><% } %>
<form method="get" action="frameResAdmin.jsp">子系统 <input type="text" name="subSys" value="<%= JspUtil.htmlFilter(subSys, false) %>"/> <input type="submit" value="查询"/></form>
<table border="1">
<tr><th>子系统</th><th>框架集标识</th><th>说明</th><th>标签ID</th><th>分割方式</th><th>尺寸</th><th>框架</th><th></th></tr>
<% for (int i = 0; i < sets.size(); i++) {
     ST_FRAMESET s = (ST_FRAMESET) sets.get(i);
     List frames = mng.getFrameList(s.SUBSYS, s.FRAMESETID.intValue()); %>
<tr><td><%= JspUtil.htmlFilter(s.SUBSYS, false) %></td><td><%= s.FRAMESETID %></td><td><%= JspUtil.htmlFilter(s.FRAMESETDESC, false) %></td>
<td><%= JspUtil.htmlFilter(s.TAGID, false) %></td><td><%= s.DISPTYPE %></td><td><%= JspUtil.htmlFilter(s.ROWSCOLS, false) %></td>
<td><% for (int j = 0; j < frames.size(); j++) { ST_FRAME f = (ST_FRAME) frames.get(j); %>
<%= f.DISPNO %>. <%= JspUtil.htmlFilter(f.FRAMEID, false) %> (<%= JspUtil.htmlFilter(f.TAGNAME, false) %>) <%= JspUtil.htmlFilter(f.FRAMEURL, false) %><br/><% } %></td>
<td><a href="<%= ctx %>/charisma/syspub/webui/frameSet.jsp?subSys=<%= JspUtil.htmlFilter(s.SUBSYS, false) %>&amp;frameSetID=<%= s.FRAMESETID %>" target="_blank">打开</a>
<form method="post" action="<%= ctx %>/sysmng.frameResAdmin.do"><input type="hidden" name="op" value="delete"/>
<input type="hidden" name="subSys" value="<%= JspUtil.htmlFilter(s.SUBSYS, false) %>"/><input type="hidden" name="frameSetID" value="<%= s.FRAMESETID %>"/>
<input type="submit" value="删除"/></form></td></tr>
<% } %>
</table>
<h4>新增框架集</h4>
<form name="frameSetForm" method="post" action="<%= ctx %>/sysmng.frameResAdmin.do">
<input type="hidden" name="op" value="insert"/><input type="hidden" name="subSys" value="<%= JspUtil.htmlFilter(subSys, false) %>"/>
<p>子系统 <input type="text" name="frameSet_SUBSYS" value="<%= JspUtil.htmlFilter(subSys, false) %>"/>
框架集标识(空则自动生成) <input type="text" name="frameSet_FRAMESETID"/>
说明 <input type="text" name="frameSet_FRAMESETDESC"/>
标签ID <input type="text" name="frameSet_TAGID"/>
分割方式 <select name="frameSet_DISPTYPE"><option value="1">左右</option><option value="2">上下</option></select>
尺寸(以逗号分隔) <input type="text" name="frameSet_ROWSCOLS"/></p>
<table border="1">
<tr><th>框架标识</th><th>说明</th><th>框架名称</th><th>标签ID</th><th>URL</th><th>边框</th><th>可调整</th><th>可收缩</th><th>最小尺寸</th><th>滚动条</th></tr>
<% for (int i = 0; i < rows; i++) { %>
<tr><td><input type="text" name="frame_FRAMEID"/></td><td><input type="text" name="frame_FRAMEDESC"/></td>
<td><input type="text" name="frame_TAGNAME"/></td><td><input type="text" name="frame_TAGID"/></td>
<td><input type="text" name="frame_FRAMEURL" size="40"/></td>
<td><select name="frame_ISBORDER"><option value="0">否</option><option value="1">是</option></select></td>
<td><select name="frame_ISRESIZE"><option value="1">是</option><option value="0">否</option></select></td>
<td><select name="frame_ISREDUCE"><option value="0">否</option><option value="1">是</option></select></td>
<td><input type="text" name="frame_MINSIZE" value="0" size="4"/></td>
<td><select name="frame_SCROLLTYPE"><option value="1">自动</option><option value="2">始终显示</option><option value="3">无</option></select></td></tr>
<% } %>
</table>
<p><a href="frameResAdmin.jsp?subSys=<%= JspUtil.htmlFilter(subSys, false) %>&amp;rows=<%= rows + 1 %>">多一个框架</a>
<input type="submit" value="新增"/></p>
</form>
</body>
</html>
