/*
 * Evaluates the "[%= ... %]" condition expressions embedded in report text. parseDataSrc scans the
 * text for markers and hands each inner expression to evalExp, which wraps dealExp so that every
 * failure surfaces as code 7. replaceExps and evalExpList are thin views of parseDataSrc that keep
 * only the text or only the values. dealExp moves quoted strings into an operand list and asks
 * ExpFuncSplitter for the next function call. It runs that call, stores the value in an operand
 * slot and re-splits, until only a plain expression is left for ExpFuncSplitter.evaluate.
 */
package charisma;

import charisma.sys.bean.AppSession;
import charisma.sys.common.ExpressHelper;
import charisma.sys.common.ObjectHelper;
import charisma.sys.common.ReflectHelper;
import charisma.sys.exception.CharismaException;
import charisma.sys.exp.SysExpUtil;
import charisma.sysmng.sysres.model.SysResManager;
import charisma.sysmng.sysres.tblbean.ST_USEREXPFUNC;
import charisma.web.exp.WebExpUtil;
import charisma.web.report.exp.RepCndExpParams;
import charisma.web.util.JspUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 报表条件表达式的解析与计算类。
 * <p>
 * 条件表达式用于报表条件的值表达式(ST_REPCND.CNDVALEXP)、服务器端条件检查(ST_REPCNDSVRCHECK)
 * 以及报表数据源(ST_REPORT.DATASRC)中的"[%= %]"部分。可用的函数为
 * charisma.web.report.exp.func.RepCndExpFunc 中的条件函数(cndSelected、repCnd、repCurCnd)，
 * 其后依次为web函数、系统函数和子系统注册的自定义函数。
 */
public class RepCndExpEvaluator {

	private static final String QUOTE_FLAG = "[%=";

	private static final String END_FLAG = "%]";

	/**
	 * 函数名 -> "包名.类名.方法名"，目标方法的参数为(RepCndExpParams, List, AppSession)。
	 */
	private static final Map FUNC_CLASSES = new HashMap();

	static {
		FUNC_CLASSES.put("cndSelected", "charisma.web.report.exp.func.RepCndExpFunc.cndSelected");
		FUNC_CLASSES.put("repCnd", "charisma.web.report.exp.func.RepCndExpFunc.repCnd");
		FUNC_CLASSES.put("repCurCnd", "charisma.web.report.exp.func.RepCndExpFunc.repCurCnd");
	}

	private RepCndExpEvaluator() {
	}

	/**
	 * 计算一个条件表达式(不含"[%= %]"标记)。
	 * 任何错误都以代码7的CharismaException抛出，消息中含表达式原文。
	 */
	public static Object evalExp(String expr, HttpServletRequest request,
			RepCndExpParams params, AppSession session) throws CharismaException {
		try {
			return dealExp(expr, request, params, session);
		} catch (Exception ex) {
			throw new CharismaException(7, "处理表达式" + expr + "时发生错误：", ex);
		}
	}

	/**
	 * 将文本中的每个"[%= expr %]"替换为表达式的值，其余文本原样保留。
	 * null或空文本返回""；结果为null的表达式不输出任何内容。
	 */
	public static String replaceExps(HttpServletRequest request, String text,
			RepCndExpParams params, AppSession session) throws CharismaException {
		// Passing null for values turns collection off, leaving only the rebuilt text.
		return parseDataSrc(request, text, params, null, session);
	}

	/**
	 * 依次计算文本中每个"[%= expr %]"的值，按出现顺序返回(null结果也保留)；标记之外的文本被忽略。
	 */
	public static List evalExpList(HttpServletRequest request, String text,
			RepCndExpParams params, AppSession session) throws CharismaException {
		List values = new ArrayList();
		parseDataSrc(request, text, params, values, session);
		return values;
	}

	/**
	 * 解析报表数据源：将其中的"[%= expr %]"替换为表达式的值，并把各表达式的值按顺序放入values
	 * (values为null时不收集)。这些值组成数据源标志，用于区分同一报表不同数据源的缓存。
	 *
	 * @return 替换后的数据源文本
	 */
	public static String parseDataSrc(HttpServletRequest request, String text,
			RepCndExpParams params, List values, AppSession session) throws CharismaException {
		if (text == null || text.length() == 0) {
			return "";
		}
		int start = text.indexOf(QUOTE_FLAG);
		if (start == -1) {
			return text;
		}

		StringBuffer out = new StringBuffer();
		int copyFrom = 0;
		// Trace for "a[%=x%]b": start is 1 and "a" is copied. end is 5, the expression is "x", and
		// copyFrom moves past the end marker to 7. The tail "b" is then appended, giving "a" +
		// value + "b".
		while (start >= 0) {
			out.append(text.substring(copyFrom, start));
			int end = text.indexOf(END_FLAG, start + QUOTE_FLAG.length());
			if (end == -1) {
				// 没有结束标记，余下部分原样输出
				out.append(text.substring(start));
				return out.toString();
			}
			// 结束标记前又出现起始标记时，以后一个起始标记为准，前面部分原样输出
			int nearStart = text.indexOf(QUOTE_FLAG, start + QUOTE_FLAG.length());
			if (nearStart >= 0 && nearStart < end) {
				out.append(text.substring(start, nearStart));
				start = nearStart;
			}
			String expr = JspUtil.antiHtmlFilter(text.substring(start + QUOTE_FLAG.length(), end).trim());
			Object value = evalExp(expr, request, params, session);
			// values gets one entry per marker, null results included, so its positions match the
			// markers' order; a null result adds nothing to the text.
			if (values != null) {
				values.add(value);
			}
			if (value != null) {
				out.append(ObjectHelper.obj2String(value));
			}
			copyFrom = end + END_FLAG.length();
			start = text.indexOf(QUOTE_FLAG, copyFrom);
		}
		out.append(text.substring(copyFrom));
		return out.toString();
	}

