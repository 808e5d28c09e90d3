/*
 * Serves a report chart image over HTTP. perform opens the response stream and hands it to
 * outputChart. If the fileName parameter names a chart*.png in the temp directory, outputChart
 * streams that file and deletes it. Otherwise it loads the definition, rebuilds the query result
 * from request parameters and writes a JFreeChart as PNG. Any CharismaException on that path is
 * drawn as text into a GIF, sized from the report's chart definition when one is found, and then
 * logged. perform's finally block closes the stream whatever happens.
 */
package charisma.web.report.action;

import Acme.JPM.Encoders.GifEncoder;
import Acme.JPM.Encoders.ImageEncoder;

import charisma.ChartHelper;
import charisma.RepChartFinder;
import charisma.report.tblbean.ST_REPCHART;
import charisma.sys.bean.AppSession;
import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;
import charisma.sys.util.LogUtil;
import charisma.web.mvc.AbstractAction;
import charisma.web.mvc.ActionResult;
import charisma.web.report.WebRepConsts;
import charisma.web.report.WebRepKeys;
import charisma.web.report.data.RepInfo;
import charisma.web.report.data.RepParams;
import charisma.web.report.data.RepResult;
import charisma.web.report.datasource.RepResultProvider;
import charisma.web.report.util.RepCndUtil;
import charisma.web.report.util.RepInfoProvider;
import charisma.web.util.RequestUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jfree.chart.JFreeChart;

/**
 * 报表图表action类
 *
 */
public class RepChartAction extends AbstractAction {
	
	private static final String PNG_CONTENT_TYPE = "image/png";

	private static final String GIF_CONTENT_TYPE = "image/gif";

	/*
	 * 将错误信息绘制成图片输出
	 */
	private void writeChartImage(HttpServletRequest req, HttpServletResponse res, RepInfo repInfo, 
			String info) throws CharismaException {
		//宽度（默认为width=600）
		int width = 600;
		//高度（默认为height=300）
		int height = 300;
		// repInfo is null when the failure came before the definition loaded; then the image keeps
		// the 600x300 default.
		if(repInfo != null){
			RepParams repParams = new RepParams();
			//针对树形报表的特殊处理（下级子报表的查询条件）
			String subrstFilterCnd = RequestUtil.getParamValue(req, WebRepKeys.REP_SUBRST_FILTERCND_KEY);
			// Mirrors outputChart's sub-result handling so RepChartFinder sees the same nested
			// sub-report parameters as the failed request.
			if(subrstFilterCnd != null){
				repParams.setSubRstFilterCnd(subrstFilterCnd);
				repParams.setSubRepType(WebRepConsts.SUBREP_TYPE_NESTED);
			}
			//获取图表信息（当异常出现时，我们仍然可以获取到自定义的编号或条件选中值等信息）
			RepChartFinder chartGentor = new RepChartFinder(req, repParams, repInfo);
			ST_REPCHART chartBean = null;
			try{
				chartBean = chartGentor.findChart();
			}catch(CharismaException e){
				//没有找到图表(正是要绘制的错误)时使用默认大小
			}
			if(chartBean != null){
				width = chartBean.WIDTH;
				height = chartBean.HEIGHT;
			}
		}
		//创建图表框
		BufferedImage bufImg = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2D = bufImg.createGraphics();
		g2D.setBackground(Color.WHITE);
		g2D.setPaint(Color.RED);
		g2D.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
		int fontSize = 13;
		g2D.setFont(new Font(ChartHelper.getChartFontName(), 0, fontSize));
		
		//用\r字符分割错误信息，逐行绘制
		List strList = StringHelper.splitStr(info, "\r", true, true);
		int infoSize = strList.size();
		for(int i = 0; i < infoSize; i++){
			if(i == 0){
				String subInfo = (String)strList.get(i);
				int sepIndex = subInfo.indexOf(":");
				if(sepIndex == -1){
					sepIndex = subInfo.length() - 1;
				}
				g2D.drawString(subInfo.substring(0, sepIndex + 1), 5, 10);
				g2D.drawString(subInfo.substring(sepIndex + 1), 5, 25);
			}else{
				g2D.drawString((String)strList.get(i), 20, (i + 2) * (fontSize + 2));
			}
		}
		g2D.dispose();
		
		//设置内容类型
		res.setContentType(GIF_CONTENT_TYPE);

		// The GIF is fully encoded in memory before the write, and the stream is closed here;
		// perform's later close of the same stream ignores any exception.
		try {
			OutputStream outStream = res.getOutputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ImageEncoder encoder = new GifEncoder(bufImg, bos);
			encoder.encode();
			outStream.write(bos.toByteArray());
			bos.close();
			outStream.close();
		} catch (IOException exception) {
			throw new CharismaException(6, "", exception);
		}
	}

