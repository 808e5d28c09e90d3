/*
 * Converts between JavaBeans and dom4j elements in a shape that round-trips. writeBean emits an
 * element named after the bean's simple class name, tags it with a className attribute holding the
 * full class name, and adds one child per property. elementToBean reads that attribute back to
 * instantiate the class through ReflectHelper and sets each child's name and text as a property.
 * The list methods apply the same per-bean steps, with writeBeans adding a plural wrapper element.
 */
package charisma;

import charisma.sys.common.ReflectHelper;
import charisma.sys.exception.CharismaException;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Element;

/**
 * 
 * JavaBean与XML互转助手类
 */
public class BeanXmlHelper {
	
	private BeanXmlHelper() {
		
	}
	
	/**
	 * 将XML中的元素转换为JavaBean数组
	 * @param elements
	 * @throws CharismaException 
	 */
	public static List elementsToBeans(List elements) throws CharismaException {
		// The result keeps the input order; every list entry must be an Element or the cast throws
		// ClassCastException.
		List ret = new ArrayList();
		int len = elements.size();
		for (int i = 0; i < len; i++) {
			ret.add(BeanXmlHelper.elementToBean((Element)elements.get(i)));
		}
		return ret;
	}
	
	/**
	 * 将XML中的元素转换为JavaBean
	 * @param e
	 * @throws CharismaException 
	 */
	public static Object elementToBean(Element e) throws CharismaException {
		String className =  e.attributeValue("className");
		// An absent or empty className gives nothing to instantiate, so it is rejected with error
		// code 5 before any reflection runs.
		if (className == null || className.length() == 0) {
			throw new CharismaException(5,
					"提供的XML中缺少属性className,无法构建Bean实例!");
		}
		else {
			Object bean = ReflectHelper.classNewInstance(className);
			for (Iterator it = e.elementIterator(); it.hasNext(); ) {
				Element childElement = (Element)it.next();
				// Every value is passed as the child's raw text, e.g. <age>30</age> sets property
				// age from the string "30"; any conversion to the property's type is left to
				// ReflectHelper.
				ReflectHelper.setPropValue(bean, childElement.getName(), childElement.getText());
			}
			return bean;
		}
	}
	
	/**
	 * 将JavaBean写入到XML元素节点下的子元素中
	 * @param root
	 * @param bean
	 * param skipNull, 是否跳过值为null的属性
	 * param skipEmpty, 是否跳过值为空字符串的属性
	 * @throws CharismaException 
	 */
	public static void writeBean(Element root, Object bean, boolean skipNull, boolean skipEmpty) throws CharismaException {
		if (bean == null) {
			return;
		}
		
		String className = bean.getClass().getName();
		int i = className.lastIndexOf(".");
		// The element name is the text after the last dot, e.g. charisma.Foo gives Foo; a class
		// without a package gives lastIndexOf -1, so substring(0) keeps the whole name.
		Element e = root.addElement(className.substring(i + 1))
		   .addAttribute("className", bean.getClass().getName());
		String[] propNameArr =  ReflectHelper.getPropNameArr(bean.getClass());
		for (int j = 0; j < propNameArr.length; j++) {
			Object o = ReflectHelper.getPropValue(bean, propNameArr[j]);
			if (o == null && skipNull) {
				continue;
			}
			if (o == null) {
				// Without skipNull, a null property is written as an empty element, and skipEmpty
				// can still drop it below.
				o = "";
			}
			String fieldValue = null;
			if (o instanceof Date) {
				// Dates are written in Timestamp's yyyy-mm-dd hh:mm:ss.fffffffff form rather than
				// Date.toString.
				fieldValue = (new Timestamp(((Date)o).getTime())).toString();
			}
			else {
				fieldValue = String.valueOf(o);
			}
			if (skipEmpty && fieldValue.length() == 0) {
                continue;
            }
			e.addElement(propNameArr[j]).addText(fieldValue);
		}
	}
	
	/**
	 * 将JavaBean数组写入XML根节点下的子元素中
	 * @param root
	 * @param beans
	 * param skipNull, 是否跳过值为null的属性
	 * param skipEmpty, 是否跳过值为空字符串的属性
	 * @throws CharismaException 
	 */
	public static void writeBeans(Element root, List beans, boolean skipNull, boolean skipEmpty) throws CharismaException {
		if (beans == null || beans.size() == 0) {
			return;
		}
		
		String className = beans.get(0).getClass().getName();
		int i = className.lastIndexOf(".");
		// The wrapper is named after the first bean's class plus s, e.g. Foo gives Foos, even if
		// later beans are of other classes.
		Element e = root.addElement(className.substring(i + 1) + "s");
		
		int len = beans.size();
		for (int j = 0; j < len; j++) {
			BeanXmlHelper.writeBean(e, beans.get(j), skipNull, skipEmpty);
		}
	}
}
