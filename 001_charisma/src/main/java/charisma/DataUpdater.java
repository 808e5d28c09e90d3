/*
 * Applies an UpdateStatement to the database and returns the number of rows changed, choosing by
 * update type among column updates, bean updates, their batch forms, and bean updates run through
 * a named service. execute wraps the update with linked follow-up operations, run before and after
 * it through TranExecutor on one DBMng inside one transaction; with no follow-ups it calls
 * dispatch directly. dispatch routes each type to a helper. Helpers given an extra where condition
 * build their own SQL (buildUpdateSql with bindValues, or SQLObj); the others delegate to
 * DBOpUtil. Every helper passes the inherited tranEnv to its DBMng or DBOpUtil, which is how
 * execute ties the update to its own connection.
 */
package charisma;

import charisma.sys.bean.AppSession;
import charisma.sys.bean.BusiBase;
import charisma.sys.common.ListHelper;
import charisma.sys.common.ReflectHelper;
import charisma.sys.common.StringHelper;
import charisma.sys.db.DBMng;
import charisma.sys.db.DBOpUtil;
import charisma.sys.db.SQLObj;
import charisma.sys.db.TableBean;
import charisma.sys.db.TranBase;
import charisma.sys.exception.CharismaException;
import charisma.sys.util.EJBUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据更新类
 */
public class DataUpdater extends BusiBase {
	/**
	 * The session is kept by BusiBase and handed to every DBMng, DBOpUtil, TranExecutor and
	 * invoked service this class creates.
	 */
	public DataUpdater(final AppSession appSession) {
		super(appSession);
	}

	/**
	 * Returns the row count from dispatch. Follow-ups run in nested order: all-record operations
	 * before, per-row operations before, the update, per-row operations after, then all-record
	 * operations after. Any exception rolls back everything and leaves as a CharismaException.
	 */
	public int execute(final UpdateStatement updateRequest) throws CharismaException {
		// 是否为批量更新（类型1:列、2:bean 为非批量）
		final int updateType = updateRequest.getUpdType();
		boolean isBatch = true;
		// Types 1 and 2 are single updates; 3, 4 and any other value are treated as batch, and an
		// unknown value is rejected later by dispatch.
		if (updateType == 1 || updateType == 2) {
			isBatch = false;
		}

		List<TableBean> recordList = null;
		List<TableBean>[] recordList2 = null;

		// 所有记录的后续操作
		final List<TableBean> mainTables = updateRequest.getAllLinkResults();
		final boolean hasMainTables = mainTables != null && mainTables.size() > 0;
		// 后续操作与数据更新在同一事务中执行

		if (isBatch) {
			// A batch request holds one list of link results per row, while a single request holds
			// one flat list.
			recordList2 = updateRequest.getRowLinkResults();

			// 没有后续操作时直接更新
			if (!hasMainTables && (recordList2 == null || recordList2.length == 0)) {
				// Without follow-ups no outer transaction is opened here, and the helper reached
				// through dispatch manages its own.
				return this.dispatch(updateRequest);
			}
		} else {
			recordList = updateRequest.getPerLinkResults();
			// 没有后续操作时直接更新
			if (!hasMainTables && (recordList == null || recordList.size() == 0)) {
				return this.dispatch(updateRequest);
			}
		}

		int rtnCode = 0;

		// 开启事务
		final String tmpDbName = updateRequest.getSubSys();
		// This one DBMng carries the pre-update operations, the update and the post-update
		// operations, so they commit or roll back together.
		final DBMng tmpTran = new DBMng(this.getAppSession());

		try {
			tmpTran.beginTran();
			tmpTran.connect(this.tranEnv, updateRequest.getSubSys());

			// 执行更新前的后续操作，失败则全部回滚
			final TranExecutor tmpTranExecutor = new TranExecutor(this.getAppSession());
			tmpTranExecutor.setTranEnv(tmpTran);

			// The true flag runs the before-update pass; the same lists are run again with false
			// after the update.
			tmpTranExecutor.execute(tmpDbName, mainTables, true);
			if (isBatch) {
				tmpTranExecutor.executeLists(tmpDbName, recordList2, true);
			} else {
				tmpTranExecutor.executeList(tmpDbName, recordList, true);
			}

			// Setting tranEnv to the open DBMng before dispatch makes every helper connect with
			// it, so the update joins the work committed below.
			this.setTranEnv(tmpTran);
			rtnCode = this.dispatch(updateRequest);

			// The after-update pass runs in reverse scope order: per-row first, then all-record,
			// mirroring the before pass.
			if (isBatch) {
				tmpTranExecutor.executeLists(tmpDbName, recordList2, false);
			} else {
				tmpTranExecutor.executeList(tmpDbName, recordList, false);

			}
			tmpTranExecutor.execute(tmpDbName, mainTables, false);

			// 提交
			tmpTran.commitTran();

		} catch (final Exception e) {
			tmpTran.rollbackTran();
			// 转发异常
			if (e instanceof CharismaException) {
				throw (CharismaException) e;
			}
			// Exceptions of other types are wrapped with code 1, keeping the original as the
			// cause.
			throw new CharismaException(1, "", e);

		} finally {
			// Disconnects on every path, after commit as well as after rollback.
			tmpTran.disConnect();
		}

		return rtnCode;
	}

