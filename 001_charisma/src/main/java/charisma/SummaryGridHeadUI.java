/*
 * Renders the column-header rows of a summary-report grid as HTML rows. There may be grid header
 * rows, followed by always one title row of column display names, with an optional corner cell
 * over the row-header columns. buildGridValues evaluates every grid cell's HDEXP up front.
 * buildRows then walks rows and columns, merging equal neighbouring values across (calcHMerge) and
 * down (calcVMerge) when a cell allows it. A per-column counter array shared by buildRows and
 * buildLastRow makes them skip cells already covered by a rowspan. Each output call starts a new
 * array and re-evaluates all expressions.
 */
package charisma;

import charisma.report.tblbean.summaryrep.ST_SRCOLUMN;
import charisma.report.tblbean.summaryrep.ST_SRGRIDHD;
import charisma.report.tblbean.summaryrep.ST_SRGRIDHDCOL;
import charisma.report.tblbean.summaryrep.ST_SUMMARYREP;
import charisma.sys.bean.AppSession;
import charisma.sys.common.CompareHelper;
import charisma.sys.exception.CharismaException;
import charisma.web.report.data.RepResult;
import charisma.web.report.exp.RepExpParams;
import charisma.web.util.JspUtil;
import charisma.web.webui.WebUI;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 该类用于输出汇总报表表格的列头行（表格头行及标题行）
 */
public class SummaryGridHeadUI implements WebUI {
	// 输出类型
	private int outputType = 1;
	
	// 报表请求
	private HttpServletRequest request = null;
	
	// 报表总信息
	private RepResult result = null;
	
	// 是否允许排序
	private boolean sortable = true;
	
	// 会话
	private AppSession session = null;
	
	// 汇总报表信息
	private SummaryRepData summaryInfo = null;

	/**
	 * @param request
	 * @param result
	 * @param session
	 */
	public SummaryGridHeadUI(HttpServletRequest request, RepResult result, AppSession session) {
		super();
		this.request = request;
		this.result = result;
		this.session = session;
		// Every other method reads columns, grid rows, cells and the corner settings from this
		// object. The result must therefore carry RepInfo with summary info before construction.
		summaryInfo = result.getRepInfo().getSummaryRepInfo();
	}
	
	/**
	 * 构建输出
	 * @return
	 * @throws CharismaException
	 */
	private String buildOutput() throws CharismaException{
		StringBuffer buffer = new StringBuffer();
		// Holds, per column, how many more rows are already covered by a rowspan cell from above.
		// A column is printed only while its counter is 0 or less. The title row reads the same
		// array.
		int[] rowArr = new int[summaryInfo.getColList().size()];
		
		List gridHDRows = summaryInfo.getGridHdList();
		
		// buildRows appends the title row itself after the header rows. Either branch therefore
		// ends with exactly one title row.
		if(gridHDRows != null && gridHDRows.size() > 0){
			buffer.append(buildRows(true,rowArr));
		}
		else{
			// With no grid header rows, the title row is the first row and carries the corner
			// cell.
			buffer.append(buildLastRow(true,rowArr,false));
		}
		
		return buffer.toString();
	}
	
	
	/**
	 * 取得排序属性
	 * @param col
	 * @return
	 * @throws CharismaException
	 */
	private String sortTypeAttr(ST_SRCOLUMN col,int colspan)
		throws CharismaException{
		String attr = "";
		// The sort type is emitted only for single-column cells. COLTYPE 1 and 4 sort as Number,
		// and all others sort as String.
		if(sortable && colspan == 1){
			String sortType = "String";
			switch(col.COLTYPE){
			case 1:
			case 4:
				sortType = "Number";
				break;
			default:
			}
			// The attribute begins with a space, so callers can append it straight after the tag
			// name or other attributes.
			attr = new StringBuffer(" sorttype=\"").append(sortType)
				.append("\"").toString();
		}
		return attr;
	}
	
