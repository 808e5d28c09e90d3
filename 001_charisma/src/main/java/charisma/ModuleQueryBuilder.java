/*
 * Builds SQL that selects distinct ST_MODULE columns for non-hidden modules, ordered by category
 * and display number. Modules without rights control match user '0' rows. Rights-controlled
 * modules must match the user's mask by subsystem and permission, and that user ID binds to the
 * single "?".
 */
package charisma;

import charisma.sys.exception.CharismaException;
import charisma.sys.util.SysAppUtil;
import charisma.sysmng.catmod.tblbean.ST_MODULE;

public class ModuleQueryBuilder {
	private static String buildQuery() throws CharismaException {
		ST_MODULE obj = new ST_MODULE();
		String[] props = obj.propNames();

		StringBuffer sb = new StringBuffer();

		sb.append("SELECT DISTINCT ");

		for (int i = 0; i < props.length; i++) {
			sb.append(i == 0 ? "" : ", ").append("A.").append(props[i]);
		}

		sb.append(" FROM ST_MODULE A,ST_RIGHTMASK B WHERE ");

		//没有console子系统时，排除console子系统的模块
		if (!SysAppUtil.hasConsole()) {
			sb.append(" A.SUBSYS<>'").append("console").append("' AND ");
		}

		sb.append("(A.ISSETRIGHT=0 AND A.ISHIDE=0 AND B.USERID='0' ");

		//权限设置模块
		sb.append("OR A.ISSETRIGHT=1 AND A.ISHIDE=0 AND B.USERID=? AND A.SUBSYS=B.SUBSYS AND A.PERMISSIONID=B.PERMISSIONID)");

		sb.append(" ORDER BY A.CATID ASC,A.DISPNO ASC");

		return sb.toString();
	}

}
