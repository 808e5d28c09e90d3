/*
 * Renders one ST_FRAME record as a single HTML frame tag: its name comes from TAGNAME, and an id
 * is added only when TAGID is not blank. It also gets a src, fixed no-border and no-resize
 * attributes, and a scrolling mode taken from SCROLLTYPE.
 */
package charisma.web.webui.frame.output;

import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.web.exp.WebExpUtil;
import charisma.web.util.JspUtil;
import charisma.web.webui.WebUI;
import charisma.webui.frame.tblbean.ST_FRAME;

import javax.servlet.http.HttpServletRequest;

/**
 * 框架输出
 * 
 */
public class FrameOutput implements WebUI {

    //输出类型
    private int outputType = 1;

    //HTTP请求对象
    private HttpServletRequest request = null;

    //框架信息
    private ST_FRAME frame = null;

    //应用会话
    private AppSession session = null;

    /**
     * 构造函数
     * 
     * @param request HTTP请求对象
     * @param frame 框架信息
     * @param session 应用会话
     */
    public FrameOutput(HttpServletRequest request, ST_FRAME frame, AppSession session) {

        this.request = request;
        this.frame = frame;
        this.session = session;
    }

    public String output() throws CharismaException {

        StringBuffer buff = new StringBuffer();

        buff.append("\n<frame name=\"").append(this.frame.TAGNAME).append("\"");

        if (this.frame.TAGID != null && this.frame.TAGID.trim().length() > 0) {

            buff.append(" id=\"").append(this.frame.TAGID).append("\"");
        }

        // A non-blank FRAMEURL has its embedded expressions resolved by WebExpUtil.filterEmbedExp
        // in the frame's own SUBSYS and the current session. A null or blank one falls back to
        // blank.jsp under the context root and main web path, and either result is HTML-escaped
        // into the attribute.
        String src = this.frame.FRAMEURL;

        if (src != null && src.trim().length() > 0) {
            src = WebExpUtil.filterEmbedExp(this.request, src, this.frame.SUBSYS, this.session);
        } else {
            src = new StringBuffer(String.valueOf(JspUtil.getContextRoot())).append(JspUtil.getMainWebPath())
                    .append("/syspub/webui/blank.jsp").toString();

        }

        buff.append(" src=\"").append(JspUtil.htmlFilter(src)).append("\"");

        // Every frame gets noresize; the resize option is passed instead in the splitor frame URLs
        // that FrameSetOutput places between frames.
        buff.append(" frameborder=\"0\" noresize=\"noresize\"");

        //滚动方式: 3-无滚动条, 2-始终显示, 其它-自动
        if (this.frame.SCROLLTYPE.intValue() == 3) {
            buff.append(" scrolling=\"no\"");
        } else if (this.frame.SCROLLTYPE.intValue() == 2) {
            buff.append(" scrolling=\"yes\"");
        } else {
            buff.append(" scrolling=\"auto\"");
        }

        buff.append(" />");

        return buff.toString();
    }

    public void setOutputType(int outputType) {

        this.outputType = outputType;
    }
}
