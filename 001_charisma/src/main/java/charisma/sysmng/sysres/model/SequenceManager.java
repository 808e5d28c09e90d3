/*
 * Hands out numbers from sequences stored as ST_SEQUENCE rows in the sysmng database, and from
 * sub-sequences stored as ST_SUBSEQ rows under a parent sequence. The getNextValue methods read
 * the current row and ask computeNextValue for the next number, using the parent's type, step
 * length, size and four-digit-year flag. They then write the new number back with an update
 * guarded on the stored value, and retry when that update touches no row. Sub-sequence rows are
 * created on first use with a current value of 0. The getCurValue methods only read and never
 * advance a value.
 */
package charisma.sysmng.sysres.model;

import charisma.sys.bean.AppSession;
import charisma.sys.bean.BusiBase;
import charisma.sys.db.DBMng;
import charisma.sys.db.DBOpUtil;
import charisma.sys.db.SQLObj;
import charisma.sys.exception.CharismaException;
import charisma.sysmng.sysres.tblbean.ST_SEQUENCE;
import charisma.sysmng.sysres.tblbean.ST_SUBSEQ;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SequenceManager extends BusiBase
//序列管理器
{
	public SequenceManager()
	{ super(); }

	public SequenceManager(AppSession appSession)
	{ super(appSession); }

	/**
	 * Derives the next number from curValue without touching the database. Type 1 adds stepLen.
	 * Types 2, 3 and 4 build a date prefix (year-month-day, year-month, or year) shifted left by
	 * seqSize decimal digits. If the stored value is still below that prefix, as on the first call
	 * in a new period, the result restarts at prefix plus stepLen; otherwise it is curValue plus
	 * stepLen. Any other type throws code 7.
	 */
	private long computeNextValue(int seqType,long curValue,int stepLen,boolean isFourYear
		,int seqSize) throws CharismaException
	//计算下一个序列值(并不修改到数据库中)
	{
		long nextValue = 0l;
		switch(seqType)
		{
			case 1:
				//按正常序列
				nextValue = curValue + stepLen;
				break;
			case 2:
				//按日期(YYMMDD),不调用onSetSeqValue
				long step = 1;
				// seqSize is the counter width in digits: 0 means 6, and other values are clamped
				// to 2..6, so step becomes 10^seqSize. Example: width 6 gives step 1000000, and
				// with a two-digit year the prefix is YYMMDD followed by six zeros, so the first
				// call of a day yields YYMMDD000000 plus stepLen.
				if(seqSize == 0) seqSize = 6;
				else if(seqSize < 2) seqSize = 2;
				else if(seqSize > 6) seqSize = 6;
				for(int i = 0;i < seqSize;i++)
					step *= 10l;
				
				Calendar cal = Calendar.getInstance();
				cal.setTime(new Date());
				int nYear = cal.get(Calendar.YEAR);
				int nMonth = cal.get(Calendar.MONTH) + 1;
				int nDay = cal.get(Calendar.DAY_OF_MONTH);
				long newValue = 0;
				long grandValue = 0;
				// The four-digit form keeps the full year, which makes the prefix two digits
				// longer than the year % 100 form.
				if(isFourYear)
					grandValue = 10000l*step*nYear +  100l*step * nMonth + step * nDay;
				else
					grandValue = 10000l*step*(nYear % 100) + 100l*step * nMonth + step * nDay;
				if(grandValue > curValue)
					nextValue = grandValue + stepLen;
				else
					nextValue = curValue + stepLen;
				break;
			case 3:
				//按日期(YYMM),不调用onSetSeqValue
				step = 1;
				// Width defaults to 8 here and is clamped to 2..8; the prefix is year and month
				// followed by seqSize zeros, so the counter restarts each month.
				if(seqSize == 0) seqSize = 8;
				else if(seqSize < 2) seqSize = 2;
				else if(seqSize > 8) seqSize = 8;
				for(int i = 0;i < seqSize;i++)
					step *= 10l;
				
				cal = Calendar.getInstance();
				cal.setTime(new Date());
				nYear = cal.get(Calendar.YEAR);
				nMonth = cal.get(Calendar.MONTH) + 1;
				newValue = 0;
				grandValue = 0;
				if(isFourYear)
					grandValue = 100l*step*nYear +  step * nMonth;
				else
					grandValue = 100l*step*(nYear % 100) + step * nMonth;
				if(grandValue > curValue)
					nextValue = grandValue + stepLen;
				else
					nextValue = curValue + stepLen;
				break;
			case 4:
				//按日期(YY),不调用onSetSeqValue
				step = 1;
				// Same clamping as the year-month case; the prefix is only the year, so the
				// counter restarts once a year.
				if(seqSize == 0) seqSize = 8;
				else if(seqSize < 2) seqSize = 2;
				else if(seqSize > 8) seqSize = 8;
				for(int i = 0;i < seqSize;i++)
					step *= 10l;
				
				cal = Calendar.getInstance();
				cal.setTime(new Date());
				nYear = cal.get(Calendar.YEAR);
				newValue = 0;
				grandValue = 0;
				if(isFourYear)
					grandValue = step * nYear;
				else
					grandValue = step * (nYear % 100);
				if(grandValue > curValue)
					nextValue = grandValue + stepLen;
				else
					nextValue = curValue + stepLen;
				break;
			default:
				//未知的序列生成标志
				throw new CharismaException(7,"不支持的序列标志:" + seqType + "!");
		}
		return nextValue;
	}

	/**
	 * Looks up the parent row by SUBSYS and SEQID; callers treat a null result as a missing
	 * sequence.
	 */
	private ST_SEQUENCE selectSequence(String subSys,String seqID) throws CharismaException
	//取指定的序列(sysmng库中)
	{
		ST_SEQUENCE sequence = new ST_SEQUENCE();
		sequence.SUBSYS = subSys;
		sequence.SEQID = seqID;
		DBOpUtil dbOpUtil = newDBOpUtil("sysmng");
		dbOpUtil.setNoDealSQLLog(true);
		return (ST_SEQUENCE)dbOpUtil.selectOne(sequence);
	}

	/**
	 * Called when the select in getNextValue found no sub-sequence row. It looks again and, if the
	 * row is still absent, inserts one with CURVAL 0 and returns that object, so computeNextValue
	 * then starts from 0. The method is synchronized on this instance.
	 */
	private synchronized ST_SUBSEQ getOrCreateSubSeq(String subSys,String seqID,String subSeqID)
		throws CharismaException
	//取指定的子序列(sysmng库中)，没有则新建
	{
		ST_SUBSEQ subSeq = new ST_SUBSEQ();
		subSeq.SUBSYS = subSys;
		subSeq.SEQID = seqID;
		subSeq.SUBSEQID = subSeqID;
		subSeq.CURVAL = new Long(0);
		DBOpUtil dbOpUtil = newDBOpUtil("sysmng");
		dbOpUtil.setNoDealSQLLog(true);
		ST_SUBSEQ subSeq1 = (ST_SUBSEQ)dbOpUtil.selectOne(subSeq);
		if(subSeq1 != null) return subSeq1;

		dbOpUtil.insert(subSeq);
		return subSeq;
	}

	/**
	 * Has no body here, and no method in this class calls it or onSetSubSeqValue.
	 */
	public void onSetSeqValue(String subSys,String seqID,long newCurValue)
		throws CharismaException
	//设置了序列当前值后
	{
	}
	
	public void onSetSubSeqValue(String subSys,String seqID,String subSeqID
		,long newCurValue) throws CharismaException
	//设置了子序列当前值后
	{
	}

	public long getCurValue(String subSys,String seqID) throws CharismaException
	//取指定序列当前值,未找到则抛出异常
	{
		ST_SEQUENCE sequence = selectSequence(subSys, seqID);
		if(sequence == null)
		{
			throw new CharismaException(7,"系统中没有" + subSys + "." + seqID + 
				"序列!");
		}
		return sequence.CURVAL.longValue();
	}

	/**
	 * A missing sub-sequence under an existing parent reads as 0, the same value a newly created
	 * row starts with. Only a missing parent throws, with code 10; the two-argument overload uses
	 * code 7.
	 */
	public long getCurValue(String subSys,String seqID,String subSeqID)
		throws CharismaException
	//取指定子序列当前值
	{
		ST_SUBSEQ subSeq = getSubSeq(subSys,seqID,subSeqID);
		if(subSeq == null)
		{
			//取不到子序列,如果其父序列不存在则抛异常
			ST_SEQUENCE seq = selectSequence(subSys,seqID);
			if(seq == null)
			{
				throw new CharismaException(10,"系统中没有" + subSys + "." +
					seqID + "序列!");
			}
			return 0;
		}
		return subSeq.CURVAL.longValue();
	}
	
	/**
	 * Each pass of the loop reloads the row, computes the next value, and updates CURVAL under the
	 * key plus a CURVAL condition with the < operator. A zero update count means the stored value
	 * changed in between, so the loop reads again until an update affects a row.
	 */
	public long getNextValue(String subSys,String seqID) throws CharismaException
	//取下一个序列
	{
		if(subSys == null)
			throw new CharismaException(5,"参数subSys不能为null!");
		if(seqID == null)
			throw new CharismaException(5,"参数seqID不能为null!");

		//定义更新参数对象与更新SQL对象
		ST_SEQUENCE seqPara = new ST_SEQUENCE();
		seqPara.SUBSYS = subSys;
		seqPara.SEQID = seqID;
		SQLObj sqlObj = new SQLObj(seqPara);
		sqlObj.addWhereProps(seqPara.keyProps());
		long nextValue = 0;
		DBMng dbMng = new DBMng(getAppSession());
		try
		{
			dbMng.setNoDealSQLLog(true);
			dbMng.connect(null,"sysmng");
			while(true)
			{
				//查询数据库中是否存在对应的序列
				List seqList = dbMng.select(sqlObj);
				if(seqList.size() == 0)
					throw new CharismaException(10,"系统中没有" + subSys + "." +
						seqID + "序列！");

				ST_SEQUENCE seqObj = (ST_SEQUENCE)seqList.get(0);
				//取下一个序列值
				int nSeqSize = 0;
				if(seqObj.BASESIZE != null)
					nSeqSize = seqObj.BASESIZE.intValue();
				int nStepLen = seqObj.STEPLEN;
				// A step length below 1 is raised to 1, so each call moves the value forward.
				if(nStepLen < 1) nStepLen = 1;
				nextValue = computeNextValue(seqObj.SEQTYPE.intValue(), seqObj.CURVAL.longValue()
					,nStepLen,seqObj.ISFOURYEAR.intValue() == 1,nSeqSize);
				seqObj.CURVAL = new Long(nextValue);//设置更新对象的当前值
				//统计更新SQL以and条件where当前值
				SQLObj updSQLObj = new SQLObj(seqObj,seqObj);
				updSQLObj.setDataProps("CURVAL");
				updSQLObj.addWhereProps(seqPara.keyProps());
				updSQLObj.addWhereProp("CURVAL","<");
				//executeUpdate返回为0，无记录更新时说明有其他线程更新了当前值
				if(dbMng.update(updSQLObj) > 0)
					break;
			}
		}
		finally{ dbMng.disConnect(); }
		return nextValue;
	}
	
	public long getNextValue(String subSys,String seqID,String subSeqID)
		throws CharismaException
	//取下一个子序列
	{
		if(subSys == null)
			throw new CharismaException(5,"参数subSys不能为null!");
		if(seqID == null)
			throw new CharismaException(5,"参数seqID不能为null!");
		// A null or blank subSeqID falls back to the parent sequence itself.
		if(subSeqID == null || subSeqID.trim().length() == 0)
			return getNextValue(subSys,seqID);
		
		//定义更新参数对象与更新SQL对象
		ST_SUBSEQ subSeqPara = new ST_SUBSEQ();
		subSeqPara.SUBSYS = subSys;
		subSeqPara.SEQID = seqID;
		subSeqPara.SUBSEQID = subSeqID;
		SQLObj sqlObj = new SQLObj(subSeqPara);
		sqlObj.addWhereProps(subSeqPara.keyProps());
		long nextValue = 0;
		DBMng dbMng = new DBMng(getAppSession());
		try
		{
			dbMng.setNoDealSQLLog(true);
			dbMng.connect(null,"sysmng");
			// Here a pass can insert a ST_SUBSEQ row through getOrCreateSubSeq before updating it.
			setTranEnv(dbMng);//此时更新操作为可能为两个表
			
			ST_SEQUENCE seqObj = null;
			//先检查父序列是否存在
			seqObj = selectSequence(subSys,seqID);
			if(seqObj == null)
			{
				throw new CharismaException(10,"系统中没有" + subSys + "." +
					seqID + "序列！");
			}
			// Type, width, step and year format all come from the parent row, which is read once
			// before the loop; only the current value comes from the sub-sequence row.
			int nSeqSize = 0;
			if(seqObj.BASESIZE != null)
				nSeqSize = seqObj.BASESIZE.intValue();
			int nStepLen = seqObj.STEPLEN;
			if(nStepLen < 1) nStepLen = 1;
			int nExecCount = 0;
			while(true)
			{
				// Because of the post-increment, the test sees 0 to 9 on the passes it allows, and
				// the eleventh check throws.
				if(nExecCount++ >= 10)//最多循环10次,仍未更新成功则抛出异常
					throw new CharismaException(7,"子序列" + subSys + "." + seqID + "." +
						subSeqID + "更新冲突,取值失败!");

				//查询数据库中是否存在对应的子序列
				List seqList = dbMng.select(sqlObj);
				ST_SUBSEQ subSeqObj = null;
				if(seqList.size() > 0)
					subSeqObj = (ST_SUBSEQ)seqList.get(0);
				else
					subSeqObj = getOrCreateSubSeq(subSys,seqID,subSeqID);
				//取下一个序列值
				nextValue = computeNextValue(seqObj.SEQTYPE.intValue(), subSeqObj.CURVAL.longValue()
					,nStepLen,seqObj.ISFOURYEAR.intValue() == 1,nSeqSize);
				subSeqObj.CURVAL = new Long(nextValue);//设置更新对象的当前值
				
				//统计更新SQL以and条件where当前值
				SQLObj updSQLObj = new SQLObj(subSeqObj);
				updSQLObj.setDataProps("CURVAL");
				updSQLObj.addWhereProps(subSeqObj.keyProps());
				updSQLObj.addWhereProp("CURVAL","<");
				//executeUpdate返回为0说明有其他线程更新了当前值，此最循环重试
				if(dbMng.update(updSQLObj) > 0)
					break;
			}
		}
		finally{ dbMng.disConnect(); }
		
		return nextValue;
	}
	
	/**
	 * Returns null when no row matches; getCurValue relies on this to tell a missing sub-sequence
	 * from a missing parent.
	 */
	public ST_SUBSEQ getSubSeq(String subSys,String seqID,String subSeqID)
		throws CharismaException
	//获取指定的子序列
	{
		ST_SUBSEQ subSeq = new ST_SUBSEQ();
		subSeq.SUBSYS = subSys;
		subSeq.SEQID = seqID;
		subSeq.SUBSEQID = subSeqID;
		DBOpUtil dbOpUtil = newDBOpUtil("sysmng");
		dbOpUtil.setNoDealSQLLog(true);
		return (ST_SUBSEQ)dbOpUtil.selectOne(subSeq);
	}
}
