/*
 * Expands form expressions embedded in text between "[%=" and "%]" markers. render copies the
 * literal text and sends each expression, after JspUtil.antiHtmlFilter, to evaluate, which turns
 * any exception from evaluateCore into a CharismaException with code 7. evaluateCore moves quoted
 * constants into a list, then repeatedly lets ExpFuncSplitter find the next function call, runs
 * it, and writes its result back into that list. It finally evaluates the remaining symbol code.
 * Functions listed in funcMap are invoked by reflection through callFunc, and all others go to
 * WebExpUtil.dealFunction with the form's subsystem.
 */
package charisma;

import charisma.sys.bean.AppSession;
import charisma.sys.common.ExpressHelper;
import charisma.sys.common.ObjectHelper;
import charisma.sys.common.ReflectHelper;
import charisma.sys.exception.CharismaException;
import charisma.web.exp.WebExpUtil;
import charisma.web.util.JspUtil;
import charisma.web.webui.form.exp.FormExpParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 对用户设置的表单表达式进行处理。
 *
 */
public class FormExpEvaluator {

	// 函数与实现类的对应表
	private static final Map funcMap;

	static {
		// Each value is a fully qualified class name followed by a method name, which evaluateCore
		// splits at the last dot. formElem and formElemValue map to the same method.
		funcMap = new HashMap();
		funcMap.put("formElem", "charisma.web.webui.form.exp.func.FormExpFunc.formElemValue");
		funcMap.put("formElemLb", "charisma.web.webui.form.exp.func.FormExpFunc.formElemLb");
		funcMap.put("formElemTag", "charisma.web.webui.form.exp.func.FormExpFunc.formElemTag");
		funcMap.put("formElemValue", "charisma.web.webui.form.exp.func.FormExpFunc.formElemValue");
	}

	// private构造函数，禁止构造
	private FormExpEvaluator() {}

	/**
	 * 计算fieldValue中的表达式，并用计算结果替换。
	 * 这种表达式由以"[%="开头，以"%]"结尾的内容组成。
	 * @param request
	 * @param fieldValue
	 * @param params 所有传进表达式函数的参数
	 * @param session
	 * @return 替换完成的字符串
	 * @throws CharismaException
	 */
	public static String render(HttpServletRequest request, String fieldValue,
			FormExpParams params, AppSession session) throws CharismaException {
		// Null text yields an empty string, and text with no opening marker is returned unchanged.
		if (fieldValue == null)
			return "";

		StringBuffer sb = new StringBuffer();
		int start = 0;
		int lastEnd = 0;
		int lastStart = 0;
		// 查找表达式
		int offset = fieldValue.indexOf("[%=");
		if (offset == -1)
			return fieldValue;

		while (offset >= 0) {
			// 把原来的内容保存
			sb.append(fieldValue.substring(lastEnd, offset));
			lastStart = offset;

			// 再找第一个“%]”
			start = fieldValue.indexOf("%]", offset);
			// An opening marker with no closing "%]" ends the scan, and everything from that
			// marker on is copied literally.
			if (start == -1) {
				sb.append(fieldValue.substring(offset));
				break;
			}
			// 查找两个标记之间是否有另外一个"[%="
			offset = fieldValue.indexOf("[%=", lastStart + 1);
			// When another "[%=" appears before the closing marker, the text up to it is kept
			// literally and the expression starts at the inner marker. Example: "[%= a [%= b %]"
			// keeps "[%= a " and evaluates "b".
			if (offset >= 0 && offset < start) {
				// 把原来存入缓冲
				sb.append(fieldValue.substring(lastStart, offset));
				lastStart = offset;
			}
			String expression = fieldValue.substring(lastStart + 3, start)
					.trim();

			// 解析表达式
			Object ret = null;
			// The expression text is filtered through JspUtil.antiHtmlFilter before it is
			// evaluated.
			expression = JspUtil.antiHtmlFilter(expression);
			ret = evaluate(request, expression, params, session);

			// 结果转换成字符串返回
			if (ret != null)
				sb.append(ObjectHelper.obj2String(ret));
			// Scanning resumes just after "%]". When no further marker exists, the remaining tail
			// is appended and the loop ends.
			lastEnd = start + 2;
			// 继续查找
			offset = fieldValue.indexOf("[%=", start + 2);
			if (offset == -1)
				sb.append(fieldValue.substring(start + 2));
		}
		return sb.toString();
	}

