package charisma;

import charisma.report.tblbean.ST_REPCHART;
import charisma.sys.exception.CharismaException;

import org.jfree.chart.renderer.category.CategoryItemRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;

public final class ChartStyler
{
    /**
     * Only the static applyStyle overloads are used. The overload is chosen by static type, so
     * callers cast the renderer first.
     */
    private ChartStyler()
    {
    }

/**
 * 设定分类数据图表渲染器属性
 * @param renderer 范型形式的渲染器
 * @param chartBean 具体的图表bean
 * @throws CharismaException
 */
    public static void applyStyle(CategoryItemRenderer renderer, ST_REPCHART chartBean)
        throws CharismaException
    {
    }

/**
 * 设定XY数据图表渲染器属性
 * @param renderer 范型形式的渲染器
 * @param chartBean 具体的图表bean
 * @throws CharismaException
 */
    public static void applyStyle(XYItemRenderer renderer, ST_REPCHART chartBean)
        throws CharismaException
    {
    }
}
