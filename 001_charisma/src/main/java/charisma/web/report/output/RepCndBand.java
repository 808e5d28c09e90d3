/*
 * Builds the HTML for a report's condition band, where each report condition gets a select
 * checkbox, a label and an editor tag laid out in a table. output() and isHasDispCnd() call
 * buildOutput only while output is still null, so the result is built once and then cached.
 * buildOutput reads the first-show flags from the request and loads the report info, and it may
 * load the user's remembered selections and values before calling buildCndTable. buildCndTable
 * fills parallel checkbox and ElemTag arrays in the order of the condition list. It hands them to
 * buildFormatTable when the report has a CNDFMT layout string and to buildPlainTable otherwise.
 * Both layouts put hidden conditions' inputs into the first cell and fill empty cndDicObjs entries
 * from the rendered tags.
 */
package charisma.web.report.output;

import charisma.HtmlAttrEditor;
import charisma.ReportCndBusi;
import charisma.report.tblbean.ST_REPCND;
import charisma.report.tblbean.ST_REPCNDREM;
import charisma.report.tblbean.ST_REPORT;
import charisma.sys.bean.AppSession;
import charisma.sys.common.ArrayHelper;
import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;
import charisma.web.exp.WebExpUtil;
import charisma.web.report.data.RepInfo;
import charisma.web.report.util.RepInfoProvider;
import charisma.web.util.JspUtil;
import charisma.web.util.RequestUtil;
import charisma.web.webui.WebUI;
import charisma.web.webui.util.ElemTag;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 报表查询条件带输出类。外部传入所需参数后通过调用output()函数获取输出内容。
 */

public class RepCndBand implements WebUI {

    private int outputType = 1;

    //输入
    private AppSession session = null;
    private HttpServletRequest request = null;
    private String subSys = null;
    private int repId = 0;
    private boolean isFirstShow = false;  //是否第一次显示条件
    /**
     * Ids of conditions the caller marks as selected; a condition found here, or in remSelCndIds,
     * gets a checked checkbox.
     */
    private String [] selCndIds = null;
    //输出
    private Object [] cndDicObjs = null;    //其中每个元素可能为null
    /**
     * Stays null until buildOutput finishes, which is what makes output() and isHasDispCnd() build
     * lazily; if building throws, it stays null and the next call tries again.
     */
    private String output = null;
    /**
     * Set only by buildCndTable when a condition that is not hidden gets an editor tag, so it
     * stays false for an empty condition list.
     */
    private boolean hasDispCnd = false;   //是否有显示条件
    //报表条件记忆相关
    private String [] remSelCndIds = null;
    /**
     * Remembered values keyed by condition id, used as initial values on first show when a
     * condition has no INITVALEXP.
     */
    private Map remCndValues = null;

    /**
     * 外部输入参数的构造函数
     */
    public RepCndBand(HttpServletRequest request, String subSys, int repId, String [] selCndIds, AppSession session) {
        // Only stores the inputs; no request reading or database work happens until output() or
        // isHasDispCnd() is called.
        this.request = request;
        this.subSys = subSys;
        this.repId = repId;
        this.selCndIds = selCndIds;
        this.session = session;
    }

