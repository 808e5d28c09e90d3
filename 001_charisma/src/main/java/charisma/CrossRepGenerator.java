/*
 * Regenerates the stored layout of a cross report from the row, column and data expressions passed
 * to generate. It first compares those expressions with the report's stored fields and returns
 * early when all three sets match in order. Otherwise it reads the existing definition, groups and
 * group sums, builds new field, header, group, sum and element rows, deletes the old report and
 * inserts the new rows in one transaction, then marks the report's display type. The private
 * helpers read the report key and expression arrays that generate stores in fields, so they only
 * work after generate has set them.
 */
package charisma;

import charisma.report.model.CrossRepResManager;
import charisma.report.model.ReportResManager;
import charisma.report.tblbean.ST_REPORT;
import charisma.report.tblbean.crossrep.ST_CRFIELD;
import charisma.report.tblbean.crossrep.ST_CRGRP;
import charisma.report.tblbean.crossrep.ST_CRGRPSUM;
import charisma.report.tblbean.crossrep.ST_CROSSREP;
import charisma.report.tblbean.crossrep.ST_CRSUM;
import charisma.sys.bean.AppSession;
import charisma.sys.bean.BusiBase;
import charisma.sys.db.DBMng;
import charisma.sys.db.SQLObj;
import charisma.sys.db.TableBean;
import charisma.sys.exception.CharismaException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CrossRepGenerator extends BusiBase
{

  /**
   * Report key and expression arrays, set at the start of each generate call and read by the
   * private helpers; reusing an instance for another report overwrites them.
   */
  private String subsys = null;
  private int repId = 0;
  private String[] rowExps = null;
  private String[] colExps = null;
  private String[] dataExps = null;

  /**
   * constructor
   */
  public CrossRepGenerator()
  {
  }

  /**
   * constructor with AppSession
   * @param appSess
   */
  public CrossRepGenerator(AppSession appSess)
  {
    super(appSess);
  }

  /**
   * report items matches user-defined items (row, column, data)
   * @return boolean[]
   * @throws CharismaException
   */
  private boolean[] matchExps() throws CharismaException
  {
    CrossRepResManager resMng = new CrossRepResManager(super.getAppSession());
    resMng.setTranEnv(this.tranEnv);

    // Stored fields are split by CRFIELDTYPE in list order: 1 into row, 2 into column and 3 into
    // data expressions; any other type is ignored.
    List crFieldList = resMng.getCrFieldList(this.subsys, this.repId);
    boolean[] macth = new boolean[3];
    macth[0] = false;
    macth[1] = false;
    macth[2] = false;
    // With no stored fields all three flags stay false, so generate always rebuilds a report that
    // has never been generated.
    if (crFieldList.size() == 0)
    {
      return macth;
    }

    List list1 = new ArrayList();
    List list2 = new ArrayList();
    List list3 = new ArrayList();
    int crFieldCnt = crFieldList.size();
    for (int i = 0; i < crFieldCnt; i++)
    {
      ST_CRFIELD crField = (ST_CRFIELD)crFieldList.get(i);
      int crType = crField.CRFIELDTYPE;
      if (crType == 1)
      {
        list1.add(crField.DATAEXP);
      }
      else if (crType == 2)
      {
        list2.add(crField.DATAEXP);
      }
      else if(crType == 3)
      {
        list3.add(crField.DATAEXP);
      }
    }

    // Each flag is true only when the stored list and the passed array have the same length and
    // equal strings at every position, so ["a","b"] against ["b","a"] is a mismatch.
    macth[0] = this.isSameExps(list1, this.rowExps);
    macth[1] = this.isSameExps(list2, this.colExps);
    macth[2] = this.isSameExps(list3, this.dataExps);
    return macth;
  }

  /**
   * generate
   * @param subsys String
   * @param reportId int
   * @param rowExps String[]
   * @param colExps String[]
   * @param dataExps String[]
   * @throws CharismaException
   */
  public void generate(String subsys, int reportId, String[] rowExps,
                       String[] colExps, String[] dataExps)
      throws CharismaException
  {
    this.subsys = subsys;
    this.repId = reportId;
    this.rowExps = rowExps;
    this.colExps = colExps;
    this.dataExps = dataExps;

    boolean[] macth = this.matchExps();
    // The row flag alone decides below whether the stored groups and group sums are reused as they
    // are or built anew from the new cells.
    boolean isMatchRowExps = macth[0];
    if (macth[0] && macth[1] && macth[2])
    {
      return;
    }
    //<-- matched before, don't need generate
    DBMng dbm = new DBMng(super.getAppSession());
    try
    {
      // All reads through dbm and every delete and insert below share this one transaction, so any
      // failure rolls everything back and the old report stays in place.
      dbm.beginTran();
      dbm.connect(this.tranEnv, "console");

      //ST_CROSSREP, cross report definition
      CrossRepResManager resMng = new CrossRepResManager(super.getAppSession());
      resMng.setTranEnv(dbm);
      // Built before deleteReport, so the stored presentation settings can still be read and
      // carried into the new definition.
      ST_CROSSREP crossRep = this.buildCrossRep();

      //CrossRepFieldBuilder will build cell and header list
      CrossRepFieldBuilder crFieldBuilder = new CrossRepFieldBuilder(this.subsys,
          this.repId,
          this.rowExps, this.colExps, this.dataExps, super.getAppSession());
      crFieldBuilder.setTranEnv(dbm);
      crFieldBuilder.build();
      List cellList = crFieldBuilder.getCrFields();
      List headerList = crFieldBuilder.getCrColGrps();

      //ST_CRGRP, cross report group definition
      //ST_CRGRPSUM, sum of cross report group definition
      //ST_CRGRPE, cross report group elements
      List crGrpList = null;
      List crGrpSumList = null;
      List crGrpEleList = null;

      if (isMatchRowExps)
      {
        // Stored groups are read before deleteReport removes them, and are then re-inserted
        // unchanged below.
        crGrpList = resMng.getCrGrpList(this.subsys, this.repId);
      }
      else
      {
        crGrpList = this.buildCrGroups(cellList);
      }
      //<-- cross report is group or single
      if (crGrpList != null && crGrpList.size() > 0)
      {
        if (isMatchRowExps)
        {
          crGrpSumList = resMng.getCrGrpSumList(this.subsys, this.repId);
        }
        else
        {
          crGrpSumList = buildCrGrpSums(crGrpList);
        }
        crGrpEleList = this.buildGrpElements(cellList, crGrpList, crGrpSumList);
      }

      //clean old data
      CrossRepMaintain cleaner = new CrossRepMaintain(this.getAppSession());
      cleaner.setTranEnv(dbm);
      // Old rows are deleted only after every new row has been prepared in memory, so a failure
      // while building never reaches the delete.
      cleaner.deleteReport(this.subsys, this.repId);

      dbm.insert(new SQLObj(crossRep));
      SQLObj[] cellSqlObjs = new SQLObj[cellList.size()];
      for (int i = 0; i < cellSqlObjs.length; i++)
      {
        cellSqlObjs[i] = new SQLObj((TableBean)cellList.get(i));
      }
      dbm.insert(cellSqlObjs);

      SQLObj[] headerSqlObjs = new SQLObj[headerList.size()];
      for (int i = 0; i < headerSqlObjs.length; i++)
      {
        headerSqlObjs[i] = new SQLObj((TableBean)headerList.get(i));
      }
      dbm.insert(headerSqlObjs);

      if (crGrpList != null && crGrpList.size() > 0)
      {
        SQLObj[] crGrpSqlObjs = new SQLObj[crGrpList.size()];
        for (int i = 0; i < crGrpSqlObjs.length; i++)
        {
          crGrpSqlObjs[i] = new SQLObj((TableBean)crGrpList.get(i));
        }
        dbm.insert(crGrpSqlObjs);

        // Group elements are inserted only inside this branch because they are built per group
        // sum; without sums there are none.
        if (crGrpSumList != null && crGrpSumList.size() > 0)
        {
          SQLObj[] crGrpSumSqlObjs = new SQLObj[crGrpSumList.size()];
          for (int i = 0; i < crGrpSumSqlObjs.length; i++)
          {
            crGrpSumSqlObjs[i] = new SQLObj((TableBean)crGrpSumList.get(i));
          }
          dbm.insert(crGrpSumSqlObjs);

          if (crGrpEleList != null && crGrpEleList.size() > 0)
          {
            SQLObj[] crFieldSqlObjs = new SQLObj[crGrpEleList.size()];
            for (int i = 0; i < crFieldSqlObjs.length; i++)
            {
              crFieldSqlObjs[i] = new SQLObj((TableBean)crGrpEleList.get(i));
            }
            dbm.insert(crFieldSqlObjs);
          }
        }
      }

      //ST_CRSUM, sum of cross report definition
      ST_CRSUM crossRepSum = buildCrSum();
      dbm.insert(new SQLObj(crossRepSum));

      //ST_CRSUME1, cross report sum elements
      ReportResManager reportResManager = new ReportResManager(super.getAppSession());
      reportResManager.setTranEnv(dbm);
      // The report-level sum carries the same subsystem and report id as the report, so this reads
      // the report's own field list.
      int sumRepId = crossRepSum.REPID.intValue();
      List repFieldList = reportResManager.getRepFieldList(crossRepSum.SUBSYS,
          sumRepId);

      // CrossRepHelper turns the cells into sum-element rows for this sum, using the report field
      // list.
      List sumEleList = CrossRepHelper.buildSumFields(cellList, crossRepSum,
          repFieldList);
      SQLObj[] sumEleSqlObjs = new SQLObj[sumEleList.size()];
      int eleCnt = sumEleList.size();
      for (int i = 0; i < eleCnt; i++)
      {
        sumEleSqlObjs[i] = new SQLObj((TableBean)sumEleList.get(i));
      }
      dbm.insert(sumEleSqlObjs);

      //update ST_REPORT, DISPTYPE
      ST_REPORT key = new ST_REPORT();
      key.SUBSYS = subsys;
      key.REPID = new Integer(reportId);
      ST_REPORT data = new ST_REPORT();
      data.DISPTYPE = new Integer(6);
      SQLObj sqlObj = new SQLObj(data, key);
      // Only DISPTYPE is written, set to 6, on the ST_REPORT row matched by the key properties of
      // subsys and reportId.
      sqlObj.setDataProps("DISPTYPE");
      sqlObj.addWhereProps(key.keyProps());
      dbm.update(sqlObj);

      dbm.commitTran();
    }
    catch (Exception ex)
    {
      // Other exceptions are wrapped with code 1 and an empty message, keeping the cause; the
      // finally block disconnects on both paths.
      dbm.rollbackTran();
      if (ex instanceof CharismaException)
      {
        throw (CharismaException)ex;
      }
      else
      {
        throw new CharismaException(1, "", ex);
      }
    }
    finally
    {
      dbm.disConnect();
    }
  }

  /**
   * build <code>ST_CRGRP</code> list
   *
   * @param crFieldList List
   * @throws CharismaException
   * @return List
   */
  private List buildCrGroups(List crFieldList) throws CharismaException
  {
    // Builds one group per row expression except the last: level n takes the n-th row-type cell in
    // list order. Example: with three row expressions and cells [row A, data X, row B, row C],
    // level 1 uses A and level 2 uses B, while C, the innermost row, gets no group.
    List crGrpList = new ArrayList();

    Map grpMap = null;

    int rowExpCnt = this.rowExps.length;
    // With zero or one row expression this count is at most zero, so the loop does not run and the
    // list is empty.
    int depChkCnt = rowExpCnt - 1;
    for (int i = 0; i < depChkCnt; i++)
    {
      ST_CRFIELD crField = null;
      int grpLevel = i + 1;

      int grpRowExpIdx = 0;
      int crFieldCnt = crFieldList.size();
      int j;
      for (j = 0; j < crFieldCnt; j++)
      {
        crField = (ST_CRFIELD)crFieldList.get(j);
        int crType = crField.CRFIELDTYPE.intValue();
        if (crType == 1)
        {
          grpRowExpIdx += 1;
        }
        if (grpRowExpIdx == grpLevel)
        {
          break;
        }
      }
      //no row field found for this group level
      if (j == crFieldList.size())
      {
        continue;
      }
      // Stored groups are loaded at most once, on the first level that finds its row cell.
      if (grpMap == null)
      {
        grpMap = this.loadCrGrpMap();
      }

      ST_CRGRP crGrp = new ST_CRGRP();
      crGrp.SUBSYS = crField.SUBSYS;
      crGrp.REPID = crField.REPID;
      crGrp.GRPLEVEL = new Integer(grpLevel);
      crGrp.GRPCRFIELDS = crField.CRFIELDID;
      //CrossRepGroup exist?
      ST_CRGRP key = (ST_CRGRP)grpMap.get(crGrp.GRPCRFIELDS);
      // A stored group on the same cell keeps its ISBREAK and ISNEWPAGE flags; a new group
      // defaults to break 1 and new page 0.
      if (key != null)
      {
        crGrp.ISBREAK = key.ISBREAK;
        crGrp.ISNEWPAGE = key.ISNEWPAGE;
      }
      else
      {
        crGrp.ISBREAK = new Integer(1);
        crGrp.ISNEWPAGE = new Integer(0);
      }
      crGrpList.add(crGrp);
    }

    return crGrpList;
  }

  /**
   * build CrossRepGrpEle list
   * @param crFieldList List
   * @param crGrpList List
   * @param crGrpSumList List
   * @throws CharismaException
   * @return List
   */
  private List buildGrpElements(List crFieldList, List crGrpList,
                                List crGrpSumList) throws CharismaException
  {

    //CrossRepGrpElem
    List grpElemList = new ArrayList();
    ReportResManager reportResManager = new ReportResManager(super.
        getAppSession());
    reportResManager.setTranEnv(this.tranEnv);
    List repFieldList = null;

    // Each group sum is paired with the group of the same GRPLEVEL, whose group cell id is passed
    // to CrossRepHelper; a sum with no group at its level adds nothing.
    int grpSumCnt = crGrpSumList.size();
    for (int i = 0; i < grpSumCnt; i++)
    {
      ST_CRGRPSUM crGrpSum = (ST_CRGRPSUM)crGrpSumList.get(i);
      String grpCrFieldId = null;

      int crGrpCnt = crGrpList.size();
      for (int j = 0; j < crGrpCnt; j++)
      {
        ST_CRGRP crGrp = (ST_CRGRP)crGrpList.get(j);
        if (crGrp.GRPLEVEL.intValue() == crGrpSum.GRPLEVEL.intValue())
        {
          grpCrFieldId = crGrp.GRPCRFIELDS;
          break;
        }
      }
      if (grpCrFieldId == null)
      {
        continue;
      }

      //report fields are loaded once, on first use
      if (repFieldList == null)
      {
        // The list is read for the first paired sum's SUBSYS and REPID and then reused for every
        // later sum.
        int reportId = crGrpSum.REPID.intValue();
        repFieldList = reportResManager.getRepFieldList(crGrpSum.SUBSYS,
            reportId);
      }
      grpElemList.addAll(CrossRepHelper.buildGroupSumFields(crFieldList, crGrpSum,
          grpCrFieldId, repFieldList));
    }

    return grpElemList;

  }

  /**
   * user-defined data expressions is same as the defined report items?
   * @param list List
   * @param expressions String[]
   * @return boolean
   */
  private boolean isSameExps(List list, String[] expressions)
  {
    // Length is checked first, so the index loop never runs past the array.
    if (list.size() != expressions.length)
    {
      return false;
    }
    for (int i = 0; i < list.size(); i++)
    {
      Object exp = list.get(i);
      if (!exp.equals(expressions[i]))
      {
        return false;
      }
    }
    return true;
  }

  /**
   * build ST_CROSSREP
   * @return ST_CROSSREP
   */
  private ST_CROSSREP buildCrossRep() throws CharismaException
  {
    ST_CROSSREP key = new ST_CROSSREP();
    key.SUBSYS = this.subsys;
    key.REPID = new Integer(this.repId);

    CrossRepResManager resMng = new CrossRepResManager(super.getAppSession());
    resMng.setTranEnv(this.tranEnv);
    ST_CROSSREP data = null;

    data = resMng.getCrossRep(this.subsys, this.repId);

    // The new row always takes subsys and repId from the current call; only presentation settings
    // come from the stored definition.
    ST_CROSSREP crossRep = new ST_CROSSREP();
    crossRep.SUBSYS = key.SUBSYS;
    crossRep.REPID = key.REPID;
    if (data != null)
    {
      crossRep.ISSORTED = data.ISSORTED;
      crossRep.ISSHOWCOLHD = data.ISSHOWCOLHD;
      crossRep.ROWHDEXP = data.ROWHDEXP;
      crossRep.SORTCRFIELDS = data.SORTCRFIELDS;
      crossRep.COLHDTRSTYLE = data.COLHDTRSTYLE;
      crossRep.HDTRSTYLE = data.HDTRSTYLE;
      crossRep.DATATRSTYLE = data.DATATRSTYLE;
      crossRep.REMARK = data.REMARK;
    }
    else
    {
      // Without a stored definition, sorting and the column header are off and REMARK gets a fixed
      // default; the style, row header and sort fields stay null.
      crossRep.ISSORTED = new Integer(0);
      crossRep.ISSHOWCOLHD = new Integer(0);
      crossRep.REMARK = "dblBacklash(\"class='printBold' " +
          "style='font-size=9pt;width:200;height:51'\",\"上部\",\"中部\",\"下部\")";
    }

    return crossRep;
  }

  /**
   * build ST_CRGRPSUM list
   * @param crGrpList List
   * @return List
   */
  private List buildCrGrpSums(List crGrpList)
  {
    // One sum per group at the same level, with the same SUMID, DISPNO, DISPPOS and ISONEIGN
    // values that buildCrSum uses for the report-level sum.
    List crGrpSumList = new ArrayList();

    int crGrpCnt = crGrpList.size();
    for (int i = 0; i < crGrpCnt; i++)
    {
      ST_CRGRP crGrp = (ST_CRGRP)crGrpList.get(i);

      ST_CRGRPSUM crGrpSum = new ST_CRGRPSUM();
      crGrpSum.SUBSYS = crGrp.SUBSYS;
      crGrpSum.REPID = crGrp.REPID;
      crGrpSum.GRPLEVEL = crGrp.GRPLEVEL;
      crGrpSum.SUMID = "sum";
      crGrpSum.DISPNO = new Integer(1);
      crGrpSum.DISPPOS = new Integer(2);
      crGrpSum.ISONEIGN = new Integer(0);
      crGrpSumList.add(crGrpSum);
    }
    return crGrpSumList;
  }

  /**
   * for decide CrossRepGroup exist?
   * @return Map
   */
  private Map loadCrGrpMap() throws CharismaException
  {
    Map grpMap = new HashMap();

    CrossRepResManager resMng = new CrossRepResManager(super.getAppSession());
    resMng.setTranEnv(this.tranEnv);
    List crGrpList = resMng.getCrGrpList(this.subsys, this.repId);
    int crGrpCnt = crGrpList.size();
    for (int i = 0; i < crGrpCnt; i++)
    {
      ST_CRGRP crGrp = (ST_CRGRP)crGrpList.get(i);
      // Keyed by group cell id; if two stored groups share one, the later one in the list wins.
      grpMap.put(crGrp.GRPCRFIELDS, crGrp);
    }

    return grpMap;
  }

  /**
   * build columns sum
   * @return ST_CRSUM
   */
  private ST_CRSUM buildCrSum() throws CharismaException
  {
    // Always a fresh report-level sum with fixed values; no stored sum settings are read.
    ST_CRSUM crSum = new ST_CRSUM();
    crSum.SUBSYS = this.subsys;
    crSum.REPID = new Integer(this.repId);
    crSum.SUMID = "sum";
    crSum.DISPNO = new Integer(1);
    crSum.DISPPOS = new Integer(2);
    crSum.ISONEIGN = new Integer(0);
    return crSum;
  }
}
