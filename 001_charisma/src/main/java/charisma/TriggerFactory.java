package charisma;

import charisma.report.tblbean.ST_REPSCHEDULE;
import charisma.sys.common.DateHelper;
import charisma.sys.exception.CharismaException;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import org.quartz.CronExpression;
import org.quartz.CronTrigger;
import org.quartz.SimpleTrigger;
import org.quartz.Trigger;

/**
 * Builds a Quartz trigger from sche. The type code from getPageSize() selects the builder: 1 once,
 * 2 yearly, 3 monthly, 4 weekly, 5 daily, 6 hourly, 7 minutes, 8 seconds, 9 user cron. The
 * interval is getPageNo(), the cron getKeyword(), the start and end getStartDate()/getEndDate().
 */
public class TriggerFactory {

    private TriggerFactory(){}

    /**
     * EXECPERIOD and PERIODINTERVAL must be non-null because intValue is called on them. The
     * trigger is named REPID.TASKID in the group SUBSYS, as the job is, so report 12, task 3 gives
     * "12.3".
     */
    public static Trigger createTrigger(ST_REPSCHEDULE sched) throws CharismaException {
        QueryParams scheduler = new QueryParams();

        scheduler.setPageSize(sched.EXECPERIOD.intValue());
        scheduler.setPageNo(
                sched.PERIODINTERVAL.intValue());

        scheduler.setKeyword(
                sched.CRONEXP);

        scheduler.setStartDate(
                sched.STARTDATE);

        scheduler.setEndDate(
                sched.ENDDATE);

        return createTrigger(sched.REPID + "." + sched.TASKID, sched.SUBSYS, scheduler);
    }

    /**
     * Checks a schedule before any trigger is built. The start (getStartDate()) is required. For
     * type 9 the cron from getKeyword() must be non-empty and accepted by CronExpression. The end
     * (getEndDate()) may be null, and may equal the start but not precede it. Every failure uses
     * code 7.
     */
    private static void validate(QueryParams sche) throws CharismaException{
        if(sche.getStartDate() == null)
            throw new CharismaException(7, "\u5fc5\u987b\u63d0\u4f9b\u6709\u6548\u5f00\u59cb\u65e5\u671f!");

        if(sche.getPageSize() == 9){// 自定义
            String cron = sche.getKeyword();
            if(cron == null || cron.length() == 0)
                throw new CharismaException(7, "\u540c\u671f\u7c7b\u578b\u4e3a\u7528\u6237\u81ea\u5b9a\u4e49\u65f6\uff0c\u5fc5\u987b\u63d0\u4f9b\u81ea\u5b9a\u4e49\u8868\u8fbe\u5f0f!");
            if(!CronExpression.isValidExpression(cron))
                throw new CharismaException(7, new StringBuffer("\u8868\u8fbe\u5f0f").append(cron).append("\u4e0d\u5408\u6cd5!").toString());
        }

        if(sche.getEndDate() != null && sche.getStartDate().compareTo(sche.getEndDate()) > 0)
            throw new CharismaException(7, "\u6709\u6548\u7ec8\u76ee\u65e5\u671f\u4e0d\u80fd\u5c0f\u4e00\u6709\u6548\u5f00\u59cb\u65e5\u671f!");
    }

    /**
     * <p><b>创建Trigger</b> <br>
     * </p>
     * @param triggerNM 触发器名称
     * @param groupNM 触发器组名称
     * @param sche 任务保存的排程元信息
     * @return 触发器对象
     * @throws CharismaException
     */
    public static Trigger createTrigger (String triggerNM, String groupNM, QueryParams sche) throws CharismaException{
        // Validation comes first, so type 9 reaches the CronTrigger constructor only with an
        // expression Quartz already accepted.
        validate(sche);

        Trigger trigger = null;
        int type = sche.getPageSize();
        try{
            switch(type){
                // 单次
                case 1:
                    trigger = createOnceTrigger(triggerNM, groupNM, sche);
                    break;

                // 年
                case 2:
                    trigger = createMonthDayTrigger(triggerNM, groupNM, sche);
                    break;

                // 月
                case 3:
                    trigger = createMonthTrigger(triggerNM, groupNM, sche);
                    break;

                // 周
                case 4:
                    trigger = createWeeklyTrigger(triggerNM, groupNM, sche);
                    break;

                // 天
                case 5:
                    trigger = createDailyTrigger(triggerNM, groupNM, sche);
                    break;

                // 小时
                case 6:
                    trigger = createHourlyTrigger(triggerNM, groupNM, sche);
                    break;

                // 分
                case 7:
                    trigger = createMinuteTrigger(triggerNM, groupNM, sche);
                    break;

                // 秒
                case 8:
                    trigger = createSecondTrigger(triggerNM, groupNM, sche);
                    break;

                // 自定义
                case 9:
                    String cron = sche.getKeyword();
                    trigger = new CronTrigger(triggerNM, groupNM, cron);
                    break;

                default:
                    throw new CharismaException(7, new StringBuffer("\u4e0d\u652f\u6301\u7684\u8ba1\u5212\u4efb\u52a1\u5468\u671f\uff1a").append(type).toString());
            }
        }catch(ParseException ex){
            // A ParseException from building a cron trigger is rethrown with code 7 and an empty
            // message.
            throw new CharismaException(7, "", ex);
        }

        // Start and end are set after construction and replace whatever each builder passed. A
        // null end leaves the trigger without an end.
        trigger.setStartTime(sche.getStartDate());
        trigger.setEndTime(sche.getEndDate());
        return trigger;
    }


