<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="charisma.web.util.JspUtil,charisma.web.webui.frame.output.FrameSetOutput,charisma.sys.exception.CharismaException" %>
<%
  // the frame set subSys.frameSetID of the request
  String frameSetHtml;
  try {
    frameSetHtml = new FrameSetOutput(request, JspUtil.createAppSession(request)).output();
  } catch (CharismaException e) {
    frameSetHtml = "<body><p class=\"error\">" + JspUtil.htmlFilter(e.getMessage(), false) + "</p></body>";
  }
%>
<html>
<head><title>FrameSet</title></head>
<%= frameSetHtml %>
</html>