    /**
     * Throws error code 5 before reading anything when subSys is missing, then sets output to
     * either a single non-breaking space or the condition table HTML.
     */
    private void buildOutput() throws CharismaException {
        if (subSys == null) {
            throw new CharismaException(5, "必须提供报表子系统subSys!");
        }

        // First show means isFirst is absent or "1" and isQuery is absent or "0"; for example
        // isFirst=1 with isQuery=1 is not a first show.
        String isFirst = RequestUtil.getParamValue(request, "isFirst");
        String isQuery = RequestUtil.getParamValue(request, "isQuery");

        //根据isFirst参数和isQuery参数综合判定是否是第一次显示
        isFirstShow = ((isFirst == null || isFirst.equals("1")) && (isQuery == null || isQuery.equals("0")));

        RepInfo repInfo = new RepInfoProvider(request, session).getRepInfo(subSys, repId);
        List repCnds = repInfo.getRepCndList();
        //报表条件列表为空时输出空白
        if (repCnds.size() == 0) {
        	output = "&nbsp;";
            return;
        }

        ST_REPORT report = repInfo.getReport();

        //如果是第一次显示条件, 那么查询当前用户是否对此在表有记忆条件信息
        if (isFirstShow && report.ISREMCND.intValue() == 1) {
            // Remembered selections and values are consulted only on first show and only for
            // reports whose ISREMCND is 1; later requests use the request parameters alone.
            loadRemembered();
        }

        String cndFmt = report.CNDFMT;

        // Must be assigned before buildCndTable, which reads cndDicObjs[i] by the condition's
        // position, so this array is expected to line up with the condition list.
        cndDicObjs = repInfo.getCndDicObjArr();

        output = buildCndTable(repCnds, cndFmt);
    }

    //判断当前条件的排放位置是否为行尾
    //curIdx指当前条件在条件列表中的下标, colsInRow指当前行已占用的条件格数, colsPerRow指每行的条件格数
    //tags指条件列表的标签列表
    private boolean isRowEnd(int curIdx, int colsInRow, ElemTag[] tags, int colsPerRow)
        throws CharismaException {

        // A row ends when each row holds one slot or this condition fills the last slot, e.g.
        // colsInRow 1 with colsPerRow 2.
        if (colsPerRow == 1 || colsInRow == colsPerRow - 1) {
            return true;
        }

        //当前标签
        int curLen = tags[curIdx].getDispLenLevel();
        //下一个标签
        ElemTag nextTag = null;
        int count = tags.length;
        // The next entry counts as the neighbour if it is null (a dropped condition) or not type
        // 4; type-4 entries are skipped because they render as hidden inputs outside the grid.
        for (int i = curIdx + 1; i < count; i++) {
            ElemTag tmpTag = tags[i];
            if (tmpTag == null || tmpTag.getTagType() != 4) {
                nextTag = tmpTag;
                break;
            }
        }
        // With no later neighbour the current row is closed, so the last visible condition always
        // ends its row and buildPlainTable never leaves a row open.
        if (nextTag == null) {
            return true;
        }
        int nextLen = nextTag.getDispLenLevel();

        // A display length level of 2 never shares a row: a wide current tag closes its row, and a
        // wide next tag forces the current row to close first.
        if (curLen == 2 || nextLen == 2) {
            return true;
        }

        // Level 0 needs one slot and any other level needs two; e.g. with colsPerRow 2 and
        // colsInRow 0, levels 0 and 0 need 2 slots and stay on one row, while levels 1 and 0 need
        // 3 and end the row.
        int nextCols = (curLen == 0 ? 1 : 2);
        nextCols += (nextLen == 0 ? 1 : 2);

        if (colsInRow + nextCols > colsPerRow) {
            return true;
        }
        return false;
    }

