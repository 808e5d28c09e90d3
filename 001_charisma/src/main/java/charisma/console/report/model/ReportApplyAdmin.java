/*
 * Manages publish and update applications for reports in the sysmng database. reportApply checks
 * the report status, records an unchecked application and moves the report to the matching
 * applying status. handleReportApply checks the caller's right, marks the newest unchecked
 * application as checked and sets the status from its type and result. Both use findReport and
 * updateRepStatus on the same DBMng, so those steps run inside the caller's transaction.
 */
package charisma.console.report.model;

import charisma.report.model.ReportResManager;
import charisma.report.tblbean.ST_REPAPPLY;
import charisma.report.tblbean.ST_REPORT;
import charisma.sys.bean.AppSession;
import charisma.sys.bean.BusiBase;
import charisma.sys.db.DBMng;
import charisma.sys.db.SQLObj;
import charisma.sys.exception.CharismaException;
import charisma.sys.util.DateUtil;
import charisma.sys.util.DicConstants;
import charisma.sys.util.SecurityProxy;

import java.util.List;

/**
 * 报表发布及更新申请的管理：提交申请(ST_REPAPPLY)并改变报表状态，审核申请后再按审核结果改变报表状态。
 * <p>
 * 报表状态(REPSTATUS)：1-草稿，2-申请发布，3-已发布，4-申请更新。发布申请只能对草稿状态的报表提出，
 * 同意后为已发布，驳回后回到草稿；更新申请只能对已发布的报表提出，同意后回到草稿(可以修改)，驳回后仍为已发布。
 * 每个公共方法在自己的事务中执行，出错时回滚，非CharismaException的异常以代码1包装。
 */
public class ReportApplyAdmin extends BusiBase {

	public ReportApplyAdmin() {
	}

	public ReportApplyAdmin(AppSession appSession) {
		super(appSession);
	}

	/**
	 * The ReportResManager is bound to dbm, so the report is read inside the current transaction.
	 * A missing report raises code 10.
	 */
	private ST_REPORT findReport(DBMng dbm, String subSys, int repID) throws CharismaException {
		ReportResManager repManager = new ReportResManager(getAppSession());
		repManager.setTranEnv(dbm);
		ST_REPORT rep = repManager.getReport(subSys, repID);
		if (rep == null) {
			throw new CharismaException(10, new StringBuffer("没有找到报表").append(subSys).append(".")
					.append(repID).append("对应的报表资源!").toString());
		}
		return rep;
	}

	/**
	 * Only REPSTATUS is written, on the row matched by the report's key properties. The returned
	 * row count is ignored by both callers.
	 */
	private int updateRepStatus(DBMng dbm, String subSys, int repID, int repStatus) throws CharismaException {
		ST_REPORT repCond = new ST_REPORT();
		repCond.SUBSYS = subSys;
		repCond.REPID = new Integer(repID);
		ST_REPORT repData = new ST_REPORT();
		repData.REPSTATUS = new Integer(repStatus);
		SQLObj obj = new SQLObj(repData, repCond);
		obj.setDataProps("REPSTATUS");
		obj.addWhereProps(repCond.keyProps());
		return dbm.update(obj);
	}

	/**
	 * 提交报表申请
	 * @param subSys String 报表的子系统
	 * @param repID int 报表标识
	 * @param applyType int 申请类型：1-发布申请，2-更新申请
	 * @return int 插入的申请记录数
	 * @throws CharismaException
	 */
	public int reportApply(String subSys, int repID, int applyType) throws CharismaException {
		// The type is checked before any connection is made, so bad input starts no transaction.
		if (applyType != DicConstants.REP_APPLYTYPE_DEPLOY && applyType != DicConstants.REP_APPLYTYPE_UPDATE) {
			throw new CharismaException(7, new StringBuffer("报表申请类型").append(applyType)
					.append("错，只能为1(发布申请)或2(更新申请)!").toString());
		}
		DBMng dbm = new DBMng(getAppSession());
		try {
			// The transaction is begun before connect, and the inherited tranEnv is passed to
			// connect.
			dbm.beginTran();
			dbm.connect(tranEnv, "sysmng");

			ST_REPORT rep = findReport(dbm, subSys, repID);
			// A null status counts as draft, so such a report can still be applied for publishing
			// but not for updating.
			int repStatus = (rep.REPSTATUS == null) ? DicConstants.REP_STATUS_DRAFT : rep.REPSTATUS.intValue();
			int newStatus;
			if (applyType == DicConstants.REP_APPLYTYPE_DEPLOY) {
				if (repStatus != DicConstants.REP_STATUS_DRAFT) {
					throw new CharismaException(4, "只有草稿状态的报表才能申请发布!");
				}
				newStatus = DicConstants.REP_STATUS_APPLYDEPLOY;
			} else {
				if (repStatus != DicConstants.REP_STATUS_DEPLOY) {
					throw new CharismaException(4, "只有已发布的报表才能申请更新!");
				}
				newStatus = DicConstants.REP_STATUS_APPLYUPD;
			}

			ST_REPAPPLY apply = new ST_REPAPPLY();
			apply.SUBSYS = subSys;
			apply.REPID = new Integer(repID);
			apply.APPLYOR = getCurUserID();
			apply.APPLYTIME = DateUtil.getCurTimestamp();
			apply.APPLYTYPE = new Integer(applyType);
			// ISCHECKED 0 marks the application as pending, and handleReportApply only looks for
			// such rows.
			apply.ISCHECKED = new Integer(0);
			int ret = dbm.insert(new SQLObj(apply));

			// The status change shares the transaction with the insert, so a failure rolls back
			// both.
			updateRepStatus(dbm, subSys, repID, newStatus);

			dbm.commitTran();
			return ret;
		} catch (Exception e) {
			dbm.rollbackTran();
			if (e instanceof CharismaException) {
				throw (CharismaException) e;
			} else {
				throw new CharismaException(1, "", e);
			}
		} finally {
			dbm.disConnect();
		}
	}

