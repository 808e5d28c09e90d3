/*
 * Row bean for the referenced dictionary resource table, keyed by SUBSYS and DICSUBKIND. Each row
 * describes how to read dictionary entries from another table. It gives that table's name, the
 * columns for group, code and description with their types, and the bound columns. It also holds
 * extra SQL conditions for display and for selection, a selection type and a popup page URL.
 */
package charisma.sysmng.dic.tblbean;

import charisma.sys.db.TableBean;

import java.io.Serializable;

/**
 * 引用字典资源表
 *
 */

public class ST_REFDICRES extends TableBean implements Serializable {

    public ST_REFDICRES() {
    }

    public String keyProps() {
        // This is the same key string as ST_DYNADICRES, so both tables identify a dictionary
        // sub-kind per subsystem.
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
     * 是否数据字典大表
     */
    public Integer ISBIGTBL = null;

    /**
     * 数据字典表名
     */
    public String TBLNAME = null;

    /**
     * 数据字典分组字段
     */
    public String DICGRPCOL = null;

    /**
     * 数据字典分组字段的类型
     */
    public Integer DICGRPCOLTYPE = null;

    /**
     * 数据字典代码字段
     */
    public String DICIDCOL = null;

    /**
     * 数据字典代码字段的类型
     */
    public String DICIDCOLTYPE = null;

    /**
     * 数据字典代码描述字段
     */
    public String DICDESCCOL = null;

    /**
     * 绑定字段
     */
    public String BINDCOLS = null;

    /**
     * 显示附加条件SQL
     */
    public String DISPAPPENDCND = null;

    /**
     * 选择附加条件SQL
     */
    public String SELAPPENDCND = null;

    /**
     * 选择类型
     */
    public Integer DISPTYPE = null;

    /**
     * 缺省代码描述格式
     */
    public Integer DDDESCTYPE = null;

    /**
     * 选择弹出页面定制URL
     */
    public String POPDICURL = null;

    /**
     * 缺省备注
     */
    public String REMARK = null;


}
