/*
 * Holds a summary report definition together with the lists and maps built for its rows, columns,
 * head, foot, grid header and expressions. Each setter stores the reference it is given, and each
 * getter returns that same object. Every field is null until it is set.
 */
package charisma;

import charisma.report.tblbean.summaryrep.ST_SUMMARYREP;
import charisma.sys.bean.DataBean;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 *  Summary report data
 */
public class SummaryRepData extends DataBean implements Serializable
{
    private ST_SUMMARYREP summaryRep = null;
    
    private List rowList = null;
    private Map bodyCellMap = null;
    
    private List colList = null;
    private Map gridHdColMap = null;
    
    private List headList = null;
    private Map rowExpMap = null;
    
    private List footList = null;
    private List gridHdList = null;
    private Map colExpMap = null;

    /**
     * Leaves every field null, so callers must handle null from any getter they read before the
     * matching setter has run.
     */
    public SummaryRepData()
    {
    }

    public ST_SUMMARYREP getSummaryRep()
    {
        return this.summaryRep;
    }

    public void setSummaryRep(ST_SUMMARYREP summaryRep)
    {
        this.summaryRep = summaryRep;
    }

	/**
	 * The list is kept by reference, so later changes made through the caller's reference show up
	 * here too.
	 */
	public void setRowList(List rowList) {
		this.rowList = rowList;
	}

	public void setBodyCellMap(Map bodyCellMap) {
		this.bodyCellMap = bodyCellMap;
	}

	/**
	 * Returns the stored map itself, so a caller that changes it changes the data seen by every
	 * other reader of this bean.
	 */
	public Map getColExpMap() {
		return colExpMap;
	}

	public List getRowList() {
		return rowList;
	}

	public void setColList(List colList) {
		this.colList = colList;
	}

	public void setGridHdColMap(Map gridHdColMap) {
		this.gridHdColMap = gridHdColMap;
	}

	public List getColList() {
		return colList;
	}

	public void setHeadList(List headList) {
		this.headList = headList;
	}

	public void setRowExpMap(Map rowExpMap) {
		this.rowExpMap = rowExpMap;
	}

	public Map getBodyCellMap() {
		return bodyCellMap;
	}

	public void setFootList(List footList) {
		this.footList = footList;
	}

	public void setColExpMap(Map colExpMap) {
		this.colExpMap = colExpMap;
	}

	public List getHeadList() {
		return headList;
	}

	public void setGridHdList(List gridHdList) {
		this.gridHdList = gridHdList;
	}

	public List getFootList() {
		return footList;
	}

	public List getGridHdList() {
		return gridHdList;
	}

	public Map getGridHdColMap() {
		return gridHdColMap;
	}

	public Map getRowExpMap() {
		return rowExpMap;
	}    
}
