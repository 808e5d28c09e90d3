<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="java.util.*,charisma.console.web.report.guide.util.RepGuideUtil,charisma.sys.bean.AppSession,charisma.sys.common.StringHelper,charisma.sys.exception.CharismaException,charisma.sysmng.sysres.model.ColInfoManager,charisma.sysmng.sysres.tblbean.ST_COLINFO,charisma.web.util.JspUtil,charisma.web.util.RequestUtil" %>
<%
  // The column picker (sysmng.selCols.do?type=repGuide|tblBean&subSys=S&repTbls|selTbls=T1,T2):
  // the registered columns of the chosen tables. The table bean posts them to tblBean; the report
  // guide adds the condition rows (the joins of key columns filled in) and posts them to setCnd.
  String subSys = RequestUtil.getParamValue(request, "subSys");
  String type = RequestUtil.getParamValue(request, "type");
  boolean bean = "tblBean".equals(type);
  String tblsKey = bean ? "selTbls" : "repTbls";
  String colsKey = bean ? "selCols" : "repCols";
  String tbls = RequestUtil.getParamValue(request, tblsKey);
  List tblList = StringHelper.splitStr(tbls, ",", true, true);
  List cols = new ArrayList();
  List[] links = new List[] { new ArrayList(), new ArrayList() };
  String operTags = "";
  String error = null;
  try {
    AppSession appSession = JspUtil.createAppSession(request);
    ColInfoManager cim = new ColInfoManager(appSession);
    for (int i = 0; i < tblList.size(); i++) {
      List colInfos = cim.getColInfoList(subSys, (String) tblList.get(i));
      for (int j = 0; j < colInfos.size(); j++) {
        cols.add(tblList.get(i) + "." + ((ST_COLINFO) colInfos.get(j)).COLNAME);
      }
    }
    if (!bean) {
      RepGuideUtil util = new RepGuideUtil(appSession);
      links = util.getLinkCnds(subSys, tblList, cols);
      operTags = util.getCndOperTags("cndOper");
    }
  } catch (CharismaException e) {
    error = e.getMessage();
  }
  StringBuffer colOptions = new StringBuffer("<option value=\"\"></option>");
  for (int i = 0; i < cols.size(); i++) {
    String col = JspUtil.htmlFilter((String) cols.get(i), false);
    colOptions.append("<option value=\"").append(col).append("\">").append(col).append("</option>");
  }
%>
<html>
<head><title>选择数据列</title></head>
<body>
<% if (error != null) { %>
<pre class="error"><%= JspUtil.htmlFilter(error, false) %></pre>
<% } else { %>
<form method="post" action="<%= JspUtil.getContextRoot() %>/sysmng.<%= bean ? "tblBean" : "setCnd" %>.do"
  onsubmit="var v=[],c=this.querySelectorAll('input[name=col]:checked');for(var i=0;i<c.length;i++)v.push(c[i].value);this.elements['<%= colsKey %>'].value=v.join(',');">
<input type="hidden" name="subSys" value="<%= JspUtil.htmlFilter(subSys, false) %>"/>
<input type="hidden" name="<%= tblsKey %>" value="<%= JspUtil.htmlFilter(tbls, false) %>"/>
<input type="hidden" name="<%= colsKey %>" value=""/>
<% for (int i = 0; i < cols.size(); i++) { %>
<label><input type="checkbox" name="col" value="<%= JspUtil.htmlFilter((String) cols.get(i), false) %>"/><%= JspUtil.htmlFilter((String) cols.get(i), false) %></label><br/>
<% } %>
<% if (!bean) { %>
<table>
<tr><th>(</th><th>列</th><th>运算</th><th>值</th><th>)</th><th>连接</th></tr>
<% for (int i = 0; i < links[0].size() + 3; i++) {
     boolean link = i < links[0].size(); %>
<tr><td><select name="preBracket"><option value=""></option><option value="(">(</option></select></td>
<td><select name="cndColName"><%= link ? colOptions.toString().replace("value=\"" + links[0].get(i) + "\"", "value=\"" + links[0].get(i) + "\" selected") : colOptions.toString() %></select></td>
<td><%= operTags %></td>
<td><input type="text" name="cndVal" value="<%= link ? JspUtil.htmlFilter((String) links[1].get(i), false) : "" %>"/></td>
<td><select name="postBracket"><option value=""></option><option value=")">)</option></select></td>
<td><select name="cndLogic"><option value="AND">AND</option><option value="OR">OR</option></select></td></tr>
<% } %>
</table>
<% } %>
<input type="submit" value="下一步"/>
</form>
<% } %>
</body>
</html>
