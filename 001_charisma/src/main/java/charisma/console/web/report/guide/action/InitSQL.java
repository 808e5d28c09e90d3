/*
 * Assembles a SELECT statement from the wizard's pieces (tables, columns, WHERE, GROUP BY, HAVING
 * and ORDER BY) and stores it in the request attribute repSQL. HAVING text is read from the
 * request attribute repHaving, which SetHaving stores, rather than from a parameter. When several
 * tables are listed, tables without an alias get one, and their "table." prefixes are rewritten to
 * it in every clause.
 */
package charisma.console.web.report.guide.action;

import charisma.sys.bean.AppSession;
import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;
import charisma.web.mvc.AbstractAction;
import charisma.web.mvc.ActionResult;
import charisma.web.util.RequestUtil;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 初始化报表SQL
 * 
 */
public class InitSQL extends AbstractAction {
	public ActionResult perform(HttpServletRequest request,
			HttpServletResponse response, AppSession appSes)
			throws CharismaException {

		ActionResult actRet = new ActionResult();

		String repTbls = RequestUtil.getParamValue(request, "repTbls");
		// With no tables there is no statement: repSQL is set to empty and the action returns
		// before any other parameter is read.
		if (repTbls==null || repTbls.trim().length() == 0) {
			request.setAttribute("repSQL", "");
			return actRet;
		}
		String repCols = RequestUtil.getParamValue(request, "repCols");
		String repCnd = RequestUtil.getParamValue(request, "repCnd");
		// Optional clauses default to empty so that the equals("") checks in the final assembly
		// can drop their keywords.
		repCnd = repCnd==null ? "" : repCnd;
		String repOrderBy = RequestUtil.getParamValue(request, "repOrderBy");
		repOrderBy = repOrderBy==null ? "" : repOrderBy;
		String repGroupBy = RequestUtil.getParamValue(request, "repGroupBy");
		repGroupBy = repGroupBy==null ? "" : repGroupBy;
		String repHaving = (String)request.getAttribute("repHaving");
		repHaving = repHaving==null ? "" : repHaving;
		
		List tblList = StringHelper.splitStr(repTbls, ",", true);

		// A single table is used exactly as given, with no alias and no prefix rewriting.
		if (tblList.size() > 1) {
			/*
			 * 表名每个对象的形式为表名 或者 表名 alias名。其中缺省别名依次为A到G，其后为A加序号
			 */
			StringBuffer tmpTbls = new StringBuffer();
			String[] alias = { "A", "B", "C", "D", "E", "F", "G", "H" };
			int tblCnt = tblList.size();
			String tbl = null;
			String alia = null;
			for (int i = 0; i < tblCnt; i++) {
				// Only A to G come from the array, because the test is i < alias.length - 1. From
				// the eighth table on, the alias is "A" plus the 1-based position, e.g. index 7
				// gives A8.
				if (i < alias.length - 1) {
					alia = alias[i];
				} else {
					alia = new StringBuffer("A").append(i+1).toString();
				}
				tbl = (String) tblList.get(i);
				if (i > 0) {
					tmpTbls.append(",");
				}
				// An entry containing a space is taken to carry its own alias and is copied
				// unchanged, with no prefix rewriting. Its position's letter still goes unused,
				// e.g. "T1,T2 x,T3" becomes "T1 A,T2 x,T3 C".
				if (tbl.indexOf(" ") != -1) {
					tmpTbls.append(tbl);
				}
				else {
					// Each "table." occurrence in the columns and all clauses is replaced by
					// "alias.", e.g. ORDERS.ID becomes A.ID when ORDERS is listed first.
					repCols = StringHelper.replace(repCols, new StringBuffer(
						tbl).append(".").toString(), new StringBuffer(alia)
						.append(".").toString());
					
					repCnd = StringHelper.replace(repCnd, new StringBuffer(
							tbl).append(".").toString(), new StringBuffer(alia)
							.append(".").toString());
					
					repOrderBy = StringHelper.replace(repOrderBy, new StringBuffer(
							tbl).append(".").toString(), new StringBuffer(alia)
							.append(".").toString());
					
					repGroupBy = StringHelper.replace(repGroupBy, new StringBuffer(
							tbl).append(".").toString(), new StringBuffer(alia)
							.append(".").toString());
					
					repHaving = StringHelper.replace(repHaving, new StringBuffer(
							tbl).append(".").toString(), new StringBuffer(alia)
							.append(".").toString());
					tmpTbls.append(tbl).append(" ").append(alia);
				}
			}
			repTbls = tmpTbls.toString();
		}

		StringBuffer sql = new StringBuffer();
		
		// Each keyword is added only when its clause is non-empty. For example, table T, column
		// T.A and order T.A asc alone give SELECT T.A FROM T ORDER BY T.A asc.
		sql.append("SELECT ").append(repCols).append(" FROM ").append(repTbls)
				.append(repCnd.equals("") ? "" : " WHERE ").append(repCnd).append(
						repGroupBy.equals("") ? "" : new StringBuffer(" GROUP BY ").append(repGroupBy).toString()).append(
								repHaving.equals("") ? "" : new StringBuffer(" HAVING ").append(repHaving).toString()).append(
										repOrderBy.equals("") ? "" : new StringBuffer(" ORDER BY ").append(repOrderBy).toString());

		request.setAttribute("repSQL", sql.toString());
		return actRet;
	}
}
