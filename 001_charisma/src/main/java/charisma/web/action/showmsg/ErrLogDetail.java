/*
 * Loads the stored message of one error-log entry, chosen by the required numeric logID parameter,
 * and returns it as the action message of the result.
 */
package charisma.web.action.showmsg;

import charisma.ErrLogManager;
import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.web.mvc.AbstractAction;
import charisma.web.mvc.ActionResult;
import charisma.web.util.RequestUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ErrLogDetail extends AbstractAction
{
  public ActionResult perform(HttpServletRequest request, HttpServletResponse response, AppSession session) throws CharismaException
  {
    String logIDParam = RequestUtil.getParamValue(request, "logID");
    if(logIDParam == null)
    {
      throw new CharismaException(5, "request中必须提供参数logID!");
    }
    // A non-numeric logID makes Long.valueOf throw NumberFormatException, not the
    // CharismaException thrown above.
    long logID = Long.valueOf(logIDParam).longValue();
    
    String errMsg = (new ErrLogManager(session)).getErrLogMessage(logID);
    ActionResult ar = new ActionResult();
    ar.setActMessage(errMsg);
    
    return ar;
  }
}
