/*
 * Tests BlvlChart, the chart listener named in a report chart row, in two ways: alone on plain
 * JFreeChart bar charts, and through ChartHelper on a report seeded in the system tables. The
 * report's data are five parameters of subsystem blvltest in ST_SYSPARAM, which DATASRC reads back
 * as a name and a decimal value. seed() writes them, together with the report, its two fields and
 * its chart, once for the class. clean() removes them before seeding and after the last test.
 * Drawn output is checked pixel by pixel: by black runs down the divider columns, and by comparing
 * the baseline's row against a render without it.
 */
package com.brataro.report.blvl;

import static org.junit.Assert.*;

import charisma.ChartHelper;
import charisma.ReportInfoBuilder;
import charisma.report.tblbean.ST_REPCHART;
import charisma.report.tblbean.ST_REPFIELD;
import charisma.report.tblbean.ST_REPORT;
import charisma.sys.bean.AppSession;
import charisma.sys.db.DBOpUtil;
import charisma.sys.db.TableBean;
import charisma.web.report.chart.EndDrawEvent;
import charisma.web.report.chart.StartDrawEvent;
import charisma.web.report.data.RepParams;
import charisma.web.report.data.RepResult;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.ui.Layer;
import org.jfree.ui.RectangleEdge;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The chart listener of the add-on: before drawing it raises the range top by 30% and adds the
 * baseline at the centre of the data range; after drawing it draws three dashed dividers at the
 * quarter points between the first and the last category.
 */
public class BlvlChartTest {

	/**
	 * The report's chart is written to an image by ChartHelper; for reports of "demo" that needs no
	 * licence (the other subsystems read the version type from it, and none ships).
	 */
	private static final String SUBSYS = "demo";
	private static final String DATASUBSYS = "blvltest";
	private static final int REPID = 9703;
	/**
	 * Reads the parameter names and values of one subsystem in name order. PARAMVALUE is cast so
	 * the chart gets numbers. The same query feeds both the report row and result().
	 */
	private static final String DATASRC = "select PARAMNAME, CAST(PARAMVALUE AS DECIMAL(10,2)) from ST_SYSPARAM where SUBSYS=? order by PARAMNAME";
	private static final AppSession session = new AppSession("admin");

	private static DBOpUtil db() {
		return new DBOpUtil(null, "sysmng", session);
	}

	/**
	 * Sets every public field of exact type Integer to 0, so columns the test does not set are
	 * written as zero rather than null. Fields of any other type are left as they are.
	 */
	private static TableBean zeroed(TableBean bean) throws Exception {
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
		f.DISPTYPE = new Integer(1);
		return f;
	}

	@BeforeClass
	public static void seed() throws Exception {
		// Removes rows left by an aborted run before inserting the same keys again.
		clean();
		// The values run from 20 to 100, so with bars starting at zero the range is 0 to 100. The
		// listener then raises the top to 130 and puts the baseline at 50, as the report test
		// expects.
		String[][] rows = {{"a", "20"}, {"b", "100"}, {"c", "60"}, {"d", "40"}, {"e", "80"}};
		for (int i = 0; i < rows.length; i++) {
			db().executeUpdate("INSERT INTO ST_SYSPARAM (SUBSYS, PARAMNAME, PARAMVALUE, ISCACHE) VALUES (?, ?, ?, ?)",
					Arrays.asList(new Object[] {DATASUBSYS, rows[i][0], rows[i][1], new Integer(0)}));
		}
		ST_REPORT rep = (ST_REPORT) zeroed(new ST_REPORT());
		rep.SUBSYS = SUBSYS;
		rep.REPID = new Integer(REPID);
		rep.REPDESC = "分割线图";
		rep.CREATOR = "admin";
		rep.DATASRCTYPE = new Integer(1);
		rep.DATASRC = DATASRC;
		rep.DISPTYPE = new Integer(5);
		rep.PERROWS = new Integer(20);
		db().insert(rep);
		db().insert(field("f1", 1, "PARAMNAME", 12));
		db().insert(field("f2", 2, "PARAMVALUE", 5));
		ST_REPCHART c = (ST_REPCHART) zeroed(new ST_REPCHART());
		c.SUBSYS = SUBSYS;
		c.REPID = new Integer(REPID);
		c.CHARTNO = new Integer(1);
		// A 400 by 300 chart of sum('f2') per f1 category. LISTENER names BlvlChart by class, and
		// the report test checks its changes on ChartHelper's output.
		c.CHARTTYPE = new Integer(3);
		c.WIDTH = new Integer(400);
		c.HEIGHT = new Integer(300);
		c.CATFIELD = "f1";
		c.DATA1EXP = "sum('f2')";
		c.LISTENER = BlvlChart.class.getName();
		db().insert(c);
	}

