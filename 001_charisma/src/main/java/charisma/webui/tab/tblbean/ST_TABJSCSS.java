/*
 * Entity for one JS or CSS reference of a tab; TabResManager.getTabJsCssList returns a tab's
 * references sorted by JSCSSNO.
 */
package charisma.webui.tab.tblbean;

import charisma.sys.db.TableBean;

import java.io.Serializable;

/** 标签页JS/CSS引用表实体类
*/
public class ST_TABJSCSS extends TableBean implements Serializable {
	
    /**
     * JSCSSNO serves both as part of the key and as the load order used by TabResManager.
     */
    public String keyProps() {
        return "SUBSYS,TABID,JSCSSNO";
    }

    public String SUBSYS = null;

    public Integer TABID = null;

    public Integer JSCSSNO = null;

    public String JSCSS = null;

    public String REMARK = null;

}
