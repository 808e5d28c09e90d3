/*
 * Base class for business classes. It holds the caller's AppSession, a user ID and the DBMng used
 * for database work. setTranEnv keeps the current DBMng instead of the new one while the current
 * one is in a transaction whose xid equals the new one's.
 */
package charisma.sys.db;

import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;

/**
 * 所有的业务类继承于此类，该类有3个变量：appSession、curUserID、tranEnv，
 * 以及相应的Set方法完成对相关变量的设置
 */
public class TranBase{
  /**
   * "-1" is the ID used when no session has supplied one.
   */
  protected String curUserID = "-1";
  private AppSession appSession = null;
  protected DBMng tranEnv = null;

	public TranBase(){
	}

  public TranBase(AppSession appSession){
  	this.appSession = appSession;
		this.curUserID = appSession.getCurUserID();
  }
  
	public AppSession getAppSession() {
    if (appSession!=null) return this.appSession;
    // With no session set, each call returns a fresh AppSession that is not stored.
    return new AppSession();
  }
  public String getCurUserID() {
    // This reads the session, not the curUserID field, so setCurUserID does not change what it
    // returns.
    if (appSession==null) return "-1";
    return appSession.getCurUserID();
  }
  public void setAppSession(AppSession appSession) {
    if (appSession==null) return;
    this.appSession = appSession;
    this.curUserID = appSession.getCurUserID();
  }
  public void setCurUserID(String curUserID){
    if (curUserID==null) return;
  	this.curUserID = curUserID;
  }
  public void setTranEnv(DBMng tranEnv) throws CharismaException {
    //当前环境仍处于同一事务中时保留当前环境
    if (this.tranEnv!=null){
    	Long xid = this.tranEnv.getXid();
    	if (this.tranEnv.isInTran()&&xid!=null&&xid.equals(tranEnv.getXid())) return;	
    }
    this.tranEnv = tranEnv;
  }
}
