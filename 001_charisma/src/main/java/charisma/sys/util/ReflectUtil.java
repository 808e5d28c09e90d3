package charisma.sys.util;

import charisma.sys.bean.AppSession;
import charisma.sys.common.ReflectHelper;
import charisma.sys.exception.CharismaException;

import javax.ejb.EJBObject;

/**
 * <p>反射处理工具。</p>
 *
 */
public class ReflectUtil {
	
	private ReflectUtil() {
		
	}
	
	/**<p>通过反射调用方法（不指定参数类型）。</p>
	 * @param  isEJB	是否是EJB类
	 * @param  target	目标类名或EJB的remote标识
	 * @param  method	方法名
	 * @param  params	参数数组
	 * @param  session	应用会话对象
	 * @return	方法返回值
	 * @throws	CharismaException
	 */
	public static Object invokeMethod(boolean isEJB,String target,String method,
			Object[] params,AppSession session) throws CharismaException {
		// With isEJB false, target is a class name; with true it is a remote id, and every call
		// creates a new session bean carrying the given session.
		if(!isEJB) {
			return ReflectHelper.invokeMethod(target,method,params);
		}else {
			EJBUtil eu = new EJBUtil(session);
			EJBObject ejb = eu.getSessionEJB(target);
            return ReflectHelper.invokeMethod(ejb,method,params);
		}
	}
	
	/**<p>通过反射调用方法。</p>
	 * @param  isEJB	是否是EJB类
	 * @param  target	目标类名或EJB的remote标识
	 * @param  method	方法名
	 * @param  paramTypes	参数类型数组
	 * @param  params		参数数组
	 * @param  session		应用会话对象
	 * @return	方法返回值
	 * @throws	CharismaException
	 */
	public static Object invokeMethod(boolean isEJB,String target,String method,
			String[] paramTypes,Object[] params,AppSession session) throws CharismaException {
		// Same routing as above; paramTypes names the parameter types used to pick the method.
		if(!isEJB) {
			return ReflectHelper.invokeMethod(target,method,
					paramTypes,params);
		}else {
			EJBUtil eu = new EJBUtil(session);
			EJBObject ejb = eu.getSessionEJB(target);
            return ReflectHelper.invokeMethod(ejb,method,
            		paramTypes,params);
		}			
	}

}
