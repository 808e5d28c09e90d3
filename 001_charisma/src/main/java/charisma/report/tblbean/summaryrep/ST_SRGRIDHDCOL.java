/*
 * Describes one cell of a header row. It joins a header row id to a column id and carries the
 * header text expression, horizontal and vertical merge flags, and the cell style.
 */
package charisma.report.tblbean.summaryrep;

import charisma.sys.db.TableBean;

import java.io.Serializable;

/**
 * 报表表头行单元格配置表
 * 
 */
public class ST_SRGRIDHDCOL extends TableBean implements Serializable {
    /**
     * The key combines the header row and the column, so each row and column pair has at most one
     * header cell.
     */
    public String keyProps() {
        return "SUBSYS,REPID,HDROWID,SRCOLID";
    }

    /** 子系统标识 */
    public String SUBSYS = null;

    /** 报表标识 */
    public Integer REPID = null;

    /** 表头内行标识 */
    public Integer HDROWID = null;

    /** 所在列表格内标识 */
    public String SRCOLID = null;

    /** 表头表达式 */
    public String HDEXP = null;

    /** 横向合并标识 */
    public Integer ISHMERGE = null;

    /** 纵向合并标识 */
    public Integer ISVMERGE = null;

    /** table data cell风格样式 */
    public String TDSTYLE = null;

    /** 备注 */
    public String REMARK = null;

}
