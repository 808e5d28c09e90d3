// The calls of the report page's HTML (toolbar functions, cell and row-menu links, tabs, pick-lists):
// one Report object, loaded by report.jsp after pubutil.js and webtree.js.
var Report = {
  handleLink: handleLink,

  // pick-list functions (fireSetPopDic, cndPopSetDic)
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
