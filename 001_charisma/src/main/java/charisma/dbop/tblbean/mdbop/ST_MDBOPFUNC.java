/*
 * Serializable record holder with public fields that all start null; keyProps returns the names of
 * three of them, comma-separated and in declared order.
 */
package charisma.dbop.tblbean.mdbop;

import charisma.sys.db.TableBean;

import java.io.Serializable;

public class ST_MDBOPFUNC extends TableBean implements Serializable
{
    public String keyProps()
    {
        return "SUBSYS,MDBOPID,FUNCID";
    }
    
    public String SUBSYS = null;
    public String MDBOPID = null;
    public String FUNCID = null;
    public String DISPNAME = null;
    /**
     * Boxed Integer fields allow null, which a primitive int could not.
     */
    public Integer DISPNO = null;
    public Integer DISPPOS = null;
    public Integer FUNCTYPE = null;
    public String FUNCURL = null;
    public String URLPARAMS = null;
    public String TARGET = null;
    public Integer LINKPID = null;
    public String DISPCND = null;
    public String QUERYINFO = null;
    public String FUNCINFO = null;
    public String REMARK = null;
}
