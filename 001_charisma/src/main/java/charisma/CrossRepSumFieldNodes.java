/*
 * Builds the tree child items for one subtotal of a cross report. The key "subSys.repID.sumID" is
 * parsed, CrossRepResManager supplies the field IDs the subtotal uses, and then the report's full
 * cross-field list is walked, adding one leaf TreeItem for each field found in that set. Leaves
 * follow the order of the cross-field list, not of the subtotal list, and each one links to the
 * console update page for that subtotal field in the workspace target.
 */
package charisma;

import charisma.report.model.CrossRepResManager;
import charisma.report.tblbean.crossrep.ST_CRFIELD;
import charisma.report.tblbean.crossrep.ST_CRSUMFIELD;
import charisma.sys.bean.AppSession;
import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;
import charisma.sys.util.DicUtil;
import charisma.web.util.JspUtil;
import charisma.web.webui.tree.TreeItem;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class CrossRepSumFieldNodes extends ReportTreeBase
{
    /**
     * Kept so buildResList can build CrossRepResManager and DicUtil against the same session that
     * the base class receives.
     */
    private AppSession session = null;
    /**
     * 注入request和appSession对象
     */
    public CrossRepSumFieldNodes(HttpServletRequest req, AppSession appSession)
    {
    	super(req, appSession);
    	this.session = appSession;
    }

    /**
     * 构造子节点Item集合
     * @param keyValues 关键值#subSys.repID.sumID
     * @throws CharismaException
     */
    public List buildResList(String keyValues) throws CharismaException
    {
        if(keyValues == null)
        	throw new CharismaException(5, "必须给定报表关键值keyValues!");

		// Example: "console.12.S1" gives ["console","12","S1"]; segments after the third are
		// ignored.
		List arrKey = StringHelper.splitStr(keyValues, ".");
		if(arrKey.size() < 3)
			throw new CharismaException(7, "参数keyValues值格式是subSys.repID.sumID!");

		String subSys = (String)arrKey.get(0);
		// A non-numeric second segment makes Integer.parseInt throw NumberFormatException, not
		// CharismaException.
		int repID = Integer.parseInt((String)arrKey.get(1));
		String sumID = (String)arrKey.get(2);

        List childNodes = new ArrayList();

        CrossRepResManager crm = new CrossRepResManager(this.session);
        List crSumFieldList = crm.getCrSumFieldList(subSys, repID, sumID); //交叉报表指定小计的小计字段列表按顺序添加
        // Holds the subtotal's field IDs; the contains check below matches on equals of the
        // CRFIELDID values.
        List arrFieldID = new ArrayList();
        int fldCounter = crSumFieldList.size();
        for(int i = 0; i < fldCounter; i++)
        {
        	ST_CRSUMFIELD crSumField = (ST_CRSUMFIELD)crSumFieldList.get(i);
        	arrFieldID.add(crSumField.CRFIELDID);
        }

		List crFieldList = crm.getCrFieldList(subSys, repID); //得到交叉字段列表
		String cxt = JspUtil.getContextRoot();

		fldCounter = crFieldList.size();
		for(int i = 0; i < fldCounter; i++)
		{
			ST_CRFIELD crField = (ST_CRFIELD)crFieldList.get(i);
			// Cross fields outside the subtotal are skipped, so an empty subtotal field list
			// yields an empty result.
			if(arrFieldID.contains(crField.CRFIELDID))
			{
				DicUtil du = new DicUtil(this.session);
				String crFieldTypeDesc = du.getDicDesc("sysmng", 46, crField.CRFIELDTYPE.intValue());
				// Example: type description "Sum", field "F1", head "Qty" gives "Sum:F1-Qty",
				// which is then filtered for HTML.
				String tip = crFieldTypeDesc + ":" + crField.CRFIELDID + "-" + crField.HEADEXP;
				tip  = JspUtil.htmlFilter(tip);
				StringBuffer sbUrl = new StringBuffer();
				sbUrl.append(cxt).append("/sysmng.initUpdate.do?subSys=console&updateID=updCrSumField");
				// subSys, repID and sumID come from the parsed key, and CRFIELDID comes from the
				// matched field; together they identify the subtotal field row to edit.
				sbUrl.append("&col_SUBSYS=").append(subSys).append("&col_REPID=").append(repID).append("&col_SUMID=").append(sumID).append("&col_CRFIELDID=").append(crField.CRFIELDID);

				TreeItem child = new TreeItem(tip, "", sbUrl.toString(), "workspace");
				childNodes.add(child);
			}
		}
        return childNodes;
    }
}
