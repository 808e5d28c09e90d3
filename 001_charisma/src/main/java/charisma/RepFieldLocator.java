/*
 * Splits a cross-report field reference into a link part and a field ID, and resolves the link to
 * the report result that holds the field. A caller builds it with the current request, result, row
 * and session, calls locate, then reads getResult and getFieldID. locate overwrites both values on
 * every call, so one instance can serve many references in turn.
 */
package charisma;

import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.web.report.data.RepResult;
import charisma.web.report.datasource.RepResultProvider;

import javax.servlet.http.HttpServletRequest;

/**
 * Finds the result a field reference of another report points at. A reference is a link
 * expression followed by the field ID, such as "super.amount", "detail.qty" or
 * "super.detail[2].qty": everything before the last dot (outside quotes and brackets) is resolved
 * with RepResultProvider.getLinkRepResult from the given result and row, and the last part is the
 * field.
 */
public class RepFieldLocator {

	private HttpServletRequest request = null;

	private RepResult repResult = null;

	private int curRow = -1;

	private AppSession session = null;

	private RepResult fieldResult = null;

	private String fieldID = null;

	/**
	 * @param request the current request
	 * @param repResult the result the reference is written in
	 * @param curRow the row of repResult the link starts from
	 * @param session the session
	 */
	public RepFieldLocator(HttpServletRequest request, RepResult repResult, int curRow,
			AppSession session) {
		this.request = request;
		this.repResult = repResult;
		this.curRow = curRow;
		this.session = session;
	}

	/**
	 * Resolves a field reference. Afterwards {@link #getResult()} is the result holding the field
	 * (null when the link leads nowhere, for instance "super" on a top-level report) and
	 * {@link #getFieldID()} the field ID.
	 *
	 * @param fieldRef the reference
	 * @param required whether a reference without a link part is an error; otherwise it names a
	 *            field of the current result
	 */
	public void locate(String fieldRef, boolean required) throws CharismaException {
		// Both values are cleared first so that nothing from an earlier call survives into this
		// one.
		fieldResult = null;
		fieldID = null;
		String ref = fieldRef == null ? "" : fieldRef.trim();
		int dot = lastLinkDot(ref);
		// A reference without a link part, when not required, names a field of repResult as a
		// whole; a null reference gives field ID "".
		if (dot == -1) {
			if (required) {
				throw new CharismaException(7, "报表字段" + ref + "不存在，或没有指明所在的报表(如super.字段标识)!");
			}
			fieldResult = repResult;
			fieldID = ref;
			return;
		}
		// Example: "super.detail[2].qty" splits at index 15 into link "super.detail[2]" and field
		// "qty".
		String linkExpr = ref.substring(0, dot).trim();
		fieldID = ref.substring(dot + 1).trim();
		fieldResult = new RepResultProvider(session).getLinkRepResult(request, repResult, linkExpr,
				curRow, null);
	}

	/** The result holding the field, null when the link leads nowhere. */
	public RepResult getResult() {
		return fieldResult;
	}

	/** The field ID, without the link part. */
	public String getFieldID() {
		return fieldID;
	}

	/**
	 * Position of the last dot outside quotes and brackets, -1 if none.
	 */
	private static int lastLinkDot(String ref) {
		int depth = 0;
		char quote = 0;
		int last = -1;
		for (int i = 0; i < ref.length(); i++) {
			char ch = ref.charAt(i);
			// Inside quotes only the same quote character ends the quote, so a dot in 'a.b' is
			// skipped. Square brackets and parentheses share one depth counter, and a dot counts
			// only at depth 0.
			if (quote != 0) {
				if (ch == quote) {
					quote = 0;
				}
			} else if (ch == '\'' || ch == '"') {
				quote = ch;
			} else if (ch == '[' || ch == '(') {
				depth++;
			} else if (ch == ']' || ch == ')') {
				depth--;
			} else if (ch == '.' && depth == 0) {
				last = i;
			}
		}
		return last;
	}
}
