package charisma.report;

import static org.junit.Assert.*;

import charisma.CndValueHelper;
import charisma.ExpressionNode;
import charisma.ExpressionParser;
import charisma.RepCndExpEvaluator;
import charisma.RepExpEvaluator;
import charisma.RepResultLoader;
import charisma.ReportCndProcessor;
import charisma.ReportGridHtml;
import charisma.ReportInfoBuilder;
import charisma.SqlParser;
import charisma.SqlUtil;
import charisma.SumTypeFactory;
import charisma.ValueAggregator;
import charisma.report.tblbean.ST_REPCND;
import charisma.report.tblbean.ST_REPFIELD;
import charisma.report.tblbean.ST_REPGRIDHD;
import charisma.report.tblbean.ST_REPGRIDHDFIELD;
import charisma.report.tblbean.ST_REPORT;
import charisma.sys.bean.AppSession;
import charisma.sys.db.DBOpUtil;
import charisma.sys.db.TableBean;
import charisma.sys.exception.CharismaException;
import charisma.test.WebMocks;
import charisma.web.report.data.RepInfo;
import charisma.web.report.data.RepParams;
import charisma.web.report.data.RepResult;
import charisma.web.report.exp.RepCndExpParams;
import charisma.web.report.exp.RepExpParams;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Report definitions, conditions and expressions: a report stored in the ST_REP* tables is loaded
 * into a RepInfo, and report and condition expressions are evaluated against it.
 */
public class ReportEngineTest {

	private static final String SUBSYS = "sysmng";

	private static final int REPID = 9801;

	private static final AppSession session = new AppSession("admin");

	private static DBOpUtil db() {
		return new DBOpUtil(null, "sysmng", session);
	}

	/** Every Integer column 0, so the definition has no nulls where flags are read. */
	static TableBean zeroed(TableBean bean) throws Exception {
		Field[] fields = bean.getClass().getFields();
		for (int i = 0; i < fields.length; i++) {
			if (fields[i].getType() == Integer.class) {
				fields[i].set(bean, new Integer(0));
			}
		}
		return bean;
	}

	private static ST_REPFIELD field(String id, int no, String colName, int jType) throws Exception {
		ST_REPFIELD f = (ST_REPFIELD) zeroed(new ST_REPFIELD());
		f.SUBSYS = SUBSYS;
		f.REPID = new Integer(REPID);
		f.FIELDID = id;
		f.FIELDNO = new Integer(no);
		f.COLNAME = colName;
		f.DISPNAME = id;
		f.JTYPE = new Integer(jType);
		return f;
	}

	@BeforeClass
	public static void seed() throws Exception {
		clean();
		ST_REPORT rep = (ST_REPORT) zeroed(new ST_REPORT());
		rep.SUBSYS = SUBSYS;
		rep.REPID = new Integer(REPID);
		rep.REPDESC = "参数清单";
		rep.CREATOR = "admin";
		rep.DATASRCTYPE = new Integer(1);
		rep.DATASRC = "select PARAMNAME, PARAMVALUE from ST_SYSPARAM where SUBSYS=?";
		rep.DISPTYPE = new Integer(1);
		rep.PERROWS = new Integer(20);
		db().insert(rep);
		db().insert(field("name", 1, "PARAMNAME", 12));
		db().insert(field("amount", 2, "PARAMVALUE", 5));
		ST_REPCND cnd = (ST_REPCND) zeroed(new ST_REPCND());
		cnd.SUBSYS = SUBSYS;
		cnd.REPID = new Integer(REPID);
		cnd.CNDID = "year";
		cnd.CNDNO = new Integer(1);
		cnd.CNDNAME = "SUBSYS";
		cnd.CNDTYPE = new Integer(1);
		cnd.DISPNAME = "年度";
		cnd.JTYPE = new Integer(12);
		db().insert(cnd);
	}

	@AfterClass
	public static void clean() throws Exception {
		List key = Arrays.asList(new Object[] {SUBSYS, new Integer(REPID)});
		db().executeUpdate("DELETE FROM ST_REPORT WHERE SUBSYS=? AND REPID=?", key);
		db().executeUpdate("DELETE FROM ST_REPFIELD WHERE SUBSYS=? AND REPID=?", key);
		db().executeUpdate("DELETE FROM ST_REPCND WHERE SUBSYS=? AND REPID=?", key);
	}

