/*
 * Passes both construction forms straight to CharismaException. Because unwrapping compares
 * runtime classes, a MyAppException hands over its root cause only to another MyAppException that
 * wraps it.
 */
package charisma.sys.exception;

import java.io.Serializable;

public class MyAppException extends CharismaException implements Serializable{
	
	public MyAppException(int reasonType,String anErrInfo) {
		super(reasonType,anErrInfo); 
	}
	public MyAppException(int reasonType,String anErrInfo,Throwable reason) {
		super(reasonType,anErrInfo,reason);
	}
}
