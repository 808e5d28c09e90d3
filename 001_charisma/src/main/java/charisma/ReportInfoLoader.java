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
 * ReportInfo numbers its lists, and a setter's number differs from the number of the getter that
 * reads the list back (see ReportInfo); each setter call below names the resource list it stores.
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

      reportInfo.setList1(reportResManager.getRepHdFtList(repName,repVersion)); // RepHdFtList

      reportInfo.setList2(reportResManager.getRepGridHdList(repName,repVersion)); // RepGridHdList
      reportInfo.setList3(reportResManager.getRepGridHdFieldList(repName,repVersion)); // RepGridHdFieldList

      reportInfo.setList4(reportResManager.getRepFieldList(repName,repVersion)); // RepFieldList

      reportInfo.setList5(reportResManager.getRepCndList(repName,repVersion)); // RepCndList

      reportInfo.setList6(reportResManager.getRepFuncList(repName,repVersion)); // RepFuncList
      reportInfo.setList7(reportResManager.getRepUnitFuncList(repName,repVersion)); // RepUnitFuncList
      reportInfo.setList8(reportResManager.getRepDTList(repName,repVersion)); // RepDTList

      reportInfo.setRepPrt(reportResManager.getRepPrt(repName,repVersion));

      //-----------------------------------------------------------------------

      List chartList = reportResManager.getRepChartList(repName,repVersion);
      reportInfo.setList17(chartList); // RepChartList
      // Dependent lists are loaded only when their parent list is non-empty; otherwise their
      // setters are never called.
      if (chartList.size() > 0) {
        reportInfo.setList18(reportResManager.getRepChartAxisList(repName,repVersion)); // RepChartAxisList
      }

      List sumList = reportResManager.getRepSumList(repName,repVersion);
      reportInfo.setList9(sumList); // RepSumList
      if (sumList.size() > 0) {
        reportInfo.setList10(reportResManager.getRepSumFieldList(repName,repVersion)); // RepSumFieldList
      }

      List grpList = reportResManager.getRepGrpList(repName,repVersion);
      reportInfo.setList11(grpList); // RepGrpList
      // Group sums and group DT lists need groups. Group sum fields additionally need at least one
      // group sum.
      if (grpList.size() > 0) {
        List grpSumList = reportResManager.getRepGrpSumList(repName,repVersion);
        reportInfo.setList12(grpSumList); // RepGrpSumList
        if (grpSumList.size() > 0) {
          reportInfo.setList13(reportResManager.getRepGrpSumFieldList(repName,repVersion)); // RepGrpSumFieldList
        }
        reportInfo.setList14(reportResManager.getRepGrpDTList(repName,repVersion)); // RepGrpDTList
      }

      List treeList = reportResManager.getRepTreeList(repName,repVersion);
      reportInfo.setList31(treeList); // RepTreeList
      if (treeList.size() > 0) {
        reportInfo.setList32(reportResManager.getRepTreeExtNodeList(repName,repVersion)); // RepTreeExtNodeList
      }

      reportInfo.setList16(reportResManager.getDBOpResMapList(repName,repVersion)); // DBOpResMapList

      reportInfo.setList15(reportResManager.getSubRepList(repName,repVersion)); // SubRepList

      //资源表
      reportInfo.setList27(reportResManager.getRepJsCssList(repName,repVersion)); // RepJsCssList
      reportInfo.setList28(reportResManager.getRepJsEventList(repName,repVersion)); // RepJsEventList

      reportInfo.setList30(reportResManager.getRepExpList(repName,repVersion)); // RepExpList
      reportInfo.setList33(reportResManager.getRepExportTplList(repName,repVersion)); // RepExportTplList

      List checkList = reportResManager.getRepCheckList(repName,repVersion);
      reportInfo.setList40(checkList); // RepCheckList
      if (checkList.size() > 0) {
        reportInfo.setList41(reportResManager.getRepCheckItemList(repName,repVersion)); // RepCheckItemList
      }

      reportInfo.setList42(reportResManager.getRepCndSvrCheckList(repName,repVersion)); // RepCndSvrCheckList

      // The schedule manager is built without the session but joins the same connection.
      RepScheduleResManager repScheduleManager = new RepScheduleResManager();
      repScheduleManager.setTranEnv(dbMng);

      reportInfo.setList43(repScheduleManager.getRepScheduleList(repName,repVersion)); // RepScheduleList

      //交叉表
      CrossRepResManager crossRepManager = new CrossRepResManager(session);
      crossRepManager.setTranEnv(dbMng);
      ST_CROSSREP crossRep = crossRepManager.getCrossRep(repName,repVersion);
      //有交叉表时导入
      if (crossRep != null) {
        reportInfo.setCrossRep(crossRep);
        reportInfo.setList19(crossRepManager.getCrFieldList(repName,repVersion)); // CrFieldList
        reportInfo.setList22(crossRepManager.getCrColGrpList(repName,repVersion)); // CrColGrpList
        reportInfo.setList23(crossRepManager.getCrColSumHdList(repName,repVersion)); // CrColSumHdList

        List crSumList = crossRepManager.getCrSumList(repName,repVersion);
        reportInfo.setList20(crSumList); // CrSumList
        if (crSumList.size() > 0) {
          reportInfo.setList21(crossRepManager.getCrSumFieldList(repName,repVersion)); // CrSumFieldList
        }

        List crGrpList = crossRepManager.getCrGrpList(repName,repVersion);
        reportInfo.setList24(crGrpList); // CrGrpList
         if (crGrpList.size() > 0) {
           List crGrpSumList = crossRepManager.getCrGrpSumList(repName,repVersion);
           reportInfo.setList25(crGrpSumList); // CrGrpSumList
          if (crGrpSumList.size() > 0) {
            reportInfo.setList26(crossRepManager.getCrGrpSumFieldList(repName,repVersion)); // CrGrpSumFieldList
          }
           reportInfo.setList29(crossRepManager.getCrGrpDTList(repName,repVersion)); // CrGrpDTList
         }
      }

      //汇总表

      SummaryRepResManager summaryRepManager = new SummaryRepResManager(session);
      summaryRepManager.setTranEnv(dbMng);

      ST_SUMMARYREP summaryRep = summaryRepManager.getSummaryRep(repName,repVersion);
      // Summary-report lists are loaded only when an ST_SUMMARYREP exists.
      if (summaryRep != null) {
        reportInfo.setSummaryRep(summaryRep);
        reportInfo.setList34(summaryRepManager.getSrRowList(repName,repVersion)); // SrRowList
        reportInfo.setList35(summaryRepManager.getSrColList(repName,repVersion)); // SrColList
        reportInfo.setList36(summaryRepManager.getSrBodyCellList(repName,repVersion)); // SrBodyCellList
        reportInfo.setList37(summaryRepManager.getSrHdFtList(repName,repVersion)); // SrHdFtList
        reportInfo.setList38(summaryRepManager.getSrGridHdList(repName,repVersion)); // SrGridHdList
        reportInfo.setList39(summaryRepManager.getSrGridHdColList(repName,repVersion)); // SrGridHdColList
      }
    } finally {
      // Runs on success and on any exception, so the connection is released either way.
      dbMng.disConnect();
    }
    return reportInfo;
  }
}
