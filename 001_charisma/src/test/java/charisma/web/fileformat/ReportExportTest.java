package charisma.web.fileformat;

import static org.junit.Assert.*;
import static org.mockito.Mockito.verify;

import charisma.ColourUtil;
import charisma.ExcelReportWriter;
import charisma.ExportResultFetcher;
import charisma.MediSheetWriter;
import charisma.RepExpEvaluator;
import charisma.ReportHtmlBuilder;
import charisma.ReportInfoBuilder;
import charisma.SheetConverter;
import charisma.report.tblbean.ST_REPEXPORTTPL;
import charisma.report.tblbean.ST_REPFIELD;
import charisma.report.tblbean.ST_REPORT;
import charisma.sys.bean.AppSession;
import charisma.sys.db.DBOpUtil;
import charisma.sys.db.TableBean;
import charisma.sys.exception.CharismaException;
import charisma.test.WebMocks;
import charisma.web.fileformat.converter.medi.MediCell;
import charisma.web.fileformat.converter.medi.MediSheet;
import charisma.web.fileformat.converter.medi.MediText;
import charisma.web.report.data.RepInfo;
import charisma.web.report.data.RepParams;
import charisma.web.report.data.RepResult;
import charisma.web.report.exp.RepExpParams;
import charisma.web.report.output.util.RepOutputUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;


import jxl.Cell;
import jxl.CellType;
import jxl.NumberCell;
import jxl.Range;
import jxl.Sheet;
import jxl.Workbook;
import jxl.format.Colour;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Report export: RepExportAction and ReportExportDispatcher pick the exporter for the request;
 * the report's rows become an Excel file (ExcelReportWriter for the data, SheetConverter with
 * MediSheetWriter for the report page), an HTML file (HtmlReportExporter through
 * ReportHtmlBuilder) or a text file of an export template.
 *
 * Every exporter first runs the report query, and that meets the licence check (no licence ships);
 * the Excel export of the report page also holds an expiry loop and is never called here. So one
 * test shows the refusal as MainServlet calls the action, and the others begin where the
 * exporters go on after the query, with the report's rows read from the database.
 */
public class ReportExportTest {

	private static final String SUBSYS = "exptest2";
	private static final int REPID = 9802;
	private static final String DATASRC = "select PARAMNAME, CAST(PARAMVALUE AS DECIMAL(10,2)), ISCACHE, PARAMDESC, REMARK from ST_SYSPARAM where SUBSYS=? order by PARAMNAME";

	private static final AppSession session = new AppSession("admin");

	private static DBOpUtil db() {
		return new DBOpUtil(null, "sysmng", session);
	}

	private static TableBean zeroed(TableBean bean) throws Exception {
		Field[] fields = bean.getClass().getFields();
		for (int i = 0; i < fields.length; i++) {
			if (fields[i].getType() == Integer.class) {
				fields[i].set(bean, new Integer(0));
			}
		}
		return bean;
	}

	private static ST_REPFIELD field(String id, int no, String colName, String dispName, int jType, int dispType)
			throws Exception {
		ST_REPFIELD f = (ST_REPFIELD) zeroed(new ST_REPFIELD());
		f.SUBSYS = SUBSYS;
		f.REPID = new Integer(REPID);
		f.FIELDID = id;
		f.FIELDNO = new Integer(no);
		f.COLNAME = colName;
		f.DISPNAME = dispName;
		f.JTYPE = new Integer(jType);
		f.DISPTYPE = new Integer(dispType);
		return f;
	}

