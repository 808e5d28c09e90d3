/*
 * Runs an action defined in tables. perform loads the definition and walks the control levels in
 * order; each level runs its before-checks, its conditional query models and its after-checks,
 * then picks a result, and the first level that yields a result ends the action. An instance holds
 * only the subsystem and action identifiers, and the definition is loaded again on every perform
 * call. Every condition, parameter and text is evaluated through WebExpUtil with the current
 * request, so models pass data to later expressions through request attributes.
 */
package charisma.web.mvc;

import charisma.MvcActionDef;
import charisma.MvcActionLoader;
import charisma.mvc.tblbean.ST_MVCCHECK;
import charisma.mvc.tblbean.ST_MVCEXPOP;
import charisma.mvc.tblbean.ST_MVCMODEL;
import charisma.mvc.tblbean.ST_MVCOPCTRL;
import charisma.mvc.tblbean.ST_MVCRST;
import charisma.sys.bean.AppSession;
import charisma.sys.common.ExpressHelper;
import charisma.sys.common.StringHelper;
import charisma.sys.db.DBOpUtil;
import charisma.sys.exception.CharismaException;
import charisma.web.exp.WebExpUtil;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 由MVC资源表驱动的Action，ST_MVCACTION.ACTCLASS为charisma.web.mvc.DefaultAction时使用。
 * <p>
 * 按CTRLNO的顺序执行各控制级别（ST_MVCOPCTRL），每个控制级别依次：
 * 执行前检查（ST_MVCCHECK.EXECPOS为0或空），执行条件成立的模型（ST_MVCMODEL），
 * 执行后检查（EXECPOS为1），最后按EXECNO找第一个返回条件成立的结果（ST_MVCRST）。
 * 找到结果时动作结束，结果的URLPATHID和RETURNMSG成为ActionResult的urlPathID和actMessage；
 * 所有控制级别都没有结果时返回空的ActionResult，由MainServlet取动作定义的URL。
 * </p>
 * <p>
 * 检查表达式的值不为真时，以ERRINFO为信息抛出CharismaException(CLIENT_ERR)。
 * 定义了例外操作（ST_MVCEXPOP）的控制级别自行处理其中发生的CharismaException：
 * 异常信息放入请求属性sysmngMvcErrMsg，执行执行条件成立的例外操作，
 * 再按上面的规则找结果；没有结果时仍抛出该异常。没有例外操作的控制级别直接抛出异常。
 * </p>
 * <p>
 * 表达式（检查、条件、参数、例外操作）都用WebExpUtil计算，ERRINFO、RETURNMSG和脚本内容中的
 * [%=表达式%]先行替换。模型脚本类型2（查询语句）在目标子系统（TARGETSUBSYS，空时为动作所属子系统）
 * 的数据库上执行查询，参数为PARAMEXPS中以;;分隔的各表达式的值，查询结果（List[]，每列一个List）
 * 放入名为RSTATTR的请求属性。其它脚本类型不能在本类中执行。
 * </p>
 */
public class DefaultAction extends AbstractAction {

	/** 例外控制时存放异常信息的请求属性名。 */
	private static final String ERR_MSG_ATTR = "sysmngMvcErrMsg";

	/** PARAMEXPS中参数表达式的分隔符。 */
	private static final String PARAM_SEPARATOR = ";;";

	/** 查询语句的脚本类型。 */
	private static final int SCRIPT_TYPE_QUERY = 2;

	/**
	 * Used to load the definition, as the subsystem of every expression, and as the default query
	 * target.
	 */
	private String subSys = null;

	private String actID = null;

	/**
	 * @param subSys 动作所属子系统
	 * @param actID 子系统中的动作标识
	 */
	public DefaultAction(String subSys, String actID) {
		this.subSys = subSys;
		this.actID = actID;
	}

	/**
	 * 条件为空时成立，否则按表达式的值判断。
	 */
	private boolean isCndTrue(HttpServletRequest request, String cnd, AppSession appSession)
		throws CharismaException {
		// A blank condition is true, so checks, models and results without one always apply.
		if (cnd == null || cnd.trim().length() == 0)
			return true;

		Object value = WebExpUtil.dealExpression(request, cnd, subSys, appSession);
		// The value becomes text before the truth test, so a null result is tested as the string
		// "null".
		return ExpressHelper.isTrue(String.valueOf(value));
	}

