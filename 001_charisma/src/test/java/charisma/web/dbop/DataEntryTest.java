package charisma.web.dbop;

import static org.junit.Assert.*;

import charisma.ColValueLoader;
import charisma.DataUpdater;
import charisma.DbOpContext;
import charisma.DeleteRequestBean;
import charisma.MDBOpExecutor;
import charisma.LinkOp;
import charisma.LinkOpConverter;
import charisma.MDBOpInfoLoader;
import charisma.TblInfoUtil;
import charisma.UpdateStatement;
import charisma.dbop.tblbean.mdbop.ST_MDBOPSUBRES;
import charisma.dbop.tblbean.update.ST_UPDLINKOP;
import charisma.InsertOperationInfo;
import charisma.DataInserter;
import charisma.DataDeleter;
import charisma.console.web.dbop.action.popdic.DBOpColPopDic;
import charisma.console.web.dbop.action.popdic.DBOpColsPopDic;
import charisma.console.web.dbop.action.popdic.InsSelColPopDic;
import charisma.console.web.dbop.action.popdic.UpdSelColPopDic;
import charisma.console.web.dbop.guide.action.DBOpInitColInfo;
import charisma.console.web.dbop.guide.action.InsResSelCols;
import charisma.console.web.dbop.guide.action.UpdResSelCols;
import charisma.sys.bean.AppSession;
import charisma.sys.db.DBOpUtil;
import charisma.sys.exception.CharismaException;
import charisma.test.WebMocks;
import charisma.web.dbop.action.BatchDelAction;
import charisma.web.dbop.action.BatchUpdAction;
import charisma.web.dbop.action.DeleteAction;
import charisma.web.dbop.action.InitInsOrUpdAction;
import charisma.web.dbop.action.InsertAction;
import charisma.web.dbop.action.MDBOpAction;
import charisma.web.dbop.action.UpdateAction;
import charisma.web.dbop.data.MDBOpInfo;
import charisma.web.dbop.exp.SubmitExpParams;
import charisma.web.dbop.util.InsertInfoProvider;
import charisma.web.mvc.AbstractAction;
import charisma.web.mvc.ActionResult;
import charisma.web.util.RequestUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Data entry on two demo tables (a master and its detail lines) defined in the DB-op resources of
 * the console subsystem. The actions are called as MainServlet calls them. No licence ships, and
 * the insert, update and delete handlers read it before they build anything, so those jobs end in
 * the licence refusal; the writes behind that check are run through the engines the actions hand
 * their data to, and read back from the tables.
 */
public class DataEntryTest {

	private static final String SUB = "console";
	private static final String MST = "DEMO_DBOPMST";
	private static final String DTL = "DEMO_DBOPDTL";
	private static final int REPID = 990001;
	private static final AppSession session = new AppSession("admin");

	private static DBOpUtil db() {
		return new DBOpUtil(null, "sysmng", session);
	}

	private static int exec(String sql, Object... values) throws CharismaException {
		return db().executeUpdate(sql, Arrays.asList(values));
	}

