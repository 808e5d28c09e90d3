/*
 * Prepares the condition IDs and values a report runs with. process() reads the selected condition
 * IDs and values from the request unless they were given, checks that their counts match, rejects
 * empty values for non-nullable conditions, and rejects IDs the report does not define. It then
 * widens the selection along each condition's LINKCNDS list. Finally it replaces the value of
 * every present condition that has a CNDVALEXP with the result of evaluating that expression.
 * Results are read through the two getters, which return null until process() has completed.
 */
package charisma;

import charisma.report.tblbean.ST_REPCND;
import charisma.sys.bean.AppSession;
import charisma.sys.common.ArrayHelper;
import charisma.sys.common.ListHelper;
import charisma.sys.common.ObjectHelper;
import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;
import charisma.web.report.data.RepInfo;
import charisma.web.report.exp.RepCndExpParams;
import charisma.web.report.util.RepCndUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

//******************************************************************
// 此类用于在执行报表条件表达式
// 在执行过程中，会根据联动条件来进行转换
//******************************************************************
public class ReportCndProcessor {
	// 请求
	private HttpServletRequest request = null;
	
	// 子系统标识
	private String subsys = null;
		
	// 报表ID
	private int repId = -1;
		
	// 报表条件
	private List repCndList = null;
		
	// 所选择的报表条件标识
	private String[] selCndIDArr = null;
		
	// 条件值
	private List cndValueList = null;
		
	// 最终条件标识
	private String[] resultCndIDArr = null;
		
	// 最终条件值
	private List resultCndValueList = null;
		
	// 会话
	private AppSession session = null;

	/**
	 * Takes the subsystem, report ID and condition definitions from repInfo. selCndIDArr and
	 * cndValueList may be null, in which case process() reads them from the request.
	 */
	public ReportCndProcessor(HttpServletRequest request,RepInfo repInfo,
			String[] selCndIDArr,List cndValueList,AppSession session){
		this.request = request;
		subsys = repInfo.getReport().SUBSYS;
		repId = repInfo.getReport().REPID;
		repCndList = repInfo.getRepCndList();
		this.selCndIDArr = selCndIDArr;
		this.cndValueList = cndValueList;
		this.session = session;
	}
	
