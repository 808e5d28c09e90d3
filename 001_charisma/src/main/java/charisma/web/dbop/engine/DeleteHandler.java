/*
 * Turns a configured delete resource and the current request into a DeleteRequestBean. handle
 * picks one of four builders by DELTYPE. Each builder loads key values or bound beans, runs
 * expression ops in phase 2 and then phase 1, and checks the server rules. It then collects the
 * append condition, link ops and next URL, and finally runs phase 3. Batch builders repeat the
 * per-row steps with fresh SubmitExpParams that carry the row, record and total numbers. rowNos is
 * shared state that handle sets before the batch builders, and setRowParams reads it.
 */
package charisma.web.dbop.engine;

import charisma.ColValueLoader;
import charisma.DeleteRequestBean;
import charisma.ExpOpExecutor;
import charisma.LinkOp;
import charisma.LinkOpConverter;
import charisma.SubmitExpEvaluator;
import charisma.TableBeanBinder;
import charisma.TblInfoUtil;
import charisma.UpdateParams;
import charisma.dbop.tblbean.delete.ST_DELLINKOP;
import charisma.dbop.tblbean.delete.ST_DELRES;
import charisma.dbop.tblbean.delete.ST_DELSVRCHECK;
import charisma.sys.bean.AppSession;
import charisma.sys.common.ExpressHelper;
import charisma.sys.common.ListHelper;
import charisma.sys.common.ReflectHelper;
import charisma.sys.common.StringHelper;
import charisma.sys.db.TableBean;
import charisma.sys.exception.CharismaException;
import charisma.sys.util.SysAppUtil;
import charisma.web.dbop.data.DeleteInfo;
import charisma.web.dbop.exp.SubmitExpParams;
import charisma.web.util.RequestUtil;
import charisma.web.util.WebKeys;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Builds the delete operation info from the primary key values in the request, named by prefix
 * plus "col_" and the key column; a batch delete reads them where the report output puts them, as
 * "orig_" values, and takes the rows listed in "col_delrow_no", or all rows when none is listed.
 * Call setParams before handle.
 */
public class DeleteHandler {
  protected AppSession appSession = null;
  protected HttpServletRequest request = null;
  protected DeleteInfo deleteInfo = null;
  protected UpdateParams updateParams = null;
  /**
   * Holds the 1-based request row numbers for a batch delete, or null for all rows. It is set only
   * by handle for types 4 and 3 and read only through the batch builders.
   */
  private int[] rowNos = null;

  /**
   * For example, prefix "f1_" on a split-by-table batch for table EMP gives "f1_orig_EMP_". A
   * single-row delete always uses "f1_col_" without the table name.
   */
  private String getValuePrefix(boolean isBatch) {
    String valuePrefix = updateParams.getPrefix() + (isBatch ? "orig_" : "col_");
    if (isBatch && updateParams.isSplitByTable())
      valuePrefix += deleteInfo.getTblName() + "_";
    return valuePrefix;
  }

  /**
   * Reads the 1-based numbers of the rows to delete. Null means every row.
   */
  private int[] collectRowNos() throws CharismaException {
    String[] rowNoStrs = RequestUtil.getParamValues(request,
        updateParams.getPrefix() + WebKeys.BATCH_DELETE_KEY);
    if (rowNoStrs == null || rowNoStrs.length == 0)
      return null;
    // Blank entries are skipped, while a non-numeric entry aborts the whole delete with code 7.
    List rows = new ArrayList();
    for (int i = 0; i < rowNoStrs.length; i++) {
      if (rowNoStrs[i] == null || rowNoStrs[i].trim().length() == 0)
        continue;
      try {
        rows.add(Integer.valueOf(rowNoStrs[i].trim()));
      } catch (NumberFormatException e) {
        throw new CharismaException(7, "request中参数" + WebKeys.BATCH_DELETE_KEY
            + "的值" + rowNoStrs[i] + "不是行号!");
      }
    }
    return ListHelper.list2IntArr(rows);
  }

