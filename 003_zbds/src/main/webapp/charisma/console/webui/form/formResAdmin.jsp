<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="java.util.List,charisma.sys.db.DBOpUtil,charisma.webui.form.model.FormResManager,charisma.webui.form.tblbean.*,charisma.web.util.JspUtil" %>
<%!
  /** The element rows of the add forms: name, description, type, nullable, display only, display and maximum length. */
  static String elemRows(int rows) {
    StringBuffer buf = new StringBuffer("<table border=\"1\"><tr><th>元素名称</th><th>说明</th><th>数据类型</th><th>可为空</th><th>只显示</th><th>显示长度</th><th>最大长度</th><th>初始值表达式</th></tr>");
    for (int i = 0; i < rows; i++) {
      buf.append("\n<tr><td><input type=\"text\" name=\"formElem_ELEMTAGNAME\"/></td><td><input type=\"text\" name=\"formElem_ELEMDESC\"/></td>")
         .append("<td><select name=\"formElem_JTYPE\"><option value=\"3\">字符</option><option value=\"1\">整数</option><option value=\"5\">小数</option></select></td>")
         .append("<td><select name=\"formElem_ISNULLABLE\"><option value=\"1\">是</option><option value=\"0\">否</option></select></td>")
         .append("<td><select name=\"formElem_ISDISPONLY\"><option value=\"0\">否</option><option value=\"1\">是</option></select></td>")
         .append("<td><input type=\"text\" name=\"formElem_DISPLEN\" value=\"20\" size=\"4\"/></td><td><input type=\"text\" name=\"formElem_MAXLEN\" value=\"50\" size=\"4\"/></td>")
         .append("<td><input type=\"text\" name=\"formElem_INITVALEXPS\"/></td></tr>");
    }
    return buf.append("\n</table>").toString();
  }

  static String selected(Integer value, int option) {
    return value != null && value.intValue() == option ? " selected" : "";
  }
%>
<%
  // The user forms (FormResAdmin) of the subsystem subSys (all when none is given): each with its
  // elements, details and tab pages, shown through form.jsp, changed and deleted, elements, a detail
  // or a tab page added, a detail or a tab page changed; a new one with its elements (rows of them).
  // The forms are listed by key in console.143.
  String ctx = JspUtil.getContextRoot();
  String subSys = request.getParameter("subSys") == null ? "" : request.getParameter("subSys").trim();
  String msg = request.getParameter("sysmngActionMessage");
  int rows = request.getParameter("rows") == null ? 2 : Integer.parseInt(request.getParameter("rows"));
  ST_FORMRES cnd = new ST_FORMRES();
  if (subSys.length() > 0) cnd.SUBSYS = subSys;
  List forms = new DBOpUtil(null, "sysmng", JspUtil.createAppSession(request)).select(cnd, null, "SUBSYS,FORMID");
  FormResManager mng = new FormResManager(JspUtil.createAppSession(request));
  String action = ctx + "/sysmng.formResAdmin.do";
  String back = "<input type=\"hidden\" name=\"subSys\" value=\"" + JspUtil.htmlFilter(subSys, false) + "\"/>";
