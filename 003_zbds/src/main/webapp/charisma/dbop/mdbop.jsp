<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="charisma.dbop.tblbean.insert.ST_INSRES,charisma.dbop.tblbean.mdbop.ST_MDBOPRES,charisma.dbop.tblbean.mdbop.ST_MDBOPSUBRES,charisma.web.dbop.WebDBOpConsts,charisma.web.dbop.data.InsertInfo,charisma.web.dbop.data.MDBOpInfo,charisma.web.dbop.data.UpdateInfo,charisma.web.dbop.output.mdbop.MDBOpToolBar,charisma.web.dbop.output.mdbop.MDBOpTopMenu" %>
<%
  // The master-detail form of a master-detail definition: sysmng.initMDBOp.do?subSys=S&mDBOpID=M.
  // One part per sub-resource, in EXECNO order, its fields named <SUBRESID>_col_<column>: an insert
  // part starts from the request's <SUBRESID>_col_ values (a batch one shows initRows rows, its
  // PUBCOLS once), an update part shows the row its <SUBRESID>_col_ key selects. Posts to
  // sysmng.mDBOp.do (or the definition's FORMACTION), which writes all parts in one transaction.
  AppSession appSession = JspUtil.createAppSession(request);
  String subSys = RequestUtil.getParamValue(request, "subSys");
  String mDBOpID = RequestUtil.getParamValue(request, "mDBOpID");
  String title = "", action = "", topMenu = "", toolBar = "", error = null;
  StringBuffer form = new StringBuffer();
  try {
    MDBOpInfo info = new MDBOpInfoLoader(request, appSession).load(subSys, mDBOpID);
    List subResList = info.getSubResList();
    Map subInfoMap = new HashMap(), tagListMap = new HashMap(), rowMaps = new HashMap();
    for (int i = 0; i < subResList.size(); i++) {
      ST_MDBOPSUBRES subRes = (ST_MDBOPSUBRES) subResList.get(i);
      String prefix = subRes.SUBRESID + WebDBOpConsts.MDBOP_SUBRES_SEPERATOR;
      Object dbOpRes = info.getDbOpResList().get(i);
      List tags;
      form.append("\n<fieldset><legend>").append(JspUtil.htmlFilter(subRes.SUBRESDESC == null ? subRes.SUBRESID : subRes.SUBRESDESC)).append("</legend>");
      if (dbOpRes instanceof InsertInfo) {
        ST_INSRES insRes = ((InsertInfo) dbOpRes).getInsRes();
        tags = new InsertBuilder().buildTags(request, (InsertInfo) dbOpRes, source(request, prefix), appSession);
        int insType = insRes.INSTYPE.intValue();
        form.append(insType == 3 || insType == 4
            ? batchBody(request, tags, insRes.ARRAYFMT, tagNames(prefix, insRes.PUBCOLS), ((InsertInfo) dbOpRes).getNewRowEvent())
            : body(tags, insRes.ARRAYFMT));
      } else {
        UpdateFormBuilder builder = new UpdateFormBuilder();
        tags = builder.buildTags(request, (UpdateInfo) dbOpRes, source(request, prefix), appSession);
        rowMaps.put(subRes.SUBRESID, builder.getRowMap());
        form.append(body(tags, ((UpdateInfo) dbOpRes).getUpdRes().ARRAYFMT));
      }
      form.append("\n</fieldset>");
      subInfoMap.put(subRes.SUBRESID, dbOpRes);
      tagListMap.put(subRes.SUBRESID, tags);
    }
    InitExpParams params = new InitExpParams(info, subInfoMap, tagListMap, rowMaps, new HashMap(), appSession);
    topMenu = new MDBOpTopMenu(request, info, params, appSession).output();
    toolBar = new MDBOpToolBar(request, info, params, appSession).output();
    ST_MDBOPRES res = info.getMDBOpRes();
    action = formAction(res.FORMACTION, "/sysmng.mDBOp.do");
    title = res.RESDESC == null ? mDBOpID : res.RESDESC;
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
<form name="mDBOpForm" method="post" action="<%= JspUtil.htmlFilter(action) %>" onkeydown="javascript:AppUtil.enterKeyDown(event);">
<input type="hidden" name="subSys" value="<%= JspUtil.htmlFilter(subSys) %>"/>
<input type="hidden" name="mDBOpID" value="<%= JspUtil.htmlFilter(mDBOpID) %>"/>
<%= form %>
<%= toolBar %>
</form>
<% } %>
</body>
</html>
