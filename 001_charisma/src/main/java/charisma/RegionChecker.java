/*
 * Refuses to delete a region while users are still assigned to it or to any region below it.
 * checkRegion returns normally when deletion may go ahead and throws code 7 otherwise.
 */
package charisma;

import charisma.sys.bean.AppSession;
import charisma.sys.bean.BusiBase;
import charisma.sys.db.DBOpUtil;
import charisma.sys.exception.CharismaException;

import java.util.ArrayList;
import java.util.List;

/**
 * 检查区域能否删除: 区域及其下级区域中仍有用户时不能删除.
 */
public class RegionChecker extends BusiBase {

	public RegionChecker(AppSession appSession) {
		super(appSession);
	}

	public void checkRegion(String regionID) throws CharismaException {
		if (regionID == null || regionID.length() == 0)
			throw new CharismaException(7, "删除区域时，必须提供区域标识!");
		DBOpUtil dbop = newDBOpUtil("sysmng");
		List params = new ArrayList();
		// This is a prefix match, so region "01" also counts users whose REGION is "0101" or
		// "0102".
		params.add(regionID + "%");
		List[] rs = dbop.executeQuery("SELECT COUNT(*) FROM ST_SYSUSER WHERE REGION LIKE ?", params);
		long users = ((Number) rs[0].get(0)).longValue();
		if (users > 0)
			throw new CharismaException(7, "区域" + regionID + "下还有" + users + "个用户，不能删除!");
	}
}
