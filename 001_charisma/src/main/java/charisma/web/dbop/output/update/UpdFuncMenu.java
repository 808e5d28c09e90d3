/*
 * Renders the main function list of an UpdateInfo as an HTML table of links, with at most six per
 * row. output walks getMainFuncList in order. It drops entries of FUNCTYPE 4 unless
 * setBackAct(true) was called first, and drops entries whose DISPCND expression does not test
 * true. It passes the rest to buildFuncCell, which takes each link target from
 * UpdFuncActionBuilder.
 */
package charisma.web.dbop.output.update;

import charisma.ExpEvaluator;
import charisma.dbop.tblbean.update.ST_UPDFUNC;
import charisma.UpdFuncActionBuilder;
import charisma.sys.bean.AppSession;
import charisma.sys.common.ExpressHelper;
import charisma.sys.exception.CharismaException;
import charisma.web.dbop.data.UpdateInfo;
import charisma.web.dbop.exp.InitExpParams;
import charisma.web.util.JspUtil;
import charisma.web.webui.WebUI;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * 后台维护的输出 - 业务功能菜单
 *
 */
public class UpdFuncMenu implements WebUI {

	private int outputType = 1;

	private AppSession session = null;
	private HttpServletRequest request = null;
	private InitExpParams params = null;
	private UpdateInfo info = null;
	/**
	 * Starts false, so functions of FUNCTYPE 4 stay out of the menu until setBackAct(true) is
	 * called before output.
	 */
	private boolean backAct = false;
	
	public UpdFuncMenu(HttpServletRequest request, UpdateInfo info, InitExpParams params, AppSession session)
	{
		this.request = request;
		this.info = info;
		this.params = params;
		this.session = session;
	}
	
	/**
	 * 生成业务功能单元
	 * @param updfunc
	 * @param params
	 * @return
	 * @throws CharismaException
	 */
	private String buildFuncCell(ST_UPDFUNC updfunc, InitExpParams params) throws CharismaException
	{
		StringBuffer buffer = new StringBuffer();		
		String funcUrl = new UpdFuncActionBuilder(this.request, params, updfunc, this.session).buildAction();
		// The tooltip text falls back to DISPNAME when FUNCINFO is null or empty. The same text
		// feeds both the title attribute and the status-bar handler below.
		String tip = updfunc.FUNCINFO != null && !updfunc.FUNCINFO.equals("") ? updfunc.FUNCINFO : updfunc.DISPNAME;
			
		buffer.append("\n<td class=\"normalFont\" nowrap=\"nowrap\">")
			  .append("&nbsp;&nbsp;")			  
		      .append("【<a href=\"").append(JspUtil.htmlFilter(funcUrl, false)).append("\" title=\"")
			  .append(JspUtil.htmlFilter(tip)).append("\" onmouseover=\"javascript:window.status='")
			  .append(JspUtil.htmlFilter(tip)).append("';return true;\"")			    
			  .append(">").append(JspUtil.htmlFilter(updfunc.DISPNAME))
			  .append("</a>】")		      
			  .append("\n</td>");
		return buffer.toString();
	}
	
	/**
	 * @see charisma.web.webui.WebUI#output()
	 */
	public String output() throws CharismaException {
		List mainFuncList = this.info.getMainFuncList();	
		StringBuffer buffer = new StringBuffer();
			
		buffer.append("\n<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\">");	
		buffer.append("\n<tr>");
		
		int iPrint = 0;
		int size = mainFuncList.size();		
		for(int i=0; i<size; i++)
		{				
			ST_UPDFUNC updfunc = (ST_UPDFUNC)mainFuncList.get(i);
			
			if(!this.backAct && updfunc.FUNCTYPE.intValue() == 4) //未启用后退时跳过后退功能
				continue;
			
			if(updfunc.DISPCND != null && updfunc.DISPCND.trim().length() > 0)
			{
				Object result = ExpEvaluator.evalExpr(
												this.request, 
												updfunc.DISPCND, 
												this.params, 
												this.session);
				
				// The evaluated value is turned into text and trimmed before the truth test, and a
				// null result becomes "null". When the test fails, the function is hidden.
				if(!ExpressHelper.isTrue(String.valueOf(result).trim()))
					continue;				
			}
			
			// iPrint counts only printed functions, so hidden ones use up no slot. With eight
			// visible functions, counts 0 to 5 fill the first row, the row is closed at count 6,
			// and counts 6 and 7 go in the second row.
			if(iPrint != 0 && iPrint % 6 == 0) //每行最多六个功能
			{
				buffer.append("\n</tr>");
				buffer.append("\n<tr>");
			}
			buffer.append(this.buildFuncCell(updfunc, this.params));			
			iPrint++;
		}

		// Keeps the open row from having no cells when the list is empty or every function was
		// filtered out.
		if(iPrint == 0) //没有任何功能时输出一个空TD
			buffer.append("<td class=\"efNoFuncMenu\"></td>");
		
		buffer.append("\n</tr>\n</table>");
		return buffer.toString();
	}

	/**
	 * @param backAct The backAct to set.
	 */
	public void setBackAct(boolean backAct) {
		this.backAct = backAct;
	}
	/**
	 * @see charisma.web.webui.WebUI#setOutputType(int)
	 */
	public void setOutputType(int outputType) {
		this.outputType = outputType;
	}

}
