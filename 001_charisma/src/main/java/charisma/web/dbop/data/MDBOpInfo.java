/*
 * Describes one multi-step database operation function as a plain bean. It holds the function's
 * identity, its result object, nested sub-results, a list of database operation results, and the
 * names of initial input parameters. It also holds form template text, script and event strings,
 * and menu and toolbar function lists. All fields start null or false, each setter stores its
 * argument unchanged, and each getter returns the reference last set.
 */
package charisma.web.dbop.data;

import charisma.dbop.tblbean.mdbop.ST_MDBOPRES;
import charisma.sys.bean.DataBean;

import java.io.Serializable;
import java.util.List;

/**
 * Because the class is Serializable, the lists and result object held here must contain
 * serializable values for Java serialization of an instance to succeed.
 */
public class MDBOpInfo extends DataBean implements Serializable {
    /**
     * Starts null and is set only through setSubSys.
     */
    private String subSys=null;
    /**
     * 功能标识
    */
    private String mdbopID=null;
    /**
     * 对应的操作结果
    */
    private ST_MDBOPRES mdbopRes=null;
    /**
     * 输入结果内嵌的子结果
    */
    private List subResList=null;
    /**
     * 数据库操作结果列表。
    */
    private List dbOpResList=null;
    /**
     * 初始输入参数名称数组列表。
    */
    private String[] initParamNames=null;

    /**
     * 功能的Javascript/Css
    */
    private List mdbopJsCssList=null;
    /**
     * 表单的onLoad事件。
    */
    private String onLoadEvent=null;
    /**
     * 表单的onSubmit事件。
     */
    private String onSubmitEvent=null;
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
     * A primitive defaulting to false; it is written only by setAllUpdate and read only by
     * isAllUpdate.
     */
    private boolean allUpdate=false;

    public String getBodyDTCont() {
        return bodyDTCont;
    }

    public List getDbOpResList() {
        return dbOpResList;
    }

    public String getFtDTCont() {
        return ftDTCont;
    }

    public String getHdDTCont() {
        return hdDTCont;
    }

    /**
     * Returns the stored array itself, so a caller that edits its elements changes the parameter
     * names seen by later readers.
     */
    public String[] getInitParamNames() {
        return initParamNames;
    }

    /**
     * The accessor names spell MDBOp in capitals while the field is mdbopID. Under JavaBeans
     * naming, a property looked up from these methods is MDBOpID, because names whose first two
     * letters are capitals are not decapitalised.
     */
    public String getMDBOpID() {
        return mdbopID;
    }

    public List getMDBOpJsCssList() {
        return mdbopJsCssList;
    }

    public ST_MDBOPRES getMDBOpRes() {
        return mdbopRes;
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
     * Null until setSubResList is called; subResList and dbOpResList are set independently, with
     * no link kept between them here.
     */
    public List getSubResList() {
        return subResList;
    }

    public String getSubSys() {
        return subSys;
    }

    public List getToolBarFuncList() {
        return toolBarFuncList;
    }

    public List getTopMenuFuncList() {
        return topMenuFuncList;
    }

    public boolean isAllUpdate() {
        return allUpdate;
    }

    public void setAllUpdate(boolean allUpdate) {
        this.allUpdate = allUpdate;
    }

    public void setBodyDTCont(String bodyDTCont) {
        this.bodyDTCont = bodyDTCont;
    }

    public void setDbOpResList(List dbOpResList) {
        this.dbOpResList = dbOpResList;
    }

    public void setFtDTCont(String ftDTCont) {
        this.ftDTCont = ftDTCont;
    }

    public void setHdDTCont(String hdDTCont) {
        this.hdDTCont = hdDTCont;
    }

    public void setInitParamNames(String[] initParamNames) {
        this.initParamNames = initParamNames;
    }

    public void setMDBOpID(String mdbopID) {
        this.mdbopID = mdbopID;
    }

    public void setMDBOpJsCssList(List mdbopJsCssList) {
        this.mdbopJsCssList = mdbopJsCssList;
    }

    /**
     * Stores the result object reference; passing null is accepted and makes getMDBOpRes return
     * null.
     */
    public void setMDBOpRes(ST_MDBOPRES mdbopRes) {
        this.mdbopRes = mdbopRes;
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

    public void setSubResList(List subResList) {
        this.subResList = subResList;
    }

    public void setSubSys(String subSys) {
        this.subSys = subSys;
    }

    public void setToolBarFuncList(List toolBarFuncList) {
        this.toolBarFuncList = toolBarFuncList;
    }

    public void setTopMenuFuncList(List topMenuFuncList) {
        this.topMenuFuncList = topMenuFuncList;
    }
}
