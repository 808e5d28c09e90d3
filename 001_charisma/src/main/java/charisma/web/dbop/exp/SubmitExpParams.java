/*
 * Supplies the column values of one row being inserted, updated or deleted, so that submit-time
 * expressions can read current and original values. Callers set the column list, the operation
 * kind and one set*Params variant. The first getColValue or getOrigColValue then runs initData,
 * which fills an upper-case-keyed current map and original map from name lists, from table beans
 * or from field arrays. A column still missing is fetched once from the table by primary key,
 * without overwriting values already present. reset clears the row data so the instance can serve
 * the next row.
 */
package charisma.web.dbop.exp;

import charisma.TblInfoUtil;
import charisma.core.model.NormalDBOp;
import charisma.sys.bean.AppSession;
import charisma.sys.common.ArrayHelper;
import charisma.sys.common.ListHelper;
import charisma.sys.common.ReflectHelper;
import charisma.sys.common.StringHelper;
import charisma.sys.db.TableBean;
import charisma.sys.exception.CharismaException;
import charisma.sysmng.sysres.tblbean.ST_COLINFO;
import charisma.web.dbop.data.DeleteInfo;
import charisma.web.dbop.data.InsertInfo;
import charisma.web.dbop.data.UpdateInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubmitExpParams
{
	public static final int DBOPTYPE_INSERT = 1;
	public static final int DBOPTYPE_UPDATE = 2;
	public static final int DBOPTYPE_DELETE = 3;
	
	private AppSession session = null;
	private String subSys = null;
	private String tblName = null;
	/**
	 * Defaults to insert, so loadFromDb makes no query unless setDbOpType selects update or
	 * delete.
	 */
	private int dbOpType = DBOPTYPE_INSERT;
	private List colInfoList = null;
	private Map colValMap = null;
	private Map origColValMap = null;
	private int rowNo = 1;	
	private int recordNo = 1;
	private int totalRecord = 1;
	private boolean dataInited = false;
    private boolean dbLoaded = false;  // 是否已经检查过数据库
	private TableBean delBean = null;
	private TableBean insBean = null;
	/**
	 * Key names and values for a delete, and the old-key values for a name-based update; when set,
	 * they are also the key columns and values used by the database load.
	 */
	private String[] delNames = null;
	private List delValues = null;
	private String[] insNames = null;
	private List insValues = null;
	private String[] updNames = null;
	private String[] delFieldNames = null;
	private Object[] delFieldValues = null;
	/**
	 * Column names an update writes, as tested by isUpdSaveCol; only loadUpdateValues fills it.
	 */
	private String[] updSaveCols;
    private InsertInfo insertInfo = null;
    private UpdateInfo updateInfo = null;
    private DeleteInfo deleteInfo = null;
public SubmitExpParams(AppSession session) 
{
	super();
	this.session = session;
}
/**
 * 从数据库中检索需要的数据字段值
 */
private void loadFromDb() throws CharismaException 
{
	// dbLoaded is cleared only by reset, so set*Params calls alone never allow a second query.
	if(dbLoaded) return;
	dbLoaded = true;
	// 对插入操作，不需要从数据库获取信息
	if(dbOpType == DBOPTYPE_INSERT) return;

	// filt 要查询的列名
	String[] selectColNames = getFilteredColNames();
        
	// 设置主键字段名,主键字段值列表
	String[] pkColNames;
	// Explicit key names and values take priority; otherwise the key columns come from the column
	// list and their values from the maps.
	if(delNames != null) 
		pkColNames = delNames;
	else
		pkColNames = TblInfoUtil.getPkeyColNames(colInfoList);

	List pkColValList;
	if(delValues != null)
		pkColValList = delValues;
	else
		pkColValList = collectValues(pkColNames);
        
	// 进行query
	List[] selectColValList = new NormalDBOp(session).select(
		subSys, tblName, selectColNames, pkColNames, pkColValList);
	// There is one result list per selectColNames entry; an empty first list means no row matched,
	// and both maps keep what they had.
	if(selectColValList[0].size()==0) return;
	
	// 填充colValue ( 注意此处的colValue不能覆盖已有的值)
	for(int i = 0; i < selectColValList.length; i++) 
	{
		// Supplied values win over stored ones. In an update where NAME went from "A" to "B",
		// colValMap keeps NAME="B", an origColValMap lacking NAME gets the stored "A", and an
		// untouched AGE=30 lands in both.
		if(!colValMap.containsKey(selectColNames[i].toUpperCase())) 
			colValMap.put(selectColNames[i].toUpperCase(),selectColValList[i].get(0));
        
		// 原始数据,如果没有则从数据中获取
		if(!origColValMap.containsKey(selectColNames[i].toUpperCase()))
			origColValMap.put(selectColNames[i].toUpperCase(), selectColValList[i].get(0));
	}	
}
/**
 * 判断colName是否在colInfoList中
 */
private boolean hasColumn(String colName) 
{
	int length = colInfoList.size();
	for(int i = 0; i<length; i++) 
	{
		ST_COLINFO colInfo = (ST_COLINFO)colInfoList.get(i);
		// Case-insensitive match against the declared columns; colInfoList must already be set.
		if(colName.equalsIgnoreCase(colInfo.COLNAME)) return true;
	}
	return false;
}
/**
 * 收集pkColNames列表相应的值进行返回，优先取原始值
 */
private List collectValues(String[] pkColNames) throws CharismaException 
{
	List values = new ArrayList();
	for(int i = 0; i < pkColNames.length; i++) 
	{
		// The original value comes first, so an update whose key changed from 5 to 6 still selects
		// the stored row by 5; a null original, whether absent or stored as null, falls back to
		// the current value.
		Object temp = origColValMap.get(pkColNames[i].toUpperCase());
		if(temp ==null) temp = colValMap.get(pkColNames[i].toUpperCase());
		values.add(temp);
	}
	return values;
}

/**
 * 获取 ColInfoList 的属性值。
 * 
 * @return List
 */
public List getColInfoList()
{
	return colInfoList;
}
/**
 * 获取对应的字段值
 */
public Object getColValue(String colName) throws CharismaException 
{
	if(!dataInited) initData();
	
	// 如果没有，此时需要检查数据库
	if(!colValMap.containsKey(colName.toUpperCase())) 
		loadFromDb();
               
	if(!colValMap.containsKey(colName.toUpperCase()))
	{		
		// A declared column that no source supplied, such as one getFilteredColNames skips or any
		// column when no row matched, reads as null; an undeclared name raises error 7.
		if(hasColumn(colName))
			// 不需要引发异常 
			return null;
		else
			throw new CharismaException(7, "表" + tblName + "中不存在列" + colName + ",或表列信息设定有误！");     		
	}
	return colValMap.get(colName.toUpperCase());
}
/**
 * 获取 DeleteInfo 的属性值。
 * 
 * @return DeleteInfo
 */
public DeleteInfo getDeleteInfo()
{
	return deleteInfo;
}
/**
 * 获取 InsertInfo 的属性值。
 * 
 * @return InsertInfo
 */
public InsertInfo getInsertInfo()
{
	return insertInfo;
}
/**
 * 获取 OrigColValue 的属性值。
 * 
 * @return Object
 */
public Object getOrigColValue(String colName) throws CharismaException 
{
	// For an insert the original map stays empty and loadFromDb makes no query, so every declared
	// column reads as null here.
	if(!dataInited) initData();
	
	// 如果没有，此时需要检查数据库
	if(!origColValMap.containsKey(colName.toUpperCase())) 
		loadFromDb();
               
	if(!origColValMap.containsKey(colName.toUpperCase()))
	{		
		if(hasColumn(colName))
			// 不需要引发异常 
			return null;
		else
			throw new CharismaException(7, "表" + tblName + "中不存在列" + colName + ",或表列信息设定有误！");     		
	}
	return origColValMap.get(colName.toUpperCase());
}
/**
 * 获取 RecordNo 的属性值。
 * 
 * @return int
 */
public int getRecordNo()
{
	return recordNo;
}
/**
 * 获取 RowNo 的属性值。
 * 
 * @return int
 */
public int getRowNo()
{
	return rowNo;
}
/**
 * 获取 SubSys 的属性值。
 * 
 * @return String
 */
public String getSubSys()
{
	return subSys;
}
/**
 * 获取 TotalRecord 的属性值。
 * 
 * @return int
 */
public int getTotalRecord()
{
	return totalRecord;
}
/**
 * 获取 UpdateInfo 的属性值。
 * 
 * @return UpdateInfo
 */
public UpdateInfo getUpdateInfo()
{
	return updateInfo;
}
/**
 * 初始化数据
 */
public void initData() throws CharismaException 
{
	// After any set*Params call this rebuilds both maps from scratch, discarding values loaded
	// from the database earlier.
	if(dataInited) return;
	dataInited = true;
	colValMap = new HashMap();
	origColValMap = new HashMap();
    
	// Any kind other than update or insert, including unknown codes, is handled as a delete.
	if(dbOpType == DBOPTYPE_UPDATE) 
		loadUpdateValues();
	else if(dbOpType == DBOPTYPE_INSERT) 
		loadInsertValues();
	else
		loadDeleteValues();
}
/**
 * filt 要查询的列名
 */
private String[] getFilteredColNames() 
{
	List selectColNames = new ArrayList();
	int length = colInfoList.size();
	for(int i = 0; i < length; i++) 
	{
		ST_COLINFO colInfo = (ST_COLINFO) colInfoList.get(i);
		// JTYPE 为 6、7 的列不查询 
		if(colInfo.JTYPE.intValue() != 6 && colInfo.JTYPE.intValue() != 7) 
			selectColNames.add(((ST_COLINFO)colInfoList.get(i)).COLNAME);
	}
	// The returned order is the order of the result lists that loadFromDb pairs by index.
	return ListHelper.list2StrArr(selectColNames);
}
/**
 * 加载删除操作的字段值
 */
private void loadDeleteValues() throws CharismaException 
{
	// Sources are tried as name lists, then bean, then field arrays; the first one set is used and
	// the rest are ignored.
	if(delNames != null) 
	{
		for(int i = 0; i < delNames.length; i++) 
		{
			colValMap.put(delNames[i].toUpperCase(),delValues.get(i));
			origColValMap.put(delNames[i].toUpperCase(), delValues.get(i));
		}
	}
	else if(delBean != null) 
	{
		// 只加载主键属性
		String[] propNames = StringHelper.splitStrToArr(delBean.keyProps(),",", true, true);
		// Only the bean's key properties are copied, each stored under its column name.
		for(int i = 0; i< propNames.length;i ++) 
		{
			String colName =  delBean.getColumnName(propNames[i]);
			Object value =  ReflectHelper.getFiledValue(delBean, propNames[i]);
			colValMap.put(colName.toUpperCase(), value);
			origColValMap.put(colName.toUpperCase(), value);
		}
	}
	else if (delFieldNames != null) 
	{
		for(int i = 0; i < delFieldNames.length; i++) 
		{
			String columnName = delFieldNames[i];
			// 去掉 "col_" 及其之前的部分
			int index = columnName.indexOf("col_");
			// Field names are cut after the first "col_": "row1_col_ID" becomes "ID", while "NAME"
			// stays as it is.
			if (index != -1)
				columnName = columnName.substring
					(index + "col_".length());
			Object colValue = delFieldValues[i];
			colValMap.put(columnName.toUpperCase(), colValue);
			origColValMap.put(columnName.toUpperCase(), colValue);
		}
	}
	else
		throw new CharismaException(1, "计算表达式时，没有设置删除数据参数！");
	
}
/**
 * 加载新增操作的字段值
 */
private void loadInsertValues() throws CharismaException 
{
	// Inserts fill only the current map; the original map stays empty.
	if(insNames != null) 
	{
		for(int i = 0; i < insNames.length; i++) 
		{
			colValMap.put(insNames[i].toUpperCase(), insValues.get(i));
		}
	}
	else if(insBean != null) 
	{
		// Every bean property is copied, null values included.
		String[] propNames = insBean.propNames();
		for(int i = 0; i< propNames.length; i++) 
		{   
			String colName =  insBean.getColumnName(propNames[i]);
			Object value =  ReflectHelper.getFiledValue(insBean, propNames[i]);
			colValMap.put(colName.toUpperCase(), value);
		}
	}
	else
		throw new CharismaException(1, "计算表达式时，没有设置新增数据！");
}
/**
 * 加载更新操作的当前值和原始值
 */
private void loadUpdateValues() throws CharismaException 
{
	// Name-based update: the key names and values become the originals, the new names and values
	// the current ones, and the new names are the saved columns. This branch reads delNames and
	// delValues too, so the four-argument setUpdParams is the one that feeds it.
	if(insNames != null) 
	{
		// 原始值设置
		for(int i = 0; i < delNames.length; i++) 
			origColValMap.put(delNames[i].toUpperCase(), delValues.get(i));
		
		// 当前值设置
		for(int i = 0; i < insNames.length; i++) 
			colValMap.put(insNames[i].toUpperCase(), insValues.get(i));   
		
		// 保存列设置
		updSaveCols = insNames;   
	}
	else if(delBean != null) 
	{
		// 当前值设置
		updSaveCols = new String[updNames.length];
		// Bean-based update: updNames are property names, turned into column names through
		// insBean, and those columns are the ones saved.
		for(int i = 0; i < updNames.length; i++) 
		{
			String colName =  insBean.getColumnName(updNames[i]);
			Object value =  ReflectHelper.getFiledValue(insBean, updNames[i]);
			colValMap.put(colName.toUpperCase(), value);
			updSaveCols[i] = colName;
		}
		
        // 其他值的设置    
        String[] propNames = insBean.propNames();
		for(int i = 0; i < propNames.length; i++) 
		{
			String colName =  insBean.getColumnName(propNames[i]);
			// Other properties are added only when insBean holds a non-null value, so the
			// explicitly updated columns are never replaced.
			if(!colValMap.containsKey(colName.toUpperCase())) 
			{
				Object value =  ReflectHelper.getFiledValue(insBean, propNames[i]);
				if(value != null)
					colValMap.put(colName.toUpperCase(), value);
			}
			//加入值到原始数据Map中，但是如果val为空，则将不保存，返回值也为空。
			Object value =  ReflectHelper.getFiledValue(delBean, propNames[i]);
			// A null old value leaves the key absent, so getOrigColValue falls back to the
			// database for that column.
			if(value != null)
			{
				origColValMap.put(colName.toUpperCase(), value);
			}
		}
	}
	else
		throw new CharismaException(1,
			"计算表达式时，没有设置更新数据！");
        
}
/**
 * 判断当前字段在更新操作中是否需要进行保存
 */
public boolean isUpdSaveCol(String colName) 
{
	// Matches ignoring case against the columns set by the last initData of an update.
	return ArrayHelper.containsIgnoreCase(updSaveCols, colName);
}
/**
 * 清除已设置的参数和已加载的数据。
 */
public void reset() 
{
	// The table, operation kind, column list, record counters and info objects survive; only row
	// data and rowNo return to their defaults.
	colValMap = null;
	origColValMap = null;
	updSaveCols = null;
	rowNo = 1;
    dataInited = false;
	dbLoaded = false;
	delBean = null;
	insBean = null;
	delNames = null;
	delValues = null;
	insNames = null;
	insValues = null;
	updNames = null;
	delFieldNames = null;
	delFieldValues = null;
}
/**
 * 设置 ColInfoList 的属性值。
 * 
 * @param newColInfoList List
 */
public void setColInfoList(List newColInfoList)
{
	// subSys and tblName are taken from the first entry alone; a null or empty list leaves them
	// unchanged.
	if(newColInfoList != null && newColInfoList.size() > 0) 
	{		
		ST_COLINFO colInfo = (ST_COLINFO)newColInfoList.get(0);
		subSys = colInfo.SUBSYS;
		tblName = colInfo.TBLNAME;
	}
	colInfoList = newColInfoList;
}
/**
 * 设置 DbOpType 的属性值。
 * 
 * @param newDbOpType int
 */
public void setDbOpType(int newDbOpType)
{
	dbOpType = newDbOpType;
}
/**
 * 设置删除参数。
 * @param delBean TableBean
 */
public void setDelParams(TableBean delBean)
{
	this.delBean = delBean;
	// Clearing dataInited makes the next value read rebuild both maps from the new parameters.
	dataInited = false;
}
/**
 * 设置删除参数。
 * @param delKeyNames java.lang.String[]
 * @param delKeyValues java.util.List
 */
public void setDelParams(String[] delKeyNames, List delKeyValues)
{
	this.delNames = delKeyNames;
	this.delValues = delKeyValues;
	dataInited = false;
}
/**
 * 设置删除参数。
 * @param fieldNames java.lang.String[]
 * @param fieldValues java.lang.Object[]
 */
public void setDelParams(String[] fieldNames, Object[] fieldValues)
{
	this.delFieldNames = fieldNames;
	this.delFieldValues = fieldValues;
	dataInited = false;
}
/**
 * 设置 DeleteInfo 的属性值。
 * 
 * @param newDeleteInfo DeleteInfo
 */
public void setDeleteInfo(DeleteInfo newDeleteInfo)
{
	deleteInfo = newDeleteInfo;
}
/**
 * 设置新增参数。
 * @param insBean TableBean
 */
public void setInsParams(TableBean insBean)
{
	this.insBean = insBean;
	dataInited = false;
}
/**
 * 设置新增参数。
 * @param insNames java.lang.String[]
 * @param insValues java.util.List
 */
public void setInsParams(String[] insNames, List insValues)
{  
	this.insNames = insNames;
	this.insValues = insValues;
	dataInited = false;
}
/**
 * 设置 InsertInfo 的属性值。
 * 
 * @param newInsertInfo InsertInfo
 */
public void setInsertInfo(InsertInfo newInsertInfo)
{
	insertInfo = newInsertInfo;
}
/**
 * 设置 RecordNo 的属性值。
 * 
 * @param newRecordNo int
 */
public void setRecordNo(int newRecordNo)
{
	recordNo = newRecordNo;
}
/**
 * 设置 RowNo 的属性值。
 * 
 * @param newRowNo int
 */
public void setRowNo(int newRowNo)
{
	rowNo = newRowNo;
}
/**
 * 设置 TotalRecord 的属性值。
 * 
 * @param newTotalRecord int
 */
public void setTotalRecord(int newTotalRecord)
{
	totalRecord = newTotalRecord;
}
/**
 * 设置更新参数。
 * @param updNames java.lang.String[]
 * @param insBean TableBean
 * @param delBean TableBean
 */
public void setUpdParams(String[] updNames, TableBean insBean, TableBean delBean) 
{
	this.updNames = updNames;
	this.delBean = delBean;
	this.insBean = insBean;
	dataInited = false;
}
/**
 * 设置更新参数。
 * @param delKeyNames java.lang.String[]
 * @param delKeyValues java.util.List
 * @param insNames java.lang.String[]
 * @param insValues java.util.List
 */
public void setUpdParams(String[] delKeyNames, List delKeyValues, 
		String[] insNames, List insValues)
{
	this.delNames = delKeyNames;
	this.delValues = delKeyValues;
	this.insNames = insNames;
	this.insValues = insValues;
	dataInited = false;
}
/**
 * 设置 UpdateInfo 的属性值。
 * 
 * @param newUpdateInfo UpdateInfo
 */
public void setUpdateInfo(UpdateInfo newUpdateInfo)
{
	updateInfo = newUpdateInfo;
}
}
