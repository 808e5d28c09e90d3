/*
 * Turns lists of already evaluated expression arguments into HTML fragments for report and form
 * pages: diagonal header tables, barcode and image tags, free table cells and column-bound input
 * tags. Every public function takes the request, the argument list and the session, and returns
 * markup as a String. The three header builders share parseSize to read a pixel width and height
 * from a style string. They then split those sizes into cell sizes and into the query parameters
 * of sysmng.drawLine.do image URLs. No state is kept between calls, so the functions can be called
 * in any order.
 */
package charisma.web.exp.func;

import charisma.ElemTagFactory;
import charisma.sys.bean.AppSession;
import charisma.sys.common.ExpressHelper;
import charisma.sys.exception.CharismaException;
import charisma.sysmng.sysres.model.ColInfoManager;
import charisma.sysmng.sysres.tblbean.ST_COLINFO;
import charisma.web.common.LengthHelper;
import charisma.web.util.JspUtil;
import charisma.web.webui.util.ElemTag;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * WebUI的函数, 包括条码,图片等函数
 * 
 */
public class WebUIFunc {

    /**
     * Reads one pixel size out of a free style string: it finds the first "width" or "height" in
     * the lowercased text, then takes the text after the next colon, up to the next semicolon, a
     * quote or the end. For example, "width:120px;height:60px" yields "120px" for the width and
     * "60px" for the height, each converted by LengthHelper.toPxLength. The result is 0 when the
     * keyword or the colon is missing. The match is a plain substring search, so a property such
     * as max-width that appears earlier in the string is found first.
     */
    private int parseSize(String style, boolean bWidth) {
        String str = null;
        int i = 0;
        int j = 0;
        int k = 0;
        int size = 0;

        if (bWidth)
            str = "width";
        else
            str = "height";

        j = style.toLowerCase().indexOf(str);
        if (j == -1)
            return 0;

        // 冒号之后为值
        i = style.indexOf(":", j + 1);
        if (i == -1)
            return 0; // missing colon

        // ;依然可能存在于非值部分, 或者为空, 可以找到2个'|"
        k = style.indexOf(";", i + 1);

        // With no semicolon after the colon, the value is taken to end at a quote closing the
        // surrounding attribute. The earlier of the two quote kinds wins, and a quote kind that is
        // absent (-1) never wins.
        if (k == -1) {
            k = style.indexOf("'", i + 1);

            int l = style.indexOf("\"", i + 1);
            // 取较早出现的引号
            if (k == -1 || (l != -1 && l < k)) {
                k = l;
            }
        }

        // 这里是因为我们不知道这个样式信息的结尾, 所以这里最大化
        if (k == -1)
            k = style.length();

        // Trimming keeps spaces after the colon or before the terminator from reaching toPxLength.
        String sizeExp = style.substring(i + 1, k).trim();
        size = LengthHelper.toPxLength(sizeExp);
        return size;
    }

