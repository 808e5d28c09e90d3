/*
 * Describes one header row of a report grid, found by HDROWID within a report; ROWNO gives its
 * place in the header and TRSTYLE its row style.
 */
package charisma.report.tblbean.summaryrep;

import charisma.sys.db.TableBean;

import java.io.Serializable;

/**
 * 报表表头行配置表
 * 
 */
public class ST_SRGRIDHD extends TableBean implements Serializable {
    /**
     * HDROWID, not ROWNO, is in the key, so rows can be reordered without rekeying.
     */
    public String keyProps() {
        return "SUBSYS,REPID,HDROWID";
    }

    /** 子系统标识 */
    public String SUBSYS = null;

    /** 报表标识 */
    public Integer REPID = null;

    /** 表头内行标识 */
    public Integer HDROWID = null;

    /** 表头内位置 */
    public Integer ROWNO = null;

    /** table row风格样式 */
    public String TRSTYLE = null;

    /** 备注 */
    public String REMARK = null;
}
