/*
 * Serializable record holder of twelve nullable public fields; keyProps lists SUBSYS, MDBOPID and
 * SUBRESID, comma-separated.
 */
package charisma.dbop.tblbean.mdbop;

import charisma.sys.db.TableBean;

import java.io.Serializable;

public class ST_MDBOPSUBRES extends TableBean implements Serializable
{
    public String keyProps()
    {
        return "SUBSYS,MDBOPID,SUBRESID";
    }
    
    public String SUBSYS = null;
    public String MDBOPID = null;
    public String SUBRESID = null;
    public String SUBRESDESC = null;
    /**
     * Integer fields default to null, so code reading them must handle null before unboxing to
     * int.
     */
    public Integer EXECNO = null;
    public Integer DBOPTYPE = null;
    public String DBOPSUBSYS = null;
    public String DBOPRESID = null;
    public String COLVALEXPS = null;
    public String PARAMEXPS = null;
    public Integer IGNJSCSS = null;
    public String REMARK = null;
}
