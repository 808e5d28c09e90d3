/*
 * Carries call context between business objects: the current user id, a named-parameter map that
 * is created on first use, and an optional database transaction handle. getParam returns null
 * until setParam has created the map.
 */
package charisma.sys.bean;

import charisma.sys.db.DBMng;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/*******************************************************************************
 * 
 * 应用会话对象
 * 
 * 包含应用会话对象参数,包括当前用户会话ID。当前应用环境会话id DB事务环境
 * 方便会话传递和会话对象扩展等
 * 
 ******************************************************************************/
public class AppSession implements Serializable {
    private String curUserID; // 当前用户ID

    private Map params; // 应用数据参数集合

    private DBMng tranEnv; // DB事务环境

    /**
     * With no user given, the id defaults to "-1".
     */
    public AppSession() {
        this.curUserID = "-1";
        this.params = null;
        this.tranEnv = null;
    }

    /**
     * 构造函数
     * 
     * @param strCurUserID 当前用户ID
     */
    public AppSession(String strCurUserID) {
        this.curUserID = strCurUserID;
        this.params = null;
        this.tranEnv = null;
    }

    /**
     * The copy shares this session's params map once that map exists, so a later setParam on
     * either session is seen by both. The transaction handle is not copied and stays null.
     */
    public AppSession cloneAppSession() {
        AppSession appSession = new AppSession();

        appSession.curUserID = this.curUserID;
        appSession.params = this.params;

        return appSession;

    }

    public String getCurUserID() {
        return this.curUserID;
    }

    /**
     * Returns null both when the map was never created and when the name is absent.
     */
    public Object getParam(String name) {
        if (this.params == null)
            return null;

        return this.params.get(name);
    }

    public DBMng getTranEnv() {
        return this.tranEnv;
    }

    public void setCurUserID(String strCurUserID) {
        this.curUserID = strCurUserID;
    }

    /**
     * Creates the map on first use, so a session that never sets a parameter holds none.
     */
    public void setParam(String name, Object value) {
        if (this.params == null)
            this.params = new HashMap();

        this.params.put(name, value);
    }

    public void setTranEnv(DBMng tranEnv) {
        this.tranEnv = tranEnv;
    }

}
