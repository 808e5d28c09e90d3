/*
 * Renders a report's head or foot block as a full-width three-column HTML table. output() reads
 * RepInfo from the result given to the constructor, so that result must not be null, and picks the
 * head or foot row list by dispPos, which is head unless setDispPos is called first. Each
 * ST_REPHDFT row's type, row style and three cell contents and styles are copied into a
 * LinkOpInfo. RepHeadFootRows then renders that list, and its output is placed between the table's
 * opening and closing tags.
 */
package charisma.web.report.output;

import charisma.LinkOpInfo;
import charisma.RepHeadFootRows;
import charisma.report.tblbean.ST_REPHDFT;
import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.web.report.data.RepInfo;
import charisma.web.report.data.RepResult;
import charisma.web.webui.WebUI;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 Description: 报表Head和Foot信息处理
 */
public class RepHeadFoot implements WebUI {
    /**
     * Head部分
     */
    public static final int DISPTYPE_HEAD = 1;

    /**
     * Foot部分
     */
    public static final int DISPTYPE_FOOT = 2;

    /**
     * 输出格式
     */
    private int outputType = 1;

    /**
     * AppSession对象
     */
    private AppSession session = null;

    /**
     * http请求
     */
    private HttpServletRequest request = null;

    /**
     * 最终执行结果
     */
    private RepResult result = null;

    /**
     * 是否考虑空格
     */
    private boolean supportWhiteSpace = true;

    /**
     * 未使用的保留字段
     */
    private int spare = 1;

    /** 显示位置：1 Head，2 Foot */
    private int dispPos = 1;

    /**
     * 带参数的构造
     * @param request HttpServletRequest
     * @param result RepResult
     * @param session AppSession
     */
    public RepHeadFoot(HttpServletRequest request, RepResult result, AppSession
                       session) {
        this.request = request;
        this.result = result;
        this.session = session;
    }

    /**
     * 创建表头表尾
     * @return String
     * @throws CharismaException
     */
    private String buildHeadFoot() throws CharismaException {
        RepInfo info = this.result.getRepInfo();

        List rows = null;
        // Any position other than DISPTYPE_HEAD, not only DISPTYPE_FOOT, selects the foot list.
        if (this.dispPos == DISPTYPE_HEAD) {
            rows = info.getRepHeadList();
        }
        else {
            rows = info.getRepFootList();
        }
        // A null or empty list yields the empty string, with no table tags at all.
        if (rows == null || rows.size() == 0) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        sb.append(
            "<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\">");
        // Three columns are declared to match the three content cells each row carries.
        sb.append("\n<colgroup><col /><col /><col /></colgroup>");

        List rowList = new ArrayList();
        ST_REPHDFT repHdFt = null;
        int size = rows.size();
        for (int i = 0; i < size; i++) {
            repHdFt = (ST_REPHDFT) rows.get(i);
            // Head-Foot输出
            LinkOpInfo hdft = new LinkOpInfo();
            // Text1 holds the row style; Text2 to Text7 hold the three cells as content then style
            // pairs, in order.
            hdft.
                setType(repHdFt.HDFTTYPE.
                             intValue());
            hdft.
                setText1(repHdFt.TRSTYLE);
            hdft.
                setText2(repHdFt.CONT1);
            hdft.
                setText3(repHdFt.TDSTYLE1);
            hdft.
                setText4(repHdFt.CONT2);
            hdft.
                setText5(repHdFt.TDSTYLE2);
            hdft.
                setText6(repHdFt.CONT3);
            hdft.
                setText7(repHdFt.TDSTYLE3);
            rowList.add(hdft);
        }

        // The renderer gets the same request, result and session, plus the list built above and
        // this object's output type.
        RepHeadFootRows renderer = new RepHeadFootRows(this.
            request, this.result, this.session);
        renderer.
            setRows(rowList);
        renderer.
            setOutputType(this.
                                        outputType);
        sb.append(renderer.
            output());
        sb.append("\n</table>");
        return sb.toString();
    }

    /**
     * 输出显示内容
     * @return String
     * @throws CharismaException
     */
    public String output() throws CharismaException {
        return this.buildHeadFoot();
    }

    /**
     * 设置显示位置
     * @param pos int
     */
    public void setDispPos(int pos) {
        // Use DISPTYPE_HEAD or DISPTYPE_FOOT; the value is read at the next output call.
        this.dispPos = pos;
    }

    /**
     * 设置输出格式
     * @param type int
     */
    public void setOutputType(int type) {
        // The output type is handed on to RepHeadFootRows when rendering.
        this.outputType = type;
    }

    /**
     * 设置是否考虑空格
     * @param value boolean
     */
    public void setSupportWhiteSpace(boolean value) {
        this.supportWhiteSpace = value;
    }
}
