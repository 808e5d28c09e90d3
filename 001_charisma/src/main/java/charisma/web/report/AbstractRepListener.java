/*
 * Gives RepListener implementers an empty endRepResultCreated, so subclasses override it only when
 * they must react to a new result.
 */
package charisma.web.report;

import charisma.sys.exception.CharismaException;
import charisma.web.report.data.RepInfo;
import charisma.web.report.data.RepResult;

public abstract class AbstractRepListener implements RepListener {

	public void endRepResultCreated(RepInfo repInfo, RepResult repResult) throws CharismaException {
	}
}
