/*
 * Decides which cross-report column an expression refers to. Callers first set the optional column
 * string and condition expression, then call resolveCurCol, then read the results through the
 * getters. resolveCurCol starts from the column in the expression parameters and falls back to the
 * last field. A non-blank column string replaces that choice, either as a 1-based number or as a
 * boolean expression tried against each field of type 3 or 4. A non-blank condition expression
 * then refines the column through CrossRepCellLocator and can switch to a second-list cell. The
 * row index only matters for expression values taken from the cross result lists.
 */
package charisma;

import charisma.report.tblbean.crossrep.ST_CRFIELD;
import charisma.sys.bean.AppSession;
import charisma.sys.common.NumberHelper;
import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;
import charisma.sys.exp.SysExpUtil;
import charisma.web.report.data.RepResult;
import charisma.web.report.exp.RepExpParams;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * 计算交叉报表当前列的类
 *
 */
public class CrossRepCurColResolver {
    private HttpServletRequest request = null;
    private RepResult repResult = null;
    private RepExpParams expParams = null;
    /**
     * Row in the cross result lists used for expression values; -1 means no row, so those values
     * stay null.
     */
    private int rowIdx = -1;
    /**
     * Either a 1-based column number or a boolean expression; the blank string and the literal
     * "null" both count as unset.
     */
    private String curColStr = null;
    private AppSession appSession = null;

    private String condExpr = null;
    /**
     * 0-based index into the cross fields; -1 after resolution means no column matched.
     */
    private int curCol = -1; /* 当前列 */

    private boolean useSecondList = false; /* 是否使用第二列表 */
    /**
     * Set only when the located field is a group field; the two indexes then address a value in
     * the column value lists.
     */
    private int secondListIdx = -1; /* 第二名单索引 */
    private int secondListItemIdx = -1;
    /**
     * Filled only when a condition expression was located.
     */
    private ST_CRFIELD crField = null; /* 解析后的交叉字段 */

    /**
     * 构造函数
     *
     * @param request HttpServletRequest
     * @param repResult RepResult
     * @param expParams RepExpParams
     * @param rowIdx int
     * @param appSession AppSession
     */
    public CrossRepCurColResolver(HttpServletRequest request,
                                  RepResult repResult,
                                  RepExpParams expParams,
                                  int rowIdx,
                                  AppSession appSession) {
        this.request = request;
        this.repResult = repResult;
        this.expParams = expParams;
        this.rowIdx = rowIdx;
        this.appSession = appSession;
    }

    /**
     * 构造函数
     *
     * @param request HttpServletRequest
     * @param repResult RepResult
     * @param expParams RepExpParams
     * @param appSession AppSession
     */
    public CrossRepCurColResolver(HttpServletRequest request,
                                  RepResult repResult,
                                  RepExpParams expParams,
                                  AppSession appSession) {
        this.request = request;
        this.repResult = repResult;
        this.expParams = expParams;
        // Without a row index, only group-field values can be filled in by resolveByExpr.
        this.rowIdx = -1;
        this.appSession = appSession;
    }

    /**
     * 计算当前计算列、列含义
     *
     * @throws CharismaException
     */
    public void resolveCurCol() throws CharismaException {
        /* 取crossRepCurCol */
        curCol = expParams.getCrCurCol();
        // -1 means no column was specified, so the last field is used; for example, 5 fields gives
        // column 4.
        if (curCol == -1) {
            /* ST_CRFIELD[] */
            ST_CRFIELD[] crFields = repResult.getCrossRepRst().getCrFields();
            curCol = crFields.length - 1;
        }

        /* 取curColStr */
        if (curColStr != null && !curColStr.equals("null") &&
            curColStr.trim().length() > 0) {
            resolveByExpr();
        }

        /* 取condExpr */
        if (curCol != -1) {
            if (condExpr != null && condExpr.trim().length() > 0) {
                // The locator is given the current column as its starting point, and condExpr is
                // resolved relative to it.
                CrossRepCellLocator ecr = new CrossRepCellLocator(
                    repResult, curCol);
                ecr.locate(condExpr);

                curCol = ecr.getFieldIndex();
                useSecondList = ecr.isGroupField();
                // The second-list indexes are copied only for group fields; otherwise they keep
                // their earlier values, -1 at first.
                if (useSecondList) {
                    secondListIdx = ecr.getExtraIndex();
                    secondListItemIdx = ecr.getRelatedIndex();
                }
                crField = ecr.getField();
            }
        }

    }

    /**
     * 设置当前列字符串
     *
     * @param curColStr String
     */
    public void setCurColStr(String curColStr) {
        this.curColStr = curColStr;
    }

