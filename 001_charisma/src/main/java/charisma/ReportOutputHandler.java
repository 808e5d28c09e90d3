/*
 * Renders the category and module subtree for the current user. A CategoryTreeBuilder and a
 * ModuleItemBuilder, primed with the user's quick modules, are passed to CatModSubTreeRender with
 * text links and blank-field filtering on, and its output is returned. getInitJsTags returns what
 * the renderer reported during the last output() call.
 */
package charisma;

import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;

import javax.servlet.http.HttpServletRequest;

/**
 * 报表输出类，藉于该类开发者可将报表内容输出到其他用处。
 *  
 */
public class ReportOutputHandler implements SubTreeUI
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
  public String getInitJsTags()
  {
    // Null until output() has run, and after that it reflects only the most recent call.
    return lastKey;
  }

  /**
   * 获得输出内容
   * 
   * @return 输出内容字符串
   */
  public String output() throws CharismaException
  {
    CategoryTreeBuilder provider = new CategoryTreeBuilder(session);
    ModuleItemBuilder holder 
        = new ModuleItemBuilder(session);
    holder.setQuickModules(new QuickModuleBean(session).listQuickMods(session.getCurUserID()));

    CatModSubTreeRender reportOutput = new CatModSubTreeRender(request,
        false, provider, holder, session.getCurUserID(), session);

    reportOutput.setUseTextLink(true);
    // setOutputType must be called before output() to reach the renderer.
    reportOutput.setOutputType(outputType);
    reportOutput.setFilterBlankFld(true);
    reportOutput.setFilterTopMenu(false);
    String text = reportOutput.output();
    // Read after output() so the value matches the text just produced.
    lastKey = reportOutput.getInitJsTags();
    return text;
  }

  /*** 设置输出类型 */
  public void setOutputType(int outputType)
  {
    this.outputType = outputType;
  }
}
