package charisma.sys.db;

import java.lang.reflect.Field;

class PropObj {
	//java.lang.reflect.Field对象
	private Field field = null;
	//属性的值
	private Object value = null;
	//属性的附加标记值
	private Object extra = null;
	//属性名
	private String propName = null;
	//属性对应的表头名
	private String colName = null;
	//标记位，默认为true
	private boolean flag = true;
	
	
	/**
	* 构造方法
	* @param field java.lang.reflect.Field对象
	* @param prop 属性的值
	* @param value 属性的附加标记值
	* @param propName 属性名
	* @param colName 属性对应的表头名
	*/
	PropObj(Field field,Object prop,Object value,String propName,String colName){
		this.field = field;
		// The second argument becomes the property value and the third becomes the extra mark, so
		// callers must pass them in that order. The flag is not set here and stays true.
		this.value = prop;
		this.extra = value;
		this.colName = colName;
		this.propName = propName;
	}
	
	Field getField(){
		return field;
	}
	void setValue(Object value){
		this.value = value;
	} 
	void setColName(String colName){
		this.colName = colName;
	}
	void setFlag(boolean flag){
		this.flag = flag;
	}
	Object getValue(){
		return value;
	}
	void setExtra(Object extra){
		this.extra = extra;
	}
	Object getExtra(){
		return extra;
	}
	String getPropName(){
		return propName;
	}
	String getColName(){
		return colName;
	}
	boolean isFlag(){
		return flag;
	}
	
}