    /**
     * 打印带斜线的表头中的斜线表头, 最多2条斜线和3项信息, 默认占满, 默认中间隔开, 上下2部分根据内容撑开, 如有剩余空间则平均给2部分
     * 
     * 第1个参数, 本表元素的style, 用于解析size
     * 
     * 第2个参数
     * <ul>
     * <li>0或1个, 返回带样式的空的图片</li>
     * <li>2个, 交点左上为斜线描述, 交点右下为对应的值</li>
     * <li>大于2个, 交点右上作为斜线描述, 交点处作为2个值的分隔, 交点左下为描述左下的值</li>
     * </ul>
     * 
     * @param request
     * @param objs
     * @param appSession
     * @return
     * @throws CharismaException
     */
    public String diagonal(HttpServletRequest request, List objs, AppSession appSession) throws CharismaException {
        // Argument 0 is a style expression. It goes through JspUtil.handleStyleExp, which backlash
        // and dblBacklash do not do, and the result is used twice: parsed for the sizes and
        // appended as is into the outer table tag.
        StringBuffer buf = new StringBuffer();

        // 参数1
        String tdStyle = "";
        int length = objs.size();
        if (length > 0) {
            tdStyle = JspUtil.handleStyleExp(String.valueOf(objs.get(0)));
        }
        boolean hasSize = false;
        // Both sizes must be positive for a pixel layout. If toPxLength gives 200 and 80, each
        // cell becomes width='100' height='40'. Otherwise the cells fall back to 50% and every
        // image keeps an empty src.
        int width = parseSize(tdStyle, true);
        int height = parseSize(tdStyle, false);
        String attribute_height = " height='50%'";
        String attribute_width = " width='50%'";
        String imgSrc = "src=''";
        if (width > 0 && height > 0) {
            attribute_height = new StringBuffer(" height='").append(height / 2).append("'").toString();
            attribute_width = new StringBuffer(" width='").append(width / 2).append("'").toString();
            hasSize = true; // 可获得width和height
        }

        // 基本框架的table
        buf.append("\n<table").append(" style='table-layout:fixed' ").append(tdStyle);
        // 斜线表头本身应该尽量占据单元格，设定表头单元格在后期也会被设置
        buf.append(" width='100%' height='100%'");
        // Fixed layout with zero spacing and padding makes the cell sizes add up exactly to the
        // table size, so the line images in adjacent cells meet at the shared corner.
        buf.append(" border='0' cellspacing='0' cellpadding='0'>");

        // The number of arguments picks the layout. With fewer than two there is no label text, so
        // one cell holds a single line image spanning the whole size.
        switch (length) {
        case 0:
        case 1: { // 参数2, 可能有0个或1个
            buf.append("\n<tr><td>");

            // 连线图片
            if (hasSize) {
                // The single-cell image asks for line type 1 at the full width and height, for
                // example 200x80, not the halved cell size. The URL is prefixed with the context
                // root so it resolves from any page depth.
                imgSrc = new StringBuffer(" src='").append(JspUtil.getContextRoot()).append("/sysmng.drawLine.do?lineType=").append(
                        1).append("&width=").append(width).append("&height=").append(height).append("'")
                        .toString();
            }
            // 图片先隐藏, 加载成功后显示, 出错时交给AppUtil.onErrorLineImg处理
            imgSrc = new StringBuffer("<img border='0' style='display:none'").append(imgSrc).append(
                    " onerror='javascript:AppUtil.onErrorLineImg(").append("this,").append(
                    1).append(")'").append(" onload=\"javascrip:this.style.display='block';\">")
                    .toString();
            // Each img starts hidden and is shown only by its onload handler. On failure it calls
            // AppUtil.onErrorLineImg with the element and the same line type that was requested.
            buf.append(imgSrc);
            buf.append("</td>\n</tr>");
            break;
        }
        // With two or more arguments the table is a 2x2 grid. Top-left holds the escaped label
        // from argument 1, top-right and bottom-left hold the same half-size line image, and
        // bottom-right holds argument 2. The two image cells use complementary alignments
        // (left/bottom above, right/top below), so the two halves join at the centre point.
        default:
            // 参数2, 至少有2个元素
            // 第一个斜线描述, 第2个交点对应的值
            String diagoMemo = JspUtil.htmlFilter(String.valueOf(objs.get(1)));
            // The non-breaking space keeps the bottom-right cell from collapsing when no value is
            // supplied.
            String intersectionMemo = "&nbsp;";
            if (length > 2) { // 第1个交点对应的值
                intersectionMemo = JspUtil.htmlFilter(String.valueOf(objs.get(2)));
            }
            // 注意交点attribute_width和attribute_height, 表示其为原来的50%
            // 对齐到一斜线左斜下端点和右上端点
            buf.append("\n<tr").append(attribute_height).append(">");
            buf.append("<td").append(attribute_width).append(" align='center' nowrap>");
            buf.append(diagoMemo);

            buf.append("</td><td").append(attribute_width).append(" align='left' valign='bottom'>");
            // 斜线图片
            if (hasSize) {
                // In the grid each image covers one cell, so it uses half the parsed size. For
                // example, 200x80 gives &width=100&height=40.
                imgSrc = new StringBuffer(" src='").append(JspUtil.getContextRoot()).append("/sysmng.drawLine.do?lineType=")
                        .append(1).append("&width=").append(width / 2).append("&height=").append(height / 2)
                        .append("'").toString();
            } else {
                // Without sizes the src is reset to empty, so no drawLine request is made.
                imgSrc = " src=''";
            }
            // 图片先隐藏, 加载成功后显示, 出错时交给AppUtil.onErrorLineImg处理
            imgSrc = new StringBuffer("<img border='0' style='display:none'").append(imgSrc).append(
                    " onerror='javascript:AppUtil.onErrorLineImg(").append("this,").append(
                    1).append(")'").append(" onload=\"javascript:this.style.display='block';\">")
                    .toString();
            buf.append(imgSrc);
            buf.append("</tr>");

            // 左下角位于交点位置, 右下无内容
            buf.append("\n<tr").append(attribute_height).append("><td align='right' valign='top'>");
            // 斜线图片
            buf.append(imgSrc);
            // The bottom row reuses the img string built for the top row, so both diagonal halves
            // share one URL.
            buf.append("</td><td align='center' nowrap>");
            buf.append(intersectionMemo);
            buf.append("</td></tr>");

            break;
        }

        // Every branch leaves the table open until here, so this closing tag is the only one and
        // must stay after the switch.
        buf.append("\n</table>");

        return buf.toString();
    }

