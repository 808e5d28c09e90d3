/*
 * Turns a submitted update form into an UpdateStatement that describes what to save. It compares
 * each "orig_" request parameter with its "col_" counterpart to find changed columns, plus columns
 * marked always-save, and loads the values into table beans or into parallel name and value lists.
 * Save expressions, expression ops and server check rules then adjust and validate the data.
 * handle picks one of four builders by update type: one row or many, as beans or as column lists.
 * Expression ops run in phases 2 and 1 before the save expressions and in phase 3 after the
 * statement is built.
 */
package charisma.web.dbop.engine;

import charisma.ColValueLoader;
import charisma.ExpOpExecutor;
import charisma.LinkOp;
import charisma.LinkOpConverter;
import charisma.SubmitExpEvaluator;
import charisma.TableBeanBinder;
import charisma.TblInfoUtil;
import charisma.UpdateParams;
import charisma.UpdateStatement;
import charisma.dbop.tblbean.update.ST_UPDCOLINFO;
import charisma.dbop.tblbean.update.ST_UPDLINKOP;
import charisma.dbop.tblbean.update.ST_UPDRES;
import charisma.dbop.tblbean.update.ST_UPDSVRCHECK;
import charisma.sys.bean.AppSession;
import charisma.sys.common.ArrayHelper;
import charisma.sys.common.ExpressHelper;
import charisma.sys.common.ListHelper;
import charisma.sys.common.ReflectHelper;
import charisma.sys.common.StringHelper;
import charisma.sys.db.TableBean;
import charisma.sys.exception.CharismaException;
import charisma.sys.util.SysAppUtil;
import charisma.sysmng.sysres.tblbean.ST_COLINFO;
import charisma.web.dbop.data.UpdateInfo;
import charisma.web.dbop.exp.SubmitExpParams;
import charisma.web.util.RequestUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Builds an UpdateStatement from request parameters named by prefix plus "orig_" and "col_", one path
 * per update type. Call setParams before handle.
 */
public class UpdateHandler {
  /**
   * Set by setParams and passed to every expression evaluation, op run and link-op conversion.
   */
  protected AppSession appSession = null;
  protected HttpServletRequest request = null;
  protected UpdateInfo updateInfo = null;
  protected UpdateParams updateParams = null;
  /**
   * Sorted 1-based request row numbers of the changed rows, filled by collectChangedColumns. The
   * multi-row steps read rowNos[i] for the i-th bound row, so they only work after that method has
   * run for the same request.
   */
  private int[] rowNos = null;

  /**
   * Single-row bean path: binds the "col_" values and the "orig_" values into two beans of the
   * resource class, so each field of the two beans can be compared by property name.
   */
  private UpdateStatement buildRowUpdate() throws CharismaException {
    ST_UPDRES updRes = updateInfo.getUpdRes();
    String valuePrefix = updateParams.getPrefix() + "col_";
    String origPrefix = updateParams.getPrefix() + "orig_";
    TableBean curBean = TableBeanBinder.bindRequest(request, updRes.RESOBJ,
        valuePrefix);
    TableBean origBean = TableBeanBinder.bindRequest(request, updRes.RESOBJ,
        origPrefix);
    // Uses the plain prefixes without a table suffix, then maps each changed column name to its
    // bean property name.
    List changedNames = collectChangedNames();
    List changedProps = new ArrayList();
    int size = changedNames.size();
    for (int i = 0; i < size; i++)
      changedProps.add(curBean.getPropName((String)changedNames.get(i)));
    String[] propArr = ListHelper.list2StrArr(changedProps);
    SubmitExpParams params = newParams();
    List updExpOpList = updateInfo.getUpdExpOpList();
    if ((updExpOpList != null) && (updExpOpList.size() > 0)) {
      // Ops see the bound beans before any save expression changes them; phase 2 runs before phase
      // 1.
      params.setUpdParams(propArr, curBean, origBean);
      ExpOpExecutor.runOps(request, params, updExpOpList, 2, this.appSession);
      ExpOpExecutor.runOps(request, params, updExpOpList, 1, this.appSession);
    }
    // Writes each save-expression result into curBean and appends any new property name to
    // changedProps, which is why propArr is rebuilt on the next line.
    applySaveExpsToBean(changedProps, origBean, curBean);
    propArr = ListHelper.list2StrArr(changedProps);
    // The hook may replace the bean. The replacement is what the server rules check and what gets
    // saved, while origBean stays as bound.
    TableBean updDataObj = getUpdDataObj(curBean);
    params.setUpdParams(propArr, updDataObj, origBean);
    // Throws on the first failing rule, so no statement is returned when any check fails.
    checkServerRules(params);
    // Only the value 1 turns the check-result flag on; any other value leaves it false.
    boolean checkResult = updRes.ISCHKRST.intValue() == 1;
    UpdateStatement result = new UpdateStatement();
    result.setSubSys(updateInfo.getSubSys());
    result.setCheckResult(checkResult);
    result.setOrigBean(origBean);
    result.setUpdDataObj(updDataObj);
    // Property names are joined with commas, e.g. ["name","age"] becomes "name,age";
    // processRowResults splits the same format back apart.
    result.setUpdColStr(ArrayHelper.objArr2Str(propArr, ","));
    if (updateInfo.isUseUserBusiMethod()) {
      result.setBusiClass(updRes.BUSICLASS);
      result.setBusiClassType(updRes.BUSICLASSTYPE.intValue());
      result.setBusiMethod(updRes.BUSIMETHOD);
    }
    // Append condition, next URL and both link-op lists are evaluated against the final params,
    // after the save expressions and the hook.
    appendResults(params, result);
    if ((updExpOpList != null) && (updExpOpList.size() > 0))
      ExpOpExecutor.runOps(request, params, updExpOpList, 3, this.appSession);
    return result;
  }

