/*
 * Plain holder for an update request. The single-record fields origBean and updDataObj and the
 * batch lists origBeans and updDataList are set independently. Nothing here checks that they match
 * the update type or each other. The lists are stored as given, so later changes by the caller
 * show through.
 */
package charisma;

import charisma.sys.db.TableBean;

import java.io.Serializable;
import java.util.List;

/**
 * 更新请求数据：更新方式、子系统，以及以TableBean形式给出的原始(条件)数据和更新数据。
 * 更新操作信息(UpdateStatement)由此派生；DBOpDatasFactory据此生成命令层的DBOpData。
 */
public class UpdateRequestData implements Serializable {

	/** 更新方式(UPDTYPE) */
	private int updType = 0;

	/** 子系统编号 */
	private String subSys = null;

	/** 单条更新的原始数据(条件)对象 */
	private TableBean origBean = null;

	/** 批量更新的原始数据(条件)对象列表 */
	private List origBeans = null;

	/** 单条更新的数据对象 */
	private TableBean updDataObj = null;

	/** 批量更新的数据对象列表 */
	private List updDataList = null;

	public int getUpdType() {
		return updType;
	}

	public void setUpdType(int updType) {
		this.updType = updType;
	}

	public String getSubSys() {
		return subSys;
	}

	public void setSubSys(String subSys) {
		this.subSys = subSys;
	}

	public TableBean getOrigBean() {
		return origBean;
	}

	public void setOrigBean(TableBean origBean) {
		this.origBean = origBean;
	}

	public List getOrigBeans() {
		return origBeans;
	}

	public void setOrigBeans(List origBeans) {
		this.origBeans = origBeans;
	}

	public TableBean getUpdDataObj() {
		return updDataObj;
	}

	public void setUpdDataObj(TableBean updDataObj) {
		this.updDataObj = updDataObj;
	}

	public List getUpdDataList() {
		return updDataList;
	}

	public void setUpdDataList(List updDataList) {
		this.updDataList = updDataList;
	}
}
