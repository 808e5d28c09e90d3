/*
 * Imports report definitions into the database inside one transaction: saveReports opens a DBMng,
 * and for each ReportInfo bundle saveReport either overwrites the stored report with the same
 * subsystem and id or takes a fresh id from the per-subsystem reportID sequence and stamps it onto
 * every bean through assignRepId. Permission rows are created, reused or deleted before
 * insertReport writes the ST_REPORT row and then each child table. These cover access to the
 * report and, for summary reports, editing its results. Overwriting first removes the stored rows
 * of the report through deleteReportData and clears its cache. After each report the sequence is
 * raised to at least the bundle id, and an optional listener class named in configuration is told
 * whether the report was added or updated; every helper works on the same DBMng, so a failure in
 * any bundle rolls back the whole batch.
 */
package charisma;

import charisma.console.report.model.ReportResAdmin;
import charisma.console.sysres.model.PermissionAdmin;
import charisma.console.sysres.model.SequenceAdmin;
import charisma.integrate.console.listener.RepAdminListener;
import charisma.report.model.ReportResManager;
import charisma.report.model.SummaryRepResManager;
import charisma.report.tblbean.ST_DBOPRESMAP;
import charisma.report.tblbean.ST_REPCHART;
import charisma.report.tblbean.ST_REPCHARTAXIS;
import charisma.report.tblbean.ST_REPCHECK;
import charisma.report.tblbean.ST_REPCHECKITEM;
import charisma.report.tblbean.ST_REPCND;
import charisma.report.tblbean.ST_REPCNDSVRCHECK;
import charisma.report.tblbean.ST_REPDT;
import charisma.report.tblbean.ST_REPEXP;
import charisma.report.tblbean.ST_REPEXPORTTPL;
import charisma.report.tblbean.ST_REPFIELD;
import charisma.report.tblbean.ST_REPFUNC;
import charisma.report.tblbean.ST_REPGRIDHD;
import charisma.report.tblbean.ST_REPGRIDHDFIELD;
import charisma.report.tblbean.ST_REPGRP;
import charisma.report.tblbean.ST_REPGRPDT;
import charisma.report.tblbean.ST_REPGRPSUM;
import charisma.report.tblbean.ST_REPGRPSUMFIELD;
import charisma.report.tblbean.ST_REPHDFT;
import charisma.report.tblbean.ST_REPJSCSS;
import charisma.report.tblbean.ST_REPJSEVENT;
import charisma.report.tblbean.ST_REPORT;
import charisma.report.tblbean.ST_REPPRT;
import charisma.report.tblbean.ST_REPSCHEDULE;
import charisma.report.tblbean.ST_REPSUM;
import charisma.report.tblbean.ST_REPSUMFIELD;
import charisma.report.tblbean.ST_REPTREE;
import charisma.report.tblbean.ST_REPTREEEXTNODE;
import charisma.report.tblbean.ST_REPUNITFUNC;
import charisma.report.tblbean.ST_SUBREP;
import charisma.report.tblbean.crossrep.ST_CRCOLGRP;
import charisma.report.tblbean.crossrep.ST_CRCOLSUMHD;
import charisma.report.tblbean.crossrep.ST_CRFIELD;
import charisma.report.tblbean.crossrep.ST_CRGRP;
import charisma.report.tblbean.crossrep.ST_CRGRPDT;
import charisma.report.tblbean.crossrep.ST_CRGRPSUM;
import charisma.report.tblbean.crossrep.ST_CRGRPSUMFIELD;
import charisma.report.tblbean.crossrep.ST_CROSSREP;
import charisma.report.tblbean.crossrep.ST_CRSUM;
import charisma.report.tblbean.crossrep.ST_CRSUMFIELD;
import charisma.report.tblbean.summaryrep.ST_SRBODYCELL;
import charisma.report.tblbean.summaryrep.ST_SRCOLUMN;
import charisma.report.tblbean.summaryrep.ST_SRGRIDHD;
import charisma.report.tblbean.summaryrep.ST_SRGRIDHDCOL;
import charisma.report.tblbean.summaryrep.ST_SRHDFT;
import charisma.report.tblbean.summaryrep.ST_SRROW;
import charisma.report.tblbean.summaryrep.ST_SUMMARYREP;
import charisma.sys.bean.AppSession;
import charisma.sys.bean.BusiBase;
import charisma.sys.common.ReflectHelper;
import charisma.sys.db.DBMng;
import charisma.sys.db.SQLObj;
import charisma.sys.db.TableBean;
import charisma.sys.exception.CharismaException;
import charisma.sys.util.DateUtil;
import charisma.sys.util.ParamUtil;
import charisma.sys.util.SecurityProxy;
import charisma.sys.util.SeqUtil;
import charisma.sysmng.security.tblbean.ST_PERMISSION;

