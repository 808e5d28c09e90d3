/*
 * Holds the outcome of a cross-tab analysis: the crossing columns with their data lists, the
 * column-value groups, the row-group boundaries and the summary maps. It has no logic. The getters
 * return the stored arrays and maps themselves, so a change made through a getter is seen by every
 * other reader, such as CrossReportOutput and CrossRepCellValue.
 */
package charisma;

import charisma.report.tblbean.crossrep.ST_CRFIELD;
import charisma.sys.bean.DataBean;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 交叉报表的分析结果。由CrossRepBuilder生成，setter直接保存传入的数组及Map，不做复制。
 */
public class CrossRepResult extends DataBean implements Serializable {
    private List[] colValues = null; //列字段的分组值，每个列字段一个List
    private boolean[][] colGrpBreaks = null; //列分组边界[分组级别][列值序号]
    /**
     * Index j in crFields, colGrpIdxs, colValIdxs and resultLists refers to the same crossing
     * column.
     */
    private ST_CRFIELD[] crFields = null; //结果集的交叉列
    private int[] colGrpIdxs = null; //每个交叉列所属的列分组级别，-1表示不属于列分组汇总
    private int[] colValIdxs = null; //每个交叉列对应的列值序号，-1表示不对应列值
    private List[] resultLists = null; //交叉结果数据，每个交叉列一个List
    private boolean[][] mergedFlags = null; //交叉结果中已填充数据的单元格标志[行][列]
    /**
     * A true at [g][i] marks row i as the last row of a level-g group; the next row, or row 0,
     * starts a new group at that level.
     */
    private boolean[][] rowGrpFlags = null; //行分组边界[分组级别][行]
    private Map[][] grpSumResult = null; //分组汇总结果[分组级别][行]
    private Map sumResult = null; //汇总结果
    private Map repExpRstMap = null; //存放表达式计算结果

    public CrossRepResult() {
    }

    public boolean[][] getColGrpBreaks() {
        return colGrpBreaks;
    }

    public List[] getColValues() {
        return colValues;
    }

    public List[] getResultLists() {
        return resultLists;
    }

    public int[] getColGrpIdxs() {
        return colGrpIdxs;
    }

    public ST_CRFIELD[] getCrFields() {
        return crFields;
    }

    public boolean[][] getRowGrpFlags() {
        return rowGrpFlags;
    }

    public Map[][] getGrpSumResult() {
        return grpSumResult;
    }

    public Map getSumResult() {
        return sumResult;
    }

    public int[] getColValIdxs() {
        return colValIdxs;
    }

    public boolean[][] getMergedFlags() {
        return mergedFlags;
    }

    public Map getRepExpRstMap() {
        return repExpRstMap;
    }

    public void setColValues(List[] colValues) {
        this.colValues = colValues;
    }

    public void setResultLists(List[] resultLists) {
        this.resultLists = resultLists;
    }

    public void setColGrpBreaks(boolean[][] colGrpBreaks) {
        this.colGrpBreaks = colGrpBreaks;
    }

    public void setRowGrpFlags(boolean[][] rowGrpFlags) {
        this.rowGrpFlags = rowGrpFlags;
    }

    public void setMergedFlags(boolean[][] mergedFlags) {
        this.mergedFlags = mergedFlags;
    }

    public void setCrFields(ST_CRFIELD[] crFields) {
        this.crFields = crFields;
    }

    public void setColGrpIdxs(int[] colGrpIdxs) {
        this.colGrpIdxs = colGrpIdxs;
    }

    public void setColValIdxs(int[] colValIdxs) {
        this.colValIdxs = colValIdxs;
    }

    public void setGrpSumResult(Map[][] grpSumResult) {
        this.grpSumResult = grpSumResult;
    }

    public void setSumResult(Map sumResult) {
        this.sumResult = sumResult;
    }

    public void setRepExpRstMap(Map repExpRstMap) {
        this.repExpRstMap = repExpRstMap;
    }
}
