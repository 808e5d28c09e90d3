/*
 * Holds one category row as public fields, each null until set, and names CATID as its sole key
 * property through keyProps.
 */
package charisma.sysmng.catmod.tblbean;

import charisma.sys.db.TableBean;

import java.io.Serializable;

/**
 * 分类表(ST_CATEGORY)表对应的TableBean类。
 */
public class ST_CATEGORY extends TableBean implements Serializable {
	public String keyProps(){
		// A single name with no commas: the category's own identifier is its whole key. SUPERCAT,
		// the parent link, is not part of it.
		return "CATID";
	}
	
    /**
     * 分类标识，自定义连续顺序数字
     */
    public Integer CATID = null;

    /**
     * 父分类标识，顶级分类为0
     */
    public Integer SUPERCAT = null;

    /**
     * 分类名称
     */
    public String CATTITLE = null;

    /**
     * 分类显示排序
     */
    public Integer DISPNO = null;

    /**
     * 是否出现在首页的分类，0=非首页分类；1=首页分类
     */
    public Integer ISTOPMENU = null;

    /**
     * 分类栏闭合状态下的图标名称(含扩展名)
     */
    public String CLOSEICON = null;

    /**
     * 分类栏打开状态下的图标名称(含扩展名)
     */
    public String OPENICON = null;

    /**
     * 备注
     */
    public String REMARK = null;

}
