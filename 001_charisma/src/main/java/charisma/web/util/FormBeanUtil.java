/*
 * Builds form beans from servlet request parameters by reflection. Each method creates the named
 * class through ReflectHelper.classNewInstance and hands request values, as strings, to
 * ReflectHelper.setPropValue under a property name. The single-bean methods read one value per
 * name through RequestUtil.getParamValue. The list methods read every value of a name through
 * RequestUtil.getUnMergedParamValues and spread them across beans by position. All list methods
 * share one sizing rule: the first name with values fixes the list length, a lone bean is cloned
 * with CloneHelper when a later name brings several values, and a name with one value is copied
 * into every bean.
 */
package charisma.web.util;

import charisma.sys.common.CloneHelper;
import charisma.sys.common.ReflectHelper;
import charisma.sys.exception.CharismaException;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * 根据request体中的数据生成一个或多个formBean。
 * <p>此类以JavaBeans规范为基础。<br>
 * 根据<code>setter</code>方法的名称决定客户端提交的参数与formBean的<code>property</code>的对应关系。
 * 例如：客户端提交的一个<code>name="userID"</code>、<code>value="100"</code>的参数可能对应formBean类的一个<code>setUserID(String userID)</code>方法或<code>setUserID(int userID)</code>方法、或<code>setUserIDStr(String userID)</code>方法等。
 * </p>
 */
public final class FormBeanUtil
{
	//去除默认的构造方法
	private FormBeanUtil()
	{
	}
	
	/**
	 * 由request中参数生成一个指定的formBean。
	 * <p>例如：formBean类com.test.LoginMan中存在：<br>
	 * &nbsp;&nbsp;public void setLoginName(String loginName)<br>
	 * &nbsp;&nbsp;public void setPwd(String pwd)<br>
	 * <br>
	 * 则该方法执行过程为：先取request中name=loginName的值，如"test"，则调用formBean中的setLoginName("test")方法；如果request中name=pwd的值，假设为"abc"，则调用formBean中的setPwd("abc")方法。<br>
	 * 如果在request中不存在与formBean中setter方法对应的参数，则直接忽略该setter方法。
	 * <br>
	 * <b>注意：</b>本方法不能用于生成formBean列表。
	 * </p>
	 * @param request 请求参数。
	 * @param	className	formBean类名。
	 * @return		由request中的参数生成的formBean。
	 * @throws CharismaException	如果生成失败，抛出异常。
	 */
	public static Object getFormBean(HttpServletRequest request, String className) throws CharismaException
	{
		Object obj = ReflectHelper.classNewInstance(className);
		
		// Property names come from the class's setters, with the flag true passed through to
		// ReflectHelper, so request parameters without a matching setter are never read.
		String[] propNameArr = ReflectHelper.getSetterPropNameArr(className, true);
		for (int i=0;i<propNameArr.length;i++)
		{
			String paramValue = RequestUtil.getParamValue(request, propNameArr[i]);
			// A null value means the parameter is absent, so that setter is skipped and the
			// property keeps whatever the fresh instance holds.
			if (paramValue != null)
			{
				ReflectHelper.setPropValue(obj, propNameArr[i], paramValue);
			}
		}
		
		return obj;
	}
	
	/**
	 * 由request中参数生成一个指定的formBean。
	 * <p>例如：formBean类com.test.LoginMan中存在：<br>
	 * &nbsp;&nbsp;public void setLoginName(String loginName)<br>
	 * &nbsp;&nbsp;public void setPwd(String pwd)<br>
	 * <br>
	 * 并且request中存在<br>
	 * &nbsp;&nbsp;var_loginName="test"<br>
	 * &nbsp;&nbsp;var_pwd="abc"<br>
	 * <br>
	 * 则调用getFormBean(request, 'com.test.LoginMan', 'var_')方法生成一个formBean：<br>
	 * &nbsp;&nbsp;调用方法setLoginName("test")<br>
	 * &nbsp;&nbsp;调用方法setPwd("abc")<br>
	 * <br>
	 * 与第一个方法不同，由于指定了参数名前缀，因此框架能够知道request中哪些参数时需要的，哪些参数是不属于应得到formBean的参数。<br>
	 * <b>注意：</b>本方法不能用于生成formBean列表。
	 * </p>
	 * @param request 请求参数。
	 * @param	className	formBean类名。
	 * @param	prefix	参数名前缀。
	 * @return		由request中的参数生成的formBean。
	 * @throws CharismaException	如果生成失败，抛出异常。
	 */
	public static Object getFormBean(HttpServletRequest request, String className, String prefix) throws CharismaException
	{
		Object obj = ReflectHelper.classNewInstance(className);
		// A null prefix becomes empty, and then every request parameter is passed on to the bean.
		if (prefix == null)
			prefix = "";
		int prefixLen = prefix.length();
		
		for (Enumeration enumeration=RequestUtil.getParamNames(request);enumeration.hasMoreElements();)
		{
			String paramName = (String)enumeration.nextElement();
			// With a prefix, parameters that do not start with it are skipped and the prefix is
			// cut off the rest, so for "var_" a parameter "var_pwd" sets property "pwd".
			if ((prefixLen > 0) && (! paramName.startsWith(prefix)))
				continue;
			String paramName0 = paramName;
			if (prefixLen > 0)
				paramName0 = paramName.substring(prefixLen);
			
			// Here the loop is driven by request parameter names, not by the class, so every
			// accepted parameter reaches setPropValue, including names the class has no property
			// for; what then happens is up to ReflectHelper.
			ReflectHelper.setPropValue(obj, paramName0, RequestUtil.getParamValue(request, paramName));
		}
		
		return obj;
	}
	
