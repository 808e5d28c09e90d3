/*
 * Resolves database connection parameters (ST_DBRES) for a subsystem. "sysmng", and any subsystem
 * with the same DBRESID, reads them from the sysdb.config properties file under the application
 * home. Other subsystems read a row of the ST_DBRES table, which may be the test resource.
 * Passwords are kept encrypted and decrypted on load. On the first load with CONFIG.ISINIT=1 the
 * plain password is read, and the file is then rewritten with the password encrypted and the flag
 * cleared. checkDBRes validates every object before it is returned, inserted or updated.
 */
package charisma.sysmng.sysres.model;

import charisma.sys.bean.AppSession;
import charisma.sys.bean.BusiBase;
import charisma.sys.common.CryptHelper;
import charisma.sys.common.Properties;
import charisma.sys.db.DBOpUtil;
import charisma.sys.exception.CharismaException;
import charisma.sys.util.SysAppUtil;
import charisma.sysmng.sysres.tblbean.ST_DBRES;
import charisma.sysmng.sysres.tblbean.ST_SUBSYS;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/**
 * 为进行数据库参数操作的业务逻辑类提供服务的类!
 */

public class DBResManager extends BusiBase {

	public DBResManager() {
		super();
	}

	public DBResManager(AppSession appSession) {
		super(appSession);
	}

