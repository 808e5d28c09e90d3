/*
 * Selects rows of a report query result by a condition. Every public method funnels into filter,
 * which first clamps the row range. An all-digit condition is taken as a single row number.
 * Otherwise {FIELD} placeholders are rewritten into repField calls and the expression is evaluated
 * per row with RepExpEvaluator. getFirstRow asks filter to stop at the first match.
 */
package charisma;

import charisma.sys.bean.AppSession;
import charisma.sys.common.ExpressHelper;
import charisma.sys.exception.CharismaException;
import charisma.web.report.data.RepResult;
import charisma.web.report.exp.RepExpParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 按条件过滤报表查询结果的行。条件为整数时取该行号，否则按行计算条件表达式，
 * 其中{FIELD}为该行FIELD域的值，结果为真的行满足条件；条件为空时所有行都满足条件。
 */
public final class RepFilterHelper {

  private RepFilterHelper() {
  }

  /**
   * 取所有满足条件的行索引
   */
  public static int[] getFilteredRows(RepResult result, String cnd,
                                      AppSession session) throws
      CharismaException {
    // The row count is the size of the first list in getQueryResult, so an empty result gives
    // endRow -1 and no rows.
    return getFilteredRows(result, cnd, 0,
                           result.getQueryResult()[0].size() - 1, session);
  }

  /**
   * 取startRow到endRow（含）之间满足条件的行索引
   */
  public static int[] getFilteredRows(RepResult result, String cnd,
                                      int startRow, int endRow,
                                      AppSession session) throws
      CharismaException {
    List rows = filter(result, cnd, startRow, endRow, false, session);
    int[] rowArr = new int[rows.size()];
    for (int i = 0; i < rowArr.length; i++) {
      rowArr[i] = ((Integer) rows.get(i)).intValue();
    }
    return rowArr;
  }

  /**
   * 取第一个满足条件的行索引，没有时为-1
   */
  public static int getFirstRow(RepResult result, String cnd,
                                AppSession session) throws CharismaException {
    return getFirstRow(result, cnd, 0, result.getQueryResult()[0].size() - 1,
                       session);
  }

  /**
   * 取startRow到endRow（含）之间第一个满足条件的行索引，没有时为-1
   */
  public static int getFirstRow(RepResult result, String cnd, int startRow,
                                int endRow, AppSession session) throws
      CharismaException {
    List rows = filter(result, cnd, startRow, endRow, true, session);
    if (rows.size() == 0) {
      return -1;
    }
    return ((Integer) rows.get(0)).intValue();
  }

  private static List filter(RepResult result, String cnd, int startRow,
                             int endRow, boolean firstOnly,
                             AppSession session) throws CharismaException {
    List rows = new ArrayList();
    int rowCount = result.getQueryResult()[0].size();
    // Out-of-range bounds are clamped, not rejected. With 10 rows, startRow -3 and endRow 50
    // become 0 and 9, and a negative endRow also means the last row.
    if (startRow < 0) {
      startRow = 0;
    }
    if (endRow < 0 || endRow > rowCount - 1) {
      endRow = rowCount - 1;
    }
    String exp = (cnd == null) ? "" : cnd.trim();
    //条件为行号
    if (exp.length() > 0 && isRowIndex(exp)) {
      int row = Integer.parseInt(exp);
      // A row number outside the clamped range yields no rows, e.g. "12" with 10 rows.
      if (row >= startRow && row <= endRow) {
        rows.add(new Integer(row));
      }
      return rows;
    }
    //{FIELD}按行取该域的值
    List items = new ArrayList();
    String parsed = PlaceholderParser.parse(exp, items);
    StringBuffer sb = new StringBuffer();
    // The loop assumes parse leaves one "[?]" per item, in order. For example, "{AMT}>100" becomes
    // "[?]>100" with item AMT, and then repField("AMT")>100.
    for (int i = 0; i < items.size(); i++) {
      int index = parsed.indexOf("[?]");
      sb.append(parsed.substring(0, index)).append("repField(\"")
          .append(items.get(i)).append("\")");
      parsed = parsed.substring(index + 3);
    }
    exp = sb.append(parsed).toString();
    for (int row = startRow; row <= endRow; row++) {
      boolean matched = true;
      if (exp.length() > 0) {
        Object value = RepExpEvaluator.evalExpSafe(exp, null, result,
            new RepExpParams(row), session);
        // The value is turned into a string before ExpressHelper.isTrue, so a null result is
        // tested as "null".
        matched = ExpressHelper.isTrue(String.valueOf(value));
      }
      if (matched) {
        rows.add(new Integer(row));
        if (firstOnly) {
          break;
        }
      }
    }
    return rows;
  }

  private static boolean isRowIndex(String exp) {
    for (int i = 0; i < exp.length(); i++) {
      if (!Character.isDigit(exp.charAt(i))) {
        return false;
      }
    }
    return true;
  }
}
