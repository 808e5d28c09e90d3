/*
 * Renders the module navigation tree once and stores its markup, init script, top menu list and
 * quick module URL as a ModNavInfo. The holder goes into the HTTP session under
 * "sysmngModNavInfo", where later ModNavTree instances can take each piece.
 */
package charisma.web.sys.modnav.webui;

import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;

import javax.servlet.http.HttpServletRequest;

public class ModNavHelper {
    private ModNavHelper() {

    }
    
    public static ModNavInfo registryModNavInfo(HttpServletRequest request,
		AppSession session) throws CharismaException {
	    ModNavTree tree = new ModNavTree(request, session);
	    ModNavInfo info = new ModNavInfo();
	    // output() runs first because getInitJsTags only returns what output() has filled in.
	    info.setTreeTags(tree.output());
	    info.setInitJsTags(tree.getInitJsTags());
	    info.setTopMenuCatList(tree.getTopMenuCatList());
	    info.setTopQuickModURL(tree.getTopQuickModURL());
	    
	    request.getSession(true).setAttribute("sysmngModNavInfo", info);
	    
	    return info;
    }
}
