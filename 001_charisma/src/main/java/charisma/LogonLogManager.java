package charisma;

import charisma.sys.bean.AppSession;
import charisma.sys.bean.BusiBase;
import charisma.sys.exception.CharismaException;
import charisma.sys.util.DateUtil;
import charisma.sysmng.log.tblbean.ST_LOGONLOG;

/**
 * 用户登录日志管理
 */
public class LogonLogManager extends BusiBase {

  public LogonLogManager() {
     
  }
  
  public LogonLogManager(AppSession session){
    super(session);  
  }
  
  /**
   * 将所有的在线用户置为离线
   * @throws CharismaException
   */
  public void resetAllOnline() throws CharismaException{
    // Marks every row with ISONLINE 1 as offline. Only ISONLINE is written, matched on ISONLINE.
    ST_LOGONLOG cond = new ST_LOGONLOG();
    cond.ISONLINE = new Integer(1);
    ST_LOGONLOG update = new ST_LOGONLOG();
    update.ISONLINE = new Integer(0);
    newDBOpUtil("sysmng").update(update,cond,"ISONLINE","ISONLINE");
  }
  
  /**
   * 增加用户登录日志
   */
  public int addLogon(ST_LOGONLOG logonLog) throws CharismaException{
    // A caller-supplied LOGONTIME is kept, but ISONLINE is always forced to 1.
    if(logonLog.LOGONTIME == null)
      logonLog.LOGONTIME = DateUtil.getCurTimestamp();
    logonLog.ISONLINE = new Integer(1);  
    
    return newDBOpUtil("sysmng").insert(logonLog);
  }
  
  /**
   * Closes only rows still online for this user and session. Once ISONLINE is set to 0, a repeated
   * call matches nothing.
   */
  public void logout(String userID,String sessionID) throws CharismaException{
    ST_LOGONLOG cond = new ST_LOGONLOG();
    cond.USERID = userID;
    cond.ISONLINE = new Integer(1);
    cond.SESSIONID = sessionID;
    
    ST_LOGONLOG update = new ST_LOGONLOG();
    update.LOGOUTTIME = DateUtil.getCurTimestamp();
    update.ISONLINE = new Integer(0);
    newDBOpUtil("sysmng").update(update,cond,
                                 "LOGOUTTIME,ISONLINE",
                                 "USERID,ISONLINE,SESSIONID");                                           
  }  
}
