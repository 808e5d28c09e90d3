/*
 * Serializable data bean describing one report as a whole: identity (subsystem code and report
 * id), the base ST_REPORT row, conditions, header and footer lists, field arrays with an
 * id-to-index map, table and column metadata, dictionaries, action lists, grouping, charts, trees,
 * print settings, display-type strings for each layout area, sums, export settings, client and
 * server checks, and optional cross-report, summary, child and parent report links. It performs no
 * computation: values arrive through the constructor and setters and leave unchanged through
 * getters. Only subSys and repID are set at construction, so every other section stays null or
 * false until assigned.
 */
package charisma.web.report.data;

import charisma.SummaryRepData;
import charisma.dbop.tblbean.update.ST_UPDCOLINFO;
import charisma.report.tblbean.ST_REPFIELD;
import charisma.report.tblbean.ST_REPORT;
import charisma.report.tblbean.ST_REPPRT;
import charisma.sys.bean.DataBean;
import charisma.sysmng.sysres.tblbean.ST_COLINFO;

import java.io.Serializable;
import java.text.Format;
import java.util.List;
import java.util.Map;

/**
 * 报表基本信息
 * 标记一个报表基本信息包括所使用的数据库信息等
 * 对于一般SQL类型的报表来说，基本上只需要以下对象：
 * report：报表基本信息
 * repCnd：查询条件，可能没有
 * repHead：报表头<br>
 * repFoot：报表尾<br>
 * repField：报表每列信息<br>
 */

public class RepInfo extends DataBean implements Serializable {
    // 子系统代号
    private String subSys = null;

    // 用于唯一标识一个报表
    private int repID = 0;

    // 基本信息
    private ST_REPORT report = null;

    // 报表头
    private List repHeadList = null;

    // 报表尾
    private List repFootList = null;

    // 表头分格列表
    private List repGridHdList = null;

    // 报表左侧map
    private Map repGridHdFieldMap = null;

    // 如果是联动报表的话，这里就是详单的字段才是有valueobjpos参数的对象
    private ST_REPFIELD[] repFieldArr = null;

    // 报表查询条件
    private List repCndList = null;

    // 是否嵌入式报表
    private boolean embedRep = false;

    // 按顺序的ReFeld，不IgnoreList的字段在前面
    // 如果是联动报表的话，这里就是L表所有字段都在前面
    private ST_REPFIELD[] origRepFieldArr = null;

    // key:fieldid
    // value:ST_REPFIELD的index
    private Map repFieldIndexMap = null;

    // 使用到的表名
    private String[] tblNameArr = null;

    // 使用到的列名
    private String[] colNameArr = null;

    // 使用到的列basicBean,里面信息很多，可以根据需要使用
    private ST_COLINFO[] colInfoArr = null;

    // 使用到的列updateBean,里面信息很多，可以根据需要使用
    private ST_UPDCOLINFO[] updColInfoArr = null;

    /**
     * Sits beside tblNameArr, colNameArr, colInfoArr and updColInfoArr but is set on its own; this
     * class never checks that these arrays share a length or order.
     */
    private Format[] colFormatArr = null;

    // 可能要使用到的数据字典map，key为字典re_dic的valueobjpos+cfgspec，value为字典列表
    private Map[] dicMapArr = null;

    // 可能要使用到的数据字典dic,String[dicname,dictype,valuefield,dispfield]
    // 将这几个信息放在一个obj中会比较方便使用(这个属性应该只针对正在使用的dic)
    private Object[] dicObjArr = null;

    // 查询条件中可能要使用到的数据字典dic,String[dicname,dictype,valuefield,dispfield]
    // 将这几个信息放在一个obj中会比较方便使用
    private Object[] cndDicObjArr = null;

    // 是否允许单元格编辑/修改
    private boolean allowEdit = false;

    // 每栏单元动作按钮列表
    private List repUnitFuncList = null;

    // 顶部菜单动作列表
    private List topMenuFuncList = null;

    // 工具条/快捷菜单动作列表
    private List toolBarFuncList = null;

    // 主菜单动作列表
    private List mainFuncList = null;

    // 分组信息(表头以下,纵向,横向)
    private List repGrpList = null;

    // 报表图表列表
    private List repChartList = null;

    // 报表图表坐标map,key为横向或者纵向字段,value是map,key：图表类型，value：RepChartAxis
    private Map repChartAxisMap = null;

    // 报表树列表
    private List repTreeList = null;

    // 存放extFld的信息,对应的值(tree节点的值)是一个map,key为目前extfld-index,value为String[]: 0:daofunc,1:colindex,2:daoparse
    private Map repTreeExtNodeMap = null;