    /**
     * 创建条件列表, 返回条件列表HTML串
     */
    private String buildCndTable(List repCnds, String cndFmt) throws CharismaException {

        // Each id list is split on commas, or on "|" only when no comma is present; "a|b" gives a
        // and b, but "a,b|c" gives a and "b|c".
        String mustSelCndIds = RequestUtil.getParamValue(request, "mustSelCndIDs");
        String hideCndIds = RequestUtil.getParamValue(request, "hideCndIDs");
        String readOnlyCndIds = RequestUtil.getParamValue(request, "readOnlyCndIDs");
        List mustSelCnds = null;
        List hideCnds = null;
        List readOnlyCnds = null;
        if (mustSelCndIds != null) {
	        if (mustSelCndIds.indexOf(",") != -1) {
	            mustSelCnds = StringHelper.splitStr(mustSelCndIds, ",", true, true);
	        } else {
                mustSelCnds = StringHelper.splitStr(mustSelCndIds, "|", true, true);
	        }
        }
        if (hideCndIds != null) {
            if (hideCndIds.indexOf(",") != -1) {
                hideCnds = StringHelper.splitStr(hideCndIds, ",", true, true);
            } else {
                hideCnds = StringHelper.splitStr(hideCndIds, "|", true, true);
            }
        }
        if (readOnlyCndIds != null) {
            if (readOnlyCndIds.indexOf(",") != -1) {
                readOnlyCnds = StringHelper.splitStr(readOnlyCndIds, ",", true, true);
            } else {
                readOnlyCnds = StringHelper.splitStr(readOnlyCndIds, "|", true, true);
            }
        }

        // Three arrays indexed by the condition's position in repCnds; both HTML entries stay null
        // for hidden conditions that are neither selected nor must-select.
        int count = repCnds.size();
        String [] cboArr = new String[count];
        ElemTag [] tagArr = new ElemTag[count];
        String [] cndIds = new String[count];

        for (int i = 0; i < count; i++) {
            ST_REPCND oCnd = (ST_REPCND)repCnds.get(i);

            //表单参数名称为cnd_<cndID>
            String tagName = new StringBuffer("cnd_").append(oCnd.CNDID).toString();
            // The submitted value for a condition arrives under the form name cnd_ followed by its
            // id.
            String initValue = RequestUtil.getParamValue(request, tagName);
            String cndID = oCnd.CNDID;
            cndIds[i] = cndID;
            // A condition counts as selected when the caller's ids or the remembered ids contain
            // it.
            boolean bSelected = ArrayHelper.contains(selCndIds, oCnd.CNDID);
            if (!bSelected) {
	            if (remSelCndIds != null) {
	            	bSelected = ArrayHelper.contains(remSelCndIds, oCnd.CNDID);
	            }
            }

            // A condition is hidden if the request's hideCndIDs names it, its ISHIDE is 1 or its
            // TAGTYPE is 4. It is kept only when selected or when its ISMUSTSEL is 1, and the
            // mustSelCndIDs parameter is not checked here. A kept one gets a hidden selCndID input
            // and a tag forced to type 4 so the layouts place it among the hidden inputs, while
            // any other is dropped from the output.
            if ((hideCnds != null && hideCnds.contains(cndID)) || oCnd.ISHIDE.intValue() == 1 || oCnd.TAGTYPE.intValue() == 4) {
            	boolean bMustSel = (oCnd.ISMUSTSEL.intValue() == 1);
                if (bSelected || bMustSel) {
	                String cbxHtml = new StringBuffer("<input type=\"hidden\" name=\"selCndID\" value=\"").append(cndID).append("\" />").toString();
	
	                ElemTag oTag = new ElemTag(oCnd.DISPNAME, tagName, initValue, true, session);
	                oTag.setTagType(4);
	                cboArr[i] = cbxHtml;
	                tagArr[i] = oTag;
                }
                continue;
            }

            // A visible condition is must-select when the request's mustSelCndIDs names it or its
            // ISMUSTSEL is 1.
            boolean bMustSelectable = false;   //是否是要求必须选中的条件
            if (mustSelCnds != null && mustSelCnds.contains(oCnd.CNDID)) {
                bMustSelectable = true;
            } else if (oCnd.ISMUSTSEL.intValue() == 1) {
                bMustSelectable = true;
            }

            String cbxHtml = "";
            String disabledStr = "";
            // Must-select takes precedence over selected, giving a disabled but checked box.
            if (bMustSelectable) {
                disabledStr = " disabled=\"disabled\" checked=\"checked\"";
            } else if (bSelected) {
                disabledStr = " checked=\"checked\"";
            }

            //必选条件的复选框被禁用, 另用隐藏域提交条件标识
            if (bMustSelectable) {
                cbxHtml += new StringBuffer("<input type=\"hidden\" name=\"selCndID\" value=\"").append(oCnd.CNDID).append("\" />").toString();
            }
            cbxHtml += new StringBuffer("<input type=\"checkbox\" id=\"selCndID_").append(oCnd.CNDID).append("\" name=\"")
                    .append("selCndID").append("\" value=\"").append(oCnd.CNDID)
                    .append("\"").append(disabledStr).append(" />").toString();

            // Builds the editor tag from the condition's dictionary, type, range, check, format,
            // display and event settings.
            ElemTag oTag = new ElemTag(session);
            oTag.setTagName(tagName);
            oTag.setDispName(oCnd.DISPNAME);
            // The dictionary subsystem falls back to the condition's own SUBSYS when DICSUBSYS is
            // null.
            String dicSubSys = (oCnd.DICSUBSYS == null ? oCnd.SUBSYS : oCnd.DICSUBSYS);
            oTag.setDicParams(dicSubSys, oCnd.DICKIND, oCnd.DICSUBKIND, oCnd.DICGRPID, oCnd.VALDICCOL);
            oTag.setDicObj(cndDicObjs[i]);
            if (oCnd.JTYPE != null) {
                oTag.setJType(oCnd.JTYPE);
            }
            if (oCnd.TAGTYPE != null) {
                oTag.setTagType(oCnd.TAGTYPE);
            }
            oTag.setMinValue(oCnd.MINVAL);
            oTag.setMaxValue(oCnd.MAXVAL);
            oTag.setCheckFunc(oCnd.CHECKFUNC);
            oTag.setDispFormat(oCnd.DISPFORMAT);
            oTag.setDispParams(oCnd.DISPLEN, oCnd.MAXCNDLEN, null, oCnd.CNDINFO);
            oTag.setInitValue(initValue);
            // On later shows the request value is kept even when empty; on first show an empty
            // value is replaced, and with neither an INITVALEXP nor a remembered value it becomes
            // null.
            if (isFirstShow && (initValue == null || initValue.equals(""))) {
                //首次显示且无请求值时, 先取初始值表达式, 否则取记忆值
                Object value = null;
                if (oCnd.INITVALEXP != null && oCnd.INITVALEXP.trim().length() > 0) {
                    value = WebExpUtil.dealExpression(request, oCnd.INITVALEXP, oCnd.SUBSYS, session);
                } else if (remCndValues != null) {
                    value = remCndValues.get(oCnd.CNDID);
                }
                oTag.setInitValue(value);
            }
            // Conditions named in readOnlyCndIDs are shown for display only, but their checkbox is
            // still built as above.
            if (readOnlyCnds != null && readOnlyCnds.contains(oCnd.CNDID)) {
                oTag.setDispOnly(true);
            }
            oTag.setTitle(oCnd.CNDINFO);
            oTag.setTagStyle(oCnd.TAGSTYLE);
            // Embedded expressions in POPDICURL are resolved against the request before JspUtil
            // adjusts the URL.
            oTag.setPopDicURL(JspUtil.handlePopDicURL(WebExpUtil.filterEmbedExp(request, oCnd.POPDICURL, this.subSys, session)));
            oTag.setPopDicJSFuncName("Report.cndPopSetDic");

            String strEventBody = "";   //JS事件体
		    //值改变时自动勾选该条件的复选框
		    String jsTrigStr = "PubUtil.findObj('selCndID_" + oCnd.CNDID + "').checked=true;";
		    // When the condition defines its own JSEVENT, HtmlAttrEditor merges the auto-check
		    // script into its onchange attribute; otherwise a plain onchange attribute holding
		    // only that script is used.
		    if (oCnd.JSEVENT != null && oCnd.JSEVENT.length() > 0) {
		        String jsEvent = WebExpUtil.filterEmbedExp(request, oCnd.JSEVENT, this.subSys, this.session);
		        HtmlAttrEditor jsEventCall = new HtmlAttrEditor(jsEvent);
		        jsEventCall.setJsAttribute("onchange", jsTrigStr);
		        strEventBody = jsEventCall.getHtml();
		    } else {
		        strEventBody = new StringBuffer(" onchange=\"javascript:").append(jsTrigStr).append("\"").toString();
		    }
            oTag.setEventBody(strEventBody);

            // Marks conditions with ISNULLABLE 0 through an extra cndnullable="0" attribute on the
            // tag.
            if (oCnd.ISNULLABLE.intValue() == 0) {
                oTag.appendAttribute("cndnullable", "0");
            }

            cboArr[i] = cbxHtml;
            tagArr[i] = oTag;
            hasDispCnd = true;
        }

        // A CNDFMT consisting only of whitespace counts as no format, so the plain two-per-row
        // layout is used.
        boolean hasCndFmt = (cndFmt != null && !cndFmt.trim().equals(""));

        if (hasCndFmt) {
			return buildFormatTable(cboArr, tagArr, cndIds, cndFmt);
		}

		return buildPlainTable(cboArr, tagArr);
    }

