/*
 * Produces the HTML for a chart report: a one-cell table holding an img tag whose source points at
 * the repChart.do action. buildChartImage finds the chart definition, renders the JFreeChart into
 * a new temporary PNG file, optionally emits an image map, and encodes report id, conditions,
 * paging, chart number, filter and the temp file path into the image URL. output returns the chart
 * alone, or, when the definition asks to show data, passes it as content to ReportListOutput,
 * which renders the final page.
 */
package charisma;

import charisma.report.tblbean.ST_REPCHART;
import charisma.sys.bean.AppSession;
import charisma.sys.common.ObjectHelper;
import charisma.sys.exception.CharismaException;
import charisma.web.common.URLHelper;
import charisma.web.report.AbstractReportOutput;
import charisma.web.report.data.RepResult;
import charisma.web.report.exp.RepExpParams;
import charisma.web.util.JspUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.jfree.chart.JFreeChart;

/**
 * <p>图表报表输出实现类，继承了AbstractReportOutput。</p>
 */
public class ChartReportOutput extends AbstractReportOutput {
	/**
	 * Forwarded unchanged to ReportListOutput in output.
	 */
	private int outputType = 1;
	private HttpServletRequest request = null;
	private RepResult result = null;
	private AppSession session = null;
	/**
	 * 构造图表报表输出类的实例。
	 * @param request HttpServletRequest 请求参数对象
	 * @param result RepResult 报表结果数据类的实例
	 * @param session AppSession 应用系统会话类的实例
	 */
	public ChartReportOutput(HttpServletRequest request, RepResult result,
			AppSession session) {
		super();
		this.request = request;
		this.result = result;
		this.session = session;
	}

	/**
	 * 生成图表报表展现界面代码。
	 * @return String 图表报表展现界面代码文本
	 * @throws CharismaException 系统发生错误时抛出
	 */
	private String buildChartTable() throws CharismaException {
		// The table is built around buildChartImage's output, so a failure there aborts the whole
		// output.
		StringBuffer body = new StringBuffer();
		body.append("\n<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\">")
				.append("\n<tr>\n<td>")
				.append(this.buildChartImage())
				.append("\n</td>\n</tr>\n</table>");
		return body.toString();
	}

