package charisma.web.report.chart;

import static org.junit.Assert.*;

import charisma.ChartHelper;
import charisma.ChartReportOutput;
import charisma.ReportInfoBuilder;
import charisma.report.tblbean.ST_REPCHART;
import charisma.report.tblbean.ST_REPCHARTAXIS;
import charisma.report.tblbean.ST_REPFIELD;
import charisma.report.tblbean.ST_REPORT;
import charisma.sys.bean.AppSession;
import charisma.sys.db.DBOpUtil;
import charisma.sys.db.TableBean;
import charisma.sys.exception.CharismaException;
import charisma.test.WebMocks;
import charisma.web.report.data.RepInfo;
import charisma.web.report.data.RepParams;
import charisma.web.report.data.RepResult;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PiePlot;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.general.PieDataset;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Report charts: a chart row of ST_REPCHART over report rows read from the database becomes a
 * JFreeChart (ChartHelper, ChartDataBuilder, ChartBuilder), is written as a PNG with its image map
 * (ChartHelper, ChartReportOutput) and served by RepChartAction; its listener is called before and
 * after drawing. DrawLineAction draws a line image as a GIF.
 *
 * The chart writers pick the overlay text by the report's subsystem: reports of "demo" get the
 * sample overlay, every other subsystem's version type, which is read from the licence. No
 * licence ships, so the charts written to images belong to reports of "demo"; the report of
 * "charttest" shows the licence refusal.
 */
public class ReportChartTest {

	private static final String SUBSYS = "charttest";
	private static final String DEMO = "demo";
	private static final int REPID = 9702;
	private static final String DATASRC = "select PARAMNAME, CAST(PARAMVALUE AS DECIMAL(10,2)) from ST_SYSPARAM where SUBSYS=? order by PARAMNAME";

	private static final AppSession session = new AppSession("admin");