    /**
     * 打印居右下对齐带斜线的表头中的斜线表头, 最多2条斜线和4项分项信息, 默认占满, 默认中间隔开, 上下2部分根据内容撑开
     * 
     * 第1个参数
     * <ul>
     * <li>0或1个, 返回带样式的空的图片</li>
     * <li>2个, 交点右上为斜线描述, 交点左下为对应的值</li>
     * <li>大于2个, 交点右上作为斜线描述, 交点处作为2个值的分隔, 交点左下为描述左下的值, 交点右下为描述右下的值</li>
     * </ul>
     * 
     * @param request
     * @param objs
     * @param appSession
     * @return
     * @throws CharismaException
     */
    public String dblBacklash(HttpServletRequest request, List objs, AppSession appSession) throws CharismaException {
        // Builds a three-row header from two line images that meet at a common corner, plus three
        // labels. Arguments 1, 2 and 3 fill the upper-right label, the first-row left label and
        // the last-row left label. Each label is escaped and defaults to &nbsp;. Argument 0 is
        // used raw, both for parsing the sizes and as table attributes.
        StringBuffer buf = new StringBuffer();

        // 参数1
        String tdStyle = "";
        String v_LU = "&nbsp;";
        String v_LD = "&nbsp;";
        String v_RD = "&nbsp;";
        int length = objs.size();
        if (length > 0) {
            tdStyle = String.valueOf(objs.get(0));
        }
        boolean hasSize = false;
        int width = parseSize(tdStyle, true);
        int height = parseSize(tdStyle, false);
        // Each of the three rows takes a third of the height. The widths are left empty here
        // because each branch below sets them per cell.
        String attribute_height = " height='33.3%'";
        String attribute_width = "";
        String imgSrc = " src=''";// 连线图片
        String srcDownUp = " src=''";// 左上边连线图片
        String srcDown = " src=''";// 右下边连线图片
        // Only the row height is fixed at this point. The column widths are derived inside the
        // pixel branch from the same width.
        if (width > 0 && height > 0) {
            attribute_height = new StringBuffer(" height='").append(height / 3).append("'").toString();
            hasSize = true; // 可获得width和height
        }
        if (length > 1) {
            v_LU = JspUtil.htmlFilter(String.valueOf(objs.get(1)));
        }
        if (length > 2) {// 交点左下应该对应的值
            v_LD = JspUtil.htmlFilter(String.valueOf(objs.get(2)));
        }
        if (length > 3) {// 交点右下应该对应的值
            v_RD = JspUtil.htmlFilter(String.valueOf(objs.get(3)));
        }

        // 基本框架的table
        buf.append("\n<table").append(" style='table-layout:fixed' ").append(tdStyle);
        // 斜线表头本身应该尽量占据单元格，设定表头单元格在后期也会被设置
        buf.append(" width='100%' height='100%'");
        buf.append(" border='0' cellspacing='0' cellpadding='0'>");

        if (hasSize) {
            // The columns split the width into 1/2, 1/6 and 1/3, which add up to the whole. Width
            // 300 and height 90 give columns 150, 50 and 100, with rows of 30.
            attribute_width = new StringBuffer(" width='").append(width / 2).append("'").toString();
            // 右上角原点
            buf.append("\n<tr").append(attribute_height).append("><td").append(attribute_width)
                    .append(" align='center' nowrap>");
            buf.append(v_LD);
            buf.append("</td><td");
            // 点线边框
            attribute_width = new StringBuffer(" width='").append(width / 6).append("'").toString();
            buf.append(attribute_width);
            buf.append(" align='left' valign='bottom'>");
            // 斜线图片
            imgSrc = new StringBuffer(" src='").append(JspUtil.getContextRoot()).append("/sysmng.drawLine.do?lineType=")
                    .append(2).append("&width=").append((width / 6)).append("&height=").append(
                            (height / 3)).append("'").toString();
            // 图片先隐藏, 加载成功后显示, 出错时交给AppUtil.onErrorLineImg处理
            imgSrc = new StringBuffer("<img border='0' style='display:none'").append(imgSrc).append(
                    " onerror='javascript:AppUtil.onErrorLineImg(").append("this,").append(
                    2).append(")'").append(" onload=\"javascrip:this.style.display='block';\">")
                    .toString();
            buf.append(imgSrc);
            buf.append("</td>");
            // 右上角的标注
            attribute_width = new StringBuffer(" width='").append(width / 3).append("'").toString();
            buf.append("<td").append(attribute_width).append(" align='center' nowrap>");
            buf.append(v_LU);
            buf.append("</td></tr>");
            // 记录P的ID，方便操作
            String pid = new StringBuffer("pid_").append(
                    new Double(String.valueOf(Math.random() * 10000)).intValue()).toString();
            // 左上角的原点
            buf.append("\n<tr").append(attribute_height).append(new StringBuffer("><td align='right' valign='top'><p id='")
                    .append(pid).append("'>&nbsp;</p>").toString());
            // 斜线图片
            srcDownUp = new StringBuffer(" src='").append(JspUtil.getContextRoot()).append("/sysmng.drawLine.do?lineType=")
                    .append(2).append("&width=").append((width / 2)).append("&height=").append(
                            (height / 3)).append("'").toString();
            // 图片先隐藏, 加载成功后显示, 出错时交给AppUtil.onErrorLineImg处理
            srcDownUp = new StringBuffer("<img border='0' style='display:none'").append(srcDownUp).append(
                    " onerror='javascript:AppUtil.onErrorLineImg(").append("this,").append(
                    2).append(")'").append(
                    new StringBuffer(" onload=\"javascrip:this.style.display='block';").append(pid).append(
                            ".style.display='none';\">").toString()).toString();
            buf.append(srcDownUp);
            // 右下角图片
            buf.append("</td><td align='left' valign='top' colspan='2' rowspan='2'>");
            // Line type 3 takes the height as (height/3)*2, using integer division from left to
            // right. A height of 90 gives 60, and 100 gives 66.
            srcDown = new StringBuffer(" src='").append(JspUtil.getContextRoot()).append("/sysmng.drawLine.do?lineType=")
                    .append(3).append("&width=").append((width / 2)).append("&height=").append(
                            (height / 3 * 2)).append("'").toString();

            // 图片先隐藏, 加载成功后显示, 出错时交给AppUtil.onErrorLineImg处理
            srcDown = new StringBuffer("<img border='0' style='display:none'").append(srcDown).append(
                    " onerror='javascript:AppUtil.onErrorLineImg(").append("this,").append(
                    3).append(")'").append(" onload=\"javascrip:this.style.display='block';\">")
                    .toString();
            buf.append(srcDown);
            buf.append("</td></tr>");
            // 左下角的标注
            buf.append("\n<tr").append(attribute_height).append("><td align='center' nowrap>");
            buf.append(v_RD);
            buf.append("</td></tr>");

        } else {
            // Without sizes the percentage widths 50, 17 and 33 mirror the 1/2, 1/6 and 1/3 split,
            // and the rows stay at 33.3%. All three images keep their initial empty src.
            attribute_width = " width='50%'";
            // 右上角原点
            buf.append("\n<tr").append(attribute_height).append("><td").append(attribute_width)
                    .append(" align='center' nowrap>");
            buf.append(v_LD);
            buf.append("</td><td");
            attribute_width = " width='17%'";
            // 点线边框
            buf.append(attribute_width).append(" align='left' valign='bottom'>");
            // 斜线图片, 图片先隐藏, 加载成功后显示, 出错时交给AppUtil.onErrorLineImg处理
            imgSrc = new StringBuffer("<img border='0' style='display:none'").append(imgSrc).append(
                    " onerror='javascript:AppUtil.onErrorLineImg(").append("this,").append(
                    2).append(")'").append(" onload=\"javascrip:this.style.display='block';\">")
                    .toString();
            buf.append(imgSrc);
            buf.append("</td>");
            // 右上角的标注
            attribute_width = " width='33%'";
            buf.append("<td").append(attribute_width).append(" align='center' nowrap>");
            buf.append(v_LU);
            buf.append("</td></tr>");
            // 记录P的ID，方便操作
            String pid = new StringBuffer("pid_").append(
                    new Double(String.valueOf(Math.random() * 10000)).intValue()).toString();
            // 左上角的原点
            buf.append("\n<tr").append(attribute_height).append(
                    new StringBuffer("><td align='right' valign='top'><p id='").append(pid).append("'>&nbsp;</p>")
                            .toString());
            // 斜线图片, 图片先隐藏, 加载成功后显示, 出错时交给AppUtil.onErrorLineImg处理
            srcDownUp = new StringBuffer("<img border='0' style='display:none'").append(srcDownUp).append(
                    " onerror='javascript:AppUtil.onErrorLineImg(").append("this,").append(
                    2).append(")'").append(
                    new StringBuffer(" onload=\"javascrip:this.style.display='block';").append(pid).append(
                            ".style.display='none';\">").toString()).toString();
            buf.append(srcDownUp);
            // 右下角图片
            buf.append("</td><td align='left' valign='top' colspan='2' rowspan='2'>");

            // 图片先隐藏, 加载成功后显示, 出错时交给AppUtil.onErrorLineImg处理
            srcDown = new StringBuffer("<img border='0' style='display:none'").append(srcDown).append(
                    " onerror='javascript:AppUtil.onErrorLineImg(").append("this,").append(
                    3).append(")'").append(" onload=\"javascrip:this.style.display='block';\">")
                    .toString();
            buf.append(srcDown);
            buf.append("</td></tr>");
            // 左下角的标注
            buf.append("\n<tr").append(attribute_height).append("><td align='center' nowrap>");
            buf.append(v_RD);
            buf.append("</td></tr>");
        }

        buf.append("\n</table>");

        return buf.toString();
    }