	private static RepInfo repInfo() throws CharismaException {
		return new ReportInfoBuilder(session).buildRepInfo(SUBSYS, REPID);
	}

	/** A result of the test report holding the given rows of (name, amount). */
	private static RepResult result(Object[][] rows) throws CharismaException {
		List names = new ArrayList();
		List amounts = new ArrayList();
		for (int i = 0; i < rows.length; i++) {
			names.add(rows[i][0]);
			amounts.add(rows[i][1]);
		}
		RepResult result = new RepResult();
		result.setRepInfo(repInfo());
		result.setQueryResult(new List[] {names, amounts});
		result.setTotalRows(rows.length);
		result.setRepParams(new RepParams());
		result.setSelCndIDArr(new String[0]);
		result.setCndValueList(new ArrayList());
		result.setReqSelCndIDArr(new String[0]);
		result.setReqCndValueList(new ArrayList());
		return result;
	}

	@Test
	public void definitionRowsBecomeTheReportInfo() throws Exception {
		RepInfo info = repInfo();
		assertEquals(SUBSYS, info.getSubSys());
		assertEquals(REPID, info.getRepID());
		assertEquals("参数清单", info.getReport().REPDESC);
		ST_REPFIELD[] fields = info.getRepFieldArr();
		assertEquals(2, fields.length);
		assertEquals("name", fields[0].FIELDID);
		assertEquals("amount", fields[1].FIELDID);
		assertEquals(1, info.getRepCndList().size());
		assertEquals("year", ((ST_REPCND) info.getRepCndList().get(0)).CNDID);
	}

	@Test
	public void reportExpressionsReadFieldsAndAggregateRows() throws Exception {
		RepResult result = result(new Object[][] {{"a", new Double(10)}, {"b", new Double(32)}, {"c", new Double(6)}});
		RepExpParams params = new RepExpParams(1);
		assertEquals("b", RepExpEvaluator.evalExp("repField('name')", null, result, params, session));
		String text = RepExpEvaluator.replaceExps(null, result,
				"sum=[%=sum('amount')%], max=[%=max('amount')%], min=[%=min('amount')%], n=[%=count('amount')%]",
				new RepExpParams(-1), session);
		assertEquals("sum=48.0, max=32.0, min=6.0, n=3", text);
		assertEquals("sum=42.0", RepExpEvaluator.replaceExps(null, result, "sum=[%=sum('amount', \"repField('amount') > 8\")%]",
				new RepExpParams(-1), session));
	}

	@Test
	public void framePreviewLoadsAnEmptyResultWithoutQuerying() throws Exception {
		RepParams params = new RepParams();
		params.setFramePreview(true);
		RepResult result = new RepResultLoader(new WebMocks().request, repInfo(), new String[] {"year"},
				new ArrayList(Collections.singletonList("2024")), new String[] {"year"},
				new ArrayList(Collections.singletonList("2024")), session).query(params);
		assertEquals(2, result.getQueryResult().length);
		assertEquals(1, result.getQueryResult()[0].size());
		assertNull(result.getQueryResult()[0].get(0));
		assertEquals("", result.getDataSrcFlag());
	}

	@Test
	public void headerMergeStopsAtAColumnThatAGridCellAboveCovers() throws Exception {
		RepResult result = result(new Object[][] {{"a", new Double(1)}});
		RepInfo info = result.getRepInfo();
		info.getReport().ISCOLHD = new Integer(1);
		ST_REPFIELD[] fields = info.getRepFieldArr();
		fields[0].DISPNAME = "项目";
		fields[1].DISPNAME = "项目";
		fields[0].ISHDHMERGE = new Integer(1);
		ST_REPGRIDHD row = (ST_REPGRIDHD) zeroed(new ST_REPGRIDHD());
		row.HDROWID = new Integer(1);
		ST_REPGRIDHDFIELD cell = (ST_REPGRIDHDFIELD) zeroed(new ST_REPGRIDHDFIELD());
		cell.HDROWID = new Integer(1);
		cell.FIELDID = "name";
		cell.HDEXP = "'分组'";
		info.setRepGridHdList(Collections.singletonList(row));
		info.setRepGridHdFieldMap(Collections.singletonMap("1.name", cell));
		// the amount column has no grid cell, so its own header spans the grid row and the header row
		String html = new ReportGridHtml(new WebMocks().request, result, false, -1, new int[] {0, 1}, false, session).output();
		assertTrue(html, html.indexOf("rowspan=\"2\"") > 0);
		assertTrue(html, html.indexOf("colspan") < 0);
	}