	// 以bean更新
	private int updateBean(final String dbName, final TableBean bean, final TableBean condition, final String datePropNames, final String appendWhereStr,
			final boolean isSingle) throws CharismaException {
		// Updates one bean in its own transaction: bean holds the new values, condition the
		// original ones, datePropNames limits which properties are written, and the bean's key
		// properties plus the extra where text form the condition.
		final DBMng tran = new DBMng(this.getAppSession());

		final SQLObj sqlObj = new SQLObj(bean, condition);

		sqlObj.setDataProps(datePropNames);
		sqlObj.addWhereProps(bean.keyProps());
		sqlObj.setAppendWhere(appendWhereStr);

		int updRecNum;
		try {
			tran.beginTran();
			tran.connect(this.tranEnv, dbName);
			updRecNum = tran.update(sqlObj);

			// With isSingle, more than one matched row throws before commitTran, so the catch
			// rolls the update back; for example a wrong key matching 3 rows gives updRecNum 3 and
			// nothing is kept.
			if (isSingle && updRecNum > 1) {

				final String className = bean.getClass().getName();
				// Takes the simple class name for the message, e.g. "pkg.Bean" becomes "Bean".
				final String atClassName = className.substring(className.lastIndexOf(".") + 1);
				throw new CharismaException(1, new StringBuffer("更新").append(atClassName).append("单一记录时，更新记录数>1，可能主键信息设置有误，数据已回复！")
						.toString());
			}
			tran.commitTran();

		} catch (final Exception e) {
			tran.rollbackTran();
			if (e instanceof CharismaException) {
				throw (CharismaException) e;
			}
			throw new CharismaException(1, "", e);

		} finally {
			tran.disConnect();
		}
		return updRecNum;
	}

	// 以列更新
	private int updateByColumns(final String dbName, final String updTableName, final String[] updColumns, final List<String> updValues, final String[] condColumns,
			final List<String> condValues, final String appendWhereStr, final boolean isSingle) throws CharismaException {
		// 生成更新的sql语句
		final String updateSql = this.buildUpdateSql(updTableName, updColumns, updValues, condColumns, condValues, appendWhereStr);

		// 组装值列表
		final List bindParams = this.bindValues(updValues, condValues);

		// Runs the SQL built from the column lists in its own transaction; with isSingle, a count
		// above 1 throws before commit and the update is rolled back.
		final DBMng tmpTran = new DBMng(this.getAppSession());
		int updRecNum = 0;
		try {
			tmpTran.beginTran();
			tmpTran.connect(this.tranEnv, dbName);
			// bindParams follow the placeholder order of updateSql: update values first, then only
			// the non-null condition values.
			updRecNum = tmpTran.executeUpdate(updateSql, bindParams);

			if (isSingle && updRecNum > 1) {
				throw new CharismaException(1, new StringBuffer("更新数据表").append(updTableName).append("单一记录时，更新记录>1，可能主键信息设置有误，数据已回复！")
						.toString());
			}
			tmpTran.commitTran();

		} catch (final Exception e) {

			tmpTran.rollbackTran();
			if (e instanceof CharismaException) {
				throw (CharismaException) e;
			}
			throw new CharismaException(1, "");

		} finally {
			tmpTran.disConnect();
		}
		return updRecNum;

	}

