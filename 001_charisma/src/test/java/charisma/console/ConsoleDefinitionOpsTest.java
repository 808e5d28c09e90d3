package charisma.console;

import static org.junit.Assert.*;
import static org.mockito.Mockito.when;

import charisma.DataInserter;
import charisma.DataUpdater;
import charisma.InsertOperationInfo;
import charisma.TableBeanBinder;
import charisma.UpdateStatement;
import charisma.report.tblbean.ST_REPUNITFUNC;
import charisma.sys.common.CryptHelper;
import charisma.sys.exception.CharismaException;
import charisma.sysmng.sysres.model.DBResManager;
import charisma.test.WebMocks;
import charisma.web.dbop.data.InsertInfo;
import charisma.web.dbop.data.UpdateInfo;
import charisma.web.dbop.util.InsertInfoProvider;
import charisma.web.dbop.util.UpdateInfoProvider;
import charisma.web.report.util.RepInfoProvider;

import java.util.List;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;

/**
 * The console's database connections, sequences and the insert and update definitions' own
 * operations. Adds and changes go through their definitions in dbop.sql (the rows InsertHandler and
 * UpdateHandler build for them, which read the licence first, handed to DataInserter and
 * DataUpdater with the definition's model method); deletes through the actions of the list rows.
 */
public class ConsoleDefinitionOpsTest extends ConsoleFixture {

	/** A form posted with the given name/value pairs. */
	private static WebMocks form(String[] pairs) throws Exception {
		WebMocks web = new WebMocks();
		when(web.request.getAttributeNames()).thenAnswer(i -> new Vector(web.attributes.keySet()).elements());
		for (int i = 0; i < pairs.length; i += 2)
			web.param(pairs[i], pairs[i + 1]);
		return web;
	}

	/** Behind the licence check: the insert definition's row of the form, written as DataInserter writes it. */
	private static int insert(String insertID, String[] pairs) throws Exception {
		WebMocks web = form(pairs);
		InsertInfo info = new InsertInfoProvider(web.request, admin).getInsertInfo("console", insertID);
		InsertOperationInfo op = new InsertOperationInfo();
		op.setInsType(info.getInsRes().INSTYPE.intValue());
		op.setSubSys(info.getSubSys());
		op.setTblName(info.getTblName());
		op.setInsDataObj(TableBeanBinder.bindRequest(web.request, info.getInsRes().RESOBJ, "col_"));
		op.setUseUserBusi(info.isUseUserBusiMethod());
		op.setBusiClass(info.getInsRes().BUSICLASS);
		op.setBusiClassType(info.getInsRes().BUSICLASSTYPE.intValue());
		op.setBusiMethod(info.getInsRes().BUSIMETHOD);
		return new DataInserter(admin).execute(op);
	}

	/** Behind the licence check: the update definition's change of the posted columns, as DataUpdater runs it. */
	private static int update(String updateID, String changed, String[] pairs) throws Exception {
		WebMocks web = form(pairs);
		UpdateInfo info = new UpdateInfoProvider(web.request, admin).getUpdateInfo("console", updateID);
		UpdateStatement upd = new UpdateStatement();
		upd.setUpdType(info.getUpdRes().UPDTYPE.intValue());
		upd.setSubSys(info.getSubSys());
		upd.setCheckResult(true);
		upd.setUpdDataObj(TableBeanBinder.bindRequest(web.request, info.getUpdRes().RESOBJ, "col_"));
		upd.setOrigBean(TableBeanBinder.bindRequest(web.request, info.getUpdRes().RESOBJ, "orig_"));
		upd.setUpdColStr(changed);
		upd.setUseUserBusi(info.isUseUserBusiMethod());
		upd.setBusiClass(info.getUpdRes().BUSICLASS);
		upd.setBusiClassType(info.getUpdRes().BUSICLASSTYPE.intValue());
		upd.setBusiMethod(info.getUpdRes().BUSIMETHOD);
		return new DataUpdater(admin).execute(upd);
	}