  // Runs server checks, append conditions and link ops for every updated row.
  private void processRowResults(UpdateStatement result) throws CharismaException {
    ST_UPDRES updRes = updateInfo.getUpdRes();
    String[] appendCnds = null;
    List[] rowLinkResults = null;
    String[] pkCols = null;
    List[] origLists = null;
    String[] updColNames = null;

    // Bean-based results carry updDataList. Column-list results leave it null and carry curLists
    // instead, and this choice selects which branch below reads the row data.
    List curBeans = result.getUpdDataList();
    List origBeans = null;
    List[] curLists = result.getCurLists();
    String[] updColArr = null;

    int size = 0;
    if (curBeans != null) {
      size = curBeans.size();
      // Restores the property-name array from the comma-joined string built by buildTableUpdate.
      updColArr = StringHelper.splitStrToArr(result.getUpdColStr(), ",", true,
          true);
      origBeans = result.getOrigBeans();
    } else {
      size = curLists.length;
      pkCols = result.getPkCols();
      origLists = result.getOrigLists();
      updColNames = StringHelper.splitStrToArr(result.getUpdColNames(), ",",
          true, true);
    }

    // appendCnds and rowLinkResults stay null when nothing is configured, so the statement
    // receives null rather than an empty array.
    if ((updRes.APPENDCND != null) && (updRes.APPENDCND.trim().length() > 0))
      appendCnds = new String[size];
    List perLinkOpList = updateInfo.getPerLinkOpList();
    if (perLinkOpList.size() > 0)
      rowLinkResults = new List[size];
    SubmitExpParams params = newParams();
    // With no rows the loop is skipped, but params is still used below for the all-row link ops
    // and the next URL, so its counters are set to zero.
    if (size == 0) {
      params.setRowNo(0);
      params.setRecordNo(0);
      params.setTotalRecord(0);
    }
    for (int row = 0; row < size; row++) {
      // One params object serves every row; it is reset before each row after the first.
      if (row > 0)
        params.reset();
      if (curBeans != null) {
        params.setUpdParams(updColArr, (TableBean)curBeans.get(row),
            (TableBean)origBeans.get(row));
      } else {
        params.setUpdParams(pkCols, origLists[row], updColNames, curLists[row]);
      }
      // rowNo is the request row, while recordNo is the position among changed rows. For example,
      // with rows 2 and 5 changed, the first pass gets rowNo 2, recordNo 1 and total 2, and the
      // second gets rowNo 5, recordNo 2 and total 2.
      params.setRowNo(this.rowNos[row]);
      params.setRecordNo(row + 1);
      params.setTotalRecord(size);
      // A rule failing on any row throws and aborts the whole statement.
      checkServerRules(params);
      if (appendCnds != null) {
        appendCnds[row] = SubmitExpEvaluator.replaceExpressions(request, updRes.APPENDCND,
            params, this.appSession);
      }
      if (perLinkOpList.size() > 0) {
        rowLinkResults[row] = runLinkOps(params, perLinkOpList);
      }
    }
    result.setAppendConds(appendCnds);
    result.setRowLinkResults(rowLinkResults);
    // All-row link ops run once after the loop, so any row values they read come from the last
    // row, or from zero counters when there are no rows.
    List allLinkOpList = updateInfo.getAllLinkOpList();
    if (allLinkOpList.size() > 0) {
      result.setAllLinkResults(runLinkOps(params, allLinkOpList));
    }
    // The next URL is likewise expanded with the last row's params.
    if ((updRes.NEXTURL != null) && (updRes.NEXTURL.trim().length() > 0))
      result.setNextUrl(SubmitExpEvaluator.replaceExpressions(request, updRes.NEXTURL,
          params, this.appSession));
  }

