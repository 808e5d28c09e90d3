/*
 * Loads classes by short or full name, finds and calls public methods, and reads and writes
 * properties by reflection, turning every failure into a CharismaException. Class names go through
 * getFullClassName and loadClass, backed by three maps filled once in the static block. Calls go
 * through findMethod, which picks a method from explicit parameter types or from the runtime types
 * of the arguments, then through invoke, which passes on the callee's own CharismaException and
 * wraps anything else. TableBean properties are public fields matched without regard to case;
 * other objects use setters and getters first and fields last, with assigned values adapted by
 * convert.
 */
package charisma.sys.common;

import charisma.sys.db.TableBean;
import charisma.sys.exception.CharismaException;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.EJBHome;
import javax.ejb.EJBObject;

/**
 * 反射处理的辅助方法集合：创建实例、调用方法、读写属性
 * <p>
 * 方法可以用"方法名"或"方法名(参数类型1,参数类型2)"的形式给出，参数类型为完整类名或基本类型名，
 * 如"getDicDesc(java.util.List,charisma.sys.bean.AppSession)"。
 * TableBean的属性即其public字段(字段名同列名，不区分大小写)，其它对象的属性按setter/getter方法存取。
 * </p>
 */
public final class ReflectHelper {

	/** 简单类名与完整类名的对照 */
	private static final Map SHORT_CLASS_NAMES = new HashMap();

	/** 基本类型 */
	private static final Map PRIMITIVE_CLASSES = new HashMap();

	/** 基本类型对应的包装类 */
	private static final Map WRAPPER_CLASSES = new HashMap();

	static {
		// Short names cover common java.lang types plus a few from java.math, java.util and
		// java.sql; "Date" resolves to java.util.Date, while "Time" and "Timestamp" resolve to the
		// java.sql types.
		String[] langs = { "String", "Object", "Integer", "Long", "Short", "Byte", "Float",
				"Double", "Boolean", "Character", "Number" };
		for (int i = 0; i < langs.length; i++)
			SHORT_CLASS_NAMES.put(langs[i], "java.lang." + langs[i]);
		SHORT_CLASS_NAMES.put("BigDecimal", "java.math.BigDecimal");
		SHORT_CLASS_NAMES.put("BigInteger", "java.math.BigInteger");
		SHORT_CLASS_NAMES.put("Date", "java.util.Date");
		SHORT_CLASS_NAMES.put("List", "java.util.List");
		SHORT_CLASS_NAMES.put("Map", "java.util.Map");
		SHORT_CLASS_NAMES.put("Timestamp", "java.sql.Timestamp");
		SHORT_CLASS_NAMES.put("Time", "java.sql.Time");
		SHORT_CLASS_NAMES.put("Blob", "java.sql.Blob");
		SHORT_CLASS_NAMES.put("Clob", "java.sql.Clob");

		// The two arrays pair up by index, so both must keep the same order; void is included so
		// that "void" is recognised as a primitive name.
		Class[] prims = { int.class, long.class, short.class, byte.class, float.class,
				double.class, boolean.class, char.class, void.class };
		Class[] wraps = { Integer.class, Long.class, Short.class, Byte.class, Float.class,
				Double.class, Boolean.class, Character.class, Void.class };
		for (int i = 0; i < prims.length; i++) {
			PRIMITIVE_CLASSES.put(prims[i].getName(), prims[i]);
			WRAPPER_CLASSES.put(prims[i], wraps[i]);
		}
	}

	/** 防止实例化 */
	private ReflectHelper() {
	}

	// ----------------- 类与实例 --------------------------

	/**
	 * 取完整类名：带包名的类名和基本类型名原样返回，常用的简单类名补上包名
	 * 
	 * @param className 类名，如"String"、"BigDecimal"、"Timestamp"、"int"
	 * @return String 如"java.lang.String"、"java.math.BigDecimal"、"java.sql.Timestamp"、"int"
	 */
	public static String getFullClassName(String className) {
		if (className == null)
			return null;
		String name = className.trim();
		// A dot marks a qualified name, and primitive names stay as they are. An unknown short
		// name is returned unchanged, so "Foo" is later loaded as a class in the default package.
		if (name.indexOf('.') != -1 || PRIMITIVE_CLASSES.containsKey(name))
			return name;
		String full = (String) SHORT_CLASS_NAMES.get(name);
		return full == null ? name : full;
	}