    /**
     * 按当前列字符串（序号或表达式）确定当前列
     *
     * @throws CharismaException
     */
    private void resolveByExpr() throws CharismaException {
        curColStr = curColStr.trim();
        if (StringHelper.isNumber(curColStr)) {
            // A numeric string is 1-based, so "3" selects index 2.
            curCol = NumberHelper.parseInt(curColStr) - 1;
            return;
        }

        CrossRepResult crossRepRst = repResult.
                                              getCrossRepRst();
        List[] listRst = crossRepRst.getResultLists();
        List[] extraRst = crossRepRst.getColValues();

        ST_CRFIELD[] crFields = repResult.getCrossRepRst().getCrFields();
        List expItems = new ArrayList();
        // The loop below consumes one "[?]" marker in formatStr for each collected item, in order.
        String formatStr = PlaceholderParser.parse(curColStr,
                expItems);
        for (int i = 0; i < crFields.length; i++) {
            // Only fields of type 3 or 4 are tried, and the first one whose filled-in expression
            // evaluates to "true" wins.
            if (crFields[i].CRFIELDTYPE != 3 &&
                crFields[i].CRFIELDTYPE != 4) {
                continue;
            }

            // Each candidate starts again from the unfilled format, because items may resolve to
            // different cells per candidate.
            String expression = formatStr;

            StringBuffer sb = new StringBuffer();
            List parameterList = new ArrayList();
            int expItemNo = 0;
            for (int m = 0, size = expItems.size(); m < size; m++) {
                String item = (String) expItems.get(m);
                // The locator is anchored at candidate i, so the same item text can point to a
                // different cell for each candidate.
                CrossRepCellLocator ecr = new CrossRepCellLocator(repResult,
                        i);
                ecr.locate(item);
                Object value = null;

                if (ecr.isGroupField()) { /* 取普通列表的值 */
                    // For a group field, the value comes from the column value list at the extra
                    // index, position related index.
                    value = extraRst[ecr.getExtraIndex()].get(ecr.getRelatedIndex());
                }
                else {
                    // Any other field's value comes from the cross list at the current row, and
                    // only when a row index was given.
                    if (rowIdx != -1) { /* 交叉列表的值 */
                        value = listRst[ecr.getFieldIndex()].get(rowIdx);
                    }
                }

                // Text before the next marker is copied; the marker itself is 3 characters long
                // and is skipped below.
                int beginIdx = expression.indexOf("[?]");

                sb.append(expression.substring(0, beginIdx));
                ST_CRFIELD crf = ecr.getField();
                // Non-null values of JTYPE 5, 1 or 2 are inlined as text; all others become
                // "[~n~]" with the value at index n of parameterList. For example, "[?]>0 &&
                // [?]=='a'" with values 10 (JTYPE 1) and "x" gives "10>0 && [~0~]=='a'" and the
                // parameters ["x"].
                if (value != null &&
                    (crf.JTYPE == 5 ||
                     crf.JTYPE == 1 ||
                     crf.JTYPE == 2)) {
                    sb.append(value);
                }
                else {
                    sb.append("[~").append(expItemNo).append("~]");
                    parameterList.add(value);
                    expItemNo++;
                }

                expression = expression.substring(beginIdx + 3);
            }

            // Adds whatever text follows the last marker.
            sb.append(expression);

            /* 已经能判断字符串类型属于哪一列 */
            Object resultStr =
                               SysExpUtil.dealExpression(sb.toString(),
                    parameterList,
                    repResult.getRepInfo().getReport().SUBSYS, appSession);
            // The result is compared by its string form, so only an exact "true" selects the
            // column.
            if (resultStr.toString().equals("true")) {
                curCol = i;
                return;
            }
        }

        /* 没有匹配的列 */
        curCol = -1;
    }

    /**
     * 设置条件表达式
     *
     * @param condExpr String
     */
    public void setCondExpr(String condExpr) {
        this.condExpr = condExpr;
    }

    /**
     * 取当前列
     *
     * @return int
     */
    public int getCurCol() {
        return curCol;
    }

    /**
     * 判断是否是二级名单
     *
     * @return boolean
     */
    public boolean isSecondList() {
        return this.useSecondList;
    }

    /**
     * 取二级名单索引
     *
     * @return int
     */
    public int getSecondListIdx() {
        return this.secondListIdx;
    }

    /**
     * 取二级名单项目索引
     *
     * @return int
     */
    public int getSecondListItemIdx() {
        return this.secondListItemIdx;
    }

    /**
     * 取交叉字段
     *
     * @return ST_CRFIELD
     */
    public ST_CRFIELD getCrField() {
        return this.crField;
    }

}