  /**
   * Compares each declared field of the bean's class in the two beans through reflection. Fields
   * whose column is marked always-save are counted without comparing.
   */
  private List findChangedProps(TableBean bean, TableBean otherBean)
      throws CharismaException {
    List changed = new ArrayList();
    Field[] fieldArr = bean.getClass().getDeclaredFields();
    Object fieldValue = null;
    Object fieldValue2 = null;
    Map updColInfoMap = updateInfo.getUpdColInfoMap();
    ST_UPDCOLINFO updColInfo;
    int len = fieldArr.length;
    for (int i = 0; i < len; i++) {
      String name = fieldArr[i].getName();
      // The update column info map is keyed by the upper-cased column name.
      updColInfo = (ST_UPDCOLINFO)updColInfoMap.get(bean.getColumnName(name)
          .toUpperCase());
      if ((updColInfo != null) && (updColInfo.ISALWAYSSAVE != null)
          && (updColInfo.ISALWAYSSAVE.intValue() == 1)) {
        changed.add(name);
      } else {
        // Needed to read non-public fields reflectively.
        if (!fieldArr[i].isAccessible())
          fieldArr[i].setAccessible(true);
        boolean isChanged = false;
        try {
          fieldValue = fieldArr[i].get(bean);
          fieldValue2 = fieldArr[i].get(otherBean);
        } catch (IllegalAccessException e) {
          // A reflective access failure is wrapped in a CharismaException with code 1.
          throw new CharismaException(1, "", e);
        }

        // Both values null means unchanged. One null, or two values that are not equal by equals,
        // means changed.
        if ((fieldValue != null) || (fieldValue2 != null)) {
          if (fieldValue == null)
            isChanged = true;
          else if (fieldValue2 == null)
            isChanged = true;
          else if (!fieldValue.equals(fieldValue2)) {
            isChanged = true;
          }
          if (isChanged)
            changed.add(name);
        }
      }
    }
    return changed;
  }

  /**
   * Evaluates each rule's CHECKEXP in list order and tests the result's string form with
   * ExpressHelper.isTrue. The first false result throws code 4 with the rule's ERRINFO expanded.
   * An empty rule list passes.
   */
  private void checkServerRules(SubmitExpParams params)
      throws CharismaException {
    List updSvrCheckList = updateInfo.getUpdSvrCheckList();
    int size = updSvrCheckList.size();
    for (int i = 0; i < size; i++) {
      ST_UPDSVRCHECK ruleInfo = (ST_UPDSVRCHECK)updSvrCheckList.get(i);
      Object resultValue = SubmitExpEvaluator.evaluateExpr(request, ruleInfo.CHECKEXP,
          params, this.appSession);
      if (!ExpressHelper.isTrue(String.valueOf(resultValue))) {
        String errorInfo = String.valueOf(SubmitExpEvaluator.replaceExpressions(request,
            ruleInfo.ERRINFO, params, this.appSession));
        throw new CharismaException(4, errorInfo);
      }
    }
  }

  /**
   * Single-row counterpart of the tail of processRowResults. Per-row link ops are stored here as
   * one list rather than one list per row.
   */
  private void appendResults(SubmitExpParams params, UpdateStatement result)
      throws CharismaException {
    ST_UPDRES updRes = updateInfo.getUpdRes();
    if ((updRes.APPENDCND != null) && (updRes.APPENDCND.trim().length() > 0))
      result.setAppendCond(SubmitExpEvaluator.replaceExpressions(request, updRes.APPENDCND,
          params, this.appSession));
    if ((updRes.NEXTURL != null) && (updRes.NEXTURL.trim().length() > 0))
      result.setNextUrl(SubmitExpEvaluator.replaceExpressions(request, updRes.NEXTURL,
          params, this.appSession));
    List perLinkOpList = updateInfo.getPerLinkOpList();
    if (perLinkOpList.size() > 0) {
      result.setPerLinkResults(runLinkOps(params, perLinkOpList));
    }
    List allLinkOpList = updateInfo.getAllLinkOpList();
    if (allLinkOpList.size() > 0)
      result.setAllLinkResults(runLinkOps(params, allLinkOpList));
  }

  /**
   * One converter, built on the given params, handles every link op in order. Conversions that
   * return null are dropped, so the result can be shorter than linkOps.
   */
  private List runLinkOps(SubmitExpParams params, List linkOps)
      throws CharismaException {
    List results = new ArrayList();

    LinkOpConverter executor = new LinkOpConverter(request, params, this.appSession);
    int size = linkOps.size();
    for (int i = 0; i < size; i++) {
      ST_UPDLINKOP linkOp = (ST_UPDLINKOP)linkOps.get(i);
      LinkOp result = executor.convert(linkOp);
      if (result != null) {
        results.add(result);
      }
    }
    return results;
  }

