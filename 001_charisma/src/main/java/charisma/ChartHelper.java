package charisma;

import charisma.report.tblbean.ST_REPCHART;
import charisma.sys.bean.AppSession;
import charisma.sys.common.ReflectHelper;
import charisma.sys.exception.CharismaException;
import charisma.web.common.ColorHelper;
import charisma.web.report.chart.StartDrawEvent;
import charisma.web.report.data.RepInfo;
import charisma.web.report.data.RepResult;
import charisma.web.report.exp.RepExpParams;

import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.jfree.chart.ChartColor;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.DefaultDrawingSupplier;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.category.LineAndShapeRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.renderer.xy.XYStepRenderer;
import org.jfree.chart.title.LegendTitle;
import org.jfree.chart.title.TextTitle;
import org.jfree.chart.urls.StandardXYURLGenerator;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.IntervalCategoryDataset;
import org.jfree.data.general.Dataset;
import org.jfree.data.general.PieDataset;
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
        // These colours overwrite DefaultDrawingSupplier.DEFAULT_PAINT_SEQUENCE in place, when
        // this class loads. The array is shared static state, so every chart in the JVM that takes
        // its series colours from the default drawing supplier uses this order: red for the first
        // series, blue for the second, and so on.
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
        // Copying stops at the shorter array. Extra custom colours are dropped, and default
        // entries past the end of this list keep their JFreeChart values.
        for (int i = 0; i < defaultPaintSequence.length && i < chartPaints.length; i++)
            defaultPaintSequence[i] = chartPaints[i];
    }

    /**
     * Static helper only; never instantiated.
     */
    private ChartHelper() {
    }

    /**
     * 生成图表对象
     */
    private static JFreeChart buildChart(ST_REPCHART repchart,
                                         Dataset dataset) throws
        CharismaException {
        // Picks a ChartFactory method by CHARTTYPE (1 to 22). The dataset must be of the interface
        // that branch casts to, or a ClassCastException is thrown. Any other type number raises
        // CharismaException code 1.
        int chartType = repchart.CHARTTYPE;
        int orientationType = repchart.ORIENTATION;
        String title = repchart.TITLE, catTitle = repchart.CATTITLE,
            valueTitle = repchart.DATATITLE;
        // Null titles become empty strings, so the factories always get non-null labels.
        title = title == null ? "" : title;
        catTitle = catTitle == null ? "" : catTitle;
        valueTitle = valueTitle == null ? "" : valueTitle;

        boolean legend = true, tooltips = true;
        PlotOrientation orientation = PlotOrientation.VERTICAL;
        // Only ORIENTATION 1 is horizontal; every other value, including 0, gives vertical.
        if (orientationType == 1)
            orientation = PlotOrientation.HORIZONTAL;

        //只有一个系列且其名称为空时，不显示图例
        if (dataset instanceof CategoryDataset) {
            // The legend is hidden only when there is exactly one series and its key is blank.
            int rowCount = ( (CategoryDataset)dataset).getRowCount();
            if (rowCount > 0) {
                // String.valueOf turns a null row key into "null", which is not blank, so a single
                // null category key still shows a legend. The XY branch below checks for null
                // explicitly.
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

        // URLs are always off here, so no URL generator is built in any branch, including
        // buildStepChart.
        boolean urls = false;
        JFreeChart chart = null;
        switch (chartType) {
            case 1: { //多饼图
                // A CategoryDataset draws one pie per row (TableOrder.BY_ROW). Anything else must
                // be a PieDataset.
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
                // ISDATAFLAG is unboxed with intValue, so a null value throws NullPointerException
                // on line charts (types 7, 13 and 17).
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
                boolean isTimeSeries = false;
                // Only a TimeSeriesCollection gets a date domain axis; other IntervalXYDataset
                // inputs keep a numeric x axis.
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
                // The stacked XY area chart needs a TableXYDataset, meaning all series share the
                // same x values.
                chart = ChartFactory.createStackedXYAreaChart(title, catTitle,
                    valueTitle, (TableXYDataset)dataset,
                    orientation, legend, tooltips, urls);
                break;
            }
            case 13: { //折线图
                chart = ChartFactory.createXYLineChart(title, catTitle,
                    valueTitle, (XYDataset)dataset,
                    orientation, legend, tooltips, urls);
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
                // The polar chart takes no axis titles and no orientation.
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
                // The high-low and candlestick factories take only the legend flag, with no
                // tooltip or URL flags.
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

    /**
     * Builds a step chart by hand rather than through ChartFactory, so the axes can be tuned. A
     * null orientation is rejected before anything is built.
     */
    private static JFreeChart buildStepChart(String title, String domainLabel,
                                             String rangeLabel,
                                             XYDataset dataset,
                                             PlotOrientation orientation,
                                             boolean legend, boolean tooltips,
                                             boolean urls) {
        if (orientation == null) {
            throw new IllegalArgumentException("Null 'orientation' argument.");
        }
        NumberAxis domainAxis = new NumberAxis(domainLabel);
        // The domain range follows the data only. For example, x values from 100 to 120 span
        // 100..120, not 0..120.
        domainAxis.setAutoRangeIncludesZero(false);
        ValueAxis rangeAxis = new NumberAxis(rangeLabel);
        // Range ticks fall only on whole numbers. Values from 0 to 3 get ticks 0, 1, 2, 3, never
        // 0.5 steps.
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

        // The plot is created without a renderer; the step renderer is set on the next line.
        XYPlot plot = new XYPlot(dataset, domainAxis, rangeAxis, null);
        plot.setRenderer(renderer);
        plot.setOrientation(orientation);
        plot.setDomainCrosshairVisible(false);
        plot.setRangeCrosshairVisible(false);
        JFreeChart chart = new JFreeChart(title,
                                   JFreeChart.DEFAULT_TITLE_FONT, plot, legend);
        return chart;
    }

    /**
     * Steps run in this order: read the chart config, build the chart, add the subtitle,
     * background and fonts, set the no-data message, do the per-type plot setup, set the axis
     * ranges, turn on anti-aliasing, and finally call the listener. The listener therefore sees,
     * and may override, a fully configured chart.
     */
    public static JFreeChart createChart(HttpServletRequest request,
                                         RepResult result, AppSession session) throws
        CharismaException {
            // This font name is used for the subtitle, title, legend and no-data message.
            String fontName = lIllllIIlIIlIIlI._$1();


        RepInfo repInfo = result.getRepInfo();
        //读取图表配置
        ST_REPCHART repchart = (new llIIlIllllIlIIll(request, result.
            getRepParams(), repInfo))._$1();

        //生成图表对象
        JFreeChart chart = buildChart(repchart,
                                      (new lIIIlIlIllIIllIl(
            session))._$1(request, repchart, result));

        //动态设置子标题
        if (repchart.SUBTITLEEXP != null && repchart.SUBTITLEEXP.trim().length() > 0) {
            // The row count of the first query result is passed as a last-row index. For example,
            // 10 rows give RepExpParams(9), and 0 rows give -1.
            int size = result.getQueryResult()[0].size();
            String subTitle = String.valueOf(lIIIlIIlIIllIlIl._$2(
                repchart.SUBTITLEEXP, request, result,
                new RepExpParams(size - 1), session));
            chart.addSubtitle(new TextTitle(subTitle,
                                            new Font(fontName,
                Font.BOLD, 14)));
        }

        //设置背景颜色
        if (repchart.BGCOLOR != null) {
            // The gradient runs from white at the top-left corner to BGCOLOR at (WIDTH, HEIGHT).
            // For a 400x300 chart it spans the full diagonal. WIDTH and HEIGHT must be non-null.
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
        // getLegend returns null when buildChart turned the legend off.
        LegendTitle legend = chart.getLegend();
        if (legend != null)
            legend.setItemFont(font);

        //设置无数据时的提示
        Plot plot = chart.getPlot();
        plot.setNoDataMessageFont(font);
        plot.setNoDataMessage("无数据！");

        //设置XY轴颜色和范围，设置渲染器
        int chartType = repchart.CHARTTYPE;
        // Pie types are matched by type number before the plot class is checked. The remaining
        // types are handled by plot class. A plot that is neither a CategoryPlot nor an XYPlot
        // gets no extra setup here.
        if (chartType == 1 || chartType == 2) 	{//1是饼图，2是3D饼图
            lIllllIIlIIlIIlI._$1(plot, repchart);
        }
        else if (plot instanceof CategoryPlot) {
            lIllllIIlIIlIIlI._$2(plot, repchart);
        }
        else if (plot instanceof XYPlot) {
            lIllllIIlIIlIIlI._$3(plot, repchart);
        }

        //设置坐标值范围
        IllIllllIllIlllI._$1(request, chart, result, (List) repInfo.getRepChartAxisMap().get(repchart.CHARTNO),
                             session);

        //开启抗锯齿
        chart.setAntiAlias(true);

        //关闭文字抗锯齿
        chart.getRenderingHints().put(RenderingHints.KEY_TEXT_ANTIALIASING,
                                      RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);

        //配置了监听类时，调用其startDraw方法
        if (repchart.LISTENER!=null && repchart.LISTENER.trim().length()>0){
          // The listener class name is trimmed. Its startDraw method must take exactly one
          // StartDrawEvent, named by its full class name. The chart returned is the same object
          // the listener received.
          String methodName = "startDraw";
          String className = repchart.LISTENER.trim();
          String[] paramTypes=new String[]{"charisma.web.report.chart.StartDrawEvent"};          
          StartDrawEvent event = new StartDrawEvent(chart,result);          
          ReflectHelper.invokeMethod(className, methodName, paramTypes, new Object[]{event});
        }
        return chart;
    }
}
