/*
 * Holds the settings of one update function as a plain bean. It stores the function and table
 * identity and separate column name arrays for updated, original-value, displayed, key and query
 * columns. It also holds the update result object, form template text, script and event strings,
 * menu and toolbar function lists, and what runs after rows are updated. All fields start null or
 * false, each setter stores its argument unchanged, and each getter returns the same reference. No
 * field is validated or derived from another.
 */
package charisma.web.dbop.data;

import charisma.dbop.tblbean.update.ST_UPDRES;
import charisma.sys.bean.DataBean;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Because the class is Serializable, the maps, lists and result object held here must contain
 * serializable values for Java serialization of an instance to succeed.
 */
public class UpdateInfo extends DataBean implements Serializable {
    /**
     * Starts null and is set only through setSubSys.
     */
    private String subSys=null;
    /**
     * 更新功能标识
    */
    private String updateID=null;
    /**
     * 表名
     */
    private String tblName=null;
    /**
     * 首先使用DataMethod进行输入表单的构造和响应。
     */
    private boolean useDataMethod=false;
    /**
     * 更新字段名列表数组。
    */
    private String[] updColArr=null;
    /**
     * 更新原始值列名数组。
    */
    private String[] origColArr=null;
    /**
     * 显示字段名列表数组。
    */
    private String[] dispColArr=null;
    /**
     * 主键字段名列表数组。
    */
    private String[] pkColArr=null;
    /**
     * 查询字段名列表数组。
    */
    private String[] queryColArr=null;
    /**
     * 对应的更新结果
    */
    private ST_UPDRES updRes=null;
    /**
     * 是否使用用户提供的业务方法实现。
    */
    private boolean useUserBusiMethod=false;
    /**
     * 更新涉及的列信息列表，每个元素是DynaBean类型。
    */
    private List colInfoList=null;
    /**
     * 更新经过HTML转义后的表单参数。
    */
    private Map updFrmTagMap=null;
    /**
     * 顶部菜单功能列表。
    */
    private List topMenuFuncList=null;
    /**
     * Null until setToolBarFuncList is called; the list is stored and returned by reference.
     */
    private List toolBarFuncList=null;
    /**
     * Null until setMainFuncList is called; the list is stored and returned by reference.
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
     * 更新表单HTML模板成批处理的情形下，表体DataBean文本。
    */
    private String batchDTcont=null;
    /**
     * 更新字段信息映射。
    */
    private Map updColInfoMap=null;
    /**
     * 保存前的表达式
    */
    private String[] saveExpArr=null;
    /**
     * 更新功能的Javascript/Css
    */
    private List updJsCssList=null;
    /**
     * 更新表单的onSubmit事件。
    */
    private String onSubmitEvent=null;
    /**
     * 更新表单的onLoad事件。
    */
    private String onLoadEvent=null;
    /**
     * 若使用用户定义的业务方法，则此属性记录了要执行检查的方法名及其参数名，
     * 每个元素是DynaBean类型。
    */
    private List updSvrCheckList=null;
    /**
     * 更新后要执行的SQL语句数组列表，每个元素是DynaBean类型。
    */
    private List updExpOpList=null;
    /**
     * 每条记录更新后要进行的超链接操作。
    */
    private List perLinkOpList=null;
    /**
     * 所有记录更新后要进行的超链接操作。
    */
    private List allLinkOpList=null;
    /**
     * 更新分Tab页显示的字段信息。
    */
    private List updTabPageList=null;

    public List getAllLinkOpList() {
        return allLinkOpList;
    }

    public String getBatchDTcont() {
        return batchDTcont;
    }

    public String getBodyDTCont() {
        return bodyDTCont;
    }

    public List getColInfoList() {
        return colInfoList;
    }

    public String[] getDispColArr() {
        return dispColArr;
    }

    public String getFtDTCont() {
        return ftDTCont;
    }

    public String getHdDTCont() {
        return hdDTCont;
    }

    public List getMainFuncList() {
        return mainFuncList;
    }

    public String getOnLoadEvent() {
        return onLoadEvent;
    }

    public String getOnSubmitEvent() {
        return onSubmitEvent;
    }

    /**
     * Nothing here ties the length or order of origColArr to updColArr, so any pairing between the
     * two arrays is up to the code that fills both.
     */
    public String[] getOrigColArr() {
        return origColArr;
    }

    public List getPerLinkOpList() {
        return perLinkOpList;
    }

    /**
     * Returns the stored array itself; element writes by a caller change the key columns held
     * here.
     */
    public String[] getPkColArr() {
        return pkColArr;
    }