	/**
	 * 构造单元格HTML
	 * @param dispExp
	 * @param attrs
	 * @param value
	 * @return
	 */
	private String cellHtml(String dispExp,String attrs,String value)
		throws CharismaException{
		StringBuffer buffer = new StringBuffer();
			
		// When the expression passes the "tdTag" check, its result must supply the whole cell. No
		// <td> is wrapped around it, and it does not go through htmlFilter.
		if(dispExp != null && dispExp.trim().length() > 0 &&
				ExpFuncSplitter.isFuncExp(dispExp.trim(),
				"tdTag")){
			String tmpAttrs = attrs.replace('"','\'');
			String tmpExp = dispExp.trim();
			// Drops the last character and appends attrs and value as two quoted arguments, e.g.
			// f(a) with attrs class="x" and value v becomes f(a," class='x'","v"). Double quotes
			// in attrs are made single first so they do not end the literal.
			tmpExp = new StringBuffer(tmpExp.substring(0,
				tmpExp.length()-1)).append(",\"").append(tmpAttrs)
					.append("\",\"").append(value).append("\")").toString();
			
			// Like the other evaluations here, the expression is evaluated with a fresh
			// RepExpParams(-1).
			RepExpParams params = new RepExpParams(-1);
			// String.valueOf prints a null expression result as "null". The result is emitted as
			// is, so the expression must produce the complete td element itself.
			value = String.valueOf(RepExpEvaluator.evalExpSafe(tmpExp,
				request,result,params,session));
			buffer.append("\n").append(value);
		}
		else{
			// Plain values are escaped, then wrapped in a td. attrs already starts with a space,
			// so it can follow "<td" directly.
			value = JspUtil.htmlFilter(value);
			buffer.append("\n<td").append(attrs)
				.append(new StringBuffer(">").append(value).append("</td>")
					.toString());
		}
		return buffer.toString();
	}

	/**
	 * 设置是否允许排序
	 * @param sortable
	 */
	public void setSortable(boolean sortable) {
		this.sortable = sortable;
	}
	
