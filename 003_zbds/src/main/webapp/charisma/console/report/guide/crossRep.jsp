<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="java.util.List,charisma.report.model.ReportResManager,charisma.report.tblbean.ST_REPFIELD,charisma.sys.exception.CharismaException,charisma.web.util.JspUtil,charisma.web.util.RequestUtil" %>
<%
  // The cross-report guide (the row menu of console.1):
  // charisma/console/report/guide/crossRep.jsp?subSys=S&repID=N. Offers the report's fields as
  // the rows, the columns and the values of the cross table, and posts them, each list joined by
  // ";;", to sysmng.crossRepGuide.do.
  String subSys = RequestUtil.getParamValue(request, "subSys");
  String repID = RequestUtil.getParamValue(request, "repID");
  List fields = null;
  String error = null;
  try {
    fields = new ReportResManager(JspUtil.createAppSession(request)).getRepFieldList(subSys, Integer.parseInt(repID));
  } catch (CharismaException e) {
    error = e.getMessage();
  }
  String[] lists = {"rowExps", "colExps", "valExps"};
  String[] titles = {"行集", "列集", "值集"};
%>
<html>
<head><title>交叉报表向导</title></head>
<body>
<% if (error != null) { %>
<pre class="error"><%= JspUtil.htmlFilter(error, false) %></pre>
<% } else { %>
<form method="post" action="<%= JspUtil.getContextRoot() %>/sysmng.crossRepGuide.do"
  onsubmit="var n=['rowExps','colExps','valExps'];for(var k=0;k<n.length;k++){var v=[],o=this.elements[n[k]+'Sel'].options;for(var i=0;i<o.length;i++)if(o[i].selected)v.push(o[i].value);this.elements[n[k]].value=v.join(';;');}">
<input type="hidden" name="subSys" value="<%= JspUtil.htmlFilter(subSys, false) %>"/>
<input type="hidden" name="repID" value="<%= JspUtil.htmlFilter(repID, false) %>"/>
<table><tr>
<% for (int k = 0; k < lists.length; k++) { %>
<td><%= titles[k] %><br/><input type="hidden" name="<%= lists[k] %>" value=""/>
<select name="<%= lists[k] %>Sel" multiple="multiple" size="8">
<% for (int i = 0; i < fields.size(); i++) {
     ST_REPFIELD field = (ST_REPFIELD) fields.get(i); %>
<option value="<%= JspUtil.htmlFilter(field.FIELDID, false) %>"><%= JspUtil.htmlFilter(field.FIELDID, false) %> <%= JspUtil.htmlFilter(field.DISPNAME, false) %></option>
<% } %>
</select></td>
<% } %>
</tr></table>
<input type="submit" value="生成交叉报表"/>
</form>
<% } %>
</body>
</html>
