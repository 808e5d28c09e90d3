/*
 * Static lookups over a summary report definition: row and column positions by id, a body cell's
 * value expression, and the data unit to use. The id lookups scan the row or column list in order
 * and throw code 7, naming the report, when the id is not found. getCellExp tries the cell's own
 * expression first, then the column's, then the row's.
 */
package charisma;

import charisma.report.tblbean.summaryrep.ST_SRBODYCELL;
import charisma.report.tblbean.summaryrep.ST_SRCOLUMN;
import charisma.report.tblbean.summaryrep.ST_SRROW;
import charisma.report.tblbean.summaryrep.ST_SUMMARYREP;
import charisma.sys.common.ArrayHelper;
import charisma.sys.exception.CharismaException;

import java.util.List;
import java.util.Map;

public final class SummaryRepLookup {

   public static int findRowIndex(SummaryRepData summaryRep,
                                  String rowId) throws CharismaException {
     List rows = summaryRep.getRowList();
     int size = rows.size();
     for (int i = 0; i < size; i++) {
       ST_SRROW row = (ST_SRROW) rows.get(i);
       // Returns the first match, so if row ids repeat, the earliest row wins.
       if (row.SRROWID.equals(rowId)) {
         return i;
       }
     }
     ST_SUMMARYREP tmpRep = summaryRep.getSummaryRep();
     throw new CharismaException(7,
                                 "汇总报表" + tmpRep.SUBSYS + "." + tmpRep.REPID +
                                 "中，没有找到行标识为" + rowId + "的汇总行资源!");
   }

   public static String getCellExp(SummaryRepData summaryRep, String rowId,
                                   String colId) throws CharismaException {
     Map cellDefMap = summaryRep.getBodyCellMap();
     // Cell definitions are keyed "rowId.colId", so row "r1" and column "c2" look up "r1.c2". A
     // missing cell, or one with a null or empty VALEXP, moves on to the column expression.
     ST_SRBODYCELL cell = (ST_SRBODYCELL) cellDefMap.get(rowId + "." + colId);
     String exp = "";
     if (cell != null) {
       exp = cell.VALEXP;
     }
     if (exp != null && exp.length() > 0) {
       return exp;
     }
     // 再找列表达式
     Map col2ExpMap = summaryRep.getColExpMap();
     exp = (String) col2ExpMap.get(colId);
     if (exp != null && exp.length() > 0) {
       return exp;
     }
     // 最后使用行定义的默认的求列的汇总表达式，若此为空值，结果空！
     Map row2ExpMap = summaryRep.getRowExpMap();
     // Returns null when the row has no default expression either.
     return (String) row2ExpMap.get(rowId);
   }

   public static int getDataUnit(String[] extraNames, List dataList,
                                 ST_SUMMARYREP summaryRep) throws CharismaException {
     String dataUnStr = null;
     // A "srdataunit" entry in extraNames is read from dataList at the same index and overrides
     // DEFDATAUNIT when it is non-empty, so "1000" gives 1000. A result of 0 becomes 1, so this
     // method never returns zero.
     int index = ArrayHelper.search(extraNames, "srdataunit");
     if (index != -1) {
       Object tmpObj = dataList.get(index);
       if (tmpObj != null) {
         dataUnStr = String.valueOf(tmpObj);
       }
     }
     int units = summaryRep.DEFDATAUNIT;
     if (dataUnStr != null && dataUnStr.length() > 0) {
       units = Integer.parseInt(dataUnStr);
     }
     if (units == 0) {
       units = 1;
     }
     return units;
   }

   public static int findColIndex(SummaryRepData summaryRep, String colId) throws CharismaException {
     List cols = summaryRep.getColList();
     int size = cols.size();
     for (int i = 0; i < size; i++) {
       ST_SRCOLUMN col = (ST_SRCOLUMN) cols.get(i);
       // Like findRowIndex, the first column with a matching id wins.
       if (col.SRCOLID.equals(colId)) {
         return i;
       }
     }
     ST_SUMMARYREP repInfo = summaryRep.getSummaryRep();
     throw new CharismaException(7,
                                 "汇总报表" + repInfo.SUBSYS + "." + repInfo.REPID +
                                 "中，没有找到列标识为" + colId + "的汇总列资源!");
   }

   /**
    * The constructor is private because the class has only static methods.
    */
   private SummaryRepLookup() {
   }

}
