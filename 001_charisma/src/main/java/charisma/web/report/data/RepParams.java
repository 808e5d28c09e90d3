/*
 * Mutable bean carrying the options for one report computation: paging, display type, chart and
 * tree selection, how a sub-report's query is chosen, its result filter, and the export layout.
 * Fields start at their declared defaults and change only through the setters, with -1 as the
 * default for the numeric selectors. RepResultProvider builds one with subRepType 0 and perRows -1
 * when a sub-report is computed without params, and copies framePreview into it from the parent's
 * params.
 */
package charisma.web.report.data;

import charisma.sys.bean.DataBean;

import java.io.Serializable;

public class RepParams extends DataBean implements Serializable{
    /**
     * Pages count from 1 here, while RepResult.pageNo starts at 0.
     */
    private int pageNo=1;
    /**
     * 0 by default; the sub-report path in RepResultProvider sets -1 so that no paged result set
     * is queried.
     */
    private int perRows=0;
    private boolean forceNoEdit=false;//强制禁止编辑页面
    private int dispType=-1;
    private int chartNo=-1;//图形编号
    private int treeNo=-1;//树编号
    private boolean chgBgColor=true;//是否交互式改变背景颜色
    //设置子报表需要计算的查询定义类型
    private int subRepType=-1;//子报表计算类型，-1：自动选择；1：预览查询；2：定义查询1；3：定义查询2；4：定义查询3;0:不需计算查询；
    /**
     * RepResultProvider fills this with the sub-report filter after the expressions in it are
     * evaluated against the parent row.
     */
    private String subRstFilterCnd=null;//子报表结果集过滤条件

    private String repListFmt=null;//导出文件时，报表显示格式（列表，分组表等）
    private int minDispRows=0;//导出文件时，最小显示记录数
    /**
     * Each sub-report computed by RepResultProvider inherits this flag from its parent's params.
     */
    private boolean framePreview=false;//是否显示表头和表尾
    private boolean schedule=false;//定时任务相关
    private boolean realData = false;
    
    public RepParams() {
    }
    public int getChartNo() {
        return chartNo;
    }
    public int getDispType() {
        return dispType;
    }
    public int getMinDispRows() {
        return minDispRows;
    }
    public int getPageNo() {
        return pageNo;
    }
    public int getPerRows() {
        return perRows;
    }
    public String getRepListFmt() {
        return repListFmt;
    }
    public int getSubRepType() {
        return subRepType;
    }
    public String getSubRstFilterCnd() {
        return subRstFilterCnd;
    }
    public int getTreeNo() {
        return treeNo;
    }
    public boolean isChgBgColor() {
        return chgBgColor;
    }
    public boolean isForceNoEdit() {
        return forceNoEdit;
    }
    public boolean isFramePreview() {
        return framePreview;
    }
    public boolean isRealData() {
        return realData;
    }
    public boolean isSchedule() {
        return schedule;
    }
    public void setChartNo(int chartNo) {
        this.chartNo = chartNo;
    }
    public void setChgBgColor(boolean chgBgColor) {
        this.chgBgColor = chgBgColor;
    }
    public void setDispType(int dispType) {
        this.dispType = dispType;
    }
    public void setForceNoEdit(boolean forceNoEdit) {
        this.forceNoEdit = forceNoEdit;
    }
    public void setFramePreview(boolean framePreview) {
        this.framePreview = framePreview;
    }
    public void setMinDispRows(int minDispRows) {
        this.minDispRows = minDispRows;
    }
    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }
    public void setPerRows(int perRows) {
        this.perRows = perRows;
    }
    public void setRealData(boolean realData) {
        this.realData = realData;
    }
    public void setRepListFmt(String repListFmt) {
        this.repListFmt = repListFmt;
    }
    public void setSchedule(boolean schedule) {
        this.schedule = schedule;
    }
    public void setSubRepType(int subRepType) {
        this.subRepType = subRepType;
    }
    public void setSubRstFilterCnd(String subRstFilterCnd) {
        this.subRstFilterCnd = subRstFilterCnd;
    }
    public void setTreeNo(int treeNo) {
        this.treeNo = treeNo;
    }
    
}
