// The page-side calls that the platform's generated condition and form fields make: PubUtil.findObj
// finds a field by its id or name (a condition's value checks its box); showHideLayers shows ('show')
// or hides a layer such as a report row's function menu.
var PubUtil = {
  findObj: function (name) { return document.getElementById(name) || document.getElementsByName(name)[0]; },
  showHideLayers: function (id, unused, state) {
    var layer = PubUtil.findObj(id);
    if (layer) layer.style.visibility = state == 'show' ? 'visible' : 'hidden';
  }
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

// The checks of a field by the attributes that ElemTag writes: nullable="0", datatype (int, num, date,
// str), minvalue/maxvalue, precision (digits in all) and digits (decimal digits), maxlength/maxlen,
// minLen, checkfunc (the name of a global function given the field, false when the value is wrong).
// A failed check tells the user with the field's itemdesc and puts the focus back. A chkmodified field
// gets modified="1" once its value differs from the one it came with.
var Validate = {
  fireCheckValue: function (event) {
    Validate.checkField(event.target || event.srcElement);
  },

  // every field of the form, false on the first that fails
  checkForm: function (form) {
    for (var i = 0; i < form.elements.length; i++) {
      if (!Validate.checkField(form.elements[i])) return false;
    }
    return true;
  },

  checkField: function (field) {
    if (field.getAttribute('chkmodified') == '1' && field.value != (field.tagName == 'TEXTAREA' ? field.defaultValue : field.getAttribute('value') || '')) {
      field.setAttribute('modified', '1');
    }
    var message = Validate.fault(field);
    if (message) {
      alert((field.getAttribute('itemdesc') || field.name) + message);
      if (field.focus) field.focus();
      return false;
    }
    var check = field.getAttribute('checkfunc');
    if (check && window[check] && window[check](field) === false) {
      if (field.focus) field.focus();
      return false;
    }
    return true;
  },

  // what is wrong with the field's value, or null
  fault: function (field) {
    var value = field.value == null ? '' : String(field.value).replace(/^\s+|\s+$/g, '');
    if (value.length == 0) return field.getAttribute('nullable') == '0' ? '不能为空！' : null;
    var type = field.getAttribute('datatype');
    if (type == 'int' && !/^[-+]?\d+$/.test(value)) return '必须是整数！';
    if (type == 'num' && !/^[-+]?(\d+\.?\d*|\.\d+)$/.test(value)) return '必须是数字！';
    if (type == 'date' && !Validate.isDate(value)) return '不是有效的日期（如2008-03-15）！';
    if (type == 'int' || type == 'num') {
      var min = field.getAttribute('minvalue'), max = field.getAttribute('maxvalue');
      if (min != null && parseFloat(value) < parseFloat(min)) return '不能小于' + min + '！';
      if (max != null && parseFloat(value) > parseFloat(max)) return '不能大于' + max + '！';
      var parts = value.replace(/^[-+]/, '').split('.');
      var intDigits = parts[0].replace(/^0+/, '').length, decDigits = parts.length > 1 ? parts[1].length : 0;
      var precision = field.getAttribute('precision'), digits = field.getAttribute('digits');
      if (digits != null && decDigits > parseInt(digits, 10)) return '的小数不能多于' + digits + '位！';
      if (precision != null && intDigits > parseInt(precision, 10) - (digits == null ? 0 : parseInt(digits, 10))) {
        return '的整数部分不能多于' + (parseInt(precision, 10) - (digits == null ? 0 : parseInt(digits, 10))) + '位！';
      }
    }
    var maxLen = field.getAttribute('maxlength') || field.getAttribute('maxlen'), minLen = field.getAttribute('minlen');
    if (maxLen && value.length > parseInt(maxLen, 10)) return '的长度不能超过' + maxLen + '！';
    if (minLen && value.length < parseInt(minLen, 10)) return '的长度不能少于' + minLen + '！';
    return null;
  },

  // year, month and day, then hour, minute, second and milliseconds if given, between any non-digits
  // (as the server reads a date)
  isDate: function (value) {
    var n = value.split(/\D+/);
    if (n.length < 3 || n.length > 7) return false;
    var year = parseInt(n[0], 10), month = parseInt(n[1], 10), day = parseInt(n[2], 10);
    if (!(month >= 1 && month <= 12 && day >= 1 && day <= new Date(year, month, 0).getDate())) return false;
    return !(parseInt(n[3] || 0, 10) > 23 || parseInt(n[4] || 0, 10) > 59 || parseInt(n[5] || 0, 10) > 59);
  }
};

// The tabs that TabUI writes: title cells <prefix>_<i> (classes tabTitle/tabTitleSel, with b_, l_ or r_
// in front), border images <prefix>__<i> (before a row's first tab), <prefix>_<i-1>_<i> (between two)
// and <prefix>_<i>_ (after a row's last), content divs <prefix>c_<i>. The clicked tab is selected and
// its page shown, the others are not.
var TabUtil = {
  clickTabPage: function (tabId, vertical) {
    var at = tabId.lastIndexOf('_'), prefix = tabId.substring(0, at), sel = parseInt(tabId.substring(at + 1), 10);
    for (var i = 0; document.getElementById(prefix + '_' + i); i++) {
      var title = document.getElementById(prefix + '_' + i), on = i == sel;
      title.setAttribute('isselected', on ? '1' : '0');
      title.className = title.className.replace(/tabTitle(Sel)?$/, on ? 'tabTitleSel' : 'tabTitle');
      TabUtil.setBorder(prefix + '__' + i, on ? 'firstLeftSel.gif' : 'firstLeft.gif');
      TabUtil.setBorder(prefix + '_' + (i - 1) + '_' + i, on ? 'leftSel.gif' : i - 1 == sel ? 'rightSel.gif' : 'left.gif');
      TabUtil.setBorder(prefix + '_' + i + '_', on ? 'lastRightSel.gif' : 'lastRight.gif');
      var page = document.getElementById(prefix + 'c_' + i);
      if (page) page.style.display = on ? '' : 'none';
    }
  },

  setBorder: function (id, image) {
    var img = document.getElementById(id);
    if (img) img.src = img.src.substring(0, img.src.lastIndexOf('/') + 1) + image;
  }
};

// The calls of a user form's buttons (FormFunctionLink) on the form that FormTag writes (the one that
// holds the focus, else the first one with FormTag's onkeydown).
var UserForm = {
  form: function () {
    var active = document.activeElement;
    if (active && active.form) return active.form;
    for (var i = 0; i < document.forms.length; i++) {
      if ((document.forms[i].getAttribute('onkeydown') || '').indexOf('AppUtil.enterKeyDown') != -1) return document.forms[i];
    }
    return document.forms[0];
  },
  submitValid: function () { return Validate.checkForm(UserForm.form()); },
  resetForm: function () { UserForm.form().reset(); },
  handleBack: function () { history.back(); },
  handleLink: handleLink
};
