/*
 * Builds JFreeChart charts from a report's chart record and turns them into PNG images and
 * clickable HTML image maps. createChart finds the ST_REPCHART record and has ChartDataBuilder
 * make the dataset. buildChart then picks a factory chart by CHARTTYPE, and the pie, category or
 * XY style methods configure the plot before any configured listener gets its startDraw call.
 * writeChartPng and buildImageMap render that chart at the configured size, call the listener's
 * endDraw, may draw a short red text and encode PNG. buildImageMap also rewrites each map link
 * through a template, filling it with resolveSeries, resolveCategory and decodeChartValue. The
 * chart font name and a loaded dataset class are cached in static fields.
 */
package charisma;

import charisma.report.tblbean.ST_REPCHART;
import charisma.sys.bean.AppSession;
import charisma.sys.common.ArrayHelper;
import charisma.sys.common.ReflectHelper;
import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;
import charisma.sys.util.FormatHelper;
import charisma.sys.util.ParamUtil;
import charisma.sys.util.SysAppUtil;
import charisma.web.common.ColorHelper;
import charisma.web.report.chart.EndDrawEvent;
import charisma.web.report.chart.StartDrawEvent;
import charisma.web.report.data.RepInfo;
import charisma.web.report.data.RepResult;
import charisma.web.report.exp.RepExpParams;

import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.jfree.chart.ChartColor;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.labels.CategoryItemLabelGenerator;
import org.jfree.chart.labels.CategoryToolTipGenerator;
import org.jfree.chart.labels.HighLowItemLabelGenerator;
import org.jfree.chart.labels.IntervalCategoryItemLabelGenerator;
import org.jfree.chart.labels.IntervalCategoryToolTipGenerator;
import org.jfree.chart.labels.StandardCategoryItemLabelGenerator;
import org.jfree.chart.labels.StandardCategoryToolTipGenerator;
import org.jfree.chart.labels.StandardPieSectionLabelGenerator;
import org.jfree.chart.labels.StandardPieToolTipGenerator;
import org.jfree.chart.labels.StandardXYItemLabelGenerator;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.labels.StandardXYZToolTipGenerator;
import org.jfree.chart.labels.XYItemLabelGenerator;
import org.jfree.chart.labels.XYToolTipGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.DefaultDrawingSupplier;
import org.jfree.chart.plot.MultiplePiePlot;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.category.CategoryItemRenderer;
import org.jfree.chart.renderer.category.LineAndShapeRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.renderer.xy.XYStepRenderer;
import org.jfree.chart.title.LegendTitle;
import org.jfree.chart.title.TextTitle;
import org.jfree.chart.urls.StandardCategoryURLGenerator;
import org.jfree.chart.urls.StandardPieURLGenerator;
import org.jfree.chart.urls.StandardXYURLGenerator;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.CategoryToPieDataset;
import org.jfree.data.category.IntervalCategoryDataset;
import org.jfree.data.general.Dataset;
import org.jfree.data.general.PieDataset;
import org.jfree.data.general.SeriesDataset;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.xy.IntervalXYDataset;
import org.jfree.data.xy.OHLCDataset;
import org.jfree.data.xy.TableXYDataset;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYZDataset;
import org.jfree.util.TableOrder;

/**
 * 生成图表的帮助类
 */
public final class ChartHelper {
    static final int VALUE_1 = 1;
    static final int VALUE_2 = 2;

    //用自定义的颜色序列替换JFreeChart默认的颜色序列
    static {
        Paint[] chartPaints = {
            java.awt.Color.red, java.awt.Color.blue, java.awt.Color.green,
            java.awt.Color.magenta, java.awt.Color.cyan, java.awt.Color.pink,
            java.awt.Color.gray, ChartColor.DARK_RED, ChartColor.DARK_BLUE,
            ChartColor.DARK_GREEN, ChartColor.DARK_YELLOW, ChartColor.DARK_MAGENTA,
            ChartColor.DARK_CYAN, Color.darkGray, ChartColor.VERY_DARK_RED,
            ChartColor.VERY_DARK_BLUE, ChartColor.VERY_DARK_GREEN,
            ChartColor.VERY_DARK_YELLOW, ChartColor.VERY_DARK_MAGENTA,
            ChartColor.VERY_DARK_CYAN, ChartColor.LIGHT_RED, ChartColor.LIGHT_BLUE,
            ChartColor.LIGHT_GREEN, ChartColor.LIGHT_YELLOW, ChartColor.LIGHT_MAGENTA,
            ChartColor.LIGHT_CYAN, Color.lightGray, ChartColor.VERY_LIGHT_RED,
            ChartColor.VERY_LIGHT_BLUE, ChartColor.VERY_LIGHT_GREEN,
            ChartColor.VERY_LIGHT_YELLOW, ChartColor.VERY_LIGHT_MAGENTA,
            ChartColor.VERY_LIGHT_CYAN, Color.orange, Color.yellow
        };
        Paint[] defaultPaintSequence = DefaultDrawingSupplier.DEFAULT_PAINT_SEQUENCE;
        for (int i = 0; i < defaultPaintSequence.length && i < chartPaints.length; i++)
            defaultPaintSequence[i] = chartPaints[i];
    }

    private ChartHelper() {
    }

