/*
 * Evaluates the cross-report functions that report expressions can call. Every public method has
 * the same signature: request, report result, expression parameters, argument list and session.
 * The column aggregates ask CrossRepCellMarker which cross columns to include at one fixed row,
 * then read those cells from the cross result's per-column lists. The row aggregates walk a row
 * range inside the current cross column. The field functions locate one cell through
 * CrossRepRowSelector and CrossRepCurColResolver, then either evaluate it or render it as HTML.
 * The class keeps no state of its own; only crFieldLb shares data across calls, through a request
 * attribute.
 */
package charisma.web.report.exp.func;

import charisma.CrossRepCell;
import charisma.CrossRepCellMarker;
import charisma.CrossRepCellRenderer;
import charisma.CrossRepCellTag;
import charisma.CrossRepCellValue;
import charisma.CrossRepCurColResolver;
import charisma.CrossRepRowSelector;
import charisma.CrossRepUtil;
import charisma.RepExpEvaluator;
import charisma.report.tblbean.ST_REPORT;
import charisma.report.tblbean.crossrep.ST_CRFIELD;
import charisma.sys.bean.AppSession;
import charisma.sys.common.CompareHelper;
import charisma.sys.common.NumberHelper;
import charisma.sys.common.ObjectHelper;
import charisma.sys.exception.CharismaException;
import charisma.web.report.data.RepResult;
import charisma.web.report.exp.RepExpParams;

import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * 交叉报表表达式函数类
 */

public class CrossRepExpFunc {
    /**
     * 求指定交叉列及行范围内交叉单元格的平均值
     * 
     * @param request HttpServletRequest
     * @param repRst RepResult
     * @param expParams RepExpParams
     * @param argList List
     * @return Object
     * @throws CharismaException
     */
    public Object crColAvg(HttpServletRequest request, RepResult repRst,
            RepExpParams expParams, List argList, AppSession appSession)
            throws CharismaException {
        // Fourteen of the sixteen functions start with this guard; only crColNo and crRowNo skip
        // it. The cell lookups below all read the cross result, so calling the function from a
        // report without one raises error 7.
        if (repRst.getCrossRepRst() == null)
            throw new CharismaException(7, "当前表达式中不能调用函数crColAvg!");
        // The cross column id is the one required argument. An optional second argument names a
        // row range and is passed to the marker as text; when it is absent the marker gets null.
        if (argList.size() == 0)
            throw new CharismaException(7, "交叉报表函数crColAvg中必须提供参数-交叉列标识!");
        // 交叉列标识
        String crFieldId = (String) argList.get(0);
        // 行范围名称
        String rowRangeName = null;
        if (argList.size() > 1)
            rowRangeName = String.valueOf(argList.get(1));
        // The marker turns the column id and row range into a selection. After markCells,
        // getMarked holds one flag per cross column and getCurRow holds the single row the
        // aggregate is taken at. markCells must run before either getter is read.
        CrossRepCellMarker crColSelector = new CrossRepCellMarker(request, repRst,
                expParams, crFieldId, rowRangeName, appSession);
        crColSelector.markCells();

        int rowIndex = crColSelector.getCurRow();
        boolean[] selectedCols = crColSelector.getMarked();

        // 取交叉单元格的数据
        List[] crossData = repRst.getCrossRepRst().getResultLists();
        double rtn = 0;
        int count = 0;
        // A Number is added directly; any other value is turned into text and parsed. If reading
        // or parsing a cell throws, for example because rowIndex is beyond that list, the cell is
        // left out of both the total and the count, and the function does not fail.
        for (int i = 0; i < selectedCols.length; i++) {
            if (selectedCols[i]) {
                try {
                    Object val = crossData[i].get(rowIndex);
                    if (val instanceof Number)
                        rtn += ((Number)val).doubleValue();
                    else
                        rtn += NumberHelper.parseDouble(String.valueOf(val));
                    count++;
                } catch (Exception e) {
                }
            }
        }
        // The total is divided only by the cells that were counted. For example, marked cells
        // holding 10 and 20 give rtn 30 and count 2, so the result is 15.0. If no cell could be
        // read, the result is null rather than 0.
        if (count==0)
            return null;
        else
            return new Double(rtn / count);
    }