    // 报表打印相关属性
    private ST_REPPRT repPrt = null;

    // 顶部标题格式
    private String lHdDTCont = null;

    // 表头分格数据类型
    private String lGridHdDTCont = null;

    // 表头的下方数据类型
    private String lGridFtDTCont = null;

    // 表头以下尾数据类型
    private String lFtDTCont = null;

    // 详单区数据类型
    private String dHdDTCont = null;

    // 详单
    private String detailDTCont = null;

    // 详单区尾数据类型
    private String dFtDTCont = null;

    // 详单单元区头数据类型--如果是分格打印D表的话
    private String dUnitHdDTCont = null;

    // 详单单元区尾数据类型--如果是分格打印D表的话
    private String dUnitFtDTCont = null;

    // 详单打印分格的左边区域数据类型
    private String dGridHdDTCont = null;

    // 详单打印分格的右边区域数据类型
    private String dGridFtDTCont = null;

    // 包含了L表所有的信息和分组信息，以及D表单元区的内容
    private String containerDTCont = null;

    // 分组l表头显示数据类型
    private String[] grpLHdDTContArr = null;

    // 分组l表格左边显示数据类型
    private String[] grpLGridHdDTContArr = null;

    // 分组l表格右边显示数据类型
    private String[] grpLGridFtDTContArr = null;

    // 分组l表尾显示数据类型
    private String[] grpLFtDTContArr = null;

    // 分组详单标题显示数据类型
    private String[] grpDHdDTContArr = null;

    // 分组详单底部显示数据类型
    private String[] grpDFtDTContArr = null;

    // 合计字段列表
    private List repSumList = null;

    // 合计map,key：字段ID
    private Map repSumFieldMap = null;

    // 分组合计列表
    private List repGrpSumList = null;

    // 分组合计字段信息map,key：字段ID
    private Map repGrpSumFieldMap = null;

    // encode的子报表信息（自关联）
    // 分别记录了该报表用到的子报表
    // 格式为{[key,repFieldID][value,relField[]]}
    private Map subRepMap = null;

    // 报表公共css,js等文件列表
    private List repJsCssList = null;

    // 报表事件(js)
    private List repJsEventList = null;

    // 报表导出map,key:prt,pdf,excel,value boolean
    private Map repExpMap = null;

    // 报表导出模板map,key:prt,pdf,excel,value ExportInfo
    private Map repExportTplMap = null;

    // 报表前台校验
    private List repCheckList = null;
    /**
     * Set and read independently of repCheckList; no method here derives one list from the other.
     */
    private List repCheckItemList = null;

    // 查询条件后台校验
    private List repCndSvrCheckList = null;

    // 交叉报表信息
    private CrossRepInfo crossRepInfo = null;

    // 汇总报表信息
    private SummaryRepData summaryRepInfo = null;

    // 包含的子报表信息,key:排列顺序（0，1，2，3等），value：RepInfo
    private Map subRepInfoMap = null;

    // 被包含报表信息
    // 如果本报表是被包含报表，则superRepInfo不为null
    private RepInfo superRepInfo = null;

    // 是否缓存首页
    private boolean cacheFirst = false;

    /**
     * Takes the two identifying values; they can still be replaced later through setSubSys and
     * setRepID, so they are not fixed keys for the object's lifetime.
     */
    public RepInfo(String ss, int i) {
        subSys = ss;
        repID = i;
    }

    /**
     * Condition dictionaries are held apart from dicObjArr, so condition lookups and display
     * lookups read different arrays.
     */
    public Object[] getCndDicObjArr() {
        return cndDicObjArr;
    }

    /**
     * Returns the array itself, not a copy; changing an element changes the format this RepInfo
     * reports.
     */
    public Format[] getColFormatArr() {
        return colFormatArr;
    }

    public ST_COLINFO[] getColInfoArr() {
        return colInfoArr;
    }

    public String[] getColNameArr() {
        return colNameArr;
    }

    public String getContainerDTCont() {
        return containerDTCont;
    }

    /**
     * 交叉报表信息
     * 
     * @return
     */
    public CrossRepInfo getCrossRepInfo() {
        // Null unless setCrossRepInfo was called, since nothing in this class creates one.
        return crossRepInfo;
    }

    public String getDFtDTCont() {
        return dFtDTCont;
    }

    public String getDGridFtDTCont() {
        return dGridFtDTCont;
    }

    public String getDGridHdDTCont() {
        return dGridHdDTCont;
    }

    public String getDHdDTCont() {
        return dHdDTCont;
    }

