package charisma.sys.exp;

import static org.junit.Assert.*;

import charisma.sys.bean.AppSession;
import charisma.sys.db.DBOpUtil;
import charisma.sys.exception.CharismaException;
import charisma.sysmng.simpleflow.engine.SimpleFlowEngine;
import charisma.sysmng.simpleflow.engine.SimpleFlowEngineFactory;
import charisma.sysmng.simpleflow.tblbean.ST_SFNODE;
import charisma.sysmng.sysres.tblbean.ST_USEREXPFUNC;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Expressions with built-in and user functions, embedded expressions, and the simple flow engine. */
public class ExpressionTest {

	private static final AppSession session = new AppSession("admin");

	private static DBOpUtil db() {
		return new DBOpUtil(null, "sysmng", session);
	}

	private static void node(String id, int no, String cnd) throws CharismaException {
		ST_SFNODE n = new ST_SFNODE();
		n.SUBSYS = "exptest";
		n.SFID = new Integer(1);
		n.NODEID = id;
		n.NODENO = new Integer(no);
		n.OPERATORS = "concatStr('op_', '" + id + "')";
		n.EXECCND = cnd;
		db().insert(n);
	}

	@BeforeClass
	public static void seed() throws Exception {
		clean();
		ST_USEREXPFUNC f = new ST_USEREXPFUNC();
		f.SUBSYS = "exptest";
		f.FUNCNAME = "shout";
		f.FUNCTYPE = new Integer(3);
		f.MAPMETHOD = "charisma.sys.exp.func.StringFunc.toUpperCase";
		db().insert(f);
		node("draft", 1, null);
		node("review", 2, "sfParam('amount') > 1000");
		node("archive", 3, null);
	}

	@AfterClass
	public static void clean() throws Exception {
		db().executeUpdate("DELETE FROM ST_USEREXPFUNC WHERE SUBSYS=?", Collections.singletonList("exptest"));
		db().executeUpdate("DELETE FROM ST_SFNODE WHERE SUBSYS=?", Collections.singletonList("exptest"));
		db().executeUpdate("DELETE FROM ST_SYSUSER WHERE DEPT=?", Collections.singletonList("exp_dept"));
	}

	private static Object eval(String exp) throws CharismaException {
		return SysExpUtil.dealExpression(exp, "exptest", session);
	}

	@Test
	public void builtInFunctionsComputeFromTheirArguments() throws Exception {
		assertEquals("ABel", eval("concatStr(toUpperCase('ab'), substring('hello', 1, 3))"));
		assertEquals(0, new BigDecimal("341.33").compareTo(new BigDecimal(String.valueOf(eval("round(pow(2, 10) / 3, 2)")))));
		assertEquals("2024", String.valueOf(eval("year(toDate('2024-02-10'))")));
		assertEquals("29", String.valueOf(eval("daysOfMonth(toDate('2024-02-10'))")));
		assertEquals(0, new BigDecimal("6.5").compareTo(new BigDecimal(String.valueOf(eval("listSum(1, 2, 3.5)")))));
		assertEquals("b", eval("listAt(newList('a', 'b', 'c'), 1)"));
		assertEquals("Total: 7 items, a,b", SysExpUtil.filterEmbedExp("Total: [%=length('abcdefg')%] items, [%=concatStr('a', ',', 'b')%]", "exptest", session));
	}

	@Test
	public void deptManagerFunctionsListTheUsersOfTheDepartmentsPost() throws Exception {
		String sql = "INSERT INTO ST_SYSUSER (USERID, USERNAME, REGION, DEPT, POST) VALUES (?,?,?,?,?)";
		db().executeUpdate(sql, Arrays.asList("exp_mgr1", "m1", "exp_rg", "exp_dept", new Integer(7)));
		db().executeUpdate(sql, Arrays.asList("exp_mgr2", "m2", "exp_rg", "exp_dept", new Integer(7)));
		assertEquals("exp_mgr1", eval("deptManager('exp_dept', 7)"));
		assertEquals("exp_mgr1;exp_mgr2", eval("deptManagers('exp_dept', 7, ';')"));
	}

	@Test
	public void userFunctionRowDispatchesToItsClass() throws Exception {
		assertEquals("QUIET", eval("shout('quiet')"));
	}

	@Test
	public void unknownFunctionAndMissingArgumentsAreRefused() throws Exception {
		assertRefused("noSuchFunc(1)", "noSuchFunc");
		assertRefused("substring()", "substring");
	}

	private static void assertRefused(String exp, String word) {
		try {
			fail("should be refused, gave " + eval(exp));
		} catch (CharismaException e) {
			String all = "";
			for (Throwable t = e; t != null; t = t.getCause())
				all += t.getMessage() + "\n";
			assertTrue(all, all.indexOf(word) >= 0);
		}
	}

	@Test
	public void simpleFlowPicksTheNextNodeByItsCondition() throws Exception {
		SimpleFlowEngine engine = SimpleFlowEngineFactory.createSimpleFlowEngine(session);
		Map big = new HashMap();
		big.put("amount", new Integer(5000));
		Map small = new HashMap();
		small.put("amount", new Integer(10));
		assertEquals("draft", engine.getNextNodeID("exptest", 1, null, small));
		assertEquals("review", engine.getNextNodeID("exptest", 1, "draft", big));
		assertEquals("archive", engine.getNextNodeID("exptest", 1, "draft", small));
		assertNull(engine.getNextNodeID("exptest", 1, "archive", big));
		assertEquals("op_review", engine.getNextNodeInfo("exptest", 1, "draft", big).getNextNodeOperators());
	}

	@Test
	public void stringEndingInABackslashClosesAtItsQuote() throws Exception {
		assertEquals("C:\\tmp\\a.txt", eval("concatStr('C:\\\\tmp\\\\', 'a.txt')"));
	}
}
