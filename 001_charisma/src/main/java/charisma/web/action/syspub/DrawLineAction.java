/*
 * Renders a black anti-aliased line drawing as a GIF and writes it straight to the response.
 * perform reads lineType, width and height from the request, strips an optional "px" suffix,
 * parses the sizes as doubles, rejects anything over MAX_SIZE and draws only when both sizes are
 * nonzero. The returned ActionResult is always a fresh, unmodified instance.
 */
package charisma.web.action.syspub;

import Acme.JPM.Encoders.GifEncoder;
import Acme.JPM.Encoders.ImageEncoder;

import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.web.mvc.AbstractAction;
import charisma.web.mvc.ActionResult;
import charisma.web.util.RequestUtil;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DrawLineAction extends AbstractAction {

	private static final String CONTENT_TYPE = "image/gif";
	// 线图的最大宽度和高度（像素）
	private static final int MAX_SIZE = 4096;

	public ActionResult perform(HttpServletRequest request, HttpServletResponse response, AppSession session) throws CharismaException {
		ActionResult actRst = new ActionResult();
		// 线类型：1表示/，2表示\，其他表示Z
		String lineType = RequestUtil.getParamValue(request, "lineType");
		String width = RequestUtil.getParamValue(request, "width");
		String height = RequestUtil.getParamValue(request, "height");

		if (lineType == null || width == null || height == null)
			throw new CharismaException(7,
				"绘制直线时必须提供request参数：lineType,width,height！");

		lineType = lineType.trim();
		width = width.trim();
		height = height.trim();

		// A CSS-style size such as "120px" or "120PX" becomes "120", and a bare number passes
		// unchanged; Double.valueOf then throws NumberFormatException for any other text.
		if (width.toLowerCase().endsWith("px"))
			width = width.substring(0, width.length() - 2);

		if (height.toLowerCase().endsWith("px"))
			height = height.substring(0, height.length() - 2);

		double dWidth = Double.valueOf(width).doubleValue();
		double dHeight = Double.valueOf(height).doubleValue();
		if (dWidth > MAX_SIZE || dHeight > MAX_SIZE)
			throw new CharismaException(7, "绘制直线时width和height不能超过" + MAX_SIZE + "！");
		// A zero width or height skips drawing and writing entirely, so the response gets no image
		// body.
		if (dWidth != 0 && dHeight != 0) { // 0px
			// The image size is truncated, so 10.7 gives 10 pixels, while the line endpoints below
			// use the unrounded 10.7.
			BufferedImage image = new BufferedImage(new Double(dWidth).intValue(),
				new Double(dHeight).intValue(), BufferedImage.TYPE_INT_ARGB);
			Graphics2D g2d = image.createGraphics();
			g2d.setPaint(Color.black);
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			// lineType is parsed only here, so a non-numeric lineType fails only when both sizes
			// are nonzero.
			int nLineType = Integer.valueOf(lineType).intValue();
			if (nLineType == 2) {
				g2d.draw(new Line2D.Double(0, 0, dWidth, dHeight));
			}
			else if (nLineType == 1) {
				g2d.draw(new Line2D.Double(0, dHeight, dWidth, 0));
			}
			else {
				// With width 90 and height 60 this draws (0,30)→(90,60) and (30,0)→(90,60), two
				// strokes meeting at the bottom-right corner.
				g2d.draw(new Line2D.Double(0, dHeight / 2, dWidth, dHeight));
				g2d.draw(new Line2D.Double(dWidth / 3, 0, dWidth, dHeight));
			}
			g2d.dispose();

			response.setContentType(CONTENT_TYPE);
			try {
				OutputStream os = response.getOutputStream();
				// The GIF is encoded into memory first, so encoding finishes before any byte
				// reaches the response; an IOException is rethrown as CharismaException type 6.
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				ImageEncoder encoder = new GifEncoder(image, baos);
				encoder.encode();
				os.write(baos.toByteArray());
				baos.close();
				os.close();
			}
			catch (IOException e) {
				throw new CharismaException(6, "", e);
			}
		}
		return actRst;
	}

}
