/*
 * Renders a report component for a template expression. ReportUrl parses the condition string with
 * expression evaluation turned off. Its condition names and values drive the query, and its
 * remaining parameters are mapped into RepParams by RepParamsMapper. ReportOutputFactory then
 * builds the component, and its output() markup is returned.
 */
package charisma.web.exp.func;

import charisma.RepParamsMapper;
import charisma.ReportUrl;
import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.web.report.ReportOutputFactory;
import charisma.web.report.data.RepParams;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * 报表UI函数
 * 
 */
public class RepUIFunc {

	/**
	 * repTags函数：
	 *    rep.repTags(subSys, repID, repURL)
	 * 根据给定子系统、报表ID和查询条件，生成报表组件的页面片段字符串。
	 * repTags参数：
	 *    subSys       子系统编号，必须提供。
	 *    repID        报表ID，必须提供。
	 *    repURL       报表查询条件，必须提供。
	 * 【示例】如下：
	 *	  {#rep.repTags("ecm", 1, "jspx=rep02.jspx&start=0&pageRows=15&orderBy1=seq.desc")#}
	 */
	public String repTags(HttpServletRequest request, List params, AppSession appSession) throws CharismaException {
		// All three parameters are required. Fewer raise error code 7, and extra ones are ignored.
		if (params.size() < 3)
			throw new CharismaException(7
					, "函数elemTag必须提供参数subSys,repID,repURL!");
		
		String subSys = String.valueOf(params.get(0));
		// A non-numeric repID raises NumberFormatException from parseInt.
		int repID = Integer.parseInt(String.valueOf(params.get(1)));
		String repURL = String.valueOf(params.get(2));

		ReportUrl urlP = new ReportUrl(request, repURL, subSys, appSession);
		// The flag is set before parse(), so parsing runs with evaluation off. The condition names
		// and values are read only after parse().
		urlP.setEvalExpression(false);
		urlP.parse();
		String[] columns = urlP.getCndNames();
		List selects = urlP.getCndValues();
		// Only the parameters that ReportUrl separates from the conditions feed RepParams.
		RepParams repParam = RepParamsMapper.parseRepParams(
				urlP.getParams());
		// 表达式使用时，强制不可编辑
		repParam.setForceNoEdit(true);

		return new ReportOutputFactory(appSession).createReportOutput(request, subSys, repID, columns, selects, repParam).output();
	}

}
