/*
 * Holds everything needed to run one update operation: the target table, the columns to change,
 * the primary-key columns and values, extra conditions, an optional business class and method,
 * follow-up link operations and the URL to go to afterwards. Single-record fields such as
 * pkValues, updColVals, appendCond and perLinkResults sit beside per-row arrays for batch updates:
 * origLists, curLists, appendConds and rowLinkResults. Each property is a plain field with a
 * getter and a setter that store and return the same reference without copying, so lists and
 * arrays passed in stay shared with the caller. Unset properties read as null, false or 0.
 */
package charisma;

import charisma.web.dbop.data.UpdateInfo;

import java.io.Serializable;
import java.util.List;

/**
 * 更新操作信息：由UpdateHandler根据请求生成，交DataUpdater执行。
 * 更新方式、子系统及TableBean形式的数据见父类。Serializable，列表中的元素也须可序列化。
 */
public class UpdateStatement extends UpdateRequestData implements Serializable
{
    /**
     * Set and read only through setText and getText; nothing in this class interprets it.
     */
    private String text = null;

    /**
     * The UpdateInfo attached through setUpdateInfo; it stays null until that setter is called.
     */
    private UpdateInfo updateInfo = null;

    /** 是否检查操作结果(ISCHKRST)，为真时每个条件只能影响一条记录 */
    private boolean checkResult = false;

    /** 表名 */
    private String tblName = null;

    /** 以TableBean更新时的更新属性名，逗号分隔 */
    private String updColStr = null;

    /** 以列更新时的更新列名，逗号分隔 */
    private String updColNames = null;

    /** 以列更新时的主键列名 */
    private String[] pkCols = null;

    /** 单条以列更新时的主键原始值 */
    private List pkValues = null;

    /** 单条以列更新时的更新值 */
    private List updColVals = null;

    /** 批量以列更新时每条记录的主键原始值 */
    private List[] origLists = null;

    /** 批量以列更新时每条记录的更新值 */
    private List[] curLists = null;

    /** 单条更新的附加条件(APPENDCND的计算结果) */
    private String appendCond = null;

    /** 批量更新时每条记录的附加条件 */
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

    public void setUpdateInfo(UpdateInfo info)
    {
        this.updateInfo = info;
    }

    public String getText()
    {
        return text;
    }

    public UpdateInfo getUpdateInfo()
    {
        return updateInfo;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    public boolean isCheckResult()
    {
        return checkResult;
    }

    public void setCheckResult(boolean checkResult)
    {
        this.checkResult = checkResult;
    }

    public String getTblName()
    {
        return tblName;
    }

    public void setTblName(String tblName)
    {
        this.tblName = tblName;
    }

    public String getUpdColStr()
    {
        return updColStr;
    }

    public void setUpdColStr(String updColStr)
    {
        this.updColStr = updColStr;
    }

    public String getUpdColNames()
    {
        return updColNames;
    }

    public void setUpdColNames(String updColNames)
    {
        this.updColNames = updColNames;
    }

    public String[] getPkCols()
    {
        return pkCols;
    }

    public void setPkCols(String[] pkCols)
    {
        this.pkCols = pkCols;
    }

    public List getPkValues()
    {
        return pkValues;
    }

    public void setPkValues(List pkValues)
    {
        this.pkValues = pkValues;
    }

    public List getUpdColVals()
    {
        return updColVals;
    }

    public void setUpdColVals(List updColVals)
    {
        this.updColVals = updColVals;
    }

    public List[] getOrigLists()
    {
        // The array itself is returned, so element changes made by a caller are seen by this
        // statement and by anyone else holding it.
        return origLists;
    }

    public void setOrigLists(List[] origLists)
    {
        this.origLists = origLists;
    }

    public List[] getCurLists()
    {
        return curLists;
    }

    public void setCurLists(List[] curLists)
    {
        this.curLists = curLists;
    }

    public String getAppendCond()
    {
        return appendCond;
    }

    public void setAppendCond(String appendCond)
    {
        this.appendCond = appendCond;
    }

    public String[] getAppendConds()
    {
        return appendConds;
    }

    public void setAppendConds(String[] appendConds)
    {
        this.appendConds = appendConds;
    }

    public String getBusiClass()
    {
        return busiClass;
    }

    public void setBusiClass(String busiClass)
    {
        this.busiClass = busiClass;
    }

    public int getBusiClassType()
    {
        return busiClassType;
    }

    public void setBusiClassType(int busiClassType)
    {
        // The code is stored as given; nothing here limits it to the values described on the
        // field.
        this.busiClassType = busiClassType;
    }

    public String getBusiMethod()
    {
        return busiMethod;
    }

    public void setBusiMethod(String busiMethod)
    {
        this.busiMethod = busiMethod;
    }

    public boolean isUseUserBusi()
    {
        return useUserBusi;
    }

    public void setUseUserBusi(boolean useUserBusi)
    {
        // This is only a flag and is not tied to whether busiClass or busiMethod has been set.
        this.useUserBusi = useUserBusi;
    }

    public String getNextUrl()
    {
        return nextUrl;
    }

    public void setNextUrl(String nextUrl)
    {
        this.nextUrl = nextUrl;
    }

    public List getPerLinkResults()
    {
        return perLinkResults;
    }

    public void setPerLinkResults(List perLinkResults)
    {
        this.perLinkResults = perLinkResults;
    }

    public List[] getRowLinkResults()
    {
        return rowLinkResults;
    }

    public void setRowLinkResults(List[] rowLinkResults)
    {
        this.rowLinkResults = rowLinkResults;
    }

    public List getAllLinkResults()
    {
        return allLinkResults;
    }

    public void setAllLinkResults(List allLinkResults)
    {
        this.allLinkResults = allLinkResults;
    }
}
