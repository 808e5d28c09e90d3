package charisma.report.tblbean;

import charisma.sys.db.TableBean;

import java.io.Serializable;

/**
 * 报表打印配置表（ST_REPPRT）的结构定义。
 */
public class ST_REPPRT extends TableBean implements Serializable {

	// 主键 String keyProps()
	public String SUBSYS = null;
	/**
	 * Same key as ST_REPORT, so there is at most one print configuration per report.
	 */
	public Integer REPID = null;

	// 属性 Double LEFTMG; // 左边距
	public Double LEFTMG = null;
	// 属性 Double RIGHTMG; // 右边距
	public Double RIGHTMG = null;
	// 属性 Double TOPMG; // 顶边距
	public Double TOPMG = null;
	// 属性 Double BOTTOMMG; // 底边距
	public Double BOTTOMMG = null;
	// 属性 Integer PAPERORT; // 打印纸张方向
	public Integer PAPERORT = null;
	// 属性 String HEADER; // 页眉
	public String HEADER = null;
	// 属性 String FOOTER; // 页脚
	public String FOOTER = null;
	// 属性 String DEFAULTPRT; // 默认打印机
	public String DEFAULTPRT = null;
	// 属性 String DEFAULTPAGE; // 默认纸张
	public String DEFAULTPAGE = null;
	// 属性 Double PAGEWIDTH; // 纸宽
	public Double PAGEWIDTH = null;
	// 属性 Double PAGEHEIGHT; // 纸高
	public Double PAGEHEIGHT = null;
	// 属性 Double PRTZOOM; // 打印放大率
	public Double PRTZOOM = null;
	// 属性 Integer ISPAGEDL; // 是否需要分页展示
	public Integer ISPAGEDL = null;
	// 属性 Integer ISPRTDL; // 是否需要预览打印
	public Integer ISPRTDL = null;
	// 属性 String REMARK;
	public String REMARK = null;

	/**
	 * 定义主键对应的字段属性名
	 * @return 由逗号分割的属性名字符串
	 */
	public String keyProps() {
		// Key names must match the field names above exactly; the margin and paper size fields are
		// Double and stay null until assigned.
		return "SUBSYS,REPID";
	}
}
