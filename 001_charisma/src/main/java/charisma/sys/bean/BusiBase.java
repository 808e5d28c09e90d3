/*
 * Base class for business logic. To TranBase it adds a factory that builds a DBOpUtil bound to the
 * inherited transaction environment and to the session.
 */
package charisma.sys.bean;

import charisma.sys.db.DBOpUtil;
import charisma.sys.db.TranBase;

/*******************************************************************************
 * 
 * 业务处理基类
 * 
 * 基类包含会话对象和DB事务环境以及DBOpUtil创建方法. 业务处理基类可以从会话对象中取相关会话参数, 或对会话对象进行扩展等
 * 
 ******************************************************************************/
public class BusiBase extends TranBase {
    public BusiBase() {
        super();
    }

    public BusiBase(AppSession appSession) {
        super(appSession);
    }

    /**
     * Each call returns a new DBOpUtil for the named table, which shares this object's tranEnv and
     * the session from getAppSession.
     */
    protected DBOpUtil newDBOpUtil(String tableName) {
        return new DBOpUtil(this.tranEnv, tableName, this.getAppSession());
    }
}