	// 批量以列更新
	private int updateBatchByColumns(final String dbName, final String tableName, final String[] updColumns, final List<String>[] updValues,
			final String[] condColumns, final List<String>[] condValues, final String[] appendWhereStrArr,
			final boolean isSingle) throws CharismaException {
		// An empty batch returns 0 without opening a connection.
		if (updValues.length == 0) {
			return 0;
		}
		int updRecNum = 0;
		final DBMng tmpTran = new DBMng(this.getAppSession());

		try {
			tmpTran.beginTran();
			tmpTran.connect(this.tranEnv, dbName);

			// SQL is rebuilt for each row because a null condition value turns "= ?" into "IS
			// NULL", which changes the statement text. condValues and appendWhereStrArr need at
			// least updValues.length entries.
			for (int i = 0; i < updValues.length; i++) {
				final String updateSql = this.buildUpdateSql(tableName, updColumns, updValues[i], condColumns, condValues[i], appendWhereStrArr[i]);
				final int tmpRecs = tmpTran.executeUpdate(updateSql, this.bindValues(updValues[i], condValues[i]));
				if (isSingle && tmpRecs > 1) {
					// One row matching more than one record aborts the whole batch; the catch
					// rolls back the rows already updated.
					throw new CharismaException(5, "给定的某(组)条件对应的更新记录数>1，所有更新已回复!");
				}
				// Counts are summed, e.g. rows updating 1, 1 and 0 records give 2.
				updRecNum = updRecNum + tmpRecs;
			}
			tmpTran.commitTran();

		} catch (final Exception e) {
			tmpTran.rollbackTran();
			if (e instanceof CharismaException) {
				throw (CharismaException) e;
			}
			throw new CharismaException(1, "", e);

		} finally {
			tmpTran.disConnect();
		}
		return updRecNum;
	}

	// 以bean批量更新
	private int updateBeanBatch(final String dbName, final List<TableBean> beans, final List<TableBean> conditions, final String datePropName,
			final String[] appendWhereStrs, final boolean isSingle) throws CharismaException {
		// Builds one SQLObj per bean; conditions and appendWhereStrs are read by the same index,
		// so both need at least beans.size() entries.
		final SQLObj[] sqlObjs = new SQLObj[beans.size()];

		for (int i = 0, size = beans.size(); i < size; i++) {
			final TableBean bean = beans.get(i);
			sqlObjs[i] = new SQLObj(bean, conditions.get(i));
			sqlObjs[i].setDataProps(datePropName);
			sqlObjs[i].addWhereProps(bean.keyProps());
			sqlObjs[i].setAppendWhere(appendWhereStrs[i]);
		}

		int updRecNum;
		final DBMng tran = new DBMng(this.getAppSession());
		try {
			tran.beginTran();
			tran.connect(this.tranEnv, dbName);
			// Returns one count per SQLObj, in array order.
			final int[] updatedNums = tran.update(sqlObjs);
			updRecNum = 0;

			for (int i = 0; i < updatedNums.length; i++) {
				// A single count above 1 throws and rolls back every bean in the batch.
				if (isSingle && updatedNums[i] > 1) {
					throw new CharismaException(1, "给定的某(几)组条件造成的更新记录数>1，所有更新已回复!");
				}
				updRecNum += updatedNums[i];
			}
			tran.commitTran();

		} catch (final Exception e) {
			tran.rollbackTran();
			if (e instanceof CharismaException) {
				throw (CharismaException) e;
			}
			throw new CharismaException(1, "", e);

		} finally {
			tran.disConnect();
		}
		return updRecNum;
	}