	/**
	 * 按指定的类、方法名称和参数，显式调用。
	 * @param request
	 * @param clsName
	 * @param methodName
	 * @param params
	 * @param formParams
	 * @return 执行结果
	 * @throws CharismaException
	 */
	private static Object callFunc(HttpServletRequest request, String clsName,
			String methodName, List params,
			FormExpParams formParams, AppSession session) throws CharismaException {
		// The signature string must match a method taking exactly (HttpServletRequest, List,
		// FormExpParams, AppSession) in that order, the same order as args below.
		StringBuffer buf = new StringBuffer(String.valueOf(methodName));
		buf.append("(");
		buf.append("javax.servlet.http.HttpServletRequest");
		buf.append(",");
		buf.append("java.util.List");
		buf.append(",");
		buf.append("charisma.web.webui.form.exp.FormExpParams");
		buf.append(",");
		buf.append("charisma.sys.bean.AppSession");
		buf.append(")");
		Object args[] = {request, params, formParams, session};
		Object obj = ReflectHelper.invokeMethod(clsName, buf.toString(), args);
		return obj;
	}

	/**
	 * 计算这部分表达式的值。
	 * @param request
	 * @param str
	 * @return 结果
	 * @throws CharismaException
	 */
	public static Object evaluate(HttpServletRequest request, String str,
			FormExpParams params, AppSession session) throws CharismaException {
		// 处理异常
		try {
			return evaluateCore(request, str, params, session);
		} catch (Exception e) {
			throw new CharismaException(7,
					"处理表达式" + str + "时发生错误：", e);
		}
	}

	private static Object evaluateCore(HttpServletRequest request, String str,
			FormExpParams params, AppSession session) throws CharismaException {
		// Null or empty input is returned as is, without any parsing.
		if (str == null || str.length() == 0)
			return str;
		str = ExpressHelper.filterWhiteSpaces(str);

		// 引号内的常量
		List lsConstants = new ArrayList();
		// 符号代码串
		String symbolCode = ExpressHelper.filterQuotedStr(str, lsConstants);
		String stmt;
		// 用特定符号替换每个符号
		String sArr[]= ExpFuncSplitter.splitFunction(symbolCode, lsConstants);
		symbolCode = sArr[0];
		stmt = sArr[1];

		// 逐个处理函数调用
		while (stmt.trim().length() > 0) {
			// Each statement produced by the splitter must have the form name(args). A statement
			// with no parenthesis is reported as an error.
			int fIndex = stmt.indexOf("(");
			if (fIndex == -1)
				throw new CharismaException(1,
						"内部错误," + stmt + "非合法函数表达式，缺少括号！");

			String funcName = stmt.substring(0, fIndex).trim();
			// A placeholder slot is reserved before the arguments are extracted, so its index
			// stays fixed. The call's result later fills that slot, where the next splitFunction
			// pass can refer to it as a constant.
			lsConstants.add("");
			int index = lsConstants.size() - 1;

			// 处理完函数，返回计算值
			List params1 = ExpFuncSplitter.extractArgs(stmt, lsConstants);
			Object lastObj = null;
			// 标准函数，直接执行
			String impClass = (String) funcMap.get(funcName);
			// 如果不为空，则执行
			if (impClass != null) {
				// Example: "a.b.C.m" splits into class "a.b.C" and method "m".
				int dotIndex = impClass.lastIndexOf(".");
				if (dotIndex == -1)
					throw new CharismaException(1,
							"给定的" + impClass + "格式有误！应为包名.类名.方法名！");
				// 包含该方法的类全名
				String clsName = impClass
				.substring(0, dotIndex);
				// 方法名称
				String methodName = impClass.substring(dotIndex + 1);
				lastObj = callFunc(request, clsName, methodName, params1, params, session);
			} else {
				// 非标准表达式，处理
				lastObj = WebExpUtil.dealFunction(request,
						params.getFormInfo().getFormRes().SUBSYS, funcName,
						params1, session);
			}
			// 写入常量池中
			lsConstants.set(index, lastObj);
			// 继续重复这段过程
			sArr = ExpFuncSplitter.splitFunction(symbolCode, lsConstants);
			symbolCode = sArr[0];
			stmt = sArr[1];
		}
		// Once no function calls remain, the reduced symbol code is evaluated against the filled
		// constant list.
		return ExpFuncSplitter.evaluate(symbolCode, lsConstants);
	}
}
