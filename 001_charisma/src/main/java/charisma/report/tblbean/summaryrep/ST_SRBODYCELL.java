/*
 * Bean for one computed cell of a report body; each record ties the formula in VALEXP to one row
 * and column of a report within a subsystem.
 */
package charisma.report.tblbean.summaryrep;

import charisma.sys.db.TableBean;

import java.io.Serializable;

/**
 * 固定报表体计算单元表
 * 
 */
public class ST_SRBODYCELL extends TableBean implements Serializable {
    /**
     * Lists the fields that form the key, so each row and column pair of a report holds at most
     * one formula.
     */
    public String keyProps() {
        return "SUBSYS,REPID,SRROWID,SRCOLID";
    }

    /** 子系统编号 */
    public String SUBSYS = null;

    /** 报表标识 */
    public Integer REPID = null;

    /** 所在行表格内标识 */
    public String SRROWID = null;

    /** 所在列表格内标识 */
    public String SRCOLID = null;

    /** 计算单元公式 */
    public String VALEXP = null;

    /** 备注 */
    public String REMARK = null;

}
