/*
 * Resolves EJB home interfaces and creates session EJBs from a remote identifier, using connection
 * settings stored in EJB configuration records. getSessionEJB gets the home through getEJBHome,
 * which checks a static cache shared by all instances before reading configuration and doing a
 * JNDI lookup. It then creates the bean by reflection and passes it this instance's AppSession. A
 * failed create clears the cached home and retries once.
 */
package charisma.sys.util;

import charisma.sys.bean.AppSession;
import charisma.sys.common.ReflectHelper;
import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;
import charisma.sysmng.sysres.model.EJBInfoManager;
import charisma.sysmng.sysres.tblbean.ST_EJBINFO;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.ejb.EJBHome;
import javax.ejb.EJBObject;
import javax.naming.Context;
import javax.naming.InitialContext;

/**
 * EJB工具类。
 */
public class EJBUtil {
	
	/** 保存EJB Home接口的缓存，以REMOTE值为键 */
	private static Map homeCache = Collections.synchronizedMap(new HashMap());

	/** 应用会话 */
	private AppSession session = null;
	
	
	/**<p>实例化EJB工具类。</p>
	 * @param	session		应用会话
	 */
	public EJBUtil(AppSession session) {
		this.session = session;
	}

	
	/**<p>根据remote标识字符串获取EJB配置信息数据对象。</p>
	 * @param	remote: EJB的remote标识字符串
	 * @return	EJB配置信息数据对象，查找不到返回<code>null</code>
	 * @throws	CharismaException
	 */
	private ST_EJBINFO findEJBInfo(String remote) throws CharismaException {
		EJBInfoManager mng = new EJBInfoManager(session);
		return mng.getEJBInfo(remote);
	}
	
	/**<p>由EJB的home接口创建EJB。</p>
	 * @param	home	EJB的home接口实例化后的对象
	 * @return	创建的EJB对象
	 * @throws	CharismaException
	 */
	private EJBObject createEJB(EJBHome home) throws CharismaException {
		EJBObject ejb = null;
		try {
			// create is called by reflection with no arguments because EJBHome declares no create
			// method; any failure becomes a type 1 CharismaException.
			ejb = (EJBObject)ReflectHelper.invokeMethod(home, "create", null, null);
		}catch(Exception e) {
			throw new CharismaException(1,"创建SessionEJB时失败!",e);
		}
		return ejb;
	}
	
	/**<p>初始化EJB中的当前应用会话。</p>
	 * @param	ejb		EJB对象。
	 * @throws	CharismaException
	 */
	private void initAppSession(EJBObject ejb) throws CharismaException {
		try {
			// The bean must expose setAppSession(AppSession); if it does not, this call fails and
			// is rethrown as a type 1 CharismaException.
			ReflectHelper.invokeMethod(ejb,"setAppSession",
					new String[] {"charisma.sys.bean.AppSession"},new Object[] {session});
		}catch(Exception e) {
			throw new CharismaException(1,"初始化当前应用会话时出错!",e);
		}
	}

	/**<p>根据EJB的remote标识字符串查找EJB的home接口。</p>
	 * @param	remote: EJB的remote标识字符串
	 * @return	home接口
	 * @throws	CharismaException
	 */
	public EJBHome getEJBHome(String remote) throws CharismaException {
		// A null entry, as left by getSessionEJB after a failed create, counts as a miss and
		// forces a new lookup.
		EJBHome home = (EJBHome)homeCache.get(remote);
		if(home != null) return home;
		ST_EJBINFO ejbInfo = findEJBInfo(remote);
		if(ejbInfo == null) throw new CharismaException(
				7,"没有找到remote为"+remote+"的EJB信息！");
		Properties p = null;
		// Custom properties are built only when both FACTORY and PROVIDER are non-empty; otherwise
		// the environment's default InitialContext is used and URLPKGS and JNDIOPTIONS are
		// ignored.
		if(ejbInfo.FACTORY != null && !"".equals(ejbInfo.FACTORY) 
				&& ejbInfo.PROVIDER != null && !"".equals(ejbInfo.PROVIDER)) {
			p = new Properties();
			p.setProperty(Context.INITIAL_CONTEXT_FACTORY,ejbInfo.FACTORY);
			p.setProperty(Context.PROVIDER_URL,ejbInfo.PROVIDER);
			//设定URL包前缀
			if(ejbInfo.URLPKGS != null && (!ejbInfo.URLPKGS.trim().equals(""))) {
				p.put(Context.URL_PKG_PREFIXES,ejbInfo.URLPKGS);
			}
			//设定JNDI属性
			if(ejbInfo.JNDIOPTIONS != null && (!ejbInfo.JNDIOPTIONS.trim().equals(""))) {
				// JNDIOPTIONS entries are separated by ;; and written as key=value, so a=1;;b=2
				// adds two properties; an entry that does not split into exactly two parts is
				// skipped.
				List attrs = StringHelper.splitStr(ejbInfo.JNDIOPTIONS,";;",true,true);
				int size = attrs.size();
				for(int i = 0;i < size;i++) {
					List kv = StringHelper.splitStr((String)attrs.get(i),"=",true,true);
					if(kv.size() == 2) p.put((String)kv.get(0),(String)kv.get(1));
				}
			}
		}
		try {
			InitialContext ic = null;
			if(p != null)  ic = new InitialContext(p);
			else ic = new InitialContext();
			home = (EJBHome)ic.lookup(ejbInfo.EJBJNDI);
		}catch(Exception e) {
			throw new CharismaException(1,
					"定位(look up)remote="+remote+"的EJB的home接口出错！\r原因"+e.toString());
		}
		synchronized(this) {
			homeCache.put(remote,home);
		}
		return home;
	}
		
	/**<p>获取Session EJB对象。</p>
	 * @param	remote		EJB的remote标识字符串
	 * @return	EJB对象
	 * @throws	CharismaException
	 */
	public EJBObject getSessionEJB(String remote) throws CharismaException {
		EJBHome home = getEJBHome(remote);
		EJBObject ejb = null;
		try {
			ejb = createEJB(home);
		}catch(Exception e) {
			//若调用create发生异常，则清除home接口的缓存再做一次查找
			homeCache.put(remote,null);
			ejb = createEJB(getEJBHome(remote));
		}
		initAppSession(ejb);
		return ejb;
	}

}