	/**
	 * 执行指定位置（0.前检查 1.后检查）的检查，第一个不成立的检查以其ERRINFO抛出异常。
	 */
	private void check(HttpServletRequest request, List checkList, int execPos, AppSession appSession)
		throws CharismaException {
		int size = checkList.size();
		for (int i = 0; i < size; i++) {
			ST_MVCCHECK check = (ST_MVCCHECK) checkList.get(i);
			// A null EXECPOS counts as a before-check. runControl only asks for 0 and 1, so a
			// check with any other position never runs.
			int pos = check.EXECPOS == null ? 0 : check.EXECPOS.intValue();
			if (pos != execPos)
				continue;

			if (!isCndTrue(request, check.CHECKEXP, appSession)) {
				String errInfo = WebExpUtil.filterEmbedExp(request, check.ERRINFO, subSys, appSession);
				// filterEmbedExp returns "" for a null ERRINFO, so trim is safe, and a missing
				// message falls back to one naming the failed expression.
				if (errInfo.trim().length() == 0)
					errInfo = "MVC检查" + check.CHECKEXP + "不成立！";
				throw new CharismaException(CharismaException.CLIENT_ERR, errInfo);
			}
		}
	}

	/**
	 * 计算以;;分隔的参数表达式，引号中的;;不拆分。
	 */
	private List evalParams(HttpServletRequest request, String paramExps, AppSession appSession)
		throws CharismaException {
		List ret = new ArrayList();
		if (paramExps == null || paramExps.trim().length() == 0)
			return ret;

		List strLitList = new ArrayList();
		// Quoted literals are set aside before splitting so that a ;; inside quotes stays within
		// one parameter; each piece then gets its literals back. "'a;;b';;1" gives two
		// expressions, 'a;;b' and 1.
		String noQuoted = ExpressHelper.filterQuotedStr(paramExps, strLitList, true);
		String[] exps = StringHelper.splitStrToArr(noQuoted, PARAM_SEPARATOR, true, true);
		for (int i = 0; i < exps.length; i++) {
			String exp = ExpressHelper.replaceHolders(exps[i], strLitList);
			ret.add(WebExpUtil.dealExpression(request, exp, subSys, appSession));
		}
		return ret;
	}

	/**
	 * 执行一个模型，结果放入RSTATTR指定的请求属性。
	 */
	private void runModel(HttpServletRequest request, ST_MVCMODEL model, AppSession appSession)
		throws CharismaException {
		// A null SCRIPTTYPE counts as 0 and is rejected like any type other than 2, with
		// SYS_DATA_ERR naming the model's keys.
		int scriptType = model.SCRIPTTYPE == null ? 0 : model.SCRIPTTYPE.intValue();
		if (scriptType != SCRIPT_TYPE_QUERY) {
			throw new CharismaException(CharismaException.SYS_DATA_ERR,
				"MVC模型(SUBSYS=" + model.SUBSYS + ",ACTID=" + model.ACTID + ",CTRLID=" + model.CTRLID
				+ ",EXECNO=" + model.EXECNO + ")的脚本类型" + scriptType + "不能由DefaultAction执行！");
		}

		String targetSubSys = model.TARGETSUBSYS;
		if (targetSubSys == null || targetSubSys.trim().length() == 0)
			targetSubSys = subSys;

		// [%=...%] values become part of the SQL text itself, while PARAMEXPS values reach
		// executeQuery as a separate list in the order written.
		String sql = WebExpUtil.filterEmbedExp(request, model.SCRIPTCONT, subSys, appSession);
		List params = evalParams(request, model.PARAMEXPS, appSession);

		DBOpUtil dbOpUtil = new DBOpUtil(null, targetSubSys.trim(), appSession);
		Object value = dbOpUtil.executeQuery(sql, params);

		// Without RSTATTR the query still runs, but its result is dropped.
		if (model.RSTATTR != null && model.RSTATTR.trim().length() > 0)
			request.setAttribute(model.RSTATTR.trim(), value);
	}

