<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="java.util.HashSet,java.util.List,java.util.Set,charisma.sys.db.DBOpUtil,charisma.sysmng.sysuser.tblbean.ST_SYSUSER,charisma.sysmng.sysuser.tblbean.ST_WGUSER,charisma.sysmng.sysuser.tblbean.ST_WORKGROUP,charisma.web.util.JspUtil,charisma.web.util.RequestUtil" %>
<%
  // The users of a work group: the group chosen here (cnd_wgid), its users listed, others added
  // through insWgUsers (cnd_wgid, col_seluserid). A work group is added through the insert form
  // sysmng.insWorkGroup and deleted with its users through workGroupAdmin (wgID).
  DBOpUtil db = new DBOpUtil(null, "sysmng", JspUtil.createAppSession(request));
  String wgID = RequestUtil.getParamValue(request, "cnd_wgid");
  List groups = db.select(new ST_WORKGROUP(), null, "DISPNO,WGID");
  List members = null;
  Set memberIDs = new HashSet();
  List users = null;
  if (wgID != null && wgID.length() > 0) {
    ST_WGUSER cnd = new ST_WGUSER();
    cnd.WGID = Integer.valueOf(wgID);
    members = db.select(cnd, "WGID", "USERID");
    for (int i = 0; i < members.size(); i++) memberIDs.add(((ST_WGUSER) members.get(i)).USERID);
    users = db.select(new ST_SYSUSER(), null, "USERID");
  }
%>
<html>
<head><title>工作组用户</title></head>
<body>
<form method="get" action="<%= JspUtil.getContextRoot() %>/charisma/sysmng/sysuser/wgUsers.jsp">
<select name="cnd_wgid">
<% for (int i = 0; i < groups.size(); i++) {
     ST_WORKGROUP g = (ST_WORKGROUP) groups.get(i); %>
<option value="<%= g.WGID %>"<%= String.valueOf(g.WGID).equals(wgID) ? " selected" : "" %>><%= g.WGID %> <%= JspUtil.htmlFilter(g.WGNAME, false) %></option>
<% } %>
</select>
<input type="submit" value="选择工作组"/>
<a href="<%= JspUtil.getContextRoot() %>/charisma/dbop/insert.jsp?subSys=sysmng&amp;insertID=insWorkGroup">新增工作组</a>
</form>
<% if (members != null) { %>
<form method="post" action="<%= JspUtil.getContextRoot() %>/sysmng.workGroupAdmin.do" onsubmit="return confirm('您真的要删除该工作组及其用户吗?');">
<input type="hidden" name="wgID" value="<%= JspUtil.htmlFilter(wgID, false) %>"/>
<input type="submit" value="删除工作组"/>
</form>
<p>工作组的用户：<% for (int i = 0; i < members.size(); i++) { %> <%= JspUtil.htmlFilter(((ST_WGUSER) members.get(i)).USERID, false) %><% } %></p>
<form method="post" action="<%= JspUtil.getContextRoot() %>/sysmng.insWgUsers.do">
<input type="hidden" name="cnd_wgid" value="<%= JspUtil.htmlFilter(wgID, false) %>"/>
<% for (int i = 0; i < users.size(); i++) {
     ST_SYSUSER u = (ST_SYSUSER) users.get(i);
     if (memberIDs.contains(u.USERID)) continue; %>
<label><input type="checkbox" name="col_seluserid" value="<%= JspUtil.htmlFilter(u.USERID, false) %>"/>
<%= JspUtil.htmlFilter(u.USERID, false) %> <%= JspUtil.htmlFilter(u.USERNAME, false) %></label><br/>
<% } %>
<input type="submit" value="添加用户"/>
</form>
<% } %>
</body>
</html>
