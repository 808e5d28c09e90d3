/*
 * Base class for beans mapped to a database table. Subclasses must name their key properties in
 * keyProps and may override propColMap. getColumnName and getPropName use that map to translate
 * between property and column names, and fall back to the name they were given. propNames lists
 * the public fields by reflection, and tableName takes the table name from the class's simple
 * name.
 */
package charisma.sys.db;

import charisma.sys.bean.DataBean;
import charisma.sys.common.MapHelper;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * <p>所有与数据库表相关的JavaBean应继承于此类</p>
 * <p>该类提供相应的方法实现TableBean作为数据库表实体的接口</p>
 * <p><code>字段与属性的映射关系推荐（非强制）使用1对1机制：</code></p>
 * <p>即数据库表中的每个字段拥有一个对应的属性，且对应的两者名称相同</p>
 * <p><code>此类假定如下：</code></p>
 * <p>1、数据库表名与Java类名相同</p>
 * <p>2、属性名与表头名之间的映射关系通过propColMap方法返回例如</p>
 * <p>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;propColMap = new HashMap();</p>
 * <p>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;propColMap.put("属性名1","表头名1"); </p>
 * <p>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;propColMap.put("属性名2","表头名2");</p>
 * <p>3、数据库表中关键字见相应的TableBean子类中的keyProps()方法</p>
 */
public abstract class TableBean extends DataBean{
	private String defaultName(){
		return null;
	}
	
	private String defaultKey(){
		return null;
	}

  /**
	* 返回指定属性名的表头名
	* @param propName 指定的属性名
	*/
	public final String getColumnName(String propName){
		Map m = this.propColMap();
		// When propColMap returns null, every property maps to a column of the same name.
		if (m==null) return propName;

		String name = (String)m.get(propName);
		return (name==null)?(propName):name;
	}

  /**
	* 返回指定表头名的属性名
	* @param colName 指定的表头名
	*/
	public final String getPropName(String colName){
		Map m = this.propColMap();
		if (m==null) return colName;

		// This is a reverse lookup: MapHelper is asked for the key whose value is colName. An
		// unmapped column comes back unchanged.
		String name = (String)MapHelper.getKey(m, colName, false);
		return (name==null)?(colName):name;
	}

  /**
	* 定义表的主键
	* @return String PK-Prop的属性值
	*/
	public abstract String keyProps();

  /**
	* 该方法完成属性与表头名之间映射关系的定义
	* @return 返回一个Map对象
	*/
	public Map propColMap(){
		return null;
	}

  /**
	* 获取bean中的所有属性名
	* @return 属性名数组
	*/
	public String[] propNames(){
		// getFields returns only public fields, inherited ones included, so private fields are
		// never listed.
		Field[] fs = this.getClass().getFields();
		String[] its = new String[fs.length];
		for (int i=0,l=fs.length;i<l;i++){
			its[i] = fs[i].getName();
		}
		return its;
	}
	

  /**
	* 返回该bean映射的数据库表名，bean与数据库表为1对1 
	* @return 表名
	*/
	public String tableName(){
			String name = this.getClass().getName();
			// For example, "a.b.Order" gives index 3 and then "Order". A class with no package
			// gives -1 and keeps its whole name.
			int i = name.lastIndexOf(".");
			name = name.substring(i+1,name.length());
		return name;
	}
}
