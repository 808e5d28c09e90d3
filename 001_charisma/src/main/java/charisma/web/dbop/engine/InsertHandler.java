/*
 * Turns a submitted insert request into an InsertOperationInfo. handle checks the resource's
 * subsystem and then picks one of four builders by INSTYPE. Each builder binds the request values,
 * runs the insert expression ops in the order phase 2, phase 1, save expressions, server checks,
 * link ops and finally phase 3. Every builder reads the request, insertInfo, updateParams and
 * appSession fields that setParams fills, and each stage starts from a fresh SubmitExpParams made
 * by newParams. getInsDataObj and getInsDataList are overridable identity hooks that sit between
 * the save expressions and the server checks.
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
import charisma.InsertOperationInfo;
import charisma.dbop.tblbean.insert.ST_INSLINKOP;
import charisma.dbop.tblbean.insert.ST_INSRES;
import charisma.dbop.tblbean.insert.ST_INSSVRCHECK;
import charisma.sys.bean.AppSession;
import charisma.sys.common.ExpressHelper;
import charisma.sys.common.ListHelper;
import charisma.sys.common.ReflectHelper;
import charisma.sys.common.StringHelper;
import charisma.sys.db.TableBean;
import charisma.sys.exception.CharismaException;
import charisma.sys.util.SysAppUtil;
import charisma.sysmng.sysres.tblbean.ST_COLINFO;
import charisma.web.dbop.data.InsertInfo;
import charisma.web.dbop.exp.SubmitExpParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Builds the insert operation info from request parameters named by prefix plus "col_", one path
 * per insert type. Call setParams before handle.
 */
public class InsertHandler {
  /**
   * setParams sets these four fields together, and every builder reads them, so each one stays
   * null until setParams has run.
   */
  protected AppSession appSession = null;
  protected HttpServletRequest request = null;
  protected InsertInfo insertInfo = null;
  protected UpdateParams updateParams = null;

  /**
   * 插入的列名：新增列中去掉仅展示的列。
   */
  private String[] getInsColNames() {
    // Display columns are removed from the list that copyList returns, matching names without
    // regard to case. Only the first match of each name is removed, and a display name that is not
    // in the list is ignored. Example: insert columns [ID, NAME, MEMO] with DISPCOLS "memo" give
    // [ID, NAME].
    List insCols = ListHelper.copyList(insertInfo.getInsColList());
    ST_INSRES insRes = insertInfo.getInsRes();
    List dispCols = StringHelper.splitStr(insRes.DISPCOLS, ",", true, true);
    for (int i = 0; i < dispCols.size(); i++) {
      int idx = ListHelper.indexOfIgnoreCase(insCols, (String)dispCols.get(i));
      if (idx != -1)
        insCols.remove(idx);
    }
    return ListHelper.list2StrArr(insCols);
  }

  private String getValuePrefix(boolean isBatch) {
    // Example: prefix "f_" gives "f_col_". For a batch insert split by table, with table EMP, it
    // becomes "f_col_EMP_". Single-row paths pass false, so they never get the table suffix.
    String valuePrefix = updateParams.getPrefix() + "col_";
    if (isBatch && updateParams.isSplitByTable())
      valuePrefix += insertInfo.getTblName() + "_";
    return valuePrefix;
  }

  /**
   * Single-bean path. Phase 2 and phase 1 ops and the save expressions all act on the bound bean.
   * Server checks, per-row link ops, the all-row results and phase 3 then use the bean that
   * getInsDataObj returns.
   */
  private InsertOperationInfo buildRowInsert() throws CharismaException {
    ST_INSRES insRes = insertInfo.getInsRes();
    TableBean bean = TableBeanBinder.bindRequest(request, insRes.RESOBJ,
        getValuePrefix(false));
    SubmitExpParams params = newParams();
    List insExpOpList = insertInfo.getInsExpOpList();
    params.setInsParams(bean);
    ExpOpExecutor.runOps(request, params, insExpOpList, 2, this.appSession);
    ExpOpExecutor.runOps(request, params, insExpOpList, 1, this.appSession);
    applySaveExpsToBean(bean);
    TableBean insDataObj = getInsDataObj(bean);
    // Fresh params are needed so the checks, link ops and phase 3 see the hook's returned bean,
    // not the one the earlier ops ran against.
    params = newParams();
    params.setInsParams(insDataObj);
    checkServerRules(params);
    InsertOperationInfo result = new InsertOperationInfo();
    result.setSubSys(insertInfo.getSubSys());
    result.setTblName(insertInfo.getTblName());
    result.setInsDataObj(insDataObj);
    // The business class fields are only copied when the resource uses a user business method;
    // otherwise they stay unset on the result.
    setBusiMethod(result);
    result.setPerLinkResults(runLinkOps(params, insertInfo.getPerLinkOpList()));
    appendResults(params, result);
    ExpOpExecutor.runOps(request, params, insExpOpList, 3, this.appSession);
    return result;
  }

