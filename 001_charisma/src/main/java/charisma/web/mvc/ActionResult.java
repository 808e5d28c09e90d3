/*
 * Carries an action's outcome in plain mutable fields with no validation. Setters never clear
 * other fields, so several targets can be set at once and the reader's priority order decides
 * which one is used. A new instance has every target null and every flag false, which means a
 * forward to the URL in the action definition.
 */
package charisma.web.mvc;

/**
 * Action执行后的结果，由MainServlet读取，决定下一步转到哪里。
 * <p>优先级：noPostPage为true时Action已自行输出，不再跳转；否则有postURL时以post方式跳转；
 * 否则取urlPath，为空时按urlPathID在MVC的URL定义中查找，再为空时取Action定义的URL。
 * redirect只对直接给出的urlPath有效，按ID找到的URL用其定义中的ISREDIRECT。</p>
 */
public class ActionResult {
	/** 反馈给用户的信息，跳转时以sysmngActionMessage传给目标页面。 */
	private String actMessage = null;

	/** true为重定向，false为转发。 */
	private boolean redirect = false;

	/** 目标URL路径。 */
	private String urlPath = null;

	/** 目标URL在MVC URL定义中的ID。 */
	private String urlPathID = null;

	/** 是否把请求中的backActURL（或callerPageURL）附加到目标URL。 */
	private boolean appendBackAct = false;

	/** 以post方式跳转的目标。 */
	private PostURL postURL = null;

	/** Action已自行输出响应，不再跳转。 */
	private boolean noPostPage = false;

	public ActionResult() {
	}

	public String getActMessage() {
		return actMessage;
	}

	public void setActMessage(String actMessage) {
		this.actMessage = actMessage;
	}

	public boolean isRedirect() {
		return redirect;
	}

	public void setRedirect(boolean redirect) {
		this.redirect = redirect;
	}

	public String getUrlPath() {
		return urlPath;
	}

	public void setUrlPath(String urlPath) {
		this.urlPath = urlPath;
	}

	public String getUrlPathID() {
		return urlPathID;
	}

	public void setUrlPathID(String urlPathID) {
		this.urlPathID = urlPathID;
	}

	public boolean isAppendBackAct() {
		return appendBackAct;
	}

	/**
	 * Only a flag; this class never reads or appends the URL itself.
	 */
	public void setAppendBackAct(boolean appendBackAct) {
		this.appendBackAct = appendBackAct;
	}

	public PostURL getPostURL() {
		return postURL;
	}

	public void setPostURL(PostURL postURL) {
		this.postURL = postURL;
	}

	public boolean isNoPostPage() {
		return noPostPage;
	}

	public void setNoPostPage(boolean noPostPage) {
		this.noPostPage = noPostPage;
	}
}
