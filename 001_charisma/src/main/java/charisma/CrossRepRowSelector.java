/*
 * Chooses rows of a cross report's group-header columns: one current row in single mode, or a flag
 * per row in multi mode. Callers set the expression and the mode, call select(), then read the
 * getters. The row range comes from the group-band or plain start and end settings in
 * RepExpParams, where an end of -1 means the last row. A numeric expression picks that 1-based
 * row. Any other expression is evaluated once per row, with its placeholders filled from that
 * row's column values or from fixed cross values, and rows that yield true are chosen.
 */
package charisma;

import charisma.report.tblbean.crossrep.ST_CRFIELD;
import charisma.sys.bean.AppSession;
import charisma.sys.common.NumberHelper;
import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;
import charisma.sys.exp.SysExpUtil;
import charisma.web.report.data.RepResult;
import charisma.web.report.exp.RepExpParams;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * <p>Title: Charisma</p>
 * <p>Description: 交叉报表分组行选择器</p>
 */
public class CrossRepRowSelector {
	//入参、出参
	private HttpServletRequest request = null;
	private RepResult result = null;
	private RepExpParams params = null;
	private AppSession session = null;
	private String exp = null; 		//分组区域选择表达式
	private boolean singleMode = true;

	/**
	 * Chosen row index in single mode; -1 after select() means no row matched the expression.
	 */
	private int curRow = -1;
	/**
	 * Per-row flags for multi mode, sized to the row count of the first result list; stays null in
	 * single mode.
	 */
	private boolean[] selected = null;
	private int startRow = 0;
	private int endRow = -1;

	/**
	 * 构造函数
	 * @param request HttpServletRequest
	 * @param result RepResult
	 * @param params RepExpParams
	 * @param session AppSession
	 */
	public CrossRepRowSelector(HttpServletRequest request, RepResult result, RepExpParams params,
														 AppSession session) {
		this.request = request;
		this.result = result;
		this.params = params;
		this.session = session;
	}

	/**
	 * 选择
	 * @throws CharismaException
	 */
	public void select() throws CharismaException {
		List[] lists = result.getCrossRepRst().getResultLists(); //取分组头的列数组
		startRow = (params.isCrGrpBand() ? params.getCrGrpStartRow() : params.getCrStartRow());
		endRow = (params.isCrGrpBand() ? params.getCrGrpEndRow() : params.getCrEndRow());
		// An end of -1 means open-ended: with 10 rows endRow becomes 9.
		if (endRow == -1) endRow = lists[0].size() - 1;
		//按表达式选择行
		if (exp != null && !exp.equals("null") && exp.trim().length() > 0) {
			selectByExp();
		}
		else {
			//单行模式
			if (singleMode) {
				//若当前行不为-1（缺省），则用它
				int curRow = params.getCrCurRow();
				// The local curRow shadows the field; only a value other than -1 is copied into
				// this.curRow, otherwise the end row setting or the last row is used.
				if (curRow != -1) this.curRow = curRow;
				//否则用末行
				else {
					this.curRow = (params.isCrGrpBand() ? params.getCrGrpEndRow() : params.getCrEndRow());
					if (this.curRow == -1) this.curRow = lists[0].size() - 1;
				}
			}
			//多行模式
			else {
				selected = new boolean[lists[0].size()];
				for (int i = startRow; i <= endRow; i++) {
					selected[i] = true;
				}
			}
		}
	}

	//设置参数
	public void setExp(String exp) {
		this.exp = exp;
	}
	public void setSingleMode(boolean sigle) {
		this.singleMode = sigle;
	}

