/*
 * Serializable record holder of thirteen public fields, all null by default; keyProps names just
 * two of them, SUBSYS and MDBOPID.
 */
package charisma.dbop.tblbean.mdbop;

import charisma.sys.db.TableBean;

import java.io.Serializable;

public class ST_MDBOPRES extends TableBean implements Serializable
{
    public String keyProps()
    {
        return "SUBSYS,MDBOPID";
    }
    
    public String SUBSYS = null;
    public String MDBOPID = null;
    public String RESDESC = null;
    /**
     * The Integer fields start as null, not zero, so an unset value differs from a stored 0.
     */
    public Integer ISACTRL = null;
    public Integer PERMISSIONID = null;
    public Integer ISSYSFMENU = null;
    public String FORMACTION = null;
    public String NEXTURL = null;
    public String ARRAYFMT = null;
    public Integer BUSICLASSTYPE = null;
    public String BUSICLASS = null;
    public String BUSIMETHOD = null;
    public String REMARK = null;
}