	private static Class loadClass(String className) throws CharismaException {
		if (className == null)
			throw new CharismaException(5, "没有给定类名!");
		String name = getFullClassName(className);
		// Primitives are taken from the map because Class.forName cannot load names like "int".
		Class cls = (Class) PRIMITIVE_CLASSES.get(name);
		if (cls != null)
			return cls;
		try {
			// Class.forName initialises the class, so errors in its static initialiser surface as
			// a LinkageError, which is wrapped below.
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new CharismaException(1, "没有找到类" + className + "!", e);
		} catch (LinkageError e) {
			throw new CharismaException(1, "加载类" + className + "时出错!", e);
		}
	}

	/**
	 * 按类名创建实例(调用无参构造器)
	 * 
	 * @param className 完整类名
	 * @return Object 新建的实例
	 * @throws CharismaException 类不存在或不能实例化时抛出
	 */
	public static Object classNewInstance(String className) throws CharismaException {
		return newInstance(loadClass(className));
	}

	private static Object newInstance(Class cls) throws CharismaException {
		try {
			// Class.newInstance needs an accessible no-argument constructor; anything the
			// constructor throws, even a checked exception, is caught and wrapped here.
			return cls.newInstance();
		} catch (Exception e) {
			throw new CharismaException(1, "创建类" + cls.getName() + "的实例时出错!", e);
		} catch (LinkageError e) {
			throw new CharismaException(1, "创建类" + cls.getName() + "的实例时出错!", e);
		}
	}

	// ----------------- 方法调用 --------------------------

	/**
	 * 调用指定类的方法，静态方法直接调用，实例方法先以无参构造器创建实例
	 * 
	 * @param className 完整类名
	 * @param method 方法名，或带参数类型的方法特征，如"sum(java.util.List,charisma.sys.bean.AppSession)"
	 * @param args 参数，null视为无参数
	 * @return Object 方法的返回值
	 * @throws CharismaException 方法不存在时，异常的getOriginException()为NoSuchMethodException；
	 *             被调用方法抛出的CharismaException原样抛出，其它异常被包装
	 */
	public static Object invokeMethod(String className, String method, Object[] args)
			throws CharismaException {
		// Passing null parameter types lets findMethod use the parenthesised types in the method
		// string, or else the runtime types of args.
		return invokeStaticOrNew(loadClass(className), method, null, args);
	}

	/**
	 * 按参数类型调用指定类的方法，静态方法直接调用，实例方法先以无参构造器创建实例
	 * 
	 * @param className 完整类名
	 * @param method 方法名
	 * @param paramTypes 参数类型名，null时按参数个数及类型匹配方法
	 * @param args 参数
	 * @return Object 方法的返回值
	 * @throws CharismaException
	 */
	public static Object invokeMethod(String className, String method, String[] paramTypes,
			Object[] args) throws CharismaException {
		return invokeStaticOrNew(loadClass(className), method, paramTypes, args);
	}

	/**
	 * 调用对象的方法
	 * 
	 * @param obj 对象
	 * @param method 方法名，或带参数类型的方法特征，如"update(java.util.List,java.util.List,java.lang.String)"
	 * @param args 参数
	 * @return Object 方法的返回值
	 * @throws CharismaException
	 */
	public static Object invokeMethod(Object obj, String method, Object[] args)
			throws CharismaException {
		return invokeOn(obj, method, null, args);
	}

	/**
	 * 调用EJB的方法
	 * 
	 * @param ejb EJB对象
	 * @param method 方法名，或带参数类型的方法特征
	 * @param args 参数
	 * @return Object 方法的返回值
	 * @throws CharismaException
	 */
	public static Object invokeMethod(EJBObject ejb, String method, Object[] args)
			throws CharismaException {
		return invokeOn(ejb, method, null, args);
	}

