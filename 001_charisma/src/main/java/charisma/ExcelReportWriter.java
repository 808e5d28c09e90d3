/*
 * Builds an .xls workbook with jxl and streams it straight into the HTTP response. init fetches a
 * RepResult through ExportResultFetcher, picks the field indexes to export, sets the download
 * headers and writes a bold header row. It then writes each result batch below the previous one,
 * fetching further batches only when setEnabled(true) was called. Every column writer widens the
 * shared colSizes array, indexed by output column, and init turns that array into column widths
 * before writing and closing the workbook.
 */
package charisma;

import charisma.report.tblbean.ST_REPFIELD;
import charisma.report.tblbean.ST_REPORT;
import charisma.sys.bean.AppSession;
import charisma.sys.common.ListHelper;
import charisma.sys.exception.CharismaException;
import charisma.sys.util.DateUtil;
import charisma.sys.util.FormatHelper;
import charisma.web.report.data.RepInfo;
import charisma.web.report.data.RepParams;
import charisma.web.report.data.RepResult;
import charisma.web.report.output.util.RepOutputUtil;
import charisma.web.report.util.ReportUtil;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jxl.Workbook;
import jxl.biff.DisplayFormat;
import jxl.format.Alignment;
import jxl.format.VerticalAlignment;
import jxl.write.Blank;
import jxl.write.DateFormat;
import jxl.write.Label;
import jxl.write.NumberFormats;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/**
 * Streams a report to the HTTP response as an .xls workbook. setRepInfo and setRepParams must be
 * called before init.
 */
public class ExcelReportWriter implements RepHandler
{
	//指定生成的excel名字，不指定（或者传null）有缺省的文件名
	private String fileName = null ;
	
	/**
	 * The response carries both the download headers and the workbook bytes; the request and
	 * session are passed on to the fetchers, access checks and dictionary lookups.
	 */
	private HttpServletRequest request = null ;
	private HttpServletResponse response = null;
	private AppSession session = null;
	
	/**
	 * repInfo supplies the report and the header field list; repParams is only handed to
	 * ExportResultFetcher.fetch.
	 */
	private RepInfo repInfo = null;
	private RepParams repParams = null ;
	
	//是否检索全部数据
	private boolean fetchAll = false;
	
	public ExcelReportWriter(HttpServletRequest request,
							HttpServletResponse response,
							AppSession session){
		this.request = request;
		this.response = response;
		this.session = session;
	}
	