	/** Runs the action of a list row's function, its |*| filled with the row's values. */
	private static String followRow(int repID, String funcID, String[] values) throws Exception {
		List funcs = new RepInfoProvider(new WebMocks().request, admin).getRepInfo("console", repID).getRepUnitFuncList();
		for (int i = 0; i < funcs.size(); i++) {
			ST_REPUNITFUNC func = (ST_REPUNITFUNC) funcs.get(i);
			if (!func.FUNCID.equals(funcID))
				continue;
			String url = func.FUNCURL;
			for (int v = 0; v < values.length; v++)
				url = url.replaceFirst("\\|\\*\\|", values[v]);
			String[] query = url.substring(url.indexOf('?') + 1).split("[&=]");
			return form(query).perform(url.substring(7, url.indexOf(".do")), admin).getActMessage();
		}
		fail("no row function " + funcID + " on console." + repID);
		return null;
	}

	@After
	public void dropConnections() throws Exception {
		sql("DELETE FROM ST_DBRES WHERE DBRESID LIKE 'ct13%'", new Object[0]);
		sql("DELETE FROM ST_SUBSYS WHERE SUBSYS='ct13db'", new Object[0]);
	}

	@Test
	public void connectionIsStoredWithItsPasswordEncryptedAndReadThroughASubsystem() throws Exception {
		String[] conn = { "col_DBRESID", "ct13a", "col_DBRESDESC", "订单库", "col_DBTYPE", "4", "col_CONNTYPE", "1",
				"col_DRIVER", "org.mariadb.jdbc.Driver", "col_DBURL", "jdbc:mariadb://localhost:3306/orders", "col_DBUSER", "rep",
				"col_PASSWD", "s3cret" };
		assertEquals(1, insert("dbRes", conn));
		conn[1] = "ct13 b";
		try {
			insert("dbRes", conn);
			fail("an ID with a blank");
		} catch (CharismaException e) {
			assertTrue(e.getMessage(), e.getMessage().endsWith("数据库连接参数资源标识只能由字母、数字及下划线组成！"));
		}
		String stored = one("SELECT PASSWD FROM ST_DBRES WHERE DBRESID='ct13a'", new Object[0]);
		assertFalse(stored.equals("s3cret"));
		assertEquals("s3cret", CryptHelper.decrypt(stored));

		assertEquals(1, update("dbRes", "DBURL,PASSWD", new String[] { "orig_DBRESID", "ct13a", "col_DBRESID", "ct13a",
				"col_DBURL", "jdbc:mariadb://localhost:3306/orders2", "col_PASSWD", "n3w" }));
		sql("INSERT INTO ST_SUBSYS (SUBSYS, SYSDESC, DBRESID) VALUES ('ct13db','订单','ct13a')", new Object[0]);
		assertEquals("jdbc:mariadb://localhost:3306/orders2|n3w|4", new DBResManager(admin).getDBRes("ct13db").DBURL + "|"
				+ new DBResManager(admin).getDBRes("ct13db").PASSWD + "|" + new DBResManager(admin).getDBRes("ct13db").DBTYPE);
	}

	@Test
	public void sequenceRowDeletesTheSequenceWithItsSubSequences() throws Exception {
		sql("INSERT INTO ST_SEQUENCE (SUBSYS, SEQID, CURVAL, STEPLEN) VALUES (?,'orderNo',5,1),(?,'itemNo',7,1)", new Object[] { SUB, SUB });
		sql("INSERT INTO ST_SUBSEQ (SUBSYS, SEQID, SUBSEQID, CURVAL) VALUES (?,'orderNo','N',3),(?,'orderNo','S',4),(?,'itemNo','N',1)",
				new Object[] { SUB, SUB, SUB });
		assertEquals("序列ct13.orderNo：1条记录已删除！", followRow(201, "deleteSequence", new String[] { SUB, "orderNo" }));
		assertEquals("[itemNo|7, itemNo|N]", rows("SELECT SEQID, CURVAL FROM ST_SEQUENCE WHERE SUBSYS=? UNION ALL"
				+ " SELECT SEQID, SUBSEQID FROM ST_SUBSEQ WHERE SUBSYS=?", new Object[] { SUB, SUB }).toString());
	}

