/*
 * Copies a RepResult through CloneHelper.cloneObj and then detaches the copy from related results.
 * The cross result, the sub-result map and the parent result are set to null, and the current and
 * parent rows are reset to -1.
 */
package charisma;

import charisma.sys.common.CloneHelper;
import charisma.sys.exception.CharismaException;
import charisma.web.report.data.RepResult;

import java.util.ArrayList;
import java.util.List;

public class RepResultCopier {
	public RepResultCopier(RepResult result) {
		this.result = result;
	}

	public RepResult copy() throws CharismaException {
		RepResult copy = (RepResult) CloneHelper.cloneObj(result);
		copy.setCrossRepRst(null);
		copy.setCurRow(-1);
		copy.setSubRepRstMap(null);
		copy.setSuperRepResult(null);
		copy.setSuperRow(-1);
		return copy;
	}

	private List[] copyLists(List lists[]) {
		if (lists == null)
			return null;
		List copies[] = new List[lists.length];
		for (int i = 0; i < copies.length; i++)
			copies[i] = new ArrayList();
		int cnt = lists[0].size();
		for (int i = 0; i < cnt; i++) {
			for (int j = 0; j < copies.length; j++)
				copies[j].add(lists[j].get(i));
		}
		return copies;
	}

	private RepResult result = null;
}