  // Returns the changed column names and the sorted 1-based numbers of the changed rows.
  private Object[] collectChangedColumns(String splitStr)
      throws CharismaException {
    // Slot 0 holds the changed column names and slot 1 holds the int array that is also stored in
    // rowNos.
    Object[] result = new Object[2];
    List changedRows = new ArrayList();
    List changedCols = new ArrayList();
    Map updColInfoMap = updateInfo.getUpdColInfoMap();
    String[] origs = (String[])null;
    String[] cols = (String[])null;
    Enumeration names = RequestUtil.getParamNames(request);
    String name;
    // With split-by-table, both prefixes get the table name, e.g. prefix "f_" and table "T" give
    // "f_orig_T_" and "f_col_T_".
    String origPrefix = updateParams.getPrefix() + "orig_";
    if (updateParams.isSplitByTable())
      origPrefix = origPrefix + splitStr + "_";
    String colPrefix = updateParams.getPrefix() + "col_";
    if (updateParams.isSplitByTable())
      colPrefix = colPrefix + splitStr + "_";
    while (names.hasMoreElements()) {
      name = ((String)names.nextElement());
      if (name.startsWith(origPrefix)) {
        // Every value of a repeated parameter is returned, and index i stands for request row i+1.
        origs = RequestUtil.getUnMergedParamValues(request, name);
        String colName = name.substring(origPrefix.length());
        cols = RequestUtil.getUnMergedParamValues(request, colPrefix + colName);
        // An original parameter with no matching current parameter is ignored.
        if (cols == null)
          continue;
        // Original and current arrays must line up row by row, so differing counts throw code 1.
        if (origs.length != cols.length)
          throw new CharismaException(1,
              "request中更新列对应的初始值参数与当前值参数个数不同!");
        boolean isChanged = false;
        // A row counts as changed if any column differs in it. For an always-save column, equal
        // rows count too, so such a column marks every row. For example, orig ["a","b"] and col
        // ["a","c"] mark only row 2, unless the column is always-save.
        for (int i = 0; i < cols.length; i++)
          if (!origs[i].equals(cols[i])) {
            // The contains check keeps a row number from being added twice when several columns
            // change in it.
            if (!changedRows.contains(new Integer(i + 1)))
              changedRows.add(new Integer(i + 1));
            isChanged = true;
          } else {
            ST_UPDCOLINFO updColInfo = (ST_UPDCOLINFO)updColInfoMap.get(colName
                .toUpperCase());
            if ((updColInfo != null) && (updColInfo.ISALWAYSSAVE != null)
                && (updColInfo.ISALWAYSSAVE.intValue() == 1)) {
              if (!changedRows.contains(new Integer(i + 1)))
                changedRows.add(new Integer(i + 1));
              isChanged = true;
            }
          }
        if (isChanged)
          changedCols.add(colName);
      }
    }
    // Sorting makes the row order ascending, whatever order the parameters were enumerated in.
    Collections.sort(changedRows);
    this.rowNos = ListHelper.list2IntArr(changedRows);
    result[0] = changedCols;
    result[1] = this.rowNos;
    return result;
  }

  /**
   * saveExpArr is indexed in parallel with colInfoList, and a null entry means that column has no
   * save expression. Params are built lazily on the first non-null entry, so no params object is
   * created when no column has one.
   */
  private void applySaveExpsToBean(List changedNames, TableBean bean,
      TableBean otherBean) throws CharismaException {
    List colInfoList = this.updateInfo.getColInfoList();
    String[] saveExpArr = this.updateInfo.getSaveExpArr();
    int size = colInfoList.size();
    SubmitExpParams params = null;
    for (int i = 0; i < size; i++)
      if (saveExpArr[i] != null) {
        if (params == null) {
          params = newParams();
          // otherBean is passed as the current bean and bean as the original, matching
          // buildRowUpdate, which calls this with origBean and curBean.
          params.setUpdParams(ListHelper.list2StrArr(changedNames), otherBean,
              bean);
          params.initData();
        }
        ST_COLINFO colInfo = (ST_COLINFO)colInfoList.get(i);
        String colName = colInfo.COLNAME;
        Object result = SubmitExpEvaluator.evaluateExpr(request, saveExpArr[i], params,
            this.appSession);
        String propName = bean.getPropName(colName);
        // The evaluated value is written into the current bean, and its property is added to
        // changedNames only once.
        ReflectHelper.setPropValue(otherBean, propName, result);
        if (!changedNames.contains(propName))
          changedNames.add(propName);
      }
  }