	/**
	 * Runs the whole export in one call; an IOException while opening the stream becomes
	 * CharismaException code 6, and one while writing becomes code 1.
	 */
	public void init()throws CharismaException
	{
		ST_REPORT report = repInfo.getReport();
		int repDispType = ReportUtil.getRepDispType(request, report,null);
		RepResult repResult = ExportResultFetcher.fetch(request, repInfo, repParams, session);
		boolean[] showFlags = null;
		int colIdx[] = null;
		// showFlags holds one access flag per result field; the else branch keeps the indexes of
		// true flags, e.g. {true,false,true} gives colIdx {0,2}.
		showFlags = RepOutputUtil.getRepFieldAccessArr(request, repResult, session);
		//显示类型为1或3的报表由模版确定导出列，
		//否则取报表中有权限显示的列
		if(repDispType==1
			|| repDispType==3){
			// The selector is given the access flags before getDisplayFieldIndexes is called.
			FieldIndexSelector fieldSelector = new FieldIndexSelector(request, repResult, session);
			fieldSelector.setFieldAccess(showFlags);
			colIdx = fieldSelector.getDisplayFieldIndexes();
		}else {
			List showList = new ArrayList(showFlags.length);
			for(int i=0;i<showFlags.length;i++){
				if(showFlags[i])
					showList.add(new Integer(i));
			}
			colIdx = ListHelper.list2IntArr(showList);
		}
		response.setContentType("application/octet-stream;charset=UTF-8");
		
		String fName = fileName;
		// A null or blank fileName falls back to the report description, eight date digits from
		// today and .xls, e.g. Sales followed by the date and .xls.
		if(fName==null || fName.trim().length()==0)
			fName = report.REPDESC+FormatHelper.formatDate(DateUtil.getCurDate(),"yyyyMMdd")+".xls";
		// Colons become underscores before CharsetConverter recodes the name for the
		// Content-Disposition header.
		fName = fName.replace(':', '_');
		response.setHeader("Content-Disposition", 
			new StringBuffer().append("attachment; filename=").append(CharsetConverter.recode(fName)).toString());
		
		WritableWorkbook output = null;
		try{
			// Headers are set above before the response stream is handed to the workbook.
			output = Workbook.createWorkbook(response.getOutputStream());
		}catch(IOException e){
			throw new CharismaException(6,"",e);
		}
		// The sheet is named after the report description and placed at index 0.
		WritableSheet sheet = output.createSheet(report.REPDESC, 0);
		//冻结首行
		sheet.getSettings().setVerticalFreeze(1);

		//第一行写字段标题，从第一行开始
		int[] colSizes = writeHeader(sheet,0,colIdx);
		// Data starts on row 1, just below the header at row 0; writeResult returns the next free
		// row, so batches stack without gaps.
		int iStartedRow = 1;

		// isFirst is never changed, so writeResult receives showDic as true for every batch.
		boolean isFirst = true;
		//写入结果数据，检索全部数据时直到没有新数据为止
		while(repResult!=null){
			iStartedRow = writeResult(repResult,sheet,iStartedRow,isFirst,colSizes,colIdx);
			// Without fetchAll only the first batch is written.
			if(!fetchAll) break;
			// The loop ends once fetchNext yields null.
			repResult = ExportResultFetcher.fetchNext(request, repResult, session);
		}

		// Widths are the byte length of the widest value per column plus one, e.g. a widest value
		// of 10 bytes gives width 11.
		try{
			//设置列宽
			for(int i=0;i<colSizes.length;i++)
				//多空一个byte
				sheet.setColumnView(i,colSizes[i]+1);

			//写入并且关闭
			output.write();
			// A failure to close after a successful write is ignored, since the workbook has
			// already been written.
			try{
				output.close();
			}catch(Exception e){
			}
		}catch(IOException e){
			throw new CharismaException(1,"",e);
		}
	}
	

	public void setRepInfo(RepInfo repInfo){
		this.repInfo = repInfo;
	}
	
	public void setRepParams(RepParams repParams)
	{
		this.repParams = repParams;
	}
	
	/**
	 * Sets the download file name; null or blank makes init use the default name.
	 */
	public void setText(String fileName){
		this.fileName = fileName;
	}
	
	/**
	 * 是否检索全部数据
	 */
	public void setEnabled(boolean fetchAll)
	{
		this.fetchAll = fetchAll;
	}
	
	//字号
	private static final int FONT_SIZE = 9;
	/**
	 * Each call returns a new 9-point Arial font, so every cell format gets its own font object.
	 */
	private WritableFont createFont(){
		return new WritableFont(WritableFont.ARIAL, FONT_SIZE);
	}
	/**
	 * Only fields with DISPTYPE 1, 2, 9 or 10 are exported; writeHeader and writeResult both apply
	 * this test, so header cells and data columns stay aligned.
	 */
	private boolean isValueField(ST_REPFIELD field){
		int disptype = field.DISPTYPE;
		if(disptype != 1
			&& disptype!=2
			&& disptype!=9
			&& disptype!=10)
		return false;
		return true;
	}
	
