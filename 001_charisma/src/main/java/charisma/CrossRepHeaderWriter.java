/*
 * Builds the HTML header row for a cross report's value columns, which output() returns as a
 * string. buildHeader first evaluates the head expression of each column it will show into
 * colHeaders. It then walks the columns again and writes one cell per column, merging a run of
 * equal adjacent headers into a single colspan cell when the field asks for horizontal merging.
 * The setters for row attributes, wrapping, sorting and skipped columns only affect rows built
 * after they are called. When the report has exactly one value field, the result is an empty
 * string.
 */
package charisma;

import charisma.report.tblbean.crossrep.ST_CRFIELD;
import charisma.sys.bean.AppSession;
import charisma.sys.common.CompareHelper;
import charisma.sys.exception.CharismaException;
import charisma.web.report.data.RepInfo;
import charisma.web.report.data.RepResult;
import charisma.web.report.exp.RepExpParams;
import charisma.web.util.JspUtil;
import charisma.web.webui.WebUI;

import javax.servlet.http.HttpServletRequest;

public class CrossRepHeaderWriter implements WebUI {

   private int outputType = 1;
   private AppSession session = null;
   private HttpServletRequest request = null;
   private RepResult result = null;

   private String trAttrs = "";
   /**
    * One flag per cross field. A positive entry means that column's header is drawn in another
    * table, so this row leaves it out. If nothing was set, buildHeader allocates it all-zero on
    * its first run.
    */
   private int[] skipCounts = null;
   private boolean sortable = false; //表头是否可以客户端绑定事件，点击后排序
   private boolean wrap = true; //表头文字是否允许换行

   public CrossRepHeaderWriter(HttpServletRequest request, RepResult result,
                               AppSession session) {
     this.request = request;
     this.result = result;
     this.session = session;
   }

   private String buildHeader() throws CharismaException {
     RepInfo repInfo = result.getRepInfo();
     if (repInfo.getCrossRepInfo().getCrValFieldList().size() == 1) {
       return "";
     }
     StringBuffer buffer = new StringBuffer();
     //表头
     ST_CRFIELD[] crFields = result.getCrossRepRst().getCrFields();
     if (skipCounts == null) {
       skipCounts = new int[crFields.length];
     }

     // Skipped columns and columns of CRFIELDTYPE 1 stay null here and get no cell below.
     Object[] colHeaders = new Object[crFields.length]; //保持原始的列表头显示，以用于判断是否是同一列的列头；
     for (int i = 0; i < colHeaders.length; i++) {
       if (skipCounts[i] > 0) {
         continue;
       }
       if (crFields[i].CRFIELDTYPE.intValue() == 1) {
         continue;
       }
       // The same RepExpParams(-1, i) form is used to expand the cell style further down.
       colHeaders[i] = RepExpEvaluator.evalExp(crFields[i].HEADEXP, request,
                                                 result, new RepExpParams(-1, i),
                                                 session);
     }
     buffer.append("\n<tr").append(trAttrs).append(" class=\"").append(
         "repListHd").append("\"").append(">");

     for (int i = 0, size = crFields.length; i < size; i++) {
       ST_CRFIELD curField = crFields[i];
       if (skipCounts[i] > 0) {
         continue;
       }
       if (crFields[i].CRFIELDTYPE.intValue() == 1) {
         continue;
       }
       String tpStyleAttr = "";
       if (curField.HEADTDSTYLE != null &&
           curField.HEADTDSTYLE.length() > 0) {
         tpStyleAttr = JspUtil.handleStyleExp(RepExpEvaluator.replaceExps(request, result,
             curField.HEADTDSTYLE, new RepExpParams(-1, i), session));
       }
       //计算表头合并单元格数量
       String cntStr = null;
       int totalCount = 1;
       int j = i + 1;
       // The merge scan starts at the next column and counts the following columns whose evaluated
       // header equals this one. It stops at the first skipped or differing column. For example,
       // headers A, A, B with merging on give totalCount 2 for column 0, so column 0 gets one cell
       // with colspan="2" and the next cell is column 2.
       if (curField.ISHDHMERGE.intValue() == 1) {
         for (; j < size; j++) {
           if (skipCounts[j] > 0) {
             break;
           }
           if (CompareHelper.isEquals(colHeaders[i], colHeaders[j])) {
             totalCount++;
           }
           else {
             break;
           }
         }
       }
       if (totalCount > 1) {
         cntStr = " colspan=\"" + totalCount + "\"";
       }
       else {
         cntStr = "";
       }
       String attrs = "";
       // Sort attributes are added only to unmerged cells, because a merged cell covers several
       // fields.
       if (totalCount == 1 && sortable) {
         // The sorttype value comes from CrossRepValueFormat.fieldType for this field.
         String sortType = CrossRepValueFormat.fieldType(repInfo, curField);
         attrs = "  style=\"cursor:pointer\" sorttype=\"" + sortType + "\"";
       }

       String nowrapStr = wrap ? "" : " nowrap=\"nowrap\"";
       buffer.append("\n<td").append(tpStyleAttr).append(" class=\"").
           append("repListHd").
           append("\"").append(cntStr).append(attrs).append(nowrapStr).
           append(">").append(colHeaders[i]).
           append("</td>");
       // Steps past the columns merged into this cell so they get no cell of their own; the loop's
       // i++ supplies the final step.
       i += totalCount - 1;
     }
     buffer.append("\n</tr>");
     return buffer.toString();
   }

   public void setTrAttrs(String trAttrs) {
     this.trAttrs = trAttrs;
   }

   public void setWrap(boolean wrap) {
     this.wrap = wrap;
   }

   /**
    * 设置需要表头不显示的列，这些列在另外一个表中显示，用于固定行列的情况！
    * @param skipCounts int[]
    */
   public void setSkipCounts(int[] skipCounts) {
     this.skipCounts = skipCounts;
   }

   public void setSortable(boolean sortable) {
     this.sortable = sortable;
   }

   public String output() throws CharismaException {
     return this.buildHeader();
   }

   public void setOutputType(int outputType) {
     this.outputType = outputType;
   }

}
