/*
 * Serializable holder that passes one sub-resource's operation data to a business method. It
 * carries an operation type and a subsystem, plus rows either as one object or as a list, each
 * with a matching condition object or list. ResAdminRequest fills dataObj for a master row and
 * dataList for detail rows.
 */
package charisma.dbop.bean;

import charisma.sys.bean.DataBean;
import charisma.sys.db.TableBean;

import java.io.Serializable;
import java.util.List;

/**
 * <p><b>命令层的单个数据操作数据</b> <br>
 * 组合数据维护采用指定业务方法处理时，每个子资源的操作数据以此对象传给业务方法。
 * </p>
 */
public class DBOpData extends DataBean implements Serializable {

    /** 操作(更新)方式 */
    private int dbOpType = 0;

    /** 子系统编号 */
    private String subSys = null;

    /** 数据列表，每个元素为TableBean */
    private List dataList = null;

    /** 数据对象 */
    private TableBean dataObj = null;

    /** 条件列表，每个元素为TableBean */
    private List cndList = null;

    /** 条件对象 */
    private TableBean cndObj = null;

    /**
     * 0 unless set; ResAdminRequest never sets it.
     */
    public int getDbOpType() {
        return dbOpType;
    }

    public void setDbOpType(int dbOpType) {
        this.dbOpType = dbOpType;
    }

    public String getSubSys() {
        return subSys;
    }

    public void setSubSys(String subSys) {
        this.subSys = subSys;
    }

    public List getDataList() {
        return dataList;
    }

    /**
     * The list is stored as given, not copied, so later changes by the caller show through.
     */
    public void setDataList(List dataList) {
        this.dataList = dataList;
    }

    public TableBean getDataObj() {
        return dataObj;
    }

    public void setDataObj(TableBean dataObj) {
        this.dataObj = dataObj;
    }

    public List getCndList() {
        return cndList;
    }

    public void setCndList(List cndList) {
        this.cndList = cndList;
    }

    public TableBean getCndObj() {
        return cndObj;
    }

    public void setCndObj(TableBean cndObj) {
        this.cndObj = cndObj;
    }
}