    /**
     * 生成图表对象
     */
    private static JFreeChart buildChart(ST_REPCHART repchart,
                                         Dataset dataset) throws
        CharismaException {
        // Maps CHARTTYPE codes 1 to 22 onto JFreeChart factory calls and casts the dataset to the
        // type each factory needs, so the dataset must already match the chart type or a
        // ClassCastException follows. Any other code throws CharismaException code 1. Null titles
        // become empty strings before they reach the factories.
        int chartType = repchart.CHARTTYPE;
        int orientationType = repchart.ORIENTATION;
        String title = repchart.TITLE, catTitle = repchart.CATTITLE,
            valueTitle = repchart.DATATITLE;
        title = title == null ? "" : title;
        catTitle = catTitle == null ? "" : catTitle;
        valueTitle = valueTitle == null ? "" : valueTitle;

        boolean legend = true, tooltips = true;
        PlotOrientation orientation = PlotOrientation.VERTICAL;
        // ORIENTATION 1 selects horizontal and every other value stays vertical. The pie, time
        // series, polar, Gantt, high-low and candlestick cases take no orientation at all.
        if (orientationType == 1)
            orientation = PlotOrientation.HORIZONTAL;

        //只有一个系列且其名称为空时，不显示图例
        if (dataset instanceof CategoryDataset) {
            int rowCount = ( (CategoryDataset)dataset).getRowCount();
            if (rowCount > 0) {
                String firstRowKey = String.valueOf( ( (CategoryDataset)dataset).
                    getRowKey(0));
                if (rowCount == 1 && firstRowKey.trim().length() == 0)
                    legend = false;
            }
        }
        else if (dataset instanceof XYDataset) {
            int seriesCount = ( (XYDataset)dataset).getSeriesCount();
            if (seriesCount > 0) {
                Comparable seriesKey = ( (XYDataset)dataset).getSeriesKey(0);
                if (seriesCount == 1 &&
                    (seriesKey == null || seriesKey.toString().trim().length() == 0))
                    legend = false;
            }
        }

        // urls is always false, so factory charts get no URL generators of their own. Image-map
        // links come from the style methods, which add them only when ISMAP is 1.
        boolean urls = false;
        JFreeChart chart = null;
        switch (chartType) {
            case 1: { //多饼图
                // For types 1 and 2 a CategoryDataset gives one pie per row (TableOrder.BY_ROW).
                // Any other dataset is cast to PieDataset and drawn as a single pie.
                if (dataset instanceof CategoryDataset)
                    chart = ChartFactory.createMultiplePieChart(title,
                        (CategoryDataset)dataset, TableOrder.BY_ROW, legend,
                        tooltips, urls);
                else //数值饼图
                    chart = ChartFactory.createPieChart(title,
                                                        (PieDataset)dataset,
                                                        legend, tooltips, urls);
                break;
            }
            case 2: { //多3D饼图
                if (dataset instanceof CategoryDataset)
                    chart = ChartFactory.createMultiplePieChart3D(title,
                        (CategoryDataset)dataset, TableOrder.BY_ROW, legend,
                        tooltips, urls);
                else //数值3D饼图
                    chart = ChartFactory.createPieChart3D(title,
                        (PieDataset)dataset, legend, tooltips, urls);
                break;
            }
            case 3: { //柱状图
                chart = ChartFactory.createBarChart(title, catTitle, valueTitle,
                    (CategoryDataset)dataset, orientation, legend, tooltips,
                    urls);
                break;
            }
            case 4: { //3D柱状图
                chart = ChartFactory.createBarChart3D(title, catTitle,
                    valueTitle, (CategoryDataset)dataset, orientation, legend,
                    tooltips, urls);
                break;
            }
            case 5: { //叠加柱状图
                chart = ChartFactory.createStackedBarChart(title, catTitle,
                    valueTitle, (CategoryDataset)dataset, orientation, legend,
                    tooltips, urls);
                break;
            }
            case 6: { //3D叠加柱状图
                chart = ChartFactory.createStackedBarChart3D(title, catTitle,
                    valueTitle, (CategoryDataset)dataset, orientation, legend,
                    tooltips, urls);
                break;
            }
            case 7: { //线图
                chart = ChartFactory.createLineChart(title, catTitle,
                    valueTitle, (CategoryDataset)dataset, orientation, legend,
                    tooltips, urls);
                // The factory's renderer is replaced so point shapes follow ISDATAFLAG, with 1
                // showing them. The new renderer has no label, tooltip or URL generators;
                // createChart adds those later through styleCategoryPlot. ISDATAFLAG must be
                // non-null here.
                LineAndShapeRenderer renderer = new LineAndShapeRenderer();
                if (repchart.ISDATAFLAG.intValue() == 1) {
                    renderer.setBaseShapesVisible(true); //ISDATAFLAG=1时显示数据点
                }
                else
                    renderer.setBaseShapesVisible(false);
                CategoryPlot plot = (CategoryPlot)chart.getPlot();
                plot.setRenderer(renderer);
                break;
            }
            case 8: { //面积图
                chart = ChartFactory.createAreaChart(title, catTitle,
                    valueTitle, (CategoryDataset)dataset, orientation, legend,
                    tooltips, urls);
                break;
            }
            case 9: { //叠加面积图
                chart = ChartFactory.createStackedAreaChart(title, catTitle,
                    valueTitle, (CategoryDataset)dataset, orientation, legend,
                    tooltips, urls);
                break;
            }
            case 10: { //XY柱状图（数据为时间序列时横坐标为日期）
                // A TimeSeriesCollection makes the factory use a date axis for the domain; other
                // interval datasets keep a numeric axis.
                boolean isTimeSeries = false;
                if (dataset instanceof TimeSeriesCollection)
                    isTimeSeries = true;
                chart = ChartFactory.createXYBarChart(title, catTitle,
                    isTimeSeries, valueTitle,
                    (IntervalXYDataset)dataset, orientation,
                    legend, tooltips, urls);
                break;
            }
            case 11: { //XY区域图
                chart = ChartFactory.createXYAreaChart(title, catTitle,
                    valueTitle, (XYDataset)dataset, orientation, legend, tooltips,
                    urls);
                break;
            }
            case 12: { //XY叠加区域图
                chart = ChartFactory.createStackedXYAreaChart(title, catTitle,
                    valueTitle, (TableXYDataset)dataset,
                    orientation, legend, tooltips, urls);
                break;
            }
            case 13: { //折线图
                chart = ChartFactory.createXYLineChart(title, catTitle,
                    valueTitle, (XYDataset)dataset,
                    orientation, legend, tooltips, urls);
                // Same renderer swap as the category line chart, for XY lines; styleXYPlot later
                // installs the generators on this renderer.
                XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer();
                if (repchart.ISDATAFLAG.intValue() == 1) {
                    renderer.setShapesVisible(true); //设置每个数据点以点显示
                }
                else
                    renderer.setShapesVisible(false);
                XYPlot xyplot = (XYPlot)chart.getPlot();
                xyplot.setRenderer(renderer);
                break;
            }
            case 14: { //XY阶梯图
                // Step charts are assembled by buildStepChart instead of a factory call.
                chart = buildStepChart(title, catTitle, valueTitle,
                                       (XYDataset)dataset, orientation, legend,
                                       tooltips, urls);
                break;
            }
            case 15: { //XY阶梯面积图
                chart = ChartFactory.createXYStepAreaChart(title, catTitle,
                    valueTitle, (XYDataset)dataset, orientation, legend, tooltips,
                    urls);
                break;
            }
            case 16: { //散点图
                chart = ChartFactory.createScatterPlot(title, catTitle,
                    valueTitle, (XYDataset)dataset, orientation, legend, tooltips,
                    urls);
                break;
            }
            case 17: { //时间序列图
                chart = ChartFactory.createTimeSeriesChart(title,
                    catTitle, valueTitle,
                    (XYDataset) dataset, legend,tooltips, urls);
                // The time series chart gets the same ISDATAFLAG-driven renderer swap as the XY
                // line chart.
                XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer();
                if(repchart.ISDATAFLAG.intValue() == 1){
                  renderer.setShapesVisible(true);
                }else{
                  renderer.setShapesVisible(false);
                }
                XYPlot xyplot = (XYPlot)chart.getPlot();
                xyplot.setRenderer(renderer);
                break;
            }
            case 18: { //极坐标图
                chart = ChartFactory.createPolarChart(title, (XYDataset)dataset, legend,
                    tooltips, urls);
                break;
            }
            case 19: { //气泡图
                chart = ChartFactory.createBubbleChart(title, catTitle,
                    valueTitle, (XYZDataset)dataset, orientation,
                    legend, tooltips, urls);
                break;
            }
            case 20: { //甘特图
                chart = ChartFactory.createGanttChart(title, catTitle,
                    valueTitle, (IntervalCategoryDataset)dataset,
                    legend, tooltips, urls);
                break;
            }
            case 21: { //HighLowChart
                chart = ChartFactory.createHighLowChart(title, catTitle,
                    valueTitle, (OHLCDataset)dataset,
                    legend);
                break;
            }
            case 22: { //蜡烛图
                chart = ChartFactory.createCandlestickChart(title, catTitle,
                    valueTitle, (OHLCDataset)dataset,
                    legend);
                break;
            }
            default:
                throw new CharismaException(1, "不支持的图表类型:" + chartType + "!");
        }
        return chart;
    }