	/**
	 * 生成更新语句，必须至少设定一个条件列
	 */
	private String buildUpdateSql(final String tableName, final String[] updColumns, final List<String> updValues, final String[] condColumns, final List<String> condValues,
			final String appendWhereStr) throws CharismaException {
		// Every update column needs a value, and every condition column needs a condition value,
		// or code 5 is thrown before any SQL is built.
		if (updColumns.length != updValues.size()) {
			throw new CharismaException(5, new StringBuffer("更新").append(tableName).append("时，更新列与给定值数目不等！").toString());
		}
		// An update with no condition columns is refused, so this method never produces a
		// statement without a WHERE.
		if (condColumns == null || condColumns.length == 0) {
			throw new CharismaException(5, new StringBuffer("为了安全，数据表").append(tableName).append("不允许更新所有记录,必须设定条件!").toString());
		} else if (condColumns.length != condValues.size()) {
			throw new CharismaException(5, new StringBuffer("更新").append(tableName).append("时，条件列与给定条件值数目不等！").toString());
		}

		// Example: table T, columns A,B, conditions K="1" and M=null, extra text "and X>0" give
		// "UPDATE T SET A=?,B=? WHERE K = ? AND M IS NULL AND ( X>0)".
		final StringBuffer sql = new StringBuffer(new StringBuffer("UPDATE ").append(tableName).append(" SET ").toString());

		for (int i = 0, size = updColumns.length; i < size; i++) {
			final String separator = i == 0 ? "" : ",";
			sql.append(new StringBuffer(separator).append(updColumns[i]).append("=?").toString());
		}

		sql.append(" WHERE ");

		for (int i = 0, size = condColumns.length; i < size; i++) {
			if (i > 0) {
				sql.append(" AND ");
			}
			// A null condition value becomes IS NULL with no placeholder, which is why bindValues
			// leaves it out.
			if (condValues.get(i) == null) {
				sql.append(new StringBuffer(String.valueOf(condColumns[i])).append(" IS NULL").toString());
			} else {
				sql.append(new StringBuffer(String.valueOf(condColumns[i])).append(" = ?").toString());
			}
		}
		// 附加的where语句
		if (appendWhereStr != null && appendWhereStr.trim().length() > 0) {
			// Always true here, since empty condition lists are rejected above.
			if (condColumns.length > 0) {
				sql.append(" AND ");
			}

			String realAppendStr = appendWhereStr.trim();
			// A leading "and" is cut so that callers may write "AND ..." without producing "AND
			// AND".
			if (StringHelper.startsWithIgnoreCase(realAppendStr, "and")) {
				realAppendStr = realAppendStr.substring(3);
			}
			sql.append("(").append(realAppendStr).append(")");
		}
		return sql.toString();
	}

	// 组装绑定值列表（值为null的条件以IS NULL表示，不绑定）
	private List bindValues(final List updValues, final List condValues) {
		// Update values are copied with their nulls kept, so they bind as nulls; only null
		// condition values are dropped. Example: update ["a", null] and condition ["1", null, "2"]
		// give ["a", null, "1", "2"].
		final List values = new ArrayList(updValues);
		for (final Object value : condValues) {
			if (value != null) {
				values.add(value);
			}
		}
		return values;
	}

	/**
	 * Creates the service by class name through reflection, or as a session EJB when isViaService
	 * is set. methodName is the full signature key built by the callers.
	 */
	private Object invokeService(final boolean isViaService, final String serviceName, final String methodName, final Object[] methodParams) throws CharismaException {
		// 实例化
		Object serviceObj = null;
		if (!isViaService) {
			// 直接实例化
			serviceObj = ReflectHelper.classNewInstance(serviceName);
		} else {
			// 以ejb方式调用
			final EJBUtil ejb = new EJBUtil(this.getAppSession());
			serviceObj = ejb.getSessionEJB(serviceName);
		}

		// A BusiBase service receives this session and, when set, this tranEnv, so it works in the
		// same environment as the caller.
		if (serviceObj instanceof BusiBase) {
			final TranBase tran = (BusiBase) serviceObj;
			tran.setAppSession(this.getAppSession());
			if (this.tranEnv != null) {
				tran.setTranEnv(this.tranEnv);
			}
		}
		// 调用方法
		return ReflectHelper.invokeMethod(serviceObj, methodName, methodParams);
	}