	/**
	 * 加载系统数据库参数
	 */
	private ST_DBRES loadSysDbRes() throws CharismaException {
		// The file is read fresh on each call. A missing file or a read failure becomes a
		// CharismaException, and DB.DBTYPE and DB.CONNTYPE are mandatory.
		ST_DBRES stDbRes = new ST_DBRES();
		String fileName = getConfigFilePath();
		FileInputStream cfgstream = null;
		try {
			cfgstream = new FileInputStream(fileName);
		} catch (FileNotFoundException ex) {
			throw new CharismaException(6,
					"系统数据库参数配置文件!" + fileName + "没有找到!", ex);
		}
		Properties cfgproperties = new Properties();
		try {
			cfgproperties.load(cfgstream);
			cfgstream.close();
		} catch (IOException ex) {
			throw new CharismaException(6,
					"加载配置文件" + fileName + "时出错！" + ex);
		}
		stDbRes.DBRESID = cfgproperties.getProperty("DB.DBRESID");
		stDbRes.DBRESDESC = "系统数据库";
		String sEnc = null;
		// -------------------------------------
		// 判断并设置DBTYPE属性
		// -------------------------------------
		sEnc = cfgproperties.getProperty("DB.DBTYPE");
		if (sEnc == null) {
			throw new CharismaException(7,
					"应用配置文件：" + fileName + "中必须设定DB.DBTYPE属性!");
		}
		// The value is trimmed before parsing, so " 1 " gives 1; text that is not a number makes
		// Integer.valueOf throw NumberFormatException.
		stDbRes.DBTYPE = Integer.valueOf(sEnc.trim());
		// -------------------------------------

		// -------------------------------------
		// 设置字符编码
		// -------------------------------------
		stDbRes.READENC = cfgproperties.getProperty("DB.READENC");
		if (stDbRes.READENC != null) {
			stDbRes.READENC = stDbRes.READENC.trim();
		}
		stDbRes.WRITEENC = cfgproperties.getProperty("DB.WRITEENC");
		if (stDbRes.WRITEENC != null) {
			stDbRes.WRITEENC = stDbRes.WRITEENC.trim();
		}

		// -------------------------------------
		// 判断并设置CONNTYPE属性
		// -------------------------------------
		sEnc = cfgproperties.getProperty("DB.CONNTYPE");
		if (sEnc == null) {
			throw new CharismaException(7,
					"应用配置文件：" + fileName + "中必须设定DB.CONNTYPE属性!");
		}
		sEnc = sEnc.trim();
		// Only "1" or "2" after trimming is accepted; "1" requires DB.DRIVER and "2" requires
		// DB.DATASOURCE.JNDI, which checkDBRes enforces below.
		if (sEnc.equals(String.valueOf(1))) {
			stDbRes.CONNTYPE = new Integer(1);
		} else if (sEnc.equals(String.valueOf(2))) {
			stDbRes.CONNTYPE = new Integer(2);
		} else {

			throw new CharismaException(7,
					"应用配置文件：" + fileName + "中DB.CONNTYPE属性值不合法!");
		}

		// -------------------------------------
		// 应用服务器相关属性
		// -------------------------------------
		stDbRes.FACTORY = cfgproperties.getProperty("Context.INITIAL_CONTEXT_FACTORY");
		stDbRes.PROVIDER = cfgproperties.getProperty("Context.PROVIDER_URL");
		if (stDbRes.FACTORY != null) {
			stDbRes.FACTORY = stDbRes.FACTORY.trim();
		}
		if (stDbRes.PROVIDER != null) {
			stDbRes.PROVIDER = stDbRes.PROVIDER.trim();
		}

		stDbRes.URLPKGS = cfgproperties.getProperty("Context.URL_PKG_PREFIXES");
		if (stDbRes.URLPKGS != null) {
			stDbRes.URLPKGS = stDbRes.URLPKGS.trim();
		}
		// JNDI属性设置
		stDbRes.JNDIOPTIONS = cfgproperties.getProperty("JNDIOPTIONS");
		if (stDbRes.JNDIOPTIONS != null) {
			stDbRes.JNDIOPTIONS = stDbRes.JNDIOPTIONS.trim();
		}
		// -------------------------------------

		// -------------------------------------
		// DataSource相关属性
		// -------------------------------------
		stDbRes.DSJNDI = cfgproperties.getProperty("DB.DATASOURCE.JNDI");
		if (stDbRes.DSJNDI != null) {
			stDbRes.DSJNDI = stDbRes.DSJNDI.trim();
		}

		// -------------------------------------
		// DriverManager相关属性
		// -------------------------------------
		stDbRes.DRIVER = cfgproperties.getProperty("DB.DRIVER");
		if (stDbRes.DRIVER != null) {
			stDbRes.DRIVER = stDbRes.DRIVER.trim();
		}
		stDbRes.DBURL = cfgproperties.getProperty("DB.URL");
		if (stDbRes.DBURL != null) {
			stDbRes.DBURL = stDbRes.DBURL.trim();
		}
		stDbRes.DBUSER = cfgproperties.getProperty("DB.USER");
		if (stDbRes.DBUSER != null) {
			stDbRes.DBUSER = stDbRes.DBUSER.trim();
		}
		stDbRes.PASSWD = cfgproperties.getProperty("DB.PASSWORD");
		if (stDbRes.PASSWD != null) {
			stDbRes.PASSWD = stDbRes.PASSWD.trim();
		}

		// 数据库连接侦听器类名
		stDbRes.CONNLISTENER = cfgproperties.getProperty("DB.PWDHANDLER");
		if (stDbRes.CONNLISTENER != null) {
			stDbRes.CONNLISTENER = stDbRes.CONNLISTENER.trim();
		}

		// 系统初始化标志
		sEnc = cfgproperties.getProperty("CONFIG.ISINIT");
		// When CONFIG.ISINIT is absent or not "1", the file's password is taken as encrypted and
		// is decrypted unless it is blank. When it is "1", the password is kept as plain text.
		if (sEnc == null || !sEnc.trim().equals("1")) {
			if (stDbRes.PASSWD != null && stDbRes.PASSWD.trim().length() > 0) {
				stDbRes.PASSWD = CryptHelper.decrypt(stDbRes.PASSWD);
			}
		} else {
			stDbRes.PASSWD = stDbRes.PASSWD;
		}

		// -------------------------------------
		// 检查合法性
		// -------------------------------------
		checkDBRes(stDbRes);

		// 在第一次配置时，需要将密码加密，同时不再处于配置状态
		if (sEnc != null && sEnc.trim().equals("1")) {
			updateConfigFile(stDbRes);
		}
		return stDbRes;
	}

