/*
 * Produces report result sets for one AppSession and moves between parent and child results.
 * Top-level results come from RepResultLoader. Sub-report results are looked up by name, and their
 * conditions are derived from a parent row. Each is then reused from the parent's cache, copied
 * from the parent's data or loaded anew, and afterwards cached in the parent and linked back to
 * it. getLinkRepResult walks a dotted path of super, this and sub-report names over these links,
 * moving the current row at each step, and any RepParams passed in is modified in place.
 */
package charisma.web.report.datasource;

import charisma.GroupBorderUtil;
import charisma.RepFilterHelper;
import charisma.SubRepResultCopier;
import charisma.RepExpEvaluator;
import charisma.RepResultLoader;
import charisma.SubRepInfo;
import charisma.report.tblbean.ST_SUBREP;
import charisma.sys.bean.AppSession;
import charisma.sys.common.CompareHelper;
import charisma.sys.common.ExpressHelper;
import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;
import charisma.web.report.data.RepInfo;
import charisma.web.report.data.RepParams;
import charisma.web.report.data.RepResult;
import charisma.web.report.exp.RepExpParams;
import charisma.web.report.util.RepCndUtil;
import charisma.web.report.util.RepInfoProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class RepResultProvider {
    private AppSession session=null;
    public RepResultProvider(AppSession session) {
        this.session=session;
    }
    /**
     * 根据指定表达式计算应该跳转的窗口对应的结果集对象
     * @param request HttpServletRequest
     * @param repResult RepResult
     * @param linkExpr String
     * @param repParams RepParams
     * @throws CharismaException
     * @return RepResult
     */
    public RepResult getLinkRepResult(HttpServletRequest request,RepResult repResult
            ,String linkExpr,int curRow,RepParams repParams)throws CharismaException{
        ArrayList alExp=new ArrayList();
        // Quoted text is moved into alExp and replaced by placeholders before the path is split on
        // dots; replaceHolders restores each segment afterwards.
        linkExpr=ExpressHelper.filterQuotedStr(linkExpr,alExp,true);//取消单引号内容
        String par="";//object[idx]
        String accessName="";//object
        int idx=-1;
        RepResult repRstOld=null;
        RepResult repRstNew=repResult;
        String[] itemArr=StringHelper.splitStrToArr(ExpressHelper.filterBracket(linkExpr,alExp,2),".",true,true);
        for(int i=0;i<itemArr.length;i++){
            itemArr[i]=ExpressHelper.replaceHolders(itemArr[i],alExp);
            idx=itemArr[i].indexOf("[");
            accessName=itemArr[i].trim();
            par="";
            if(idx!=-1){
                accessName=itemArr[i].substring(0,idx).trim();
                // A segment such as sub1[cnd] gives accessName sub1 and par cnd; the last
                // character is dropped by position, so the segment is taken to end with ].
                par=itemArr[i].substring(idx+1,itemArr[i].length()-1).trim();
            }
            if(accessName.equals("super")){
                if((repRstNew=this.getSuperRepResult(repResult))==null){//不存在上级报表
                    return null;
                }
                //重新计算其它部分行号
                if(i<itemArr.length-1){//还没到表达式末尾，需重新计算curRow或par:上级行号
                    // Further steps start from the parent row this result was computed for; on the
                    // last step that row is recorded on the parent instead.
                    curRow=repResult.getSuperRow();
                }
                else{
                    repRstNew.setCurRow(repResult.getSuperRow());
                }
            }
            else if(accessName.equals("this")){
                repRstNew=repResult;
            }
            else{
                // The sub-report is read at the current row, which getSubRepResult clamps to the
                // last row if it is out of range.
                repRstNew=this.getSubRepResult(request,repResult,curRow,accessName,repParams);
                //重新计算其它非最后一部分行号
                if(i<itemArr.length-1){//还没到表达式末尾，需重新计算curRow或par:子行号
                    // Continuing from a sub-report starts at its last row unless a bracket
                    // condition picks another below.
                    curRow=repRstNew.getQueryResult()[0].size()-1;
                }
                else{
                    repRstNew.setCurRow(repRstNew.getQueryResult()[0].size()-1);
                }
            }
            repResult=repRstNew;
            repRstOld=repRstNew;//记住旧的repRst
            // A bracket condition moves the row to the first row matching it, and on the last
            // segment it is ignored. For a.b[x].c: a is read at the given row, b at a's last row,
            // then c at the first row of b matching x.
            if(i<itemArr.length-1){//还没到表达式末尾，需重新计算curRow
                if(par.length()>0){
                    curRow=RepFilterHelper.getFirstRow(repRstNew,par,session);
                }
            }
        }
        // The result of the last segment, or null if the path yields no segments.
        return repRstOld;
    }
    /**
     * 直接根据报表信息/查询条件值获取结果集对象
     * @param request HttpServletRequest
     * @param repInfo RepInfo
     * @param cndValueList List
     * @param repParams RepParams
     * @throws CharismaException
     * @return RepResult
     */
    public RepResult getRepResult(HttpServletRequest request,RepInfo repInfo,String[] selCndIDArr,List cndValueList
            ,RepParams repParams)throws CharismaException{
        // No default params are substituted here, unlike the repId overload; repParams goes to the
        // loader as given.
        return new RepResultLoader(request,repInfo,selCndIDArr,cndValueList,session).query(repParams);
    }
    /**
     * 直接根据报表id/查询条件获取结果集对象
     * @param request HttpServletRequest
     * @param repId String
     * @param subsys int
     * @param selCndIDArr String[]
     * @param cndValueList List
     * @param repParams RepParams
     * @throws CharismaException
     * @return RepResult
     */
    public RepResult getRepResult(HttpServletRequest request,String repId,int subsys,String[] selCndIDArr
            ,List cndValueList,RepParams repParams)throws CharismaException{
        if(repParams==null){//未传repParams时使用默认参数
            repParams=new RepParams();
        }
        return getRepResult(request,new RepInfoProvider(request,session).getRepInfo(repId,subsys)
                ,selCndIDArr,cndValueList,repParams);
    }
    /**
     * 根据指定条件值和行号获取子报表结果集对象
     * @param request HttpServletRequest
     * @param superRepResult RepResult
     * @param curRow int
     * @param subRepData ST_SUBREP
     * @param subRepInfo RepInfo
     * @param selCndIDArr String[]
     * @param cndValueList List
     * @param repParams RepParams
     * @throws CharismaException
     * @return RepResult
     */
    public RepResult getSubRepResult(HttpServletRequest request
            ,RepResult superRepResult,int curRow,ST_SUBREP subRepData,RepInfo subRepInfo
            ,String[] selCndIDArr,List cndValueList,RepParams repParams)throws CharismaException{
        // The row count is the size of the parent's first result list, and an out-of-range row is
        // clamped to the last one. For example, with 5 rows both 7 and -1 become 4, and with no
        // rows the row becomes -1.
        int totalRows=superRepResult.getQueryResult()[0].size();
        if(curRow<0||curRow>totalRows-1){//越界
            curRow=totalRows-1;
        }
        String rstFilterCnd=subRepData.RSTFILTERCND;
        //判断是否已经选择过子报表的查询条件计算过结果集
        //判断当前子报表结果集是否已经计算过，只有查询条件相同，结果集限定条件相同，行号相同的子表才可能相同。
        Map subRepRstMap=superRepResult.getSubRepRstMap();
        RepResult subRepResult=null;
        boolean calced=false;//标识已经计算过子表的查询结果（也可能查询结果为空）
        if(subRepRstMap!=null){
            subRepResult=(RepResult)subRepRstMap.get(subRepData.SRRESID);
            if(subRepResult!=null){
                calced=true;
            }
        }
        if(calced){//已计算过，直接返回以前的结果集
            // Same parent row returns the cached child as it is. For a different row, the cached
            // child is still returned, only relabelled with the new row, when condition ids,
            // values and filter text all match.
            int oldcurRow=subRepResult.getSuperRow();
            if (oldcurRow==curRow) {
                return subRepResult;
            }
            else if(RepCndUtil.isSameCnds(selCndIDArr,subRepResult.getReqSelCndIDArr()
                    ,cndValueList,subRepResult.getReqCndValueList())
                    &&CompareHelper.isEquals(rstFilterCnd,subRepResult.getSubRstFilterCnd(),true)){
                subRepResult.setSuperRow(curRow);
                return subRepResult;
            }
        }
        //未计算过,计算新的
        if(repParams==null){//没有repParams
            repParams=new RepParams();
            repParams.setSubRepType(0);
            repParams.setPerRows(-1);//子表不查询分页结果集
        }
        // The parent's repParams must be set here, since the flag is copied from it onto the
        // child's params.
        repParams.setFramePreview(superRepResult.getRepParams().isFramePreview());
        if (rstFilterCnd!=null&&rstFilterCnd.length()>0) {
            // Expressions in the filter are evaluated against the parent at curRow, so the same
            // definition yields a different filter for each parent row.
            rstFilterCnd=RepExpEvaluator.replaceExps(request,superRepResult,rstFilterCnd,new RepExpParams(curRow),session);
            repParams.setSubRstFilterCnd(rstFilterCnd);//设置相关下级子表的过滤条件
        }
        SubRepResultCopier subRstQueryImpl=new SubRepResultCopier(subRepData,rstFilterCnd
                ,selCndIDArr,cndValueList,superRepResult);
        //先判断是否有空的，如果有的话直接从superRepResult中复制
        subRepResult=subRstQueryImpl.copyFromSuper();
        if(subRepResult!=null){
            subRepResult.setRepInfo(subRepInfo);
            subRepResult.setRepParams(repParams);
            // When the copier did not apply the filter itself, GroupBorderUtil applies the
            // evaluated filter here.
            if(!subRstQueryImpl.isFiltered()){//不共用列表规则,需要根据规则重新过滤
                GroupBorderUtil.filterSubResult(subRepResult,rstFilterCnd,session);
            }
        }
        else{
            subRepResult=this.getRepResult(request,subRepInfo,selCndIDArr,cndValueList,repParams);
        }
        if(subRepRstMap==null){
            subRepRstMap=new HashMap();
            superRepResult.setSubRepRstMap(subRepRstMap);
        }
        // Caching replaces any earlier child for this SRRESID. Setting the back-link and parent
        // row lets later calls and super steps find it.
        subRepRstMap.put(subRepData.SRRESID,subRepResult);
        subRepResult.setSuperRepResult(superRepResult);
        subRepResult.setSuperRow(curRow);
        return subRepResult;
    }

    /**
     * 根据指定条件值和行号获取子报表结果集对象
     * @param request HttpServletRequest
     * @param superRepResult RepResult
     * @param curRow int
     * @param subRepName String
     * @param subRepInfo RepInfo
     * @param repParams RepParams
     * @throws CharismaException
     * @return RepResult
     */
    public RepResult getSubRepResult(HttpServletRequest request,RepResult superRepResult,int curRow
            ,String subRepName,RepInfo subRepInfo,RepParams repParams)throws CharismaException{
        // Same clamping as in the full overload. Here a cached child stored under subRepName is
        // reused only when its parent row matches, before any conditions are computed.
        int totalRows=superRepResult.getQueryResult()[0].size();
        if(curRow<0||curRow>totalRows-1){//越界
            curRow=totalRows-1;
        }
        //判断是否已经选择过子报表的查询条件计算过结果集
        //判断当前子表是否相同，只有查询条件相同，结果集限定条件相同，子表行号等于窗口行号的子表才可能相同。
        Map subRepRstMap=superRepResult.getSubRepRstMap();
        RepResult subRepResult=null;
        if(subRepRstMap!=null){
            subRepResult=(RepResult)subRepRstMap.get(subRepName);
            if(subRepResult!=null){
                int oldcurRow=subRepResult.getSuperRow();
                if (oldcurRow==curRow){
                    return subRepResult;
                }
            }
        }

        //首先通过资源ID找到子表数据
        RepInfo info=superRepResult.getRepInfo();
        // The sub-report definition comes from the parent's RepInfo; an unknown name raises error
        // code 7, naming the parent report.
        ST_SUBREP subRepData=(ST_SUBREP)info.getSubRepMap().get(subRepName);
        if (subRepData==null){
            throw new CharismaException(7,"在报表"
                +info.getReport().SUBSYS+"."+info.getReport().REPID+"中没有资源标识为"+subRepName+"的子报表!");
        }
        String[] selCndIDArr=null;
        List cndValueList=null;
        //计算子表条件
        SubRepInfo subRepCondDataImpl=new SubRepInfo(subRepData,session);
        // Condition ids and values are derived from the parent's row curRow. They then go to the
        // full overload, which also uses them for its reuse check.
        subRepCondDataImpl.parse(request,superRepResult,curRow);
        selCndIDArr=subRepCondDataImpl.getCndIds();
        cndValueList=subRepCondDataImpl.getCndValues();
        RepInfo repInfo=null;
        if (subRepInfo==null){//按子表信息获取子表
            // Without a given RepInfo, the child's definition is resolved from the sub-report's
            // SRSUBSYS and SRREPID in the context of the parent's info.
            repInfo=new RepInfoProvider(request,session).getSubRepInfo(info
                ,subRepData.SRSUBSYS,subRepData.SRREPID.intValue());
        }
        else{//直接获取报表
            repInfo=subRepInfo;
        }
        return getSubRepResult(request,superRepResult,curRow,subRepData,repInfo
                ,selCndIDArr,cndValueList,repParams);
    }

    /**
     * 根据指定行号获取子报表结果集对象
     * @param request HttpServletRequest
     * @param brotherRepResult RepResult
     * @param curRow int
     * @param subRepName String
     * @param repParams RepParams
     * @throws CharismaException
     * @return RepResult
     */
    public RepResult getSubRepResult(HttpServletRequest request,RepResult brotherRepResult
            ,int curRow,String subRepName,RepParams repParams)throws CharismaException{
        // Passing a null RepInfo makes the child's report definition be looked up from the
        // sub-report entry.
        return getSubRepResult(request,brotherRepResult,curRow,subRepName,null,repParams);
    }
    /**
     * 获取上级报表结果
     * @param repResult RepResult
     * @throws CharismaException
     * @return RepResult
     */
    public RepResult getSuperRepResult(RepResult repResult)throws CharismaException{
        // Null unless this result was linked to a parent, as getSubRepResult does when it caches a
        // child.
        return repResult.getSuperRepResult();
    }
}
