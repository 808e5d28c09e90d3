/*
 * Renders the toolbar function list of an UpdateInfo as a single table row of buttons. Each
 * button's onclick comes from UpdFuncActionBuilder. output drops FUNCTYPE 4 entries only after
 * setBackAct(false), and keeps entries that have a DISPCND only when the evaluated expression
 * tests true. Buttons never wrap to a new row, whatever their number.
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
 * 后台维护的输出 - 工具条
 *
 */
public class UpdToolBar  implements WebUI {

	private int outputType = 1;

	private AppSession session = null;
	private HttpServletRequest request = null;
	private InitExpParams params = null;
	private UpdateInfo info = null;
	
	/**
	 * Starts true, so the toolbar shows FUNCTYPE 4 functions unless setBackAct(false) is called
	 * before output.
	 */
	private boolean backAct = true;
	
	public UpdToolBar(HttpServletRequest request, UpdateInfo info, InitExpParams params, AppSession session)
	{
		this.request = request;
		this.info = info;
		this.params = params;
		this.session = session;
	}
	
	/**
	 * 生成每个业务功能按钮
	 * @param updfunc
	 * @param params
	 * @return
	 * @throws CharismaException
	 */
	private String buildToolButton(ST_UPDFUNC updfunc, InitExpParams params) throws CharismaException
	{
		StringBuffer buffer = new StringBuffer();
			
		String funcUrl = new UpdFuncActionBuilder(this.request, params, updfunc, this.session).buildAction();	
			
		// The builder's action text goes into onclick, so it runs as script when the button is
		// clicked. DISPNAME, HTML-filtered, becomes the caption.
		buffer.append("\n<td><input type=\"button\" class=\"efButtons\" value=\"")
			  .append(JspUtil.htmlFilter(updfunc.DISPNAME)).append("\" enterfireclick=\"1\"")			
			  .append(" onclick=\"").append(JspUtil.htmlFilter(funcUrl, false))
		      .append("\"></td>");
		
		return buffer.toString();
	}
		
	/**
	 * @see charisma.web.webui.WebUI#output()
	 */
	public String output() throws CharismaException {
		List funcList = this.info.getToolBarFuncList();	
		StringBuffer buffer = new StringBuffer();		
	
		buffer.append("\n<table height=\"100%\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">")
			  .append("\n<tr>");			  
		
		int iPrint = 0;
		int size = funcList.size();		
		for(int i=0; i<size; i++)
		{				
			ST_UPDFUNC updfunc = (ST_UPDFUNC)funcList.get(i);	
			
			if(!this.backAct && updfunc.FUNCTYPE.intValue() == 4) //未启用后退时跳过后退功能
				continue;
			
			if(updfunc.DISPCND != null && updfunc.DISPCND.trim().length() > 0)
			{
				Object result = ExpEvaluator.evalExpr(
												this.request, 
												updfunc.DISPCND, 
												this.params, 
												this.session);
				
				// A value that does not test true skips the button. iPrint is not advanced, so the
				// placeholder below still appears when every button is hidden.
				if(!ExpressHelper.isTrue(String.valueOf(result).trim()))
					continue;				
			}
			
			buffer.append(this.buildToolButton(updfunc, this.params));			
			iPrint++;
		}

		// A non-breaking-space cell keeps the row from being empty when nothing was printed.
		if(iPrint == 0) //没有任何功能时输出一个空TD
			buffer.append("<td>&nbsp;</td>");
		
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
	}

}
