/*
 * Looks up the insert definition for a subsystem and insert id by delegating to InsertInfoBuilder,
 * using the request and session given at construction.
 */
package charisma.web.dbop.util;

import charisma.InsertInfoBuilder;
import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.web.dbop.data.InsertInfo;

import javax.servlet.http.HttpServletRequest;

/**
 * 提供新增资源(SUBSYS, INSERTID)对应的新增定义InsertInfo。
 */
public class InsertInfoProvider {
	private HttpServletRequest request = null;
	private AppSession session = null;

	public InsertInfoProvider(HttpServletRequest request, AppSession session) {
		this.request = request;
		this.session = session;
	}

	/**
	 * 取得新增定义，找不到新增资源时抛出代码为10的异常。
	 * @param subSys 子系统
	 * @param insertID 新增资源标识
	 * @return InsertInfo
	 * @throws CharismaException
	 */
	public InsertInfo getInsertInfo(String subSys, String insertID)
			throws CharismaException {
		// The provider holds only the request and session. Each call creates its own builder.
		return new InsertInfoBuilder(this.request, this.session)
				.buildInsertInfo(subSys, insertID);
	}
}
