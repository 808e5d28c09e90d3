// The page-side calls that the platform's generated condition and form fields make: PubUtil.findObj
// finds a field by its id or name (a condition's value checks its box); the values are checked by the
// server, so Validate checks nothing here.
var PubUtil = {
  findObj: function (name) { return document.getElementById(name) || document.getElementsByName(name)[0]; }
};

// The links that JspUtil.getHandleLinkURL writes: javascript:<fn>(url, target, confirmText). Asks when
// the text is not empty, then opens the URL in the target (_self, _parent, _top, or a named frame or window).
function handleLink(url, target, confirmText) {
  if (confirmText && !confirm(confirmText)) return;
  if (!target || target == '_self') location.href = url;
  else if (target == '_parent') parent.location.href = url;
  else if (target == '_top') top.location.href = url;
  else window.open(url, target);
}
var Validate = { fireCheckValue: function (event) {} };