  /**
   * Returns early when there are no rows or no save expressions. In that case op phase 1 is not
   * run per row on this path either.
   */
  private void applySaveExpsToRows(List changedNames, List origBeans,
      List curBeans) throws CharismaException {
    if (origBeans.size() == 0)
      return;
    String[] saveExpArr = this.updateInfo.getSaveExpArr();
    boolean hasSaveExp = false;
    for (int i = 0; i < saveExpArr.length; i++) {
      if (saveExpArr[i] != null) {
        hasSaveExp = true;
        break;
      }
    }
    if (!hasSaveExp) return;
    List colInfoList = this.updateInfo.getColInfoList();
    List updOpList = this.updateInfo.getUpdExpOpList();
    SubmitExpParams params;
    int size = curBeans.size();
    for (int i = 0; i < size; i++) {
      TableBean bean = (TableBean)curBeans.get(i);
      // Each row gets fresh params with its own beans, request row number and 1-based record
      // position.
      params = newParams();
      params.setUpdParams(ListHelper.list2StrArr(changedNames), bean,
          (TableBean)origBeans.get(i));
      params.setRowNo(this.rowNos[i]);
      params.setRecordNo(i + 1);
      params.setTotalRecord(size);
      params.initData();
      if ((updOpList != null) && (updOpList.size() > 0)) {
        ExpOpExecutor.runOps(request, params, updOpList, 1, this.appSession);
      }
      int size2 = colInfoList.size();
      for (int j = 0; j < size2; j++) {
        ST_COLINFO colInfo;
        if (saveExpArr[j] != null) {
          colInfo = (ST_COLINFO)colInfoList.get(j);
          String colName = colInfo.COLNAME;
          // The property name comes from the first original bean; every bean in the list is bound
          // from the same resource class.
          String propName = ((TableBean)origBeans.get(0))
              .getPropName(colName);
          ReflectHelper.setPropValue(bean, propName, SubmitExpEvaluator.evaluateExpr(
              request, saveExpArr[j], params, this.appSession));
          // Names are added only on the last row, so every row's params are built from the same
          // name list.
          if ((i == size - 1) && (!changedNames.contains(propName)))
            changedNames.add(propName);
        }
      }
    }
  }

  /**
   * colLists[0] holds column names and colLists[1] the values at the same indexes. Both lists are
   * changed in place.
   */
  private void applySaveExpsToColLists(String[] pkCols,
      List pkValues, List[] colLists) throws CharismaException {
    List colInfoList = this.updateInfo.getColInfoList();
    String[] saveExpArr = this.updateInfo.getSaveExpArr();
    int size = colInfoList.size();
    SubmitExpParams params = null;
    for (int i = 0; i < size; i++) {
      if (saveExpArr[i] != null) {
        if (params == null) {
          params = newParams();
          params.setUpdParams(pkCols, pkValues, ListHelper
              .list2StrArr(colLists[0]), colLists[1]);
          params.initData();
        }
        ST_COLINFO colInfo = (ST_COLINFO)colInfoList.get(i);
        String colName = colInfo.COLNAME;
        // Case-insensitive lookup. An unknown column is appended to both lists, and a known one
        // has its value overwritten. For example, names [NAME] with a save expression for AGE
        // become [NAME, AGE].
        int pos = ListHelper.indexOfIgnoreCase(colLists[0], colName);
        Object result = SubmitExpEvaluator.evaluateExpr(request, saveExpArr[i], params,
            this.appSession);
        if (pos == -1) {
          colLists[0].add(colName);
          colLists[1].add(result);
        } else {
          colLists[1].set(pos, result);
        }
      }
    }
  }

  /**
   * colRows holds the primary-key values of each row. colData[0] holds the changed names and
   * colData[1] the value list of each row, parallel to those names. Both are changed in place.
   */
  private void applySaveExpsToColRows(String[] colNames, List[] colRows,
      Object[] colData) throws CharismaException {
    String[] saveExpArr = this.updateInfo.getSaveExpArr();
    boolean hasSaveExp = false;
    for (int i = 0; i < saveExpArr.length; i++) {
      if (saveExpArr[i] != null) {
        hasSaveExp = true;
        break;
      }
    }
    if (!hasSaveExp) return;
    List colInfoList = this.updateInfo.getColInfoList();
    List changedNames = (List)colData[0];
    List[] changedCols = (List[])colData[1];
    List updOpList = this.updateInfo.getUpdExpOpList();
    int totalRecord = changedCols.length;
    for (int i = 0; i < totalRecord; i++) {
      SubmitExpParams params = newParams();

      params.setUpdParams(colNames, colRows[i], ListHelper
          .list2StrArr(changedNames), changedCols[i]);
      params.setRowNo(this.rowNos[i]);
      params.setRecordNo(i + 1);
      params.setTotalRecord(changedCols.length);
      params.initData();
      if ((updOpList != null) && (updOpList.size() > 0)) {
        // As in the bean path, op phase 1 runs per row before the save expressions.
        ExpOpExecutor.runOps(request, params, updOpList, 1, this.appSession);
      }
      int size = colInfoList.size();
      for (int j = 0; j < size; j++) {
        ST_COLINFO colInfo;
        if (saveExpArr[j] != null) {
          colInfo = (ST_COLINFO)colInfoList.get(j);
          String colName = colInfo.COLNAME;
          int pos = ListHelper.indexOfIgnoreCase(changedNames, colName);
          Object result = SubmitExpEvaluator.evaluateExpr(request, saveExpArr[j],
              params, this.appSession);
          // The name is added only after the last row, so pos stays -1 for every row and every row
          // appends its value. Adding the name earlier would make later rows call set on an index
          // their list does not have yet.
          if (pos == -1)
            changedCols[i].add(result);
          else {
            changedCols[i].set(pos, result);
          }
          if ((i == totalRecord - 1) && (pos == -1)) {
            changedNames.add(colName);
          }
        }
      }
    }
  }

