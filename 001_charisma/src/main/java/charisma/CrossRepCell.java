/*
 * Resolves the display value of one cross-report cell, read from the cross query result at
 * [rowIndex][colIndex]. getValue returns the raw value unless a label is requested and the cross
 * column field for that row maps to a report field with a nonzero dictionary kind; in that case
 * the value is replaced through ReportUtil.getDicDesc. For dictionary kind 4 with bound fields,
 * getDicDesc first builds a dotted key from the bound cross fields' values in the same column.
 * dicApplied records whether the latest getValue call used the dictionary, and hasDicApplied reads
 * it back.
 */
package charisma;

import charisma.report.tblbean.ST_REPFIELD;
import charisma.report.tblbean.crossrep.ST_CRFIELD;
import charisma.sys.bean.AppSession;
import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;
import charisma.web.report.data.RepInfo;
import charisma.web.report.data.RepResult;
import charisma.web.report.util.ReportUtil;

import java.util.List;

public class CrossRepCell {

  private RepResult result = null;
  /**
   * rowIndex selects one list in getColValues() and one cross column field; colIndex selects a
   * position inside that list.
   */
  private int rowIndex = 0, colIndex = 0;
  private AppSession session = null;
  private ST_CRFIELD crField = null;
  /**
   * Reset on every getValue call and set only when the dictionary branch runs, so it describes the
   * latest call only.
   */
  private boolean dicApplied = false; // 字典连动应用
  private RepInfo repInfo = null;

  public CrossRepCell(RepResult result, int rowIndex, int colIndex, AppSession session){
    this.result = result;
    this.rowIndex = rowIndex;
    this.colIndex = colIndex;
    this.session = session;
    repInfo = result.getRepInfo();
  }
  
  private ST_CRFIELD getCrColField(){
    // rowIndex indexes both the column field list and getColValues(), so the two are paired by
    // position.
    return (ST_CRFIELD)repInfo.getCrossRepInfo().getCrColFieldList().get(rowIndex);
  }
  
  private String getDicDesc(int findex, Object value) throws CharismaException {
    List[] crossQueryResult = null;
    List crFieldList = repInfo.getCrossRepInfo().getCrColFieldList();
    ST_REPFIELD field = repInfo.getRepFieldArr()[findex];
    String newValue;

    // Only dictionary kind 4 with a non-blank DICBINDFIELDS builds a chain key; every other kind
    // uses the value's string form as the key.
    if (field.DICKIND.intValue() == 4 &&
      field.DICBINDFIELDS != null && !field.DICBINDFIELDS.trim().equals("")) {

        String chainField = "";
        List chainFields = StringHelper.splitStr(field.DICBINDFIELDS, ",", true, true);
        for (int i = 0; i < chainFields.size(); ++i) {
          final String fieldName = (String) chainFields.get(i);
          int crFieldCount = crFieldList.size();
          for (int j = 0; j < crFieldCount; ++j) {
            // Bound names are matched against DATAEXP ignoring case; the first match wins, and a
            // name with no matching cross field adds nothing.
            if (((ST_CRFIELD) crFieldList.get(j)).DATAEXP.equalsIgnoreCase(fieldName)) {
              crossQueryResult = result.getCrossRepRst().getColValues();
              // Example: bound fields "A,B" whose values in this column are 10 and 20, and value
              // x, give "10.20.x"; with no matches the key is ".x".
              chainField = chainField + (chainField.length() == 0 ? "" : ".") + crossQueryResult[j].get(colIndex);
              break;
            }
          }
        }
        newValue = chainField + "." + value;
    } else {
      newValue = String.valueOf(value);
    }

    // Both the raw value and the composed key are passed on.
    return ReportUtil.getDicDesc(repInfo, findex, value, newValue, session);
  }

  public void setCrField(ST_CRFIELD crField){
    this.crField = crField;
  }

  public Object getValue(boolean hasLbFunc) throws CharismaException {
    this.dicApplied = false;
    List[] crossQueryResult = result.getCrossRepRst().getColValues();
    // Out-of-range indices yield null instead of an exception.
    if (rowIndex < 0 || rowIndex>= crossQueryResult.length) {
      return null;
    }
    // colIndex is checked only against the first list's size, so all column lists are expected to
    // have equal length.
    if (colIndex < 0 || colIndex >= crossQueryResult[0].size()) {
      return null;
    }
    Object value = crossQueryResult[rowIndex].get(colIndex);
    // Null or empty values skip the dictionary lookup and leave dicApplied false.
    if (value == null || String.valueOf(value).length() == 0) {
      return value;
    }
    if (!hasLbFunc) {
      return value;
    }
    // 判断该列是否字典，如果是，则应用之。
    crField = getCrColField();
    if (crField == null) {
      return value;
    } else {
      // A negative index means no report field matches DATAEXP, so the raw value is kept.
      int findex = ReportUtil.getFieldIndex(crField.DATAEXP, repInfo, false);
      if (findex >= 0) {
        ST_REPFIELD field = repInfo.getRepFieldArr()[findex];
        if (field.DICKIND.intValue() != 0) {
          dicApplied = true;
          value = getDicDesc(findex, value);
        }
      }
    }

    return value;
  }

  /**
   * 返回是否有字典应用
   */
  public boolean hasDicApplied(){
    return this.dicApplied;
  }

}
