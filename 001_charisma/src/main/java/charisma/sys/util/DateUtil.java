/*
 * Gets the current date from SysUtilManager.getSysDate under a system-user session, not from the
 * local clock.
 */
package charisma.sys.util;

import charisma.core.model.SysUtilManager;
import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;

import java.sql.Timestamp;
import java.util.Date;

public class DateUtil 
{
    private DateUtil()
    {
        
    }
    
    public static Date getCurDate() throws CharismaException
    {
        // Each call builds a new session and manager.
        AppSession session = new AppSession( Constants.SYSSELF_USERID );
        SysUtilManager manager = new SysUtilManager( session );
        
        return manager.getSysDate();
    }
    
    public static Timestamp getCurTimestamp() throws CharismaException 
    {
        // The millisecond value carries over unchanged, and a CharismaException from getCurDate
        // propagates.
        return new Timestamp( getCurDate().getTime() );
    }
}