    /**
     * Lays out visible conditions two slots per row, each slot spanning three HTML columns
     * (checkbox, label, editor), and puts the hidden inputs in the first checkbox cell.
     */
    private String buildPlainTable(String [] cboArr, ElemTag [] tagArr) throws CharismaException {
        //首先检测是否所有的条件都隐藏, 如果都隐藏, 就没必要输出表格
        StringBuffer hidVarHtml = new StringBuffer();
        boolean hasDisp = false;
		for (int i = 0; i < tagArr.length; i ++) {
            if (tagArr[i] == null) continue;
            if (tagArr[i].getTagType() == 4) {
            	hidVarHtml.append("\n").append(cboArr[i]);
            	hidVarHtml.append("\n").append(tagArr[i].output());
            } else {
                hasDisp = true;
            }
		}
		// When every kept condition is hidden, only the hidden inputs are returned and no table is
		// written.
		if (!hasDisp) {
            return hidVarHtml.toString();
        }

        //每行条件数, 缺省为2
        int colsPerRow = 2;
        if (colsPerRow <= 0) {
            colsPerRow = 2;
        }
        // Counts the slots already used in the current row, not HTML columns.
        int colsInRow = 0;

        StringBuffer cndHtml = new StringBuffer();
        boolean hasWritHidVars = false;
        cndHtml.append("\n<table class=\"repCnd\">");
        for (int i = 0; i < tagArr.length; i ++) {
            if (tagArr[i] == null) continue;
            if (tagArr[i].getTagType() == 4) continue;

            if (colsInRow == 0) {
                cndHtml.append("\n<tr class=\"repCnd\">");
            }
            cndHtml.append("\n<td class=\"repCndCbx\">");
            //将隐藏变量输出到第一个td
            if (!hasWritHidVars) {
                cndHtml.append(hidVarHtml.toString());
                hasWritHidVars = true;
            }
            cndHtml.append(cboArr[i] + "</td>\n<td class=\"repCndLb\" nowrap=\"nowrap\">" + JspUtil.htmlFilter(tagArr[i].getDispName()) + ":" + "</td>");

            int tdCols = 1;
            boolean isRowEnd = isRowEnd(i, colsInRow, tagArr, colsPerRow);
            if (isRowEnd) {
                // At a row end the editor also absorbs the unused slots; with colsPerRow 2,
                // colsInRow 0 gives span 4 (one column plus three for the empty slot), and
                // colsInRow 1 gives span 1. Otherwise display length level 1 spans 3 and level 2
                // spans 5.
                tdCols = (colsPerRow - colsInRow - 1) * 3 + 1;
            } else {
                int tmpLen = tagArr[i].getDispLenLevel();
                if (tmpLen == 1) {
                    tdCols = 3;
                } else if (tmpLen == 2) {
                    tdCols = 5;
                }
            }

            String editCls = isRowEnd ? "repCndEditRight" : "repCndEdit";
            String strColSpan = (tdCols == 1) ? "" : new StringBuffer(" colSpan=\"").append(tdCols).append("\"").toString();

            cndHtml.append("\n<td class=\"").append(editCls).append("\"").append(strColSpan).append(" nowrap=\"nowrap\">").append(tagArr[i].output()).append("</td>");
            //记录字典对象
            if (cndDicObjs[i] == null) {
                // Filled after tagArr[i].output(), so the entry holds the dictionary object the
                // tag has after rendering; hidden conditions' entries are not touched here.
                cndDicObjs[i] = tagArr[i].getDicObj();
            }

            // Converts the HTML span back to slots: spans 1 and 3 use one slot, and spans 4 and 5
            // use two.
            colsInRow += ((tdCols + 2) / 3);
            // Because isRowEnd is true for the last visible condition, every opened row is closed
            // before the table ends.
            if (isRowEnd) {
                cndHtml.append("\n</tr>");
                colsInRow = 0;
            }
        }

        cndHtml.append("\n</table>");

        return cndHtml.toString();
    }

