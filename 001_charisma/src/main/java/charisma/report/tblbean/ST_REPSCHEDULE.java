package charisma.report.tblbean;

import charisma.sys.db.TableBean;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * 报表作业配置表（ST_REPSCHEDULE）的结构定义。<br/>
 * 配置可定时执行的报表作业任务
 */
public class ST_REPSCHEDULE extends TableBean implements Serializable {

	// 主键 String keyProps()
	public String SUBSYS = null;
	public Integer REPID = null;
	/**
	 * TASKID distinguishes several scheduled tasks under one report; it is a String, while REPID
	 * is an Integer.
	 */
	public String TASKID = null;

	// 属性 String TASKDESC; // 任务描述
	public String TASKDESC = null;
	// 属性 Integer ISVALID; // 任务是否启用
	public Integer ISVALID = null;
	// 属性 Integer TASKTYPE; // 任务类型
	public Integer TASKTYPE = null;
	// 属性 String TASKTARGET; // 任务目标
	public String TASKTARGET = null;
	// 属性 String USERIDS; // 目标用户
	public String USERIDS = null;
	// 属性 String REPCNDS; // 查询条件
	public String REPCNDS = null;
	// 属性 String LOOPRULE; // 循环规则
	public String LOOPRULE = null;
	// 属性 Integer ROWLIMIT; // 记录数限制
	public Integer ROWLIMIT = null;
	// 属性 Integer ISREALTIME; // 是否实时模式
	public Integer ISREALTIME = null;
	// 属性 Integer EXECPERIOD; // 执行周期
	public Integer EXECPERIOD = null;
	// 属性 Integer PERIODINTERVAL; // 周期间隔
	public Integer PERIODINTERVAL = null;
	// 属性 String CRONEXP; // 时间表达式
	public String CRONEXP = null;
	// 属性 Timestamp STARTDATE; // 开始执行时刻
	public Timestamp STARTDATE = null;
	// 属性 Timestamp ENDDATE; // 结束执行时刻
	public Timestamp ENDDATE = null;
	// 属性 Timestamp LASTDATE; // 最近执行时刻
	public Timestamp LASTDATE = null;
	// 属性 Integer LASTSTATUS; // 最近执行状态
	public Integer LASTSTATUS = null;
	// 属性 String LASTERR; // 最近执行异常
	public String LASTERR = null;
	// 属性 String REMARK;
	public String REMARK = null;

	/**
	 * 定义主键对应的字段属性名
	 * @return 由逗号分割的属性名字符串
	 */
	public String keyProps() {
		// Three-part key: a report may hold many tasks, but each TASKID appears once per SUBSYS
		// and REPID. The names must match the fields above.
		return "SUBSYS,REPID,TASKID";
	}
}