	/**
	 * 由request中参数生成一个指定的formBean。
	 * <p>例如：formBean类com.test.LoginMan中存在：<br>
	 * &nbsp;&nbsp;public void setLoginName(String loginName)<br>
	 * &nbsp;&nbsp;public void setPwd(String pwd)<br>
	 * <br>
	 * 调用getFormBean(request, "com.test.LoginMan", "var_", new String[]{"name", "pwd"})方法生成一个formBean：<br>
	 * &nbsp;&nbsp;调用方法setLoginName(request体中var_name的值)<br>
	 * &nbsp;&nbsp;调用方法setPwd(request体中var_pwd的值)<br>
	 * <br>
	 * 本方法只对规范指定的参数进行赋值。例如上例中，如果不存在name=var_pwd的参数，则抛出异常。<br>
	 * <b>注意：</b>本方法不能用于生成formBean列表。
	 * </p>
	 * @param request 请求参数。
	 * @param	className	formBean类名。
	 * @param	prefix	参数列表前缀。
	 * @param	names	参数名列表。由这些参数的值来设置FormBean。
	 * @return		由request中的参数生成的formBean。
	 * @throws CharismaException	如果生成失败，抛出异常。
	 */
	public static Object getFormBean(HttpServletRequest request, String className, String prefix, String[] names) throws CharismaException
	{
		Object obj;
		// A null prefix is treated as empty, so the names are then looked up exactly as given.
		if (prefix == null)
			prefix = "";
		obj = ReflectHelper.classNewInstance(className);
		
		int len = names.length;
		for (int i=0;i<len;i++)
		{
			String name = prefix + names[i];
			String value = RequestUtil.getParamValue(request, name);
			// Every listed name is required: the first missing one throws error code 7 and the
			// partly filled bean is dropped. The property is set under the bare name names[i],
			// without the prefix.
			if (value == null)
			{
				throw new CharismaException(7, "request中没有参数" + name + "!");
			}
			ReflectHelper.setPropValue(obj, names[i], value);
		}
		
		return obj;
	}
	