    public String getDUnitFtDTCont() {
        return dUnitFtDTCont;
    }

    public String getDUnitHdDTCont() {
        return dUnitHdDTCont;
    }

    public String getDetailDTCont() {
        return detailDTCont;
    }

    /**
     * dicMapArr and dicObjArr are separate arrays set by separate setters; nothing here keeps
     * their lengths or positions aligned.
     */
    public Map[] getDicMapArr() {
        return dicMapArr;
    }

    public Object[] getDicObjArr() {
        return dicObjArr;
    }

    public String[] getGrpDFtDTContArr() {
        return grpDFtDTContArr;
    }

    public String[] getGrpDHdDTContArr() {
        return grpDHdDTContArr;
    }

    public String[] getGrpLFtDTContArr() {
        return grpLFtDTContArr;
    }

    public String[] getGrpLGridFtDTContArr() {
        return grpLGridFtDTContArr;
    }

    public String[] getGrpLGridHdDTContArr() {
        return grpLGridHdDTContArr;
    }

    public String[] getGrpLHdDTContArr() {
        return grpLHdDTContArr;
    }

    public String getLFtDTCont() {
        return lFtDTCont;
    }

    public String getLGridFtDTCont() {
        return lGridFtDTCont;
    }

    public String getLGridHdDTCont() {
        return lGridHdDTCont;
    }

    public String getLHdDTCont() {
        return lHdDTCont;
    }

    public List getMainFuncList() {
        return mainFuncList;
    }

    /**
     * origRepFieldArr and repFieldArr are independent references; replacing one through its setter
     * leaves the other, and repFieldIndexMap, untouched.
     */
    public ST_REPFIELD[] getOrigRepFieldArr() {
        return origRepFieldArr;
    }

    /**
     * Values are themselves maps, so a lookup takes two steps, field key first and then chart
     * type, and either step can yield null from Map.get.
     */
    public Map getRepChartAxisMap() {
        return repChartAxisMap;
    }

    /**
     * The chart list and repChartAxisMap are set separately; nothing here checks that each chart
     * has axis entries.
     */
    public List getRepChartList() {
        return repChartList;
    }

    public List getRepCheckItemList() {
        return repCheckItemList;
    }

    public List getRepCheckList() {
        return repCheckList;
    }

    /**
     * Null, not an empty list, when no condition list was set.
     */
    public List getRepCndList() {
        return repCndList;
    }

    public List getRepCndSvrCheckList() {
        return repCndSvrCheckList;
    }

    /**
     * Map.get yields null, not Boolean.FALSE, for an export kind that was never put, so a caller
     * unboxing the value must check for null first.
     */
    public Map getRepExpMap() {
        return repExpMap;
    }

    /**
     * Kept apart from repExpMap; this class does not require a template entry for each export kind
     * marked there.
     */
    public Map getRepExportTplMap() {
        return repExportTplMap;
    }

    public ST_REPFIELD[] getRepFieldArr() {
        return repFieldArr;
    }

    /**
     * Not rebuilt when setRepFieldArr or setOrigRepFieldArr replaces an array, so stored indexes
     * stay valid only while the array they were built against is unchanged.
     */
    public Map getRepFieldIndexMap() {
        return repFieldIndexMap;
    }

    public List getRepFootList() {
        return repFootList;
    }

    public Map getRepGridHdFieldMap() {
        return repGridHdFieldMap;
    }

    public List getRepGridHdList() {
        return repGridHdList;
    }

    /**
     * Group display-type arrays such as grpLHdDTContArr are stored separately from this list;
     * their lengths are not checked against it.
     */
    public List getRepGrpList() {
        return repGrpList;
    }

    public Map getRepGrpSumFieldMap() {
        return repGrpSumFieldMap;
    }

    public List getRepGrpSumList() {
        return repGrpSumList;
    }

    public List getRepHeadList() {
        return repHeadList;
    }

    /**
     * Zero only if zero was passed to the constructor or to setRepID, because the constructor
     * always assigns it.
     */
    public int getRepID() {
        return repID;
    }

    public List getRepJsCssList() {
        return repJsCssList;
    }

    public List getRepJsEventList() {
        return repJsEventList;
    }

    public ST_REPPRT getRepPrt() {
        return repPrt;
    }

    public Map getRepSumFieldMap() {
        return repSumFieldMap;
    }

    public List getRepSumList() {
        return repSumList;
    }

    public Map getRepTreeExtNodeMap() {
        return repTreeExtNodeMap;
    }

    public List getRepTreeList() {
        return repTreeList;
    }

