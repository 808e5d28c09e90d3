/*
 * Reads one cell of a cross-tab result, addressed by a result row and a crossing-column index, and
 * can translate dictionary columns into their descriptions. Both getValue overloads reset the
 * dicApplied flag and fetch a raw value from the shared CrossRepResult lists. They then pass it
 * through applyDic, which looks up the report field matching the crossing column's DATAEXP.
 * hasDicApplied reports whether the last call translated. Indexes outside the list bounds return
 * null instead of failing.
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

/**
 * 交叉报表数据区的一个单元格，按交叉结果的行号及交叉列序号定位。
 */
public class CrossRepCellValue {

  private RepResult result = null;
  private int rowIndex = 0, colIndex = 0;
  private AppSession session = null;
  /**
   * Reflects only the most recent getValue call, since both overloads clear it first.
   */
  private boolean dicApplied = false; // 字典连动应用
  private RepInfo repInfo = null;

  public CrossRepCellValue(RepResult result, int rowIndex, int colIndex, AppSession session){
    this.result = result;
    this.rowIndex = rowIndex;
    this.colIndex = colIndex;
    this.session = session;
    repInfo = result.getRepInfo();
  }

  /**
   * 取单元格本身的值
   * @param hasLbFunc true：字典列取字典描述
   */
  public Object getValue(boolean hasLbFunc) throws CharismaException {
    this.dicApplied = false;
    // resultLists[j] holds the values of crFields[j], one entry per result row, so the column
    // index picks the list and the row index picks the entry.
    List[] resultLists = result.getCrossRepRst().getResultLists();
    if (colIndex < 0 || colIndex >= resultLists.length) {
      return null;
    }
    if (rowIndex < 0 || rowIndex >= resultLists[colIndex].size()) {
      return null;
    }
    ST_CRFIELD crField = result.getCrossRepRst().getCrFields()[colIndex];
    return applyDic(crField, resultLists[colIndex].get(rowIndex), hasLbFunc);
  }

  /**
   * 取本单元格所在行中，给定交叉列标识的交叉列的值；分组值域取其对应的列值
   * @param crFieldId 交叉列标识
   * @param hasLbFunc true：字典列取字典描述
   */
  public Object getValue(String crFieldId, boolean hasLbFunc) throws CharismaException {
    this.dicApplied = false;
    CrossRepCellLocator locator = new CrossRepCellLocator(result, colIndex);
    locator.locate(crFieldId);
    Object value = null;
    // A group field's value comes from the column-value list and item chosen by the locator, and
    // does not depend on this cell's row.
    if (locator.isGroupField()) {
      List[] colValues = result.getCrossRepRst().getColValues();
      int listIdx = locator.getExtraIndex();
      int itemIdx = locator.getRelatedIndex();
      if (itemIdx < 0 || itemIdx >= colValues[listIdx].size()) {
        return null;
      }
      value = colValues[listIdx].get(itemIdx);
    } else {
      List[] resultLists = result.getCrossRepRst().getResultLists();
      int fieldIdx = locator.getFieldIndex();
      if (rowIndex < 0 || rowIndex >= resultLists[fieldIdx].size()) {
        return null;
      }
      value = resultLists[fieldIdx].get(rowIndex);
    }
    return applyDic(locator.getField(), value, hasLbFunc);
  }

  private Object applyDic(ST_CRFIELD crField, Object value, boolean hasLbFunc)
      throws CharismaException {
    // Null or empty values are returned untranslated and leave dicApplied false.
    if (value == null || String.valueOf(value).length() == 0) {
      return value;
    }
    if (!hasLbFunc || crField == null) {
      return value;
    }
    // 判断该列是否字典，如果是，则应用之。
    int findex = ReportUtil.getFieldIndex(crField.DATAEXP, repInfo, false);
    // A negative index means DATAEXP names no report field, so the value is returned as is;
    // DICKIND 0 marks a field without a dictionary.
    if (findex >= 0) {
      ST_REPFIELD field = repInfo.getRepFieldArr()[findex];
      if (field.DICKIND.intValue() != 0) {
        dicApplied = true;
        value = getDicDesc(findex, value);
      }
    }
    return value;
  }

  private String getDicDesc(int findex, Object value) throws CharismaException {
    ST_REPFIELD field = repInfo.getRepFieldArr()[findex];
    String newValue;

    // 连动字典：绑定字段的值取自本行中对应的交叉列
    if (field.DICKIND.intValue() == 4 &&
      field.DICBINDFIELDS != null && !field.DICBINDFIELDS.trim().equals("")) {
        // For kind 4 the lookup key is the values of the bound fields in this row joined by ".",
        // followed by the cell value. For example, bound fields "A,B" with row values 01 and 02
        // and cell value x give "01.02.x". A bound field with no crossing column of the same
        // DATAEXP is skipped.
        ST_CRFIELD[] crFields = result.getCrossRepRst().getCrFields();
        List[] resultLists = result.getCrossRepRst().getResultLists();
        String chainField = "";
        List chainFields = StringHelper.splitStr(field.DICBINDFIELDS, ",", true, true);
        for (int i = 0; i < chainFields.size(); ++i) {
          final String fieldName = (String) chainFields.get(i);
          for (int j = 0; j < crFields.length; ++j) {
            if (crFields[j].DATAEXP.equalsIgnoreCase(fieldName)) {
              chainField = chainField + (chainField.length() == 0 ? "" : ".") + resultLists[j].get(rowIndex);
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

  /**
   * 返回是否有字典应用
   */
  public boolean hasDicApplied(){
    return this.dicApplied;
  }

}
