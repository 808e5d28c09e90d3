/*
 * Expression function sfParam looks up the flow parameter named by its first argument in the map
 * carried by SFEngineExpParams.
 */
package charisma.sysmng.simpleflow.exp.func;

import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.sysmng.simpleflow.exp.SFEngineExpParams;

import java.util.List;
import java.util.Map;

public class SFEngineFunc {

	public Object sfParam(List paramList, SFEngineExpParams fParams, AppSession session)
		throws CharismaException {

		if (paramList.size() == 0)
			throw new CharismaException(
				7,
				"函数sfParam必须提供参数paramName");

		Map paramMap = fParams.getParamMap();
		Object paramName = paramList.get(0);
		Object paramValue = paramMap.get(paramName);

		// A null value is returned only when the key is present. A key that is absent from the map
		// is error 5.
		if (paramValue == null && !paramMap.containsKey(paramName))
			throw new CharismaException(
				5,
				"在流程中没有找到参数名为" + paramName + "的参数!");

		return paramValue;
	}
}
