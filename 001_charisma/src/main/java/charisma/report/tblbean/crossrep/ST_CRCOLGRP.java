package charisma.report.tblbean.crossrep;

import charisma.sys.db.TableBean;

import java.io.Serializable;

/**
 * 交叉报表列分组级配置表（ST_CRCOLGRP）的结构定义。
 */
public class ST_CRCOLGRP extends TableBean implements Serializable {

	// 主键 String keyProps()
	public String SUBSYS = null;
	public Integer REPID = null;
	public Integer GRPLEVEL = null;

	// 属性 String GRPCRFIELDS; // 分组交叉字段
	public String GRPCRFIELDS = null;
	// 属性 String SUMCRFIELDS; // 汇总交叉字段
	public String SUMCRFIELDS = null;
	// 属性 String REMARK;
	public String REMARK = null;

	/**
	 * 定义主键对应的字段属性名
	 * @return 由逗号分割的属性名字符串
	 */
	public String keyProps() {
		// GRPLEVEL gives one column grouping row per level; ST_CRGRP uses the same key shape for
		// row groups.
		return "SUBSYS,REPID,GRPLEVEL";
	}
}
