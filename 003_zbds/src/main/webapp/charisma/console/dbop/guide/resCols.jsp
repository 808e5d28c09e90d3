<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="java.util.List,charisma.sys.exception.CharismaException,charisma.sysmng.sysres.model.ColInfoManager,charisma.sysmng.sysres.tblbean.ST_COLINFO,charisma.web.util.JspUtil,charisma.web.util.RequestUtil" %>
<%
  // The column step of the insert and update definition guides
  // (sysmng.selCols.do?type=insResGuide|updResGuide&subSys=S&tblName=T): the registered columns of
  // T, as the definition's data columns (editable, or excluded) and its display-only columns, and
  // the new definition's ID; posts them to sysmng.insResSelCols.do or sysmng.updResSelCols.do.
  String subSys = RequestUtil.getParamValue(request, "subSys");
  String type = RequestUtil.getParamValue(request, "type");
  String tblName = RequestUtil.getParamValue(request, "tblName");
  boolean ins = "insResGuide".equals(type);
  List cols = null;
  String error = null;
  try {
    cols = new ColInfoManager(JspUtil.createAppSession(request)).getColInfoList(subSys, tblName);
  } catch (CharismaException e) {
    error = e.getMessage();
  }
  String[] lists = {"dataCols", "dispCols"};
%>
<html>
<head><title><%= ins ? "新增资源向导" : "更新资源向导" %></title></head>
<body>
<% if (error != null) { %>
<pre class="error"><%= JspUtil.htmlFilter(error, false) %></pre>
<% } else { %>
<form method="post" action="<%= JspUtil.getContextRoot() %>/sysmng.<%= ins ? "insResSelCols" : "updResSelCols" %>.do"
  onsubmit="var n=['dataCols','dispCols'];for(var k=0;k<n.length;k++){var v=[],c=this.querySelectorAll('input[name='+n[k]+'Col]:checked');for(var i=0;i<c.length;i++)v.push(c[i].value);this.elements[n[k]].value=v.join(',');}">
<input type="hidden" name="subSys" value="<%= JspUtil.htmlFilter(subSys, false) %>"/>
<input type="hidden" name="tblName" value="<%= JspUtil.htmlFilter(tblName, false) %>"/>
<input type="hidden" name="dataCols" value=""/>
<input type="hidden" name="dispCols" value=""/>
<p>资源标识 <input type="text" name="resID"/></p>
<p>数据列：<label><input type="radio" name="dataColType" value="edit" checked/>可<%= ins ? "新增" : "更新" %>的列</label>
<label><input type="radio" name="dataColType" value="noEdit"/>不可<%= ins ? "新增" : "更新" %>的列</label></p>
<table>
<tr><th>列</th><th>数据列</th><th>只显示列</th></tr>
<% for (int i = 0; i < cols.size(); i++) {
     ST_COLINFO col = (ST_COLINFO) cols.get(i);
     String name = JspUtil.htmlFilter(col.COLNAME, false); %>
<tr><td><%= name %> <%= JspUtil.htmlFilter(col.COLDESC, false) %></td>
<% for (int k = 0; k < lists.length; k++) { %>
<td><input type="checkbox" name="<%= lists[k] %>Col" value="<%= name %>"/></td>
<% } %></tr>
<% } %>
</table>
<input type="submit" value="生成"/>
</form>
<% } %>
</body>
</html>
