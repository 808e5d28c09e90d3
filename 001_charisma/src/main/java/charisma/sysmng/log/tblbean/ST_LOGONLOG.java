/*
 * Row bean for the logon log table, keyed by USERID and LOGONTIME together, so one user has one
 * row per logon instant. Times are java.sql.Timestamp, ISONLINE is an Integer flag, and LOGOUTTIME
 * stays null until it is set.
 */
package charisma.sysmng.log.tblbean;

import charisma.sys.db.TableBean;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * 登录日志表。记录用户登录、退出信息
 *
 */
public class ST_LOGONLOG extends TableBean implements Serializable {

    public ST_LOGONLOG() {
    }

    public String keyProps() {
        return "USERID,LOGONTIME";
    }
    /**
     * 用户标识
     */
    public String USERID = null;

    /**
     * 登录时间
     */
    public Timestamp LOGONTIME = null;

    /**
     * 退出时间
     */
    public Timestamp LOGOUTTIME = null;

    /**
     * 会话标识
     */
    public String SESSIONID = null;

    /**
     * 是否在线中
     */
    public Integer ISONLINE = null;

    /**
     * 客户IP地址
     */
    public String IPDRESS = null;

    /**
     * 客户机名称
     */
    public String HOSTNAME = null;

}
