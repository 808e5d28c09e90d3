/*
 * Holds one row pairing a user with a module and its display position in that user's quick list.
 */
package charisma.sysmng.catmod.tblbean;

import charisma.sys.db.TableBean;

import java.io.Serializable;

/**
 * 快捷功能模块表(ST_QUICKMOD)表对应的TableBean类。快捷功能模块表用于存放用户个人定义的快捷功能模块。
 */
public class ST_QUICKMOD extends TableBean implements Serializable {
	
	public String keyProps(){
		// Three-part key. DISPNO is outside it, so reordering a user's list leaves each row's key
		// unchanged.
		return "USERID,SUBSYS,MODID";		
	}
    /**
     * 用户标识
     */
    public String USERID = null;

    /**
     * 子系统标识
     */
    public String SUBSYS = null;

    /**
     * 模块标识
     */
    public Integer MODID = null;

    /**
     * 快捷功能模块的顺序
     */
    public Integer DISPNO = null;

}
