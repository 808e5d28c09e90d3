/*
 * Runs a combined data maintenance request from a DbOpContext. When the resource names both a
 * business class and a method, the whole context is turned into DBOpDatas and handed to that
 * method, and its return value becomes the record count. Otherwise each sub request is sent by
 * type to DataInserter, DataUpdater or DataDeleter. All of these share one DBMng, so they commit
 * or roll back together, and their record counts are summed.
 */
package charisma;

import charisma.dbop.bean.DBOpDatas;
import charisma.dbop.tblbean.mdbop.ST_MDBOPRES;
import charisma.sys.bean.AppSession;
import charisma.sys.bean.BusiBase;
import charisma.sys.common.ReflectHelper;
import charisma.sys.db.DBMng;
import charisma.sys.db.TranBase;
import charisma.sys.exception.CharismaException;
import charisma.sys.util.EJBUtil;
import charisma.web.dbop.data.MDBOpInfo;

import java.util.List;

/**
 * 组合数据维护执行类：指定了业务方法时，把各子资源的数据组合为DBOpDatas交业务方法处理；
 * 否则按子资源顺序在同一事务中执行各新增/更新/删除操作。
 */
public class MDBOpExecutor extends BusiBase {
	public MDBOpExecutor(final AppSession appSession) {
		super(appSession);
	}

	/**
	 * 执行组合数据维护。
	 * @param dbOpContext 组合数据维护数据
	 * @return 操作的记录数
	 * @throws CharismaException
	 */
	public int execute(final DbOpContext dbOpContext) throws CharismaException {
		final MDBOpInfo opInfo = dbOpContext.getOpInfo();
		final ST_MDBOPRES mdbOpRes = opInfo.getMDBOpRes();

		// Both BUSICLASS and BUSIMETHOD must be non-blank after trimming; if either is missing or
		// blank, the built-in per-request path runs instead.
		if (mdbOpRes.BUSICLASS != null && mdbOpRes.BUSICLASS.trim().length() > 0 && mdbOpRes.BUSIMETHOD != null
				&& mdbOpRes.BUSIMETHOD.trim().length() > 0) {
			return this.invokeService(mdbOpRes, DBOpDatasFactory.build(dbOpContext));
		}

		final List subDataList = dbOpContext.getSubDataList();
		int rtnCode = 0;
		// A fresh DBMng is used rather than this.tranEnv, so this method opens, commits and closes
		// its own transaction.
		final DBMng tmpTran = new DBMng(this.getAppSession());
		try {
			// The transaction is begun before connecting, and the connection uses the subsystem of
			// the combined resource, not that of each sub request.
			tmpTran.beginTran();
			tmpTran.connect(this.tranEnv, opInfo.getSubSys());
			for (int i = 0, size = subDataList.size(); i < size; i++) {
				final Object subData = subDataList.get(i);
				if (subData instanceof InsertOperationInfo) {
					final DataInserter executor = new DataInserter(this.getAppSession());
					// Each executor gets the shared DBMng, so its work joins this transaction
					// instead of opening its own.
					executor.setTranEnv(tmpTran);
					rtnCode += executor.execute((InsertOperationInfo) subData);
				} else if (subData instanceof UpdateStatement) {
					final DataUpdater executor = new DataUpdater(this.getAppSession());
					executor.setTranEnv(tmpTran);
					rtnCode += executor.execute((UpdateStatement) subData);
				} else if (subData instanceof DeleteRequestBean) {
					final DataDeleter executor = new DataDeleter(this.getAppSession());
					executor.setTranEnv(tmpTran);
					rtnCode += executor.execute((DeleteRequestBean) subData);
				} else {
					// An unsupported entry stops the whole request, and the catch below then rolls
					// back whatever the earlier entries did.
					throw new CharismaException(7, "组合数据维护只支持新增、更新与删除操作！");
				}
			}
			tmpTran.commitTran();
		} catch (final Exception e) {
			// A CharismaException is rethrown unchanged; any other exception is wrapped with code
			// 1.
			tmpTran.rollbackTran();
			if (e instanceof CharismaException) {
				throw (CharismaException) e;
			}
			throw new CharismaException(1, "", e);
		} finally {
			// Runs after the commit or rollback, whether the loop succeeded or not.
			tmpTran.disConnect();
		}
		return rtnCode;
	}

	/**
	 * 以业务方法处理，方法的参数为DBOpDatas，返回值作为操作记录数。
	 */
	private int invokeService(final ST_MDBOPRES mdbOpRes, final DBOpDatas datas) throws CharismaException {
		if (mdbOpRes.BUSICLASSTYPE == null) {
			throw new CharismaException(7, "组合数据维护资源" + mdbOpRes.SUBSYS + "." + mdbOpRes.MDBOPID + "中，必须指定业务类性质(BUSICLASSTYPE)!");
		}
		// 方法注册中不含括号部分
		String serviceMethod = mdbOpRes.BUSIMETHOD.trim();
		final int startIndex = serviceMethod.indexOf('(');
		if (startIndex >= 0) {
			serviceMethod = serviceMethod.substring(0, startIndex);
		}
		final String methodKey = serviceMethod + "(charisma.dbop.bean.DBOpDatas)";

		Object serviceObj = null;
		// 服务类型2表示以ejb方式调用
		if (mdbOpRes.BUSICLASSTYPE.intValue() != 2) {
			serviceObj = ReflectHelper.classNewInstance(mdbOpRes.BUSICLASS.trim());
		} else {
			serviceObj = new EJBUtil(this.getAppSession()).getSessionEJB(mdbOpRes.BUSICLASS.trim());
		}
		// A BusiBase service receives this session, and this executor's transaction when one is
		// set, so its database work can join that transaction.
		if (serviceObj instanceof BusiBase) {
			final TranBase tran = (BusiBase) serviceObj;
			tran.setAppSession(this.getAppSession());
			if (this.tranEnv != null) {
				tran.setTranEnv(this.tranEnv);
			}
		}
		final Object opNum = ReflectHelper.invokeMethod(serviceObj, methodKey, new Object[] { datas });
		try {
			// The result goes through its string form. Integer 5 gives 5, while null ("null"),
			// "5.0" or any other non-integer text gives 0.
			return Integer.valueOf(String.valueOf(opNum)).intValue();
		} catch (final Exception e) {
			return 0;
		}
	}
}