    private static JFreeChart buildStepChart(String title, String domainLabel,
                                             String rangeLabel,
                                             XYDataset dataset,
                                             PlotOrientation orientation,
                                             boolean legend, boolean tooltips,
                                             boolean urls) {
        // Assembles an XY step chart by hand: the domain auto-range need not include zero, and an
        // XYStepRenderer is given tooltip and URL generators only when the flags ask for them. A
        // null orientation is rejected before anything is built.
        if (orientation == null) {
            throw new IllegalArgumentException("Null 'orientation' argument.");
        }
        NumberAxis domainAxis = new NumberAxis(domainLabel);
        domainAxis.setAutoRangeIncludesZero(false);
        ValueAxis rangeAxis = new NumberAxis(rangeLabel);
        // Integer tick units keep range labels whole; a range of 0 to 2.5 is ticked 0, 1, 2 rather
        // than 0.5 steps.
        rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
        StandardXYToolTipGenerator tooltipGenerator = null;
        if (tooltips) {
            tooltipGenerator = new StandardXYToolTipGenerator();
        }
        StandardXYURLGenerator urlGenerator = null;
        if (urls) {
            urlGenerator = new StandardXYURLGenerator();
        }
        XYStepRenderer renderer = new XYStepRenderer(tooltipGenerator,
            urlGenerator);

        // The plot starts with no renderer and gets the step renderer next. Crosshairs are
        // switched off on both axes.
        XYPlot plot = new XYPlot(dataset, domainAxis, rangeAxis, null);
        plot.setRenderer(renderer);
        plot.setOrientation(orientation);
        plot.setDomainCrosshairVisible(false);
        plot.setRangeCrosshairVisible(false);
        JFreeChart chart = new JFreeChart(title,
                                   JFreeChart.DEFAULT_TITLE_FONT, plot, legend);
        return chart;
    }

