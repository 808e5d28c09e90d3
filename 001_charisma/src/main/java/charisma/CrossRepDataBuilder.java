/*
 * Turns the flat, column-major query result of a cross report into one output row per consecutive
 * run of equal row-field values, laid out as row-field columns followed by one block of
 * value-field columns per cross group. build walks the runs, matches each sub-run of equal
 * column-field values to a group in groupValueLists, copies or evaluates the value fields for that
 * group and fills skipped groups with null. Alongside the data it records, per output row, which
 * cross-field columns received a value; the getters return null until build has run.
 */
package charisma;

import charisma.report.tblbean.crossrep.ST_CRFIELD;
import charisma.sys.bean.AppSession;
import charisma.sys.common.CompareHelper;
import charisma.sys.exception.CharismaException;
import charisma.web.report.data.CrossRepInfo;
import charisma.web.report.data.RepInfo;
import charisma.web.report.data.RepResult;
import charisma.web.report.exp.RepExpParams;
import charisma.web.report.util.ReportUtil;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class CrossRepDataBuilder {
	private HttpServletRequest request = null;

	private RepResult result = null;

	/**
	 * One list per column field; the entries at index k across all lists form the values of cross
	 * group k, and the first list's size gives the group count.
	 */
	private List[] groupValueLists = null;

	private ST_CRFIELD[] crfields = null;

	private List rowFieldList = null, colFieldList = null, valFieldList = null;

	private AppSession session = null;

	private List[] dataLists = null;

	/**
	 * Per output row, true where a column received a row-field or matched value-field entry, false
	 * where it was filled with null.
	 */
	private boolean[][] mergedFlags = null;

	/**
	 * Only references are stored; nothing is computed until build.
	 */
	public CrossRepDataBuilder(HttpServletRequest request, RepResult result,
			List[] groupValueLists, ST_CRFIELD[] crfields, AppSession session) {
		this.request = request;
		this.result = result;
		this.groupValueLists = groupValueLists;
		this.crfields = crfields;

		CrossRepInfo crInfo = result.getRepInfo().getCrossRepInfo();
		this.rowFieldList = crInfo.getCrRowFieldList();
		this.colFieldList = crInfo.getCrColFieldList();
		this.valFieldList = crInfo.getCrValFieldList();
		this.session = session;
	}

	/**
	 * 生成交叉报表普通列的合并标志数组以及数据
	 */
	public void build() throws CharismaException {
		// One data list per cross field, so the list index equals the crfields index.
		List[] tmpDataLists = new List[this.crfields.length];
		this.dataLists = tmpDataLists;
		for (int i = 0; i < tmpDataLists.length; i++) {
			tmpDataLists[i] = new ArrayList();
		}

		RepInfo rinfo = this.result.getRepInfo();
		// 获取交叉行、列字段的数据索引列表
		int[] rowFieldIdxes = getFieldIndexes(rinfo, this.rowFieldList);
		int[] colFieldIdxes = getFieldIndexes(rinfo, this.colFieldList);
		// Value fields whose DATAEXP is not a report data column get -1 and are evaluated as
		// expressions per sub-run below.
		int[] valFieldIdxes = getFieldIndexesOrMinus(rinfo, this.valFieldList);

		// 每个分组值在交叉字段数组中的起始位置
		int[] groupIdxes = getGroupIndexes();

		List[] queryResult = this.result.getQueryResult();
		List mergedFlagsList = new ArrayList(); // 保存每一行的合并标志

		int crFieldCount = this.crfields.length;
		int preRowIndex = 0; // 当前行组的起始行索引
		// queryResult is indexed by column first, so column 0 gives the row count.
		int rows = queryResult[0].size();
		for (int i = 0; i < rows; i++) {
			boolean differ = false;
			// Rows are grouped only while they are adjacent: row i ends a group when any row field
			// differs from row i+1 or it is the last row.
			if (i != rows - 1) {
				for (int f = 0; f < rowFieldIdxes.length; f++) {
					if (!CompareHelper.isEquals(queryResult[rowFieldIdxes[f]]
							.get(i), queryResult[rowFieldIdxes[f]].get(i + 1))) {
						differ = true;
						break;
					}
				}
			} else {
				differ = true;
			}

			// 如果有不同，需要进入内循环进行列合并判断
			if (differ) {
				// 合并标志数组，所有列初始为false
				boolean[] mergedFlags = new boolean[crFieldCount];
				mergedFlagsList.add(mergedFlags);

				// Row fields fill the first rowFieldCount data lists, so crfields must start with
				// the row fields.
				int rowFieldCount = this.rowFieldList.size();
				// 在数据列表中，先为行字段填充数据
				for (int f = 0; f < rowFieldCount; f++) {
					// 填充行字段数据
					tmpDataLists[f].add(queryResult[rowFieldIdxes[f]].get(i));
					// 标记行字段已填充数据
					mergedFlags[f] = true;
				}

				int preColIndex = 0; // 上一个分组值开始的列索引
				int startRow = preRowIndex; // 表达式求值的起始行
				// Within the group, each j that ends a run of equal column-field values produces
				// one group's values.
				for (int j = preRowIndex; j <= i; j++) {
					boolean isLast = false;
					if (j != i) {
						// 不是最后一行，比较是否重复
						for (int f = 0; f < colFieldIdxes.length; f++) {
							if (!CompareHelper.isEquals(queryResult[colFieldIdxes[f]]
									.get(j), queryResult[colFieldIdxes[f]]
									.get(j + 1))) {
								isLast = true;
								break;
							}
						}
					} else {
						isLast = true;
					}

					// 是不同行（或者是最后一行）元素开始列合并累加判断
					if (isLast) {
						// 从上一个匹配位置（preColIndex）开始，找出与第j行交叉列值相同的分组索引
						int groups = groupValueLists[0].size();
						// The scan only moves forward from preColIndex, e.g. groups A,B,C with
						// runs A then C fills A, then nulls for B, then C; a column value whose
						// group lies before preColIndex is not matched.
						for (int k = preColIndex; k < groups; k++) {
							boolean sameXValue = true;
							for (int g = 0; g < groupValueLists.length; g++) {
								// 与每一个交叉列字段的分组值集合进行比较
								if (!CompareHelper.isEquals(groupValueLists[g]
										.get(k), queryResult[colFieldIdxes[g]]
										.get(j))) {
									sameXValue = false;
									break;
								}
							}

							if (sameXValue) {
								// 在数据列表中填充合并值
								int valueFieldCount = valFieldIdxes.length;
								for (int v = 0; v < valueFieldCount; v++) {
									if (valFieldIdxes[v] >= 0) {
										// 填充数据列表
										tmpDataLists[groupIdxes[k] + v]
												.add(queryResult[valFieldIdxes[v]]
														.get(j));
										mergedFlags[groupIdxes[k] + v] = true;
									} else {
										ST_CRFIELD crfield = (ST_CRFIELD) valFieldList
												.get(v);
										// The expression sees the whole sub-run from startRow to
										// j, so aggregates cover every query row of that cell.
										RepExpParams rp = new RepExpParams(j);
										rp.setStartRow(startRow);
										rp.setEndRow(j);
										// 值字段不是数据列时，对其表达式求值以得到字段值
										Object objVal = RepExpEvaluator
												.evalExp(crfield.DATAEXP,
														request, result, rp,
														session);
										tmpDataLists[groupIdxes[k] + v]
												.add(objVal);
										mergedFlags[groupIdxes[k] + v] = true;
									}
								}
								// 更新上一个相同位置索引
								preColIndex = k + 1;
								break;
							}

							// 不匹配的分组填充空值
							int valueFieldCount = valFieldIdxes.length;
							// A group passed without a match gets null in each of its value
							// columns to keep the lists aligned.
							for (int v = 0; v < valueFieldCount; v++) {
								tmpDataLists[groupIdxes[k] + v].add(null);
							}
						}

						// The next sub-run starts after this one.
						startRow = j + 1;
					}
				}

				// 到此结束，如果有尚未被填充数值的列，需要一一填充数据列表空值
				int groupCount = groupValueLists[0].size();
				// Groups after the last matched one are filled with null.
				for (int j = preColIndex; j < groupCount; j++) {
					int valueFieldCount = valFieldIdxes.length;
					for (int v = 0; v < valueFieldCount; v++) {
						tmpDataLists[groupIdxes[j] + v].add(null);
					}
				}

				// 更新上次不相同行的索引
				preRowIndex = i + 1;
			}
		}

		// 最后，用null把各数据列表补齐到第一个列表的长度
		int dataRows = tmpDataLists[0].size();
		// Lists shorter than the first list are padded with null so every column has one entry per
		// output row.
		for (int i = 0; i < tmpDataLists.length; i++) {
			for (int j = tmpDataLists[i].size(); j < dataRows; j++) {
				tmpDataLists[i].add(null);
			}
		}

		// 把合并标志转移到一个boolean数组中
		this.mergedFlags = new boolean[dataRows][];
		// One flag array was added per output row, in the same order as the data rows.
		for (int i = 0; i < dataRows; i++) {
			this.mergedFlags[i] = (boolean[]) mergedFlagsList.get(i);
		}
	}

	/**
	 * Unlike getFieldIndexesOrMinus, an exception from getFieldIndex propagates and stops build.
	 */
	private int[] getFieldIndexes(RepInfo rinfo, List fieldList)
			throws CharismaException {
		int[] is = new int[fieldList.size()];
		int fieldCount = fieldList.size();
		for (int i = 0; i < fieldCount; i++) {
			ST_CRFIELD field = (ST_CRFIELD) fieldList.get(i);
			is[i] = ReportUtil.getFieldIndex(field.DATAEXP, rinfo);
		}
		return is;
	}

	/**
	 * Records the crfields index of each type-3 field whose CRFIELDID equals the first type-3
	 * field's, e.g. fields R1, V1, V2, V1, V2 give 1 and 3 as the starts of two group blocks.
	 */
	private int[] getGroupIndexes() {
		int[] is = new int[groupValueLists[0].size()];
		String flagValue = null;
		int idx = 0;
		int count = crfields.length;
		for (int i = 0; i < count; i++) {
			ST_CRFIELD field = crfields[i];
			if (field.CRFIELDTYPE.intValue() == 3) {
				if (flagValue == null)
					flagValue = field.CRFIELDID;
				if (flagValue.equals(field.CRFIELDID))
					is[idx++] = i;
			}
		}
		return is;
	}

	/**
	 * -1 marks a value field to be evaluated from its DATAEXP expression instead of read from a
	 * column.
	 */
	private int[] getFieldIndexesOrMinus(RepInfo rinfo, List fieldList)
			throws CharismaException {
		int[] is = new int[fieldList.size()];
		int fieldCount = fieldList.size();
		for (int i = 0; i < fieldCount; i++) {
			ST_CRFIELD field = (ST_CRFIELD) fieldList.get(i);
			try {
				is[i] = ReportUtil.getFieldIndex(field.DATAEXP, rinfo);
			} catch (CharismaException e) {
				is[i] = -1;
			}
		}
		return is;
	}

	public List[] getDataLists() {
		return this.dataLists;
	}

	public boolean[][] getMergedFlags() {
		return this.mergedFlags;
	}
}
