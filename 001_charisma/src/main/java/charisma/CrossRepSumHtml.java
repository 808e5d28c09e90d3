/*
 * Builds the HTML table rows for a cross report's summary lines. By default these are the
 * report-level sums; after setGrp they are one group level's sums, copied into the same summary
 * structures. output() walks each summary at the chosen display position and gets each column's
 * value from CrossRepSumCalculator or CrossGrpSumCalculator. It formats the value and emits td
 * cells with merged spans and evaluated style expressions. setGrp must run before output to switch
 * to group mode, and hasOutput tells the caller whether any row was written.
 */
package charisma;

import charisma.report.tblbean.crossrep.ST_CRFIELD;
import charisma.report.tblbean.crossrep.ST_CRGRP;
import charisma.report.tblbean.crossrep.ST_CRGRPSUM;
import charisma.report.tblbean.crossrep.ST_CRSUM;
import charisma.report.tblbean.crossrep.ST_CRSUMFIELD;
import charisma.sys.bean.AppSession;
import charisma.sys.common.ReflectHelper;
import charisma.sys.db.TableBean;
import charisma.sys.exception.CharismaException;
import charisma.sys.util.FormatHelper;
import charisma.web.report.data.CrossRepInfo;
import charisma.web.report.data.RepResult;
import charisma.web.report.exp.RepExpParams;
import charisma.web.util.JspUtil;
import charisma.web.webui.WebUI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 输出交叉报表的汇总
 */
public class CrossRepSumHtml implements WebUI {
    private int outputType = 1;
    private AppSession session = null;
    private HttpServletRequest request = null;
    private RepResult result = null;
    private CrossRepInfo crossRepInfo = null;
    private List crSumList = null;
    private Map crSumFieldMap = null;
    private ST_CRFIELD[] crFields = null;
    private String[] fieldClasses = null;
    /**
     * Only summaries whose DISPPOS equals this value are rendered.
     */
    private int dispPos = 2;
    /**
     * Set when any summary row is emitted and never reset here, so it stays true across repeated
     * output calls.
     */
    private boolean hasOutput = false;
    private boolean wrap = true;
    private CrossRepSumCalculator valueProvider = null;
    private int grpIndex = -1; //输出分组汇总时的分组序号，-1为报表汇总
    private int grpRow = -1; //分组的最后一行
    /**
     * GRPLEVEL of the group at grpIndex, read in setGrp; it prefixes the copied SUMIDs and is
     * passed to the group calculator.
     */
    private int grpLevel = -1;
    private CrossGrpSumCalculator grpValueProvider = null;

    public CrossRepSumHtml(HttpServletRequest request, RepResult result, AppSession session) {
        this.request = request;
        this.result = result;
        this.crossRepInfo = result.getRepInfo().getCrossRepInfo();
        this.session = session;
        this.crSumList = crossRepInfo.getCrSumList();
        this.crSumFieldMap = crossRepInfo.getCrSumFieldMap();
        this.crFields = result.getCrossRepRst().getCrFields();
        this.valueProvider = new CrossRepSumCalculator(request, result, session);
    }