	/**
	 * 按更新类型分别更新
	 */
	private int dispatch(final UpdateStatement updateRequest) throws CharismaException {
		// Types: 1 columns, 2 bean, 3 column batch, 4 bean list. isUseUserBusi switches types 2
		// and 4 to a service call; the column types always update directly.
		int updateNum = 0;
		// 按具体更新类型（直接/服务）采取不同的更新操作
		final int updateType = updateRequest.getUpdType();

		if (updateType == 2) {
			// 更新bean
			if (!updateRequest.isUseUserBusi()) {
				updateNum = this.updateBeanDirect(updateRequest);
			} else {
				updateNum = this.updateBeanService(updateRequest);
			}

		} else if (updateType == 1) {
			// 更新columns
			updateNum = this.updateColumnsDirect(updateRequest);

		} else if (updateType == 4) {
			// 批量更新beans
			if (!updateRequest.isUseUserBusi()) {
				updateNum = this.updateBeanListDirect(updateRequest);
			} else {
				updateNum = this.updateBeanListService(updateRequest);
			}

		} else if (updateType == 3) {
			// 批量更新columns
			updateNum = this.updateColumnsBatchDirect(updateRequest);
		} else {
			throw new CharismaException(1, new StringBuffer("当前方法无法识别的更新类型:").append(String.valueOf(updateType)).toString());
		}

		return updateNum;
	}

	// 以javabean单记/多记录方式理解
	private int updateBeanDirect(final UpdateStatement updateRequest) throws CharismaException {
		// bean carries the new values, origBean the condition, and updColStr names the properties
		// to write.
		final TableBean bean = updateRequest.getUpdDataObj();
		final TableBean condition = updateRequest.getOrigBean();
		final String datePropName = updateRequest.getUpdColStr();

		// 数据项目为空时则不进行更新
		if (datePropName == null || datePropName.equals("")) {
			return 0;
		}

		final String appendWhereStr = updateRequest.getAppendCond();

		final boolean isSingle = updateRequest.isCheckResult();
		final String dbName = updateRequest.getSubSys();

		// Only an extra where condition needs updateBean and its SQLObj; otherwise DBOpUtil does
		// the work.
		if (appendWhereStr != null && appendWhereStr.length() > 0) {
			// 附加where，则使用自解析sql的方式
			return this.updateBean(dbName, bean, condition, datePropName, appendWhereStr, isSingle);
		} else {

			final DBOpUtil dbUtil = this.newDBOpUtil(dbName);
			dbUtil.setTranEnv(this.tranEnv);

			// isSingle uses updateOne; otherwise the bean's key properties are given as the where
			// properties.
			if (isSingle) {
				return dbUtil.updateOne(bean, condition, datePropName);
			} else {
				// 以主键为条件
				return dbUtil.update(bean, condition, datePropName, bean.keyProps());
			}
		}
	}