	/**
	 * Writes one column of dictionary descriptions for field fieldIdx, taking the row count from
	 * the first result list, so every list is expected to be at least that long; null or blank
	 * descriptions become bordered blank cells.
	 */
	private void writeDicColumn(RepInfo repInfo,List[] resultList,int fieldIdx,
		WritableSheet sheet,int iStartedRow,int iColumn,int[] colSizes)
		throws CharismaException{
		
		//先写全部值
		WritableCellFormat textFormat = createTextFormat();
		try{
			int nRows = resultList[0].size();
			String dicDesc = null;
			for(int i=0;i<nRows;i++){
				dicDesc = 
				  ReportUtil.getFieldDicDesc(repInfo,
						resultList,
						i,
						fieldIdx,
						false,
						this.session);
				if(dicDesc == null
						|| dicDesc.trim().length() == 0 ) {
					sheet.addCell(new Blank(iColumn, iStartedRow + i, textFormat));
				}else{
					if(dicDesc==null)
						sheet.addCell(new jxl.write.Blank(
								iColumn,
								iStartedRow+i,
								textFormat));
					else{
						//统计宽度
						int forWidth = dicDesc.getBytes().length;
						// Width counts bytes in the platform default charset, so multibyte text
						// counts wider than its number of characters.
						if(forWidth>colSizes[iColumn]) colSizes[iColumn]=forWidth;
						//写数据
						sheet.addCell(new jxl.write.Label(
							iColumn,
							iStartedRow+i,
							dicDesc,
							textFormat));
					}
				}
				

			}
		}catch(Exception e){
			// A CharismaException passes through unchanged; any other exception is wrapped with
			// code 1, the same pattern the other writers use.
			if(e instanceof CharismaException)
				throw (CharismaException)e;
			throw new CharismaException(1,"",e);
		}
	}
	
	/**
	 * Writes one bold, centred, bordered title cell per exported field and returns starting
	 * widths, one per written column, taken from each title's byte length. Skipped non-value
	 * fields leave no gap, so the returned array can be shorter than colIdx.
	 */
	private int[] writeHeader(WritableSheet sheet,int iStartedRow,int colIdx[])
		throws CharismaException{
		ST_REPFIELD repFields[] = repInfo.getRepFieldArr();
		
		int iColumn = 0;
		List colSizes = new ArrayList();
		try{
			WritableFont font = new WritableFont(WritableFont.ARIAL, FONT_SIZE,WritableFont.BOLD);
			WritableCellFormat headerFormat = new WritableCellFormat(font);
			headerFormat.setAlignment(Alignment.CENTRE);
			headerFormat.setBorder(jxl.format.Border.ALL, jxl.format.BorderLineStyle.THIN);
			
			String colDesc ;
			for(int i=0;i<colIdx.length;i++){
				// colIdx holds field indexes, while iColumn counts only the columns actually
				// written.
				ST_REPFIELD repField = repFields[colIdx[i]];
				if(!isValueField(repField)) continue;
				colDesc = repField.DISPNAME;
				// A null title is written as an empty cell and starts its column at width 0.
				if(colDesc == null) colDesc = "";
				sheet.addCell(new Label(iColumn++, iStartedRow, colDesc,headerFormat));
				colSizes.add(new Integer(colDesc.getBytes().length));
			}
		}catch(Exception e){
			if(e instanceof CharismaException)
				throw (CharismaException)e;
			throw new CharismaException(1,"",e);
		}
		return ListHelper.list2IntArr(colSizes);
	}
	
	/**
	 * Builds a new bordered, top-aligned text format; any jxl error while creating it becomes code
	 * 1.
	 */
	private WritableCellFormat createTextFormat()
	throws CharismaException
	{
		WritableCellFormat textFormat = null;
		try{
			textFormat = new WritableCellFormat(createFont());
			textFormat.setBorder(jxl.format.Border.ALL,jxl.format.BorderLineStyle.THIN);
			textFormat.setVerticalAlignment(VerticalAlignment.TOP);
		}catch(Exception e){
			throw new CharismaException(1,"",e);
		}
		return textFormat;
	}
	