  private DeleteRequestBean buildRowDelete() throws CharismaException {
    ST_DELRES delRes = deleteInfo.getDelRes();
    TableBean bean = (TableBean)ReflectHelper
        .classNewInstance(delRes.RESOBJ);
    // The bean is instantiated only to read its comma-separated key property names, which are
    // passed to bindRequest with the single-row prefix.
    String[] keyProps = StringHelper.splitStrToArr(bean.keyProps(), ",", true,
        true);
    // Passing through getDelDataObj lets a subclass replace or adjust the bound bean before any op
    // or rule sees it.
    TableBean delDataObj = getDelDataObj(TableBeanBinder.bindRequest(request,
        delRes.RESOBJ, getValuePrefix(false), keyProps));
    SubmitExpParams params = newParams();
    params.setDelParams(delDataObj);
    List delExpOpList = deleteInfo.getDelExpOpList();
    // The order is phase 2 ops, phase 1 ops, then the server rules. A failing rule throws before
    // the result is built, so phase 3 never runs for it.
    ExpOpExecutor.runOps(request, params, delExpOpList, 2, this.appSession);
    ExpOpExecutor.runOps(request, params, delExpOpList, 1, this.appSession);
    checkServerRules(params);
    DeleteRequestBean result = new DeleteRequestBean();
    result.setSubSys(deleteInfo.getSubSys());
    result.setTblName(deleteInfo.getTblName());
    result.setDelDataObj(delDataObj);
    setBusiMethod(result);
    result.setAppendCond(evalAppendCond(params));
    result.setPerLinkResults(runLinkOps(params, deleteInfo.getPerLinkOpList()));
    appendResults(params, result);
    ExpOpExecutor.runOps(request, params, delExpOpList, 3, this.appSession);
    return result;
  }

  private DeleteRequestBean buildColDelete() throws CharismaException {
    String tblName = deleteInfo.getTblName();
    String[] pkCols = deleteInfo.getPkColArr();
    Map colMap = TblInfoUtil.toColInfoMap(deleteInfo.getColInfoList());
    // Loads one value per key column for the single row. The values are passed with pkCols to the
    // params and stored on the result instead of a bean.
    List pkValues = ColValueLoader.loadValues(request, getValuePrefix(false),
        tblName, colMap, pkCols);
    SubmitExpParams params = newParams();
    params.setDelParams(pkCols, pkValues);
    List delExpOpList = deleteInfo.getDelExpOpList();
    ExpOpExecutor.runOps(request, params, delExpOpList, 2, this.appSession);
    ExpOpExecutor.runOps(request, params, delExpOpList, 1, this.appSession);
    checkServerRules(params);
    DeleteRequestBean result = new DeleteRequestBean();
    result.setSubSys(deleteInfo.getSubSys());
    result.setTblName(tblName);
    // Unlike the bean-based builders, the key-column builders never call setBusiMethod, so no user
    // business method is set for types 1 and 3.
    result.setPkCols(pkCols);
    result.setPkValues(pkValues);
    result.setAppendCond(evalAppendCond(params));
    result.setPerLinkResults(runLinkOps(params, deleteInfo.getPerLinkOpList()));
    appendResults(params, result);
    ExpOpExecutor.runOps(request, params, delExpOpList, 3, this.appSession);
    return result;
  }

