package charisma.report.tblbean;

import charisma.sys.db.TableBean;

import java.io.Serializable;

/**
 * 报表树形外挂节点表（ST_REPTREEEXTNODE）的结构定义。
 */
public class ST_REPTREEEXTNODE extends TableBean implements Serializable {

	// 主键 String keyProps()
	public String SUBSYS = null;
	public Integer REPID = null;
	public Integer TREENO = null;
	public Integer EXTNO = null;

	// 属性 String SRRESID; // 外关联子报表名称
	public String SRRESID = null;
	// 属性 Integer ISSHOWROOT; // 是否显示对应外关联根节点
	public Integer ISSHOWROOT = null;
	// 属性 String REMARK;
	public String REMARK = null;

	/**
	 * 定义主键对应的字段属性名
	 * @return 由逗号分割的属性名字符串
	 */
	public String keyProps() {
		// EXTNO distinguishes several attached nodes under one tree; the first three names repeat
		// the ST_REPTREE key.
		return "SUBSYS,REPID,TREENO,EXTNO";
	}
}
