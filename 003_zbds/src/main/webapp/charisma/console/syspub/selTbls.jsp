<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="java.util.List,charisma.sys.exception.CharismaException,charisma.sysmng.sysres.model.ColInfoManager,charisma.sysmng.sysres.tblbean.ST_TBLINFO,charisma.web.util.JspUtil,charisma.web.util.RequestUtil" %>
<%
  // The table picker (sysmng.selTbls.do?type=repGuide|tblBean|insResGuide|updResGuide&subSys=S): the
  // tables registered for S. The report guide takes several tables (repTbls), the table bean one
  // (selTbls), the insert and update definition guides one (tblName); the chosen ones go to the
  // column picker of the same type.
  String subSys = RequestUtil.getParamValue(request, "subSys");
  String type = RequestUtil.getParamValue(request, "type");
  boolean bean = "tblBean".equals(type);
  boolean res = "insResGuide".equals(type) || "updResGuide".equals(type);
  String tblsKey = bean ? "selTbls" : res ? "tblName" : "repTbls";
  List tbls = null;
  String error = null;
  try {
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
