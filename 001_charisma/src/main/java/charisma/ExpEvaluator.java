/*
 * Expands "[%= ... %]" markers in template text by evaluating each expression against the request,
 * init parameters and session. evalTemplate scans for markers and passes each trimmed, filtered
 * expression to evalExpr, which calls doEvalExpr and wraps any exception in a CharismaException
 * that names the expression. doEvalExpr strips white space and moves quoted strings into an
 * operand list. It then evaluates function calls one at a time, sending names found in FUNC_MAP to
 * DBOpInitFunc by reflection and all other names to WebExpUtil, before ExpFuncSplitter evaluates
 * what remains.
 */
package charisma;

import charisma.sys.bean.AppSession;
import charisma.sys.common.ExpressHelper;
import charisma.sys.common.ObjectHelper;
import charisma.sys.common.ReflectHelper;
import charisma.sys.exception.CharismaException;
import charisma.web.dbop.exp.InitExpParams;
import charisma.web.dbop.exp.func.DBOpInitFunc;
import charisma.web.exp.WebExpUtil;
import charisma.web.util.JspUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class ExpEvaluator
{
	/**
	 * The private constructor prevents instances; every member is static.
	 */
	private ExpEvaluator()
	{
	}

	/**
	 * Function alias -> fully qualified "package.Class.method" invoked via reflection.
	 */
	private static final Map FUNC_MAP = new HashMap();

	/**
	 * Several aliases point to one method: "col", "dbOpCol" and "dbOpColValue" all run
	 * dbOpColValue.
	 */
	static
	{
		FUNC_MAP.put("col", "charisma.web.dbop.exp.func.DBOpInitFunc.dbOpColValue");
		FUNC_MAP.put("dbOpColLb", "charisma.web.dbop.exp.func.DBOpInitFunc.dbOpColLb");
		FUNC_MAP.put("dbOpColTag", "charisma.web.dbop.exp.func.DBOpInitFunc.dbOpColTag");
		FUNC_MAP.put("dbOpColValue", "charisma.web.dbop.exp.func.DBOpInitFunc.dbOpColValue");
		FUNC_MAP.put("dbOpCol", "charisma.web.dbop.exp.func.DBOpInitFunc.dbOpColValue");
		FUNC_MAP.put("dbOpLb", "charisma.web.dbop.exp.func.DBOpInitFunc.dbOpColLb");
		FUNC_MAP.put("dbOpTag", "charisma.web.dbop.exp.func.DBOpInitFunc.dbOpColTag");
		FUNC_MAP.put("dbOpTagName", "charisma.web.dbop.exp.func.DBOpInitFunc.dbOpTagName");
		FUNC_MAP.put("mDBOpSubTags", "charisma.web.dbop.exp.func.DBOpInitFunc.mDBOpSubTags");
	}

	public static String evalTemplate(final HttpServletRequest request, final String text, final InitExpParams params, final AppSession session) throws CharismaException
	{
		// A null template gives "", and text with no "[%=" is returned unchanged.
		if (text == null) return "";

		final StringBuffer buffer = new StringBuffer();
		int copyFrom = 0;
		int start = text.indexOf("[%=");
		if (start == -1) return text;

		int end = 0;
		// For "a[%=x%]b" the loop appends "a", then the value of x, then "b".
		while (start >= 0)
		{
			buffer.append(text.substring(copyFrom, start));
			end = text.indexOf("%]", start);
			if (end == -1)
			{
				// An unclosed marker and everything after it are copied as literal text.
				buffer.append(text.substring(start));

				break;
			}

			// Another opening tag before the closing one: keep the outer part as literal text
			int nextStart = text.indexOf("[%=", start + 1);
			// For "[%=a[%=b%]" the text "[%=a" is kept as written and only "b" is evaluated.
			if (nextStart >= 0 && nextStart < end)
			{
				buffer.append(text.substring(start, nextStart));

				start = nextStart;
			}
			String expr = text.substring(start + "[%=".length(),
								end).trim();

			// Filter the expression text before evaluating it
			expr = JspUtil.antiHtmlFilter(expr);

			Object value = evalExpr(request,
								expr,
								params,
								session);
			// A null result adds nothing, so the marker disappears from the output.
			if (value != null)
			{
				buffer.append(ObjectHelper.obj2String(value));
			}
			// Adding 2 skips the two characters of "%]".
			copyFrom = end + 2;
			start = text.indexOf("[%=", end + 2);
			if (start == -1)
			{
				buffer.append(text.substring(copyFrom));

				break;
			}
		}

		return buffer.toString();
	}

	private static Object invokeFunc(HttpServletRequest request,
										String className,
										String methodName,
										List args,
										InitExpParams params,
										AppSession session) throws CharismaException
	{
		// The target method must declare exactly these four parameter types, or the reflective
		// lookup finds no match.
		StringBuffer signature = new StringBuffer(String.valueOf(methodName)).append("(javax.servlet.http.HttpServletRequest,java.util.List,charisma.web.dbop.exp.InitExpParams,charisma.sys.bean.AppSession)");

		return ReflectHelper.invokeMethod(className,
											signature.toString(),
											new Object[] {
												request,
												args,
												params,
												session});
	}

	public static Object evalExpr(HttpServletRequest request,
									String expr,
									InitExpParams params,
									AppSession session) throws CharismaException
	{
		Object result = null;
		try
		{
			result = doEvalExpr(request,
											expr,
											params,
											session);
		}
		catch (Exception e)
		{
			// Any failure, including a CharismaException from deeper calls, is rethrown with code
			// 7 and the failing expression in its message.
			throw new CharismaException(7,
										new StringBuffer("处理表达式").append(expr)
													.append("时发生错误：")
													.toString(),
										e);
		}

		return result;
	}

	private static Object doEvalExpr(HttpServletRequest request,
										String expr,
										InitExpParams params,
										AppSession session) throws CharismaException
	{
		// A null or empty expression is returned as is, so the template adds nothing for it.
		if (expr == null || expr.length() == 0) return expr;
		expr = ExpressHelper.filterWhiteSpaces(expr);
		List operands = new ArrayList();
		expr = ExpressHelper.filterQuotedStr(expr,
														operands);
		// A whole-expression dbOpTag call is sent straight to dbOpColTag, without the
		// function-by-function loop.
		if (ExpFuncSplitter.isFuncCall(expr, "dbOpTag"))
		{
			List tagArgs = ExpFuncSplitter.extractArgs(expr,
														operands);

			return DBOpInitFunc.dbOpColTag(request,
											tagArgs,
											params,
											session);
		}
		String parts[] = ExpFuncSplitter.splitFunction(expr,
															operands);
		String mainExpr = parts[0];
		String nextFunc;
		// Evaluate function calls one at a time, storing each result as an operand of the remaining expression
		for (String funcExpr = parts[1]; funcExpr.trim().length() > 0; funcExpr = nextFunc)
		{
			int parenPos = funcExpr.indexOf("(");
			if (parenPos == -1) throw new CharismaException(1,
																	new StringBuffer("内部错误,").append(funcExpr)
																				.append("非合法函数表达式，缺少括号！")
																				.toString());
			String funcName = funcExpr.substring(0,
																	parenPos).trim();
			// The result slot is reserved before the arguments are extracted, so its index is
			// known. The call's value is written into it after the call.
			operands.add("");
			int slot = operands.size() - 1;
			List args = ExpFuncSplitter.extractArgs(funcExpr,
														operands);

			Object value = null;
			String target = (String) FUNC_MAP.get(funcName);
			if (target == null)
			{
				value = WebExpUtil.dealFunction(request,
																params.getSubSys(),
																funcName,
																args,
																session);
			}
			else
			{
				// Splitting at the last dot turns
				// "charisma.web.dbop.exp.func.DBOpInitFunc.dbOpColLb" into class
				// "charisma.web.dbop.exp.func.DBOpInitFunc" and method "dbOpColLb".
				int dotPos = target.lastIndexOf(".");
				if (dotPos == -1) throw new CharismaException(1,
																			new StringBuffer("给定的").append(target)
																						.append("格式有误！应为包名.类名.方法名！")
																						.toString());

				value = invokeFunc(request,
												target.substring(0,
																			dotPos),
												target.substring(dotPos + 1),
												args,
												params,
												session);
			}

			operands.set(slot,
								value);
			// The main expression is split again with the new operand in place, to find the next
			// call. The loop ends when the function part is blank.
			parts = ExpFuncSplitter.splitFunction(mainExpr,
													operands);
			mainExpr = parts[0];
			nextFunc = parts[1];
		}

		// After all calls are replaced by operands, the remaining expression is evaluated against
		// the operand list.
		return ExpFuncSplitter.evaluate(mainExpr,
														operands);
	}
}
