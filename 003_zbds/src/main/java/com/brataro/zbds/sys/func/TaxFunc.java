/*
 * Supplies a rate-type function that ignores its parameter list and session and always returns
 * "1".
 */
package com.brataro.zbds.sys.func;

import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;

import java.util.List;

public class TaxFunc {
	
	private static final String SUBSYS_KT = "kt2006";

	public TaxFunc() {
	}
	
	/**
	 * 获取当前汇率类型，固定返回"1"<br>
	 */
	public String curHslx(List paramList, AppSession appSession) throws CharismaException {
		
		return "1";
		
	}
	
}
