// The page-side calls that the platform's generated condition and form fields make: PubUtil.findObj
// finds a field by its id or name (a condition's value checks its box); the values are checked by the
// server, so Validate checks nothing here.
var PubUtil = {
  findObj: function (name) { return document.getElementById(name) || document.getElementsByName(name)[0]; }
};
var Validate = { fireCheckValue: function (event) {} };