    public List getRepUnitFuncList() {
        return repUnitFuncList;
    }

    public ST_REPORT getReport() {
        return report;
    }

    /**
     * setSubRepInfoMap does not set superRepInfo on the contained RepInfo objects; each child's
     * back link to this report is assigned separately with setSuperRepInfo.
     */
    public Map getSubRepInfoMap() {
        return subRepInfoMap;
    }

    /**
     * A separate map from subRepInfoMap: this one holds per-field relation data, that one holds
     * whole RepInfo objects.
     */
    public Map getSubRepMap() {
        return subRepMap;
    }

    public String getSubSys() {
        return subSys;
    }

    /**
     * Null until setSummaryRepInfo is called; it may be set together with crossRepInfo, as nothing
     * here makes the two exclusive.
     */
    public SummaryRepData getSummaryRepInfo() {
        return summaryRepInfo;
    }

    /**
     * If a parent's subRepInfoMap holds this object and this field holds the parent, the two links
     * form a cycle, so a recursive walk over both needs a stop condition.
     */
    public RepInfo getSuperRepInfo() {
        return superRepInfo;
    }

    public String[] getTblNameArr() {
        return tblNameArr;
    }

    public List getToolBarFuncList() {
        return toolBarFuncList;
    }

    public List getTopMenuFuncList() {
        return topMenuFuncList;
    }

    public ST_UPDCOLINFO[] getUpdColInfoArr() {
        return updColInfoArr;
    }

    /**
     * False by default; only setAllowEdit turns editing on.
     */
    public boolean isAllowEdit() {
        return allowEdit;
    }

    /**
     * False unless setCacheFirst(true) was called.
     */
    public boolean isCacheFirst() {
        return cacheFirst;
    }

    /**
     * False unless setEmbedRep(true) was called; superRepInfo is a separate marker and is not
     * derived from this flag.
     */
    public boolean isEmbedRep() {
        return embedRep;
    }

    public void setAllowEdit(boolean b) {
        allowEdit = b;
    }

    public void setCacheFirst(boolean flag) {
        cacheFirst = flag;
    }

    /**
     * Stores the caller's array reference; later changes to that array are visible here.
     */
    public void setCndDicObjArr(Object[] objs) {
        cndDicObjArr = objs;
    }

    public void setColFormatArr(Format[] arr) {
        colFormatArr = arr;
    }

    public void setColInfoArr(ST_COLINFO[] arr) {
        colInfoArr = arr;
    }

    public void setColNameArr(String[] arr) {
        colNameArr = arr;
    }

    /**
     * containerDTCont is stored independently of the L and D display-type strings it covers;
     * setting it does not update them, nor they it.
     */
    public void setContainerDTCont(String str) {
        containerDTCont = str;
    }

    /**
     * 交叉报表信息
     * 
     * @param obj
     */
    public void setCrossRepInfo(CrossRepInfo obj) {
        crossRepInfo = obj;
    }

    public void setDFtDTCont(String str) {
        dFtDTCont = str;
    }

    public void setDGridFtDTCont(String str) {
        dGridFtDTCont = str;
    }

    public void setDGridHdDTCont(String str) {
        dGridHdDTCont = str;
    }

    public void setDHdDTCont(String str) {
        dHdDTCont = str;
    }

    public void setDUnitFtDTCont(String str) {
        dUnitFtDTCont = str;
    }

    public void setDUnitHdDTCont(String str) {
        dUnitHdDTCont = str;
    }

    public void setDetailDTCont(String str) {
        detailDTCont = str;
    }

    /**
     * Passing null clears the dictionary maps; the getter then returns null, not an empty array.
     */
    public void setDicMapArr(Map[] arr) {
        dicMapArr = arr;
    }

    public void setDicObjArr(Object[] objs) {
        dicObjArr = objs;
    }

    public void setEmbedRep(boolean b) {
        embedRep = b;
    }

    /**
     * Each group display-type array is set on its own; nothing ties its length to repGrpList or to
     * the other five arrays.
     */
    public void setGrpDFtDTContArr(String[] arr) {
        grpDFtDTContArr = arr;
    }

    public void setGrpDHdDTContArr(String[] arr) {
        grpDHdDTContArr = arr;
    }

    public void setGrpLFtDTContArr(String[] arr) {
        grpLFtDTContArr = arr;
    }

    public void setGrpLGridFtDTContArr(String[] arr) {
        grpLGridFtDTContArr = arr;
    }

    public void setGrpLGridHdDTContArr(String[] arr) {
        grpLGridHdDTContArr = arr;
    }