	/**
	 * 支持条件自定义格式的条件HTML串生成
	 */
	private String buildFormatTable(String [] cboArr, ElemTag [] tagArr, String [] cndIds, String cndFmt) throws CharismaException {
	    //首先检测是否所有的条件都隐藏, 如果都隐藏, 就没必要输出表格
	    StringBuffer hidVarHtml = new StringBuffer();
	    // Set when any kept condition is visible; if none is, only the hidden inputs are returned,
	    // as in buildPlainTable.
	    boolean hasDisp = false;

	    //与条件对象数组对应的排放状态数组
	    boolean [] cndPosArr = new boolean[tagArr.length];

	    // cndPosArr marks conditions already placed; hidden ones are marked here so neither the
	    // format pass nor the leftover pass draws them in the grid.
	    for (int i = 0; i < tagArr.length; i ++) {
	        if (tagArr[i] == null) continue;
	        if (tagArr[i].getTagType() == 4) {
	        	hidVarHtml.append("\n").append(cboArr[i]);
	        	hidVarHtml.append("\n").append(tagArr[i].output());
	        	cndPosArr[i] = true;
	        } else {
	            hasDisp = true;
	            //且不break, 因为要统计cndPosArr的初始状态
	        }
	    }
	    if (!hasDisp) {
	        return hidVarHtml.toString();
	    }

	    // CNDFMT lists rows separated by ";" and cells separated by ","; each cell is a condition
	    // id with an optional space and column span, e.g. "A,B 3;C" gives row A and "B 3", then
	    // row C.
	    List lines = StringHelper.splitStr(cndFmt, ";", true, true);
	    List [] lineCells = new List[lines.size()];   //对应每一行的条件列表

	    //最大列数
	    int lineColCount = 0;
	    for (int i = 0, count = lines.size(); i < count; i ++) {
	        String lineStr = (String)lines.get(i);
	        // Empty rows leave their lineCells entry null, so the render loop skips them.
	        if (lineStr.equals("")) {   //不考虑空行
	            continue;
	        }
	        lineCells[i] = StringHelper.splitStr(lineStr, ",", true, true);
	        //有效条件重新拼成的串
	        StringBuffer validCells = new StringBuffer();
	        //把无效条件剔除
	        for (int j = 0; j < lineCells[i].size(); j ++) {
	            String cell = ((String)lineCells[i].get(j)).trim();
	            if (cell.length() == 0) continue;
	            // A space separates the id from the span; the span text is kept as-is and parsed
	            // only while rendering.
	            int tmpInd = cell.indexOf(" ");
	            boolean bColSpan = false;
	            if (tmpInd == -1) {
	                tmpInd = cell.length();
	            } else {
	                bColSpan = true;
	            }
	            String cndId = cell.substring(0, tmpInd);
	            int cndInd = ArrayHelper.search(cndIds, cndId);
	            //不存在、无标签或已排放的条件跳过
	            if (cndInd == -1 || tagArr[cndInd] == null || cndPosArr[cndInd]) {
	                continue;
	            }

	            validCells.append(validCells.length() == 0 ? "" : ",").append(cndId);
	            if (bColSpan) {
	                validCells.append(cell.substring(tmpInd));
	            }
	        }

	        if (validCells.length() > 0) {
		        // Rows whose cells were all removed become null and do not count toward the column
		        // total.
		        lineCells[i] = StringHelper.splitStr(validCells.toString(), ",", true, true);
	        } else {
	        	lineCells[i] = null;
	        }
	        if (lineCells[i] == null) continue;
	        // lineColCount is the largest number of valid cells in any row and sets the width the
	        // last cell of each row stretches to.
	        if (lineCells[i].size() > lineColCount) {
	            lineColCount = lineCells[i].size();
	        }
	    }

	    //开始生成表格
	    StringBuffer cndHtml = new StringBuffer();
	    boolean hasWritHidVars = false;

	    cndHtml.append("\n<table class=\"repCnd\">");
	    for (int i = 0; i < lineCells.length; i ++) {
	        if (lineCells[i] == null) continue;
	        cndHtml.append("\n<tr class=\"repCnd\">");

	        // cellCols adds two columns for each cell's checkbox and label plus its editor span.
	        int cellCols = 0;   //该值包括了复选必选框和标签两列
	        int count = lineCells[i].size();
	        for (int j = 0; j < count; j ++) {
	            //cellItem第一个元素为条件标识, 第二个元素(若有)为列宽
	            List cellItem = StringHelper.splitStr((String)lineCells[i].get(j), " ", true, true);
	            String cndId = (String)cellItem.get(0);
	            int cndColSpan = 1;
                try {
	                if (j == count - 1) {
	                    // The last cell's editor fills the rest of the row: with lineColCount 2, a
	                    // one-cell row gets 2*3-0-1 = 5, and a two-cell row whose first span is 1
	                    // gets 6-3-1 = 2. A non-numeric span throws error code 1 with the format
	                    // text.
	                    cndColSpan = lineColCount * 3 - cellCols - 1;
		            } else if (cellItem.size() > 1) {
                        cndColSpan = Integer.valueOf((String)cellItem.get(1)).intValue();
                    }
	            } catch (Exception e) {
	                throw new CharismaException(1, "给定的条件排列格式值有误!\r\n" + cndFmt);
	            }
	            int cndInd = ArrayHelper.search(cndIds, cndId);
	            // Throws error code 1 naming the id when the cell's id is not among the report's
	            // conditions.
	            if (cndInd == -1) {
	                throw new CharismaException(1, "给定条件排列格式-CNDFMT值有误，不存在条件标识" + cndId + "!");
	            }
	            cndHtml.append("\n<td class=\"repCndCbx\">");
	            //将隐藏变量输出到第一个td
	            if (!hasWritHidVars) {
	                cndHtml.append(hidVarHtml.toString());
	                hasWritHidVars = true;
	            }
	            cndHtml.append(cboArr[cndInd] + "</td>\n<td class=\"repCndLb\" nowrap=\"nowrap\">" + JspUtil.htmlFilter(tagArr[cndInd].getDispName()) + ":" + "</td>");
	            String strColSpan = "";
	            if (cndColSpan > 1) {
	                strColSpan = new StringBuffer(" colspan=\"").append(cndColSpan).append("\"").toString();
	            }

	            String editCls = "repCndEdit";
	            if (j == count - 1) {
	                editCls = "repCndEditRight";
	            }
	            cndHtml.append("\n<td class=\"").append(editCls).append("\"").append(strColSpan).append(" nowrap=\"nowrap\">").append(tagArr[cndInd].output()).append("</td>");

	            //记录字典对象
	            if (cndDicObjs[cndInd] == null) {
	                cndDicObjs[cndInd] = tagArr[cndInd].getDicObj();
	            }

	            //标记该条件已排放
	            cndPosArr[cndInd] = true;
	            cellCols += (2 + cndColSpan);
	        }   //end for (int j = 0; ...)
	        cndHtml.append("\n</tr>");
	    }

	    //把剩余条件全部平铺输出, 每行一条
	    for (int i = 0; i < cndPosArr.length; i ++) {
	        if (cndPosArr[i]) continue;
	        if (tagArr[i] == null) continue;

	        cndHtml.append("\n<tr class=\"repCnd\">");
	        cndHtml.append("\n<td class=\"repCndCbx\">");
	        //将隐藏变量输出到第一个td
	        if (!hasWritHidVars) {
	            cndHtml.append(hidVarHtml.toString());
	            hasWritHidVars = true;
	        }
	        cndHtml.append(cboArr[i] + "</td>\n<td class=\"repCndLb\" nowrap=\"nowrap\">" + JspUtil.htmlFilter(tagArr[i].getDispName()) + ":" + "</td>");

	        String strColSpan = "";

	        if (lineColCount > 1) {
	            strColSpan = new StringBuffer(" colspan=\"").append(String.valueOf((lineColCount - 1) * 3 + 2)).append("\"").toString();
	        }

	        cndHtml.append("\n<td class=\"repCndEditRight\"").append(strColSpan).append(" nowrap=\"nowrap\">").append(tagArr[i].output()).append("</td>");

	        //记录字典对象
	        if (cndDicObjs[i] == null) {
	            cndDicObjs[i] = tagArr[i].getDicObj();
	        }

	        cndHtml.append("\n</tr>");
	    }

	    cndHtml.append("\n</table>");

	    return cndHtml.toString();
	}

