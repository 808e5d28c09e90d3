package charisma;

import charisma.dbop.tblbean.delete.ST_DELLINKOP;
import charisma.dbop.tblbean.insert.ST_INSLINKOP;
import charisma.dbop.tblbean.update.ST_UPDLINKOP;
import charisma.sys.bean.AppSession;
import charisma.sys.common.ExpressHelper;
import charisma.sys.common.ListHelper;
import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;
import charisma.web.dbop.exp.SubmitExpParams;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * 提供数据库存储结构和运行时类型不同的后续操作bean间相互转换功能。
 */
public class LinkOpConverter {
   
   /** 脚本参数分隔符 */
   private static final String SCRIPT_SEPARATOR=";;";
   
   /** HTTP请求 */
   private HttpServletRequest request=null;
   
   /** 提交表达式参数信息 */
   private SubmitExpParams params=null;
   
   /** 会话信息 */
   private AppSession session=null;
   
   /**
    * Keeps the request, expression parameters and session that every SubmitExpEvaluator call in this
    * class receives; none of them is changed here.
    */
   public LinkOpConverter(HttpServletRequest request
      ,SubmitExpParams params,AppSession session) {
      this.request=request;
      this.params=params;
      this.session=session;
   }
   
   /**
    * 创建后续操作bean。
    * @param scriptType int 脚本类型
    * @param execPos int 执行位置
    * @param execCond String 执行条件
    * @param subsys String 目标子系统
    * @param scriptCont String 脚本内容
    * @param paramExps String 脚本参数表达式表
    * @return LinkOp 执行条件不成立时返回null
    * @throws CharismaException
    */
   private LinkOp create(
      int scriptType,int execPos,String execCond
      ,String subsys,String scriptCont
      ,String paramExps) throws CharismaException{
      
      //计算执行条件值
      if(execCond!=null && execCond.trim().length()>0) {
         Object obj=SubmitExpEvaluator.evaluateExpr(
            request,execCond,params,session);
         // Runs only for a non-blank condition, so a null or blank condition always lets the
         // operation run. The evaluated value must be non-null because its string form is what
         // gets tested.
         if(!ExpressHelper.isTrue(obj.toString())) {
            // Null means "skip this operation", and all three convert methods hand it back
            // unchanged.
            return null;
         }
      }
      
      LinkOp linkop=new LinkOp();
      
      //脚本类型和执行位置
      linkop.setScriptType(scriptType);
      linkop.setExecPos(execPos);
      
      //目标子系统
      linkop.setSubsys(subsys);
      
      //脚本参数列表
      List factParamList=parseScripts(paramExps);
      
      //1,2 类型时将参数列表拆分为多个参数列表
      //其他类型时参数列表直接作为唯一的参数列表
      List[] factParams=null;
      // Types 1 and 2 split the evaluated parameters into several lists. Every other type uses the
      // whole list as a single list. The array length decides how many scripts are built.
      if(scriptType==1 
         || scriptType==2) {
         factParams=ListHelper.list2ListArr(factParamList);
      }
      else {
         factParams=new List[1];
         factParams[0]=factParamList;
      }
      
      //根据参数列表数确定循环数
      String[] scripts=new String[factParams.length];
      // One script per parameter list, so scripts[i] pairs with factParams[i]. The same scriptCont
      // is evaluated on every pass.
      for(int i=0;i<scripts.length;i++) {
         //计算得到脚本内容值
         scripts[i]=SubmitExpEvaluator.replaceExpressions(
            request,scriptCont,params,session);
      }
      linkop.setScripts(scripts);
      
      //设定参数信息
      linkop.setParams(factParams);
      
      return linkop;
   }
   
   /**
    * 将删除后续操作定义bean转变为后续操作对象。
    * @param linkopInfo ST_DELLINKOP 删除后续操作定义bean
    * @return LinkOp 后续操作对象
    * @throws CharismaException
    */
   public LinkOp convert(ST_DELLINKOP linkopInfo) 
      throws CharismaException{
      
      //未指定目标子系统时取所属子系统
      String targetSubSys=linkopInfo.TARGETSUBSYS;
      // Only null falls back to the owning subsystem; an empty string is passed on as the target.
      // The same rule applies in the other two convert methods.
      if(targetSubSys==null) {
         targetSubSys=linkopInfo.SUBSYS;
      }
      
      // SCRIPTTYPE and EXECPOS are unboxed here, so both must be non-null.
      return create(
         linkopInfo.SCRIPTTYPE.intValue()
         ,linkopInfo.EXECPOS.intValue(),linkopInfo.EXECCND
         ,targetSubSys,linkopInfo.SCRIPTCONT
         ,linkopInfo.PARAMEXPS);
   }
   
   /**
    * 将新增后续操作定义bean转变为后续操作对象。
    * @param linkopInfo ST_INSLINKOP 新增后续操作定义bean
    * @return LinkOp 后续操作对象
    * @throws CharismaException
    */
   public LinkOp convert(ST_INSLINKOP linkopInfo) 
      throws CharismaException{
      
      //未指定目标子系统时取所属子系统
      String targetSubSys=linkopInfo.TARGETSUBSYS;
      if(targetSubSys==null) {
         targetSubSys=linkopInfo.SUBSYS;
      }
      
      return create(
         linkopInfo.SCRIPTTYPE.intValue()
         ,linkopInfo.EXECPOS.intValue(),linkopInfo.EXECCND
         ,targetSubSys,linkopInfo.SCRIPTCONT
         ,linkopInfo.PARAMEXPS);
   }
   
   /**
    * 将更新后续操作定义bean转变为后续操作对象。
    * @param linkopInfo ST_UPDLINKOP 更新后续操作定义bean
    * @return LinkOp 后续操作对象
    * @throws CharismaException
    */
   public LinkOp convert(ST_UPDLINKOP linkopInfo) 
      throws CharismaException{
      
      //未指定目标子系统时取所属子系统
      String targetSubSys=linkopInfo.TARGETSUBSYS;
      if(targetSubSys==null) {
         targetSubSys=linkopInfo.SUBSYS;
      }
      
      return create(
         linkopInfo.SCRIPTTYPE.intValue()
         ,linkopInfo.EXECPOS.intValue(),linkopInfo.EXECCND
         ,targetSubSys,linkopInfo.SCRIPTCONT
         ,linkopInfo.PARAMEXPS);
   }
   
   /**
    * 解析脚本参数表达式串，计算生成脚本参数列表。
    * @param paramExps String 脚本参数表达式串
    * @return List
    * @throws CharismaException
    */
   private List parseScripts(String paramExps) 
      throws CharismaException{
      
      //用于替换字符串文字常量
      List strLitList=new ArrayList();
      //用占位符替换表达式中所有的单双引号包含的字符串
      String linkCntNoStr=ExpressHelper.filterQuotedStr(paramExps,strLitList,true);
      //按;;拆分表达式
      String scriptLines[]=
         StringHelper.splitStrToArr(linkCntNoStr
            ,SCRIPT_SEPARATOR,true,true);
      
      // Quoted literals were replaced by placeholders before splitting, so a ";;" inside quotes
      // does not split an entry. They are restored per segment before evaluation. Result position
      // i matches the i-th segment.
      List retList=new ArrayList();
      //循环处理多条表达式
      for(int i=0;i<scriptLines.length;i++) {
         //还原占位符为字符串
         String scriptLine=ExpressHelper.replaceHolders(scriptLines[i],strLitList);
         retList.add(SubmitExpEvaluator.evaluateExpr(
            request,scriptLine,params,session));
      }
      
      return retList;
   }
   
}
