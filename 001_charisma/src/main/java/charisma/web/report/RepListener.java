/*
 * Callback contract called once a new report result exists, receiving the definition and the
 * result that already carries it; implementations may throw CharismaException.
 */
package charisma.web.report;

import charisma.sys.exception.CharismaException;
import charisma.web.report.data.RepInfo;
import charisma.web.report.data.RepResult;

public interface RepListener {
	
	/**
	 * 一个新的报表结果生成后调用该方法
	 * @param repInfo	报表基本信息（报表的定义信息）
	 * @param repResult	报表查询结果（已经包含了报表定义信息）
	 * @throws CharismaException
	 */
	public void endRepResultCreated(RepInfo repInfo, RepResult repResult) throws CharismaException;
}
