/*
 * Deletes the records a DeleteRequestBean describes: by primary-key columns or by table beans,
 * singly or in batches, or through a registered business method. execute first checks for
 * follow-up operations. If there are none it calls dispatch directly. Otherwise it opens one
 * transaction, runs the before-delete link operations, the delete and the after-delete operations
 * inside it, and commits or rolls back all of them together. dispatch picks the path by delete
 * type. deleteBeans and deleteColumns open their own transaction when extra where conditions are
 * given.
 */
package charisma;

import charisma.sys.bean.AppSession;
import charisma.sys.bean.BusiBase;
import charisma.sys.common.ReflectHelper;
import charisma.sys.common.StringHelper;
import charisma.sys.db.DBMng;
import charisma.sys.db.DBOpUtil;
import charisma.sys.db.SQLObj;
import charisma.sys.db.TableBean;
import charisma.sys.db.TranBase;
import charisma.sys.exception.CharismaException;
import charisma.sys.util.EJBUtil;

import java.util.Arrays;
import java.util.List;

/**
 * 数据删除类：执行DeleteHandler生成的删除操作信息，后续操作与删除在同一事务中执行。
 */
public class DataDeleter extends BusiBase {
	public DataDeleter(final AppSession appSession) {
		super(appSession);
	}

	/**
	 * 执行删除。
	 * @param delData 删除操作信息
	 * @return 删除的记录数
	 * @throws CharismaException
	 */
	public int execute(final DeleteRequestBean delData) throws CharismaException {
		// 是否为批量删除（类型1:列、2:bean 为非批量）
		final int delType = delData.getDelType();
		// Types 1 and 2 act on one record; 3, 4 and any other type count as batch, which decides
		// whether row links or per-record links apply.
		final boolean isBatch = !(delType == 1 || delType == 2);

		final List allLinks = delData.getAllLinkResults();
		final boolean hasAllLinks = allLinks != null && allLinks.size() > 0;
		final List[] rowLinks = delData.getRowLinkResults();
		final List perLinks = delData.getPerLinkResults();

		// 没有后续操作时直接删除
		if (!hasAllLinks && (isBatch ? rowLinks == null || rowLinks.length == 0 : perLinks == null || perLinks.size() == 0)) {
			// Only the link list that matches the batch mode counts; for example, a type 1 delete
			// with empty allLinks and perLinks deletes at once, whatever rowLinks holds.
			return this.dispatch(delData);
		}

		int rtnCode = 0;
		final String dbName = delData.getSubSys();
		final DBMng tmpTran = new DBMng(this.getAppSession());
		try {
			tmpTran.beginTran();
			tmpTran.connect(this.tranEnv, dbName);

			// 执行删除前的后续操作，失败则全部回滚
			final TranExecutor linkExecutor = new TranExecutor(this.getAppSession());
			// The executor shares tmpTran, so its statements run in the same transaction as the
			// delete.
			linkExecutor.setTranEnv(tmpTran);
			// The order is mirrored around the delete: all-record links, then row or per-record
			// links before it; row or per-record links, then all-record links after it. The last
			// argument selects the before (true) or after (false) operations.
			linkExecutor.execute(dbName, allLinks, true);
			if (isBatch) {
				linkExecutor.executeLists(dbName, rowLinks, true);
			} else {
				linkExecutor.executeList(dbName, perLinks, true);
			}

			// Set after the before-operations and before dispatch, whose helpers pass this.tranEnv
			// on, so the delete also runs in tmpTran.
			this.setTranEnv(tmpTran);
			rtnCode = this.dispatch(delData);

			if (isBatch) {
				linkExecutor.executeLists(dbName, rowLinks, false);
			} else {
				linkExecutor.executeList(dbName, perLinks, false);
			}
			linkExecutor.execute(dbName, allLinks, false);

			tmpTran.commitTran();
		} catch (final Exception e) {
			// Any failure rolls back the links and the delete together; exceptions that are not
			// CharismaException are wrapped with code 1 and an empty message.
			tmpTran.rollbackTran();
			if (e instanceof CharismaException) {
				throw (CharismaException) e;
			}
			throw new CharismaException(1, "", e);
		} finally {
			// disConnect runs on every path, after either commit or rollback.
			tmpTran.disConnect();
		}
		return rtnCode;
	}

