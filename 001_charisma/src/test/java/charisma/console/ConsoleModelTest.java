package charisma.console;

import static org.junit.Assert.*;

import charisma.console.report.summaryrep.model.SummaryRepResAdmin;
import charisma.console.sysres.model.ColInfoAdmin;
import charisma.console.sysres.model.PermissionAdmin;
import charisma.console.sysres.model.SequenceAdmin;
import charisma.console.sysres.model.SubSysResAdmin;
import charisma.console.sysres.model.SysParamAdmin;
import charisma.report.tblbean.summaryrep.ST_SRCOLUMN;
import charisma.report.tblbean.summaryrep.ST_SRGRIDHD;
import charisma.report.tblbean.summaryrep.ST_SRHDFT;
import charisma.report.tblbean.summaryrep.ST_SRROW;
import charisma.report.tblbean.summaryrep.ST_SUMMARYREP;
import charisma.sys.exception.CharismaException;
import charisma.sysmng.security.tblbean.ST_PERMISSION;
import charisma.sysmng.sysres.tblbean.ST_SUBSYS;
import charisma.sysmng.sysres.tblbean.ST_SYSPARAM;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * The console's resource models that no console action reaches (summary report layout,
 * permissions, sequences, subsystems, system parameters and table info), called as the generic
 * maintenance screens call them, on rows of subsystem ct13, with the results read back from the
 * tables.
 */
public class ConsoleModelTest extends ConsoleFixture {

	private static final Object[] SUBSYS = { SUB };

	/** The message of the CharismaException the call must end in. */
	private interface Call {
		void run() throws Exception;
	}

	private static String refusalOf(Call call) throws Exception {
		try {
			call.run();
		} catch (CharismaException e) {
			return e.getMessage();
		}
		fail("the call should have been refused");
		return null;
	}

	private static void assertRefusal(String expected, Call call) throws Exception {
		String msg = refusalOf(call);
		assertTrue(msg, msg.endsWith(expected));
	}

	private static void seedPermissionSeq(long value) throws CharismaException {
		sql("INSERT INTO ST_SUBSEQ (SUBSYS, SEQID, SUBSEQID, CURVAL) VALUES ('console','permissionID',?,?)", new Object[] { SUB, new Long(value) });
	}

	// ------------------------------------------------------------------ summary reports

	private static ST_SRCOLUMN column(String id, int colType, String name) {
		ST_SRCOLUMN col = new ST_SRCOLUMN();
		col.SUBSYS = SUB;
		col.REPID = new Integer(6);
		col.SRCOLID = id;
		col.COLTYPE = new Integer(colType);
		col.DISPNAME = name;
		return col;
	}

	private static ST_SRROW row(String id) {
		ST_SRROW row = new ST_SRROW();
		row.SUBSYS = SUB;
		row.REPID = new Integer(6);
		row.SRROWID = id;
		row.ITEMDESC = "行" + id;
		return row;
	}

	private static ST_SUMMARYREP summaryRep(int isEdit, int isEditACtrl) {
		ST_SUMMARYREP rep = new ST_SUMMARYREP();
		rep.SUBSYS = SUB;
		rep.REPID = new Integer(6);
		rep.ISEDIT = new Integer(isEdit);
		rep.ISEDITACTRL = new Integer(isEditACtrl);
		rep.ISAUTOCACHE = new Integer(1);
		return rep;
	}

