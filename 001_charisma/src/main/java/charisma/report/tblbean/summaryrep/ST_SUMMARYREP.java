package charisma.report.tblbean.summaryrep;

import charisma.sys.db.TableBean;

import java.io.Serializable;

/**
 * 固定报表主配置
 * 
 */
public class ST_SUMMARYREP extends TableBean implements Serializable {
    /**
     * Master record of a report; every other summary report table starts its key with the same
     * SUBSYS and REPID pair, and key names are spelled exactly like the public fields.
     */
    public String keyProps() {
        return "SUBSYS,REPID";
    }

    /** 子系统标识 */
    public String SUBSYS = null;

    /** 报表标识 */
    public Integer REPID = null;

    /** 周期性类型 */
    public Integer PERIODTYPE = null;

    /** 周期性条件 */
    public String PERIODCNDIDS = null;

    /** 编辑最终期结 */
    public Integer LASTBORDER = null;

    /** 可否编辑结转 */
    public Integer ISEDIT = null;

    /** 修正审计截止结转 */
    public Integer ISEDITACTRL = null;

    /** 审计进程ID */
    public Integer EDITPID = null;

    /** 是否自动缓存 */
    public Integer ISAUTOCACHE = null;

    /** 是否自动轧平 */
    public Integer ISAUTOBALENCE = null;

    /** 默认单位 */
    public Integer DEFDATAUNIT = null;

    /** 小数位数 */
    public Integer FRACTION = null;

    /** 是否固定尺寸 */
    public Integer ISFIXEDSIZE = null;

    /** 表头行列合并起始位置 */
    public Integer ROWHDCOLSPAN = null;

    /** 行表头内容表达式 */
    public String ROWHDEXP = null;

    /** html table 风格 */
    public String TBLSTYLE = null;

    /** obj 表头row 风格 */
    public String HDTRSTYLE = null;

    /** obj table row风格 */
    public String TRSTYLE = null;

    /** 说明 */
    public String REMARK = null;

}