    /**
     * 系统函数-取交叉列范围中的有数据的交叉单元格个数
     * 
     * @param request HttpServletRequest
     * @param repRst RepResult
     * @param expParams RepExpParams
     * @param argList List
     * @return int
     * @throws CharismaException
     */
    public int crColCount(HttpServletRequest request, RepResult repRst,
            RepExpParams expParams, List argList, AppSession appSession)
            throws CharismaException {
        if (repRst.getCrossRepRst() == null)
            throw new CharismaException(7, "当前表达式中不能调用函数crColCount!");
        if (argList.size() == 0)
            throw new CharismaException(7, "交叉报表函数crColCount中必须提供参数-交叉列标识!");
        // 交叉列标识
        String crFieldId = (String) argList.get(0);
        // 行范围名称
        String rowRangeName = null;
        if (argList.size() > 1)
            rowRangeName = String.valueOf(argList.get(1));
        CrossRepCellMarker crColSelector = new CrossRepCellMarker(request, repRst,
                expParams, crFieldId, rowRangeName, appSession);
        crColSelector.markCells();

        int rowIndex = crColSelector.getCurRow();
        boolean[] selectedCols = crColSelector.getMarked();

        // 取交叉单元格的数据
        List[] crossData = repRst.getCrossRepRst().getResultLists();
        // Counts the marked cells whose value is not null. Unlike the sum and the average, this
        // loop has no try block, so an exception from reading a cell reaches the caller.
        int rtn = 0;
        for (int i = 0; i < selectedCols.length; i++) {
            if (selectedCols[i] && crossData[i].get(rowIndex) != null) {
                rtn++;
            }
        }
        return rtn;
    }

    /**
     * 计算列集表达式
     * @param request HttpServletRequest
     * @param repRst RepResult
     * @param expParams RepExpParams
     * @param argList List
     * @return Object
     * @throws CharismaException
     */
    public Object crColField(HttpServletRequest request, RepResult repRst,
            RepExpParams expParams, List argList, AppSession appSession)
            throws CharismaException {
        // Returns the computed value of one cell in a column-set cross column, addressed by the
        // column-set index and the item index within that set.
        if (repRst.getCrossRepRst() == null) {
            throw new CharismaException(7,
                    "当前表达式中不能调用函数crColField!");
        }
        if (argList.size()==0)
            throw new CharismaException(5,
                "函数crColField中必须提供参数:列集交叉列标识!");
        // The first argument becomes the resolver's condition expression, and an optional third
        // argument sets its current column string. The second argument is read further down, as
        // the calcAll flag.
        String crFieldId = (String) argList.get(0);
        CrossRepCurColResolver fieldResolver = new CrossRepCurColResolver(request,
                repRst, expParams,appSession);
        fieldResolver.setCondExpr(crFieldId);
        if (argList.size()>2)
            fieldResolver.setCurColStr(String.valueOf(argList.get(2)));
        // resolveCurCol must run before isSecondList or any index getter is read. Only a
        // column-set cross column is accepted here; any other kind raises error 7.
        fieldResolver.resolveCurCol();
        if (!fieldResolver.isSecondList()) {
            throw new CharismaException(7,
                "处理函数crColFieldTag时，给定的交叉列标识" + crFieldId + "不是列集交叉列!");
        }
        int colIndex = fieldResolver.getSecondListIdx();
        int rowIndex = fieldResolver.getSecondListItemIdx();
        // A -1 from either index means no cell was resolved. In that case null is returned instead
        // of raising an error.
        if (colIndex == -1 || rowIndex == -1)
            return null;

        boolean  calcAll = false;
        // Only the text "true", in any letter case, turns calcAll on. For example, "TRUE" gives
        // true, while "1" or a missing argument gives false. The flag is passed through to
        // CrossRepCell.getValue.
        if (argList.size() > 1 &&
            String.valueOf(argList.get(1)).toLowerCase().equals("true")) {
            calcAll = true;
        }
        CrossRepCell fieldEval = new CrossRepCell(repRst,
            colIndex, rowIndex, appSession);
        return fieldEval.getValue(calcAll);
    }


