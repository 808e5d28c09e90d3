/*
 * Writes the opening form tag for a form resource record. The name, optional id, method, enctype
 * and target come straight from the record's fields. The action has its embedded expressions
 * resolved for the form's subsystem, then goes through JspUtil.handleURL. Every tag gets an
 * onkeydown handler that calls AppUtil.enterKeyDown.
 */
package charisma.web.webui.form.output;

import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.web.exp.WebExpUtil;
import charisma.web.util.JspUtil;
import charisma.web.webui.WebUI;
import charisma.webui.form.tblbean.ST_FORMRES;

import javax.servlet.http.HttpServletRequest;

/**
 * <p>Title: 表单标签输出</p>
 */
public class FormTag implements WebUI {
  private HttpServletRequest request = null;
  private int outputType = WebUI.OUTPUT_HTML;
  private ST_FORMRES formRes = null;
  private AppSession session = null;

  public FormTag(HttpServletRequest req, ST_FORMRES formRes,AppSession session) {
    this.request = req;
    this.formRes = formRes;
    this.session = session;
  }

  /**
   * 输出表单的起始&lt;form&gt;标签
   * @return String
   * @throws CharismaException
   */
  public String output() throws CharismaException {
    StringBuffer buf = new StringBuffer();

    // FORMTAGNAME is written without escaping or a null check.
    buf.append("<form name=\"").append(formRes.FORMTAGNAME).append("\"");
    if (formRes.FORMTAGID != null && formRes.FORMTAGID.trim().length() > 0) {
      buf.append(" id=\"").append(formRes.FORMTAGID.trim()).append("\"");
    }

    // FORMMETHOD 1 means post, and any other value means get. A null FORMMETHOD throws
    // NullPointerException on intValue.
    if (formRes.FORMMETHOD.intValue() == 1) {
      buf.append(" method=\"post\"");
    }
    else {
      buf.append(" method=\"get\"");
    }

    // Only FORMTYPE 2 adds the multipart enctype, which file uploads need.
    if (formRes.FORMTYPE.intValue() == 2) {
      buf.append(" enctype=\"multipart/form-data\"");
    }

    if (formRes.FORMTARGET != null && formRes.FORMTARGET.length() > 0) {
      buf.append(" target=\"").append(formRes.FORMTARGET.trim()).append("\"");
    }

    // Embedded expressions in the action are resolved against the form's own subsystem, not one
    // read from the request.
    String action = WebExpUtil.filterEmbedExp(request, 
                                              formRes.FORMACTION, formRes.SUBSYS,session);
    action = JspUtil.handleURL(action);
    buf.append(" action=\"").append(action).append("\"");
    buf.append(" onkeydown=\"javascript:AppUtil.enterKeyDown(event);\">");

    return buf.toString();
  }

  public void setOutputType(int outputType) {
    this.outputType = outputType;
  }
}
