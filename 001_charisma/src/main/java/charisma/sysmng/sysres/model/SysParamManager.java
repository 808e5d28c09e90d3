/*
 * Supplies system parameters from two sources. One is a param.config file under the application
 * home, loaded once into a static Properties shared by all instances; the other is ST_SYSPARAM
 * rows in the sysmng database. For subsystem sysmng, a key present in the file takes precedence
 * over the database, while other subsystems read only the database. Methods that read the file
 * first call loadConfig when loaded is false.
 */
package charisma.sysmng.sysres.model;

import charisma.sys.bean.AppSession;
import charisma.sys.bean.BusiBase;
import charisma.sys.common.Properties;
import charisma.sys.db.DBOpUtil;
import charisma.sys.exception.CharismaException;
import charisma.sys.util.SysAppUtil;
import charisma.sysmng.sysres.tblbean.ST_SYSPARAM;

import java.io.File;
import java.io.FileInputStream;

public class SysParamManager extends BusiBase
//系统参数管理器
{
	/**
	 * Static, so the file contents are shared by every instance of the class.
	 */
	private static final Properties configProps = new Properties();
	private static boolean loaded = false;

	public SysParamManager()
	{ super(); }

	public SysParamManager(AppSession appSession)
	{ super(appSession); }

	private synchronized void loadConfig() throws CharismaException
	//加载配置文件中的参数(只加载一次)
	{
		if(loaded) return;
		String configPath = getConfigPath();
		try
		{
			FileInputStream fis = new FileInputStream(configPath);
			configProps.load(fis);
			// loaded is set only after load succeeds. On failure it stays false, code 6 is thrown
			// with the path, and the next call tries again.
			loaded = true;
		}
		catch(Exception e)
		{
			throw new CharismaException(6,"加载系统参数配置文件:" + configPath +
				"时出错!\r\n",e);
		}
	}
	
	private String getConfigPath() throws CharismaException
	//取配置文件路径
	{
		String configPath = SysAppUtil.getCharismaHomePath();
		// Builds <home>/config/param.config with the platform's separator character.
		char separator = File.separator.equals("\\") ? '\\' : '/';
		configPath += separator + "config" + separator + "param.config";
		return configPath;
	}
	
	public Properties getConfigParamProp() throws CharismaException
	//获取配置文件中的参数值
	{
		if(!loaded) loadConfig();
		// Returns the shared static object itself, so every caller sees the same instance.
		return configProps;
	}
	
	public String getConfigParamValue(String paramName) throws CharismaException
	//获取配置文件中的参数值
	{
		if(!loaded) loadConfig();
		String paramValue = (String)configProps.get(paramName);
		// A missing key throws code 7; a present value is returned trimmed.
		if(paramValue == null)
		{
			throw new CharismaException(7,"在配置文件" + getConfigPath() + 
				"没有找到参数" + paramName + "!");
		}
		return paramValue.trim();
	}
	
	public String getParamValue(String subSys,String paramName) throws CharismaException
	//取系统参数值
	{
		ST_SYSPARAM sysParam = getSysParam(subSys,paramName);
		if(sysParam == null)
		{
			throw new CharismaException(10,"没有找到SUBSYS=" + subSys + ",PARAMNAME=" +
				paramName + "的系统参数!");
		}
		// A row whose PARAMVALUE is null reads as an empty string, while a missing row throws code
		// 10.
		if(sysParam.PARAMVALUE == null) return "";
		return sysParam.PARAMVALUE;
	}
	
	public ST_SYSPARAM getSysParam(String subSys,String paramName)
		throws CharismaException
	//获取系统参数对象
	{
		//检查参数
		if(subSys == null || paramName == null)
			throw new CharismaException(5,"getSysParam方法的参数subSys与paramName均不许为null");
		
		if(subSys.equals("sysmng"))
		{
			//当子系统为sysmng时，优先从文件处取
			if(!loaded) loadConfig();
			// A file entry builds an object marked ISCACHE 1, with the trimmed value and with the
			// parameter name reused as PARAMDESC, and no database read happens.
			if(configProps.containsKey(paramName))
			{
				//由配置文件中的参数构建参数对象
				ST_SYSPARAM sysParam = new ST_SYSPARAM();
				sysParam.SUBSYS = subSys;
				sysParam.PARAMNAME = paramName;
				sysParam.ISCACHE = new Integer(1);
				sysParam.PARAMVALUE = (String)configProps.get(paramName);
				if(sysParam.PARAMVALUE != null) sysParam.PARAMVALUE = sysParam.PARAMVALUE.trim();
				sysParam.PARAMDESC = paramName;
				return sysParam;
			}
		}
		
		// Reached for other subsystems, or for sysmng when the file lacks the key.
		ST_SYSPARAM sysParam = new ST_SYSPARAM();
		sysParam.SUBSYS = subSys;
		sysParam.PARAMNAME = paramName;
		DBOpUtil dbOpUtil = newDBOpUtil("sysmng");
		dbOpUtil.setNoDealSQLLog(true);
		return (ST_SYSPARAM)dbOpUtil.selectOne(sysParam);
	}
}
