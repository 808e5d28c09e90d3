/*
 * Holds two untyped lists and an array of ST_COLINFO, each set and read through its own accessor.
 * Nothing here links or checks the three values, and each stays null until its setter runs.
 */
package charisma;

import charisma.sysmng.sysres.tblbean.ST_COLINFO;

import java.util.List;

public class ColInfoHolder {
    private List colFieldList = null;
    private List valFieldList = null;

    private ST_COLINFO[] colInfos = null;

    public List getColFieldList() {
        return colFieldList;
    }

    public void setColFieldList(List colFieldList) {
        this.colFieldList = colFieldList;
    }

    public void setColInfos(ST_COLINFO[] colInfos) {
        this.colInfos = colInfos;
    }

    public List getValFieldList() {
        return valFieldList;
    }

    public void setValFieldList(List valFieldList) {
        this.valFieldList = valFieldList;
    }

    public ST_COLINFO[] getColInfos() {
        return colInfos;
    }
}
