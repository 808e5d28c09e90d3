package charisma;

import charisma.report.model.CrossRepResManager;
import charisma.report.model.RepScheduleResManager;
import charisma.report.model.ReportResManager;
import charisma.report.model.SummaryRepResManager;
import charisma.report.tblbean.crossrep.ST_CROSSREP;
import charisma.report.tblbean.summaryrep.ST_SUMMARYREP;
import charisma.sys.bean.AppSession;
import charisma.sys.db.DBMng;
import charisma.sys.exception.CharismaException;

import java.util.List;

/**
 * 报表资源信息加载器
 */
public class ReportInfoLoader {

  /**
   * Not instantiable; use the static load.
   */
  private ReportInfoLoader() {
  }

  /**
   * Every lookup shares one sysmng connection, keyed by repName and repVersion.
   */
  public static ReportDataBundle load(String repName,int repVersion, AppSession session) throws
      CharismaException {    
    ReportDataBundle reportInfo = new ReportDataBundle(repName,repVersion);

    DBMng dbMng = new DBMng(session);
    try {
      dbMng.connect(null, "sysmng");

      //报表基本信息
      ReportResManager reportResManager = new ReportResManager(session);
      reportResManager.setTranEnv(dbMng);

      // A missing report fails with code 10 before any other list is read.
      if (reportResManager.getReport(repName,repVersion) == null) {
        throw new CharismaException(10,
                                    new StringBuffer("没有找到报表").append(repName).append(".").append(repVersion).append("对应的报表资源!").
                                    toString());
      }
      reportInfo.setReport(reportResManager.getReport(repName,repVersion));

      reportInfo.setRepHdFtList(reportResManager.getRepHdFtList(repName,repVersion));

      reportInfo.setRepGridHdList(reportResManager.getRepGridHdList(repName,repVersion));
      reportInfo.setRepGridHdFieldList(reportResManager.getRepGridHdFieldList(repName,repVersion));

      reportInfo.setRepFieldList(reportResManager.getRepFieldList(repName,repVersion));

      reportInfo.setRepCndList(reportResManager.getRepCndList(repName,repVersion));

      reportInfo.setRepFuncList(reportResManager.getRepFuncList(repName,repVersion));
      reportInfo.setRepUnitFuncList(reportResManager.getRepUnitFuncList(repName,repVersion));
      reportInfo.setRepDTList(reportResManager.getRepDTList(repName,repVersion));

      reportInfo.setRepPrt(reportResManager.getRepPrt(repName,repVersion));

      //-----------------------------------------------------------------------

      List chartList = reportResManager.getRepChartList(repName,repVersion);
      reportInfo.setRepChartList(chartList);
      // Dependent lists are loaded only when their parent list is non-empty; otherwise their
      // setters are never called.
      if (chartList.size() > 0) {
        reportInfo.setRepChartAxisList(reportResManager.getRepChartAxisList(repName,repVersion));
      }

      List sumList = reportResManager.getRepSumList(repName,repVersion);
      reportInfo.setRepSumList(sumList);
      if (sumList.size() > 0) {
        reportInfo.setRepSumFieldList(reportResManager.getRepSumFieldList(repName,repVersion));
      }

      List grpList = reportResManager.getRepGrpList(repName,repVersion);
      reportInfo.setRepGrpList(grpList);
      // Group sums and group DT lists need groups. Group sum fields additionally need at least one
      // group sum.
      if (grpList.size() > 0) {
        List grpSumList = reportResManager.getRepGrpSumList(repName,repVersion);
        reportInfo.setRepGrpSumList(grpSumList);
        if (grpSumList.size() > 0) {
          reportInfo.setRepGrpSumFieldList(reportResManager.getRepGrpSumFieldList(repName,repVersion));
        }
        reportInfo.setRepGrpDTList(reportResManager.getRepGrpDTList(repName,repVersion));
      }

      List treeList = reportResManager.getRepTreeList(repName,repVersion);
      reportInfo.setRepTreeList(treeList);
      if (treeList.size() > 0) {
        reportInfo.setRepTreeExtNodeList(reportResManager.
                                         getRepTreeExtNodeList(repName,repVersion));
      }

      reportInfo.setDBOpResMapList(reportResManager.getDBOpResMapList(repName,repVersion));

      reportInfo.setSubRepList(reportResManager.getSubRepList(repName,repVersion));

      //资源表
      reportInfo.setRepJsCssList(reportResManager.getRepJsCssList(repName,repVersion));
      reportInfo.setRepJsEventList(reportResManager.getRepJsEventList(repName,repVersion));

      reportInfo.setRepExpList(reportResManager.getRepExpList(repName,repVersion));
      reportInfo.setRepExportTplList(reportResManager.getRepExportTplList(repName,repVersion));

      List checkList = reportResManager.getRepCheckList(repName,repVersion);
      reportInfo.setRepCheckList(checkList);
      if (checkList.size() > 0) {
        reportInfo.setRepCheckItemList(reportResManager.getRepCheckItemList(repName,repVersion));
      }

      reportInfo.setRepCndSvrCheckList(reportResManager.getRepCndSvrCheckList(repName,repVersion));

      // The schedule manager is built without the session but joins the same connection.
      RepScheduleResManager repScheduleManager = new RepScheduleResManager();
      repScheduleManager.setTranEnv(dbMng);

      reportInfo.setRepScheduleList(repScheduleManager.getRepScheduleList(repName,repVersion));

      //交叉表
      CrossRepResManager crossRepManager = new CrossRepResManager(session);
      crossRepManager.setTranEnv(dbMng);
      ST_CROSSREP crossRep = crossRepManager.getCrossRep(repName,repVersion);
      //有交叉表时导入
      if (crossRep != null) {
        reportInfo.setCrossRep(crossRep);
        reportInfo.setCrFieldList(crossRepManager.getCrFieldList(repName,repVersion));
        reportInfo.setCrColGrpList(crossRepManager.getCrColGrpList(repName,repVersion));
        reportInfo.setCrColSumHdList(crossRepManager.getCrColSumHdList(repName,repVersion));

        List crSumList = crossRepManager.getCrSumList(repName,repVersion);
        reportInfo.setCrSumList(crSumList);
        if (crSumList.size() > 0) {
          reportInfo.setCrSumFieldList(crossRepManager.getCrSumFieldList(repName,repVersion));
        }

        List crGrpList = crossRepManager.getCrGrpList(repName,repVersion);
        reportInfo.setCrGrpList(crGrpList);
         if (crGrpList.size() > 0) {
           List crGrpSumList = crossRepManager.getCrGrpSumList(repName,repVersion);
           reportInfo.setCrGrpSumList(crGrpSumList);
          if (crGrpSumList.size() > 0) {
            reportInfo.setCrGrpSumFieldList(crossRepManager.getCrGrpSumFieldList(repName,repVersion));
          }
           reportInfo.setCrGrpDTList(crossRepManager.getCrGrpDTList(repName,repVersion));
         }
      }

      //汇总表

      SummaryRepResManager summaryRepManager = new SummaryRepResManager(session);
      summaryRepManager.setTranEnv(dbMng);

      ST_SUMMARYREP summaryRep = summaryRepManager.getSummaryRep(repName,repVersion);
      // Summary-report lists are loaded only when an ST_SUMMARYREP exists.
      if (summaryRep != null) {
        reportInfo.setSummaryRep(summaryRep);
        reportInfo.setSrRowList(summaryRepManager.getSrRowList(repName,repVersion));
        reportInfo.setSrColList(summaryRepManager.getSrColList(repName,repVersion));
        reportInfo.setSrBodyCellList(summaryRepManager.getSrBodyCellList(repName,repVersion));
        reportInfo.setSrHdFtList(summaryRepManager.getSrHdFtList(repName,repVersion));
        reportInfo.setSrGridHdList(summaryRepManager.getSrGridHdList(repName,repVersion));
        reportInfo.setSrGridHdColList(summaryRepManager.getSrGridHdColList(repName,repVersion));
      }
    } finally {
      // Runs on success and on any exception, so the connection is released either way.
      dbMng.disConnect();
    }
    return reportInfo;
  }
}
