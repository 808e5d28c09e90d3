package charisma.report.tblbean.crossrep;

import charisma.sys.db.TableBean;

import java.io.Serializable;

/**
 * 交叉报表行分组级配置表（ST_CRGRP）的结构定义。
 */
public class ST_CRGRP extends TableBean implements Serializable {

	// 主键 String keyProps()
	public String SUBSYS = null;
	public Integer REPID = null;
	public Integer GRPLEVEL = null;

	// 属性 String GRPCRFIELDS; // 交叉字段集
	public String GRPCRFIELDS = null;
	// 属性 Integer ISBREAK; // 汇总后是否换行
	public Integer ISBREAK = null;
	// 属性 Integer ISNEWPAGE; // 汇总后是否换页
	public Integer ISNEWPAGE = null;
	// 属性 String REMARK;
	public String REMARK = null;

	/**
	 * 定义主键对应的字段属性名
	 * @return 由逗号分割的属性名字符串
	 */
	public String keyProps() {
		// Same key shape as ST_CRCOLGRP and ST_CRGRPDT: one row-group entry per GRPLEVEL within a
		// report.
		return "SUBSYS,REPID,GRPLEVEL";
	}
}
