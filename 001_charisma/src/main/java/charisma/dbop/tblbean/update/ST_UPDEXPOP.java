/*
 * Serializable record holder of seven nullable public fields; keyProps names SUBSYS, UPDATEID and
 * EXECNO.
 */
package charisma.dbop.tblbean.update;

import charisma.sys.db.TableBean;

import java.io.Serializable;

public class ST_UPDEXPOP extends TableBean implements Serializable
{
    public String keyProps()
    {
        return "SUBSYS,UPDATEID,EXECNO";
    }
    
    public String SUBSYS = null;
    public String UPDATEID = null;
    /**
     * Boxed Integer so null can mean unset.
     */
    public Integer EXECNO = null;
    public Integer EXECPOS = null;
    public String EXECCND = null;
    public String EXPCONT = null;
    public String REMARK = null;
}
