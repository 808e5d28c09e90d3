package charisma.sys.db;

import charisma.sys.bean.AppSession;
import charisma.sys.common.ListHelper;
import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Each public operation creates its own DBMng from the current AppSession, copies the three flags
 * into it, connects through the shared tranEnv for subSys, and always disconnects in finally.
 * Batch methods and the "One" methods also wrap their work in a transaction that is committed only
 * after every check has passed.
 */
public class DBOpUtil extends TranBase {
	/**
	 * Sub-system name passed to every connect call. It can be changed later through setSubSys.
	 */
	private String  subSys        = "";
	private boolean noDealSQLLog  = false;
	private boolean encodeSQL     = false; // 增加SQL编码以传输处理.
	private boolean debug         = false; // 是否输出调试信息.

	/**
	 * This constructor sets no AppSession, so getAppSession returns whatever TranBase holds.
	 */
	public DBOpUtil (DBMng tranEnv, String subSys) {
		this.tranEnv = tranEnv;
		this.subSys = subSys;
	}
	public DBOpUtil (DBMng tranEnv, String subSys, AppSession appSession) {
		super(appSession);
		this.tranEnv = tranEnv;
		this.subSys = subSys;
	}
	/**
	 * Wraps the given id in a new AppSession, which is then used for every DBMng this object
	 * creates.
	 */
	public DBOpUtil (DBMng tranEnv, String subSys, String appSessionId) {
		this.tranEnv = tranEnv;
		this.subSys = subSys;
		this.setAppSession(new AppSession(appSessionId));
	}
	/**
	 * The flags are copied on every call, so setter changes apply from the next operation onward.
	 */
	private void applySettings(DBMng tranEnv) {
		tranEnv.setNoDealSQLLog(noDealSQLLog);
		tranEnv.setEncodeSQL(encodeSQL);
		tranEnv.setDebug(debug);
	}
	/**
	 * Used for updates. A condition property list is required so that an update can never run
	 * without a WHERE. Only null or zero length is rejected here; a string of spaces passes,
	 * whereas the two-argument overload trims before checking.
	 */
	private SQLObj buildSQLObj(TableBean dataBean, TableBean cndBean, String dataProps, String cndProps) throws CharismaException{
		// Classes are compared by fully qualified name, so a subclass or a different class as
		// cndBean is refused.
		if(dataBean.getClass().getName().equals(cndBean.getClass().getName()) == false)
			throw new CharismaException(5,"参数dataBean及cndBean必须是同一class!");
		if(cndProps == null || cndProps.length() == 0)
			throw new CharismaException(5,"为安全，请设置条件属性-whereProps!");
		SQLObj sqlObj = new SQLObj(dataBean,cndBean);
		sqlObj.addWhereProps(cndProps);
		if(dataProps != null) sqlObj.setDataProps(dataProps);
		return sqlObj;
	}
	/**
	 * Used for deletes. A null or blank condition list is refused, so a TableBean delete always
	 * carries conditions.
	 */
	private SQLObj buildSQLObj(TableBean dataBean, String cndProps) throws CharismaException{
		if(cndProps== null || cndProps.trim().length() == 0)
			throw new CharismaException(5,"为安全，请设置条件属性-whereProps!");
		SQLObj sqlObj = new SQLObj(dataBean);
		sqlObj.addWhereProps(cndProps);
		return sqlObj;
	}
	/**
	 * Example: table T with {A,B} gives "INSERT INTO T(A,B) values(?,?)". Both loops run over the
	 * same array, so the placeholder count always equals the column count.
	 */
	private String buildInsertSQL(String tableName, String[] dataColumns) {
		StringBuffer sqlBuf = new StringBuffer("INSERT INTO " + tableName+"(");
		for(int i=0;i<dataColumns.length;i++) 
			sqlBuf.append((i == 0?"":",") + dataColumns[i]);
		sqlBuf.append(") values(");
		for(int i=0;i<dataColumns.length;i++) 
			sqlBuf.append((i == 0?"":",") + "?");
		sqlBuf.append(")");
		return sqlBuf.toString();
	}
	/**
	 * Example: columns {K1,K2} with values [1,null] give "DELETE FROM T WHERE K1=? AND K2 IS ?". A
	 * null or empty column array is refused, so this never produces a DELETE without a WHERE.
	 */
	private String buildDeleteSQL(String tableName, String[] cndColumns , List cndValues) throws CharismaException{
		if(cndColumns != null && cndColumns.length != 0){
			if(cndColumns.length != cndValues.size())
				throw new CharismaException(5,"删除" + tableName + "的记录时，条件列与条件值的数目不同！");
		}else{
			throw new CharismaException(5,"为了安全，数据表"+tableName+"不允许删除所有记录,必须设定条件！");
		}
		StringBuffer sqlBuf = new StringBuffer("DELETE FROM " + tableName); 
		for(int i=0;i<cndColumns.length;i++){
			if(i == 0 && cndColumns.length > 0) 
				sqlBuf.append(" WHERE ");
			sqlBuf.append((i == 0?"":" AND "));
			if(cndValues.get(i) == null) 
				sqlBuf.append(cndColumns[i]+" IS ?");
			else 
				sqlBuf.append(cndColumns[i]+"=?");
		}
		return sqlBuf.toString();
	}
	/**
	 * Placeholders come in a fixed order, SET columns first and then condition columns. Example:
	 * table T, data {A,B}, conditions {K} with value 5 gives "UPDATE T SET A=?,B=? WHERE K=?",
	 * bound as [a, b, 5].
	 */
	private String buildUpdateSQL(String tableName, String[] dataColumns, List dataValues, String[] cndColumns, List cndValues) throws CharismaException{
		if(dataColumns.length != dataValues.size())
			throw new CharismaException(5,"更新"+tableName+"时，更新列与给定值数目不等！");
		if(cndColumns != null && cndColumns.length != 0){
			if(cndColumns.length != cndValues.size())
				throw new CharismaException(5,"更新" + tableName + "时，条件列与给定条件值数目不等！");
		}else{
			throw new CharismaException(5,"为了安全，数据表"+tableName+"不允许更新所有记录,必须设定条件!");
		}
		StringBuffer sqlBuf = new StringBuffer("UPDATE " + tableName+" SET ");
		for(int i=0;i<dataColumns.length;i++) 
			sqlBuf.append((i==0?"":",") + dataColumns[i]+"=?");
		int cndColCount = cndColumns.length;
		for(int i=0;i<cndColCount;i++){
			if(i == 0 && cndColCount > 0) 
				sqlBuf.append(" WHERE ");
			if(cndValues.get(i) == null) 
				sqlBuf.append((i==0?"":" AND ") + cndColumns[i] + " IS ?");
			else 
				sqlBuf.append((i==0?"":" AND ") + cndColumns[i] + "=?");
		}
		return sqlBuf.toString(); 
	}
	/**
	 * Data columns are required. Null condition and order arrays are treated as empty, which omits
	 * WHERE and ORDER BY.
	 */
	private String buildSelectSQL(String tableName, String[] dataColumns, String[] cndColumns, List cndValues, String[] orderColumns) throws CharismaException{
		if(dataColumns == null || dataColumns.length ==0)
			throw new CharismaException(5,"查询表" + tableName + "时没有给定数据列!");
		if(dataColumns == null) dataColumns = new String[0];
		if(cndColumns == null) cndColumns = new String[0];
		if(orderColumns == null) orderColumns = new String[0];
		StringBuffer sqlBuf = new StringBuffer("SELECT ");
		int dataColCount = dataColumns.length;
		for(int i=0;i<dataColCount;i++) 
			sqlBuf.append((i==0?"":",")+dataColumns[i]);
		sqlBuf.append(" FROM " + tableName);   
		int caCount = cndColumns.length;
		for(int i=0;i<caCount;i++){
			if(i == 0 && caCount > 0) 
				sqlBuf.append(" WHERE ");
			// cndValues is indexed in step with cndColumns. The public select checks that their
			// sizes match before this runs.
			if(cndValues.get(i) == null) 
				sqlBuf.append((i==0?"":" AND ") + cndColumns[i] + " IS ?");
			else 
				sqlBuf.append((i==0?"":" AND ") + cndColumns[i] + "=?");
		}
		int orCount = orderColumns.length;
		for (int i=0;i<orCount;i++ ) { 
			if(i == 0 && orCount >0)
				sqlBuf.append(" ORDER BY ");
			// Every order column is ascending. Example: {A,B} gives " ORDER BY A ASC ,B ASC ".
			sqlBuf.append((i==0?"":",")+orderColumns[i]+" ASC ");
		}
		return sqlBuf.toString();
	}
	/**
	 * Batch methods build one SQL text from the first value group only, and a null value turns its
	 * column into "IS ?" instead of "=?". Every group must therefore have null in exactly the same
	 * positions as the first, or later groups would be bound against the wrong form. An empty
	 * array counts as consistent. Each group must be at least as long as the first, so callers run
	 * hasColumnCount before this.
	 */
	private boolean isNullConsistent(List[] valueArr){
		if(valueArr.length == 0) return true;
		int valCount = valueArr[0].size();
		for(int i=0;i<valCount;i++){
			if(valueArr[0].get(i) == null){
				for(int j=1;j<valueArr.length;j++){
					if(valueArr[j].get(i) != null){
						return false;
					}
				}
			}else{
				for(int j=1;j<valueArr.length;j++){
					if(valueArr[j].get(i) == null){
						return false;
					}
				}
			}
		}
		return true;
	}
	private boolean hasColumnCount(List[] valueArr, int columnCount){
		for(int j=0;j<valueArr.length;j++){
			if(valueArr[j].size() != columnCount){
				return false;
			}
		}
		return true;
	}
	/**
	 * <p>根据给定的条件，从数据库中删除数据表的相关记录</p>
	 * @param cndBean TableBean 删除条件
	 * @param cndProps String 删除条件属性组 
	 * @throws CharismaException 
	 * @return int 删除记录数
	 */
	public int delete(TableBean cndBean, String cndProps) throws CharismaException{
		DBMng tranEnv = new DBMng(getAppSession());
		applySettings(tranEnv);
		SQLObj sqlObj = null;	
		sqlObj = buildSQLObj(cndBean,cndProps);
		try{
			tranEnv.connect(this.tranEnv,subSys);
			return tranEnv.delete(sqlObj);
		}finally{ 
			tranEnv.disConnect();
		}
	}
	/**
	 * <p>删除给定的记录</p>
	 * @param tableName String
	 * @param cndColumns 条件列
	 * @param cndValues CndValues 条件值
	 * @throws CharismaException
	 * @return int 影响(删除)行数.
	 */
	public int delete(String tableName ,String[] cndColumns ,List cndValues) throws CharismaException {
		String sql = buildDeleteSQL(tableName, cndColumns, cndValues);
		DBMng tranEnv = new DBMng(getAppSession());
		applySettings(tranEnv);
		int affectRows = 0;
		try{
			tranEnv.connect(this.tranEnv,subSys);
			affectRows = tranEnv.executeUpdate(sql,cndValues);
		}finally{
			tranEnv.disConnect();
		}
		return affectRows;
	}
	/**
	 * <p>从数据表中批量删除记录</p>
	 * @param tableName String 表名
	 * @param cndColumns String[] 条件列组
	 * @param cndValueArr List[] 条件值数组,对应每一个List给出一组条件值
	 * @return int[] 每个记录操作表影响(删除)行数.
	 * @throws CharismaException
	 */
	 public int[] deleteBatch(String tableName, String[] cndColumns, List[] cndValueArr) throws CharismaException {
		 // An empty batch returns an empty array before any check or connection. deleteOneBatch
		 // returns 0 in the same case.
		 if(cndValueArr.length == 0) return new int[0];
		 if(hasColumnCount(cndValueArr,cndColumns.length) == false) throw new CharismaException(5,"给定的某(几)组条件值数与数据列数不同!");
		 if(isNullConsistent(cndValueArr) == false) throw new CharismaException(5,"批量删除要求每组条件中对应项值均null，或均非null,给定参数错!");
		 String sql = buildDeleteSQL(tableName, cndColumns, cndValueArr[0]);
		 DBMng  tranEnv = new DBMng(getAppSession());
		 applySettings(tranEnv);
		 int[]  affectRowCounts = null;
		 try{
			 tranEnv.beginTran();
			 tranEnv.connect(this.tranEnv,subSys);
			 affectRowCounts = tranEnv.executeUpdateBatch(sql, cndValueArr);
			 tranEnv.commitTran();
		 } catch(Exception e) {
			 tranEnv.rollbackTran();
			 // A CharismaException is rethrown unchanged so its code and message reach the caller.
			 // Anything else is wrapped with code 1 and an empty message.
			 if(e instanceof CharismaException){
				 throw (CharismaException)e;
			 }else{
				 throw new CharismaException(1,"",e);
			 }
		 } finally {             
			 tranEnv.disConnect();
		 }
		 return affectRowCounts;
	 }
	/**删除给定的(多条)记录
	* 
	* @param intrList List
	* @throws CharismaException
	*/
	public int[] deleteBatch(List intrList, String cndProps) throws CharismaException {
		// All SQLObjs are built before connecting, so a blank cndProps fails before any row is
		// touched.
		SQLObj sqlObjArr[] = new SQLObj[intrList.size()];
		int recCount = intrList.size();
		for (int i = 0; i < recCount; i++)
			sqlObjArr[i] = buildSQLObj((TableBean)intrList.get(i), cndProps);
		DBMng tranEnv = new DBMng(getAppSession());
		applySettings(tranEnv);
		int affectRowCounts[] = null;
		try {
			tranEnv.beginTran();
			tranEnv.connect(this.tranEnv,subSys);
			affectRowCounts = tranEnv.delete(sqlObjArr);
			tranEnv.commitTran();
		} catch (Exception e) {
			tranEnv.rollbackTran();
			if(e instanceof CharismaException){
				throw (CharismaException)e;
			}else{
				throw new CharismaException(1, "", e);
			}
		} finally {
			tranEnv.disConnect();
		}
		return affectRowCounts;
	}
	/**
	 * <p>根据给定的主键信息，从数据库中删除数据表的相关记录</p>
	 * <p>这一主键信息由intrObj的主键属性提供。</p>
	 * @param intrObj Object 删除条件与由主键构成
	 * @throws CharismaException 
	 * @return int 删除的记录数,正常情况下为1. 
	 */
	public int deleteOne(TableBean intrObj) throws CharismaException{
		DBMng tranEnv = new DBMng(getAppSession());
		applySettings(tranEnv);
		SQLObj sqlObj = buildSQLObj(intrObj,intrObj.keyProps());
		try{
			tranEnv.beginTran();
			tranEnv.connect(this.tranEnv,subSys);
			int ret = tranEnv.delete(sqlObj);
			// Throwing inside the try sends control to the catch, which rolls back the delete
			// before rethrowing.
			if(ret > 1){
				String className = intrObj.getClass().getName();
				// Keeps only the part after the last dot, so "a.b.Foo" becomes "Foo".
				String simpleClassName = className.substring(className.lastIndexOf(".")+1);
				throw new CharismaException(1,"删除"+simpleClassName+"单一记录时，删除的记录数>1，可能主键信息设置有误！");
			}
			tranEnv.commitTran();
			return ret;
		}catch(Exception e){
			tranEnv.rollbackTran();
			if(e instanceof CharismaException){
				throw (CharismaException)e;
			}else{
				throw new CharismaException(1,"",e);
			}
		}finally{ 
			tranEnv.disConnect();
		}
	}
	/**
	 * <p>删除给定的记录</p>
	 * @param tableName String
	 * @param cndColumns 条件列
	 * @param cndValues CndValues 条件值
	 * @throws CharismaException
	 * @return int 影响(删除)行数.
	 */
	public int deleteOne(String tableName ,String[] cndColumns ,List cndValues) throws CharismaException{
		String sql = buildDeleteSQL(tableName, cndColumns, cndValues);
		DBMng tranEnv = new DBMng(getAppSession());
		applySettings(tranEnv);
		try{
			tranEnv.beginTran();
			tranEnv.connect(this.tranEnv,subSys);
			int delRowCount = tranEnv.executeUpdate(sql,cndValues);
			if(delRowCount > 1)
				throw new CharismaException(1,"删除表"+tableName+"单条记录时，实际删除多条，可能主键信息设置有误，数据已回复！");
			tranEnv.commitTran();
			return delRowCount;
		}catch(Exception e){
			tranEnv.rollbackTran();
			if(e instanceof CharismaException){
				throw (CharismaException)e;
			}else{
				throw new CharismaException(1,"",e);
			}
		}finally{ 
			tranEnv.disConnect();
		}
	} 
	/**
	 * <p>从数据表中删除批量记录，要求删除的都是单记录</p>
	 * @param tableName String 表名
	 * @param cndColumns String[] 条件列组
	 * @param cndValueArr List[] 条件值数组,对应每一个List给出一组条件值
	 * @return int 影响(删除)行数.
	 * @throws CharismaException
	 */
	 public int deleteOneBatch(String tableName, String[] cndColumns, List[] cndValueArr) throws CharismaException {
		 if(cndValueArr.length == 0) return 0;
		 if(hasColumnCount(cndValueArr,cndColumns.length) == false) throw new CharismaException(5,"给定的某(几)组条件值数与数据列数不同!");
		 if(isNullConsistent(cndValueArr) == false) throw new CharismaException(5,"批量删除要求每组条件中对应项值均null，或均非null,给定参数错!");
		 String sql = buildDeleteSQL(tableName, cndColumns, cndValueArr[0]);
		 DBMng  tranEnv = new DBMng(getAppSession());
		 applySettings(tranEnv);
		 try{
			 tranEnv.beginTran();
			 tranEnv.connect(this.tranEnv,subSys);
			 int[] delRowCountArr= tranEnv.executeUpdateBatch(sql, cndValueArr);
			 int result = 0;
			 // Every count is checked before commit. A single group hitting more than one row
			 // rolls back the whole batch, while a group that hits no row adds 0 without error.
			 for(int i=0;i<delRowCountArr.length;i++){
				 if(delRowCountArr[i] > 1)
					 throw new CharismaException(5,"给定的某(组)条件值对应删除记录数>1，所有删除已回复!");
				 result += delRowCountArr[i];
			 }
			 tranEnv.commitTran();
			 return result;
		 } catch(Exception e) {
			 tranEnv.rollbackTran();
			 if(e instanceof CharismaException){
				 throw (CharismaException)e;
			 }else{
				 throw new CharismaException(1,"",e);
			 }
		 } finally {             
			 tranEnv.disConnect();
		 }
	 }
	 /**
 	* <p>删除给定的(多条)记录，要求每个记录条件信息应能确保删除至多一条记录.</p>
 	* <p>这一条件信息由每个intrObj的主键属性提供</p>
 	* @param intrList List
 	* @throws CharismaException
 	*/
	 public int deleteOneBatch(List intrList) throws CharismaException {
		 SQLObj sqlObjArr[] = new SQLObj[intrList.size()];
		 int recCount = intrList.size();
		 for (int i = 0; i < recCount; i++) 
			 sqlObjArr[i] = buildSQLObj((TableBean)intrList.get(i), ((TableBean)intrList.get(i)).keyProps());
		 DBMng tranEnv = new DBMng(getAppSession());
		 applySettings(tranEnv);
		 try {
			 tranEnv.beginTran();
			 tranEnv.connect(this.tranEnv,subSys);
			 int delRowCountArr[] = tranEnv.delete(sqlObjArr);
			 int result = 0;
			 // Same rule as the column-based batch: any count above 1 rolls back all deletes in
			 // this call.
			 for(int i=0;i<delRowCountArr.length;i++){
				 if(delRowCountArr[i] > 1)
					 throw new CharismaException(7,"给定的某(几)组删除的删除记录数>1，所有删除已回复!");
				 result = result + delRowCountArr[i];
			 }
			 tranEnv.commitTran();
			 return result;
		 } catch (Exception e) {
			 tranEnv.rollbackTran();
			 if(e instanceof CharismaException){
				 throw (CharismaException)e;
			 }else{
				 throw new CharismaException(1, "", e);
			 }
		 } finally {
			 tranEnv.disConnect();
		 }
	 }
	/**
	 * <p>执行查询SQL语句, 结果按给定的类构造对象.</p>
	 * @param resultClass Class 结果对应的类
	 * @param sql String 查询语句
	 * @param sqlValues List SQL中?对应的值
	 * @throws CharismaException
	 * @return List 查询结果构成List, 每一项对应一指定对象.
	 */
	public List executeQuery(Class resultClass, String sql, List sqlValues) throws CharismaException{
		DBMng tranEnv = new DBMng(getAppSession());
		applySettings(tranEnv);
		try{
			tranEnv.connect(this.tranEnv,subSys);
			return tranEnv.executeQuery(resultClass, sql, sqlValues);
		}finally{
			tranEnv.disConnect();
		}
	}
	/**
	 * <p>执行查询SQL语句给出结果</p>
	 * @param sql String 查询语句
	 * @param sqlValues List SQL中?对应的值
	 * @throws CharismaException
	 * @return List[]
	 */
	public List[] executeQuery(String sql , List sqlValues) throws CharismaException{
		DBMng tranEnv = new DBMng(getAppSession());
		applySettings(tranEnv);
		try{
			tranEnv.connect(this.tranEnv,subSys);
			return tranEnv.executeQuery(sql,sqlValues);
		}finally{
			tranEnv.disConnect();
		}
	} 
	/**
	 * <p>执行SQL语句.</p>
	 * <p>可以执行SQL语句如 INSERT,DELETE,UPDATE等</p>
	 * @param sql String SQL语句.
	 * @param sqlValues List SQL参数
	 * @throws CharismaException
	 * @return int 影响行数.
	 */
	public int executeUpdate(String sql , List sqlValues) throws CharismaException{
		DBMng tranEnv = new DBMng(getAppSession());
		applySettings(tranEnv);
		try{
			tranEnv.connect(this.tranEnv,subSys);
			return tranEnv.executeUpdate(sql,sqlValues);
		}finally{
			tranEnv.disConnect();
		}
	} 
	/**
	 * <p>对同一SQL执行多组参数信息的SQL语句更新.</p>
	 * <p>对同一SQL语句,同一列(数)执行多组更新.</p>
	 * @param sql String 更新语句.
	 * @param sqlValuesArr List[], 每组更新构成List，更新列按次序对应
	 * @throws CharismaException
	 * @return int[] 每个记录操作影响行数.
	 */
	public int[] executeUpdateBatch(String sql , List[] sqlValuesArr) throws CharismaException{
		DBMng tranEnv = new DBMng(getAppSession());
		applySettings(tranEnv);
		int affectRowCounts[] = null;
		try{
			tranEnv.beginTran();
			tranEnv.connect(this.tranEnv,subSys);
			affectRowCounts =  tranEnv.executeUpdateBatch(sql,sqlValuesArr);
			tranEnv.commitTran();
		}catch(Exception e){
			tranEnv.rollbackTran();
			if(e instanceof CharismaException){
				throw (CharismaException)e;
			}else{
				throw new CharismaException(1,"",e);
			}
		}finally {
			tranEnv.disConnect();
		}
		return affectRowCounts;
	} 
	/**
	 * <p>执行SQL语句更新，保证最多影响一行.</p> 
	 * <p>如果影响行数>1,所有操作会被回滚，并返回错误.</p>
	 * @param sql String SQL语句.
	 * @param sqlValues List SQL参数.
	 * @throws CharismaException
	 * @return int 影响行数.
	 */
	public int executeUpdateOne(String sql , List sqlValues) throws CharismaException{
		DBMng tranEnv = new DBMng(getAppSession());
		applySettings(tranEnv);
		try{
			tranEnv.beginTran();
			tranEnv.connect(this.tranEnv,subSys);
			int affectRows = tranEnv.executeUpdate(sql,sqlValues);
			// Rolled back here because commit must not run once more than one row has been
			// touched.
			if(affectRows > 1){
				tranEnv.rollbackTran();
				throw new CharismaException(7,"执行单记录操作时，操作了多条语句，所有操作已回滚！");
			}
			tranEnv.commitTran();
			return affectRows;
		}finally{
			tranEnv.disConnect();
		}
	}
	/**
	 * <p>取最大的制定列的值，默认对条件无法约束.</p>
	 * <p>obj成员属性没有输入值的项作为条件的一部分参与操作.</p>
	 * @param obj TableBean 条件参数对像
	 * @param column String 取值的数据列
	 * @throws CharismaException
	 * @return Object 最大值.
	 */
	public Object getMaxValue(TableBean obj, String column) throws CharismaException{
		return getMaxValue(obj,null,column);
	}
	/**
	 * <p>取满足cndProps的最大的制定列的值，缺省的条件从obj非空属性得到</p>
	 * <p>如果cndProps没有提供，则不会从obj取相关信息.</p>
	 * @param obj TableBean 条件参数对像
	 * @param cndProps String 条件属性组
	 * @param column String 取值的数据列
	 * @throws CharismaException
	 * @return Object 最大值.
	 */
	public Object getMaxValue(TableBean obj,String cndProps, String column) throws CharismaException{
		DBMng tranEnv = new DBMng(getAppSession());
		applySettings(tranEnv);
		try{
			tranEnv.connect(this.tranEnv,subSys);
			SQLObj sqlObj = new SQLObj(obj);
			// A blank cndProps adds no where properties. Whatever condition then applies is left
			// to SQLObj and DBMng.
			if(!(cndProps == null || cndProps.trim().equals(""))){
				sqlObj.addWhereProps(cndProps);
			}
			return tranEnv.getMaxValue(sqlObj,column);
		}finally{
			tranEnv.disConnect();
		}
	}
	/**
	 * <p>取最小的制定列的值，默认对条件无法约束.</p>
	 * <p>obj成员属性没有输入值的项作为条件的一部分参与操作.</p>
	 * @param obj TableBean 条件参数对像
	 * @param column String 取值的数据列
	 * @throws CharismaException
	 * @return Object 最小值.
	 */
	public Object getMinValue(TableBean obj, String column) throws CharismaException{
		return getMinValue(obj,null,column);  
	}
	/**
	 * <p>取满足cndProps的最小的制定列的值，缺省的条件从obj非空属性得到</p>
	 * <p>如果cndProps没有提供，则不会从obj取相关信息.</p>
	 * @param obj TableBean 条件参数对像
	 * @param cndProps String 条件属性组
	 * @param column String 取值的数据列
	 * @throws CharismaException
	 * @return Object 最小值.
	 */
	public Object getMinValue(TableBean obj,String cndProps, String column) throws CharismaException{
		DBMng tranEnv = new DBMng(getAppSession());
		applySettings(tranEnv);
		try{
			tranEnv.connect(this.tranEnv,subSys);
			SQLObj sqlObj = new SQLObj(obj);
			if(!(cndProps == null || cndProps.trim().equals(""))){
				sqlObj.addWhereProps(cndProps);
			}
			return tranEnv.getMinValue(sqlObj,column);
		}finally{
			tranEnv.disConnect();
		}
	}
	/**
	 * <p>取同类型的新对象</p>
	 * <p>按cndBean的主键查出已有记录，将dataBean中cndProps所列属性的值复制到该记录上；记录不存在或cndProps为空时直接返回dataBean。</p>
	 * @param dataBean TableBean 新对象
	 * @param cndBean TableBean 条件对象，此对象同新对象类型相同。
	 * @param cndProps String 需复制的属性(以,隔开)
	 * @throws CharismaException
	 * @return TableBean
	 */
  public TableBean getNewObj(TableBean dataBean, TableBean cndBean, String cndProps) throws CharismaException {
  	// With no properties to copy, dataBean is returned at once, before the class check and without
  	// any query.
  	if (cndProps == null || cndProps.trim().equals(""))
  		return dataBean;
    if(dataBean.getClass().equals(cndBean.getClass()) == false)
      throw new CharismaException(5,"参数dataBean及cndBean必须是同类的实例!");
    TableBean retBean = selectOne(cndBean);
    if (retBean == null)
    	return dataBean;
    Class retClass = retBean.getClass();
    Field retField;
    List cndProList = StringHelper.splitStr(cndProps,",",true,true);
    for(int i=0;i<cndProList.size();i++){
      String proName = (String)cndProList.get(i);
      try{
        // getField finds only public fields, looked up on the class of the loaded record.
        retField   = retClass.getField(proName);
      }catch(NoSuchFieldException e){
        throw new CharismaException(1,"给定的dataBean类中没有找到属性:"+proName+"!");
      }
      try {
      	// The value is read from dataBean and written onto the loaded record. Only the listed
      	// fields change; every other field keeps its database value.
      	retField.set(retBean, retField.get(dataBean));
      } catch (Exception e) {
        throw new CharismaException(1,"",e);
      }
    }
    return retBean;
  }
	/**
	 * <p>取全局记录总数.</p>
	 * <p>数据均在同一数据表.</p>
	 * @param obj TableBean 数据对象
	 * @throws CharismaException
	 * @return long 记录数.
	 */
	public long getRowCount(TableBean obj) throws CharismaException{
		return getRowCount(obj,null);
	}
	/**
	 * <p>取满足条件的记录数.</p>
	 * <p>如果条件没有提供，则取全部记录.</p>
	 * @param obj TableBean 条件对像
	 * @param cndProps String 条件属性组
	 * @throws CharismaException
	 * @return long 记录数.
	 */
	public long getRowCount(TableBean obj,String cndProps) throws CharismaException{
		DBMng tranEnv = new DBMng(getAppSession());
		applySettings(tranEnv);
		try{
			tranEnv.connect(this.tranEnv,subSys);
			SQLObj sqlObj =  new SQLObj(obj);
			// A blank cndProps adds no where properties to the count.
			if(!(cndProps == null || cndProps.trim().equals(""))) sqlObj.addWhereProps(cndProps);
			return tranEnv.getRowCount(sqlObj);
		}finally{
			tranEnv.disConnect();
		}
	}
	/**
	 * <p>对给定的参数obj及条件cndProps累加其column列的值</p>
	 * <p>通常这一列为数,而有条件的约束,可以做一些复杂的运算!</p>
	 * @param obj Object 带计算的对象
	 * @param cndProps String TableBean属性，缺省的条件从obj非空属性得到.
	 * @throws CharismaException
	 * @return BigDecimal 计数结果    
	 */
	public BigDecimal getSumValue(TableBean obj, String cndProps, String column) throws CharismaException{
		DBMng tranEnv = new DBMng(getAppSession());
		applySettings(tranEnv);
		try{
			tranEnv.connect(this.tranEnv,subSys);
			SQLObj sqlObj = new SQLObj(obj);
			if(!(cndProps == null || cndProps.trim().equals(""))){
				sqlObj.addWhereProps(cndProps);
			}
			return tranEnv.getSumValue(sqlObj,column);
		}finally{
			tranEnv.disConnect();
		}
	}
	/**
	 * <p>累加obj对应的column列的值，不指定条件属性.</p>
	 * @param obj Object
	 * @param column String
	 * @return BigDecimal
	 * @throws CharismaException
	 */
	public BigDecimal getSumValue(Object obj, String column) throws CharismaException{
	 	// A non-TableBean argument fails here with ClassCastException.
	 	return getSumValue((TableBean)obj, null,column);
	}
	/**
	 * 描述：向表中插入一条记录
	 * @param obj Object
	 * @throws CharismaException
	 * @return int  记录数
	 */
	public int insert(TableBean obj) throws CharismaException{
		DBMng tranEnv = new DBMng(getAppSession());
		applySettings(tranEnv);
		try{
			tranEnv.connect(this.tranEnv,subSys);
			return tranEnv.insert(new SQLObj(obj));
		}finally{ 
			tranEnv.disConnect();
		}
	}
	/** 
	 * 描述：对给定的表执行INSERT操作.
	 * @param tableName String 表名
	 * @param dataColumns String[] 数据列
	 * @param dataValues CndValues 列值,与列对应(次序与数目)
	 * @throws CharismaException
	 * @return int 记录数(1)
	 */
	public int insert(String tableName, 
											String[] dataColumns,
                      List dataValues) throws CharismaException {
		// The value count must equal the column count, because each value is bound positionally to
		// one placeholder.
		if(dataColumns.length != dataValues.size())
			throw new CharismaException(5,"INSERT表"+tableName+"时，新增列与给定列值数目不同！");
		String sql = buildInsertSQL(tableName, dataColumns);
		DBMng tranEnv = new DBMng(getAppSession());
		applySettings(tranEnv);
		try{
			tranEnv.connect(this.tranEnv,subSys);
			return tranEnv.executeUpdate(sql, dataValues);
		} finally {
			tranEnv.disConnect();
		}
	}
	/** 
	 * <p>对同一数据表给定的值组执行批量INSERT操作.</p>
	 * <p>数据表名,数据列均相同，列长度必须与值组长度相同!</p>
	 * @param tableName String
	 * @param dataColumns String[] 数据列
	 * @param dataValuesArr List[] 数据值数组，每一项为一组构成多批行(非空)
	 * @throws CharismaException
	 * @return int 插入的记录总数.
	 */
	public int insertBatch(String tableName,String[] dataColumns,List[] dataValuesArr) throws CharismaException{
		// There is no null-consistency check because INSERT SQL has no IS form. An empty array
		// passes this check and still goes to executeUpdateBatch.
		if(hasColumnCount(dataValuesArr,dataColumns.length) == false) throw new CharismaException(5,"给定的某(几)组数据值数与数据列数不相同!");
		String sql = buildInsertSQL(tableName, dataColumns);
		DBMng  tranEnv = new DBMng(getAppSession());
		applySettings(tranEnv);
		int affectRowCounts[] = null;
		try{
			tranEnv.beginTran();
			tranEnv.connect(this.tranEnv,subSys);
			affectRowCounts = tranEnv.executeUpdateBatch(sql,dataValuesArr);
			tranEnv.commitTran();
		}catch(Exception e){
			tranEnv.rollbackTran();
			if(e instanceof CharismaException){
				throw (CharismaException)e;
			}else{
				throw new CharismaException(1,"",e);
			}
		}finally{
			tranEnv.disConnect();
		}
		// Returns the total rows inserted, for example counts [1,1,1] give 3.
		int recCount = 0;
		for(int i=0;i<affectRowCounts.length;i++){
			recCount = recCount + affectRowCounts[i];
		}
		return recCount;
	}
	/**
	 * <p>批量增加记录.</p>
	 * @param objList List 引入对象.
	 * @throws CharismaException
	 * @return int 影响记录数
	 */
	public int insertBatch(List objList) throws CharismaException {
		SQLObj[] sqlObjArr = new SQLObj[objList.size()];
    for(int i=0;i<sqlObjArr.length;i++){
      sqlObjArr[i] = new SQLObj((TableBean)objList.get(i));
    }
    DBMng  tranEnv = new DBMng(getAppSession());
    applySettings(tranEnv);
    int affectRows = 0;
		try{
			tranEnv.beginTran();
	    tranEnv.connect(this.tranEnv, subSys);
	    affectRows = tranEnv.insert(sqlObjArr);
	    tranEnv.commitTran();
		}catch(Exception e){
			tranEnv.rollbackTran();
			if(e instanceof CharismaException){
				throw (CharismaException)e;
			}else{
				throw new CharismaException(1,"", e);
			}
		}finally{     
			tranEnv.disConnect();
		}
		return affectRows;
	}
	/**增加或更新一条记录.
	* <p>由intrObj的主键信息决定是执行插入还是更新一条记录.</p>    
	* @param intrObj Object
	* @throws CharismaException
	* @return int 影响的记录数
	*/
	public int insertOrUpdateOne(TableBean intrObj) throws CharismaException{
		int affectRowNum = 0;
		DBMng tranEnv = new DBMng(getAppSession());
		applySettings(tranEnv);
		try{
			// This connection is used only for the existence count. updateOne and insert each open
			// their own DBMng, and this method begins no transaction of its own.
			tranEnv.connect(this.tranEnv,subSys);
			SQLObj sqlObj = new SQLObj(intrObj);
			sqlObj.addWhereProps(intrObj.keyProps());
			long rowCount = tranEnv.getRowCount(sqlObj);
			sqlObj = new SQLObj(intrObj);
			// A count above zero for the key properties chooses update, otherwise insert. A null
			// dataProps is passed on, so buildSQLObj sets no data properties.
			if(rowCount > 0) { 
				affectRowNum = updateOne(intrObj, intrObj, null); 
			}else{ 
				affectRowNum = insert(intrObj);
			}
		}finally{
			tranEnv.disConnect();
		}
		return affectRowNum;
  }
	/**
	 * <p>执行SELECT语句取TableBean</p>
	 * <p>cndObj不为空属性作为条件约束.</p>
	 * @param cndObj TableBean 条件对像
	 * @throws CharismaException
	 * @return List 对象集合，对象同相应的cndObj具有同类型
	 */
	public List select(TableBean cndObj) throws CharismaException{
		return select(cndObj,null,null);
	}
	/**
	 * <p>按给定的条件属性执行查询，不排序.</p>
	 * @param cndObj TableBean 条件对像
	 * @param cndProps String 条件属性组
	 * @throws CharismaException
	 * @return List 每一个与相应查询属性对应的对象
	 */
	public List select(TableBean cndObj, String cndProps) throws CharismaException{
		return select(cndObj,cndProps,null);
	}
	/**
	 * <p>利用给定对象的约束条件执行查询操作.</p> 
	 * <p>cndProps指定条件属性,orderProps排序属性.</p>
	 * @param cndObj Object 对像
	 * @param cndProps String 条件属性组
	 * @param orderProps ,隔开的属性集.
	 * @throws CharismaException
	 * @return List 每一个与相应属性对应的对象.
	 */
	public List select(TableBean cndObj, String cndProps, String orderProps) throws CharismaException{
		DBMng tranEnv = new DBMng(getAppSession());
		applySettings(tranEnv);
		SQLObj sqlObj = new SQLObj(cndObj);
		// This check does not trim, so a string of spaces reaches addWhereProps. getRowCount and
		// getMaxValue trim before their check.
		if(!(cndProps == null || cndProps.equals(""))) sqlObj.addWhereProps(cndProps);
		if(!(orderProps == null || orderProps.equals(""))){
		 // Order properties are comma-separated and applied ascending, with position i as their
		 // sort priority.
		 List orderList = StringHelper.splitStr(orderProps,",",true,true);
			for(int i=0;i<orderList.size();i++)
				sqlObj.addOrderByProp((String)orderList.get(i), "ASC", i);
		}
		try{
		 tranEnv.connect(this.tranEnv,subSys);
		 return tranEnv.select(sqlObj);
		}finally{
			tranEnv.disConnect();
		}
	}
	/**
	 * <p>对给定的表执行SELECT操作，不排序.</p> 
	 * @param tableName String 表名
	 * @param dataColumns String[] 数据列
	 * @param cndColumns String[] 条件列
	 * @param dataValues List 条件值
	 * @return List[] 每一数据列构成一List
	 * @throws CharismaException 
	 */
	public List[] select(String tableName ,
											 String[] dataColumns,
                       String[] cndColumns,
                       List dataValues) throws CharismaException{
		return select(tableName, dataColumns, cndColumns, dataValues, new String[0]);
	}
	/**
	 * <p>对给定的表执行SELECT操作.</p> 
	 * @param tableName String 表名
	 * @param dataColumns String[] 数据列
	 * @param cndColumns String[] 条件列
	 * @param dataValues List 条件值
	 * @param orderColumns String[] 排序列
	 * @return List[] 每一数据列构成一List
	 * @throws CharismaException 
	 */
	public List[] select(String tableName ,
											 String[] dataColumns,
                       String[] cndColumns,
                       List dataValues,
                       String[] orderColumns) throws CharismaException{
		// Null conditions become empty, so the query reads the whole table. The counts must still
		// match afterwards.
		if(cndColumns == null) cndColumns = new String[0];
		if(dataValues == null) dataValues = new ArrayList(0);
		if(cndColumns.length != dataValues.size())
			throw new CharismaException(5,"查询表"+tableName+"时，给定的条件列与条件值数目不等！");
		String sql = buildSelectSQL(tableName, dataColumns, cndColumns, dataValues, orderColumns);
		DBMng tranEnv = new DBMng(getAppSession());
		applySettings(tranEnv);
		try{
			tranEnv.connect(this.tranEnv,subSys);
			return tranEnv.executeQuery(sql, dataValues);
		} finally {
			tranEnv.disConnect();
		}
	} 
	/**
	 * <p>查询BLOB字段的字节内容.</p>
	 * @param cndObj TableBean
	 * @param blobCol String 数据库字段
	 * @return byte[]
	 */
	public byte[] selectBlob(TableBean cndObj, String blobCol) throws CharismaException{
		DBMng tranEnv = new DBMng(getAppSession());
		applySettings(tranEnv);
		try {
			tranEnv.connect(this.tranEnv,subSys);
			SQLObj sqlObj = new SQLObj(cndObj);
			// The key properties of cndObj select the row whose BLOB is read.
			sqlObj.addWhereProps(cndObj.keyProps());
			return tranEnv.selectBlob(sqlObj, blobCol);
		} finally {
			tranEnv.disConnect();
		} 
	}
	/**
	 * <p>流式传输blob数据.</p>
	 * <p>从字段blobCol中取得数字字节流貌似中支持流式传输，结果通过os输出,取得实际的传输字节数.</p>
	 * @param cndObj TableBean
	 * @param blobCol String 数据库字段
	 * @param os OutputStream 
	 * @throws CharismaException
	 * @return long 传输的字节数.
	 */
	public long selectBlob(TableBean cndObj, String blobCol,OutputStream os) throws CharismaException{
		DBMng tranEnv = new DBMng(getAppSession());
		applySettings(tranEnv);
		try {
			tranEnv.connect(this.tranEnv,subSys);
			SQLObj sqlObj = new SQLObj(cndObj);
			sqlObj.addWhereProps(cndObj.keyProps());
			return tranEnv.selectBlob(sqlObj, blobCol, os);
		} finally {
			tranEnv.disConnect();
		}
	}
	/**
	 * <p>查询BLOB字段的字节内容.</p>
	 * @param tableName String 表名称
	 * @param blobCol String 数据库字段
	 * @param cndColumns String[] 条件字段组
	 * @param cndValues List 条件值
	 * @param lockMode String 锁级别
	 * @return byte[]
	 */
	public byte[] selectBlob(String tableName,
													 String blobCol,
													 String[] cndColumns, 
													 List cndValues,
													 String lockMode) throws CharismaException {
	 DBMng tranEnv = new DBMng(getAppSession());
	 applySettings(tranEnv);
	 try{
	  tranEnv.connect(this.tranEnv,subSys);
	  return tranEnv.selectBlob(tableName, blobCol, cndColumns, cndValues, lockMode);
	 } finally {
	  tranEnv.disConnect();
	 } 
  }
	/**
	 * <p>流式传输blob数据.</p>
	 * <p>从字段blobCol中取得数字字节流貌似中支持流式传输，结果通过os输出,取得实际的传输字节数.</p>
	 * @param tableName String 表名称
	 * @param blobCol String 数据库字段
	 * @param cndColumns String[] 条件字段组
	 * @param cndValues List 条件值
	 * @param lockMode String 锁级别
	 * @param os OutputStream 
	 * @throws CharismaException
	 * @return long 传输的字节数.
	 */
	public long selectBlob(String tableName, 
												 String blobCol,
												 String[] cndColumns,
												 List cndValues,
												 String lockMode,
												 OutputStream os) throws CharismaException {
						 DBMng tranEnv = new DBMng(getAppSession());
						 applySettings(tranEnv);
						 try{
						  tranEnv.connect(this.tranEnv,subSys);
						  return tranEnv.selectBlob(tableName, blobCol, cndColumns, cndValues, lockMode, os);
						 } finally {
						  tranEnv.disConnect();
						 } 
	 } 
	/**
	 * <p>查询CLOB字段的内容.</p>
	 * @param cndObj TableBean
	 * @param clobCol String 数据库字段
	 * @return String
	 */
	public String selectClob(TableBean cndObj, String clobCol) throws CharismaException {
		DBMng tranEnv = new DBMng(getAppSession());
		applySettings(tranEnv);
		try{
			tranEnv.connect(this.tranEnv,subSys);
			SQLObj sqlObj = new SQLObj(cndObj);
			sqlObj.addWhereProps(cndObj.keyProps());
			return tranEnv.selectClob(sqlObj, clobCol);
		} finally {
			tranEnv.disConnect();
		} 
	}
	/** 
	 * <p>流式传输clob数据.</p>
	 * <p>从字段clobCol中取得数字字节流貌似中支持流式传输，结果通过os输出,取得实际的传输字节数.</p>
	 * @param cndObj TableBean
	 * @param clobCol String 数据库字段
	 * @param os OutputStream 
	 * @throws CharismaException
	 * @return long 传输的字节数.
	 */
	public long selectClob(TableBean cndObj, String clobCol, OutputStream os) throws CharismaException {
		DBMng tranEnv = new DBMng(getAppSession());
		applySettings(tranEnv);
		try{
			tranEnv.connect(this.tranEnv,subSys);
			SQLObj sqlObj = new SQLObj(cndObj);
			sqlObj.addWhereProps(cndObj.keyProps());
			return tranEnv.selectClob(sqlObj, clobCol, os);
		} finally {
			tranEnv.disConnect();
		} 
	}
	/**
	 * <p>查询CLOB字段的字节流.</p>
	 * @param tableName String 表名称
	 * @param clobCol String clob字段
	 * @param cndColumns String[] 条件字段组
	 * @param cndValues CndValues 条件值
	 * @throws CharismaException
	 * @return String
	 */
	public String selectClob(String tableName, String clobCol, String[] cndColumns, List cndValues, String lockMode) throws CharismaException {
		DBMng tranEnv = new DBMng(getAppSession());
		applySettings(tranEnv);
		try{
			tranEnv.connect(this.tranEnv,subSys);
			return tranEnv.selectClob(tableName, clobCol, cndColumns, cndValues, lockMode);
		} finally {
			tranEnv.disConnect();
		} 
	}
	/**
	 * <p>流式传输clob数据.</p>
	 * <p>从字段clobCol中取得数字字节流貌似中支持流式传输，结果通过os输出,取得实际的传输字节数.</p>
	 * @param tableName String 表名称
	 * @param clobCol String clob字段
	 * @param cndColumns String[] 条件字段组
	 * @param cndValues CndValues 条件值
	 * @param os OutputStream 
	 * @throws CharismaException
	 * @return long 传输的字节数.
	 */
	public long selectClob(String tableName, 
												 String clobCol, 
												 String[] cndColumns, 
												 List cndValues, 
												 String lockMode, 
												 OutputStream os) throws CharismaException {
		DBMng tranEnv = new DBMng(getAppSession());
		applySettings(tranEnv);
		try{
			tranEnv.connect(this.tranEnv,subSys);
			return tranEnv.selectClob(tableName,clobCol, cndColumns, cndValues, lockMode,os);
		} finally {
			tranEnv.disConnect();
		} 
	}
	/**
	 * <p>执行的SELECT计算.</p>
	 * <p>查询满足cndObj条件的记录，取得其计算结果.</p>
	 * @param cndObj Object
	 * @param expression String
	 * @return Object
	 * @throws CharismaException
	 */
	public Object selectCompute(TableBean cndObj, String expression) throws CharismaException {
	 	return selectCompute(cndObj,expression,null);
	}
	/**
	 *
	 * @param cndObj TableBean
	 * @param expression String
	 * @param cndProps String
	 * @return Object
	 * @throws CharismaException
	 */
	public Object selectCompute(TableBean cndObj, String expression, String cndProps) throws CharismaException{
		DBMng tranEnv = new DBMng(getAppSession());
		applySettings(tranEnv);
		try{
			tranEnv.connect(this.tranEnv,subSys);
			SQLObj sqlObj = new SQLObj(cndObj);
			if(!(cndProps == null || cndProps.trim().equals(""))) {
				sqlObj.addWhereProps(cndProps);
			}
			return tranEnv.selectCompute(sqlObj, expression);
		}finally{
			tranEnv.disConnect();
		}
	}
	/**
	 * 查询单一记录.
	 * <p>主键信息必须提供而且要合法.</p>
	 * @param cndObj Object 必须是系统内约定的标准对象
	 * @throws CharismaException 如果查到多条记录则报错
	 * @return TableBean 记录不存在时返回null
	 */
	public TableBean selectOne(TableBean cndObj) throws CharismaException{
		// The key properties are the only conditions. One row returns that bean, none returns
		// null, and more than one throws code 5.
		List  retList = select(cndObj,cndObj.keyProps(),null);
		int recNum = retList.size();
		if(recNum == 1) { return (TableBean)retList.get(0); }
		else if(recNum > 1){
			String className = cndObj.getClass().getName();
			String simpleClassName = className.substring(className.lastIndexOf(".")+1);
			throw new CharismaException(5,"查询表"+simpleClassName+"中单条记录时返回多条记录！条件属性:"+cndObj.keyProps()+".");
		}
		else return null;
	}
	/**
	 * <p>从指定数据表中按条件查找单条记录给出数据列值Object[], 记录不存在时返回null</p> 
	 * @param tableName String 表名
	 * @param dataColumns String[] 数据列
	 * @param cndColumns String[] 条件列
	 * @throws CharismaException
	 * @return Object[], 与输入的dataColumns对应，记录不存在时返回null
	 */
	public Object[] selectOne(String tableName ,
													 String[] dataColumns,
	                         String[] cndColumns,
	                         List dataValues) throws CharismaException {
			   // The result holds one List per data column, and each List has one entry per row.
			   // Example: two columns and one matching row give [[a],[b]], which returns {a,b}.
			   List[] retArr = select(tableName,dataColumns,cndColumns,dataValues);
			   if(retArr.length > 0 && retArr[0].size() > 1)
			   	 throw new CharismaException(1,"查询表"+tableName+"单条记录时返回了多条记录!");
			   // No data columns or no matching row both give null.
			   if(retArr.length == 0 || retArr[0].size() == 0) return null;
			   Object[] retObjs = new Object[retArr.length];
			   if(retArr.length > 0 && retArr[0].size() > 0){
			   	 for(int i=0;i<retArr.length;i++) retObjs[i] = retArr[i].get(0);
			   }
			   return retObjs;
	}
	/**
	 * <p>设置在调试模式下输出调试信息.</p>
	 * @param debug boolean
	 */
	public void setDebug(boolean debug){
		this.debug = debug;
	}
	/**
	 * <p>不对SQL信息作处理.</p> 
	 * @param noDeal boolean
	 */
	public void setNoDealSQLLog(boolean noDeal){
		this.noDealSQLLog = noDeal;
	}
	/**
	 * <p>设置在执行数据库操作使用的子数据库子系统.</p>
	 * @param subSys String
	 */
	public void setSubSys(String subSys){
		this.subSys = subSys;
	}
	/**
	 * 
	 * @param dataBean TableBean 更新数据所在对象
	 * @param cndBean TableBean 更新条件所在对象
	 * @param dataProps String 更新的数据属性，如果为null则是所有非空
	 * @param cndProps String 更新的条件属性，不可为空
	 * @return int
	 * @throws CharismaException
	 */
	public int update(TableBean dataBean, TableBean cndBean, String dataProps, String cndProps) throws CharismaException{
		DBMng tranEnv = new DBMng(getAppSession());
		applySettings(tranEnv);
		SQLObj sqlObj = buildSQLObj(dataBean,cndBean,dataProps,cndProps);
		try{
			tranEnv.connect(this.tranEnv,subSys);
			return tranEnv.update(sqlObj);
		}finally{
			tranEnv.disConnect();
		}
	}
	/**
	 * 
	 * @param obj TableBean
	 * @param dataProps String
	 * @param cndProps String
	 * @return int
	 * @throws CharismaException
	 */
	public int update(TableBean obj, String dataProps, String cndProps) throws CharismaException{
		return update(obj,obj,dataProps,cndProps);
	}
	/** 
	 * <p>对给定的表执行UPDATE操作.</p>
	 * @param tableName String
	 * @param dataColumns String[]
	 * @param dataValues List
	 * @param cndColumns String[]
	 * @param cndValues List
	 * @throws CharismaException
	 * @return int
	 */
	public int update(String tableName, 
										String[] dataColumns,
	                  List dataValues,
	                  String[] cndColumns,
	                  List cndValues) throws CharismaException{
		String sql = buildUpdateSQL(tableName, dataColumns, dataValues, cndColumns, cndValues);
		// 组合参数
		List sqlValues = new ArrayList();
		// Data values must go before condition values to line up with the placeholder order built
		// by buildUpdateSQL.
		sqlValues.addAll(dataValues);
		sqlValues.addAll(cndValues);
		DBMng tranEnv = new DBMng(getAppSession());
		applySettings(tranEnv);
		try {
			tranEnv.connect(this.tranEnv,subSys);
			return tranEnv.executeUpdate(sql, sqlValues);
		} finally {
			tranEnv.disConnect();
		}
	}
	/** 
	 * <p>对同一数据表给定的值组执行批量UPDATE操作.</p>
	 * <p>数据库表名,数据列,条件列均是相同.</p>
	 * @param tableName String 数据库表
	 * @param dataColumns String[] 数据列
	 * @param dataValuesArr List[] 数据值,它有一定的次序同dataColumns一一对应.
	 * @param cndColumns String[] 条件列
	 * @param cndValuesArr List[] 条件值,它有一定的次序同cndColumns一一对应.
	 * @throws CharismaException
	 * @return int[] 每个批量操作的影响行数,同传入的批量项一一对应.
	 */
	public int[] updateBatch(String tableName, 
													 String[] dataColumns, 
	                         List[] dataValuesArr,
	                         String[] cndColumns,
	                         List[] cndValuesArr) throws CharismaException{
		// The group counts are compared before the empty check, so two empty arrays return an
		// empty result, while one empty array against a non-empty one throws.
		if(dataValuesArr.length != cndValuesArr.length) throw new CharismaException(5,"给定数据值组数与条件值的不同!");
		if(dataValuesArr.length == 0) return new int[0];
		if(hasColumnCount(dataValuesArr,dataColumns.length) == false) throw new CharismaException(5,"给定的某(几)组数据值数与数据列数不同!");
		if(hasColumnCount(cndValuesArr,cndColumns.length) == false) throw new CharismaException(5,"给定的某(几)给条件值与条件列数不同!");
		if(isNullConsistent(cndValuesArr) == false) throw new CharismaException(5,"批量更新要求每组条件中对应项值均null，或均非null,给定参数错!");
		// The SQL is built once from the first groups, which is why the checks above require the
		// same length and the same null positions in every group.
		String sql = buildUpdateSQL(tableName, dataColumns, dataValuesArr[0], cndColumns, cndValuesArr[0]);
		DBMng  tranEnv = new DBMng(getAppSession());
		applySettings(tranEnv);
		int affectRowCounts[] = null;
		try{
			tranEnv.beginTran();
			tranEnv.connect(this.tranEnv,subSys);
			// Each combined group must keep its data values ahead of its condition values,
			// matching the SQL that was built from the first groups.
			affectRowCounts = tranEnv.executeUpdateBatch(sql , ListHelper.combineListArr(dataValuesArr,cndValuesArr));
			tranEnv.commitTran();
		}catch(Exception e){
			tranEnv.rollbackTran();
			if(e instanceof CharismaException){
				throw (CharismaException)e;
			}else{
				throw new CharismaException(1,"",e);
			}
		}finally{
			tranEnv.disConnect(); 
		}
		return affectRowCounts;
	}
	/** 
	 * <p>对给定的(多)记录执行UPDATE操作.</p>
	 * <p>数据库表名,数据列,条件列均是相同.</p>
	 * @param dataBeans List 数据对象
	 * @param cndBeans List  条件对象
	 * @param dataProps String 数据项
	 * @param cndProps String 条件项
	 * @throws CharismaException
	 * @return int[] 每个批量操作的影响行数,同传入的批量项一一对应.
	 */
	public int[] updateBatch(List dataBeans, 
											 		 List cndBeans,
													 String dataProps,
													 String cndProps) throws CharismaException{
		// Beans are paired by index, so both lists must have the same size.
		if(dataBeans.size() != cndBeans.size()) throw new CharismaException(5,"参数dataList与cndList大小不相同!");
	  DBMng tranEnv = new DBMng(getAppSession());
		applySettings(tranEnv);
		SQLObj[] sqlObjArr= new SQLObj[dataBeans.size()];
		for(int i=0;i<sqlObjArr.length;i++){
			sqlObjArr[i] = buildSQLObj((TableBean)dataBeans.get(i), (TableBean)cndBeans.get(i),dataProps,cndProps);
		}
		int resultArr[] = null;
		try{
			tranEnv.beginTran();
			tranEnv.connect(this.tranEnv,subSys);
			resultArr = tranEnv.update(sqlObjArr);
			tranEnv.commitTran();
		}catch(Exception e){
			tranEnv.rollbackTran();
			if(e instanceof CharismaException){
				throw (CharismaException)e;
			}else{
				throw new CharismaException(1,"",e);
			}
		}finally{
			tranEnv.disConnect();
		}
		return resultArr;
	}
	/**
	 * <p>更新数据库中BLOB字段数据</p>
	 * @param tableBean TableBean 条件对象(主键)
	 * @param blobCol String
	 * @param updInfo InputStream
	 * @throws CharismaException
	 * @return int
	 */
	public int updateBlob(TableBean tableBean, String blobCol, InputStream updInfo) throws CharismaException{
		DBMng tranEnv = new DBMng(getAppSession());
		applySettings(tranEnv);
		try{
			tranEnv.connect(this.tranEnv,subSys);
			SQLObj sqlObj = new SQLObj(tableBean);
			// The key properties of tableBean select the row whose BLOB is written.
			sqlObj.addWhereProps(tableBean.keyProps());
			return tranEnv.updateBlob(sqlObj, blobCol, updInfo);
		} finally {
			tranEnv.disConnect();
		}
	}
	/**
	 * <p>更新数据库中BLOB字段数据</p>
	 * @param tableBean TableBean 条件对象(主键)
	 * @param blobCol String
	 * @param updInfo byte[]
	 * @throws CharismaException
	 * @return int
	 */
	public int updateBlob(TableBean tableBean, String blobCol, byte[] updInfo) throws CharismaException{
		DBMng tranEnv = new DBMng(getAppSession());
		applySettings(tranEnv);
		try{
			tranEnv.connect(this.tranEnv,subSys);
			SQLObj sqlObj = new SQLObj(tableBean);
			sqlObj.addWhereProps(tableBean.keyProps());
			return tranEnv.updateBlob(sqlObj, blobCol, updInfo);
		} finally {
			tranEnv.disConnect();
		}
	}
	/**
	 * <p>更新数据库中BLOB字段数据</p>
	 * @param tableName String 表名
	 * @param blobCol String
	 * @param cndColumns String[] 条件属性
	 * @param cndValues List 条件值
	 * @param lockMode String 锁级别
	 * @param updInfo InputStream 字节流字段更新数据
	 * @throws CharismaException
	 * @return int
	 */
	public int updateBlob(String tableName, 
												String blobCol, 
												String[] cndColumns, 
												List cndValues, 
												String lockMode, 
												InputStream updInfo) throws CharismaException {
		DBMng tranEnv = new DBMng(getAppSession());
		applySettings(tranEnv);
		try{
			tranEnv.connect(this.tranEnv,subSys);
			return tranEnv.updateBlob(tableName, blobCol, cndColumns, cndValues, lockMode, updInfo);
		} finally {
			tranEnv.disConnect();
		}
	}
	/**
	 * <p>更新数据库中BLOB字段数据</p>
	 * @param tableName String
	 * @param blobCol String
	 * @param cndColumns String[]
	 * @param cndValues List
	 * @param lockMode String
	 * @param updInfo byte[]
	 * @throws CharismaException
	 * @return int
	 */
	public int updateBlob(String tableName,
												String blobCol,
												String[] cndColumns,
												List cndValues,
												String lockMode,
												byte[] updInfo) throws CharismaException{
		DBMng tranEnv = new DBMng(getAppSession());
		applySettings(tranEnv);
		try{
			tranEnv.connect(this.tranEnv,subSys);
			return tranEnv.updateBlob(tableName, blobCol, cndColumns, cndValues, lockMode, updInfo);
		} finally {
			tranEnv.disConnect();
		}
	}
	/**
	 * <p>更新数据库中CLOB字段数据</p>
	 * @param tableBean TableBean 条件对象(主键)
	 * @param clobCol String
	 * @param updInfo InputStream
	 * @throws CharismaException
	 * @return int
	 */
	public int updateClob(TableBean tableBean, String clobCol, InputStream updInfo) throws CharismaException{
		DBMng tranEnv = new DBMng(getAppSession());
		applySettings(tranEnv);
		try{
			tranEnv.connect(this.tranEnv,subSys);
			SQLObj sqlObj = new SQLObj(tableBean);
			// The key properties of tableBean select the row whose CLOB is written.
			sqlObj.addWhereProps(tableBean.keyProps());
			return tranEnv.updateClob(sqlObj,clobCol,updInfo);
		} finally {
			tranEnv.disConnect();
		}
	}
	/**
	 * <p>更新数据库中CLOB字段数据</p>
	 * @param tableBean TableBean 条件对象(主键)
	 * @param clobCol String
	 * @param updInfo String
	 * @throws CharismaException
	 * @return int
	 */
	public int updateClob(TableBean tableBean, String clobCol, String updInfo) throws CharismaException{
		DBMng tranEnv = new DBMng(getAppSession());
		applySettings(tranEnv);
		try{
			tranEnv.connect(this.tranEnv,subSys);
			SQLObj sqlObj = new SQLObj(tableBean);
			sqlObj.addWhereProps(tableBean.keyProps());
			return tranEnv.updateClob(sqlObj,clobCol,updInfo);
		} finally {
			tranEnv.disConnect();
		}
	}
	/**
	 * <p>更新数据库中CLOB字段数据</p>
	 * @param tableName String 表名
	 * @param clobCol String CLOB列
	 * @param cndColumns String[] 条件列组
	 * @param cndValues List 条件值组 
	 * @param lockMode String 锁级别
	 * @param updInfo InputStream 更新信息(输入流)
	 * @throws CharismaException
	 * @return int 影响记录条数
	 */
	public int updateClob(String tableName,
												String clobCol,
												String[] cndColumns,
												List cndValues,
												String lockMode,
												InputStream updInfo) throws CharismaException{
		DBMng tranEnv = new DBMng(getAppSession());
		applySettings(tranEnv);
		try{
			tranEnv.connect(this.tranEnv,subSys);
			return tranEnv.updateClob(tableName,clobCol,cndColumns,cndValues,lockMode,updInfo);
		} finally {
			tranEnv.disConnect();
		}
	}
	/**
	 * <p>更新数据库中CLOB字段数据</p>
	 * @param tableName String 表名
	 * @param clobCol String clob列
	 * @param cndColumns String cnd列名
	 * @param cndValues List 
	 * @param lockMode String
	 * @param updInfo String
	 * @throws CharismaException
	 * @return int
	 */
	public int updateClob(String tableName,
												String clobCol,
												String[] cndColumns,
												List cndValues,
												String lockMode,
												String updInfo) throws CharismaException{
		DBMng tranEnv = new DBMng(getAppSession());
		applySettings(tranEnv);
		try{
			tranEnv.connect(this.tranEnv,subSys);
			return tranEnv.updateClob(tableName,clobCol,cndColumns,cndValues,lockMode,updInfo);
		} finally {
			tranEnv.disConnect();
		}
	}
	/**
	 * <p>按dataBean的主键更新单一记录，更新记录数>1时回滚并报错.</p>
	 * @param dataBean TableBean 数据对象
	 * @param cndBean TableBean 条件对象.
	 * @param dataProps String 更新的数据属性
	 * @throws CharismaException
	 * @return int 影响行数
	 */
	public int updateOne(TableBean dataBean, TableBean cndBean, String dataProps) throws CharismaException{
		DBMng  tranEnv = new DBMng(getAppSession());
		applySettings(tranEnv);
		// The condition properties are dataBean's key properties, while the condition values come
		// from cndBean.
		SQLObj sqlObj = buildSQLObj(dataBean,cndBean,dataProps,dataBean.keyProps());
		try{
			tranEnv.beginTran();
			tranEnv.connect(this.tranEnv,subSys);
			int ret = tranEnv.update(sqlObj);
			if(ret > 1){
				String className = dataBean.getClass().getName();
				String simpleClassName = className.substring(className.lastIndexOf(".")+1);
				throw new CharismaException(1, "更新" + simpleClassName + "单一记录时，"+"更新记录数>1，可能主键信息设置有误，数据已回复！");
			}
			tranEnv.commitTran();
			return ret;
		} catch(Exception e) {
			e.printStackTrace();
			tranEnv.rollbackTran();
			if(e instanceof CharismaException) 
				throw (CharismaException)e;
			else 
				throw new CharismaException(1, "", e);
		} finally {
			tranEnv.disConnect();
		}
	}
	/**
	 * <p>根据给定的条件信息更新相应信息，要求符合条件信息的记录数至多一条.</p>
	 * <p>条件属性为obj的主键属性.</p>
	 * <p>更新属性列由updProps给出.</p>
	 * @param obj TableBean 引用对象
	 * @param updProps String 可更信息
	 * @throws CharismaException
	 * @return int 所更新的记录数.
	 */
	public int updateOne(TableBean obj,String updProps) throws CharismaException{
		return updateOne(obj,obj,updProps);
	}
	/** 
	 * <p>更新表信息</p>
	 * <p>要求符合条件的记录至多一条，否则会抛出异常并回滚.</p>
	 * @param tableName String 表名
	 * @param dataColumns String[] 数据列
	 * @param dataValues List 值
	 * @param cndColumns String[] 条件列 
	 * @param cndValues List 条件值
	 */
	public int updateOne(String tableName,
											 String[] dataColumns,
											 List dataValues,
											 String[] cndColumns,
											 List cndValues) throws CharismaException{
		String sql = buildUpdateSQL(tableName, dataColumns, dataValues, cndColumns, cndValues);
		// 组合参数
		List sqlValues = new ArrayList();
		sqlValues.addAll(dataValues);
		sqlValues.addAll(cndValues);
		DBMng tranEnv = new DBMng(getAppSession());
		applySettings(tranEnv);
		try {
			tranEnv.beginTran();
			tranEnv.connect(this.tranEnv,subSys);
			int affectRowCount = tranEnv.executeUpdate(sql, sqlValues);
			if(affectRowCount > 1)
				throw new CharismaException(1,"更新数据表"+tableName+"单一记录时，更新记录>1，可能主键信息设置有误，数据已回复！");
			tranEnv.commitTran();
			return affectRowCount;
		} catch(Exception e) {
			tranEnv.rollbackTran();
			if(e instanceof CharismaException){
				throw (CharismaException)e;
			}else{
				throw new CharismaException(1,"",e);
			}
		} finally {
			tranEnv.disConnect();
		}
	}
	/** 
	 * <p>对同一数据表给定的值组执行批量UPDATE操作.</p>
	 * <p>数据库表名,数据列,条件列均是相同且条件要求不超过一条记录!</p>
	 * @param tableName String 数据库表
	 * @param dataColumns String[] 数据列
	 * @param dataValues List[] 数据值,它有一定的次序同dataColumns一一对应.
	 * @param cndColumns String[] 条件列
	 * @param cndValues List[] 条件值,它有一定的次序同cndColumns一一对应.
	 * @throws CharismaException
	 * @return int 批量更新影响行数.
	 */
	public int updateOneBatch(String tableName,
														String[] dataColumns,
														List[] dataValues,
														String[] cndColumns,
														List[] cndValues) throws CharismaException{
		if(dataValues.length != cndValues.length) throw new CharismaException(5,"给定数据值组数与条件值的不同!");
		// Empty input returns 0 without connecting.
		if(dataValues.length == 0) return 0;
		if(hasColumnCount(dataValues,dataColumns.length) == false) throw new CharismaException(5,"给定的某(几)组数据值数与数据列数不同!");
		if(hasColumnCount(cndValues,cndColumns.length) == false) throw new CharismaException(5,"给定的某(几)给条件值与条件列数不同!");
		if(isNullConsistent(cndValues) == false) throw new CharismaException(5,"批量更新要求每组条件中对应项值均null，或均非null,给定参数错!");
		String sql = buildUpdateSQL(tableName, dataColumns, dataValues[0], cndColumns, cndValues[0]);
		DBMng  tranEnv = new DBMng(getAppSession());
		applySettings(tranEnv);
		try{
			tranEnv.beginTran();
			tranEnv.connect(this.tranEnv,subSys);
			int affectRowCountArr[] = tranEnv.executeUpdateBatch(sql , ListHelper.combineListArr(dataValues,cndValues));
			int affectRowCount = 0;
			// Any count above 1 rolls back every update in the batch. Otherwise the result is the
			// sum, for example [1,0,1] gives 2.
			for(int i=0;i<affectRowCountArr.length;i++){
				if(affectRowCountArr[i] > 1)
					throw new CharismaException(5,"给定的某(组)条件对应的更新记录数>1，所有更新已回复!");
				affectRowCount += affectRowCountArr[i];
			}
			tranEnv.commitTran();
			return affectRowCount;
		}catch(Exception e){
			tranEnv.rollbackTran();
			if(e instanceof CharismaException){
				throw (CharismaException)e;
			}else{
				throw new CharismaException(1,"",e);
			}
		}finally{
			tranEnv.disConnect(); 
		}
	}
	/** 
	 * <p>更新给定的(多)记录,要求每个记录条件信息应能确保更新至多一条记录.</p>
	 * <p>数据库表名,数据列,条件列均是相同.</p>
	 * @param objList List 数据对象
	 * @param updProps String 更新属性
	 * @throws CharismaException
	 * @return int 影响行数.
	 */
	public int updateOneBatch(List objList, String updProps) throws CharismaException{
		return updateOneBatch(objList,objList,updProps);
	}
	/** 
	 * <p>对给定的(多)记录执行UPDATE操作，并保证每个条件操作影响的记录数至多一条.</p>
	 * <p>数据库表名,数据列,条件列均是相同.</p>
	 * @param dataBeans List 数据对象
	 * @param cndBeans List 条件对象
	 * @param updProps String 更新属性
	 * @throws CharismaException
	 * @return int 影响行数.
	 */
	public int updateOneBatch(List dataBeans, 
													  List cndBeans,
													  String updProps) throws CharismaException{
		// Beans are paired by index, so both lists must have the same size.
		if(dataBeans.size() != cndBeans.size()) throw new CharismaException(5,"参数dataList与cndList大小不相同!");
		DBMng tranEnv = new DBMng(getAppSession());
		applySettings(tranEnv);
		SQLObj[] sqlObjArr= new SQLObj[dataBeans.size()];
		for(int i=0;i<sqlObjArr.length;i++){
			TableBean tableBean = (TableBean)dataBeans.get(i);
			// The condition properties come from each data bean's keyProps, even when the matching
			// condition bean is a different object.
			sqlObjArr[i] = buildSQLObj(tableBean, (TableBean)cndBeans.get(i),updProps,tableBean.keyProps());
		}
		try{
			tranEnv.beginTran();
			tranEnv.connect(this.tranEnv,subSys);
			int resultArr[] = tranEnv.update(sqlObjArr);
			int retVal = 0;
			// Any single update above one row rolls back the whole batch.
			for(int i=0;i<resultArr.length;i++){
				if(resultArr[i] > 1)
					throw new CharismaException(1,"给定的某(几)组条件造成的更新记录数>1，所有更新已回复!");
				retVal += resultArr[i];
			}
			tranEnv.commitTran();
			return retVal;
		}catch(Exception e){
			tranEnv.rollbackTran();
			if(e instanceof CharismaException){
				throw (CharismaException)e;
			}else{
				throw new CharismaException(1,"",e);
			}
		}finally{
			tranEnv.disConnect();
		}
	} 
}
