/*
 * Renders the header or the footer block of a summary report as a three-column HTML table.
 * buildHeadFoot picks the head or foot list from the summary definition according to dispPos. It
 * copies each ST_SRHDFT's type, row style and three content and cell-style pairs into a
 * LinkOpInfo, and hands the list to RepHeadFootRows, which writes the rows. setDispPos must be
 * called with DISPTYPE_FOOT before output to get the footer, since the header is the default.
 */
package charisma;

import charisma.report.tblbean.summaryrep.ST_SRHDFT;
import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.web.report.data.RepResult;
import charisma.web.webui.WebUI;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * 汇总报表的表头表尾输出：表头取头尾定义中的表头、子表头行(HDFTTYPE 1、2)，表尾取表尾行(HDFTTYPE 3)。
 */
public class SummaryRepHeadFoot implements WebUI {
    /**
     * Head部分
     */
    public static final int DISPTYPE_HEAD = 1;

    /**
     * Foot部分
     */
    public static final int DISPTYPE_FOOT = 2;

    private int outputType = 1;
    private AppSession session = null;
    private HttpServletRequest request = null;
    private RepResult result = null;

    /** 显示位置：1 Head，2 Foot */
    private int dispPos = DISPTYPE_HEAD;

    public SummaryRepHeadFoot(HttpServletRequest request, RepResult result,
                              AppSession session) {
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
        SummaryRepData info = this.result.getRepInfo().getSummaryRepInfo();
        // Any dispPos other than DISPTYPE_HEAD selects the foot list, not just the value 2.
        List hdFtList = (this.dispPos == DISPTYPE_HEAD) ? info.getHeadList() : info.getFootList();
        if (hdFtList == null) {
            return "";
        }
        List rowList = new ArrayList();
        ST_SRHDFT srHdFt = null;
        for (int i = 0, size = hdFtList.size(); i < size; i++) {
            srHdFt = (ST_SRHDFT) hdFtList.get(i);
            // The text fields are filled in pairs: text1 holds the row style, then text2/3,
            // text4/5 and text6/7 hold the content and cell style of the three columns.
            LinkOpInfo hdft = new LinkOpInfo();
            hdft.setType(srHdFt.HDFTTYPE.intValue());
            hdft.setText1(srHdFt.TRSTYLE);
            hdft.setText2(srHdFt.CONT1);
            hdft.setText3(srHdFt.TDSTYLE1);
            hdft.setText4(srHdFt.CONT2);
            hdft.setText5(srHdFt.TDSTYLE2);
            hdft.setText6(srHdFt.CONT3);
            hdft.setText7(srHdFt.TDSTYLE3);
            rowList.add(hdft);
        }
        // 没有该位置的定义时不输出表格
        if (rowList.size() == 0) {
            // An empty list, like a null one, produces no table at all.
            return "";
        }
        StringBuffer sb = new StringBuffer();
        sb.append(
            "<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\">");
        // The three col elements match the three content columns carried by each row.
        sb.append("\n<colgroup><col /><col /><col /></colgroup>");

        // A new row renderer is created per call, with this object's output type passed through to
        // it.
        RepHeadFootRows renderer = new RepHeadFootRows(this.request, this.result,
            this.session);
        renderer.setRows(rowList);
        renderer.setOutputType(this.outputType);
        sb.append(renderer.output());
        sb.append("\n</table>");
        return sb.toString();
    }

    /**
     * 设置显示位置
     * @param pos int 1：表头；2：表尾
     */
    public void setDispPos(int pos) {
        this.dispPos = pos;
    }

    public String output() throws CharismaException {
        return buildHeadFoot();
    }

    public void setOutputType(int outputType) {
        this.outputType = outputType;
    }
}