    public void setGrpLHdDTContArr(String[] arr) {
        grpLHdDTContArr = arr;
    }

    public void setLFtDTCont(String str) {
        lFtDTCont = str;
    }

    public void setLGridFtDTCont(String str) {
        lGridFtDTCont = str;
    }

    public void setLGridHdDTCont(String str) {
        lGridHdDTCont = str;
    }

    public void setLHdDTCont(String str) {
        lHdDTCont = str;
    }

    public void setMainFuncList(List list) {
        mainFuncList = list;
    }

    /**
     * Does not touch repFieldArr or repFieldIndexMap.
     */
    public void setOrigRepFieldArr(ST_REPFIELD[] arr) {
        origRepFieldArr = arr;
    }

    public void setRepChartAxisMap(Map map) {
        repChartAxisMap = map;
    }

    public void setRepChartList(List list) {
        repChartList = list;
    }

    public void setRepCheckItemList(List list) {
        repCheckItemList = list;
    }

    public void setRepCheckList(List list) {
        repCheckList = list;
    }

    public void setRepCndList(List list) {
        repCndList = list;
    }

    public void setRepCndSvrCheckList(List list) {
        repCndSvrCheckList = list;
    }

    /**
     * Stores the map reference, so a later put by the caller changes which exports this report
     * allows.
     */
    public void setRepExpMap(Map map) {
        repExpMap = map;
    }

    public void setRepExportTplMap(Map map) {
        repExportTplMap = map;
    }

    /**
     * Replaces only this array; repFieldIndexMap keeps its old entries.
     */
    public void setRepFieldArr(ST_REPFIELD[] arr) {
        repFieldArr = arr;
    }

    public void setRepFieldIndexMap(Map map) {
        repFieldIndexMap = map;
    }

    public void setRepFootList(List list) {
        repFootList = list;
    }

    public void setRepGridHdFieldMap(Map map) {
        repGridHdFieldMap = map;
    }

    public void setRepGridHdList(List list) {
        repGridHdList = list;
    }

    public void setRepGrpList(List list) {
        repGrpList = list;
    }

    public void setRepGrpSumFieldMap(Map map) {
        repGrpSumFieldMap = map;
    }

    public void setRepGrpSumList(List list) {
        repGrpSumList = list;
    }

    public void setRepHeadList(List list) {
        repHeadList = list;
    }

    /**
     * Replaces the id from the constructor; sections already stored are not checked or updated
     * against the new id.
     */
    public void setRepID(int i) {
        repID = i;
    }

    public void setRepJsCssList(List list) {
        repJsCssList = list;
    }

    public void setRepJsEventList(List list) {
        repJsEventList = list;
    }

    public void setRepPrt(ST_REPPRT prt) {
        repPrt = prt;
    }

    public void setRepSumFieldMap(Map map) {
        repSumFieldMap = map;
    }

    public void setRepSumList(List list) {
        repSumList = list;
    }

    /**
     * Replaces the whole extension-node map; nothing merges it with repTreeList.
     */
    public void setRepTreeExtNodeMap(Map map) {
        repTreeExtNodeMap = map;
    }

    public void setRepTreeList(List list) {
        repTreeList = list;
    }

    public void setRepUnitFuncList(List list) {
        repUnitFuncList = list;
    }

    /**
     * Replaces the base report row only; tblNameArr, colNameArr and the field arrays are not
     * refreshed from it.
     */
    public void setReport(ST_REPORT obj) {
        report = obj;
    }

    /**
     * Takes the caller's map as is; the child RepInfo objects inside keep whatever superRepInfo
     * they had.
     */
    public void setSubRepInfoMap(Map map) {
        subRepInfoMap = map;
    }

    public void setSubRepMap(Map map) {
        subRepMap = map;
    }

    public void setSubSys(String str) {
        subSys = str;
    }

    public void setSummaryRepInfo(SummaryRepData obj) {
        summaryRepInfo = obj;
    }

    /**
     * Only stores the parent; the parent's subRepInfoMap is not updated to include this report.
     */
    public void setSuperRepInfo(RepInfo obj) {
        superRepInfo = obj;
    }

    public void setTblNameArr(String[] arr) {
        tblNameArr = arr;
    }

    public void setToolBarFuncList(List list) {
        toolBarFuncList = list;
    }

    public void setTopMenuFuncList(List list) {
        topMenuFuncList = list;
    }

    /**
     * Stored independently of colInfoArr, so positions match only if the caller builds both arrays
     * in the same order.
     */
    public void setUpdColInfoArr(ST_UPDCOLINFO[] arr) {
        updColInfoArr = arr;
    }
}