    /**
     * 打印居右对齐带斜线的表头中的斜线表头, 最多2条斜线和3项信息, 默认占满, 默认中间隔开, 上下2部分根据内容撑开, 如有剩余空间则平均给2部分
     * 
     * <ul>
     * <li>0或1个, 返回带样式的空的图片</li>
     * <li>2个, 交点右上为斜线描述, 交点左下为对应的值</li>
     * <li>大于2个, 交点右上作为斜线描述, 交点处作为2个值的分隔, 交点左下为描述左下的值, 交点右下为描述右下的值</li>
     * </ul>
     * 
     * @param request
     * @param objs
     * @param appSession
     * @return
     * @throws CharismaException
     */
    public String backlash(HttpServletRequest request, List objs, AppSession appSession) throws CharismaException {
        // Follows the same scheme as diagonal, but with line type 2 and mirrored alignment.
        // Argument 0 is used raw for the size and the table attributes, and one or zero arguments
        // give a single full-size image.
        StringBuffer buf = new StringBuffer();

        // 参数1
        String tdStyle = "";
        int length = objs.size();
        if (length > 0) {
            tdStyle = String.valueOf(objs.get(0));
        }
        boolean hasSize = false;
        int width = parseSize(tdStyle, true);
        int height = parseSize(tdStyle, false);
        String attribute_height = " height='50%'";
        String attribute_width = " width='50%'";
        String imgSrc = " src=''";
        // With sizes such as 200x80, the cells become 100x40 and the grid image is requested at
        // 100x40. The single-cell image instead uses the full 200x80.
        if (width > 0 && height > 0) {
            attribute_height = new StringBuffer(" height='").append(height / 2).append("'").toString();
            attribute_width = new StringBuffer(" width='").append(width / 2).append("'").toString();
            hasSize = true; // 可获得width和height
        }

        // 基本框架的table
        buf.append("\n<table").append(" style='table-layout:fixed' ").append(tdStyle);
        // 斜线表头本身应该尽量占据单元格，设定表头单元格在后期也会被设置
        buf.append(" width='100%' height='100%'");
        buf.append(" border='0' cellspacing='0' cellpadding='0'>");

        switch (length) {
        case 0:
        case 1: { // 参数2, 可能有0个或1个
            buf.append("\n<tr><td>");

            // 连线图片
            if (hasSize) {
                imgSrc = new StringBuffer(" src='").append(JspUtil.getContextRoot()).append("/sysmng.drawLine.do?lineType=")
                        .append(2).append("&width=").append(width).append("&height=")
                        .append(height).append("'").toString();
            }
            // 图片先隐藏, 加载成功后显示, 出错时交给AppUtil.onErrorLineImg处理
            imgSrc = new StringBuffer("<img border='0' style='display:none'").append(imgSrc).append(
                    " onerror='javascript:AppUtil.onErrorLineImg(").append("this,").append(
                    2).append(")'").append(" onload=\"javascrip:this.style.display='block';\">")
                    .toString();
            buf.append(imgSrc);
            buf.append("</td>\n</tr>");
            break;
        }
        // Top row: the image, aligned right and bottom, then the escaped label from argument 1.
        // Bottom row: argument 2 or &nbsp;, then the same image aligned left and top, so the two
        // halves meet at the centre.
        default:
            // 第一个斜线描述, 第2个交点对应的值
            String diagoMemo = JspUtil.htmlFilter(String.valueOf(objs.get(1)));
            String intersectionMemo = "&nbsp;";
            if (length > 2) { // 第1个交点对应的值
                intersectionMemo = JspUtil.htmlFilter(String.valueOf(objs.get(2)));
            }
            // 注意交点attribute_width和attribute_height, 表示其为原来的50%
            // 对齐到一斜线左斜下端点和右上端点
            buf.append("\n<tr").append(attribute_height).append("><td").append(attribute_width).append(
                    " align='right' valign='bottom'>");
            // 斜线图片
            if (hasSize) {
                imgSrc = new StringBuffer(" src='").append(JspUtil.getContextRoot()).append("/sysmng.drawLine.do?lineType=")
                        .append(2).append("&width=").append(width / 2).append("&height=")
                        .append(height / 2).append("'").toString();
            }
            // 图片先隐藏, 加载成功后显示, 出错时交给AppUtil.onErrorLineImg处理
            imgSrc = new StringBuffer("<img border='0' style='display:none'").append(imgSrc).append(
                    " onerror='javascript:AppUtil.onErrorLineImg(").append("this,").append(
                    2).append(")'").append(" onload=\"javascript:this.style.display='block';\">")
                    .toString();
            buf.append(imgSrc);
            buf.append("</td><td").append(attribute_width).append(" align='center' nowrap>");
            buf.append(diagoMemo);
            buf.append("</td></tr>");

            // 左下角位于交点位置, 右下无内容
            buf.append("\n<tr").append(attribute_height).append("><td align='center' nowrap>");
            buf.append(intersectionMemo);
            buf.append("</td><td align='left' valign='top'>");
            // 斜线图片
            buf.append(imgSrc);
            buf.append("</td></tr>");

            break;
        }

        buf.append("\n</table>");

        return buf.toString();
    }