	/**
	 * 按删除类型分别删除
	 */
	private int dispatch(final DeleteRequestBean delData) throws CharismaException {
		final int delType = delData.getDelType();
		// Types 2 and 4 delete table beans, and types 1 and 3 delete by primary-key values; an
		// unknown type fails with code 1. The bean paths go through invokeService when
		// isUseUserBusi is set.
		if (delType == 2) {
			// 删除bean
			final TableBean bean = delData.getDelDataObj();
			if (delData.isUseUserBusi()) {
				return this.invokeService(delData, bean.getClass().getName(), bean);
			}
			return this.deleteBeans(delData, new TableBean[] { bean }, new String[] { delData.getAppendCond() });
		} else if (delType == 1) {
			// 删除columns
			return this.deleteColumns(delData, new List[] { delData.getPkValues() }, new String[] { delData.getAppendCond() });
		} else if (delType == 4) {
			// 批量删除beans
			final List beans = delData.getDelDataList();
			// An empty batch deletes nothing and returns 0 without touching the database.
			if (beans == null || beans.size() == 0) {
				return 0;
			}
			if (delData.isUseUserBusi()) {
				// The service method is looked up with a java.util.List parameter for batches and
				// with the bean's own class name for single deletes.
				return this.invokeService(delData, "java.util.List", beans);
			}
			return this.deleteBeans(delData, (TableBean[]) beans.toArray(new TableBean[beans.size()]), delData.getAppendConds());
		} else if (delType == 3) {
			// 批量删除columns
			final List[] valueLists = delData.getPkValueLists();
			if (valueLists == null || valueLists.length == 0) {
				return 0;
			}
			return this.deleteColumns(delData, valueLists, delData.getAppendConds());
		}
		throw new CharismaException(1, new StringBuffer("当前方法无法识别的删除类型:").append(String.valueOf(delType)).toString());
	}

