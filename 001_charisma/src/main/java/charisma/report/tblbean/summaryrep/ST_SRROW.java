/*
 * Describes one body row of a report: its position SRROWNO, item text, grade, value expression,
 * height and style. SRROWID links the row to the body-cell bean.
 */
package charisma.report.tblbean.summaryrep;

import charisma.sys.db.TableBean;

import java.io.Serializable;

/**
 * 固定报表行配置表
 * 
 */
public class ST_SRROW extends TableBean implements Serializable {
    /**
     * The key is subsystem, report and row id, matching the column key so that a body cell is
     * found by the pair of ids.
     */
    public String keyProps() {
        return "SUBSYS,REPID,SRROWID";
    }

    /** 子系统编号 */
    public String SUBSYS = null;

    /** 报表编号 */
    public Integer REPID = null;

    /** 所在行表格内标识 */
    public String SRROWID = null;

    /** 所在行表格内位置 */
    public Integer SRROWNO = null;

    /** 项目描述 */
    public String ITEMDESC = null;

    /** 等级 */
    public Integer ITEMGRADE = null;

    /** 行取值表达式 */
    public String ROWVALEXP = null;

    /** 行高 */
    public String ROWHEIGHT = null;

    /** table row风格 */
    public String TRSTYLE = null;

    /** 备注 */
    public String REMARK = null;

}