	private static DBOpUtil db() {
		return new DBOpUtil(null, "sysmng", session);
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

	private static ST_REPFIELD field(String subSys, String id, int no, String colName, int jType) throws Exception {
		ST_REPFIELD f = (ST_REPFIELD) zeroed(new ST_REPFIELD());
		f.SUBSYS = subSys;
		f.REPID = new Integer(REPID);
		f.FIELDID = id;
		f.FIELDNO = new Integer(no);
		f.COLNAME = colName;
		f.DISPNAME = id;
		f.JTYPE = new Integer(jType);
		f.DISPTYPE = new Integer(1);
		return f;
	}

	private static ST_REPCHART chart(String subSys, int no, int type) throws Exception {
		ST_REPCHART c = (ST_REPCHART) zeroed(new ST_REPCHART());
		c.SUBSYS = subSys;
		c.REPID = new Integer(REPID);
		c.CHARTNO = new Integer(no);
		c.CHARTTYPE = new Integer(type);
		c.ORIENTATION = new Integer(0);
		c.TITLE = "销量";
		c.WIDTH = new Integer(400);
		c.HEIGHT = new Integer(300);
		c.CATFIELD = "f1";
		c.DATA1EXP = "sum('f2')";
		return c;
	}

	private static void seedReport(String subSys) throws Exception {
		ST_REPORT rep = (ST_REPORT) zeroed(new ST_REPORT());
		rep.SUBSYS = subSys;
		rep.REPID = new Integer(REPID);
		rep.REPDESC = "销量图";
		rep.CREATOR = "admin";
		rep.DATASRCTYPE = new Integer(1);
		rep.DATASRC = DATASRC;
		rep.DISPTYPE = new Integer(5);
		rep.PERROWS = new Integer(20);
		db().insert(rep);
		db().insert(field(subSys, "f1", 1, "PARAMNAME", 12));
		db().insert(field(subSys, "f2", 2, "PARAMVALUE", 5));
	}

	@BeforeClass
	public static void seed() throws Exception {
		clean();
		db().executeUpdate("INSERT INTO ST_SUBSYS (SUBSYS, SYSDESC, DBRESID) VALUES (?, ?, ?)",
				Arrays.asList(new Object[] {SUBSYS, "图表测试", "sysdb"}));
		String[][] rows = {{"a", "10"}, {"b", "40"}, {"c", "100"}};
		for (int i = 0; i < rows.length; i++) {
			db().executeUpdate("INSERT INTO ST_SYSPARAM (SUBSYS, PARAMNAME, PARAMVALUE, ISCACHE) VALUES (?, ?, ?, ?)",
					Arrays.asList(new Object[] {SUBSYS, rows[i][0], rows[i][1], new Integer(0)}));
		}
		seedReport(SUBSYS);
		seedReport(DEMO);
	}

	@AfterClass
	public static void clean() throws Exception {
		String[] subSystems = {SUBSYS, DEMO};
		String[] tables = {"ST_REPORT", "ST_REPFIELD", "ST_REPCHART", "ST_REPCHARTAXIS"};
		for (int s = 0; s < subSystems.length; s++) {
			for (int t = 0; t < tables.length; t++) {
				db().executeUpdate("DELETE FROM " + tables[t] + " WHERE SUBSYS=? AND REPID=?",
						Arrays.asList(new Object[] {subSystems[s], new Integer(REPID)}));
			}
		}
		db().executeUpdate("DELETE FROM ST_SYSPARAM WHERE SUBSYS=?", Collections.singletonList(SUBSYS));
		db().executeUpdate("DELETE FROM ST_SUBSYS WHERE SUBSYS=?", Collections.singletonList(SUBSYS));
	}

	@Before
	public void resetListener() {
		Recorder.reset();
	}

	@After
	public void dropCharts() throws Exception {
		String[] subSystems = {SUBSYS, DEMO};
		for (int s = 0; s < subSystems.length; s++) {
			db().executeUpdate("DELETE FROM ST_REPCHART WHERE SUBSYS=? AND REPID=?",
					Arrays.asList(new Object[] {subSystems[s], new Integer(REPID)}));
			db().executeUpdate("DELETE FROM ST_REPCHARTAXIS WHERE SUBSYS=? AND REPID=?",
					Arrays.asList(new Object[] {subSystems[s], new Integer(REPID)}));
		}
	}

	/** Records the calls and marks the drawn image with a green square at the top-left corner. */
	public static class Recorder implements RepChartListener {
		static List calls = new ArrayList();
		static JFreeChart started = null;

		static void reset() {
			calls.clear();
			started = null;
		}

		public void startDraw(StartDrawEvent event) throws CharismaException {
			calls.add("start");
			started = event.getChart();
		}

		public void endDraw(EndDrawEvent event) throws CharismaException {
			calls.add("end");
			assertSame(started, event.getChart());
			assertNotNull(event.getInfo().getPlotInfo().getDataArea());
			BufferedImage image = event.getImage();
			for (int x = 0; x < 4; x++)
				for (int y = 0; y < 4; y++)
					image.setRGB(x, y, Color.green.getRGB());
		}
	}

	/** The definition as stored, read back the way the report pages read it. */
	private static RepInfo repInfo(String subSys) throws CharismaException {
		return new ReportInfoBuilder(session).buildRepInfo(subSys, REPID);
	}

	/** The rows of the report's own query, read from the database, as the report's result. */
	private static RepResult result(String subSys) throws Exception {
		RepResult result = new RepResult();
		result.setRepInfo(repInfo(subSys));
		List[] rows = db().executeQuery(DATASRC, Collections.singletonList(SUBSYS));
		result.setQueryResult(rows);
		result.setTotalRows(rows[0].size());
		result.setRepParams(new RepParams());
		result.setSelCndIDArr(new String[0]);
		result.setCndValueList(new ArrayList());
		result.setReqSelCndIDArr(new String[0]);
		result.setReqCndValueList(new ArrayList());
		return result;
	}

	private static BufferedImage read(byte[] bytes) throws IOException {
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
		assertNotNull("not an image", image);
		return image;
	}

	private static boolean isPng(byte[] b) {
		return b.length > 8 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G';
	}

	private static boolean isGif(byte[] b) {
		return b.length > 6 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F';
	}

	private static int count(BufferedImage image, Color colour) {
		int n = 0;
		for (int x = 0; x < image.getWidth(); x++)
			for (int y = 0; y < image.getHeight(); y++)
				if ((image.getRGB(x, y) & 0xffffff) == (colour.getRGB() & 0xffffff) && (image.getRGB(x, y) >>> 24) == 0xff)
					n++;
		return n;
	}

	@Test
	public void barChartOfTheReportRowsIsAPngAndItsListenerRunsBeforeAndAfterDrawing() throws Exception {
		ST_REPCHART row = chart(DEMO, 1, 3);
		row.LISTENER = " " + Recorder.class.getName() + " ";
		db().insert(row);
		RepResult result = result(DEMO);
		WebMocks web = new WebMocks();

		JFreeChart chart = ChartHelper.createChart(web.request, result, session);
		assertEquals(Arrays.asList(new Object[] {"start"}), Recorder.calls);
		assertSame(chart, Recorder.started);
		assertEquals("销量", chart.getTitle().getText());
		CategoryDataset data = ((CategoryPlot) chart.getPlot()).getDataset();
		assertEquals(Arrays.asList(new Object[] {"a", "b", "c"}), data.getColumnKeys());
		assertEquals(10.0, data.getValue("", "a").doubleValue(), 0);
		assertEquals(40.0, data.getValue("", "b").doubleValue(), 0);
		assertEquals(100.0, data.getValue("", "c").doubleValue(), 0);
		assertNull("one unnamed series shows no legend", chart.getLegend());

		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ChartHelper.writeChartPng(chart, result, png);
		assertEquals(Arrays.asList(new Object[] {"start", "end"}), Recorder.calls);
		assertTrue(isPng(png.toByteArray()));
		BufferedImage image = read(png.toByteArray());
		assertEquals(400, image.getWidth());
		assertEquals(300, image.getHeight());
		assertEquals("the listener's mark", Color.green.getRGB(), image.getRGB(0, 0));
		assertEquals("white background", Color.white.getRGB(), image.getRGB(399, 299));
		// The first series is red; the three bars fill many pixels.
		assertTrue(count(image, Color.red) > 2000);
	}

	@Test
	public void imageMapHasAnAreaWithTheLinkForEveryCategory() throws Exception {
		ST_REPCHART row = chart(DEMO, 1, 3);
		row.ISMAP = new Integer(1);
		row.MAPURL = "detail.do?cat={category}";
		row.MAPTARGET = "_blank";
		db().insert(row);
		RepResult result = result(DEMO);
		JFreeChart chart = ChartHelper.createChart(new WebMocks().request, result, session);

		File file = File.createTempFile("chart", ".png");
		try {
			String map = ChartHelper.buildImageMap(chart, result, file, "m1", row.MAPURL);
			assertTrue(map, map.indexOf("<map id=\"m1\" name=\"m1\">") >= 0);
			String[] cats = {"a", "b", "c"};
			for (int i = 0; i < cats.length; i++) {
				assertTrue(map, map.indexOf("href=\"detail.do?cat=" + cats[i] + "\" TARGET=\"_blank\"") >= 0);
				assertTrue("tooltip " + cats[i] + ": " + map, map.indexOf("title=\"" + cats[i] + " = ") >= 0);
			}
			Matcher areas = Pattern.compile("<area shape=\"rect\" coords=\"(\\d+),(\\d+),(\\d+),(\\d+)\"").matcher(map);
			int n = 0;
			while (areas.find()) {
				n++;
				assertTrue(Integer.parseInt(areas.group(3)) <= 400 && Integer.parseInt(areas.group(4)) <= 300);
			}
			assertEquals(map, 3, n);
			BufferedImage image = ImageIO.read(file);
			assertEquals(400, image.getWidth());
			assertEquals(300, image.getHeight());
		} finally {
			file.delete();
		}
	}

	@Test
	public void dictionaryCategoriesCarryTheirCodeAndTheMapLinksTheCode() throws Exception {
		ST_REPCHART row = chart(DEMO, 1, 3);
		row.ISMAP = new Integer(1);
		db().insert(row);
		RepResult result = result(DEMO);
		result.getRepInfo().getRepFieldArr()[0].DICKIND = new Integer(1);
		JFreeChart chart = ChartHelper.createChart(null, result, session);
		CategoryDataset data = ((CategoryPlot) chart.getPlot()).getDataset();
		assertEquals(Arrays.asList(new Object[] {"[a]-a", "[b]-b", "[c]-c"}), data.getColumnKeys());
		File file = File.createTempFile("chart", ".png");
		try {
			String map = ChartHelper.buildImageMap(chart, result, file, "dic", "d.do?cat={category}");
			assertTrue(map, map.indexOf("href=\"d.do?cat=b\"") >= 0);
			assertEquals(map, 3, map.split("href=").length - 1);
		} finally {
			file.delete();
		}
	}

	@Test
	public void pieAndLineChartsFollowTheirChartType() throws Exception {
		ST_REPCHART pie = chart(DEMO, 1, 1);
		pie.ISMAP = new Integer(1);
		pie.ISCHARTDATA = new Integer(1);
		db().insert(pie);
		ST_REPCHART line = chart(DEMO, 2, 7);
		line.ISDATAFLAG = new Integer(1);
		db().insert(line);

		RepResult result = result(DEMO);
		JFreeChart pieChart = ChartHelper.createChart(new WebMocks().request, result, session);
		PieDataset slices = ((PiePlot) pieChart.getPlot()).getDataset();
		assertEquals(3, slices.getItemCount());
		assertEquals(100.0, slices.getValue("c").doubleValue(), 0);
		File file = File.createTempFile("chart", ".png");
		try {
			String map = ChartHelper.buildImageMap(pieChart, result, file, "pie", "javascript:show('{category}')");
			int areas = map.split("<area ").length - 1;
			assertEquals(map, 3, areas);
			assertTrue(map, map.indexOf("onclick=\"javascript:show('c')\"") >= 0);
			BufferedImage image = ImageIO.read(file);
			assertTrue("red slice", count(image, Color.red) > 500);
			assertTrue("blue slice", count(image, Color.blue) > 500);
		} finally {
			file.delete();
		}

		WebMocks web = new WebMocks().param("chartNo", "2");
		RepResult lineResult = result(DEMO);
		JFreeChart lineChart = ChartHelper.createChart(web.request, lineResult, session);
		assertEquals(2, lineResult.getRepParams().getChartNo());
		CategoryPlot plot = (CategoryPlot) lineChart.getPlot();
		assertTrue(plot.getRenderer() instanceof org.jfree.chart.renderer.category.LineAndShapeRenderer);
		assertEquals(100.0, plot.getDataset().getValue("", "c").doubleValue(), 0);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ChartHelper.writeChartPng(lineChart, lineResult, png);
		assertTrue("red line", count(read(png.toByteArray()), Color.red) > 50);
	}

	@Test
	public void subChartOfTheSameReportIsDrawnOnASecondAxis() throws Exception {
		ST_REPCHART bar = chart(DEMO, 1, 3);
		db().insert(bar);
		ST_REPCHART line = chart(DEMO, 2, 7);
		line.DATA1EXP = "count('f2')";
		db().insert(line);
		ST_REPCHARTAXIS axis = new ST_REPCHARTAXIS();
		axis.SUBSYS = DEMO;
		axis.REPID = new Integer(REPID);
		axis.CHARTNO = new Integer(1);
		axis.AXISNO = new Integer(1);
		axis.SUBCHARTS = "this.2";
		axis.AXISPOS = new Integer(4);
		axis.SCALEMAX = new Double(5);
		axis.AXISTITLE = "条数";
		db().insert(axis);

		RepResult result = result(DEMO);
		JFreeChart chart = ChartHelper.createChart(new WebMocks().request, result, session);
		CategoryPlot plot = (CategoryPlot) chart.getPlot();
		assertEquals("条数", plot.getRangeAxis(1).getLabel());
		assertEquals(5.0, plot.getRangeAxis(1).getUpperBound(), 0);
		assertEquals(AxisLocation.getOpposite(plot.getRangeAxisLocation(0)), plot.getRangeAxisLocation(1));
		CategoryDataset counts = plot.getDataset(2);
		assertEquals(1.0, counts.getValue("", "b").doubleValue(), 0);
		assertSame(plot.getRangeAxis(1), plot.getRangeAxisForDataset(2));
	}

	@Test
	public void pieKeepsTheTopCategoriesAndSumsTheRestIntoOthers() throws Exception {
		ST_REPCHART pie = chart(DEMO, 1, 1);
		pie.PIEMAXCAT = new Integer(2);
		db().insert(pie);
		PieDataset slices = ((PiePlot) ChartHelper.createChart(null, result(DEMO), session).getPlot()).getDataset();
		assertEquals(Arrays.asList(new Object[] {"b", "c", "其它"}), slices.getKeys());
		assertEquals(10.0, slices.getValue("其它").doubleValue(), 0);
	}

	@Test
	public void seriesFieldGivesOneSeriesPerValueWithALegendSubtitleAndBackground() throws Exception {
		ST_REPCHART row = chart(DEMO, 1, 5);
		row.SERIESFIELD = "f1";
		row.CATFIELD = "f2";
		row.DATA1EXP = "count('f1')";
		row.SUBTITLEEXP = "count('f1')";
		row.BGCOLOR = "#0000ff";
		db().insert(row);
		RepResult result = result(DEMO);
		JFreeChart chart = ChartHelper.createChart(null, result, session);
		CategoryDataset data = ((CategoryPlot) chart.getPlot()).getDataset();
		assertEquals(Arrays.asList(new Object[] {"a", "b", "c"}), data.getRowKeys());
		assertEquals(3, data.getColumnCount());
		assertEquals(1.0, data.getValue("b", "40.00").doubleValue(), 0);
		assertNull(data.getValue("b", "10.00"));
		assertNotNull("several series show a legend", chart.getLegend());
		assertEquals(2, chart.getSubtitleCount());
		assertEquals("3", ((org.jfree.chart.title.TextTitle) chart.getSubtitle(1)).getText());
		java.awt.GradientPaint bg = (java.awt.GradientPaint) chart.getBackgroundPaint();
		assertEquals(Color.white, bg.getColor1());
		assertEquals(Color.blue, bg.getColor2());
		assertEquals(400.0, bg.getPoint2().getX(), 0);
		assertEquals(300.0, bg.getPoint2().getY(), 0);
	}

	@Test
	public void xyChartMapLinksTheSeriesKeyAndTheXValue() throws Exception {
		ST_REPCHART row = chart(DEMO, 1, 13);
		row.CATFIELD = "f2";
		row.DATA1EXP = "count('f1')";
		row.ISMAP = new Integer(1);
		db().insert(row);
		RepResult result = result(DEMO);
		JFreeChart chart = ChartHelper.createChart(null, result, session);
		org.jfree.data.xy.XYDataset data = ((org.jfree.chart.plot.XYPlot) chart.getPlot()).getDataset();
		assertEquals(1, data.getSeriesCount());
		assertEquals(3, data.getItemCount(0));
		assertEquals(100.0, data.getXValue(0, 2), 0);
		File file = File.createTempFile("chart", ".png");
		try {
			String map = ChartHelper.buildImageMap(chart, result, file, "xy", "x.do?s={series}&x={category}");
			assertTrue(map, map.indexOf("href=\"x.do?s=&x=10.0\"") >= 0);
			assertTrue(map, map.indexOf("href=\"x.do?s=&x=40.0\"") >= 0);
			assertTrue(map, map.indexOf("href=\"x.do?s=&x=100.0\"") >= 0);
		} finally {
			file.delete();
		}
	}

	@Test
	public void multiplePiesLinkTheirSeriesAndSection() throws Exception {
		ST_REPCHART pie = chart(DEMO, 1, 1);
		pie.SERIESFIELD = "f1";
		pie.CATFIELD = "f2";
		pie.DATA1EXP = "count('f1')";
		pie.ISMAP = new Integer(1);
		db().insert(pie);
		RepResult result = result(DEMO);
		JFreeChart chart = ChartHelper.createChart(null, result, session);
		assertTrue(chart.getPlot() instanceof org.jfree.chart.plot.MultiplePiePlot);
		File file = File.createTempFile("chart", ".png");
		try {
			String map = ChartHelper.buildImageMap(chart, result, file, "mp", "p.do?s={series}&c={category}");
			assertTrue(map, map.indexOf("href=\"p.do?s=a&c=10.00\"") >= 0);
			assertTrue(map, map.indexOf("href=\"p.do?s=b&c=40.00\"") >= 0);
			assertTrue(map, map.indexOf("href=\"p.do?s=c&c=100.00\"") >= 0);
		} finally {
			file.delete();
		}
	}

	@Test
	public void timeBubbleIntervalAndHighLowChartsGetTheirDatasets() throws Exception {
		ST_REPCHART bubble = chart(DEMO, 1, 19);
		bubble.CATFIELD = "f2";
		bubble.DATA1EXP = "count('f1')";
		bubble.DATA2EXP = "sum('f2')";
		db().insert(bubble);
		ST_REPCHART time = chart(DEMO, 2, 17);
		time.TIMEPERIOD = null;
		db().insert(time);
		ST_REPCHART gantt = chart(DEMO, 3, 20);
		gantt.DATA1EXP = "count('f1')";
		gantt.DATA2EXP = "sum('f2')";
		db().insert(gantt);
		ST_REPCHART ohlc = chart(DEMO, 4, 21);
		ohlc.DATA2EXP = "max('f2')";
		ohlc.DATA3EXP = "min('f2')";
		ohlc.DATA4EXP = "sum('f2')";
		ohlc.DATA5EXP = "count('f2')";
		db().insert(ohlc);

		org.jfree.data.xy.XYZDataset xyz = (org.jfree.data.xy.XYZDataset) ((org.jfree.chart.plot.XYPlot) ChartHelper
				.createChart(null, result(DEMO), session).getPlot()).getDataset();
		assertEquals(3, xyz.getItemCount(0));
		assertEquals(100.0, xyz.getXValue(0, 2), 0);
		assertEquals(1.0, xyz.getYValue(0, 2), 0);
		assertEquals(100.0, xyz.getZValue(0, 2), 0);

		// Dates as categories: by month, the 20th of January replaces the 3rd.
		RepResult dated = result(DEMO);
		List days = dated.getQueryResult()[0];
		days.set(0, date(2024, 1, 3));
		days.set(1, date(2024, 1, 20));
		days.set(2, date(2024, 2, 5));
		org.jfree.data.time.TimeSeriesCollection months = (org.jfree.data.time.TimeSeriesCollection) ((org.jfree.chart.plot.XYPlot) ChartHelper
				.createChart(new WebMocks().param("chartNo", "2").request, dated, session).getPlot()).getDataset();
		assertEquals(2, months.getSeries(0).getItemCount());
		assertEquals(40.0, months.getSeries(0).getValue(new org.jfree.data.time.Month(1, 2024)).doubleValue(), 0);
		assertEquals(100.0, months.getSeries(0).getValue(new org.jfree.data.time.Month(2, 2024)).doubleValue(), 0);

		org.jfree.data.category.IntervalCategoryDataset intervals = (org.jfree.data.category.IntervalCategoryDataset) ((CategoryPlot) ChartHelper
				.createChart(new WebMocks().param("chartNo", "3").request, result(DEMO), session).getPlot()).getDataset();
		assertEquals(1.0, intervals.getStartValue(0, 1).doubleValue(), 0);
		assertEquals(40.0, intervals.getEndValue(0, 1).doubleValue(), 0);

		RepResult dated2 = result(DEMO);
		List days2 = dated2.getQueryResult()[0];
		days2.set(0, date(2024, 1, 3));
		days2.set(1, date(2024, 1, 20));
		days2.set(2, date(2024, 2, 5));
		org.jfree.data.xy.OHLCDataset prices = (org.jfree.data.xy.OHLCDataset) ((org.jfree.chart.plot.XYPlot) ChartHelper
				.createChart(new WebMocks().param("chartNo", "4").request, dated2, session).getPlot()).getDataset();
		assertEquals(3, prices.getItemCount(0));
		assertEquals(date(2024, 1, 20).getTime(), prices.getXValue(0, 1), 0);
		assertEquals(40.0, prices.getOpenValue(0, 1), 0);
		assertEquals(40.0, prices.getHighValue(0, 1), 0);
		assertEquals(40.0, prices.getCloseValue(0, 1), 0);
		assertEquals(1.0, prices.getVolumeValue(0, 1), 0);
	}

	private static java.util.Date date(int y, int m, int d) {
		java.util.Calendar c = java.util.Calendar.getInstance();
		c.clear();
		c.set(y, m - 1, d);
		return c.getTime();
	}

	@Test
	public void withoutANumberTheSmallestChartIsTakenAndSubReportsIgnoreTheRequest() throws Exception {
		db().insert(chart(DEMO, 3, 3));
		db().insert(chart(DEMO, 1, 1));
		db().insert(chart(DEMO, 2, 7));
		RepInfo info = repInfo(DEMO);
		RepParams params = new RepParams();
		assertEquals(1, new charisma.RepChartFinder(new WebMocks().request, params, info).findChart().CHARTNO.intValue());
		assertEquals(1, params.getChartNo());
		params = new RepParams();
		assertEquals(2, new charisma.RepChartFinder(new WebMocks().param("chartNo", "2").request, params, info).findChart().CHARTNO.intValue());
		params = new RepParams();
		params.setSubRepType(1);
		assertEquals(1, new charisma.RepChartFinder(new WebMocks().param("chartNo", "2").request, params, info).findChart().CHARTNO.intValue());
		params = new RepParams();
		params.setChartNo(3);
		assertEquals(3, new charisma.RepChartFinder(new WebMocks().param("chartNo", "2").request, params, info).findChart().CHARTNO.intValue());
	}

	@Test
	public void axesOfXEntriesUseTheMainAxis() throws Exception {
		db().insert(chart(DEMO, 1, 3));
		ST_REPCHART line = chart(DEMO, 2, 7);
		line.DATA1EXP = "count('f2')";
		db().insert(line);
		String[][] axes = {{"1", "4", "this.2"}, {"2", "2", "this.2"}, {"3", "3", "this.2"}};
		for (int i = 0; i < axes.length; i++) {
			ST_REPCHARTAXIS axis = new ST_REPCHARTAXIS();
			axis.SUBSYS = DEMO;
			axis.REPID = new Integer(REPID);
			axis.CHARTNO = new Integer(1);
			axis.AXISNO = new Integer(axes[i][0]);
			axis.AXISPOS = new Integer(axes[i][1]);
			axis.SUBCHARTS = axes[i][2];
			axis.AXISTITLE = "轴" + axes[i][0];
			db().insert(axis);
		}
		CategoryPlot plot = (CategoryPlot) ChartHelper.createChart(null, result(DEMO), session).getPlot();
		// Entries [Y, X, Y] get range axes 1, none and 2; their datasets are 2, 3 and 4.
		assertEquals("轴1", plot.getRangeAxis(1).getLabel());
		assertEquals("轴3", plot.getRangeAxis(2).getLabel());
		assertNull(plot.getRangeAxis(3));
		assertSame(plot.getRangeAxis(1), plot.getRangeAxisForDataset(2));
		assertSame(plot.getRangeAxis(0), plot.getRangeAxisForDataset(3));
		assertSame(plot.getRangeAxis(2), plot.getRangeAxisForDataset(4));
		assertEquals(plot.getRangeAxisLocation(0), plot.getRangeAxisLocation(2));
		assertNotNull(plot.getDataset(4));
	}

	@Test
	public void chartReportOutputShowsATempPngThatRepChartActionServesOnce() throws Exception {
		ST_REPCHART row = chart(DEMO, 1, 3);
		row.ISMAP = new Integer(1);
		row.MAPURL = "detail.do?cat={category}";
		db().insert(row);
		RepResult result = result(DEMO);

		String html = new ChartReportOutput(new WebMocks().request, result, session).output();
		assertTrue(html, html.indexOf("<img width=\"400\" height=\"300\" border=\"0\" src=\"") >= 0);
		assertTrue(html, html.indexOf("sysmng.repChart.do?subSys=demo&repID=" + REPID) >= 0);
		Matcher m = Pattern.compile("&fileName=([^\"]+)\" usemap=\"#(chart[^\"]*)\"").matcher(html);
		assertTrue(html, m.find());
		String fileName = URLDecoder.decode(m.group(1), "UTF-8");
		assertTrue(html, html.indexOf("<map id=\"" + m.group(2) + "\"") >= 0);
		assertEquals(3, html.split("href=\"detail.do\\?cat=").length - 1);
		File file = new File(fileName);
		assertTrue(file.exists());
		assertEquals(new File(System.getProperty("java.io.tmpdir")).getCanonicalFile(), file.getCanonicalFile().getParentFile());

		WebMocks web = new WebMocks().param("fileName", fileName);
		ByteArrayOutputStream out = web.binaryOut();
		web.perform("repChart", session);
		assertTrue(isPng(out.toByteArray()));
		assertEquals(400, read(out.toByteArray()).getWidth());
		assertFalse("served once, then deleted", file.exists());
	}

	@Test
	public void chartOfALicensedSubsystemMeetsTheLicenceCheck() throws Exception {
		db().insert(chart(SUBSYS, 1, 3));
		RepResult result = result(SUBSYS);
		JFreeChart chart = ChartHelper.createChart(new WebMocks().request, result, session);
		assertEquals(3, ((CategoryPlot) chart.getPlot()).getDataset().getColumnCount());
		try {
			ChartHelper.writeChartPng(chart, result, new ByteArrayOutputStream());
			fail("no licence ships, so the version type cannot be read");
		} catch (CharismaException e) {
			assertTrue(e.getMessage(), e.getMessage().indexOf("license") >= 0);
		}

		// RepChartAction, called as MainServlet calls it, meets the licence check of the report
		// query and draws the refusal into an image of the chart's size.
		WebMocks web = new WebMocks().param("subSys", SUBSYS).param("repID", String.valueOf(REPID));
		ByteArrayOutputStream out = web.binaryOut();
		web.perform("repChart", session);
		BufferedImage image = read(out.toByteArray());
		assertEquals(400, image.getWidth());
		assertEquals(300, image.getHeight());
		assertTrue("the message is drawn in red", count(image, Color.red) > 20);
	}

	@Test
	public void harmlessMistakesGetTheirMessages() throws Exception {
		db().insert(chart(DEMO, 1, 3));
		try {
			ChartHelper.createChart(new WebMocks().param("chartNo", "5").request, result(DEMO), session);
			fail();
		} catch (CharismaException e) {
			assertTrue(e.getMessage(), e.getMessage().endsWith("在报表demo." + REPID + "中没有找到序号为5的图表信息！"));
		}
		dropCharts();
		db().insert(chart(DEMO, 1, 99));
		try {
			ChartHelper.createChart(new WebMocks().request, result(DEMO), session);
			fail();
		} catch (CharismaException e) {
			assertTrue(e.getMessage(), e.getMessage().endsWith("不支持的图表类型:99!"));
		}
		dropCharts();
		try {
			ChartHelper.createChart(new WebMocks().request, result(DEMO), session);
			fail();
		} catch (CharismaException e) {
			assertTrue(e.getMessage(), e.getMessage().endsWith("报表demo." + REPID + "中，没有设置图表信息!"));
		}

		// A file name outside the temp folder is not served; without a report the error image
		// has the default size.
		WebMocks web = new WebMocks().param("fileName", "/etc/passwd");
		ByteArrayOutputStream out = web.binaryOut();
		web.perform("repChart", session);
		BufferedImage image = read(out.toByteArray());
		assertEquals(600, image.getWidth());
		assertEquals(300, image.getHeight());
		assertTrue(count(image, Color.red) > 20);
	}

	@Test
	public void drawLineActionDrawsTheLineAsAGif() throws Exception {
		WebMocks web = new WebMocks().param("lineType", "2").param("width", "40px").param("height", " 20 ");
		ByteArrayOutputStream out = web.binaryOut();
		web.perform("drawLine", session);
		org.mockito.Mockito.verify(web.response).setContentType("image/gif");
		assertTrue(isGif(out.toByteArray()));
		BufferedImage image = read(out.toByteArray());
		assertEquals(40, image.getWidth());
		assertEquals(20, image.getHeight());
		// "\" runs from the top-left to the bottom-right corner; the rest stays transparent.
		assertEquals(0xff, image.getRGB(20, 10) >>> 24);
		assertEquals(0, image.getRGB(20, 10) & 0xffffff);
		assertEquals(0, image.getRGB(39, 0) >>> 24);
		assertEquals(0, image.getRGB(0, 19) >>> 24);

		WebMocks slash = new WebMocks().param("lineType", "1").param("width", "40").param("height", "20");
		ByteArrayOutputStream slashOut = slash.binaryOut();
		slash.perform("drawLine", session);
		BufferedImage slashImage = read(slashOut.toByteArray());
		assertEquals(0xff, slashImage.getRGB(20, 10) >>> 24);
		assertEquals(0, slashImage.getRGB(0, 0) >>> 24);

		WebMocks missing = new WebMocks().param("lineType", "1").param("width", "40");
		try {
			missing.perform("drawLine", session);
			fail();
		} catch (CharismaException e) {
			assertTrue(e.getMessage(), e.getMessage().endsWith("绘制直线时必须提供request参数：lineType,width,height！"));
		}
		WebMocks huge = new WebMocks().param("lineType", "1").param("width", "100000").param("height", "100000");
		try {
			huge.perform("drawLine", session);
			fail();
		} catch (CharismaException e) {
			assertTrue(e.getMessage(), e.getMessage().endsWith("绘制直线时width和height不能超过4096！"));
		}
	}

	@Test
	public void xyChartWithANumericSeriesFieldNamesEachSeriesByItsValue() throws Exception {
		ST_REPCHART row = chart(DEMO, 1, 13);
		row.SERIESFIELD = "f2";
		row.CATFIELD = "f2";
		row.DATA1EXP = "count('f1')";
		db().insert(row);
		org.jfree.data.xy.XYDataset data = ((org.jfree.chart.plot.XYPlot) ChartHelper
				.createChart(null, result(DEMO), session).getPlot()).getDataset();
		assertEquals(3, data.getSeriesCount());
		assertEquals("40.00", data.getSeriesKey(1));
		assertEquals(40.0, data.getXValue(1, 0), 0);
	}

	@Test
	public void numericCategoriesArrivingOutOfOrderKeepTheirOwnLabels() throws Exception {
		ST_REPCHART row = chart(DEMO, 1, 3);
		row.CATFIELD = "f2";
		db().insert(row);
		RepResult result = result(DEMO);
		List[] rows = result.getQueryResult();
		for (int c = 0; c < rows.length; c++)
			Collections.reverse(rows[c]);
		CategoryDataset data = ((CategoryPlot) ChartHelper.createChart(null, result, session).getPlot()).getDataset();
		assertEquals(Arrays.asList(new Object[] {"10.00", "40.00", "100.00"}), data.getColumnKeys());
		assertEquals(100.0, data.getValue("", "100.00").doubleValue(), 0);
	}
}
