/*
 * Holds the JFreeChart being drawn and the RepResult it was built from, for a listener's
 * startDraw; EndDrawEvent extends it. Both references are replaceable through setters and may be
 * null.
 */
package charisma.web.report.chart;

import charisma.web.report.data.RepResult;

import org.jfree.chart.JFreeChart;

public class StartDrawEvent {
    private JFreeChart chart = null;
    private RepResult repResult = null;

    public StartDrawEvent(JFreeChart chart, RepResult result) {
        this.chart = chart;
        repResult = result;
    }

    public JFreeChart getChart() {
        return chart;
    }

    public RepResult getRepResult() {
        return repResult;
    }

    public void setChart(JFreeChart chartx) {
        chart = chartx;
    }

    public void setRepResult(RepResult resultx) {
        repResult = resultx;
    }
}
