/*
 * Serializable holder for a delete request: the delete mode, the subsystem, and the data whose
 * values serve as delete conditions, either one TableBean for a single delete or a list of them
 * for a batch. Fields start at 0 or null and are set and read through plain accessors with no
 * checks.
 */
package charisma;

import charisma.sys.db.TableBean;

import java.io.Serializable;
import java.util.List;

/**
 * 删除请求数据：删除方式、子系统以及以TableBean形式给出的删除数据(即删除条件)。
 * 删除操作信息(DeleteRequestBean)由此派生；DBOpDatasFactory据此生成命令层的DBOpData。
 */
public class DeleteRequestData implements Serializable {

	/** 删除方式(DELTYPE) */
	private int delType = 0;

	/** 子系统编号 */
	private String subSys = null;

	/** 单条删除的数据对象 */
	private TableBean delDataObj = null;

	/** 批量删除的数据对象列表 */
	private List delDataList = null;

	public int getDelType() {
		return delType;
	}

	public void setDelType(int delType) {
		this.delType = delType;
	}

	public String getSubSys() {
		return subSys;
	}

	public void setSubSys(String subSys) {
		this.subSys = subSys;
	}

	public TableBean getDelDataObj() {
		return delDataObj;
	}

	public void setDelDataObj(TableBean delDataObj) {
		this.delDataObj = delDataObj;
	}

	public List getDelDataList() {
		return delDataList;
	}

	public void setDelDataList(List delDataList) {
		this.delDataList = delDataList;
	}
}
