/*
 * Table row bean with public fields pbc_tnam, pbc_cnam and three value fields; keyProps names the
 * first two as its key.
 */
package charisma;

import charisma.sys.db.TableBean;

import java.io.Serializable;

public class PbcBean extends TableBean implements Serializable{

    public String  keyProps(){
      return  "pbc_tnam,pbc_cnam";
    }

    public PbcBean() {
    }
    public String pbc_tnam = null;
    public String pbc_cnam = null;
    public String pbcValue3 = null;
    public String pbcValue4 = null;
    public String pbcValue5 = null;
}
