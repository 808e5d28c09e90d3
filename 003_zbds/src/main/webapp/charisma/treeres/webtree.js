// The client side of charisma.web.webui.tree.WebTree: the trees of a page (webTrees), their
// folders as TreeFolder.toJs() writes them, and the calls of the tree's HTML.
var webTrees = new Array();

var AppUtil = {
  winStatus: function(text) {
    window.status = text;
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
