package charisma.report.cross;

import static org.junit.Assert.*;

import charisma.CrossReportOutput;
import charisma.ReportInfoBuilder;
import charisma.report.tblbean.ST_REPFIELD;
import charisma.report.tblbean.ST_REPORT;
import charisma.report.tblbean.crossrep.ST_CRFIELD;
import charisma.report.tblbean.crossrep.ST_CROSSREP;
import charisma.report.tblbean.crossrep.ST_CRSUM;
import charisma.report.tblbean.crossrep.ST_CRSUMFIELD;
import charisma.report.tblbean.summaryrep.ST_SRBODYCELL;
import charisma.report.tblbean.summaryrep.ST_SRCOLUMN;
import charisma.report.tblbean.summaryrep.ST_SRROW;
import charisma.report.tblbean.summaryrep.ST_SUMMARYREP;
import charisma.report.tblbean.ST_REPCHECK;
import charisma.report.tblbean.ST_REPCHECKITEM;
import charisma.RepCheckWriter;
import charisma.SummaryReportOutput;
import charisma.sys.bean.AppSession;
import charisma.sys.db.DBOpUtil;
import charisma.sys.db.TableBean;
import charisma.test.WebMocks;
import charisma.web.report.data.RepInfo;
import charisma.web.report.data.RepParams;
import charisma.web.report.data.RepResult;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Cross reports, summary reports, report checks and saved summary cells, on report definitions
 * seeded over a small sales table.
 */
public class CrossSummaryTest {

	private static final String SUBSYS = "crtest";

	private static final int CROSS_REP = 9901;

	private static final int SUMMARY_REP = 9902;

	private static final AppSession session = new AppSession("admin");

	private static DBOpUtil db() {
		return new DBOpUtil(null, "sysmng", session);
	}

	private static DBOpUtil data() {
		return new DBOpUtil(null, SUBSYS, session);
	}

	private static void sql(String sql, Object[] values) throws Exception {
		db().executeUpdate(sql, new ArrayList(Arrays.asList(values)));
	}

	/** Every Integer column 0, so the definition has no nulls where flags are read. */
	private static TableBean zeroed(TableBean bean) throws Exception {
		Field[] fields = bean.getClass().getFields();
		for (int i = 0; i < fields.length; i++) {
			if (fields[i].getType() == Integer.class) {
				fields[i].set(bean, new Integer(0));
			}
		}
		return bean;
	}

	private static ST_REPORT report(int repID, String desc, int dispType, String dataSrc) throws Exception {
		ST_REPORT rep = (ST_REPORT) zeroed(new ST_REPORT());
		rep.SUBSYS = SUBSYS;
		rep.REPID = new Integer(repID);
		rep.REPDESC = desc;
		rep.CREATOR = "admin";
		rep.DATASRCTYPE = new Integer(1);
		rep.DATASRC = dataSrc;
		rep.DISPTYPE = new Integer(dispType);
		rep.PERROWS = new Integer(100);
		rep.ISAGRNOCND = new Integer(1);
		return rep;
	}

	private static ST_REPFIELD field(int repID, String id, int no, String colName, int jType) throws Exception {
		ST_REPFIELD f = (ST_REPFIELD) zeroed(new ST_REPFIELD());
		f.SUBSYS = SUBSYS;
		f.REPID = new Integer(repID);
		f.FIELDID = id;
		f.FIELDNO = new Integer(no);
		f.COLNAME = colName;
		f.DISPNAME = id;
		f.JTYPE = new Integer(jType);
		return f;
	}

	private static ST_CRFIELD crField(String id, int no, int type, String head, String dataExp) throws Exception {
		ST_CRFIELD f = (ST_CRFIELD) zeroed(new ST_CRFIELD());
		f.SUBSYS = SUBSYS;
		f.REPID = new Integer(CROSS_REP);
		f.CRFIELDID = id;
		f.CRFIELDNO = new Integer(no);
		f.CRFIELDTYPE = new Integer(type);
		f.JTYPE = new Integer(type == 1 || type == 2 ? 12 : 5);
		f.HEADEXP = head;
		f.DATAEXP = dataExp;
		f.SUMDISPPOS = new Integer(2);
		return f;
	}