	/**
	 * 取得行头样式
	 * @param firstRow true表示在首行
	 * @param first true表示在第一列
	 * @param last true表示在最后一列
	 * @return
	 */
	private String headerClass(boolean firstRow,boolean first,boolean last){
		// The class is chosen from two flags: top row or not, and first column or not. For
		// example, (true,true) gives repListHdLTop and (false,false) gives repListHd.
		String style = "";
		if(firstRow){
			if(first){
				style = "repListHdLTop";
			}
			else{
				style = "repListHdTop";
			}
		}
		else{
			if(first){
				style = "repListHdLeft";
			}
			else{
				style = "repListHd";
			}
		}
		return style;
	}

	
	/**
	 * 构造行
	 * @param firstrow true表示是首行，false表示不是首行
	 * @param rowArr 纵向合并时，用于记录此列应打印多少个单元格
	 * @return
	 * @throws CharismaException 
	 */
	private String buildRows(boolean firstrow,int[] rowArr) throws CharismaException{
		// Emits one <tr> per grid header row and then the title row. Columns before ROWHDCOLSPAN
		// are never emitted here; the corner cell covers them.
		List gridHDRows = summaryInfo.getGridHdList();
		Map gridCells = summaryInfo.getGridHdColMap();
		List columns = summaryInfo.getColList();
		// 将标题正常值存起来；这样可以简化后面的处理
		String[][] gridValues = buildGridValues();
		// The titles are needed here too, because a column with no grid value from the current row
		// down shows its title, spanning down through the title row.
		String[] columnsName = this.getColumnNames();
		int cells;
		int rows;
		
		StringBuffer buffer = new StringBuffer();
		// Column indexes below this value belong to the corner cell. The loops start after them,
		// so their rowArr entries stay 0.
		int hdColSpan = summaryInfo.getSummaryRep().ROWHDCOLSPAN;
		
		for(int i=0,len=gridHDRows.size(); i<len; i++){
			// Every header row gets the plain header class. The top-row classes are applied per
			// cell through htdClass instead.
			buffer.append("\n<tr class=\"").append(headerClass(false,false,false)).append("\"");
			ST_SRGRIDHD hd = (ST_SRGRIDHD)gridHDRows.get(i);
			// 样式的应用
			if (hd.TRSTYLE != null && hd.TRSTYLE.length() > 0) {
				// TRSTYLE may contain expressions. They are replaced first, and then
				// handleStyleExp turns the text into attribute text placed after the class.
				String style = RepExpEvaluator.replaceExps(
						request,result,hd.TRSTYLE,
						new RepExpParams(-1),session);
				style = JspUtil.handleStyleExp(style);
				buffer.append(" ").append(style);
			}
			buffer.append(">");

			// 如果有汇总行头所占的列，执行它
			if(i==0 && hdColSpan > 0){
				// The corner cell is emitted only on row 0, because its rowspan already reaches
				// down through the last header row and the title row.
				buffer.append(buildCornerCell());
			}
			
			// first marks the first cell actually emitted in this row, so covered columns that are
			// skipped do not use it up.
			boolean first = true;
			
			for(int j=hdColSpan,cellCount=columns.size(); j<cellCount; j++){
				if(rowArr[j] <= 0){
					StringBuffer attr = new StringBuffer();
					cells = 1;
					rows = 1;
					
					String value = "";
					String tdStyle = "";
					String cursorStyle = "";
					String sortTypeAttr = "";
					// fitRow stays -1 when no grid row from i down has a value for this column.
					// That selects the title branch below.
					int fitRow = -1;
					ST_SRGRIDHDCOL gridCell = null;
					
					String hdstyle = null;
					
					ST_SRCOLUMN column = (ST_SRCOLUMN)columns.get(j);

					// Top classes go only to row 0, and only when firstrow is set, which is what
					// buildOutput passes.
					String htdClass = headerClass((i==0 && firstrow),j==0 && first,j==cellCount-1);
					
					// 查找出当前行能够对应的行，如果找不到，表明是使用标题行
					for(int m=i; m<len; m++){
						// Searches from the current row downward for the first nonblank value in
						// this column. Blank rows above it are covered by stretching that cell
						// upward.
						if(gridValues[m][j] != null &&
								gridValues[m][j].length() > 0){
							// The value may come from a lower row than i. The loop breaks at the
							// first hit, so the nearest nonblank row wins.
							fitRow = m;
							value = gridValues[m][j];
							ST_SRGRIDHD tmpHD = (ST_SRGRIDHD)gridHDRows.get(m);
							// Never null here, because buildGridValues fills a value only when the
							// map holds this key.
							gridCell = (ST_SRGRIDHDCOL)gridCells.get(
									new StringBuffer().append(tmpHD.HDROWID)
									.append(".").append(column.SRCOLID).toString());
							// 处理样式
							if (gridCell.TDSTYLE != null && gridCell.TDSTYLE.length() > 0) {
								tdStyle = RepExpEvaluator.replaceExps(
										request,result,gridCell.TDSTYLE,
										new RepExpParams(-1),session);
								tdStyle = new StringBuffer(" ").append(JspUtil.handleStyleExp(tdStyle)).toString();
							}
							// 处理横向合并
							if(gridCell.ISHMERGE.intValue() == 1){
								// Horizontal width is found first so the vertical check compares
								// across the whole merged width.
								cells = calcHMerge(gridValues,columnsName,rowArr,i,j,fitRow);
							}
							// 处理纵向合并
							if(gridCell.ISVMERGE.intValue() == 1){
								// cells is passed in so the vertical check compares every column
								// of the horizontally merged width.
								rows = calcVMerge(gridValues,columnsName,rowArr,cells,fitRow,j);
							}
							// calcVMerge counts from fitRow, so this extends the span up to the
							// current row. With i=0, fitRow=1 and calcVMerge 2, the rowspan is 3.
							rows += (fitRow-i);
							
							// The grid cell's HDEXP becomes the expression that cellHtml tests for
							// tdTag.
							hdstyle = gridCell.HDEXP;
							break;
						}
					}
					
					// 在网格中没有找到，使用标题行来做
					if(fitRow == -1){
						// With the title shown here, this column's title-row cell is later skipped
						// through rowArr.
						value = columnsName[j];
						// 处理自定义样式
						if (column.HDTDSTYLE != null && column.HDTDSTYLE.length() > 0) {
							String style = RepExpEvaluator.replaceExps(
									request,result,column.HDTDSTYLE,
									new RepExpParams(-1),session);
							style = JspUtil.handleStyleExp(style);
							tdStyle = new StringBuffer(" ").append(tdStyle).append(style).toString();
						}
						// With no grid value in this or any lower row, the column title spans the
						// remaining header rows plus the title row. With 3 header rows and i=1,
						// the rowspan is 3. Only such cells get sort attributes and the pointer
						// cursor.
						rows = len-i+1;
						// cells is still 1 in this branch, because horizontal merging runs only
						// when a grid value was found. A title cell therefore always gets a sort
						// type and pointer while sortable is true.
						sortTypeAttr = sortTypeAttr(column,cells);
						if(sortable && cells == 1){
							cursorStyle = " style=\"cursor:pointer\"";
						}
					}
					
					attr.append(sortTypeAttr).append(new StringBuffer(" class=\"")
						.append(htdClass).append("\"").toString());
					
					// The rowspan and colspan attributes are written only when above 1, so single
					// cells carry neither.
					if(rows > 1){
						attr.append(new StringBuffer(" rowspan=\"")
							.append(rows).append("\"").toString());
					}
					if(cells > 1){
						attr.append(new StringBuffer(" colspan=\"")
							.append(cells).append("\"").toString());
					}
					
					attr.append(tdStyle).append(cursorStyle);

					// 构造单元格
					buffer.append(cellHtml(hdstyle,attr.toString(),value));
					
					// 更新纵向合并行数计数器
					if(rows > 1){
						for(int m=j; m<j+cells; m++){
							// Marks the covered rows in every merged column, so later rows and the
							// title row skip those columns.
							rowArr[m] = rows-1;
						}
					}
					
					// 更新列数记数器
					j += (cells-1);
					
					// This runs only after a cell was actually emitted, so a skipped covered
					// column leaves the next emitted cell treated as first.
					first = false;
				}
				else{
					// 此列在纵向上要合并，将它们记录起来
					rowArr[j]--;
				}
			}
			
			// Every header row is closed even when all its columns were covered and no td was
			// written.
			buffer.append("\n</tr>");
		}
		
		// 构造底部（标题）行
		buffer.append(buildLastRow(false,rowArr,true));
		
		// The title row has been appended by now. For example, with two header rows, a column
		// titled at row 0 gets rowspan 3 and rowArr 2. Row 1 counts it down to 1, so the title row
		// skips it.
		return buffer.toString();
	}