  /**
   * Single-row column path. loadValues returns values parallel to colNames. Save expressions may
   * append new name and value pairs, so the later stages use the growable names list rather than
   * colNames.
   */
  private InsertOperationInfo buildColInsert() throws CharismaException {
    String tblName = insertInfo.getTblName();
    String[] colNames = getInsColNames();
    Map colMap = TblInfoUtil.toColInfoMap(insertInfo.getColInfoList());
    List values = ColValueLoader.loadValues(request, getValuePrefix(false),
        tblName, colMap, colNames);
    List names = new ArrayList();
    for (int i = 0; i < colNames.length; i++)
      names.add(colNames[i]);
    SubmitExpParams params = newParams();
    List insExpOpList = insertInfo.getInsExpOpList();
    // Phase 2 and phase 1 ops see only the original insert columns, before any save expression
    // appends one.
    params.setInsParams(colNames, values);
    ExpOpExecutor.runOps(request, params, insExpOpList, 2, this.appSession);
    ExpOpExecutor.runOps(request, params, insExpOpList, 1, this.appSession);
    applySaveExpsToCols(names, values, params);
    // The checks and link ops get new params built from the possibly extended names and values.
    params = newParams();
    params.setInsParams(ListHelper.list2StrArr(names), values);
    checkServerRules(params);
    InsertOperationInfo result = new InsertOperationInfo();
    result.setSubSys(insertInfo.getSubSys());
    result.setTblName(tblName);
    result.setColNames(ListHelper.list2StrArr(names));
    result.setColValues(values);
    result.setPerLinkResults(runLinkOps(params, insertInfo.getPerLinkOpList()));
    appendResults(params, result);
    ExpOpExecutor.runOps(request, params, insExpOpList, 3, this.appSession);
    return result;
  }

  /**
   * Multi-row bean path. Phase 2 runs once, phase 1 and the save expressions run per bound bean,
   * and then the checks and per-row link ops run per element of the list that getInsDataList
   * returns.
   */
  private InsertOperationInfo buildTableInsert() throws CharismaException {
    ST_INSRES insRes = insertInfo.getInsRes();
    List beans = TableBeanBinder.bindRequestRows(request, insRes.RESOBJ,
        getValuePrefix(true));
    List insExpOpList = insertInfo.getInsExpOpList();
    // Phase 2 ops see only the first row. With no rows they are skipped.
    if (beans.size() > 0) {
      SubmitExpParams params = newParams();
      params.setInsParams((TableBean)beans.get(0));
      ExpOpExecutor.runOps(request, params, insExpOpList, 2, this.appSession);
    }
    int size = beans.size();
    List perLinkOpList = insertInfo.getPerLinkOpList();
    // rowLinkResults stays null when there are no per-row link ops, so the result gets null rather
    // than an array of empty lists.
    List[] rowLinkResults = null;
    if (perLinkOpList.size() > 0)
      rowLinkResults = new List[size];
    // After the checks loop this holds the last row's params. With no rows it stays a fresh params
    // with no insert data, and appendResults receives it as is.
    SubmitExpParams params = newParams();
    for (int row = 0; row < size; row++) {
      TableBean bean = (TableBean)beans.get(row);
      params = newParams();
      params.setInsParams(bean);
      setRowParams(params, row, size);
      ExpOpExecutor.runOps(request, params, insExpOpList, 1, this.appSession);
      applySaveExpsToBean(bean);
    }
    // From here on, rows are numbered by the size of the hook's returned list.
    List insDataList = getInsDataList(beans);
    for (int row = 0; row < insDataList.size(); row++) {
      params = newParams();
      params.setInsParams((TableBean)insDataList.get(row));
      setRowParams(params, row, insDataList.size());
      checkServerRules(params);
      if (rowLinkResults != null)
        rowLinkResults[row] = runLinkOps(params, perLinkOpList);
    }
    InsertOperationInfo result = new InsertOperationInfo();
    result.setSubSys(insertInfo.getSubSys());
    result.setTblName(insertInfo.getTblName());
    result.setInsDataList(insDataList);
    setBusiMethod(result);
    result.setRowLinkResults(rowLinkResults);
    // The all-row link ops and NEXTURL are evaluated against the last row.
    appendResults(params, result);
    // Phase 3 runs once, against the first row, and only when at least one row exists.
    if (insDataList.size() > 0) {
      params = newParams();
      params.setInsParams((TableBean)insDataList.get(0));
      ExpOpExecutor.runOps(request, params, insExpOpList, 3, this.appSession);
    }
    return result;
  }