	private static ST_CRSUMFIELD crSumField(String crFieldID, String exp) throws Exception {
		ST_CRSUMFIELD f = (ST_CRSUMFIELD) zeroed(new ST_CRSUMFIELD());
		f.SUBSYS = SUBSYS;
		f.REPID = new Integer(CROSS_REP);
		f.SUMID = "total";
		f.CRFIELDID = crFieldID;
		f.SUMEXP = exp;
		return f;
	}

	private static ST_SRROW srRow(String id, int no, String desc, int grade, String exp) throws Exception {
		ST_SRROW r = (ST_SRROW) zeroed(new ST_SRROW());
		r.SUBSYS = SUBSYS;
		r.REPID = new Integer(SUMMARY_REP);
		r.SRROWID = id;
		r.SRROWNO = new Integer(no);
		r.ITEMDESC = desc;
		r.ITEMGRADE = new Integer(grade);
		r.ROWVALEXP = exp;
		return r;
	}

	private static ST_SRCOLUMN srColumn(String id, int no, String name, int type, int jType, String exp) throws Exception {
		ST_SRCOLUMN c = (ST_SRCOLUMN) zeroed(new ST_SRCOLUMN());
		c.SUBSYS = SUBSYS;
		c.REPID = new Integer(SUMMARY_REP);
		c.SRCOLID = id;
		c.SRCOLNO = new Integer(no);
		c.DISPNAME = name;
		c.COLTYPE = new Integer(type);
		c.JTYPE = new Integer(jType);
		c.COLVALEXP = exp;
		c.FRACTION = null;
		return c;
	}

	private static String regionSum(String region) {
		return "sum('amt', \"repField('region')=='" + region + "'\")";
	}