  /**
   * Single-row column-list path. Loads the original primary-key values and the current values of
   * the changed columns as lists, with no bean binding.
   */
  private UpdateStatement buildColUpdate() throws CharismaException {
    ST_UPDRES updRes = updateInfo.getUpdRes();
    Map colMap;
    List changedNames = collectChangedNames();
    String[] changedNameArr = ListHelper.list2StrArr(changedNames);
    colMap = TblInfoUtil.toColInfoMap(updateInfo.getColInfoList());
    String tblName = updateInfo.getTblName();
    String[] pkColArr = updateInfo.getPkColArr();
    String origPrefix = updateParams.getPrefix() + "orig_";
    String valuePrefix = updateParams.getPrefix() + "col_";
    List origPks = ColValueLoader.loadValues(request, origPrefix, tblName,
        colMap, pkColArr);
    List curVals = ColValueLoader.loadValues(request, valuePrefix, tblName,
        colMap, changedNameArr);

    SubmitExpParams params = newParams();
    List updOpList = updateInfo.getUpdExpOpList();
    if ((updOpList != null) && (updOpList.size() > 0)) {
      // Params are filled here only when ops exist. Otherwise they get their data further down,
      // before the rule check.
      params.setUpdParams(pkColArr, origPks, changedNameArr, curVals);
      ExpOpExecutor.runOps(request, params, updOpList, 2, this.appSession);
      ExpOpExecutor.runOps(request, params, updOpList, 1, this.appSession);
    }
    List[] colLists = new List[2];
    colLists[0] = changedNames;
    colLists[1] = curVals;
    // Save expressions change colLists in place; the hook may then replace both lists.
    applySaveExpsToColLists(pkColArr, origPks, colLists);
    colLists = getUpdColValList(colLists);
    List updNames = colLists[0];
    List updVals = colLists[1];
    params.setUpdParams(pkColArr, origPks, ListHelper.list2StrArr(updNames),
        updVals);
    checkServerRules(params);
    boolean checkResult = updRes.ISCHKRST.intValue() == 1;
    UpdateStatement result = new UpdateStatement();
    result.setSubSys(updateInfo.getSubSys());
    result.setTblName(tblName);
    result.setCheckResult(checkResult);
    result.setPkCols(pkColArr);
    result.setPkValues(origPks);
    // Column names are stored comma-joined, e.g. "NAME,AGE".
    result.setUpdColNames(ListHelper.list2Str(updNames, ","));
    result.setUpdColVals(updVals);
    appendResults(params, result);
    if ((updOpList != null) && (updOpList.size() > 0))
      ExpOpExecutor.runOps(request, params, updOpList, 3, this.appSession);
    return result;
  }

  /**
   * Multi-row bean path over the rows found by collectChangedColumns.
   */
  private UpdateStatement buildTableUpdate() throws CharismaException {
    ST_UPDRES updRes = updateInfo.getUpdRes();
    String tblName = updateInfo.getTblName();
    Object[] colData = collectChangedColumns(tblName);
    List changedCols = (List)colData[0];
    int[] rows = (int[])colData[1];
    String[] pkCols = updateInfo.getPkColArr();
    List curBeans = (List)null;
    List origBeans = (List)null;
    String tmpValPrefix = null;
    String valuePrefix = null;

    List updatePropList = new ArrayList();
    // With no changed columns or no changed rows, binding is skipped and both bean lists are
    // empty.
    if ((changedCols.size() == 0) || (rows.length == 0)) {
      curBeans = new ArrayList(0);
      origBeans = new ArrayList(0);
    } else {
      // This instance serves only to map column names to property names.
      TableBean templateBean = (TableBean)ReflectHelper
          .classNewInstance(updRes.RESOBJ);
      int size = changedCols.size();
      for (int i = 0; i < size; i++) {
        updatePropList.add(templateBean
            .getPropName((String)changedCols.get(i)));
      }
      String[] updatePropArr = ListHelper.list2StrArr(updatePropList);
      valuePrefix = updateParams.getPrefix() + "col_";
      if (updateParams.isSplitByTable())
        valuePrefix += tblName + "_";
      // Current beans receive only the changed properties, and only for the selected rows.
      curBeans = TableBeanBinder.bindRequestList(request, updRes.RESOBJ,
          valuePrefix, updatePropArr, rows);
      tmpValPrefix = updateParams.getPrefix() + "orig_";
      if (updateParams.isSplitByTable())
        tmpValPrefix += tblName + "_";
      // Original beans are bound from the "orig_" parameters for the primary-key columns only.
      origBeans = TableBeanBinder.bindRequestList(request, updRes.RESOBJ,
          tmpValPrefix, pkCols, rows);
    }
    List updOpList = updateInfo.getUpdExpOpList();
    if ((updOpList != null) && (updOpList.size() > 0)) {
      SubmitExpParams params = newParams();
      // Phase 2 runs once, with the first row's beans, and not per row.
      if (curBeans.size() > 0) {
        params.setUpdParams(pkCols, (TableBean)curBeans.get(0),
            (TableBean)origBeans.get(0));
        ExpOpExecutor.runOps(request, params, updOpList, 2, this.appSession);
      }
    }
    // Evaluates the save expressions row by row and may append new property names to
    // updatePropList before that list is joined below.
    applySaveExpsToRows(updatePropList, origBeans, curBeans);
    List updDataList = getUpdDataList(curBeans);

    boolean checkResult = updRes.ISCHKRST.intValue() == 1;
    UpdateStatement result = new UpdateStatement();
    result.setSubSys(updateInfo.getSubSys());
    result.setTblName(tblName);
    result.setCheckResult(checkResult);
    result.setUpdDataList(updDataList);
    result.setOrigBeans(origBeans);
    result.setUpdColStr(ListHelper.list2Str(updatePropList, ","));
    if (updateInfo.isUseUserBusiMethod()) {
      result.setBusiClass(updRes.BUSICLASS);
      result.setBusiClassType(updRes.BUSICLASSTYPE.intValue());
      result.setBusiMethod(updRes.BUSIMETHOD);
    }
    // Runs the per-row rule checks, append conditions and link ops; a failing rule throws before
    // phase 3.
    processRowResults(result);
    if ((updOpList != null) && (updOpList.size() > 0)) {
      SubmitExpParams params = newParams();
      // Phase 3 also runs once, on the first row, using the hook's possibly replaced data.
      if (updDataList.size() > 0) {
        params.setUpdParams(pkCols, (TableBean)updDataList.get(0),
            (TableBean)origBeans.get(0));

        ExpOpExecutor.runOps(request, params, updOpList, 3, this.appSession);
      }
    }
    return result;
  }