	public ReportCndProcessor(HttpServletRequest request,
			String subsys,int repId,List repCndList,
			String[] selCndIDArr,List cndValueList,AppSession session){
		
		this.request = request;
		this.subsys = subsys;
		this.repId = repId;
		this.repCndList = repCndList;
		this.selCndIDArr = selCndIDArr;
		this.cndValueList = cndValueList;
		this.session = session;
	}
	
	
	public void process() throws CharismaException{
		// 得到表单中所选择的条件
		if(selCndIDArr == null){
			selCndIDArr = RepCndUtil.getReqSelCndIDArr(request);
		}
		
		// 得到表单中上述各条件所对应的输入值
		if(cndValueList == null){
			cndValueList = RepCndUtil.getReqCndValueList(request,selCndIDArr);
		}
			
		// 各条件必须能一一对应起来
		if (selCndIDArr.length != cndValueList.size()){
			CharismaException exp = new CharismaException(
					1,
					"在处理报表条件时，给定的报表条件标识与值个数不相等！");
			throw exp;
		}
		
		// 检查是否有非空但没有给定值的
		checkNotNullValues();
			
		// 得到完整的报表条件，包括有联动关系的
		// 对传入的报表条件标识进行检查，看是否在报表中都定义过
		int len = repCndList.size();
		List allCndIDList = new ArrayList(len);
		Map linkCndMap = new HashMap();
		boolean isLink = false;
		// 所有报表标识的列表
		ST_REPCND cnd = null;
		for(int i=0; i<len; i++){
			cnd = (ST_REPCND)repCndList.get(i);
			allCndIDList.add(cnd.CNDID);
			if(cnd.LINKCNDS != null &&
					cnd.LINKCNDS.trim().length() > 0){
				isLink = true;
				linkCndMap.put(cnd.CNDID,cnd);
			}
		}
			
		for(int i=0; i<selCndIDArr.length; i++){
			// contains uses exact, case-sensitive comparison here, while checkNotNullValues
			// matches IDs ignoring case.
			if(!allCndIDList.contains(selCndIDArr[i])){
				CharismaException exp = new CharismaException(
						7,
						"报表"+subsys+"."+repId+"中不存在标识为"+selCndIDArr[i]+"的报表条件！");
				throw exp;
			}
		}
		
		// 全部的标识与对应的值
		String[] allCndIDs = null;
		List allCndValues = null;
			
		if(isLink){
			// 包含联动关系，需要把它们都找出来
			List tmpAllIDs = new ArrayList();
			List tmpAllValues = new ArrayList();
				
			for(int i=0; i<selCndIDArr.length; i++){
				tmpAllIDs.add(selCndIDArr[i]);
				tmpAllValues.add(cndValueList.get(i));
			}
				
			// 加入所有与此相关的联动条件标识
			for(int i=0; i<tmpAllIDs.size(); i++){
				// The loop bound is re-read on each pass, so IDs appended here are themselves
				// expanded, giving transitive linkage, and the contains check keeps cycles from
				// growing the list. Each linked ID copies the value at the position of the
				// condition that pulled it in: if A links B, B links C, and A's value is 5, then B
				// and C both get 5.
				String tmpStr = (String)tmpAllIDs.get(i);
				ST_REPCND tmpCnd = null;
				if(linkCndMap.containsKey(tmpStr)){
					tmpCnd = (ST_REPCND)linkCndMap.get(tmpStr);
					List tmpList = StringHelper.splitStr(tmpCnd.LINKCNDS,
							",",true,true);
					int tmpCount = tmpList.size();
					for(int j=0; j<tmpCount; j++){
						tmpStr = (String)tmpList.get(j);
						if(!tmpAllIDs.contains(tmpStr)){
							tmpAllIDs.add(tmpStr);
							tmpAllValues.add(tmpAllValues.get(i));
						}
					}
				}
			}
				
			allCndIDs = ListHelper.list2StrArr(tmpAllIDs);
			allCndValues = tmpAllValues;
		}
		else{
			allCndIDs = selCndIDArr;
			allCndValues = cndValueList;
		}
		
		// 根据表达式对条件中的值进行转换
		RepCndExpParams params = null;
			
		// 条件组、条件以及条件对应的新值
		resultCndIDArr = allCndIDs;
		// The result list starts as a copy, so expression results can replace entries without
		// altering allCndValues, which is the list handed to the params object.
		resultCndValueList = new ArrayList(allCndValues.size());
		resultCndValueList.addAll(allCndValues);
			
		// 原始报表中的所有条件
		len = repCndList.size();
			
		for(int i=0; i<len; i++){
			cnd = (ST_REPCND)repCndList.get(i);
			String cndID = cnd.CNDID.trim();
			Object cndValue = null;
			// 在allCndIDs中搜索
			int index = ArrayHelper.search(allCndIDs,cndID);
			if(index != -1){
				cndValue = allCndValues.get(index);
			}
			
			// 找到的额条件可能不在原始参数中，但前面已经将它们加入到
			// 转换后的条件了
			if(index != -1){
				// 该条件存在表达式才处理，否则使用原始值
				if(cnd.CNDVALEXP != null && cnd.CNDVALEXP.trim().length() > 0){
					// One params object is built from the first condition that has an expression
					// and is then reused, with only its current condition ID changing on each
					// pass.
					if(params == null){
						params = new RepCndExpParams(cnd.SUBSYS,
								cnd.REPID.intValue(),allCndIDs,allCndValues,
								repCndList,cnd.CNDID);
					}
						
					params.setCurCndID(cndID);
						
					String exp = cnd.CNDVALEXP;
					String valStr = ObjectHelper.obj2String(cndValue);
					if (!StringHelper.isNumber(valStr)) {
						valStr = "\"" + valStr + "\"";
					}
					
					// 对表达式进行解释
					Object value = RepCndExpEvaluator.evalExp(exp,
						request,params,session);
					
					// A null result is stored as the empty string at the condition's position.
					if (value == null){
						resultCndValueList.set(index,"");
					}
					else{
						resultCndValueList.set(index,value);
					}
					
				}
			}
		}
	}
	
	/**
	 * 检查条件值中是否含有必须值但与之对应的报表条件所输入的值是为空
	 * @throws CharismaException
	 */
	private void checkNotNullValues() throws CharismaException{
		// Pairs values with selCndIDArr by position. A null value or an empty toString counts as
		// empty, but whitespace-only text passes, unlike the blank check in formatValue. Every
		// definition whose ID matches ignoring case is checked.
		for(int i=0,len=cndValueList.size(); i<len; i++){
			Object cndValue = cndValueList.get(i);
			if(cndValue == null ||
					cndValue.toString().length() == 0){
				for(int j=0,len2=repCndList.size(); j<len2; j++){
					ST_REPCND repCnd = (ST_REPCND)repCndList.get(j);
					if(repCnd.CNDID.equalsIgnoreCase(selCndIDArr[i])){
						if(repCnd.ISNULLABLE.intValue() == 0){
							CharismaException exp = new CharismaException(
									2,
									"报表"+repCnd.SUBSYS+"."+repCnd.REPID+
									"中，条件"+repCnd.DISPNAME+"("+
									repCnd.CNDID+")"+"的值不允许为空!");
							throw exp;
						}
					}
				}
			}
		}
	}

	/**
	 * @return 返回 resultCndIDArr。
	 */
	public String[] getResultCndIDArr() {
		return resultCndIDArr;
	}
	/**
	 * @return 返回 resultCndValueList。
	 */
	public List getResultCndValueList() {
		return resultCndValueList;
	}
}
