/*
 * Serializable record holder whose keyProps string names three of its five nullable public fields.
 */
package charisma.dbop.tblbean.update;

import charisma.sys.db.TableBean;

import java.io.Serializable;

public class ST_UPDJSEVENT extends TableBean implements Serializable
{
    public String keyProps()
    {
        return "SUBSYS,UPDATEID,EVENTTYPE";
    }
    
    public String SUBSYS = null;
    public String UPDATEID = null;
    /**
     * Boxed so it can be null when unset.
     */
    public Integer EVENTTYPE = null;
    public String JSFUNC = null;
    public String REMARK = null;
}
