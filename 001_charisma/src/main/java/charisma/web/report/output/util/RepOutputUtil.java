/*
 * Builds the HTML and script fragments that report output pages share, from a report definition
 * (RepInfo) or a query result (RepResult). getRepFieldAccessArr evaluates each field's access
 * expression, and its flags are passed to getTagValueExp, which emits a hidden input for each
 * accessible field of a row through getHiddenInput. The onload, onquery and onunload getters
 * delegate to getJsEventContent with event types 1, 2 and 4. Without a result, only ISINIT events
 * are resolved through WebExpUtil; with a result, the matching event is resolved through
 * RepExpEvaluator. The other helpers compute an edit width, collect JS/CSS blocks and check grid
 * table text.
 */
package charisma.web.report.output.util;

import charisma.RepExpEvaluator;
import charisma.report.tblbean.ST_REPFIELD;
import charisma.report.tblbean.ST_REPJSCSS;
import charisma.report.tblbean.ST_REPJSEVENT;
import charisma.sys.bean.AppSession;
import charisma.sys.common.ExpressHelper;
import charisma.sys.exception.CharismaException;
import charisma.sysmng.sysres.tblbean.ST_COLINFO;
import charisma.web.exp.WebExpUtil;
import charisma.web.report.data.RepInfo;
import charisma.web.report.data.RepResult;
import charisma.web.report.exp.RepExpParams;
import charisma.web.util.JspUtil;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
  * 报表输出共享的一些静态协助方法。
  *
  */
public final class RepOutputUtil
{
  /**
   * The private constructor keeps the class from being instantiated; every member is static.
   */
  private RepOutputUtil() { }

  /**
  * 产生一个input隐藏域。
  * @param orig_value 原始值
  * @param repInfo 用于设置hidden的NAME值
  * @param fieldIdx 用于设置hidden的NAME值
  * @param isList 为true时可编辑字段也产生隐藏域
  * @return 隐藏域内容，不需要时为空串
  */
  private static String getHiddenInput(Object orig_value, RepInfo repInfo,
                                       int fieldIdx, boolean isList)
  {
    // An empty string means no hidden field is needed, and getTagValueExp filters that result out.
    String hiddenTagStr = "";
    ST_REPFIELD field = repInfo.getRepFieldArr()[fieldIdx];
    // A hidden field is produced only when ISTAGVALUE is 1, or when isList is true and ISEDIT is
    // 1.
    if(field.ISTAGVALUE.intValue() !=1 && !(isList && field.ISEDIT.intValue() ==1))
      return hiddenTagStr;
    // A null value becomes an empty value attribute, and the text goes through JspUtil.htmlFilter
    // before it is placed inside the quoted attribute.
    String orig_str = JspUtil.htmlFilter(orig_value == null ? "" :
                                         String.valueOf(orig_value), false);
    String editNames = null;
    // When TBLNAME is non-blank, the name is the trimmed TBLNAME, then "_", then the column name;
    // otherwise it is FIELDID. For example, TBLNAME "ORDERS" and column "AMT" end up as
    // name="orig_ORDERS_AMT".
    if (field.TBLNAME != null && field.TBLNAME.trim().length() > 0)
    {
      editNames = new StringBuffer(field.TBLNAME.trim()).append("_").append(
                                    repInfo.getColNameArr()[fieldIdx]).toString();
    }
    else
    {
      editNames = field.FIELDID;
    }
    hiddenTagStr =
        new StringBuffer("<input type=\"hidden\" name=\"orig_").append(
            editNames).append("\" value=\"").append(orig_str).append("\">").
        toString();
    return hiddenTagStr;
  } //getHiddenInput

