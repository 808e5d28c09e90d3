/*
 * Serializable record holder of ten nullable public fields; keyProps names SUBSYS, UPDATEID and
 * EXECNO, the same three names as ST_UPDEXPOP.
 */
package charisma.dbop.tblbean.update;

import charisma.sys.db.TableBean;

import java.io.Serializable;

public class ST_UPDLINKOP extends TableBean implements Serializable
{
    public String keyProps()
    {
        return "SUBSYS,UPDATEID,EXECNO";
    }
    
    public String SUBSYS = null;
    public String UPDATEID = null;
    /**
     * Integer fields start null, so check before unboxing.
     */
    public Integer EXECNO = null;
    public Integer EXECPOS = null;
    public String EXECCND = null;
    public String TARGETSUBSYS = null;
    public Integer SCRIPTTYPE = null;
    public String SCRIPTCONT = null;
    public String PARAMEXPS = null;
    public String REMARK = null;
}