	/**
	 * 构造底部（标题）行
	 * @param firstrow true表示是首行，false表示不是首行
	 * @param rowArr 用于表明某一列是否要打印
	 * @param lastHdRow 最后的行头行
	 * @return
	 * @throws CharismaException 
	 */
	private String buildLastRow(boolean firstrow,int[] rowArr,boolean lastHdRow)
		throws CharismaException{
		// Builds the title row, one column per cell, skipping columns still covered per rowArr.
		// rowArr is only read here.
		ST_SUMMARYREP sumRep = summaryInfo.getSummaryRep();
		StringBuffer buffer = new StringBuffer();
	
		// 底部（标题）行的样式
		String hd = "";
		// The title row's own style may contain expressions and is evaluated like the header rows'
		// TRSTYLE.
		if (sumRep.HDTRSTYLE != null && sumRep.HDTRSTYLE.length() > 0) {
			hd = RepExpEvaluator.replaceExps(
				request,result,sumRep.HDTRSTYLE,
				new RepExpParams(-1),session);
			hd = JspUtil.handleStyleExp(hd);
		}
		// hd ends with an open class attribute, which headerClass and the closing quote complete.
		hd = new StringBuffer(hd).append(" class=\"").toString();
		
		// With no HDTRSTYLE, hd is only the opening class text, so the row starts as <tr
		// class="repListHd">.
		buffer.append("\n<tr ").append(hd).append(headerClass(false,false,false)).append("\">");
		
		List columns = summaryInfo.getColList();
		String[] columnName = getColumnNames();
		String tdStyle = "";
		String cursorStyle = "";
		// 汇总标题开始于第几列（占用了几列）
		int hdColSpan = summaryInfo.getSummaryRep().ROWHDCOLSPAN;
		
		// Only when this is the first row. Otherwise buildRows has already emitted the corner cell
		// with a rowspan reaching this row.
		if(firstrow && hdColSpan > 0){
			// This path is taken only when buildOutput found no grid header rows.
			buffer.append(buildCornerCell());
		}
		
		boolean first = true;
		for(int j=hdColSpan,cellCount=columns.size(); j<cellCount; j++){
			if(rowArr[j] <= 0){
				StringBuffer attr = new StringBuffer();
				ST_SRCOLUMN column = (ST_SRCOLUMN)columns.get(j);
				// cells is fixed at 1 in the title row, so no colspan is ever written, and
				// sortable alone decides the sort type and pointer.
				int cells = 1;
				String sortTypeAttr = sortTypeAttr(column,cells);
				// firstrow is true only when there are no grid header rows. Only then do title
				// cells get the top-row classes.
				String htdClass = headerClass(firstrow,j==0 && first,j==cellCount-1);
			
				// cursorStyle and tdStyle are reset per column, so one column's style never
				// carries over to the next.
				cursorStyle = "";
				if(sortable && cells == 1){
					cursorStyle = " style=\"cursor:pointer\"";
				}
				tdStyle = "";
				
				if (column.HDTDSTYLE != null && column.HDTDSTYLE.length() > 0) {
					String style = RepExpEvaluator.replaceExps(
							request,result,column.HDTDSTYLE,
							new RepExpParams(-1),session);
					style = JspUtil.handleStyleExp(style);
					tdStyle = new StringBuffer(" ").append(style).toString();	
				}
				
				String cellsAttr = (cells == 1)?"":(new StringBuffer(" colspan=\"")
					.append(cells).append("\"").toString());
				
				attr.append(sortTypeAttr).append(tdStyle).append(cursorStyle)
					.append(new StringBuffer(" class=\"").append(htdClass)
						.append("\"").toString()).append(cellsAttr);
				
				String value = column.DISPNAME;
				// DISPNAME serves both as the expression tested in cellHtml and as the cell text.
				buffer.append(cellHtml(value,attr.toString(),columnName[j]));
				
				j += (cells-1);
			
				first = false;
			}
		}
		
		buffer.append("\n</tr>");
		
		return buffer.toString();
	}
	
