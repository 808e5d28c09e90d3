/*
 * Static helpers shared by the console resource actions. They bind posted parameters into table
 * beans through TableBeanBinder, package master and detail rows as DBOpDatas, pick the non-key
 * columns an update writes, and build the redirect back to a page. The update actions call getRow
 * for the new row, getRow again with the orig label for the key row, and then getDataProps on the
 * new row.
 */
package charisma.console.web.util;

import charisma.TableBeanBinder;
import charisma.dbop.bean.DBOpData;
import charisma.dbop.bean.DBOpDatas;
import charisma.sys.db.TableBean;
import charisma.sys.exception.CharismaException;
import charisma.web.mvc.ActionResult;
import charisma.web.util.JspUtil;
import charisma.web.util.RequestUtil;

import java.util.Enumeration;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * The rows a console resource page posts to its action: a row's columns come as
 * &lt;label&gt;_&lt;COLUMN&gt; (one value per row for detail rows), the labels being the ones the
 * console models read from their DBOpDatas.
 */
public class ResAdminRequest {

    private ResAdminRequest() {
    }

    /**
     * One row of the request, its columns prefixed with label + "_".
     */
    public static TableBean getRow(HttpServletRequest request, String label, Class beanClass) throws CharismaException {
        // The bean class is passed by name, and the label plus an underscore becomes the parameter
        // prefix; for example, label tab reads the tab_ parameters.
        return TableBeanBinder.bindRequest(request, beanClass.getName(), label + "_");
    }

    /**
     * The master row (one value per column) and its detail rows (one value per row and column), put
     * into DBOpDatas under their labels.
     */
    public static DBOpDatas getDBOpDatas(HttpServletRequest request, String masterLabel, Class masterClass,
            String detailLabel, Class detailClass) throws CharismaException {
        // The master's DBOpData holds its row in dataObj and the detail's holds its rows in
        // dataList; their other fields stay unset.
        DBOpData master = new DBOpData();
        master.setDataObj(getRow(request, masterLabel, masterClass));
        DBOpData detail = new DBOpData();
        List rows = TableBeanBinder.bindRequestRows(request, detailClass.getName(), detailLabel + "_");
        detail.setDataList(rows);
        DBOpDatas datas = new DBOpDatas();
        datas.putDBOpData(masterLabel, master);
        datas.putDBOpData(detailLabel, detail);
        return datas;
    }

    /**
     * The columns posted for the row of the label but its key columns: the ones a change writes.
     */
    public static String getDataProps(HttpServletRequest request, String label, TableBean row) throws CharismaException {
        // Keys are wrapped in commas so that only whole names match: with keyProps a,b the string
        // is ,a,b, and a prop named ab is not taken for a key.
        String keys = "," + row.keyProps() + ",";
        String prefix = label + "_";
        StringBuffer props = new StringBuffer();
        Enumeration names = RequestUtil.getParamNames(request);
        while (names.hasMoreElements()) {
            String name = (String) names.nextElement();
            // Skips other labels, orig_ included; formElem_ does not match the prefix form_
            // because the character after form differs.
            if (!name.startsWith(prefix))
                continue;
            String prop = row.getPropName(name.substring(prefix.length()));
            if (keys.indexOf("," + prop + ",") > -1)
                continue;
            // Example: with keys a,b and posted props a, c, b, d the result is c,d, in the
            // request's parameter order; if every posted prop is a key, the result is empty.
            if (props.length() > 0)
                props.append(",");
            props.append(prop);
        }
        return props.toString();
    }

    /**
     * Back to the page (a path under the context root) for the subsystem, with the message.
     */
    public static ActionResult backToPage(String page, String subSys, String message) throws CharismaException {
        ActionResult result = new ActionResult();
        result.setRedirect(true);
        // A null subSys becomes an empty value, so the URL still ends in ?subSys=.
        result.setUrlPath(JspUtil.getContextRoot() + page + "?subSys=" + (subSys == null ? "" : subSys));
        result.setActMessage(message);
        return result;
    }
}