	/**
	 * 找第一个返回条件成立的结果，没有时返回null。
	 */
	private ActionResult selectResult(HttpServletRequest request, List rstList, AppSession appSession)
		throws CharismaException {
		int size = rstList.size();
		for (int i = 0; i < size; i++) {
			ST_MVCRST rst = (ST_MVCRST) rstList.get(i);
			// Results are tried in list order and the first true condition wins, so a result with
			// a blank condition catches everything after it.
			if (!isCndTrue(request, rst.RETURNCND, appSession))
				continue;

			ActionResult result = new ActionResult();
			// A blank URLPATHID stays null, leaving MainServlet to fall back to the action's own
			// URL.
			if (rst.URLPATHID != null && rst.URLPATHID.trim().length() > 0)
				result.setUrlPathID(rst.URLPATHID.trim());

			String msg = WebExpUtil.filterEmbedExp(request, rst.RETURNMSG, subSys, appSession);
			// A blank message is left null, which lets handleException put the exception message
			// there instead.
			if (msg.trim().length() > 0)
				result.setActMessage(msg);
			return result;
		}
		return null;
	}

	/**
	 * 执行一个控制级别，返回其结果，没有结果时返回null。
	 */
	private ActionResult runControl(HttpServletRequest request, MvcActionDef actionDef,
		String ctrlID, AppSession appSession) throws CharismaException {
		List checkList = actionDef.getCheckList(ctrlID);
		// One check list serves both passes, split by EXECPOS. A failure at any step stops the
		// level, but models already run keep their effects, such as request attributes.
		check(request, checkList, 0, appSession);

		List modelList = actionDef.getModelList(ctrlID);
		int size = modelList.size();
		for (int i = 0; i < size; i++) {
			ST_MVCMODEL model = (ST_MVCMODEL) modelList.get(i);
			if (isCndTrue(request, model.EXECCND, appSession))
				runModel(request, model, appSession);
		}

		check(request, checkList, 1, appSession);

		// Results are examined only after the after-checks pass; a null return lets perform go on
		// to the next level.
		return selectResult(request, actionDef.getRstList(ctrlID), appSession);
	}

	/**
	 * 记下异常信息，执行例外操作，再找结果；没有结果时抛出原异常。
	 */
	private ActionResult handleException(HttpServletRequest request, MvcActionDef actionDef,
		String ctrlID, CharismaException e, AppSession appSession) throws CharismaException {
		// The message is stored before the exception operations run, so their conditions and
		// expressions can read it from the request.
		request.setAttribute(ERR_MSG_ATTR, e.getMessage());

		List expOpList = actionDef.getExpOpList(ctrlID);
		int size = expOpList.size();
		for (int i = 0; i < size; i++) {
			ST_MVCEXPOP expOp = (ST_MVCEXPOP) expOpList.get(i);
			// Operations without content are skipped before their condition is evaluated.
			if (expOp.EXPCONT == null || expOp.EXPCONT.trim().length() == 0)
				continue;
			if (isCndTrue(request, expOp.EXECCND, appSession))
				WebExpUtil.dealExpression(request, expOp.EXPCONT, subSys, appSession);
		}

		ActionResult result = selectResult(request, actionDef.getRstList(ctrlID), appSession);
		// With no matching result the original exception is rethrown, so exception operations
		// alone cannot recover a level.
		if (result == null)
			throw e;
		if (result.getActMessage() == null)
			result.setActMessage(e.getMessage());
		return result;
	}

	public ActionResult perform(HttpServletRequest request, HttpServletResponse response,
		AppSession appSession) throws CharismaException {
		MvcActionDef actionDef = new MvcActionLoader(appSession).load(subSys, actID);

		List opCtrlList = actionDef.getOpCtrlList();
		int size = opCtrlList.size();
		for (int i = 0; i < size; i++) {
			ST_MVCOPCTRL opCtrl = (ST_MVCOPCTRL) opCtrlList.get(i);
			ActionResult result = null;
			try {
				result = runControl(request, actionDef, opCtrl.CTRLID, appSession);
			}
			catch (CharismaException e) {
				// Only CharismaException is handled, and only for a level with exception
				// operations. An exception thrown while handling is not caught again and leaves
				// perform.
				if (actionDef.getExpOpList(opCtrl.CTRLID).size() == 0)
					throw e;
				result = handleException(request, actionDef, opCtrl.CTRLID, e, appSession);
			}
			if (result != null)
				return result;
		}
		// Also reached when the action defines no control levels.
		return new ActionResult();
	}
}
