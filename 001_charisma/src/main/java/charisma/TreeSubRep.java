/*
 * Extends the sub-report reference with a tree number. The constructor adds NRPARAMS to the
 * expressions handled by the superclass. parse() first lets the superclass fill params and then
 * reads treeNo from it.
 */
package charisma;

import charisma.report.tblbean.ST_SUBREP;
import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.web.report.data.RepResult;

import javax.servlet.http.HttpServletRequest;

/**
 * 树报表扩展节点引用的子报表：在子报表信息之外取得要展开的树编号（参数treeNo）。
 */
public class TreeSubRep extends SubRepInfo {
	//树编号，默认为-1，表示取子报表的第一个树
	private int treeNo = -1;

	public TreeSubRep(ST_SUBREP subrep, AppSession session) {
		super(subrep, session);
		super.appendExpr(subrep.NRPARAMS);
	}

	public void parse(HttpServletRequest request, RepResult result, int index)
			throws CharismaException {
		super.parse(request, result, index);
		// The value is reset on every parse, so one from an earlier call never carries over when
		// treeNo is absent or empty.
		this.treeNo = -1;
		if (params.containsKey("treeNo")) {
			String value = (String) params.get("treeNo");
			if (value.length() > 0) {
				// A non-numeric value makes Integer.parseInt throw NumberFormatException.
				this.treeNo = Integer.parseInt(value);
			}
		}
	}

	public int getTreeNo() {
		return treeNo;
	}
}