  /**
   * Multi-row column-list path: each changed row becomes a list of current values and a list of
   * primary-key values.
   */
  private UpdateStatement buildColListUpdate() throws CharismaException {
    ST_UPDRES updRes = updateInfo.getUpdRes();
    String tblName = updateInfo.getTblName();
    Object[] colData = collectChangedColumns(tblName);
    List changedCols = (List)colData[0];
    int[] rows = (int[])colData[1];
    List[] origLists = (List[])null;
    List[] curLists = (List[])null;
    String[] pkColArr = updateInfo.getPkColArr();

    if ((changedCols.size() == 0) || (rows.length == 0)) {
      origLists = new List[0];
      curLists = new List[0];
    } else {
      Map colMap = TblInfoUtil.toColInfoMap(updateInfo.getColInfoList());
      String valuePrefix = updateParams.getPrefix() + "col_";
      if (updateParams.isSplitByTable())
        valuePrefix += tblName + "_";
      curLists = ColValueLoader.loadValueLists(request, valuePrefix, tblName,
          colMap, ListHelper.list2StrArr(changedCols), rows);

      String tmpValPrefix = updateParams.getPrefix() + "orig_";
      if (updateParams.isSplitByTable())
        tmpValPrefix += tblName + "_";
      origLists = ColValueLoader.loadValueLists(request, tmpValPrefix, tblName,
          colMap, pkColArr, rows);
    }
    // Pairs the changed names with the per-row value lists. applySaveExpsToColRows changes this
    // pair in place, and the hook may replace it.
    Object[] colData2 = new Object[2];
    colData2[0] = changedCols;
    colData2[1] = curLists;
    List updOpList = updateInfo.getUpdExpOpList();
    if ((updOpList != null) && (updOpList.size() > 0)) {
      SubmitExpParams params = newParams();
      // Phase 2 runs only when there is at least one row, using the first row's values.
      if (origLists.length > 0) {
        params.setUpdParams(pkColArr, origLists[0], ListHelper
            .list2StrArr(changedCols), curLists[0]);
        ExpOpExecutor.runOps(request, params, updOpList, 2, this.appSession);
      }
    }
    applySaveExpsToColRows(pkColArr, origLists, colData2);
    colData2 = getUpdColValLists(colData2);
    List updNames = (List)colData2[0];
    List[] updVals = (List[])colData2[1];

    boolean checkResult = updRes.ISCHKRST.intValue() == 1;
    UpdateStatement result = new UpdateStatement();
    result.setSubSys(updateInfo.getSubSys());
    result.setTblName(tblName);
    result.setCheckResult(checkResult);
    result.setPkCols(pkColArr);
    result.setOrigLists(origLists);
    result.setUpdColNames(ListHelper.list2Str(updNames, ","));
    result.setCurLists(updVals);
    processRowResults(result);
    if ((updOpList != null) && (updOpList.size() > 0)) {
      SubmitExpParams params = newParams();
      if (origLists.length > 0) {
        params.setUpdParams(pkColArr, origLists[0], ListHelper
            .list2StrArr(updNames), updVals[0]);
        ExpOpExecutor.runOps(request, params, updOpList, 3, this.appSession);
      }
    }
    return result;
  }

