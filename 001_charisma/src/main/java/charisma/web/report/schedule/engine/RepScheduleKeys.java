package charisma.web.report.schedule.engine;

/**
 * <p>Title: RepScheduleKeys</p>
 * <p>Description: RepScheduleKeys</p>
 */
public interface RepScheduleKeys
{
}
