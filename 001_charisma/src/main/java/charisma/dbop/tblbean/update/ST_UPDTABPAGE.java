/*
 * Serializable record holder of seven nullable public fields; keyProps names SUBSYS, UPDATEID and
 * PAGENO.
 */
package charisma.dbop.tblbean.update;

import charisma.sys.db.TableBean;

import java.io.Serializable;

public class ST_UPDTABPAGE extends TableBean implements Serializable
{
    public String keyProps()
    {
        return "SUBSYS,UPDATEID,PAGENO";
    }
    
    public String SUBSYS = null;
    public String UPDATEID = null;
    /**
     * Boxed Integer so null can mean unset.
     */
    public Integer PAGENO = null;
    public String PAGETITLE = null;
    public String ARRAYFMT = null;
    public String PAGEDT = null;
    public String REMARK = null;
}
