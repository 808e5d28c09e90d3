/*
 * Describes one title or footer line of a report, typed by HDFTTYPE and ordered by DISPNO. Each
 * line has a row style and three content expressions, each with its own cell style.
 */
package charisma.report.tblbean.summaryrep;

import charisma.sys.db.TableBean;

import java.io.Serializable;

/**
 * 报表表头表尾配置表
 * 
 */
public class ST_SRHDFT extends TableBean implements Serializable {
    /**
     * HDFTTYPE and DISPNO are both in the key, so each type can hold several lines numbered
     * separately.
     */
    public String keyProps() {
        return "SUBSYS,REPID,HDFTTYPE,DISPNO";
    }

    /** 子系统标识 */
    public String SUBSYS = null;

    /** 报表标识 */
    public Integer REPID = null;

    /** 表头表尾类型 */
    public Integer HDFTTYPE = null;

    /** 展示序号 */
    public Integer DISPNO = null;

    /** table row风格样式 */
    public String TRSTYLE = null;

    /** 第一列内容表达式 */
    public String CONT1 = null;

    /** 第一列风格设置 */
    public String TDSTYLE1 = null;

    /** 第二列内容表达式 */
    public String CONT2 = null;

    /** 第二列风格设置 */
    public String TDSTYLE2 = null;

    /** 第三列内容表达式 */
    public String CONT3 = null;

    /** 第三列风格设置 */
    public String TDSTYLE3 = null;

    /** 说明 */
    public String REAMRK = null;

}
