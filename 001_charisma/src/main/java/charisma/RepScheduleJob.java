/*
 * Runs a scheduled report task as a Quartz job. execute reads the task from the job data under
 * "repSchedule" and runs it. It then records success or the error message through
 * RepScheduleResManager, and it never rethrows. runSchedule builds the report info once and runs
 * the task for each user listed in USERIDS, with admin as the default. For each user, runForUser
 * parses the task's condition expressions and links conditions that must advance together
 * according to LOOPRULE. It then queries the report once per combination of values and passes each
 * result to SummaryReportRunner when the report has a summary report.
 */
package charisma;

import charisma.report.model.RepScheduleResManager;
import charisma.report.tblbean.ST_REPSCHEDULE;
import charisma.sys.bean.AppSession;
import charisma.sys.common.ArrayHelper;
import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;
import charisma.sys.util.LogUtil;
import charisma.web.exp.WebExpUtil;
import charisma.web.report.data.RepInfo;
import charisma.web.report.data.RepParams;
import charisma.web.report.data.RepResult;

import java.util.ArrayList;
import java.util.List;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.utils.DirtyFlagMap;

public class RepScheduleJob implements Job
{
	/**
	 * 系统用户
	 */
	private AppSession session = new AppSession("admin");	
	
	/**
	 * Each call returns a new request object, so session attributes never carry over from one
	 * user's run to the next.
	 */
	private MockHttpServletRequest createRequest(){
		return new MockHttpServletRequest();
	}

	/**
	 * 执行一个计划任务！
	 * @param repschedule ST_REPSCHEDULE
	 * @throws CharismaException
	 */
	public void runSchedule(ST_REPSCHEDULE repschedule) throws CharismaException
	{
		ReportInfoBuilder repMngr = new ReportInfoBuilder(session);
		
		//得到REPINFO
		RepInfo repInfo = repMngr.buildRepInfo(repschedule.SUBSYS,repschedule.REPID.intValue());
		String[] execUsers = null;
		String execUserSpecStr = repschedule.USERIDS;
		if(execUserSpecStr != null && execUserSpecStr.length()>0){
			//针对每个用户执行报表数据生成
			execUserSpecStr = WebExpUtil.filterEmbedExp(createRequest(),execUserSpecStr,repschedule.SUBSYS,session);
			execUsers = StringHelper.splitStrToArr(execUserSpecStr,",",true,true);
			if(execUsers.length == 0){
				execUsers = new String[]{"admin"};
			}
		}else{
			execUsers = new String[]{"admin"}; //缺省的执行用户
		}
		
		//针对每个用户运行一遍报表计划
		for(int i=0;i<execUsers.length;i++){
			runForUser(repInfo,repschedule,execUsers[i]);
		}
		
	}
	
	
	/**
	 * Returns, for each condition, the index of the condition whose value position it follows: its
	 * own index if it leads, or else the lowest-indexed condition sharing a ';'-separated LOOPRULE
	 * group with it. For example, conditions [a,b,c] with LOOPRULE "a,c" give [0,1,0].
	 */
	private int[] computeIndexes(ST_REPSCHEDULE repschedule,String[] condIDs,List condValueList) throws CharismaException{
		//循环规则初始化
		int[] indexes = new int[condIDs.length];
		String LOOPRULE = repschedule.LOOPRULE;
		if(LOOPRULE != null && LOOPRULE.trim().length() != 0){
			String[] groups = StringHelper.splitStrToArr(LOOPRULE,";",true,true);
			for(int i=0;i<condIDs.length;i++){
				String condid_item = condIDs[i];
				indexes[i] = i;
				// This is a substring test on the whole rule, so an id contained in a longer id
				// still reaches the group scan, where the exact ArrayHelper match decides.
				if(LOOPRULE.indexOf(condid_item) == -1)
					continue;
				for(int j=0;j<groups.length;j++){
					String[] condids = StringHelper.splitStrToArr(groups[j],",",true,true);
					if(ArrayHelper.search(condids,condid_item) != -1){
						int valueCount = countOf(condValueList.get(i));
						for(int k=0;k<condids.length;k++){
							if(condid_item.equals(condids[k]))
								continue;
							int n = ArrayHelper.search(condIDs,condids[k]);
							if(n == -1)
								throw new CharismaException(7,"报表计划任务" + repschedule.SUBSYS 
									+ "." + repschedule.REPID + "."+repschedule.TASKID+"中，循环规则有误：不存在条件标识" + condids[k] + "!" );
							// Every member of a group must have the same number of values; for
							// example, a with 3 values and c with 2 raises CharismaException code
							// 7.
							if(valueCount != countOf(condValueList.get(n)))
								throw new CharismaException(7,"报表计划任务" + repschedule.SUBSYS 
									+ "." + repschedule.REPID + "."+repschedule.TASKID+"中，循环规则有误：条件标识"+  condids[k]+"对应的值个数与其它条件不匹配!" );
							// Only earlier conditions can become leaders, and because their
							// entries are already final, a chain of links resolves to the earliest
							// member.
							if(n < i && indexes[n] < indexes[i])
								indexes[i] = indexes[n];
						}
					}
				}
			}
		}else{
			for(int i=0;i<indexes.length;i++)
				indexes[i] = i;
		}
		return indexes;
	}
	