    public static JFreeChart createChart(HttpServletRequest request,
                                         RepResult result, AppSession session) throws
        CharismaException {
            // Returns a fully configured chart that is not yet rendered; writeChartPng or
            // buildImageMap render it later after looking up the same chart record again. The
            // order is build, subtitle, background, fonts, plot styling, axis setup through
            // ChartBuilder.configureSubCharts, anti-aliasing, then startDraw. That order lets the
            // listener see the finished configuration.
            String fontName = getChartFontName();

        RepInfo repInfo = result.getRepInfo();
        //读取图表配置
        ST_REPCHART repchart = (new RepChartFinder(request, result.
            getRepParams(), repInfo)).findChart();

        //生成图表对象
        JFreeChart chart = buildChart(repchart,
                                      (new ChartDataBuilder(
            session)).createDataset(request, repchart, result));

        //动态设置子标题
        if (repchart.SUBTITLEEXP != null && repchart.SUBTITLEEXP.trim().length() > 0) {
            // SUBTITLEEXP is evaluated with RepExpParams built from the first query result's size
            // minus one, so an empty first result passes -1. The subtitle uses the chart font,
            // bold 14.
            int size = result.getQueryResult()[0].size();
            String subTitle = String.valueOf(RepExpEvaluator.evalExpSafe(
                repchart.SUBTITLEEXP, request, result,
                new RepExpParams(size - 1), session));
            chart.addSubtitle(new TextTitle(subTitle,
                                            new Font(fontName,
                Font.BOLD, 14)));
        }

        //设置背景颜色
        if (repchart.BGCOLOR != null) {
            // The background is a diagonal gradient from white at the top-left to BGCOLOR at
            // (WIDTH, HEIGHT). For a 400x300 chart the gradient ends at the bottom-right corner.
            // Without BGCOLOR the background is plain white.
            chart.setBackgroundPaint(new GradientPaint(0, 0, Color.white,
                repchart.WIDTH.intValue(),
                repchart.HEIGHT.intValue(),
                ColorHelper.toAwtColor(repchart.BGCOLOR)));
        }
        else
            chart.setBackgroundPaint(Color.white);

        //设置图表标题字体
        chart.getTitle().setFont(
            new Font(fontName, Font.BOLD, 20));

        //设置字体
        Font font = new Font(fontName, Font.PLAIN,
                             12);
        // getLegend() returns null when buildChart turned the legend off, hence the check.
        LegendTitle legend = chart.getLegend();
        if (legend != null)
            legend.setItemFont(font);

        //设置无数据时的提示
        Plot plot = chart.getPlot();
        plot.setNoDataMessageFont(font);
        plot.setNoDataMessage("无数据！");

        //设置XY轴颜色和范围，设置渲染器
        int chartType = repchart.CHARTTYPE;
        // Pie styling is chosen by type code rather than plot class because types 1 and 2 can
        // yield either a PiePlot or a MultiplePiePlot. Plots of other classes, such as the polar
        // chart's, get no styling here.
        if (chartType == 1 || chartType == 2) 	{//1是饼图，2是3D饼图
            stylePiePlot(plot, repchart);
        }
        else if (plot instanceof CategoryPlot) {
            styleCategoryPlot(plot, repchart);
        }
        else if (plot instanceof XYPlot) {
            styleXYPlot(plot, repchart);
        }

        //设置坐标值范围
        ChartBuilder.configureSubCharts(request, chart, result, (List) repInfo.getRepChartAxisMap().get(repchart.CHARTNO),
                             session);

        //开启抗锯齿
        chart.setAntiAlias(true);

        //关闭文字抗锯齿
        chart.getRenderingHints().put(RenderingHints.KEY_TEXT_ANTIALIASING,
                                      RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);

        //配置了监听类时，调用其startDraw方法
        if (repchart.LISTENER!=null && repchart.LISTENER.trim().length()>0){
          // The class named in LISTENER, trimmed, gets a startDraw call by reflection with a
          // StartDrawEvent holding the chart and result. A blank LISTENER skips the call.
          String methodName = "startDraw";
          String className = repchart.LISTENER.trim();
          String[] paramTypes=new String[]{"charisma.web.report.chart.StartDrawEvent"};          
          StartDrawEvent event = new StartDrawEvent(chart,result);          
          ReflectHelper.invokeMethod(className, methodName, paramTypes, new Object[]{event});
        }
        return chart;
    }




	/**
	 * SERIES_PREFIX and CATEGORY_PREFIX name the URL parameters that the style methods' URL
	 * generators write. Wrapped in braces they are also the {series} and {category} placeholders
	 * that buildImageMap fills in the link template.
	 */
	private static final String SERIES_PREFIX = "series";

	private static final String CATEGORY_PREFIX = "category";

	/**
	 * LIST_OPEN and LIST_CLOSE_SEP bound a leading part of a link value that decodeChartValue
	 * keeps.
	 */
	public static final String LIST_OPEN = "[";

	public static final String LIST_CLOSE_SEP = "]-";

	/**
	 * Cached chart font name, set by the first getChartFontName call and never reset.
	 */
	private static String fontName = null;

	/**
	 * Uses the sysmng parameter chartFont if that font family is installed here. A missing
	 * parameter, or a lookup that throws, gives "SansSerif", while a configured font that is not
	 * installed leaves the name empty. The first result, empty or not, is cached, so later
	 * parameter changes are not seen.
	 */
	public static String getChartFontName() {
		if (fontName != null) {
			return fontName;
		}
		fontName = "";
		String cf = null;
		try {
			cf = ParamUtil.getParamValue("sysmng", "chartFont");
		} catch (Exception e) {
		}
		if (cf != null) {
			try {
				String[] fonts = GraphicsEnvironment.getLocalGraphicsEnvironment()
						.getAvailableFontFamilyNames();
				if (ArrayHelper.contains(fonts, cf))
					fontName = cf;
			} catch (Exception ex) {
			}
		}
		else {
			fontName = "SansSerif";
		}
		return fontName;
	}