	/** The parts of a definition of subsystem ct13 in the tables of its kind. */
	private static String parts(String kind) throws Exception {
		return rows("SELECT 'dt', COUNT(*) FROM ST_" + kind + "DT WHERE SUBSYS=? UNION ALL SELECT 'page', COUNT(*) FROM ST_" + kind
				+ "TABPAGE WHERE SUBSYS=? UNION ALL SELECT 'func', COUNT(*) FROM ST_" + kind + "FUNC WHERE SUBSYS=? UNION ALL"
				+ " SELECT 'perm', COUNT(*) FROM ST_PERMISSION WHERE SUBSYS=?", new Object[] { SUB, SUB, SUB, SUB }).toString();
	}

	@Test
	public void insertDefinitionGetsItsPermissionDataTableAndTabPageThenGoesWithThem() throws Exception {
		sql("INSERT INTO ST_INSRES (SUBSYS, INSERTID, INSTYPE, RESDESC, RESOBJ, ISACTRL, ISSYSFMENU) VALUES (?,'insOrder',1,'订单','CT13_ORDER',0,1)",
				new Object[] { SUB });
		sql("INSERT INTO ST_INSFUNC (SUBSYS, INSERTID, FUNCID, DISPNAME, DISPPOS, FUNCTYPE) VALUES (?,'insOrder','help','帮助',1,1)", new Object[] { SUB });
		try {
			update("updInsRes", "RESDESC", new String[] { "orig_SUBSYS", SUB, "orig_INSERTID", "insOrder", "col_INSERTID", "ins order" });
			fail("an ID with a blank");
		} catch (CharismaException e) {
			assertTrue(e.getMessage(), e.getMessage().endsWith("只能由字母、数字及下划线组成！"));
		}
		assertEquals(1, update("updInsRes", "ISACTRL,RESDESC", new String[] { "orig_SUBSYS", SUB, "orig_INSERTID", "insOrder",
				"col_SUBSYS", SUB, "col_INSERTID", "insOrder", "col_ISACTRL", "1", "col_RESDESC", "新订单" }));
		assertEquals("新订单|2", one("SELECT p.PERMISSIONDESC, p.PERMISSIONTYPE FROM ST_INSRES r, ST_PERMISSION p WHERE r.SUBSYS=p.SUBSYS"
				+ " AND r.PERMISSIONID=p.PERMISSIONID AND r.SUBSYS=? AND r.INSERTID='insOrder'", new Object[] { SUB }));

		String[] key = { "col_SUBSYS", SUB, "col_INSERTID", "insOrder" };
		insert("insResDT", concat(key, new String[] { "col_DTTYPE", "1", "col_DTCONT", "<b>订单录入</b>" }));
		insert("insResTabPage", concat(key, new String[] { "col_PAGENO", "1", "col_PAGETITLE", "基本", "col_ARRAYFMT", "ORDERID,REGION" }));
		update("insResDT", "DTCONT", new String[] { "orig_SUBSYS", SUB, "orig_INSERTID", "insOrder", "orig_DTTYPE", "1", "col_DTCONT", "<b>订单</b>" });
		update("insResTabPage", "PAGETITLE", new String[] { "orig_SUBSYS", SUB, "orig_INSERTID", "insOrder", "orig_PAGENO", "1", "col_PAGETITLE", "概要" });
		new WebMocks().param("subSys", SUB).param("selTbls", "CT13_ORDER").perform("colInfoSelTbl", admin);
		InsertInfo form = new InsertInfoProvider(new WebMocks().request, admin).getInsertInfo(SUB, "insOrder");
		assertEquals("<b>订单</b>", form.getHdDTCont());
		assertEquals("概要", ((charisma.dbop.tblbean.insert.ST_INSTABPAGE) form.getInsTabPageList().get(0)).PAGETITLE);

		assertEquals("[dt|1, page|1, func|1, perm|1]", parts("INS"));
		assertEquals("新增资源ct13.insOrder：1条记录已删除！", followRow(16, "deleteInsRes", new String[] { SUB, "insOrder" }));
		assertEquals("[dt|0, page|0, func|0, perm|0]", parts("INS"));
		assertEquals(0, rows("SELECT INSERTID FROM ST_INSRES WHERE SUBSYS=?", new Object[] { SUB }).size());
	}

