/*
 * Entity for the tab resource row itself, with access-control, permission, title, position and
 * per-row layout settings.
 */
package charisma.webui.tab.tblbean;

import charisma.sys.db.TableBean;

import java.io.Serializable;

/** 标签页资源表实体类
 */
public class ST_TABRES extends TableBean implements Serializable {
	
    /**
     * TabResManager.getTabRes sets exactly these two fields before calling selectOne, matching one
     * row per subsystem and tab.
     */
    public String keyProps() {
        return "SUBSYS,TABID";
    }

    public String SUBSYS = null;

    public Integer TABID = null;

    public String TABDESC = null;

    public Integer ISACTRL = null;

    public Integer PERMISSIONID = null;

    public Integer ISSHOWTITLE = null;

    public Integer ROWPAGES = null;

    public Integer TABPOS = null;

    public Integer ROWFUNCS = null;

    public String REMARK = null;

}
