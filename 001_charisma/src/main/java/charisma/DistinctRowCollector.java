/*
 * Collects the distinct value combinations of a cross report's column fields from column-major row
 * data, where rows[c] holds column c and rows[0].size() is the row count. ReportUtil.getFieldIndex
 * maps each field's DATAEXP to a column. Each combination is kept once, in first-seen order, as
 * parallel lists, and ArrayHelper.sort then orders them.
 */
package charisma;

import charisma.report.tblbean.crossrep.ST_CRFIELD;
import charisma.sys.common.ArrayHelper;
import charisma.sys.common.CompareHelper;
import charisma.sys.exception.CharismaException;
import charisma.web.report.data.RepInfo;
import charisma.web.report.util.ReportUtil;

import java.util.ArrayList;
import java.util.List;

public class DistinctRowCollector
{
	private List[] rows = null;
	private RepInfo info = null;
	private List crColFieldList = null;

	public DistinctRowCollector(List[] rows, RepInfo info)
	{
		this.rows = rows;
		this.info = info;
		this.crColFieldList = info.getCrossRepInfo().getCrColFieldList();
	}

	public List[] collectDistinct()
		throws CharismaException
	{
		List dataExps = new ArrayList();
		for (int i = 0; i < this.crColFieldList.size(); i++) {
			dataExps.add(((ST_CRFIELD)this.crColFieldList.get(i)).DATAEXP);
		}
		int[] fieldIndexes = new int[dataExps.size()];
		// sort spec: row 0 holds the column indexes, row 1 a 0 flag per column
		int[][] sortSpec = new int[2][dataExps.size()];
		for (int j = 0; j < fieldIndexes.length; j++)
		{
			fieldIndexes[j] = ReportUtil.getFieldIndex((String)dataExps.get(j), this.info);
			sortSpec[0][j] = j;
			sortSpec[1][j] = 0;
		}
		List[] distinctLists = new List[dataExps.size()];
		for (int j = 0; j < fieldIndexes.length; j++) {
			distinctLists[j] = new ArrayList();
		}
		int k = this.rows[0].size();
		for (int j = 0; j < k; j++)
		{
			boolean isNew = true;
			int m;
			// With one field, List.contains decides. With several, each stored combination is
			// compared field by field with CompareHelper.isEquals, so rows (1,x), (1,y), (1,x)
			// yield the two combinations (1,x) and (1,y).
			if (fieldIndexes.length == 1)
			{
				if (distinctLists[0].contains(this.rows[fieldIndexes[0]].get(j))) isNew = false;
			}
			else {
				for (m = 0; m < distinctLists[0].size(); m++)
				{
					for (int n = 0; n < fieldIndexes.length; n++) {
						if (!CompareHelper.isEquals(distinctLists[n].get(m), this.rows[fieldIndexes[n]].get(j))) {
							break;
						}
						// Reaching the last field without a mismatch means every field matched, so
						// the row repeats a stored combination.
						if (n == fieldIndexes.length - 1)
						{
							isNew = false;
							break;
						}
					}
					if (!isNew) {
						break;
					}
				}
			}
			if (isNew) {
				for (m = 0; m < fieldIndexes.length; m++) {
					distinctLists[m].add(this.rows[fieldIndexes[m]].get(j));
				}
			}
		}
		ArrayHelper.sort(distinctLists, sortSpec);
		return distinctLists;
	}
}
