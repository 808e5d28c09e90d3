/*
 * Image tag that turns its src into an absolute URL built from a configurable protocol, server and
 * port, which default to http, localhost and 8080.
 */
package charisma.web.html.merger.tags;

import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;
import charisma.web.html.tags.ImgTag;
import charisma.web.util.JspUtil;

public class MgImgTag extends ImgTag {

	private String protocal = "http";
	private String server = "localhost";
	private int port = 8080;
	private String contextRoot = "";

	public MgImgTag() {
		super();
	}

	public String getFullImgURL() throws CharismaException {
		String src = getSrc();
		if (StringHelper.startsWithIgnoreCase(src, protocal)) {
			return src;
		}
		StringBuffer img = new StringBuffer();
		img.append(protocal).append("://").append(server).append(":").append(port).append(
				JspUtil.handleURL(src));
		return img.toString();
	}

	public void setContextRoot(String contextRoot) {
		this.contextRoot = contextRoot;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void setProtocal(String protocal) {
		this.protocal = protocal;
	}

	public void setServer(String server) {
		this.server = server;
	}

	
}