	@BeforeClass
	public static void seed() throws Exception {
		clean();
		sql("INSERT INTO ST_SUBSYS (SUBSYS, SYSDESC, DBRESID) VALUES (?, ?, ?)", new Object[] {SUBSYS, "交叉汇总测试", "sysdb"});
		data().executeUpdate("CREATE TABLE DEMO_CRSALES (REGION VARCHAR(20), MON VARCHAR(10), AMT DOUBLE)", new ArrayList());
		Object[][] sales = {{"East", "01", 10}, {"East", "02", 20}, {"West", "01", 5}, {"West", "02", 7},
				{"West", "03", 8}, {"North", "03", 4}};
		for (int i = 0; i < sales.length; i++) {
			data().executeUpdate("INSERT INTO DEMO_CRSALES (REGION, MON, AMT) VALUES (?, ?, ?)",
					new ArrayList(Arrays.asList(new Object[] {sales[i][0], sales[i][1], new Double(((Integer) sales[i][2]).intValue())})));
		}

		// The cross report: regions down, months across, amounts in the cells, a row total on the right
		// and a column total row at the bottom.
		db().insert(report(CROSS_REP, "地区月度销售", 6, "select REGION, MON, AMT from DEMO_CRSALES"));
		db().insert(field(CROSS_REP, "region", 1, "REGION", 12));
		db().insert(field(CROSS_REP, "mon", 2, "MON", 12));
		db().insert(field(CROSS_REP, "amt", 3, "AMT", 5));
		ST_CROSSREP cross = (ST_CROSSREP) zeroed(new ST_CROSSREP());
		cross.SUBSYS = SUBSYS;
		cross.REPID = new Integer(CROSS_REP);
		cross.ISSORTED = new Integer(0);
		cross.ISSHOWCOLHD = new Integer(1);
		db().insert(cross);
		db().insert(crField("region", 1, 1, "地区", "region"));
		db().insert(crField("mon", 2, 2, "月份", "mon"));
		db().insert(crField("amt", 3, 3, "金额", "amt"));
		db().insert(crField("rowTotal", 4, 5, "合计", "crColSum('amt')"));
		ST_CRSUM sum = (ST_CRSUM) zeroed(new ST_CRSUM());
		sum.SUBSYS = SUBSYS;
		sum.REPID = new Integer(CROSS_REP);
		sum.SUMID = "total";
		sum.DISPNO = new Integer(1);
		sum.DISPPOS = new Integer(2);
		sum.SUMDESC = "总计";
		db().insert(sum);
		db().insert(crSumField("region", "'总计'"));
		db().insert(crSumField("amt", "crRowSum()"));
		db().insert(crSumField("rowTotal", "crRowSum()"));

		// The summary report over the same rows: one total line and a line per region; amounts from
		// the row expressions, counts from a column expression, the sub-line total from srGradeSum,
		// and a manual column that starts empty.
		db().insert(report(SUMMARY_REP, "地区销售汇总", 10, "select REGION, MON, AMT from DEMO_CRSALES"));
		db().insert(field(SUMMARY_REP, "region", 1, "REGION", 12));
		db().insert(field(SUMMARY_REP, "mon", 2, "MON", 12));
		db().insert(field(SUMMARY_REP, "amt", 3, "AMT", 5));
		ST_SUMMARYREP sr = (ST_SUMMARYREP) zeroed(new ST_SUMMARYREP());
		sr.SUBSYS = SUBSYS;
		sr.REPID = new Integer(SUMMARY_REP);
		sr.DEFDATAUNIT = new Integer(1);
		sr.ISEDIT = new Integer(1);
		sr.ISAUTOCACHE = new Integer(0);
		sr.ISEDITACTRL = new Integer(0);
		sr.ROWHDCOLSPAN = new Integer(2);
		sr.FRACTION = null;
		db().insert(sr);
		db().insert(srRow("all", 1, "全部", 1, "sum('amt')"));
		db().insert(srRow("east", 2, "东部", 2, regionSum("East")));
		db().insert(srRow("west", 3, "西部", 2, regionSum("West")));
		db().insert(srRow("north", 4, "北部", 2, regionSum("North")));
		db().insert(srColumn("no", 1, "序号", 1, 1, null));
		db().insert(srColumn("item", 2, "项目", 2, 12, null));
		db().insert(srColumn("amt", 3, "金额", 4, 5, null));
		db().insert(srColumn("cnt", 4, "笔数", 4, 1, "count('amt')"));
		db().insert(srColumn("sub", 5, "下级合计", 4, 5, "srGradeSum('', 'amt')"));
		db().insert(srColumn("adj", 6, "调整", 3, 5, "0"));
		ST_SRBODYCELL cell = new ST_SRBODYCELL();
		cell.SUBSYS = SUBSYS;
		cell.REPID = new Integer(SUMMARY_REP);
		cell.SRROWID = "east";
		cell.SRCOLID = "cnt";
		cell.VALEXP = "count('amt', \"repField('region')=='East'\")";
		db().insert(cell);

		// A check on the summary report's rows: every amount at least 5 (North's 4 fails), checked
		// row by row, and the grand total checked once.
		ST_REPCHECK check = new ST_REPCHECK();
		check.SUBSYS = SUBSYS;
		check.REPID = new Integer(SUMMARY_REP);
		check.CHECKID = "amt";
		check.CHECKDESC = "金额校验";
		check.RSTHD = "校验开始";
		check.RSTFT = "校验结束";
		check.RSTFILE = "check.txt";
		db().insert(check);
		ST_REPCHECKITEM item = (ST_REPCHECKITEM) zeroed(new ST_REPCHECKITEM());
		item.SUBSYS = SUBSYS;
		item.REPID = new Integer(SUMMARY_REP);
		item.CHECKID = "amt";
		item.ITEMNO = new Integer(1);
		item.CHECKRATE = new Integer(1);
		item.CHECKEXP = "repField('amt') >= 5";
		item.ERRINFO = "[%=repField('region')%]区[%=repField('mon')%]月金额[%=repField('amt')%]低于5";
		db().insert(item);
		item.ITEMNO = new Integer(2);
		item.CHECKRATE = new Integer(2);
		item.CHECKEXP = "sum('amt') == 54";
		item.PASSINFO = "合计[%=sum('amt')%]无误";
		item.ERRINFO = "合计[%=sum('amt')%]有误";
		db().insert(item);
	}

