/*
 * Quartz job that stops a ReportScheduler at once if it already reports started; otherwise it
 * starts one, prints a message on success and stops it again.
 */
package charisma;

import charisma.sys.bean.AppSession;
import charisma.sys.util.LogUtil;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class ReportSchedulerJob implements Job
{

  /**
   * Shared by every job instance in the JVM and never reset, so only the first failure is printed
   * and logged; later ones are only counted.
   */
  private static int failureCount = 0;

  /**
   * constructor
   */
  public ReportSchedulerJob()
  {
  }

  /**
   * execute
   * @param context JobExecutionContext
   * @throws JobExecutionException
   */
  public void execute(JobExecutionContext context) throws JobExecutionException
  {
    charisma.ReportScheduler rs = new charisma.ReportScheduler();
    if (rs.isStarted())
    {
      rs.stop();
      return;
    }

    try
    {
      rs.start();
      // A failed start has already been reported by start(); this retry job stays scheduled.
      if (!rs.isStarted())
        return;
      String successMsg = "Report scheduler starts up successfully.";
      System.out.println(successMsg);
      rs.stop();
    }
    catch (Exception ex)
    {
      if (failureCount == 0)
      {
        String errMsg = "Report scheduler fails to start up,check error logs.\r\n" +
            ex.getMessage();
        System.out.println(errMsg);
        LogUtil.dealErr(ex, new AppSession("0"));
      }
      failureCount += 1;
    }
  }

}