import java.util.ArrayList;
import java.util.List;

public class ReportSaver extends BusiBase {
  
  //constructor
  public ReportSaver(){
    
  }
  
  /**
   * Hands the session to BusiBase, from which the methods read it back through getAppSession and
   * getCurUserID for permission checks, creator stamping and the helper admin and manager objects.
   */
  public ReportSaver(AppSession appSession) {
    super(appSession);
  }
  
  /**
   * Writes repId into the REPID field of the report, of the print settings and of every bean in
   * every child list, so a bundle read under one id can be inserted under another. Null lists and
   * a null report or print bean are skipped. Cross-report and summary-report children are
   * renumbered only when the bundle holds the matching parent bean, the same condition under which
   * insertReport writes them.
   */
  private void assignRepId(ReportInfo bundle, Integer repId){
    /*
     * report 
     */
    ST_REPORT rep = bundle.getReport();
    if(rep!=null){
      rep.REPID = repId;
    }
    /*
     * fld 
     */
    List list = bundle.getRepFieldList();
    if(list!=null){
      for(int i=0,n=list.size();i<n;i++){
        ((ST_REPFIELD)list.get(i)).REPID = repId;
      }
    }
    
    /*
     * cnd 
     */
    list = bundle.getRepCndList();
    if(list!=null){
      for(int i=0,n=list.size();i<n;i++){
        ((ST_REPCND)list.get(i)).REPID = repId;
      }
    }
    
    /*
     * func 
     */
    list = bundle.getRepFuncList();
    if(list!=null){
      for(int i=0,n=list.size();i<n;i++){
        ((ST_REPFUNC)list.get(i)).REPID = repId;
      }
    }
    
    /*
     * unitfunc 
     */
    list = bundle.getRepUnitFuncList();
    if(list!=null){
      for(int i=0,n=list.size();i<n;i++){
        ((ST_REPUNITFUNC)list.get(i)).REPID = repId;
      }
    }
    
    /*
     * dt 
     */
    list = bundle.getRepDTList();
    if(list!=null){
      for(int i=0,n=list.size();i<n;i++){
        ((ST_REPDT)list.get(i)).REPID = repId;
      }
    }
    
    /*
     * sum 
     */
    list = bundle.getRepSumList();
    if(list!=null){
      for(int i=0,n=list.size();i<n;i++){
        ((ST_REPSUM)list.get(i)).REPID = repId;
      }
    }
    
    /*
     * sumfield 
     */
    list = bundle.getRepSumFieldList();
    if(list!=null){
      for(int i=0,n=list.size();i<n;i++){
        ((ST_REPSUMFIELD)list.get(i)).REPID = repId;
      }
    }
    
    /*
     * grp 
     */
    list = bundle.getRepGrpList();
    if(list!=null){
      for(int i=0,n=list.size();i<n;i++){
        ((ST_REPGRP)list.get(i)).REPID = repId;
      }
    }
    
    /*
     * grpsum 
     */
    list = bundle.getRepGrpSumList();
    if(list!=null){
      for(int i=0,n=list.size();i<n;i++){
        ((ST_REPGRPSUM)list.get(i)).REPID = repId;
      }
    }
    
    /*
     * grpsumfield 
     */
    list = bundle.getRepGrpSumFieldList();
    if(list!=null){
      for(int i=0,n=list.size();i<n;i++){
        ((ST_REPGRPSUMFIELD)list.get(i)).REPID = repId;
      }
    }
    
    /*
     * grpdt 
     */
    list = bundle.getRepGrpDTList();
    if(list!=null){
      for(int i=0,n=list.size();i<n;i++){
        ((ST_REPGRPDT)list.get(i)).REPID = repId;
      }
    }
    
    /*
     * chart
     */
    list = bundle.getRepChartList();
    if(list!=null){
      for(int i=0,n=list.size();i<n;i++){
        ((ST_REPCHART)list.get(i)).REPID = repId;
      }
    }
    
    /*
     * chartaxis
     */
    list = bundle.getRepChartAxisList();
    if(list!=null){
      for(int i=0,n=list.size();i<n;i++){
        ((ST_REPCHARTAXIS)list.get(i)).REPID = repId;
      }
    }
    
    /*
     * tree 
     */
    list = bundle.getRepTreeList();
    if(list!=null){
      for(int i=0,n=list.size();i<n;i++){
        ((ST_REPTREE)list.get(i)).REPID = repId;
      }
    }
    
    /*
     * treeextnode 
     */
    list = bundle.getRepTreeExtNodeList();
    if(list!=null){
      for(int i=0,n=list.size();i<n;i++){
        ((ST_REPTREEEXTNODE)list.get(i)).REPID = repId;
      }
    }
    
    /*
     * subreport 
     */
    list = bundle.getSubRepList();
    if(list!=null){
      for(int i=0,n=list.size();i<n;i++){
        // The self-reference test compares against the old REPID, so it must run before REPID is
        // overwritten two lines below. Example with repId 57: a subreport row with REPID 12 and
        // SRREPID 12 in the same subsystem becomes 57/57, while a row pointing at report 30
        // becomes REPID 57 with SRREPID still 30.
        ST_SUBREP subrep = (ST_SUBREP)list.get(i);
        if(subrep.SUBSYS.equals(subrep.SRSUBSYS) 
            && subrep.REPID.equals(subrep.SRREPID)){
          subrep.SRREPID = repId;
        }
        subrep.REPID = repId;
      }
    }
    
    /*
     * repprt 
     */
    ST_REPPRT reprpt = bundle.getRepPrt();
    if(reprpt!=null){
      reprpt.REPID = repId;
    }
    
    /*
     * dbopresmap
     */
    list = bundle.getDBOpResMapList();
    if(list!=null){
      for(int i=0,n=list.size();i<n;i++){
        ((ST_DBOPRESMAP)list.get(i)).REPID = repId;
      }
    }
    
    /*
     * js css 
     */
    list = bundle.getRepJsCssList();
    if(list!=null){
      for(int i=0,n=list.size();i<n;i++){
        ((ST_REPJSCSS)list.get(i)).REPID = repId;
      }
    }
    
    /*
     * js event 
     */
    list = bundle.getRepJsEventList();
    if(list!=null){
      for(int i=0,n=list.size();i<n;i++){
        ((ST_REPJSEVENT)list.get(i)).REPID = repId;
      }
    }
    
    /*
     * export 
     */
    list = bundle.getRepExpList();
    if(list!=null){
      for(int i=0,n=list.size();i<n;i++){
        ((ST_REPEXP)list.get(i)).REPID = repId;
      }
    }
    
    /*
     * exporttpl 
     */
    list = bundle.getRepExportTplList();
    if(list!=null){
      for(int i=0,n=list.size();i<n;i++){
        ((ST_REPEXPORTTPL)list.get(i)).REPID = repId;
      }
    }
    
    /*
     * hdft 
     */
    list = bundle.getRepHdFtList();
    if(list!=null){
      for(int i=0,n=list.size();i<n;i++){
        ((ST_REPHDFT)list.get(i)).REPID = repId;
      }
    }
    
    /*
     * gridhd 
     */
    list = bundle.getRepGridHdList();
    if(list!=null){
      for(int i=0,n=list.size();i<n;i++){
        ((ST_REPGRIDHD)list.get(i)).REPID = repId;
      }
    }
    
    /*
     * grdhdfld 
     */
    list = bundle.getRepGridHdFieldList();
    if(list!=null){
      for(int i=0,n=list.size();i<n;i++){
        ((ST_REPGRIDHDFIELD)list.get(i)).REPID = repId;
      }
    }
    
    /*
     * repcheck 
     */
    list = bundle.getRepCheckList();
    if(list!=null){
      for(int i=0,n=list.size();i<n;i++){
        ((ST_REPCHECK)list.get(i)).REPID = repId;
      }
    }
    
    /*
     * repcheckitem
     */
    list = bundle.getRepCheckItemList();
    if(list!=null){
      for(int i=0,n=list.size();i<n;i++){
        ((ST_REPCHECKITEM)list.get(i)).REPID = repId;
      }
    }
    
    /*
     * cnd server check
     */
    list = bundle.getRepCndSvrCheckList();
    if(list!=null){
      for(int i=0,n=list.size();i<n;i++){
        ((ST_REPCNDSVRCHECK)list.get(i)).REPID = repId;
      }
    }
    
    /*
     * repschedule 
     */
    list = bundle.getRepScheduleList();
    if(list!=null){
      for(int i=0,n=list.size();i<n;i++){
        ((ST_REPSCHEDULE)list.get(i)).REPID = repId;
      }
    }
    
    /*
     * cross report
     */
    ST_CROSSREP crossRep = bundle.getCrossRep();
    // Without an ST_CROSSREP in the bundle its field, sum, group and data-table children keep
    // their old REPID.
    if(crossRep!=null){
      crossRep.REPID = repId;
      //cross report field
      list = bundle.getCrFieldList();
      if(list!=null){
        for(int i=0,n=list.size();i<n;i++){
          ((ST_CRFIELD)list.get(i)).REPID = repId;
        }
      }
      
      //cross report sum
      list = bundle.getCrSumList();
      if(list!=null){
        for(int i=0,n=list.size();i<n;i++){
          ((ST_CRSUM)list.get(i)).REPID = repId;
        }
      }
      
      //cross report sumfield
      list = bundle.getCrSumFieldList();
      if(list!=null){
        for(int i=0,n=list.size();i<n;i++){
          ((ST_CRSUMFIELD)list.get(i)).REPID = repId;
        }
      }
      
      //cross report colgrp
      list = bundle.getCrColGrpList();
      if(list!=null){
        for(int i=0,n=list.size();i<n;i++){
          ((ST_CRCOLGRP)list.get(i)).REPID = repId;
        }
      }
      
      //cross report colsumhd
      list = bundle.getCrColSumHdList();
      if(list!=null){
        for(int i=0,n=list.size();i<n;i++){
          ((ST_CRCOLSUMHD)list.get(i)).REPID = repId;
        }
      }
      
      //cross report grp
      list = bundle.getCrGrpList();
      if(list!=null){
        for(int i=0,n=list.size();i<n;i++){
          ((ST_CRGRP)list.get(i)).REPID = repId;
        }
      }
      
      //cross report grpsum
      list = bundle.getCrGrpSumList();
      if(list!=null){
        for(int i=0,n=list.size();i<n;i++){
          ((ST_CRGRPSUM)list.get(i)).REPID = repId;
        }
      }
      
      //cross report grpsumfield
      list = bundle.getCrGrpSumFieldList();
      if(list!=null){
        for(int i=0,n=list.size();i<n;i++){
          ((ST_CRGRPSUMFIELD)list.get(i)).REPID = repId;
        }
      }
      
      //cross report grpdt
      list = bundle.getCrGrpDTList();
      if(list!=null){
        for(int i=0,n=list.size();i<n;i++){
          ((ST_CRGRPDT)list.get(i)).REPID = repId;
        }
      }
    }
    
    /*
     * summary report
     */
    ST_SUMMARYREP summaryRep = bundle.getSummaryRep();
    // As with the cross report, summary-report rows, columns, cells and headers are renumbered
    // only under a present ST_SUMMARYREP.
    if(summaryRep!=null){
      summaryRep.REPID = repId;
      
      //summary report row
      list = bundle.getSrRowList();
      if(list!=null){
        for(int i=0,n=list.size();i<n;i++){
          ((ST_SRROW)list.get(i)).REPID = repId;
        }
      }
      
      //summary report column
      list = bundle.getSrColList();
      if(list!=null){
        for(int i=0,n=list.size();i<n;i++){
          ((ST_SRCOLUMN)list.get(i)).REPID = repId;
        }
      }
      
      //summary report body cell
      list = bundle.getSrBodyCellList();
      if(list!=null){
        for(int i=0,n=list.size();i<n;i++){
          ((ST_SRBODYCELL)list.get(i)).REPID = repId;
        }
      }
      
      //summary report hdft
      list = bundle.getSrHdFtList();
      if(list!=null){
        for(int i=0,n=list.size();i<n;i++){
          ((ST_SRHDFT)list.get(i)).REPID = repId;
        }
      }
      
      //summary report grid head
      list = bundle.getSrGridHdList();
      if(list!=null){
        for(int i=0,n=list.size();i<n;i++){
          ((ST_SRGRIDHD)list.get(i)).REPID = repId;
        }
      }
      
      //summary report grid head column
      list = bundle.getSrGridHdColList();
      if(list!=null){
        for(int i=0,n=list.size();i<n;i++){
          ((ST_SRGRIDHDCOL)list.get(i)).REPID = repId;
        }
      }
      
    }
  }
  