	/**
	 * 由request中参数生成一组指定的formBean列表。
	 * <p>例如：formBean类com.test.LoginMan中存在：<br>
	 * &nbsp;&nbsp;public void setLoginName(String loginName)<br>
	 * &nbsp;&nbsp;public void setPwd(String pwd)<br>
	 * <br>
	 * 如果request中存在<br>
	 * &nbsp;&nbsp;loginName＝test0<br>
	 * &nbsp;&nbsp;loginName＝test1<br>
	 * &nbsp;&nbsp;pwd＝password0<br>
	 * &nbsp;&nbsp;pwd＝password1<br>
	 * &nbsp;&nbsp;name＝name0<br>
	 * &nbsp;&nbsp;name＝name1<br>
	 * &nbsp;&nbsp;memo＝memo1<br>
	 * <br>
	 * 则调用getFormBeanList(request,'com.test.LoginMan)执行后，会返回一个包含有两个formBean的List。List中的第一个formBean是：<br>
	 * &nbsp;&nbsp;调用方法setLoginName("test0")<br>
	 * &nbsp;&nbsp;调用方法setPwd("password0")<br>
	 * 第二个formBean是：<br>
	 * &nbsp;&nbsp;调用方法setLoginName("test1")<br>
	 * &nbsp;&nbsp;调用方法setPwd("password1")<br>
	 * <br>
	 * 本方法只处理formBean中存在的属性。例如上例中，name、memo参数将被忽略掉。<br>
	 * 如果在request中不存在与formBean中属性对应的参数，则直接忽略该属性。如果request中没有任何对应的参数，则返回null。
	 * </p>
	 * @param request 请求参数。
	 * @param	className	formBean类名。
	 * @return		由request中的参数生成的formBean。
	 * @throws CharismaException	如果生成失败，抛出异常。
	 */
	public static List getFormBeanList(HttpServletRequest request, String className) throws CharismaException
	{
		// Stays null until some property has at least one value, so a request holding none of the
		// class's properties yields null rather than an empty list.
		List arrList = null;
		// Property names here come from getPropNameArr, not from the setter list that the
		// single-bean getFormBean uses.
		String[] propNameArr = ReflectHelper.getPropNameArr(className);
		for (int i=0;i<propNameArr.length;i++)
		{
			String[] values = RequestUtil.getUnMergedParamValues(request, propNameArr[i]);
			if ((values == null) || (values.length == 0))
				continue;
			
			// The first property with values sets the list size: loginName with values
			// {"test0","test1"} creates two fresh instances.
			if (arrList == null)
			{
				//初始化列表。
				int len = values.length;
				arrList = new ArrayList(len);
				for (int j=0;j<len;j++)
				{
					arrList.add(ReflectHelper.classNewInstance(className));
				}
			} else if ((arrList.size() == 1) && (values.length > 1))
			{
				//只有一个formbean，但values却有多个，则克隆生成多个。
				for (int j=1;j<values.length;j++)
				{
					// Cloning the single bean carries the properties already set into every copy:
					// one bean with pwd set, followed by loginName with three values, gives three
					// beans that all hold that pwd.
					arrList.add(CloneHelper.cloneObj(arrList.get(0)));
				}
			} else if ((values.length > 1) && (values.length != arrList.size()))
			{
				// A later property with several values must match the list size, while one value
				// is always accepted; two beans against three values throws error code 7.
				throw new CharismaException(7, "request中,对应参数名" + propNameArr[i] + "的参数数目与其它的参数名不一致!");
			}
				
			int size = arrList.size();
			for (int j=0;j<size;j++)
			{
				// A single value is broadcast by always using index 0, so memo=x with two beans
				// sets memo on both.
				int k = j;
				if (values.length == 1)
					k = 0;
				ReflectHelper.setPropValue(arrList.get(j), propNameArr[i], values[k]);
			}
		}
		
		return arrList;
	}
	
	/**
	 * 由request中的参数生成一组指定的formBean列表。
	 * <p>例如：formBean类com.test.LoginMan中存在：<br>
	 * &nbsp;&nbsp;public void setLoginName(String loginName)<br>
	 * &nbsp;&nbsp;public void setPwd(String pwd)<br>
	 * <br>
	 * 并且request中存在<br>
	 * &nbsp;&nbsp;var_loginName＝test0<br>
	 * &nbsp;&nbsp;var_loginName＝test1<br>
	 * &nbsp;&nbsp;var_pwd＝password0<br>
	 * &nbsp;&nbsp;var_pwd＝password1<br>
	 * &nbsp;&nbsp;xxx＝bcd<br>
	 * <br>
	 * 调用getFormBeanList(request, 'com.test.LoginMan', 'var_')方法，则与第一个方法不同之处在于：<br>
	 * &nbsp;&nbsp;由于指定了参数名前缀，因此框架能够知道request中哪些参数时需要的，哪些参数是不属于应得到formBean的参数。<br>
	 * &nbsp;&nbsp;本例中，xxx参数将不被考虑。<br>
	 * </p>
	 * @param request 请求参数。
	 * @param className	formBean的类名。
	 * @param prefix	request参数名称的前缀。
	 * @return		由request中的参数生成的formBean。
	 * @throws CharismaException	如果生成失败，抛出异常。
	 */
	public static List getFormBeanList(HttpServletRequest request, String className, String prefix) throws CharismaException
	{
		// Starts empty rather than null, so an empty list comes back when no parameter matches.
		List arrList = new ArrayList();
		
		// An empty prefix accepts every request parameter; otherwise only names that start with
		// the prefix are used, and the prefix is stripped to give the property name.
		int prefixLen = prefix.length();
		for (Enumeration enumeration=RequestUtil.getParamNames(request);enumeration.hasMoreElements();)
		{
			String paramName = (String)enumeration.nextElement();
			if ((prefixLen > 0) && (! paramName.startsWith(prefix)))
				continue;
			String paramName0 = paramName;
			if (prefixLen > 0)
				paramName0 = paramName0.substring(prefixLen);
			
			String[] values = RequestUtil.getUnMergedParamValues(request, paramName);
			// The list is sized by the first accepted parameter that has values; a parameter with
			// zero values adds nothing, so the next one sizes the list instead.
			if (arrList.size() == 0)
			{	//初始化列表。
				for (int j=0;j<values.length;j++)
				{
					arrList.add(ReflectHelper.classNewInstance(className));
				}
			} else if ((arrList.size() == 1) && (values.length > 1))
			{
				//只有一个formbean，但values却有多个，则克隆生成多个。
				for (int j=1;j<values.length;j++)
				{
					arrList.add(CloneHelper.cloneObj(arrList.get(0)));
				}
			} else if ((values.length > 1) && (values.length != arrList.size()))
			{
				throw new CharismaException(7, "request中,对应参数名" + paramName + "的参数数目与其它的参数名不一致!");
			}
				
			int size = arrList.size();
			for (int j=0;j<size;j++)
			{
				int k = j;
				if (values.length == 1)
					k = 0;
				// Values were read under the full prefixed name, but the property is set under the
				// stripped name paramName0.
				ReflectHelper.setPropValue(arrList.get(j), paramName0, values[k]);
			}
		}
		
		return arrList;
	}

