/*
 * Carries everything one delete request needs, from the handler that builds it to the executor
 * that runs it. That covers the target table, and primary-key columns with their values for a
 * single record or for each record in a batch. It also holds extra conditions, an optional
 * business class and method, the next URL, and follow-up link operations at three scopes. It is a
 * plain holder with no validation: fields start as null, false or 0, and setters and getters store
 * and return the same references, so a list a caller changes after setting is also changed here.
 * Serializing it requires every held value to be serializable too.
 */
package charisma;

import charisma.web.dbop.data.DeleteInfo;

import java.io.Serializable;
import java.util.List;

/**
 * 
 * 删除请求：由DeleteHandler根据请求生成的删除操作信息，交删除执行器执行。
 * 删除方式、子系统及TableBean形式的数据见父类。
 */
public class DeleteRequestBean extends DeleteRequestData implements Serializable {

	private String name = null;
	private DeleteInfo deleteInfo = null;

	/** 是否检查操作结果(ISCHKRST)，为真时每个条件只能影响一条记录 */
	private boolean checkResult = false;

	/** 表名 */
	private String tblName = null;

	/** 以列删除时的主键列名 */
	private String[] pkCols = null;

	/** 单条以列删除时的主键值 */
	private List pkValues = null;

	/** 批量以列删除时每条记录的主键值 */
	private List[] pkValueLists = null;

	/** 单条删除的附加条件(APPENDCND的计算结果) */
	private String appendCond = null;

	/** 批量删除时每条记录的附加条件 */
	private String[] appendConds = null;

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

    /**
     * Stored as given; nothing in this class derives the other fields from it.
     */
    public void setDeleteInfo(DeleteInfo deleteInfo) {
        this.deleteInfo = deleteInfo;
    }

	public String getName() {
		return name;
	}

    public DeleteInfo getDeleteInfo() {
        return deleteInfo;
    }

    public void setName(String name) {
		this.name = name;
	}

	public boolean isCheckResult() {
		return checkResult;
	}

	public void setCheckResult(boolean checkResult) {
		this.checkResult = checkResult;
	}

	public String getTblName() {
		return tblName;
	}

	public void setTblName(String tblName) {
		this.tblName = tblName;
	}

	public String[] getPkCols() {
		return pkCols;
	}

	public void setPkCols(String[] pkCols) {
		this.pkCols = pkCols;
	}

	public List getPkValues() {
		return pkValues;
	}

	public void setPkValues(List pkValues) {
		this.pkValues = pkValues;
	}

	public List[] getPkValueLists() {
		return pkValueLists;
	}

	/**
	 * Index i of this array lines up with index i of appendConds and rowLinkResults only if the
	 * caller fills them that way; no length check ties them together.
	 */
	public void setPkValueLists(List[] pkValueLists) {
		this.pkValueLists = pkValueLists;
	}

	public String getAppendCond() {
		return appendCond;
	}

	public void setAppendCond(String appendCond) {
		this.appendCond = appendCond;
	}

	public String[] getAppendConds() {
		return appendConds;
	}

	public void setAppendConds(String[] appendConds) {
		this.appendConds = appendConds;
	}

	public String getBusiClass() {
		return busiClass;
	}

	public void setBusiClass(String busiClass) {
		this.busiClass = busiClass;
	}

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

	/**
	 * Setting busiClass or busiMethod does not turn this flag on; the flag and the names are set
	 * separately.
	 */
	public boolean isUseUserBusi() {
		return useUserBusi;
	}

	public void setUseUserBusi(boolean useUserBusi) {
		this.useUserBusi = useUserBusi;
	}

	public String getNextUrl() {
		return nextUrl;
	}

	/**
	 * Holds the already computed URL; no expression is evaluated here.
	 */
	public void setNextUrl(String nextUrl) {
		this.nextUrl = nextUrl;
	}

	public List getPerLinkResults() {
		return perLinkResults;
	}

	public void setPerLinkResults(List perLinkResults) {
		this.perLinkResults = perLinkResults;
	}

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
}
