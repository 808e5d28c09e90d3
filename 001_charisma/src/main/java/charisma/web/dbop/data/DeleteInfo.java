/*
 * Holds the settings of one delete function as a plain bean. These settings are the function and
 * table identity, the primary key columns, the delete result object, and lists of checks,
 * follow-up statements and link operations. Every field starts as null or false and changes only
 * through its setter. Each getter returns exactly the reference last stored, so callers must set a
 * value before reading it or handle null. Nothing is checked or copied, so lists and arrays passed
 * in stay shared with the caller.
 */
package charisma.web.dbop.data;

import charisma.dbop.tblbean.delete.ST_DELRES;
import charisma.sys.bean.DataBean;

import java.io.Serializable;
import java.util.List;

/**
 * Because the class is Serializable, every non-transient field, including list elements and the
 * result object, must hold serializable values for Java serialization of an instance to succeed.
 */
public class DeleteInfo extends DataBean implements Serializable {
    /**
     * Starts null like every other field, and no method derives it from the others, so it must be
     * set on its own.
     */
    private String subSys=null;
    /**
     * 删除功能标识
    */
    private String deleteID=null;
    /**
     * 表名
     */
    private String tblName=null;
    /**
     * 对应的删除结果
    */
    private ST_DELRES delRes=null;
    /**
     * 是否使用用户提供的业务方法实现。
    */
    private boolean useUserBusiMethod=false;
    /**
     * 主键字段列表。
     */
    private String[] pkColArr=null;
    /**
     * 删除涉及的列信息列表，每个元素是DynaBean类型。
    */
    private List colInfoList=null;
    /**
     * 删除后要执行的SQL语句数组列表，每个元素是DynaBean类型。
    */
    private List delExpOpList=null;
    /**
     * 每条记录删除后要进行的超链接操作。
    */
    private List perLinkOpList=null;
    /**
     * 所有记录删除后要进行的超链接操作。
    */
    private List allLinkOpList=null;
    /**
     * 若使用用户定义的业务方法，则此属性记录了要执行检查的方法名及其参数名，
     * 每个元素是DynaBean类型。
    */
    private List delSvrCheckList=null;

    public List getAllLinkOpList() {
        return allLinkOpList;
    }

    public List getColInfoList() {
        return colInfoList;
    }

    public List getDelExpOpList() {
        return delExpOpList;
    }

    public ST_DELRES getDelRes() {
        return delRes;
    }

    public List getDelSvrCheckList() {
        return delSvrCheckList;
    }

    public String getDeleteID() {
        return deleteID;
    }

    public List getPerLinkOpList() {
        return perLinkOpList;
    }

    /**
     * Returns the same array that setPkColArr stored, so writing to its elements changes the key
     * list held here.
     */
    public String[] getPkColArr() {
        return pkColArr;
    }

    public String getSubSys() {
        return subSys;
    }

    public String getTblName() {
        return tblName;
    }

    /**
     * A primitive initialised to false, so it reads false until setUseUserBusiMethod(true) is
     * called.
     */
    public boolean isUseUserBusiMethod() {
        return useUserBusiMethod;
    }

    public void setAllLinkOpList(List allLinkOpList) {
        this.allLinkOpList = allLinkOpList;
    }

    public void setColInfoList(List colInfoList) {
        this.colInfoList = colInfoList;
    }

    public void setDelExpOpList(List delExpOpList) {
        this.delExpOpList = delExpOpList;
    }

    public void setDelRes(ST_DELRES delRes) {
        this.delRes = delRes;
    }

    public void setDelSvrCheckList(List delSvrCheckList) {
        this.delSvrCheckList = delSvrCheckList;
    }

    public void setDeleteID(String deleteID) {
        this.deleteID = deleteID;
    }

    public void setPerLinkOpList(List perLinkOpList) {
        this.perLinkOpList = perLinkOpList;
    }

    public void setPkColArr(String[] pkColArr) {
        this.pkColArr = pkColArr;
    }

    public void setSubSys(String subSys) {
        this.subSys = subSys;
    }

    public void setTblName(String tblName) {
        this.tblName = tblName;
    }

    public void setUseUserBusiMethod(boolean useUserBusiMethod) {
        this.useUserBusiMethod = useUserBusiMethod;
    }
}