  /**
   * Column-list path. loadValueLists returns one value list per submitted row, each parallel to
   * colNames. Save expressions extend each row's value list in place, and one shared names list
   * describes all rows.
   */
  private InsertOperationInfo buildColListInsert() throws CharismaException {
    String tblName = insertInfo.getTblName();
    String[] colNames = getInsColNames();
    Map colMap = TblInfoUtil.toColInfoMap(insertInfo.getColInfoList());
    List[] rows = ColValueLoader.loadValueLists(request, getValuePrefix(true),
        tblName, colMap, colNames, null);
    List insExpOpList = insertInfo.getInsExpOpList();
    if (rows.length > 0) {
      SubmitExpParams params = newParams();
      params.setInsParams(colNames, rows[0]);
      ExpOpExecutor.runOps(request, params, insExpOpList, 2, this.appSession);
    }
    List names = new ArrayList();
    for (int i = 0; i < colNames.length; i++)
      names.add(colNames[i]);
    List perLinkOpList = insertInfo.getPerLinkOpList();
    List[] rowLinkResults = null;
    if (perLinkOpList.size() > 0)
      rowLinkResults = new List[rows.length];
    // Every row gets its save expression values before the name list grows, so all rows are
    // evaluated against the same names.
    List rowNames = null;
    // names is copied afresh on each pass, so the columns appended for one row do not pile up into
    // the next. Only the copy from the last row is kept.
    for (int row = 0; row < rows.length; row++) {
      SubmitExpParams params = newParams();
      params.setInsParams(colNames, rows[row]);
      setRowParams(params, row, rows.length);
      ExpOpExecutor.runOps(request, params, insExpOpList, 1, this.appSession);
      rowNames = ListHelper.copyList(names);
      applySaveExpsToCols(rowNames, rows[row], params);
    }
    // rowNames is null only when there are no rows. In that case names stays the plain insert
    // column list.
    if (rowNames != null)
      names = rowNames;
    SubmitExpParams params = newParams();
    for (int row = 0; row < rows.length; row++) {
      params = newParams();
      // Every row is paired with the same names array, taken from the last row's save-expression
      // pass.
      params.setInsParams(ListHelper.list2StrArr(names), rows[row]);
      setRowParams(params, row, rows.length);
      checkServerRules(params);
      if (rowLinkResults != null)
        rowLinkResults[row] = runLinkOps(params, perLinkOpList);
    }
    InsertOperationInfo result = new InsertOperationInfo();
    result.setSubSys(insertInfo.getSubSys());
    result.setTblName(tblName);
    result.setColNames(ListHelper.list2StrArr(names));
    result.setColValueLists(rows);
    result.setRowLinkResults(rowLinkResults);
    // As in the table path, appendResults gets the last row's params, or fresh empty params when
    // there are no rows.
    appendResults(params, result);
    if (rows.length > 0) {
      params = newParams();
      params.setInsParams(ListHelper.list2StrArr(names), rows[0]);
      ExpOpExecutor.runOps(request, params, insExpOpList, 3, this.appSession);
    }
    return result;
  }

  /**
   * Turns the 0-based loop index into 1-based numbers. Example: index 0 of 3 rows gives row number
   * 1, record number 1 and total 3.
   */
  private void setRowParams(SubmitExpParams params, int row, int total) {
    params.setRowNo(row + 1);
    params.setRecordNo(row + 1);
    params.setTotalRecord(total);
  }