	/**
	 * 由request中参数生成一个指定的formBean。
	 * <p>例如：formBean类com.test.LoginMan中存在：<br>
	 * &nbsp;&nbsp;public void setLoginName(String loginName)<br>
	 * &nbsp;&nbsp;public void setPwd(String pwd)<br>
	 * <br>
	 * 调用getFormBean(request, "com.test.LoginMan", "var_", new String[]{"name", "pwd"})方法生成一个formBean：<br>
	 * &nbsp;&nbsp;调用方法setLoginName(request体中var_name的值)<br>
	 * &nbsp;&nbsp;调用方法setPwd(request体中var_pwd的值)<br>
	 * <br>
	 * 本方法只对规范指定的参数进行赋值。例如上例中，如果不存在name=var_pwd的参数，则抛出异常。<br>
	 * 与{@link #getFormBean(HttpServletRequest, String, String, String[]) getFormBean(HttpServletRequest, String, String, String[])}的不同点是本方法也可以生成formBean列表。
	 * </p>
	 * @param request 请求参数。
	 * @param	className	formBean类名。
	 * @param	prefix	参数列表前缀。
	 * @param	names	参数名列表。由这些参数的值来设置FormBean。
	 * @return		由request中的参数生成的formBean。
	 * @throws CharismaException	如果生成失败，抛出异常。
	 */
	public static List getFormBeanList(HttpServletRequest request, String className, String prefix, String[] names) throws CharismaException
	{
		// If names is empty the loop never runs and the method returns null.
		List arrList = null;
		for (int i=0;i<names.length;i++)
		{
			String name = prefix + names[i];
			String[] values = RequestUtil.getUnMergedParamValues(request, name);
			// Each listed name must have at least one value, otherwise error code 7 is thrown
			// before any later name is looked at.
			if ((values == null) || (values.length == 0))
				throw new CharismaException(7, "request没有参数" + name + "!");
			
			// Same sizing rule as the other list methods: the first name fixes the count, a single
			// bean is cloned, and a differing multi-value count is rejected.
			if (arrList == null)
			{
				//初始化列表。
				int len = values.length;
				arrList = new ArrayList(len);
				for (int j=0;j<len;j++)
				{
					arrList.add(ReflectHelper.classNewInstance(className));
				}
			} else if ((arrList.size() == 1) && (values.length > 1))
			{
				//只有一个formbean，但values却有多个，则克隆生成多个。
				for (int j=1;j<values.length;j++)
				{
					arrList.add(CloneHelper.cloneObj(arrList.get(0)));
				}
			} else if ((values.length > 1) && (values.length != arrList.size()))
			{
				throw new CharismaException(7, "request中,对应参数名" + name + "的参数数目与其它的参数名不一致!");
			}
				
			int size = arrList.size();
			for (int j=0;j<size;j++)
			{
				int k = j;
				if (values.length == 1)
					k = 0;
				// The property name is the bare names[i]; only the request lookup used the prefix.
				ReflectHelper.setPropValue(arrList.get(j), names[i], values[k]);
			}
		}
		
		return arrList;
	}
	
}