  /**
   * Writes the bundle through dbmng, the parent ST_REPORT first and then each child table, taking
   * the REPID values as final; it neither deletes nor looks for existing rows. A bundle without
   * ST_REPORT fails with code 5 before anything is written.
   */
  private void insertReport(DBMng dbmng,ReportInfo bundle) throws CharismaException{
    
    ST_REPORT rep = bundle.getReport();
    if(rep==null){
      throw new CharismaException(5,
          "导入报表模板时，报表基本信息ST_REPORT不允许为空!");
    }
    
    //report
    SecurityProxy proxy = new SecurityProxy(getAppSession());
    // Status 3 is stored when the current user holds super report management permission, otherwise
    // 1. This assignment, together with CREATOR and CREATETIME, is made here on every insert,
    // whatever the caller set on the bean.
    int status = 1;
    if(proxy.hasSuperRepMngPermission(getCurUserID())){
      status = 3;
    }
    rep.REPSTATUS = new Integer(status);
    rep.CREATOR = getCurUserID();
    rep.CREATETIME = DateUtil.getCurTimestamp();
    dbmng.insert(new SQLObj(rep));
    
    //report admin
    ReportResAdmin repAdmin = new ReportResAdmin(getAppSession());
    // Binding the admin to dbmng makes its inserts join the open transaction. Data tables, group
    // data tables and export templates go through it one bean at a time instead of through
    // insertList.
    repAdmin.setTranEnv(dbmng);
    
    //field
    insertList(dbmng,bundle.getRepFieldList());
    
    //condition
    insertList(dbmng,bundle.getRepCndList());
    
    //function
    insertList(dbmng,bundle.getRepFuncList());
    
    //unit function
    insertList(dbmng,bundle.getRepUnitFuncList());
    
    //data table
    List list = bundle.getRepDTList();
    if(list!=null){
      for(int i=0,len=list.size();i<len;i++){
        ST_REPDT dt = (ST_REPDT)list.get(i);
        repAdmin.insertRepDT(dt);
      }
    }
    
    //sum
    insertList(dbmng,bundle.getRepSumList());
    
    //sum field
    insertList(dbmng,bundle.getRepSumFieldList());
    
    //group
    insertList(dbmng,bundle.getRepGrpList());
    
    //group sum
    insertList(dbmng,bundle.getRepGrpSumList());
    
    //group sum field
    insertList(dbmng,bundle.getRepGrpSumFieldList());
    
    //group data table
    list = bundle.getRepGrpDTList();
    if(list!=null){
      for(int i=0,len=list.size();i<len;i++){
        ST_REPGRPDT grpdt = (ST_REPGRPDT)list.get(i);
        repAdmin.insertRepGrpDT(grpdt);
      }
    }
    
    //chart
    insertList(dbmng,bundle.getRepChartList());
    
    //chart axis
    insertList(dbmng,bundle.getRepChartAxisList());
    
    //tree
    insertList(dbmng,bundle.getRepTreeList());
    
    //tree extend node
    insertList(dbmng,bundle.getRepTreeExtNodeList());
    
    //sub report
    insertList(dbmng,bundle.getSubRepList());
    
    //print
    ST_REPPRT print = bundle.getRepPrt();
    if(print!=null){
      dbmng.insert(new SQLObj(print));
    }
    
    //header & footer
    insertList(dbmng,bundle.getRepHdFtList());
    
    //grid head
    insertList(dbmng,bundle.getRepGridHdList());
    
    insertList(dbmng,bundle.getRepGridHdFieldList());
    
    //js css 
    insertList(dbmng,bundle.getRepJsCssList());
    
    //js event 
    insertList(dbmng,bundle.getRepJsEventList());
    
    //export
    insertList(dbmng,bundle.getRepExpList());
    
    //check
    insertList(dbmng,bundle.getRepCheckList());
    
    //check item
    insertList(dbmng,bundle.getRepCheckItemList());
    
    //export tpl 
    list = bundle.getRepExportTplList();
    if(list!=null){
      for(int i=0,len=list.size();i<len;i++){
        ST_REPEXPORTTPL exportTpl = (ST_REPEXPORTTPL)list.get(i);
        repAdmin.insertRepExportTpl(exportTpl);
      }
    }
    
    //cnd server check
    insertList(dbmng,bundle.getRepCndSvrCheckList());
    
    //schedule
    insertList(dbmng,bundle.getRepScheduleList());
    
    //db operation return result map
    insertList(dbmng,bundle.getDBOpResMapList());
    
    //cross rep
    ST_CROSSREP crossRep = bundle.getCrossRep();
    // The ST_CROSSREP row is inserted before its field, sum, column-group, group and data-table
    // rows; nothing of the cross report is written when the bundle lacks it.
    if(crossRep!=null){
      dbmng.insert(new SQLObj(crossRep));
      insertList(dbmng,bundle.getCrFieldList());
      insertList(dbmng,bundle.getCrSumList());
      insertList(dbmng,bundle.getCrSumFieldList());
      insertList(dbmng,bundle.getCrColGrpList());
      insertList(dbmng,bundle.getCrColSumHdList());
      insertList(dbmng,bundle.getCrGrpList());
      insertList(dbmng,bundle.getCrGrpSumList());
      insertList(dbmng,bundle.getCrGrpSumFieldList());
      insertList(dbmng,bundle.getCrGrpDTList());
    }
    
    
    //summary rep
    ST_SUMMARYREP summaryRep = bundle.getSummaryRep();
    // The summary report header row goes in before its rows, columns, body cells, headers/footers
    // and grid heads.
    if(summaryRep!=null){
      dbmng.insert(new SQLObj(summaryRep));
      insertList(dbmng,bundle.getSrRowList());
      insertList(dbmng,bundle.getSrColList());
      insertList(dbmng,bundle.getSrBodyCellList());
      insertList(dbmng,bundle.getSrHdFtList());
      insertList(dbmng,bundle.getSrGridHdList());
      insertList(dbmng,bundle.getSrGridHdColList());
    }
  }
  
