<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="charisma.web.util.JspUtil" %>
<%
  // the bar between two frames of a frame set, as charisma.web.webui.frame.output.Splitor names it:
  // ctrlOpts is dispType (1 left/right, 2 top/bottom), reduceType (0 none, 1 the frame before,
  // 2 the frame after) and isResize (1: dragging moves the bar)
  String ctrlOpts = String.valueOf(request.getParameter("ctrlOpts"));
  boolean rows = ctrlOpts.startsWith("2");
%>
<html>
<head><title></title>
<style type="text/css">body { margin: 0; background: #d4d0c8; cursor: <%= rows ? "row-resize" : "col-resize" %>; }</style>
<script type="text/javascript">
var frameSetID = "<%= JspUtil.htmlFilter(request.getParameter("frameSetID"), false) %>";
var frameIndex = parseInt("<%= JspUtil.htmlFilter(request.getParameter("frameIndex"), false) %>");
var ctrlOpts = "<%= JspUtil.htmlFilter(ctrlOpts, false) %>";
var minSize = parseInt("<%= JspUtil.htmlFilter(request.getParameter("minSize"), false) %>") || 0;
var rows = ctrlOpts.charAt(0) == "2";
var frameSet = parent.document.getElementById(frameSetID);
var drag = null, reduced = null;

function sizes() {
  return (rows ? frameSet.rows : frameSet.cols).split(",");
}

function setSizes(s) {
  if (rows) frameSet.rows = s.join(","); else frameSet.cols = s.join(",");
}

// the pixel size of the frame at index i of the frame set
function pixels(i) {
  var w = frameSet.children[i].contentWindow;
  return rows ? w.innerHeight : w.innerWidth;
}

// the frame that moves with the bar: the one before, unless that one takes the rest (*)
function movingFrame() {
  return sizes()[frameIndex - 1] == "*" ? frameIndex + 1 : frameIndex - 1;
}

document.onmousedown = function(e) {
  if (ctrlOpts.charAt(2) != "1") return;
  var i = movingFrame();
  drag = { index: i, start: rows ? e.screenY : e.screenX, size: pixels(i) };
  return false;
};

document.onmousemove = function(e) {
  if (!drag) return;
  var delta = (rows ? e.screenY : e.screenX) - drag.start;
  var s = sizes();
  s[drag.index] = Math.max(minSize, drag.size + (drag.index < frameIndex ? delta : -delta));
  setSizes(s);
};

document.onmouseup = function() {
  drag = null;
};

// a double click folds the reducible frame down to its minimum size, and a second one restores it
document.ondblclick = function() {
  var type = ctrlOpts.charAt(1);
  if (type == "0") return;
  var i = type == "1" ? frameIndex - 1 : frameIndex + 1;
  var s = sizes();
  if (reduced == null) {
    reduced = s[i];
    s[i] = minSize;
  } else {
    s[i] = reduced;
    reduced = null;
  }
  setSizes(s);
};
</script>
</head>
<body></body>
</html>