	@Test
	public void insertSummaryRepGivesTheReportItsFixedColumnsAndEditPermission() throws Exception {
		seedReport(6, "SELECT REGION FROM CT13_REGION", 1);
		seedPermissionSeq(40);
		new SummaryRepResAdmin(admin).insertSummaryRep(summaryRep(1, 1));
		Object[] key = { SUB, new Integer(6) };
		assertEquals("1|1|41|1", one("SELECT ISEDIT, ISEDITACTRL, EDITPID, ISAUTOCACHE FROM ST_SUMMARYREP WHERE SUBSYS=? AND REPID=?", key));
		assertEquals("订单6结果修改|11|汇总报表ct13.6结果修改权限", one("SELECT PERMISSIONDESC, PERMISSIONTYPE, REMARK FROM ST_PERMISSION WHERE SUBSYS=? AND PERMISSIONID=41", SUBSYS));
		assertEquals(Arrays.asList(new String[] { "no|1|1|序号", "item|2|2|项目" }),
				rows("SELECT SRCOLID, SRCOLNO, COLTYPE, DISPNAME FROM ST_SRCOLUMN WHERE SUBSYS=? AND REPID=? ORDER BY SRCOLNO", key));
		// a summary report shows all its rows on one page
		assertEquals("-1|1", one("SELECT PERROWS, ISAUTOCACHE FROM ST_REPORT WHERE SUBSYS=? AND REPID=?", key));

		// an update that turns result editing on creates the permission once
		seedReport(16, "SELECT REGION FROM CT13_REGION", 1);
		ST_SUMMARYREP plain = summaryRep(0, 0);
		plain.REPID = new Integer(16);
		plain.ISAUTOCACHE = new Integer(0);
		SummaryRepResAdmin admin16 = new SummaryRepResAdmin(admin);
		admin16.insertSummaryRep(plain);
		assertEquals("null", one("SELECT EDITPID FROM ST_SUMMARYREP WHERE SUBSYS=? AND REPID=16", SUBSYS));
		assertEquals("-1|null", one("SELECT PERROWS, ISAUTOCACHE FROM ST_REPORT WHERE SUBSYS=? AND REPID=16", SUBSYS));
		ST_SUMMARYREP data = summaryRep(1, 1);
		data.REPID = new Integer(16);
		admin16.updateSummaryRep(data, data, "ISEDIT,ISEDITACTRL");
		admin16.updateSummaryRep(data, data, "ISEDIT,ISEDITACTRL");
		assertEquals("1|1|42", one("SELECT ISEDIT, ISEDITACTRL, EDITPID FROM ST_SUMMARYREP WHERE SUBSYS=? AND REPID=16", SUBSYS));
		assertEquals(Arrays.asList(new String[] { "41", "42" }), rows("SELECT PERMISSIONID FROM ST_PERMISSION WHERE SUBSYS=? ORDER BY PERMISSIONID", SUBSYS));
	}

