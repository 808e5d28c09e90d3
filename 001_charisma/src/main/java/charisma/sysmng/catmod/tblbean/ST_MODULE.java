/*
 * Holds one module row as public fields, each null until set, and names a two-part key through
 * keyProps, so MODID alone does not pick out a module.
 */
package charisma.sysmng.catmod.tblbean;

import charisma.sys.db.TableBean;

import java.io.Serializable;

/**
 * 功能模块表(ST_MODULE)表对应的TableBean类。
 */
public class ST_MODULE extends TableBean implements Serializable {
	
	public String keyProps(){
		// Comma-separated with no spaces, SUBSYS first and then MODID. Each name matches a field
		// declared below; CATID is outside the key, so a module's category can change while its
		// key stays the same.
		return "SUBSYS,MODID";
	}
    /**
     * 子系统标识
     */
    public String SUBSYS = null;

    /**
     * 模块标识，自定义连续顺序数字
     */
    public Integer MODID = null;

    /**
     * 分类标识
     */
    public Integer CATID = null;

    /**
     * 模块显示名称
     */
    public String MODTITLE = null;

    /**
     * 模块显示排序
     */
    public Integer DISPNO = null;

    /**
     * 定义模块同级联动显示时的父层模块标识
     */
    public Integer LINKPID = null;

    /**
     * 功能模块的URL配置(不含参数)，子系统按改变量替换，如：
     * &lt;%:SUBSYSPATH%&gt;/accv/accpay.jsp，
     * 动态参数在Cookie中配备。
     */
    public String MODURL = null;

    /**
     * 目标窗口，默认：<code>_top</code>
     */
    public String TARGET = null;

    /**
     * 模块是否需要外部系统访问：0=否；1=是
     */
    public Integer ISOUTACCESS = null;

    /**
     * 是否隐藏模块显示：0=否；1=是
     */
    public Integer ISHIDE = null;

    /**
     * 模块显示图标名称(含扩展名)
     */
    public String MODICON = null;

    /**
     * 备注
     */
    public String REMARK = null;

}