	/**
	 * 计算重复的个数
	 * @param colValues
	 * @param col
	 * @return
	 */
	private int countEqualRun(String[] colValues,int col){
		// Returns at least 1: the run of entries from col on that equal colValues[col]. For
		// [A,A,B] at col 0 it returns 2.
		int count = 1;
		String value = colValues[col];
		for(int i=col+1; i<colValues.length; i++){
			if(CompareHelper.isEquals(colValues[i],value)){
				count++;
			}
			else{
				break;
			}
		}
		return count;
	}
	
	/**
	 * 计算横向合并的次数
	 * @param values 网格值
	 * @param dispNames 标题名称
	 * @param colArr 合并时存放状态
	 * @param row 起始行
	 * @param col 起始列
	 * @param fitRow 与起始列对应的数据开始行
	 * @return
	 */
	private int calcHMerge(String[][] values,String[] dispNames,int[] colArr,
			int row,int col,int fitRow){
		// First counts equal values rightward in the source row, stopping at any column still
		// covered by a rowspan. Each row from last up to row then narrows the width: a column
		// stays only if it is uncovered and blank or equal to the value there, because the cell
		// also spans those rows.
		int cells = 1;
		String value = "";
		
		String[] colValues = null;
		int last = 0;

		// 首先应该计算以此行为标准，合并的次数（由colArr传进来）
		if(fitRow != -1){
			// First pass: the run of equal values to the right in the row where the value was
			// found.
			colValues = values[fitRow];
			value = colValues[col];
			for(int i=col+1; i<colValues.length; i++){
				// 如果colArr对应的值大于0，表明此列不参与与此行的比较
				// 从而也不参与合并
				if(colArr[i] > 0){
					break;
				}
				else{
					if(CompareHelper.isEquals(colValues[i],value)){
						cells++;
					}
					else{
						break;
					}
				}
			}
			// fitRow itself was handled by the first pass, so the narrowing starts one row above
			// it, where column col is blank.
			last = fitRow-1;
		}
		// 这行在标题行，开始用标题行
		else{
			// 得到此列本身可以合并次数
			cells = countEqualRun(dispNames,col);
			value = dispNames[col];
			last = values.length-1;
		}
		
		// Example: Q1 found at fitRow 1 with row 0 spans Q1,Q1,Q1 (width 3). Row 0 holds
		// blank,blank,X, which narrows the width to 2.
		for(int i=last; i>=row; i--){
			int tmpCells = 1;
			// The bound uses the width left by the previous row, so the width can only shrink as
			// rows are checked.
			for(int j=col+1; j<col+cells; j++){
				if(colArr[j] > 0){
					break;
				}
				else if(values[i][j] == null ||
						values[i][j].length() == 0 ||
						CompareHelper.isEquals(values[i][j],value)){
					tmpCells++;
				}
				else{
					break;
				}
			}
			cells = tmpCells;
		}
		
		return cells;
	}
	