	/**
	 * 以指定用户执行一个计划任务！
	 * @param repschedule ST_REPSCHEDULE
	 * @throws CharismaException
	 */
	private void runForUser(RepInfo repInfo,ST_REPSCHEDULE repschedule,String user) throws CharismaException
	{
		MockHttpServletRequest request = createRequest();
		// The executing user id is put in the request session before conditions are parsed, so the
		// request carries this user through parsing and loading.
		request.getSession(true).setAttribute("sysmngCurSysUserID",user);
		
		String[] condIDs = null;
		List condValueList = null;
		//分析表达式
		String REPCNDS = repschedule.REPCNDS;
		if(REPCNDS != null && REPCNDS.trim().length()!=0){
			ReportUrl condExpMngr = new ReportUrl(request,REPCNDS,repschedule.SUBSYS,session);
			condExpMngr.setKeepRawCnd(true);
			condExpMngr.setEvalExpression(true);
			
			condExpMngr.parse(); //分析表达式
			
			// Each condition value may be a single object, a List or an Object[]; countOf and
			// itemAt treat all three forms alike.
			condIDs = condExpMngr.getCndNames(); //条件标识列表
			condValueList = condExpMngr.getCndValues();  //条件值列表
		}else{
			condIDs = new String[0];
			condValueList = new ArrayList(0);
		}
		
		int[] indexes = computeIndexes(repschedule,condIDs,condValueList); //根据循环规则得到各条件跟随的索引

		//组合各个条件值，生成执行所需数据!
		int[] cursorIndexes = new int[condIDs.length];//指针.
		// Only leaders use these slots. A leader is marked as overflowed once its cursor sits on
		// its last value, or at once if it has a single value.
		boolean[] overflow = new boolean[condIDs.length];//是否溢出.
		
		// Each pass builds one set of condition values and runs the report with it. The first pass
		// uses every leader's first value; each later pass advances one leader at most, like an
		// odometer. A leader advances only when every later leader has overflowed, and advancing
		// resets those later leaders to 0.
		boolean overAll = false;
		boolean firstPass = true;
		// For example, leaders a=[1,2] and b=[x,y] give the passes (1,x), (1,y), (2,x), (2,y). On
		// the fourth pass b overflows while a is already overflowed, and the next check ends the
		// loop. With no conditions, or only single-valued ones, the report runs exactly once.
		while(!overAll){
			//检查所有光标是否均已经溢出
			if(cursorIndexes.length > 0){
				boolean over = true;
				for(int i=0;i<cursorIndexes.length;i++){
					// Followers have no cursor of their own, so only leaders are checked.
					if(indexes[i] != i)
						continue;
					if(!overflow[i]){
						over = false;
						break;
					}
				}
				if(over){
					overAll = true;
					break;
				}
			}
			
			//若本轮没有光标需要继续滚动，则执行本轮后结束
			overAll = true;
			//本轮是否已有光标滚动(首轮不滚动)
			boolean rolled = firstPass;
			firstPass = false;
			
			List condValues = new ArrayList();
			//组合本轮的条件值.
			for(int i=0;i<cursorIndexes.length;i++){
				Object valueNode = condValueList.get(i);
				
				if(indexes[i] != i){//不是本级,跟随下级移动.
					// A follower takes the value at its leader's cursor. The leader always has a
					// lower index, so its cursor has already moved during this pass.
					condValues.add(countOf(valueNode) == 0 ? valueNode : itemAt(valueNode,cursorIndexes[indexes[i]]));
				}else{
					//本级滚动!
					int count =  countOf(valueNode);
					if(count > 1){
						boolean can = !rolled;
						for(int j=i+1;can && j<cursorIndexes.length;j++){
							if(indexes[j] != j)
								continue;
							if(!overflow[j]){
								can = false;
								break;
							}
						}
						if(can){
							//滚动下一个!
							cursorIndexes[i]++;
							rolled = true;
							// Reaching the last value marks this leader as overflowed; any earlier
							// position means at least one more pass is needed.
							if(cursorIndexes[i] == count - 1)
								overflow[i] = true;
							else
								overAll = false;
							for(int j=i+1;j<cursorIndexes.length;j++){
								if(indexes[j] != j)
									continue;
								cursorIndexes[j] = 0;
								overflow[j] = false;
							}
						}else{
							overAll = false;
						}
						condValues.add(itemAt(valueNode,cursorIndexes[i]));
					}else{
						condValues.add(valueNode);
						overflow[i]  = true;
					}
				}
			}
			
			//计算当前汇总数据
			//---------------------------------

			AppSession thisSession = new AppSession(user);
			// A fresh session for the executing user is created for every pass.
			RepResultLoader repBuilder = new RepResultLoader(request,repInfo,condIDs,condValues,thisSession);
			
			RepParams repParams = new RepParams();
			repParams.setPageNo(1);
			// Only page 1 is loaded, with a page size of ROWLIMIT, or -1 when ROWLIMIT is null.
			if(repschedule.ROWLIMIT != null)
				repParams.setPerRows(repschedule.ROWLIMIT.intValue());
			else
				repParams.setPerRows(-1);
			
			// ISREALTIME must be non-null here, because intValue is called on it directly.
			if(repschedule.ISREALTIME.intValue() == 1)
				repParams.setRealData(true);
			repParams.setSchedule(true);
			RepResult repResult =  repBuilder.query(repParams);
			
			//是否保存汇总数据？
			if(repInfo.getSummaryRepInfo().getSummaryRep() != null){
				SummaryReportRunner repBuilder2 = new SummaryReportRunner(request,repResult,thisSession);
				repBuilder2.run();
			}
			
			//---------------------------------
			
		}
		
	}
	
	
	
