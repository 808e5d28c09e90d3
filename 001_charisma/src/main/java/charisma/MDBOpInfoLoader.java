package charisma;

import charisma.dbop.model.MDBOpResManager;
import charisma.dbop.tblbean.mdbop.ST_MDBOPDT;
import charisma.dbop.tblbean.mdbop.ST_MDBOPFUNC;
import charisma.dbop.tblbean.mdbop.ST_MDBOPJSEVENT;
import charisma.dbop.tblbean.mdbop.ST_MDBOPRES;
import charisma.dbop.tblbean.mdbop.ST_MDBOPSUBRES;
import charisma.sys.bean.AppSession;
import charisma.sys.common.ListHelper;
import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;
import charisma.web.dbop.data.MDBOpInfo;
import charisma.web.dbop.util.InsertInfoProvider;
import charisma.web.dbop.util.UpdateInfoProvider;
import charisma.web.util.JspUtil;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * 根据组合数据维护资源标识符(SUBSYS, MDBOPID)获取组合数据维护元素集合MDBOpInfo
 * MDBOpInfo的内容都由其他bean组成如(ST_MDBOPRES，List(ST_DBOPRES), List(ST_JSCSS)，List(ST_JSEVENT))
 * 因此取出其他bean，并组织生成一个新的MDBOpInfo
 */
public class MDBOpInfoLoader {
  private HttpServletRequest request = null;
  private AppSession session = null;

  public MDBOpInfoLoader(HttpServletRequest request,AppSession session) {
    this.request = request;
    this.session = session;
  }

  /**
   * Splits the user's function entries by DISPPOS: 1 goes to the top menu, 2 to the toolbar, and
   * any other value to the main list. When ISSYSFMENU is 1, a save (type 2), reset (type 3) or
   * back (type 4) entry is generated for each type the user has not defined.
   */
  private void initFuncLists(MDBOpInfo mdbOpInfo) throws CharismaException {
    String subSys = mdbOpInfo.getSubSys();
    String mdbOpId = mdbOpInfo.getMDBOpID();
    MDBOpResManager mdbOpResManager = new MDBOpResManager(session);
    List funcResList = mdbOpResManager.getUserMDBOpFuncList(session.getCurUserID(),subSys, mdbOpId);
    
    List topMenuList = new ArrayList();
    List toolBarList = new ArrayList();
    List mainList = new ArrayList();
    int count = funcResList.size();
    ST_MDBOPFUNC mdbOpFuncRes = null;
    //当使用系统库维护菜单时，需要自动创建保存、重填、返回菜单
    boolean sysFMenu = (mdbOpInfo.getMDBOpRes().ISSYSFMENU.intValue()==1);
    //当使用系统库维护菜单并且用户没有定制保存菜单时，系统自动创建保存菜单
    if(sysFMenu && (!hasFuncType(funcResList,2))){
      mdbOpFuncRes = new ST_MDBOPFUNC();
      mdbOpFuncRes.SUBSYS = subSys;
      mdbOpFuncRes.MDBOPID = mdbOpId;
      mdbOpFuncRes.FUNCID = "submit";
      mdbOpFuncRes.DISPNAME = "保存";
      mdbOpFuncRes.FUNCTYPE = new Integer(2);
      //这里采用写死的值对应工具条上第1个菜单
      mdbOpFuncRes.DISPNO = new Integer(1);
      mdbOpFuncRes.DISPPOS = new Integer(2);
      mdbOpFuncRes.FUNCURL = "";
      
      toolBarList.add(mdbOpFuncRes);
    }

    for (int i=0;i<count;i++){
      mdbOpFuncRes = (ST_MDBOPFUNC)funcResList.get(i);
      // DISPPOS must be non-null. Values such as 0 or 3 land in the main list.
      if (mdbOpFuncRes.DISPPOS.intValue()==1){
        topMenuList.add(mdbOpFuncRes);
      }else if(mdbOpFuncRes.DISPPOS.intValue()==2){
        toolBarList.add(mdbOpFuncRes);  
      }else{
        mainList.add(mdbOpFuncRes);
      }
    }
    //当使用系统库维护菜单时，自动创建重填、返回菜单项
    if(sysFMenu){
      //如果用户没有定制重填，返回菜单，则自动创建
      if(!hasFuncType(funcResList,3)){
        mdbOpFuncRes = new ST_MDBOPFUNC();
        mdbOpFuncRes.SUBSYS = subSys;
        mdbOpFuncRes.MDBOPID = mdbOpId;
        mdbOpFuncRes.FUNCID = "reset";
        mdbOpFuncRes.DISPNAME = "重填";
        mdbOpFuncRes.FUNCTYPE = new Integer(3);
        // DISPNO continues after everything already in the toolbar. For example, auto save plus
        // two user toolbar entries gives size 3, so reset gets 4 and back gets 5.
        mdbOpFuncRes.DISPNO = new Integer(toolBarList.size()+1);
        mdbOpFuncRes.DISPPOS = new Integer(2);
        mdbOpFuncRes.FUNCURL = "";
        
        toolBarList.add(mdbOpFuncRes);
      }
      if(!hasFuncType(funcResList,4)){
        mdbOpFuncRes = new ST_MDBOPFUNC();
        mdbOpFuncRes.SUBSYS = subSys;
        mdbOpFuncRes.MDBOPID = mdbOpId;
        mdbOpFuncRes.FUNCID = "back";
        mdbOpFuncRes.DISPNAME = "返回";
        mdbOpFuncRes.FUNCTYPE = new Integer(4);
        mdbOpFuncRes.DISPNO = new Integer(toolBarList.size()+1);
        mdbOpFuncRes.DISPPOS = new Integer(2);
        mdbOpFuncRes.FUNCURL = "";
        
        toolBarList.add(mdbOpFuncRes);
      }
    }

    mdbOpInfo.setTopMenuFuncList(topMenuList);
    mdbOpInfo.setToolBarFuncList(toolBarList);
    mdbOpInfo.setMainFuncList(mainList);
  }

