/*
 * Serializable record holder of six nullable public fields; keyProps names SUBSYS, UPDATEID and
 * CHECKNO, comma-separated.
 */
package charisma.dbop.tblbean.update;

import charisma.sys.db.TableBean;

import java.io.Serializable;

public class ST_UPDSVRCHECK extends TableBean implements Serializable
{
    public String keyProps()
    {
        return "SUBSYS,UPDATEID,CHECKNO";
    }
    
    public String SUBSYS = null;
    public String UPDATEID = null;
    /**
     * Boxed so it may be null.
     */
    public Integer CHECKNO = null;
    public String CHECKEXP = null;
    public String ERRINFO = null;
    public String REMARK = null;
}
