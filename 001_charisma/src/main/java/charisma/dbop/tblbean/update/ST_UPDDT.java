/*
 * Serializable record holder whose public fields start null; keyProps lists three of them by name,
 * comma-separated.
 */
package charisma.dbop.tblbean.update;

import charisma.sys.db.TableBean;

import java.io.Serializable;

public class ST_UPDDT extends TableBean implements Serializable
{
    public String keyProps()
    {
        return "SUBSYS,UPDATEID,DTTYPE";
    }
    
    public String SUBSYS = null;
    public String UPDATEID = null;
    /**
     * Integer, not int, so it can stay null.
     */
    public Integer DTTYPE = null;
    public String DTCONT = null;
    public String REMARK = null;
}