	/**
	 * 以主键属性为条件删除bean，appendConds为null或对应项为空时不加附加条件。
	 */
	private int deleteBeans(final DeleteRequestBean delData, final TableBean[] beans, final String[] appendConds) throws CharismaException {
		// isCheckResult turns on the one-record-per-condition check: it selects the deleteOne
		// calls below, and in the conditioned path it throws when a single condition removes more
		// than one row.
		final boolean isSingle = delData.isCheckResult();
		if (!hasAppendCond(appendConds)) {
			final DBOpUtil dbUtil = this.newDBOpUtil(delData.getSubSys());
			dbUtil.setTranEnv(this.tranEnv);
			if (beans.length == 1) {
				if (isSingle) {
					return dbUtil.deleteOne(beans[0]);
				}
				return dbUtil.delete(beans[0], beans[0].keyProps());
			}
			if (isSingle) {
				return dbUtil.deleteOneBatch(Arrays.asList(beans));
			}
			// deleteBatch returns one count per bean, keyed by the first bean's key properties;
			// the counts are summed, so {1, 0, 2} gives 3.
			final int[] delNums = dbUtil.deleteBatch(Arrays.asList(beans), beans[0].keyProps());
			int delNum = 0;
			for (int i = 0; i < delNums.length; i++) {
				delNum += delNums[i];
			}
			return delNum;
		}

		// With extra conditions, each bean becomes its own delete built from its key properties
		// plus appendConds[i], all inside tran, so a failed check undoes every earlier delete in
		// the loop.
		final DBMng tran = new DBMng(this.getAppSession());
		int delNum = 0;
		try {
			tran.beginTran();
			tran.connect(this.tranEnv, delData.getSubSys());
			for (int i = 0; i < beans.length; i++) {
				final SQLObj sqlObj = new SQLObj(beans[i]);
				sqlObj.addWhereProps(beans[i].keyProps());
				sqlObj.setAppendWhere(appendConds[i]);
				final int num = tran.delete(sqlObj);
				if (isSingle && num > 1) {
					throw new CharismaException(1, "给定的某(几)组条件造成的删除记录数>1，所有删除已回复!");
				}
				delNum += num;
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
		return delNum;
	}

	/**
	 * 以主键列为条件删除，每组条件值对应一条记录。
	 */
	private int deleteColumns(final DeleteRequestBean delData, final List[] valueLists, final String[] appendConds) throws CharismaException {
		final String tableName = delData.getTblName();
		final String[] pkCols = delData.getPkCols();
		// Without primary-key columns the delete would have no condition, so it is refused with
		// code 5 before any statement runs.
		if (pkCols == null || pkCols.length == 0) {
			throw new CharismaException(5, new StringBuffer("为了安全，数据表").append(tableName).append("不允许删除所有记录,必须设定条件!").toString());
		}
		final boolean isSingle = delData.isCheckResult();
		if (!hasAppendCond(appendConds)) {
			final DBOpUtil dbUtil = this.newDBOpUtil(delData.getSubSys());
			dbUtil.setTranEnv(this.tranEnv);
			if (valueLists.length == 1) {
				if (isSingle) {
					return dbUtil.deleteOne(tableName, pkCols, valueLists[0]);
				}
				return dbUtil.delete(tableName, pkCols, valueLists[0]);
			}
			if (isSingle) {
				return dbUtil.deleteOneBatch(tableName, pkCols, valueLists);
			}
			final int[] delNums = dbUtil.deleteBatch(tableName, pkCols, valueLists);
			int delNum = 0;
			for (int i = 0; i < delNums.length; i++) {
				delNum += delNums[i];
			}
			return delNum;
		}

		final DBMng tran = new DBMng(this.getAppSession());
		int delNum = 0;
		try {
			tran.beginTran();
			tran.connect(this.tranEnv, delData.getSubSys());
			for (int i = 0; i < valueLists.length; i++) {
				// The values in valueLists[i] are bound as parameters, in the same order as
				// pkCols.
				final String sql = this.buildDeleteSql(tableName, pkCols, valueLists[i], appendConds[i]);
				final int num = tran.executeUpdate(sql, valueLists[i]);
				if (isSingle && num > 1) {
					throw new CharismaException(5, "给定的某(组)条件对应的删除记录数>1，所有删除已回复!");
				}
				delNum += num;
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
		return delNum;
	}

	private boolean hasAppendCond(final String[] appendConds) {
		if (appendConds == null) {
			return false;
		}
		for (int i = 0; i < appendConds.length; i++) {
			// One non-blank entry is enough to send the whole request down the per-record
			// statement path.
			if (appendConds[i] != null && appendConds[i].trim().length() > 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 生成删除语句，条件值以参数给出
	 */
	private String buildDeleteSql(final String tableName, final String[] condColumns, final List condValues, final String appendWhereStr) throws CharismaException {
		// The column and value counts must match, because each column gets exactly one
		// placeholder.
		if (condColumns.length != condValues.size()) {
			throw new CharismaException(5, new StringBuffer("删除").append(tableName).append("时，条件列与给定条件值数目不等！").toString());
		}
		final StringBuffer sql = new StringBuffer("DELETE FROM ").append(tableName).append(" WHERE ");
		for (int i = 0; i < condColumns.length; i++) {
			if (i > 0) {
				sql.append(" AND ");
			}
			if (condValues.get(i) == null) {
				sql.append(condColumns[i]).append(" IS ?");
			} else {
				sql.append(condColumns[i]).append(" = ?");
			}
		}
		if (appendWhereStr != null && appendWhereStr.trim().length() > 0) {
			String realAppendStr = appendWhereStr.trim();
			// A leading "and" is dropped so the condition can be wrapped; for example, "and flag =
			// 1" yields "... AND ( flag = 1)".
			if (StringHelper.startsWithIgnoreCase(realAppendStr, "and")) {
				realAppendStr = realAppendStr.substring(3);
			}
			sql.append(" AND (").append(realAppendStr).append(")");
		}
		return sql.toString();
	}

	/**
	 * 以业务方法删除，方法的参数为数据对象(或列表)，返回值作为删除记录数。
	 */
	private int invokeService(final DeleteRequestBean delData, final String paramType, final Object param) throws CharismaException {
		// 方法注册中不含括号部分
		String serviceMethod = delData.getBusiMethod();
		// Only the name before "(" is kept, and the parameter type is then appended; "remove(x)"
		// with a list argument becomes "remove(java.util.List)".
		final int startIndex = serviceMethod.indexOf('(');
		if (startIndex >= 0) {
			serviceMethod = serviceMethod.substring(0, startIndex);
		}
		final String methodKey = new StringBuffer(serviceMethod).append("(").append(paramType).append(")").toString();

		Object serviceObj = null;
		// 服务类型2表示以ejb方式调用
		if (delData.getBusiClassType() != 2) {
			serviceObj = ReflectHelper.classNewInstance(delData.getBusiClass());
		} else {
			serviceObj = new EJBUtil(this.getAppSession()).getSessionEJB(delData.getBusiClass());
		}
		// A BusiBase service receives this session and, when one is set, this object's transaction
		// environment before the method is invoked.
		if (serviceObj instanceof BusiBase) {
			final TranBase tran = (BusiBase) serviceObj;
			tran.setAppSession(this.getAppSession());
			if (this.tranEnv != null) {
				tran.setTranEnv(this.tranEnv);
			}
		}
		final Object delNum = ReflectHelper.invokeMethod(serviceObj, methodKey, new Object[] { param });
		try {
			// The method's return value is read in its text form; anything that does not parse as
			// an integer, including null, counts as 0 deleted.
			return Integer.valueOf(String.valueOf(delNum)).intValue();
		} catch (final Exception e) {
			return 0;
		}
	}
}
