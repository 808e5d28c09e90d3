/*
 * Row bean for the data-dictionary entry table. Its public fields hold one row and start null;
 * keyProps names SUBSYS, DICGRPID and DICID, comma separated, as the composite key.
 */
package charisma.sysmng.dic.tblbean;

import charisma.sys.db.TableBean;

import java.io.Serializable;

/**
 * 数据字典内容表
 *
 */

public class ST_DIC extends TableBean implements Serializable {

    public ST_DIC() {
    }

    public String keyProps() {
        return "SUBSYS,DICGRPID,DICID";
    }


    /**
     * 子系统标识
     */
    public String SUBSYS = null;

    /**
     * 数据字典代码组标识
     */
    public Integer DICGRPID = null;

    /**
     * 数据字典代码
     */
    public Integer DICID = null;

    /**
     * 数据字典代码描述
     */
    public String DICDESC = null;

    /**
     * 缺省备注
     */
    public String REMARK = null;


}
