/*
 * Saves the current user's quick-module selection by comparing the modules the page started with
 * (origQuickMod) against those submitted (newQuickMod). Each value has the form subSys.modID, and
 * buildQuickMods turns it into an ST_QUICKMOD row for the user. Pairs present in both lists are
 * dropped from both. What reaches QuickModuleBean.saveQuickMods is therefore the modules removed
 * and the modules added.
 */
package charisma.web.sysmng.quickmod.action;

import charisma.QuickModuleBean;
import charisma.sys.bean.AppSession;
import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;
import charisma.sysmng.catmod.tblbean.ST_QUICKMOD;
import charisma.web.mvc.AbstractAction;
import charisma.web.mvc.ActionResult;
import charisma.web.util.RequestUtil;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class QuickModAdmin extends AbstractAction {
    /**
     * Splits each ID at '.' and requires exactly two parts. For example, "sysmng.12" yields SUBSYS
     * "sysmng" and MODID 12, while "sysmng" or "a.b.c" throws. A non-numeric second part fails in
     * Integer.valueOf.
     */
    private List buildQuickMods(String userID, String[] qmIDs) throws
            CharismaException {
        List lovQuickMods = new ArrayList(qmIDs.length);
        for (int i = 0; i < qmIDs.length; i++) {
        	List lovVals=StringHelper.splitStr(qmIDs[i], ".", true, true);
        	if(lovVals.size()!=2)
        		throw new CharismaException(1,"给定参数中快捷模块主键形式错，非subSys.modID!");
        	
            ST_QUICKMOD qm = new ST_QUICKMOD();
            qm.SUBSYS=(String)lovVals.get(0);
            qm.MODID=Integer.valueOf((String)lovVals.get(1));
            qm.USERID = userID;
            lovQuickMods.add(qm);
        }
        return lovQuickMods;
    }

	public QuickModAdmin() {
	}

	public ActionResult perform(
			HttpServletRequest request, HttpServletResponse response,
			AppSession appSession) throws CharismaException {
		ActionResult result = new ActionResult();

		String[] origQuickMod = RequestUtil.getParamValues(request,
				"origQuickMod");
		String[] newQuickMod = RequestUtil.getParamValues(request,
				"newQuickMod");

		//get changed items
		if (origQuickMod == null && newQuickMod == null) {
			result.setActMessage("您没有设置快捷模块!");
			return result;
		}
		// Only one side can still be null here. It becomes an empty array so buildQuickMods can
		// iterate it and the matching loop sees an empty list.
		if (origQuickMod == null)
			origQuickMod = new String[0];
		if (newQuickMod == null)
			newQuickMod = new String[0];
		List orgQuicks = buildQuickMods(appSession.getCurUserID(),
										origQuickMod);
		List newQuicks = buildQuickMods(appSession.getCurUserID(),
										newQuickMod);
		for (int i = 0; i < orgQuicks.size(); i++) {
			ST_QUICKMOD orgQM = (ST_QUICKMOD)orgQuicks.get(i);			
			String oSubSys=orgQM.SUBSYS;
            Integer oModID=orgQM.MODID;
			int j = 0;
			int newQuicksSize=newQuicks.size();
			for (; j < newQuicksSize; j++) {
				ST_QUICKMOD newQM=(ST_QUICKMOD)newQuicks.get(j);
				String nSubSys=newQM.SUBSYS;
				Integer nModID=newQM.MODID;
				if(oSubSys.equals(nSubSys)
				&& oModID.equals(nModID))
					break;
			}
			// A match was found at j. After removing index i, i is decremented so that the element
			// which shifted into slot i is checked on the next pass.
			if (j < newQuicks.size()) {
				orgQuicks.remove(i);
				i--;
				newQuicks.remove(j);
			}
		}

		QuickModuleBean qmManager=new QuickModuleBean(appSession);
		qmManager.saveQuickMods(orgQuicks, newQuicks);
		result.setActMessage("保存成功!");

		return result;
	}

}
