/*
 * Static helpers for report web pages. They read the display type and the preview, real-time and
 * edit flags from request parameters, and a RepParams object holds the chosen display type so
 * later calls reuse it. Column identifiers are resolved to indexes through the report's
 * field-index map, and getFieldDicDesc builds on those indexes to turn dictionary-coded cells into
 * descriptions. For dictionary kind 4 it falls back to DicManager. Other helpers scale values by
 * data unit, build cache flags, cap query sizes and append messages to a request attribute.
 */
package charisma.web.report.util;

import charisma.report.tblbean.ST_REPFIELD;
import charisma.report.tblbean.ST_REPORT;
import charisma.report.tblbean.summaryrep.ST_SUMMARYREP;
import charisma.sys.bean.AppSession;
import charisma.sys.common.NumberHelper;
import charisma.sys.common.ObjectHelper;
import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;
import charisma.sys.util.SecurityProxy;
import charisma.sysmng.dic.model.DicManager;
import charisma.web.report.data.RepInfo;
import charisma.web.report.data.RepParams;
import charisma.web.util.RequestUtil;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public final class ReportUtil {

    /**
     * Only static members exist; the private constructor prevents instances.
     */
    private ReportUtil() {
    }

    /**
     * 向以"reportShowMessage"为属性名的参数中添加信息，以回车换行符("\r\n")
     * 为分割符
     * @param request HttpServletRequest
     * @param repMessage String
     * @throws CharismaException
     */
    public static final void appendRepMessage(HttpServletRequest request, String repMessage) throws CharismaException {
        // Messages accumulate on the request across calls: the first call stores the text as is,
        // and later calls join it to the stored text with CRLF, so "a" then "b" leaves "a\r\nb".
        String reportShowMessage = (String) request.getAttribute("reportShowMessage");
        if (reportShowMessage != null) {
            reportShowMessage = new StringBuffer(reportShowMessage)
                    .append("\r\n").append(repMessage).toString();
        }
        else {
            reportShowMessage = repMessage;
        }
        request.setAttribute("reportShowMessage", reportShowMessage);
    }

    /**
     * 获取指定的报表显示类型
     * @param request HttpServletRequest
     * @throws CharismaException
     * @return int
     */
    public static final int getAssignedRepDispType(HttpServletRequest request) throws CharismaException {
        // -1 means no display type was requested; getRepDispType then falls back to the report's
        // own DISPTYPE.
        int dispType = -1;
        String strDispType = RequestUtil.getParamValue(request, "dispType");
        if (strDispType != null) {
            dispType = NumberHelper.parseInt(strDispType);
        }
        return dispType;
    }

    /**
     * 获取指定的报表显示类型
     * @param request HttpServletRequest
     * @param repParams RepParams
     * @throws CharismaException
     * @return int
     */
    public static final int getAssignedRepDispType(HttpServletRequest request,
            RepParams repParams) throws CharismaException {
        int dispType = -1;
        if (repParams != null) {
            // A display type already held in repParams wins, so the request is read at most once
            // per RepParams; when a sub-report type is set, the request parameter is ignored and
            // -1 is returned.
            if (repParams.getDispType() != -1) {
                return repParams.getDispType();
            }
            if (repParams.getSubRepType() != -1) {
                return -1;
            }
        }
        String strDispType = RequestUtil.getParamValue(request, "dispType");
        if (strDispType != null) {
            // Integer.parseInt throws NumberFormatException on a non-numeric parameter; the parsed
            // value is stored back into repParams so later calls take the early return.
            dispType = Integer.parseInt(strDispType);
            if (repParams != null) {
                repParams.setDispType(dispType);
            }
        }
        return dispType;
    }

    /**
     * 获取查询数据的单位倍数值为1时的值
     * @param dispValue double 显示的值
     * @param dataUnit int 数据显示单位
     * @throws CharismaException
     * @return double
     */
    public static final double getDataUnitValue(double dispValue, int dataUnit) throws CharismaException {
        double realValue = 0;
        // Converts a displayed value back to base units: data unit n from 2 to 9 divides by 10 to
        // the power n-1, e.g. 250 with unit 3 gives 2.5; unit 1 and any other code return the
        // value unchanged.
        switch (dataUnit) {
            case 1:
                realValue = dispValue;
                break;
            case 2:
                realValue = dispValue / (double) 10;
                break;
            case 3:
                realValue = dispValue / (double) 100;
                break;
            case 4:
                realValue = dispValue / (double) 1000;
                break;
            case 5:
                realValue = dispValue / (double) 10000;
                break;
            case 6:
                realValue = dispValue / (double) 100000;
                break;
            case 7:
                realValue = dispValue / (double) 1000000;
                break;
            case 8:
                realValue = dispValue / (double) 10000000;
                break;
            case 9:
                realValue = dispValue / (double) 100000000;
                break;
            default:
                realValue = dispValue;
                break;
        }
        return realValue;
    }

    /**
     * 获取字典定义的描述:
     * 根据colIdx和数据值从dicMapArr中获取其描述,如果获取不到:
     * 字典为参照字典时,通过DicManager获取其描述;
     * 否则按数据本身处理
     * @param repInfo RepInfo
     * @param colIdx int
     * @param dicValue Object
     * @param dicBindKey String
     * @param appSession AppSession
     * @throws CharismaException
     * @return String
     */
    public static final String getDicDesc(RepInfo repInfo, int colIdx,
            Object dicValue, String dicBindKey, AppSession appSession) throws CharismaException {
        // A null value yields null here, whereas getFieldDicDesc returns an empty string for a
        // null cell.
        if (dicValue == null) {
            return null;
        }
        Map dicMapArr[] = repInfo.getDicMapArr();
        // Each column has its own value-to-description map keyed by the value's string form, so
        // colIdx must lie within dicMapArr.
        String dicDesc = (String) dicMapArr[colIdx].get(String.valueOf(dicValue));
        if (dicDesc == null || dicDesc.equals("")) {
            ST_REPFIELD field = repInfo.getRepFieldArr()[colIdx];
            // A missing or empty description falls back: dictionary kind 4 is resolved through
            // DicManager, and any other kind shows the raw value via toString.
            if (field.DICKIND.intValue() == 4) {
                // Kind 4 requires DICSUBKIND; without it a CharismaException with code 7 names the
                // subsystem, report and field.
                if (field.DICSUBKIND == null) {
                    throw new CharismaException(7,
                            new StringBuffer("报表数据列")
                            .append(field.SUBSYS).append(".").append(field.REPID)
                            .append(".").append(field.FIELDID)
                            .append("中没有设定字典子类型!")
                            .toString());
                }
                DicManager dicManager = new DicManager(appSession);
                int dicSubType = field.DICSUBKIND.intValue();
                String dicSubSys = field.DICSUBSYS;
                // The dictionary subsystem defaults to the field's own subsystem when DICSUBSYS is
                // not set.
                if (dicSubSys == null) {
                    dicSubSys = field.SUBSYS;
                }
                // dicBindKey carries the bound-field context that getFieldDicDesc builds, so the
                // same value can resolve differently per row.
                dicDesc = dicManager.getRefDicDesc(dicSubSys, dicSubType, field.DICGRPID, String.valueOf(dicValue), dicBindKey);
            }
            else {
                dicDesc = dicValue.toString();
            }
        }
        return dicDesc;
    }

    /**
     * 获取字典域的描述
     * @param repInfo RepInfo
     * @param dataArr List[]
     * @param rowIdx int
     * @param colIdx int
     * @param bContainValue boolean 写上域的实际值
     * @param appSession AppSession
     * @throws CharismaException
     * @return String
     */
    public static final String getFieldDicDesc(RepInfo repInfo, List dataArr[], int rowIdx, int colIdx,
            boolean bContainValue, AppSession appSession) throws CharismaException {
        // dataArr is column-major: one List per column, indexed by row.
        Object obj = dataArr[colIdx].get(rowIdx);
        // A null cell gives an empty string, so the result can be printed directly.
        if (obj == null) {
            return "";
        }
        ST_REPFIELD field = repInfo.getRepFieldArr()[colIdx];
        String dicBindKey = String.valueOf(obj);
        // For kind-4 fields with bound fields, the key prefixes the cell with the same row's
        // values of the listed columns, joined by dots: DICBINDFIELDS "a,b" with row values 01 and
        // 02 and cell X gives "01.02.X". Otherwise the key is the cell's string form.
        if (field.DICKIND.intValue() == 4 &&
                field.DICBINDFIELDS != null && !field.DICBINDFIELDS.trim().equals("")) {
            String dicBindKeyPre = "";

            List bindFieldList = StringHelper.splitStr(field.DICBINDFIELDS, ",", true, true);
            for (int j = 0; j < bindFieldList.size(); j++) {
                // Bound names resolve with throwing enabled, so an unknown name raises an
                // exception instead of indexing with -1.
                int bindColIdx = getFieldIndex((String) bindFieldList.get(j), repInfo);
                dicBindKeyPre = new StringBuffer(dicBindKeyPre).append(j == 0 ? "" : ".")
                        .append(dataArr[bindColIdx].get(rowIdx)).toString();
            }
            dicBindKey = new StringBuffer(dicBindKeyPre).append(".").append(obj).toString();
        }

        String dicDesc = getDicDesc(repInfo, colIdx, obj, dicBindKey, appSession);
        // With bContainValue the result is key, dash, description, e.g. "01.02.X-Desc", using the
        // full bound key rather than the bare value.
        if (bContainValue) {
            dicDesc = new StringBuffer(String.valueOf(dicBindKey))
                    .append("-").append(dicDesc).toString();
        }
        return dicDesc;
    }

    /**
     * 获取某数据列的索引下标:记录的第几列
     * @param subSys String
     * @param repID int
     * @param fieldID String
     * @param repFieldIdxMap Map
     * @param bThrowE boolean 找不到时是否抛出异常
     * @throws CharismaException
     * @return int
     */
    public static final int getFieldIndex(String subSys, int repID,
            String fieldID, Map repFieldIdxMap, boolean bThrowE) throws CharismaException {
        // Null or blank identifiers are rejected with code 5 before any lookup.
        if (fieldID == null || fieldID.trim().length() == 0) {
            throw new CharismaException(5,
                    "给定的数据列标识表达式为空值或空串!");
        }
        fieldID = fieldID.trim();
        // Up to three forms are tried in order: the trimmed identifier; the same with the part
        // after the last dot lowercased; and that form without a leading "this." prefix. For
        // example, "this.Amount" misses, "this.amount" misses, then "amount" is tried.
        Integer idx = (Integer) repFieldIdxMap.get(fieldID);
        if (idx != null) {
            return idx.intValue();
        }

        // 将最后一个"."之后的部分转为小写后再查找
        int dotPos = fieldID.lastIndexOf(".");
        String str;
        if (dotPos != -1) {
            str = new StringBuffer(fieldID.substring(0, dotPos)).append(".")
                    .append(fieldID.substring(dotPos + 1).toLowerCase()).toString();
        }
        else {
            str = fieldID.toLowerCase();
        }
        idx = (Integer) repFieldIdxMap.get(str);
        if (idx != null) {
            return idx.intValue();
        }

        // The prefix test ignores case, and the remainder is trimmed before the last lookup.
        if (str.toLowerCase().startsWith("this.")) {
            str = str.substring(5).trim();
        }
        idx = (Integer) repFieldIdxMap.get(str);
        if (idx != null) {
            return idx.intValue();
        }
        // When nothing matches, this either throws code 5 naming the last form tried and the
        // report, or returns -1 for callers that handle absence themselves.
        if (bThrowE) {
            throw new CharismaException(5,
                    new StringBuffer("报表数据列标识").append(str)
                    .append("在报表").append(subSys).append(".").append(repID)
                    .append("中不存在！")
                    .toString());
        }
        else {
            return -1;
        }
    }

    /**
     * 获取某数据列的索引下标:记录的第几列
     * @param fieldID String
     * @param repInfo RepInfo
     * @throws CharismaException
     * @return int
     */
    public static final int getFieldIndex(String fieldID, RepInfo repInfo) throws CharismaException {
        ST_REPORT report = repInfo.getReport();
        // Throwing is always enabled here; the overload taking bThrowE can return -1 instead.
        return getFieldIndex(report.SUBSYS, report.REPID.intValue(), fieldID, repInfo.getRepFieldIndexMap(), true);
    }

    /**
     * 获取某数据列的索引下标:记录的第几列
     * @param fieldID String
     * @param repInfo RepInfo
     * @param bThrowE boolean 找不到时是否抛出异常
     * @throws CharismaException
     * @return int
     */
    public static final int getFieldIndex(String fieldID, RepInfo repInfo, boolean bThrowE) throws CharismaException {
        ST_REPORT report = repInfo.getReport();
        return getFieldIndex(report.SUBSYS, report.REPID.intValue(), fieldID, repInfo.getRepFieldIndexMap(), bThrowE);
    }

    /**
     * 获取多个数据列的索引下标:记录的第几列
     * @param fieldIDs String 以","分隔的数据列标识
     * @param repInfo RepInfo
     * @throws CharismaException
     * @return int[]
     */
    public static final int[] getFieldIndexs(String fieldIDs, RepInfo repInfo) throws CharismaException {
        ST_REPORT report = repInfo.getReport();
        String subSys = report.SUBSYS;
        int repID = report.REPID.intValue();
        Map repFieldIdxMap = repInfo.getRepFieldIndexMap();

        // Each comma-separated identifier is resolved with throwing enabled, so one unknown name
        // aborts the call; indexes come back in input order.
        String[] fieldIDArr = StringHelper.splitStrToArr(fieldIDs, ",", true, true);
        int[] idxs = new int[fieldIDArr.length];
        for (int i = 0; i < idxs.length; i++) {
            idxs[i] = getFieldIndex(subSys, repID, fieldIDArr[i], repFieldIdxMap, true);
        }
        return idxs;
    }

    /**
     * 单次查询数据的最大记录数,返回值为-1时不限制:
     * 1、显示类型为5、6、8、9时,设置为10000;
     * 2、其他显示类型时,设置为2000
     * @param dispType int
     * @return int
     */
    public static final int getMaxQueryPerRows(int dispType) {
        switch (dispType) {
            case 5:
            case 6:
            case 8:
            case 9:
                return 10000;
            case 10:
                return -1;
            default:
                return 2000;
        }
    }

    /**
     * 获取缓存数据标志
     * @return String
     */
    public static String getRepCacheDsFlag(List valueList) throws CharismaException {
        // Wraps each value's string form in brackets and concatenates them, so values with string
        // forms a and b give "[a][b]"; an empty list gives an empty string.
        StringBuffer sb = new StringBuffer();
        int size = valueList.size();
        for (int i = 0; i < size; i++) {
            if (i == 0) {
                sb.append("[");
            }
            else {
                sb.append("][");
            }
            sb.append(ObjectHelper.obj2String(valueList.get(i)));
            if (i == size - 1) {
                sb.append("]");
            }
        }
        return sb.toString();
    }

    /**
     * @param request HttpServletRequest
     * @param report ST_REPORT
     * @param repParams RepParams
     * @throws CharismaException
     * @return int
     */
    public static final int getRepDispType(HttpServletRequest request,
            ST_REPORT report, RepParams repParams) throws CharismaException {
        // Resolution order: the display type held in repParams; the report's DISPTYPE when a
        // sub-report type is set; the request's dispType parameter; the report's DISPTYPE. Except
        // in the sub-report case, the result is stored in repParams.
        if (repParams != null) {
            if (repParams.getDispType() != -1) {
                return repParams.getDispType();
            }
            if (repParams.getSubRepType() != -1) {
                return report.DISPTYPE;
            }
        }
        int dispType = getAssignedRepDispType(request);
        if (dispType == -1) {
            dispType = report.DISPTYPE;
        }
        if (repParams != null) {
            repParams.setDispType(dispType);
        }
        return dispType;
    }

    /**
     * 是否为预览
     * @param request HttpServletRequest
     * @throws CharismaException
     * @return boolean
     */
    public static final boolean isPreview(HttpServletRequest request)
            throws CharismaException {
        String isPreview = RequestUtil.getParamValue(request, "isPreview");
        // Only the exact value "1" counts; an absent or any other value gives false.
        if (isPreview != null && isPreview.equals("1")) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * 是否提供实时刷新复选框
     * @param repInfo RepInfo
     * @throws CharismaException
     * @return boolean
     */
    public static final boolean isRealTimeCbx(RepInfo repInfo, int dispType, AppSession appSession) throws CharismaException {
        // Display type 10 offers the checkbox only when the summary report is editable; other
        // types need cache-first data and ISREALTIME equal to 1.
        if (dispType == 10) {
            if (isSrAllowEdit(repInfo, appSession)) {
                return true;
            }
        }
        else {
            if (repInfo.isCacheFirst() && repInfo.getReport().ISREALTIME.intValue() == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否是实时数据
     * @param request HttpServletRequest
     * @throws CharismaException
     * @return boolean
     */
    public static final boolean isRealTimeData(HttpServletRequest request)
            throws CharismaException {
        String isRealTime = RequestUtil.getParamValue(request, "isRealTime");
        // Only the exact value "1" counts; an absent or any other value gives false.
        if (isRealTime != null && isRealTime.equals("1")) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * 是否允许可编辑
     * @param repInfo RepInfo
     * @throws CharismaException
     * @return boolean
     */
    public static final boolean isSrAllowEdit(RepInfo repInfo, AppSession appSession) throws CharismaException {
        // getSummaryRepInfo() must return non-null; only the summary report bean inside it may be
        // missing.
        ST_SUMMARYREP sr = repInfo.getSummaryRepInfo().getSummaryRep();
        if (sr == null) {
            return false;
        }
        // Editing needs ISEDIT and ISAUTOCACHE both non-zero. With ISEDITACTRL set to 1, the
        // current user must also hold EDITPID in the report's subsystem, and a missing EDITPID
        // throws code 7.
        if (sr.ISEDIT.intValue() == 0) {
            return false;
        }
        if (sr.ISAUTOCACHE.intValue() == 0) {
            return false;
        }
        if (sr.ISEDITACTRL.intValue() == 1) {
            if (sr.EDITPID == null) {
                throw new CharismaException(7,
                        new StringBuffer("报表")
                        .append(sr.SUBSYS).append(".").append(sr.REPID)
                        .append("中的汇总报表资源中没有设定编辑权限!")
                        .toString());
            }
            SecurityProxy sp = new SecurityProxy(appSession);
            return sp.hasPermission(appSession.getCurUserID(), sr.SUBSYS, sr.EDITPID);
        }
        return true;
    }

    /**
     * 是否是汇总报表可编辑状态
     * @param request HttpServletRequest
     * @param repInfo RepInfo
     * @param appSession AppSession
     * @throws CharismaException
     * @return boolean
     */
    public static final boolean isSrEdit(HttpServletRequest request, RepInfo repInfo, AppSession appSession)
            throws CharismaException {
        // Permission is checked first, so its exceptions surface even when the request does not
        // ask for editing; the result is true only when permission holds and isSrEdit is "1".
        boolean isSrEdit = isSrAllowEdit(repInfo, appSession);
        String isCurSrEdit = RequestUtil.getParamValue(request, "isSrEdit");
        if (isCurSrEdit == null || !isCurSrEdit.equals("1")) {
            isSrEdit = false;
        }
        return isSrEdit;
    }
}
