package charisma.report.tblbean.crossrep;

import charisma.sys.db.TableBean;

import java.io.Serializable;

/**
 * 交叉报表字段配置表（ST_CRFIELD）的结构定义。
 */
public class ST_CRFIELD extends TableBean implements Serializable {

	// 主键 String keyProps()
	public String SUBSYS = null;
	public Integer REPID = null;
	/**
	 * The same CRFIELDID name appears in the keys of ST_CRSUMFIELD and ST_CRGRPSUMFIELD.
	 */
	public String CRFIELDID = null;

	// 属性 Integer CRFIELDTYPE; // 交叉字段类型
	public Integer CRFIELDTYPE = null;
	// 属性 Integer CRFIELDNO; // 交叉字段显示序号
	public Integer CRFIELDNO = null;
	// 属性 Integer JTYPE; // JavaType
	public Integer JTYPE = null;
	// 属性 String HEADEXP; // 名称表达式
	public String HEADEXP = null;
	// 属性 String DATAEXP; // 取值表达式
	public String DATAEXP = null;
	// 属性 String DISPEXP; // 显示表达式
	public String DISPEXP = null;
	// 属性 String DISPFORMAT; // 结果显示格式
	public String DISPFORMAT = null;
	// 属性 Integer ISHDHMERGE; // 交叉字段头是否作为组头
	public Integer ISHDHMERGE = null;
	// 属性 Integer ISVMERGE; // 是否合并连续单元格显示
	public Integer ISVMERGE = null;
	// 属性 Integer ISHMERGE; // 是否合并行列单元格显示
	public Integer ISHMERGE = null;
	// 属性 Integer ISEDIT; // 是否可编辑
	public Integer ISEDIT = null;
	// 属性 Integer DISPLEN; // 较长项截取长度
	public Integer DISPLEN = null;
	// 属性 Integer ISTAGVALUE; // 是否作为分组数据源
	public Integer ISTAGVALUE = null;
	// 属性 Integer SUMDISPPOS; // 默认汇总表达式显示位置
	public Integer SUMDISPPOS = null;
	// 属性 Integer ISONEIGNSUM; // 单一记录忽略计算
	public Integer ISONEIGNSUM = null;
	// 属性 String LINKTARGET; // 字段链接目标
	public String LINKTARGET = null;
	// 属性 String LINKURL; // 字段链接跳转路径
	public String LINKURL = null;
	// 属性 String PARAMCRFIELDS; // 跳转链接参数
	public String PARAMCRFIELDS = null;
	// 属性 String QUERYINFO; // 查询条件信息
	public String QUERYINFO = null;
	// 属性 String HEADTDSTYLE; // 字段头样式
	public String HEADTDSTYLE = null;
	// 属性 String DATATDSTYLE; // 字段数据样式
	public String DATATDSTYLE = null;
	// 属性 String REMARK;
	public String REMARK = null;

	/**
	 * 定义主键对应的字段属性名
	 * @return 由逗号分割的属性名字符串
	 */
	public String keyProps() {
		// Names must match the fields above. Display order comes from CRFIELDNO, not from the key.
		// ISVMERGE, ISHMERGE and ISHDHMERGE are separate columns, so each merge option is set
		// independently.
		return "SUBSYS,REPID,CRFIELDID";
	}
}