	/**
	 * 审核报表申请：处理该报表最近一次尚未审核的申请
	 * @param subSys String 报表的子系统
	 * @param repID int 报表标识
	 * @param checkRst int 审核结果：1-同意，2-驳回
	 * @param feedBack String 反馈信息
	 * @return int 更新的申请记录数
	 * @throws CharismaException
	 */
	public int handleReportApply(String subSys, int repID, int checkRst, String feedBack) throws CharismaException {
		// The result is validated before the permission check and before any database work.
		if (checkRst != DicConstants.REP_APPLYRST_AGREE && checkRst != DicConstants.REP_APPLYRST_ROLLBACK) {
			throw new CharismaException(7, new StringBuffer("报表申请的审核结果").append(checkRst)
					.append("错，只能为1(同意)或2(驳回)!").toString());
		}
		// 只有拥有超级报表管理权限的人员才能审核报表申请
		SecurityProxy proxy = new SecurityProxy(getAppSession());
		if (!proxy.hasSuperRepMngPermission(getCurUserID())) {
			throw new CharismaException(2, "您没有审核报表申请的权限!");
		}
		DBMng dbm = new DBMng(getAppSession());
		try {
			dbm.beginTran();
			dbm.connect(tranEnv, "sysmng");

			// This only confirms that the report exists. Its current status is not compared with
			// the application being handled.
			findReport(dbm, subSys, repID);

			ST_REPAPPLY applyCond = new ST_REPAPPLY();
			applyCond.SUBSYS = subSys;
			applyCond.REPID = new Integer(repID);
			applyCond.ISCHECKED = new Integer(0);
			SQLObj obj = new SQLObj(applyCond);
			obj.addWhereProps("SUBSYS,REPID,ISCHECKED");
			// Rows are ordered by APPLYTIME descending, so element 0 is the latest pending
			// application. Any older pending ones remain unchecked.
			obj.addOrderByProp("APPLYTIME", "DESC", 1);
			List applyList = dbm.select(obj);
			if (applyList.size() == 0) {
				throw new CharismaException(10, new StringBuffer("报表").append(subSys).append(".")
						.append(repID).append("没有待审核的申请!").toString());
			}
			ST_REPAPPLY apply = (ST_REPAPPLY) applyList.get(0);

			ST_REPAPPLY applyData = new ST_REPAPPLY();
			applyData.ISCHECKED = new Integer(1);
			applyData.CHECKRST = new Integer(checkRst);
			applyData.CHECKER = getCurUserID();
			applyData.CHECKTIME = DateUtil.getCurTimestamp();
			applyData.FEEDBACK = feedBack;
			// The fetched application is the condition object, and its key properties restrict the
			// update to that one row.
			obj = new SQLObj(applyData, apply);
			obj.setDataProps("ISCHECKED,CHECKRST,CHECKER,CHECKTIME,FEEDBACK");
			obj.addWhereProps(apply.keyProps());
			int ret = dbm.update(obj);

			// A null type counts as a publish application. An approved update application returns
			// the report to draft (1) and a rejected one to published (3). A publish application
			// gives 3 when approved and 1 when rejected.
			int applyType = (apply.APPLYTYPE == null) ? DicConstants.REP_APPLYTYPE_DEPLOY : apply.APPLYTYPE.intValue();
			int newStatus;
			if (applyType == DicConstants.REP_APPLYTYPE_UPDATE) {
				newStatus = (checkRst == DicConstants.REP_APPLYRST_AGREE) ? DicConstants.REP_STATUS_DRAFT
						: DicConstants.REP_STATUS_DEPLOY;
			} else {
				newStatus = (checkRst == DicConstants.REP_APPLYRST_AGREE) ? DicConstants.REP_STATUS_DEPLOY
						: DicConstants.REP_STATUS_DRAFT;
			}
			updateRepStatus(dbm, subSys, repID, newStatus);

			dbm.commitTran();
			// The count returned is of updated application rows, not of report rows.
			return ret;
		} catch (Exception e) {
			dbm.rollbackTran();
			if (e instanceof CharismaException) {
				throw (CharismaException) e;
			} else {
				throw new CharismaException(1, "", e);
			}
		} finally {
			dbm.disConnect();
		}
	}
}
