/*
 * Serializable record holder whose keyProps string names three of its five nullable public fields.
 */
package charisma.dbop.tblbean.mdbop;

import charisma.sys.db.TableBean;

import java.io.Serializable;

public class ST_MDBOPJSEVENT extends TableBean implements Serializable
{
    public String keyProps()
    {
        return "SUBSYS,MDBOPID,EVENTTYPE";
    }
    
    public String SUBSYS = null;
    public String MDBOPID = null;
    /**
     * Boxed so it can be null when unset.
     */
    public Integer EVENTTYPE = null;
    public String JSFUNC = null;
    public String REMARK = null;
}
