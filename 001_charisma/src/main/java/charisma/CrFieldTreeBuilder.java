/*
 * Builds the tree nodes that list one cross report's fields for the console. It parses a
 * subSys.repID key and loads the fields through CrossRepResManager. Each field becomes a leaf
 * linking to its update page or, for field types 4 and 5, a folder that also holds a summary-title
 * child. Labels take the type description from dictionary 46 of sysmng and are HTML-filtered.
 */
package charisma;

import charisma.report.model.CrossRepResManager;
import charisma.report.tblbean.crossrep.ST_CRFIELD;
import charisma.sys.bean.AppSession;
import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;
import charisma.sys.util.DicUtil;
import charisma.web.util.JspUtil;
import charisma.web.webui.tree.TreeFolder;
import charisma.web.webui.tree.TreeItem;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * 
 * 交叉表字段树
 */
public class CrFieldTreeBuilder extends ReportTreeBase {
	
	private AppSession session = null;

	public CrFieldTreeBuilder(HttpServletRequest request, AppSession session) {
		super(request, session);
		this.session = session;
	}
	
	public List buildResList(String keyValues) throws CharismaException {
		if (keyValues == null) {
			throw new CharismaException(5, "必须给定报表关键值keyValues!");
		}
		List ret = null;
		// keyValues like "rpt.12" gives subsys "rpt" and repID 12; segments after the second are
		// ignored, and a non-numeric repID makes parseInt throw NumberFormatException.
		List l = StringHelper.splitStr(keyValues, ".");
		if (l.size() < 2) {
			throw new CharismaException(7, "参数keyValues值格式是subSys.repID!");
		}
		String subsys = (String)l.get(0);
		int repID = Integer.parseInt((String)l.get(1));
		ret = new ArrayList();
		List crFieldList = (new CrossRepResManager(this.session)).getCrFieldList(subsys, repID);
		String contextRoot = JspUtil.getContextRoot();
		int len = crFieldList.size();
		for (int i = 0; i < len; i++) {
			ST_CRFIELD crField = (ST_CRFIELD)crFieldList.get(i);
			// The label has the form typeDesc:CRFIELDID-HEADEXP; a new DicUtil is created for each
			// field.
			String desc = JspUtil.htmlFilter(new StringBuffer(String.valueOf(new DicUtil(this.session).getDicDesc("sysmng", 46, crField.CRFIELDTYPE.intValue())))
			   .append(":").append(crField.CRFIELDID).append("-").append(crField.HEADEXP).toString());
			String url = new StringBuffer(String.valueOf(contextRoot))
			   .append("/sysmng.initUpdate.do?subSys=console&updateID=updCrField")
			   .append("&col_SUBSYS=").append(subsys)
			   .append("&col_REPID=").append(repID)
			   .append("&col_CRFIELDID=").append(crField.CRFIELDID).toString();
			// 字段类型为5或4时生成带"汇总标题"子节点的目录节点
			if (crField.CRFIELDTYPE.intValue() == 5 
					|| crField.CRFIELDTYPE.intValue() == 4) {
				TreeFolder folder = new TreeFolder(desc, url, "workspace");
				folder.setShownAllChildren(true);
				url = new StringBuffer(String.valueOf(contextRoot))
	               .append("/sysmng.report.do?subSys=console&repID=154&isShowCnd=0&selCndID=subsys&cnd_subsys=")
	               .append(subsys)
				   .append("&selCndID=repid&cnd_repid=").append(repID)
				   .append("&selCndID=sumcrfieldid&cnd_sumcrfieldid=").append(crField.CRFIELDID)
				   .toString();
				TreeFolder titleNode = new TreeFolder("汇总标题", url, "workspace");
				titleNode.setShownAllChildren(false);
				// The child's value has the form 23:subsys.repID.CRFIELDID, e.g. 23:rpt.12.7, and
				// its URL opens report 154 filtered on the same three keys.
				titleNode.setValue(new StringBuffer("23")
                   .append(":").append(subsys)
                   .append(".").append(repID)
				   .append(".").append(crField.CRFIELDID).toString());
				folder.insFld(titleNode);
				ret.add(folder);
			}
			else {
				// Other field types get a plain leaf with an empty second argument, pointing at
				// the field's update URL.
				ret.add(new TreeItem(desc, "", url, "workspace"));
			}
		}
		return ret;
	}
}
