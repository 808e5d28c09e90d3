/*
 * Serializable record holder of twenty-eight public fields, all null by default; keyProps names
 * only SUBSYS and UPDATEID, and ST_UPDDT, ST_UPDFUNC and the other update beans list those same
 * two names first in their own keyProps.
 */
package charisma.dbop.tblbean.update;

import charisma.sys.db.TableBean;

import java.io.Serializable;

public class ST_UPDRES extends TableBean implements Serializable
{
    public String keyProps()
    {
        return "SUBSYS,UPDATEID";
    }
    
    public String SUBSYS = null;
    public String UPDATEID = null;
    /**
     * Integer columns stay null until set, so a missing value is distinguishable from 0; unboxing
     * a null one throws NullPointerException.
     */
    public Integer UPDTYPE = null;
    public String RESDESC = null;
    public String RESOBJ = null;
    public Integer ISACTRL = null;
    public Integer PERMISSIONID = null;
    public Integer ISCHKRST = null;
    public Integer ISSYSFMENU = null;
    public String FORMACTION = null;
    public String NEXTURL = null;
    public String APPENDCND = null;
    public String BCNDCOLS = null;
    public String BORDERCOLS = null;
    public String UPDCOLS = null;
    public String NOUPDCOLS = null;
    public String DISPCOLS = null;
    public String ARRAYFMT = null;
    public String TAGPROVIDER = null;
    public String UPDHANDLER = null;
    public Integer DATACLASSTYPE = null;
    public String DATACLASS = null;
    public String DATAMETHOD = null;
    public String DATAPARAMS = null;
    public Integer BUSICLASSTYPE = null;
    public String BUSICLASS = null;
    public String BUSIMETHOD = null;
    public String REMARK = null;
}
