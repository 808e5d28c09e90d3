/*
 * Parses a sub-report expression of &-separated key=value items into a target report, condition
 * ids with values, and extra parameters. It is built either from an ST_SUBREP, which fixes the
 * target and condition source, or from a raw expression that must name subSys and repID itself.
 * Each parse clears earlier results and evaluates the items against the current result and row
 * index. It then adds conditions mapped from the main report. The condition and parameter getters
 * return null before the first parse.
 */
package charisma;

import charisma.report.tblbean.ST_SUBREP;
import charisma.sys.bean.AppSession;
import charisma.sys.common.ArrayHelper;
import charisma.sys.common.ExpressHelper;
import charisma.sys.common.ListHelper;
import charisma.sys.common.ObjectHelper;
import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;
import charisma.web.report.data.RepResult;
import charisma.web.report.exp.RepExpParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class SubRepInfo {
  private String expression = null;
  private AppSession session = null;
  private String subSys = null;
  private int repId = 0;

  private String mapCnds = null;

  private String[] cndIds = null;
  private List cndValues = null;
  protected Map params = null;
  /**
   * A value of 1 means conditions come from the expression and mappings; any other value makes
   * parse copy the main report's selected conditions.
   */
  private int cndSource = 1;
  private boolean fromSubRep = false;

  //子报表调用
  public SubRepInfo(ST_SUBREP subRep,AppSession session) {
    cndSource = subRep.CNDSOURCE;
    fromSubRep = true;
    subSys = subRep.SRSUBSYS;
    repId = subRep.SRREPID;
    StringBuffer sbExp = new StringBuffer();

    //1.获取子报表已经定义的重要的查询条件组装到表达式中
    //2.设置条件联动映射的映射串
    if (cndSource == 1){
      if (subRep.SELCNDS!=null&&subRep.SELCNDS.trim().length()>0){
        sbExp.append(subRep.SELCNDS.trim());
      }
      if (cndSource == 1){
        if (subRep.MAPCNDS!=null&&subRep.MAPCNDS.trim().length()>0){
          mapCnds = subRep.MAPCNDS.trim();
        }
      }
    }

    expression = sbExp.toString();
    // The leading & is dropped so the first split item is not empty.
    if (expression.startsWith("&")){
      expression = expression.substring(1);
    }

    this.session = session;
  }
  //直接构造子报表表达式
  public SubRepInfo(String expression,AppSession session){
    this.expression = expression;
    this.session = session;
    fromSubRep = false;
  }
  private void reset(){
    cndIds =null;
    cndValues =null;
    params = null;
  }

  public static boolean isRawCondition(String cndID){
    if (cndID.indexOf("subSys")!=-1&&cndID.indexOf("repID")!=-1){
      return false;
    }

    return true;
  }
  /**
   * 对于使用CONDITIONS定义的子报表来说，它的条件带来了关联条件和设置参数。
   * 子报表会根据指定的条件传递这些内容
   * @param request HttpServletRequest
   * @param repResult RepResult
   * @param index int
   * @throws CharismaException
   */
   public void parse(HttpServletRequest request,RepResult repResult,int index) throws
      CharismaException {
    reset();

    //处理引号
    String expr=RepExpEvaluator.replaceExps(request,repResult,expression,new RepExpParams(index),session);
    List quotedStrings = new ArrayList();
    String tempStr = ExpressHelper.filterQuotedStr(expr, quotedStrings, true);
    // Quoted strings become holders and && becomes $$$, so splitting on & cuts only between items;
    // each value is restored before it is evaluated.
    tempStr = StringHelper.replace(tempStr,"&&","$$$");
    List allItems = StringHelper.splitStr(tempStr,"&",true,true);

    //缓存临时结果
    String tempSubSys = null;
    String tempRepId = null;
    List tempCndIds = new ArrayList();
    cndValues = new ArrayList();
    params = new HashMap();
    String[] entryKeys = new String[allItems.size()];
    String[] entryValues = new String[allItems.size()];

    //解析条件和参数信息!
    int size = allItems.size();
    String key = null;
    String value = null;
    int idx = -1;

    for (int i = 0; i < size; i++) {
      value = (String) allItems.get(i);
      // Empty items are skipped, and an item without = raises error 1. Example:
      // subSys=fin&repID=12&cnd_dept=10&title=x gives the keys subSys, repID, cnd_dept and title.
      if (value.length() == 0) {
        continue; //virtual,ignore the item
      }
      idx = value.indexOf("=");
      if (idx == -1) {
        throw new CharismaException(
            1,
            "给定的子报表资源参数错：" + expression + ",参数名与值未配对!");
      }

      key = value.substring(0, idx).trim();
      value = value.substring(idx + 1).trim();

      if (value != null) {
        value = ExpressHelper.replaceHolders(StringHelper.replace(value, "$$$", "&&"),
                                             quotedStrings);
        value = ObjectHelper.obj2String(RepExpEvaluator.evalExpSafe(value,request,repResult,new RepExpParams(index),session));
      }

      entryKeys[i] = key;
      entryValues[i] = value;
    }

    //check condition mapping
    StringBuffer sbMapCnds = new StringBuffer();
    if (mapCnds != null) {
      sbMapCnds.append(mapCnds);
    }

    //处理选择的条件和参数
    for (int i = 0; i < entryKeys.length; i++) {
      key = entryKeys[i];
      value = entryValues[i];

      if (key.equals("subSys")) {
        tempSubSys = value;
      }
      else if (key.equals("repID")) {
        tempRepId = value;
      }
      else if (key.startsWith("cnd_")) {
        key = key.substring("cnd_".length());

        // A repeated cnd_ id keeps its first value, while a repeated plain parameter keeps the
        // last one.
        if (!tempCndIds.contains(key)){
          tempCndIds.add(key);
          cndValues.add(value);
        }
      }
      else if (key.equals("mapCndIDs")) {
        sbMapCnds.append(";").append(value);
      }
      else {
        params.put(key, value);
      }
    }

    String[] mainSelCndArr = repResult.getReqSelCndIDArr();
    List mainSelCndValList = repResult.getReqCndValueList();

    //Process condition mapping
    //主报表条件联动子报表条件:automap:(子：主)
    if (cndSource == 1&&sbMapCnds.length() > 0) {

      // Each pair is child:master. When the master id is among the main report's selected
      // conditions, the child takes the main value at that index unless already set. For
      // dept:mainDept with mainDept at index 2, dept gets main value 2. Empty pairs are skipped,
      // and any other count than two raises error 1.
      List mapCnds = StringHelper.splitStr(sbMapCnds.toString(),";",true,true);

      for (int i=0; i<mapCnds.size(); i++) {
        List mapInstStr = StringHelper.splitStr( (String) mapCnds.get(i), ":",true,true);
        if (mapInstStr.size()==0){//没有设置映射
          continue;
        }
        else if (mapInstStr.size()!=2) {
          throw new CharismaException(
              1,
              "给定的子报表表达式中报表条件标识映射不匹配:" +
              (String) mapCnds.get(i));
        }

        String masterCndId = (String) mapInstStr.get(1);
        String childCndId;
        for (int k = 0; k < mainSelCndArr.length; k++) {
          if (masterCndId.equals(mainSelCndArr[k])) {
            childCndId = (String) mapInstStr.get(0);

            if (!tempCndIds.contains(childCndId)){
              tempCndIds.add(childCndId);
              cndValues.add(mainSelCndValList.get(k));
            }
          }
        }
      }
    }

    //如果不是子报表调用！从表达式中获得子报表信息
    if (!fromSubRep){
      if (tempSubSys==null||tempRepId==null){
         throw new CharismaException(
          1,"子报表资源参数" + expression +
                                    "中没有指定subSys或repID!");
      }

      int repId = 0;
      try {
        repId = Integer.parseInt(tempRepId);
      }
      catch (Exception e) {
        throw new CharismaException(
            1,"给定的报表标识值-"+tempRepId+"不能转化为整数！");
      }

      subSys = tempSubSys;
      this.repId = repId;
    }


    //最后设置子报表表达式中的条件列表
    if (cndSource == 1){
      this.cndIds = ListHelper.list2StrArr(tempCndIds);
    }
    else {
      this.cndIds = ArrayHelper.copyStrArray(mainSelCndArr);
      this.cndValues = ListHelper.copyList(mainSelCndValList);
    }
  }
  public String getSubSys() {
    return subSys;
  }
  /**
   * Blank input is ignored; otherwise a missing leading & is added, so a=1 plus b=2 becomes
   * a=1&b=2.
   */
  public void appendExpr(String expr){
    if (expr==null||expr.trim().length()==0){
      return;
    }

    if (!expr.trim().startsWith("&")){
      expr = new StringBuffer("&").append(expr).toString();
    }

    this.expression = new StringBuffer(String.valueOf(this.expression)).append(expr).toString();
  }
  public int getRepId() {
    return repId;
  }
  public String[] getCndIds() {
    return cndIds;
  }
  public List getCndValues() {
    return cndValues;
  }
  public int getCndSource() {
    return cndSource;
  }

  public Map getParams() {
    return params;
  }
}
