/*
 * Row bean for the code-group table that pairs with ST_STRDIC. Its fields and its SUBSYS,DICGRPID
 * key match ST_DICGRP exactly, so the two beans differ only in class name.
 */
package charisma.sysmng.dic.tblbean;

import charisma.sys.db.TableBean;

import java.io.Serializable;

/**
 * 数据字典代码组表
 *
 */

public class ST_STRDICGRP extends TableBean implements Serializable {

    public ST_STRDICGRP() {
    }

    public String keyProps() {
        return "SUBSYS,DICGRPID";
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
     * 是否系统数据字典
     */
    public Integer ISSYSDIC = null;

    /**
     * 缺省代码描述格式
     */
    public Integer DDDESCTYPE = null;

    /**
     * 数据字典代码组描述
     */
    public String GRPDESC = null;

    /**
     * 缺省备注
     */
    public String REMARK = null;


}
