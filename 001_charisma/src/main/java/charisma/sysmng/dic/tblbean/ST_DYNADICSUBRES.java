/*
 * Row bean for dynamic dictionary resources that carry a sub-dictionary number. keyProps adds
 * SUBDICNO to the SUBSYS,DICSUBKIND key used by ST_DYNADICRES. DRSUBSYS and DRREPID hold the
 * subsystem and number of the dynamic resource a row points to.
 */
package charisma.sysmng.dic.tblbean;

import charisma.sys.db.TableBean;

import java.io.Serializable;

/**
 * 动态字典资源表(带标识)
 *
 */

public class ST_DYNADICSUBRES extends TableBean implements Serializable {

    public ST_DYNADICSUBRES() {
    }

    public String keyProps() {
        return "SUBSYS,DICSUBKIND,SUBDICNO";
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
     * 子字典标识
     */
    public Integer SUBDICNO = null;

    /**
     * 子类描述
     */
    public String SUBDICDESC = null;

    /**
     * 动态资源所属子系统标识
     */
    public String DRSUBSYS = null;

    /**
     * 动态资源编号
     */
    public Integer DRREPID = null;

    /**
     * 缺省备注
     */
    public String REMARK = null;


}
