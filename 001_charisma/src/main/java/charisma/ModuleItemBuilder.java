/*
 * Builds a module tree item whose HTML label is a checkbox named newQuickMod with the value
 * SUBSYS.MODID, followed by the HTML-filtered title. The checkbox is checked, and a hidden
 * origQuickMod field with the same value is added, when the module is in the quick-module list.
 * setQuickModules must be called before buildItem, because containsModule walks that list.
 */
package charisma;

import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.sysmng.catmod.tblbean.ST_MODULE;
import charisma.web.exp.WebExpUtil;
import charisma.web.util.JspUtil;
import charisma.web.webui.tree.TreeItem;

import java.util.List;

//建立栏目树的模块结点
public class ModuleItemBuilder extends ModuleTreeBase {

	private List quickModules = null;

	private AppSession session = null;



	public ModuleItemBuilder(AppSession session) {

		this.session = session;

	}



	public TreeItem buildItem(ST_MODULE module) throws CharismaException {

		String url = "";

		String label = JspUtil.htmlFilter(module.MODTITLE);

		String urlOpMode = "";

		String frameSetMode = "";

		int openLayer = 0;
		String target = "";


		//检查快速菜单中是否有该模块

		boolean msgShow = containsModule(this.quickModules, module.SUBSYS, module.MODID);
		String checkedStr = msgShow ? " checked" : "";

		String modId = new StringBuffer().append(module.SUBSYS)
				.append(".").append(module.MODID).toString();

		StringBuffer cbStr = new StringBuffer();
		cbStr.append("<input type=\"checkbox\" name=\"newQuickMod\" value=\"")
				.append(modId).append("\" ").append(checkedStr).append(" />");
		if (msgShow) {
			cbStr.append("<input type=\"hidden\" name=\"origQuickMod\" value=\"")
					.append(modId).append("\" />");
		}

		if (url != null && url.trim().length() > 0) {
			url = WebExpUtil.filterEmbedExp(super.request, url, module.SUBSYS, this.session);
			url = JspUtil.handleURL(url);

		}



		String icon = "";

		if (module.MODICON != null && !(module.MODICON.equals(""))) {

			icon = module.MODICON;

		}

		cbStr.append(label);

		// The checkbox HTML is the item's display text and the raw title its second argument; the
		// icon is set only when MODICON is non-empty.
		TreeItem item = new TreeItem(cbStr.toString(), module.MODTITLE, icon, url, target);

		return item;

	}



	public void setQuickModules(List quickModules) {

		this.quickModules = quickModules;

	}



	/**
	 * Linear scan comparing with equals, so Integer MODIDs are compared by value rather than by
	 * identity.
	 */
	private boolean containsModule(List modules, String subSys, Integer modId) {

		for (int i = 0; i < modules.size(); i++) {

			ST_MODULE module = (ST_MODULE) modules.get(i);

			if (module.SUBSYS.equals(subSys) && module.MODID.equals(modId)) {

				return true;

			}

		}

		return false;

	}



}
