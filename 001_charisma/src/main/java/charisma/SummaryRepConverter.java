/*
 * Copies a report definition's summary-report parts into a SummaryRepData, turning flat lists into
 * lookup maps. Row and column value expressions are keyed by row or column id, and only non-empty
 * ones are kept. Body cells and grid-head columns are keyed by composite "rowId.colId" strings,
 * and head and foot entries are split by type. A report with no summary settings yields an empty
 * SummaryRepData.
 */
package charisma;

import charisma.report.tblbean.summaryrep.ST_SRBODYCELL;
import charisma.report.tblbean.summaryrep.ST_SRCOLUMN;
import charisma.report.tblbean.summaryrep.ST_SRGRIDHDCOL;
import charisma.report.tblbean.summaryrep.ST_SRHDFT;
import charisma.report.tblbean.summaryrep.ST_SRROW;
import charisma.report.tblbean.summaryrep.ST_SUMMARYREP;
import charisma.sys.exception.CharismaException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>Title: Charisma</p>
 * <p>Description: 汇总报表定义类转换器</p>
 */
public class SummaryRepConverter {

  /**
   * 转换
   * @param sys_report ReportInfo
   * @throws CharismaException
   * @return SummaryRepData
   */
  public SummaryRepData convert(ReportInfo sys_report)
      throws CharismaException {
    SummaryRepData sumRepInfo = new SummaryRepData();
    ST_SUMMARYREP srinfo = sys_report.getSummaryRep(); // 汇总报表信息对象
    // Returns before any list is read, leaving every part unset.
    if (srinfo == null) {
      return sumRepInfo;
    }
    //存放设置
    sumRepInfo.setSummaryRep(srinfo);

    //存放行集
    List rows = sys_report.getSrRowList(); // 行明细集
    sumRepInfo.setRowList(rows);
    //存放列集
    List columns = sys_report.getSrColList(); // 列明细集
    sumRepInfo.setColList(columns);

    //取行表达式映射
    Map rowIdExpMap = new HashMap();
    // Rows without a value expression are left out of the map, so a lookup for them returns null.
    for (int i = 0, count = rows.size(); i < count; i++) {
      ST_SRROW row = (ST_SRROW) rows.get(i);
      if (row.ROWVALEXP == null || row.ROWVALEXP.length() <= 0) {
        continue;
      }
      rowIdExpMap.put(row.SRROWID, row.ROWVALEXP);
    }
    sumRepInfo.setRowExpMap(rowIdExpMap);

    //取列表达式映射
    Map colIdExpMap = new HashMap();
    for (int i = 0, count = columns.size(); i < count; i++) {
      ST_SRCOLUMN sysCol = (ST_SRCOLUMN) columns.get(i);
      if (sysCol.COLVALEXP == null || sysCol.COLVALEXP.length() <= 0) {
        continue;
      }
      colIdExpMap.put(sysCol.SRCOLID, sysCol.COLVALEXP);
    }
    sumRepInfo.setColExpMap(colIdExpMap);

    //存入表体单元格定义映射
    List bodyCols = sys_report.getSrBodyCellList(); // 表体单元格明细集
    Map bodyColsMap = new HashMap();
    for (int i = 0, count = bodyCols.size(); i < count; i++) {
      ST_SRBODYCELL sysBodyCell = (ST_SRBODYCELL) bodyCols.get(i);
      // Keys join row and column ids with a dot, so row R1 and column C2 give "R1.C2"; a later
      // cell with the same pair replaces the earlier one.
      bodyColsMap.put(sysBodyCell.SRROWID + "." + sysBodyCell.SRCOLID,
                      sysBodyCell);
    }
    sumRepInfo.setBodyCellMap(bodyColsMap);

    //存入报表头尾集
    //取报表头尾集
    List hfList = sys_report.getSrHdFtList(); // 报表头尾集
    List reportHdList = new ArrayList();
    List headerHdList = new ArrayList();
    for (int i = 0, count = hfList.size(); i < count; i++) {
      ST_SRHDFT hf = (ST_SRHDFT) hfList.get(i);
      boolean hasCont1 = (hf.CONT1 != null && hf.CONT1.length() > 0);
      boolean hasCont2 = (hf.CONT2 != null && hf.CONT2.length() > 0);
      boolean hasCont3 = (hf.CONT3 != null && hf.CONT3.length() > 0);
      // Entries whose three contents are all empty are dropped.
      if (!hasCont1 && !hasCont2 && !hasCont3) {
        continue;
      }
      // Type 3 entries go to the foot list; every other type goes to the head list.
      if (hf.HDFTTYPE.intValue() != 3) {
        reportHdList.add(hf);
      }
      else {
        headerHdList.add(hf);
      }
    }
    sumRepInfo.setHeadList(reportHdList);
    sumRepInfo.setFootList(headerHdList);

    //存入列头定义集
    sumRepInfo.setGridHdList(sys_report.getSrGridHdList());

    //存入表格头行的表格列定义集
    Map gridHdColsMap = new HashMap();
    List gridHdCols = sys_report.getSrGridHdColList(); // 表格头行表格列定义明细集
    for (int i = 0, count = gridHdCols.size(); i < count; i++) {
      ST_SRGRIDHDCOL sysGridHdCol = (ST_SRGRIDHDCOL) gridHdCols.get(i);
      // Keyed like body cells: head row id and column id joined with a dot.
      gridHdColsMap.put(sysGridHdCol.HDROWID + "." +
                        sysGridHdCol.SRCOLID, sysGridHdCol);
    }
    sumRepInfo.setGridHdColMap(gridHdColsMap);

    return sumRepInfo;
  }

}
