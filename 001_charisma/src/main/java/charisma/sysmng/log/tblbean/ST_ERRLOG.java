/*
 * Row bean for the error log table, with one row per recorded error keyed only by LOGID. It holds
 * the user, the error time as a java.util.Date, the error type, the message and the details.
 */
package charisma.sysmng.log.tblbean;

import charisma.sys.db.TableBean;

import java.io.Serializable;
import java.util.Date;

/**
 * 错误日志表。记录系统运行时产生的错误信息
 *
 */
public class ST_ERRLOG extends TableBean implements Serializable {

    public ST_ERRLOG() {
    }

    public String keyProps() {
        return "LOGID";
    }

    /**
     * 记录编号
     */
    public Long LOGID = null;

    /**
     * 用户标识
     */
    public String USERID = null;

    /**
     * 错误时间
     */
    public Date ERRTIME = null;

    /**
     * 错误类型
     */
    public String ERRTYPE = null;

    /**
     * 错误消息
     */
    public String ERRINFO = null;

    /**
     * 明细
     */
    public String DETAIL = null;

}
