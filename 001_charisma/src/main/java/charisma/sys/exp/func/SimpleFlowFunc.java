/*
 * Exposes a simple-flow engine query as an expression function: given a subsystem, flow ID,
 * current node and an encoded parameter string, it returns the next node and its operators. The
 * parameter string is parsed into a map before the engine is called.
 */
package charisma.sys.exp.func;

import charisma.sys.bean.AppSession;
import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;
import charisma.sysmng.simpleflow.data.NextNodeInfo;
import charisma.sysmng.simpleflow.engine.SimpleFlowEngine;
import charisma.sysmng.simpleflow.engine.SimpleFlowEngineFactory;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * <p>Description: 简单流程引擎相关函数</p>
 */

public class SimpleFlowFunc{
	private Map parseSfParams(String sfParamsStr) throws CharismaException{
		Map sfParams = new HashMap();

		// Pieces are split on "&". Each piece is cut at its first "=", so "k=a=b" gives key "k"
		// and value "a=b". A piece with no "=" is skipped, and a repeated key keeps its last
		// value.
		List tmpList = StringHelper.splitStr(sfParamsStr, "&",true,true);
		int size = tmpList.size();
		for(int i=0; i<size; i++){
			String paramStr = (String)tmpList.get(i);
			int pos = paramStr.indexOf("=");
			if(pos==-1) continue;

			// The single-argument URLDecoder.decode uses the platform default charset, so "x%20y"
			// becomes "x y".
			String value = URLDecoder.decode(paramStr.substring(pos+1).trim());
			sfParams.put(paramStr.substring(0,pos).trim(),value);
		}

		return sfParams;
	}
    /**
     * 函数格式: sfNextNode(subSys,sfID,curNodeID,sfParams)
     * 参数说明：
     * 1.子系统编码:AppID
     * 2.流程ID:sfID
     * 3.当前节点ID:curNodeID
     * 4.流程参数:sfParamsStr
     * 功能说明: 根据当前节点获取下一节点及其处理人
     *
     * @param paramList List
     * @param as AppSession
     * @throws CharismaException
     * @return Map
     */
    public Map sfNextNode(List paramList, AppSession as) throws
            CharismaException {
        if (paramList.size() < 4) {
            throw new CharismaException(7,
                                        "函数sfNextNode必须提供参数subSys,sfID,curNodeID,sfParams!");
        }

        String subSys = String.valueOf(paramList.get(0));
        int sfID = Integer.parseInt(String.valueOf(paramList.get(1)));
        String curNodeID = String.valueOf(paramList.get(2));
        String sfParamsStr = (String)paramList.get(3);

        SimpleFlowEngine sfEngine = SimpleFlowEngineFactory.createSimpleFlowEngine(as);
		// Passes the session's transaction environment to the engine only when one exists.
		if(as.getTranEnv()!=null)
			sfEngine.setTranEnv(as.getTranEnv());

        NextNodeInfo ni = sfEngine.getNextNodeInfo(subSys,sfID,curNodeID,parseSfParams(sfParamsStr));

        // The result map always has exactly the keys "nodeID" and "operators".
        Map result = new HashMap();
        result.put("nodeID",ni.getNextNodeID());
        result.put("operators",ni.getNextNodeOperators());

        return result;
    }

}
