/*
 * Serializable TableBean row keyed by SUBSYS and FUNCNAME, the same key names as ST_CHECKFUNC;
 * FUNCTYPE is the only Integer field, the rest are Strings starting null.
 */
package charisma.sysmng.sysres.tblbean;

import charisma.sys.db.TableBean;

import java.io.Serializable;

public class ST_USEREXPFUNC extends TableBean implements Serializable
{

    public String keyProps()
    {
        return "SUBSYS,FUNCNAME";
    };

    public String SUBSYS = null;
    public String FUNCNAME = null;
    public String MAPMETHOD = null;
    public Integer FUNCTYPE = null;
    public String FUNCDESC = null;
}