	/**
	 * Lists and object arrays give their size; any other value, including null, counts as one.
	 */
	private int countOf(Object value){
		if(value instanceof List)
			return ((List)value).size();
		else if(value instanceof Object[])
			return ((Object[])value).length;
		else
			return 1;
	}
	
	/**
	 * A value that is neither a List nor an Object[] is returned unchanged, whatever the index.
	 */
	private Object itemAt(Object value,int index) throws CharismaException{
		if(value instanceof List){
			return ((List)value).get(index);
		}else if(value instanceof Object[]){
			return ((Object[])value)[index];
		}
		return value;
	}
	
	
	
	/**
	 * 开始运行一个报表计划任务!
	 * @see org.quartz.Job#execute(JobExecutionContext jobExecutionContext)
	 */
	public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException 
	{	
		String errMsg = null;
		boolean success = true;
		
		ST_REPSCHEDULE repschedule = null;
		try{					
			//获取参数
			repschedule = (ST_REPSCHEDULE)((DirtyFlagMap)jobExecutionContext.getJobDetail().getJobDataMap()).get("repSchedule");
			
			//执行任务
			runSchedule(repschedule);
		}catch(Exception e){
			// Errors are logged and kept for the execute-info update below instead of being
			// rethrown.
			System.out.println("Report Schedular fails to execute. error message:\r\n"+e.getMessage());
			LogUtil.dealErr(e,session);
			
			success = false;
			
			errMsg = e.getMessage();
		}
		
		//此处不抛出任何异常！
			
			
		//更新计划、日志信息
		try{
			// The execute info is written after failures too. If the task could not be read it
			// stays null and nothing is recorded, and errors raised here are only logged.
			RepScheduleResManager repScheduleMngr = new RepScheduleResManager(session);
			if(repschedule != null)
				repScheduleMngr.updateScheduleExecuteInfo(repschedule.SUBSYS,repschedule.REPID,repschedule.TASKID,success,errMsg);
		}catch(Exception e){
			LogUtil.dealErr(e,session);
		}
		
	}
	
	
}