    /**
     * <p><b>单次</b> <br>
     * </p>
     * @param triggerNM
     * @param groupNM
     * @param sche
     * @return
     */
    private static Trigger createOnceTrigger(String triggerNM, String groupNM, QueryParams sche) throws CharismaException{
        Date startDate = sche.getStartDate();
        // A repeat count of 0 means a single firing at the start date.
        return new SimpleTrigger(triggerNM, groupNM, startDate, null, 0, 0L);
    }

    /**
     * <p><b>每年的xx月xx日</b> <br>
     * </p>
     * @param triggerNM
     * @param groupNM
     * @param sche
     * @return
     */
    private static Trigger createMonthDayTrigger(String triggerNM, String groupNM, QueryParams sche) throws CharismaException, ParseException{
        Date startDate = sche.getStartDate();

        // Calendar uses the default time zone, so the cron fields follow local wall-clock time of
        // the start date.
        Calendar cal = Calendar.getInstance();
        cal.setTime(startDate);

        int year = cal.get(Calendar.YEAR);
        // Calendar months count from 0 and cron months from 1, hence the +1.
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DATE);
        // 以下是时间
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        int sec = cal.get(Calendar.SECOND);

        StringBuffer buff = new StringBuffer();
        // Fields follow Quartz order: second, minute, hour, day-of-month, month, day-of-week, then
        // an optional year. A day not less than DateHelper.getDaysOfMonth(year, month) is written
        // as L.
        buff.append(sec).append(" ").append(minute).append(" ").append(hour).append(" ");
        // 用户设定的日期，在当年没有，则代替为每月最后一天
        if(day < DateHelper.getDaysOfMonth(year, month))
            buff.append(day);
        else
            buff.append("L");
        buff.append(" ").append(month);

        // 间隔为几年(1,2,3,...)
        if(sche.getPageNo() > 1)
            buff.append(" ? ").append(year).append("/").append(sche.getPageNo());
        else
            buff.append(" ?");