  /**
   * Saves one bundle. saveMode 1 overwrites the report stored under the bundle's key and id and
   * keeps that id; any other value imports it as a new report under a freshly allocated id. The
   * stored report and summary report are looked up before anything is deleted, so their permission
   * ids are still available to reuse or remove.
   */
  private void saveReport(DBMng dbmng,
                          ReportInfo bundle,
                          int saveMode) throws CharismaException{
    String subsys = bundle.getKey();
    int repId = bundle.getId();
    ST_REPORT rep = bundle.getReport();
    ST_REPORT repInDb = findReport(dbmng,bundle.getKey(),bundle.getId());
    ST_SUMMARYREP summaryRep = bundle.getSummaryRep();
    boolean isSummaryRep = summaryRep != null;
    ST_SUMMARYREP summaryRepInDb = null;
    if(isSummaryRep){
      summaryRepInDb = findSummaryRep(dbmng,subsys,repId);
    }
    SecurityProxy proxy = new SecurityProxy(getAppSession());
    PermissionAdmin pAdmin = new PermissionAdmin(getAppSession());
    pAdmin.setTranEnv(dbmng);
    boolean insert = true;
    //save mode 1: overwrite the existing report
    if(saveMode == 1){
      // insert stays false for every overwrite, even when no stored report exists, so the listener
      // is then told reportUpdated rather than reportAdded.
      insert = false;
      if(repInDb!=null){
        // Only a super report manager or the stored report's creator may overwrite. The check runs
        // before deleteReportData, so a refused overwrite deletes nothing.
        if(!proxy.hasSuperRepMngPermission(getCurUserID())
            && !getCurUserID().equals(repInDb.CREATOR)){
          throw new CharismaException(4,
              "您无权覆盖原报表!");
        }
        // Clearing the old rows lets insertReport below write the bundle under the same SUBSYS and
        // REPID without meeting existing rows.
        deleteReportData(dbmng,subsys,repId);
      }
      // ISACTRL 0 means no access control, so a permission left from the stored report is deleted.
      // Any other value keeps the stored permission id and refreshes its description to the new
      // REPDESC, or creates a permission when the stored report has none or does not exist.
      if(rep.ISACTRL.intValue() == 0){
        //不需要权限控制
        if(repInDb!=null && repInDb.PERMISSIONID!=null){
          pAdmin.deletePermission(repInDb.SUBSYS,repInDb.PERMISSIONID);
        }
      }else{
        //需要权限控制
        if(repInDb!=null && repInDb.PERMISSIONID!=null){
          pAdmin.updatePermissionDesc(repInDb.SUBSYS,repInDb.PERMISSIONID,rep.REPDESC);
          rep.PERMISSIONID = repInDb.PERMISSIONID;
        }else{
          int permId = insertPermission(dbmng,bundle.getReport(),false);
          rep.PERMISSIONID = new Integer(permId);
        }
      }
      // The result-edit permission of a summary report follows the same delete, reuse or create
      // rule, driven by ISEDITACTRL and the stored summary report's EDITPID, and the chosen id is
      // written to EDITPID.
      if(isSummaryRep){
        if(summaryRep.ISEDITACTRL.intValue()==0){
          //不需要更新结果权限
          if(summaryRepInDb!=null && summaryRepInDb.EDITPID!=null){
            pAdmin.deletePermission(summaryRepInDb.SUBSYS,summaryRepInDb.EDITPID);
          }
        }else{
          //需要更新结果权限
          if(summaryRepInDb!=null && summaryRepInDb.EDITPID!=null){
            pAdmin.updatePermissionDesc(repInDb.SUBSYS,summaryRepInDb.EDITPID,
                rep.REPDESC);
            summaryRep.EDITPID = summaryRepInDb.EDITPID;
          }else{
            int permId = insertPermission(dbmng,bundle.getReport(),true);
            summaryRep.EDITPID = new Integer(permId);
          }
        }
      }else{
        //非汇总报表，不需要数据更新权限
        if(summaryRepInDb!=null && summaryRepInDb.EDITPID!=null){
          pAdmin.deletePermission(summaryRepInDb.SUBSYS,summaryRepInDb.EDITPID);
        }
      }
    }else{
      //新导入报表，取下一个可用的报表ID号
      Integer newRepId = new Integer(String.valueOf(SeqUtil.getNextValue("console","reportID",subsys)));
      assignRepId(bundle,newRepId);
      
      // Only ISACTRL 1 creates a permission for a new report; unlike the overwrite branch, other
      // non-zero values leave PERMISSIONID as it came in the bundle.
      if(rep.ISACTRL.intValue() == 1){
        int permId = insertPermission(dbmng,bundle.getReport(),false);
        rep.PERMISSIONID = new Integer(permId);
      }
      
      if(isSummaryRep){
        // ISEDITACTRL 1 is likewise the only value that creates a result-edit permission for a
        // newly imported summary report.
        if(summaryRep.ISEDITACTRL.intValue() == 1){
          int permId = insertPermission(dbmng,bundle.getReport(),true);
          summaryRep.EDITPID = new Integer(permId);  
        }
      }
    }
    
    rep.CREATOR = getCurUserID();
    if(insert){
      rep.CREATETIME = DateUtil.getCurTimestamp();
    }
    if(!proxy.hasSuperRepMngPermission(getCurUserID())){
      rep.REPSTATUS = new Integer(2);
    }
    
    // By this point every REPID and permission id in the bundle is final, which insertReport
    // relies on.
    insertReport(dbmng,bundle);
    
    // Raises the reportID sequence when the bundle id is above its current value. Example: current
    // value 40 and bundle id 57 set the sequence to 57; with current value 60 nothing changes.
    long repSeqValue = SeqUtil.getCurValue("console","reportID",subsys);
    if(repSeqValue<bundle.getId()){
      SequenceAdmin sequenceAdmin = new SequenceAdmin(getAppSession());
      sequenceAdmin.setSubSeqValue("console",
          "reportID",
          subsys,
          bundle.getId());
    }
    
    //相关操作
    if(insert){
      // The listener class name comes from the repAdminListener configuration parameter, and a new
      // instance is made for each saved report; a missing or blank value skips notification. A
      // class that is not a RepAdminListener, or any exception the listener throws, raises code 1
      // inside the open transaction, so saveReports rolls back the whole batch.
      String clsName = ParamUtil.getConfigParamValue("repAdminListener");
      if(clsName!=null && clsName.trim().length()>0){
        Object cls = ReflectHelper.classNewInstance(clsName);
        if(!(cls instanceof RepAdminListener)){
          throw new CharismaException(1,
              "类"+clsName+"没有继承接口"+RepAdminListener.class.getName()+"!");
        }
        RepAdminListener repAdminListener = (RepAdminListener)cls;
        try {
          repAdminListener.reportAdded(rep.SUBSYS,rep.REPID,rep.REPDESC);
        } catch (Exception e) {
          throw new CharismaException(1,
              "",e);
        }
      }
    }else{
      // Same lookup and checks as the branch above, but the listener receives reportUpdated with
      // the saved SUBSYS, REPID and REPDESC.
      String clsName = ParamUtil.getConfigParamValue("repAdminListener");
      if(clsName!=null && clsName.trim().length()>0){
        Object cls = ReflectHelper.classNewInstance(clsName);
        if(!(cls instanceof RepAdminListener)){
          throw new CharismaException(1,
              "类"+clsName+"没有继承接口"+RepAdminListener.class.getName()+"!");
        }
        RepAdminListener repAdminListener = (RepAdminListener)cls;
        try {
          repAdminListener.reportUpdated(rep.SUBSYS,rep.REPID,rep.REPDESC);
        } catch (Exception e) {
          throw new CharismaException(1,
              "",e);
        }
      }
    }
  }
  