    /**
     * 输出条码图片
     * 
     * @param request
     * @param objs
     * @param appSession
     * @return
     * @throws CharismaException
     */
    public String barCode(HttpServletRequest request, List objs, AppSession appSession) throws CharismaException {
        // 参数1
        int length = objs.size();
        // An empty list is an error, but a null or empty first argument quietly yields an empty
        // string, so a blank field renders nothing.
        if (length == 0)
            throw new CharismaException(5, "函数barCode必须提供参数data!");

        Object s = objs.get(0);
        if (s == null)
            return "";

        String data = String.valueOf(s);
        if (data.length() == 0)
            return "";
        data = JspUtil.htmlFilter(data);

        StringBuffer buf = new StringBuffer();
        // Builds the query string. Arguments 0 and 1 become data= and type=, and argument 2 is
        // appended as a ready-made name=value text. For example, ["A1","x","h=40"] gives
        // src="sysmng.barCode.do?data=A1&type=x&h=40". Each piece passes through
        // JspUtil.htmlFilter.
        buf.append("data").append("=").append(data);
        if (length > 1) {
            buf.append("&").append("type").append("=").append(JspUtil.htmlFilter(String.valueOf(objs.get(1))));
        }
        if (length > 2) {
            buf.append("&").append(JspUtil.htmlFilter(String.valueOf(objs.get(2))));
        }
        // The src has no context root, so it is resolved relative to the current page URL.
        String dataImage = new StringBuffer("<img border=\"0\" src=\"sysmng.barCode.do?").append(buf.toString())
                .append("\" />").toString();

        return dataImage;
    }

