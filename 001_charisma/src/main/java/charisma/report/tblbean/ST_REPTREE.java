package charisma.report.tblbean;

import charisma.sys.db.TableBean;

import java.io.Serializable;

/**
 * 报表树形配置表（ST_REPTREE）的结构定义。
 */
public class ST_REPTREE extends TableBean implements Serializable {

	// 主键 String keyProps()
	public String SUBSYS = null;
	public Integer REPID = null;
	/**
	 * TREENO lets one report hold several tree definitions; ST_REPTREEEXTNODE reuses SUBSYS, REPID
	 * and TREENO as its key prefix.
	 */
	public Integer TREENO = null;

	// 属性 String TREEDESC; // 树类型描述
	public String TREEDESC = null;
	// 属性 String ROOTNODEEXP; // 根节点表达式
	public String ROOTNODEEXP = null;
	// 属性 Integer ROOTSRC; // 根节点获取路径构造方式
	public Integer ROOTSRC = null;
	// 属性 String NODEFIELD; // 节点构造对应主字段
	public String NODEFIELD = null;
	// 属性 String DISPFIELD; // 树节点显示字段
	public String DISPFIELD = null;
	// 属性 Integer EXPENDTYPE; // 节点展开方式
	public Integer EXPENDTYPE = null;
	// 属性 String SUPERFIELD; // 上级字段
	public String SUPERFIELD = null;
	// 属性 Integer ISLASTSHOWITEM; // 子项为空时处理
	public Integer ISLASTSHOWITEM = null;
	// 属性 Integer ISOPENFIRST; // 首次展开状态
	public Integer ISOPENFIRST = null;
	// 属性 Integer ISFILTERBLK; // 过滤区是否显示
	public Integer ISFILTERBLK = null;
	// 属性 Integer EXTPOS; // 树右键菜单外挂界面显示区位置
	public Integer EXTPOS = null;
	// 属性 Integer ISINITEXT; // 初始化是否加载外挂对象
	public Integer ISINITEXT = null;
	// 属性 Integer ISOPENREFRESH; // 展开节点是否刷新
	public Integer ISOPENREFRESH = null;
	// 属性 String OPENICONFIELD; // 展开节点图标字段名
	public String OPENICONFIELD = null;
	// 属性 String CLOSEICONFIELD; // 合起节点图标字段名
	public String CLOSEICONFIELD = null;
	// 属性 String ITEMICONFIELD; // 叶节点图标字段名
	public String ITEMICONFIELD = null;
	// 属性 String OPENICON; // 展开节点图标
	public String OPENICON = null;
	// 属性 String CLOSEICON; // 关闭节点图标
	public String CLOSEICON = null;
	// 属性 String ITEMICON; // 叶节点图标
	public String ITEMICON = null;
	// 属性 String NODESTYLE; // 节点样式
	public String NODESTYLE = null;
	// 属性 String REMARK;
	public String REMARK = null;

	/**
	 * 定义主键对应的字段属性名
	 * @return 由逗号分割的属性名字符串
	 */
	public String keyProps() {
		// Names must match the fields above. The icon settings come in two sets: the ICONFIELD
		// columns hold field names, while OPENICON, CLOSEICON and ITEMICON hold the icons
		// themselves.
		return "SUBSYS,REPID,TREENO";
	}
}
