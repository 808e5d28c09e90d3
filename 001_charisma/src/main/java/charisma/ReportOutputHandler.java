package charisma;

import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;

import javax.servlet.http.HttpServletRequest;

/**
 * 报表输出类，藉于该类开发者可将报表内容输出到其他用处。
 *  
 */
public class ReportOutputHandler implements lIIIIIIllIIIIIlI
{
  private AppSession session = null;     
  private HttpServletRequest request = null;
  private int outputType = 1;
  private String lastKey = null;

  /**
   * 构造函数
   * 
   * @param request HttpServletRequest 对象
   * @param session Session对象
   */
  public ReportOutputHandler(HttpServletRequest request, AppSession session)
  {
    this.request = request;
    this.session = session;
  }

  /**
   * 获得自定义列设置后的报表记录键值，缺省时为null
   */
  public String _$$4()
  {
    return lastKey;
  }

  /**
   * 获得输出内容
   * 
   * @return 输出内容字符串
   */
  public String output() throws CharismaException
  {
    IIllllIIIlIIIIII provider = new IIllllIIIlIIIIII(session);
    lIllllIIIIIIIlIl holder 
        = new lIllllIIIIIIIlIl(session);
    holder._$1(new QuickModuleBean(session).listQuickMods(session.getCurUserID()));

    llIlIllIllIIIIll reportOutput = new llIlIllIllIIIIll(request,
        false, provider, holder, session.getCurUserID(), session);

    reportOutput._$1(true);
    reportOutput.setOutputType(outputType);
    reportOutput._$3(true);
    reportOutput._$2(false);
    String text = reportOutput.output();
    lastKey = reportOutput._$2();
    return text;
  }

  /*** 设置输出类型 */
  public void setOutputType(int outputType)
  {
    this.outputType = outputType;
  }
}
