/*
 * Wrappers around CryptHelper for the argument-list call shape. encrypt and decrypt take the first
 * argument's string form as the text, and a second argument's string form as the key when one is
 * given. With no key, CryptHelper's one-argument form is used. A null text yields an empty string
 * from encrypt and decrypt but null from md5Encrypt, and an empty argument list raises PARAM_ERR.
 */
package charisma.sys.exp.func;

import charisma.sys.bean.AppSession;
import charisma.sys.common.CryptHelper;
import charisma.sys.exception.CharismaException;

import java.util.List;

public class CryptFunc {

	public String decrypt(List params,AppSession aSession) throws CharismaException {
		if (params.size() == 0) throw new CharismaException(CharismaException.PARAM_ERR,"函数decrypt必须提供待解密的字符串参数!");
		Object obj = params.get(0);
		if (obj == null) return "";
		String objStr = String.valueOf(obj);
		if (params.size() > 1) {
			return CryptHelper.decrypt(objStr,String.valueOf(params.get(1)));
		}else {
			return CryptHelper.decrypt(objStr);
		}
	}

	public String encrypt(List params,AppSession aSession) throws CharismaException {
		if (params.size() == 0) throw new CharismaException(CharismaException.PARAM_ERR,"函数encrypt必须提供待加密的字符串参数!");
		Object obj = params.get(0);
		if (obj == null)  return "";
		String objStr = String.valueOf(obj);
		if (params.size() > 1) {
			return CryptHelper.encrypt(objStr,String.valueOf(params.get(1)));
		}else {
			return CryptHelper.encrypt(objStr);
		}
	}
	
	public String md5Encrypt(List params,AppSession aSession) throws CharismaException {
		if (params.size() == 0) throw new CharismaException(CharismaException.PARAM_ERR,"函数md5Encrypt必须提供待加密的字符串参数!");
		Object obj = params.get(0);
		if (obj == null)  return null;
		return CryptHelper.md5(String.valueOf(obj));
	}
}
