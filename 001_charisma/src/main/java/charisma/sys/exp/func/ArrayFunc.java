/*
 * Array helpers that share one call shape: each takes its arguments as a positional List plus a
 * session that none of them read. A missing argument, or a first argument that is not an Object[],
 * raises CharismaException with type SYS_DATA_ERR. In arrayAt, arrayLength, arrayToList and
 * arrayToStr, a null array instead yields null, 0, null or an empty string. Element conversion and
 * joining are left to ArrayHelper, DateHelper and StringHelper.
 */
package charisma.sys.exp.func;

import charisma.sys.bean.AppSession;
import charisma.sys.common.ArrayHelper;
import charisma.sys.common.DateHelper;
import charisma.sys.common.ExpressHelper;
import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;

import java.util.Date;
import java.util.List;

public class ArrayFunc {
	
	public Object arrayAt(List params,AppSession aSession) throws CharismaException {
		if (params.size()<2) throw new CharismaException(CharismaException.SYS_DATA_ERR,"arrayAt函数必须提供参数：arrayObj,index!");
		Object obj = params.get(0);
		if (obj == null) return null;
		if (!(obj instanceof Object[])) throw new CharismaException(CharismaException.SYS_DATA_ERR,"arrayAt函数中给定的arrayObj参数不是对象数组");
		Object[] arr = (Object[])obj;
		// The index goes through its string form, so "2" and 2 both work; a non-numeric value
		// escapes as an unchecked NumberFormatException.
		int ind = Integer.parseInt(String.valueOf(params.get(1)));
		// An index out of range gives null, not an error: for a 3-element array, index 3 or -1
		// returns null.
		if (ind < 0 || ind > arr.length-1) return null;
		return arr[ind];
	}
	
	public int arrayLength(List params,AppSession aSession) throws CharismaException {
		if (params.size() == 0) throw new CharismaException(CharismaException.SYS_DATA_ERR,"arrayLength函数必须提供参数：arrayObj!");
		Object obj = params.get(0);
		if (obj == null) return 0;
		if (!(obj instanceof Object[])) throw new CharismaException(CharismaException.SYS_DATA_ERR,"arrayLength函数中给定的arrayObj参数不是数组对象");
		Object[] arr = (Object[])obj;
		return arr.length;
	}	
	
	public java.lang.Number arraySum(List params,AppSession aSession) throws CharismaException {
		if (params.size() == 0) return new Integer(0);
		
		Double sum = new Double(0);
		// Sums every argument, not the elements of an array argument. A value whose string form
		// won't parse as a double, including null, adds nothing.
		for (int i=0,j=params.size();i<j;i++) {
			try {
				sum += Double.parseDouble(String.valueOf(params.get(i)));
			}catch(Exception e) {
				
			}
		}
		// The Double's string form, such as "6.0" for 1, 2 and 3, is offered to the Integer check,
		// then the Long check, before falling back to a Double.
		String str = String.valueOf(sum);
		if (StringHelper.isInteger(str)) {
			return Integer.valueOf(str);
		}else if (StringHelper.isLong(str)) {
			return Long.valueOf(str);
		}else {
			return Double.valueOf(str);
		}
	}
	
	public List arrayToList(List params,AppSession aSession) throws CharismaException {
		if (params.size() == 0) throw new CharismaException(CharismaException.SYS_DATA_ERR,"arrayToList函数必须提供参数：arrayObj!");
		Object obj = params.get(0);
		if (obj == null) return null;
		if (!(obj instanceof Object[])) throw new CharismaException(CharismaException.SYS_DATA_ERR,"arrayToList函数中给定的arrayObj参数不是数组对象");
		Object[] arr = (Object[])obj;
		return ArrayHelper.objArr2List(arr);
	}
	
	public String arrayToStr(List params,AppSession aSession) throws CharismaException {
		if (params.size() == 0) throw new CharismaException(CharismaException.SYS_DATA_ERR,"arrayToStr函数必须提供参数：arrayObj!");
		Object obj = params.get(0);
		if (obj == null) return "";
		if (!(obj instanceof Object[])) throw new CharismaException(CharismaException.SYS_DATA_ERR,"arrayToStr函数中给定的arrayObj参数不是数组对象");
		Object[] arr = (Object[])obj;
		String splitChar = ",";
		if (params.size() > 1) {
			// A given separator goes through String.valueOf, so a null one becomes the text
			// "null".
			splitChar = String.valueOf(params.get(1));
		}
		return ArrayHelper.objArr2Str(arr,splitChar);
	}
	
	public Object newArray(List params,AppSession aSession) throws CharismaException {
		// Copies every argument in order; with no arguments the result is an empty array.
		Object[] arr = new Object[params.size()];
		for (int i=0,j=params.size();i<j;i++) {
			arr[i] = params.get(i);
		}
		return arr;
	}
	
	public Date[] toDateArr(List params,AppSession aSession) throws CharismaException {
		if (params.size() == 0) throw new CharismaException(CharismaException.SYS_DATA_ERR,"函数toDateArr必须提供参数objArr!");
		Object obj = params.get(0);
		// A null argument also fails here, since instanceof is false for null.
		if (!(obj instanceof Object[])) throw new CharismaException(CharismaException.SYS_DATA_ERR,"函数toDateArr的参数必须是日期数组类型！");
		Object[] objArr = (Object[])obj;
		Date[] dateArr = new Date[objArr.length];
		for (int i=0;i<objArr.length;i++) {
			dateArr[i] = DateHelper.toDate(objArr[i]);
		}
		return dateArr;
	}	
	
	public Number[] toNumArr(List params,AppSession aSession) throws CharismaException {
		if (params.size() == 0) throw new CharismaException(CharismaException.SYS_DATA_ERR,"函数toNumArr必须提供参数objArr!");
		Object obj = params.get(0);
		if (!(obj instanceof Object[])) throw new CharismaException(CharismaException.SYS_DATA_ERR,"函数toNumArr的参数必须是对象数组类型！");
		boolean fillVal = true;//当数组中的值为空或不是数字类型时，是否以0填充;默认是true
		// Filling stays on unless a second argument's string form is judged false by
		// ExpressHelper.isTrue.
		if (params.size() > 1 && !ExpressHelper.isTrue(String.valueOf(params.get(1)))) {
			fillVal = false;
		}
		Object[] objArr = (Object[])obj;
		Number[] numArr = new Number[objArr.length];
		for (int i=0;i<objArr.length;i++) {
			Double val = null;
			// Example: ["1", " ", "x"] gives [1.0, 0.0, 0.0] when filling and [1.0, null, null]
			// otherwise; every number produced is a Double.
			if (objArr[i] == null || String.valueOf(objArr[i]).trim().length() == 0) {
				if (fillVal) val = new Double(0);
			}else {
				try {
					val = Double.valueOf(String.valueOf(objArr[i]).trim());
				}catch(Exception e) {
					if (fillVal) val = new Double(0);
				}
			}
			numArr[i] = val;
		}
		return numArr;
	}	
}