	/**
	 * 按参数类型调用EJB的方法
	 * 
	 * @param ejb EJB对象
	 * @param method 方法名
	 * @param paramTypes 参数类型名
	 * @param args 参数
	 * @return Object 方法的返回值
	 * @throws CharismaException
	 */
	public static Object invokeMethod(EJBObject ejb, String method, String[] paramTypes,
			Object[] args) throws CharismaException {
		return invokeOn(ejb, method, paramTypes, args);
	}

	/**
	 * 按参数类型调用EJB home接口的方法，如无参的create方法
	 * 
	 * @param home EJB的home接口对象
	 * @param method 方法名
	 * @param paramTypes 参数类型名，null时按参数个数及类型匹配方法
	 * @param args 参数，null视为无参数
	 * @return Object 方法的返回值
	 * @throws CharismaException
	 */
	public static Object invokeMethod(EJBHome home, String method, String[] paramTypes,
			Object[] args) throws CharismaException {
		return invokeOn(home, method, paramTypes, args);
	}

	private static Object invokeStaticOrNew(Class cls, String method, String[] paramTypes,
			Object[] args) throws CharismaException {
		Method m = findMethod(cls, method, paramTypes, args);
		Object target = null;
		// A static method is called with a null target; otherwise a fresh instance is built for
		// every call, so nothing is kept between calls.
		if (!Modifier.isStatic(m.getModifiers()))
			target = newInstance(cls);
		return invoke(target, m, args);
	}

	private static Object invokeOn(Object obj, String method, String[] paramTypes, Object[] args)
			throws CharismaException {
		if (obj == null)
			throw new CharismaException(5, "调用方法" + method + "时没有给定对象!");
		// The method is looked up on the object's runtime class, so public methods declared by a
		// subclass are found.
		Method m = findMethod(obj.getClass(), method, paramTypes, args);
		return invoke(obj, m, args);
	}

	/**
	 * 查找方法：给出参数类型(paramTypes或method中的括号部分)时先精确匹配，再找参数可接受这些类型的方法；
	 * 否则按参数个数及实际参数的类型匹配
	 */
	private static Method findMethod(Class cls, String method, String[] paramTypes, Object[] args)
			throws CharismaException {
		if (method == null)
			throw new CharismaException(5, "没有给定要调用的方法名!");
		String name = method.trim();
		String[] typeNames = paramTypes;
		// A signature such as "sum(java.util.List, int)" splits into the name "sum" and the type
		// names inside the parentheses, which then replace any paramTypes argument.
		int idx = name.indexOf('(');
		if (idx != -1) {
			int end = name.lastIndexOf(')');
			// If no ')' follows the '(', the type list runs to the end of the string.
			if (end < idx)
				end = name.length();
			typeNames = StringHelper.splitStrToArr(name.substring(idx + 1, end), ",", true, true);
			name = name.substring(0, idx).trim();
		}
		// A null args is treated as no arguments, so argsMatch can compare lengths.
		if (args == null)
			args = new Object[0];

		Method m = null;
		if (typeNames != null) {
			Class[] types = new Class[typeNames.length];
			for (int i = 0; i < types.length; i++)
				types[i] = loadClass(typeNames[i]);
			try {
				// An exact signature match is tried first. Failing that, a method whose parameters
				// accept the named types is taken, e.g. a declared "java.util.ArrayList" can reach
				// a List parameter and "int" an Integer one.
				m = cls.getMethod(name, types);
			} catch (NoSuchMethodException e) {
				m = findCompatibleMethod(cls, name, types);
			}
		} else {
			// getMethods covers public methods, inherited ones included, in no guaranteed order;
			// the first whose name matches and whose parameters accept every argument is taken.
			Method[] ms = cls.getMethods();
			for (int i = 0; i < ms.length && m == null; i++) {
				if (ms[i].getName().equals(name) && argsMatch(ms[i].getParameterTypes(), args))
					m = ms[i];
			}
		}

		if (m == null) {
			String desc = cls.getName() + "." + method;
			// The NoSuchMethodException attached here lets callers recognise a missing method
			// through the exception's origin.
			throw new CharismaException(1, "没有找到方法" + desc + "!", new NoSuchMethodException(desc));
		}
		return m;
	}

