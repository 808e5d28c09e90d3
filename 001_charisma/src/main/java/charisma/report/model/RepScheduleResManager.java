package charisma.report.model;

import charisma.report.tblbean.ST_REPSCHEDULE;
import charisma.sys.bean.AppSession;
import charisma.sys.bean.BusiBase;
import charisma.sys.exception.CharismaException;
import charisma.sys.util.DateUtil;

import java.util.List;

/**
 * Reads and updates report schedule rows keyed by SUBSYS, REPID and TASKID, always through the
 * "sysmng" connection name.
 */
public class RepScheduleResManager extends BusiBase {
  public RepScheduleResManager() {
  }

  public RepScheduleResManager(AppSession ase) {
    super(ase);
  }

  /**
   * 获取报表计划任务设置明细
   * @param subsys String
   * @param repId int
   * @param taskId String
   * @throws CharismaException
   * @return ST_REPSCHEDULE
   */
  public ST_REPSCHEDULE getRepSchedule(String subsys, int repId, String taskId) throws
      CharismaException {
    // Only the three key fields are filled, so the lookup is by full key and yields at most one
    // row.
    ST_REPSCHEDULE st = new ST_REPSCHEDULE();
    st.SUBSYS = subsys;
    st.REPID = new Integer(repId);
    st.TASKID = taskId;
    return (ST_REPSCHEDULE)super.newDBOpUtil("sysmng").selectOne(st);
  }

  /**
   * 获取所有报表计划任务设置
   * @throws CharismaException
   * @return List
   */
  public List getRepScheduleList() throws CharismaException {
    ST_REPSCHEDULE st = new ST_REPSCHEDULE();
    // No field is set and the filter list is empty, so every schedule row comes back, ordered by
    // the full key.
    return super.newDBOpUtil("sysmng").select(st, "", "SUBSYS,REPID,TASKID");
  }

  /**
   * 获取某一个子系统下的所有报表计划任务设置
   * @param subsys String
   * @throws CharismaException
   * @return List
   */
  public List getRepScheduleList(String subsys) throws CharismaException {
    ST_REPSCHEDULE st = new ST_REPSCHEDULE();
    st.SUBSYS = subsys;
    return super.newDBOpUtil("sysmng").select(st, "SUBSYS", "SUBSYS,REPID,TASKID");
  }

  /**
   * 获取某一个子系统下的某一个报表的所有报表计划任务设置
   * @param subsys String
   * @param repId int
   * @throws CharismaException
   * @return List
   */
  public List getRepScheduleList(String subsys, int repId) throws CharismaException {
    ST_REPSCHEDULE st = new ST_REPSCHEDULE();
    st.SUBSYS = subsys;
    st.REPID = new Integer(repId);
    // Ordered by TASKID alone, since SUBSYS and REPID are fixed by the filter.
    return super.newDBOpUtil("sysmng").select(st, "SUBSYS,REPID", "TASKID");
  }

  /**
   * 设置报表计划有效性
   * @param subsys String
   * @param repId int
   * @param taskId String
   * @param valid boolean
   * @throws CharismaException
   */
  public void setScheduleStatus(String subsys, int repId, String taskId, boolean valid) throws
      CharismaException {
    ST_REPSCHEDULE st = new ST_REPSCHEDULE();
    st.SUBSYS = subsys;
    st.REPID = new Integer(repId);
    st.TASKID = taskId;
    // Validity is stored as 1 for valid and 0 for invalid, and only ISVALID is named for the
    // update.
    if (valid) {
      st.ISVALID = new Integer(1);
    }
    else {
      st.ISVALID = new Integer(0);
    }
    super.newDBOpUtil("sysmng").updateOne(st, "ISVALID");
  }

  /**
   * 更新报表计划任务执行信息， 参数errMsg指明执行时的错误信息，超过100字符时截断
   * @param subsys String
   * @param repId int
   * @param taskId String
   * @param success boolean
   * @param errMsg String
   * @throws CharismaException
   */
  public void updateScheduleExecuteInfo(String subsys, int repId, String taskId,
                                        boolean success,
                                        String errMsg) throws
      CharismaException {
    ST_REPSCHEDULE st = new ST_REPSCHEDULE();
    st.SUBSYS = subsys;
    st.REPID = new Integer(repId);
    st.TASKID = taskId;
    st.LASTDATE = DateUtil.getCurTimestamp();
    // LASTSTATUS is 1 on success and 2 on failure; this method never writes any other value.
    if (success) {
      st.LASTSTATUS = new Integer(1);
    }
    else {
      st.LASTSTATUS = new Integer(2);
    }
    // The cut counts Java chars, not bytes, so a 150-char message keeps its first 100. A null
    // message passes through as null.
    if (errMsg != null && errMsg.length() > 100) {
      errMsg = errMsg.substring(0, 100);
    }
    st.LASTERR = errMsg;
    // LASTDATE is set to the current time on every call, whether the run succeeded or not.
    super.newDBOpUtil("sysmng").updateOne(st, "LASTDATE,LASTSTATUS,LASTERR");
  }

}
