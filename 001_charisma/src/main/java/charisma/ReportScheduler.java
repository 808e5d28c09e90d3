/*
 * Runs report schedule records as Quartz RepScheduleJob jobs on one static scheduler shared by all
 * instances. Each job uses the record's subsystem as group and "REPID.TASKID" as name, and carries
 * the record under JOB_DATA_KEY. start creates and starts the scheduler, then schedules every
 * valid, unexpired record. On failure, start registers a ReportSchedulerJob repeating every 10
 * minutes. schedule, unschedule and scheduleAll throw CharismaException code 2 while no scheduler
 * exists. stop deletes that retry job, and shutdown waits for running jobs before clearing the
 * scheduler.
 */
package charisma;

import charisma.report.model.RepScheduleResManager;
import charisma.report.tblbean.ST_REPSCHEDULE;
import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.sys.util.DateUtil;
import charisma.sys.util.LogUtil;

import java.util.Date;
import java.util.List;

import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SimpleTrigger;
import org.quartz.Trigger;
import org.quartz.impl.StdSchedulerFactory;

/**
 * 报表调度器。
 */
public class ReportScheduler {
  /**
   * Used for the schedule-list query and for error logging.
   */
  private AppSession session = new AppSession("0");
  /**
   * Static, so every instance sees the same started flag and scheduler.
   */
  private static boolean started = false;
  private static Scheduler scheduler = null;
  public static final String JOB_DATA_KEY = "repSchedule";
  private static String jobGroup = "system";
  private static String startJobName = "startRepScheduler";

  /**
   * 构造函数。
   */
  public ReportScheduler() {
  }

  /**
   * 开启报表调度任务。启动失败时，安排一个立即开始、每10分钟执行一次的启动任务。
   */
  public void start() {
    try {
      // An existing scheduler is reused; after shutdown clears it, the next start fetches the
      // default scheduler again.
      if (scheduler == null)
        scheduler = StdSchedulerFactory.getDefaultScheduler();
      scheduler.start();
      scheduleAll();
      // Only reached if scheduleAll finished; an exception from any single record leaves started
      // false and sends control to the retry path.
      started = true;
      System.out.println("Report scheduler starts up successfully.");
      return;
    }
    catch (Exception ex) {
      started = false;
      //创建工作明细
      JobDetail jobDetail = new JobDetail(startJobName, jobGroup,
                                          ReportSchedulerJob.class);
      jobDetail.setDescription("start report scheduler");
      //创建触发器
      SimpleTrigger trigger = new SimpleTrigger(startJobName, jobGroup,
          new java.util.Date(), null,
          SimpleTrigger.REPEAT_INDEFINITELY,
          10 * 60 * 1000L);
      //调度
      try {
        scheduler.scheduleJob(jobDetail, trigger);
      }
      catch (Exception ex1) {
        // Prints and logs the original start failure ex, not the failure to schedule the retry.
        System.out.println(new StringBuffer("Report scheduler fails to start up,check error logs.\r\n").append(ex.getMessage()).toString());
        LogUtil.dealErr(ex, session);
      }
    }
  }

