/*
 * Carries everything one insert function needs as a plain bean. This covers identity and table,
 * column descriptions, form template text for header, body, footer and batch body, script, style
 * and event strings, menu and toolbar function lists, and what runs after rows are inserted. The
 * section comments split the fields into common information and information specific to inserting.
 * All fields start null or false, each setter just stores its argument, and each getter returns
 * that same reference. Callers therefore share the lists, maps and arrays they pass in, and no
 * field is checked, derived or copied.
 */
package charisma.web.dbop.data;

import charisma.dbop.tblbean.insert.ST_INSRES;
import charisma.sys.bean.DataBean;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Because the class is Serializable, the maps, lists and result object held here must contain
 * serializable values for Java serialization of an instance to succeed.
 */
public class InsertInfo extends DataBean implements Serializable {
    /**
     * Starts null and is set only through setSubSys; no other field is derived from it here.
     */
    private String subSys=null;
    /**
     * 插入功能标识
    */
    private String insertID=null;
    /**
     * 表名
     */
    private String tblName=null;
    /**
     * 对应的插入结果
    */
    private ST_INSRES insRes=null;
    /**
     * 是否使用用户提供的业务方法实现。
    */
    private boolean useUserBusiMethod=false;
    /*---------------公共信息------------------*/
    /**
     * 插入经过HTML转义后的表单参数。
    */
    private Map insFrmTagMap=null;
    /**
     * 插入涉及的列信息列表，每个元素是DynaBean类型。
    */
    private List colInfoList=null;
    /**
     * 保存前的表达式
     */
    private String[] saveExpArr=null;
    /**
     * 插入字段名列表。
    */
    private List insColList=null;
    /**
     * 插入字段信息映射。
    */
    private Map insColInfoMap=null;
    /**
     * 顶部菜单功能列表。
    */
    private List topMenuFuncList=null;
    /**
     * 工具栏功能列表。
    */
    private List toolBarFuncList=null;
    /**
     * 主要操作功能列表。
    */
    private List mainFuncList=null;
    /**
     * 表单HTML模板的头部DataBean文本。
    */
    private String hdDTCont=null;
    /**
     * 表单HTML模板的表体DataBean文本。
    */
    private String bodyDTCont=null;
    /**
     * 表单HTML模板的脚注DataBean文本。
    */
    private String ftDTCont=null;
    /**
     * 批量插入表单HTML模板的表体DataBean文本。
    */
    private String batchDTcont=null;
    /**
     * 插入功能的Javascript/Css
    */
    private List insJsCssList=null;
    /**
     * 插入表单的onSubmit事件。
     */
    private String onSubmitEvent=null;
    /**
     * 插入表单的onLoad事件。
    */
    private String onLoadEvent=null;
    /**
     * 插入表单的addNewRow事件。
    */
    private String newRowEvent=null;
    /*-----特定信息--------*/
    /**
     * 若使用用户定义的业务方法，则此属性记录了要执行检查的方法名及其参数名，
     * 每个元素是DynaBean类型。
    */
    private List insSvrCheckList=null;
    /**
     * 插入后要执行的SQL语句数组列表，每个元素是DynaBean类型。
    */
    private List insExpOpList=null;
    /**
     * 每条记录插入后要进行的超链接操作。
    */
    private List perLinkOpList=null;
    /**
     * 所有记录插入后要进行的超链接操作。
    */
    private List allLinkOpList=null;
    /**
     * 插入分Tab页显示的字段信息。
    */
    private List insTabPageList=null;
    /**
     * 初始化表达式映射。
    */
    private Map initExpMap=null;

    public List getAllLinkOpList() {
        return allLinkOpList;
    }

    /**
     * Null until setBatchDTcount has been called, since the field starts null.
     */
    public String getBatchDTcont() {
        return batchDTcont;
    }

    public String getBodyDTCont() {
        return bodyDTCont;
    }

    public List getColInfoList() {
        return colInfoList;
    }

    public String getFtDTCont() {
        return ftDTCont;
    }

    public String getHdDTCont() {
        return hdDTCont;
    }

    /**
     * Returns the map reference last stored, or null if setInitExpMap was never called; no lookup
     * or default is supplied here.
     */
    public Map getInitExpMap() {
        return initExpMap;
    }

    public Map getInsColInfoMap() {
        return insColInfoMap;
    }

    public List getInsColList() {
        return insColList;
    }

    public List getInsExpOpList() {
        return insExpOpList;
    }

    /**
     * Returns the map as stored; this class does no escaping itself, so the map holds whatever the
     * caller put in it.
     */
    public Map getInsFrmTagMap() {
        return insFrmTagMap;
    }

