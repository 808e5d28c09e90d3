/*
 * Static helpers that locate a JTA UserTransaction through JNDI and report the configured
 * transaction type. getUserTransaction builds an InitialContext once from the UserTransaction.*
 * config parameters and caches it. It then looks up the configured name and, if that fails, tries
 * a fixed list of common names, remembering the first that resolves. getTranType reads
 * transactionType once and caches JTA or JDBC in a static field. A static initializer records
 * whether WebLogic's JNDI factory class can be loaded.
 */
package charisma.sys.db;

import charisma.sys.exception.CharismaException;
import charisma.sys.util.ParamUtil;

import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.transaction.UserTransaction;

/**
 * <p>该类主要实现了获取UserTransaction以及判断当前事务类型的功能，直接通过静态方法
 * getUserTransaction就可返回要用的UserTransaction对象。</p>
 * <p>该类的构造方法被置为了private类型，因此它本身不会实例化。</p>
 * <p>事务类型在配置文件中通过参数transactionType定义，可通过静态方法getTranType获取。</p>
 */
public class TranHelper {
	private static Context context = null;
	private static String jndiName = "UserTransaction";
	/**
	 * -1 means not yet read; the first getTranType call fills it.
	 */
	private static int tranType = -1;
	
	private static final String PARAM_TRANSACTION_TYPE = "transactionType";
	/**
	 * These names are tried in order when the current jndiName fails to resolve. The first that
	 * resolves replaces jndiName for later lookups.
	 */
	private static final String[] jndiNames = {"java:comp/UserTransaction","UserTransction","javax.transaction.UserTransaction","jta/usertransaction","javax.jts.UserTransaction"};
	private static boolean weblogic = false;

	public static final int TRANTYPE_UNKNOWN = -1;
	public static final int TRANTYPE_JDBC = 1;
	public static final int TRANTYPE_JTA = 2;

	static{
	  try{
		  // This only checks that the class can be loaded; nothing here uses it further.
		  Class.forName("weblogic.jndi.WLInitialContextFactory");
		  weblogic = true;
	  }
	  catch (ClassNotFoundException e){
		  weblogic = false;
	  }
	}

	//禁用构造方法
	private TranHelper(){
	}

  /**
   * <p>getContext();获得用于查找UserTransaction的JNDI上下文。</p>
   * @exception charisma.sys.exception.CharismaException 未配置UserTransaction.JNDI或创建上下文失败时，将抛出此类异常
   * @return JNDI的Context
   */
	private static Context getContext() throws CharismaException{
		// Once built, the context is reused, so config changes made afterwards are not picked up.
		if (context!=null) return context;
		
		Context ctx = null;
		String factory = ParamUtil.getConfigParamValue("UserTransaction.FACTORY");
		String url = ParamUtil.getConfigParamValue("UserTransaction.PROVIDER");
		String jNDI = ParamUtil.getConfigParamValue("UserTransaction.JNDI");

		// A missing or blank JNDI name stops setup before any context is built.
		if (jNDI==null||jNDI.trim().length()==0){
			throw new CharismaException(7,"在配置文件中没有找到系统参数：UserTransaction.JNDI!");
		}
		
		jndiName = jNDI;
		Properties p = new Properties();
		//只有同时配置了FACTORY和PROVIDER时才设置上下文属性
		if (factory==null||factory.trim().length()<=0||url==null||url.trim().length()<=0){
		}
		else{
			if (factory!=null&&factory.trim().length()>0) p.setProperty(Context.INITIAL_CONTEXT_FACTORY, factory);
			if (url!=null&&url.trim().length()>0) p.setProperty(Context.PROVIDER_URL, url);
		}

		try{	    
			// With empty Properties, InitialContext falls back to its default environment.
			ctx = new InitialContext(p);
		}
		catch (NamingException ex) {
			throw new CharismaException(1,"",ex);
		}
		context = ctx;
		return ctx;
	}

	public static int getTranType() throws CharismaException{
		if (tranType!=-1) return tranType;

		int tranType;
		String sType = ParamUtil.containsConfigParam(PARAM_TRANSACTION_TYPE)
				? ParamUtil.getConfigParamValue(PARAM_TRANSACTION_TYPE).trim() : "";

		synchronized (TranHelper.class){
			// Only the value "2" selects JTA; a missing, empty or other value gives JDBC.
			if (sType.equals(String.valueOf(TRANTYPE_JTA))){
			  tranType = TRANTYPE_JTA;
			}else{
			tranType = TRANTYPE_JDBC;
			}
			// The cache is written inside the lock, but the early return above reads it without
			// the lock.
			TranHelper.tranType = tranType;
		}
		return tranType;
	}

  /**
   * <p>getUserTransaction();获取用户交易</p>
   * <p>先按配置的JNDI名查找UserTransaction，查找失败时依次尝试常见的JNDI名，
   * 找到后记住该JNDI名。</p>
   * @exception CharismaException 查找不到UserTransaction时抛出
   * @return UserTransaction 返回当前用户交易对象
   */
	public static UserTransaction getUserTransaction() throws CharismaException{
		UserTransaction utx = null;		
		Context ctx = getContext();

		UserTransaction obj = null;
		try{
			obj = (UserTransaction)ctx.lookup(jndiName);
			utx = obj;
		}
		catch(NamingException ex){
			for (int i=0;i<jndiNames.length&&utx==null;i++){
				try{
					obj = (UserTransaction)ctx.lookup(jndiNames[i]);
				  jndiName = jndiNames[i];
				  utx = obj;
					break;
				}
				catch(NamingException ex2){
					//尝试下一个JNDI名
				}
			}

			// ex is the caught exception and so is never null, so this throws whenever no fallback
			// name resolved.
			if (utx==null&&ex!=null){
				throw new CharismaException(1,"查找UserTransaction时出错,请检查配置文件的系统参数中,有关UserTransaction的参数值(如UserTransaction.JNDI)是否设置正确!！",ex);
			}
		}

		return utx;
	}

	public static boolean isWeblogic() {
    return weblogic;
  }
}
