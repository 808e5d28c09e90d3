/*
 * Builds the tree nodes listing a report's scheduled tasks. buildResList takes "subSys.repID",
 * loads the schedules through RepScheduleResManager, and turns each into a leaf TreeItem whose
 * link opens the schedule's update page in the workspace frame.
 */
package charisma;

import charisma.report.model.RepScheduleResManager;
import charisma.report.tblbean.ST_REPSCHEDULE;
import charisma.sys.bean.AppSession;
import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;
import charisma.web.util.JspUtil;
import charisma.web.webui.tree.TreeItem;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * <p>报表的调度树。</p>
 */
public class ReportScheduleTree extends ReportTreeBase {
	private AppSession session = null;

	/**
	 * 构造报表调度树的实例。
	 * @param request HttpServletRequest 请求参数对象
	 * @param session AppSession 应用系统会话类的实例
	 */
	public ReportScheduleTree(HttpServletRequest request,
			AppSession session) {
		super(request, session);
		this.session = session;

	}

	/**
	 * 生成报表的调度树的子树。
	 * @param paramStr String 查询参数，格式为子系统代码.报表ID
	 * @return List 子树中的TreeItem对象集合
	 * @throws CharismaException 系统发生错误时抛出
	 */
	public List buildResList(String paramStr) throws CharismaException {
		// A null parameter raises error code 5, and fewer than two dot-separated parts raises
		// error code 7.
		if (paramStr == null)
			throw new CharismaException(5,
									"必须给定报表关键值keyValues!");
		// For example "rep.101" yields subsystem "rep" and report 101; parts after the second are
		// ignored.
		List components = StringHelper.splitStr(paramStr, ".");
		if (components.size() < 2)
			throw new CharismaException(
									7,
									"参数keyValues值格式是subSys.repID!");
		String subSys = (String) components.get(0);
		// A non-numeric report id throws NumberFormatException rather than CharismaException.
		int repID = Integer.parseInt((String) components.get(1));

		// 构造树结果集对象
		List treeResList = new ArrayList();

		// 调用报表管理对象
		RepScheduleResManager resManager = new RepScheduleResManager(
				this.session);
		List repList = resManager.getRepScheduleList(subSys, repID);

		String contextRoot = JspUtil.getContextRoot();
		int treeItemNo = repList.size();
		for (int i = 0; i < treeItemNo; i++) {
			// 加树叶节点子模块
			ST_REPSCHEDULE schedule = (ST_REPSCHEDULE) repList.get(i);
			// The task description is HTML-filtered before use as the leaf title.
			String leafTitle = JspUtil.htmlFilter(schedule.TASKDESC);
			String leafLink = new StringBuffer(String.valueOf(contextRoot))
					.append("/sysmng.initUpdate.do?subSys=sysmng&updateID=updRepSchedule&col_SUBSYS=")
					.append(schedule.SUBSYS)
					.append("&col_REPID=")
					.append(schedule.REPID)
					.append("&col_TASKID=")
					.append(schedule.TASKID)
					.toString();
			// One leaf per schedule, in the order returned by the manager; an empty schedule list
			// yields an empty result.
			TreeItem leafItem = new TreeItem(leafTitle, "", leafLink, "workspace");
			treeResList.add(leafItem);
		}
		return treeResList;
	}

}