	/**
	 * 更新配置文件中的配置参数
	 */
	private void updateConfigFile(ST_DBRES stDbRes) throws CharismaException {
		String fileName = getConfigFilePath();
		RandomAccessFile cfgstream = null;
		try {
			// The whole file is read into memory line by line before it is deleted and written
			// again.
			cfgstream = new RandomAccessFile(fileName, "r");
		} catch (FileNotFoundException ex) {
			throw new CharismaException(6,
					"系统数据库参数配置文件!" + fileName + "没有找到!", ex);
		}
		List lst = new ArrayList();
		String szTemp = null;
		try {
			szTemp = cfgstream.readLine();
		} catch (IOException ex) {
			throw new CharismaException(6, "", ex);
		}
		while (szTemp != null) {
			// Matching is done on the start of the trimmed line; only the password and init-flag
			// lines are replaced, and every other line is copied as it is.
			if (szTemp.trim().startsWith("DB.PASSWORD")) {
				szTemp = "DB.PASSWORD=" + CryptHelper.encrypt(stDbRes.PASSWD);
			} else if (szTemp.trim().startsWith("CONFIG.ISINIT")) {
				szTemp = "CONFIG.ISINIT=0";
			}
			// Every line is written back with a CRLF ending, whatever ending it had before.
			lst.add(szTemp + "\r\n");
			try {
				szTemp = cfgstream.readLine();
			} catch (IOException ex) {
				throw new CharismaException(6, "", ex);
			}
		}

		try {
			cfgstream.close();
			File file = new File(fileName);
			file.delete();
			FileOutputStream fos;
			fos = new FileOutputStream(fileName);
			for (int i = 0; i < lst.size(); i++) {
				fos.write(((String) lst.get(i)).getBytes());
			}
			fos.close();
		} catch (IOException ex) {
			throw new CharismaException(6, "", ex);
		}

	}

	/**
	 * 加载子系统数据库参数
	 */
	private ST_DBRES loadSubSysDbRes(String subsys) throws CharismaException {
		DBOpUtil du = null;
		// The subsystem lookups share this manager's transaction environment.
		SubSysResManager sm = new SubSysResManager(getAppSession());
		sm.setTranEnv(this.tranEnv);
		ST_SUBSYS subs = sm.getSubSysObj(subsys);
		ST_SUBSYS oneSubs = sm.getSubSysObj("sysmng");
		if (subs == null) {
			throw new CharismaException(10,
					"系统中没有找到标识为:" + subsys + "的子系统!");
		}
		if (oneSubs == null) {
			throw new CharismaException(10, "系统中没有找到标识为:sysmng"
					+ "的子系统!");
		}
		// A subsystem that uses the same connection resource as "sysmng" gets the file-based
		// parameters rather than a table row.
		if (subs.DBRESID.equals(oneSubs.DBRESID)) {// 子系统采用系统数据库
			return loadSysDbRes();
		}
		du = newDBOpUtil("sysmng");
		ST_DBRES stOneDb = new ST_DBRES();
		String dbresid = subs.DBRESID;
		// The test resource is used only when TESTDBRESID is non-blank and SysAppUtil.getVerType()
		// is not '1'.
		if (subs.TESTDBRESID != null && subs.TESTDBRESID.trim().length() > 0
				&& SysAppUtil.getVerType() != '1') {// 若不是发布版，则采用测试数据库
			dbresid = subs.TESTDBRESID;
		}
		stOneDb.DBRESID = dbresid;
		// selectOne replaces the probe object. If no row exists, checkDBRes receives null and
		// throws its empty-resource exception.
		stOneDb = (ST_DBRES) du.selectOne(stOneDb);
		checkDBRes(stOneDb);
		// Table rows store the password encrypted, and it is decrypted here for the caller.
		if (stOneDb.PASSWD != null) {
			stOneDb.PASSWD = CryptHelper.decrypt(stOneDb.PASSWD);
		}
		return stOneDb;
	}