    /**
     * 计算列集表达式-返回标签
     * @param request HttpServletRequest
     * @param repRst RepResult
     * @param expParams RepExpParams
     * @param argList List
     * @return Object
     * @throws CharismaException
     */
    public Object crColFieldTag(HttpServletRequest request, RepResult repRst,
            RepExpParams expParams, List argList, AppSession appSession)
            throws CharismaException {
        // Works like crColField but returns markup instead of a value. The arguments are laid out
        // differently: here the second argument is the current column string, and there is no
        // calcAll flag.
        if (repRst.getCrossRepRst() == null) {
            throw new CharismaException(7,
                    "当前表达式中不能调用函数crColFieldTag!");
        }
        if (argList.size()==0)
            throw new CharismaException(5,
                "函数crColFieldTag中必须提供参数－列集交叉列标识!");
        String crFieldId = (String) argList.get(0);
        CrossRepCurColResolver fieldResolver = new CrossRepCurColResolver(request,
                repRst, expParams,appSession);
        fieldResolver.setCondExpr(crFieldId);
        if (argList.size()>1)
            fieldResolver.setCurColStr(String.valueOf(argList.get(1)));
        fieldResolver.resolveCurCol();
        if (!fieldResolver.isSecondList()) {
            throw new CharismaException(7,
                "处理函数crColFieldTag时，给定的交叉列标识" + crFieldId + "不是列集交叉列!");
        }

        // 先求展开列，再求表达式
        int colIndex = fieldResolver.getSecondListIdx();
        int rowIndex = fieldResolver.getSecondListItemIdx();
        // When no cell resolves, an HTML non-breaking space is returned, so the caller still gets
        // markup for an empty cell rather than null.
        if (colIndex == -1 || rowIndex == -1)
            return "&nbsp;";

        ST_CRFIELD field = fieldResolver.getCrField();
        // The tag receives the resolved ST_CRFIELD, the column-set and item indexes, and the
        // current cross column from expParams. It is set to non-editable before output builds the
        // markup.
        CrossRepCellTag listFieldTagRenderer = new
            CrossRepCellTag(request,repRst,field,colIndex,rowIndex,
                expParams.getCrCurCol(),appSession);
        listFieldTagRenderer.setEditable(false);
        return listFieldTagRenderer.output();

    }

    /**
     * 求指定交叉列及行范围内交叉单元格的最大值
     * 
     * @param request HttpServletRequest
     * @param repRst RepResult
     * @param expParams RepExpParams
     * @param argList List
     * @return Object
     * @throws CharismaException
     */
    public Object crColMax(HttpServletRequest request, RepResult repRst,
            RepExpParams expParams, List argList, AppSession appSession)
            throws CharismaException {
        if (repRst.getCrossRepRst() == null)
            throw new CharismaException(7, "当前表达式中不能调用函数crColMax!");
        if (argList.size() == 0)
            throw new CharismaException(7, "交叉报表函数crColMax中必须提供参数-交叉列标识!");
        // 交叉列标识
        String crFieldId = (String) argList.get(0);
        // 行范围名称
        String rowRangeName = null;
        if (argList.size() > 1)
            rowRangeName = String.valueOf(argList.get(1));
        CrossRepCellMarker crColSelector = new CrossRepCellMarker(request, repRst,
                expParams, crFieldId, rowRangeName, appSession);
        crColSelector.markCells();

        int rowIndex = crColSelector.getCurRow();
        boolean[] selectedCols = crColSelector.getMarked();

        // 取交叉单元格的数据
        List[] crossData = repRst.getCrossRepRst().getResultLists();
        // The first marked cell that is read becomes the running result. A later cell replaces it
        // only when CompareHelper ranks it greater, so marked values 3, 9 and 5 give 9. If the
        // first value read is null, the next value read takes its place. A cell whose read or
        // comparison throws is skipped. With nothing marked, the result is null.
        Object rtn = null;
        for (int i = 0; i < selectedCols.length; i++) {
            if (selectedCols[i]) {
                try {
                    Object val = crossData[i].get(rowIndex);
                    if (rtn == null)
                        rtn = val;
                    else {
                        if (CompareHelper.compare(val, rtn) > 0)
                            rtn = val;
                    }
                } catch (Exception e) {
                }
            }
        }
        return rtn;
    }