	// 以javabean单记/多记录方式理解
	private int updateBeanService(final UpdateStatement updateRequest) throws CharismaException {

		final TableBean bean = updateRequest.getUpdDataObj();
		final TableBean condition = updateRequest.getOrigBean();
		final String datePropName = updateRequest.getUpdColStr();

		// 数据项目为空时则不进行更新
		if (datePropName == null || datePropName.length() == 0) {
			return 0;
		}

		final String serviceName = updateRequest.getBusiClass();
		// 方法注册中不含括号部分
		String serviceMethod = updateRequest.getBusiMethod();

		// Drops any parameter part of the registered name, e.g. "save(x)" becomes "save".
		final int startIndex = serviceMethod.indexOf('(');
		if (startIndex >= 0) {
			serviceMethod = serviceMethod.substring(0, startIndex);
		}

		// 完整特征码
		final StringBuffer methodKey = new StringBuffer(serviceMethod);
		methodKey.append("(");
		methodKey.append(bean.getClass().getName());
		methodKey.append(",");
		methodKey.append(condition.getClass().getName());
		methodKey.append(",");
		methodKey.append("java.lang.String)");

		// 服务类型2表示以ejb方式调用
		final boolean isViaService = updateRequest.getBusiClassType() == 2;
		final Object updNum = this.invokeService(isViaService, serviceName, methodKey.toString(), new Object[] { bean, condition, datePropName });
		final int temp = 0;
		int updRecNum;
		try {
			// The result is read through its string form, so a null or non-numeric return gives 0.
			updRecNum = Integer.valueOf(String.valueOf(updNum)).intValue();
		} catch (final Exception e) {
			updRecNum = temp;
		}
		return updRecNum;
	}

	// 以列方式更新
	private int updateColumnsDirect(final UpdateStatement updateRequest) throws CharismaException {
		final String updateColumnsText = updateRequest.getUpdColNames();
		// Update columns come from a comma list; their order must match getUpdColVals.
		final String[] updateColumns = StringHelper.splitStrToArr(updateColumnsText, ",", true, true);
		final String tableName = updateRequest.getTblName();
		// The key columns and key values form the WHERE condition.
		final String[] whereColumns = updateRequest.getPkCols();
		final List<String> whereValues = updateRequest.getPkValues();
		final List<String> updateValues = updateRequest.getUpdColVals();

		// 数据项目为空时则不进行更新
		if (updateValues == null || updateValues.size() == 0) {
			return 0;
		}

		final boolean isSingle = updateRequest.isCheckResult();
		final String appendWhereStr = updateRequest.getAppendCond();
		final String dbName = updateRequest.getSubSys();

		// Only an extra where condition needs updateByColumns; without one DBOpUtil updates
		// directly.
		if (appendWhereStr != null && appendWhereStr.length() > 0) {
			// 附加where，则使用自解析sql的方式
			return this.updateByColumns(dbName, tableName, updateColumns, updateValues, whereColumns, whereValues, appendWhereStr, isSingle);
		} else {

			final DBOpUtil dbUtil = this.newDBOpUtil(dbName);
			dbUtil.setTranEnv(this.tranEnv);

			if (isSingle) {
				return dbUtil.updateOne(tableName, updateColumns, updateValues, whereColumns, whereValues);
			}
			return dbUtil.update(tableName, updateColumns, updateValues, whereColumns, whereValues);
		}

	}

	// 更新beanList
	private int updateBeanListDirect(final UpdateStatement updateRequest) throws CharismaException {
		final String datePropName = updateRequest.getUpdColStr();

		// 数据项目为空时则不进行更新
		if (datePropName == null || datePropName.equals("")) {
			return 0;
		}

		// 无需更新数据为空时则不进行更新
		final List<TableBean> beans = updateRequest.getUpdDataList();

		if (beans == null || beans.size() == 0) {
			return 0;
		}

		final List<TableBean> conditions = updateRequest.getOrigBeans();

		final String dbName = updateRequest.getSubSys();
		final boolean isSingle = updateRequest.isCheckResult();

		final String[] appendWhereStrs = updateRequest.getAppendConds();

		// Any non-empty array of extra conditions sends the whole list through updateBeanBatch.
		if (appendWhereStrs != null && appendWhereStrs.length > 0) {
			// 该更新方式支持附加where条件
			return this.updateBeanBatch(dbName, beans, conditions, datePropName, appendWhereStrs, isSingle);
		} else {
			final DBOpUtil dbUtil = this.newDBOpUtil(dbName);
			dbUtil.setTranEnv(this.tranEnv);
			if (isSingle) {
				return dbUtil.updateOneBatch(beans, conditions, datePropName);
			} else {
				int updNums = 0;
				// Key properties are taken from the first bean and used for every bean, and the
				// per-bean counts are summed.
				final int[] updatedNums = dbUtil.updateBatch(beans, conditions, datePropName, beans.get(0).keyProps());
				for (int i = 0; i < updatedNums.length; i++) {
					updNums = updNums + updatedNums[i];
				}
				return updNums;
			}
		}
	}

