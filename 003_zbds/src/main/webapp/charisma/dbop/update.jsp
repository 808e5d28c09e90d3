<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="charisma.dbop.tblbean.update.ST_UPDRES,charisma.web.dbop.data.UpdateInfo,charisma.web.dbop.output.update.UpdFuncMenu,charisma.web.dbop.output.update.UpdToolBar,charisma.web.dbop.output.update.UpdTopMenu,charisma.web.dbop.util.UpdateInfoProvider" %>
<%
  // The update form of an update definition for the row its key selects:
  // sysmng.initUpdate.do?subSys=S&updateID=U&col_<key>=V... (sysmng.initInsert.do's result update
  // gives insertID, taken as the update definition of the same id). Posts the original values as
  // orig_<column> and the new ones as col_<column> to sysmng.update.do (or the definition's
  // FORMACTION); a batch definition (UPDTYPE 3, 4) shows the rows its col_ conditions select and
  // posts to sysmng.batchUpd.do. The definition's data tables give the form's header, body and footer.
  AppSession appSession = JspUtil.createAppSession(request);
  String subSys = RequestUtil.getParamValue(request, "subSys");
  String updateID = RequestUtil.getParamValue(request, "updateID");
  if (updateID == null) updateID = RequestUtil.getParamValue(request, "insertID");
  String title = "", action = "", topMenu = "", funcMenu = "", toolBar = "", form = "", error = null;
  try {
    UpdateInfo info = new UpdateInfoProvider(request, appSession).getUpdateInfo(subSys, updateID);
    ST_UPDRES updRes = info.getUpdRes();
    int updType = updRes.UPDTYPE.intValue();
    List tags;
    Map rowMap;
    if (updType == 3 || updType == 4) {
      BatchUpdateLoader loader = new BatchUpdateLoader();
      List[] rows = loader.buildLists(request, info, source(request, ""), appSession);
      StringBuffer sb = new StringBuffer();
      for (int i = 0; i < rows.length; i++) sb.append(body(rows[i], updRes.ARRAYFMT));
      form = sb.toString();
      tags = rows.length > 0 ? rows[0] : new ArrayList();
      rowMap = rows.length > 0 ? loader.getResultMaps()[0] : new HashMap();
      action = formAction(updRes.FORMACTION, "/sysmng.batchUpd.do");
    } else {
      UpdateFormBuilder builder = new UpdateFormBuilder();
      tags = builder.buildTags(request, info, source(request, ""), appSession);
      rowMap = builder.getRowMap();
      action = formAction(updRes.FORMACTION, "/sysmng.update.do");
    }
    InitExpParams params = new InitExpParams(info, tags, rowMap, appSession);
    if (updType != 3 && updType != 4) {
      form = info.getUpdTabPageList() != null && info.getUpdTabPageList().size() > 0
          ? tabs(request, params, "", info.getUpdTabPageList(), appSession)
          : info.getBodyDTCont() != null && info.getBodyDTCont().length() > 0
          ? dataTable(request, info.getBodyDTCont(), params, appSession) : body(tags, updRes.ARRAYFMT);
    }
    form = dataTables(request, info.getHdDTCont(), form, info.getFtDTCont(), params, appSession);
    topMenu = new UpdTopMenu(request, info, params, appSession).output();
    funcMenu = new UpdFuncMenu(request, info, params, appSession).output();
    toolBar = new UpdToolBar(request, info, params, appSession).output();
    title = updRes.RESDESC == null ? updateID : updRes.RESDESC;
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
<form name="updForm" method="post" action="<%= JspUtil.htmlFilter(action) %>" onkeydown="javascript:AppUtil.enterKeyDown(event);">
<input type="hidden" name="subSys" value="<%= JspUtil.htmlFilter(subSys) %>"/>
<input type="hidden" name="updateID" value="<%= JspUtil.htmlFilter(updateID) %>"/>
<%= form %>
<%= funcMenu %>
<%= toolBar %>
</form>
<% } %>
</body>
</html>
