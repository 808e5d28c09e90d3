/*
 * Builds the input tags for an insert or query form from an InsertInfo. buildTags stores the
 * request, session, info and column source in fields, works out which columns are displayed and
 * asks ElemTagBuilder for the tags. initTags then fills initial values, script events and popup
 * dictionary links, and postProcess may rewrite the list. initTags and createInitParams read those
 * fields, so buildTags must run first, and an instance holds the state of one call at a time.
 * Subclasses adjust columns through filterColumnMap and results through postProcess.
 */
package charisma;

import charisma.dbop.tblbean.insert.ST_INSCOLINFO;
import charisma.dbop.tblbean.insert.ST_INSRES;
import charisma.sys.bean.AppSession;
import charisma.sys.common.ListHelper;
import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;
import charisma.web.dbop.data.InsertInfo;
import charisma.web.dbop.exp.InitExpParams;
import charisma.web.util.JspUtil;
import charisma.web.webui.util.ElemTag;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 生成Insert输入区域的辅助类
 */

public class InsertBuilder {

  /**
   * 初始化标签
   *
   * @param tags
   * @throws CharismaException
   */
  private void initTags(List tags) throws CharismaException {
    // Tag names carry the source prefix plus "col_" or "orig_". A name without the col_ form has
    // the orig_ length cut off, so with prefix "p_" the tag "p_col_NAME" maps to column NAME. All
    // map lookups use the upper-cased column name.
    Map initExp = info.getInitExpMap();
    Map insColInfoMap =info.getInsColInfoMap();
    String colPrefix = source.getPrefix()+ "col_";
    String origPrefix = source.getPrefix()+ "orig_";
    String colName = null;
    String exp = null;
    Object value = null;
    // One InitExpParams built over the whole tag list is shared by every expression evaluated
    // below.
    InitExpParams initExpParams = createInitParams(tags);
    String popDicURL = null;
    ElemTag tag = null;
    ST_INSCOLINFO insColInfo = null;

    for (int i = 0, size = tags.size(); i < size; i++) {
      tag = (ElemTag) tags.get(i);
      String tagName = tag.getTagName();	    
      if(tagName.startsWith(colPrefix))  {
        colName = tagName.substring(colPrefix.length());
      }
      else{
        colName = tagName.substring(origPrefix.length());
      }
      exp = (String) initExp.get(colName.toUpperCase());
      if (exp != null && exp.length() > 0) {
        value = ExpEvaluator.evalExpr(request, exp, initExpParams, session);

        // A display-only tag whose initial value is null or empty becomes editable, so a value can
        // still be entered.
        if ( (value == null || value.toString().length() == 0) &&
            tag.isDispOnly())
          tag.setDispOnly(false);
        tag.setInitValue(value);
      }

      insColInfo = (ST_INSCOLINFO) insColInfoMap.get(colName.toUpperCase());
      if (insColInfo != null && insColInfo.JSEVENT != null &&
          insColInfo.JSEVENT.length() > 0) {
        tag.setEventBody(ExpEvaluator.evalTemplate(request,
            insColInfo.JSEVENT,
            initExpParams, session));
      }

      popDicURL = tag.getPopDicURL();
      if (popDicURL != null && popDicURL.length() > 0) {
          // The popup dictionary URL is evaluated as a template, passed through
          // JspUtil.handlePopDicURL and then given the source prefix by
          // TblInfoUtil.prefixAppendElems.
          popDicURL = JspUtil.handlePopDicURL(ExpEvaluator.evalTemplate(request,
            popDicURL,
            initExpParams, session));
    	  popDicURL = TblInfoUtil.prefixAppendElems(popDicURL,source.getPrefix());
        tag.setPopDicURL(popDicURL);
      }
    }
  }

  /**
   * 过滤列信息，默认原样返回，由子类覆盖
   * @param insColMap Map
   * @return Map
   * @throws CharismaException
   */
  protected Map filterColumnMap(Map insColMap) throws CharismaException{
    return insColMap;
  }

  protected AppSession session = null;
  protected HttpServletRequest request = null;
  protected InsertInfo info = null;
  protected ColPrefixBean source = null;

  /**
   * 构造标签
   *
   * @param request
   * @param info
   * @return
   * @throws CharismaException
   */
  public List buildTags(HttpServletRequest request,
                        InsertInfo info, ColPrefixBean source, AppSession session) throws CharismaException {
    this.request = request;
    this.session = session;
    this.info = info;
    this.source = source;
    ST_INSRES insRes = info.getInsRes();
    String resObj = insRes.RESOBJ.trim();
    List insColList = info.getColInfoList(); //读取所有列信息
    //复制列名列表，后面会从中删除显示列
    List aimInsColList = ListHelper.copyList(this.info.getInsColList());

    String[] uiDispCol = null;
    String dispCols = insRes.DISPCOLS;
    List aimUiDispCol = null;
    // A blank DISPCOLS means no displayed columns; otherwise it is split as a comma list.
    if (dispCols == null || dispCols.trim().length() == 0)
      aimUiDispCol = new ArrayList(); //目标显示列表
    else
      aimUiDispCol = StringHelper.splitStr(dispCols, ",", true, true);

    Map insColInfoMap = filterColumnMap(source.getMap());
    Map initExpMap = info.getInitExpMap();
    String colName = null;
    Object colValue = null;
    String colInitExp = null;
    for (int i = 0; i < aimUiDispCol.size(); i++) {
      colName = (String) aimUiDispCol.get(i);
      colValue = insColInfoMap.get(colName.toUpperCase());

      //既无列信息又无初始化表达式的列不显示
      if (colValue == null || colValue.toString().length() == 0) {
        colInitExp = (String) initExpMap.get(colName.toUpperCase());
        if (colInitExp == null || colInitExp.length() <= 0) {
          aimUiDispCol.remove(i);
          i--;
        }
      }
    }
    // The insert columns minus the displayed ones go to ElemTagBuilder as the fourth argument.
    // removeAll compares exact strings, so DISPCOLS entries must match the insert column names in
    // case.
    aimInsColList.removeAll(aimUiDispCol);
    Map insFrmTagMap = info.getInsFrmTagMap();

    String[] allUiDispCols = ListHelper.list2StrArr(aimInsColList);

    //insType为3或4时为查询
    int insType = insRes.INSTYPE;
    uiDispCol = ListHelper.list2StrArr(aimUiDispCol);
    boolean queryFlag = false;
    // INSTYPE 3 or 4 marks the form as a query, and that flag is passed to ElemTagBuilder.
    if (insType == 3 || insType == 4)
      queryFlag = true;
    List tags = ElemTagBuilder.buildTagList(request, insColList, null, allUiDispCols, uiDispCol,
                                 resObj, insColInfoMap, insFrmTagMap, source.getPrefix(), queryFlag, session);
    initTags(tags);

    List tags2 = postProcess(tags);
    // The tag map is stored on info only when none exists, so later calls keep the first map.
    if(insFrmTagMap==null)
        info.setInsFrmTagMap(ElemTagBuilder.toTagMap(tags2));
    return tags2;
  }

  /**
   * 构造初始化参数
   *
   * @param tags
   * @return
   */
  private InitExpParams createInitParams(List tags) {
    InitExpParams params = new InitExpParams(info, tags, session);
    return params;
  }

  /**
   * 对生成的插入标签进行后处理，由子类实现
   * @param tags List
   * @return List
   */
  protected List postProcess(List tags) throws CharismaException{
    return tags;
  }
}
