/*
 * Produces a run of top-menu table cells with no enclosing table or row, so the caller must place
 * the result inside a row. output may first emit an "更新维护" cell that links to console report
 * REPORT_ID for the current update resource. It then adds one cell per function from
 * getTopMenuFuncList that passes the FUNCTYPE 4 and DISPCND filters. Every cell is followed by a
 * 10-pixel spacer cell, and when nothing qualifies the result is an empty string.
 */
package charisma.web.dbop.output.update;

import charisma.ExpEvaluator;
import charisma.dbop.tblbean.update.ST_UPDFUNC;
import charisma.dbop.tblbean.update.ST_UPDRES;
import charisma.UpdFuncActionBuilder;
import charisma.sys.bean.AppSession;
import charisma.sys.common.ExpressHelper;
import charisma.sys.exception.CharismaException;
import charisma.sys.util.SecurityProxy;
import charisma.sys.util.SysAppUtil;
import charisma.web.dbop.data.UpdateInfo;
import charisma.web.dbop.exp.InitExpParams;
import charisma.web.util.JspUtil;
import charisma.web.webui.WebUI;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * 后台维护的输出 - 顶部菜单
 *
 */
public class UpdTopMenu implements WebUI {

	private int outputType = 1;

	private AppSession session = null;
	private HttpServletRequest request = null;
	private InitExpParams params = null;
	private UpdateInfo info = null;
	/**
	 * Starts false, so FUNCTYPE 4 functions stay out of the top menu unless setBackAct(true) is
	 * called before output.
	 */
	private boolean backAct = false;
	/**
	 * One report id serves both the permission check in the console subsystem and the repID
	 * parameter of the maintenance link.
	 */
	private static final int REPORT_ID = 15;
	
	public UpdTopMenu(HttpServletRequest request, UpdateInfo info,	InitExpParams params, AppSession session)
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
	private String buildTopTool(ST_UPDFUNC updfunc, InitExpParams params) throws CharismaException
	{
		StringBuffer buffer = new StringBuffer();
		String funcUrl = new UpdFuncActionBuilder(this.request, params, updfunc, this.session).buildAction();

		buffer.append("\n<td class=\"topTool\" onclick=\"").append(JspUtil.htmlFilter(funcUrl, false)).append("\">")
			  .append("\n<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\">")
			  .append("\n<tr>")
			  .append("\n<td class=\"topToolText\">&nbsp;<span>").append(JspUtil.htmlFilter(updfunc.DISPNAME)).append("</span></td>")
			  .append("\n</tr>\n</table>\n</td>");
		
		// A spacer follows each tool cell, and the maintenance entry in output appends the same
		// spacer.
		buffer.append("\n<td width=\"10\"></td>");
		
		return buffer.toString();
	}
	
	/**
	 * @see charisma.web.webui.WebUI#output()
	 */
	public String output() throws CharismaException {
		StringBuffer buffer = new StringBuffer();
		SecurityProxy security = new SecurityProxy(this.session);		
		ST_UPDRES updRes = this.info.getUpdRes();
			
		//确定是否输出“更新维护”入口
		if(SysAppUtil.hasDevelope())
		{
			// 当前用户需有console子系统中该报表的权限
			if (security.hasPermission(this.session.getCurUserID(), 
							   "console", 
							   REPORT_ID))
			{
				// The entry needs hasDevelope to be true and the user to hold permission on report
				// REPORT_ID in console. It also needs either isFactoryDev to be true or the
				// current subsystem to be something other than console. For example, when
				// isFactoryDev is false and the page belongs to console, there is no entry even
				// with the permission.
				if (SysAppUtil.isFactoryDev()						    ||
					(!this.info.getSubSys().equals("console")) )
				{
					String contextRoot = JspUtil.getContextRoot();				
					
					StringBuffer reportUrl = new StringBuffer();
					// The query selects report REPORT_ID in console and fills its subsys and
					// updateid conditions from the current ST_UPDRES. The fragment after the path
					// reads "&repID=15", then the two condition pairs, then "&isShowCnd=0".
					reportUrl.append(JspUtil.getContextRoot())
								  .append("/sysmng.report.do?subSys=")
								  .append("console")
								  .append(new StringBuffer(32).append("&repID=")
								  .append(REPORT_ID).toString())
								  .append("&selCndID=subsys&cnd_subsys=")
								  .append(updRes.SUBSYS)
								  .append("&selCndID=updateid&cnd_updateid=")
								  .append(updRes.UPDATEID)
								  .append("&isShowCnd=0");	
					
					StringBuffer clientScript = new StringBuffer();
					// The whole URL is HTML-filtered before it is placed in the handleLink call,
					// which opens it with the '_self' target.
					clientScript.append("javascript:Update.handleLink('").append(JspUtil.htmlFilter(reportUrl.toString(),false))
					      .append("','_self','");
					clientScript.append("');");
					
					buffer.append("\n<td class=\"topTool\" onclick=\"").append(clientScript.toString()).append("\">")
						  .append("\n<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\">")
						  .append("\n<tr>")
						  .append("\n<td><img src=\"").append(contextRoot).append("/charisma/images/dbop/admin.gif\" width=\"16\" height=\"15\" border=\"0\"></td>")
						  .append("\n<td class=\"topToolText\">&nbsp;<span>更新维护</span></td>")
						  .append("\n</tr>\n</table>\n</td>");
					
					buffer.append("\n<td width=\"10\"></td>");
				}
			}
		}
						
		List funcList = this.info.getTopMenuFuncList();		
		int size = funcList.size();		
		// Unlike the function menu, there is no row limit and no empty placeholder here. Each
		// function that passes the filters appends its cell and spacer.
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
				
				if(!ExpressHelper.isTrue(String.valueOf(result).trim()))
					continue;				
			}
			
			buffer.append(this.buildTopTool(updfunc, this.params));			
		}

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