    /**
     * 求指定交叉列及行范围内交叉单元格的最小值
     * 
     * @param request HttpServletRequest
     * @param repRst RepResult
     * @param expParams RepExpParams
     * @param argList List
     * @return Object
     * @throws CharismaException
     */
    public Object crColMin(HttpServletRequest request, RepResult repRst,
            RepExpParams expParams, List argList, AppSession appSession)
            throws CharismaException {
        if (repRst.getCrossRepRst() == null)
            throw new CharismaException(7, "当前表达式中不能调用函数crColMin!");
        if (argList.size() == 0)
            throw new CharismaException(7, "交叉报表函数crColMin中必须提供参数-交叉列标识!");
        // 交叉列标识
        String crFieldId = (String) argList.get(0);
        // 行范围名称
        String rowRangeName = null;
        if (argList.size() > 1)
            rowRangeName = String.valueOf(argList.get(1));
        CrossRepCellMarker crColSelector = new CrossRepCellMarker(request, repRst,
                expParams, crFieldId, rowRangeName, appSession);
        crColSelector.markCells();

        int rowIndex = crColSelector.getCurRow();
        boolean[] selectedCols = crColSelector.getMarked();

        // 取交叉单元格的数据
        List[] crossData = repRst.getCrossRepRst().getResultLists();
        // Mirrors crColMax with the comparison reversed: a later cell replaces the result only
        // when CompareHelper ranks it smaller, so marked values 3, 9 and 5 give 3.
        Object rtn = null;
        for (int i = 0; i < selectedCols.length; i++) {
            if (selectedCols[i]) {
                try {
                    Object val = crossData[i].get(rowIndex);
                    if (rtn == null)
                        rtn = val;
                    else {
                        if (CompareHelper.compare(val, rtn) < 0)
                            rtn = val;
                    }
                } catch (Exception e) {
                }
            }
        }
        return rtn;
    }

    /**
     * 系统函数-返回交叉列的列号
     * 
     * @param request HttpServletRequest
     * @param repRst RepResult
     * @param expParams RepExpParams
     * @param argList List
     * @return int
     * @throws CharismaException
     */
    public int crColNo(HttpServletRequest request, RepResult repRst, RepExpParams expParams,List argList,AppSession appSession) throws CharismaException {
        // Turns the zero-based current cross column into a one-based number, so index 0 gives 1.
        // The arguments are not read and no cross result is required. A current column of -1,
        // which crFieldLb treats as no column, gives 0 here.
        return expParams.getCrCurCol() + 1;
    }

    /**
     * 求指定交叉列及行范围内交叉单元格的和
     * 
     * @param request HttpServletRequest
     * @param repRst RepResult
     * @param expParams RepExpParams
     * @param argList List
     * @return Object
     * @throws CharismaException
     */
    public Object crColSum(HttpServletRequest request, RepResult repRst,
            RepExpParams expParams, List argList, AppSession appSession)
            throws CharismaException {
        if (repRst.getCrossRepRst() == null)
            throw new CharismaException(7, "当前表达式中不能调用函数crColSum!");
        if (argList.size() == 0)
            throw new CharismaException(7, "交叉报表函数crColSum中必须提供参数-交叉列标识!");
        // 交叉列标识
        String crFieldId = (String) argList.get(0);
        // 行范围名称
        String rowRangeName = null;
        if (argList.size() > 1)
            rowRangeName = String.valueOf(argList.get(1));
        CrossRepCellMarker crColSelector = new CrossRepCellMarker(request, repRst,
                expParams, crFieldId, rowRangeName, appSession);
        crColSelector.markCells();

        int rowIndex = crColSelector.getCurRow();
        boolean[] selectedCols = crColSelector.getMarked();

        // 取交叉单元格的数据
        List[] crossData = repRst.getCrossRepRst().getResultLists();
        double rtn = 0;
        int count = 0;

        for (int i = 0; i < selectedCols.length; i++) {
            if (selectedCols[i]) {
                try {
                    Object val = crossData[i].get(rowIndex);
                    if (val instanceof Number)
                        rtn += ((Number)val).doubleValue();
                    else
                        rtn += NumberHelper.parseDouble(String.valueOf(val));
                    count++;
                } catch (Exception e) {
                }
            }
        }
        // Returns null rather than 0.0 when no marked cell could be read, so an empty selection
        // can be told apart from a real total of zero. For example, marked cells holding 10 and 20
        // give 30.0.
        if (count==0)
            return null;
        else
            return new Double(rtn);
    }