	/** 找参数类型可接受给定类型的同名方法 */
	private static Method findCompatibleMethod(Class cls, String name, Class[] types) {
		Method[] ms = cls.getMethods();
		for (int i = 0; i < ms.length; i++) {
			if (!ms[i].getName().equals(name))
				continue;
			Class[] pts = ms[i].getParameterTypes();
			if (pts.length != types.length)
				continue;
			boolean ok = true;
			for (int j = 0; j < pts.length && ok; j++)
				ok = wrap(pts[j]).isAssignableFrom(wrap(types[j]));
			if (ok)
				return ms[i];
		}
		return null;
	}

	/** 实际参数能否传给给定的参数类型 */
	private static boolean argsMatch(Class[] pts, Object[] args) {
		if (pts.length != args.length)
			return false;
		for (int i = 0; i < pts.length; i++) {
			// A null argument fits any reference parameter but no primitive one.
			if (args[i] == null) {
				if (pts[i].isPrimitive())
					return false;
			} else if (!wrap(pts[i]).isInstance(args[i])) {
				return false;
			}
		}
		return true;
	}

	private static Class wrap(Class cls) {
		if (cls.isPrimitive())
			return (Class) WRAPPER_CLASSES.get(cls);
		return cls;
	}

	private static Object invoke(Object target, Method m, Object[] args) throws CharismaException {
		if (args == null)
			args = new Object[0];
		// Public methods reached through a non-public class need this to be callable.
		if (!Modifier.isPublic(m.getDeclaringClass().getModifiers())) {
			try {
				// A failure to make the method accessible is ignored; invoke then throws
				// IllegalAccessException, which is wrapped below.
				m.setAccessible(true);
			} catch (RuntimeException e) {
			}
		}
		try {
			return m.invoke(target, args);
		} catch (InvocationTargetException e) {
			Throwable t = e.getTargetException();
			// The called method's own CharismaException reaches the caller unchanged.
			if (t instanceof CharismaException)
				throw (CharismaException) t;
			// Any other exception from the called method is wrapped, with the method's class and
			// name in the message.
			throw new CharismaException(1, "调用方法" + m.getDeclaringClass().getName() + "."
					+ m.getName() + "时出错!", t);
		} catch (IllegalAccessException e) {
			throw new CharismaException(1, "不能访问方法" + m.getDeclaringClass().getName() + "."
					+ m.getName() + "!", e);
		} catch (IllegalArgumentException e) {
			// Method.invoke reports a mismatch in argument count or type here.
			throw new CharismaException(5, "调用方法" + m.getDeclaringClass().getName() + "."
					+ m.getName() + "时参数不匹配!", e);
		}
	}

	// ----------------- 属性读写 --------------------------

	/** 取public字段，先按名称精确查找，再忽略大小写查找；找不到返回null */
	private static Field findField(Class cls, String name) {
		if (name == null)
			return null;
		try {
			// An exact name match wins over one that differs only in case; among case-insensitive
			// matches, the first in getFields order is used.
			return cls.getField(name);
		} catch (NoSuchFieldException e) {
		}
		Field[] fs = cls.getFields();
		for (int i = 0; i < fs.length; i++) {
			if (fs[i].getName().equalsIgnoreCase(name))
				return fs[i];
		}
		return null;
	}

