/*
 * Holds the application session given at construction and offers buildDataset, which takes a
 * request, a chart bean and a report result. As written, its body returns null for every input.
 */
package charisma;

import charisma.report.tblbean.ST_REPCHART;
import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.web.report.data.RepResult;

import javax.servlet.http.HttpServletRequest;

import org.jfree.data.general.Dataset;

public class ChartDatasetBuilder
{
    private AppSession session;

    public ChartDatasetBuilder(AppSession session)
    {
        this.session = session;
    }

/**
 * 根据图表格式化bean构建图表数据集
 * @param chartBean 图表bean
 * @param result 报表结果集
 * @return 图表数据集
 */
    public Dataset buildDataset(HttpServletRequest request, ST_REPCHART chartBean, RepResult result)
        throws CharismaException
    {
        return null;
    }
}
