/*
 * Lets a sub-report reuse rows its parent has already queried, building a fresh RepResult around
 * copies of those rows. copyFromSuper checks, in order, that a parent result with RepInfo exists,
 * that the sub-report names the parent's subsystem and report ID, and that the requested condition
 * IDs and values match. Any failed check returns null. It then picks the parent's filtered or
 * unfiltered rows and records in the filtered field whether the caller still has to filter.
 * isFiltered reports that field for the most recent call only.
 */
package charisma;

import charisma.report.tblbean.ST_REPORT;
import charisma.report.tblbean.ST_SUBREP;
import charisma.sys.common.CompareHelper;
import charisma.web.report.data.RepResult;
import charisma.web.report.util.RepCndUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Takes a sub-report's result from its parent's result instead of querying again, when the
 * sub-report is the parent report itself with the same conditions (a "detail of the same list").
 * <p>
 * {@link #copyFromSuper()} returns the copy, or null when the sub-report needs a query of its own.
 * {@link #isFiltered()} then tells whether the copied rows already satisfy the sub-report's result
 * filter; otherwise the caller filters them.
 */
public class SubRepResultCopier {

	private ST_SUBREP subRep = null;

	private String rstFilterCnd = null;

	private String[] selCndIDArr = null;

	private List cndValueList = null;

	private RepResult superRepResult = null;

	private boolean filtered = false;

	/**
	 * @param subRep the sub-report definition
	 * @param rstFilterCnd the sub-report's result filter, its expressions already evaluated
	 * @param selCndIDArr the sub-report's condition IDs
	 * @param cndValueList the sub-report's condition values
	 * @param superRepResult the parent's result
	 */
	public SubRepResultCopier(ST_SUBREP subRep, String rstFilterCnd, String[] selCndIDArr,
			List cndValueList, RepResult superRepResult) {
		this.subRep = subRep;
		this.rstFilterCnd = rstFilterCnd;
		this.selCndIDArr = selCndIDArr;
		this.cndValueList = cndValueList;
		this.superRepResult = superRepResult;
	}

	/**
	 * The sub-report's result copied from the parent's, or null when it cannot be taken from there.
	 * The copy has its own column lists; RepInfo and RepParams are left for the caller to set.
	 */
	public RepResult copyFromSuper() {
		// The flag is reset first, so every null return leaves isFiltered false instead of a value
		// left over from an earlier call.
		filtered = false;
		if (subRep == null || superRepResult == null || superRepResult.getRepInfo() == null) {
			return null;
		}
		ST_REPORT superReport = superRepResult.getRepInfo().getReport();
		if (superReport == null || subRep.SRSUBSYS == null || subRep.SRREPID == null
				|| !subRep.SRSUBSYS.equals(superReport.SUBSYS)
				|| subRep.SRREPID.intValue() != superReport.REPID.intValue()) {
			return null;
		}
		if (!RepCndUtil.isSameCnds(selCndIDArr, superRepResult.getReqSelCndIDArr(), cndValueList,
				superRepResult.getReqCndValueList())) {
			return null;
		}

		// The parent's rows as queried: a filtered parent keeps its unfiltered rows aside.
		List[] source = superRepResult.getQueryResult();
		String superFilter = superRepResult.getSubRstFilterCnd();
		boolean hasSuperFilter = superFilter != null && superFilter.length() > 0;
		if (hasSuperFilter) {
			// If the parent used the same filter, its rows already fit. If it used a different
			// one, the unfiltered rows it kept aside are used and filtered stays false, so the
			// caller filters them. If none were kept, nothing can be reused.
			if (CompareHelper.isEquals(rstFilterCnd, superFilter, true)) {
				filtered = true;
			} else if (superRepResult.getOrigQueryResult() != null) {
				source = superRepResult.getOrigQueryResult();
			} else {
				return null;
			}
		} else {
			// Unfiltered rows need filtering only when the sub-report has a filter.
			filtered = rstFilterCnd == null || rstFilterCnd.trim().length() == 0;
		}
		// source can still be null at this point when the parent holds no query result, and then
		// nothing is copied.
		if (source == null) {
			return null;
		}

		// Each column gets its own list, so the caller can filter the sub-report's rows without
		// changing the parent's lists. The row objects themselves are shared, and a null column
		// becomes an empty list.
		List[] copy = new List[source.length];
		for (int i = 0; i < source.length; i++) {
			copy[i] = source[i] == null ? new ArrayList() : new ArrayList(source[i]);
		}
		// The row count comes from the first column. For example, three columns of 5 rows each
		// give totalRows 5, and no columns give 0.
		int rows = copy.length > 0 ? copy[0].size() : 0;

		RepResult result = new RepResult();
		result.setQueryResult(copy);
		result.setTotalRows(rows);
		// The copy is set to page 1 with perRows -1, no matter how the parent result was paged.
		result.setPageNo(1);
		result.setPerRows(-1);
		// The request conditions come from the sub-report, while the effective conditions are
		// taken from the parent's result, which matched them in isSameCnds.
		result.setReqSelCndIDArr(selCndIDArr);
		result.setReqCndValueList(cndValueList);
		result.setSelCndIDArr(superRepResult.getSelCndIDArr());
		result.setCndValueList(superRepResult.getCndValueList());
		result.setDataSrcFlag(superRepResult.getDataSrcFlag());
		// The parent's unfiltered rows and filter are carried over only when the rows came already
		// filtered. A later copyFromSuper on this copy can then take the same fallback path.
		if (filtered && hasSuperFilter) {
			result.setOrigQueryResult(superRepResult.getOrigQueryResult());
			result.setSubRstFilterCnd(superFilter);
		}
		return result;
	}

	/**
	 * Whether the rows of the last copy already satisfy the sub-report's result filter.
	 */
	public boolean isFiltered() {
		return filtered;
	}
}
