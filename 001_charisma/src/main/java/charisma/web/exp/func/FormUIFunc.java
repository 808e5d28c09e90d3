/*
 * Builds page fragments for custom forms when a template expression calls these functions,
 * returning the markup as a string. elemTag looks up one element definition through FormResManager
 * and passes it, with an optional extra argument, to ElemTagFactory, whose result renders itself
 * with output(). formElemTags instead builds a FormOutput for the whole form, calling init()
 * before output(). Both read formID with Integer.parseInt, so a non-numeric value raises
 * NumberFormatException, not CharismaException.
 */
package charisma.web.exp.func;

import charisma.ElemTagFactory;
import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.web.webui.form.output.FormOutput;
import charisma.webui.form.model.FormResManager;
import charisma.webui.form.tblbean.ST_FORMELEM;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * 表单UI函数
 * 
 */
public class FormUIFunc {

	/**
	 * elemTag函数
	 *    form.elemTag(subSys, formID, elemName, elemArg)
	 * 此函数根据给定子系统、表单ID、表单元素名和表单元素参数（如select分类表表单元素中，
	 * 传入分类ID），返回自定义表单元素组合成的页面片段字符串，如为一个高级选择组件。
	 * elemTag参数：
	 *    subSys       子系统编号，必须提供。
	 *    formID       自定义表单ID，必须提供。
	 *    elemName     自定义表单元素名，必须提供。
	 *    参数elemArg  某些表单元素要给定其它参数才能生成UI，例如，下拉列表选择来自分类表时，
	 *                 应通过此参数提供“分类ID”，由此函数生成UI时保证相应的子分类被包含进去。
	 */
	public String elemTag(HttpServletRequest request, List params, AppSession appSession) throws CharismaException {
		// Only subSys, formID and elemName are required, and fewer than three raises error code 7.
		// A fourth parameter, when present, becomes elemArg.
		if (params.size() < 3)
			throw new CharismaException(7
					, "函数elemTag必须提供参数subSys,formID,elemName");
		
		String subSys = String.valueOf(params.get(0));
		// String.valueOf lets formID arrive as an Integer or as a numeric string, e.g. 5 or "5". A
		// null entry becomes "null" and fails to parse.
		int formID = Integer.parseInt(String.valueOf(params.get(1)));
		String elemName = String.valueOf(params.get(2));
		FormResManager frm = new FormResManager(appSession);
		ST_FORMELEM stElem = frm.getFormElem(subSys, formID, elemName);
		// A missing definition raises code 10, and the message names the element as
		// subSys.formID.elemName, e.g. "test.1.name".
		if (stElem == null) {
			throw new CharismaException(10
					, new StringBuffer().append("没有找到").append(subSys)
					.append(".").append(formID).append(".").append(elemName)
					.append("的自定义表单元素信息！").toString());
		}
		Object elemArg = null;
		// elemArg stays null when only three parameters are given, and parameters after the fourth
		// are ignored.
		if (params.size() > 3)
			elemArg = params.get(3);

		return ElemTagFactory.createFormTag(request, stElem, elemArg, appSession).output();
	}

	/**
	 * formElemTags函数
	 *    form.formElemTags(subSys, formID)
	 * 此函数根据给定子系统、表单ID，生成所有表单元素组合成的页面片段字符串。
	 * formElemTags参数：
	 *    subSys       子系统编号，必须提供。
	 *    formID       自定义表单ID，必须提供。
	 * 【示例】如下：
	 *    {#form.formElemTags("test", 1)#}
	 */
	public String formElemTags(HttpServletRequest request, List params, AppSession appSession) throws CharismaException {
		// Two parameters are required, and anything after formID is ignored.
		if (params.size() < 2)
			throw new CharismaException(7
					, "函数elemTag必须提供参数subSys,formID");
		
		String subSys = String.valueOf(params.get(0));
		int formID = Integer.parseInt(String.valueOf(params.get(1)));
		FormOutput o = new FormOutput(request, subSys, formID, appSession);
		o.init();

		return o.output();
	}

}