	/**
	 * Turns the link template into an HTML attribute, judging only its first 20 characters,
	 * lowercased. A javascript or vbscript prefix yields onclick="...", a value already starting
	 * with href or one of the listed event names is returned as written, and anything else is
	 * wrapped as href="...". The wrapped forms turn double quotes into single quotes, so
	 * report.do?id="{series}" becomes href="report.do?id='{series}'". A blank template returns an
	 * empty string.
	 */
	private static String toHref(String _href) {
		String href = _href.trim();
		if (href.length() == 0) {
			return "";
		}
		String subStr = href.substring(0, (href.length() > 20) ? 20 : href.length()).toLowerCase();
		if (subStr.startsWith("javascript") || subStr.startsWith("vbscript")) {
			return new StringBuffer().append("onclick=\"").append(href.replace('"', '\''))
					.append("\"").toString();
		}
		final String[] AttrNames = { "href", "onclick", "ondblclick", "ondragstart",
				"onfilterchange", "onhelp", "onkeydown", "onkeypress", "onkeyup", "onmousedown",
				"onmousemove", "onmouseout", "onmouseover", "onmouseup", "onselectstart", "onblur",
				"onfocus" };
		for (int i = 0; i < AttrNames.length; i++) {
			if (subStr.startsWith(AttrNames[i])) {
				return href;
			}
		}
		return new StringBuffer().append("href=\"").append(href.replace('"', '\'')).append("\"")
				.toString();
	}

	/**
	 * Converts a link's series parameter into the {series} value. For types 1 and 2 it is a row
	 * index into the CategoryDataset behind a CategoryToPieDataset and becomes that row's key,
	 * while a pie over any other dataset gives an empty value. On XY plots it is a series index
	 * and becomes the series key. Other plots pass it through, and every result goes through
	 * decodeChartValue.
	 */
	private static String resolveSeries(JFreeChart jfc, int type, String ss)
			throws CharismaException {
		Plot piePlot = jfc.getPlot();
		if (type == 1 || type == 2) {
			PiePlot plot = null;
			if (piePlot instanceof PiePlot) {
				plot = (PiePlot) piePlot;
			}
			else if (piePlot instanceof MultiplePiePlot) {
				plot = (PiePlot) ((MultiplePiePlot) piePlot).getPieChart().getPlot();
			}
			PieDataset pds = plot.getDataset();
			if (pds instanceof CategoryToPieDataset) {
				CategoryToPieDataset pd = (CategoryToPieDataset) pds;
				try {
					// 通过反射读取CategoryToPieDataset内部的源CategoryDataset
					Field[] fds = pd.getClass().getDeclaredFields();
					Field dtfd = null;
					for (int i = 0; i < fds.length; i++) {
						// categoryDatasetClass is loaded on first use and reused afterwards.
						if (fds[i].getType().equals(
								categoryDatasetClass != null ? categoryDatasetClass
										: (categoryDatasetClass = loadClass("org.jfree.data.category.CategoryDataset")))) {
							dtfd = fds[i];
							break;
						}
					}
					dtfd.setAccessible(true);
					CategoryDataset cd = (CategoryDataset) dtfd.get(pd);
					if (cd != null) {
						ss = cd.getRowKey(Integer.parseInt(ss)).toString();
					}

				}
				catch (Exception ex) {
					throw new CharismaException(1, "\u5904\u7406\u56fe\u8868\u6570\u636e\u51fa\u9519\uff0c\u53ef\u80fd\u662fjfreechart\u7248\u672c\u4e0d\u517c\u5bb9!", ex);
				}
			}
			else {
				ss = "";
			}

		}
		else if (piePlot instanceof XYPlot) {
			XYPlot xyp = (XYPlot) piePlot;
			SeriesDataset cd = (SeriesDataset) xyp.getDataset();
			Comparable cr = cd.getSeriesKey(Integer.valueOf(ss).intValue());
			ss = String.valueOf(cr);
		}
		return decodeChartValue(ss);
	}

	private static String resolveCategory(JFreeChart jfc, int type, String series, String category)
			throws CharismaException {
		// On XY plots the category parameter is an item index within the given series and becomes
		// that item's X value as text; series 0, item 2 gives the third X value of the first
		// series. Other plots only decode it.
		Plot piePlot = jfc.getPlot();
		if (piePlot instanceof XYPlot) {
			XYPlot xyp = (XYPlot) piePlot;
			Number cr = xyp.getDataset().getXValue(Integer.valueOf(series).intValue(),
					Integer.valueOf(category).intValue());
			category = String.valueOf(cr);
		}
		return decodeChartValue(category);
	}

