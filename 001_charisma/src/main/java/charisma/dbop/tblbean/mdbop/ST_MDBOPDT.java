/*
 * Serializable record holder whose public fields start null; keyProps lists three of them by name,
 * comma-separated.
 */
package charisma.dbop.tblbean.mdbop;

import charisma.sys.db.TableBean;

import java.io.Serializable;

public class ST_MDBOPDT extends TableBean implements Serializable
{
    public String keyProps()
    {
        return "SUBSYS,MDBOPID,DTTYPE";
    }
    
    public String SUBSYS = null;
    public String MDBOPID = null;
    /**
     * Integer, not int, so it can stay null.
     */
    public Integer DTTYPE = null;
    public String DTCONT = null;
    public String REMARK = null;
}
