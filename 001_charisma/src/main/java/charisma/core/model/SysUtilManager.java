/*
 * One query to the sysmng database supplies the server clock as a java.util.Date.
 */
package charisma.core.model;

import charisma.sys.bean.AppSession;
import charisma.sys.bean.BusiBase;
import charisma.sys.exception.CharismaException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 系统工具数据管理
 */
public class SysUtilManager extends BusiBase {

	public SysUtilManager(AppSession appSession) {
		super(appSession);
	}

	/**
	 * <p>取系统数据库服务器的当前时间(精确到毫秒).</p>
	 */
	public Date getSysDate() throws CharismaException {
		List[] rs = newDBOpUtil("sysmng").executeQuery("SELECT CURRENT_TIMESTAMP(3) FROM DUAL", new ArrayList(0));
		// First value of the first column; copying its milliseconds turns a Timestamp or other
		// Date subclass into a plain Date.
		return new Date(((Date) rs[0].get(0)).getTime());
	}
}
