/*
 * Adds extra value axes and sub-charts to a chart whose category or XY plot is already built.
 * configureSubCharts walks the axis beans in list order. For each entry that is not an X-axis
 * entry, createRangeAxis (through createAxis) adds a value axis at the next free axis index. Each
 * sub-chart named on the entry is then resolved to a chart bean in this report or in a sub-report,
 * turned into a dataset, given a renderer from createRenderer and attached to the plot at its own
 * dataset index. Axis bounds come from the axis bean, or else from the chart beans of its
 * sub-charts.
 */
package charisma;

import charisma.report.tblbean.ST_REPCHART;
import charisma.report.tblbean.ST_REPCHARTAXIS;
import charisma.report.tblbean.ST_SUBREP;
import charisma.sys.bean.AppSession;
import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;
import charisma.web.report.data.RepInfo;
import charisma.web.report.data.RepParams;
import charisma.web.report.data.RepResult;
import charisma.web.report.datasource.RepResultProvider;
import charisma.web.report.util.RepInfoProvider;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberAxis3D;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.DatasetRenderingOrder;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.AbstractRenderer;
import org.jfree.chart.renderer.DefaultPolarItemRenderer;
import org.jfree.chart.renderer.category.AreaRenderer;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.BarRenderer3D;
import org.jfree.chart.renderer.category.CategoryItemRenderer;
import org.jfree.chart.renderer.category.GanttRenderer;
import org.jfree.chart.renderer.category.LineAndShapeRenderer;
import org.jfree.chart.renderer.category.StackedAreaRenderer;
import org.jfree.chart.renderer.category.StackedBarRenderer;
import org.jfree.chart.renderer.category.StackedBarRenderer3D;
import org.jfree.chart.renderer.xy.CandlestickRenderer;
import org.jfree.chart.renderer.xy.HighLowRenderer;
import org.jfree.chart.renderer.xy.StackedXYAreaRenderer;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.chart.renderer.xy.XYAreaRenderer;
import org.jfree.chart.renderer.xy.XYBarRenderer;
import org.jfree.chart.renderer.xy.XYBubbleRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.renderer.xy.XYStepAreaRenderer;
import org.jfree.chart.renderer.xy.XYStepRenderer;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.general.Dataset;
import org.jfree.data.xy.XYDataset;

/**
 * 多轴图表：在已构建的图表主体上构建附加坐标轴，并将子图表绘制在这些坐标轴上。
 */
