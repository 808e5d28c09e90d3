/*
 * Entity for one frameset; FrameResManager.getFrameSet fills SUBSYS and FRAMESETID, exactly the
 * key below, then reads a single row with selectOne.
 */
package charisma.webui.frame.tblbean;

import charisma.sys.db.TableBean;

import java.io.Serializable;

/** 框架集表实体类
*/
public class ST_FRAMESET extends TableBean implements Serializable {

    public String keyProps() {
        return "SUBSYS,FRAMESETID";
    }

    public String SUBSYS = null;

    public Integer FRAMESETID = null;

    public String FRAMESETDESC = null;

    public String TAGID = null;

    public Integer DISPTYPE = null;

    public String ROWSCOLS = null;

    public String REMARK = null;

}
