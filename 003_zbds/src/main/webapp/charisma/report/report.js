// The calls of the report page's HTML (toolbar functions, cell and row-menu links, tabs, pick-lists):
// one Report object, loaded by report.jsp after pubutil.js and webtree.js.
var Report = {
  handleLink: handleLink

  // pick-list functions (fireSetPopDic, cndPopSetDic)
};