	/**
	 * 把值转换成目标类型：已是该类型的直接返回，数字之间按数值转换，其它由ConvertHelper转换
	 */
	private static Object convert(Object value, Class type) throws CharismaException {
		// Null stays null, and a value already of the target type (primitives compared through
		// their wrappers) is returned as it is.
		if (value == null)
			return null;
		Class wt = wrap(type);
		if (wt.isInstance(value))
			return value;
		if (value instanceof Number) {
			// Numbers are narrowed or widened through the Number accessors, so a Long 300 going
			// into a Byte becomes 44. BigDecimal is built from the number's text, so Double 0.1
			// gives exactly 0.1.
			Number n = (Number) value;
			if (wt == Integer.class)
				return new Integer(n.intValue());
			if (wt == Long.class)
				return new Long(n.longValue());
			if (wt == Double.class)
				return new Double(n.doubleValue());
			if (wt == Float.class)
				return new Float(n.floatValue());
			if (wt == Short.class)
				return new Short(n.shortValue());
			if (wt == Byte.class)
				return new Byte(n.byteValue());
			if (wt == BigDecimal.class)
				return new BigDecimal(String.valueOf(n));
		}
		try {
			// Every other case, such as a String going to Integer, is left to ConvertHelper, and
			// its runtime failures become a CharismaException.
			return ConvertHelper.convertValue(value, type.getName());
		} catch (RuntimeException e) {
			throw new CharismaException(7, "值" + value + "不能转换为类型" + type.getName() + "!", e);
		}
	}

	private static void setField(Object obj, Field f, Object value) throws CharismaException {
		Object v = convert(value, f.getType());
		// A primitive field cannot hold null, so an empty value leaves it unchanged.
		if (v == null && f.getType().isPrimitive())
			return;
		try {
			f.set(obj, v);
		} catch (IllegalAccessException e) {
			throw new CharismaException(1, "不能给属性" + f.getName() + "赋值!", e);
		} catch (IllegalArgumentException e) {
			throw new CharismaException(7, "给属性" + f.getName() + "赋值" + value + "时出错!", e);
		}
	}