    /**
     * 构建所有汇总行
     *
     * @return String
     * @throws CharismaException
     */
    private String buildRows() throws CharismaException {
        StringBuffer buffer = new StringBuffer();
        String grpClass = "";

        // No summaries configured means no rows at all.
        if (crSumList == null){
            return "";
        }

        // Number of data rows being summed: the first result list's size in report mode, otherwise
        // grpRow minus the group's start row plus one, e.g. rows 4 to 7 give 4.
        int crossRepRstSize = grpIndex < 0 ? result.getCrossRepRst().getResultLists()[0].size()
                : grpRow - params(-1).getCrGrpStartRow() + 1;
        int size = crSumList.size();
        for(int i=0;i < size;i++) {
            ST_CRSUM crsum = (ST_CRSUM) crSumList.get(i);
            //忽略不输出此明细项
            if (crsum.DISPPOS.intValue() != dispPos) {
                continue;
            }
            //如果列报表没有记录，而此汇总又是按列报表汇总的，则忽略此汇总
            if (crossRepRstSize <= 1 && crsum.ISONEIGN.intValue() == 1) {
                continue;
            }

            hasOutput = true;
            String trStyle = "";

            if (crsum.TRSTYLE != null && crsum.TRSTYLE.length() > 0) {
                trStyle = JspUtil.handleStyleExp(RepExpEvaluator.replaceExps(request, result,
                        crsum.TRSTYLE, params(-1), session));
            }

            // grpClass is always empty here, so every summary row gets the class repListSum.
            buffer.append("\n<tr ").append(trStyle).append(" class=\"").append(grpClass).
                    append("repListSum").append("\">");

            int col = 0;
            int fieldcnt = crFields.length;
            int span = 0;
            // col advances by the previous cell's span, so columns merged into a colspan are not
            // emitted again; span falls back to 1 for cells without a summary field.
            for (; col < fieldcnt; col += span) {
                String content = "&nbsp;";
                ST_CRFIELD fld = crFields[col];
                // Summary fields are looked up by the key SUMID.CRFIELDID; with no entry the cell
                // stays a blank &nbsp; with no value.
                ST_CRSUMFIELD crSumFld = ((ST_CRSUMFIELD) crSumFieldMap.get(
                        new StringBuffer().append(crsum.SUMID).append(".")
                                .append(fld.CRFIELDID).toString()));
                span = 1;
                Object value = null;
                if (crSumFld != null) {
                    // Report mode asks for the value by SUMID and column; group mode also passes
                    // the group level and the group's last row.
                    value = grpIndex < 0 ? valueProvider.getSumValue(crSumFld.SUMID, col)
                            : grpValueProvider.getGrpSumValue(grpLevel, crSumFld.SUMID, grpRow, col);

                    if (crSumFld.ISMERGEBLK.intValue() == 1) {
                        // A merging field swallows the following columns up to the next column
                        // that has its own field for this summary.
                        span = spanCount(crsum.SUMID, col);
                    }
                    String fmt =
                            crSumFld.DISPFORMAT;

                    if (fmt != null && fmt.length() > 0) {
                        content = FormatHelper.formatObj(value, fmt);
                    } else {
                        content = FormatHelper.formatObj(value);
                    }

                    // An empty formatted value becomes &nbsp; so the cell keeps its height;
                    // anything else goes through JspUtil.htmlFilter before output.
                    if (content == null || content.length() == 0) {
                        content = "&nbsp;";
                    } else {
                        content = JspUtil.htmlFilter(content);
                    }
                }

                String style = "";

                // Only the first column drops its left border.
                if (col == 0) {
                    style += " style=\"border-left-style:none;\"";
                }

                String cellStyle = "";

                if (crSumFld != null && crSumFld.TDSTYLE != null &&
                        crSumFld.TDSTYLE.length() > 0) {
                    cellStyle = JspUtil.handleStyleExp(RepExpEvaluator.replaceExps(request, result,
                            crSumFld.TDSTYLE, params(col), session));
                }

                String _span = (span > 1) ? (" colspan=\"" + span + "\"") : "";
                // Numeric values are right-aligned; a setWrap(false) call adds nowrap to every
                // cell.
                String align = (value instanceof Number) ? " align=\"right\"" : "";
                buffer.append("\n<td").append(cellStyle).append(style)
                        .append(" class=\"").append(grpClass).append("repListSum\"")
                        .append(_span).append(align).append(wrap ? "" : " nowrap=\"nowrap\"").append(">")
                        .append(content).append("</td>");
            }
            buffer.append("\n</tr>");
        }
        return buffer.toString();
    }

    /**
     * 表达式参数：报表汇总为(-1, col)，分组汇总为分组的参数
     */
    private RepExpParams params(int col) {
        // Row style expressions call this with col -1, cell styles with the actual column.
        return grpIndex < 0 ? new RepExpParams(-1, col) : CrossRepGroupHelper.buildGrpParams(
                result.getCrossRepRst().getRowGrpFlags(), grpIndex, grpRow, col);
    }