	// 以服务方式更新beanList
	private int updateBeanListService(final UpdateStatement updateRequest) throws CharismaException {
		final String datePropName = updateRequest.getUpdColStr();
		// 数据项目为空时则不进行更新
		if (datePropName == null || datePropName.equals("")) {
			return 0;
		}
		// 无需更新数据为空时则不进行更新
		final List<TableBean> beans = updateRequest.getUpdDataList();

		if (beans == null || beans.size() == 0) {
			return 0;
		}

		final List<TableBean> conditions = updateRequest.getOrigBeans();

		final String serviceName = updateRequest.getBusiClass();

		// 方法注册中不含括号部分(需要注意是否含数组描述[])
		String serviceMethod = updateRequest.getBusiMethod();

		final int startIndex = serviceMethod.indexOf('(');
		if (startIndex >= 0) {
			serviceMethod = serviceMethod.substring(0, startIndex);
		}

		// 完整特征码
		final StringBuffer methodKey = new StringBuffer(serviceMethod);
		// The signature is fixed to (List, List, String), whatever the bean classes are.
		methodKey.append("(java.util.List,java.util.List,java.lang.String)");

		// 服务类型2表示以ejb方式调用
		final boolean isViaService = updateRequest.getBusiClassType() == 2;

		final Object updNum = this.invokeService(isViaService, serviceName, methodKey.toString(), new Object[] { beans, conditions, datePropName });
		final int temp = 0;
		int updRecNum;
		try {
			// As for the single bean service, a null or non-numeric result gives 0.
			updRecNum = Integer.valueOf(String.valueOf(updNum)).intValue();
		} catch (final Exception e) {
			updRecNum = temp;
		}
		return updRecNum;

	}

	// 以列方式批量更新
	private int updateColumnsBatchDirect(final UpdateStatement updateRequest) throws CharismaException {
		final String tableName = updateRequest.getTblName();
		final String updColumns = updateRequest.getUpdColNames();

		// An empty column list returns 0 before any values are read.
		if (updColumns.equals("")) {
			return 0;
		}
		final List<String>[] updateValues = updateRequest.getCurLists();

		// Only the first row's value list is checked for being empty.
		if (updateValues.length == 0 || updateValues[0].size() == 0) {
			return 0;
		}

		// 至少存在要更新的值列表，则根据它处理
		final String[] whereColumns = updateRequest.getPkCols();
		// origLists holds one list of condition values per row, matched by index to curLists.
		final List<String>[] whereValues = updateRequest.getOrigLists();

		final String[] updateColumns = StringHelper.splitStrToArr(updColumns, ",", true, true);

		final String dbName = updateRequest.getSubSys();

		// 是否设置appendwhere
		final boolean isSingle = updateRequest.isCheckResult();
		final String[] appendWheres = updateRequest.getAppendConds();

		// Any non-empty array of extra conditions sends the batch through updateBatchByColumns.
		if (appendWheres != null && appendWheres.length > 0) {
			return this.updateBatchByColumns(dbName, tableName, updateColumns, updateValues, whereColumns, whereValues, appendWheres, isSingle);
		}

		final DBOpUtil dbUtil = this.newDBOpUtil(dbName);
		dbUtil.setTranEnv(this.tranEnv);

		if (isSingle) {
			return dbUtil.updateOneBatch(tableName, updateColumns, updateValues, whereColumns, whereValues);
		}
		// Per-row counts are summed into the total returned.
		final int[] updatedNums = dbUtil.updateBatch(tableName, updateColumns, updateValues, whereColumns, whereValues);

		int updNums = 0;
		for (int i = 0; i < updatedNums.length; i++) {
			updNums = updNums + updatedNums[i];
		}
		return updNums;

	}
}
