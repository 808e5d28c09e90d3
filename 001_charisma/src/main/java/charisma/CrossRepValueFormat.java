/*
 * Turns cross-report cell values into display strings and reports the sort kind of a field, both
 * keyed on the field's JTYPE code: 4 is handled as a date, 1, 2 and 5 as numbers, and every other
 * code as text. formatValue picks a formatter from JTYPE and the optional DISPFORMAT pattern and
 * HTML-filters its output, while fieldType maps the same codes to "Date", "Number" or "String",
 * consulting the report's field list to decide how numeric fields sort.
 */
package charisma;

import charisma.report.tblbean.crossrep.ST_CRFIELD;
import charisma.sys.common.DateHelper;
import charisma.sys.common.ObjectHelper;
import charisma.sys.exception.CharismaException;
import charisma.sys.util.FormatHelper;
import charisma.web.report.data.RepInfo;
import charisma.web.report.util.ReportUtil;
import charisma.web.util.JspUtil;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;

/**
 * 用于格式化交叉报表值
 */
public final class CrossRepValueFormat {
	/**
	 * Holds only static helpers, and the private constructor blocks instantiation.
	 */
	private CrossRepValueFormat(){
		
	}

	/**
	 * 格式化值
	 * @param fld 字段
	 * @param value 值
	 * @return
	 */
	public final static String formatValue(ST_CRFIELD fld,Object value)
		throws CharismaException{
		String str = "";
		// Null or whitespace-only values return the empty string without reading fld, so fld is
		// only touched for non-blank values.
		if (value == null||
				value.toString().trim().length() == 0) {
			str = "";
		} 
		else {
			// Any failure inside, such as an unparsable date string or an invalid DISPFORMAT
			// pattern, falls back to the raw toString text, still HTML-filtered.
			try{
				int jtype = fld.JTYPE;
				// 日期类型
				if (jtype == 4) {
					Date date = null;
					if(value instanceof Date){
						date = (Date)value;
					}
					else{
						String date_str = String.valueOf(value);
						date = DateHelper.strToDate(date_str);
					}
					if(fld.DISPFORMAT == null ||
							fld.DISPFORMAT.trim().length() == 0){
						str = FormatHelper.getDateInstance().format(date);
					}
					else{
						str = FormatHelper.formatDate(date,fld.DISPFORMAT);
					}
				}
				else if (jtype == 1 || jtype == 2
						|| jtype == 5) {
					NumberFormat form = null;
					if(fld.DISPFORMAT == null ||
							fld.DISPFORMAT.trim().length() == 0){
						if(jtype == 1 || jtype == 2){
							form = FormatHelper.getIntInstance();
						}
						else{
							form = FormatHelper.getDecimalInstance();
						}
					}
					else{
						form = new DecimalFormat(fld.DISPFORMAT);
					}
					
					if (jtype == 1 || jtype == 2) {
						if (value instanceof BigDecimal) {
							// Integer types drop the fraction of a BigDecimal before formatting,
							// so 12.7 is shown as 12.
							str = form.format(((BigDecimal) value).longValue());
						}
						else{
							str = form.format(value);
						}
					} 
					else
						str = form.format(value);
				} 
				else {
					String text = ObjectHelper.obj2String(value);
					str = text;
				}
				str = JspUtil.htmlFilter(str);
			}
			catch(Exception ex){
				str = JspUtil.htmlFilter(value.toString());
			}
		}
		return str;
	}
	
	/**
	 * 取得字段类型
	 * @param repInfo
	 * @param fld
	 * @return
	 * @throws CharismaException
	 */
	public final static String fieldType(RepInfo repInfo,ST_CRFIELD fld) throws CharismaException{
		String sortType = "String";
		
		int jtype = fld.JTYPE;
		// 数值类型
		if (jtype == 5 || jtype == 1 
				|| jtype == 2) {
			// 在交叉报表中不会存在计算字段
			// 但有可能是传来的参数
			int result = ReportUtil.getFieldIndex(
					fld.DATAEXP,repInfo,false);
			
			if(result != -1){
				// A matching report field with a nonzero DICKIND sorts as text even though its
				// JTYPE is numeric.
				if(repInfo.getRepFieldArr()[result].DICKIND.intValue()
						!= 0){
					sortType = "String";
				}
				else{
					sortType = "Number";
				}					
			}
			else{
				// 得不到字段表达式，表示传过来的参数
				sortType = "Number";
			}
		} 
		else if (jtype == 4) {
			sortType = "Date";
		}
		
		return sortType;
	}
}
