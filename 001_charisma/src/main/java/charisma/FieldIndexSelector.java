/*
 * Works out which report fields appear in the list body, and in what order, as an array of field
 * indexes. getDisplayFieldIndexes uses the request's list format when one is given, which is a
 * comma-separated list of indexes. Otherwise it uses the report's LISTFMT of field ids, and
 * failing that, declaration order. Every path drops fields with DISPTYPE 11 and fields the access
 * array denies. The access array is loaded from RepOutputUtil on first use, unless setFieldAccess
 * supplied one earlier.
 */
package charisma;

import charisma.report.tblbean.ST_REPFIELD;
import charisma.sys.bean.AppSession;
import charisma.sys.common.ListHelper;
import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;
import charisma.web.report.data.RepInfo;
import charisma.web.report.data.RepParams;
import charisma.web.report.data.RepResult;
import charisma.web.report.output.util.RepOutputUtil;
import charisma.web.report.util.ReportUtil;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class FieldIndexSelector {

   private HttpServletRequest request = null;
   private RepResult result = null;
   /**
    * One flag per report field, indexed like getRepFieldArr; a false entry excludes that field.
    */
   private boolean[] fieldAccess = null;
   private AppSession session = null;

   /**
    * 封装字段索引选择的构造器
    * @param request HttpServletRequest 请求
    * @param result RepResult 报表结果集对象
    * @param session AppSession 会话对象
    */
   public FieldIndexSelector(HttpServletRequest request, RepResult result, AppSession session) {
     this.request = request;
     this.result = result;
     this.session = session;
   }

   /**
    * 取表体中需要显示的报表字段对应索引数组！（按正确的报表字段显示顺序给出）
    * @return int[]
    */
   public int[] getDisplayFieldIndexes() throws CharismaException {
     if (this.fieldAccess == null) {
       this.fieldAccess = RepOutputUtil.getRepFieldAccessArr(request, result, session);
     }
     List indexList = null;
     RepParams repParams = result.getRepParams();
     // The request format holds raw field indexes, so "3,0,5" yields [3, 0, 5] minus any denied or
     // type-11 field. On this path hidden (ISHIDE) fields are kept and repeated indexes are not
     // removed. A non-numeric entry fails in Integer.parseInt.
     if (repParams.getRepListFmt() != null &&
         repParams.getRepListFmt().trim().length() > 0) {
       List inputList = StringHelper.splitStr(repParams.getRepListFmt(),
                                              ",", true, true);
       indexList = new ArrayList();
       ST_REPFIELD[] fields = result.getRepInfo().getRepFieldArr();
       int inputSize = inputList.size();
       for (int i = 0; i < inputSize; i++) {
         int fIndex = Integer.parseInt((String) inputList.get(i));
         if (fields[fIndex].DISPTYPE.intValue() != 11 && fieldAccess[fIndex]) {
           indexList.add(new Integer(fIndex));
         }
       }
       return ListHelper.list2IntArr(indexList);
     }
     else {
       return getDefaultFieldIndexes();
     }
   }

   /**
    * 设置字段访问控制数组
    * @param fieldAccess boolean[]
    */
   public void setFieldAccess(boolean[] fieldAccess) {
     this.fieldAccess = fieldAccess;
   }

   /**
    * 取报表字段显示索引值数组！
    * @return int[]
    */
   private int[] getDefaultFieldIndexes() throws CharismaException {
     List indexList = null;
     RepInfo repInfo = result.getRepInfo();
     ST_REPFIELD[] fields = repInfo.getRepFieldArr();
     indexList = new ArrayList(repInfo.getRepFieldArr().length);
     String listFmt = repInfo.getReport().LISTFMT;
     // With no configured format, fields come in declaration order, skipping hidden, type-11 and
     // denied fields.
     if (null == listFmt || listFmt.trim().length() == 0) {
       for (int i = 0; i < fields.length; i++) {
         if (fields[i].ISHIDE.intValue() != 1 &&
             fields[i].DISPTYPE.intValue() != 11 && fieldAccess[i]) {
           indexList.add(new Integer(i));
         }
       }
     }
     else {
       // The configured format lists field ids, which ReportUtil.getFieldIndex maps to indexes.
       List fieldNames = StringHelper.splitStr(listFmt, ",", true, true);
       int handleCount = 0;

       int fieldNameSize = fieldNames.size();
       for (int i = 0; i < fieldNameSize; i++) {
         int fIndex = ReportUtil.getFieldIndex((String)fieldNames.get(i), repInfo);
         // Skips a field id that has already been placed, so a repeat in the format appears only
         // once.
         if (indexList.contains(new Integer(fIndex))) {
           continue;
         }
         if (fields[fIndex].ISHIDE.intValue() == 1 ||
             fieldAccess[fIndex] == false) {
           // handleCount counts the hidden or denied fields named in the format, so the size check
           // below can tell whether the format accounted for every field.
           handleCount++;
           continue;
         }
         if (fields[fIndex].DISPTYPE.intValue() != 11) {
           indexList.add(new Integer(fIndex));
         }
       }
       // If placed fields plus excluded fields equal the field count, the list is final. For
       // example, 5 fields with 3 shown and 2 hidden all named in the format give 3 + 2 = 5.
       // Otherwise, fields absent from the format are appended in declaration order, using the
       // same filters.
       if (indexList.size() + handleCount == fields.length) {
         return ListHelper.list2IntArr(indexList);
       }
       else {
         // 追加未在显示格式中列出的字段
         for (int i = 0; i < fields.length; i++) {
           // Compares FIELDID with the raw names from the format, so a field handled in the loop
           // above is not added twice.
           if (fieldNames.contains(fields[i].FIELDID)) {
             continue;
           }
           if (fields[i].ISHIDE.intValue() == 1 ||
               fieldAccess[i] == false) {
             continue;
           }
           if (fields[i].DISPTYPE.intValue() != 11) {
             indexList.add(new Integer(i));
           }
         }
         return ListHelper.list2IntArr(indexList);
       }
     }
     // Only the branch without a configured format reaches this return.
     return ListHelper.list2IntArr(indexList);
   }

}
