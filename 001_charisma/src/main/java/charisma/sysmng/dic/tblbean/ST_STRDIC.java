/*
 * Row bean for the dictionary entry table whose code DICID is a String, where ST_DIC uses an
 * Integer DICID. The key is SUBSYS, DICGRPID and DICID, as keyProps lists them.
 */
package charisma.sysmng.dic.tblbean;

import charisma.sys.db.TableBean;

import java.io.Serializable;

/**
 * 数据字典编号表
 *
 */

public class ST_STRDIC extends TableBean implements Serializable {

    public ST_STRDIC() {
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
    public String DICID = null;

    /**
     * 数据字典代码描述
     */
    public String DICDESC = null;

    /**
     * 缺省备注
     */
    public String REMARK = null;


}
