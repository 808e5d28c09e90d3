/*
 * Holds everything computed for one report. That covers the query result at several filtering
 * stages, the conditions used and offered, paging counts, and the cross, group and summary
 * results. It also holds expression results and the links that put results into a tree. A parent
 * keeps its sub-report results in subRepRstMap. Each child points back through superRepResult and
 * records in superRow the parent row it was computed for, which RepResultProvider checks before it
 * reuses a cached child. All members are plain accessors except setQueryResult, which also seeds
 * origQueryResult the first time it is called.
 */
package charisma.web.report.data;

import charisma.GrpSummaryRst;
import charisma.ResultArrays;
import charisma.CrossRepResult;
import charisma.SummaryRepResult;
import charisma.sys.bean.DataBean;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class RepResult extends DataBean implements Serializable{
    private RepInfo repInfo=null;//数据定义信息
    private List[] preQueryResult=null;//query/where计算之前的查询结果
    /**
     * setQueryResult fills this with the first query result while it is still null, so it keeps
     * that first set unless it is set directly.
     */
    private List[] origQueryResult=null; //query/group过滤后未代入单元格之前的查询结果
    /**
     * Each stage is an array of lists, and RepResultProvider takes the size of element 0 as the
     * row count. It must therefore be non-null before sub-reports or links are resolved from this
     * result.
     */
    private List[] queryResult=null;//query计算后（单元格查询之后,不影响结果的列会过滤掉）的查询结果
    private List[] sufQueryResult=null;//suffilter过滤之后的查询结果
    /**
     * RepResultProvider compares this pair with new condition ids and values to decide whether a
     * cached sub-report result can be reused for another parent row.
     */
    private String[] reqSelCndIDArr=null;//实际存放查询条件
    private List reqCndValueList=null;//实际存放查询条件值
    private String[] selCndIDArr=null;//供条件选择页面使用的查询条件
    private List cndValueList=null;//供条件选择页面使用的查询条件值
    private int totalRows=0; //总记录数
    /**
     * Starts at 0, unlike RepParams.pageNo, which starts at 1.
     */
    private int pageNo=0;//当前页码
    private int perRows=0;//每页条数

    /**
     * RepResultProvider reads framePreview from this when it builds a sub-report's params, so a
     * parent result needs it set before its children are computed.
     */
    private RepParams repParams=null;//表示结果集是按记录还是按字段计算
    private  CrossRepResult crossRepRst=null;//交叉分析结果
    private SummaryRepResult summaryRepRst=null;//分组结果
    /**
     * Stays -1 until RepResultProvider caches this result as a sub-report; a later request for the
     * same parent row then returns it directly.
     */
    private int superRow=-1;//所属上级行号
    /**
     * getLinkRepResult stores here the row on the result that ends a link path: the child's
     * superRow for a super step, or the last sub-report row.
     */
    private int curRow=-1;//本窗口所属的当前行号。只对从记录窗口转入的子表有用

    private String dataSrcFlag=null;//数据源类型P=预览连接，0-3对应定义数据源1-定义数据源4
    /**
     * Null until the first sub-report is cached; RepResultProvider then creates it and stores each
     * child under the sub-report's SRRESID, replacing any older entry.
     */
    private Map subRepRstMap=null;//存放子报表结果集/子图形结果集的Map
    /**
     * Set when this result is cached as a child and null otherwise, in which case a super step in
     * a link expression yields null.
     */
    private RepResult superRepResult=null;//上级报表
    private ResultArrays summaryRst=null;//汇总结果
    private GrpSummaryRst[] grpSummaryRstArr=null;//汇总结果的分组汇总,第0个表示面板组,其它表示窗口组

    /**
     * Compared with the sub-report definition's filter condition when deciding whether a cached
     * child can be reused.
     */
    private String subRstFilterCnd=null;

    private boolean[][] grpBorder=null;//分组边界，分别为横向和纵向
    private Map[][] grpSumResult=null;//分组汇总结果,分别第一个存放group相关的值
    private Map sumResult=null;//汇总结果

    private Map grpSumBandMap=null;//属于分组汇总分区的单元格

    private Map repExpRstMap=null;//存放表达式计算结果
    private Map repRstRowMap=null;//存放表达式对应的行
    private Map repSubRstRowMap=null;//存放交叉列序号对应的子表行
    public RepResult() {

    }
    public List getCndValueList() {
        return cndValueList;
    }
    public CrossRepResult getCrossRepRst() {
        return crossRepRst;
    }
    public int getCurRow() {
        return curRow;
    }
    public String getDataSrcFlag() {
        return dataSrcFlag;
    }
    public boolean[][] getGrpBorder() {
        return grpBorder;
    }
    public Map getGrpSumBandMap() {
        return grpSumBandMap;
    }
    public Map[][] getGrpSumResult() {
        return grpSumResult;
    }
    public GrpSummaryRst[] getGrpSummaryRstArr() {
        return grpSummaryRstArr;
    }
    public List[] getOrigQueryResult() {
        return origQueryResult;
    }
    public int getPageNo() {
        return pageNo;
    }
    public int getPerRows() {
        return perRows;
    }
    public List[] getPreQueryResult() {
        return preQueryResult;
    }
    public List[] getQueryResult() {
        return queryResult;
    }
    public Map getRepExpRstMap() {
        return repExpRstMap;
    }
    public RepInfo getRepInfo() {
        return repInfo;
    }
    public RepParams getRepParams() {
        return repParams;
    }
    public Map getRepRstRowMap() {
        return repRstRowMap;
    }
    public Map getRepSubRstRowMap() {
        return repSubRstRowMap;
    }
    public List getReqCndValueList() {
        return reqCndValueList;
    }
    public String[] getReqSelCndIDArr() {
        return reqSelCndIDArr;
    }
    public String[] getSelCndIDArr() {
        return selCndIDArr;
    }
    public Map getSubRepRstMap() {
        return subRepRstMap;
    }
    public String getSubRstFilterCnd() {
        return subRstFilterCnd;
    }
    public List[] getSufQueryResult() {
        return sufQueryResult;
    }
    public Map getSumResult() {
        return sumResult;
    }
    public SummaryRepResult getSummaryRepRst() {
        return summaryRepRst;
    }
    public ResultArrays getSummaryRst() {
        return summaryRst;
    }
    public RepResult getSuperRepResult() {
        return superRepResult;
    }
    public int getSuperRow() {
        return superRow;
    }
    public int getTotalRows() {
        return totalRows;
    }
    public void setCndValueList(List cndValueList) {
        this.cndValueList = cndValueList;
    }
    public void setCrossRepRst(CrossRepResult crossRepRst) {
        this.crossRepRst = crossRepRst;
    }
    public void setCurRow(int curRow) {
        this.curRow = curRow;
    }
    public void setDataSrcFlag(String dataSrcFlag) {
        this.dataSrcFlag = dataSrcFlag;
    }

    public void setGrpBorder(boolean[][] grpBorder) {
        this.grpBorder = grpBorder;
    }

    public void setGrpSumBandMap(Map grpSumBandMap) {
        this.grpSumBandMap = grpSumBandMap;
    }
    public void setGrpSumResult(Map[][] grpSumResult) {
        this.grpSumResult = grpSumResult;
    }

    public void setGrpSummaryRstArr(GrpSummaryRst[] grpSummaryRstArr) {
        this.grpSummaryRstArr = grpSummaryRstArr;
    }
    public void setOrigQueryResult(List[] origQueryResult) {
        this.origQueryResult = origQueryResult;
    }
    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }
    public void setPerRows(int perRows) {
        this.perRows = perRows;
    }
    public void setPreQueryResult(List[] preQueryResult) {
        this.preQueryResult = preQueryResult;
    }
    public void setQueryResult(List[] queryResult) {
        // Only the first result stored becomes origQueryResult: setting A then B leaves
        // origQueryResult A and queryResult B, while setOrigQueryResult(null) beforehand makes the
        // next call seed it again.
        if(this.origQueryResult==null){
            this.origQueryResult=queryResult;
        }
        this.queryResult = queryResult;
    }
    public void setRepExpRstMap(Map repExpRstMap) {
        this.repExpRstMap = repExpRstMap;
    }
    public void setRepInfo(RepInfo repInfo) {
        this.repInfo = repInfo;
    }
    public void setRepParams(RepParams repParams) {
        this.repParams = repParams;
    }
    public void setRepRstRowMap(Map repRstRowMap) {
        this.repRstRowMap = repRstRowMap;
    }
    public void setRepSubRstRowMap(Map repSubRstRowMap) {
        this.repSubRstRowMap = repSubRstRowMap;
    }
    public void setReqCndValueList(List reqCndValueList) {
        this.reqCndValueList = reqCndValueList;
    }
    public void setReqSelCndIDArr(String[] reqSelCndIDArr) {
        this.reqSelCndIDArr = reqSelCndIDArr;
    }
    public void setSelCndIDArr(String[] selCndIDArr) {
        this.selCndIDArr = selCndIDArr;
    }
    public void setSubRepRstMap(Map subRepRstMap) {
        this.subRepRstMap = subRepRstMap;
    }
    public void setSubRstFilterCnd(String subRstFilterCnd) {
        this.subRstFilterCnd = subRstFilterCnd;
    }
    public void setSufQueryResult(List[] sufQueryResult) {
        this.sufQueryResult = sufQueryResult;
    }
    public void setSumResult(Map sumResult) {
        this.sumResult = sumResult;
    }
    public void setSummaryRepRst(SummaryRepResult summaryRepRst) {
        this.summaryRepRst = summaryRepRst;
    }
    public void setSummaryRst(ResultArrays summaryRst) {
        this.summaryRst = summaryRst;
    }
    public void setSuperRepResult(RepResult superRepResult) {
        this.superRepResult = superRepResult;
    }
    public void setSuperRow(int superRow) {
        this.superRow = superRow;
    }
    public void setTotalRows(int totalRows) {
        this.totalRows = totalRows;
    }
}
