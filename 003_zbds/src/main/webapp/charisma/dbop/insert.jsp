<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="charisma.dbop.tblbean.insert.ST_INSRES,charisma.web.dbop.data.InsertInfo,charisma.web.dbop.output.insert.InsFuncMenu,charisma.web.dbop.output.insert.InsToolBar,charisma.web.dbop.output.insert.InsTopMenu,charisma.web.dbop.util.InsertInfoProvider" %>
<%
  // The insert form of an insert definition: sysmng.initInsert.do?subSys=S&insertID=I&col_<key>=V...
  // (result insert). The form starts from the col_ values of the request and posts to
  // sysmng.insert.do (or the definition's FORMACTION); a batch definition (INSTYPE 3, 4) shows
  // initRows rows. The definition's data tables give the form's header, body and footer.
  AppSession appSession = JspUtil.createAppSession(request);
  String subSys = RequestUtil.getParamValue(request, "subSys");
  String insertID = RequestUtil.getParamValue(request, "insertID");
  String title = "", action = "", topMenu = "", funcMenu = "", toolBar = "", form = "", error = null;
  try {
    InsertInfo info = new InsertInfoProvider(request, appSession).getInsertInfo(subSys, insertID);
    ST_INSRES insRes = info.getInsRes();
    List tags = new InsertBuilder().buildTags(request, info, source(request, ""), appSession);
    InitExpParams params = new InitExpParams(info, tags, appSession);
    topMenu = new InsTopMenu(request, info, params, appSession).output();
    funcMenu = new InsFuncMenu(request, info, params, appSession).output();
    toolBar = new InsToolBar(request, info, params, appSession).output();
    int insType = insRes.INSTYPE.intValue();
    if (info.getInsTabPageList() != null && info.getInsTabPageList().size() > 0) {
      form = tabs(request, params, "", info.getInsTabPageList(), appSession);
    } else if (insType == 3 || insType == 4) {
      form = batchBody(request, tags, insRes.ARRAYFMT, tagNames("", insRes.PUBCOLS), info.getNewRowEvent());
    } else if (info.getBodyDTCont() != null && info.getBodyDTCont().length() > 0) {
      form = dataTable(request, info.getBodyDTCont(), params, appSession);
    } else {
      form = body(tags, insRes.ARRAYFMT);
    }
    form = dataTables(request, info.getHdDTCont(), form, info.getFtDTCont(), params, appSession);
    action = formAction(insRes.FORMACTION, "/sysmng.insert.do");
    title = insRes.RESDESC == null ? insertID : insRes.RESDESC;
  } catch (CharismaException e) {
    error = e.getMessage();
  }
%>
<html>
<head><title><%= JspUtil.htmlFilter(title) %></title>
<%@ include file="dbopForm.jspf" %>
</head>
<body>
<% if (error != null) { %>
<pre class="error"><%= JspUtil.htmlFilter(error, false) %></pre>
<% } else { %>
<h3><%= JspUtil.htmlFilter(title) %></h3>
<table border="0" cellspacing="0" cellpadding="0"><tr><%= topMenu %></tr></table>
<form name="insForm" method="post" action="<%= JspUtil.htmlFilter(action) %>" onkeydown="javascript:AppUtil.enterKeyDown(event);">
<input type="hidden" name="subSys" value="<%= JspUtil.htmlFilter(subSys) %>"/>
<input type="hidden" name="insertID" value="<%= JspUtil.htmlFilter(insertID) %>"/>
<%= form %>
<%= funcMenu %>
<%= toolBar %>
</form>
<% } %>
</body>
</html>