	@AfterClass
	public static void clean() throws Exception {
		String[] tables = {"ST_REPORT", "ST_REPFIELD", "ST_REPCHART"};
		for (int t = 0; t < tables.length; t++) {
			db().executeUpdate("DELETE FROM " + tables[t] + " WHERE SUBSYS=? AND REPID=?",
					Arrays.asList(new Object[] {SUBSYS, new Integer(REPID)}));
		}
		db().executeUpdate("DELETE FROM ST_SYSPARAM WHERE SUBSYS=?", Collections.singletonList(DATASUBSYS));
	}

	/**
	 * Fills a RepResult by hand. The report info comes from the seeded rows, and the rows from
	 * DATASRC run for blvltest. The row count is the size of the first column (5), and the
	 * parameters and condition lists are empty.
	 */
	private static RepResult result() throws Exception {
		RepResult result = new RepResult();
		result.setRepInfo(new ReportInfoBuilder(session).buildRepInfo(SUBSYS, REPID));
		List[] rows = db().executeQuery(DATASRC, Collections.singletonList(DATASUBSYS));
		result.setQueryResult(rows);
		result.setTotalRows(rows[0].size());
		result.setRepParams(new RepParams());
		result.setSelCndIDArr(new String[0]);
		result.setCndValueList(new ArrayList());
		result.setReqSelCndIDArr(new String[0]);
		result.setReqCndValueList(new ArrayList());
		return result;
	}

	/**
	 * One series, with one category per value named c0, c1 and so on. There is no legend, tooltip
	 * or URL.
	 */
	private static JFreeChart barChart(double[] values) {
		DefaultCategoryDataset data = new DefaultCategoryDataset();
		for (int i = 0; i < values.length; i++) {
			data.addValue(values[i], "s", "c" + i);
		}
		return ChartFactory.createBarChart("", "", "", data, PlotOrientation.VERTICAL, false, false, false);
	}

	private static boolean isBlack(int argb) {
		// Only opaque pure black passes: 0xff000000 does, while a half-transparent or dark grey
		// pixel does not.
		return (argb >>> 24) == 0xff && (argb & 0xffffff) == 0;
	}

	/** Black pixels of column x (or of row y when vertical is false) within the given span. */
	private static int blackRun(BufferedImage image, int at, boolean vertical, int from, int to) {
		// Both ends of the span, from and to, are counted.
		int n = 0;
		for (int i = from; i <= to; i++) {
			if (isBlack(vertical ? image.getRGB(at, i) : image.getRGB(i, at))) {
				n++;
			}
		}
		return n;
	}

	private static double luminance(int argb) {
		// Brightness with the Rec. 601 weights: white gives 255 and black 0, so a lower value
		// means a darker pixel.
		return 0.299 * ((argb >> 16) & 0xff) + 0.587 * ((argb >> 8) & 0xff) + 0.114 * (argb & 0xff);
	}

	private static ValueMarker onlyMarker(CategoryPlot plot) {
		// Requires exactly one foreground range marker, the listener's baseline.
		Collection markers = plot.getRangeMarkers(Layer.FOREGROUND);
		assertNotNull("a baseline marker", markers);
		assertEquals(1, markers.size());
		return (ValueMarker) markers.iterator().next();
	}

	@Test
	public void startDrawRaisesTheRangeTopByAThirdAndAddsTheCentreBaseline() throws Exception {
		JFreeChart chart = barChart(new double[] {20, 100, 60});
		// startDraw works on the plot alone; no image has been drawn yet.
		new BlvlChart().startDraw(new StartDrawEvent(chart, null));
		CategoryPlot plot = (CategoryPlot) chart.getPlot();
		// The largest value is 100, and 100 raised by 30% is 130.
		assertEquals(130.0, plot.getRangeAxis().getUpperBound(), 1e-9);
		ValueMarker marker = onlyMarker(plot);
		// Bars start at zero, so the data range is 0..100 and its centre 50.
		assertEquals(50.0, marker.getValue(), 1e-9);
		assertEquals(Color.black, marker.getPaint());
		BasicStroke stroke = (BasicStroke) marker.getStroke();
		assertEquals(0.5f, stroke.getLineWidth(), 0);
		assertArrayEquals(new float[] {2.0f, 2.0f}, stroke.getDashArray(), 0);
	}