        // Example: start 08:30:15 on day 10 of month 3 with interval 2 gives "15 30 8 10 3 ? Y/2",
        // where Y is the start year. Interval 1 gives "15 30 8 10 3 ?". Day-of-week is "?" because
        // day-of-month is set.
        String cron = buff.toString();
        return new CronTrigger(triggerNM, groupNM, cron);
    }

    /**
     * <p><b>月</b> <br>
     * 支持相隔固定月份(1,2,3,...)的月
     * </p>
     * @param triggerNM
     * @param groupNM
     * @param sche
     * @return
     * @throws CharismaException
     * @throws ParseException
     */
    private static Trigger createMonthTrigger(String triggerNM, String groupNM, QueryParams sche) throws CharismaException, ParseException{
        Date startDate = sche.getStartDate();

        Calendar cal = Calendar.getInstance();
        cal.setTime(startDate);

        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DATE);
        // 以下是时间
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        int sec = cal.get(Calendar.SECOND);

        StringBuffer buff = new StringBuffer();
        // The L check uses only the start month. Example: start 08:30:15 on day 10 of month 3 with
        // interval 2 gives "15 30 8 10 1/2 ?", which matches months 1, 3, 5, 7, 9 and 11 of every
        // year; firings before the start date are skipped. Interval 1 gives "15 30 8 10 * ?".
        buff.append(sec).append(" ").append(minute).append(" ").append(hour).append(" ");
        // 用户设定的日期，在当月没有，则代替为每月最后一天
        if(day < DateHelper.getDaysOfMonth(year, month))
            buff.append(day);
        else
            buff.append("L");

        if(sche.getPageNo() > 1)// month(1,2,3,...)
            buff.append(" ").append((month - 1) % sche.getPageNo() + 1).append("/").append(sche.getPageNo());
        else
            buff.append(" *");
        buff.append(" ?");

        return new CronTrigger(triggerNM, groupNM, buff.toString());
    }

    /**
     * <p><b>周</b> <br>
     * 支持相隔固定周(1,2,3,...)
     * </p>
     * @param triggerNM
     * @param groupNM
     * @param sche
     * @return
     * @throws CharismaException
     * @throws ParseException
     */
    private static Trigger createWeeklyTrigger(String triggerNM, String groupNM, QueryParams sche) throws CharismaException, ParseException{
        Date startDate = sche.getStartDate();

        // 间隔大于1时使用简单的trigger
        if(sche.getPageNo() > 1){// week(1,2,3,...)
            // Intervals above 1 use a fixed period instead of cron: interval × 604800000 ms (7 ×
            // 24 × 3600 × 1000). For example, 2 gives 1209600000 ms. The long literal keeps the
            // product from overflowing int.
            return new SimpleTrigger(triggerNM, groupNM, startDate, sche.getEndDate(), SimpleTrigger.REPEAT_INDEFINITELY, sche.getPageNo() * 604800000L);
        }

        Calendar cal = Calendar.getInstance();
        cal.setTime(startDate);

        // Calendar.DAY_OF_WEEK runs from 1 = Sunday to 7 = Saturday. Quartz numbers day-of-week
        // the same way, so the value goes into the cron unchanged.
        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
        // 以下是时间
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        int sec = cal.get(Calendar.SECOND);
        StringBuffer buff = new StringBuffer();
        buff.append(sec).append(" ").append(minute).append(" ").append(hour);
        buff.append(" ? * ").append(dayOfWeek);

        // Example: 08:30:15 on a Monday gives "15 30 8 ? * 2".
        return new CronTrigger(triggerNM, groupNM, buff.toString());
    }

    /**
     * <p><b>天</b> <br>
     * 支持相隔固定天(2,3,4,...)
     * </p>
     * @param triggerNM
     * @param groupNM
     * @param sche
     * @return
     * @throws CharismaException
     * @throws ParseException
     */
    private static Trigger createDailyTrigger(String triggerNM, String groupNM, QueryParams sche) throws CharismaException, ParseException{
        Date startDate = sche.getStartDate();

        // 间隔大于1时使用简单的trigger
        if(sche.getPageNo() > 1){// day(2,3,4,...)
            // Fixed period of interval × 86400000 ms (one day). For example, 3 gives 259200000 ms.
            return new SimpleTrigger(triggerNM, groupNM, startDate, sche.getEndDate(), SimpleTrigger.REPEAT_INDEFINITELY, sche.getPageNo() * 86400000L);
        }

        Calendar cal = Calendar.getInstance();
        cal.setTime(startDate);

        // 以下是时间
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        int sec = cal.get(Calendar.SECOND);
        StringBuffer buff = new StringBuffer();
        buff.append(sec).append(" ").append(minute).append(" ").append(hour);
        buff.append(" * * ?");

        // Interval 1 fires every day at the start's time, for example "15 30 8 * * ?".
        return new CronTrigger(triggerNM, groupNM, buff.toString());
    }


    /**
     * <p><b>小时</b> <br>
     * </p>
     * @param triggerNM
     * @param groupNM
     * @param sche
     * @return
     * @throws CharismaException
     * @throws ParseException
     */
    private static Trigger createHourlyTrigger(String triggerNM, String groupNM, QueryParams sche) throws CharismaException, ParseException{
        Date startDate = sche.getStartDate();

        // 间隔大于1时使用简单的trigger
        if(sche.getPageNo() > 1){// hour(2,3,4,...)
            // Fixed period of interval × 3600000 ms (one hour). For example, 2 gives 7200000 ms.
            return new SimpleTrigger(triggerNM, groupNM, startDate, sche.getEndDate(), SimpleTrigger.REPEAT_INDEFINITELY, sche.getPageNo() * 3600000L);
        }

        Calendar cal = Calendar.getInstance();
        cal.setTime(startDate);

        // 以下是时间
        int minute = cal.get(Calendar.MINUTE);
        int sec = cal.get(Calendar.SECOND);
        StringBuffer buff = new StringBuffer();
        buff.append(sec).append(" ").append(minute).append(" ").append("* * * ?");

        // Interval 1 keeps only minute and second. For example, "15 30 * * * ?" fires at hh:30:15
        // every hour.
        return new CronTrigger(triggerNM, groupNM, buff.toString());
    }


    /**
     * <p><b>分钟</b> <br>
     * </p>
     * @param triggerNM
     * @param groupNM
     * @param sche
     * @return
     * @throws CharismaException
     * @throws ParseException
     */
    private static Trigger createMinuteTrigger(String triggerNM, String groupNM, QueryParams sche) throws CharismaException, ParseException{
        // Minute schedules always use a fixed period, even for interval 1. For example, 5 gives
        // 300000 ms.
        Date startDate = sche.getStartDate();

        // 每隔几分钟执行，使用简单的trigger
        return new SimpleTrigger(triggerNM, groupNM, startDate, sche.getEndDate(), SimpleTrigger.REPEAT_INDEFINITELY, sche.getPageNo() * 60000L);
    }


    /**
     * <p><b>秒</b> <br>
     * </p>
     * @param triggerNM
     * @param groupNM
     * @param sche
     * @return
     * @throws CharismaException
     * @throws ParseException
     */
    private static Trigger createSecondTrigger(String triggerNM, String groupNM, QueryParams sche) throws CharismaException, ParseException{
        // Second schedules always use a fixed period of interval × 1000 ms, even for interval 1.
        Date startDate = sche.getStartDate();

        // 每隔几秒执行，使用简单的trigger
        return new SimpleTrigger(triggerNM, groupNM, startDate, sche.getEndDate(), SimpleTrigger.REPEAT_INDEFINITELY, sche.getPageNo() * 1000L);
    }

}