    /**
    * 获取指定EvntType的JS事件内容。
    * 如果repResult为空，仅处理ISINIT为1的事件。
    * @param request HttpServletRequest
    * @param repResult RepResult
    * @param repInfo RepInfo
    * @param eventType 事件类型
    * @return 事件内容
    * @throws CharismaException 从repInfo.getRepJsEventList()中取值并调用RepExpEvaluator， 可能导致一些异常
    */
    private static final String getJsEventContent(
        HttpServletRequest request, RepResult repResult, RepInfo repInfo,
        int eventType, AppSession appSession) throws
        CharismaException
    {
        List eventList = repInfo.getRepJsEventList();
        if (eventList == null || eventList.size() == 0)
            return "";

        StringBuffer buff = new StringBuffer();
        String event;
        ST_REPJSEVENT jsFunc;

        int size = eventList.size();
        for (int i = 0; i < size; i++)
        {
            jsFunc = (ST_REPJSEVENT) eventList.get(i);
            // Events of any other type are ignored.
            if(jsFunc.EVENTTYPE.intValue() !=eventType)
                continue;
            event = "";
            // Without a result, only ISINIT events are resolved, with embedded expressions
            // filtered for the report's subsystem. With a result, ISINIT is not checked and
            // expressions are replaced against the query data.
            if (repResult == null)
            {
                if (jsFunc.ISINIT.intValue() == 1)
                    event = WebExpUtil.filterEmbedExp(request,
                        jsFunc.JSFUNC, repInfo.getSubSys(), appSession);
            }
            else { //if
                event = RepExpEvaluator.replaceExps(request, repResult,
                                                 jsFunc.JSFUNC, new RepExpParams(-1), appSession);
            }

            // A semicolon is appended when the resolved text lacks one. Empty text adds nothing.
            if (event.length() > 0)
            {
                buff.append(event);
                if (!event.endsWith(";"))
                    buff.append(";");
            }
            // Only the first event of the requested type is used. If it resolves to empty, for
            // instance ISINIT is not 1 while repResult is null, later events of the same type are
            // not tried and the result is empty.
            break;
        }
        return buff.toString();
    }

/**
 * Edit width for a field. The field's own DISPLEN wins when set. Otherwise it is the smaller of
 * the column's DISPLEN and COLSIZE, with COLSIZE raised by 2 when JTYPE is 5. It falls back to 20
 * when no column info is given.
 */
public static int getColEditLen(ST_REPFIELD field, ST_COLINFO colInfo)
{
        int editLen = 0;
        if (field.DISPLEN != null)
          editLen = field.DISPLEN.intValue();
        else
        {
          if (colInfo != null)
          {
        int maxLen = colInfo.DISPLEN;

        int colLen = colInfo.COLSIZE;
        // Example: column DISPLEN 30, COLSIZE 10 and JTYPE 5 give colLen 12, and since 12 < 30 the
        // width is 12.
        if(colInfo.JTYPE.intValue()==5)
          colLen+=2;
        if (colLen < maxLen)
          maxLen = colLen;
              editLen =  maxLen;
          }
          else
              editLen = 20;
        }
        return editLen;
}

/**
 * 获取报表的JS和CSS定义内容。
 * @param request HttpServletRequest
 * @param repInfo RepInfo
 * @return 报表的JS和CSS定义内容
 * @throws CharismaException 从repInfo.getRepJsCssList()中取值可能导致的一些异常
 */
public static final String getJsCssContent(HttpServletRequest request, RepInfo repInfo,
                                       AppSession appSession) throws
    CharismaException
{
    List cssList = repInfo.getRepJsCssList();
    if (cssList == null || cssList.size() == 0)
        return "";
    StringBuffer buff = new StringBuffer();
    ST_REPJSCSS cssObj;
    int size = cssList.size();
    for (int i = 0; i < size; i++)
    {
        cssObj = (ST_REPJSCSS) cssList.get(i);
        // Entries with ISINIT 0 are left out; any other value is included.
        if (cssObj.ISINIT.intValue() == 0)
            continue;
        // Blocks are concatenated in list order with no separator, after their embedded
        // expressions are resolved for the report's subsystem.
        buff.append(WebExpUtil.filterEmbedExp(request, cssObj.JSCSS, repInfo.getSubSys(), appSession));
    }
    return buff.toString();
}

    /**
     * Result-based variant: unlike the RepInfo overload, every entry is included whatever its
     * ISINIT, and expressions are resolved against the query result with RepExpParams(-1).
     */
    public static final String getJsCssContent( HttpServletRequest request,
            RepResult repResult, AppSession appSession) throws CharismaException
    {
        List cssList = repResult.getRepInfo().getRepJsCssList();
        if (cssList == null || cssList.size() == 0)
            return "";
        StringBuffer buff = new StringBuffer();
        int size = cssList.size();
        ST_REPJSCSS cssObj;
        for (int i = 0; i < size; i++)
        {
            cssObj = (ST_REPJSCSS) cssList.get(i);
            // 通过RepExpEvaluator.evalExp实现的EXP替换
            String expStr = cssObj.JSCSS;
            String value = RepExpEvaluator.replaceExps(request, repResult, expStr,
                                 new RepExpParams(-1), appSession);
            buff.append(value);
        }
        return buff.toString();
    }

