package charisma.report.model;

import charisma.report.tblbean.summaryrep.ST_SRBODYCELL;
import charisma.report.tblbean.summaryrep.ST_SRCOLUMN;
import charisma.report.tblbean.summaryrep.ST_SRGRIDHD;
import charisma.report.tblbean.summaryrep.ST_SRGRIDHDCOL;
import charisma.report.tblbean.summaryrep.ST_SRHDFT;
import charisma.report.tblbean.summaryrep.ST_SRROW;
import charisma.report.tblbean.summaryrep.ST_SUMMARYREP;
import charisma.sys.bean.AppSession;
import charisma.sys.bean.BusiBase;
import charisma.sys.exception.CharismaException;

import java.util.List;

/**
 * <p>Title: 汇总表报表模型操作</p>
 *
 * <p>Description: 汇总表报表模型操作</p>
 *
 */
public class SummaryRepResManager extends BusiBase {
  /**
   * The no-argument form gives no session; the AppSession form passes it to the BusiBase
   * constructor.
   */
  public SummaryRepResManager() {
  }

  public SummaryRepResManager(AppSession ase) {
    super(ase);
  }

  /**
   * 获取汇总表报表记录项定义
   * @param subsys String
   * @param repId int
   * @throws CharismaException
   * @return List
   */
  public List getSrBodyCellList(String subsys, int repId) throws CharismaException {
    // Each query in this class sets SUBSYS and REPID on the bean and names those same fields in
    // the second string, so a new filter needs both.
    ST_SRBODYCELL st = new ST_SRBODYCELL();
    st.SUBSYS = subsys;
    st.REPID = new Integer(repId);
    // Cells are ordered by row id and then column id, so the cells of one row come back adjacent.
    return newDBOpUtil("sysmng").select(st, "SUBSYS,REPID", "SRROWID,SRCOLID");
  }

  /**
   * 获取汇总表列定义
   * @param subsys String
   * @param repId int
   * @throws CharismaException
   * @return List
   */
  public List getSrColList(String subsys, int repId) throws CharismaException {
    ST_SRCOLUMN st = new ST_SRCOLUMN();
    st.SUBSYS = subsys;
    st.REPID = new Integer(repId);
    // Columns are ordered by SRCOLNO rather than by their id.
    return newDBOpUtil("sysmng").select(st, "SUBSYS,REPID", "SRCOLNO");
  }

  /**
   * 获取汇总表列表头
   * @param subsys String
   * @param repId int
   * @throws CharismaException
   * @return List
   */
  public List getSrGridHdColList(String subsys, int repId) throws CharismaException {
    ST_SRGRIDHDCOL st = new ST_SRGRIDHDCOL();
    st.SUBSYS = subsys;
    st.REPID = new Integer(repId);
    // Without a header row id this returns the header columns of every header row, grouped by
    // HDROWID.
    return newDBOpUtil("sysmng").select(st, "SUBSYS,REPID", "HDROWID");
  }

  /**
   * 获取汇总表列表头
   * @param subsys String
   * @param repId int
   * @param hdRowId int
   * @throws CharismaException
   * @return List
   */
  public List getSrGridHdColList(String subsys, int repId,
                                 int hdRowId) throws CharismaException {
    ST_SRGRIDHDCOL st = new ST_SRGRIDHDCOL();
    st.SUBSYS = subsys;
    st.REPID = new Integer(repId);
    st.HDROWID = new Integer(hdRowId);
    // HDROWID is added to the filter to narrow the result to one header row, ordered by SRCOLID.
    return newDBOpUtil("sysmng").select(st, "SUBSYS,REPID,HDROWID", "SRCOLID");
  }

  /**
   * 获取汇总表列表头行
   * @param subsys String
   * @param repId int
   * @throws CharismaException
   * @return List
   */
  public List getSrGridHdList(String subsys, int repId) throws CharismaException {
    ST_SRGRIDHD st = new ST_SRGRIDHD();
    st.SUBSYS = subsys;
    st.REPID = new Integer(repId);
    // Header rows are ordered by ROWNO, not by HDROWID.
    return newDBOpUtil("sysmng").select(st, "SUBSYS,REPID", "ROWNO");
  }

  /**
   * 获取固定首尾行列表
   * @param subsys String
   * @param repId int
   * @throws CharismaException
   * @return List
   */
  public List getSrHdFtList(String subsys, int repId) throws CharismaException {
    ST_SRHDFT st = new ST_SRHDFT();
    st.SUBSYS = subsys;
    st.REPID = new Integer(repId);
    // HDFTTYPE sorts first, so all rows of one type stay together in DISPNO order.
    return newDBOpUtil("sysmng").select(st, "SUBSYS,REPID", "HDFTTYPE,DISPNO");
  }

  /**
   * 获取汇总表行定义
   * @param subsys String
   * @param repId int
   * @throws CharismaException
   * @return List
   */
  public List getSrRowList(String subsys, int repId) throws CharismaException {
    ST_SRROW st = new ST_SRROW();
    st.SUBSYS = subsys;
    st.REPID = new Integer(repId);
    return newDBOpUtil("sysmng").select(st, "SUBSYS,REPID", "SRROWNO");
  }

  /**
   * 获取汇总表
   * @param subsys String
   * @param repId int
   * @throws CharismaException
   * @return ST_SUMMARYREP
   */
  public ST_SUMMARYREP getSummaryRep(String subsys,
                                     int repId) throws CharismaException {
    ST_SUMMARYREP st = new ST_SUMMARYREP();
    st.SUBSYS = subsys;
    st.REPID = new Integer(repId);
    // Fills only SUBSYS and REPID and casts the single result to ST_SUMMARYREP.
    return (ST_SUMMARYREP)newDBOpUtil("sysmng").selectOne(st);
  }


}