	/*
	 * 是否为ChartReportOutput用File.createTempFile("chart", ".png")生成的临时图片文件
	 */
	private static boolean isChartTempFile(String fileName) {
		// Both paths are canonicalized before comparing, so .. segments or links are judged by
		// where they resolve. Only a direct child of java.io.tmpdir named chart*.png passes, and
		// any IOException counts as no match.
		try {
			File file = new File(fileName).getCanonicalFile();
			File tmpDir = new File(System.getProperty("java.io.tmpdir")).getCanonicalFile();
			String name = file.getName();
			return tmpDir.equals(file.getParentFile()) && name.startsWith("chart")
					&& name.endsWith(".png");
		} catch (IOException e) {
			return false;
		}
	}

	private void outputChart(HttpServletRequest req, HttpServletResponse res, ServletOutputStream output, 
			AppSession wpVO) throws CharismaException {
		
		/*
		 * 如果提供了图片文件名，直接输出该文件后删除
		 * （只接受图表输出时在临时目录中生成的chart*.png文件，其他文件名按未提供处理）
		 */
		String fileName = RequestUtil.getParamValue(req, "fileName");
		// A name failing the check is not an error; the request falls through to normal chart
		// generation.
		if (fileName != null && fileName.trim().length() > 0 && isChartTempFile(fileName)) {
			try {
				File file = new File(fileName);
				FileInputStream fis = new FileInputStream(file);
				// The file is deleted after its bytes are written, so each temp chart is served
				// once; an IOException falls back silently to regeneration.
				byte[] byteArray = new byte[fis.available()];
				fis.read(byteArray);
				fis.close();
				output.write(byteArray);
				file.delete();
				return;
			} catch (IOException e) {
			}
		}
		
		// Declared outside the try so the error image can still take its size from the chart
		// definition when a later step fails.
		RepInfo repInfo = null;
		try {
			String subSys = RequestUtil.getParamValue(req, WebRepKeys.REP_SUBSYS_KEY);
			String repIDStr = RequestUtil.getParamValue(req, WebRepKeys.REP_REPID_KEY);
			
			//不提供报表信息查询不到相应的chart信息
			if (subSys == null || repIDStr == null) {
				throw new CharismaException(1, "处理报表图表时必须提供"
						+ WebRepKeys.REP_SUBSYS_KEY + "及"+WebRepKeys.REP_REPID_KEY+"参数!");
			}
			int repID = Integer.parseInt(repIDStr);
			//获取报表定义信息
			repInfo = new RepInfoProvider(req, wpVO).getRepInfo(subSys, repID);

			//获取所选查询条件项ID及相应的值
			String[] selCndIDArr = RepCndUtil.getReqSelCndIDArr(req);
			List valueList = RepCndUtil.getReqCndValueList(req, selCndIDArr);

			RepParams repParams = new RepParams();
			//报表查询结果数据记录的当前页号
			String toPageNo = RequestUtil.getParamValue(req, WebRepKeys.REP_TOPAGENO_KEY);
			if (toPageNo != null) {
				repParams.setPageNo(Integer.parseInt(toPageNo));
			}
			//报表查询结果数据记录的每页显示数
			String userPerRows = RequestUtil.getParamValue(req, WebRepKeys.REP_USER_PERROWS_KEY);
			if(userPerRows != null){
				repParams.setPerRows(Integer.parseInt(userPerRows));
			}
			//针对树形报表的特殊处理（下级子报表的查询条件）
			String subrstFilterCnd = RequestUtil.getParamValue(req, WebRepKeys.REP_SUBRST_FILTERCND_KEY);
			// A sub-result filter marks the request as a nested sub-report, type 1.
			if(subrstFilterCnd != null){
				repParams.setSubRstFilterCnd(subrstFilterCnd);
				repParams.setSubRepType(WebRepConsts.SUBREP_TYPE_NESTED);
			}
			//生成报表查询结果
			RepResult repRst = new RepResultProvider(wpVO).getRepResult(req, subSys, repID, selCndIDArr, valueList, repParams);
			//生成JFreeChart图表对象
			JFreeChart chart = ChartHelper.createChart(req, repRst, wpVO);		
			//设置内容类型
			res.setContentType(PNG_CONTENT_TYPE);
			ChartHelper.writeChartPng(chart, repRst, output);
		} catch (CharismaException e) {
			//打印系统异常得到的stack trace
			try{
				// this2MyStackTrace provides the text drawn into the image, which writeChartImage
				// splits into rows on \r.
				writeChartImage(req, res, repInfo, e.this2MyStackTrace());
			}catch(CharismaException exception){
				// If drawing the error image also fails, the original exception is rethrown
				// without being logged through LogUtil.
				e.printStackTrace();
				throw e;
			}
			//记录日志
			LogUtil.dealErr(e, wpVO);
		}
	}

	public ActionResult perform(HttpServletRequest req, HttpServletResponse res
			, AppSession wpVO) throws CharismaException {
		ActionResult out = new ActionResult();
		ServletOutputStream output = null;
		try {
			output = res.getOutputStream();
			outputChart(req, res, output, wpVO);
		} catch (IOException e){
			throw new CharismaException(6, "", e);
		} finally {
			try{
				// Close errors are ignored, including the NullPointerException raised when
				// getOutputStream failed and output stayed null.
				output.close();
			} catch (Exception exception){
			}
		}
		return out;
	}
}