    /**
     * 计算报表每一字段是否允许访问。
     * @param request HttpServletRequest
     * @param repResult RepResult
     * @return boolean[] 权限检查结果
     * @throws CharismaException 权限检查过程中可能出现的异常
     */
    public static boolean[] getRepFieldAccessArr(HttpServletRequest request, RepResult repResult,
                                          AppSession appSession) throws CharismaException
    {
        ST_REPFIELD[] repFieldArr = repResult.getRepInfo().getRepFieldArr();
        // The flags are aligned with getRepFieldArr positions, the same indexing that
        // getTagValueExp expects in its accessArr.
        boolean accessArr[] = new boolean[repFieldArr.length];
        String isAccessExp;
        String isAccess;
        for (int i = 0; i < repFieldArr.length; i++)
        {
            isAccessExp = repFieldArr[i].ISACCESSEXP;
            // A missing or blank access expression grants access without evaluation.
            if (isAccessExp == null || isAccessExp.trim().length()<=0)
            {
                accessArr[i] = true; //计算结果为允许显示
                continue;
            }
            // The evaluated value is converted with String.valueOf, so a null result becomes the
            // text "null" before ExpressHelper.isTrue decides.
            isAccess = String.valueOf(RepExpEvaluator.evalExp(isAccessExp,
                request, repResult, new RepExpParams(-1), appSession));
            if (!ExpressHelper.isTrue(isAccess))
            { //不能访问
                accessArr[i] = false;
            }
            else
            {
                accessArr[i] = true; //允许显示
            }
        }
        return accessArr;
    }

    /**
     * 产生指定行中各可访问字段的隐藏域内容。
     * @param repResult RepResult
     * @param rowIdx 行号
     * @param isList 为true时可编辑字段也产生隐藏域
     * @param accessArr 各字段是否允许访问
     * @return 隐藏域内容
     */
    public static String getTagValueExp(RepResult repResult, int rowIdx,
                                        boolean isList, boolean[] accessArr)
    {
        RepInfo repInfo = repResult.getRepInfo();
        ST_REPFIELD[] repFieldArr = repInfo.getRepFieldArr();
        // queryResult holds one list per field in field order, and rowIdx picks the row within
        // each list. accessArr must have an entry for every field.
        List[] queryResult = repResult.getQueryResult();
        StringBuffer buff = new StringBuffer();
        String hiddenStr;
        for (int i = 0; i < repFieldArr.length; i++)
        {
            // Fields denied by the access flags get no hidden input, so their original values are
            // not written to the page.
            if (!accessArr[i])
                continue;
            hiddenStr = getHiddenInput(queryResult[i].get(rowIdx), repInfo, i, isList);
            // Each non-empty hidden input is put on its own line. The result is empty when no
            // field qualifies.
            if (hiddenStr != null && !hiddenStr.equals(""))
                buff.append("\n").append(hiddenStr);
        }
        return buff.toString();
    }

/**
 * Returns the raw JSFUNC of the first event of the given type, with a semicolon appended if
 * missing. No expression is resolved and ISINIT is not checked. Returns an empty string when no
 * event has that type.
 */
public static final String getUserEventCont(RepInfo repInfo,int eventType)
    throws CharismaException
{
    List eventList = repInfo.getRepJsEventList();
    if (eventList == null || eventList.size() == 0)
        return "";

    String event;
    ST_REPJSEVENT jsFunc;
    int size = eventList.size();
    for (int i = 0; i < size; i++)
    {
        jsFunc = (ST_REPJSEVENT) eventList.get(i);
        if(jsFunc.EVENTTYPE.intValue() !=eventType)
            continue;
        event = jsFunc.JSFUNC;
        if (!event.endsWith(";"))
            event += ";";
        return event;
    }
    return "";
}

/**
 * 产生用户自定义ONLOAD事件的脚本内容。
 * @param request HttpServletRequest
 * @param repInfo RepInfo
 * @param appSession AppSession
 * @return 脚本内容。
 * @throws CharismaException 取用户自定义事件，此时表达式中可能有公式字段等，可能导致一些异常
 */
public static final String getUserOnLoadEvent( HttpServletRequest request, RepInfo
    repInfo, AppSession appSession) throws
        CharismaException
{
  // Event type 1 is the onload event. With no result, only an ISINIT event produces script.
  return getJsEventContent(request, null, repInfo, 1, appSession);
}

/**
 * 产生用户自定义ONLOAD事件的脚本内容。
 * @param repResult RepResult
 * @param request HttpServletRequest
 * @param appSession AppSession
 * @return 脚本内容。
 * @throws CharismaException 可能导致异常的函数有:RepOutputUtil.getJsEventContent
 */
public static final String getUserOnLoadEvent(HttpServletRequest request, RepResult repResult,
                                       AppSession appSession) throws CharismaException
{
  // With a result, the onload event is resolved against the query data whatever its ISINIT flag.
  return getJsEventContent(request, repResult,
      repResult.getRepInfo(), 1, appSession);
}

/**
 * 产生用户自定义ONQUERY事件的脚本内容。
 * @param repInfo RepInfo
 * @param request HttpServletRequest
 * @param appSession AppSession
 * @return 脚本内容。
 * @throws CharismaException 取用户自定义事件，此时表达式中可能有公式字段等，可能导致一些异常
 */
public static final String getUserOnQueryEvent(HttpServletRequest request,
                                        RepInfo repInfo,
                                        AppSession appSession) throws CharismaException
{
  // Event type 2 is the onquery event, resolved from the definition alone, so only an ISINIT event
  // produces script.
  return getJsEventContent(request, null, repInfo, 2, appSession);
}

