// The client side of charisma.web.webui.tree.WebTree: the trees of a page (webTrees), their
// folders as TreeFolder.toJs() writes them, and the calls of the tree's HTML.
var webTrees = new Array();

var AppUtil = {
  winStatus: function(text) {
    window.status = text;
  },

  // the web app's root, for the actions the calls below open: this script is <root>/charisma/treeres/webtree.js
  contextRoot: (function() {
    var scripts = document.getElementsByTagName("script"), src = (document.currentScript || scripts[scripts.length - 1]).src;
    return src.substring(0, src.indexOf("/charisma/treeres/"));
  })(),

  // a form's keydown (FormTag): Enter outside a text area and a button clicks the form's first
  // button marked enterfireclick="1"
  enterKeyDown: function(event) {
    var target = event.target || event.srcElement;
    if ((event.keyCode || event.which) != 13 || target.tagName == "TEXTAREA" || target.type == "button" || target.type == "submit") return;
    var form = event.currentTarget || target.form;
    var inputs = form.getElementsByTagName("input");
    for (var i = 0; i < inputs.length; i++) {
      if (inputs[i].getAttribute("enterfireclick") == "1") {
        if (event.preventDefault) event.preventDefault();
        event.returnValue = false;
        inputs[i].click();
        return;
      }
    }
  },

  // the field an icon belongs to: the element before it with the given name (any, when no name
  // is given), else the field of that name
  fieldOf: function(img, name) {
    for (var node = img.previousSibling; node; node = node.previousSibling) {
      if (node.nodeType == 1 && (!name || node.name == name)) return node;
    }
    return name ? PubUtil.findObj(name) : null;
  },

  // the calendar icon of a date field (ElemTag), when it has loaded: a click on it shows a month
  // whose days write their date into the field in fmt (%Y %y %m %d %H %h %M %S)
  datePicker: function(img, fmt, showTime) {
    var field = AppUtil.fieldOf(img);
    img.style.cursor = "pointer";
    img.onclick = function() {
      var n = field.value.split(/\D+/), date = new Date();
      if (n.length >= 3 && n[0].length > 0 && parseInt(n[1], 10) >= 1) date = new Date(parseInt(n[0], 10), parseInt(n[1], 10) - 1, 1);
      AppUtil.showMonth(img, field, fmt, showTime, date.getFullYear(), date.getMonth());
    };
  },

  showMonth: function(img, field, fmt, showTime, year, month) {
    var doc = img.ownerDocument, old = doc.getElementById("datePicker");
    var time = showTime ? (old && old.getElementsByTagName("input")[0] ? old.getElementsByTagName("input")[0].value : "00:00:00") : null;
    if (old) old.parentNode.removeChild(old);
    var box = doc.createElement("div");
    box.id = "datePicker";
    box.style.cssText = "position:absolute;z-index:10;background:#fff;border:1px solid #888;padding:2px";
    var head = doc.createElement("div"), first = new Date(year, month, 1);
    head.appendChild(AppUtil.dateButton(doc, "<", function() { AppUtil.showMonth(img, field, fmt, showTime, year, month - 1); }));
    head.appendChild(doc.createTextNode(" " + first.getFullYear() + "-" + (first.getMonth() + 1) + " "));
    head.appendChild(AppUtil.dateButton(doc, ">", function() { AppUtil.showMonth(img, field, fmt, showTime, year, month + 1); }));
    head.appendChild(AppUtil.dateButton(doc, "x", function() { box.parentNode.removeChild(box); }));
    box.appendChild(head);
    var table = doc.createElement("table"), row = table.insertRow(-1);
    var names = ["日", "一", "二", "三", "四", "五", "六"];
    for (var i = 0; i < 7; i++) row.insertCell(-1).appendChild(doc.createTextNode(names[i]));
    for (var day = 1 - first.getDay(); day <= new Date(year, month + 1, 0).getDate(); day++) {
      if ((day + first.getDay() - 1) % 7 == 0) row = table.insertRow(-1);
      var cell = row.insertCell(-1);
      if (day < 1) continue;
      cell.appendChild(AppUtil.dateButton(doc, String(day), (function(date) {
        return function() {
          if (showTime) {
            var t = box.getElementsByTagName("input")[0].value.split(/\D+/);
            date.setHours(parseInt(t[0], 10) || 0, parseInt(t[1], 10) || 0, parseInt(t[2], 10) || 0);
          }
          field.value = AppUtil.formatDate(date, fmt);
          if (field.getAttribute("chkmodified") == "1") field.setAttribute("modified", "1");
          box.parentNode.removeChild(box);
        };
      })(new Date(year, month, day))));
    }
    box.appendChild(table);
    if (showTime) {
      var input = doc.createElement("input");
      input.size = 8;
      input.value = time;
      box.appendChild(input);
    }
    img.parentNode.insertBefore(box, img.nextSibling);
  },

  dateButton: function(doc, text, onclick) {
    var a = doc.createElement("a");
    a.href = "#";
    a.appendChild(doc.createTextNode(text));
    a.onclick = function() { onclick(); return false; };
    return a;
  },

  formatDate: function(date, fmt) {
    var two = function(n) { return (n < 10 ? "0" : "") + n; };
    var values = {Y: date.getFullYear(), y: two(date.getFullYear() % 100), m: two(date.getMonth() + 1), d: two(date.getDate()),
      H: two(date.getHours()), h: two(date.getHours() % 12 == 0 ? 12 : date.getHours() % 12), M: two(date.getMinutes()), S: two(date.getSeconds())};
    return fmt.replace(/%([YymdHhMS])/g, function(all, key) { return values[key]; });
  },

  // a dictionary field's icon (ElemTag): the pick-list of the dictionary (sysmng.popSetDic.do
  // redirects to it), whose choice comes back into the icon's field (setPopDicValue)
  popSetDic: function(subSys, dicKind, dicSubKind, dicGrpID, valDicCol, img) {
    var url = AppUtil.contextRoot + "/sysmng.popSetDic.do?subSys=" + encodeURIComponent(subSys) + "&dicKind=" + dicKind + "&dicSubKind=" + dicSubKind
      + (dicGrpID && dicGrpID != "null" ? "&dicGrpID=" + encodeURIComponent(dicGrpID) : "") + "&valDicCol=" + valDicCol;
    AppUtil.popDic(url, 600, 400, img);
  },

  // a field's pick-list URL (JspUtil.handlePopDicURL): a bare URL, or dicURL=<url>&&width=..&&height=..
  // &&appendElems=a|b, where the named fields' values are added to the URL
  popSetDic2: function(popDicURL, img) {
    var parts = popDicURL.split("&&"), url = popDicURL, width = 600, height = 400;
    if (parts.length > 1 || /^dicURL=/i.test(popDicURL)) {
      for (var i = 0; i < parts.length; i++) {
        var at = parts[i].indexOf("="), key = parts[i].substring(0, at).replace(/^\s+|\s+$/g, "").toLowerCase(), value = parts[i].substring(at + 1);
        if (key == "dicurl") url = value;
        else if (key == "width") width = value;
        else if (key == "height") height = value;
        else if (key == "appendelems") {
          var names = value.split("|");
          for (var j = 0; j < names.length; j++) {
            var elem = PubUtil.findObj(names[j]);
            url += (url.indexOf("?") == -1 ? "?" : "&") + names[j] + "=" + encodeURIComponent(elem ? elem.value : "");
          }
        }
      }
    }
    AppUtil.popDic(url, width, height, img);
  },

  popDic: function(url, width, height, img) {
    AppUtil.popDicElem = AppUtil.fieldOf(img, img.getAttribute("elemname"));
    AppUtil.popDicAfter = null;
    window.open(url, "popDic", "width=" + width + ",height=" + height + ",scrollbars=yes,resizable=yes");
  },

  // the value chosen in the pick-list (Report.fireSetPopDic) into the remembered field
  setPopDicValue: function(value) {
    var field = AppUtil.popDicElem;
    field.value = value;
    var disp = document.getElementById(field.name + "_Disp");
    if (disp) disp.value = value;
    if (field.getAttribute("chkmodified") == "1") field.setAttribute("modified", "1");
    var event = document.createEvent("HTMLEvents");
    event.initEvent("change", true, true);
    field.dispatchEvent(event);
    if (AppUtil.popDicAfter) AppUtil.popDicAfter(field);
  },

  // a slash header's line image that failed (WebUIFunc): drawn once more at its cell's size
  onErrorLineImg: function(img, lineType) {
    if (img.getAttribute("retried")) return;
    img.setAttribute("retried", "1");
    var cell = img.parentNode;
    img.src = AppUtil.contextRoot + "/sysmng.drawLine.do?lineType=" + lineType + "&width=" + cell.offsetWidth + "&height=" + cell.offsetHeight;
  }
};