  /**
   * Creates a permission row in the report's subsystem, with an id from the per-subsystem
   * permissionID sequence, and returns that id; callers store it as PERMISSIONID or EDITPID. Type
   * 1 is the report's access permission and type 11 the summary report's result-update permission.
   * Both take REPDESC as description and name SUBSYS.REPID in the remark, so rep.REPID must
   * already hold its final value.
   */
  private int insertPermission(DBMng dbmng,
                               ST_REPORT rep,
                               boolean creatPermOfEdit) throws CharismaException{
    ST_PERMISSION perm = new ST_PERMISSION();
    perm.SUBSYS = rep.SUBSYS;
    perm.PERMISSIONID =
      new Integer((new Long(SeqUtil.getNextValue("console",
          "permissionID",
          rep.SUBSYS))).intValue());
    perm.PERMISSIONDESC = rep.REPDESC;
    if(!creatPermOfEdit){
      perm.PERMISSIONTYPE = new Integer(1);
      perm.REMARK = "报表"+rep.SUBSYS+"."+rep.REPID+"对应的权限资源！";
    }else{
      perm.PERMISSIONTYPE = new Integer(11);
      perm.REMARK = "汇总报表"+rep.SUBSYS+"."+rep.REPID+"对应的结果更新权限资源！";
    }
    dbmng.insert(new SQLObj(perm));
    return perm.PERMISSIONID.intValue();
  }
  
