/*
 * Carries everything one insert needs between building it and running it. That is the target
 * table, column names with single or per-record column values, an optional business class and
 * method, the redirect URL and the LinkOp lists for each scope. It adds plain fields with getters
 * and setters to the insert type, subsystem and TableBean data inherited from InsertRequestData.
 * Nothing here checks that the fields agree with each other.
 */
package charisma;

import charisma.web.dbop.data.InsertInfo;

import java.io.Serializable;
import java.util.List;

/**
 * 新增操作信息：由InsertHandler根据请求生成，交新增执行器执行。
 * 新增方式、子系统及TableBean形式的数据见父类。
 */
public class InsertOperationInfo extends InsertRequestData implements Serializable {

	/** 表名 */
	private String tblName = null;

	/** 以列新增时的列名 */
	private String[] colNames = null;

	/** 单条以列新增时的列值 */
	private List colValues = null;

	/** 批量以列新增时每条记录的列值 */
	private List[] colValueLists = null;

	/** 业务类(BUSICLASS) */
	private String busiClass = null;

	/** 业务类性质(BUSICLASSTYPE)，2表示以EJB方式调用 */
	private int busiClassType = 0;

	/** 业务方法(BUSIMETHOD) */
	private String busiMethod = null;

	/** 是否使用业务方法 */
	private boolean useUserBusi = false;

	/** 操作后跳转URL(NEXTURL的计算结果) */
	private String nextUrl = null;

	/** 单条记录的后续操作(LinkOp)列表 */
	private List perLinkResults = null;

	/** 批量时每条记录的后续操作(LinkOp)列表 */
	private List[] rowLinkResults = null;

	/** 所有记录的后续操作(LinkOp)列表 */
	private List allLinkResults = null;

	/** 新增定义 */
	private InsertInfo insertInfo = null;

	public String getTblName() {
		return tblName;
	}

	public void setTblName(String tblName) {
		this.tblName = tblName;
	}

	/**
	 * Getters hand back the stored array or List itself, not a copy, so a caller that changes it
	 * also changes this object; setters likewise keep the reference they are given.
	 */
	public String[] getColNames() {
		return colNames;
	}

	public void setColNames(String[] colNames) {
		this.colNames = colNames;
	}

	public List getColValues() {
		return colValues;
	}

	public void setColValues(List colValues) {
		this.colValues = colValues;
	}

	/**
	 * Used for batch inserts: one List of column values per record, with the array index as the
	 * record position.
	 */
	public List[] getColValueLists() {
		return colValueLists;
	}

	public void setColValueLists(List[] colValueLists) {
		this.colValueLists = colValueLists;
	}

	public String getBusiClass() {
		return busiClass;
	}

	public void setBusiClass(String busiClass) {
		this.busiClass = busiClass;
	}

	/**
	 * Any int is accepted. Only the value 2 has a meaning given in the field comment, and 0 is the
	 * default.
	 */
	public int getBusiClassType() {
		return busiClassType;
	}

	public void setBusiClassType(int busiClassType) {
		this.busiClassType = busiClassType;
	}

	public String getBusiMethod() {
		return busiMethod;
	}

	public void setBusiMethod(String busiMethod) {
		this.busiMethod = busiMethod;
	}

	public boolean isUseUserBusi() {
		return useUserBusi;
	}

	/**
	 * Independent of busiClass and busiMethod: setting those does not turn this flag on.
	 */
	public void setUseUserBusi(boolean useUserBusi) {
		this.useUserBusi = useUserBusi;
	}

	public String getNextUrl() {
		return nextUrl;
	}

	public void setNextUrl(String nextUrl) {
		this.nextUrl = nextUrl;
	}

	public List getPerLinkResults() {
		return perLinkResults;
	}

	public void setPerLinkResults(List perLinkResults) {
		this.perLinkResults = perLinkResults;
	}

	/**
	 * One List of LinkOp per batch record, by record position.
	 */
	public List[] getRowLinkResults() {
		return rowLinkResults;
	}

	public void setRowLinkResults(List[] rowLinkResults) {
		this.rowLinkResults = rowLinkResults;
	}

	public List getAllLinkResults() {
		return allLinkResults;
	}

	public void setAllLinkResults(List allLinkResults) {
		this.allLinkResults = allLinkResults;
	}

	public InsertInfo getInsertInfo() {
		return insertInfo;
	}

	/**
	 * insertInfo and every list element are written along with this object when it is serialized,
	 * so they must be serializable at that time.
	 */
	public void setInsertInfo(InsertInfo insertInfo) {
		this.insertInfo = insertInfo;
	}
}