  private void setBusiMethod(InsertOperationInfo result) {
    if (insertInfo.isUseUserBusiMethod()) {
      ST_INSRES insRes = insertInfo.getInsRes();
      result.setBusiClass(insRes.BUSICLASS);
      result.setBusiClassType(insRes.BUSICLASSTYPE.intValue());
      result.setBusiMethod(insRes.BUSIMETHOD);
    }
  }

  /**
   * Evaluates the save expressions into the bean. The expressions see the bean as it was before
   * this call.
   */
  private void applySaveExpsToBean(TableBean bean) throws CharismaException {
    // saveExpArr is indexed in step with colInfoList. A null entry means that column has no save
    // expression.
    List colInfoList = insertInfo.getColInfoList();
    String[] saveExpArr = insertInfo.getSaveExpArr();
    // params are built lazily on the first non-null expression and reused for all the rest. When
    // no expression exists, nothing is built or initialised.
    SubmitExpParams params = null;
    for (int i = 0; i < saveExpArr.length; i++) {
      if (saveExpArr[i] != null) {
        if (params == null) {
          params = newParams();
          params.setInsParams(bean);
          params.initData();
        }
        ST_COLINFO colInfo = (ST_COLINFO)colInfoList.get(i);
        Object result = SubmitExpEvaluator.evaluateExpr(request, saveExpArr[i],
            params, this.appSession);
        // The result is written to the bean property that getPropName maps from the column name.
        ReflectHelper.setPropValue(bean, bean.getPropName(colInfo.COLNAME),
            result);
      }
    }
  }

  /**
   * Evaluates the save expressions into the parallel name and value lists: a new column appends a
   * pair, an existing one only has its value replaced.
   */
  private void applySaveExpsToCols(List names, List values,
      SubmitExpParams params) throws CharismaException {
    List colInfoList = insertInfo.getColInfoList();
    String[] saveExpArr = insertInfo.getSaveExpArr();
    // Unlike the bean variant, these params come from the caller, and initData runs even when no
    // save expression exists.
    params.initData();
    for (int i = 0; i < saveExpArr.length; i++) {
      if (saveExpArr[i] != null) {
        ST_COLINFO colInfo = (ST_COLINFO)colInfoList.get(i);
        Object result = SubmitExpEvaluator.evaluateExpr(request, saveExpArr[i],
            params, this.appSession);
        // The match ignores case. Example: an expression for column "Memo" replaces the value at
        // an existing "MEMO" entry. A column that is absent from names, such as a display-only
        // column removed earlier, is appended together with its value.
        int pos = ListHelper.indexOfIgnoreCase(names, colInfo.COLNAME);
        if (pos == -1) {
          names.add(colInfo.COLNAME);
          values.add(result);
        } else {
          values.set(pos, result);
        }
      }
    }
  }

  private void checkServerRules(SubmitExpParams params)
      throws CharismaException {
    // Rules are evaluated in list order, and an empty list always passes.
    List insSvrCheckList = insertInfo.getInsSvrCheckList();
    int size = insSvrCheckList.size();
    for (int i = 0; i < size; i++) {
      ST_INSSVRCHECK ruleInfo = (ST_INSSVRCHECK)insSvrCheckList.get(i);
      // A null result becomes the text "null" before the truth test.
      Object resultValue = SubmitExpEvaluator.evaluateExpr(request,
          ruleInfo.CHECKEXP, params, this.appSession);
      // The first failing rule stops the insert with code 4 and the rule's evaluated error text.
      if (!ExpressHelper.isTrue(String.valueOf(resultValue))) {
        String errorInfo = SubmitExpEvaluator.replaceExpressions(request,
            ruleInfo.ERRINFO, params, this.appSession);
        throw new CharismaException(4, errorInfo);
      }
    }
  }

