/*
 * Turns the event records of one report into tree entries. It splits a "subSys.repID" key, loads
 * the events through ReportResManager, and builds one TreeItem per event. Each label comes from a
 * dictionary lookup on the event type, and each link opens an update page in the "workspace"
 * target.
 */
package charisma;

import charisma.report.model.ReportResManager;
import charisma.report.tblbean.ST_REPJSEVENT;
import charisma.sys.bean.AppSession;
import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;
import charisma.sys.util.DicUtil;
import charisma.web.util.JspUtil;
import charisma.web.webui.tree.TreeItem;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class RepEventTreeBuilder extends ReportTreeBase {
	public RepEventTreeBuilder(HttpServletRequest request, AppSession session) {
		super(request, session);
		// This runs after super(...) returns and after the field's null initializer, so the
		// session kept here is the one buildResList uses.
		this.session = session;
	}

	public List buildResList(String keyValues) throws CharismaException {
		if (keyValues == null)
			throw new CharismaException(5,
					"必须给定报表关键值keyValues!");
		List vector = StringHelper.splitStr(keyValues, ".");
		if (vector.size() < 2)
			throw new CharismaException(7,
					"参数keyValues值格式是subSys.repID!");
		String subSys = (String) vector.get(0);
		// For "rpt.12" this gives subSys "rpt" and repID 12. A non-numeric second part makes
		// parseInt throw NumberFormatException, and any parts after the second are ignored.
		int repID = Integer.parseInt((String) vector.get(1));
		List items = new ArrayList();
		List reps = new ReportResManager(session).getRepJsEventList(subSys,
				repID);
		String ctxRoot = JspUtil.getContextRoot();
		int cnt = reps.size();
		for (int i = 0; i < cnt; i++) {
			ST_REPJSEVENT reject = (ST_REPJSEVENT) reps.get(i);
			String display = new DicUtil(session).getDicDesc("sysmng", 75,
					reject.EVENTTYPE.intValue());
			display = JspUtil.htmlFilter(display);
			StringBuffer url = new StringBuffer();
			url.append(ctxRoot);
			url
					.append("/sysmng.initUpdate.do?subSys=console&updateID=updRepJsEvent&col_SUBSYS=");
			url.append(subSys);
			url.append("&col_REPID=");
			url.append(repID);
			url.append("&col_EVENTTYPE=");
			url.append(reject.EVENTTYPE);
			// Items follow the order of the event list, so an empty event list returns an empty
			// list.
			items.add(new TreeItem(display, "", url.toString(), "workspace"));
		}
		return items;
	}

	private AppSession session = null;
}
