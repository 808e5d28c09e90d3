/*
 * Ties the report scheduler's lifetime to the web application's: when the servlet context starts,
 * a new ReportScheduler is started, and when it stops, a new instance is shut down.
 */
package charisma.web.report.schedule.engine;

import charisma.ReportScheduler;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * <p>Title: RepScheduleListener</p>
 * <p>Description: 随Web应用启动报表调度器，并在应用停止时关闭。</p>
 */
public class RepScheduleListener
	implements ServletContextListener
{
	/**
	 * start() does not throw: when the scheduler cannot start it schedules a retry job that runs
	 * every 10 minutes, so the web application starts either way.
	 */
	public void contextInitialized(ServletContextEvent event)
	{
		new ReportScheduler().start();
	}

	/**
	 * Waits for running report jobs to finish before the scheduler is closed.
	 */
	public void contextDestroyed(ServletContextEvent event)
	{
		// A separate instance is used here, not the one from contextInitialized; the listener
		// keeps no field between the two callbacks.
		new ReportScheduler().shutdown();
	}
}
