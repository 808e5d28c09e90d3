<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="charisma.web.util.JspUtil,charisma.web.util.RequestUtil" %>
<%
  // The review of a report's pending application (the row menu of console.900):
  // charisma/console/report/apply/check.jsp?repSubSys=S&repID=N. Agrees (checkRst 1) or rejects
  // (checkRst 2, with its feedback) through sysmng.repApplyCheck.do.
  String repSubSys = RequestUtil.getParamValue(request, "repSubSys");
  String repID = RequestUtil.getParamValue(request, "repID");
%>
<html>
<head><title>审核报表申请</title></head>
<body>
<form method="post" action="<%= JspUtil.getContextRoot() %>/sysmng.repApplyCheck.do">
  <input type="hidden" name="repSubSys" value="<%= JspUtil.htmlFilter(repSubSys, false) %>"/>
  <input type="hidden" name="repID" value="<%= JspUtil.htmlFilter(repID, false) %>"/>
  <p>报表 <%= JspUtil.htmlFilter(repSubSys, false) %>.<%= JspUtil.htmlFilter(repID, false) %></p>
  <p><label><input type="radio" name="checkRst" value="1" checked/>同意</label>
     <label><input type="radio" name="checkRst" value="2"/>驳回</label></p>
  <p>反馈信息(驳回时必填) <input type="text" name="feedBack" size="60"/></p>
  <p><input type="submit" value="提交"/></p>
</form>
</body>
</html>
