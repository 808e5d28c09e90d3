/*
 * Returns the integer database type code that DBMng reports for a subsystem, passed as the string
 * form of the first argument; with no argument it raises SYS_DATA_ERR.
 */
package charisma.sys.exp.func;

import charisma.sys.bean.AppSession;
import charisma.sys.db.DBMng;
import charisma.sys.exception.CharismaException;

import java.util.List;

public class DBMetaFunc {

	public int dbType(List params,AppSession aSession) throws CharismaException {
		if (params.size() == 0) throw new CharismaException(CharismaException.SYS_DATA_ERR,"函数dbType必须提供参数subSys!");
		String subSys = String.valueOf(params.get(0));
		return DBMng.getDbType(subSys);
	}
}