	/**
	 * 按表达式选择行
	 * @throws CharismaException
	 */
	private void selectByExp() throws CharismaException {
		List[] lists = result.getCrossRepRst().getResultLists(); //取分组头的列数组
		// In multi mode the flags are rebuilt here, so each call starts with no row marked.
		if (!singleMode) selected = new boolean[lists[0].size()];
		exp = exp.trim();
		if (StringHelper.isNumber(exp)) {
			int row = NumberHelper.parseInt(exp) - 1;
			// Out-of-range numbers fall back to the last row: with 10 rows, "3" gives row 2, while
			// "0" or "15" give row 9.
			if (row < 0 || row > lists[0].size() - 1) row = lists[0].size() - 1;
			if (singleMode) curRow = row;
			else selected[row] = true;
		}
		//表达式
		else {
			List exprParams = new ArrayList();
			String exprNoParams = PlaceholderParser.parse(exp, exprParams);
			int paramCount = exprParams.size();
			//取各参数值情况
			int[] colCounts = new int[paramCount]; //列表参数所在的列号
			boolean[] isCrossRepParam = new boolean[paramCount]; //是否交叉报表参数
			int[] crossIndexs = new int[paramCount]; //交叉报表参数所在的数组号
			int[] crossColIndexs = new int[paramCount]; //交叉报表参数在该数组中的位置
			ST_CRFIELD[] fields = new ST_CRFIELD[paramCount]; //各参数字段数组
			// Each placeholder is resolved once, before the row loop, into a column index for list
			// values or into an array and position for fixed cross values.
			CrossRepCellLocator parser = new CrossRepCellLocator(result, params.getCrCurCol());
			for (int i = 0, count = exprParams.size(); i < count; i++) {
				parser.locate((String) exprParams.get(i));
				colCounts[i] = parser.getFieldIndex();
				isCrossRepParam[i] = parser.isGroupField();
				crossIndexs[i] = parser.getExtraIndex();
				crossColIndexs[i] = parser.getRelatedIndex();
				fields[i] = parser.getField();
			}

			//按行依次算出表达式的值；单行模式取第一个值为true的行，多行模式标记所有值为true的行
			String expr = null;
			StringBuffer exprBuf = null;
			for (int row = startRow; row <= endRow; row++) {
				expr = exprNoParams;
				exprBuf = new StringBuffer();
				// This local list shadows the params field and collects the values passed to the
				// evaluator for this row.
				List params = new ArrayList();
				for (int i = 0, count = colCounts.length; i < count; i++) {
					int colCount = colCounts[i];
					Object value = null;
					//若不是交叉报表参数，是列表参数
					if (!isCrossRepParam[i]) value = lists[colCount].get(row);
					//否则是交叉报表参数
					else value = result.getCrossRepRst().getColValues()[crossIndexs[i]].get(crossColIndexs[i]);
					// Relies on the parsed expression holding one [?] marker per parameter, in
					// order; each is cut out and replaced in turn.
					int index = expr.indexOf("[?]");
					exprBuf.append(expr.substring(0, index));
					int jType = fields[i].JTYPE;
					// For JTYPE 5, 1 or 2 a non-null value is spliced into the text directly;
					// otherwise a [~n~] slot is written, n being the value's position in the
					// params list, so the first such value gives [~0~].
					if (value != null && (jType == 5 || jType == 1 || jType == 2))
						exprBuf.append(value);
					else {
						exprBuf.append("[~" + params.size() + "~]");
						params.add(value);
					}
					expr = expr.substring(index + 3);
				}
				exprBuf.append(expr);
				if (SysExpUtil.dealExpression(exprBuf.toString(), params, result.getRepInfo().getReport().SUBSYS, session)
							.toString().equals("true")) {
					if (singleMode) {
						curRow = row;
						// Single mode stops at the first row, counting from startRow, whose
						// expression yields true.
						return;
					}
					else selected[row] = true;
				}
			}
			//单行模式下没有符合条件的行
			if (singleMode) curRow = -1;
		}
	}

  //获取参数值
  public int getCurRow() { return curRow; }
  public boolean[] getSelected() { return selected; }
  public int getStartRow() { return startRow; }
  public int getEndRow() { return endRow; }

}