    /**
     * 改为输出第grpIndex级分组在行row结束的分组的分组汇总：该级的分组汇总及其字段按汇总的方式输出，
     * 汇总标识加上级别前缀，即分组汇总字段的键"GRPLEVEL.SUMID.CRFIELDID"
     */
    public void setGrp(int grpIndex, int row) throws CharismaException {
        // Replaces crSumList and crSumFieldMap, so after this call the instance renders only group
        // sums and the report-level lists are not restored.
        this.grpIndex = grpIndex;
        this.grpRow = row;
        this.grpValueProvider = new CrossGrpSumCalculator(request, result, session);
        this.grpLevel = ((ST_CRGRP) crossRepInfo.getCrGrpList().get(grpIndex)).GRPLEVEL.intValue();
        crSumList = new ArrayList();
        List grpSumList = crossRepInfo.getCrGrpSumList();
        for (int i = 0; grpSumList != null && i < grpSumList.size(); i++) {
            ST_CRGRPSUM grpSum = (ST_CRGRPSUM) grpSumList.get(i);
            if (grpSum.GRPLEVEL.intValue() == grpLevel) {
                // Each group sum is copied property by property into an ST_CRSUM, so buildRows can
                // treat it like a report summary.
                ST_CRSUM sum = (ST_CRSUM) copy(grpSum, new ST_CRSUM());
                // Prefixing the level makes SUMID.CRFIELDID lookups match keys of the form
                // GRPLEVEL.SUMID.CRFIELDID in the copied field map.
                sum.SUMID = grpLevel + "." + grpSum.SUMID;
                crSumList.add(sum);
            }
        }
        crSumFieldMap = new HashMap();
        // The map is filled only when this level has sums; it copies every level's entries, and
        // the level prefix in the keys keeps other levels' fields from matching.
        if (crSumList.size() > 0) {
            Iterator it = crossRepInfo.getCrGrpSumFieldMap().entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry e = (Map.Entry) it.next();
                crSumFieldMap.put(e.getKey(), copy((TableBean) e.getValue(), new ST_CRSUMFIELD()));
            }
        }
    }

    /**
     * For each property the target bean names, reads the same-named property from the source
     * through ReflectHelper and sets it on the target, which is returned.
     */
    private static TableBean copy(TableBean from, TableBean to) throws CharismaException {
        String[] props = to.propNames();
        for (int i = 0; i < props.length; i++) {
            ReflectHelper.setPropValue(to, props[i], ReflectHelper.getPropValue(from, props[i]));
        }
        return to;
    }

    /**
     * 设置输出的位置
     *
     * @param pos int
     */
    public void setDispPos(int pos) {
        this.dispPos = pos;
    }

    /**
     * 获取输出单元格的合并数，即其后连续没有汇总项的列数
     *
     * @param crSumId String
     * @param col     int
     * @return int
     */
    private int spanCount(String crSumId, int col) {
        // Counts this column plus the following columns that have no field for the same summary;
        // e.g. fields at columns 0 and 3 give a span of 3 starting from column 0.
        int span = 1;
        int fieldcnt = crFields.length;
        for (int j = col + 1; j < fieldcnt;j++) {
            ST_CRFIELD fld = crFields[j];
            if (crSumFieldMap.containsKey(
                    new StringBuffer().append(crSumId).append(".").
                            append(fld.CRFIELDID).toString())) {
                break;
            }

            span++;
        }
        return span;
    }

    public void setWrap(boolean wrap) {
        this.wrap = wrap;
    }

    public void setFieldClasses(String[] fieldClasses) {
        this.fieldClasses = fieldClasses;
    }

    public boolean hasOutput() {
        return hasOutput;
    }

    /**
     * 构造输出字符串
     *
     * @return String
     * @throws CharismaException
     */
    public String output() throws CharismaException {
        return buildRows();
    }

    public void setOutputType(int outputType) {
        this.outputType = outputType;
    }
}