	@Test
	public void endDrawDrawsThreeDividersAtTheQuarterPoints() throws Exception {
		JFreeChart chart = barChart(new double[] {10, 20, 30, 40, 50});
		ChartRenderingInfo info = new ChartRenderingInfo();
		// The chart is drawn first, so the data area and the image exist before endDraw draws on
		// that image.
		BufferedImage image = chart.createBufferedImage(400, 300, BufferedImage.TYPE_INT_ARGB, info);
		Rectangle2D area = info.getPlotInfo().getDataArea();
		CategoryPlot plot = (CategoryPlot) chart.getPlot();
		// These are the middles of the first and last of the five categories. The dividers lie at
		// a quarter, a half and three quarters of the way between them: with x0 at 100 and x4 at
		// 300, they fall at 150, 200 and 250.
		double x0 = plot.getDomainAxis().getCategoryMiddle(0, 5, area, RectangleEdge.BOTTOM);
		double x4 = plot.getDomainAxis().getCategoryMiddle(4, 5, area, RectangleEdge.BOTTOM);

		new BlvlChart().endDraw(new EndDrawEvent(chart, image, info, null));
		// One pixel inside the data area at the top and the bottom, so the area's edge is not
		// counted.
		int top = (int) Math.ceil(area.getMinY()) + 1;
		int bottom = (int) Math.floor(area.getMaxY()) - 1;
		for (int q = 1; q <= 3; q++) {
			int x = (int) Math.floor(x0 + (x4 - x0) * q / 4.0);
			// The divider's x may fall between pixels, so the count is the larger of the column at
			// floor(x) and the column after it.
			int black = Math.max(blackRun(image, x, true, top, bottom), blackRun(image, x + 1, true, top, bottom));
			// Dashes of 2 on and 2 off cover about half of the data area's height.
			assertTrue("divider " + q + " at x=" + x + ": " + black, black > (bottom - top) / 3);
		}
		// Halfway from the first category's middle to the first divider: with 100 and 300 that is
		// 125.
		int between = (int) Math.floor(x0 + (x4 - x0) / 8.0);
		assertEquals("no line between the dividers", 0, blackRun(image, between, true, top, bottom));
	}

	@Test
	public void theReportChartNamingTheListenerIsDrawnWithItsChanges() throws Exception {
		RepResult result = result();
		// ChartHelper builds the chart from the report's chart row. The listener's range and
		// marker changes are already present when it returns.
		JFreeChart chart = ChartHelper.createChart(null, result, session);
		CategoryPlot plot = (CategoryPlot) chart.getPlot();
		assertEquals(5, plot.getDataset().getColumnCount());
		assertEquals(130.0, plot.getRangeAxis().getUpperBound(), 1e-9);
		assertEquals(50.0, onlyMarker(plot).getValue(), 1e-9);

		// The same chart laid out at the report's size gives the data area the listener drew in.
		ChartRenderingInfo info = new ChartRenderingInfo();
		// The PNG below is written at the same 400 by 300, so this data area matches the one the
		// listener drew in.
		chart.createBufferedImage(400, 300, BufferedImage.TYPE_INT_ARGB, info);
		Rectangle2D area = info.getPlotInfo().getDataArea();

		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ChartHelper.writeChartPng(chart, result, png);
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(png.toByteArray()));
		assertEquals(400, image.getWidth());
		assertEquals(300, image.getHeight());

		int left = (int) Math.ceil(area.getMinX()) + 1;
		int right = (int) Math.floor(area.getMaxX()) - 1;
		int top = (int) Math.ceil(area.getMinY()) + 1;
		int bottom = (int) Math.floor(area.getMaxY()) - 1;
		double x0 = plot.getDomainAxis().getCategoryMiddle(0, 5, area, RectangleEdge.BOTTOM);
		double x4 = plot.getDomainAxis().getCategoryMiddle(4, 5, area, RectangleEdge.BOTTOM);
		for (int q = 1; q <= 3; q++) {
			int x = (int) Math.floor(x0 + (x4 - x0) * q / 4.0);
			int black = Math.max(blackRun(image, x, true, top, bottom), blackRun(image, x + 1, true, top, bottom));
			assertTrue("divider " + q + " at x=" + x + ": " + black, black > (bottom - top) / 3);
		}
		// The baseline at 50 on an axis running to 130 is a black dashed line across the data area:
		// against the same chart drawn without it, the pixels along that row are darker where the
		// dashes fall and unchanged in the gaps.
		int y = (int) Math.round(plot.getRangeAxis().valueToJava2D(50, area, RectangleEdge.LEFT));
		// Clearing the marker after the PNG was written gives a render without the baseline to
		// compare against.
		plot.clearRangeMarkers();
		BufferedImage plain = chart.createBufferedImage(400, 300, BufferedImage.TYPE_INT_ARGB, null);
		int changedColumns = 0;
		for (int x = left; x <= right; x++) {
			boolean changed = false;
			for (int dy = -1; dy <= 1; dy++) {
				int drawn = image.getRGB(x, y + dy);
				int without = plain.getRGB(x, y + dy);
				if (drawn != without) {
					changed = true;
					assertTrue("darker at " + x + "," + (y + dy), luminance(drawn) < luminance(without));
				}
			}
			if (changed) {
				changedColumns++;
			}
		}
		// With dashes 2 on and 2 off, about half the columns change; the 30% to 80% bounds allow
		// for rounding at the dash ends.
		int width = right - left + 1;
		assertTrue("dashes cover about half the row: " + changedColumns + " of " + width,
				changedColumns > width * 0.3 && changedColumns < width * 0.8);
	}
}
