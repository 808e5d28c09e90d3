/*
 * Builds the tree folders that list the summary resources of one group level of a cross report,
 * for rendering by ReportTreeBase.output. buildResList parses keyValues of the form
 * subSys.repID.grpLevel and loads the matching ST_CRGRPSUM rows through CrossRepResManager with
 * this tree's session. Each row becomes an expanded folder that links to its update page. Each of
 * these folders holds one collapsed child whose value is a numeric prefix followed by
 * subSys.repID.grpLevel.SUMID.
 */
package charisma;

import charisma.report.model.CrossRepResManager;
import charisma.report.tblbean.crossrep.ST_CRGRPSUM;
import charisma.sys.bean.AppSession;
import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;
import charisma.web.util.JspUtil;
import charisma.web.webui.tree.TreeFolder;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class CrGrpSumTree extends ReportTreeBase
{
	private AppSession session = null;

	public CrGrpSumTree(HttpServletRequest request, AppSession session)
	{
		super(request, session);
		this.session = session;
	}

	public List buildResList(String keyValues)
		throws CharismaException
	{
		if (keyValues == null) {
			throw new CharismaException(5, "必须给定报表关键值keyValues!");
		}
		// Parts past the third are ignored. A non-numeric repID or grpLevel makes Integer.parseInt
		// throw NumberFormatException. For example, "sales.12.2" gives subSys sales, repID 12 and
		// grpLevel 2.
		List keyParts = StringHelper.splitStr(keyValues, ".");
		if (keyParts.size() < 3) {
			throw new CharismaException(7, "参数keyValues值格式是subSys.repID.grpLevel!");
		}
		String subSys = (String)keyParts.get(0);
		Object keyPart = (String)keyParts.get(1);
		int repID = Integer.parseInt((String)keyPart);
		keyPart = (String)keyParts.get(2);
		int grpLevel = Integer.parseInt((String)keyPart);

		List folders = new ArrayList();
		List crGrpSumList = new CrossRepResManager(this.session).getCrGrpSumList(subSys, repID, grpLevel);
		String contextRoot = JspUtil.getContextRoot();
		int k = 0; int l = crGrpSumList.size();
		for (; k < l; k++)
		{
			ST_CRGRPSUM  crGrpSum = (ST_CRGRPSUM)crGrpSumList.get(k);
			String sumCaption = JspUtil.htmlFilter(new StringBuffer("汇总资源:").append(crGrpSum.SUMID).toString());
			String sumUrl = new StringBuffer(String.valueOf(contextRoot)).append("/sysmng.initUpdate.do?subSys=console&updateID=updCrGrpSum&col_SUBSYS=").append(subSys).append("&col_REPID=").append(repID).append("&col_GRPLEVEL=").append(grpLevel).append("&col_SUMID=").append( crGrpSum.SUMID).toString();
			TreeFolder sumFolder = new TreeFolder(sumCaption, sumUrl, "workspace");
			sumFolder.setShownAllChildren(true);

			String colUrl = new StringBuffer(String.valueOf(contextRoot)).append("/sysmng.report.do?subSys=console&repID=108&isShowCnd=0&selCndID=subsys&cnd_subsys=").append(subSys).append("&selCndID=repid&cnd_repid=").append(repID).append("&selCndID=grplevel&cnd_grplevel=").append(grpLevel).append("&selCndID=sumid&cnd_sumid=").append( crGrpSum.SUMID).toString();
			TreeFolder colFolder = new TreeFolder("汇总数据列", colUrl, "workspace");
			colFolder.setShownAllChildren(false);
			// The value is this folder's full key with the SUMID appended, so sales, 12, 2 and
			// SUMID 5 give sales.12.2.5 after the prefix.
			colFolder.setValue(new StringBuffer("28:").append(subSys).append(".").append(repID).append(".").append(grpLevel).append(".").append( crGrpSum.SUMID).toString());
			sumFolder.insFld(colFolder);

			folders.add(sumFolder);
		}
		return folders;
	}
}
