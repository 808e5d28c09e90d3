/*
 * Runs the summary conversion at most once per RepResult. If a summary result is already attached,
 * run returns at once. Otherwise it attaches a new SummaryRepResult and then executes
 * SummaryRepRunner on the same result.
 */
package charisma;

import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.web.report.data.RepResult;

import javax.servlet.http.HttpServletRequest;

public class SummaryReportRunner {
	private AppSession session = null;
	private HttpServletRequest request = null;
	private RepResult result = null;

	public SummaryReportRunner(HttpServletRequest request, RepResult result, AppSession session) {
		this.request = request;
		this.result = result;
		this.session = session;
	}

	public void run() throws CharismaException {
		if (result.getSummaryRepRst() != null) {
			return;
		}

		SummaryRepResult repRst = new SummaryRepResult();

		result.setSummaryRepRst(repRst);

		SummaryRepRunner converter = new SummaryRepRunner(request, result, session);

		converter.execute();
	}
}