  private void appendResults(SubmitExpParams params, InsertOperationInfo result)
      throws CharismaException {
    ST_INSRES insRes = insertInfo.getInsRes();
    // A null or blank NEXTURL leaves nextUrl unset. Otherwise its embedded expressions are
    // replaced using the given params.
    if ((insRes.NEXTURL != null) && (insRes.NEXTURL.trim().length() > 0))
      result.setNextUrl(SubmitExpEvaluator.replaceExpressions(request,
          insRes.NEXTURL, params, this.appSession));
    List allLinkOpList = insertInfo.getAllLinkOpList();
    // All-row results are only set when all-row link ops exist; otherwise the field stays unset.
    if (allLinkOpList.size() > 0)
      result.setAllLinkResults(runLinkOps(params, allLinkOpList));
  }

  private List runLinkOps(SubmitExpParams params, List linkOps)
      throws CharismaException {
    // The result is never null; it is empty when no link op passes. One converter with the same
    // params serves every op.
    List results = new ArrayList();
    LinkOpConverter converter = new LinkOpConverter(request, params,
        this.appSession);
    int size = linkOps.size();
    for (int i = 0; i < size; i++) {
      LinkOp linkOp = converter.convert((ST_INSLINKOP)linkOps.get(i));
      // A link op whose condition fails is dropped.
      if (linkOp != null) {
        results.add(linkOp);
      }
    }
    return results;
  }

  private SubmitExpParams newParams() {
    // Every params is marked as an insert and carries insertInfo and its column info. Callers add
    // the insert data afterwards.
    SubmitExpParams params = new SubmitExpParams(this.appSession);
    params.setDbOpType(SubmitExpParams.DBOPTYPE_INSERT);
    params.setInsertInfo(this.insertInfo);
    params.setColInfoList(this.insertInfo.getColInfoList());
    return params;
  }

  public void doPreAppendOp(InsertOperationInfo insResult)
      throws CharismaException {
  }

  public void doPostAppendOp(InsertOperationInfo insResult)
      throws CharismaException {
  }

  /**
   * This identity hook sees the bean after the save expressions and before the server checks.
   */
  protected TableBean getInsDataObj(TableBean bean) throws CharismaException {
    return bean;
  }

  /**
   * Table-path counterpart of getInsDataObj. It receives all bound beans after the save
   * expressions, and the list it returns drives the server checks, link ops, phase 3 and the
   * result.
   */
  protected List getInsDataList(List beans) throws CharismaException {
    return beans;
  }

  public InsertOperationInfo handle() throws CharismaException {
    ST_INSRES insRes = insertInfo.getInsRes();
    int insType = insRes.INSTYPE.intValue();
    // Inserts are refused unless the development check passes or the resource belongs to the
    // sysmng or console subsystem.
    if ((!SysAppUtil.hasDevelope())
        && (!insRes.SUBSYS.equals("sysmng"))
        && (!insRes.SUBSYS.equals("console")))
      throw new CharismaException(3, "当前版本不支持新增操作!");

    InsertOperationInfo result = null;
    // 2: a single bean, 1: single-row column values, 4: a table of beans, 3: column lists per
    // row.
    if (insType == 2)
      result = buildRowInsert();
    else if (insType == 1)
      result = buildColInsert();
    else if (insType == 4)
      result = buildTableInsert();
    else if (insType == 3)
      result = buildColListInsert();
    else
      throw new CharismaException(1, "当前方法无法识别的新增类型:"
          + String.valueOf(insType));
    // Runs only after a builder has succeeded; an exception from a builder skips this cleanup.
    if ((insRes.SUBSYS.equals("console")) || (insRes.SUBSYS.equals("sysmng"))) {
      // getSession() creates a session if the request has none.
      HttpSession session = this.request.getSession();
      session.removeAttribute("sysmngInsertInfo");
      session.removeAttribute("sysmngDeleteInfo");
      session.removeAttribute("sysmngUpdateInfo");
      session.removeAttribute("sysmngRepInfo");
    }
    // These fields are set on every result, whichever path built it.
    result.setInsType(insType);
    result.setUseUserBusi(insertInfo.isUseUserBusiMethod());
    result.setInsertInfo(insertInfo);
    return result;
  }

  /**
   * This must be called before handle, since every method reads these fields.
   */
  public void setParams(HttpServletRequest request, InsertInfo insertInfo,
      UpdateParams updateParams, AppSession appSession) {
    this.appSession = appSession;
    this.request = request;
    this.insertInfo = insertInfo;
    this.updateParams = updateParams;
  }
}