	/**
	 * 构造左上角单元格
	 * @return
	 * @throws CharismaException 
	 */
	private String buildCornerCell() throws CharismaException{
		// The corner cell spans every grid header row plus the title row, and ROWHDCOLSPAN
		// columns. With 2 header rows and ROWHDCOLSPAN 3, it gets rowspan="3" colSpan="3". Returns
		// empty when ROWHDCOLSPAN is 0.
		ST_SUMMARYREP sumRep = summaryInfo.getSummaryRep();
		// 汇总标题开始于第几列（占用了几列）
		int hdColSpan = sumRep.ROWHDCOLSPAN;
		// With no row-header columns there is no corner cell. Callers also skip the call in that
		// case.
		if(hdColSpan == 0){
			return "";
		}
		// 左上角需要占的行数
		int leftupRows = summaryInfo.getGridHdList().size()+1;
		String rowsAttr = "";
		// 设置是否需要占用多行
		if(leftupRows > 1){
			rowsAttr = new StringBuffer(" rowspan=\"")
				.append(leftupRows).append("\"").toString();
		}
		
		// 设置需要占用的列数
		String colsAttr = "";
		if(hdColSpan > 1){
			colsAttr = new StringBuffer(" colSpan=\"")
				.append(hdColSpan).append("\"").toString();
		}		
		
		StringBuffer buffer = new StringBuffer();
		
		// The corner cell always takes the top-left class, because it starts in the first row and
		// the first column.
		buffer.append("\n<td class=\"").append(headerClass(true,true,false)).append("\"")
			.append(rowsAttr).append(colsAttr).append(">");
		// The expression result is written without htmlFilter.
		String dispName = String.valueOf(RepExpEvaluator
			.evalExpSafe(sumRep.ROWHDEXP,request,
					result,new RepExpParams(-1),
					session));
		buffer.append(dispName);
		buffer.append("\n</td>");

		return buffer.toString();
	}
	
