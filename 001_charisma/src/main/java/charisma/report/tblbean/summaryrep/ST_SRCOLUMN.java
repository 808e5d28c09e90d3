/*
 * Describes one column of a report: its position SRCOLNO, display name, type, entry type, unit,
 * decimal places, whether it counts in totals, value expression, display format and the styles for
 * header and body cells. Within a report a column is found by SRCOLID, which the body-cell and
 * header-cell beans also carry.
 */
package charisma.report.tblbean.summaryrep;

import charisma.sys.db.TableBean;

import java.io.Serializable;

/**
 * 固定报表列配置表
 * 
 */
public class ST_SRCOLUMN extends TableBean implements Serializable {
    /**
     * The key is subsystem, report and column id; SRCOLNO is not part of it, so columns can be
     * reordered without changing their keys.
     */
    public String keyProps() {
        return "SUBSYS,REPID,SRCOLID";
    }

    /** 子系统标识 */
    public String SUBSYS = null;

    /** 报表标识 */
    public Integer REPID = null;

    /** 所在列表格内标识 */
    public String SRCOLID = null;

    /** 所在列表格内位置 */
    public Integer SRCOLNO = null;

    /** 名称 */
    public String DISPNAME = null;

    /** 列类型 */
    public Integer COLTYPE = null;

    /** 填报类型 */
    public Integer JTYPE = null;

    /** 默认单位 */
    public Integer DATAUNIT = null;

    /** 小数位数 */
    public Integer FRACTION = null;

    /** 是否计入合计 */
    public Integer ISADDUP = null;

    /** 列取值表达式 */
    public String COLVALEXP = null;

    /** 展现格式 */
    public String DISPFORMAT = null;

    /** 纵向合并标识 */
    public Integer ISVMERGE = null;

    /** 列宽 */
    public String COLWIDTH = null;

    /** 表头单元格风格设置 */
    public String HDTDSTYLE = null;

    /** 表体单元格风格设置 */
    public String TDSTYLE = null;

    /** 备注 */
    public String REMARK = null;

}