	/** The master rows as "ID:NAME:QTY", by ID. */
	private static String masterRows() throws CharismaException {
		List[] cols = db().executeQuery("SELECT ID, NAME, QTY FROM " + MST + " ORDER BY ID", Collections.EMPTY_LIST);
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < cols[0].size(); i++)
			sb.append(i == 0 ? "" : ",").append(cols[0].get(i)).append(':').append(cols[1].get(i)).append(':').append(cols[2].get(i));
		return sb.toString();
	}

	/** The detail rows as "ID/LINENO:ITEM", by ID and LINENO. */
	private static String detailRows() throws CharismaException {
		List[] cols = db().executeQuery("SELECT ID, LINENO, ITEM FROM " + DTL + " ORDER BY ID, LINENO", Collections.EMPTY_LIST);
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < cols[0].size(); i++)
			sb.append(i == 0 ? "" : ",").append(cols[0].get(i)).append('/').append(cols[1].get(i)).append(':').append(cols[2].get(i));
		return sb.toString();
	}

	private static final String START = "1:apple:10,2:pear:20";

	@BeforeClass
	public static void createTables() throws Exception {
		exec("CREATE TABLE IF NOT EXISTS " + MST + " (ID INT NOT NULL, NAME VARCHAR(50), QTY INT, PRIMARY KEY (ID))");
		exec("CREATE TABLE IF NOT EXISTS " + DTL + " (ID INT NOT NULL, LINENO INT NOT NULL, ITEM VARCHAR(50), PRIMARY KEY (ID, LINENO))");
	}

	@AfterClass
	public static void dropTables() throws Exception {
		exec("DROP TABLE IF EXISTS " + DTL);
		exec("DROP TABLE IF EXISTS " + MST);
	}

	private boolean seqCreated = false;

	@Before
	public void resources() throws Exception {
		clean();
		exec("INSERT INTO " + MST + " (ID, NAME, QTY) VALUES (?,?,?)", 1, "apple", 10);
		exec("INSERT INTO " + MST + " (ID, NAME, QTY) VALUES (?,?,?)", 2, "pear", 20);
		exec("INSERT INTO " + DTL + " (ID, LINENO, ITEM) VALUES (?,?,?)", 1, 1, "box");

		String colSql = "INSERT INTO ST_COLINFO (SUBSYS, TBLNAME, COLNAME, DISPNO, JTYPE, ISPKEY, ISNULLABLE) VALUES (?,?,?,?,?,?,?)";
		exec(colSql, SUB, MST, "ID", 1, 1, 1, 0);
		exec(colSql, SUB, MST, "NAME", 2, 3, 0, 0);
		exec(colSql, SUB, MST, "QTY", 3, 1, 0, 1);
		exec(colSql, SUB, DTL, "ID", 1, 1, 1, 0);
		exec(colSql, SUB, DTL, "LINENO", 2, 1, 1, 0);
		exec(colSql, SUB, DTL, "ITEM", 3, 3, 0, 1);
		exec("INSERT INTO ST_TBLINFO (SUBSYS, TBLNAME, TBLDESC) VALUES (?,?,?)", SUB, MST, "demo master");

		String insSql = "INSERT INTO ST_INSRES (SUBSYS, INSERTID, INSTYPE, RESOBJ, ISSYSFMENU, ISACTRL) VALUES (?,?,?,?,?,?)";
		exec(insSql, SUB, "demoIns", 1, MST, 0, 0);
		exec(insSql, SUB, "demoDtlIns", 3, DTL, 0, 0);
		String updSql = "INSERT INTO ST_UPDRES (SUBSYS, UPDATEID, UPDTYPE, RESOBJ, ISCHKRST, ISSYSFMENU, ISACTRL) VALUES (?,?,?,?,?,?,?)";
		exec(updSql, SUB, "demoUpd", 1, MST, 1, 0, 0);
		exec(updSql, SUB, "demoBatchUpd", 3, MST, 1, 0, 0);
		String delSql = "INSERT INTO ST_DELRES (SUBSYS, DELETEID, DELTYPE, RESOBJ, ISCHKRST, ISACTRL) VALUES (?,?,?,?,?,?)";
		exec(delSql, SUB, "demoDel", 1, MST, 1, 0);
		exec(delSql, SUB, "demoBatchDel", 3, MST, 1, 0);
		exec("INSERT INTO ST_DBOPRESMAP (SUBSYS, REPID, DBOPTYPE, RESID) VALUES (?,?,?,?)", SUB, REPID, 1, "demoBatchUpd");
		exec("INSERT INTO ST_DBOPRESMAP (SUBSYS, REPID, DBOPTYPE, RESID) VALUES (?,?,?,?)", SUB, REPID, 2, "demoBatchDel");
		exec("INSERT INTO ST_MDBOPRES (SUBSYS, MDBOPID, ISSYSFMENU, ISACTRL) VALUES (?,?,?,?)", SUB, "demoMD", 0, 0);
		String subSql = "INSERT INTO ST_MDBOPSUBRES (SUBSYS, MDBOPID, SUBRESID, EXECNO, DBOPTYPE, DBOPSUBSYS, DBOPRESID) VALUES (?,?,?,?,?,?,?)";
		exec(subSql, SUB, "demoMD", "d", 2, 1, SUB, "demoDtlIns");
		exec(subSql, SUB, "demoMD", "m", 1, 1, SUB, "demoIns");

		// The guide's resources are access-controlled: their permission numbers come from the
		// console.permissionID sequence, which the seed rows do not hold.
		if (db().executeQuery("SELECT SEQID FROM ST_SEQUENCE WHERE SUBSYS=? AND SEQID=?", Arrays.asList(SUB, "permissionID"))[0].size() == 0) {
			exec("INSERT INTO ST_SEQUENCE (SUBSYS, SEQID, CURVAL, STEPLEN, SEQTYPE, ISFOURYEAR) VALUES (?,?,?,?,?,?)", SUB, "permissionID", 0L, 1, 1, 0);
			seqCreated = true;
		}
	}

	@After
	public void clean() throws Exception {
		exec("DELETE FROM " + MST);
		exec("DELETE FROM " + DTL);
		exec("DELETE FROM ST_COLINFO WHERE SUBSYS=? AND TBLNAME IN (?,?)", SUB, MST, DTL);
		exec("DELETE FROM ST_TBLINFO WHERE SUBSYS=? AND TBLNAME=?", SUB, MST);
		exec("DELETE FROM ST_SUBSYS WHERE SUBSYS=?", "demoapp");
		exec("DELETE FROM ST_INSRES WHERE SUBSYS=? AND INSERTID LIKE ?", SUB, "demo%");
		exec("DELETE FROM ST_UPDRES WHERE SUBSYS=? AND UPDATEID LIKE ?", SUB, "demo%");
		exec("DELETE FROM ST_DELRES WHERE SUBSYS=? AND DELETEID LIKE ?", SUB, "demo%");
		exec("DELETE FROM ST_DBOPRESMAP WHERE SUBSYS=? AND REPID=?", SUB, REPID);
		exec("DELETE FROM ST_MDBOPRES WHERE SUBSYS=? AND MDBOPID=?", SUB, "demoMD");
		exec("DELETE FROM ST_MDBOPSUBRES WHERE SUBSYS=? AND MDBOPID=?", SUB, "demoMD");
		exec("DELETE FROM ST_PERMISSION WHERE SUBSYS=? AND REMARK LIKE ?", SUB, "SUBSYS=" + SUB + ",%ID=demoGuide%");
		if (seqCreated) {
			exec("DELETE FROM ST_SUBSEQ WHERE SUBSYS=? AND SEQID=?", SUB, "permissionID");
			exec("DELETE FROM ST_SEQUENCE WHERE SUBSYS=? AND SEQID=?", SUB, "permissionID");
			seqCreated = false;
		}
	}

	private static ActionResult perform(AbstractAction action, WebMocks web) throws Exception {
		return action.perform(web.request, web.response, session);
	}

	/** Runs a data-entry action that must meet the licence refusal, and checks that no row changed. */
	private static void refusedByLicence(AbstractAction action, WebMocks web) throws Exception {
		try {
			perform(action, web);
			fail(action.getClass().getSimpleName() + " must meet the licence refusal: no licence ships");
		} catch (CharismaException e) {
			assertTrue(e.getMessage(), e.getMessage().indexOf("license") >= 0);
		}
		assertEquals(START, masterRows());
		assertEquals("1/1:box", detailRows());
	}

	// ---------------------------------------------------------------- the jobs, through their actions

	@Test
	public void initInsOrUpdSendsAKnownKeyToUpdateANewKeyToInsertAndAMissingKeyBack() throws Exception {
		WebMocks known = new WebMocks().param("subSys", SUB).param("insertID", "demoIns").param("col_ID", "2");
		assertEquals("update", perform(new InitInsOrUpdAction(), known).getUrlPathID());
		WebMocks fresh = new WebMocks().param("subSys", SUB).param("insertID", "demoIns").param("col_ID", "3");
		assertEquals("insert", perform(new InitInsOrUpdAction(), fresh).getUrlPathID());
		try {
			perform(new InitInsOrUpdAction(), new WebMocks().param("subSys", SUB).param("insertID", "demoIns"));
			fail("the key column must be asked for");
		} catch (CharismaException e) {
			assertTrue(e.getMessage(), e.getMessage().indexOf("必须提供对应主键的参数col_ID!") >= 0);
		}
		assertEquals(START, masterRows());
	}

	@Test
	public void insertFindsItsResourceThenMeetsTheLicenceRefusal() throws Exception {
		refusedByLicence(new InsertAction(), new WebMocks().param("subSys", SUB).param("insertID", "demoIns")
				.param("col_ID", "3").param("col_NAME", "plum").param("col_QTY", "30"));
	}

	@Test
	public void updateFindsItsResourceThenMeetsTheLicenceRefusal() throws Exception {
		refusedByLicence(new UpdateAction(), new WebMocks().param("subSys", SUB).param("updateID", "demoUpd")
				.param("orig_ID", "2").param("col_ID", "2").param("orig_QTY", "20").param("col_QTY", "21"));
	}

	@Test
	public void deleteFindsItsResourceThenMeetsTheLicenceRefusal() throws Exception {
		refusedByLicence(new DeleteAction(), new WebMocks().param("subSys", SUB).param("deleteID", "demoDel").param("col_ID", "2"));
	}

	@Test
	public void batchUpdateWithoutAResourceIdTakesTheReportsMappedOneThenMeetsTheLicenceRefusal() throws Exception {
		WebMocks web = new WebMocks().param("subSys", SUB).param("repID", String.valueOf(REPID));
		web.params.put("orig_ID", new String[] { "1", "2" });
		web.params.put("col_ID", new String[] { "1", "2" });
		web.params.put("orig_QTY", new String[] { "10", "20" });
		web.params.put("col_QTY", new String[] { "11", "21" });
		refusedByLicence(new BatchUpdAction(), web);
		try {
			perform(new BatchUpdAction(), new WebMocks().param("subSys", SUB).param("repID", "990002"));
			fail("a report without a mapped update resource has nothing to update");
		} catch (CharismaException e) {
			assertTrue(e.getMessage(), e.getMessage().indexOf("必须提供参数subSys,updateID!") >= 0);
		}
	}

	@Test
	public void batchDeleteWithoutAResourceIdTakesTheReportsMappedOneThenMeetsTheLicenceRefusal() throws Exception {
		WebMocks web = new WebMocks().param("subSys", SUB).param("repID", String.valueOf(REPID)).param("col_delrow_no", "2");
		web.params.put("col_ID", new String[] { "1", "2" });
		refusedByLicence(new BatchDelAction(), web);
	}

	@Test
	public void masterDetailLoadsItsSubResourcesThenMeetsTheLicenceRefusal() throws Exception {
		WebMocks web = new WebMocks().param("subSys", SUB).param("mDBOpID", "demoMD")
				.param("m_col_ID", "3").param("m_col_NAME", "plum").param("m_col_QTY", "30");
		web.params.put("d_col_ID", new String[] { "3", "3" });
		web.params.put("d_col_LINENO", new String[] { "1", "2" });
		web.params.put("d_col_ITEM", new String[] { "bag", "crate" });
		refusedByLicence(new MDBOpAction(), web);
	}

	// ---------------------------------------------------------------- behind the licence check: the engines

	private static InsertOperationInfo masterInsert(int id, String name, int qty) {
		InsertOperationInfo ins = new InsertOperationInfo();
		ins.setInsType(1);
		ins.setSubSys(SUB);
		ins.setTblName(MST);
		ins.setColNames(new String[] { "ID", "NAME", "QTY" });
		ins.setColValues(new ArrayList(Arrays.asList(new Object[] { new Integer(id), name, new Integer(qty) })));
		return ins;
	}

	private static InsertOperationInfo detailInsert(String[] cols, List[] rows) {
		InsertOperationInfo ins = new InsertOperationInfo();
		ins.setInsType(3);
		ins.setSubSys(SUB);
		ins.setTblName(DTL);
		ins.setColNames(cols);
		ins.setColValueLists(rows);
		return ins;
	}

	private static InsertOperationInfo detailInsert(int id, String[] items) {
		List[] rows = new List[items.length];
		for (int i = 0; i < items.length; i++)
			rows[i] = new ArrayList(Arrays.asList(new Object[] { new Integer(id), new Integer(i + 1), items[i] }));
		return detailInsert(new String[] { "ID", "LINENO", "ITEM" }, rows);
	}

	private static List values(Object... v) {
		return new ArrayList(Arrays.asList(v));
	}

	@Test
	public void insertEngineWritesARowAndABatchOfRows() throws Exception {
		assertEquals(1, new DataInserter(session).execute(masterInsert(3, "plum", 30)));
		assertEquals(2, new DataInserter(session).execute(detailInsert(3, new String[] { "bag", "crate" })));
		assertEquals(START + ",3:plum:30", masterRows());
		assertEquals("1/1:box,3/1:bag,3/2:crate", detailRows());
	}

	@Test
	public void updateEngineChangesTheKeyedRowAndABatchRowByRow() throws Exception {
		UpdateStatement one = new UpdateStatement();
		one.setUpdType(1);
		one.setSubSys(SUB);
		one.setTblName(MST);
		one.setCheckResult(true);
		one.setPkCols(new String[] { "ID" });
		one.setPkValues(values(new Integer(2)));
		one.setUpdColNames("NAME,QTY");
		one.setUpdColVals(values("pearl", new Integer(21)));
		assertEquals(1, new DataUpdater(session).execute(one));
		assertEquals("1:apple:10,2:pearl:21", masterRows());

		UpdateStatement batch = new UpdateStatement();
		batch.setUpdType(3);
		batch.setSubSys(SUB);
		batch.setTblName(MST);
		batch.setCheckResult(true);
		batch.setPkCols(new String[] { "ID" });
		batch.setOrigLists(new List[] { values(new Integer(1)), values(new Integer(2)) });
		batch.setUpdColNames("QTY");
		batch.setCurLists(new List[] { values(new Integer(11)), values(new Integer(22)) });
		assertEquals(2, new DataUpdater(session).execute(batch));
		assertEquals("1:apple:11,2:pearl:22", masterRows());
	}

	@Test
	public void updateEngineKeepsTheAppendedConditionAndRefusesAnUpdateWithoutKey() throws Exception {
		UpdateStatement upd = new UpdateStatement();
		upd.setUpdType(1);
		upd.setSubSys(SUB);
		upd.setTblName(MST);
		upd.setCheckResult(true);
		upd.setPkCols(new String[] { "ID" });
		upd.setPkValues(values(new Integer(2)));
		upd.setUpdColNames("QTY");
		upd.setUpdColVals(values(new Integer(0)));
		upd.setAppendCond("and QTY < 15");
		assertEquals(0, new DataUpdater(session).execute(upd));
		assertEquals(START, masterRows());

		upd.setPkCols(new String[0]);
		upd.setPkValues(values());
		try {
			new DataUpdater(session).execute(upd);
			fail("an update without a key condition must be refused");
		} catch (CharismaException e) {
			assertTrue(e.getMessage(), e.getMessage().indexOf("不允许更新所有记录,必须设定条件!") >= 0);
		}
		assertEquals(START, masterRows());
	}

	@Test
	public void deleteEngineRemovesTheKeyedRowAndTheListedBatchRows() throws Exception {
		exec("INSERT INTO " + MST + " (ID, NAME, QTY) VALUES (?,?,?)", 3, "plum", 30);
		DeleteRequestBean one = new DeleteRequestBean();
		one.setDelType(1);
		one.setSubSys(SUB);
		one.setTblName(MST);
		one.setCheckResult(true);
		one.setPkCols(new String[] { "ID" });
		one.setPkValues(values(new Integer(2)));
		assertEquals(1, new DataDeleter(session).execute(one));
		assertEquals("1:apple:10,3:plum:30", masterRows());

		DeleteRequestBean batch = new DeleteRequestBean();
		batch.setDelType(3);
		batch.setSubSys(SUB);
		batch.setTblName(MST);
		batch.setCheckResult(true);
		batch.setPkCols(new String[] { "ID" });
		batch.setPkValueLists(new List[] { values(new Integer(1)), values(new Integer(3)) });
		assertEquals(2, new DataDeleter(session).execute(batch));
		assertEquals("", masterRows());
	}

	/** The master-detail data as the action assembles it: one entry per sub-resource, in EXECNO order. */
	private static DbOpContext masterDetail(InsertOperationInfo master, InsertOperationInfo detail) throws Exception {
		MDBOpInfo info = new MDBOpInfoLoader(new WebMocks().request, session).load(SUB, "demoMD");
		List data = new ArrayList();
		List keys = new ArrayList();
		for (int i = 0; i < info.getSubResList().size(); i++) {
			String key = ((ST_MDBOPSUBRES) info.getSubResList().get(i)).SUBRESID;
			keys.add(key);
			data.add(key.equals("m") ? master : detail);
		}
		DbOpContext context = new DbOpContext();
		context.setOpId("demoMD");
		context.setOpInfo(info);
		context.setSubDataList(data);
		context.setResKeys(keys);
		return context;
	}

	@Test
	public void masterDetailEngineWritesBothOrNeither() throws Exception {
		assertEquals(3, new MDBOpExecutor(session).execute(masterDetail(masterInsert(3, "plum", 30),
				detailInsert(3, new String[] { "bag", "crate" }))));
		assertEquals(START + ",3:plum:30", masterRows());
		assertEquals("1/1:box,3/1:bag,3/2:crate", detailRows());

		try {
			// line 1 of order 3 exists already, so the detail fails after the master was written
			new MDBOpExecutor(session).execute(masterDetail(masterInsert(4, "fig", 40),
					detailInsert(3, new String[] { "sack" })));
			fail("a duplicate detail key must fail the whole operation");
		} catch (CharismaException e) {
			// the database's refusal
		}
		assertEquals(START + ",3:plum:30", masterRows());
		assertEquals("1/1:box,3/1:bag,3/2:crate", detailRows());
	}

	private static LinkOp sqlLinkOp(int execPos, String sql, Object... params) {
		LinkOp op = new LinkOp();
		op.setScriptType(1);
		op.setExecPos(execPos);
		op.setSubsys(SUB);
		op.setScripts(new String[] { sql });
		op.setParams(new List[] { values(params) });
		return op;
	}

	@Test
	public void linkOpsRunBeforeAndAfterTheWriteAndFailWithIt() throws Exception {
		InsertOperationInfo ins = masterInsert(3, "plum", 30);
		ins.setPerLinkResults(values(
				sqlLinkOp(2, "UPDATE " + MST + " SET QTY=QTY+1 WHERE ID=?", new Integer(3)),
				sqlLinkOp(1, "UPDATE " + MST + " SET QTY=QTY+100 WHERE ID=?", new Integer(3))));
		assertEquals(1, new DataInserter(session).execute(ins));
		// the before-op found no row 3 yet; the after-op sees the new row
		assertEquals(START + ",3:plum:31", masterRows());

		InsertOperationInfo bad = masterInsert(4, "fig", 40);
		bad.setPerLinkResults(values(sqlLinkOp(2, "UPDATE " + MST + " SET NOSUCHCOL=1 WHERE ID=?", new Integer(4))));
		try {
			new DataInserter(session).execute(bad);
			fail("a failing after-op must fail the insert");
		} catch (CharismaException e) {
			// the database's refusal
		}
		assertEquals(START + ",3:plum:31", masterRows());
	}

	@Test
	public void batchLinesTakeTheMastersKeySentOnceOnEveryLine() throws Exception {
		// the detail lines of the master-detail form: the master's ID is sent once, the line
		// columns once per line; read in the insert columns' order, as InsertHandler reads a
		// column batch
		WebMocks web = new WebMocks().param("d_col_ID", "3");
		web.params.put("d_col_LINENO", new String[] { "1", "2" });
		web.params.put("d_col_ITEM", new String[] { "bag", "crate" });
		List insCols = new InsertInfoProvider(web.request, session).getInsertInfo(SUB, "demoDtlIns").getInsColList();
		String[] cols = (String[]) insCols.toArray(new String[insCols.size()]);
		List[] rows = ColValueLoader.loadValueLists(web.request, "d_col_", DTL,
				TblInfoUtil.toColInfoMap(TblInfoUtil.getColInfos(SUB, DTL, session)), cols, null);
		assertEquals(2, new DataInserter(session).execute(detailInsert(cols, rows)));
		assertEquals("1/1:box,3/1:bag,3/2:crate", detailRows());

		// a merged cell sends its value once with the number of lines it covers
		WebMocks merged = new WebMocks().param("d_col_ITEM", "tin").param("mg_d_col_ITEM", "2");
		assertArrayEquals(new String[] { "tin", "tin" }, RequestUtil.getUnMergedParamValues(merged.request, "d_col_ITEM"));
		merged.params.put("mg_d_col_ITEM", new String[] { "2000000000" });
		try {
			RequestUtil.getUnMergedParamValues(merged.request, "d_col_ITEM");
			fail("a count past the limit must be refused");
		} catch (CharismaException e) {
			assertTrue(e.getMessage(), e.getMessage().endsWith("合并的个数超过100000!"));
		}
	}

	@Test
	public void updateLinkOpAddressesTheDetailLinesByTheRowsOriginalKey() throws Exception {
		// a column update of order 1 that renames it, with the expression context UpdateHandler
		// gives its link ops: the key's original value and the changed column's new one
		SubmitExpParams params = new SubmitExpParams(session);
		params.setDbOpType(SubmitExpParams.DBOPTYPE_UPDATE);
		params.setColInfoList(TblInfoUtil.getColInfos(SUB, MST, session));
		params.setUpdParams(new String[] { "ID" }, values(new Integer(1)), new String[] { "NAME" }, values("apples"));
		ST_UPDLINKOP link = new ST_UPDLINKOP();
		link.SUBSYS = SUB;
		link.UPDATEID = "demoUpd";
		link.EXECNO = new Integer(1);
		link.EXECPOS = new Integer(2);
		link.SCRIPTTYPE = new Integer(1);
		link.SCRIPTCONT = "UPDATE " + DTL + " SET ITEM=? WHERE ID=?";
		link.PARAMEXPS = "col('NAME');;origCol('ID')";
		LinkOp op = new LinkOpConverter(new WebMocks().request, params, session).convert(link);

		UpdateStatement upd = new UpdateStatement();
		upd.setUpdType(1);
		upd.setSubSys(SUB);
		upd.setTblName(MST);
		upd.setCheckResult(true);
		upd.setPkCols(new String[] { "ID" });
		upd.setPkValues(values(new Integer(1)));
		upd.setUpdColNames("NAME");
		upd.setUpdColVals(values("apples"));
		upd.setPerLinkResults(values(op));
		assertEquals(1, new DataUpdater(session).execute(upd));
		assertEquals("1:apples:10,2:pear:20", masterRows());
		assertEquals("1/1:apples", detailRows());

		// a value sent once beside several picked lines is spread over them
		link.SCRIPTCONT = "UPDATE " + DTL + " SET ITEM=? WHERE ID=? AND LINENO=?";
		link.PARAMEXPS = "requests('item');;origCol('ID');;requests('lineNo')";
		WebMocks web = new WebMocks().param("item", "sack");
		web.params.put("lineNo", new String[] { "1", "2" });
		List[] lines = new LinkOpConverter(web.request, params, session).convert(link).getParams();
		assertEquals(2, lines.length);
		assertEquals("sack|1", lines[0].get(0) + "|" + lines[0].get(2));
		assertEquals("sack|2", lines[1].get(0) + "|" + lines[1].get(2));
	}

	// ---------------------------------------------------------------- the console guide and its pop-ups

	@Test
	public void guideBuildsInsertAndUpdateResourcesFromThePickedColumns() throws Exception {
		WebMocks ins = new WebMocks().param("subSys", SUB).param("tblName", MST).param("dataColType", "edit")
				.param("dataCols", "ID,NAME").param("dispCols", "QTY").param("resID", "demoGuideIns");
		ActionResult r = perform(new InsResSelCols(), ins);
		assertTrue(r.getUrlPath(), r.getUrlPath().endsWith("updateID=updInsRes&col_SUBSYS=" + SUB + "&col_INSERTID=demoGuideIns"));
		List[] row = db().executeQuery("SELECT INSTYPE, RESOBJ, INSCOLS, NOINSCOLS, DISPCOLS, PERMISSIONID FROM ST_INSRES WHERE SUBSYS=? AND INSERTID=?",
				values(SUB, "demoGuideIns"));
		assertEquals("1|" + MST + "|ID,NAME|null|QTY", row[0].get(0) + "|" + row[1].get(0) + "|" + row[2].get(0) + "|" + row[3].get(0) + "|" + row[4].get(0));
		assertEquals(1, db().executeQuery("SELECT PERMISSIONID FROM ST_PERMISSION WHERE SUBSYS=? AND PERMISSIONID=?", values(SUB, row[5].get(0)))[0].size());

		WebMocks upd = new WebMocks().param("subSys", SUB).param("tblName", MST).param("dataColType", "noedit")
				.param("dataCols", "ID").param("dispCols", "NAME").param("resID", "demoGuideUpd");
		perform(new UpdResSelCols(), upd);
		row = db().executeQuery("SELECT UPDTYPE, RESOBJ, UPDCOLS, NOUPDCOLS, DISPCOLS, ISCHKRST FROM ST_UPDRES WHERE SUBSYS=? AND UPDATEID=?",
				values(SUB, "demoGuideUpd"));
		assertEquals("1|" + MST + "|null|ID|NAME|1", row[0].get(0) + "|" + row[1].get(0) + "|" + row[2].get(0) + "|" + row[3].get(0) + "|" + row[4].get(0) + "|" + row[5].get(0));

		StringBuffer many = new StringBuffer("C0");
		for (int i = 1; i < 80; i++)
			many.append(",C").append(i);
		WebMocks tooMany = new WebMocks().param("subSys", SUB).param("tblName", MST).param("dataColType", "edit")
				.param("dataCols", "ID").param("dispCols", many.toString()).param("resID", "demoGuideUpd2");
		try {
			perform(new UpdResSelCols(), tooMany);
			fail("more display-only columns than fit must be refused");
		} catch (CharismaException e) {
			assertTrue(e.getMessage(), e.getMessage().indexOf("您设定的只显示列过多") >= 0);
		}
		assertEquals(0, db().executeQuery("SELECT UPDATEID FROM ST_UPDRES WHERE SUBSYS=? AND UPDATEID=?", values(SUB, "demoGuideUpd2"))[0].size());
	}

	@Test
	public void columnPopUpsOpenTheColumnReportsOfTheResourcesTable() throws Exception {
		// an application subsystem whose column information is kept under console
		exec("INSERT INTO ST_SUBSYS (SUBSYS, DBRESID, COLINFOSUBSYS) VALUES (?,?,?)", "demoapp", "sysdb", SUB);
		String tail = "&selCndID=subsys&cnd_subsys=" + SUB + "&selCndID=tblname&cnd_tblname=" + MST;
		WebMocks web = new WebMocks().param("subSys", "demoapp").param("resObj", MST);
		assertEquals("sysmng.report.do?subSys=console&repID=71&isShowCnd=0" + tail, perform(new DBOpColPopDic(), web).getUrlPath());
		assertEquals("sysmng.report.do?subSys=console&repID=89&isShowCnd=0" + tail, perform(new DBOpColsPopDic(), web).getUrlPath());

		String ins = perform(new InsSelColPopDic(), new WebMocks().param("subSys", SUB).param("insertID", "demoIns")).getUrlPath();
		assertTrue(ins, ins.endsWith("/sysmng.report.do?subSys=console&repID=71" + tail + "&isShowCnd=0"));
		String upd = perform(new UpdSelColPopDic(), new WebMocks().param("subSys", SUB).param("updateID", "demoUpd").param("isMultiCols", "1")).getUrlPath();
		assertTrue(upd, upd.endsWith("/sysmng.report.do?subSys=console&repID=89" + tail + "&isShowCnd=0"));
	}

	@Test
	public void initColInfoOpensTheColumnReportOfTheTableOrOfTheBeansTable() throws Exception {
		exec("INSERT INTO ST_SUBSYS (SUBSYS, DBRESID, COLINFOSUBSYS) VALUES (?,?,?)", "demoapp", "sysdb", SUB);
		WebMocks table = new WebMocks().param("subSys", "demoapp").param("opType", "1").param("resObj", MST);
		assertEquals("sysmng.report.do", perform(new DBOpInitColInfo(), table).getUrlPath());
		assertEquals(SUB, table.attributes.get("reqp_cnd_subsys"));
		assertEquals(MST, table.attributes.get("reqp_cnd_tblname"));

		WebMocks bean = new WebMocks().param("subSys", SUB).param("opType", "2").param("resObj", "charisma.dbop.tblbean.insert.ST_INSRES");
		perform(new DBOpInitColInfo(), bean);
		assertEquals("ST_INSRES", bean.attributes.get("reqp_cnd_tblname"));

		try {
			perform(new DBOpInitColInfo(), new WebMocks().param("subSys", SUB).param("opType", "4").param("resObj", MST));
			fail("a table name is no table bean class");
		} catch (CharismaException e) {
			assertTrue(e.getMessage(), e.getMessage().indexOf("参数resObj必须是表对象类名") >= 0);
		}
	}
}