	/**
	 * 计算在纵向上可以合并的次数
	 * @param values 网格值
	 * @param dispNames 列显示名
	 * @param colArr 纵向合并的计数器
	 * @param colspans 横向合并的次数
	 * @param row 起始行
	 * @param col 起始列
	 * @return
	 */
	private int calcVMerge(String[][] values,String[] dispNames,int[] colArr,
			int colspans,int row,int col){
		// Counts following rows whose values across the whole merged width equal the value,
		// stopping at the first mismatch or covered column. Only if every grid row matched does
		// the title row join, and only when all titles in the width equal the value. Q1 in rows
		// 0..2 of 3 with title Q1 gives 4.
		int rows = 1;
		// value is read from row, which buildRows passes as fitRow, the row where the value was
		// found.
		String value = values[row][col];
		for(int i=row+1; i<values.length; i++){
			for(int j=col; j<col+colspans; j++){
				if(colArr[j] > 0){
					// A column still covered by an earlier rowspan anywhere in the width stops the
					// count at the rows already matched.
					return rows;
				}
				else if(CompareHelper.isEquals(values[i][j],value)){
					continue;
				}
				else{
					return rows;
				}
			}
			// A grid row is counted only after every column of the width matched it.
			rows++;
		}
		
		// Checked only when every remaining grid row matched. Joining the title row adds one more
		// to the span.
		for(int i=col; i<col+colspans; i++){
			if(colArr[i] > 0){
				return rows;
			}
			if(!CompareHelper.isEquals(dispNames[i],value)){
				return rows;
			}
		}
		rows++;
		return rows;
	}
	
	/**
	 * 得到网格值
	 * @return
	 * @throws CharismaException 
	 */
	private String[][] buildGridValues() throws CharismaException{
		// One entry per grid header row and column. An entry stays null when no cell is defined
		// for "HDROWID.SRCOLID" or its expression yields null; buildRows treats null as blank.
		List gridHDRows = summaryInfo.getGridHdList();
		Map gridCells = summaryInfo.getGridHdColMap();
		List columns = summaryInfo.getColList();
		String[][] values = new String[gridHDRows.size()][columns.size()];
		
		for(int i=0,len =gridHDRows.size(); i<len; i++){
			ST_SRGRIDHD tmpHD = (ST_SRGRIDHD)gridHDRows.get(i);
			for(int j=0,len2=columns.size(); j<len2; j++){
				ST_SRCOLUMN column = (ST_SRCOLUMN)columns.get(j);
				// The key joins HDROWID and SRCOLID with a dot, for example 5.12. buildRows builds
				// the same key to fetch the cell's styles and merge flags.
				String key = new StringBuffer(String.valueOf(tmpHD.HDROWID)).append(".").append(column.SRCOLID).toString();
				ST_SRGRIDHDCOL gridcol = (ST_SRGRIDHDCOL)gridCells.get(key);
				
				if (gridcol != null) {
					Object value = RepExpEvaluator.evalExpSafe(gridcol.HDEXP,request,result,
							new RepExpParams(-1),session);
					if (value != null){
						// A null result leaves the entry null, so buildRows treats it as blank and
						// looks lower for the value.
						values[i][j] = String.valueOf(value);
					}	
				}			
			}
		}
	
		return values;
	}
	
	
	/**
	 * 取得列显示名称
	 * @return
	 * @throws CharismaException 
	 */
	private String[] getColumnNames() throws CharismaException{
		List columns = summaryInfo.getColList();
		String[] disps = new String[columns.size()];
		
		for(int i=0,len=columns.size(); i<len; i++){
			ST_SRCOLUMN column = (ST_SRCOLUMN)columns.get(i);
			// DISPNAME is copied without evaluation. The merge methods compare these raw strings
			// with the grid values.
			disps[i] = column.DISPNAME;
		}
		
		return disps;
	}

	/* (non-Javadoc)
	 * @see charisma.web.webui.WebUI#output()
	 */
	public String output() throws CharismaException {
		// Every call rebuilds grid values and the rowspan counters, so the expressions are
		// evaluated again.
		return buildOutput();
	}

	/* (non-Javadoc)
	 * @see charisma.web.webui.WebUI#setOutputType(int)
	 */
	public void setOutputType(int outputType) {
		this.outputType = outputType;
	}

}