	/**
	 * 获取配置文件的路径
	 */
	private String getConfigFilePath() throws CharismaException {
		// On Windows this gives home + "\config\sysdb.config"; on other systems it gives home +
		// "/config/sysdb.config".
		return SysAppUtil.getCharismaHomePath()
				+ (File.separator.equals("\\") ? "\\config\\sysdb.config" : "/config/sysdb.config");
	}

	/**
	 * 检查参数合法性
	 */
	private void checkDBRes(ST_DBRES stDbRes) throws CharismaException {
		// Validation rules: the object must be non-null, DBRESID must pass SysAppUtil.validID,
		// CONNTYPE 1 needs a non-empty DRIVER, CONNTYPE 2 needs a non-empty DSJNDI, and any other
		// CONNTYPE is rejected.
		if (stDbRes == null) {
			throw new CharismaException(7, "给定连接参数资源对象为空!");
		} else {
			// 检查标识合法性
			if (!SysAppUtil.validID(stDbRes.DBRESID)) {
				throw new CharismaException(7, "数据库连接参数资源标识只能由字母、数字及下划线组成！");
			}
		}
		if (stDbRes.CONNTYPE == null || stDbRes.CONNTYPE.equals("")) {
			throw new CharismaException(7, "连接类型设置不能为空！");
		} else if (stDbRes.CONNTYPE.intValue() == 1) {
			if (stDbRes.DRIVER == null || stDbRes.DRIVER.equals("")) {
				throw new CharismaException(7, "采用DriverManager连接，必须给定数据库驱动名称!");
			}
		} else if (stDbRes.CONNTYPE.intValue() == 2) {
			if (stDbRes.DSJNDI == null || stDbRes.DSJNDI.equals("")) {
				throw new CharismaException(7, "采用DataSource连接，必须给定DataSource的JNDI!");
			}
		} else {
			throw new CharismaException(7, "给定的连接类型错!");
		}
	}

	/**
	 * 获取制定子系统数据库连接参数对象
	 */
	public ST_DBRES getDBRes(String subsys) throws CharismaException {
		// Only the exact string "sysmng" reads the file directly; every other subsystem goes
		// through the ST_SUBSYS lookup.
		if (subsys.equals("sysmng")) {// 获取系统的数据库参数
			return loadSysDbRes();
		}
		return loadSubSysDbRes(subsys);
	}

	/**
	 * 增加数据库连接参数
	 */
	public int insertDBRes(ST_DBRES stDBRes) throws CharismaException {
		checkDBRes(stDBRes);
		// A blank password is stored as null, and a non-blank one is encrypted in the caller's
		// object before the insert.
		if (stDBRes.PASSWD != null && stDBRes.PASSWD.trim().length() == 0) {
			stDBRes.PASSWD = null;
		}
		if (stDBRes.PASSWD != null) {
			stDBRes.PASSWD = CryptHelper.encrypt(stDBRes.PASSWD);
		}
		DBOpUtil du = newDBOpUtil("sysmng");
		return du.insert(stDBRes);
	}

	/**
	 * 更新数据库连接参数
	 */
	public int updateDBRes(ST_DBRES oldObj, ST_DBRES newObj, String strFilter) throws CharismaException {
		DBOpUtil du = newDBOpUtil("sysmng");
		// getNewObj builds the resulting object from oldObj, newObj and strFilter, and that object
		// is validated before anything is written.
		ST_DBRES stDbRes = (ST_DBRES) du.getNewObj(oldObj, newObj, strFilter);
		checkDBRes(stDbRes);
		// The check is a substring search on strFilter. When it matches, oldObj's password is set
		// to null if blank and otherwise encrypted before updateOne is called.
		if (strFilter.indexOf("PASSWD") > -1) {
			if (oldObj.PASSWD != null && oldObj.PASSWD.trim().length() == 0) {
				oldObj.PASSWD = null;
			}
			if (oldObj.PASSWD != null) {
				oldObj.PASSWD = CryptHelper.encrypt(oldObj.PASSWD);
			}
		}
		return du.updateOne(oldObj, newObj, strFilter);
	}
}
