/*
 * Flags the rows of a cross report where each group ends, and turns those flags into the row range
 * of a group band. buildGrpRowFlags maps each group's comma-separated field ids to 1-based
 * positions among the row-type fields. It then compares adjacent rows of the displayed values.
 * buildGrpParams scans one level of that matrix backwards to find where the current group began.
 */
package charisma;

import charisma.report.tblbean.crossrep.ST_CRFIELD;
import charisma.report.tblbean.crossrep.ST_CRGRP;
import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;
import charisma.web.report.exp.RepExpParams;

import java.util.List;

public final class CrossRepGroupHelper {

  private CrossRepGroupHelper() {
  }
  /**
   * Returns flags[level][row], which is true when that level closes on that row; an empty group
   * list gives a 0x0 array. The row count is taken from the first value list, and the lists are
   * indexed like crColFieldArr.
   */
  public static boolean[][] buildGrpRowFlags(List crGrpList, ST_CRFIELD[] crColFieldArr,
                                             List[] crDisplayColValueList)
      throws CharismaException {
    int rows = crDisplayColValueList[0].size();
    int grpSize = crGrpList.size();

    //没有分组信息
    if (grpSize == 0) {
      return new boolean[0][0];
    }

    boolean[][] result = new boolean[grpSize][rows];
    ST_CRGRP grp = null;
    int crColIndex = 0;
    List tempList = null;
    String tempStr = null;
    boolean getCrCol = false;
    //构造分组交叉列数组
    int[][] grpCrColIndexArr = new int[grpSize][];
    //第一步:找到各个分组交叉列的索引(实际上就是从1开始计数)
    for (int i = 0, n = crGrpList.size(); i < n; i++) {
      grp = (ST_CRGRP) crGrpList.get(i);
      tempList = StringHelper.splitStr(grp.GRPCRFIELDS, ",", true, true);
      grpCrColIndexArr[i] = new int[tempList.size()];
      for (int j = 0; j < grpCrColIndexArr[i].length; j++) {
        tempStr = (String) tempList.get(j);
        getCrCol = false; //初始为假
        for (int k = 0, m = crColFieldArr.length; k < m; k++) {
          //只检查行集交叉列
          if (crColFieldArr[k].CRFIELDTYPE.intValue() !=
              1) {
            continue; //not row field
          }
          if (crColFieldArr[k].CRFIELDID.equals(tempStr)) {
            getCrCol = true;
            crColIndex = k + 1; //from one
            // Stored 1-based, so the lookup below subtracts one; only fields with CRFIELDTYPE 1
            // can match, and an unknown id raises error 7.
            grpCrColIndexArr[i][j] = crColIndex;
            break;
          }
        }
        if (!getCrCol) { //not found
          throw new CharismaException(7,
                                      grp.SUBSYS + "." + grp.REPID +
                                      "中行分组交叉列标识-" + tempStr +
                                      "有行集交叉列中没有找到!");
        }
      }
    }
    //第二步:开始比较分组列是否发生变化,此处的比较真正的比较方法为：
    //查找当前行与以前各个分组列是否发生变化，或者当前行是否为最后一行
    Object leftVal, rightVal;
    for (int i = 0; i < rows; i++) {
      for (int j = 0; j < grpSize; j++) {
        boolean needGrp = true;

        // The last row closes every level. On other rows a level breaks when any of its columns
        // differs from the next row; two nulls count as equal.
        if (i < rows - 1) { //not last row
          needGrp = false; //reset
          for (int k = 0; k < grpCrColIndexArr[j].length; k++) {
            int grpColIndex = grpCrColIndexArr[j][k];

            leftVal = crDisplayColValueList[grpColIndex - 1].get(i);
            rightVal = crDisplayColValueList[grpColIndex - 1].get(i + 1);

            if ( (leftVal == null && rightVal != null)
                || (leftVal != null && !leftVal.equals(rightVal))) {
              needGrp = true;
              break;
            }
          }
        }

        result[j][i] = needGrp;

        // A break at level j also breaks every deeper level on the same row, so if level 0 changes
        // after row 2, flags[0][2] and flags[1][2] are both true.
        if (needGrp) {
          //向下一个分组级别的下面每行都要设置标识
          for (int k = j + 1; k < grpSize; k++) {
            result[k][i] = true;
          }
          break; //没必要在判断下去
        }
      }
    }

    return result;
  }
  public static RepExpParams buildGrpParams(boolean[][] crGrpRowFlags,int grpIndex,int row,int col){
    RepExpParams expParams = new RepExpParams(row, col);
    expParams.setCrGrpBand(true);
    expParams.setCrGrpIndex(grpIndex);

    int startRow = 0;
    //从当前行向以前查找直到遇到组变化才停止
    for (int i = row-1; i >= 0; i--) {
      if (crGrpRowFlags[grpIndex][i]) {
        //如果分组交叉列发生变化
        //既包括当前分组变化，也包括除当前分组以上的分组变化
        startRow = i + 1;
        break;
      }
    }

    expParams.setCrGrpStartRow(startRow);
    expParams.setCrGrpEndRow(row);

    return expParams;
  }
}