    /**
     * 获取onunload事件脚本
     * @param repInfo RepInfo
     * @param request HttpServletRequest
     * @param appSession AppSession
     * @return String
     * @throws CharismaException
     */
public static final String getUserOnUnloadEvent(

    HttpServletRequest request, RepInfo repInfo, final AppSession appSession)
    throws
    CharismaException
{
    // Event type 4 is the onunload event. Without a result, only an ISINIT event produces script.
    return getJsEventContent(request, null, repInfo, 4,
                             appSession);
}

    /**
     * 从result对象取值产生用户自定义ONUNLOAD事件的脚本内容。
     * @param repResult RepResult
     * @param request HttpServletRequest
     * @param appSession AppSession
     * @return String
     * @throws CharismaException
     */
public static final String getUserOnUnloadEvent(HttpServletRequest request,
                                      RepResult repResult,
                                      AppSession appSession) throws CharismaException
{
    // The same onunload event, resolved against the query result regardless of ISINIT.
    return getJsEventContent(request, repResult,
                             repResult.getRepInfo(),
                             4, appSession);
}

/**
  * 将网格数据表格头尾的一些无效字符串先去除，然后判断是否有必要的标签存在。
  * @param gridTableText String
  * @return String
  * @throws CharismaException 检查gridTableText失败
  */
public static String handleGridDTCont(String gridTableText) throws
    CharismaException
{
  // Surrounding whitespace is removed first, and the trimmed text is what gets checked and
  // returned.
  String gridtext = gridTableText.trim();
  // Text shorter than 15 characters after trimming yields an empty string instead of an error.
  if (gridtext.length() < 15)
    return "";
  // The first 15 characters are lower-cased, so the opening-tag check ignores case.
  String temp = gridtext.substring(0, 15).toLowerCase();
  if (!temp.startsWith("<tr") &&!temp.startsWith("<colgroup"))
    throw new CharismaException(7,
                                "网格数据表格必须以<tr>或<colgroup>开头！");

  // The same case-insensitive check is applied to the last 15 characters. Example: "
  // <tr><td>1</td></tr> " trims to 19 characters, starts with <tr and ends with </tr>, so the
  // trimmed text is returned.
  temp = gridtext.substring(gridtext.length() - 15).toLowerCase();
  if (!temp.endsWith("</tr>")&&!temp.endsWith("</colgroup>"))
        throw new CharismaException(7,
                                    "网格数据表格必须以</tr>或</colgroup>结尾！");

  return gridtext;
}

} //class