    /**
     * 系统函数-计算交叉字段表达式
     * 
     * @param request HttpServletRequest
     * @param repRst RepResult
     * @param expParams RepExpParams
     * @param argList List
     * @return Object
     * @throws CharismaException
     */
    public Object crField(HttpServletRequest request, RepResult repRst,
            RepExpParams expParams, List argList, AppSession appSession)
            throws CharismaException {
        if (repRst.getCrossRepRst() == null) {
            throw new CharismaException(7,
                    "当前表达式中不能调用函数crField!");
        }

        // 确定交叉列序号
        CrossRepRowSelector crColIndexer = new CrossRepRowSelector(request, repRst,
                expParams, appSession);
        // Argument positions are: 0 the condition expression, 1 the calcAll flag, 2 the selector
        // expression, 3 the current column string. The selector has to run first, because its
        // index is passed to the resolver's constructor.
        if (argList.size() > 2)
            crColIndexer.setExp(String.valueOf(argList.get(2)));
        crColIndexer.select();
        // The selector's getCurRow value is used as the cross column index for the plain-cell
        // branch below. A value of -1 means no column was selected.
        int crColIndex = crColIndexer.getCurRow();

        // 确定交叉行序号
        CrossRepCurColResolver fieldResolver = new CrossRepCurColResolver(request,
            repRst, expParams, crColIndex,appSession);
        if (argList.size()>0)
            fieldResolver.setCondExpr(String.valueOf(argList.get(0)));
        if (argList.size()>3)
          fieldResolver.setCurColStr(String.valueOf(argList.get(3)));
        fieldResolver.resolveCurCol();
        boolean calcAll = false;
        // Uses the same rule as crColField: only "true", in any case, enables calcAll.
        if (argList.size() > 1 &&
            String.valueOf(argList.get(1)).toLowerCase().equals("true")) {
            calcAll = true;
        }
        // For a column-set cross column, the cell is addressed by set index and item index, and
        // crColIndex is not used directly. An item index of -1 gives null.
        if (fieldResolver.isSecondList()) {
            int listRowIndex = fieldResolver.getSecondListItemIdx();
            if (listRowIndex == -1)
                return null;
            CrossRepCell fieldEval = new CrossRepCell(repRst,fieldResolver.getSecondListIdx(), listRowIndex,appSession);
            return fieldEval.getValue(calcAll);
        } else {
            // For a plain cross column, the resolver's getCurCol supplies the row index that goes
            // with crColIndex, and CrossRepCellValue evaluates that cell. If either index is -1,
            // the result is null.
            int crRowIndex = fieldResolver.getCurCol();
            if (crColIndex != -1 && crRowIndex != -1) {
                CrossRepCellValue fieldEval = new CrossRepCellValue(repRst,crColIndex, crRowIndex,appSession);
                return fieldEval.getValue(calcAll);
            } else
                return null;
        }

    }

    /**
     * 系统函数-计算指定交叉列的标题表达式的值
     * 
     * @param request HttpServletRequest
     * @param repRst RepResult
     * @param expParams RepExpParams
     * @param argList List
     * @return String
     * @throws CharismaException
     */
    public String crFieldLb(HttpServletRequest request, RepResult repRst,
                            RepExpParams expParams, List argList, AppSession appSession)
            throws CharismaException {
        if (repRst.getCrossRepRst() == null) {
            throw new CharismaException(7,
                    "当前表达式中不能调用函数crFieldLb!");
        }
        // 确定交叉列
        ST_CRFIELD crField = null;
        // With no argument, the label comes from the current cross column, found by its position
        // in getCrFields; a negative current column gives an empty string. With an argument, the
        // column is looked up by id through CrossRepUtil.findCrField.
        if (argList.size()==0) {
            // 缺省为当前列
            int curCol = expParams.getCrCurCol();
            if (curCol<0)
                return "";
            ST_CRFIELD[] cols = repRst.getCrossRepRst().getCrFields();
            crField  = cols[curCol];
        } else {
            String crFieldId = String.valueOf(argList.get(0));
            crField = CrossRepUtil.findCrField(repRst.getRepInfo(), crFieldId,
                true);
        }
        
        String headExpr = crField.HEADEXP;
        // The list stored under this request attribute works as a stack of the cross column ids
        // whose header expressions are being evaluated. A header expression can call crFieldLb
        // again, so an id already on the stack means a loop. For example, if column A's header
        // asks for B's label and B's header asks for A's, the stack goes [A], then [A, B], then A
        // is found and error 7 is raised instead of recursing without end.
        String validateKey = "crFieldLbValidateKey";
        // 记录正在计算的交叉列，用于检测标题表达式的循环引用
        List keyList = (List)request.getAttribute(validateKey);
        if (keyList == null) {
            keyList = new LinkedList();
            request.setAttribute(validateKey, keyList);
        }
        if (keyList.contains(crField.CRFIELDID)) {
            ST_REPORT curRep = repRst.getRepInfo().getReport();
            throw new CharismaException(7,
                "报表" + curRep.SUBSYS + "." + curRep.REPID + "中交叉列" +
                crField.CRFIELDID + "中标题表达式" + headExpr + "有误，造成死循环！");
        }
        // pos records where this call's entry sits. Nested calls remove their own entries before
        // they return, so this entry is still at pos when the finally block runs.
        keyList.add(crField.CRFIELDID);
        int pos = keyList.size()-1;

        Object headVal = null;
        try {
            headVal = RepExpEvaluator.evalExp(headExpr,request,
                repRst,expParams,appSession);
        } finally {
            // Removing the entry inside finally pops it even when evaluation throws. Otherwise a
            // stale id would be taken as a loop by a later call in the same request. The attribute
            // itself is removed once the stack is empty.
            keyList.remove(pos);
            if (keyList.size()==0)
                request.removeAttribute(validateKey);
        }
        // A null header value becomes an empty string; any other value is converted with
        // ObjectHelper.obj2String.
        if (headVal == null)
            return "";
        else
            return ObjectHelper.obj2String(headVal);
    }