  private DeleteRequestBean buildTableDelete() throws CharismaException {
    ST_DELRES delRes = deleteInfo.getDelRes();
    TableBean templateBean = (TableBean)ReflectHelper
        .classNewInstance(delRes.RESOBJ);
    String[] keyProps = StringHelper.splitStrToArr(templateBean.keyProps(),
        ",", true, true);
    List beans = TableBeanBinder.bindRequestList(request, delRes.RESOBJ,
        getValuePrefix(true), keyProps, this.rowNos);
    // The list returned by getDelDataList decides the row count. A subclass that filters it
    // therefore changes the size of every per-row array and loop below.
    List delDataList = getDelDataList(beans);
    int size = delDataList.size();
    List delExpOpList = deleteInfo.getDelExpOpList();
    // Phase 2 runs once for the whole batch, against the first row. With no rows, both phase 2 and
    // phase 3 are skipped.
    if (size > 0) {
      SubmitExpParams params = newParams();
      params.setDelParams((TableBean)delDataList.get(0));
      ExpOpExecutor.runOps(request, params, delExpOpList, 2, this.appSession);
    }
    // These arrays are allocated only when needed. Null tells the result that there is no append
    // condition or no per-row link op.
    String[] appendConds = null;
    if ((delRes.APPENDCND != null) && (delRes.APPENDCND.trim().length() > 0))
      appendConds = new String[size];
    List perLinkOpList = deleteInfo.getPerLinkOpList();
    List[] rowLinkResults = null;
    if (perLinkOpList.size() > 0)
      rowLinkResults = new List[size];
    // Initialized so that appendResults has params even when there are zero rows. After the loop
    // it holds the last row's params.
    SubmitExpParams params = newParams();
    // Each row gets fresh params, so one row's values never carry into the next. A failing rule on
    // any row stops the whole batch.
    for (int row = 0; row < size; row++) {
      params = newParams();
      params.setDelParams((TableBean)delDataList.get(row));
      setRowParams(params, row, size);
      ExpOpExecutor.runOps(request, params, delExpOpList, 1, this.appSession);
      checkServerRules(params);
      if (appendConds != null)
        appendConds[row] = evalAppendCond(params);
      if (rowLinkResults != null)
        rowLinkResults[row] = runLinkOps(params, perLinkOpList);
    }
    DeleteRequestBean result = new DeleteRequestBean();
    result.setSubSys(deleteInfo.getSubSys());
    result.setTblName(deleteInfo.getTblName());
    result.setDelDataList(delDataList);
    setBusiMethod(result);
    result.setAppendConds(appendConds);
    result.setRowLinkResults(rowLinkResults);
    // The all-row link ops and NEXTURL are evaluated against the last row.
    appendResults(params, result);
    // Phase 3 runs against the first row, like phase 2, not against the last row used by
    // appendResults.
    if (size > 0) {
      params = newParams();
      params.setDelParams((TableBean)delDataList.get(0));
      ExpOpExecutor.runOps(request, params, delExpOpList, 3, this.appSession);
    }
    return result;
  }

  private DeleteRequestBean buildColListDelete() throws CharismaException {
    ST_DELRES delRes = deleteInfo.getDelRes();
    String tblName = deleteInfo.getTblName();
    String[] pkCols = deleteInfo.getPkColArr();
    Map colMap = TblInfoUtil.toColInfoMap(deleteInfo.getColInfoList());
    List[] pkValueLists = null;
    // An explicit empty row list skips loading and gives zero rows. Null instead means that all
    // rows are loaded.
    if (this.rowNos != null && this.rowNos.length == 0)
      pkValueLists = new List[0];
    else
      pkValueLists = ColValueLoader.loadValueLists(request,
          getValuePrefix(true), tblName, colMap, pkCols, this.rowNos);
    int size = pkValueLists.length;
    List delExpOpList = deleteInfo.getDelExpOpList();
    if (size > 0) {
      SubmitExpParams params = newParams();
      params.setDelParams(pkCols, pkValueLists[0]);
      ExpOpExecutor.runOps(request, params, delExpOpList, 2, this.appSession);
    }
    String[] appendConds = null;
    if ((delRes.APPENDCND != null) && (delRes.APPENDCND.trim().length() > 0))
      appendConds = new String[size];
    List perLinkOpList = deleteInfo.getPerLinkOpList();
    List[] rowLinkResults = null;
    if (perLinkOpList.size() > 0)
      rowLinkResults = new List[size];
    // As in buildTableDelete, this object is replaced per row, and after the loop it holds the
    // last row that appendResults evaluates against.
    SubmitExpParams params = newParams();
    for (int row = 0; row < size; row++) {
      params = newParams();
      params.setDelParams(pkCols, pkValueLists[row]);
      setRowParams(params, row, size);
      ExpOpExecutor.runOps(request, params, delExpOpList, 1, this.appSession);
      checkServerRules(params);
      if (appendConds != null)
        appendConds[row] = evalAppendCond(params);
      if (rowLinkResults != null)
        rowLinkResults[row] = runLinkOps(params, perLinkOpList);
    }
    DeleteRequestBean result = new DeleteRequestBean();
    result.setSubSys(deleteInfo.getSubSys());
    result.setTblName(tblName);
    result.setPkCols(pkCols);
    result.setPkValueLists(pkValueLists);
    result.setAppendConds(appendConds);
    result.setRowLinkResults(rowLinkResults);
    appendResults(params, result);
    if (size > 0) {
      params = newParams();
      params.setDelParams(pkCols, pkValueLists[0]);
      ExpOpExecutor.runOps(request, params, delExpOpList, 3, this.appSession);
    }
    return result;
  }

