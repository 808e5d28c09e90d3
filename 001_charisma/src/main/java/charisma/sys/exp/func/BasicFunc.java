/*
 * Control helpers with the same argument-list call shape: a three-way conditional, membership in a
 * comma-separated list, a null test, a constant null and a case lookup. Arguments arrive as plain
 * values. Conditions go through ExpressHelper.isTrue on their string form, and comparisons use
 * String.valueOf forms, so 1 and "1" match.
 */
package charisma.sys.exp.func;

import charisma.sys.bean.AppSession;
import charisma.sys.common.ExpressHelper;
import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;

import java.util.List;

public class BasicFunc {
	
	public Object ifExp(List params,AppSession aSession) throws CharismaException {
		if (params.size() != 3) throw new CharismaException(CharismaException.SYS_DATA_ERR,"if函数必须提供三个参数：condition,trueExp,falseExp!");
		boolean cdt = ExpressHelper.isTrue(String.valueOf(params.get(0)));
		if (cdt) {
			return params.get(1);
		}else {
			return params.get(2);
		}
	}
	
	public boolean isIn(List params,AppSession aSession) throws CharismaException {
		if (params.size() < 2) throw new CharismaException(CharismaException.PARAM_ERR,"函数isIn必须提供参数str,Strs!");
		String str = String.valueOf(params.get(0));
		String Strs = String.valueOf(params.get(1));
		List<String> strList = StringHelper.splitStr(Strs,",",true,false);
		for (int i=0;i<strList.size();i++) {
			String tmpStr = strList.get(i);
			// One surrounding pair of matching single or double quotes is stripped, so with str
			// "b" the piece "'b'" matches.
			if ((tmpStr.startsWith("'") && tmpStr.endsWith("'")) || (tmpStr.startsWith("\"") && tmpStr.endsWith("\""))) {
				tmpStr = tmpStr.substring(1,tmpStr.length()-1);
			}
			if (tmpStr.equals(str)) return true;
		}
		return false;
	}
	
	public boolean isNull(List params,AppSession aSession) throws CharismaException {
		// An empty argument list counts as null.
		if (params.size() == 0) return true;
		return (params.get(0)==null);
	}
	
	public Object nullExp(List params,AppSession aSession) throws CharismaException {
		return null;
	}

	public Object switchExp(List params,AppSession aSession) throws CharismaException {
		if (params.size() < 2) throw new CharismaException(CharismaException.SYS_DATA_ERR,"between函数最少提供三个参数：condition,case,value!");
		String switchVal = String.valueOf(params.get(0));
		Object retObj = null;
		// Arguments after the first are read as case/value pairs, and the first matching case
		// wins; no match returns null. Example: ("2","1","a","2","b") returns "b", while a
		// matching case with no value after it throws.
		for (int i=1,j=params.size();i<j;i+=2) {
			if (String.valueOf(switchVal).equals(String.valueOf(params.get(i)))) {
				if ((i+1)<j) {
					retObj = params.get(i+1);
					break;
				}else {
					throw new CharismaException(CharismaException.SYS_DATA_ERR,"给定的between函数参数个数不匹配！");
				}
			}
		}
		return retObj;
	}
}
