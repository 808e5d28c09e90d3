/*
 * Row bean for the SQL log settings table, with one row per pair of SUBSYS and TBLNAME. Each row
 * names the key columns and their types, plus an Integer ISLOG that says whether that table is
 * logged.
 */
package charisma.sysmng.log.tblbean;

import charisma.sys.db.TableBean;

import java.io.Serializable;

/**
 * SQL日志设置表
 *
 */
public class ST_SQLLOGSET extends TableBean implements Serializable {

    public ST_SQLLOGSET() {
    }

    public String keyProps() {
        return "SUBSYS,TBLNAME";
    }

    /**
     * 子系统标识
     */
    public String SUBSYS = null;

    /**
     * 表名
     */
    public String TBLNAME = null;

    /**
     * 关键字字段
     */
    public String KEYCOLS = null;

    /**
     * 关键字类型
     */
    public String KEYCOLTYPE = null;

    /**
     * 是否记录日志
     */
    public Integer ISLOG = null;

    /**
     * 备注
     */
    public String REMARK = null;

}