	@Test
	public void updateDefinitionGetsItsPermissionDataTableAndTabPageThenGoesWithThem() throws Exception {
		sql("INSERT INTO ST_UPDRES (SUBSYS, UPDATEID, UPDTYPE, RESDESC, RESOBJ, ISACTRL, ISCHKRST, ISSYSFMENU) VALUES (?,'updOrder',1,'订单','CT13_ORDER',0,1,1)",
				new Object[] { SUB });
		sql("INSERT INTO ST_UPDFUNC (SUBSYS, UPDATEID, FUNCID, DISPNAME, DISPPOS, FUNCTYPE) VALUES (?,'updOrder','help','帮助',1,1)", new Object[] { SUB });
		assertEquals(1, update("updUpdRes", "ISACTRL", new String[] { "orig_SUBSYS", SUB, "orig_UPDATEID", "updOrder",
				"col_SUBSYS", SUB, "col_UPDATEID", "updOrder", "col_ISACTRL", "1" }));
		assertEquals("订单|3", one("SELECT p.PERMISSIONDESC, p.PERMISSIONTYPE FROM ST_UPDRES r, ST_PERMISSION p WHERE r.SUBSYS=p.SUBSYS"
				+ " AND r.PERMISSIONID=p.PERMISSIONID AND r.SUBSYS=? AND r.UPDATEID='updOrder'", new Object[] { SUB }));

		String[] key = { "col_SUBSYS", SUB, "col_UPDATEID", "updOrder" };
		insert("updResDT", concat(key, new String[] { "col_DTTYPE", "3", "col_DTCONT", "<i>核对后保存</i>" }));
		insert("updResTabPage", concat(key, new String[] { "col_PAGENO", "1", "col_PAGETITLE", "金额", "col_ARRAYFMT", "AMOUNT" }));
		update("updResDT", "DTCONT", new String[] { "orig_SUBSYS", SUB, "orig_UPDATEID", "updOrder", "orig_DTTYPE", "3", "col_DTCONT", "<i>保存</i>" });
		update("updResTabPage", "ARRAYFMT", new String[] { "orig_SUBSYS", SUB, "orig_UPDATEID", "updOrder", "orig_PAGENO", "1", "col_ARRAYFMT", "AMOUNT,ODATE" });
		new WebMocks().param("subSys", SUB).param("selTbls", "CT13_ORDER").perform("colInfoSelTbl", admin);
		UpdateInfo form = new UpdateInfoProvider(new WebMocks().request, admin).getUpdateInfo(SUB, "updOrder");
		assertEquals("<i>保存</i>", form.getFtDTCont());
		assertEquals("AMOUNT,ODATE", ((charisma.dbop.tblbean.update.ST_UPDTABPAGE) form.getUpdTabPageList().get(0)).ARRAYFMT);

		assertEquals("[dt|1, page|1, func|1, perm|1]", parts("UPD"));
		assertEquals("更新资源ct13.updOrder：1条记录已删除！", followRow(15, "deleteUpdRes", new String[] { SUB, "updOrder" }));
		assertEquals("[dt|0, page|0, func|0, perm|0]", parts("UPD"));
	}

	private static String[] concat(String[] a, String[] b) {
		String[] all = new String[a.length + b.length];
		System.arraycopy(a, 0, all, 0, a.length);
		System.arraycopy(b, 0, all, a.length, b.length);
		return all;
	}
}