  /**
   * Throws CharismaException code 10 when the resource is missing or has no sub-resources. The
   * sub-resource list is fetched before the null check.
   */
  public MDBOpInfo load(String subSys,String mdbOpId) throws CharismaException {
    MDBOpInfo mdbOpInfo = new MDBOpInfo();
    mdbOpInfo.setSubSys(subSys);
    mdbOpInfo.setMDBOpID(mdbOpId);

    MDBOpResManager mdbOpResManager = new MDBOpResManager(session);
    ST_MDBOPRES mdbOpRes = mdbOpResManager.getMDBOpRes(subSys, mdbOpId);

    List subResList = mdbOpResManager.getMDBOpSubResList(subSys,mdbOpId);

    if(mdbOpRes==null){
      throw new CharismaException(10,new StringBuffer("没有找到").append("SUBSYS=").append(subSys).append(",MDBOPID=").append(mdbOpId).append("的组合数据维护资源！").toString());
    }
    if(subResList.size()==0)
      throw new CharismaException(10,new StringBuffer("SUBSYS=").append(subSys).append(",MDBOPID=").append(mdbOpId).append("的组合数据维护资源中没有设定子资源！").toString());
    if(mdbOpRes.FORMACTION != null && mdbOpRes.FORMACTION.length() > 0){
      mdbOpRes.FORMACTION = JspUtil.handleURL(mdbOpRes.FORMACTION);
    }

    mdbOpInfo.setMDBOpRes(mdbOpRes);
    mdbOpInfo.setSubResList(subResList);
    mdbOpInfo.setMDBOpJsCssList(mdbOpResManager.getMDBOpJsCssList(subSys,mdbOpId));

    List esventList = mdbOpResManager.getMDBOpJsEventList(subSys,mdbOpId);
    int count = esventList.size();
    ST_MDBOPJSEVENT mdbOpEventRes = null;
    // A later event of the same type overwrites an earlier one. Types other than 1 and 2 are
    // ignored.
    for (int i=0;i<count;i++){
      mdbOpEventRes = (ST_MDBOPJSEVENT)esventList.get(i);
      if (mdbOpEventRes.EVENTTYPE.intValue()==1){
        mdbOpInfo.setOnLoadEvent(mdbOpEventRes.JSFUNC);
      }else if(mdbOpEventRes.EVENTTYPE.intValue()==2){
        mdbOpInfo.setOnSubmitEvent(mdbOpEventRes.JSFUNC);        
      }
    }

    List dTList = mdbOpResManager.getMDBOpDTList(subSys,mdbOpId);
    int dTCount = dTList.size();
    ST_MDBOPDT mdbOpDTRes = null;
    // DTTYPE 2 is the body, 1 is the header, and every other value is the footer. The last entry
    // of each kind wins.
    for (int i=0;i<dTCount;i++){
      mdbOpDTRes = (ST_MDBOPDT)dTList.get(i);
      int dtType = mdbOpDTRes.DTTYPE;
      if(dtType==2){
        mdbOpInfo.setBodyDTCont(mdbOpDTRes.DTCONT);
      }else if(dtType == 1){
        mdbOpInfo.setHdDTCont(mdbOpDTRes.DTCONT);    
      }else{  
        mdbOpInfo.setFtDTCont(mdbOpDTRes.DTCONT);
      }
    }
    
    mdbOpInfo.setDbOpResList(buildDbOpResList(subResList));

    mdbOpInfo.setInitParamNames(buildInitParamNames(subResList));
    mdbOpInfo.setAllUpdate(isAllUpdate(subResList));

    // Must stay after setMDBOpRes, because initFuncLists reads ISSYSFMENU from the stored
    // resource.
    initFuncLists(mdbOpInfo);
    return mdbOpInfo;
  }