%>
<html>
<head><title>表单资源</title></head>
<body>
<h3>开发控制台：表单资源</h3>
<% if (msg != null) { %><p class="message"><%= JspUtil.htmlFilter(msg, false) %></p><% } %>
<form method="get" action="formResAdmin.jsp">子系统 <input type="text" name="subSys" value="<%= JspUtil.htmlFilter(subSys, false) %>"/> <input type="submit" value="查询"/></form>
<% for (int i = 0; i < forms.size(); i++) {
     ST_FORMRES f = (ST_FORMRES) forms.get(i);
     List elems = mng.getFormElemList(f.SUBSYS, f.FORMID.intValue());
     List dts = mng.getFormDTList(f.SUBSYS, f.FORMID.intValue());
     List pages = mng.getFormTabPageList(f.SUBSYS, f.FORMID.intValue());
     String fsub = JspUtil.htmlFilter(f.SUBSYS, false);
     String key = "<input type=\"hidden\" name=\"formElem_SUBSYS\" value=\"" + fsub + "\"/><input type=\"hidden\" name=\"formElem_FORMID\" value=\"" + f.FORMID + "\"/>"; %>
<h4><%= fsub %>.<%= f.FORMID %> <%= JspUtil.htmlFilter(f.FORMTAGNAME, false) %>
<a href="<%= ctx %>/charisma/syspub/webui/form.jsp?subSys=<%= fsub %>&amp;formID=<%= f.FORMID %>" target="_blank">显示</a></h4>
<form method="post" action="<%= action %>"><input type="hidden" name="op" value="update"/><%= back %>
<input type="hidden" name="orig_SUBSYS" value="<%= fsub %>"/><input type="hidden" name="orig_FORMID" value="<%= f.FORMID %>"/>
说明 <input type="text" name="form_FORMDESC" value="<%= JspUtil.htmlFilter(f.FORMDESC, false) %>"/>
权限控制 <select name="form_ISACTRL"><option value="0">否</option><option value="1"<%= selected(f.ISACTRL, 1) %>>是</option></select>
系统菜单 <select name="form_ISSYSFMENU"><option value="1">是</option><option value="0"<%= selected(f.ISSYSFMENU, 0) %>>否</option></select>
方法 <select name="form_FORMMETHOD"><option value="1">post</option><option value="2"<%= selected(f.FORMMETHOD, 2) %>>get</option></select>
动作 <input type="text" name="form_FORMACTION" value="<%= JspUtil.htmlFilter(f.FORMACTION, false) %>"/>
目标 <input type="text" name="form_FORMTARGET" value="<%= JspUtil.htmlFilter(f.FORMTARGET, false) %>"/>
排列格式 <input type="text" name="form_ARRAYFMT" value="<%= JspUtil.htmlFilter(f.ARRAYFMT, false) %>"/>
<input type="submit" value="修改"/> 权限标识 <%= f.PERMISSIONID == null ? "" : f.PERMISSIONID.toString() %></form>
<form method="post" action="<%= action %>"><input type="hidden" name="op" value="delete"/>
<input type="hidden" name="subSys" value="<%= fsub %>"/><input type="hidden" name="formID" value="<%= f.FORMID %>"/>
<input type="submit" value="删除表单"/></form>
<p>元素：<% for (int j = 0; j < elems.size(); j++) { ST_FORMELEM e = (ST_FORMELEM) elems.get(j); %>
<%= e.DISPNO %>. <%= JspUtil.htmlFilter(e.ELEMTAGNAME, false) %> <%= JspUtil.htmlFilter(e.ELEMDESC, false) %>; <% } %></p>
<form method="post" action="<%= action %>"><input type="hidden" name="op" value="insertElems"/><%= back %><%= key %>
<%= elemRows(1) %><input type="submit" value="新增元素"/></form>
<p>处理内容：</p>
<% for (int j = 0; j < dts.size(); j++) { ST_FORMDT t = (ST_FORMDT) dts.get(j); %>
<form method="post" action="<%= action %>"><input type="hidden" name="op" value="updateDT"/><%= back %>
<input type="hidden" name="formDT_SUBSYS" value="<%= fsub %>"/><input type="hidden" name="formDT_FORMID" value="<%= f.FORMID %>"/><input type="hidden" name="formDT_DTTYPE" value="<%= t.DTTYPE %>"/>
<%= t.DTTYPE %> <textarea name="formDT_DTCONT" rows="2" cols="40"><%= JspUtil.htmlFilter(t.DTCONT, false) %></textarea>
备注 <input type="text" name="formDT_REMARK" value="<%= JspUtil.htmlFilter(t.REMARK, false) %>"/> <input type="submit" value="修改"/></form>
<% } %>
<form method="post" action="<%= action %>"><input type="hidden" name="op" value="insertDT"/><%= back %>
<input type="hidden" name="formDT_SUBSYS" value="<%= fsub %>"/><input type="hidden" name="formDT_FORMID" value="<%= f.FORMID %>"/>
<select name="formDT_DTTYPE"><option value="1">表头</option><option value="2">表体</option><option value="3">表尾</option><option value="4">批量行</option></select>
<textarea name="formDT_DTCONT" rows="2" cols="40"></textarea> 备注 <input type="text" name="formDT_REMARK"/> <input type="submit" value="新增"/></form>
<p>标签页：</p>
<% for (int j = 0; j < pages.size(); j++) { ST_FORMTABPAGE p = (ST_FORMTABPAGE) pages.get(j); %>
<form method="post" action="<%= action %>"><input type="hidden" name="op" value="updateTabPage"/><%= back %>
<input type="hidden" name="formTabPage_SUBSYS" value="<%= fsub %>"/><input type="hidden" name="formTabPage_FORMID" value="<%= f.FORMID %>"/><input type="hidden" name="formTabPage_PAGENO" value="<%= p.PAGENO %>"/>
<%= p.PAGENO %> 标题 <input type="text" name="formTabPage_PAGETITLE" value="<%= JspUtil.htmlFilter(p.PAGETITLE, false) %>"/>
排列格式 <input type="text" name="formTabPage_ARRAYFMT" value="<%= JspUtil.htmlFilter(p.ARRAYFMT, false) %>"/>
<textarea name="formTabPage_PAGEDT" rows="2" cols="40"><%= JspUtil.htmlFilter(p.PAGEDT, false) %></textarea> <input type="submit" value="修改"/></form>
<% } %>
<form method="post" action="<%= action %>"><input type="hidden" name="op" value="insertTabPage"/><%= back %>
<input type="hidden" name="formTabPage_SUBSYS" value="<%= fsub %>"/><input type="hidden" name="formTabPage_FORMID" value="<%= f.FORMID %>"/>
序号 <input type="text" name="formTabPage_PAGENO" size="3"/> 标题 <input type="text" name="formTabPage_PAGETITLE"/>
排列格式 <input type="text" name="formTabPage_ARRAYFMT"/> <textarea name="formTabPage_PAGEDT" rows="2" cols="40"></textarea> <input type="submit" value="新增"/></form>
<hr/>
<% } %>
<h4>新增表单</h4>
<form name="formResForm" method="post" action="<%= action %>">
<input type="hidden" name="op" value="insert"/><%= back %>
<p>子系统 <input type="text" name="form_SUBSYS" value="<%= JspUtil.htmlFilter(subSys, false) %>"/>
表单标识(空则自动生成) <input type="text" name="form_FORMID"/>
表单名称 <input type="text" name="form_FORMTAGNAME"/>
说明 <input type="text" name="form_FORMDESC"/>
权限控制 <select name="form_ISACTRL"><option value="0">否</option><option value="1">是</option></select>
系统菜单 <select name="form_ISSYSFMENU"><option value="1">是</option><option value="0">否</option></select>
方法 <select name="form_FORMMETHOD"><option value="1">post</option><option value="2">get</option></select>
类型 <select name="form_FORMTYPE"><option value="1">普通</option><option value="2">上传文件</option></select>
批量 <select name="form_ISBATCH"><option value="0">否</option><option value="1">是</option></select>
动作 <input type="text" name="form_FORMACTION"/>
目标 <input type="text" name="form_FORMTARGET"/>
排列格式 <input type="text" name="form_ARRAYFMT"/></p>
<%= elemRows(rows) %>
<p><a href="formResAdmin.jsp?subSys=<%= JspUtil.htmlFilter(subSys, false) %>&amp;rows=<%= rows + 1 %>">多一个元素</a>
<input type="submit" value="新增"/></p>
</form>
</body>
</html>