    /**
     * 系统函数-返回交叉字段的计算标签
     * 
     * @param request HttpServletRequest
     * @param repRst RepResult
     * @param expParams RepExpParams
     * @param argList List
     * @return String
     * @throws CharismaException
     */
    public String crFieldTag(HttpServletRequest request, RepResult repRst, RepExpParams expParams,List argList,AppSession appSession) throws CharismaException {
        if (repRst.getCrossRepRst() == null) {
            throw new CharismaException(7, "当前表达式中不能调用函数crFieldTag!");
        }

        //取交叉列
        CrossRepRowSelector crColIndexer = new CrossRepRowSelector(request,repRst, expParams,appSession);
        // Mirrors crField's addressing without the calcAll flag and returns markup. Argument
        // positions are: 0 the condition expression, 1 the selector expression, 2 the current
        // column string.
        if (argList.size()>1)
            crColIndexer.setExp(String.valueOf(argList.get(1)));
        crColIndexer.select();
        int crColIndex = crColIndexer.getCurRow();

        //取交叉行
        CrossRepCurColResolver fieldResolver = new CrossRepCurColResolver(request,repRst, expParams, crColIndex,appSession);
        if (argList.size()>0)
            fieldResolver.setCondExpr(String.valueOf(argList.get(0)));
        if (argList.size()>2)
            fieldResolver.setCurColStr(String.valueOf(argList.get(2)));
        fieldResolver.resolveCurCol();

        // A column-set cell is rendered by CrossRepCellTag, addressed by set index and item index
        // and set to non-editable. An unresolved item index gives a non-breaking space.
        if (fieldResolver.isSecondList()) {  //列集交叉列
            int rowIndex = fieldResolver.getSecondListItemIdx();
            if (rowIndex == -1)return "&nbsp;";
            CrossRepCellTag listFieldTagRenderer = new CrossRepCellTag(request,repRst,fieldResolver.getCrField(),fieldResolver.getSecondListIdx(), rowIndex, expParams.getCrCurCol(),appSession);
            listFieldTagRenderer.setEditable(false);
            return listFieldTagRenderer.output();
        } 
        else {                              //普通交叉列
            int rowIndex = fieldResolver.getCurCol();
            if (crColIndex != -1 && rowIndex != -1) {
                // A plain cell is rendered by CrossRepCellRenderer at the selector's column index
                // and the resolver's row index, with edit mode off. If either index is -1, the
                // result is a non-breaking space.
                CrossRepCellRenderer fieldTagRenderer = new CrossRepCellRenderer(request, repRst, crColIndex, rowIndex,appSession);
                fieldTagRenderer.setEditMode(false);
                return fieldTagRenderer.output();
            }
            else {
                return "&nbsp;";
            }
        }
    }