    /**
     * 根据条件记录类, 将该用户对此报表所记忆的条件及条件值记录下来
     */
    private void loadRemembered() throws CharismaException {
        //首先读取条件记录
        ReportCndBusi cndObj = new ReportCndBusi(session);
        // Reads the current user's stored record for this subsystem and report; with no record
        // both remembered fields stay null.
        ST_REPCNDREM cndrem = cndObj.queryCondition(subSys, repId, session.getCurUserID());
        if (cndrem == null) {
            return;
        }
        String selCndIdStr = cndrem.SELCNDIDS;
        if (selCndIdStr == null || selCndIdStr.trim().length() == 0) {
        	// A blank stored list gives an empty array, so no condition is preselected from
        	// memory.
        	remSelCndIds = new String[0];
        } else {
        	remSelCndIds = StringHelper.splitStrToArr(selCndIdStr, ",", true, true);
        }

        String cndValues = cndrem.CNDVALUES;
        // The map is created whenever a record exists, even if it holds no values.
        remCndValues = new HashMap();
        if (cndValues == null || cndValues.length() < 0) {
            return;
        }
        {
            // CNDVALUES holds id=value pairs separated by "&&", HTML entities are restored first,
            // and each pair is split at its first "="; e.g. "A=1&&B=x=y" maps A to "1" and B to
            // "x=y", while pairs without "=" are skipped and a repeated id keeps its last value.
            List cndValStrList = StringHelper.splitStr(cndValues, "&&", true, true);
            for (int i = 0, count = cndValStrList.size(); i < count; i ++) {
                String cndValStr = (String)cndValStrList.get(i);
                //进行实体字符处理
                cndValStr = JspUtil.antiHtmlFilter(cndValStr);
                int index = cndValStr.indexOf("=");
                if (index == -1) continue;
                String cndID = cndValStr.substring(0, index).trim();
                String value = cndValStr.substring(index + 1).trim();
                remCndValues.put(cndID, value);
            }
        }
    }

    /**
     * Triggers the build if needed, since hasDispCnd is only known after the conditions have been
     * processed.
     */
    public boolean isHasDispCnd() throws CharismaException {
        if (output == null) {
            this.buildOutput();
        }
        return hasDispCnd;
    }

    /**
     * Builds on the first call and returns the cached HTML afterwards.
     */
    public String output() throws CharismaException {
        if (output == null) {
            this.buildOutput();
        }
        return output;
    }

    public void setOutputType(int outputType) {
        this.outputType = outputType;
    }
}
