/*
 * Reads parameter values from two sources: a configuration property set, loaded once, and system
 * parameter records, cached per subsystem. getParamValue checks the configuration first for
 * sysmng, then a two-level cache keyed by subsystem and name, then the database. It caches a
 * database value only when the record's ISCACHE flag is 1. clearCacheParams empties the cached
 * values but keeps the subsystem keys.
 */
package charisma.sys.util;

import charisma.sys.bean.AppSession;
import charisma.sys.common.Properties;
import charisma.sys.exception.CharismaException;
import charisma.sysmng.sysres.model.SysParamManager;
import charisma.sysmng.sysres.tblbean.ST_SYSPARAM;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 系统参数工具类
 *
 */
public class ParamUtil {
	
	//缓存参数map.
	// 该map以子系统编号为首层键值
	// 每一个子系统对应一个二层Map，该二层Map以参数名称为键值
	private static final Map paramCache = new HashMap(10);
	
	//系统参数配置文件中的参数
	private static Properties configParams = null;
	
	/** 默认会话编号 */
	private final static String DEFAULT_SESSION_ID = "0";
	
	
	private ParamUtil() {}
	
	/* 加载配置参数 */
	private static synchronized void loadConfigParams() throws CharismaException {
		// The check is repeated inside the synchronized method, so concurrent first callers load
		// the properties once.
		if(configParams != null) return;
		SysParamManager spm = new SysParamManager(new AppSession(DEFAULT_SESSION_ID));
		configParams = spm.getConfigParamProp();
	}
	
	/** 清除缓存中的参数 */
	public static synchronized void clearCacheParams() {
		synchronized(paramCache) {
			for(Iterator iter=paramCache.keySet().iterator();iter.hasNext();) {
				// Replacing the value for an existing key does not change the map's structure, so
				// the iteration continues safely; the subsystem keys stay, and the later put into
				// subMap always finds a map.
				paramCache.put(iter.next(),new HashMap());
			}
		}
	}
	
	/**
	 * <p>判断是否存在该配置项(配置文件中的项)</p>
	 * @param configName	参数键值
	 * @return 	true-存在,false-不存在
	 * @throws CharismaException
	 */
	public static boolean containsConfigParam(String configName)
			throws CharismaException {
		if (configParams == null)
			loadConfigParams();
		// Only the configuration properties are checked, not the database records.
		if(!configParams.containsKey(configName)) return false;
		return true;		
	}
	
	/* 获取配置项(配置文件中的项)参数值 */
	public static String getConfigParamValue(String configName) 
		throws CharismaException {
		if(configParams == null) loadConfigParams();
		if(!configParams.containsKey(configName)) 
			throw new CharismaException(1
					,"系统参数配置文件中没有参数"+configName+"!");
		return (String)configParams.get(configName);
	}
	
	/**<p>获取参数值。</p>
	 * @param subSys	子系统编号。'sysmng'表示系统参数，先从配置参数中查找
	 * @param name		参数名称
	 * @return	参数值字符串
	 * @throws CharismaException
	 */
	public static String getParamValue(String subSys,String name) 
		throws CharismaException {
		String value = null;
		//若是系统参数，则从系统参数中获取
		if("sysmng".equals(subSys)) {
			if(configParams == null) loadConfigParams();
			Object configValue = configParams.get(name);
			// In sysmng, a configuration value overrides any database record with the same name.
			if(configValue != null) return String.valueOf(configValue);
		}
		//从缓存中获取参数，缓存中不存在该参数则从数据库中获取
		Map subMap;
		synchronized(paramCache) {
			subMap = (Map)paramCache.get(subSys);
			// A first request for a subsystem registers an empty map, which later database reads
			// fill.
			if(subMap == null) {
				//首层缓存中没有该子系统的键值，则加入该键值，并缓存一个空表待装载
				paramCache.put(subSys,new HashMap());
			}else {
				value = (String)subMap.get(name);
			}
		}
		//缓存中找到了参数，直接返回
		if(value != null) return value;
		//在数据库中查找
		SysParamManager spm = new SysParamManager(new AppSession(DEFAULT_SESSION_ID));
		ST_SYSPARAM sp = spm.getSysParam(subSys,name);
		// A missing record throws a type 7 exception and is not cached, so each later call for it
		// queries the database again.
		if(sp==null) {
			throw new CharismaException(7,
					"没有找到SUBSYS="+subSys+",NAME="+name+"的参数记录!");
		}
		value = sp.PARAMVALUE;
		//更改缓存中的参数Map
		if(sp.ISCACHE.intValue() == 1) {
			synchronized(paramCache) {
				subMap = (Map)paramCache.get(subSys);
				subMap.put(name,value);
			}
		}
		return value;		
	}
}
