/*
 * Answers with the server's current time as a small XML body written straight to the response, and
 * returns an ActionResult that carries nothing.
 */
package charisma.web.action.syspub;

import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.sys.util.DateUtil;
import charisma.web.mvc.AbstractAction;
import charisma.web.mvc.ActionResult;

import java.io.PrintWriter;
import java.util.Date;

import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获取服务器当前时间Action
 * @see charisma.sys.util.DateUtil
 *
 */
public class CurSvrTimeAction extends AbstractAction
{

  /**
   * 以xml格式返回当前服务器时间
   * 
   */
  public ActionResult perform(HttpServletRequest request,
                              HttpServletResponse response, AppSession session)
    throws CharismaException
  {
    // 获取当前日期
    Date curDate = DateUtil.getCurDate();
    StringBuffer xmlStr = new StringBuffer(); 
    // getTime gives milliseconds since the epoch, so the body reads <curtime>N</curtime>, where N
    // is that count.
    xmlStr.append("<curtime>").append(curDate.getTime()).append("</curtime>");

    try
    {
      ServletResponse servletResponse = (ServletResponse)response;
      // The charset must be set before getWriter is called, or the writer would not encode with
      // UTF-8.
      servletResponse.setContentType("text/xml;charset=UTF-8");
      PrintWriter out = servletResponse.getWriter();
      out.write(xmlStr.toString());
    }
    catch (Exception e)
    {
      // Any failure in writing is wrapped as code 1 with an empty message and the original
      // exception as cause.
      throw new CharismaException(1, "", e);
    }

    // The body has already been written, so the result carries no message or redirect.
    return new ActionResult();
  }
}
