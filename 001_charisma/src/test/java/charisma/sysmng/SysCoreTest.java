package charisma.sysmng;

import static org.junit.Assert.*;

import charisma.sys.bean.AppSession;
import charisma.sys.db.DBOpUtil;
import charisma.sys.exception.CharismaException;
import charisma.sys.util.ParamUtil;
import charisma.sysmng.sysres.model.SysParamManager;
import charisma.sysmng.sysres.tblbean.ST_SYSPARAM;
import charisma.sysmng.sysuser.model.SysUserManager;
import charisma.sysmng.sysuser.tblbean.ST_SYSUSER;

import java.util.Arrays;

import org.junit.Test;

/** System parameters from param.config and ST_SYSPARAM, and the seeded system user. */
public class SysCoreTest {

	@Test
	public void parametersComeFromTheConfigFileAndTheDatabase() throws Exception {
		assertEquals("Charisma", ParamUtil.getConfigParamValue("companyName"));
		DBOpUtil op = new DBOpUtil(null, "sysmng", new AppSession("admin"));
		op.executeUpdate("DELETE FROM ST_SYSPARAM WHERE SUBSYS IN (?,?) AND PARAMNAME IN (?,?)", Arrays.asList("partest", "sysmng", "rows", "companyName"));
		ST_SYSPARAM p = new ST_SYSPARAM();
		p.SUBSYS = "partest";
		p.PARAMNAME = "rows";
		p.PARAMVALUE = "25";
		p.ISCACHE = new Integer(1);
		op.insert(p);
		// sysmng: the config file wins over a database row of the same name
		p.SUBSYS = "sysmng";
		p.PARAMNAME = "companyName";
		p.PARAMVALUE = "FromDb";
		op.insert(p);
		try {
			assertEquals("25", ParamUtil.getParamValue("partest", "rows"));
			assertEquals("Charisma", ParamUtil.getParamValue("sysmng", "companyName"));
			assertEquals("Charisma", new SysParamManager(new AppSession("admin")).getSysParam("sysmng", "companyName").PARAMVALUE);
			try {
				ParamUtil.getParamValue("partest", "noSuchParam");
				fail("a missing parameter must be refused");
			} catch (CharismaException e) {
				assertTrue(e.getMessage(), String.valueOf(e.getMessage()).indexOf("noSuchParam") >= 0);
			}
		} finally {
			op.executeUpdate("DELETE FROM ST_SYSPARAM WHERE SUBSYS IN (?,?) AND PARAMNAME IN (?,?)", Arrays.asList("partest", "sysmng", "rows", "companyName"));
		}
	}

	@Test
	public void seededAdministratorIsFoundAndChecked() throws Exception {
		SysUserManager users = new SysUserManager(new AppSession("admin"));
		ST_SYSUSER admin = users.getSysUser("admin");
		assertNotNull(admin);
		assertEquals("00", admin.REGION);
		assertNull(users.getSysUser("nobody"));
		assertTrue(users.isValidUser("admin", "admin123", "127.0.0.1"));
		assertFalse(users.isValidUser("admin", "wrong", "127.0.0.1"));
	}
}