	/**
	 * Writes numeric cells with an Excel number format, and formats each value with a
	 * DecimalFormat of the same pattern so the column width reflects the displayed text.
	 */
	private void writeNumberColumn(List listData,
									ST_REPFIELD field,
									WritableSheet sheet,
									int iStartedRow,
									int iColumn,
									int[] colSizes)
		throws CharismaException
	{
		String format = field.DISPFORMAT;
		DisplayFormat dispFormat = null;
		int valueType = field.JTYPE;
		

		String formatStr = null;
		// Without DISPFORMAT, JTYPE 1 or 2 uses whole numbers and other types use two decimals,
		// e.g. 1234.5 is measured as 1,234.50, which is 8 bytes.
		if(format==null || format.trim().length()==0){
			if(valueType==1 || valueType==2){
				dispFormat = NumberFormats.INTEGER;
				formatStr = "#,##0";
			}else {
				dispFormat = new jxl.write.NumberFormat("#,##0.00");
				formatStr = "#,##0.00";
			}
		}else{
			formatStr = format;
			dispFormat = new jxl.write.NumberFormat(format);
		}
		DecimalFormat df = new DecimalFormat(formatStr);
		
		try{
			WritableCellFormat numberFormat = new WritableCellFormat(createFont(),dispFormat);
			numberFormat.setBorder(jxl.format.Border.ALL, jxl.format.BorderLineStyle.THIN);
			numberFormat.setVerticalAlignment(VerticalAlignment.TOP);

			double numberValue;
			int nRows = listData.size();
			Object obj = null;
			for(int i=0; i<nRows; i++)
			{
				obj = listData.get(i);
				if(obj == null) {
					sheet.addCell(new Blank(iColumn, iStartedRow + i, numberFormat));
				}else{
				
					// Values are parsed from their string form, so any numeric type or numeric
					// string works; a non-numeric string throws NumberFormatException, which is
					// wrapped as code 1.
					numberValue = Double.valueOf(String.valueOf(obj)).doubleValue();
					sheet.addCell(new jxl.write.Number(iColumn,iStartedRow + i,numberValue,numberFormat));
					int forWidth = df.format(numberValue).getBytes().length;
					if(forWidth>colSizes[iColumn]) colSizes[iColumn]=forWidth;
				}
			}
		}catch(Exception e){
			if(e instanceof CharismaException)
				throw (CharismaException)e;
			throw new CharismaException(1,"",e);
		}
	}

	/**
	 * Writes each non-null value's String.valueOf form as a label and widens the column to its
	 * byte length.
	 */
	private void writeTextColumn(List listData,
			ST_REPFIELD field,
			WritableSheet sheet,
			int iStartedRow,
			int iColumn,
			int[] colSizes)
	throws CharismaException{
		try{
			WritableCellFormat textFormat = createTextFormat();
			String strValue = null;
			
			int nRows = listData.size();
			Object obj = null;
			for(int i=0; i<nRows; i++){
				obj = listData.get(i);
				if(obj == null) {
					sheet.addCell(new Blank(iColumn, iStartedRow + i, textFormat));
				} else {
					strValue = String.valueOf(obj);
					int forWidth = strValue.getBytes().length;
					if(forWidth>colSizes[iColumn]) colSizes[iColumn]=forWidth;
					sheet.addCell(new jxl.write.Label(iColumn,iStartedRow+i,strValue,textFormat));		
				}
			}
		}catch(Exception e){
			if(e instanceof CharismaException)
				throw (CharismaException)e;
			throw new CharismaException(1,"",e);
		}
	}
	/**
	 * Width comes from the format pattern, not the data, e.g. yyyy-MM-dd gives 10; each non-null
	 * value must be a java.util.Date, or the cast fails and is wrapped as code 1.
	 */
	private void writeDateColumn(List listData,
			ST_REPFIELD field,
			WritableSheet sheet,
			int iStartedRow,
			int iColumn,
			int[] colSizes)
	throws CharismaException
	{
		String format = field.DISPFORMAT;
		if(format==null || format.trim().length()==0)
			format = "yyyy-MM-dd";
		int forWidth = format.getBytes().length;
		if(forWidth>colSizes[iColumn]) colSizes[iColumn]=forWidth;
		DateFormat dateFormat = new jxl.write.DateFormat(format);
		try{
			WritableCellFormat dateFormatCell = new
				WritableCellFormat(createFont(),dateFormat);
			dateFormatCell.setBorder(jxl.format.Border.ALL, jxl.format.BorderLineStyle.THIN);
			dateFormatCell.setVerticalAlignment(VerticalAlignment.TOP);
			
			Date theDate = null;
			int nRows = listData.size();
			Object obj = null;
			for(int i=0; i<nRows; i++)
			{
				obj = listData.get(i);
				if(obj == null) {
					sheet.addCell(new Blank(iColumn, iStartedRow + i, dateFormatCell));
				}else{
					theDate = (Date)obj;
					sheet.addCell(new jxl.write.DateTime(iColumn,iStartedRow + i,theDate,dateFormatCell));
				}
			}
		}catch(Exception e){
			if(e instanceof CharismaException)
				throw (CharismaException)e;
			throw new CharismaException(1,"",e);
		}
	}
	