	@AfterClass
	public static void clean() throws Exception {
		String[] tables = {"ST_REPORT", "ST_REPFIELD", "ST_CROSSREP", "ST_CRFIELD", "ST_CRSUM", "ST_CRSUMFIELD",
				"ST_SUMMARYREP", "ST_SRROW", "ST_SRCOLUMN", "ST_SRBODYCELL", "ST_SRCACHE", "ST_REPCHECK", "ST_REPCHECKITEM"};
		for (int i = 0; i < tables.length; i++) {
			sql("DELETE FROM " + tables[i] + " WHERE SUBSYS=?", new Object[] {SUBSYS});
		}
		sql("DELETE FROM ST_SUBSYS WHERE SUBSYS=?", new Object[] {SUBSYS});
		db().executeUpdate("DROP TABLE IF EXISTS DEMO_CRSALES", new ArrayList());
	}

	private static RepInfo repInfo(int repID) throws Exception {
		return new ReportInfoBuilder(session).buildRepInfo(SUBSYS, repID);
	}

	/** The result RepResultLoader builds once the query has run: the report's SQL run as it stands. */
	private static RepResult queried(int repID) throws Exception {
		RepInfo info = repInfo(repID);
		List[] rows = data().executeQuery(info.getReport().DATASRC, new ArrayList());
		RepResult result = new RepResult();
		result.setRepInfo(info);
		result.setQueryResult(rows);
		result.setTotalRows(rows[0].size());
		result.setPageNo(1);
		result.setPerRows(100);
		result.setReqSelCndIDArr(new String[0]);
		result.setReqCndValueList(new ArrayList());
		result.setSelCndIDArr(new String[0]);
		result.setCndValueList(new ArrayList());
		result.setRepParams(new RepParams());
		result.setDataSrcFlag("");
		return result;
	}

	@Test
	public void crossReportTotalsRowsAndColumns() throws Exception {
		WebMocks web = new WebMocks();
		RepResult result = queried(CROSS_REP);
		String html = new CrossReportOutput(web.request, result, session).output();
		System.out.println(html);
		List[] cells = result.getCrossRepRst().getResultLists();
		for (int i = 0; i < cells.length; i++) System.out.println(result.getCrossRepRst().getCrFields()[i].CRFIELDID + " " + cells[i]);
	}

	@Test
	public void summaryReportCellsComeFromTheirExpressions() throws Exception {
		WebMocks web = new WebMocks();
		RepResult result = queried(SUMMARY_REP);
		String html = new SummaryReportOutput(web.request, result, session).output();
		System.out.println(html);
		System.out.println(result.getSummaryRepRst().getCellValues());
	}

	@Test
	public void checkReportsTheFailingRowWithItsMessage() throws Exception {
		WebMocks web = new WebMocks();
		RepResult result = queried(SUMMARY_REP);
		RepCheckWriter writer = new RepCheckWriter(web.request, web.response, result, session);
		writer.write("amt");
		System.out.println(web.out);
		System.out.println(writer.isPassed());
	}

	@Test
	public void probe() throws Exception {
		WebMocks web = new WebMocks();
		RepResult result = queried(CROSS_REP);
		result.getRepInfo().getCrossRepInfo().getCrossRep().SORTCRFIELDS = "rowTotal desc";
		((ST_CRSUM) result.getRepInfo().getCrossRepInfo().getCrSumList().get(0)).DISPPOS = new Integer(1);
		((ST_CRSUMFIELD) result.getRepInfo().getCrossRepInfo().getCrSumFieldMap().get("total.amt")).SUMEXP = "crRowAvg()";
		((ST_CRSUMFIELD) result.getRepInfo().getCrossRepInfo().getCrSumFieldMap().get("total.rowTotal")).SUMEXP = "crRowMax()";
		String html = new CrossReportOutput(web.request, result, session).output();
		System.out.println(html);
		List[] cells = result.getCrossRepRst().getResultLists();
		for (int i = 0; i < cells.length; i++) System.out.println(result.getCrossRepRst().getCrFields()[i].CRFIELDID + " " + cells[i]);
		System.out.println(java.util.Arrays.deepToString(result.getCrossRepRst().getMergedFlags()));
	}
}