  private void setRowParams(SubmitExpParams params, int row, int total) {
    // Row numbers are the request's own numbers when rows were listed, otherwise 1-based
    // positions; record numbers are always positional. With rowNos {3,7}, the second iteration
    // gets row 7, record 2, total 2.
    params.setRowNo(this.rowNos != null ? this.rowNos[row] : row + 1);
    params.setRecordNo(row + 1);
    params.setTotalRecord(total);
  }

  private void setBusiMethod(DeleteRequestBean result) {
    // The business class, type and method are copied only when the delete info asks for a user
    // business method.
    if (deleteInfo.isUseUserBusiMethod()) {
      ST_DELRES delRes = deleteInfo.getDelRes();
      result.setBusiClass(delRes.BUSICLASS);
      result.setBusiClassType(delRes.BUSICLASSTYPE.intValue());
      result.setBusiMethod(delRes.BUSIMETHOD);
    }
  }

  private String evalAppendCond(SubmitExpParams params)
      throws CharismaException {
    ST_DELRES delRes = deleteInfo.getDelRes();
    // A blank or absent condition yields null, which leaves the result without an append condition
    // for this row.
    if ((delRes.APPENDCND == null) || (delRes.APPENDCND.trim().length() == 0))
      return null;
    return SubmitExpEvaluator.replaceExpressions(request, delRes.APPENDCND,
        params, this.appSession);
  }

  private void checkServerRules(SubmitExpParams params)
      throws CharismaException {
    List delSvrCheckList = deleteInfo.getDelSvrCheckList();
    int size = delSvrCheckList.size();
    for (int i = 0; i < size; i++) {
      ST_DELSVRCHECK ruleInfo = (ST_DELSVRCHECK)delSvrCheckList.get(i);
      // Rules are evaluated in list order against the current row's params. The result is compared
      // as a string through ExpressHelper.isTrue.
      Object resultValue = SubmitExpEvaluator.evaluateExpr(request,
          ruleInfo.CHECKEXP, params, this.appSession);
      // The first failing rule stops the delete with code 4 and the rule's evaluated error text.
      if (!ExpressHelper.isTrue(String.valueOf(resultValue))) {
        String errorInfo = SubmitExpEvaluator.replaceExpressions(request,
            ruleInfo.ERRINFO, params, this.appSession);
        throw new CharismaException(4, errorInfo);
      }
    }
  }

  private void appendResults(SubmitExpParams params, DeleteRequestBean result)
      throws CharismaException {
    ST_DELRES delRes = deleteInfo.getDelRes();
    // The next URL and the all-row link results are set only when configured. Otherwise the
    // result's own values are left untouched.
    if ((delRes.NEXTURL != null) && (delRes.NEXTURL.trim().length() > 0))
      result.setNextUrl(SubmitExpEvaluator.replaceExpressions(request,
          delRes.NEXTURL, params, this.appSession));
    List allLinkOpList = deleteInfo.getAllLinkOpList();
    if (allLinkOpList.size() > 0)
      result.setAllLinkResults(runLinkOps(params, allLinkOpList));
  }