  /**
   * Reads through dbmng, so the lookup sees the open transaction; saveReport treats a null result
   * as no stored report.
   */
  private ST_REPORT findReport(DBMng dbmng,
                               String subsys,
                               int repId) throws CharismaException{
    ReportResManager resManager = new ReportResManager(getAppSession());
    resManager.setTranEnv(dbmng);
    return resManager.getReport(subsys,repId);
  }
  
  /**
   * Wraps each bean in an SQLObj and hands the whole array to dbmng in one insert call; a null or
   * empty list writes nothing. Every element must be a TableBean, or the cast fails.
   */
  private void insertList(DBMng dbmng,List list) throws CharismaException{
    if(list == null || list.size()==0)return;
    SQLObj[] sqls = new SQLObj[list.size()];
    for(int i=0,n=list.size();i<n;i++){
      sqls[i] = new SQLObj((TableBean)list.get(i));
    }
    dbmng.insert(sqls);
  }
  
  /**
   * Public entry point; an empty or null array returns before any connection is opened. All
   * bundles share one transaction on the sysmng connection: any exception rolls everything back, a
   * CharismaException is rethrown unchanged and any other is wrapped with code 1, and the
   * connection is released in every case.
   */
  public void saveReports(ReportInfo[] bundles,int saveMode) throws CharismaException{
    if(bundles == null || bundles.length == 0) return;
    DBMng dbmng = new DBMng(super.getAppSession());
    try {
      dbmng.beginTran();
      dbmng.connect(tranEnv,"sysmng");
      // Registering dbmng as this object's transaction environment lets the helper admins and
      // managers created later in saveReport join the same transaction.
      setTranEnv(dbmng);
      for(int i=0;i<bundles.length;i++){
        saveReport(dbmng,bundles[i],saveMode);
      }
      dbmng.commitTran();
    } catch (Exception e) {
      dbmng.rollbackTran();
      if(e instanceof CharismaException){
        throw (CharismaException)e;
      }else{
        throw new CharismaException(1,
            "",
            e);
      }
    } finally{
      dbmng.disConnect();
    }
  }
  
