/*
 * Implements report expression functions, one public method per function. Every method takes the
 * servlet request, the current report result, the evaluation position, the list of already
 * evaluated arguments and the session, and returns the value placed in the output. Aggregates hand
 * an operation code to ExpValueFetcher. Field and condition readers look in this report first and
 * fall back to a linked report through RepFieldLocator or RepResultProvider. Layout helpers return
 * HTML fragments. repExp keeps a request-scoped stack of expression keys to stop recursion, and
 * caches each result per cell in a map held on the result.
 */
package charisma.web.report.exp.func;

import charisma.ReportCellRenderer;
import charisma.ExpValueFetcher;
import charisma.RepRecursionChecker;
import charisma.RepFilterHelper;
import charisma.RepFieldLocator;
import charisma.CrossRepResult;
import charisma.RepExpEvaluator;
import charisma.ChartSubRep;
import charisma.SubRepInfo;
import charisma.report.tblbean.ST_REPCND;
import charisma.report.tblbean.ST_REPEXP;
import charisma.report.tblbean.ST_SUBREP;
import charisma.sys.bean.AppSession;
import charisma.sys.common.ArrayHelper;
import charisma.sys.common.DateHelper;
import charisma.sys.common.ExpressHelper;
import charisma.sys.common.ObjectHelper;
import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;
import charisma.sys.util.DateUtil;
import charisma.sys.util.DicUtil;
import charisma.sys.util.FormatHelper;
import charisma.sys.util.SecurityProxy;
import charisma.sys.util.UserProxy;
import charisma.web.report.ReportOutputFactory;
import charisma.web.report.data.RepInfo;
import charisma.web.report.data.RepParams;
import charisma.web.report.data.RepResult;
import charisma.web.report.datasource.RepResultProvider;
import charisma.web.report.exp.RepExpParams;
import charisma.web.report.util.RepInfoProvider;
import charisma.web.report.util.ReportUtil;
import charisma.web.util.JspUtil;
import charisma.web.util.RequestUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class RepExpFunc{
  /**
   * realfunc:average(expression,conditionReferance)|求平均
   */
  public Object average(HttpServletRequest request,RepResult rRst,RepExpParams params,List funcParams,AppSession appSession) throws CharismaException{
    // The first argument is required and is turned into text with String.valueOf, so a null
    // argument becomes the string "null" rather than an error.
    int paramCount = funcParams.size();
    if(paramCount==0){
      throw new CharismaException(1,"函数average必须给定参数-报表数据列表达式！");
    }
    String subExp = String.valueOf(funcParams.get(0));
    String condition = "";
    // A missing or null condition argument becomes "", meaning no condition. sum, average, count,
    // maximum and minimum pass codes 1, 2, 3, 4 and 5 to the same helper; the total* variants pass
    // the same codes to getSummaryValue.
    if(paramCount > 1 && funcParams.get(1) != null){
      condition = String.valueOf(funcParams.get(1));
    }
    return ExpValueFetcher.getFieldValue(request,rRst,params,subExp,condition,2,appSession);
  }
  /**
   * realfunc:totalAverage(expression,conditionReferance)|全部行求平均
   */
  public Object avgAll(HttpServletRequest request,RepResult rRst,RepExpParams params,List funcParams,AppSession appSession) throws CharismaException{
    // Same argument handling as average; only the fetcher method differs.
    if(funcParams.size()==0){ 
      throw new CharismaException(1,"函数avgAll必须给定参数-报表数据列表达式！");
    }
    String subExp = String.valueOf(funcParams.get(0));
    String condition = "";
    if(funcParams.size() > 1){
      if(funcParams.get(1) != null){
        condition = String.valueOf(funcParams.get(1));
      }
    }
    return ExpValueFetcher.getSummaryValue(request,rRst,params,subExp,condition,2,appSession);
  }
  /**
   * realfunc:billHeader(topMargin,bottomMargin,pageNo)|表单页顶端空模块
   */
  public String billHeader(HttpServletRequest request,RepResult rRst,RepExpParams params,List funcParams,AppSession appSession) throws CharismaException{
    // Exactly three arguments are required. Each one goes through Integer.valueOf, so non-numeric
    // text throws NumberFormatException instead of a CharismaException.
    if(funcParams.size()!=3){
      throw new CharismaException(7,"函数billHeader必须提供三个参数:topMargin,bottomMargin及pageNo!");
    }
    // The third argument acts as a row count per page. With pageNo 10, rows 0, 10 and 20 give
    // (curRow+1) % 10 == 1 and get nothing; every other row gets the spacer. With pageNo 1 the
    // remainder is always 0, so every row gets the spacer.
    int pageNo = Integer.valueOf(String.valueOf(funcParams.get(2))).intValue();
    if((params.getCurRow()+1) % pageNo == 1){
      return "";
    }
    int topMargin = Integer.valueOf(String.valueOf(funcParams.get(0))).intValue();
    int bottomMargin = Integer.valueOf(String.valueOf(funcParams.get(1))).intValue();
    StringBuffer temp = new StringBuffer();
    // The spacer height is the sum of both margins, written with no unit. For example, margins 20
    // and 15 give height:35.
    temp.append("\n<div class=\"print\" style=\"height:").append(topMargin+bottomMargin).append("\"></div>");
    return temp.toString();
  }
  
  /**
   * realfunc:cndSelected(CndID)|测试条件是是否选中
   */
  public boolean cndSelected(HttpServletRequest request,RepResult rRst,RepExpParams params,List funcParams,AppSession appSession) throws CharismaException{
    if(funcParams.size()==0){
      throw new CharismaException(7,"函数repCnd必须提供参数-条件标识!");
    }
    // The argument is cast rather than converted, so it must already be a String.
    String cndID = (String)funcParams.get(0);
    
    // A dotted ID is split at its last dot. "a.b.c1" gives linked report "a.b" and condition "c1";
    // the linked result is fetched for the current row.
    if(cndID.indexOf(".") != -1){
      int dotPos = cndID.lastIndexOf(".");
      String subRepID = cndID.substring(0,dotPos).trim(); 
      cndID = cndID.substring(dotPos+1).trim();
      int linkRow = params.getCurRow();
      
      RepResultProvider instance = new RepResultProvider(appSession);
      rRst = instance.getLinkRepResult(request,rRst,subRepID,linkRow,null);
      // With no linked result for that row, the condition counts as not selected.
      if(rRst == null){
        return false;
      }
    }
    
    // True only when the ID is among the condition IDs currently selected on the chosen result.
    return ArrayHelper.contains(rRst.getSelCndIDArr(),cndID);
  }
  /**
   * realfunc:concatRepField(FieldID,separator,bDiction,expression)|用分隔符连接各行的字段值
   */
  public String concatRepField(HttpServletRequest request,RepResult rRst,RepExpParams params,List funcParams,AppSession appSession) throws CharismaException{
    int paramCount = funcParams.size();
    if(paramCount == 0){ 
      throw new CharismaException(1,"函数concatRepField必须给定参数-报表数据列表达式！");
    }
    String fieldID = String.valueOf(funcParams.get(0));
    
    RepInfo repInfo = rRst.getRepInfo();
    
    // The false argument makes the lookup return -1 for a field outside this report, and that -1
    // is what sends control to the linked-report branch below.
    int fieldIndex = ReportUtil.getFieldIndex(fieldID,repInfo,false);
    
    // Defaults are an empty separator, raw values rather than dictionary text, and an empty filter
    // expression.
    String interval = "";
    if(funcParams.size() > 1){
      interval = String.valueOf(funcParams.get(1));
    }
    boolean bDiction = false;
    if(funcParams.size() > 2){
      bDiction = ExpressHelper.isTrue(String.valueOf(funcParams.get(2)));
    }
    String expression = "";
    if(paramCount > 3 && funcParams.get(3) != null){
      expression = String.valueOf(funcParams.get(3));
    }
    
    int startRow,endRow;
    // Inside a group band only the group's rows are joined; otherwise the band's start and end
    // rows are used.
    if(params.isGrpBand()){
      startRow = params.getGrpStartRow();
      endRow = params.getGrpEndRow();
    }else{
      startRow = params.getStartRow();
      endRow = params.getEndRow();
    }
    // For a field found in a linked report, the row range is reset to 0..-1, which selects all
    // rows of that linked result.
    if(fieldIndex == -1){
      int curRow = params.getCurRow();
      RepFieldLocator instance = new RepFieldLocator(request,rRst,curRow,appSession);
      instance.locate(fieldID,true);
      rRst = instance.getResult();
      if(rRst == null){
        return null;
      }
      repInfo = rRst.getRepInfo();
      
      fieldID = instance.getFieldID();
      fieldIndex = ReportUtil.getFieldIndex(fieldID,repInfo);
      startRow = 0;
      endRow = -1;
    }
    StringBuffer temp = new StringBuffer();
    List[] queryResultArr = rRst.getQueryResult();
    // An end row of -1 means the last row. With 5 rows in the first column list, endRow becomes 4.
    if(endRow==-1){
      endRow = queryResultArr[0].size() - 1;
    }
    // Only rows in the range that pass the filter expression are joined, in the order the filter
    // returns them.
    int[] filtedRowArr = RepFilterHelper.getFilteredRows(rRst,expression,startRow,endRow,appSession);
    for(int i=0;i<filtedRowArr.length;i++){
      Object value = null;
      // Dictionary text is used only when asked for and the field has a nonzero DICKIND; otherwise
      // the raw column value is taken.
      if(bDiction && repInfo.getRepFieldArr()[fieldIndex].DICKIND.intValue() != 0){
        value = ReportUtil.getFieldDicDesc(repInfo,rRst.getQueryResult(),filtedRowArr[i],fieldIndex,false,appSession);
      }else{
        value = queryResultArr[fieldIndex].get(filtedRowArr[i]);
      }
      // The separator goes before every value except the first. Values A, B and C with "," give
      // "A,B,C"; a null value is appended as the text "null".
      temp.append(i==0 ? "" : interval).append(value);
    }
    return temp.toString();
  }
  /**
   * realfunc:count(expression,conditionReferance)|求计数
   */
  public int count(HttpServletRequest request,RepResult rRst,RepExpParams params,List funcParams,AppSession appSession) throws CharismaException{
    // With no arguments the expression defaults to "*".
    String subExp = "*";
    if(funcParams.size() > 0){
      subExp = String.valueOf(funcParams.get(0));
    }
    // "*" with no condition counts rows arithmetically, without evaluating anything. For example,
    // start 10 and end -1 over 25 rows gives end 24 and a count of 15.
    if(subExp.equals("*") && funcParams.size()<2){
      int startRow = params.getStartRow();
      int endRow = params.getEndRow();
      if(endRow == -1){
        endRow = rRst.getQueryResult()[0].size() - 1;
      }
      return endRow - startRow + 1;
    }
    String condition = "";
    if(funcParams.size() > 1 && funcParams.get(1) != null){
      condition = String.valueOf(funcParams.get(1));
    }
    // The fetcher's result for code 3 is cast to Integer, so a null result would throw here,
    // whereas countAll maps null to 0.
    return ((Integer)ExpValueFetcher.getFieldValue(request,rRst,params,subExp,condition,3,appSession)).intValue();
  }
  /**
   * realfunc:totalCount(expression,conditionReferance)|全部行求计数
   */
  public int countAll(HttpServletRequest request,RepResult rRst,RepExpParams params,List funcParams,AppSession appSession) throws CharismaException{
    // No argument or "*" returns the result's total row count instead of a computed count.
    if(funcParams.size() == 0){
      return rRst.getTotalRows();
    }
    String subExp = String.valueOf(funcParams.get(0));
    if(subExp.equals("*")){
      return rRst.getTotalRows();
    }
    String condition = "";
    if(funcParams.size() > 1){
      if(funcParams.get(1) != null){
        condition = String.valueOf(funcParams.get(1));
      }
    }
    Object temp = ExpValueFetcher.getSummaryValue(request,rRst,params,subExp,condition,3,appSession);
    // A null summary is reported as a count of 0.
    if(temp == null){
      return 0;
    }else{
      return ((Integer)temp).intValue();
    }
  }
  /**
   * realfunc:defaultRepFoot()|打印默认报表页脚
   */
  public String defaultRepFoot(HttpServletRequest request,RepResult rRst,RepExpParams params,List funcParams,AppSession appSession) throws CharismaException{
    StringBuffer result = new StringBuffer();
    result.append("\n");
    result.append("<table border=\"0\" width=\"100%\">");
    result.append("\n");
    result.append("<tr><td align=\"right\"><p class=\"normalFont\">操作员：");
    UserProxy proxy = new UserProxy(appSession);
    // Looks up the current session user's record and prints its USERNAME, followed by today's date
    // in FormatHelper's default format.
    result.append(proxy.getSysUser(appSession.getCurUserID()).USERNAME);
    result.append("</p><p class=\"normalFont\">打印日期：").append(FormatHelper.formatDate(DateUtil.getCurDate())).append("</p></td></tr>");
    result.append("\n");
    result.append("</table>");
    return result.toString();
  }
  /**
   * realfunc:defaultRepHead()|打印默认报表页眉
   */
  public String defaultRepHead(HttpServletRequest request,RepResult rRst,RepExpParams params,List funcParams,AppSession appSession) throws CharismaException{
    StringBuffer result = new StringBuffer();
    result.append("\n");
    result.append("<table border=\"0\" width=\"100%\">");
    result.append("\n");
    result.append("<tr><td align=\"center\">");
    // Title precedence: the repTitle request parameter, HTML-filtered; then the report's REPDESC,
    // inserted unfiltered; then an empty string.
    String title = RequestUtil.getParamValue(request,"repTitle");
    if(title != null){
      title = JspUtil.htmlFilter(title);
    }
    
    if(title==null){
      title = rRst.getRepInfo().getReport().REPDESC;
    }
    if(title == null){
      title = "";
    }
    result.append("<p style=\"font-size:24;font-weight:bold\">");
    result.append(title);
    result.append("</p></td></tr>");
    result.append("\n");
    result.append("</table>");
    return result.toString();
  }
  /**
   * realfunc:detailPrtPage(rowsPerPage)|明细表打印分页
   */
  public String detailPrtPage(HttpServletRequest request,RepResult rRst,RepExpParams params,List funcParams,AppSession appSession) throws CharismaException{
    StringBuffer result = new StringBuffer();
    // Rows per page defaults to 1. A non-numeric argument keeps that default, and any value of 0
    // or below is raised to 1.
    int rowsPerPage = 1;
    if(funcParams.size() > 0){
      String tempStr = String.valueOf(funcParams.get(0));
      if(StringHelper.isNumber(tempStr)){//非数字则使用默认值
        rowsPerPage = Integer.valueOf(tempStr).intValue();
      }
    }
    if(rowsPerPage <=0){
      rowsPerPage = 1;
    }
    int curRow = params.getCurRow();
    // A page break is inserted before every row whose index is a nonzero multiple of rowsPerPage.
    // With 20 that is rows 20, 40 and so on; row 0 never gets one.
    if(curRow!=0 && (curRow % rowsPerPage)==0){
      result.append("\n");
      result.append("<p style=\"page-break-before:always\"></p>");
    }
    return result.toString();
  }
  /**
   * realfunc:maximum(expression,conditionReferance)|求最大值
   */
  public Object max(HttpServletRequest request,RepResult rRst,RepExpParams params,List funcParams,AppSession appSession) throws CharismaException{
    // Same argument handling as average.
    if(funcParams.size() == 0){
      throw new CharismaException(1,"函数max必须给定参数-报表数据列表达式！");
    }
    String subExp = String.valueOf(funcParams.get(0));
    String condition = "";
    if(funcParams.size() > 1){
      if(funcParams.get(1) != null){
        condition = String.valueOf(funcParams.get(1));
      }
    }
    // Code 4 asks for the maximum over the expression.
    return ExpValueFetcher.getFieldValue(request,rRst,params,subExp,condition,4,appSession);
  }
  /**
   * realfunc:totalMax(expression,conditionReferance)|全部行求最大值
   */
  public Object maxAll(HttpServletRequest request,RepResult rRst,RepExpParams params,List funcParams,AppSession appSession) throws CharismaException{
    // Same argument handling as average.
    if(funcParams.size() == 0){
      throw new CharismaException(1,"函数totalMax必须给定参数-报表数据列表达式！");
    }
    String subExp = String.valueOf(funcParams.get(0));
    String condition = "";
    if(funcParams.size() > 1){
      if(funcParams.get(1) != null){
        condition = String.valueOf(funcParams.get(1));
      }
    }
    return ExpValueFetcher.getSummaryValue(request,rRst,params,subExp,condition,4,appSession);
  }
  /**
   * realfunc:minimum(expression,conditionReferance)|求最小值
   */
  public Object min(HttpServletRequest request,RepResult rRst,RepExpParams params,List funcParams,AppSession appSession) throws CharismaException{
    // Same argument handling as average.
    if(funcParams.size() == 0){
      throw new CharismaException(1,"函数min必须给定参数-报表数据列表达式！");
    }
    String subExp = String.valueOf(funcParams.get(0));
    String condition = "";
    if(funcParams.size() > 1){
      if(funcParams.get(1) != null){
        condition = String.valueOf(funcParams.get(1));
      }
    }
    // Code 5 asks for the minimum over the expression.
    return ExpValueFetcher.getFieldValue(request,rRst,params,subExp,condition,5,appSession);
  }
  /**
   * realfunc:totalMin(expression,conditionReferance)|全部行求最小值
   */
  public Object minAll(HttpServletRequest request,RepResult rRst,RepExpParams params,List funcParams,AppSession appSession) throws CharismaException{
    // Same argument handling as average.
    if(funcParams.size() == 0){
      throw new CharismaException(1,"函数totalMin必须给定参数-报表数据列表达式！");
    }
    String subExp = String.valueOf(funcParams.get(0));
    String condition = "";
    if(funcParams.size() > 1){
      if(funcParams.get(1) != null){
        condition = String.valueOf(funcParams.get(1));
      }
    }
    return ExpValueFetcher.getSummaryValue(request,rRst,params,subExp,condition,5,appSession);
  }
  /**
   * realfunc:nestedRep(srResID,hideEmpty)|嵌套报表，第二个参数是指定如果子报表查询的结果为空则不显示，默认为显示
   */
  public String nestedRep(HttpServletRequest request,RepResult rRst,RepExpParams params,List funcParams,AppSession appSession) throws CharismaException{
    if(funcParams.size() == 0){
      throw new CharismaException(1,"函数nestedRep没有给定参数srResID!");
    }
    
    // Empty sub-reports are shown by default; the second argument, read by ExpressHelper.isTrue,
    // can hide them.
    boolean hideEmpty = false;
    if(funcParams.size() > 1){
      hideEmpty = ExpressHelper.isTrue(String.valueOf(funcParams.get(1)));
    }
    
    String srResID = String.valueOf(funcParams.get(0));
    // A plain resource ID (no inline "subSys=...&repID=..." expression) names a sub-report of this report.
    boolean isResID = SubRepInfo.isRawCondition(srResID);
    ST_SUBREP srSubRep = null;
    ChartSubRep subRepCtx = null;
    RepInfo repInfo = rRst.getRepInfo();
    // A non-resource argument is parsed by ChartSubRep directly from the argument text.
    if(!isResID){
      subRepCtx = new ChartSubRep(srResID,appSession);
    }else{
      // A resource ID must be a key of the report's sub-report map; an unknown one throws
      // rather than rendering nothing.
      srSubRep = (ST_SUBREP)repInfo.getSubRepMap().get(srResID);
      if(srSubRep == null){
        StringBuffer temp = new StringBuffer();
        temp.append("报表").append(repInfo.getReport().SUBSYS).append(".").append(repInfo.getReport().REPID).append("中没有设定资源标识为").append(srResID).append("的子报表!");
        throw new CharismaException(7,temp.toString());
      }
      subRepCtx = new ChartSubRep(srSubRep,appSession);
    }
    
    // The row that drives the sub-report's conditions is picked in order: the current row; the
    // group end row inside a group band; the band end row; and finally the last row of the result.
    int curRow = params.getCurRow();
    if(params.isGrpBand()){
      curRow = params.getGrpEndRow();
    }
    if(curRow < 0){
      curRow = params.getEndRow();
    }
    if(curRow < 0){
      curRow = rRst.getQueryResult()[0].size() - 1;
    }
    // Parsing against the parent result at that row produces the target subsystem and report
    // number, the condition IDs and values, and the display settings read below.
    subRepCtx.parse(request,rRst,curRow);
  
    String subRepID = subRepCtx.getSubSys();
    int subRepNo = subRepCtx.getRepId();
    String[] selCndIDArr = subRepCtx.getCndIds();
    List cndValueList = subRepCtx.getCndValues();
    int subDispType = subRepCtx.getDispType();
    int chartNo = subRepCtx.getChartNo();
    boolean chgBgColor = subRepCtx.isChgColor();
    int minDispRows = subRepCtx.getMinDispRows();
    
    RepInfo subRepInfo = new RepInfoProvider(request,appSession).getSubRepInfo(repInfo,subRepID,subRepNo);
    // Permission is checked only when the nested report is a different report and the parent is
    // not a frame preview. A user without permission gets an empty string instead of an error.
    if(!(repInfo.getSubSys().equals(subRepInfo.getSubSys()) && repInfo.getRepID() == subRepInfo.getRepID())){
      if(!rRst.getRepParams().isFramePreview()){
        SecurityProxy securityProxy = new SecurityProxy(appSession);
        if(!securityProxy.hasRepPermission(appSession.getCurUserID(),subRepInfo.getReport())){
          return "";
        }
      }
    }
    
    // A display type of -1 falls back to the nested report's own DISPTYPE.
    if(subDispType == -1){
      subDispType = subRepInfo.getReport().DISPTYPE;
    }
    // The recursion check runs before any data is fetched, so a report that nests itself is
    // stopped before its query runs.
    new RepRecursionChecker(rRst,subRepInfo,subDispType,selCndIDArr,cndValueList).checkRecursion();
    
    // The nested output is forced read-only, gets page number -1, is marked as sub-report type 1
    // and inherits the parent's frame-preview flag.
    RepParams repParams = new RepParams();
    repParams.setForceNoEdit(true);
    repParams.setPageNo(-1);
    repParams.setChgBgColor(chgBgColor);
    repParams.setDispType(subDispType);
    repParams.setChartNo(chartNo);
    repParams.setSubRepType(1);
    repParams.setMinDispRows(minDispRows);
    repParams.setFramePreview(rRst.getRepParams().isFramePreview());
    ReportOutputFactory instance = new ReportOutputFactory(appSession);
    RepResult subRepRst = null;
    // A sub-report defined on the report is fetched against the parent row. An inline definition
    // is fetched by subsystem and report number, using only the parsed conditions.
    if(srSubRep != null){
      subRepRst = new RepResultProvider(appSession).getSubRepResult(request,rRst,curRow,srSubRep,subRepInfo,selCndIDArr,cndValueList,repParams);
    }else{
      subRepRst = new RepResultProvider(appSession).getRepResult(request,subRepID,subRepNo,selCndIDArr,cndValueList,repParams);
    }
    // Emptiness is judged by the size of the first column's row list.
    if(hideEmpty && subRepRst.getQueryResult()[0].size() == 0){//是否在子报表为空时隐藏嵌套框架
      return "";
    }
    // The fetched sub-result is rendered through the output factory, and its HTML becomes the
    // function value.
    return instance.createReportOutput(request,subRepRst).output();
  }
  /**
   * realfunc:pageCount(subRepID)|取页数
   */
  public int pageCount(HttpServletRequest request,RepResult rRst,RepExpParams params,List funcParams,AppSession appSession) throws CharismaException{
    // With an argument, pages are counted on the linked report for the current row; a missing
    // linked result gives 0.
    if(funcParams.size() > 0){
      String subRepID = String.valueOf(funcParams.get(0));
      int linkRow = params.getCurRow();
      RepResultProvider instance = new RepResultProvider(appSession);
      rRst = instance.getLinkRepResult(request,rRst,subRepID,linkRow,null);
      if(rRst == null){
        return 0;
      }
    }
    
    int retval = rRst.getTotalRows();
    int perRows = rRst.getPerRows();
    // Ceiling division: 45 rows at 20 per page give 2 + 1 = 3 pages, and 40 rows give exactly 2.
    return retval / perRows + (retval % perRows > 0 ? 1 : 0);
  }
  /**
   * realfunc:pageNo()|取页号
   */
  public int pageNo(HttpServletRequest request,RepResult rRst,RepExpParams params,List funcParams,AppSession appSession) throws CharismaException{
    return rRst.getPageNo();
  }
  /**
   * realfunc:repCnd(CndID,bDiction)|取查询条件值,可指定关联报表的ID，格式为:subRepID.CndID
   */
  public Object repCnd(HttpServletRequest request,RepResult rRst,RepExpParams params,List funcParams,AppSession appSession) throws CharismaException{
    if(funcParams.size()==0){
      throw new CharismaException(7,"函数repCnd必须提供参数-条件标识!");
    }
    // Linked-report handling matches cndSelected, except that a missing linked result returns null
    // here.
    String cndID = (String)funcParams.get(0);
    
    if(cndID.indexOf(".") != -1){
      int dotPos = cndID.lastIndexOf(".");
      String subRepID = cndID.substring(0,dotPos).trim(); 
      cndID = cndID.substring(dotPos+1).trim();
      int linkRow = params.getCurRow();
      
      RepResultProvider instance = new RepResultProvider(appSession);
      rRst = instance.getLinkRepResult(request,rRst,subRepID,linkRow,null);
      if(rRst == null){
        return null;
      }
    }
    
    // Dictionary text is used only when the second argument is exactly "true" after trimming and
    // lowercasing; other functions use ExpressHelper.isTrue instead.
    boolean bDiction = (funcParams.size() >= 2 && String.valueOf(funcParams.get(1)).toLowerCase().trim().equals("true")) ? true : false;
    
    boolean useReqCnd = false;
    // A third argument of "true" reads the conditions carried by the request instead of the
    // selected ones. The ID array and the value list are switched together, so their positions
    // line up.
    if(funcParams.size() >= 3){
      useReqCnd = String.valueOf(funcParams.get(2)).toLowerCase().trim().equals("true");
    }
    
    RepInfo repInfo = rRst.getRepInfo();
    
    String selCndIDArr[] = useReqCnd ? rRst.getReqSelCndIDArr() : rRst.getSelCndIDArr();
    // The position found in the ID array is also used as the index into the value list, so the two
    // must stay parallel. A condition that is not selected yields "".
    int fieldIndex = ArrayHelper.search(selCndIDArr,cndID);
    if(fieldIndex == -1){//排除不在选取范围内的查询条件
      return "";
    }
    
    Object value = null;
    List cndValueList = useReqCnd ? rRst.getReqCndValueList() : rRst.getCndValueList();
    value = cndValueList.get(fieldIndex);
    
    String retval = null;
    // Null becomes "", a Date goes through DateHelper.dateToStr, and anything else goes through
    // String.valueOf.
    if(value==null){
      retval = "";
    }else if(value instanceof Date){
      retval = DateHelper.dateToStr((Date)value);
    }else{
      retval = String.valueOf(value);
    }
    // An empty value returns "" before any dictionary lookup.
    if(retval.length() == 0){
      return "";
    }
    
    if(bDiction){
      // The first condition definition whose CNDID matches supplies the dictionary settings. A
      // DICSUBSYS of null falls back to the condition's SUBSYS, and with no matching definition
      // the plain text is returned.
      List listCnd = repInfo.getRepCndList();
      int size = listCnd.size();
      for(int i=0;i<size;i++){
        ST_REPCND repCnd = (ST_REPCND)listCnd.get(i);
        if(repCnd.CNDID.equals(cndID)){
          String dicSubSys = repCnd.DICSUBSYS;
          if(dicSubSys == null){
            dicSubSys = repCnd.SUBSYS;
          }
          DicUtil dicUtil = new DicUtil(appSession);
          return dicUtil.getAllKindDicDesc(repCnd.DICKIND,retval,dicSubSys,repCnd.DICGRPID,repCnd.DICSUBKIND);
        }
      }
      return retval;
    }
    return retval;
  }
  /**
   * realfunc:repExpression(expID)|取表达式值
   */
  public Object repExp(HttpServletRequest request,RepResult rRst,RepExpParams params,List funcParams,AppSession appSession) throws CharismaException{
    if(funcParams.size()==0){
      throw new CharismaException(5,"函数repExp必须给定参数-表达式列识！");
    }
    String expID = String.valueOf(funcParams.get(0));
    RepInfo repInfo = rRst.getRepInfo();

    // The ID must be a key of the report's expression map; an unknown ID throws.
    ST_REPEXP bean = (ST_REPEXP)repInfo.getRepExpMap().get(expID);
    if(bean == null){
      StringBuffer buffer = new StringBuffer();
      buffer.append("报表").append(repInfo.getSubSys()).append(".").append(repInfo.getRepID()).append("中不存在标识为").append(expID).append("的表达式资源!");
      throw new CharismaException(7,buffer.toString());
    }
    
    // The list lives in a request attribute, so nested repExp calls during one request share it as
    // a stack of expressions currently being evaluated.
    String KEY_repExpValidateKey = "repExpValidateKey";
    List list = (List)request.getAttribute(KEY_repExpValidateKey);
    if(list==null){
      list = new LinkedList();
      request.setAttribute(KEY_repExpValidateKey,list);
    }
    // The key is SUBSYS.REPID.EXPID. Finding it already on the stack means the expression reached
    // itself again, and evaluation stops with an exception instead of looping.
    String expKey = new StringBuffer(String.valueOf(bean.SUBSYS)).append(".").append(bean.REPID).append(".").append(bean.EXPID).toString();
    if(list.contains(expKey)){
      StringBuffer buffer = new StringBuffer();
      buffer.append("报表").append(repInfo.getSubSys()).append(".").append(repInfo.getRepID());
      buffer.append("中，在处理").append("repExp(\"").append(bean.EXPID).append("\")").append("时，递归调用，");
      buffer.append("形成死循环!");
      throw new CharismaException(7,buffer.toString());
    }
    Object result = null;
    
    // Cross-report evaluation keeps its own cache on the cross result and calls evalExp. Other reports
    // use the cache on rRst and call evalExpSafe.
    if(params.isFromCr() && rRst.getCrossRepRst()!=null){//交叉报表中的表达式值处理与其他报表不同
      // This cache is created lazily on the cross result and then reused by later calls on the
      // same cross result.
      CrossRepResult crossRepRst = rRst.getCrossRepRst();
      Map repExpRstMap = crossRepRst.getRepExpRstMap();
      if(repExpRstMap == null){
        repExpRstMap = new HashMap();
        crossRepRst.setRepExpRstMap(repExpRstMap);
      }
      
      String cellID = null;
      // EXPTYPE 2 expressions get one cache key per report, "-1.-1.ID". Others are keyed by cross
      // row and column, for example row 3, column 2 and ID e1 give "3.2.e1".
      if(bean.EXPTYPE.intValue()==2){
        cellID = new StringBuffer("-1.-1.").append(bean.EXPID).toString();
      }else{
        int row = params.getCrCurRow();
        if(params.isCrGrpBand()){
          row = params.getCrGrpEndRow();
        }
        if(row < 0){
          row = params.getCrEndRow();
        }
        int col = params.getCrCurCol();
        cellID = new StringBuffer(String.valueOf(row)).append(".").append(col).append(".").append(bean.EXPID).toString();
      }
      
      // containsKey is used rather than a null check, so a null result is also cached and not
      // evaluated again.
      if(repExpRstMap.containsKey(cellID)){
        result = repExpRstMap.get(cellID);
      }else{
        // The key is pushed before evaluation and removed by its index in finally, so an exception
        // still pops it. The attribute is dropped once the stack is empty, so the next top-level
        // call starts fresh.
        list.add(expKey);
        int indexKey = list.size() - 1;
        try{
          result = RepExpEvaluator.evalExp(bean.EXPCONT,request,rRst,params,appSession);
        }finally{
          list.remove(indexKey);
          if(list.size()==0){
            request.removeAttribute(KEY_repExpValidateKey);
          }
        }
        repExpRstMap.put(cellID,result);
      }
      
    }else{
      // Same lazy cache, held on rRst itself.
      Map repExpRstMap = rRst.getRepExpRstMap();
      if(repExpRstMap == null){
        repExpRstMap = new HashMap();
        rRst.setRepExpRstMap(repExpRstMap);
      }
      
      String cellID = null;
      // Outside cross reports, EXPTYPE 2 uses the key "-1.ID". Other types use row.ID, with the
      // row chosen the same way as in repField; for example "7.total".
      if(bean.EXPTYPE.intValue()==2){
        cellID = new StringBuffer("-1.").append(bean.EXPID).toString();
      }else{
        int row = params.getCurRow();
        if(params.isGrpBand()){
          row = params.getGrpEndRow();
        }
        if(row < 0){
          row = params.getEndRow();
        }
        cellID = new StringBuffer(String.valueOf(row)).append(".").append(bean.EXPID).toString();
      }
      
      
      if(repExpRstMap.containsKey(cellID)){
        result = repExpRstMap.get(cellID);
      }else{
        // Same push, evaluate and pop in finally as the cross branch.
        list.add(expKey);
        int indexKey = list.size() - 1;
        try{
          result = RepExpEvaluator.evalExpSafe(bean.EXPCONT,request,rRst,params,appSession);
        }finally{
          list.remove(indexKey);
          if(list.size()==0){
            request.removeAttribute(KEY_repExpValidateKey);
          }
        }
        repExpRstMap.put(cellID,result);
      }
    }
    
    
    
    return result;
  }
  /**
   * realfunc:repField(FieldID,bDiction,expression)|取数据值,可指定关联报表的ID，格式为:subRepID.FieldID
   */
  static public Object repField(HttpServletRequest request,RepResult rRst,RepExpParams params,List funcParams,AppSession appSession) throws CharismaException{
    if(funcParams.size() == 0){
      throw new CharismaException(5,"函数repField必须给定参数-报表数据列识！");
    }
    
    String fieldID = String.valueOf(funcParams.get(0));
    RepInfo repInfo = rRst.getRepInfo();
    
    // Row choice: the current row, or the group end row inside a group band, or the band end row
    // when the row is still negative.
    int curRow = params.getCurRow();
    if(params.isGrpBand()){
      curRow = params.getGrpEndRow();
    }
    if(curRow < 0){
      curRow = params.getEndRow();
    }
    
    int fieldIndex = ReportUtil.getFieldIndex(fieldID,repInfo,false);
    // A field outside this report is found through RepFieldLocator, and the row then becomes the
    // linked result's current row. No linked result gives null.
    if(fieldIndex == -1){
      RepFieldLocator instance = new RepFieldLocator(request,rRst,curRow,appSession);
      instance.locate(fieldID,true);
      rRst = instance.getResult();
      if(rRst == null){
        return null;
      }
      repInfo = rRst.getRepInfo();
      
      fieldID = instance.getFieldID();
      fieldIndex = ReportUtil.getFieldIndex(fieldID,repInfo);
      curRow = rRst.getCurRow();
    }
    List[] queryResult = rRst.getQueryResult();
    // An empty result returns null before any argument beyond the first is read.
    if(queryResult[0].size()==0){
      return null;
    }
    
    
    boolean bDiction = false;
    int pCount = funcParams.size();
    // The second argument, read by ExpressHelper.isTrue, turns on dictionary text.
    if(pCount > 1 && ExpressHelper.isTrue(String.valueOf(funcParams.get(1)))){
      bDiction = true;
    }

    // A non-empty third argument is a filter. The first matching row between the band's start and
    // end rows replaces the chosen row, and with no match the value is null.
    if(pCount > 2){
      Object condition = funcParams.get(2);
      condition = (condition==null) ? "" : String.valueOf(condition);
      
      if(((String)condition).length() > 0){
        int startRow = params.getStartRow();
        int endRow = params.getEndRow();
        if(endRow < 0){
          endRow = rRst.getQueryResult()[0].size() - 1;
        }
        curRow = RepFilterHelper.getFirstRow(rRst,(String)condition,startRow,endRow,appSession);
        if(curRow < 0){
          return null;
        }
      }
    }
    // A row outside 0..size-1 returns null instead of indexing the column list.
    if(curRow < 0 || curRow > queryResult[0].size() - 1){//防止非法的行号引起异常
      return null;
    }
    
    Object value = queryResult[fieldIndex].get(curRow);
    
    // Dictionary text is returned only for fields with a nonzero DICKIND; other fields return the
    // raw value.
    if(bDiction && repInfo.getRepFieldArr()[fieldIndex].DICKIND.intValue() != 0){
      return ReportUtil.getFieldDicDesc(repInfo,rRst.getQueryResult(),curRow,fieldIndex,false,appSession);
    }
    return value;
  }
  /**
   * realfunc:repFieldLb(nFieldID)|取数据栏位名
   */
  static public String repFieldLb(HttpServletRequest request,RepResult rRst,RepExpParams params,List funcParams,AppSession appSession) throws CharismaException{
    if(funcParams.size() == 0){
      throw new CharismaException(5,"函数repFieldLb(repLb)必须给定参数-报表数据列表达式！");
    }
    String fieldID = String.valueOf(funcParams.get(0));
    RepInfo repInfo = rRst.getRepInfo();
    int fieldIndex = ReportUtil.getFieldIndex(fieldID,repInfo,false);
    // A field outside this report is resolved through the locator at the current or group end row.
    // No linked result gives null.
    if(fieldIndex == -1){
      int curRow = params.getCurRow();
      if(params.isGrpBand()){
        curRow = params.getGrpEndRow();
      }
      RepFieldLocator instance = new RepFieldLocator(request,rRst,curRow,appSession);
      instance.locate(fieldID,true);
      RepResult result = instance.getResult();
      if(result == null){
        return null;
      }
      if(result == null)
        repInfo = null;
      else
        repInfo = result.getRepInfo();
      fieldID = instance.getFieldID();
      fieldIndex = ReportUtil.getFieldIndex(fieldID,repInfo);
    }
    
    if(repInfo == null){
      return "";
    }
    
    
    // The label is HTML-filtered unless the second argument is "false" after trimming and
    // lowercasing.
    boolean bEscapeChar = true;
    if(funcParams.size() > 1){
      bEscapeChar = String.valueOf(funcParams.get(1)).toLowerCase().trim().equals("false") ? false : true;
    }
    
    // The label comes from the field definition's DISPNAME, not from row data, so no row bounds
    // are checked.
    String dispName = repInfo.getRepFieldArr()[fieldIndex].DISPNAME;    
    if(bEscapeChar){
      dispName = JspUtil.htmlFilter(dispName);
    }
    return dispName;
  }
  /**
   * realfunc:repFieldTag(nFieldID)|取数据栏位标记符
   */
  static public String repFieldTag(HttpServletRequest request,RepResult rRst,RepExpParams params,List funcParams,AppSession appSession) throws CharismaException{
    if(funcParams.size() == 0){
      throw new CharismaException(5,"函数repFieldTag(repTag)必须提供参数-报表数据列表达式！");
    }
    String fieldID = String.valueOf(funcParams.get(0));
    RepInfo repInfo = rRst.getRepInfo();
    // Row choice and linked-report lookup match repField, but failures return "" instead of null.
    int curRow = params.getCurRow();
    if(params.isGrpBand()){
      curRow = params.getGrpEndRow();
    }
    if(curRow < 0){
      curRow = params.getEndRow();
    }
    
    int fieldIndex = ReportUtil.getFieldIndex(fieldID,repInfo,false);
    if(fieldIndex == -1){
      RepFieldLocator instance = new RepFieldLocator(request,rRst,curRow,appSession);
      instance.locate(fieldID,true);
      rRst = instance.getResult();
      if(rRst == null){
        return "";
      }
      repInfo = rRst.getRepInfo();
      
      fieldID = instance.getFieldID();
      fieldIndex = ReportUtil.getFieldIndex(fieldID,repInfo);
      curRow = rRst.getCurRow();
    }

    // Here the filter is the second argument, not the third as in repField. It selects the first
    // matching row between the band's start and end rows.
    if(funcParams.size() > 1){
      Object condition = funcParams.get(1);
      condition = (condition==null) ? "" : String.valueOf(condition);
      
      if(((String)condition).length() > 0){
        int startRow = params.getStartRow();
        int endRow = params.getEndRow();
        if(endRow < 0){
          endRow = rRst.getQueryResult()[0].size() - 1;
        }
        curRow = RepFilterHelper.getFirstRow(rRst,(String)condition,startRow,endRow,appSession);
        if(curRow < 0){
          return "";
        }
      }
    }
    // A row outside the result returns "" instead of indexing past the data.
    if(curRow < 0 || curRow > rRst.getQueryResult()[0].size() - 1){//防止非法的行号引起异常
      return "";
    }
    
    boolean allowEdit = params.isAllowEdit();
    // The cell is rendered by ReportCellRenderer, with editing allowed only when the evaluation
    // position allows it; a null rendering becomes "".
    ReportCellRenderer output = new ReportCellRenderer(request,rRst,curRow,fieldIndex,allowEdit,appSession);
    String result = output.output();
    if(result == null||result.equals("")){
      result = "";
    }
    return result;
  }
  /**
   * realfunc:repSelCndDesc(isNeedTilte,separator)|查询条件信息,isNeedTilte为是否需要显示标题
   */
  public String repSelCndDesc(HttpServletRequest request,RepResult rRst,RepExpParams params,List funcParams,AppSession appSession) throws CharismaException{
    // Defaults are titles shown and ";" as the separator.
    boolean isNeedTilte = true;
    if(funcParams.size() > 0){
      isNeedTilte = ExpressHelper.isTrue(String.valueOf(funcParams.get(0)));
    }
    String sep = ";";
    if(funcParams.size() > 1){
      sep = String.valueOf(funcParams.get(1));
    }
    
    StringBuffer temp = new StringBuffer();
    String selCndIDArr[] = rRst.getSelCndIDArr();
    List cndValueList = rRst.getCndValueList();
  
    List listCnd = rRst.getRepInfo().getRepCndList();
    int count = 0;
    int size = listCnd.size();
    // Conditions follow the report's definition order, not the selection order; only selected ones
    // appear, with the separator placed between entries. For example, two selected conditions give
    // "Region:North;Qty:5".
    for(int i=0;i<size;i++){
      ST_REPCND repCnd = (ST_REPCND)listCnd.get(i);
      int index = ArrayHelper.search(selCndIDArr,repCnd.CNDID);
      if(index != -1){
        if(count > 0){
          temp.append(sep);
        }
        count ++;
        if(isNeedTilte){
          temp.append(repCnd.DISPNAME).append(":");
        }
        Object value = cndValueList.get(index);
        // Without a dictionary, JTYPE 4 is formatted as a date and JTYPE 1, 2 and 5 as numbers,
        // using DISPFORMAT when it is non-blank; other types are converted to text as they are.
        if(repCnd.DICKIND.intValue()==0){
          switch(repCnd.JTYPE){
            case 4:{//日期
              // A value that is not already a Date is parsed from its text by
              // DateHelper.strToDate.
              Date date = (value instanceof Date) ? (Date) value : DateHelper.strToDate(String.valueOf(value));
              String dispFormat = repCnd.DISPFORMAT;
              if(dispFormat != null && dispFormat.trim().length() > 0){
                temp.append(FormatHelper.formatDate(date,dispFormat));
              }else{
                temp.append(FormatHelper.formatDate(date));
              }
            }break;
            case 1:
            case 2:
            case 5:{//数值
              // A value that is not already a Number is parsed with Double.valueOf, so non-numeric
              // text throws NumberFormatException.
              Number number = (value instanceof Number) ? (Number)value : Double.valueOf(String.valueOf(value));
              String dispFormat = repCnd.DISPFORMAT;
              if(dispFormat != null && dispFormat.trim().length() > 0){
                temp.append(FormatHelper.formatNumber(number,dispFormat));
              }else{
                temp.append(FormatHelper.formatNumber(number));
              }
            }break;   
            default:
              temp.append(ObjectHelper.obj2String(value));   
          }
        }else{
          // Dictionary conditions print their dictionary description, and a null DICSUBSYS falls
          // back to the condition's SUBSYS.
          String dicSubSys = repCnd.DICSUBSYS;
          if(dicSubSys == null){
            dicSubSys = repCnd.SUBSYS;
          }
          DicUtil dicUtil = new DicUtil(appSession);
          temp.append(dicUtil.getAllKindDicDesc(repCnd.DICKIND.intValue(),String.valueOf(value),dicSubSys,repCnd.DICGRPID,repCnd.DICSUBKIND));
        }
      }
    }
    return temp.toString();
  }
  /**
   * realfunc:repSumField()|未实现，始终返回null
   */
  public Object repSumField(HttpServletRequest request,RepResult rRst,RepExpParams params,List funcParams,AppSession appSession) throws CharismaException{
    return null;
  }
  /**
   * realfunc:repTitle(isShowTitleTag/childRepID,isShowTitleTag)|得到报表标题
   */
  public String repTitle(HttpServletRequest request,RepResult rRst,RepExpParams params,List funcParams,AppSession appSession) throws CharismaException{
    boolean isShowTitleTag = true;
    String childRepID = null;
    RepInfo repInfo = rRst.getRepInfo();
    // A first argument of "false" hides the tag and "true" keeps the default. Any other text names
    // a linked report, and the second argument then carries the flag.
    if(funcParams.size()>0){
      String firstParam = String.valueOf(funcParams.get(0)).trim();
      if(firstParam.equalsIgnoreCase("false")){
        isShowTitleTag = false;
      }else if(!firstParam.equalsIgnoreCase("true")){
        childRepID = firstParam;
        repInfo =  new RepInfoProvider(request,appSession).getLinkRepInfo(repInfo,childRepID);
        if(funcParams.size()>1){
          isShowTitleTag = ExpressHelper.isTrue(String.valueOf(funcParams.get(1)).trim());
        }
        if(repInfo == null){
          // A linked report that cannot be found renders "&nbsp;" when the title flag is on, ""
          // otherwise.
          return isShowTitleTag ? "&nbsp;" : "";
        }
      }
    }
    String title = null;
    // The repTitle request parameter is read only for this report's own title, never for a linked
    // one.
    if(childRepID==null || childRepID.length()==0){
      title = RequestUtil.getParamValue(request,"repTitle");
    }
    // A request title is always HTML-filtered. REPDESC is filtered only when the flag is on, so
    // "false" returns the description raw.
    if(title==null || title.equals("")){
      title = repInfo.getReport().REPDESC;
      if(isShowTitleTag){
        title = JspUtil.htmlFilter(title);
      }
    }else{
      title = JspUtil.htmlFilter(title);
    }
    return title;
  }
  /**
   * realfunc:rowNo(expression)|得到行号;可指定过滤表达式，此时返回截至当前行满足条件的行数
   */
  public int rowNo(HttpServletRequest request,RepResult rRst,RepExpParams params,List funcParams,AppSession appSession) throws CharismaException{
    if(funcParams.size() > 0){
      String expression = String.valueOf(funcParams.get(0));
      
      // Counts the matching rows from 0 through the current row inclusive. With the current row 4
      // and only rows 1 and 3 matching, the result is 2.
      int[] filtedRowArr = RepFilterHelper.getFilteredRows(rRst,expression,0,params.getCurRow(),appSession);

      return filtedRowArr.length;
    }else{
      // Without a filter the row number is simply the 0-based current row plus one.
      return params.getCurRow() + 1;
    }
  }
  /**
   * realfunc:totalRowNo()|得到全部行中的行号
   */
  public int rowNoAll(HttpServletRequest request,RepResult rRst,RepExpParams params,List funcParams,AppSession appSession) throws CharismaException{
    int curPage = rRst.getPageNo();
    int perRows = rRst.getPerRows();
    int rowNo = params.getCurRow();
    // Page number -1 gives the row's own 1-based number. Otherwise earlier pages are added: page
    // 3, 20 per page and row 4 give 40 + 4 + 1 = 45.
    if(curPage == -1){
      return rowNo + 1;
    }else{
      return (curPage - 1) * perRows + rowNo + 1;
    }
  }
  /**
   * realfunc:sum(expression,conditionReferance)|求合计数
   */
  public Object sum(HttpServletRequest request,RepResult rRst,RepExpParams params,List funcParams,AppSession appSession) throws CharismaException{
    // Same argument handling as average.
    int paramCount = funcParams.size();
    if(paramCount==0){
      throw new CharismaException(1,"函数sum必须给定参数-报表数据列表达式！");
    }
    String subExp = String.valueOf(funcParams.get(0));
    String condition = "";
    if(paramCount > 1){
      if(funcParams.get(1) != null){
        condition = String.valueOf(funcParams.get(1));
      }
    }
    // Code 1 asks for the sum over the expression.
    return ExpValueFetcher.getFieldValue(request,rRst,params,subExp,condition,1,appSession);
  }
  /**
   * realfunc:totalSum(expression,conditionReferance)|全部行求合计数
   */
  public Object sumAll(HttpServletRequest request,RepResult rRst,RepExpParams params,List funcParams,AppSession appSession) throws CharismaException{
    // Same argument handling as average.
    if(funcParams.size()==0){
      throw new CharismaException(1,"函数totalSum必须给定参数-报表数据列表达式！");
    }
    String subExp = String.valueOf(funcParams.get(0));
    String condition = "";
    if(funcParams.size() > 1){
      if(funcParams.get(1) != null){
        condition = String.valueOf(funcParams.get(1));
      }
    }
    return ExpValueFetcher.getSummaryValue(request,rRst,params,subExp,condition,1,appSession);
  }
}