  private List runLinkOps(SubmitExpParams params, List linkOps)
      throws CharismaException {
    List results = new ArrayList();
    // One converter is built per call, bound to these params, so the link ops see the current
    // row's values.
    LinkOpConverter converter = new LinkOpConverter(request, params,
        this.appSession);
    int size = linkOps.size();
    for (int i = 0; i < size; i++) {
      LinkOp linkOp = converter.convert((ST_DELLINKOP)linkOps.get(i));
      // A link op whose condition fails is dropped.
      if (linkOp != null) {
        results.add(linkOp);
      }
    }
    return results;
  }

  /**
   * Every params object is marked as a delete and carries the delete info and its column list,
   * which is why each row can start from a fresh one.
   */
  private SubmitExpParams newParams() {
    SubmitExpParams params = new SubmitExpParams(this.appSession);
    params.setDbOpType(SubmitExpParams.DBOPTYPE_DELETE);
    params.setDeleteInfo(this.deleteInfo);
    params.setColInfoList(this.deleteInfo.getColInfoList());
    return params;
  }

  /**
   * Does nothing in this class; subclasses can override it.
   */
  public void doPreAppendOp(DeleteRequestBean delResult)
      throws CharismaException {
  }

  public void doPostAppendOp(DeleteRequestBean delResult)
      throws CharismaException {
  }

  /**
   * This identity hook sees the key bean read from the request.
   */
  protected TableBean getDelDataObj(TableBean bean) throws CharismaException {
    return bean;
  }

  /**
   * Batch counterpart of getDelDataObj, applied to the beans bound for every selected row.
   */
  protected List getDelDataList(List beans) throws CharismaException {
    return beans;
  }

  public DeleteRequestBean handle() throws CharismaException {
    ST_DELRES delRes = deleteInfo.getDelRes();
    // The numeric delete type chooses the builder below, and an unknown value is rejected with
    // code 1.
    int delType = delRes.DELTYPE.intValue();
    // Deletes are refused unless the development check passes or the resource belongs to the
    // sysmng or console subsystem.
    if ((!SysAppUtil.hasDevelope())
        && (!delRes.SUBSYS.equals("sysmng"))
        && (!delRes.SUBSYS.equals("console")))
      throw new CharismaException(3, "当前版本不支持删除操作!");

    DeleteRequestBean result = null;
    // 2: a single bean, 1: single-row key values, 4: a table of beans, 3: key values per row.
    if (delType == 2)
      result = buildRowDelete();
    else if (delType == 1)
      result = buildColDelete();
    else if (delType == 4) {
      // Row numbers are collected only for the batch types, before their builder reads them.
      this.rowNos = collectRowNos();
      result = buildTableDelete();
    } else if (delType == 3) {
      this.rowNos = collectRowNos();
      result = buildColListDelete();
    } else
      throw new CharismaException(1, "当前方法无法识别的删除类型:"
          + String.valueOf(delType));
    // After a console or sysmng delete is built, the cached sysmng*Info session attributes are
    // removed.
    if ((delRes.SUBSYS.equals("console")) || (delRes.SUBSYS.equals("sysmng"))) {
      HttpSession session = this.request.getSession();
      session.removeAttribute("sysmngInsertInfo");
      session.removeAttribute("sysmngDeleteInfo");
      session.removeAttribute("sysmngUpdateInfo");
      session.removeAttribute("sysmngRepInfo");
    }
    result.setDelType(delType);
    // The check-result flag is true only when ISCHKRST is exactly 1, and null counts as false.
    result.setCheckResult(delRes.ISCHKRST != null
        && delRes.ISCHKRST.intValue() == 1);
    result.setUseUserBusi(deleteInfo.isUseUserBusiMethod());
    result.setDeleteInfo(deleteInfo);
    return result;
  }

  /**
   * This must be called before handle, since every method reads these fields.
   */
  public void setParams(HttpServletRequest request, DeleteInfo deleteInfo,
      UpdateParams updateParams, AppSession appSession) {
    this.appSession = appSession;
    this.request = request;
    this.deleteInfo = deleteInfo;
    this.updateParams = updateParams;
  }
}