	/**
	 * Writes one batch starting at iStartedRow and returns the row after its last one, using the
	 * first query column's size as the row count; showDic lets fields whose DICKIND is neither 0
	 * nor 3 be written as dictionary descriptions.
	 */
	private int writeResult(RepResult repResult,
								WritableSheet sheet,
								int iStartedRow,
								boolean showDic,
								int[] colSizes,
								int colIdx[])
			throws CharismaException
	{
		RepInfo repInfo = repResult.getRepInfo();
		ST_REPFIELD repFields[] = repInfo.getRepFieldArr();
		// Field metadata and query columns must match one to one, because the result lists are
		// indexed by field index.
		if(repFields.length!=repResult.getQueryResult().length)
			throw new CharismaException(1,
					"报表"+repInfo.getReport().SUBSYS+"."+repInfo.getReport().REPID+"的数据列信息记录数与查询结果列数不对应！");
			
		try{
			//write content
			List[] resultList = repResult.getQueryResult();
			// An empty query result writes nothing and leaves the row position unchanged.
			if(resultList.length==0)return iStartedRow;
			
			int iColumn = 0;
			// Column type is chosen in order: dictionary first, then JTYPE 4 as date, JTYPE 1, 2
			// or 5 as number, and anything else as text.
			for(int fIdx =0 ; fIdx<colIdx.length; fIdx ++){
				int i = colIdx[fIdx];
				ST_REPFIELD repField = repFields[i];
				if(!isValueField(repField)) continue;
				int valueType = repField.JTYPE;
				int dicKind = repField.DICKIND;
				//如果能用字典
				if(showDic && dicKind!=0 && dicKind!=3)
					writeDicColumn(repInfo,resultList,i,sheet,iStartedRow,iColumn,colSizes);
				else  if (valueType == 4)
					writeDateColumn(resultList[i],repField,sheet,iStartedRow,iColumn,colSizes);
				else if (valueType == 1
					  || valueType == 2
					  || valueType == 5)
					writeNumberColumn(resultList[i],repField,sheet,iStartedRow,iColumn,colSizes);
				else
					writeTextColumn(resultList[i],repField,sheet,iStartedRow,iColumn,colSizes);

				// iColumn advances only for written fields, matching the column order in
				// writeHeader.
				iColumn++;
			}
			
		}catch(Exception e){
			if(e instanceof CharismaException)
				throw (CharismaException)e;
			throw new CharismaException(1,"",e);
		}

		// E.g. starting at row 1 with 50 rows returns 51, where the next batch begins.
		return iStartedRow + repResult.getQueryResult()[0].size();
	}


}
