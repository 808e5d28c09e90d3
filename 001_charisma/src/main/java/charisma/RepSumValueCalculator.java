/*
 * Computes and caches report-level summary values keyed "subSys.column". The constructor uses the
 * sum map stored on the RepResult, creating and attaching one when it is absent, so values last
 * across calculators for that result. On a cache miss, getSumValue calls calcSumValues. That
 * method evaluates, through evalExpSafe with row parameter -1, every uncached summary expression
 * whose key starts with the same subsystem.
 */
package charisma;

import charisma.report.tblbean.ST_REPSUMFIELD;
import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.web.report.data.RepInfo;
import charisma.web.report.data.RepResult;
import charisma.web.report.exp.RepExpParams;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class RepSumValueCalculator {
	private AppSession session = null;
	private HttpServletRequest request = null;
	private RepResult result = null;
	private RepInfo repInfo = null;
	private Map sumValues = null;
	private Map repSumFieldMap = null;

	public RepSumValueCalculator(HttpServletRequest request, RepResult result, AppSession session) {
		this.request = request;
		this.result = result;
		this.session = session;

		repInfo = result.getRepInfo();
		repSumFieldMap = repInfo.getRepSumFieldMap();
		sumValues = result.getSumResult();

		if (sumValues == null) {
			sumValues = new HashMap();
			result.setSumResult(sumValues);
		}
	}

	public Object getSumValue(String subSys, String col) throws CharismaException {
		Object result = sumValues.get(subSys + "." + col);

		if (result != null) {
			return result;
		}

		// A key stored with a null value counts as computed, so a null summary is not evaluated
		// again.
		if (sumValues.containsKey(subSys + "." + col)) {
			return result;
		}

		if (repSumFieldMap.containsKey(subSys + "." + col)) {
			calcSumValues(subSys, col);
			return sumValues.get(subSys + "." + col);
		}
		else {
			return result;
		}
	}

	private void calcSumValues(String subSys, String col) throws CharismaException {
		ST_REPSUMFIELD repSumField = null;

		// One parameter object is shared by every evaluation in this pass.
		RepExpParams clp = new RepExpParams(-1);
		repSumField = (ST_REPSUMFIELD) repSumFieldMap.get(subSys + "." + col);
		if (repSumField != null) {
			Object sumValue = RepExpEvaluator.evalExpSafe(repSumField.SUMEXP, request,
																															 result, clp, session);

			sumValues.put(subSys + "." + col, sumValue);
		}

		Iterator it = repSumFieldMap.keySet().iterator();
		String key = null;

		while(it.hasNext()){
			key = (String)it.next();

			// Other fields are cached under the subsystem plus their FIELDID, not under the map
			// key, and are skipped when already present.
			if(key.startsWith(subSys + ".") && !key.equals(subSys + "." + col)){
				repSumField = (ST_REPSUMFIELD) repSumFieldMap.get(key);

				key = subSys + "." + repSumField.FIELDID;
				if(!sumValues.containsKey(key)){
					Object sumValue = RepExpEvaluator.evalExpSafe(repSumField.SUMEXP, request,
																																		 result, clp, session);

					sumValues.put(key, sumValue);
				}
			}
		}
	}
}
