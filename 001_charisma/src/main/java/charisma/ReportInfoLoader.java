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
 * <p>
 * Each setter call below stores the resource list it is named after, which ReportInfo returns by
 * the getter of the same name.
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
  public static ReportInfo load(String repName,int repVersion, AppSession session) throws
      CharismaException {    
    ReportInfo reportInfo = new ReportInfo(repName,repVersion);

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

      reportInfo.setRepHdFtList(reportResManager.getRepHdFtList(repName,repVersion)); // RepHdFtList

      reportInfo.setRepGridHdList(reportResManager.getRepGridHdList(repName,repVersion)); // RepGridHdList
      reportInfo.setRepGridHdFieldList(reportResManager.getRepGridHdFieldList(repName,repVersion)); // RepGridHdFieldList

      reportInfo.setRepFieldList(reportResManager.getRepFieldList(repName,repVersion)); // RepFieldList

      reportInfo.setRepCndList(reportResManager.getRepCndList(repName,repVersion)); // RepCndList

      reportInfo.setRepFuncList(reportResManager.getRepFuncList(repName,repVersion)); // RepFuncList
      reportInfo.setRepUnitFuncList(reportResManager.getRepUnitFuncList(repName,repVersion)); // RepUnitFuncList
      reportInfo.setRepDTList(reportResManager.getRepDTList(repName,repVersion)); // RepDTList

      reportInfo.setRepPrt(reportResManager.getRepPrt(repName,repVersion));

      //-----------------------------------------------------------------------

      List chartList = reportResManager.getRepChartList(repName,repVersion);
      reportInfo.setRepChartList(chartList); // RepChartList
      // Dependent lists are loaded only when their parent list is non-empty; otherwise their
      // setters are never called.
      if (chartList.size() > 0) {
        reportInfo.setRepChartAxisList(reportResManager.getRepChartAxisList(repName,repVersion)); // RepChartAxisList
      }

      List sumList = reportResManager.getRepSumList(repName,repVersion);
      reportInfo.setRepSumList(sumList); // RepSumList
      if (sumList.size() > 0) {
        reportInfo.setRepSumFieldList(reportResManager.getRepSumFieldList(repName,repVersion)); // RepSumFieldList
      }

      List grpList = reportResManager.getRepGrpList(repName,repVersion);
      reportInfo.setRepGrpList(grpList); // RepGrpList
      // Group sums and group DT lists need groups. Group sum fields additionally need at least one
      // group sum.
      if (grpList.size() > 0) {
        List grpSumList = reportResManager.getRepGrpSumList(repName,repVersion);
        reportInfo.setRepGrpSumList(grpSumList); // RepGrpSumList
        if (grpSumList.size() > 0) {
          reportInfo.setRepGrpSumFieldList(reportResManager.getRepGrpSumFieldList(repName,repVersion)); // RepGrpSumFieldList
        }
        reportInfo.setRepGrpDTList(reportResManager.getRepGrpDTList(repName,repVersion)); // RepGrpDTList
      }

      List treeList = reportResManager.getRepTreeList(repName,repVersion);
      reportInfo.setRepTreeList(treeList); // RepTreeList
      if (treeList.size() > 0) {
        reportInfo.setRepTreeExtNodeList(reportResManager.getRepTreeExtNodeList(repName,repVersion)); // RepTreeExtNodeList
      }

      reportInfo.setDBOpResMapList(reportResManager.getDBOpResMapList(repName,repVersion)); // DBOpResMapList

      reportInfo.setSubRepList(reportResManager.getSubRepList(repName,repVersion)); // SubRepList

      //资源表
      reportInfo.setRepJsCssList(reportResManager.getRepJsCssList(repName,repVersion)); // RepJsCssList
      reportInfo.setRepJsEventList(reportResManager.getRepJsEventList(repName,repVersion)); // RepJsEventList

      reportInfo.setRepExpList(reportResManager.getRepExpList(repName,repVersion)); // RepExpList
      reportInfo.setRepExportTplList(reportResManager.getRepExportTplList(repName,repVersion)); // RepExportTplList

      List checkList = reportResManager.getRepCheckList(repName,repVersion);
      reportInfo.setRepCheckList(checkList); // RepCheckList
      if (checkList.size() > 0) {
        reportInfo.setRepCheckItemList(reportResManager.getRepCheckItemList(repName,repVersion)); // RepCheckItemList
      }

      reportInfo.setRepCndSvrCheckList(reportResManager.getRepCndSvrCheckList(repName,repVersion)); // RepCndSvrCheckList

      // The schedule manager is built without the session but joins the same connection.
      RepScheduleResManager repScheduleManager = new RepScheduleResManager();
      repScheduleManager.setTranEnv(dbMng);

      reportInfo.setRepScheduleList(repScheduleManager.getRepScheduleList(repName,repVersion)); // RepScheduleList

      //交叉表
      CrossRepResManager crossRepManager = new CrossRepResManager(session);
      crossRepManager.setTranEnv(dbMng);
      ST_CROSSREP crossRep = crossRepManager.getCrossRep(repName,repVersion);
      //有交叉表时导入
      if (crossRep != null) {
        reportInfo.setCrossRep(crossRep);
        reportInfo.setCrFieldList(crossRepManager.getCrFieldList(repName,repVersion)); // CrFieldList
        reportInfo.setCrColGrpList(crossRepManager.getCrColGrpList(repName,repVersion)); // CrColGrpList
        reportInfo.setCrColSumHdList(crossRepManager.getCrColSumHdList(repName,repVersion)); // CrColSumHdList

        List crSumList = crossRepManager.getCrSumList(repName,repVersion);
        reportInfo.setCrSumList(crSumList); // CrSumList
        if (crSumList.size() > 0) {
          reportInfo.setCrSumFieldList(crossRepManager.getCrSumFieldList(repName,repVersion)); // CrSumFieldList
        }

        List crGrpList = crossRepManager.getCrGrpList(repName,repVersion);
        reportInfo.setCrGrpList(crGrpList); // CrGrpList
         if (crGrpList.size() > 0) {
           List crGrpSumList = crossRepManager.getCrGrpSumList(repName,repVersion);
           reportInfo.setCrGrpSumList(crGrpSumList); // CrGrpSumList
          if (crGrpSumList.size() > 0) {
            reportInfo.setCrGrpSumFieldList(crossRepManager.getCrGrpSumFieldList(repName,repVersion)); // CrGrpSumFieldList
          }
           reportInfo.setCrGrpDTList(crossRepManager.getCrGrpDTList(repName,repVersion)); // CrGrpDTList
         }
      }

      //汇总表

      SummaryRepResManager summaryRepManager = new SummaryRepResManager(session);
      summaryRepManager.setTranEnv(dbMng);

      ST_SUMMARYREP summaryRep = summaryRepManager.getSummaryRep(repName,repVersion);
      // Summary-report lists are loaded only when an ST_SUMMARYREP exists.
      if (summaryRep != null) {
        reportInfo.setSummaryRep(summaryRep);
        reportInfo.setSrRowList(summaryRepManager.getSrRowList(repName,repVersion)); // SrRowList
        reportInfo.setSrColList(summaryRepManager.getSrColList(repName,repVersion)); // SrColList
        reportInfo.setSrBodyCellList(summaryRepManager.getSrBodyCellList(repName,repVersion)); // SrBodyCellList
        reportInfo.setSrHdFtList(summaryRepManager.getSrHdFtList(repName,repVersion)); // SrHdFtList
        reportInfo.setSrGridHdList(summaryRepManager.getSrGridHdList(repName,repVersion)); // SrGridHdList
        reportInfo.setSrGridHdColList(summaryRepManager.getSrGridHdColList(repName,repVersion)); // SrGridHdColList
      }
    } finally {
      // Runs on success and on any exception, so the connection is released either way.
      dbMng.disConnect();
    }
    return reportInfo;
  }
}
