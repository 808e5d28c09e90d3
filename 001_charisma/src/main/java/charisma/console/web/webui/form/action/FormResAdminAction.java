/*
 * Dispatches the user forms page on op to FormResAdmin and redirects back to the page for subSys
 * with the returned count. Inserts bind rows through ResAdminRequest, or straight through
 * TableBeanBinder for insertElems. Updates bind the posted row and pass it with a key row and the
 * non-key columns from getDataProps. delete needs a numeric formID, and an unknown op raises
 * CharismaException.
 */
package charisma.console.web.webui.form.action;

import charisma.TableBeanBinder;
import charisma.console.web.util.ResAdminRequest;
import charisma.console.webui.form.model.FormResAdmin;
import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.web.mvc.AbstractAction;
import charisma.web.mvc.ActionResult;
import charisma.web.util.RequestUtil;
import charisma.webui.form.tblbean.ST_FORMDT;
import charisma.webui.form.tblbean.ST_FORMELEM;
import charisma.webui.form.tblbean.ST_FORMRES;
import charisma.webui.form.tblbean.ST_FORMTABPAGE;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The user forms page's operations (op): insert, a form with its elements (form_..., formElem_...);
 * insertElems, more elements of a form (formElem_...); update, the form's posted columns (form_...)
 * on the row of its key (orig_...); insertDT/updateDT, a detail (formDT_...); insertTabPage/updateTabPage,
 * a tab page (formTabPage_...); delete, the form subSys.formID with its rows. Back to the page with
 * the count.
 */
public class FormResAdminAction extends AbstractAction {
    public static final String PAGE = "/charisma/console/webui/form/formResAdmin.jsp";

    public ActionResult perform(HttpServletRequest request, HttpServletResponse response, AppSession session)
            throws CharismaException {
        String op = RequestUtil.getParamValue(request, "op");
        String subSys = RequestUtil.getParamValue(request, "subSys");
        FormResAdmin admin = new FormResAdmin(session);
        int count;
        if ("insert".equals(op)) {
            count = admin.insertFormAndElems(ResAdminRequest.getDBOpDatas(request, "form", ST_FORMRES.class,
                    "formElem", ST_FORMELEM.class));
        } else if ("insertElems".equals(op)) {
            // Only detail rows are bound here, with the same formElem_ prefix the insert op uses;
            // no form master row is read.
            count = admin.insertFormElems(TableBeanBinder.bindRequestRows(request, ST_FORMELEM.class.getName(), "formElem_"));
        } else if ("update".equals(op)) {
            ST_FORMRES form = (ST_FORMRES) ResAdminRequest.getRow(request, "form", ST_FORMRES.class);
            // The key row is bound separately from the orig_ parameters; getDataProps leaves out
            // of the written columns any key columns posted under form_.
            count = admin.updateFormRes(form, (ST_FORMRES) ResAdminRequest.getRow(request, "orig", ST_FORMRES.class),
                    ResAdminRequest.getDataProps(request, "form", form));
        } else if ("insertDT".equals(op)) {
            count = admin.insertFormDT((ST_FORMDT) ResAdminRequest.getRow(request, "formDT", ST_FORMDT.class));
        } else if ("updateDT".equals(op)) {
            ST_FORMDT dt = (ST_FORMDT) ResAdminRequest.getRow(request, "formDT", ST_FORMDT.class);
            // The same bound row is passed as both the new values and the key row, so formDT_ must
            // carry the key columns, and getDataProps always leaves them out of the written
            // columns.
            count = admin.updateFormDT(dt, dt, ResAdminRequest.getDataProps(request, "formDT", dt));
        } else if ("insertTabPage".equals(op)) {
            count = admin.insertFormTabPage((ST_FORMTABPAGE) ResAdminRequest.getRow(request, "formTabPage", ST_FORMTABPAGE.class));
        } else if ("updateTabPage".equals(op)) {
            ST_FORMTABPAGE page = (ST_FORMTABPAGE) ResAdminRequest.getRow(request, "formTabPage", ST_FORMTABPAGE.class);
            // Same pattern as updateDT: the tab page row also serves as its own key row.
            count = admin.updateFormTabPage(page, page, ResAdminRequest.getDataProps(request, "formTabPage", page));
        } else if ("delete".equals(op)) {
            // formID must be numeric, or parseInt throws NumberFormatException.
            count = admin.deleteFormRes(subSys, Integer.parseInt(RequestUtil.getParamValue(request, "formID")));
        } else {
            throw new CharismaException(7, "表单资源不支持操作" + op + "！");
        }
        return ResAdminRequest.backToPage(PAGE, subSys, "表单资源：" + count + "条记录已保存！");
    }
}
