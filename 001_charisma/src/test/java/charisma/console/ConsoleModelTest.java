/*
 * Runs the console's permission, sub-sequence and table-info model methods straight against
 * subsystem consoletest, with no request, and checks each result by reading the tables back. The
 * permission tests seed the permissionID sub-sequence first, because insertPermission draws its ID
 * from it. Each test builds its own rows, so the tests can run in any order.
 */
package charisma.console;

import static org.junit.Assert.*;

import charisma.console.sysres.model.ColInfoAdmin;
import charisma.console.sysres.model.PermissionAdmin;
import charisma.console.sysres.model.SequenceAdmin;
import charisma.sys.exception.CharismaException;
import charisma.sysmng.security.tblbean.ST_PERMISSION;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

/**
 * The console's permission and sub-sequence methods that the definition and report models call, and
 * the table-info delete, which no console action calls itself, on rows of subsystem consoletest, with the
 * results read back from the tables.
 */
public class ConsoleModelTest extends ConsoleFixture {

	/**
	 * Bind parameters shared by the read-backs that filter on the test subsystem only.
	 */
	private static final Object[] SUBSYS = { SUB };

	private static void seedPermissionSeq(long value) throws CharismaException {
		// Sets the current value of the console's permissionID sub-sequence for this subsystem, so
		// the next ID drawn is value plus one.
		sql("INSERT INTO ST_SUBSEQ (SUBSYS, SEQID, SUBSEQID, CURVAL) VALUES (?,?,?,?)", new Object[] { "console", "permissionID", SUB, new Long(value) });
	}

	// ------------------------------------------------------------------ permissions and sequences

	@Test
	public void deletePermissionTakesTheRoleGrantsAlong() throws Exception {
		// With 50 seeded, the insert below takes 51, and the assertion on the bean's ID depends on
		// this.
		seedPermissionSeq(50);
		PermissionAdmin model = new PermissionAdmin(admin);
		ST_PERMISSION perm = new ST_PERMISSION();
		perm.SUBSYS = SUB;
		perm.PERMISSIONDESC = "查看";
		perm.PERMISSIONTYPE = new Integer(1);
		model.insertPermission(perm);
		// insertPermission writes the drawn ID back into the bean: seeded 50, so 51.
		assertEquals(new Integer(51), perm.PERMISSIONID);
		// A second permission, 60, is written by hand with no type, so that a grant on another
		// permission can be seen to survive the delete.
		sql("INSERT INTO ST_PERMISSION (SUBSYS, PERMISSIONID, PERMISSIONDESC) VALUES (?,?,?)", new Object[] { SUB, new Integer(60), "其它" });
		sql("INSERT INTO ST_ROLEPERMISSION (SUBSYS, ROLEID, PERMISSIONID) VALUES (?,?,?),(?,?,?),(?,?,?)",
				new Object[] { SUB, new Integer(1), new Integer(51), SUB, new Integer(2), new Integer(51), SUB, new Integer(1), new Integer(60) });
		model.updatePermissionDesc(SUB, 51, "查看订单");
		// Only the description of 51 changes and its type 1 stays; the hand-written 60 has no
		// type, and the assertion expects that column as "null".
		assertEquals(Arrays.asList(new String[] { "51|查看订单|1", "60|其它|null" }), rows("SELECT PERMISSIONID, PERMISSIONDESC, PERMISSIONTYPE FROM ST_PERMISSION WHERE SUBSYS=? ORDER BY PERMISSIONID", SUBSYS));

		// The count returned is the one permission row removed, even though its two role grants go
		// with it.
		assertEquals(1, model.deletePermission(SUB, 51));
		assertEquals(Collections.singletonList("60"), rows("SELECT PERMISSIONID FROM ST_PERMISSION WHERE SUBSYS=?", SUBSYS));
		// Of the three grants, only role 1's grant of 60 is left: both grants of 51 were removed.
		assertEquals(Collections.singletonList("1|60"), rows("SELECT ROLEID, PERMISSIONID FROM ST_ROLEPERMISSION WHERE SUBSYS=?", SUBSYS));
		try {
			// A null subsystem is refused before anything is deleted; only the end of the message
			// is checked, so any prefix the exception adds is allowed.
			model.deletePermission(null, 60);
			fail("no subsystem");
		} catch (CharismaException e) {
			assertTrue(e.getMessage(), e.getMessage().endsWith("参数subSys不能为null。"));
		}
	}

	@Test
	public void sequenceAdminSetsSubSequences() throws Exception {
		// The billNo sequence row of the subsystem is in place before its sub-sequences are set.
		sql("INSERT INTO ST_SEQUENCE (SUBSYS, SEQID, SEQDESC, CURVAL, STEPLEN, SEQTYPE, ISFOURYEAR, BASESIZE) VALUES (?,?,?,?,?,?,?,?)",
				new Object[] { SUB, "billNo", "单号", new Integer(0), new Integer(1), new Integer(1), new Integer(0), new Integer(0) });
		SequenceAdmin model = new SequenceAdmin(admin);
		model.setSubSeqValue(SUB, "billNo", "north", 17);
		model.setSubSeqValue(SUB, "billNo", "south", 3);
		// Setting north again replaces 17 with 25 instead of adding a row, so each SUBSEQID keeps
		// one row.
		model.setSubSeqValue(SUB, "billNo", "north", 25);
		assertEquals(Arrays.asList(new String[] { "north|25", "south|3" }), rows("SELECT SUBSEQID, CURVAL FROM ST_SUBSEQ WHERE SUBSYS=? ORDER BY SUBSEQID", SUBSYS));
	}

	// ------------------------------------------------------------------ table info

	@Test
	public void deleteTblInfoRemovesTheTableWithItsColumns() throws Exception {
		ColInfoAdmin model = new ColInfoAdmin(admin);
		model.insertTblInfo(SUB, "TEST_ORDER");
		model.insertTblInfo(SUB, "TEST_REGION");
		// The two tables' column info comes to seven rows; after the delete, TEST_REGION's two are
		// left, so TEST_ORDER accounts for five.
		assertEquals(7, rows("SELECT COLNAME FROM ST_COLINFO WHERE SUBSYS=?", SUBSYS).size());

		// Returns 1, the table-info rows removed; the table's column-info rows go with it, as the
		// next two reads show.
		assertEquals(1, model.deleteTblInfo(SUB, "TEST_ORDER"));
		assertEquals(Collections.singletonList("TEST_REGION"), rows("SELECT TBLNAME FROM ST_TBLINFO WHERE SUBSYS=?", SUBSYS));
		assertEquals(Arrays.asList(new String[] { "TEST_REGION|REGION", "TEST_REGION|RNAME" }),
				rows("SELECT TBLNAME, COLNAME FROM ST_COLINFO WHERE SUBSYS=? ORDER BY DISPNO", SUBSYS));
	}
}
