/*
 * Computes and caches the summary values for the data columns of a cross report. The constructor
 * binds to the sum map stored on the cross result. It creates and attaches that map when it is
 * absent, so later calculators for the same result reuse values already computed. getSumValue
 * checks the cache under "prefix.column index". On a miss, calcSumValues evaluates in one pass
 * every uncached sum expression of that prefix, with RepExpParams carrying row -1 and the column
 * index.
 */
package charisma;

import charisma.report.tblbean.crossrep.ST_CRFIELD;
import charisma.report.tblbean.crossrep.ST_CRSUMFIELD;
import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.web.report.data.CrossRepInfo;
import charisma.web.report.data.RepResult;
import charisma.web.report.exp.RepExpParams;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class CrossRepSumCalculator {
	private AppSession session = null;
	private HttpServletRequest request = null;
	private RepResult result = null;
	private CrossRepResult crossRepRst = null;
	private CrossRepInfo crossRepInfo = null;
	private Map sumValues = null;
	private Map crSumFields = null;

	public CrossRepSumCalculator(HttpServletRequest request, RepResult result, AppSession session) {
		this.request = request;
		this.result = result;
		this.session = session;

		crossRepRst = result.getCrossRepRst();
		crossRepInfo = result.getRepInfo().getCrossRepInfo();
		crSumFields = crossRepInfo.getCrSumFieldMap();

		sumValues = crossRepRst.getSumResult();

		if (sumValues == null) {
			sumValues = new HashMap();
			crossRepRst.setSumResult(sumValues);
		}
	}

	/**
	 * Values are cached by column index but sum fields are looked up by column ID. For example,
	 * prefix "s1" and column 2 with CRFIELDID "AMT" looks up the sum field "s1.AMT" and caches it
	 * under "s1.2".
	 */
	public Object getSumValue(String prefix, int dataCol) throws CharismaException {
		Object result = sumValues.get(prefix + "." + dataCol);

		if (result != null) {
			return result;
		}

		// dataCol must be a valid index into getCrFields().
		String key = prefix + "." + crossRepRst.getCrFields()[dataCol].CRFIELDID;

		// A key already stored with a null value is not evaluated again, and null is returned for
		// it.
		if(crSumFields.containsKey(key) && !sumValues.containsKey(prefix + "." + dataCol)) {
			calcSumValues(prefix, dataCol);
			return sumValues.get(prefix + "." + dataCol);
		}
		else {
			return result;
		}
	}

	private void calcSumValues(String prefix, int dataCol) throws CharismaException {
		ST_CRFIELD[] crossCols = crossRepRst.getCrFields();

		String key = prefix + "." + crossCols[dataCol].CRFIELDID;
		ST_CRSUMFIELD crSumField = (ST_CRSUMFIELD) crSumFields.get(key);
		if (crSumField != null) {
			Object sumValue = RepExpEvaluator.evalExp(crSumField.SUMEXP, request,
																															 result, new RepExpParams(-1, dataCol), session);

			sumValues.put(prefix + "." + dataCol, sumValue);
		}

		// The other columns of the same prefix are filled in the same pass, skipping those already
		// cached, so later calls for them hit the cache.
		for (int i = 0; i < crossCols.length; i++) {
			if (i == dataCol) {
				continue;
			}

			if (!sumValues.containsKey(prefix + "." + i)) {
				key = prefix + "." + crossCols[i].CRFIELDID;
				crSumField = (ST_CRSUMFIELD) crSumFields.get(key);

				if (crSumField != null) {
					Object sumValue = RepExpEvaluator.evalExp(crSumField.SUMEXP, request,
																																			 result, new RepExpParams(-1, i), session);

					sumValues.put(prefix + "." + i, sumValue);
				}
			}
		}
	}

}