	public static void writeChartToFile(JFreeChart jfc, RepResult rr, File fileName)
			throws CharismaException {
		// Writes through writeChartPng into a new file, replacing any existing content. An
		// IOException becomes CharismaException code 6, and the finally block closes the stream
		// after a failure, ignoring errors from that close.
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(fileName);
			writeChartPng(jfc, rr, fos);
			fos.close();
		}
		catch (IOException ex) {
			throw new CharismaException(6, "", ex);
		}
		finally {
			try {
				if (fos != null) {
					fos.close();
				}
			}
			catch (IOException ex) {
			}
		}
	}

	/**
	 * 将图表写入图片文件，并返回对应的map图对象文本。第五个参数linkTemplate需要由外部导入。
	 * 
	 * @param jfc
	 *            要输出map的图表对象
	 * @param rr
	 *            在jfc里面使用到的查询结果集
	 * @param file
	 *            对应的实际图片存放的路径
	 * @param mapName
	 *            map名称
	 * @return map图对象文本
	 * @throws CharismaException
	 */
	public static String buildImageMap(JFreeChart jfc, RepResult rr, File file, String mapName,
			String linkTemplate) throws CharismaException {

		// ChartRenderingInfo collects the entity areas while the image renders, and getImageMap
		// turns them into the HTML map afterwards, so rendering must come first. WIDTH and HEIGHT
		// of the chart record set the image size.
		ChartRenderingInfo info = new ChartRenderingInfo();
		ChartRenderingInfo rtf = null;

		ST_REPCHART cp = null;
		try {
			FileOutputStream fos = new FileOutputStream(file);
			cp = new RepChartFinder(rr.getRepParams(), rr.getRepInfo()).findChart();
			BufferedImage bimg = jfc
					.createBufferedImage(cp.WIDTH, cp.HEIGHT, BufferedImage.TYPE_INT_ARGB, info);
			// endDraw runs after the chart is drawn but before the red text and PNG encoding, so a
			// listener can paint on the image or read the rendering info.
			fireEndDraw(jfc, bimg, info, cp, rr);
			Graphics2D g2 = bimg.createGraphics();
			g2.setPaint(Color.red);
			g2.setFont(new Font(getChartFontName(), Font.BOLD, 13));
			// SUBSYS "demo" and getVerType values '2', '3' and '4' each draw a fixed short text in
			// red, in the chart font at bold 13, at (10,20). Any other version value draws
			// nothing.
			if (rr.getRepInfo().getReport().SUBSYS.equals("demo")) {
				g2.drawString("\u793a\u4f8b\u56fe\u8868", 10, 20);
			}
			else {
				char vt = SysAppUtil.getVerType();
				if (vt == '2' || vt == '3') {
					g2.drawString("\u5f00\u53d1\u7248", 10, 20);
				}
				else if (vt == '4') {
					g2.drawString("\u8bd5\u7528\u7248", 10, 20);
				}
			}
			// Level 9 is the strongest PNG compression, and the false argument leaves out the
			// alpha channel even though the image is ARGB.
			ChartUtilities.writeBufferedImageAsPNG(fos, bimg, false, PNG_COMPRESSION_LEVEL);
			fos.close();
		}
		catch (IOException ex) {
			throw new CharismaException(6, "", ex);
		}
		rtf = info;
		String mapStr = ChartUtilities.getImageMap(mapName, rtf);
		// 解析map
		String url = toHref(linkTemplate);
		StringBuffer sb = new StringBuffer();

		// Links are found by href=" and, only when no lowercase one exists, by HREF=". A single
		// map never mixes the two cases.
		String findStart = "href=\"";
		int startIdx = -1;
		int endIndex = -1;
		startIdx = mapStr.indexOf(findStart);
		if (startIdx == -1) {
			findStart = "HREF=\"";
			startIdx = mapStr.indexOf(findStart);
		}
		// Each pass copies the text between the previous link's closing quote and the next href=".
		// The original href value is then dropped and the template attribute is written in its
		// place. endIndex starts at -1 so the first copy begins at offset 0.
		while (startIdx != -1) {
			sb.append(mapStr.substring(endIndex + 1, startIdx));
			// Offset 6 is the length of href=" in either case.
			int quoteIdx = mapStr.indexOf("\"", startIdx + 6);
			if (quoteIdx == -1) {
				break;
			}
			String para = mapStr.substring(startIdx + 6, quoteIdx);
			// Parameters come after the first "?" (the whole value when there is none) and are
			// split on the escaped separator &amp;. For example, ?series=1&amp;category=North
			// gives series "1" and category "North". A missing parameter becomes an empty value
			// once the name and = are cut off.
			List params = StringHelper
					.splitStr(para.substring(para.indexOf("?") + 1), "&amp;", true, true);
			String category = null;
			String series = null;
			for (int k = 0; k < params.size(); k++) {
				String ss = (String) params.get(k);
				if (ss.startsWith(SERIES_PREFIX)) {
					series = ss;
				}
				else if (ss.startsWith(CATEGORY_PREFIX)) {
					category = ss;
				}
			}
			if (series == null)
				series = "";
			if (category == null)
				category = "";
			series = series.substring(series.indexOf("=") + 1).trim();
			category = category.substring(category.indexOf("=") + 1).trim();
			// resolveCategory must run while series still holds the raw index, because
			// resolveSeries's result goes straight into the template and never back into series.
			category = resolveCategory(jfc, cp.CHARTTYPE.intValue(), series, category);

			// Both placeholders are replaced everywhere in the attribute built by toHref: {series}
			// first, then {category}.
			String resultUrl = StringHelper.replace(StringHelper.replace(url, "{" + SERIES_PREFIX
					+ "}", resolveSeries(jfc, cp.CHARTTYPE.intValue(), series)), "{"
					+ CATEGORY_PREFIX + "}", category);

			sb.append(" ").append(resultUrl);

			// A non-blank MAPTARGET adds the same TARGET attribute to every area.
			if (cp.MAPTARGET != null && cp.MAPTARGET.trim().length() > 0) {
				sb.append(new StringBuffer(" TARGET=\"").append(cp.MAPTARGET).append("\"")
						.toString());
			}
			// The next search starts at the current link's closing quote.
			startIdx = mapStr.indexOf(findStart, quoteIdx);
			endIndex = quoteIdx;
		}
		// The text after the last link, or the whole map when no link was found, is appended
		// unchanged.
		sb.append(mapStr.substring(endIndex + 1));
		return sb.toString();
	}

	/**
	 * 向指定的输出流输出png格式图片数据流
	 * 
	 * @param jfc
	 *            要输出的图表对象
	 * @param rr
	 *            在jfc里面使用到的查询结果集
	 * @param out
	 *            输出流
	 */
	public static void writeChartPng(JFreeChart jfc, RepResult rr, OutputStream out)
			throws CharismaException {
		// Renders like buildImageMap without collecting a map. A fresh chart record lookup sets
		// the size, then endDraw runs, then the red text and PNG encoding. The stream is written
		// but not closed; the caller owns it.
		try {
			ChartRenderingInfo info = new ChartRenderingInfo();
			ST_REPCHART cp = null;
			cp = new RepChartFinder(rr.getRepParams(), rr.getRepInfo()).findChart();
			BufferedImage bimg = jfc
					.createBufferedImage(cp.WIDTH, cp.HEIGHT, BufferedImage.TYPE_INT_ARGB, info);
			fireEndDraw(jfc, bimg, info, cp, rr);
			Graphics2D g2 = bimg.createGraphics();
			g2.setPaint(Color.red);
			g2.setFont(new Font(getChartFontName(), Font.BOLD, 13));
			if (rr.getRepInfo().getReport().SUBSYS.equals("demo")) {
				g2.drawString("\u793a\u4f8b\u56fe\u8868", 10, 20);
			}
			else {
				char vt = SysAppUtil.getVerType();
				if (vt == '2' || vt == '3') {
					g2.drawString("\u5f00\u53d1\u7248", 10, 20);
				}
				else if (vt == '4') {
					g2.drawString("\u8bd5\u7528\u7248", 10, 20);
				}
			}
			ChartUtilities.writeBufferedImageAsPNG(out, bimg, false, PNG_COMPRESSION_LEVEL);
		}
		catch (IOException ex) {
			throw new CharismaException(6, "", ex);
		}
	}

	private static void fireEndDraw(JFreeChart chart, BufferedImage img, ChartRenderingInfo info,
			ST_REPCHART rp, RepResult rr) throws CharismaException {
		// Calls endDraw on the trimmed LISTENER class by reflection with an EndDrawEvent holding
		// the chart, image, rendering info and result. A blank LISTENER does nothing.
		if (rp.LISTENER != null && rp.LISTENER.trim().length() > 0) {
			String clsName = rp.LISTENER.trim();
			String methodName = "endDraw";
			String[] paramTypes = { EndDrawEvent.class.getName() };
			EndDrawEvent ede = new EndDrawEvent(chart, img, info, rr);
			ReflectHelper.invokeMethod(clsName, methodName, paramTypes, new Object[] { ede });
		}
	}

	// 初始化饼状图表的结果，忽略了空数据
	public static void stylePiePlot(Plot plot, ST_REPCHART rp) {
		// For a MultiplePiePlot the single template pie that draws every sub-pie is styled, so all
		// pies share these settings. A non-blank DATAFMT is used as a DecimalFormat pattern;
		// otherwise FormatHelper's number format applies.
		PiePlot piePlot = null;
		if (plot instanceof PiePlot) {
			piePlot = (PiePlot) plot;
		}
		else if (plot instanceof MultiplePiePlot) {
			piePlot = (PiePlot) ((MultiplePiePlot) plot).getPieChart().getPlot();
		}
		piePlot.setLabelFont(new Font(getChartFontName(), Font.PLAIN, 12));
		DecimalFormat df = null;
		if (rp.DATAFMT != null && rp.DATAFMT.trim().length() > 0) {
			df = new DecimalFormat(rp.DATAFMT);
		}
		else {
			df = FormatHelper.getNumberInstance();
		}
		boolean showData = rp.ISCHARTDATA.intValue() == 1 ? true : false;
		boolean showMap = rp.ISMAP.intValue() == 1 ? true : false;
		// The legend shows only the section key ({0}). With ISCHARTDATA 1, section labels show
		// key, value and share, so key North, value 120 and share 0.3 read North=120, 30% under
		// plain number and percent formats. Null values get no section.
		piePlot.setLegendLabelGenerator(new StandardPieSectionLabelGenerator("{0}"));
		piePlot.setIgnoreNullValues(true);
		if (showData) {
			piePlot.setLabelGenerator(new StandardPieSectionLabelGenerator("{0}={1}, {2}", df,
					FormatHelper.getPercentInstance()));
		}
		else {
			piePlot.setLabelGenerator(null);
		}

		// With ISMAP 1 each section gets a tooltip and a link whose query carries the section key
		// as "category" and the pie index as "series"; buildImageMap and resolveSeries read those
		// names.
		if (showMap) {
			piePlot.setToolTipGenerator(new StandardPieToolTipGenerator("{0}={1}, {2}", df,
					FormatHelper.getPercentInstance()));
			piePlot.setURLGenerator(new StandardPieURLGenerator("", CATEGORY_PREFIX,
					SERIES_PREFIX));
		}
	}

	public static void styleCategoryRenderer(CategoryItemRenderer renderer, ST_REPCHART rp) {
		// Item labels are switched on for the renderer but get a generator only when ISCHARTDATA
		// is 1. Type 20 labels show series, category, start and end ({3} - {4}); other types show
		// only the value ({2}).
		renderer.setBaseItemLabelsVisible(true);
		renderer.setItemLabelsVisible(true);
		DecimalFormat df = null;
		if (rp.DATAFMT != null && rp.DATAFMT.trim().length() > 0) {
			df = new DecimalFormat(rp.DATAFMT);
		}
		else {
			df = FormatHelper.getNumberInstance();
		}
		boolean showData = rp.ISCHARTDATA.intValue() == 1 ? true : false;
		boolean showMap = rp.ISMAP.intValue() == 1 ? true : false;

		if (showData) {
			CategoryItemLabelGenerator ig = null;
			if (rp.CHARTTYPE.intValue() == 20) {
				ig = new IntervalCategoryItemLabelGenerator("({0}, {1}) = {3} - {4}", df);
			}
			else {
				ig = new StandardCategoryItemLabelGenerator("{2}", df);
			}
			renderer.setItemLabelGenerator(ig);
		}
		CategoryToolTipGenerator ttg = null;
		// Without SERIESFIELD the tooltip leaves out the series name, so an item reads North = 120
		// instead of (S1, North) = 120.
		boolean hasSeries = (rp.SERIESFIELD != null && rp.SERIESFIELD.length() > 0);
		if (showMap) {
			if (rp.CHARTTYPE.intValue() == 20) {
				String template = "({0}, {1}) = {3} - {4}";
				if (!hasSeries) {
					template = "{1} = {3} - {4}";
				}
				ttg = new IntervalCategoryToolTipGenerator(template, df);
			}
			else {
				String template = "({0}, {1}) = {2}";
				if (!hasSeries) {
					template = "{1} = {2}";
				}
				ttg = new StandardCategoryToolTipGenerator(template, df);
			}
			renderer.setToolTipGenerator(ttg);
			// The link query carries the series key as "series" and the category key as
			// "category". Both are already keys, so for category plots resolveSeries and
			// resolveCategory only decode them.
			renderer.setItemURLGenerator(new StandardCategoryURLGenerator("", SERIES_PREFIX,
					CATEGORY_PREFIX));
		}
	}

	public static void styleXYRenderer(XYItemRenderer renderer, ST_REPCHART rp) {

		// Types 21 and 22 use HighLowItemLabelGenerator with a date format for labels and
		// tooltips, and type 19 adds the Z value ({3}) to tooltips. Other types show series name,
		// X and Y. The URL generator puts the series index in "series" and the item index in
		// "category", which resolveSeries and resolveCategory turn back into the series key and X
		// value.
		renderer.setItemLabelsVisible(true);
		DecimalFormat df = null;
		if (rp.DATAFMT != null && rp.DATAFMT.trim().length() > 0) {
			df = new DecimalFormat(rp.DATAFMT);
		}
		else {
			df = FormatHelper.getNumberInstance();
		}
		int type = rp.CHARTTYPE;
		boolean showData = rp.ISCHARTDATA.intValue() == 1 ? true : false;
		boolean showMap = rp.ISMAP.intValue() == 1 ? true : false;

		if (showData) {
			XYItemLabelGenerator ig = null;
			if (type == 21 || type == 22) {
				ig = new HighLowItemLabelGenerator(FormatHelper.getDateInstance(), df);
			}
			else {
				ig = new StandardXYItemLabelGenerator("{2}", df, df);
			}
			renderer.setItemLabelGenerator(ig);
		}

		XYToolTipGenerator ttg = null;
		if (showMap) {

			if (type == 21 || type == 22) {
				ttg = new HighLowItemLabelGenerator(FormatHelper.getDateInstance(), df);
			}
			else {
				if (type == 19) {
					ttg = new StandardXYZToolTipGenerator("{0}: ({1}, {2}, {3})", df, df, df);
				}
				else {
					ttg = new StandardXYToolTipGenerator("{0}: ({1}, {2})", df, df);
				}
			}
			renderer.setToolTipGenerator(ttg);
			renderer.setURLGenerator(new StandardXYURLGenerator("", SERIES_PREFIX,
					CATEGORY_PREFIX));
		}
	}

	private static String decodeChartValue(String src) {
		// Decodes with the platform default encoding. A result starting with "[" and containing
		// "]-" keeps only the text between them, so "[A01]-North" gives "A01", while "[A01"
		// without "]-" is returned whole.
		String ret = URLDecoder.decode(src);
		if (ret.startsWith(LIST_OPEN)) {
			int idx = ret.indexOf(LIST_CLOSE_SEP);
			if (idx == -1)
				return ret;
			return ret.substring(LIST_OPEN.length(), idx);
		}
		return ret;
	}

	private static final int PNG_COMPRESSION_LEVEL = 9;

	public static void styleCategoryPlot(Plot plot, ST_REPCHART rp) {
		// SCALEMIN and SCALEMAX each fix one range bound, which turns off auto-ranging for the
		// range axis. Both axes get label font 13 and tick font 12.
		CategoryPlot cp = (CategoryPlot) plot;
		if (rp.SCALEMIN != null)
			cp.getRangeAxis().setLowerBound(rp.SCALEMIN);
		if (rp.SCALEMAX != null)
			cp.getRangeAxis().setUpperBound(rp.SCALEMAX);
		cp.setRangeGridlinesVisible(true);
		cp.setDomainGridlinesVisible(true);

		String fontName = ChartHelper.getChartFontName();
		Font axistf = new Font(fontName, Font.PLAIN, 12);
		Font axisf = new Font(fontName, Font.PLAIN, 13);
		cp.getRangeAxis().setLabelFont(axisf);
		cp.getRangeAxis().setTickLabelFont(axistf);

		cp.getDomainAxis().setLabelFont(axisf);
		cp.getDomainAxis().setTickLabelFont(axistf);
		CategoryDataset ds = cp.getDataset();

		// If any category key is longer than four characters, all category labels are turned 45
		// degrees down. "East" keeps them level, but "North" turns them.
		if (ds.getColumnCount() > 0) {
			int cc = ds.getColumnCount();
			for (int i = 0; i < cc; i++) {
				if (ds.getColumnKey(i).toString().length() > 4) {
					cp.getDomainAxis().setCategoryLabelPositions(CategoryLabelPositions.DOWN_45);
					break;
				}
			}
		}
		ChartHelper.styleCategoryRenderer(cp.getRenderer(), rp);

	}

	public static void styleXYPlot(Plot plot, ST_REPCHART rp) {
		// Only the domain axis fonts are set here, so the range axis keeps its defaults. Gridlines
		// are switched on and styleXYRenderer adds the generators.
		XYPlot cp = (XYPlot) plot;
		String fontName = ChartHelper.getChartFontName();
		Font axistf = new Font(fontName, Font.PLAIN, 12);
		Font axisf = new Font(fontName, Font.PLAIN, 13);

		cp.getDomainAxis().setLabelFont(axisf);
		cp.getDomainAxis().setTickLabelFont(axistf);

		cp.getDomainAxis().setLabelFont(axisf);
		cp.setDomainGridlinesVisible(true);
		cp.setRangeGridlinesVisible(true);

		ChartHelper.styleXYRenderer(cp.getRenderer(), rp);
	}

	/**
	 * Filled on first use by resolveSeries.
	 */
	static Class categoryDatasetClass;

	/**
	 * A missing class surfaces as NoClassDefFoundError, an Error, so resolveSeries's catch of
	 * Exception does not turn it into a CharismaException.
	 */
	private static Class loadClass(String _className) {
		try {
			return Class.forName(_className);
		}
		catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
