/*
 * Carries a combined maintenance request from the web side: the request object for each
 * sub-resource, their resource keys, and the URL to go to afterwards.
 */
package charisma;

import java.io.Serializable;
import java.util.List;

/**
 * 组合数据维护的Web端数据：各子资源的请求数据(新增/更新/删除操作信息)及对应的子资源标识，
 * 二者按下标一一对应；以及操作后的跳转URL。
 */
public class MDBOpRequestData implements Serializable {

	/** 子资源请求数据列表 */
	private List subDataList = null;

	/** 子资源标识列表，与subDataList按下标对应 */
	private List resKeys = null;

	/** 操作后跳转URL */
	private String nextUrl = null;

	public List getSubDataList() {
		return subDataList;
	}

	public void setSubDataList(List subDataList) {
		this.subDataList = subDataList;
	}

	/**
	 * Nothing keeps the two lists the same length, so callers must add to both together.
	 */
	public List getResKeys() {
		return resKeys;
	}

	public void setResKeys(List resKeys) {
		this.resKeys = resKeys;
	}

	public String getNextUrl() {
		return nextUrl;
	}

	public void setNextUrl(String nextUrl) {
		this.nextUrl = nextUrl;
	}
}