	@BeforeClass
	public static void seed() throws Exception {
		clean();
		db().executeUpdate("INSERT INTO ST_SUBSYS (SUBSYS, SYSDESC, DBRESID) VALUES (?, ?, ?)",
				Arrays.asList(new Object[] {SUBSYS, "导出测试", "sysdb"}));
		Object[][] rows = {{"北京", "1234567.891", new Integer(3), "2024-01-31"}, {"上海", "40", new Integer(12), null},
				{"广州", "-5.5", null, "2023-12-01"}};
		for (int i = 0; i < rows.length; i++) {
			db().executeUpdate("INSERT INTO ST_SYSPARAM (SUBSYS, PARAMNAME, PARAMVALUE, ISCACHE, PARAMDESC, REMARK) VALUES (?, ?, ?, ?, ?, ?)",
					Arrays.asList(new Object[] {SUBSYS, rows[i][0], rows[i][1], rows[i][2], rows[i][3], "隐藏" + i}));
		}
		ST_REPORT rep = (ST_REPORT) zeroed(new ST_REPORT());
		rep.SUBSYS = SUBSYS;
		rep.REPID = new Integer(REPID);
		rep.REPDESC = "城市[销量]";
		rep.CREATOR = "admin";
		rep.DATASRCTYPE = new Integer(1);
		rep.DATASRC = DATASRC;
		rep.DISPTYPE = new Integer(2);
		rep.PERROWS = new Integer(20);
		db().insert(rep);
		db().insert(field("name", 1, "PARAMNAME", "城市", 12, 1));
		db().insert(field("amount", 2, "PARAMVALUE", "金额", 5, 1));
		db().insert(field("qty", 3, "ISCACHE", "数量", 2, 1));
		db().insert(field("day", 4, "PARAMDESC", "日期", 12, 1));
		db().insert(field("note", 5, "REMARK", "备注", 12, 0));
		ST_REPEXPORTTPL tpl = new ST_REPEXPORTTPL();
		tpl.SUBSYS = SUBSYS;
		tpl.REPID = new Integer(REPID);
		tpl.TPLID = "t1";
		tpl.TPLDESC = "合计";
		tpl.TPLTYPE = new Integer(0);
		tpl.TPLCONT = "行数=[%=count('name')%];合计=[%=sum('amount')%]";
		db().insert(tpl);
	}

	@AfterClass
	public static void clean() throws Exception {
		List key = Arrays.asList(new Object[] {SUBSYS, new Integer(REPID)});
		String[] tables = {"ST_REPORT", "ST_REPFIELD", "ST_REPEXPORTTPL"};
		for (int t = 0; t < tables.length; t++) {
			db().executeUpdate("DELETE FROM " + tables[t] + " WHERE SUBSYS=? AND REPID=?", key);
		}
		db().executeUpdate("DELETE FROM ST_SYSPARAM WHERE SUBSYS=?", Collections.singletonList(SUBSYS));
		db().executeUpdate("DELETE FROM ST_SUBSYS WHERE SUBSYS=?", Collections.singletonList(SUBSYS));
	}

	private static RepInfo repInfo() throws CharismaException {
		return new ReportInfoBuilder(session).buildRepInfo(SUBSYS, REPID);
	}

	/**
	 * The rows of the report's query, read from the database, with the "day" column as dates the
	 * way a date column arrives.
	 */
	private static RepResult result() throws Exception {
		RepResult result = new RepResult();
		result.setRepInfo(repInfo());
		List[] rows = db().executeQuery(DATASRC, Collections.singletonList(SUBSYS));
		result.setQueryResult(rows);
		result.setTotalRows(rows[0].size());
		RepParams params = new RepParams();
		result.setRepParams(params);
		result.setSelCndIDArr(new String[0]);
		result.setCndValueList(new ArrayList());
		result.setReqSelCndIDArr(new String[0]);
		result.setReqCndValueList(new ArrayList());
		return result;
	}

