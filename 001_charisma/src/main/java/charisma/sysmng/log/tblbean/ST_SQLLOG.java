/*
 * Row bean for the SQL log table, with one row per logged change keyed by LOGID. It records the
 * user, the time, the subsystem and table, and the operation type as an Integer. It also records
 * the key column types and key values as strings, the source SQL and the changed content.
 */
package charisma.sysmng.log.tblbean;

import charisma.sys.db.TableBean;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * SQL日志表。记录对表数据的修改、删除操作
 *
 */
public class ST_SQLLOG extends TableBean implements Serializable {

    public ST_SQLLOG() {
    }

    public String keyProps() {
        return "LOGID";
    }

    /**
     * 日志编号
     */
    public Long LOGID = null;

    /**
     * 用户标识
     */
    public String USERID = null;

    /**
     * 发生时间
     */
    public Timestamp LOGDATE = null;

    /**
     * 子系统标识
     */
    public String SUBSYS = null;

    /**
     * 表名
     */
    public String TBLNAME = null;

    /**
     * 操作类型
     */
    public Integer SQLTYPE = null;
    
    /**
     * 关键字类型
     */
    public String KEYCOLTYPE = null;

    /**
     * 关键字值
     */
    public String KEYVALS = null;

    /**
     * 源数据SQL
     */
    public String LOGSQL = null;

    /**
     * 修改内容
     */
    public String UPDCONT = null;

}