	@Test
	public void summaryRepRowsAndColumnsGetIdsNumbersAndBodyCells() throws Exception {
		seedReport(6, "SELECT REGION FROM CT13_REGION", 1);
		SummaryRepResAdmin model = new SummaryRepResAdmin(admin);
		model.insertSummaryRep(summaryRep(0, 0));
		Object[] key = { SUB, new Integer(6) };

		// blank ids are generated, numbers follow the fixed columns
		model.insertSrColumns(new ArrayList(Arrays.asList(new Object[] { column("", 3, "本期"), column("amount", 4, "金额") })));
		assertEquals(Arrays.asList(new String[] { "no|1|1", "item|2|3", "C3|3|3", "amount|4|5" }),
				rows("SELECT SRCOLID, SRCOLNO, JTYPE FROM ST_SRCOLUMN WHERE SUBSYS=? AND REPID=? ORDER BY SRCOLNO", key));
		model.insertSrRows(new ArrayList(Arrays.asList(new Object[] { row(""), row("") })));
		// two data columns by two rows; the number and item columns have no cells
		assertEquals(Arrays.asList(new String[] { "R1|amount", "R1|C3", "R2|amount", "R2|C3" }),
				rows("SELECT SRROWID, SRCOLID FROM ST_SRBODYCELL WHERE SUBSYS=? AND REPID=? ORDER BY SRROWID, SRCOLID", key));

		// a row put in at number 1 moves the others down; a column gets cells in every row
		ST_SRROW first = row("top");
		first.SRROWNO = new Integer(1);
		model.insertSrRows(new ArrayList(Collections.singletonList(first)));
		assertEquals(Arrays.asList(new String[] { "top|1", "R1|2", "R2|3" }),
				rows("SELECT SRROWID, SRROWNO FROM ST_SRROW WHERE SUBSYS=? AND REPID=? ORDER BY SRROWNO", key));
		model.insertSrColumns(new ArrayList(Collections.singletonList(column("", 3, "上期"))));
		assertEquals(3, rows("SELECT SRROWID FROM ST_SRBODYCELL WHERE SUBSYS=? AND REPID=? AND SRCOLID='C4'", key).size());
		assertRefusal("汇总报表行标识a-b格式错，只能含英文、数字及_!", new Call() {
			public void run() throws Exception {
				new SummaryRepResAdmin(admin).insertSrRows(new ArrayList(Collections.singletonList(row("a-b"))));
			}
		});

		// a header row gets one cell per column, headed by the column's name
		ST_SRGRIDHD hd = new ST_SRGRIDHD();
		hd.SUBSYS = SUB;
		hd.REPID = new Integer(6);
		model.insertSrGridHd(hd);
		hd.HDROWID = null;
		model.insertSrGridHd(hd);
		assertEquals(Arrays.asList(new String[] { "1", "2" }), rows("SELECT HDROWID FROM ST_SRGRIDHD WHERE SUBSYS=? AND REPID=? ORDER BY HDROWID", key));
		assertEquals("序号|项目|本期|金额|上期", rows("SELECT GROUP_CONCAT(HDEXP ORDER BY C.SRCOLNO SEPARATOR '|') FROM ST_SRGRIDHDCOL H"
				+ " JOIN ST_SRCOLUMN C ON C.SUBSYS=H.SUBSYS AND C.REPID=H.REPID AND C.SRCOLID=H.SRCOLID WHERE H.SUBSYS=? AND H.REPID=? AND H.HDROWID=2", key).get(0));

		// header and footer items are numbered within their type
		List fts = new ArrayList();
		int[] types = { 1, 3, 1 };
		for (int i = 0; i < types.length; i++) {
			ST_SRHDFT ft = new ST_SRHDFT();
			ft.SUBSYS = SUB;
			ft.REPID = new Integer(6);
			ft.HDFTTYPE = new Integer(types[i]);
			ft.CONT1 = "项" + i;
			fts.add(ft);
		}
		model.insertSrHdFts(fts);
		model.insertSrHdFts(new ArrayList(fts.subList(1, 2)));
		assertEquals(Arrays.asList(new String[] { "1|1|项0", "1|2|项2", "3|1|项1", "3|2|项1" }),
				rows("SELECT HDFTTYPE, DISPNO, CONT1 FROM ST_SRHDFT WHERE SUBSYS=? AND REPID=? ORDER BY HDFTTYPE, DISPNO", key));

		// deleting a row, a column or a header row takes its cells along
		model.deleteSrRow(SUB, 6, "R1");
		model.deleteSrColumn(SUB, 6, "C3");
		model.deleteSrGridHd(SUB, 6, 1);
		assertEquals(Arrays.asList(new String[] { "R2|amount", "R2|C4", "top|amount", "top|C4" }),
				rows("SELECT SRROWID, SRCOLID FROM ST_SRBODYCELL WHERE SUBSYS=? AND REPID=? ORDER BY SRROWID, SRCOLID", key));
		assertEquals(Collections.singletonList("2|4"), rows("SELECT HDROWID, COUNT(*) FROM ST_SRGRIDHDCOL WHERE SUBSYS=? AND REPID=? GROUP BY HDROWID", key));
	}