    /**
     * 输出条码图片，直接使用参数来进行自定义
     * 
     * @param request
     * @param objs
     * @param appSession
     * @return
     * @throws CharismaException
     */
    public String barCode2(HttpServletRequest request, List objs, AppSession appSession) throws CharismaException {
        // 参数1
        int length = objs.size();
        // Same rules as barCode for the empty list and for a null or empty first argument.
        if (length == 0)
            throw new CharismaException(5, "函数barCode2必须给定参数data");

        Object s = objs.get(0);
        if (s == null) {
            return "";
        }

        String data = String.valueOf(s);
        if (data.length() == 0)
            return "";

        data = JspUtil.htmlFilter(data);
        StringBuffer buf = new StringBuffer();
        buf.append("<img border=\"0\" src=\"sysmng.barCode.do?");

        buf.append("data").append("=").append(data);
        if (objs.size() > 1) {
            // Argument 1 is taken as the whole rest of the query string, such as "type=x&h=40", so
            // the caller chooses every parameter.
            buf.append("&").append(JspUtil.htmlFilter(String.valueOf(objs.get(1))));
        }

        buf.append("\" />");

        return buf.toString();
    }

    /**
     * 输出图片文件
     * 
     * p1=图片来源,可能是绝对URL,也可能是相对于工程名称下的一个URL
     * 
     * p2=图片宽度
     * 
     * p3=图片高度
     * 
     * @param request
     * @param objs
     * @param appSession
     * @return
     * @throws CharismaException
     */
    public String img(HttpServletRequest request, List objs, AppSession appSession) throws CharismaException {
        // 参数1
        int length = objs.size();
        // Only the source is required. Width and height are added as attributes only when the list
        // is long enough.
        if (length == 0)
            throw new CharismaException(7, "函数img必须提供参数imgSrc!");

        // String.valueOf turns a null source into the text "null" rather than failing.
        String imgSrc = String.valueOf(objs.get(0));

        String widthAttr = "";
        String heightAttr = "";
        if (length > 1)
            widthAttr = new StringBuffer(" width=\"").append(JspUtil.htmlFilter(String.valueOf(objs.get(1)))).append("\"").toString();
        if (length > 2)
            heightAttr = new StringBuffer(" height=\"").append(JspUtil.htmlFilter(String.valueOf(objs.get(2)))).append("\"").toString();

        // 产生HTML语句,可以在JSP页面中看到URL的实际输出数据
        return new StringBuffer("<img border=\"0\" ").append(widthAttr).append(heightAttr).append(" src=\"")
                .append(JspUtil.htmlFilter(imgSrc, false)).append("\"").append(">").toString();
    }

