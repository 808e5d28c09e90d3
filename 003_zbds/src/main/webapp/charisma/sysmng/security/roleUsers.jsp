<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="java.util.HashSet,java.util.List,java.util.Set,charisma.sys.bean.AppSession,charisma.sys.db.DBOpUtil,charisma.sysmng.security.model.SecurityResManager,charisma.sysmng.security.tblbean.ST_PERMISSION,charisma.sysmng.security.tblbean.ST_ROLEPERMISSION,charisma.sysmng.security.tblbean.ST_USERROLE,charisma.sysmng.sysuser.tblbean.ST_SYSUSER,charisma.web.util.JspUtil,charisma.web.util.RequestUtil" %>
<%
  // The role chosen in sysmng.31 or .38 (their row menu: roleUsers.jsp?cnd_subsys=S&cnd_roleid=R):
  // its users revoked (roleNavRevokeRoleUsers) and granted (roleNavGrantRoleUsers), both by
  // col_userid, and the subsystem's permissions given to it (insRolePermissions, col_permissionid).
  AppSession appSession = JspUtil.createAppSession(request);
  String ctx = JspUtil.getContextRoot();
  String subSys = RequestUtil.getParamValue(request, "cnd_subsys");
  int roleID = Integer.parseInt(RequestUtil.getParamValue(request, "cnd_roleid"));
  DBOpUtil db = new DBOpUtil(null, "sysmng", appSession);
  ST_USERROLE cnd = new ST_USERROLE();
  cnd.SUBSYS = subSys;
  cnd.ROLEID = new Integer(roleID);
  List held = db.select(cnd, "SUBSYS,ROLEID", "USERID");
  Set heldIDs = new HashSet();
  for (int i = 0; i < held.size(); i++) heldIDs.add(((ST_USERROLE) held.get(i)).USERID);
  List users = db.select(new ST_SYSUSER(), null, "USERID");
  ST_ROLEPERMISSION permCnd = new ST_ROLEPERMISSION();
  permCnd.SUBSYS = subSys;
  permCnd.ROLEID = new Integer(roleID);
  List given = db.select(permCnd, "SUBSYS,ROLEID", "PERMISSIONID");
  Set givenIDs = new HashSet();
  for (int i = 0; i < given.size(); i++) givenIDs.add(((ST_ROLEPERMISSION) given.get(i)).PERMISSIONID);
  ST_PERMISSION subSysPerm = new ST_PERMISSION();
  subSysPerm.SUBSYS = subSys;
  List perms = db.select(subSysPerm, "SUBSYS", "PERMISSIONID");
  String keys = "<input type=\"hidden\" name=\"cnd_subsys\" value=\"" + JspUtil.htmlFilter(subSys, false)
      + "\"/><input type=\"hidden\" name=\"cnd_roleid\" value=\"" + roleID + "\"/>";
%>
<html>
<head><title>角色用户及权限</title></head>
<body>
<h3>角色 <%= JspUtil.htmlFilter(subSys, false) %>.<%= roleID %> <%= JspUtil.htmlFilter(new SecurityResManager(appSession).getRoleDesc(subSys, roleID), false) %></h3>
<form method="post" action="<%= ctx %>/sysmng.roleNavRevokeRoleUsers.do">
<%= keys %>
<p>角色的用户</p>
<% for (int i = 0; i < held.size(); i++) {
     String userID = JspUtil.htmlFilter(((ST_USERROLE) held.get(i)).USERID, false); %>
<label><input type="checkbox" name="col_userid" value="<%= userID %>"/><%= userID %></label><br/>
<% } %>
<input type="submit" value="撤消用户"/>
</form>
<form method="post" action="<%= ctx %>/sysmng.roleNavGrantRoleUsers.do">
<%= keys %>
<p>其他用户</p>
<% for (int i = 0; i < users.size(); i++) {
     ST_SYSUSER u = (ST_SYSUSER) users.get(i);
     if (heldIDs.contains(u.USERID)) continue; %>
<label><input type="checkbox" name="col_userid" value="<%= JspUtil.htmlFilter(u.USERID, false) %>"/>
<%= JspUtil.htmlFilter(u.USERID, false) %> <%= JspUtil.htmlFilter(u.USERNAME, false) %></label><br/>
<% } %>
<input type="submit" value="授予用户"/>
</form>
<form method="post" action="<%= ctx %>/sysmng.insRolePermissions.do">
<%= keys %>
<p>子系统的权限</p>
<% for (int i = 0; i < perms.size(); i++) {
     ST_PERMISSION p = (ST_PERMISSION) perms.get(i); %>
<label><input type="checkbox" name="col_permissionid" value="<%= p.PERMISSIONID %>"<%= givenIDs.contains(p.PERMISSIONID) ? " checked disabled" : "" %>/>
<%= p.PERMISSIONID %> <%= JspUtil.htmlFilter(p.PERMISSIONDESC, false) %></label><br/>
<% } %>
<input type="submit" value="添加权限"/>
</form>
</body>
</html>
