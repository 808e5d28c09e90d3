/*
 * Holds the context for evaluating expressions against one insert, update or combined operation,
 * chosen by which constructor is used, and answers lookups of element tags and column values. Tag
 * lookups go through getElemTagMap, which builds a map keyed by lower-case tag name, once, from
 * either the single tag list or every list in elemTagListMap. Column lookups go through
 * getUpdColValue, which reads the supplied upper-case-keyed value maps. When a column is missing,
 * it is filled in by one database select keyed by the primary-key values already in that map.
 * Insert contexts carry no column values and yield null.
 */
package charisma.web.dbop.exp;

import charisma.core.model.NormalDBOp;
import charisma.sys.bean.AppSession;
import charisma.sys.common.ListHelper;
import charisma.sys.exception.CharismaException;
import charisma.sysmng.sysres.tblbean.ST_COLINFO;
import charisma.web.dbop.data.InsertInfo;
import charisma.web.dbop.data.MDBOpInfo;
import charisma.web.dbop.data.UpdateInfo;
import charisma.web.webui.util.ElemTag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class InitExpParams
{
	/**
	 * Operation kinds stored in dbOpType; each constructor fixes one of INSERT, UPDATE or MDBOP,
	 * and UNSET is only the field's initial value.
	 */
	public static final int DBOPTYPE_UNSET = 0;
	public static final int DBOPTYPE_INSERT = 1;
	public static final int DBOPTYPE_UPDATE = 2;
	public static final int DBOPTYPE_MDBOP = 4;

	private String subSys = null;
	private int dbOpType = DBOPTYPE_UNSET;
	private List elemTagList = null;
	private Map elemTagMap = null;
	/**
	 * Column values of a plain update, keyed by upper-case column name; loadUpdateColumns adds the
	 * missing columns into this same map.
	 */
	private Map updColValMap = null;
	private InsertInfo insertInfo = null;
	private UpdateInfo updateInfo = null;
	private MDBOpInfo mdbOpInfo = null;
	/**
	 * For the combined operation these maps are keyed by sub-resource name: subDBOpInfoMap gives
	 * each part's operation info, elemTagListMap its tag list and updColValMaps its
	 * upper-case-keyed column values.
	 */
	private java.util.Map subDBOpInfoMap = null;
	private java.util.Map elemTagListMap = null;
	private java.util.Map updColValMaps = null;
	private java.util.Map subOutputMap = null;
	private boolean updLoaded = false;  //组合资源中的子资源是否已经从数据库加载

	private AppSession session = null;  //从数据库加载列值时使用
/**
 * Insert context: subSys is read from insertInfo, so insertInfo must be non-null, and
 * getUpdColValue returns null for every name.
 */
public InitExpParams(InsertInfo insertInfo, List elemTagList, AppSession session) 
{
	super();
	subSys = insertInfo.getSubSys();
	this.insertInfo = insertInfo;
	dbOpType = DBOPTYPE_INSERT;
	this.elemTagList = elemTagList;
	this.session = session;
}
/**
 * Combined-operation context: the maps are kept by reference, so columns loaded later are written
 * into the caller's per-part maps.
 */
public InitExpParams(MDBOpInfo mdbOpInfo, java.util.Map subDBOpInfoMap, java.util.Map elemTagListMap, 
		java.util.Map updColValMaps, java.util.Map subOutputMap, AppSession session) 
{
	super();
	subSys = mdbOpInfo.getSubSys();
	dbOpType = DBOPTYPE_MDBOP;
	this.mdbOpInfo = mdbOpInfo;
	this.subDBOpInfoMap = subDBOpInfoMap;
	this.elemTagListMap = elemTagListMap;
	this.updColValMaps = updColValMaps;
	this.subOutputMap = subOutputMap;
	this.session = session;
}
/**
 * Update context: updColValMap is kept by reference and extended in place when missing columns are
 * loaded.
 */
public InitExpParams(UpdateInfo updateInfo, List elemTagList, Map updColValMap, AppSession session) 
{
	super();
	subSys = updateInfo.getSubSys();
	this.updateInfo = updateInfo;
	dbOpType = DBOPTYPE_UPDATE;
	this.elemTagList = elemTagList;
	this.updColValMap = updColValMap;
	this.session = session;
}
/**
 * 按小写标签名建立标签Map。
 */
private synchronized void initElemTagMap() 
{
	// Built at most once per instance, so later setElemTagList or setElemTagListMap calls do not
	// rebuild it; when the source is null the field stays null and the build is retried on the
	// next call.
	if (elemTagMap != null)
		return;
	if (dbOpType == DBOPTYPE_MDBOP) 
	{
		initElemTagMapFromMap();
		return;
	}
	if (elemTagList == null)
		return;
	
	elemTagMap = new HashMap();
	int length = elemTagList.size();
	for (int i=0; i<length; i++) 
	{
		ElemTag elemTag = (ElemTag)elemTagList.get(i);
		// Keys are lower-cased, so tags differing only in case share one entry and the later tag
		// in the list wins: "Name" followed by "NAME" leaves the second under "name".
		elemTagMap.put(elemTag.getTagName().toLowerCase(), elemTag);
	}
}
/**
 *组合资源中的子资源从数据库加载
 */
private void loadUpdateColumns(UpdateInfo updateInfo, Map updColValMap) throws CharismaException 
{
	// One flag covers the whole instance, including every sub-resource of a combined operation, so
	// at most one database select is made per instance.
	if(updLoaded) return;
	updLoaded = true;//组合资源的这次更新操作中只进行一次数据库加载过程
	// 组合资源维护操作是修改还是添加
	if (dbOpType == DBOPTYPE_INSERT) return;

	// 检查该部分有哪些列不存在updColValMap中
	String[] missingCols = getMissingColNames(updateInfo, updColValMap);
	if(missingCols.length == 0) return;//都存在则退出

	// 获取当前主键值;因为组合资源维护中假设其组成资源的更新是全部更新，
	// 因此这部分的主键通常就放在最外面的同名列，所以这里也获取同名的表字段
	String[] pkArr = updateInfo.getPkColArr();
	// Key values come from the same map by upper-case name; a key column absent from the map
	// contributes null to the list.
	List pkValList = getPkValues(updColValMap, pkArr);

	// select主键值,从数据库加载列
	List[] tmpColVal = new NormalDBOp(session).select(
		subSys, updateInfo.getTblName(), missingCols, pkArr, pkValList);
	// The result holds one list per requested column, in missingCols order; an empty first list
	// means no row matched, and the map is left unchanged, so the caller's lookup then fails.
	if(tmpColVal[0].size()==0) return;

	// 填充updColValMap
	for(int i = 0; i < tmpColVal.length; i++) 
	{
		// Only the first row is used: missingCols {"age","dept"} with results [[30],[7]] adds
		// AGE=30 and DEPT=7.
		updColValMap.put(missingCols[i].toUpperCase(), tmpColVal[i].get(0));
	}
	
}
/**
 * 获取主键值列表
 */
private List getPkValues(Map updColValMap, String[] pkArr) throws CharismaException 
{
	List pkValList = new ArrayList();
	for(int i = 0; i < pkArr.length; i++) 
	{
		pkValList.add(updColValMap.get(pkArr[i].toUpperCase()));
	}
	return pkValList;
}
/**
 * 由各子资源的标签列表建立按小写标签名索引的标签Map
 */
private void initElemTagMapFromMap() 
{
	if(elemTagListMap == null) return;
	elemTagMap = new HashMap();
	// Tags from every sub-resource share one map; if two parts use the same tag name, the one
	// visited later in elemTagListMap's iteration order wins.
	Iterator ite = elemTagListMap.keySet().iterator();
	while(ite.hasNext()) 
	{
		Object key = ite.next();
		List tempList = (List)elemTagListMap.get(key);
		int length = tempList.size(); 
		for(int i = 0; i < length; i++) 
		{
			ElemTag elemTag = (ElemTag)tempList.get(i);
			elemTagMap.put(elemTag.getTagName().toLowerCase(), elemTag);
		}
	}
}
/**
 * 获取不在updColValMap中的列名列表
 */
private String[] getMissingColNames(UpdateInfo updateInfo, Map updColValMap) 
{
	List tempList = new ArrayList();
	List colInfoList = updateInfo.getColInfoList();
	int length = colInfoList.size();
	for(int i = 0; i < length; i++) 
	{	  
		ST_COLINFO colInfo = (ST_COLINFO) colInfoList.get(i);
		// JTYPE 为 6、7 的列不查询
		if(colInfo.JTYPE.intValue() != 6 && colInfo.JTYPE.intValue() != 7)
			if(!updColValMap.containsKey(colInfo.COLNAME.toUpperCase()))
				tempList.add(colInfo.COLNAME);
	}
	return ListHelper.list2StrArr(tempList);
}
/**
 * 获取 DbOpType 的属性值。
 * 
 * @return int
 */
public int getDbOpType()
{
	return dbOpType;
}
/**
 * 获取 ElemTagList 的属性值。
 * 
 * @return List
 */
public List getElemTagList()
{
	return elemTagList;
}
/**
 * 获取 ElemTagListMap 的属性值。
 * 
 * @return Map
 */
public Map getElemTagListMap()
{
	return elemTagListMap;
}
/**
 * 获取按小写标签名索引的标签Map，首次调用时建立。
 * @return java.util.Map
 */
public Map getElemTagMap()
{
	// The null check outside the synchronized initElemTagMap skips locking once the map is built;
	// for a combined operation without elemTagListMap this returns null.
	if (elemTagMap != null)
		return elemTagMap;
	initElemTagMap();
	return elemTagMap;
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
 * 获取 MDBOpInfo 的属性值。
 * 
 * @return MDBOpInfo
 */
public MDBOpInfo getMDBOpInfo()
{
	return mdbOpInfo;
}
/**
 * 获取 SubDBOpInfoMap 的属性值。
 * @return java.util.Map
 */
public java.util.Map getSubDBOpInfoMap()
{
	return subDBOpInfoMap;
}
/**
 * 获取 subOutputMap 的属性值。
 * 
 * @return Map
 */
public Map getSubOutputMap()
{
	return subOutputMap;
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
 * 获取更新操作中指定列的值。
 * @return Object
 * @param colName String
 */
public Object getUpdColValue(String colName) throws CharismaException
{
	// 最普通的情况	
	if (dbOpType == DBOPTYPE_UPDATE) 
	{
		// Keys are stored upper-case, so callers may pass any case: "name" finds NAME.
		if (updColValMap.containsKey(colName.toUpperCase())) 
		{
			return updColValMap.get(colName.toUpperCase());
		}
		// Only the first miss triggers a database load; after that, a column still absent raises
		// error 7 without another query.
		if (!updLoaded) 
		{
			loadUpdateColumns(updateInfo, updColValMap);
			if (updColValMap.containsKey(colName.toUpperCase())) 
				return updColValMap.get(colName.toUpperCase());
		}
		
		// 抛出异常
		throw new CharismaException(7, 
									"不存在列名" + colName + "!");
	}
	
	// 组合维护资源
	if (dbOpType == DBOPTYPE_MDBOP) 
	{
		// 取子资源名 
		int pos = colName.indexOf(".");
		// Names take the form part.column and are split at the first dot: "emp.NAME" gives
		// sub-resource "emp" and column "NAME", while "a.b.c" gives "a" and "b.c".
		if (pos == -1)
			// 抛出异常，在组合资源维护中引用子资源列名，必须以子资源标识.为前缀
			throw new CharismaException(7,
										"在组合维护中引用子资源列名，必须以子资源标识.为前缀!");  
		String updName = colName.substring(0, pos);
		// 取列名
		String realColName = colName.substring(pos + 1);
		// 根据子资源名，达到updColMap
		Map updColMap = (Map)updColValMaps.get(updName);
		// 子资源没有列值时返回空
		if(updColMap == null) return null;    
		if (updColMap.containsKey(realColName.toUpperCase()))	
		{
			return updColMap.get(realColName.toUpperCase());
		}
		
		// 组合资源中的子资源从数据库加载
		if (!updLoaded) 
		{
			// Only parts whose info is an UpdateInfo can be loaded from the database; insert parts
			// and unknown part names give null rather than an error.
			Object o = subDBOpInfoMap.get(updName);
			// 子资源不是更新操作时返回空
			if(!(o instanceof UpdateInfo)) return null;
			loadUpdateColumns((UpdateInfo)o, updColMap);
				
			if (updColMap.containsKey(realColName.toUpperCase()))
				return updColMap.get(realColName.toUpperCase());
		}
		
		// 抛出异常
		throw new CharismaException(7,
									"不存在列名" + colName + "!");
	}
	
	return null;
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
 * 设置 ElemTagList 的属性值。
 * 
 * @param newElemTagList List
 */
public void setElemTagList(List newElemTagList)
{
	elemTagList = newElemTagList;
}
/**
 * 设置 ElemTagListMap 的属性值。
 * 
 * @param newElemTagListMap Map
 */
public void setElemTagListMap(Map newElemTagListMap)
{
	elemTagListMap = newElemTagListMap;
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
 * 设置 MDBOpInfo 的属性值。
 * 
 * @param newMDBOpInfo MDBOpInfo
 */
public void setMDBOpInfo(MDBOpInfo newMDBOpInfo)
{
	mdbOpInfo = newMDBOpInfo;
}
/**
 * 设置 SubDBOpInfoMap 的属性值。
 * @param newSubDBOpInfoMap java.util.Map
 */
public void setSubDBOpInfoMap(java.util.Map newSubDBOpInfoMap)
{
	subDBOpInfoMap = newSubDBOpInfoMap;
}
/**
 * 设置 subOutputMap 的属性值。
 * 
 * @param newSubOutputMap Map
 */
public void setSubOutputMap(Map newSubOutputMap)
{
	subOutputMap = newSubOutputMap;
}
/**
 * 设置 SubSys 的属性值。
 * 
 * @param newSubSys String
 */
public void setSubSys(String newSubSys)
{
	subSys = newSubSys;
}
/**
 * 设置 UpdColValMap 的属性值。
 * @param newUpdColValMap java.util.Map
 */
public void setUpdColValMap(java.util.Map newUpdColValMap)
{
	updColValMap = newUpdColValMap;
}
/**
 * 设置 UpdColValMaps 的属性值。
 * @param newUpdColValMaps java.util.Map
 */
public void setUpdColValMaps(java.util.Map newUpdColValMaps)
{
	updColValMaps = newUpdColValMaps;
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
