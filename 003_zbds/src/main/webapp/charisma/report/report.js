// The calls of the report page's HTML (toolbar functions, cell and row-menu links, tabs, pick-lists):
// one Report object, loaded by report.jsp after pubutil.js and webtree.js. The toolbar functions
// set and send the page's form repForm (conditions, rows and edited fields, hidden subSys, repID,
// dispType, isQuery, isSrEdit).
var Report = {
  handleLink: handleLink,

  // sends repForm to url (default: its own action, the report again) in target, after confirmText
  // and a check of the ticked conditions: one whose field has cndnullable="0" may not be empty, and
  // each passes its field's own checks (Validate)
  submitRepForm: function (url, target, confirmText) {
    var form = document.forms.repForm;
    var fields = form.elements;
    for (var i = 0; i < fields.length; i++) {
      var field = fields[i];
      if (field.name.indexOf('cnd_') != 0) continue;
      var box = PubUtil.findObj('selCndID_' + field.name.substring(4));
      if (!box || !box.checked) continue;
      if (field.getAttribute('cndnullable') == '0' && field.value == '') {
        alert('查询条件“' + (field.getAttribute('itemdesc') || field.name) + '”不能为空!');
        field.focus();
        return;
      }
      if (!Validate.checkField(field)) return;
    }
    if (confirmText && !confirm(confirmText)) return;
    Report.send(url, target);
  },

  // posts repForm to url in target, then gives the form back its own action and target
  send: function (url, target) {
    var form = document.forms.repForm;
    var action = form.action, formTarget = form.target;
    if (url) form.action = url;
    if (target) form.target = target;
    form.submit();
    form.action = action;
    form.target = formTarget;
  },

  // deletes the ticked rows (col_delrow_no): with none ticked the action would delete every row
  batchDelete: function (url, target, confirmText) {
    var boxes = document.getElementsByName('col_delrow_no');
    var ticked = false;
    for (var i = 0; i < boxes.length; i++) {
      if (boxes[i].checked) ticked = true;
    }
    if (!ticked) {
      alert('请选择要删除的记录!');
      return;
    }
    if (confirmText && !confirm(confirmText)) return;
    Report.send(url, target);
  },

  // saves the edited rows
  updRepForm: function (url) {
    if (!Validate.checkForm(document.forms.repForm)) return;
    Report.send(url);
  },

  // shows the summary report again with its cells as fields (sr_<row>_<col>)
  initSrEdit: function () {
    document.forms.repForm.elements.isSrEdit.value = '1';
    Report.send();
  },

  // saves the summary report's cells
  srRstSave: function () {
    Report.send(Report.contextRoot() + '/sysmng.srCellRstSave.do');
  },

  handleBack: function () {
    var back = document.forms.repForm.elements.backActURL;
    if (back && back.value) location.href = back.value;
    else history.back();
  },

  // the report with its conditions in a new window, as the server's preview (isPreview=1)
  previewRep: function (subSys, repID) {
    var form = document.forms.repForm;
    var flag = document.createElement('input');
    flag.type = 'hidden';
    flag.name = 'isPreview';
    flag.value = '1';
    form.appendChild(flag);
    Report.send(Report.contextRoot() + '/sysmng.report.do', '_blank');
    form.removeChild(flag);
  },

  printRep: function (subSys, repID) {
    window.print();
  },

  // the report's print settings (ST_REPPRT)
  reportSet: function (subSys, repID) {
    handleLink(Report.contextRoot() + '/sysmng.repPrtAdmin.do?col_SUBSYS=' + encodeURIComponent(subSys)
        + '&col_REPID=' + repID, '_self', '');
  },

  // the row menus (RepUnitFuncMenu): popMenuStat_<row> is 0 while the mouse is on the menu, 1 when
  // it has left; the menu repUnitFunc_<row> hides a moment after the mouse left it
  myin: function (statId) {
    PubUtil.findObj(statId).value = '0';
  },

  myout: function (statId, menuId) {
    PubUtil.findObj(statId).value = '1';
    setTimeout(function () {
      if (PubUtil.findObj(statId).value == '1') PubUtil.showHideLayers(menuId, '', 'hide');
    }, 300);
  },

  // a tab of sub-reports (RepTabFunc): switches the tab, and loads the sub-report of a tab shown
  // for the first time (content div <prefix>c_<i> with isShowRst="0" and its subRepURL)
  clickTabPage: function (tabId, vertical) {
    TabUtil.clickTabPage(tabId, vertical);
    var at = tabId.lastIndexOf('_');
    var div = document.getElementById(tabId.substring(0, at) + 'c_' + tabId.substring(at + 1));
    if (!div || div.getAttribute('isShowRst') != '0') return;
    var request = new XMLHttpRequest();
    request.open('GET', div.getAttribute('subRepURL') + '&isShowCnd=0', true);
    request.onload = function () {
      var page = document.createElement('div');
      page.innerHTML = request.responseText;
      var report = page.querySelector('#report');
      div.innerHTML = report ? report.innerHTML : request.responseText;
      div.setAttribute('isShowRst', '1');
      // the sub-report's scripts (a tree's set-up) run as they do in a page
      var scripts = div.getElementsByTagName('script');
      for (var i = 0; i < scripts.length; i++) {
        var script = document.createElement('script');
        script.text = scripts[i].text;
        document.body.appendChild(script);
      }
    };
    request.send();
  },

  // the context root: repForm's action is <context root>/sysmng.report.do
  contextRoot: function () {
    return document.forms.repForm.getAttribute('action').replace(/\/sysmng\.report\.do$/, '');
  },

  // a pick-list's radio (a report of APPLYTYPE 2 in the pop-up of AppUtil.popSetDic/popSetDic2): its
  // value goes into the field of the page that opened the list, and the list closes
  fireSetPopDic: function () {
    var inputs = document.getElementsByTagName('input');
    for (var i = 0; i < inputs.length; i++) {
      if (inputs[i].type == 'radio' && inputs[i].checked) {
        if (window.opener && window.opener.AppUtil && window.opener.AppUtil.popDicElem) {
          window.opener.AppUtil.setPopDicValue(inputs[i].value);
          window.close();
        }
        return;
      }
    }
  },

  // a condition field's pick-list (RepCndBand): as AppUtil.popSetDic2, and the value that comes back
  // ticks the condition (selCndID_<id> of the field cnd_<id>)
  cndPopSetDic: function (popDicURL, img) {
    AppUtil.popSetDic2(popDicURL, img);
    AppUtil.popDicAfter = function (field) {
      var box = PubUtil.findObj('selCndID_' + field.name.substring('cnd_'.length));
      if (box) box.checked = true;
    };
  }
};
