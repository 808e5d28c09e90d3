/*
 * Runs the configured expression operations of an insert, update or delete definition that belong
 * to one execution position. Each entry is one of three bean types, and the position, condition
 * and content are read from whichever it is. The condition and then the content are evaluated
 * through SubmitExpEvaluator. Content results are discarded, so an operation has an effect only
 * through that evaluation.
 */
package charisma;

import charisma.dbop.tblbean.delete.ST_DELEXPOP;
import charisma.dbop.tblbean.insert.ST_INSEXPOP;
import charisma.dbop.tblbean.update.ST_UPDEXPOP;
import charisma.sys.bean.AppSession;
import charisma.sys.common.ExpressHelper;
import charisma.sys.exception.CharismaException;
import charisma.web.dbop.exp.SubmitExpParams;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * 执行新增/更新/删除定义中的表达式操作(ST_INSEXPOP/ST_UPDEXPOP/ST_DELEXPOP)。
 * 执行位置：1-每条记录处理前 2-全部记录处理前 3-处理后。
 */
public class ExpOpExecutor {

	private ExpOpExecutor() {
	}

	/**
	 * 按EXECNO顺序执行列表中执行位置为execPos的表达式操作；
	 * 执行条件(EXECCND)非空且计算结果不为真时跳过该操作。
	 * @param request HttpServletRequest
	 * @param params 提交表达式参数
	 * @param expOps 表达式操作列表
	 * @param execPos 执行位置
	 * @param session AppSession
	 * @throws CharismaException
	 */
	public static void runOps(HttpServletRequest request,
			SubmitExpParams params, List expOps, int execPos, AppSession session)
			throws CharismaException {
		// A null list does nothing.
		if (expOps == null)
			return;
		// Entries run in list order; no sorting happens here.
		for (int i = 0, size = expOps.size(); i < size; i++) {
			Object op = expOps.get(i);
			Integer pos = null;
			String cnd = null;
			String cont = null;
			if (op instanceof ST_UPDEXPOP) {
				ST_UPDEXPOP expOp = (ST_UPDEXPOP) op;
				pos = expOp.EXECPOS;
				cnd = expOp.EXECCND;
				cont = expOp.EXPCONT;
			} else if (op instanceof ST_INSEXPOP) {
				ST_INSEXPOP expOp = (ST_INSEXPOP) op;
				pos = expOp.EXECPOS;
				cnd = expOp.EXECCND;
				cont = expOp.EXPCONT;
			} else if (op instanceof ST_DELEXPOP) {
				ST_DELEXPOP expOp = (ST_DELEXPOP) op;
				pos = expOp.EXECPOS;
				cnd = expOp.EXECCND;
				cont = expOp.EXPCONT;
			} else {
				// An unrecognized entry aborts the whole run, so no later entry is executed.
				throw new CharismaException(1, "无法识别的表达式操作定义:" + op);
			}
			// An entry with no position never runs.
			if (pos == null || pos.intValue() != execPos)
				continue;
			if (cnd != null && cnd.trim().length() > 0) {
				Object cndValue = SubmitExpEvaluator.evaluateExpr(request, cnd,
						params, session);
				// The condition value is turned into a string with String.valueOf, so a null value
				// becomes "null" before isTrue judges it.
				if (!ExpressHelper.isTrue(String.valueOf(cndValue)))
					continue;
			}
			// Blank content is skipped, even after its condition has been evaluated.
			if (cont != null && cont.trim().length() > 0) {
				SubmitExpEvaluator.evaluateExpr(request, cont, params, session);
			}
		}
	}
}
