<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="charisma.sys.bean.AppSession,charisma.sys.exception.CharismaException,charisma.web.util.JspUtil,charisma.web.webui.form.data.FormInfo,charisma.web.webui.form.output.FormOutput,charisma.web.webui.form.output.FormTag,charisma.web.webui.form.util.FormJsCssUtil" %>
<%
  // The user form subSys.formID of the request (ST_FORMRES and its rows): its scripts, the open form
  // tag, top menu, body, toolbar and function menu, then the form's end; its load event on the body.
  AppSession appSession = JspUtil.createAppSession(request);
  String title = "", onLoad = "", jsCss = "", formTag = "", topMenu = "", body = "", toolBar = "", funcMenu = "", error = null;
  try {
    FormOutput fo = new FormOutput(request, appSession);
    fo.init();
    FormInfo info = fo.getFormInfo();
    title = info.getFormRes().FORMDESC;
    onLoad = info.getOnLoadEvent() == null ? "" : info.getOnLoadEvent();
    jsCss = FormJsCssUtil.getJsCssContent(request, info, fo.getElemTagList(), appSession);
    formTag = new FormTag(request, info.getFormRes(), appSession).output();
    topMenu = fo.createFormTopMenu(false).output();
    body = fo.output();
    toolBar = fo.createFormToolBar(false).output();
    funcMenu = fo.createFormFuncMenu(false).output();
  } catch (CharismaException e) {
    error = e.getMessage();
  }
%>
<html>
<head><title><%= JspUtil.htmlFilter(title, false) %></title>
<script src="<%= JspUtil.getContextRoot() %>/charisma/syspub/pubutil.js"></script>
<script src="<%= JspUtil.getContextRoot() %>/charisma/treeres/webtree.js"></script>
<%= jsCss %>
</head>
<body<%= onLoad.length() > 0 ? " onload=\"" + JspUtil.htmlFilter(onLoad, false) + "\"" : "" %>>
<% if (error != null) { %>
<pre class="error"><%= JspUtil.htmlFilter(error, false) %></pre>
<% } else { %>
<%= formTag %>
<table border="0" cellspacing="0" cellpadding="0"><tr><%= topMenu %></tr></table>
<%= body %>
<%= toolBar %>
<%= funcMenu %>
</form>
<% } %>
</body>
</html>
