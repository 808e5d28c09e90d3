/*
 * Holds the inputs for a report's condition expressions: a subsystem string, a report ID, an array
 * of selected condition IDs, two lists and, optionally, a current condition ID. One of two
 * constructors fills the fields, and plain getters and setters expose them without checks. The
 * array and lists are stored as given rather than copied, so the caller and this object share
 * them.
 */
package charisma.web.report.exp;

import charisma.sys.bean.DataBean;

import java.io.Serializable;
import java.util.List;

public class RepCndExpParams extends DataBean implements 
		Serializable {
	private String subSys = null;
	/**
	 * Starts at -1, but both constructors overwrite it with the caller's value.
	 */
	private int repID = -1;
	private String[] selCndIDArr = null;
	private List cndValueList = null;
	private List repCndList = null;
	/**
	 * Stays null unless the six-argument constructor or setCurCndID supplies it.
	 */
	private String curCndID = null;
	
	/**
	 * Leaves curCndID null; use the six-argument form when a current condition is known.
	 */
	public RepCndExpParams(String subSys, int repID, String[] selCndIDArr, 
			List cndValueList, List repCndList) {
		this.subSys = subSys;
		this.repID = repID;
		this.selCndIDArr = selCndIDArr;
		this.cndValueList = cndValueList;
		this.repCndList = repCndList;		
	}

	public RepCndExpParams(String subSys, int repID, String[] selCndIDArr, 
			List cndValueList, List repCndList, String curCndID) {
		this.subSys = subSys;
		this.repID = repID;
		this.selCndIDArr = selCndIDArr;
		this.cndValueList = cndValueList;
		this.repCndList = repCndList;
		this.curCndID = curCndID;
	}

	public List getCndValueList() {
		return cndValueList;
	}

	public String getCurCndID() {
		return curCndID;
	}
	
	public List getRepCndList() {
		return repCndList;
	}

	public int getRepID() {
		return repID;
	}

	public String[] getSelCndIDArr() {
		return selCndIDArr;
	}

	public String getSubSys() {
		return subSys;
	}

	public void setCndValueList(List cndValueList) {
		this.cndValueList = cndValueList;
	}

	public void setCurCndID(String curCndID) {
		this.curCndID = curCndID;
	}
	
	public void setRepCndList(List repCndList) {
		this.repCndList = repCndList;
	}

	public void setRepID(int repID) {
		this.repID = repID;
	}

	public void setSelCndIDArr(String[] selCndIDArr) {
		this.selCndIDArr = selCndIDArr;
	}

	public void setSubSys(String subSys) {
		this.subSys = subSys;
	}
}