public final class ChartBuilder
{
/**
 * 根据图表bean参数创建图表渲染器
 * @param chartBean 图表bean
 * @return 对应图表类型的渲染器
 */
    private static AbstractRenderer createRenderer(ST_REPCHART chartBean) throws CharismaException
    {
        AbstractRenderer renderer = null;

        int chartType = chartBean.CHARTTYPE;

        // Types 3 to 9 and 20 yield category renderers, the rest yield XY-family renderers;
        // configureSubCharts later rejects a renderer that does not fit the plot kind.
        switch (chartType)
        {
        case 1: 
        case 2:
            // Chart types 1 and 2 are refused outright, because a pie chart has no value axis to
            // share.
            throw new CharismaException(7, "饼图无法应用于多轴图表!");

        case 3:
            renderer = new BarRenderer();
            break;

        case 4:
            renderer = new BarRenderer3D();
            break;

        case 5:
            renderer = new StackedBarRenderer();
            break;

        case 6:
            renderer = new StackedBarRenderer3D();
            break;

        case 7:
        {
            LineAndShapeRenderer lineRenderer = new LineAndShapeRenderer();
            // Point shapes are drawn only when ISDATAFLAG equals 1; any other value hides them.
            if (chartBean.ISDATAFLAG.intValue() == 1)
                lineRenderer.setBaseShapesVisible(true);
            else
                lineRenderer.setBaseShapesVisible(false);
            renderer = lineRenderer;
        }
            break;
        case 8:
            renderer = new AreaRenderer();
            break;

        case 9:
            renderer = new StackedAreaRenderer();
            break;

        case 10:
            renderer = new XYBarRenderer();
            break;

        case 11:
            renderer = new XYAreaRenderer();
            break;

        case 12:
            renderer = new StackedXYAreaRenderer();
            break;

        case 13:
        {
            XYLineAndShapeRenderer lineRenderer = new XYLineAndShapeRenderer();
            if (chartBean.ISDATAFLAG.intValue() == 1)
                lineRenderer.setShapesVisible(true);
            else
                lineRenderer.setShapesVisible(false);
            renderer = lineRenderer;
        }
            break;

        case 14:
            renderer = new XYStepRenderer();
            break;

        case 15:
            renderer = new XYStepAreaRenderer();
            break;

        case 16:
            renderer = new StandardXYItemRenderer();
            break;

        case 17: //构造图示点线
        {
            // Type 17 builds exactly the same renderer as type 13.
            XYLineAndShapeRenderer lineRenderer = new XYLineAndShapeRenderer();
            if (chartBean.ISDATAFLAG.intValue() == 1)
                lineRenderer.setShapesVisible(true);
            else
                lineRenderer.setShapesVisible(false);
            renderer = lineRenderer;
        }
            break;

        case 18:
            renderer = new DefaultPolarItemRenderer();
            break;

        case 19:
            renderer = new XYBubbleRenderer();
            break;

        case 20:
            // GanttRenderer is a category renderer in JFreeChart, so type 20 can pass the
            // CategoryPlot check in configureSubCharts.
            renderer = new GanttRenderer();
            break;

        case 21:
            renderer = new HighLowRenderer();
            break;

        case 22:
            renderer = new CandlestickRenderer();
            break;

        default:
            // Every other branch assigns a renderer, so the method either throws or returns a
            // non-null renderer.
            throw new CharismaException(7, "不支持的图表类型：" + chartType);
        }

        return renderer;
    }

/**
 * 处理多轴的多个子图表。动态多轴图表的每一根坐标轴上可以显示任意条子图表。
 * @param chart 创建好的直角坐标图
 * @param result 主报表结果
 * @param chartAxisList 坐标轴bean列表
 */
    public static void configureSubCharts(HttpServletRequest request, JFreeChart chart, RepResult result, List chartAxisList,
            AppSession appSession) throws CharismaException
    {
        Plot plot = chart.getPlot();
        // Only category and XY plots have indexed range axes and datasets, so any other plot, or
        // an empty axis list, leaves the chart untouched.
        if (!(plot instanceof CategoryPlot) && !(plot instanceof XYPlot)) //动态多轴子图表只能处理直角坐标图
            return;
        if (chartAxisList == null || chartAxisList.size() == 0)
            return;

        RepInfo repInfo = result.getRepInfo();
        // The counter is raised before each sub-chart is attached, so sub-chart datasets take
        // indices 2, 3, 4 and so on. For example, two axis entries with one and two sub-charts use
        // indices 2, 3 and 4.
        int datasetCnt = 1; //主图表占第一个数据集
        // Lowered once for each X-axis entry, so the range axes created stay numbered 1, 2, 3 and
        // so on without gaps; index 0 stays the main axis.
        int axisCnt = 0;
        int chartCnt = chartAxisList.size();
        for (int i = 0; i < chartCnt; i++)
        {
            ST_REPCHARTAXIS axis = (ST_REPCHARTAXIS)chartAxisList.get(i);
            // An entry with AXISPOS 2 creates no axis of its own; its sub-charts are mapped to
            // range axis 0 below.
            boolean isXAxis = axis.AXISPOS.intValue() == 2;

            ValueAxis rangeAxis = null;
            if (isXAxis)
                axisCnt--;
            else
                rangeAxis = createRangeAxis(chart, axis, i + 1 + axisCnt);
            // Bounds are gathered per entry and applied once after all of its sub-charts are
            // attached.
            Double axisMin = axis.SCALEMIN;
            Double axisMax = axis.SCALEMAX;

            List subChartList = StringHelper.splitStr(axis.SUBCHARTS, ",", true, true);
            int subCnt = subChartList.size();
            for (int j = 0; j < subCnt; j++)
            {
                datasetCnt++;

                String subChart = (String)subChartList.get(j);

                //子图表标识格式：资源标识[.图表序号]
                String subRepSrName = subChart;
                int chartNo = 1; //若未标明多图表就是取第一个图表!

                // A sub-chart reference is a resource name, optionally followed by a dot and a
                // chart number. For example, "sales.2" gives name "sales" and chart 2. A suffix
                // that is not numeric makes parseInt throw NumberFormatException.
                int dotpos = subChart.indexOf(".");
                if (dotpos != -1)
                {
                    subRepSrName = subChart.substring(0, dotpos).trim();
                    chartNo = Integer.parseInt(subChart.substring(dotpos + 1).trim());
                }

                ST_SUBREP subRep = null;
                RepInfo chartRepInfo = null;
                // The name "this" means the main report itself, so no sub-report is looked up or
                // loaded.
                if (subRepSrName.equals("this"))
                {
                    chartRepInfo = repInfo;
                } else
                {
                    subRep = (ST_SUBREP)repInfo.getSubRepMap().get(subRepSrName);
                    // An unknown resource name stops the whole build with an exception rather than
                    // skipping that sub-chart.
                    if (subRep == null)
                        throw new CharismaException(7, "报表" + repInfo.getReport().SUBSYS + "."
                            + repInfo.getReport().REPID + "中没有设定资源标识为" + subRepSrName + "的子报表!");

                    //加载子报表信息
                    chartRepInfo = new RepInfoProvider(request, appSession).getSubRepInfo(repInfo, subRep.SRSUBSYS,
                            subRep.SRREPID.intValue());
                }

                /*
                 * 根据图表序号查找相关图表信息。如果指定了资源标识，则在相关子报表下查找图表，否则在本报表查找图表。
                 */
                ST_REPCHART chartBean = null;
                List chartBeanList = chartRepInfo.getRepChartList();
                int chartBeanCnt = chartBeanList.size();
                // The first chart bean whose CHARTNO matches is used; a report without a match
                // raises an exception below.
                for (int k = 0; k < chartBeanCnt; k++)
                {
                    ST_REPCHART curBean = (ST_REPCHART)chartBeanList.get(k);
                    if (curBean.CHARTNO.intValue() == chartNo)
                    {
                        chartBean = curBean;
                        break;
                    }
                }
                if (chartBean == null)
                {
                    String chartRepName = subRep == null
                        ? repInfo.getReport().SUBSYS + "." + repInfo.getReport().REPID
                        : subRep.SRSUBSYS + "." + subRep.SRREPID;
                    throw new CharismaException(7, "在报表" + chartRepName
                        + "中没有找到图表序号为." + chartNo + "的图表信息!");
                }

                //坐标轴未设定刻度范围时，取图表的设定
                if (axisMin == null)
                    axisMin = chartBean.SCALEMIN;
                // Only a still-missing bound is filled, so across several sub-charts on one entry
                // the first non-null value wins.
                if (axisMax == null)
                    axisMax = chartBean.SCALEMAX;

                //获取子报表结果集
                RepResult chartResult = null;
                if (subRepSrName.equals("this"))
                {
                    chartResult = result;
                } else
                {
                    // Sub-report results are fetched with sub-report type 1; for "this" the main
                    // result is reused unchanged.
                    RepParams repParams = new RepParams();
                    repParams.setSubRepType(1);
                    chartResult = new RepResultProvider(appSession).getSubRepResult(request, result, -1, subRepSrName,
                            chartRepInfo, repParams);
                }

                //构建子数据集
                Dataset dataset = new ChartDataBuilder(appSession).createDataset(request, chartBean, chartResult);

                //创建子渲染器
                AbstractRenderer renderer = createRenderer(chartBean);

                //在plot上设置数据集，并将数据集投影到新坐标轴
                if (plot instanceof CategoryPlot)
                {
                    // Both the dataset and the renderer must match the category plot, otherwise
                    // the sub-chart cannot be attached and the build fails.
                    if (!(dataset instanceof CategoryDataset) || !(renderer instanceof CategoryItemRenderer))
                        throw new CharismaException(7, "图表" + chartBean.SUBSYS + "."
                            + chartBean.REPID + "." + chartBean.CHARTNO + "的图表类型设定有误，无法用于多轴图表!");

                    CategoryPlot catPlot = (CategoryPlot)plot;
                    // The dataset index and the renderer index are the same counter, which pairs
                    // each sub-chart's dataset with its renderer.
                    catPlot.setDataset(datasetCnt, (CategoryDataset)dataset);
                    if (isXAxis)
                        catPlot.mapDatasetToRangeAxis(datasetCnt, 0); //使用主轴
                    else
                        catPlot.mapDatasetToRangeAxis(datasetCnt, i + 1 + axisCnt);

                    //在plot上设置渲染器，并进行渲染器范型转换
                    CategoryItemRenderer catRenderer = (CategoryItemRenderer)renderer;
                    catPlot.setRenderer(datasetCnt, catRenderer);
                    // Styling is applied after the renderer is registered, using the sub-chart's
                    // own chart bean.
                    ChartHelper.styleCategoryRenderer(catRenderer, chartBean);

                    //规定多数据集图表中数据集的数据描绘顺序
                    catPlot.setDatasetRenderingOrder(DatasetRenderingOrder.REVERSE);
                } else if (plot instanceof XYPlot)
                {
                    if (!(dataset instanceof XYDataset) || !(renderer instanceof XYItemRenderer))
                        throw new CharismaException(7, "图表" + chartBean.SUBSYS + "."
                            + chartBean.REPID + "." + chartBean.CHARTNO + "的图表类型设定有误，无法用于多轴图表!");

                    XYPlot xyPlot = (XYPlot)plot;
                    xyPlot.setDataset(datasetCnt, (XYDataset)dataset);
                    if (isXAxis)
                        xyPlot.mapDatasetToRangeAxis(datasetCnt, 0); //使用主轴
                    else
                        xyPlot.mapDatasetToRangeAxis(datasetCnt, i + 1 + axisCnt);
                    xyPlot.setRenderer(datasetCnt, (XYItemRenderer)renderer);
                    ChartHelper.styleXYRenderer((XYItemRenderer)renderer, chartBean);

                    // With JFreeChart's REVERSE order, datasets are drawn from the highest index
                    // down, so the main dataset at index 0 is painted last, on top. The category
                    // branch sets the same order.
                    xyPlot.setDatasetRenderingOrder(DatasetRenderingOrder.REVERSE);
                }
            }

            // X-axis entries have no axis here, so their bounds are never applied.
            if (rangeAxis != null)
            {
                if (axisMin != null)
                    rangeAxis.setLowerBound(axisMin.doubleValue());
                if (axisMax != null)
                    rangeAxis.setUpperBound(axisMax.doubleValue());
            }
        }
    }

/**
 * 根据坐标轴bean创建子轴
 * @param chart JFreeChart图表
 * @param axis 坐标轴bean
 * @param axisNo 子轴序号
 * @return ValueAxis
 */
    private static ValueAxis createRangeAxis(JFreeChart chart, ST_REPCHARTAXIS axis, int axisNo)
        throws CharismaException
    {
        // The new axis goes into slot axisNo. AXISPOS 3 puts it on the main axis's side and
        // AXISPOS 4 on the opposite side; any other value keeps the plot's default location for
        // that slot.
        ValueAxis rangeAxis = createAxis(chart, axis.AXISTITLE); //创建子轴
        Plot plot = chart.getPlot();
        if (plot instanceof CategoryPlot)
        {
            CategoryPlot catPlot = (CategoryPlot)plot;
            catPlot.setRangeAxis(axisNo, rangeAxis);
            if (axis.AXISPOS.intValue() == 3)
                catPlot.setRangeAxisLocation(axisNo, catPlot.getRangeAxisLocation(0)); //同一侧
            else if (axis.AXISPOS.intValue() == 4)
                catPlot.setRangeAxisLocation(axisNo, AxisLocation.getOpposite(catPlot.getRangeAxisLocation(0)));
        } else if (plot instanceof XYPlot)
        {
            XYPlot xyPlot = (XYPlot)plot;
            xyPlot.setRangeAxis(axisNo, rangeAxis);
            if (axis.AXISPOS.intValue() == 3)
                xyPlot.setRangeAxisLocation(axisNo, xyPlot.getRangeAxisLocation(0)); //同一侧
            else if (axis.AXISPOS.intValue() == 4)
                xyPlot.setRangeAxisLocation(axisNo, AxisLocation.getOpposite(xyPlot.getRangeAxisLocation(0)));
        }

        return rangeAxis;
    }

    /**
 * 创建坐标轴
 * @param chart JFreeChart图表
 * @param label 轴标题
 * @return 数值轴
 */
    private static ValueAxis createAxis(JFreeChart chart, String label)
    {
        Plot plot = chart.getPlot();
        // StackedBarRenderer3D extends BarRenderer3D, so stacked 3D bar plots also get a 3D number
        // axis, keeping the extra axes drawn in the same depth as the main bars.
        if (plot instanceof CategoryPlot && ((CategoryPlot)plot).getRenderer() instanceof BarRenderer3D)
            //三维柱状图使用三维数值轴
            return new NumberAxis3D(label);
        else
            return new NumberAxis(label);
    }

    /**
     * Private, so the class is used only through its static methods.
     */
    private ChartBuilder()
    {

    }
}
