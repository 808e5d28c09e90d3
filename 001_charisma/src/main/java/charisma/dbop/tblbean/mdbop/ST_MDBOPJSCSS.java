/*
 * Serializable record holder whose keyProps string names three of its five nullable public fields.
 */
package charisma.dbop.tblbean.mdbop;

import charisma.sys.db.TableBean;

import java.io.Serializable;

public class ST_MDBOPJSCSS extends TableBean implements Serializable
{
    public String keyProps()
    {
        // Spelled exactly as the fields declared below.
        return "SUBSYS,MDBOPID,JSCSSNO";
    }
    
    public String SUBSYS = null;
    public String MDBOPID = null;
    public Integer JSCSSNO = null;
    public String JSCSS = null;
    public String REMARK = null;
}
