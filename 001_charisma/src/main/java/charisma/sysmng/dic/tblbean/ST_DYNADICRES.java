/*
 * Row bean for the dynamic dictionary resource table, keyed by SUBSYS and DICSUBKIND as keyProps
 * lists them. Its fields are public and start null.
 */
package charisma.sysmng.dic.tblbean;

import charisma.sys.db.TableBean;

import java.io.Serializable;

/**
 * 动态字典资源表
 *
 */

public class ST_DYNADICRES extends TableBean implements Serializable {

    public ST_DYNADICRES() {
    }

    public String keyProps() {
        return "SUBSYS,DICSUBKIND";
    }

    /**
     * 子系统标识
     */
    public String SUBSYS = null;

    /**
     * 字典子类型
     */
    public Integer DICSUBKIND = null;

    /**
     * 子类描述
     */
    public String SUBKINDDESC = null;

    /**
     * 缺省备注
     */
    public String REMARK = null;


}