    /**
     * 求交叉行和交叉行集范围内的交叉单元格的平均数
     * 
     * @param request HttpServletRequest
     * @param repRst RepResult
     * @param expParams RepExpParams
     * @param argList List
     * @return Object
     * @throws CharismaException
     */
    public Object crRowAvg(HttpServletRequest request, RepResult repRst,
            RepExpParams expParams, List argList, AppSession appSession)
            throws CharismaException {
        if (repRst.getCrossRepRst() == null)
            throw new CharismaException(7,
                    "当前表达式中不能调用函数crossRowAvg!");
        // The row functions walk down the current cross column instead of across columns. Inside a
        // group band, the group's start and end rows bound the range; otherwise the expression's
        // cross start and end rows do.
        double rtn = 0;
        int count = 0;
        int curCol = expParams.getCrCurCol();
        // 取交叉单元格的数据
        List[] crossData = repRst.getCrossRepRst().getResultLists();
        int startRow = (expParams.isCrGrpBand()) ? expParams.getCrGrpStartRow()
                : expParams.getCrStartRow();
        int endRow = (expParams.isCrGrpBand()) ? expParams.getCrGrpEndRow()
                : expParams.getCrEndRow();
        // An end row of -1 is replaced by the last index of the first column's list. For example,
        // with 5 rows, a start of 2 and an end of -1, the inclusive loop visits rows 2, 3 and 4.
        if (endRow == -1)
            endRow = crossData[0].size() - 1;
        for (int i = startRow; i <= endRow; i++) {
            try {
                // Accumulates the same way as crColAvg: a cell that cannot be read or parsed is
                // skipped and not counted. For example, rows holding 4 and 8 give 6.0; if no row
                // is counted, the result is null.
                Object val = crossData[curCol].get(i);
                if (val instanceof Number)
                    rtn += ((Number)val).doubleValue();
                else
                    rtn += NumberHelper.parseDouble(String.valueOf(val));
                count++;
            } catch (Exception e) {
            }
        }
        if (count==0)
            return null;
        else
            return new Double(rtn / count);
    }

    /**
     * 求交叉行和交叉行集范围内的有数据的交叉单元格个数
     * 
     * @param request HttpServletRequest
     * @param repRst RepResult
     * @param expParams RepExpParams
     * @param argList List
     * @return int
     * @throws CharismaException
     */
    public int crRowCount(HttpServletRequest request, RepResult repRst,
            RepExpParams expParams, List argList, AppSession appSession)
            throws CharismaException {
        if (repRst.getCrossRepRst() == null)
            throw new CharismaException(7,
                    "当前表达式中不能调用函数crRowCount!");
        // Counts the non-null cells in the range. There is no try block, so a row index past the
        // end of the column's list makes get throw, and the exception reaches the caller.
        int rtn = 0;
        int curCol = expParams.getCrCurCol();
        // 取交叉单元格的数据
        List[] crossData = repRst.getCrossRepRst().getResultLists();
        int startRow = (expParams.isCrGrpBand()) ? expParams.getCrGrpStartRow()
                : expParams.getCrStartRow();
        int endRow = (expParams.isCrGrpBand()) ? expParams.getCrGrpEndRow()
                : expParams.getCrEndRow();
        if (endRow == -1)
            endRow = crossData[0].size() - 1;
        for (int i = startRow; i <= endRow; i++) {
            if (crossData[curCol].get(i) != null) {
                rtn++;
            }
        }
        return rtn;
    }

    /**
     * 求交叉行和交叉行集范围内的交叉单元格的最大值
     * 
     * @param request HttpServletRequest
     * @param repRst RepResult
     * @param expParams RepExpParams
     * @param argList List
     * @return Object
     * @throws CharismaException
     */
    public Object crRowMax(HttpServletRequest request, RepResult repRst,
            RepExpParams expParams, List argList, AppSession appSession)
            throws CharismaException {
        if (repRst.getCrossRepRst() == null)
            throw new CharismaException(7,
                    "当前表达式中不能调用函数crRowMax!");
        int curCol = expParams.getCrCurCol();
        // 取交叉单元格的数据
        List[] crossData = repRst.getCrossRepRst().getResultLists();
        int startRow = (expParams.isCrGrpBand()) ? expParams.getCrGrpStartRow()
                : expParams.getCrStartRow();
        int endRow = (expParams.isCrGrpBand()) ? expParams.getCrGrpEndRow()
                : expParams.getCrEndRow();
        if (endRow == -1)
            endRow = crossData[0].size() - 1;
        // The first row read becomes the running result, and a later value replaces it only when
        // CompareHelper ranks it greater. For example, rows holding 3, 9 and 5 give 9; an empty
        // range gives null.
        Object rtn = null;
        for (int i = startRow; i <= endRow; i++) {
            try {
                Object val = crossData[curCol].get(i);
                if (rtn == null)
                    rtn = val;
                else {
                    if (CompareHelper.compare(val, rtn) > 0)
                        rtn = val;
                }
            } catch (Exception e) {
            }
        }
        return rtn;
    }