    public List getInsJsCssList() {
        return insJsCssList;
    }

    public ST_INSRES getInsRes() {
        return insRes;
    }

    public List getInsSvrCheckList() {
        return insSvrCheckList;
    }

    public List getInsTabPageList() {
        return insTabPageList;
    }

    public String getInsertID() {
        return insertID;
    }

    public List getMainFuncList() {
        return mainFuncList;
    }

    public String getNewRowEvent() {
        return newRowEvent;
    }

    public String getOnLoadEvent() {
        return onLoadEvent;
    }

    public String getOnSubmitEvent() {
        return onSubmitEvent;
    }

    public List getPerLinkOpList() {
        return perLinkOpList;
    }

    /**
     * The array is shared with whoever called setSaveExpArr, so element changes on either side are
     * seen by both.
     */
    public String[] getSaveExpArr() {
        return saveExpArr;
    }

    public String getSubSys() {
        return subSys;
    }

    public String getTblName() {
        return tblName;
    }

    public List getToolBarFuncList() {
        return toolBarFuncList;
    }

    public List getTopMenuFuncList() {
        return topMenuFuncList;
    }

    /**
     * A primitive defaulting to false; it becomes true only through setUseUserBusiMethod(true).
     */
    public boolean isUseUserBusiMethod() {
        return useUserBusiMethod;
    }

    public void setAllLinkOpList(List allLinkOpList) {
        this.allLinkOpList = allLinkOpList;
    }

    /**
     * Writes batchDTcont, the field getBatchDTcont returns. This class has no method named
     * setBatchDTcont, so callers must use this exact name to set the batch body text.
     */
    public void setBatchDTcount(String batchDTcont) {
        this.batchDTcont = batchDTcont;
    }

    public void setBodyDTCont(String bodyDTCont) {
        this.bodyDTCont = bodyDTCont;
    }

    public void setColInfoList(List colInfoList) {
        this.colInfoList = colInfoList;
    }

    public void setFtDTCont(String ftDTCont) {
        this.ftDTCont = ftDTCont;
    }

    public void setHdDTCont(String hdDTCont) {
        this.hdDTCont = hdDTCont;
    }

    public void setInitExpMap(Map initExpMap) {
        this.initExpMap = initExpMap;
    }

    public void setInsColInfoMap(Map insColInfoMap) {
        this.insColInfoMap = insColInfoMap;
    }

    /**
     * Stores the list reference without copying; insColList and insColInfoMap are set separately,
     * and nothing here keeps their contents in step.
     */
    public void setInsColList(List insColList) {
        this.insColList = insColList;
    }

    public void setInsExpOpList(List insExpOpList) {
        this.insExpOpList = insExpOpList;
    }

    public void setInsFrmTagMap(Map insFrmTagMap) {
        this.insFrmTagMap = insFrmTagMap;
    }

    public void setInsJsCssList(List insJsCssList) {
        this.insJsCssList = insJsCssList;
    }

    public void setInsRes(ST_INSRES insRes) {
        this.insRes = insRes;
    }

    public void setInsSvrCheckList(List insSvrCheckList) {
        this.insSvrCheckList = insSvrCheckList;
    }

    public void setInsTabPageList(List insTabPageList) {
        this.insTabPageList = insTabPageList;
    }

    public void setInsertID(String insertID) {
        this.insertID = insertID;
    }

    public void setMainFuncList(List mainFuncList) {
        this.mainFuncList = mainFuncList;
    }

    public void setNewRowEvent(String newRowEvent) {
        this.newRowEvent = newRowEvent;
    }

    public void setOnLoadEvent(String onLoadEvent) {
        this.onLoadEvent = onLoadEvent;
    }

    public void setOnSubmitEvent(String onSubmitEvent) {
        this.onSubmitEvent = onSubmitEvent;
    }

    public void setPerLinkOpList(List perLinkOpList) {
        this.perLinkOpList = perLinkOpList;
    }

    /**
     * Stores the caller's array as is; a null or empty array is accepted without checks.
     */
    public void setSaveExpArr(String[] saveExpArr) {
        this.saveExpArr = saveExpArr;
    }

    public void setSubSys(String subSys) {
        this.subSys = subSys;
    }

    public void setTblName(String tblName) {
        this.tblName = tblName;
    }

    public void setToolBarFuncList(List toolBarFuncList) {
        this.toolBarFuncList = toolBarFuncList;
    }

    public void setTopMenuFuncList(List topMenuFuncList) {
        this.topMenuFuncList = topMenuFuncList;
    }

    public void setUseUserBusiMethod(boolean useUserBusiMethod) {
        this.useUserBusiMethod = useUserBusiMethod;
    }
}
