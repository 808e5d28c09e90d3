/*
 * Callback pair receiving a chart's start and end draw events; either may throw CharismaException.
 */
package charisma.web.report.chart;

import charisma.sys.exception.CharismaException;

public interface RepChartListener {
    public void startDraw(StartDrawEvent event) throws CharismaException;

    public void endDraw(EndDrawEvent event) throws CharismaException;
}