	@Test
	public void deleteSummaryRepRemovesItsLayoutAndEditPermission() throws Exception {
		seedReport(6, "SELECT REGION FROM CT13_REGION", 1);
		seedPermissionSeq(40);
		SummaryRepResAdmin model = new SummaryRepResAdmin(admin);
		model.insertSummaryRep(summaryRep(1, 1));
		model.insertSrColumns(new ArrayList(Collections.singletonList(column("", 3, "本期"))));
		model.insertSrRows(new ArrayList(Collections.singletonList(row(""))));
		ST_SRGRIDHD hd = new ST_SRGRIDHD();
		hd.SUBSYS = SUB;
		hd.REPID = new Integer(6);
		model.insertSrGridHd(hd);

		assertEquals(1, model.deleteSummaryRep(SUB, 6));
		String[] tables = { "ST_SUMMARYREP", "ST_SRCOLUMN", "ST_SRROW", "ST_SRBODYCELL", "ST_SRGRIDHD", "ST_SRGRIDHDCOL", "ST_PERMISSION" };
		for (int i = 0; i < tables.length; i++)
			assertEquals(tables[i], 0, rows("SELECT * FROM " + tables[i] + " WHERE SUBSYS=?", SUBSYS).size());
		assertEquals(1, rows("SELECT REPID FROM ST_REPORT WHERE SUBSYS=?", SUBSYS).size());
		assertEquals(0, model.deleteSummaryRep(SUB, 6));
	}

	// ------------------------------------------------------------------ permissions and sequences

	@Test
	public void deletePermissionTakesTheRoleGrantsAlong() throws Exception {
		seedPermissionSeq(50);
		PermissionAdmin model = new PermissionAdmin(admin);
		ST_PERMISSION perm = new ST_PERMISSION();
		perm.SUBSYS = SUB;
		perm.PERMISSIONDESC = "查看";
		perm.PERMISSIONTYPE = new Integer(1);
		model.insertPermission(perm);
		assertEquals(new Integer(51), perm.PERMISSIONID);
		sql("INSERT INTO ST_PERMISSION (SUBSYS, PERMISSIONID, PERMISSIONDESC) VALUES (?,60,'其它')", SUBSYS);
		sql("INSERT INTO ST_ROLEPERMISSION (SUBSYS, ROLEID, PERMISSIONID) VALUES (?,1,51),(?,2,51),(?,1,60)", new Object[] { SUB, SUB, SUB });
		model.updatePermissionDesc(SUB, 51, "查看订单");
		assertEquals(Arrays.asList(new String[] { "51|查看订单|1", "60|其它|null" }), rows("SELECT PERMISSIONID, PERMISSIONDESC, PERMISSIONTYPE FROM ST_PERMISSION WHERE SUBSYS=? ORDER BY PERMISSIONID", SUBSYS));

		assertEquals(1, model.deletePermission(SUB, 51));
		assertEquals(Collections.singletonList("60"), rows("SELECT PERMISSIONID FROM ST_PERMISSION WHERE SUBSYS=?", SUBSYS));
		assertEquals(Collections.singletonList("1|60"), rows("SELECT ROLEID, PERMISSIONID FROM ST_ROLEPERMISSION WHERE SUBSYS=?", SUBSYS));
		assertRefusal("参数subSys不能为null。", new Call() {
			public void run() throws Exception {
				new PermissionAdmin(admin).deletePermission(null, 60);
			}
		});
	}

	@Test
	public void sequenceAdminSetsSubSequencesAndDeletesASequenceWithThem() throws Exception {
		sql("INSERT INTO ST_SEQUENCE (SUBSYS, SEQID, SEQDESC, CURVAL, STEPLEN, SEQTYPE, ISFOURYEAR, BASESIZE) VALUES (?,'billNo','单号',0,1,1,0,0)", SUBSYS);
		SequenceAdmin model = new SequenceAdmin(admin);
		model.setSubSeqValue(SUB, "billNo", "north", 17);
		model.setSubSeqValue(SUB, "billNo", "south", 3);
		model.setSubSeqValue(SUB, "billNo", "north", 25);
		assertEquals(Arrays.asList(new String[] { "north|25", "south|3" }), rows("SELECT SUBSEQID, CURVAL FROM ST_SUBSEQ WHERE SUBSYS=? ORDER BY SUBSEQID", SUBSYS));

		assertEquals(1, model.deleteSequence(SUB, "billNo"));
		assertEquals(0, rows("SELECT SEQID FROM ST_SEQUENCE WHERE SUBSYS=?", SUBSYS).size());
		assertEquals(0, rows("SELECT SEQID FROM ST_SUBSEQ WHERE SUBSYS=?", SUBSYS).size());
		assertEquals(0, model.deleteSequence(SUB, "billNo"));
	}