    public String[] getQueryColArr() {
        return queryColArr;
    }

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

    public String[] getUpdColArr() {
        return updColArr;
    }

    /**
     * Returns the map last stored by setUpdColInfoMap. It is kept apart from updColArr, and this
     * class does not check that their column names match.
     */
    public Map getUpdColInfoMap() {
        return updColInfoMap;
    }

    public List getUpdExpOpList() {
        return updExpOpList;
    }

    /**
     * Returns the map as stored; this class does no escaping itself.
     */
    public Map getUpdFrmTagMap() {
        return updFrmTagMap;
    }

    public List getUpdJsCssList() {
        return updJsCssList;
    }

    public ST_UPDRES getUpdRes() {
        return updRes;
    }

    public List getUpdSvrCheckList() {
        return updSvrCheckList;
    }

    public List getUpdTabPageList() {
        return updTabPageList;
    }

    public String getUpdateID() {
        return updateID;
    }

    /**
     * Independent of useUserBusiMethod. Both start false, and both may be true at once because
     * neither setter touches the other flag.
     */
    public boolean isUseDataMethod() {
        return useDataMethod;
    }

    public boolean isUseUserBusiMethod() {
        return useUserBusiMethod;
    }

    public void setAllLinkOpList(List allLinkOpList) {
        this.allLinkOpList = allLinkOpList;
    }

    /**
     * The setter name here matches getBatchDTcont, so both methods use the same property name for
     * batchDTcont.
     */
    public void setBatchDTcont(String batchDTcont) {
        this.batchDTcont = batchDTcont;
    }

    public void setBodyDTCont(String bodyDTCont) {
        this.bodyDTCont = bodyDTCont;
    }

    public void setColInfoList(List colInfoList) {
        this.colInfoList = colInfoList;
    }

    public void setDispColArr(String[] dispColArr) {
        this.dispColArr = dispColArr;
    }

    public void setFtDTCont(String ftDTCont) {
        this.ftDTCont = ftDTCont;
    }

    public void setHdDTCont(String hdDTCont) {
        this.hdDTCont = hdDTCont;
    }

    public void setMainFuncList(List mainFuncList) {
        this.mainFuncList = mainFuncList;
    }

    public void setOnLoadEvent(String onLoadEvent) {
        this.onLoadEvent = onLoadEvent;
    }

    public void setOnSubmitEvent(String onSubmitEvent) {
        this.onSubmitEvent = onSubmitEvent;
    }

    public void setOrigColArr(String[] origColArr) {
        this.origColArr = origColArr;
    }

    public void setPerLinkOpList(List perLinkOpList) {
        this.perLinkOpList = perLinkOpList;
    }

    public void setPkColArr(String[] pkColArr) {
        this.pkColArr = pkColArr;
    }

    /**
     * Stores the caller's array without copying; a null or empty array is accepted.
     */
    public void setQueryColArr(String[] queryColArr) {
        this.queryColArr = queryColArr;
    }

    /**
     * Stores the array reference, so later edits by the caller show through getSaveExpArr.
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

    public void setUpdColArr(String[] updColArr) {
        this.updColArr = updColArr;
    }

    public void setUpdColInfoMap(Map updColInfoMap) {
        this.updColInfoMap = updColInfoMap;
    }

    public void setUpdExpOpList(List updExpOpList) {
        this.updExpOpList = updExpOpList;
    }

    public void setUpdFrmTagMap(Map updFrmTagMap) {
        this.updFrmTagMap = updFrmTagMap;
    }

    public void setUpdJsCssList(List updJsCssList) {
        this.updJsCssList = updJsCssList;
    }

    /**
     * Stores the result object reference; null is accepted and makes getUpdRes return null.
     */
    public void setUpdRes(ST_UPDRES updRes) {
        this.updRes = updRes;
    }

    public void setUpdSvrCheckList(List updSvrCheckList) {
        this.updSvrCheckList = updSvrCheckList;
    }

    public void setUpdTabPageList(List updTabPageList) {
        this.updTabPageList = updTabPageList;
    }

    public void setUpdateID(String updateID) {
        this.updateID = updateID;
    }

    /**
     * Sets only this flag; useUserBusiMethod keeps whatever value it had.
     */
    public void setUseDataMethod(boolean useDataMethod) {
        this.useDataMethod = useDataMethod;
    }

    public void setUseUserBusiMethod(boolean useUserBusiMethod) {
        this.useUserBusiMethod = useUserBusiMethod;
    }
}
