/*
 * Dispatches one post of the master-detail definitions page to MDBOpResAdmin by op, reading rows
 * from prefixed request parameters through ResAdminRequest. It then returns to the same page for
 * the sub-system with the count. Masters and their sub-resources are created together, while
 * details have their own insert and update branches.
 */
package charisma.console.web.dbop.action;

import charisma.console.dbop.model.MDBOpResAdmin;
import charisma.console.web.util.ResAdminRequest;
import charisma.dbop.tblbean.mdbop.ST_MDBOPDT;
import charisma.dbop.tblbean.mdbop.ST_MDBOPRES;
import charisma.dbop.tblbean.mdbop.ST_MDBOPSUBRES;
import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.web.mvc.AbstractAction;
import charisma.web.mvc.ActionResult;
import charisma.web.util.RequestUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The master-detail definitions page's operations (op): insert, a definition with its
 * sub-resources (mDBOp_..., mDBOpSub_...); update, the definition's posted columns (mDBOp_...) on the
 * row of its key (orig_...); insertDT/updateDT, a detail (mDBOpDT_...); delete, the definition
 * subSys.mDBOpID with its rows. Back to the page with the count.
 */
public class MDBOpResAdminAction extends AbstractAction {
    public static final String PAGE = "/charisma/console/dbop/mDBOpResAdmin.jsp";

    public ActionResult perform(HttpServletRequest request, HttpServletResponse response, AppSession session)
            throws CharismaException {
        String op = RequestUtil.getParamValue(request, "op");
        String subSys = RequestUtil.getParamValue(request, "subSys");
        MDBOpResAdmin admin = new MDBOpResAdmin(session);
        int count;
        if ("insert".equals(op)) {
            // getDBOpDatas collects the master row and its sub-resource rows from two prefixes in
            // one read. The insert hands MDBOpResAdmin the whole set at once, and the reported
            // count is what insertMDBOpAndSubs returns for that set.
            count = admin.insertMDBOpAndSubs(ResAdminRequest.getDBOpDatas(request, "mDBOp", ST_MDBOPRES.class,
                    "mDBOpSub", ST_MDBOPSUBRES.class));
        } else if ("update".equals(op)) {
            ST_MDBOPRES res = (ST_MDBOPRES) ResAdminRequest.getRow(request, "mDBOp", ST_MDBOPRES.class);
            count = admin.updateMDBOpRes(res, (ST_MDBOPRES) ResAdminRequest.getRow(request, "orig", ST_MDBOPRES.class),
                    ResAdminRequest.getDataProps(request, "mDBOp", res));
        } else if ("insertDT".equals(op)) {
            count = admin.insertMDBOpDT((ST_MDBOPDT) ResAdminRequest.getRow(request, "mDBOpDT", ST_MDBOPDT.class));
        } else if ("updateDT".equals(op)) {
            ST_MDBOPDT dt = (ST_MDBOPDT) ResAdminRequest.getRow(request, "mDBOpDT", ST_MDBOPDT.class);
            // Unlike the master update, no orig_ row is read here. The same detail object serves
            // as both the new and the original row, so the record to change is located by the
            // values posted under mDBOpDT_ themselves.
            count = admin.updateMDBOpDT(dt, dt, ResAdminRequest.getDataProps(request, "mDBOpDT", dt));
        } else if ("delete".equals(op)) {
            count = admin.deleteMDBOpRes(subSys, RequestUtil.getParamValue(request, "mDBOpID"));
        } else {
            // An unknown or missing op ends in code 7 with nothing saved.
            throw new CharismaException(7, "组合维护资源不支持操作" + op + "！");
        }
        return ResAdminRequest.backToPage(PAGE, subSys, "组合维护资源：" + count + "条记录已保存！");
    }
}