  /**
   * Single-row check: reads one value per parameter, without the table suffix.
   */
  private List collectChangedNames() throws CharismaException {
    List changed = new ArrayList();
    String colName;
    String name;
    String origPrefix = updateParams.getPrefix() + "orig_";
    String valuePrefix = updateParams.getPrefix() + "col_";
    int origPrefixLen = origPrefix.length();
    Map updColInfoMap = updateInfo.getUpdColInfoMap();
    String origVal;
    String curVal;
    ST_UPDCOLINFO updColInfo;
    Enumeration names = RequestUtil.getParamNames(request);
    while (names.hasMoreElements()) {
      name = ((String)names.nextElement());
      if (name.startsWith(origPrefix)) {
        origVal = RequestUtil.getParamValue(request, name);
        colName = name.substring(origPrefixLen);
        curVal = RequestUtil.getParamValue(request, valuePrefix + colName);
        // A column counts only when its "col_" parameter exists. It then counts if its value
        // differs, e.g. orig "1" and col "2", or if the column is marked always-save.
        if ((curVal != null) && (!curVal.equals(origVal)))
          changed.add(colName);
        else {
          updColInfo = (ST_UPDCOLINFO)updColInfoMap.get(colName.toUpperCase());
          if ((curVal != null) && (updColInfo != null)
              && (updColInfo.ISALWAYSSAVE != null)
              && (updColInfo.ISALWAYSSAVE.intValue() == 1))
            changed.add(colName);
        }
      }
    }
    return changed;
  }

  /**
   * Every params object made here carries the same op type, update info and column info, and
   * callers add the row data.
   */
  private SubmitExpParams newParams() {
    SubmitExpParams params = new SubmitExpParams(this.appSession);
    params.setDbOpType(2);
    params.setUpdateInfo(this.updateInfo);
    params.setColInfoList(this.updateInfo.getColInfoList());
    return params;
  }

  /**
   * Empty by default so a subclass can override it.
   */
  public void doPreAppendOp(UpdateStatement updResult)
      throws CharismaException {
  }

  public void doPostAppendOp(UpdateStatement updResult)
      throws CharismaException {
  }

  /**
   * Identity by default; a subclass may return different name and value lists for the single-row
   * column path.
   */
  protected List[] getUpdColValList(List[] colValList)
      throws CharismaException {
    return colValList;
  }

  /**
   * Identity by default; used on the multi-row column path after the save expressions.
   */
  protected Object[] getUpdColValLists(Object[] colValLists)
      throws CharismaException {
    return colValLists;
  }

  /**
   * Identity by default; the returned list is what gets stored and checked on the multi-row bean
   * path.
   */
  protected List getUpdDataList(List beans) throws CharismaException {
    return beans;
  }

  /**
   * Identity by default; the returned bean is saved and checked on the single-row bean path.
   */
  protected TableBean getUpdDataObj(TableBean bean) throws CharismaException {
    return bean;
  }

  public UpdateStatement handle() throws CharismaException {
    ST_UPDRES updRes = updateInfo.getUpdRes();
    int updType = updRes.UPDTYPE;
    // Unless development mode is on, only the "sysmng" and "console" subsystems may update; others
    // throw code 3.
    if ((!SysAppUtil.hasDevelope())
        && (!updRes.SUBSYS.equals("sysmng"))
        && (!updRes.SUBSYS
            .equals("console")))
      throw new CharismaException(3, "当前版本不支持更新操作!");

    UpdateStatement result = null;

    // Type 2 builds a single-row bean update, 1 a single-row column update, 4 a multi-row bean
    // update and 3 a multi-row column-list update. Any other type throws code 1.
    if (updType == 2)
      result = buildRowUpdate();
    else if (updType == 1)
      result = buildColUpdate();
    else if (updType == 4)
      result = buildTableUpdate();
    else if (updType == 3)
      result = buildColListUpdate();
    else
      throw new CharismaException(1, "当前方法无法识别的更新类型:"
          + String.valueOf(updType));
    // For these two subsystems, four cached session attributes are removed after a successful
    // build.
    if ((updRes.SUBSYS.equals("console")) || (updRes.SUBSYS.equals("sysmng"))) {
      HttpSession session = this.request.getSession();
      session.removeAttribute("sysmngInsertInfo");
      session.removeAttribute("sysmngDeleteInfo");
      session.removeAttribute("sysmngUpdateInfo");
      session.removeAttribute("sysmngRepInfo");
    }
    if (result != null) {
      result.setUpdType(updType);
    }
    result.setUseUserBusi(updateInfo.isUseUserBusiMethod());
    result.setUpdateInfo(updateInfo);
    // Neither hook is called from this class: the caller runs doPreAppendOp before executing the
    // update and doPostAppendOp after it.
    return result;
  }

  /**
   * Must be called before handle. Stores the given references without checking them.
   */
  public void setParams(HttpServletRequest request, UpdateInfo updateInfo,
      UpdateParams updateParams, AppSession appSession) {
    this.appSession = appSession;
    this.request = request;
    this.updateInfo = updateInfo;
    this.updateParams = updateParams;
  }
}