	@Test
	public void conditionExpressionsSeeTheSelectedConditions() throws Exception {
		List cnds = repInfo().getRepCndList();
		RepCndExpParams params = new RepCndExpParams(SUBSYS, REPID, new String[] {"year"},
				new ArrayList(Collections.singletonList("2024")), cnds);
		assertEquals(Boolean.TRUE, RepCndExpEvaluator.evalExp("cndSelected('year')", null, params, session));
		List values = new ArrayList();
		assertEquals("select * from T_2024 where a=?",
				RepCndExpEvaluator.parseDataSrc(null, "select * from T_[%=repCnd('year')%] where a=?", params, values, session));
		assertEquals(Collections.singletonList("2024"), values);
		assertEquals("年度2024无数据", RepCndExpEvaluator.replaceExps(null, "年度[%=repCnd('year')%]无数据", params, session));
		try {
			RepCndExpEvaluator.evalExp("repCnd('nope')", null, params, session);
			fail("an unknown condition is an error");
		} catch (CharismaException e) {
			// expected
		}
	}

	@Test
	public void cacheKeysFollowTheReportsConditionOrder() throws Exception {
		ST_REPCND a = new ST_REPCND();
		a.CNDID = "a";
		ST_REPCND b = new ST_REPCND();
		b.CNDID = "b";
		List repCnds = Arrays.asList(new Object[] {a, b});
		String k1 = CndValueHelper.buildCndValues(new String[] {"b", "a"}, Arrays.asList(new Object[] {"2", "1"}), repCnds);
		String k2 = CndValueHelper.buildCndValues(new String[] {"a", "b"}, Arrays.asList(new Object[] {"1", "2"}), repCnds);
		assertEquals("[a=1][b=2]", k1);
		assertEquals(k1, k2);
		assertEquals("", CndValueHelper.buildCndValues(null, null, repCnds));
		assertTrue(CndValueHelper.hasDataSrcFlag("select * from t_[%=repCnd('y')%]"));
		assertFalse(CndValueHelper.hasDataSrcFlag("select * from t"));
	}

	@Test
	public void booleanExpressionsSplitAtTheOuterOperator() throws Exception {
		ExpressionNode node = ExpressionParser.parse("a>1 || (b<2 && c) || d");
		assertTrue(node.isOr());
		assertEquals(Arrays.asList(new Object[] {"a>1", "(b<2 && c)", "d"}), node.getSubExpressions());
		ExpressionNode inner = ExpressionParser.parse((String) node.getSubExpressions().get(1));
		assertFalse(inner.isOr());
		assertEquals(Arrays.asList(new Object[] {"b<2", "c"}), inner.getSubExpressions());
		assertNull(node.getChild(1));
		node.setChild(1, inner);
		assertSame(inner, node.getChild(1));
	}

	@Test
	public void selectListSplitsIntoExpressionsAndLabels() throws Exception {
		SqlParser parser = new SqlParser("select  distinct a.NAME,\n sum(b.QTY) as total, 'x' lbl from t a, u b");
		parser.parse();
		String[][] cols = parser.getColumns();
		assertEquals(Arrays.asList(new String[] {"a.NAME", "sum(b.QTY)", "'x'"}), Arrays.asList(cols[0]));
		assertEquals(Arrays.asList(new String[] {"", "total", "lbl"}), Arrays.asList(cols[1]));
	}

	@Test
	public void summaryTypesAggregateValues() throws Exception {
		Object[] values = {new Integer(4), "7.5", null, new Double(-1)};
		Object[] expected = {new Double(10.5), new Double(3.5), new Integer(3), "7.5", new Double(-1)};
		for (int type = ValueAggregator.TYPE_1; type <= ValueAggregator.TYPE_5; type++) {
			ValueAggregator agg = SumTypeFactory.create(type);
			for (int i = 0; i < values.length; i++) {
				agg.add(values[i]);
			}
			assertEquals("type " + type, expected[type - 1], agg.result());
		}
	}

