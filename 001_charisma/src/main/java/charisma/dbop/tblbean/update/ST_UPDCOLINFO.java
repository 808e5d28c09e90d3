/*
 * Serializable record holder of sixteen public fields, each null until assigned; keyProps returns
 * SUBSYS, UPDATEID and COLNAME as one comma-separated string.
 */
package charisma.dbop.tblbean.update;

import charisma.sys.db.TableBean;

import java.io.Serializable;

public class ST_UPDCOLINFO extends TableBean implements Serializable
{
    public String keyProps()
    {
        return "SUBSYS,UPDATEID,COLNAME";
    }
    
    public String SUBSYS = null;
    public String UPDATEID = null;
    public String COLNAME = null;
    public String COLDESC = null;
    /**
     * These Integer fields stay null until set, and auto-unboxing a null one into int throws
     * NullPointerException.
     */
    public Integer ISNULLABLE = null;
    public Integer TAGTYPE = null;
    public String DISPFORMAT = null;
    public Integer DISPLEN = null;
    public Integer ROWSIZE = null;
    public String CHECKFUNC = null;
    public String POPDICURL = null;
    public String TAGSTYLE = null;
    public Integer ISALWAYSSAVE = null;
    public String DISPEXP = null;
    public String SAVEEXP = null;
    public String JSEVENT = null;
}