  /**
   * 将您的计划任务“计划”执行。
   * @param stRepSchedule ST_REPSCHEDULE
   * @throws CharismaException
   */
  public void schedule(ST_REPSCHEDULE stRepSchedule) throws CharismaException {
    //检查有效性
    if (stRepSchedule.ISVALID.intValue() == 0)
      return;
    //检测调度器
    if (scheduler == null)
      throw new CharismaException(2,
                                  "报表计划任务未成功启动！");
    //将工作组对应成模块名
    String jobGroup = stRepSchedule.SUBSYS;
    // For REPID 12 and TASKID "daily" the name is "12.daily"; unschedule builds the same key from
    // its arguments.
    String jobName = new StringBuffer().append(stRepSchedule.REPID).append(".").
        append(stRepSchedule.TASKID).toString();
    //创建工作
    JobDetail jobDetail = new JobDetail(jobName, jobGroup,
                                        RepScheduleJob.class);
    JobDataMap jobDataMap = jobDetail.getJobDataMap();
    jobDetail.setDescription(stRepSchedule.TASKDESC);
    jobDataMap.put(JOB_DATA_KEY, stRepSchedule);
    //根据时间来确定触发器
    Trigger trigger = TriggerFactory.createTrigger(stRepSchedule);
    try {
      //先移除
      JobDetail oldJobDetail = scheduler.getJobDetail(jobName, jobGroup);
      // An existing job with the same key is deleted first, because Quartz rejects scheduling a
      // job whose key already exists.
      if (oldJobDetail != null)
        scheduler.deleteJob(jobName, jobGroup);
      //安排调度
      scheduler.scheduleJob(jobDetail, trigger);
    }
    catch (SchedulerException ex) {
      // Quartz errors are wrapped with code 1 and an empty message.
      throw new CharismaException(1, "", ex);
    }
  }

  /**
   * 移除调度。
   * @param subSys String
   * @param repId int
   * @param taskId String
   */
  public void unschedule(String subSys, int repId,String taskId) throws CharismaException {
    //检测调度器
    if (scheduler == null)
      throw new CharismaException(2,
                                  "报表计划任务未成功启动！");
    //将工作组对应成模块名
    String jobGroup = subSys;
    String jobName = new StringBuffer().append(repId).append(".").
        append(taskId).toString();
    try {
      // Deleting a key that is not scheduled just returns false in Quartz, so no error is raised.
      scheduler.deleteJob(jobName, jobGroup);
    }
    catch (SchedulerException ex) {
      throw new CharismaException(1, "", ex);
    }
  }

  /**
   * 关闭报表调度任务。
   */
  public void shutdown() {
    try {
      if (null != scheduler) {
        // Passing true makes Quartz wait for running jobs to finish before returning.
        scheduler.shutdown(true);
        scheduler = null;
      }
    }
    catch (Exception ex) {
      // Errors are ignored; if shutdown throws, the field keeps the old scheduler.
      ;
    }
  }

  /**
   * 安排全部的计划任务进行调度。
   * @throws CharismaException
   */
  @SuppressWarnings("unchecked")
    public void scheduleAll() throws CharismaException {
    //检测调度器
    if(scheduler==null)
        throw new CharismaException(2,
                                  "报表计划任务未成功启动！");
    //获取全部的计划任务
    RepScheduleResManager manager = new RepScheduleResManager(session);
    List repScheduleList = manager.getRepScheduleList();
    int size = repScheduleList.size();
    for(int i=0;i<size;i++){
      // Records with ISVALID 0 or with an ENDDATE before the current time are skipped; a null
      // ENDDATE means no end date.
      ST_REPSCHEDULE stRepSchedule = (ST_REPSCHEDULE)repScheduleList.get(i);
      //检查有效性
      if (stRepSchedule.ISVALID.intValue() == 0)
        continue;
      //检测截止日期
      if(stRepSchedule.ENDDATE!=null&&
         (stRepSchedule.ENDDATE.compareTo(
                           (Date) DateUtil.getCurTimestamp())<0))
        continue;
      //调度
      schedule(stRepSchedule);
    }
  }

  /**
   * 移除启动重试任务。
   */
  public void stop() {
    try {
      if (null == scheduler)
        return;
      // The flag is set before the delete, so it reads true even if removing the retry job fails.
      started = true;
      scheduler.deleteJob(startJobName, jobGroup);
    }
    catch (SchedulerException ex) {
      System.out.println(ex.getMessage());
      LogUtil.dealErr(ex, session);
    }
  }

  /**
   * 是否开启了调度服务。
   * @return boolean
   */
  public boolean isStarted() {
    // Returns the shared static flag, not a per-instance state.
    return started;
  }

}
