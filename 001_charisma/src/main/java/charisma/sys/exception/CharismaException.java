/*
 * Application exception that carries a numeric type code, a message text and the root exception
 * behind it. getMessage puts a per-type label in front of the text, so toString and the
 * stack-trace helpers all show that label. When one is wrapped in another of the exact same class,
 * the outer one takes over the inner's root exception and captured trace. Repeated wrapping within
 * one class therefore keeps reporting the first cause. Root traces are captured as strings when
 * the exception is built.
 */
package charisma.sys.exception;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.Serializable;

public class CharismaException extends Exception implements Serializable{
	
	public static final int UNKNOWN = 0; //未知
	public static final int SYS_ERR = 1; //系统错误
	public static final int CLIENT_INFO = 2; //给客户的提示
	public static final int CLIENT_ALERT = 3; //给客户的警告
	public static final int CLIENT_ERR = 4; //给客户的错误
	public static final int PARAM_ERR = 5; //参数错误
	public static final int IO_ERR = 6; //系统IO错误
	public static final int SYS_DATA_ERR = 7; //系统数据错误
	public static final int CLIENT_DATA_ERR = 8; //客户输入数据错误
	public static final int SQL_ERR = 9; //SQL错误
	public static final int RECORD_NOT_FOUND = 10; //查找的数据库记录不存在
	public static final int DUPLICATE_KEY = 11; //主键重复
	public static final int COL_VALUE_NULL = 12; //列值不充许为空
	public static final int RUNTIME_ERR = 13; //运行时错误

	/**
	 * Meant to be one of the constants above; prefix() maps any value outside them to an empty
	 * label.
	 */
	private int type = UNKNOWN; //异常的类型
	private String errInfo = null; //异常的描述
	private Throwable originException = null; //引起异常的源异常
	private String originStackTrace = null; //源异常的堆栈信息
	//******************************构造器*******************************************************
	// type：参见常量的说明；errInfo：异常描述
	public CharismaException(int reasonType,String anErrInfo) {
		super();
		type = reasonType;
		errInfo = anErrInfo;
		if (errInfo == null) errInfo = "";
		// With no cause the exception is its own root, and this2MyStackTrace tests for that to
		// skip the wrapping header.
		originException = this;
		originStackTrace = stackTraceOf(originException);
	}
	// type reasonType：参见常量的说明；errInfo：异常描述；reason: 原始异常
	public CharismaException(int reasonType,String anErrInfo,Throwable reason) {
		super();
		// The SQLException class is looked up once and cached in the static field. Only an exact
		// SQLException, not a subclass, forces SQL_ERR; otherwise the caller's type stands.
		if (reason.getClass().equals(sqlExceptionClass!=null?sqlExceptionClass:(sqlExceptionClass=classForName("java.sql.SQLException")))) {
			type = SQL_ERR;
		}else {
			type = reasonType;
		}
		// Unwrapping needs the same runtime class, so a MyAppException wrapping a
		// CharismaException keeps that CharismaException itself as its root.
		if (reason.getClass().equals(getClass())) {
			originException = ((CharismaException)(reason)).getOriginException();
			originStackTrace = ((CharismaException)(reason)).originStackTrace;
		}else {
			originException = reason;
			originStackTrace = stackTraceOf(originException);
		}
		
		if (anErrInfo == null) anErrInfo = "";
		// A line break is added only when the text is empty or doesn't already end in one: "load
		// failed" becomes "load failed\r\n" followed by the cause's toString.
		String sep = (anErrInfo.equals("")||(!anErrInfo.endsWith("\r") && !anErrInfo.endsWith("\n")))?"\r\n":"";
		errInfo = anErrInfo + sep + reason.toString();
	}
	//*******************************************************************************************
	private String prefix(){
		String prefix = "";
		switch (type) {
			case UNKNOWN :
				prefix = "";
				break;
			case SYS_ERR :
				prefix = "系统错误：";
				break;
			case CLIENT_INFO :
				prefix = "提示：";
				break;
			case CLIENT_ALERT :
				prefix = "警告：";
				break;
			case CLIENT_ERR :
				prefix = "错误：";
				break;
			case PARAM_ERR :
				prefix = "参数错误：";
				break;
			case IO_ERR :
				prefix = "输入输出错误：";
				break;
			case SYS_DATA_ERR :
				prefix = "系统数据错误：";
				break;
			case CLIENT_DATA_ERR :
				prefix = "数据输入错误：";
				break;
			case SQL_ERR :
				prefix = "数据库操作错误：";
				break;
			case RECORD_NOT_FOUND :
				prefix = "数据库记录未找到：";
				break;
			case DUPLICATE_KEY :
				prefix = "主键重复：";
				break;
			case COL_VALUE_NULL :
				prefix = "值不充许为空：";
				break;
			case RUNTIME_ERR :
				prefix = "运行时错误：";
				break;
		}
		return prefix;
	}
	private String stackTraceOf(Throwable e) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		PrintStream ps = new PrintStream(baos, true);
		// The stream was made with autoflush, and baos.toString turns the bytes into text with the
		// platform's default charset.
		e.printStackTrace(ps);
		return baos.toString();
	}
	//*****************************提供到外部的接口方法*********************************
	public void appendErrInfo(String anErrInfo,boolean append) { //append: true 追加到末尾，false: 添加到开头
		if (append) {
			// Changes only the text; getMessage still puts the type label from prefix() in front.
			errInfo += anErrInfo;
		}else {
			errInfo = anErrInfo + errInfo;
		}
	}
	
	static Class sqlExceptionClass;
	static Class classForName(String name){
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			// A missing class is rethrown as an Error, so the constructor never has to handle a
			// checked exception from this lookup.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	
	/**
	 * 返回异常的信息部分，前缀+描述信息。
	 * 二次封装异常时，以最后一关的异常的信息为本次异常的信息
	 */
	public String getMessage() {
		return prefix() + errInfo; 
	}
	/**
	 * 源异常即引起抛出异常的根源。
	 */
	public Throwable getOriginException() {
		return originException; 
	}
	public int getType() {
		return type;
	}
	/**
	 * 显示源异常的堆栈信息
	 */
	public String origin2StackTrace() {
		return originStackTrace;
	}
	public void setErrInfo(String s) {
		errInfo = s;
	}

	/**
	 * 显示异常的堆栈信息：源异常不是自身时，先输出toString()及说明，再附上origin2StackTrace()
	 */
	public String this2MyStackTrace() {
		String msg = "";
		if (this != originException) {
			// Wrapped exceptions get their own toString line before the root trace; for an
			// unwrapped one, only the captured trace is returned.
			msg = toString() + "\r\n" + "当前异常的源异常(根异常)详细信息为：\r\n"; 
		}
		msg += origin2StackTrace();
		return msg;
	}
	/**
	 * 显示异常对象自身的堆栈信息
	 */
	public String this2StackTrace() {
		return stackTraceOf(this);
	}
	
	/**
	 *字符串格式：异常类型的完整类名+": "+getMessage()
	 */
	public String toString() {
		return getClass().getName() + ": " + getMessage(); 
	}
}