	@Test
	public void placeholdersOutsideQuotesAreCountedNamedAndFilled() throws Exception {
		String sql = "select * from T where A=? and B like '?x' and C between ? and ?\n and D in (?)";
		assertEquals(4, SqlUtil.countPlaceholders(sql, SUBSYS));
		assertEquals("select * from T where A=? and B like '?x' and (C >= ? and C <= ?)",
				SqlUtil.expandBetween("select * from T where A=? and B like '?x' and C between ? and ?"));
		assertEquals(Arrays.asList(new Object[] {"A", "C", "C", "D"}), SqlUtil.getParamNames(SUBSYS, sql));
		assertEquals("select * from T where A='O''Brien' and N=3 and B like '?x'",
				SqlUtil.replacePlaceholders("select * from T where A=? and N=? and B like '?x'",
						Arrays.asList(new Object[] {"O'Brien", new Integer(3)}), 0));
		assertEquals("select * from T where Y= 0  and Z='a'",
				SqlUtil.removeTemplateExps("select * from T where Y=[%=repCnd('y')%] and Z='a'"));
	}

	private static ST_REPCND cnd(String id, int no, String links, String valueExp, int nullable) {
		ST_REPCND c = new ST_REPCND();
		c.SUBSYS = SUBSYS;
		c.REPID = new Integer(REPID);
		c.CNDID = id;
		c.CNDNO = new Integer(no);
		c.DISPNAME = id.toUpperCase();
		c.LINKCNDS = links;
		c.CNDVALEXP = valueExp;
		c.ISNULLABLE = new Integer(nullable);
		return c;
	}

	@Test
	public void conditionsGainTheirLinkedConditionsAndValueExpressions() throws Exception {
		List cnds = Arrays.asList(new Object[] {cnd("a", 1, "b", null, 1), cnd("b", 2, null, "repCnd('a') * 10", 1),
				cnd("c", 3, null, null, 0)});
		ReportCndProcessor p = new ReportCndProcessor(null, SUBSYS, REPID, cnds, new String[] {"a"},
				new ArrayList(Collections.singletonList("5")), session);
		p.process();
		assertEquals(Arrays.asList(new Object[] {"a", "b"}), Arrays.asList(p.getResultCndIDArr()));
		assertEquals("5", p.getResultCndValueList().get(0));
		assertEquals(50, ((Number) p.getResultCndValueList().get(1)).intValue());
		String[][] wrong = {{"c", ""}, {"x", "1"}};
		String[] messages = {"报表sysmng.9801中，条件C(c)的值不允许为空!", "报表sysmng.9801中不存在标识为x的报表条件！"};
		for (int i = 0; i < wrong.length; i++) {
			try {
				new ReportCndProcessor(null, SUBSYS, REPID, cnds, new String[] {wrong[i][0]},
						new ArrayList(Collections.singletonList(wrong[i][1])), session).process();
				fail(wrong[i][0]);
			} catch (CharismaException e) {
				assertTrue(e.getMessage(), e.getMessage().endsWith(messages[i]));
			}
		}
	}

	@Test
	public void reportExpressionsCallWebAndSystemFunctions() throws Exception {
		RepResult result = result(new Object[][] {{"<a>", new Double(10)}, {"b&c", new Double(32)}});
		assertEquals("&lt;a&gt;|%3Ca%3E|多", RepExpEvaluator.replaceExps(new WebMocks().request, result,
				"[%=htmlFilter(repField('name'))%]|[%=urlEncode(repField('name'))%]|[%=if(sum('amount') > 40, '多', '少')%]",
				new RepExpParams(0), session));
	}

	@Test
	public void countOfAllRowsWithAConditionCountsTheMatchingRows() throws Exception {
		RepResult result = result(new Object[][] {{"a", new Double(10)}, {"b", new Double(32)}, {"c", new Double(6)}});
		assertEquals("n=2", RepExpEvaluator.replaceExps(null, result, "n=[%=count('*', \"repField('amount') > 8\")%]",
				new RepExpParams(-1), session));
	}

	@Test
	public void shortTableNamesStopAtWhereAndJoin() throws Exception {
		List[] tables = SqlUtil.getSelectTables("select * from t where a=1");
		assertEquals(Arrays.asList(new String[] {"t"}), tables[0]);
		assertEquals(Arrays.asList(new String[] {""}), tables[1]);
		tables = SqlUtil.getSelectTables("select * from a x join b y on x.k=y.k where 1=1");
		assertEquals(Arrays.asList(new String[] {"a", "b"}), tables[0]);
		assertEquals(Arrays.asList(new String[] {"x", "y"}), tables[1]);
	}
}