    /**
     * 输出保存在数据库中的图片
     * 
     * p1=子系统, p2=上传ID, p3=主键对, p4=图片宽度, p5=图片高度
     * 
     * @param request
     * @param objs
     * @param appSession
     * @return
     * @throws CharismaException
     */
    public String imgFromDB(HttpServletRequest request, List objs, AppSession appSession) throws CharismaException {
        // At least three arguments are required. Width and height are optional, and a value of 0
        // or less leaves that attribute out.
        int length = objs.size();
        if (length < 3) {
            throw new CharismaException(7, "函数imgFromDB必须提供参数subSys,uploadID,keyPairs!");
        }

        String subSys = String.valueOf(objs.get(0));
        String uploadID = String.valueOf(objs.get(1));
        String keyPairs = String.valueOf(objs.get(2));
        int width = 0;
        if (length > 3)
            width = Integer.valueOf(String.valueOf(objs.get(3)));
        int height = 0;
        if (length > 4)
            height = Integer.valueOf(String.valueOf(objs.get(4)));

        StringBuffer buf = new StringBuffer();
        // The three values are joined into the query unescaped. For example, ("sys","u1","id=5")
        // gives sysmng.image.do?subSys=sys&uploadID=u1&keyPairs=id=5, and only the finished URL is
        // passed through htmlFilter.
        buf.append("sysmng.image.do?subSys=");
        buf.append(subSys);
        buf.append("&uploadID=").append(uploadID).append("&keyPairs=").append(keyPairs);

        String widthAttr = "";
        if (width > 0)
            widthAttr = new StringBuffer(" width=\"").append(String.valueOf(width)).append("\"").toString();
        String heightAttr = "";
        if (height > 0)
            heightAttr = new StringBuffer(" height=\"").append(String.valueOf(height)).append("\"").toString();

        String src = JspUtil.htmlFilter(buf.toString());
        return new StringBuffer("<img border='0' ").append(widthAttr).append(heightAttr).append(" src='").append(src)
                .append("'>").toString();
    }

