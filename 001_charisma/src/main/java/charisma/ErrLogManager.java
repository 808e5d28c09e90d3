/*
 * Records errors and data-changing SQL for the system-management subsystem. Errors go to ST_ERRLOG
 * in the "sysmng" database, with the long detail in a CLOB, and fall back to a size-rotated text
 * file under CHARISMA_HOME/logs. Non-select SQL goes to ST_SQLLOG when enabled both globally and
 * for its table. The switches isLogErr, isPrintErr, isLogUpd and appCharset are read through
 * ParamUtil on every call. The public logging methods catch their own exceptions: logSql reports
 * through logErr, which falls back to writeErrFile, which only prints to stderr.
 */
package charisma;

import charisma.sys.bean.AppSession;
import charisma.sys.bean.BusiBase;
import charisma.sys.common.ArrayHelper;
import charisma.sys.common.ThrowableHelper;
import charisma.sys.db.DBMng;
import charisma.sys.db.DBOpUtil;
import charisma.sys.db.SQLObj;
import charisma.sys.exception.CharismaException;
import charisma.sys.util.DateUtil;
import charisma.sys.util.ParamUtil;
import charisma.sys.util.SeqUtil;
import charisma.sys.util.SysAppUtil;
import charisma.sysmng.log.tblbean.ST_ERRLOG;
import charisma.sysmng.log.tblbean.ST_SQLLOG;
import charisma.sysmng.log.tblbean.ST_SQLLOGSET;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ErrLogManager extends BusiBase {


    public ErrLogManager() {}

    public ErrLogManager(AppSession appSession) {
        super(appSession);
    }

    /**
     * Builds the path CHARISMA_HOME/logs/errlog.txt, using backslashes when the platform separator
     * is one.
     */
    private String getErrLogPath() throws CharismaException
	{
		String filePath= SysAppUtil.getCharismaHomePath()+(File.separator.equals("\\")?"\\logs\\errlog.txt":"/logs/errlog.txt");
		return filePath;
	}

    /**
     * Reads only the DETAIL CLOB of the error row whose LOGID matches, as written by logErr.
     */
    public String getErrLogMessage(long logID) throws CharismaException
	{
		ST_ERRLOG   errLogTb=new ST_ERRLOG();
		errLogTb.LOGID=new Long(logID);
		DBOpUtil dbOpUtil=newDBOpUtil("sysmng");
		String detail=dbOpUtil.selectClob(errLogTb,"DETAIL");
		return detail;
	}

    /**
     * Appends a timestamped entry with the current user id to errlog.txt. It never throws, and its
     * own failures go only to stderr.
     */
    public void writeErrFile(String msg)
	{
		try
		{
			SimpleDateFormat sdFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String timeStr=sdFormat.format(DateUtil.getCurDate());
			String curContent=new StringBuffer(timeStr).append(" ").append(
				super.getCurUserID()
				).append(": ").append("\r\n").append(msg).append("\r\n").toString();
			File dir=new File(getLogDir());
			// mkdir creates only the last directory level, so the home path must already exist.
			if(!dir.exists()) dir.mkdir();
			File errLog=new File(getErrLogPath());
			// Past 1 MiB (1,048,576 bytes) the file is renamed to the first unused errlog.txtoldN,
			// for example errlog.txtold3 when old1 and old2 already exist.
			if(errLog.length()>1024*1024) //if file too large (max 1 Mega)
			{
				int i=1;
				File bakFile=new File(new StringBuffer(getErrLogPath()).append("old").append(i).toString());
				while(bakFile.exists())
				{
					i++;
					bakFile=new File(new StringBuffer(getErrLogPath()).append("old").append(i).toString());
				}
				errLog.renameTo(bakFile);
				// The old File object would still name the moved file, so the path is wrapped
				// again before writing.
				errLog=new File(getErrLogPath());
			}

			// Mode "rw" creates the file if it is missing, and the seek makes the write an append.
			RandomAccessFile accessFile=new RandomAccessFile(getErrLogPath(),"rw");
			accessFile.seek(accessFile.length());
			// Entries are encoded with the configured appCharset, not the platform default.
			String appCharset=ParamUtil.getParamValue("sysmng","appCharset");
			accessFile.write(curContent.getBytes(appCharset));
			accessFile.close();
		}
		catch(Exception e)
		{
			e.printStackTrace(System.err);
		}
	}

    /**
     * Looks up the logging setting for one subsystem and table, with SQL-log handling switched off
     * for this lookup.
     */
    private ST_SQLLOGSET selectSqlLogSet(String subSys, String tblName) throws CharismaException
	{
		ST_SQLLOGSET sqlLogSet=new ST_SQLLOGSET();
		sqlLogSet.SUBSYS=subSys;
		sqlLogSet.TBLNAME=tblName;
		DBOpUtil dbOpUtil=newDBOpUtil("sysmng");
		dbOpUtil.setNoDealSQLLog(true);
		Object rsslogset=dbOpUtil.selectOne(sqlLogSet);		
		return (ST_SQLLOGSET)rsslogset;
	}

    /**
     * Stores an ST_ERRLOG row only when isLogErr is "1", and prints to stderr only when isPrintErr
     * is "1".
     */
    public void logErr(String errtype, String errinfo, String errdetail)
	{
		try
		{
			String isLogErr=ParamUtil.getParamValue("sysmng","isLogErr");
			if(isLogErr!=null&&isLogErr.trim().equals("1"))
			{
				Date curDate=DateUtil.getCurDate();
				ST_ERRLOG   errLogTb=new ST_ERRLOG();
				// The new LOGID comes from the errLogID sequence and is also the key used later to
				// write DETAIL.
				errLogTb.LOGID=new Long(SeqUtil.getNextValue("sysmng","errLogID"));
				errLogTb.USERID=super.getCurUserID();
				errLogTb.ERRTIME=curDate;
				errLogTb.ERRTYPE=errtype;				
				byte[] infoBytes=errinfo.getBytes();
				// ERRINFO is cut to at most 255 bytes in the platform default charset.
				errLogTb.ERRINFO=new String(infoBytes,0,infoBytes.length>255?255:infoBytes.length);
						
				DBMng dbMng=new DBMng(getAppSession());
				// SQL-log handling is switched off so inserting the error row does not itself get
				// logged through logSql.
				dbMng.setNoDealSQLLog(true);
				try
				{
					dbMng.beginTran();
					dbMng.connect(tranEnv,"sysmng");
					SQLObj sqlObj=new SQLObj(errLogTb);
					int insertNum=dbMng.insert(sqlObj);
					// DETAIL is written by LOGID only after the row insert succeeded, and only for
					// a non-empty detail.
					if(insertNum>0&&errdetail!=null&&errdetail.length()>0)
					{
						sqlObj.addWhereProps("LOGID");
						dbMng.updateClob(sqlObj,"DETAIL",errdetail);
					}
					dbMng.commitTran();
				}
				catch(Exception e)
				{
					dbMng.rollbackTran();
					// Rethrowing sends the failure to the outer catch, which writes the detail to
					// the error file instead.
					throw e;
				}
				finally
				{
					dbMng.disConnect();
				}														
			}

			// The stderr print comes after database logging and is skipped when that logging
			// throws.
			String isPrintErr=ParamUtil.getParamValue("sysmng","isPrintErr");
			if(isPrintErr!=null&&isPrintErr.trim().equals("1"))
			{
				System.err.println(errinfo);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace(System.err);
    		// If the database write fails, the detail text falls back to the error file.
    		writeErrFile(errdetail);
		}
	}

    public void writeErrFile(Throwable t)
	{
		writeErrFile(ThrowableHelper.throwable2StackTrace(t));
	}

    private String getLogDir() throws CharismaException
	{
		return new StringBuffer(SysAppUtil.getCharismaHomePath())
		.append(File.separator.equals("\\")?"\\logs":"/logs").toString();			
	}

    /**
     * Classifies SQL by its leading keyword: 2 is insert, 3 is update, 4 is delete and 1 is
     * anything else. logSql needs at least 10 characters.
     */
    private int getSqlType(String logSql)
	{
		int sqlType=1;
		// Only the first ten characters are checked, e.g. "INSERT INTO T ..." gives "insert int"
		// and type 2.
		String sqlPrefix=logSql.substring(0,10).toLowerCase();
		if(sqlPrefix.startsWith("insert"))
		{
			sqlType=2;
		}
		else if(sqlPrefix.startsWith("update"))
		{
			sqlType=3;
		}
		else if(sqlPrefix.startsWith("delete"))
		{
			sqlType=4;
		}
		return sqlType;			
	}

    /**
     * Records non-select SQL in ST_SQLLOG only when isLogUpd is "1" and the table's ST_SQLLOGSET
     * row has a non-zero ISLOG.
     */
    public void logSql(String subSys, String sql)
	{
		if(sql==null||sql.equals("")) return;
		
		String selStr=sql.trim();
		// A statement whose trimmed text starts with "select", in any case, is never logged.
		if(selStr.substring(0,6).toLowerCase().startsWith("select")) return;
		
		try
		{
			String logSql=sql.trim();

			String logUpdate=ParamUtil.getParamValue("sysmng","isLogUpd");
			boolean couldContinue=logUpdate!=null&&logUpdate.trim().equals("1");
			String tblName="";
			ST_SQLLOGSET logSet=null;
			if(couldContinue)
			{
				// The table name parsed from the SQL selects the per-table ST_SQLLOGSET row that
				// decides logging.
				tblName=SqlUtil.getTableName(logSql);
				logSet=selectSqlLogSet(subSys,tblName);
				// A missing setting row or ISLOG of 0 turns logging off for this table.
				if(logSet==null||logSet.ISLOG.intValue()==0)
				{
					couldContinue=false;
				}
			}
			if(couldContinue)
			{
				ST_SQLLOG logTb=new ST_SQLLOG();
				logTb.LOGID=new Long(SeqUtil.getNextValue("sysmng","sqlLogID"));
				logTb.USERID=super.getCurUserID();
				logTb.LOGDATE=DateUtil.getCurTimestamp();
				logTb.SUBSYS=subSys;
				logTb.TBLNAME=tblName;				
				logTb.SQLTYPE=new Integer(getSqlType(logSql));
				// KEYCOLTYPE is copied from the table's setting row into the log record.
				logTb.KEYCOLTYPE=logSet.KEYCOLTYPE;
				logTb.LOGSQL=logSql;
				DBOpUtil dbOpUtil=newDBOpUtil("sysmng");
				dbOpUtil.setNoDealSQLLog(true);
				dbOpUtil.insert(logTb);
			}
		}
		catch(Exception e)
		{
			// Failures here are recorded as errors and never reach the caller.
			logErr(e);
		}		
	}

    /**
     * The error type prefers the class of the wrapped origin exception over the class of t itself.
     */
    public void logErr(Throwable t)
	{
		String errType=null;
		if(t instanceof CharismaException)
		{
			Throwable ott=((CharismaException)t).getOriginException();
			// e.g. a CharismaException wrapping a SQLException is logged as java.sql.SQLException;
			// without an origin, the exception's own class is used.
			errType=ott!=null?(ott.getClass().getName()):null;				
		}
		if(errType==null)
		{
			errType=t.getClass().getName();
		}

		String errInfo=t.getMessage();
		if(errInfo==null) errInfo="";
		
		String errDetail=null;
		
		if(t instanceof CharismaException)
		{
			int type=((CharismaException)t).getType();
			// these exception types are not logged
			if(ArrayHelper.contains(new int[]{3,
				8,
				4,
				2},type))
			{
				return;
			}
			// The stored detail is the trace of the wrapped origin, not of the wrapper.
			errDetail=((CharismaException)t).origin2StackTrace();
		}
		else
		{
			errDetail=ThrowableHelper.throwable2StackTrace(t);
		}
		
		logErr(errType,errInfo,errDetail);
	}


}