	/**
	 * 生成图片信息代码。
	 * @return String 图片信息代码文本
	 * @throws CharismaException 系统发生错误时抛出
	 */
	private String buildChartImage() throws CharismaException {
		StringBuffer out = new StringBuffer();
		RepChartFinder helper = new RepChartFinder(
				this.request, this.result.getRepParams(), this.result.getRepInfo());
		// The chart definition supplies the map flag, map URL, size and key columns used below.
		ST_REPCHART chartProperty = helper.findChart();
		JFreeChart chart = ChartHelper.createChart(this.request, this.result, this.session);

		// 创建临时图片文件
		File tempFile = null;
		try {
			// Each call creates a new temp file; its absolute path is sent in the URL's fileName
			// parameter.
			tempFile = File.createTempFile("chart", ".png");
		} catch (IOException ex) {
			throw new CharismaException(6,"",ex);
		}

		// 生成图片到临时文件
		String fileName = tempFile.getAbsolutePath();
		String mapName = "";
		// With ISMAP 1 the map HTML from MAPURL, after expression replacement, is written by
		// buildImageMap; otherwise the chart is only written to the file.
		if (chartProperty.ISMAP.intValue() == 1) {
			// 支持MAP的情况
			String mapUrl = chartProperty.MAPURL;
			String mapHtml = RepExpEvaluator.replaceExps(this.request,
									this.result, mapUrl, new RepExpParams(-1),this.session);
			// The map name is the temp file name without extension, e.g. chart12345.png gives
			// chart12345, and must match the usemap value added below.
			mapName = tempFile.getAbsoluteFile().getName(); // 地图对象的名称
			if (mapName.indexOf(".") != -1)
				mapName = mapName.substring(0, mapName.indexOf("."));

			out.append(ChartHelper.buildImageMap(chart,
								this.result, tempFile, mapName, mapHtml));
		} else {
			ChartHelper.writeChartToFile(chart, this.result,
											tempFile);
		}

		/* JSP引用服务指令组成如下：
		<img width="360" height="240" border="0"
			src="/webapp/sysmng.repChart.do?subSys=rep&repID=101&fileName=...." usemap="#map"> */
		out.append("\n<img width=\"")
				.append(chartProperty.WIDTH)
				.append("\" height=\"")
				.append(chartProperty.HEIGHT)
				.append("\" border=\"0\"");

		// src
		out.append(" src=\"").append(JspUtil.getContextRoot())
				.append("/").append("sysmng")
				.append(".repChart.do?");
		out.append("subSys=").append(chartProperty.SUBSYS);
		out.append("&repID=").append(chartProperty.REPID);

		// 条件信息
		String[] keys = this.result.getReqSelCndIDArr();
		List values = this.result.getReqCndValueList();
		// Condition values are read by the same index as the ids, so the value list needs at least
		// as many entries as the id array.
		for (int i = 0; i < keys.length; i++) {
			out.append("&selCndID=").append(keys[i]);
			String value = ObjectHelper.obj2String(values.get(i));
			value = URLHelper.urlEncode(value, false);
			out.append("&").append("cnd_").append(keys[i]).append("=")
					.append(value);
		}
		// 到的指定报表的页面
		out.append("&toPageNo=").append(this.result.getPageNo());
		// 每页显示最大记录数			
		out.append("&userPerRows=").append(this.result.getPerRows());
		
		// 图表序号
		int chartNo = this.result.getRepParams().getChartNo();
		// -1 means no chart number, and the parameter is left out.
		if (chartNo != -1)
			out.append("&chartNo=").append(chartNo);
		
		// 附加子结果过滤条件
		String subRstFilterCnd = this.result.getRepParams().getSubRstFilterCnd();
		if ((subRstFilterCnd != null) && (subRstFilterCnd.length() > 0))
			out.append("&subRstFilterCnd=").append(URLHelper.urlEncode(subRstFilterCnd, false));
		
		// 文件名
		out.append("&fileName=").append(URLHelper.urlEncode(fileName, false))
				.append("\"");

		// 支持MAP时的情况
		if (chartProperty.ISMAP.intValue() == 1) {
			// Points the image at the map emitted earlier under the same name.
			out.append(" usemap=\"#").append(mapName).append("\"");
		}
		out.append(">");
		return out.toString();
	}

	/**
	 * 输出图表报表展现界面代码。
	 * 若实现中无需考虑具体的输出形式，简单处理本接口
	 * 方法即可，若还需根据setOutputType方法设置的值进行
	 * 不同形式的输出，则在该方法中进行相应处理。
	 * @return String 图表报表展现界面代码文本
	 * @throws CharismaException 系统发生错误时抛出
	 */
	public String output() throws CharismaException {
		String contentHtml = this.buildChartTable();		
		
		// The chart definition is looked up again here to read ISSHOWDATA.
		RepChartFinder helper = new RepChartFinder(
				this.request, this.result.getRepParams(), this.result.getRepInfo());
		ST_REPCHART chartProperty = helper.findChart();
		
		// ISSHOWDATA 0 returns just the chart table.
		if (chartProperty.ISSHOWDATA.intValue() == 0)
			return contentHtml;
		
		// 下面使用既定功能类对基本的html代码进行显示
		ReportListOutput dataOutput = new ReportListOutput(this.request,
				this.result, 
				5,
				this.session);
		// The chart HTML becomes the content of the data list output, which returns the combined
		// page.
		dataOutput.setOutputType(this.outputType);
		dataOutput.setContentHtml(contentHtml);
		
		return dataOutput.output();
	}
	/**
	 * 用于设定输出的类型，必须是IChartScales
	 * 接口定义的值，调用本类的output方法前设定。
	 * 若实现的导出接口方法需要根据这个值进行不同的输出，
	 * 导出接口可以确定输出的格式(如Excel、Word)进行
	 * 不同格式内容的构建。
	 * @param i 输出类型
	 */
	public void setOutputType(int i) {
		this.outputType = i;
	}	
}
