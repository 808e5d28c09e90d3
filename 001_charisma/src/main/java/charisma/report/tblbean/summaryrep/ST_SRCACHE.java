/*
 * Holds one cached result of a report together with its creator, checker, unit, condition values,
 * data source flag and data text.
 */
package charisma.report.tblbean.summaryrep;

import charisma.sys.db.TableBean;

import java.io.Serializable;

/**
 * 固定报表缓存数据表
 * 
 */
public class ST_SRCACHE extends TableBean implements Serializable {
    /**
     * CACHETIME is part of the key, so one report can keep several cached snapshots side by side,
     * one per cache number.
     */
    public String keyProps() {
        return "SUBSYS,REPID,CACHETIME";
    }

    /** 子系统编号 */
    public String SUBSYS = null;

    /** 报表标识 */
    public Integer REPID = null;

    /** 缓存编号 */
    public Long CACHETIME = null;

    /** 制作者 */
    public String CREATOR = null;

    /** 修正者 */
    public String CHECKER = null;

    /** 默认单位 */
    public Integer DATAUNIT = null;

    /** 计算条件值列表 */
    public String CNDVALUES = null;

    /** 数据来源 */
    public String DATASRCFLAG = null;

    /** 缓存数据 */
    public String CACHEDATA = null;

    /** 备注 */
    public String REMARK = null;

}