	/**
	 * 给TableBean的属性(public字段，不区分大小写)赋值，值按字段类型转换；没有该属性时忽略
	 * 
	 * @param tb TableBean对象
	 * @param propName 属性名
	 * @param value 值，如"12"赋给Integer字段时转换为12
	 * @throws CharismaException 值不能转换为字段类型时抛出
	 */
	public static void setPropValue(TableBean tb, String propName, Object value)
			throws CharismaException {
		if (tb == null)
			throw new CharismaException(5, "给属性" + propName + "赋值时没有给定对象!");
		Field f = findField(tb.getClass(), propName);
		// Unknown, static and final fields are skipped without error.
		if (f == null || Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers()))
			return;
		setField(tb, f, value);
	}

	/**
	 * 给TableBean的属性(public字段，不区分大小写)赋值，值按字段类型转换；没有该属性时忽略
	 * 
	 * @param tb TableBean对象
	 * @param propName 属性名
	 * @param value 字符串值
	 * @throws CharismaException
	 */
	public static void setPropValue(TableBean tb, String propName, String value)
			throws CharismaException {
		// The cast picks the Object overload; without it this method would call itself.
		setPropValue(tb, propName, (Object) value);
	}

	/**
	 * 给对象的属性赋值。TableBean按public字段赋值；其它对象调用setter方法：优先参数为String的
	 * set属性名方法，其次其它类型的set属性名方法(值按参数类型转换)，再次set属性名Str(String)方法，
	 * 最后是同名public字段；都没有时忽略
	 * 
	 * @param obj 对象
	 * @param propName 属性名，如"userID"对应setUserID
	 * @param value 字符串值
	 * @throws CharismaException
	 */
	public static void setPropValue(Object obj, String propName, String value)
			throws CharismaException {
		// The TableBean test comes first; a null obj is not a TableBean, so it is rejected just
		// after.
		if (obj instanceof TableBean) {
			setPropValue((TableBean) obj, propName, (Object) value);
			return;
		}
		if (obj == null)
			throw new CharismaException(5, "给属性" + propName + "赋值时没有给定对象!");
		if (propName == null || propName.length() == 0)
			return;

		// Only the first letter is raised, so "userID" looks for setUserID, and a name that starts
		// in upper case keeps it.
		String setter = "set" + Character.toUpperCase(propName.charAt(0)) + propName.substring(1);
		Method strSetter = null;
		Method otherSetter = null;
		Method suffixSetter = null;
		Method[] ms = obj.getClass().getMethods();
		for (int i = 0; i < ms.length; i++) {
			Method m = ms[i];
			if (Modifier.isStatic(m.getModifiers()) || m.getParameterTypes().length != 1)
				continue;
			Class pt = m.getParameterTypes()[0];
			// When several non-String setters share the name, the first in getMethods order is
			// kept.
			if (m.getName().equals(setter)) {
				if (pt == String.class)
					strSetter = m;
				else if (otherSetter == null)
					otherSetter = m;
			} else if (m.getName().equals(setter + "Str") && pt == String.class) {
				suffixSetter = m;
			}
		}

		// A String setter or a ...Str setter receives the raw value; only the other-type setter
		// and the field route go through convert.
		if (strSetter != null) {
			invoke(obj, strSetter, new Object[] { value });
		} else if (otherSetter != null) {
			Class pt = otherSetter.getParameterTypes()[0];
			Object v = convert(value, pt);
			// A null converted for a primitive parameter leaves the property untouched instead of
			// failing the call.
			if (v == null && pt.isPrimitive())
				return;
			invoke(obj, otherSetter, new Object[] { v });
		} else if (suffixSetter != null) {
			invoke(obj, suffixSetter, new Object[] { value });
		} else {
			Field f = findField(obj.getClass(), propName);
			if (f != null && !Modifier.isStatic(f.getModifiers())
					&& !Modifier.isFinal(f.getModifiers()))
				setField(obj, f, value);
		}
	}

	/**
	 * 取TableBean的属性(public字段，不区分大小写)值
	 * 
	 * @param tb TableBean对象
	 * @param fieldName 字段名
	 * @return Object 字段值
	 * @throws CharismaException 没有该字段时抛出
	 */
	public static Object getFiledValue(TableBean tb, String fieldName) throws CharismaException {
		if (tb == null)
			throw new CharismaException(5, "取属性" + fieldName + "的值时没有给定对象!");
		Field f = findField(tb.getClass(), fieldName);
		if (f == null)
			throw new CharismaException(7, "类" + tb.getClass().getName() + "中没有属性" + fieldName + "!");
		try {
			// Static fields are read too, since Field.get ignores the object argument for them.
			return f.get(tb);
		} catch (IllegalAccessException e) {
			throw new CharismaException(1, "不能读取属性" + fieldName + "!", e);
		}
	}

	/**
	 * 取TableBean的属性(public字段，不区分大小写)值
	 * 
	 * @param tb TableBean对象
	 * @param propName 属性名
	 * @return Object 属性值
	 * @throws CharismaException 没有该属性时抛出
	 */
	public static Object getPropValue(TableBean tb, String propName) throws CharismaException {
		return getFiledValue(tb, propName);
	}

	/**
	 * 取对象的属性值：TableBean取public字段；其它对象调用get属性名或is属性名方法，没有时取同名public字段
	 * 
	 * @param obj 对象
	 * @param propName 属性名
	 * @return Object 属性值
	 * @throws CharismaException 没有该属性时抛出
	 */
	public static Object getPropValue(Object obj, String propName) throws CharismaException {
		// TableBean values come straight from the field, even when the class also declares
		// getters.
		if (obj instanceof TableBean)
			return getFiledValue((TableBean) obj, propName);
		if (obj == null)
			throw new CharismaException(5, "取属性" + propName + "的值时没有给定对象!");
		if (propName == null || propName.length() == 0)
			throw new CharismaException(5, "没有给定属性名!");

		String cap = Character.toUpperCase(propName.charAt(0)) + propName.substring(1);
		Class cls = obj.getClass();
		Method getter = null;
		try {
			// get... is tried before is..., and both must take no arguments; a static getter is
			// passed over in favour of the field.
			getter = cls.getMethod("get" + cap, new Class[0]);
		} catch (NoSuchMethodException e) {
			try {
				getter = cls.getMethod("is" + cap, new Class[0]);
			} catch (NoSuchMethodException e2) {
			}
		}
		if (getter != null && !Modifier.isStatic(getter.getModifiers()))
			return invoke(obj, getter, new Object[0]);

		Field f = findField(cls, propName);
		if (f == null)
			throw new CharismaException(7, "类" + cls.getName() + "中没有属性" + propName + "!");
		try {
			return f.get(obj);
		} catch (IllegalAccessException e) {
			throw new CharismaException(1, "不能读取属性" + propName + "!", e);
		}
	}

	// ----------------- 属性名 --------------------------

	/**
	 * 取类的属性名：public字段名，以及有getter或setter方法的JavaBean属性名(不含class)
	 * 
	 * @param className 完整类名
	 * @return String[] 属性名数组
	 * @throws CharismaException
	 */
	public static String[] getPropNameArr(String className) throws CharismaException {
		return getPropNameArr(loadClass(className));
	}

	/**
	 * 取类的属性名：public字段名，以及有getter或setter方法的JavaBean属性名(不含class)
	 * 
	 * @param cls 类
	 * @return String[] 属性名数组
	 * @throws CharismaException
	 */
	public static String[] getPropNameArr(Class cls) throws CharismaException {
		if (cls == null)
			throw new CharismaException(5, "没有给定类!");
		// The linked set keeps field names first and drops bean property names already present,
		// e.g. a public field userName and a getUserName method give one entry.
		Set names = new LinkedHashSet();
		Field[] fs = cls.getFields();
		for (int i = 0; i < fs.length; i++) {
			if (!Modifier.isStatic(fs[i].getModifiers()))
				names.add(fs[i].getName());
		}

		BeanInfo bi = null;
		try {
			// Introspector derives names with its decapitalising rule, so getURL gives "URL" and
			// getUserName gives "userName".
			bi = Introspector.getBeanInfo(cls);
		} catch (IntrospectionException e) {
			throw new CharismaException(1, "分析类" + cls.getName() + "的属性时出错!", e);
		}
		PropertyDescriptor[] pds = bi.getPropertyDescriptors();
		for (int i = 0; i < pds.length; i++) {
			if (pds[i].getName().equals("class"))
				continue;
			if (pds[i].getReadMethod() != null || pds[i].getWriteMethod() != null)
				names.add(pds[i].getName());
		}
		return (String[]) names.toArray(new String[names.size()]);
	}

	/**
	 * 取类中setter方法(public、非静态、一个参数的set方法)对应的属性名；set属性名Str(String)方法
	 * 同时对应去掉Str后缀的属性名
	 * 
	 * @param className 完整类名
	 * @param lowerFirst 是否将属性名的首字母转为小写(按JavaBean规范，如setUserID为userID，setURL为URL)
	 * @return String[] 属性名数组
	 * @throws CharismaException
	 */
	public static String[] getSetterPropNameArr(String className, boolean lowerFirst)
			throws CharismaException {
		Class cls = loadClass(className);
		Set names = new LinkedHashSet();
		Method[] ms = cls.getMethods();
		for (int i = 0; i < ms.length; i++) {
			Method m = ms[i];
			String name = m.getName();
			// The length test excludes a method named just "set".
			if (!name.startsWith("set") || name.length() <= 3
					|| Modifier.isStatic(m.getModifiers()) || m.getParameterTypes().length != 1)
				continue;
			List props = new ArrayList(2);
			props.add(name.substring(3));
			// A setXxxStr(String) method also yields the name without Str: setUserIDStr gives
			// "UserIDStr" and "UserID", or "userIDStr" and "userID" with lowerFirst. The length
			// check keeps at least one character between set and Str.
			if (name.endsWith("Str") && name.length() > 6 && m.getParameterTypes()[0] == String.class)
				props.add(name.substring(3, name.length() - 3));
			for (Iterator it = props.iterator(); it.hasNext();) {
				String prop = (String) it.next();
				names.add(lowerFirst ? Introspector.decapitalize(prop) : prop);
			}
		}
		return (String[]) names.toArray(new String[names.size()]);
	}
}
