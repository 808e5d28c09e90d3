/*
 * Turns one module bean into a menu tree item. The URL is normalised, embedded expressions in it
 * are expanded using the request set on the base class, and the module's "workspace" target may be
 * swapped for a configured default.
 */
package charisma;

import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.sysmng.catmod.tblbean.ST_MODULE;
import charisma.web.exp.WebExpUtil;
import charisma.web.util.JspUtil;
import charisma.web.webui.tree.TreeItem;

/**
 * 将应用模块转换成菜单树节点
 */
public class ModuleTreeItemBuilder extends ModuleTreeBase
{
	private AppSession appSession = null;
		
	public ModuleTreeItemBuilder(AppSession appSession)
	{
		this.appSession = appSession;
	}
	
	public TreeItem buildItem(ST_MODULE modBean) throws CharismaException
	{
		String url = JspUtil.handleURL(modBean.MODURL);
		String name = modBean.MODTITLE;
		
		String target = modBean.TARGET;
		// Only a module whose target is exactly "workspace" is redirected, and only when a
		// non-empty default target is set; other targets are kept.
		if(super.defaultTarget != null && super.defaultTarget.length() > 0 && target.equals("workspace"))
			target = super.defaultTarget;
		
		//对url进行加工
		if(url != null && url.trim().length() > 0)
		{
			try
			{
				url = WebExpUtil.filterEmbedExp(super.request, url, modBean.SUBSYS, this.appSession);
			}
			catch(Exception e)
			{
				// Any failure while expanding the URL becomes a link that shows the error message
				// in an alert, so the menu still builds.
				url = "javascript:alert(\"" + e.getMessage() + "\");";
			}
		}
		
		//图标
		String icon = "";
		if(modBean.MODICON != null && !modBean.MODICON.equals(""))
			icon = modBean.MODICON;
				
		// The display text is HTML-filtered while the raw name is passed separately.
		return new TreeItem(JspUtil.htmlFilter(name, false),
							name,
							icon,
							url,
							target);		
	}
}
