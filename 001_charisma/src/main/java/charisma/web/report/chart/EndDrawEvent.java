/*
 * Extends the start-of-draw event with the rendered BufferedImage and its JFreeChart
 * ChartRenderingInfo, so an endDraw listener receives chart, report result, image and rendering
 * info in one object; all four can be replaced through setters.
 */
package charisma.web.report.chart;

import charisma.web.report.data.RepResult;

import java.awt.image.BufferedImage;

import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.JFreeChart;

public class EndDrawEvent extends StartDrawEvent {
    private BufferedImage image = null;
    private ChartRenderingInfo info = null;

    public EndDrawEvent(JFreeChart chart, BufferedImage image, ChartRenderingInfo info, RepResult repResult) {
        super(chart, repResult);
        this.image = image;
        this.info = info;
    }

    public BufferedImage getImage() {
        return image;
    }

    public ChartRenderingInfo getInfo() {
        return info;
    }

    public void setImage(BufferedImage imagex) {
        image = imagex;
    }

    public void setInfo(ChartRenderingInfo infox) {
        info = infox;
    }
}
