/*
 * Inserts the data described by an InsertOperationInfo, picking by insert type among a single
 * bean, a single column set, a batch of beans or a batch of column rows. Each insert goes either
 * through the database helper or through a registered business method called by reflection. When
 * follow-up operations exist, execute opens its own transaction on the subsystem database and runs
 * the before-insert follow-ups, the insert and then the after-insert follow-ups in mirrored order.
 * It commits at the end and rolls all of it back on any failure. Without follow-ups, dispatch runs
 * on whatever tranEnv is already set.
 */
package charisma;

import charisma.sys.bean.AppSession;
import charisma.sys.bean.BusiBase;
import charisma.sys.common.ReflectHelper;
import charisma.sys.db.DBMng;
import charisma.sys.db.DBOpUtil;
import charisma.sys.db.TableBean;
import charisma.sys.db.TranBase;
import charisma.sys.exception.CharismaException;
import charisma.sys.util.EJBUtil;

import java.util.List;

/**
 * 数据新增类：执行InsertHandler生成的新增操作信息，后续操作与新增在同一事务中执行。
 */
public class DataInserter extends BusiBase {
	public DataInserter(final AppSession appSession) {
		super(appSession);
	}

	/**
	 * 执行新增。
	 * @param insData 新增操作信息
	 * @return 新增的记录数
	 * @throws CharismaException
	 */
	public int execute(final InsertOperationInfo insData) throws CharismaException {
		// 是否为批量新增（类型1:列、2:bean 为非批量）
		final int insType = insData.getInsType();
		// Only types 1 and 2 are single inserts; 3, 4 and any unknown value count as batch, so the
		// per-row link lists are used and an unknown type still reaches dispatch, which throws.
		final boolean isBatch = !(insType == 1 || insType == 2);

		final List allLinks = insData.getAllLinkResults();
		final boolean hasAllLinks = allLinks != null && allLinks.size() > 0;
		final List[] rowLinks = insData.getRowLinkResults();
		final List perLinks = insData.getPerLinkResults();

		// 没有后续操作时直接新增
		if (!hasAllLinks && (isBatch ? rowLinks == null || rowLinks.length == 0 : perLinks == null || perLinks.size() == 0)) {
			return this.dispatch(insData);
		}

		int rtnCode = 0;
		final String dbName = insData.getSubSys();
		// This DBMng is created and owned here, and the finally block always disconnects it
		// whether the commit or the rollback ran.
		final DBMng tmpTran = new DBMng(this.getAppSession());
		try {
			tmpTran.beginTran();
			tmpTran.connect(this.tranEnv, dbName);

			// 执行新增前的后续操作，失败则全部回滚
			final TranExecutor linkExecutor = new TranExecutor(this.getAppSession());
			linkExecutor.setTranEnv(tmpTran);
			// The true calls run before the insert and the false calls after it, nesting as
			// all-record before, per-row before, insert, per-row after, all-record after.
			linkExecutor.execute(dbName, allLinks, true);
			if (isBatch) {
				linkExecutor.executeLists(dbName, rowLinks, true);
			} else {
				linkExecutor.executeList(dbName, perLinks, true);
			}

			// dispatch reads this.tranEnv, so it must point at the open transaction here or the
			// insert would not share the commit and rollback.
			this.setTranEnv(tmpTran);
			rtnCode = this.dispatch(insData);

			if (isBatch) {
				linkExecutor.executeLists(dbName, rowLinks, false);
			} else {
				linkExecutor.executeList(dbName, perLinks, false);
			}
			linkExecutor.execute(dbName, allLinks, false);

			tmpTran.commitTran();
		} catch (final Exception e) {
			// Any failure from a follow-up or the insert undoes everything; exceptions other than
			// CharismaException are wrapped with type 1.
			tmpTran.rollbackTran();
			if (e instanceof CharismaException) {
				throw (CharismaException) e;
			}
			throw new CharismaException(1, "", e);
		} finally {
			tmpTran.disConnect();
		}
		return rtnCode;
	}