	// ------------------------------------------------------------------ subsystems, parameters

	@Test
	public void subSysResAdminChecksTheIdAndDeletesTheUsersLinks() throws Exception {
		final ST_SUBSYS bad = new ST_SUBSYS();
		bad.SUBSYS = "ct13-x";
		assertRefusal("子系统信息中的标识SUBSYS必须由字母、数字及下划线组成！", new Call() {
			public void run() throws Exception {
				new SubSysResAdmin(admin).insertSubSys(bad);
			}
		});
		sql("DELETE FROM ST_SUBSYS WHERE SUBSYS=?", SUBSYS);
		ST_SUBSYS sub = new ST_SUBSYS();
		sub.SUBSYS = SUB;
		sub.SYSDESC = "测试";
		sub.DBRESID = "sysdb";
		SubSysResAdmin model = new SubSysResAdmin(admin);
		assertEquals(1, model.insertSubSys(sub));
		sql("INSERT INTO ST_USERSUBSYS (SUBSYS, USERID, OPTYPE) VALUES (?,'u1',1),(?,'u2',1)", new Object[] { SUB, SUB });
		// a user who happens to bear the subsystem's name keeps his own grants
		sql("INSERT INTO ST_USERSUBSYS (SUBSYS, USERID, OPTYPE) VALUES ('sysmng',?,1)", SUBSYS);

		assertEquals(1, model.deleteSubSys(SUB));
		assertEquals(0, rows("SELECT SUBSYS FROM ST_SUBSYS WHERE SUBSYS=?", SUBSYS).size());
		assertEquals(0, rows("SELECT USERID FROM ST_USERSUBSYS WHERE SUBSYS=?", SUBSYS).size());
		assertEquals(Collections.singletonList("sysmng"), rows("SELECT SUBSYS FROM ST_USERSUBSYS WHERE USERID=?", SUBSYS));
	}

	@Test
	public void insertSysParamChecksTheParameterName() throws Exception {
		final ST_SYSPARAM bad = new ST_SYSPARAM();
		bad.SUBSYS = SUB;
		bad.PARAMNAME = "page size";
		assertRefusal("系统参数中的参数名必须由字母、数字及下划线组成!", new Call() {
			public void run() throws Exception {
				new SysParamAdmin(admin).insertSysParam(bad);
			}
		});
		ST_SYSPARAM param = new ST_SYSPARAM();
		param.SUBSYS = SUB;
		param.PARAMNAME = "page_size";
		param.PARAMVALUE = "20";
		assertEquals(1, new SysParamAdmin(admin).insertSysParam(param));
		assertEquals(Collections.singletonList("page_size|20"), rows("SELECT PARAMNAME, PARAMVALUE FROM ST_SYSPARAM WHERE SUBSYS=?", SUBSYS));
	}

	// ------------------------------------------------------------------ table info

	@Test
	public void deleteTblInfoRemovesTheTableWithItsColumns() throws Exception {
		ColInfoAdmin model = new ColInfoAdmin(admin);
		model.insertTblInfo(SUB, "CT13_ORDER");
		model.insertTblInfo(SUB, "CT13_REGION");
		assertEquals(7, rows("SELECT COLNAME FROM ST_COLINFO WHERE SUBSYS=?", SUBSYS).size());

		assertEquals(1, model.deleteTblInfo(SUB, "CT13_ORDER"));
		assertEquals(Collections.singletonList("CT13_REGION"), rows("SELECT TBLNAME FROM ST_TBLINFO WHERE SUBSYS=?", SUBSYS));
		assertEquals(Arrays.asList(new String[] { "CT13_REGION|REGION", "CT13_REGION|RNAME" }),
				rows("SELECT TBLNAME, COLNAME FROM ST_COLINFO WHERE SUBSYS=? ORDER BY DISPNO", SUBSYS));
	}
}