	private static Object invokeFunc(String className, String method, List args,
			RepCndExpParams params, AppSession session) throws CharismaException {
		// The method is looked up by this full signature. Any mapped target, built-in or a
		// FUNCTYPE 1 user function, must take exactly these three parameters in this order.
		String sig = method + "(charisma.web.report.exp.RepCndExpParams,java.util.List,charisma.sys.bean.AppSession)";
		return ReflectHelper.invokeMethod(className, sig, new Object[] {params, args, session});
	}

	private static Object dealExp(String expr, HttpServletRequest request,
			RepCndExpParams params, AppSession session) throws CharismaException {
		// A null or empty expression is returned unchanged without being evaluated.
		if (expr == null || expr.length() == 0) {
			return expr;
		}
		expr = ExpressHelper.filterWhiteSpaces(expr);
		List operands = new ArrayList();
		expr = ExpressHelper.filterQuotedStr(expr, operands);

		String[] parts = ExpFuncSplitter.splitFunction(expr, operands);
		String mainExpr = parts[0];
		String funcExpr = parts[1];
		String subSys = params.getSubSys();
		while (funcExpr.trim().length() > 0) {
			int parenPos = funcExpr.indexOf("(");
			if (parenPos == -1) {
				throw new CharismaException(1, "内部错误," + funcExpr + "非合法函数表达式，缺少括号！");
			}
			String funcName = funcExpr.substring(0, parenPos).trim();
			// 先占位，函数结果存入该位置
			operands.add("");
			// The slot index is captured before extractArgs is given the same operands list. The
			// function's value is written into that slot at the end of the pass.
			int slot = operands.size() - 1;
			List args = ExpFuncSplitter.extractArgs(funcExpr, operands);

			Object value = null;
			// Lookup order: the three condition functions in FUNC_CLASSES, then web functions,
			// then system functions, then a user function registered for this subsystem. The first
			// source that knows the name wins.
			String target = (String) FUNC_CLASSES.get(funcName);
			if (target == null) {
				if (WebExpUtil.isContainFunc(funcName)) {
					value = WebExpUtil.dealFunction(request, subSys, funcName, args, session);
				} else if (SysExpUtil.isContainFunc(funcName)) {
					value = SysExpUtil.dealFunction(subSys, funcName, args, session);
				} else {
					ST_USEREXPFUNC userFunc = new SysResManager(session).getUserFunc(subSys, funcName);
					if (userFunc == null) {
						throw new CharismaException(10, "不存在函数" + funcName
								+ ",或没有注册SUBSYS=" + subSys + ",FUNCNAME=" + funcName + "的自定义函数信息！");
					}
					int funcType = userFunc.FUNCTYPE.intValue();
					// FUNCTYPE 1 maps to a Java method that is called like the built-ins below.
					// Type 2 runs as a web function, and any other value runs as a system
					// function.
					if (funcType == 1) {
						target = userFunc.MAPMETHOD;
					} else if (funcType == 2) {
						value = WebExpUtil.dealFunction(request, userFunc, args, session);
					} else {
						value = SysExpUtil.dealFunction(userFunc, args, session);
					}
				}
			}
			if (target != null) {
				// The last dot separates class from method:
				// "charisma.web.report.exp.func.RepCndExpFunc.repCnd" calls repCnd on
				// charisma.web.report.exp.func.RepCndExpFunc.
				int dotPos = target.lastIndexOf(".");
				if (dotPos == -1) {
					throw new CharismaException(1, "给定的" + target + "格式有误！应为包名.类名.方法名！");
				}
				value = invokeFunc(target.substring(0, dotPos), target.substring(dotPos + 1), args, params, session);
			}
			operands.set(slot, value);
			// Only mainExpr is re-split, with the new value now among the operands, so each pass
			// handles one more call until funcExpr comes back blank.
			parts = ExpFuncSplitter.splitFunction(mainExpr, operands);
			mainExpr = parts[0];
			funcExpr = parts[1];
		}
		return ExpFuncSplitter.evaluate(mainExpr, operands);
	}
}
