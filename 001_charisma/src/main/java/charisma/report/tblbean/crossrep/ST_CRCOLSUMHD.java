package charisma.report.tblbean.crossrep;

import charisma.sys.db.TableBean;

import java.io.Serializable;

/**
 * 交叉报表列汇总头配置表（ST_CRCOLSUMHD）的结构定义。
 */
public class ST_CRCOLSUMHD extends TableBean implements Serializable {

	// 主键 String keyProps()
	public String SUBSYS = null;
	public Integer REPID = null;
	public String SUMCRFIELDID = null;
	public String COLCRFIELDID = null;

	// 属性 String HEADEXP; // 标题表达式
	public String HEADEXP = null;
	// 属性 Integer ISHMERGE; // 是否横向合并头
	public Integer ISHMERGE = null;
	// 属性 Integer ISVMERGE; // 是否纵向合并头
	public Integer ISVMERGE = null;
	// 属性 String TDSTYLE; // 头列样式
	public String TDSTYLE = null;
	// 属性 String REMARK;
	public String REMARK = null;

	/**
	 * 定义主键对应的字段属性名
	 * @return 由逗号分割的属性名字符串
	 */
	public String keyProps() {
		// The header is keyed by a pair of cross fields, one summary field with one column field,
		// so each pair occurs once per report.
		return "SUBSYS,REPID,SUMCRFIELDID,COLCRFIELDID";
	}
}