var WebTreeUtil = {
  resPath: "",
  linkProvider: "",
  collapseAll: function(treeId) {
    var entries = webTrees[treeId].indexOfEntries;
    for (var i = 1; i < entries.length; i++) {
      if (entries[i]) entries[i].setState(false);
    }
  }
};

function WebTree(treeId, lastIndex) {
  this.treeId = treeId;
  this.maxID = lastIndex;
  this.indexOfEntries = new Array();
  this.subTreeURL = null;
  this.isOpenRefrsh = false;
}

// the root is open; openFolderID (-1: none) is opened too
WebTree.prototype.init = function(openFolderID) {
  if (this.indexOfEntries[0]) this.indexOfEntries[0].setState(true);
  if (openFolderID > 0 && this.indexOfEntries[openFolderID]) this.indexOfEntries[openFolderID].setState(true);
};

function TreeFolder(treeId, nodeId, openIcon, closeIcon, layerId, folderIconId, nodeIconId, last,
    childLeftSide, nodeValue, extSubTree, shownAllChildren) {
  this.treeId = treeId;
  this.nodeId = nodeId;
  this.openIcon = openIcon;
  this.closeIcon = closeIcon;
  this.layerId = layerId;
  this.folderIconId = folderIconId;
  this.nodeIconId = nodeIconId;
  this.last = last;
  this.childLeftSide = childLeftSide;
  this.nodeValue = nodeValue;
  this.extSubTree = extSubTree;
  this.shownAllChildren = shownAllChildren;
  this.isOpen = false;
}