	private static Date date(int y, int m, int d) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(y, m - 1, d);
		return c.getTime();
	}

	private static Object call(Object target, String name, Class[] types, Object[] args) throws Throwable {
		Method m = target.getClass().getDeclaredMethod(name, types);
		m.setAccessible(true);
		try {
			return m.invoke(target, args);
		} catch (java.lang.reflect.InvocationTargetException e) {
			throw e.getCause();
		}
	}

	/** ExcelReportWriter's sheet, written as its init writes it once the result is fetched. */
	private static byte[] writeData(RepResult result, WebMocks web) throws Throwable {
		ExcelReportWriter writer = new ExcelReportWriter(web.request, web.response, session);
		writer.setRepInfo(result.getRepInfo());
		boolean[] showFlags = RepOutputUtil.getRepFieldAccessArr(web.request, result, session);
		List shown = new ArrayList();
		for (int i = 0; i < showFlags.length; i++)
			if (showFlags[i])
				shown.add(new Integer(i));
		int[] colIdx = new int[shown.size()];
		for (int i = 0; i < colIdx.length; i++)
			colIdx[i] = ((Integer) shown.get(i)).intValue();

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		WritableWorkbook book = Workbook.createWorkbook(bytes);
		WritableSheet sheet = book.createSheet(result.getRepInfo().getReport().REPDESC, 0);
		sheet.getSettings().setVerticalFreeze(1);
		int[] colSizes = (int[]) call(writer, "writeHeader", new Class[] {WritableSheet.class, int.class, int[].class},
				new Object[] {sheet, new Integer(0), colIdx});
		int next = ((Integer) call(writer, "writeResult", new Class[] {RepResult.class, WritableSheet.class, int.class,
				boolean.class, int[].class, int[].class}, new Object[] {result, sheet, new Integer(1), Boolean.TRUE,
				colSizes, colIdx})).intValue();
		assertEquals(1 + result.getQueryResult()[0].size(), next);
		for (int i = 0; i < colSizes.length; i++)
			sheet.setColumnView(i, colSizes[i] + 1);
		book.write();
		book.close();
		return bytes.toByteArray();
	}

	@Test
	public void everyExportOfAReportMeetsTheLicenceCheckOfItsQuery() throws Exception {
		String[] types = {"0", "2", "3"};
		for (int i = 0; i < types.length; i++) {
			WebMocks web = new WebMocks().param("subSys", SUBSYS).param("repID", String.valueOf(REPID))
					.param("exportType", types[i]).param("exportTplID", "t1");
			web.binaryOut();
			web.perform("repExport", session);
			String reply = web.out.toString();
			assertTrue("type " + types[i] + ": " + reply, reply.indexOf("license") >= 0);
			verify(web.response).setHeader("Content-Disposition", "attachment; filename=error.txt");
		}
	}

	@Test
	public void dataExportWritesTheShownFieldsWithTheirTypes() throws Throwable {
		RepResult result = result();
		// The date column, as a date column of a query arrives.
		List days = result.getQueryResult()[3];
		for (int i = 0; i < days.size(); i++) {
			Object v = days.get(i);
			days.set(i, v == null ? null : new java.sql.Date(java.sql.Date.valueOf((String) v).getTime()));
		}
		result.getRepInfo().getRepFieldArr()[3].JTYPE = new Integer(4);

		Workbook book = Workbook.getWorkbook(new ByteArrayInputStream(writeData(result, new WebMocks())));
		Sheet sheet = book.getSheet(0);
		assertEquals("城市[销量]", sheet.getName());
		assertEquals("the field of display type 0 is left out", 4, sheet.getColumns());
		assertEquals(4, sheet.getRows());
		String[] header = {"城市", "金额", "数量", "日期"};
		for (int c = 0; c < header.length; c++)
			assertEquals(header[c], sheet.getCell(c, 0).getContents());
		assertTrue(sheet.getCell(0, 0).getCellFormat().getFont().getBoldWeight() > 400);

		// Rows come ordered by PARAMNAME: 上海, 北京, 广州.
		assertEquals("上海", sheet.getCell(0, 1).getContents());
		assertEquals("北京", sheet.getCell(0, 2).getContents());
		assertEquals(CellType.NUMBER, sheet.getCell(1, 2).getType());
		assertEquals(1234567.89, ((NumberCell) sheet.getCell(1, 2)).getValue(), 1e-9);
		assertEquals("1,234,567.89", sheet.getCell(1, 2).getContents());
		assertEquals(-5.5, ((NumberCell) sheet.getCell(1, 3)).getValue(), 1e-9);
		assertEquals(12.0, ((NumberCell) sheet.getCell(2, 1)).getValue(), 0);
		assertEquals("12", sheet.getCell(2, 1).getContents());
		assertEquals(CellType.EMPTY, sheet.getCell(2, 3).getType());
		assertEquals(CellType.DATE, sheet.getCell(3, 2).getType());
		assertEquals("2024-01-31", sheet.getCell(3, 2).getContents());
		assertEquals(CellType.EMPTY, sheet.getCell(3, 1).getType());
		// Widths follow the longest value: "1,234,567.89" is 12 bytes, plus one.
		assertEquals(13, sheet.getColumnView(1).getSize() / 256);
		book.close();
	}

	@Test
	public void dictionaryFieldsAreWrittenAsTheirDescriptions() throws Throwable {
		RepResult result = result();
		result.getRepInfo().getRepFieldArr()[2].DICKIND = new Integer(1);
		result.getRepInfo().getRepFieldArr()[1].DICKIND = new Integer(3);
		Sheet sheet = Workbook.getWorkbook(new ByteArrayInputStream(writeData(result, new WebMocks()))).getSheet(0);
		// Without dictionary entries the description is the value's own text.
		assertEquals(CellType.LABEL, sheet.getCell(2, 1).getType());
		assertEquals("12", sheet.getCell(2, 1).getContents());
		assertEquals(CellType.EMPTY, sheet.getCell(2, 3).getType());
		assertEquals("kind 3 keeps the raw number", CellType.NUMBER, sheet.getCell(1, 1).getType());
	}

	@Test
	public void dataExportOfResultsThatDoNotFitTheFieldsIsRefused() throws Throwable {
		RepResult result = result();
		List[] fewer = new List[4];
		System.arraycopy(result.getQueryResult(), 0, fewer, 0, 4);
		result.setQueryResult(fewer);
		try {
			writeData(result, new WebMocks());
			fail();
		} catch (CharismaException e) {
			assertTrue(e.getMessage(), e.getMessage().endsWith("报表exptest2." + REPID + "的数据列信息记录数与查询结果列数不对应！"));
		}
	}

	@Test
	public void htmlExportHoldsTheRowsAndThePageConvertsToASheet() throws Exception {
		RepResult result = result();
		WebMocks web = new WebMocks();
		ReportHtmlBuilder builder = new ReportHtmlBuilder(web.request, result.getRepInfo(), result, session, true);
		String body = builder.getBodyHtml();
		// The rows as the query gave them: formatting belongs to the loading of the result.
		String[] values = {"城市", "金额", "上海", "北京", "广州", "1234567.89", "2024-01-31", "-5.5"};
		for (int i = 0; i < values.length; i++)
			assertTrue(values[i] + " in " + body, body.indexOf(values[i]) >= 0);
		assertTrue(result.getRepParams().isForceNoEdit());

		// The Excel export of the report page converts this page (after its expiry loop).
		String page = builder.getPageHtml();
		assertTrue(page.startsWith("<html><head>"));
		SheetConverter converter = new SheetConverter(page, "repExport");
		converter.setServer("http", "127.0.0.1", 8080, "");
		MediSheet sheet = converter.convert();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		MediSheetWriter writer = new MediSheetWriter();
		writer.open(bytes);
		writer.writeSheet(sheet, result.getRepInfo().getReport().REPDESC);
		writer.close();
		Workbook book = Workbook.getWorkbook(new ByteArrayInputStream(bytes.toByteArray()));
		Sheet s = book.getSheet(0);
		assertEquals("城市_销量_", s.getName());
		StringBuffer all = new StringBuffer();
		for (int r = 0; r < s.getRows(); r++)
			for (int c = 0; c < s.getColumns(); c++)
				all.append(s.getCell(c, r).getContents()).append('|');
		for (int i = 0; i < values.length; i++)
			assertTrue(values[i] + " in " + all, all.indexOf(values[i]) >= 0);
		book.close();
	}

	@Test
	public void templateExportFillsTheTemplateWithTheResult() throws Exception {
		RepInfo info = repInfo();
		ST_REPEXPORTTPL tpl = (ST_REPEXPORTTPL) info.getRepExportTplMap().get("t1");
		assertNotNull(tpl);
		String text = RepExpEvaluator.replaceExps(null, result(), tpl.TPLCONT, new RepExpParams(0), session);
		assertEquals("行数=3;合计=1234602.39", text);
	}

	@Test
	public void htmlTableConvertsToASheetWithSpansStylesAndNestedTables() throws Exception {
		String html = "<html><head><style>.hd { font-weight: bold; color: #ff0000; background-color: #ffff00 }"
				+ " td { border: 1px solid #000000 }</style></head><body>"
				+ "<table style=\"display:none\"><tr><td>隐藏</td></tr></table>"
				+ "<table id=\"other\"><tr><td>x</td></tr></table>"
				+ "<table id=\"t\" border=\"1\" cellspacing=\"0\" cellpadding=\"0\">"
				+ "<tr><td class=\"hd\" colspan=\"2\" style=\"width:200px;height:20px\" align=\"center\">城市&nbsp;销量</td></tr>"
				+ "<tr><td style=\"width:100px;height:20px\">北京</td><td style=\"width:100px;height:20px\" align=\"right\">1,234.50</td></tr>"
				+ "<tr><td style=\"height:20px\">上海</td><td style=\"height:20px\">A &amp; B</td></tr>"
				+ "</table></body></html>";
		SheetConverter converter = new SheetConverter(html, "t");
		MediSheet sheet = converter.convert();
		MediCell[][] cells = sheet.getMediCells();
		assertEquals(3, cells.length);
		assertEquals(2, cells[0].length);
		assertEquals(2, cells[0][0].getColSpan());
		assertNull("covered by the merged title", cells[0][1]);

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		MediSheetWriter writer = new MediSheetWriter();
		writer.open(bytes);
		writer.writeSheet(sheet, "a/b:c*d?e[f]g\\h-0123456789012345678901234567890");
		writer.close();
		Workbook book = Workbook.getWorkbook(new ByteArrayInputStream(bytes.toByteArray()));
		Sheet s = book.getSheet(0);
		assertEquals("a_b_c_d_e_f_g_h-012345678901234", s.getName());
		assertEquals("城市 销量", s.getCell(0, 0).getContents());
		Range[] merged = s.getMergedCells();
		assertEquals(1, merged.length);
		assertEquals(1, merged[0].getBottomRight().getColumn());
		assertEquals("北京", s.getCell(0, 1).getContents());
		assertEquals("1,234.50", s.getCell(1, 1).getContents());
		assertEquals("上海", s.getCell(0, 2).getContents());
		assertEquals("A & B", s.getCell(1, 2).getContents());
		Cell title = s.getCell(0, 0);
		assertTrue(title.getCellFormat().getFont().getBoldWeight() > 400);
		assertEquals(Colour.RED, title.getCellFormat().getFont().getColour());
		assertEquals(Colour.YELLOW, title.getCellFormat().getBackgroundColour());
		assertEquals(jxl.format.Alignment.CENTRE, title.getCellFormat().getAlignment());
		assertEquals(jxl.format.Alignment.RIGHT, s.getCell(1, 1).getCellFormat().getAlignment());
		assertEquals(jxl.format.BorderLineStyle.THIN, s.getCell(0, 1).getCellFormat().getBorderLine(jxl.format.Border.LEFT));
		book.close();

		// Without an id the first shown table is taken.
		assertEquals("x", textOf(new SheetConverter(html).convert().getMediCells()[0][0]));
	}

	private static String textOf(MediCell cell) {
		StringBuffer sb = new StringBuffer();
		List elems = cell.getDispElemList();
		for (int i = 0; i < elems.size(); i++)
			if (elems.get(i) instanceof charisma.web.fileformat.converter.medi.MediText)
				sb.append(((charisma.web.fileformat.converter.medi.MediText) elems.get(i)).getText().getTextValue());
		return sb.toString();
	}

	@Test
	public void nextPagesAreFetchedUntilTheLastRows() throws Exception {
		RepResult result = result();
		List[] page = new List[5];
		for (int c = 0; c < page.length; c++) {
			page[c] = new ArrayList();
			for (int r = 0; r < 20; r++)
				page[c].add(result.getQueryResult()[c].get(r % 3));
		}
		result.setQueryResult(page);
		result.setPerRows(20);
		result.setTotalRows(45);
		result.setPageNo(2);
		int paramsPage = result.getRepParams().getPageNo();
		// Page 3 holds rows 41 to 45, so it is queried, and the query meets the licence check.
		try {
			ExportResultFetcher.fetchNext(new WebMocks().request, result, session);
			fail("page 3 is queried");
		} catch (CharismaException e) {
			assertTrue(e.getMessage(), e.getMessage().indexOf("license") >= 0);
		}
		assertEquals("the paging is changed on a copy", paramsPage, result.getRepParams().getPageNo());
		for (int c = 0; c < page.length; c++)
			page[c].subList(5, 20).clear();
		result.setPageNo(3);
		assertNull("page 3 holds the last rows", ExportResultFetcher.fetchNext(new WebMocks().request, result, session));
		result.setPageNo(0);
		assertNull("unpaged", ExportResultFetcher.fetchNext(new WebMocks().request, result, session));
		assertNull(ExportResultFetcher.fetchNext(new WebMocks().request, null, session));
	}

	@Test
	public void cellStylesBecomeExcelFontsBordersAndSizes() throws Exception {
		String html = "<table id=\"t\" cellspacing=\"0\" cellpadding=\"0\">"
				+ "<tr><td style=\"width:100px;height:20px;font-size:16px\">a</td>"
				+ "<td style=\"width:200px;height:20px;font-size:150%;font-style:italic;text-decoration:underline\">b</td>"
				+ "<td style=\"width:100px;height:20px;font-size:2em;color:#fe0101\">c</td>"
				+ "<td style=\"width:100px;height:20px;font-size:small;color:#fd0000\">d</td></tr>"
				+ "<tr><td style=\"height:40px;border:2px solid #0000ff\">e</td>"
				+ "<td style=\"height:40px;border:1px dashed #000000\">f</td>"
				+ "<td style=\"height:40px;border:1px dotted #000000\">g</td>"
				+ "<td style=\"height:40px;border:4px solid #000000\" nowrap>h</td></tr>"
				+ "</table>";
		MediSheet sheet = new SheetConverter(html, "t").convert();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		MediSheetWriter writer = new MediSheetWriter();
		writer.open(bytes);
		writer.writeSheet(sheet, null);
		writer.close();
		Workbook book = Workbook.getWorkbook(new ByteArrayInputStream(bytes.toByteArray()));
		Sheet s = book.getSheet(0);
		assertEquals("Sheet", s.getName());
		assertEquals("16px is 12pt", 12, s.getCell(0, 0).getCellFormat().getFont().getPointSize());
		assertEquals("150% of the 11pt base", 16, s.getCell(1, 0).getCellFormat().getFont().getPointSize());
		assertTrue(s.getCell(1, 0).getCellFormat().getFont().isItalic());
		assertEquals(jxl.format.UnderlineStyle.SINGLE, s.getCell(1, 0).getCellFormat().getFont().getUnderlineStyle());
		assertEquals("2em", 22, s.getCell(2, 0).getCellFormat().getFont().getPointSize());
		assertEquals("small", 7, s.getCell(3, 0).getCellFormat().getFont().getPointSize());
		assertEquals("within 1 of red", Colour.RED, s.getCell(2, 0).getCellFormat().getFont().getColour());
		assertEquals(jxl.format.BorderLineStyle.MEDIUM, s.getCell(0, 1).getCellFormat().getBorderLine(jxl.format.Border.TOP));
		assertEquals(Colour.BLUE, s.getCell(0, 1).getCellFormat().getBorderColour(jxl.format.Border.TOP));
		assertEquals(jxl.format.BorderLineStyle.DASHED, s.getCell(1, 1).getCellFormat().getBorderLine(jxl.format.Border.BOTTOM));
		assertEquals(jxl.format.BorderLineStyle.DOTTED, s.getCell(2, 1).getCellFormat().getBorderLine(jxl.format.Border.LEFT));
		assertEquals(jxl.format.BorderLineStyle.THICK, s.getCell(3, 1).getCellFormat().getBorderLine(jxl.format.Border.RIGHT));
		assertTrue(s.getCell(0, 1).getCellFormat().getWrap());
		assertFalse(s.getCell(3, 1).getCellFormat().getWrap());
		// Column widths are set in 256ths of a 5.25pt character, row heights in twips.
		double[] colWidths = sheet.getColWidths();
		for (int c = 0; c < colWidths.length; c++)
			assertEquals(Math.round(colWidths[c] / 5.25 * 256), s.getColumnView(c).getSize());
		double[] rowHeights = sheet.getRowHeights();
		for (int r = 0; r < rowHeights.length; r++)
			assertEquals(Math.round(rowHeights[r] * 20), s.getRowView(r).getSize());
		assertTrue("22pt text needs more than the 20px asked", rowHeights[0] > 22);
		assertTrue("40px is 30pt", rowHeights[1] >= 30);
		book.close();

		assertEquals(Colour.RED, ColourUtil.parseColour("#ff0000", null));
		assertEquals(Colour.RED, ColourUtil.parseColour("#fe0101", null));
		Colour custom = ColourUtil.parseColour("#fd0000", null);
		assertEquals(253, custom.getDefaultRGB().getRed());
		assertEquals("fd.0.0", custom.getDescription());
		assertEquals(Colour.BLACK, ColourUtil.parseColour("no colour", null));
		assertEquals(Colour.WHITE, ColourUtil.parseColour("no colour", Colour.WHITE));
	}

	@Test
	public void pageLayoutGivesMergedCellsLinesBackgroundsAndFrozenHeaders() throws Exception {
		String html = "<html><head><link rel=\"stylesheet\" href=\"http://elsewhere.example/x.css\">"
				+ "<style><!-- .g { background-color: #00ff00 } /* rows */ --></style></head><body>"
				+ "<table id=\"t\" cellspacing=\"0\" cellpadding=\"0\" style=\"background-color:#ffff00\">"
				+ "<thead><tr><td>头</td><td>b0</td><td colfreeze=\"1\">c0</td></tr></thead>"
				+ "<tr><td rowspan=\"2\">左<br>下</td><td>b1</td><td>c1</td></tr>"
				+ "<tr class=\"g\"><td>b2</td><td>c2</td></tr>"
				+ "<tr><td>a3<td>b3<td>c3</tr>"
				+ "</table></body></html>";
		MediSheet sheet = new SheetConverter(html, "t").convert();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		MediSheetWriter writer = new MediSheetWriter();
		writer.open(bytes);
		writer.writeSheet(sheet, "页");
		writer.writeSheet(sheet, "页_2");
		writer.close();
		Workbook book = Workbook.getWorkbook(new ByteArrayInputStream(bytes.toByteArray()));
		assertArrayEquals(new String[] {"页", "页_2"}, book.getSheetNames());
		Sheet s = book.getSheet(0);
		assertEquals("头", s.getCell(0, 0).getContents());
		assertEquals("左\n下", s.getCell(0, 1).getContents());
		Range[] merged = s.getMergedCells();
		assertEquals(1, merged.length);
		assertEquals(1, merged[0].getTopLeft().getRow());
		assertEquals(0, merged[0].getTopLeft().getColumn());
		assertTrue(merged[0].getBottomRight().getRow() >= 2);
		int last = s.getRows() - 1;
		assertEquals("a3", s.getCell(0, last).getContents());
		assertEquals("c3", s.getCell(2, last).getContents());
		Cell b2 = s.findCell("b2");
		assertEquals(1, b2.getColumn());
		assertTrue(b2.getRow() > 1 && b2.getRow() < last);
		assertEquals(Colour.YELLOW, s.getCell(1, 1).getCellFormat().getBackgroundColour());
		assertEquals("the row's class wins over the table", Colour.BRIGHT_GREEN, b2.getCellFormat().getBackgroundColour());
		assertEquals("the head row is frozen", 1, s.getSettings().getVerticalFreeze());
		assertEquals("columns up to the colfreeze cell are frozen", 3, s.getSettings().getHorizontalFreeze());
		book.close();
	}

	@Test
	public void imagesOfAPageMeetTheLicenceCheckAndImagesOfASheetArePlaced() throws Exception {
		File png = File.createTempFile("cell", ".png");
		File gif = File.createTempFile("cell", ".gif");
		try {
			java.awt.image.BufferedImage red = new java.awt.image.BufferedImage(40, 20, java.awt.image.BufferedImage.TYPE_INT_RGB);
			java.awt.Graphics2D g = red.createGraphics();
			g.setColor(java.awt.Color.red);
			g.fillRect(0, 0, 40, 20);
			g.dispose();
			javax.imageio.ImageIO.write(red, "png", png);
			javax.imageio.ImageIO.write(red, "gif", gif);
			// The address of an image of the page is worked out by JspUtil.handleURL, which reads
			// the licence.
			try {
				new SheetConverter("<table><tr><td><img src=\"" + png.toURI() + "\"></td></tr></table>").convert();
				fail("no licence ships");
			} catch (CharismaException e) {
				assertTrue(e.getMessage(), e.getMessage().indexOf("license") >= 0);
			}

			MediCell[][] cells = new MediCell[1][2];
			File[] files = {png, gif};
			for (int c = 0; c < 2; c++) {
				ImageImpl image = new ImageImpl();
				image.setImgURL(files[c].toURI().toString());
				image.setWidth(30);
				image.setHeight(15);
				MediCell cell = new MediCell();
				cell.setRow(0);
				cell.setColumn(c);
				cell.setRowSpan(1);
				cell.setColSpan(1);
				cell.setDispElemList(new ArrayList(Collections.singletonList(
						new charisma.web.fileformat.converter.medi.MediImage(image))));
				cells[0][c] = cell;
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			MediSheetWriter writer = new MediSheetWriter();
			writer.open(bytes);
			writer.writeSheet(new MediSheet(cells, new double[] {60, 60}, new double[] {30}), "图");
			writer.close();
			Workbook book = Workbook.getWorkbook(new ByteArrayInputStream(bytes.toByteArray()));
			Sheet s = book.getSheet(0);
			assertEquals(2, s.getNumberOfImages());
			for (int i = 0; i < 2; i++) {
				jxl.Image placed = s.getDrawing(i);
				assertEquals(0.5, placed.getWidth(), 1e-6);
				assertEquals(0.5, placed.getHeight(), 1e-6);
				java.awt.image.BufferedImage back = javax.imageio.ImageIO.read(new ByteArrayInputStream(placed.getImageData()));
				assertEquals(40, back.getWidth());
				assertEquals(java.awt.Color.red.getRGB(), back.getRGB(5, 5));
			}
			assertEquals(1.0, s.getDrawing(1).getColumn(), 0);
			book.close();
		} finally {
			png.delete();
			gif.delete();
		}
	}

	@Test
	public void harmlessMistakesGetTheirMessages() throws Exception {
		String[][] cases = {
				{"9", "不支持的报表导出类型:9!"},
				{"0", "导出类型为用户定义模板导出时，必须提供参数exportTplID!"},
		};
		for (int i = 0; i < cases.length; i++) {
			WebMocks web = new WebMocks().param("subSys", SUBSYS).param("repID", String.valueOf(REPID))
					.param("exportType", cases[i][0]);
			web.perform("repExport", session);
			assertTrue(web.out.toString(), web.out.toString().indexOf(cases[i][1]) >= 0);
		}
		WebMocks unknownTpl = new WebMocks().param("subSys", SUBSYS).param("repID", String.valueOf(REPID))
				.param("exportType", "0").param("exportTplID", "nope");
		unknownTpl.perform("repExport", session);
		assertTrue(unknownTpl.out.toString(), unknownTpl.out.toString().indexOf("报表exptest2." + REPID + "中没有标识为nope的导出模板！") >= 0);
		WebMocks noReport = new WebMocks().param("subSys", SUBSYS).param("exportType", "3");
		noReport.perform("repExport", session);
		assertTrue(noReport.out.toString(), noReport.out.toString().indexOf("导出报表时必须提供subSys及repID参数!") >= 0);

		try {
			new SheetConverter("<html><body><p>无表格</p></body></html>").convert();
			fail();
		} catch (CharismaException e) {
			assertTrue(e.getMessage(), e.getMessage().endsWith("给定的html中没有table标签!"));
		}
		try {
			new SheetConverter("<table id=\"a\"><tr><td>1</td></tr></table>", "b").convert();
			fail();
		} catch (CharismaException e) {
			assertTrue(e.getMessage(), e.getMessage().endsWith("给定的html中没有id为b的可见table标签!"));
		}
	}

	@Test
	public void aCellWhoseTextElementHoldsNoTextIsWrittenBlank() throws Exception {
		MediCell cell = new MediCell();
		cell.setDispElemList(new ArrayList(Arrays.asList(new Object[] {new MediText(null)})));
		MediSheet sheet = new MediSheet(new MediCell[][] {{cell}}, new double[] {50}, new double[] {15});
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		MediSheetWriter writer = new MediSheetWriter();
		writer.open(bytes);
		writer.writeSheet(sheet, "页");
		writer.close();
		Workbook book = Workbook.getWorkbook(new ByteArrayInputStream(bytes.toByteArray()));
		assertEquals("", book.getSheet(0).getCell(0, 0).getContents());
		book.close();
	}
}
