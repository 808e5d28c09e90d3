package charisma;

import charisma.sys.bean.AppSession;
import charisma.sys.bean.BusiBase;
import charisma.sys.common.ReflectHelper;
import charisma.sys.db.DBMng;
import charisma.sys.db.TranBase;
import charisma.sys.exception.CharismaException;
import charisma.sys.util.EJBUtil;

import java.util.List;

public class TranExecutor extends BusiBase {

	public TranExecutor(AppSession session) {
		super(session);
	}

	/**
	 * Runs the item on a DBMng of its own, connected with item.getSubsys() and always disconnected
	 * afterwards, not on the caller's dbMng.
	 */
	private void executeItem(LinkOp item) throws CharismaException {
		DBMng dbMng = new DBMng(getAppSession());
		try {
			dbMng.connect(this.tranEnv, item.getSubsys());
			executeItem(dbMng, item);
		} finally {
			dbMng.disConnect();
		}
	}

	/**
	 * Dispatches on item.getScriptType(). Type 1 runs each SQL as an update and type 2 runs each as a
	 * procedure. Type 3 invokes only the first entry as a Java method. Any other type does
	 * nothing. argLists must have an entry for every index of sqls.
	 */
	private void executeItem(DBMng dbMng, LinkOp item)
			throws CharismaException {
		int type = item.getScriptType();
		String sqls[] = item.getScripts();
		List argLists[] = item.getParams();
		if (type == 1) {
			for (int i = 0; i < sqls.length; i++)
				dbMng.executeUpdate(sqls[i], argLists[i]);
		} else if (type == 2) {
			for (int i = 0; i < sqls.length; i++) {
				String nSql = sqls[i];
				// Statements that already contain "{" go to executeProcedure unchanged. Others are
				// first turned into a JDBC procedure call, and the metadata connection is always
				// closed afterwards, even on failure.
				if (nSql.indexOf("{") == -1) {
					DBMetaReader trans = new DBMetaReader();
					try {
						trans.open(item.getSubsys());
						nSql = trans.toProcCall(sqls[i]);
					} finally {
						trans.close();
					}
				}
				dbMng.executeProcedure(nSql, argLists[i]);
			}
		} else if (type == 3) {
			// Entries after index 0 are ignored for type 3.
			invokeJava(dbMng, false, sqls[0], argLists[0]);
		}
	}

	// strExp 格式: 包名.类名.方法名(参数列表)
	private Object invokeJava(DBMng dbMng, boolean useEjb, String strExp, List params)
			throws CharismaException {
		int idx1 = strExp.indexOf("(");
		if (idx1 == -1)
			throw new CharismaException(7,
					"关联操作中给定的JAVA方法" + strExp
							+ "错，找不到括号!应该是包名.类名.方法名(参数列表)!");
		// The dot is searched only before "(", so dots inside the argument list never split the
		// class name. For "pkg.Cls.run(a.b)", the class is "pkg.Cls" and javaMethod is "run(a.b)",
		// parentheses included.
		int idx2 = strExp.substring(0, idx1).lastIndexOf(".");
		if (idx2 == -1)
			throw new CharismaException(7,
					"关联操作中给定的JAVA方法" + strExp
							+ "错，应该是包名.类名.方法名(参数列表)!");
		String javaClass = strExp.substring(0, idx2).trim();
		String javaMethod = strExp.substring(idx2 + 1);
		Object classObj = null;
		if (!useEjb)
			classObj = ReflectHelper.classNewInstance(javaClass);
		else
			classObj = new EJBUtil(getAppSession()).getSessionEJB(javaClass);
		// BusiBase instances get this session and the caller's dbMng, so the invoked method works
		// on the same DBMng.
		if (classObj instanceof BusiBase) {
			TranBase tranBase = (BusiBase) classObj;
			tranBase.setAppSession(getAppSession());
			tranBase.setTranEnv(dbMng);
		}
		// params must not be null.
		return ReflectHelper.invokeMethod(classObj, javaMethod, params
				.toArray());
	}

	public void execute(String tranEnv, List items, boolean before)
			throws CharismaException {
		executeList(tranEnv, items, before);
	}

	/**
	 * Runs every matching item of all lists under one beginTran/commitTran. tranEnv and each list
	 * must be non-null.
	 */
	public void executeLists(String tranEnv, List[] itemLists, boolean before)
			throws CharismaException {
		if (itemLists == null || itemLists.length == 0)
			return;
		DBMng dbMng = new DBMng(getAppSession());
		try {
			int cnt = 0;
			boolean conned = false;
			dbMng.beginTran();
			for (int i = 0; i < itemLists.length; i++) {
				cnt = itemLists[i].size();
				for (int j = 0; j < cnt; j++) {
					LinkOp item = (LinkOp) itemLists[i].get(j);
					// An item runs only when before is true and getExecPos() is 1, or when before is
					// false and getExecPos() is 2. Everything else is skipped.
					if ((!before || item.getExecPos() != 1)
							&& (before || item.getExecPos() != 2))
						continue;
					// 首个需执行的项出现时才建立连接
					if (!conned) {
						// The tranEnv parameter shadows the inherited field; this.tranEnv is the
						// field. If no item matches, the transaction is committed without ever
						// connecting.
						dbMng.connect(this.tranEnv, tranEnv);
						this.setTranEnv(dbMng);
						conned = true;
					}
					// Only items whose getSubsys() equals tranEnv share dbMng. The rest go through
					// executeItem(item) with their own DBMng.
					if (tranEnv.equals(item.getSubsys())) {
						executeItem(dbMng, item);
					} else {
						executeItem(item);
					}
				}
			}
			dbMng.commitTran();
		} catch (Exception ex) {
			// The transaction is rolled back before rethrowing. Non-CharismaException errors are
			// wrapped with code 1, and the connection is always released.
			dbMng.rollbackTran();
			if (ex instanceof CharismaException) {
				throw (CharismaException) ex;
			} else {
				throw new CharismaException(1, "", ex);
			}
		} finally {
			dbMng.disConnect();
		}
	}

	public void executeList(String tranEnv, List items, boolean before)
			throws CharismaException {
		if (items == null || items.size() == 0)
			return;
		// A pre-scan finds the first matching item, so no DBMng is created when nothing matches.
		// It matches types 1 or 3 when before is true, and 2 or 4 otherwise.
		int idx = -1;
		int cnt = items.size();
		for (int i = 0; i < cnt; i++) {
			int type = ((LinkOp) items.get(i)).getExecPos();
			if ((before && (type == 1 || type == 3))
					|| (!before && (type == 2 || type == 4))) {
				idx = i;
				break;
			}
		}
		if (idx == -1)
			return;
		DBMng dbMng = new DBMng(getAppSession());
		try {
			dbMng.beginTran();
			dbMng.connect(this.tranEnv, tranEnv);
			this.setTranEnv(dbMng);
			cnt = items.size();
			// The loop starts at idx because every earlier item is already known not to match.
			for (int i = idx; i < cnt; i++) {
				LinkOp item = (LinkOp) items.get(i);
				int type = item.getExecPos();
				if ((before && (type == 1 || type == 3))
						|| (!before && (type == 2 || type == 4))) {
					if (tranEnv.equals(item.getSubsys())) {
						executeItem(dbMng, item);
					} else {
						executeItem(item);
					}
				}
			}
			dbMng.commitTran();
		} catch (Exception ex) {
			dbMng.rollbackTran();
			if (ex instanceof CharismaException) {
				throw (CharismaException) ex;
			} else {
				throw new CharismaException(1, "", ex);
			}
		} finally {
			dbMng.disConnect();
		}
	}
}