  /**
   * Result order follows the sub-resource list. Any DBOPTYPE other than 1 (insert) or 2 (update)
   * aborts the whole load with code 7.
   */
  private List buildDbOpResList(List suBResList) throws CharismaException {
    List dbOpResList = new ArrayList();
    int subRCount = suBResList.size();

    ST_MDBOPSUBRES mdbOpSubResRes = null;
    for (int i = 0; i < subRCount; i++) {
      mdbOpSubResRes = (ST_MDBOPSUBRES) suBResList.get(i);
      if (mdbOpSubResRes.DBOPTYPE.intValue() == 1) {
        dbOpResList.add(new InsertInfoProvider(request,session).getInsertInfo(
            mdbOpSubResRes.DBOPSUBSYS, mdbOpSubResRes.DBOPRESID));
      } else if(mdbOpSubResRes.DBOPTYPE.intValue() == 2){
        dbOpResList.add(new UpdateInfoProvider(request,session).getUpdateInfo(
            mdbOpSubResRes.DBOPSUBSYS, mdbOpSubResRes.DBOPRESID));
      } else {
        throw new CharismaException(
            7,
            "组合数据维护只支持新增与更新操作！");
      }
    }
    return dbOpResList;
  }

  /**
   * 检查是否已经定制了某种功能菜单
   * @param list List 功能菜单集合
   * @param funcType int 功能类型
   * @return boolean 
   */
  private boolean hasFuncType(List list, int funcType){
    int count = list.size();
    for (int i=0;i<count;i++){
      if(((ST_MDBOPFUNC)list.get(i)).FUNCTYPE.intValue()==funcType){
        return true;
      }
    }
    return false;
  }