    /**
     * 此功能将专门用于输出各种无法从已知字段得出的自由标题部分
     * 
     * @param request
     * @param objs
     * @param appSession
     * @return
     * @throws CharismaException
     */
    public String tdTag(HttpServletRequest request, List objs, AppSession appSession) throws CharismaException {
        // Arguments are style, content and visibility, with an optional extra style and optional
        // dynamic content. Fewer than three is an error.
        int length = objs.size();
        if (length < 3) {
            throw new CharismaException(7, "给定的函数tdTag参数数目不足！");
        }

        boolean visible = true;
        // Only the text "false", in any letter case, hides the cell. A null visibility becomes
        // "null" and the cell is still shown.
        if (String.valueOf(objs.get(2)).toLowerCase().equals("false")) {
            visible = false;
        }

        if (!visible) {
            return "";
        } else {
            String tdStyle = String.valueOf(objs.get(0));
            String content = "";
            if (objs.get(1) != null) {
                content = String.valueOf(objs.get(1)).trim();
            }

            // The extra style is appended after a space, so both style strings end up inside the
            // same td tag.
            if (length > 3 && objs.get(3) != null) {
                tdStyle = new StringBuffer(String.valueOf(tdStyle)).append(" ").append(String.valueOf(objs.get(3)))
                        .toString();
            }
            // The dynamic content in argument 4 is used only when argument 1 is null or blank
            // after trimming. For example, ["", "", "true", null, "Total"] gives <td >Total</td>.
            if (length > 4 && content.length() == 0) {// 动态内容
                content = String.valueOf(objs.get(4));
            }

            // Blank content becomes &nbsp; so the cell keeps its height. Any other content is
            // escaped.
            if (content.trim().length() == 0) {
                content = "&nbsp;";
            } else {
                content = JspUtil.htmlFilter(content);
            }

            StringBuffer buf = new StringBuffer();
            buf.append("<td ").append(tdStyle).append(">").append(content).append("</td>");

            return buf.toString();
        }
    }

    /**
     * 获取某个表的某个字段对应的表列标签
     * 
     * @param request
     * @param objs
     * @param appSession
     * @return
     * @throws CharismaException
     */
    public String colTag(HttpServletRequest request, List objs, AppSession appSession) throws CharismaException {
        // The first three arguments are cast to String, so a non-string value there throws
        // ClassCastException. The element name defaults to table_column, for example ORDERS_QTY,
        // unless argument 3 overrides it.
        int length = objs.size();
        if (length < 3) {
            throw new CharismaException(7, "函数colTag必须提供参数subSys,tblName,colName!");
        }

        String subSys = (String) objs.get(0);
        String tableName = (String) objs.get(1);
        String columnName = (String) objs.get(2);
        String elemName = new StringBuffer(String.valueOf(tableName)).append("_").append(columnName).toString();
        if (objs.size() > 3) {
            elemName = (String) objs.get(3);
        }

        Object initValue = null;
        if (objs.size() > 4)
            initValue = objs.get(4);

        // The column definition is looked up through the session. When it is missing, an error
        // naming subSys.table.column is thrown before any tag is built.
        ColInfoManager colInfoManager = new ColInfoManager(appSession);
        ST_COLINFO colInfo = colInfoManager.getColInfo(subSys, tableName, columnName);
        if (colInfo == null) {
            throw new CharismaException(7, new StringBuffer("在表列信息中没有找到").append(
                    subSys).append(".").append(tableName).append(".").append(columnName).append("的表列信息！")
                    .toString());
        }

        // 转换成ElemTag
        ElemTag elemTag = ElemTagFactory.createColTag(request,
                colInfo, elemName, initValue, false, true, false, appSession);

        // Argument 5, read through ExpressHelper.isTrue, overrides whether the tag allows an empty
        // value. Argument 6 replaces the tag style. Both are applied after createColTag, so they
        // take precedence over what it set.
        if (objs.size() > 5) {
            boolean nullEnable = ExpressHelper.isTrue((String) objs.get(5));
            if (nullEnable)
                elemTag.setNullEnable(true);
            else
                elemTag.setNullEnable(false);
        }
        if (objs.size() > 6) {
            String style = (String) objs.get(6);
            elemTag.setTagStyle(style);
        }

        return elemTag.output();
    }
}