	/**
	 * 按新增类型分别新增
	 */
	private int dispatch(final InsertOperationInfo insData) throws CharismaException {
		final int insType = insData.getInsType();
		// The helper takes this.tranEnv, which is the temporary transaction when execute opened
		// one.
		final DBOpUtil dbUtil = this.newDBOpUtil(insData.getSubSys());
		dbUtil.setTranEnv(this.tranEnv);

		if (insType == 2) {
			// 新增bean
			final TableBean bean = insData.getInsDataObj();
			if (!insData.isUseUserBusi()) {
				return dbUtil.insert(bean);
			}
			// The bean's runtime class name becomes the parameter type in the method key, so the
			// service method must declare exactly that class.
			return this.invokeService(insData, bean.getClass().getName(), bean);
		} else if (insType == 1) {
			// 新增columns
			final String[] colNames = insData.getColNames();
			// An empty column list returns 0 without touching the database.
			if (colNames == null || colNames.length == 0) {
				return 0;
			}
			return dbUtil.insert(insData.getTblName(), colNames, insData.getColValues());
		} else if (insType == 4) {
			// 批量新增beans
			final List beans = insData.getInsDataList();
			if (beans == null || beans.size() == 0) {
				return 0;
			}
			if (!insData.isUseUserBusi()) {
				return dbUtil.insertBatch(beans);
			}
			// Batch beans are passed as one argument, so the service method must declare a
			// java.util.List parameter.
			return this.invokeService(insData, "java.util.List", beans);
		} else if (insType == 3) {
			// 批量新增columns
			final List[] valueLists = insData.getColValueLists();
			final String[] colNames = insData.getColNames();
			if (valueLists == null || valueLists.length == 0 || colNames == null || colNames.length == 0) {
				return 0;
			}
			return dbUtil.insertBatch(insData.getTblName(), colNames, valueLists);
		}
		// Types outside 1 to 4 are rejected with the type number in the message.
		throw new CharismaException(1, new StringBuffer("当前方法无法识别的新增类型:").append(String.valueOf(insType)).toString());
	}

	/**
	 * 以业务方法新增，方法的参数为数据对象(或列表)，返回值作为新增记录数。
	 */
	private int invokeService(final InsertOperationInfo insData, final String paramType, final Object param) throws CharismaException {
		// 方法注册中不含括号部分
		String serviceMethod = insData.getBusiMethod();
		// Anything from the first "(" on is dropped and replaced by the actual parameter type,
		// e.g. "saveAll(x)" with a list becomes "saveAll(java.util.List)".
		final int startIndex = serviceMethod.indexOf('(');
		if (startIndex >= 0) {
			serviceMethod = serviceMethod.substring(0, startIndex);
		}
		final String methodKey = new StringBuffer(serviceMethod).append("(").append(paramType).append(")").toString();

		Object serviceObj = null;
		// 服务类型2表示以ejb方式调用
		if (insData.getBusiClassType() != 2) {
			serviceObj = ReflectHelper.classNewInstance(insData.getBusiClass());
		} else {
			serviceObj = new EJBUtil(this.getAppSession()).getSessionEJB(insData.getBusiClass());
		}
		// A BusiBase service gets this session and, when set, this transaction, so its writes
		// commit or roll back with the follow-ups.
		if (serviceObj instanceof BusiBase) {
			final TranBase tran = (BusiBase) serviceObj;
			tran.setAppSession(this.getAppSession());
			if (this.tranEnv != null) {
				tran.setTranEnv(this.tranEnv);
			}
		}
		final Object insNum = ReflectHelper.invokeMethod(serviceObj, methodKey, new Object[] { param });
		try {
			// The result goes through its string form: Integer 5 gives 5, while null gives "null"
			// and any non-integer result gives 0.
			return Integer.valueOf(String.valueOf(insNum)).intValue();
		} catch (final Exception e) {
			return 0;
		}
	}
}
