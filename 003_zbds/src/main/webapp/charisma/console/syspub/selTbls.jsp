<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="java.util.List,charisma.sys.exception.CharismaException,charisma.sysmng.sysres.model.ColInfoManager,charisma.sysmng.sysres.model.SubSysResManager,charisma.sysmng.sysres.tblbean.ST_SUBSYS,charisma.sysmng.sysres.tblbean.ST_TBLINFO,charisma.web.util.JspUtil,charisma.web.util.RequestUtil" %>
<%
  // The table picker (sysmng.selTbls.do?type=repGuide|tblBean|insResGuide|updResGuide&subSys=S): the
  // tables registered for S. The report guide takes several tables (repTbls), the table bean one
  // (selTbls), the insert and update definition guides one (tblName); the chosen ones go to the
  // column picker of the same type. The subsystem is chosen at the top (the picker again for it).
  String subSys = RequestUtil.getParamValue(request, "subSys");
  String type = RequestUtil.getParamValue(request, "type");
  boolean bean = "tblBean".equals(type);
  boolean res = "insResGuide".equals(type) || "updResGuide".equals(type);
  String tblsKey = bean ? "selTbls" : res ? "tblName" : "repTbls";
  List tbls = null, subSyses = null;
  String error = null;
  try {
    subSyses = new SubSysResManager(JspUtil.createAppSession(request)).getAllSubSysObjs(true);
    tbls = new ColInfoManager(JspUtil.createAppSession(request)).getTblInfoList(subSys);
  } catch (CharismaException e) {
    error = e.getMessage();
  }
%>
<html>
<head><title>选择数据表</title></head>
<body>
<% if (error != null) { %>
<pre class="error"><%= JspUtil.htmlFilter(error, false) %></pre>
<% } else { %>
<form method="get" action="<%= JspUtil.getContextRoot() %>/sysmng.selTbls.do">
<input type="hidden" name="type" value="<%= JspUtil.htmlFilter(type, false) %>"/>
子系统 <select name="subSys" onchange="this.form.submit();">
<% for (int i = 0; i < subSyses.size(); i++) {
     String s = JspUtil.htmlFilter(((ST_SUBSYS) subSyses.get(i)).SUBSYS, false); %>
<option value="<%= s %>"<%= s.equals(JspUtil.htmlFilter(subSys, false)) ? " selected" : "" %>><%= s %> <%= JspUtil.htmlFilter(((ST_SUBSYS) subSyses.get(i)).SYSDESC, false) %></option>
<% } %>
</select> <input type="submit" value="选择"/>
</form>
<form method="post" action="<%= JspUtil.getContextRoot() %>/sysmng.selCols.do"
  onsubmit="var v=[],c=this.querySelectorAll('input[name=tbl]:checked');for(var i=0;i<c.length;i++)v.push(c[i].value);this.elements['<%= tblsKey %>'].value=v.join(',');">
<input type="hidden" name="type" value="<%= JspUtil.htmlFilter(type, false) %>"/>
<input type="hidden" name="subSys" value="<%= JspUtil.htmlFilter(subSys, false) %>"/>
<input type="hidden" name="<%= tblsKey %>" value=""/>
<% for (int i = 0; i < tbls.size(); i++) {
     ST_TBLINFO tbl = (ST_TBLINFO) tbls.get(i); %>
<label><input type="<%= bean || res ? "radio" : "checkbox" %>" name="tbl" value="<%= JspUtil.htmlFilter(tbl.TBLNAME, false) %>"/>
<%= JspUtil.htmlFilter(tbl.TBLNAME, false) %> <%= JspUtil.htmlFilter(tbl.TBLDESC, false) %></label><br/>
<% } %>
<input type="submit" value="下一步"/>
</form>
<% } %>
</body>
</html>