  /**
   * Looked up only for summary-report bundles; the same dbmng keeps the read inside the open
   * transaction, and null means no stored summary report.
   */
  private ST_SUMMARYREP findSummaryRep(DBMng dbmng,
                                       String subsys,
                                       int repId) throws CharismaException{
    SummaryRepResManager resManager = new SummaryRepResManager(getAppSession());
    resManager.setTranEnv(dbmng);
    return resManager.getSummaryRep(subsys,repId);
  }
  
  /**
   * Removes a report's rows table by table with a DELETE filtered on SUBSYS and REPID, reusing one
   * two-element parameter list for every statement. Child tables come before their parents:
   * summary-report and cross-report details before ST_SUMMARYREP and ST_CROSSREP, and ST_REPORT
   * last. ST_REPCNDREM is cleared here as well, though insertReport writes no rows to it.
   */
  private void deleteReportData(DBMng dbmng,
                                String subsys,
                                int repId) throws CharismaException{
    String[] delSqls = new String[]{
        "ST_SRGRIDHDCOL",
        "ST_SRGRIDHD",
        "ST_SRHDFT",
        "ST_SRBODYCELL",
        "ST_SRCOLUMN",
        "ST_SRROW",
        "ST_SUMMARYREP",
        "ST_CRCOLSUMHD",
        "ST_CRSUMFIELD",
        "ST_CRSUM",
        "ST_CRCOLGRP",
        "ST_CRGRPDT",
        "ST_CRGRPSUMFIELD",
        "ST_CRGRPSUM",
        "ST_CRGRP",
        "ST_CRFIELD",
        "ST_CROSSREP",
        "ST_REPCNDREM",
        "ST_REPGRIDHDFIELD",
        "ST_REPGRIDHD",
        "ST_REPHDFT",
        "ST_REPCHECKITEM",
        "ST_REPCHECK",
        "ST_REPCNDSVRCHECK",
        "ST_REPSCHEDULE",
        "ST_REPFUNC",
        "ST_REPUNITFUNC",
        "ST_REPDT",
        "ST_REPJSCSS",
        "ST_REPJSEVENT",
        "ST_REPEXP",
        "ST_REPEXPORTTPL",
        "ST_REPPRT",
        "ST_REPSUMFIELD",
        "ST_REPSUM",
        "ST_REPGRPSUMFIELD",
        "ST_REPGRPSUM",
        "ST_REPGRPDT",
        "ST_REPGRP",
        "ST_SUBREP",
        "ST_DBOPRESMAP",
        "ST_REPTREEEXTNODE",
        "ST_REPTREE",
        "ST_REPCHARTAXIS",
        "ST_REPCHART",
        "ST_REPCND",
        "ST_REPFIELD",
        "ST_REPORT"
    };
    List params = new ArrayList(2);
    params.add(subsys);
    params.add(new Integer(repId));
    for(int i=0;i<delSqls.length;i++){
      String sql = "DELETE FROM "
          +delSqls[i]
          +" WHERE SUBSYS=? AND REPID=?";
      dbmng.executeUpdate(sql,params);
    }
    
    // The cached copy of the report is dropped through the same dbmng only after all its table
    // rows have been deleted.
    ReportCache reportDeleter = new ReportCache(getAppSession());
    reportDeleter.setTranEnv(dbmng);
    reportDeleter.deleteReportCache(subsys,repId,false);
  }
  
}
