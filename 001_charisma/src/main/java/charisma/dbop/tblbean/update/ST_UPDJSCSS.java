/*
 * Serializable record holder whose keyProps string names three of its five nullable public fields.
 */
package charisma.dbop.tblbean.update;

import charisma.sys.db.TableBean;

import java.io.Serializable;

public class ST_UPDJSCSS extends TableBean implements Serializable
{
    public String keyProps()
    {
        // Spelled exactly as the fields declared below.
        return "SUBSYS,UPDATEID,JSCSSNO";
    }
    
    public String SUBSYS = null;
    public String UPDATEID = null;
    public Integer JSCSSNO = null;
    public String JSCSS = null;
    public String REMARK = null;
}