  /**
   * 根据组合数据维护子资源集合生成初始参数集合
   * 主要是找出组合数据维护子资源中出现在request参数中的参数名集合
   * @param subResList List
   * @return String[]
   */
  private String[] buildInitParamNames(List subResList) throws
      CharismaException {
    List initParamNames = new ArrayList();
    int count = subResList.size();
    for(int i=0;i<count;i++){
      ST_MDBOPSUBRES subRes = (ST_MDBOPSUBRES)subResList.get(i);
      //为新增或更新操作自动生成的参数名前缀，这部分参数直接忽略不处理
      String colColName = new StringBuffer(String.valueOf(subRes.SUBRESID)).append("_").append("col_").toString();
      String colColOrig = new StringBuffer(String.valueOf(subRes.SUBRESID)).append("_").append("orig_").toString();


      // COLVALEXPS takes precedence; PARAMEXPS is used only when COLVALEXPS is null or empty. Each
      // ";;" part is expected as name=expression, and parts without "=" are skipped.
      List valueExpList = new ArrayList();
      if(subRes.COLVALEXPS!=null && subRes.COLVALEXPS.length()>0){
        valueExpList.addAll(StringHelper.splitStr(subRes.COLVALEXPS,";;",true,true));
      } else if(subRes.PARAMEXPS!=null && subRes.PARAMEXPS.length()>0){
        valueExpList.addAll(StringHelper.splitStr(subRes.PARAMEXPS,";;",true,true));
      }

      int valueCount = valueExpList.size();      
      for(int j=0;j<valueCount;j++){
        String aValueExp = (String) valueExpList.get(j);
        int idx = aValueExp.indexOf("=");
        if(idx==-1)continue;
        String valueExp = aValueExp.substring(idx+1).trim();  
        ArrayList resultValueExps = new ArrayList();
        String[] tokens = ExpFuncSplitter.splitFunction(valueExp,resultValueExps);
        //是否还有可用的字符串
        while(tokens[1].length()>0){
          if(ExpFuncSplitter.isFuncCall(tokens[1],"request")){
            List args = ExpFuncSplitter.extractArgs(tokens[1],resultValueExps);
            //只有被request(param,...)调用才是需要的参数                        
            if(args.size()>0){
              String paramName = (String)args.get(0);
              // One leading and one trailing quote are stripped independently. For example,
              // "orderNo" becomes orderNo, and so does 'orderNo".
              if(paramName.startsWith("\"") || paramName.startsWith("\'")){
                paramName=paramName.substring(1);
              }
              if(paramName.endsWith("\"") || paramName.endsWith("\'")){
                paramName=paramName.substring(0,paramName.length()-1);
              }
              // subSys, mDBOpID and up_ names are skipped case-insensitively. The tokens must
              // advance before continue, or the loop would never end.
              if(paramName.equalsIgnoreCase("subSys")||
                 paramName.equalsIgnoreCase("mDBOpID")||
                 StringHelper.startsWithIgnoreCase(paramName,"up_")
                ){
                tokens = ExpFuncSplitter.splitFunction(tokens[0],resultValueExps);
                continue;
              }
              // Duplicates are checked case-sensitively, while the prefix filter is
              // case-insensitive. With SUBRESID 3, "3_col_NAME" is dropped, but "4_col_NAME"
              // referenced here is kept.
              if(!initParamNames.contains(paramName) && 
                 !StringHelper.startsWithIgnoreCase(paramName,colColName) &&
                 !StringHelper.startsWithIgnoreCase(paramName,colColOrig) ){
                initParamNames.add(paramName);
              }
            }
          }
          tokens = ExpFuncSplitter.splitFunction(tokens[0],resultValueExps);
        }
      }
    }
    return ListHelper.list2StrArr(initParamNames);
  }

  /**
   * True only if every sub-resource is an update (type 2). An empty list would yield true, but
   * load rejects empty lists first.
   */
  private boolean isAllUpdate(List subResList){
    int count = subResList.size();
    for(int i=0;i<count;i++){
      if(((ST_MDBOPSUBRES)subResList.get(i)).DBOPTYPE.intValue()!=2)
        return false;
    }
    return true;
  }
}
