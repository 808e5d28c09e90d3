/*
 * Holds the base data of an insert request: the insert type, the subsystem, and the data as a
 * single TableBean or as a list for batch inserts. All fields are plain values set and read
 * through accessors, with no checks.
 */
package charisma;

import charisma.sys.db.TableBean;

import java.io.Serializable;
import java.util.List;

/**
 * 新增请求数据：新增方式、子系统以及以TableBean形式给出的新增数据。
 * 新增操作信息由此派生；DBOpDatasFactory据此生成命令层的DBOpData。
 */
public class InsertRequestData implements Serializable {

	/** 新增方式(INSTYPE) */
	private int insType = 0;

	/** 子系统编号 */
	private String subSys = null;

	/** 单条新增的数据对象 */
	private TableBean insDataObj = null;

	/** 批量新增的数据对象列表 */
	private List insDataList = null;

	public int getInsType() {
		return insType;
	}

	public void setInsType(int insType) {
		this.insType = insType;
	}

	public String getSubSys() {
		return subSys;
	}

	public void setSubSys(String subSys) {
		this.subSys = subSys;
	}

	public TableBean getInsDataObj() {
		return insDataObj;
	}

	public void setInsDataObj(TableBean insDataObj) {
		this.insDataObj = insDataObj;
	}

	/**
	 * The list is stored and returned as given, not copied, and insDataObj and insDataList are set
	 * independently.
	 */
	public List getInsDataList() {
		return insDataList;
	}

	public void setInsDataList(List insDataList) {
		this.insDataList = insDataList;
	}
}
