/*
 * Reads remote-interface records (ST_EJBINFO) from the "sysmng" database, either every row or a
 * single row matched by its REMOTE value. Each lookup turns off the SQL log handling on its own
 * DBOpUtil.
 */
package charisma.sysmng.sysres.model;

import charisma.sys.bean.AppSession;
import charisma.sys.bean.BusiBase;
import charisma.sys.db.DBOpUtil;
import charisma.sys.exception.CharismaException;
import charisma.sysmng.sysres.tblbean.ST_EJBINFO;

import java.util.List;

public class EJBInfoManager extends BusiBase {

	public EJBInfoManager() {
		super();
	}

	public EJBInfoManager(AppSession appSession) {
		super(appSession);
	}

	/**
	 * 获取所有的远程接口
	 */
	public List getAllEJBInfo() throws CharismaException {
		DBOpUtil dbOpUtil = newDBOpUtil("sysmng");
		dbOpUtil.setNoDealSQLLog(true);
		// With no filter columns and no ordering, every row is returned in whatever order the
		// database gives.
		return dbOpUtil.select(new ST_EJBINFO(), null, null);
	}

	/**
	 * 获取指定远程接口信息
	 */
	public ST_EJBINFO getEJBInfo(String remote) throws CharismaException {
		ST_EJBINFO stEjbinfo = new ST_EJBINFO();
		stEjbinfo.REMOTE = remote;
		DBOpUtil dbOpUtil = newDBOpUtil("sysmng");
		dbOpUtil.setNoDealSQLLog(true);
		// Only REMOTE is set on the probe, so the match is on that field.
		return (ST_EJBINFO) dbOpUtil.selectOne(stEjbinfo);
	}
}
