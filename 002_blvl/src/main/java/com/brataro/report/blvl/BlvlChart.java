/*
 * Listener for category charts. Before drawing, it lifts the range axis top to 1.3 times the data
 * maximum and adds a dashed marker at the midpoint of the data range. After drawing, it paints
 * three dashed vertical lines onto the rendered image at one quarter, half and three quarters of
 * the span between the first and last category middles.
 */
package com.brataro.report.blvl;

import charisma.sys.exception.MyAppException;
import charisma.web.report.chart.EndDrawEvent;
import charisma.web.report.chart.RepChartListener;
import charisma.web.report.chart.StartDrawEvent;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.ui.RectangleEdge;

/**
 * 分割线标识
 */
public class BlvlChart implements RepChartListener {
	/**
	 * Half-pixel line with dashes of 2 on and 2 off, used by both hooks.
	 */
	private static final Stroke DEFAULT_GRIDLINE_STROKE = new BasicStroke(0.5f,
			BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0.0f, new float[] {
					2.0f, 2.0f }, 0.0f);

	public void endDraw(EndDrawEvent event) throws MyAppException {
		// 在首末分类之间的 1/4、1/2、3/4 处画三条竖向虚线分割线
		BufferedImage image = event.getImage();
		// Drawing goes straight onto the finished image, so these lines sit over every chart
		// element.
		Graphics2D g2 = image.createGraphics();
		g2.setPaint(Color.black);
		// 虚线分割线
		g2.setStroke(DEFAULT_GRIDLINE_STROKE);
		JFreeChart chart = event.getChart();

		CategoryPlot plot = (CategoryPlot) chart.getPlot();
		Rectangle2D dataArea = event.getInfo().getPlotInfo().getDataArea();

		int iITem = plot.getCategories().size();

		double x0 = plot.getDomainAxis().getCategoryMiddle(0, iITem, dataArea,
				RectangleEdge.BOTTOM);
		double x1 = plot.getDomainAxis().getCategoryMiddle(iITem - 1, iITem,
				dataArea, RectangleEdge.BOTTOM);
		// Example: middles at 100 and 500 put lines at 200, 300 and 400; with one category all
		// three coincide.
		double deltaX = x1 - x0;
		double xx = x0 + deltaX / 2f;
		g2.draw(new Line2D.Double(xx, dataArea.getMinY(), xx, dataArea.getMaxY()));
		xx = x0 + deltaX / 4f;
		g2.draw(new Line2D.Double(xx, dataArea.getMinY(), xx, dataArea.getMaxY()));
		xx = x0 + deltaX * 3 / 4f;
		g2.draw(new Line2D.Double(xx, dataArea.getMinY(), xx, dataArea.getMaxY()));

	}

	public void startDraw(StartDrawEvent event) throws MyAppException {
		// 动态切换上限，把顶线上到图形上方
		JFreeChart chart = event.getChart();

		CategoryPlot plot = (CategoryPlot) chart.getPlot();
		double value = plot.getDataRange(plot.getRangeAxis()).getUpperBound();
		// Example: a data maximum of 80 becomes an axis top of 104, leaving headroom above the
		// bars.
		plot.getRangeAxis().setUpperBound(value * 1.3);
		// 加基准线。
		double baseline = plot.getDataRange(plot.getRangeAxis())
				.getCentralValue();

		// The marker value comes from the data range, not the axis, so data from 20 to 80 gives
		// 50.
		ValueMarker marker = new ValueMarker(baseline);
		// marker 的颜色和线型
		marker.setPaint(Color.black);
		marker.setStroke(DEFAULT_GRIDLINE_STROKE);
		plot.addRangeMarker(marker);

	}

}
