/*
 * Wraps a menu tree node's configured link into a javascript:showPage call carrying the link,
 * description and tag ID. Links that already start with javascript are left unchanged.
 */
package com.brataro.zbds.web.tree;

import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;
import charisma.web.webui.tree.AbstractTreeLinkProvider;

/**
 * 树导航菜单中各树节的超级链接组装完成过程中，在取得来自菜单配置表中的原始连接的基础上的再封装处理的实现类<br>
 * 
 */
public class LinkProviderImpl extends AbstractTreeLinkProvider {

	/*
	 * (non-Javadoc)
	 * 
	 * @see charisma.web.webui.tree.AbstractTreeLinkProvider#getItemLink(java.lang.String,
	 *      java.lang.String, java.lang.String)
	 */
	public String getItemLink(String origLink, String desc, String tagID) throws CharismaException {
		// Case is ignored, so a JavaScript: link also passes through untouched and is never
		// wrapped twice.
		if (StringHelper.startsWithIgnoreCase(origLink, "javascript")) {
			return origLink;
		}
	
		StringBuffer link = new StringBuffer();
		// For origLink a.do, desc Home and tagID t1 the result is
		// javascript:showPage("a.do","Home","t1"); values are inserted as they are.
		link.append("javascript:showPage(\"").append(origLink);
		link.append("\",\"").append(desc).append("\",\"").append(tagID).append("\")");
		return link.toString();
	}

}
