<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="java.util.List,charisma.sys.bean.AppSession,charisma.sys.db.DBOpUtil,charisma.sysmng.security.model.SecurityResManager,charisma.sysmng.security.tblbean.ST_ROLE,charisma.sysmng.security.tblbean.ST_USERROLE,charisma.web.util.JspUtil,charisma.web.util.RequestUtil" %>
<%
  // The roles of the user chosen in sysmng.28 (its row menu: userRoles.jsp?cnd_userid=U): the held
  // ones revoked (userNavRevokeRoles, col_selrole=subSys.roleID), a subsystem's roles granted
  // (userNavGrantRoles, cnd_subsys, col_roleid), the password cleared (clearUserPasswd, sysUserID).
  AppSession appSession = JspUtil.createAppSession(request);
  String ctx = JspUtil.getContextRoot();
  String userID = RequestUtil.getParamValue(request, "cnd_userid");
  SecurityResManager secMng = new SecurityResManager(appSession);
  ST_USERROLE cnd = new ST_USERROLE();
  cnd.USERID = userID;
  List held = new DBOpUtil(null, "sysmng", appSession).select(cnd, "USERID", "SUBSYS,ROLEID");
  List roles = secMng.getRoles(false);
  String user = JspUtil.htmlFilter(userID, false);
%>
<html>
<head><title>用户角色</title></head>
<body>
<h3>用户 <%= user %> 的角色</h3>
<form method="post" action="<%= ctx %>/sysmng.userNavRevokeRoles.do">
<input type="hidden" name="cnd_userid" value="<%= user %>"/>
<% for (int i = 0; i < held.size(); i++) {
     ST_USERROLE r = (ST_USERROLE) held.get(i); %>
<label><input type="checkbox" name="col_selrole" value="<%= JspUtil.htmlFilter(r.SUBSYS, false) %>.<%= r.ROLEID %>"/>
<%= JspUtil.htmlFilter(r.SUBSYS, false) %> <%= r.ROLEID %> <%= JspUtil.htmlFilter(secMng.getRoleDesc(r.SUBSYS, r.ROLEID.intValue()), false) %></label><br/>
<% } %>
<input type="submit" value="撤消角色"/>
</form>
<h3>授予角色</h3>
<% for (int i = 0; i < roles.size(); i++) {
     ST_ROLE role = (ST_ROLE) roles.get(i);
     String subSys = JspUtil.htmlFilter(role.SUBSYS, false);
     if (i == 0 || !role.SUBSYS.equals(((ST_ROLE) roles.get(i - 1)).SUBSYS)) { %>
<form method="post" action="<%= ctx %>/sysmng.userNavGrantRoles.do">
<input type="hidden" name="cnd_userid" value="<%= user %>"/>
<input type="hidden" name="cnd_subsys" value="<%= subSys %>"/>
<p>子系统 <%= subSys %></p>
<%   } %>
<label><input type="checkbox" name="col_roleid" value="<%= role.ROLEID %>"/>
<%= role.ROLEID %> <%= JspUtil.htmlFilter(role.ROLEDESC, false) %></label><br/>
<%   if (i == roles.size() - 1 || !role.SUBSYS.equals(((ST_ROLE) roles.get(i + 1)).SUBSYS)) { %>
<input type="submit" value="授予角色"/>
</form>
<%   }
   } %>
<form method="post" action="<%= ctx %>/sysmng.clearUserPasswd.do">
<input type="hidden" name="sysUserID" value="<%= user %>"/>
<input type="submit" value="清除密码"/>
</form>
</body>
</html>
