/*
 * Serializable record holder with fifteen public fields that all start null; keyProps returns
 * three of their names, comma-separated, in declared order.
 */
package charisma.dbop.tblbean.update;

import charisma.sys.db.TableBean;

import java.io.Serializable;

public class ST_UPDFUNC extends TableBean implements Serializable
{
    public String keyProps()
    {
        return "SUBSYS,UPDATEID,FUNCID";
    }
    
    public String SUBSYS = null;
    public String UPDATEID = null;
    public String FUNCID = null;
    public String DISPNAME = null;
    /**
     * Boxed Integer fields allow null, which a primitive int could not.
     */
    public Integer DISPNO = null;
    public Integer DISPPOS = null;
    public Integer FUNCTYPE = null;
    public String FUNCURL = null;
    public String URLCOLS = null;
    public String TARGET = null;
    public Integer LINKPID = null;
    public String DISPCND = null;
    public String QUERYINFO = null;
    public String FUNCINFO = null;
    public String REMARK = null;
}