TreeFolder.prototype.setState = function(open) {
  this.isOpen = open;
  var layer = document.getElementById(this.layerId);
  if (layer) layer.style.display = open ? "" : "none";
  var folderIcon = document.getElementById(this.folderIconId);
  if (folderIcon) {
    var icon = open ? this.openIcon : this.closeIcon;
    folderIcon.src = icon ? icon : WebTreeUtil.resPath + (open ? "iOpenFolder.gif" : "iGenericFolder.gif");
  }
  var nodeIcon = document.getElementById(this.nodeIconId);
  if (nodeIcon) {
    nodeIcon.src = WebTreeUtil.resPath + "ftv2" + (open ? "m" : "p") + (this.last ? "lastnode.gif" : "node.gif");
  }
  if (open && !this.shownAllChildren && webTrees[this.treeId].subTreeURL) this.loadSubTree();
};

// fills the folder's sub tree span from the tree's sub tree action (<treetags> and <jstags>)
TreeFolder.prototype.loadSubTree = function() {
  var folder = this;
  var tree = webTrees[this.treeId];
  var params = "nodeValue=" + encodeURIComponent(this.nodeValue) + "&treeID=" + this.treeId
      + "&childLeftSide=" + encodeURIComponent(this.childLeftSide) + "&maxID=" + tree.maxID
      + "&linkProvider=" + encodeURIComponent(WebTreeUtil.linkProvider)
      + "&resPath=" + encodeURIComponent(WebTreeUtil.resPath);
  var req = new XMLHttpRequest();
  req.open("POST", tree.subTreeURL, true);
  req.setRequestHeader("Content-Type", "application/x-www-form-urlencoded");
  req.onreadystatechange = function() {
    if (req.readyState != 4) return;
    var text = req.responseText;
    var tags = /<treetags>([\s\S]*)<\/treetags>/.exec(text);
    if (req.status != 200 || !tags) {
      alert(text);
      return;
    }
    document.getElementById(folder.layerId + "_subTree").innerHTML = tags[1];
    var js = /<jstags>([\s\S]*)<\/jstags>/.exec(text);
    if (js) eval(js[1]);
    folder.shownAllChildren = true;
  };
  req.send(params);
};

function clickOnFolder(treeId, nodeId) {
  var folder = webTrees[treeId].indexOfEntries[nodeId];
  folder.setState(!folder.isOpen);
}

function clickOnNode(treeId, nodeId) {
  clickOnFolder(treeId, nodeId);
}

// marks the link last followed in the tree
function clickOnTreeLink(treeId, link) {
  var tree = webTrees[treeId];
  if (tree.curLink) tree.curLink.style.fontWeight = "";
  link.style.fontWeight = "bold";
  tree.curLink = link;
}

// the add-on's link provider opens every module this way: in the workspace frame
function showPage(url, desc, tagID) {
  window.open(url, "workspace");
}