    /**
     * 求交叉行和交叉行集范围内的交叉单元格的最小值
     * 
     * @param request HttpServletRequest
     * @param repRst RepResult
     * @param expParams RepExpParams
     * @param argList List
     * @return Object
     * @throws CharismaException
     */
    public Object crRowMin(HttpServletRequest request, RepResult repRst,
            RepExpParams expParams, List argList, AppSession appSession)
            throws CharismaException {
        if (repRst.getCrossRepRst() == null)
            throw new CharismaException(7,
                    "当前表达式中不能调用函数crRowMin!");
        int curCol = expParams.getCrCurCol();
        // 取交叉单元格的数据
        List[] crossData = repRst.getCrossRepRst().getResultLists();
        int startRow = (expParams.isCrGrpBand()) ? expParams.getCrGrpStartRow()
                : expParams.getCrStartRow();
        int endRow = (expParams.isCrGrpBand()) ? expParams.getCrGrpEndRow()
                : expParams.getCrEndRow();
        if (endRow == -1)
            endRow = crossData[0].size() - 1;
        // Same walk as crRowMax, but a later value replaces the result only when CompareHelper
        // ranks it smaller, so rows holding 3, 9 and 5 give 3.
        Object rtn = null;
        for (int i = startRow; i <= endRow; i++) {
            try {
                Object val = crossData[curCol].get(i);
                if (rtn == null)
                    rtn = val;
                else {
                    if (CompareHelper.compare(val, rtn) < 0)
                        rtn = val;
                }
            } catch (Exception e) {
            }
        }
        return rtn;
    }

    /**
     * 系统函数-返回交叉行的行号
     * 
     * @param request HttpServletRequest
     * @param repRst RepResult
     * @param expParams RepExpParams
     * @param argList List
     * @return int
     * @throws CharismaException
     */
    public int crRowNo(HttpServletRequest request, RepResult repRst, RepExpParams expParams,List argList,AppSession appSession) throws CharismaException {
        // Turns the zero-based current cross row into a one-based number, so row 0 gives 1. The
        // arguments are not read.
        return expParams.getCrCurRow() + 1;
    }

    /**
     * 求交叉行和交叉行集范围内的交叉单元格的和
     * 
     * @param request HttpServletRequest
     * @param repRst RepResult
     * @param expParams RepExpParams
     * @param argList List
     * @return Object
     * @throws CharismaException
     */
    public Object crRowSum(HttpServletRequest request, RepResult repRst,
            RepExpParams expParams, List argList, AppSession appSession)
            throws CharismaException {
        if (repRst.getCrossRepRst() == null)
            throw new CharismaException(7,
                    "当前表达式中不能调用函数crRowSum!");
        int curCol = expParams.getCrCurCol();
        // 取交叉单元格的数据
        List[] crossData = repRst.getCrossRepRst().getResultLists();
        int startRow = (expParams.isCrGrpBand()) ? expParams.getCrGrpStartRow()
                : expParams.getCrStartRow();
        int endRow = (expParams.isCrGrpBand()) ? expParams.getCrGrpEndRow()
                : expParams.getCrEndRow();
        if (endRow == -1)
            endRow = crossData[0].size() - 1;
        // Unreadable cells are skipped. If no row was counted, the result is null rather than 0.0;
        // for example, rows holding 4 and 8 give 12.0.
        double rtn = 0;
        int count = 0;

        for (int i = startRow; i <= endRow; i++) {
            try {
                Object val = crossData[curCol].get(i);
                if (val instanceof Number)
                    rtn += ((Number)val).doubleValue();
                else
                    rtn += NumberHelper.parseDouble(String.valueOf(val));
                count++;
            } catch (Exception e) {
            }
        }
        if (count==0)
            return null;
        else
            return new Double(rtn);
    }



}
