/*
 * Builds the tree entries for a cross report's column-sum definitions. buildResList splits
 * keyValues into subsystem, report ID and sum field ID, then loads the column-sum headers for that
 * sum field and collects their column field IDs. It then walks the report's full field list and
 * emits one TreeItem per field whose ID is in that set. Each item is labelled "CRFIELDID:HEADEXP"
 * and links to the update page for that definition, opening in the "workspace" target.
 */
package charisma;

import charisma.report.model.CrossRepResManager;
import charisma.report.tblbean.crossrep.ST_CRCOLSUMHD;
import charisma.report.tblbean.crossrep.ST_CRFIELD;
import charisma.sys.bean.AppSession;
import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;
import charisma.web.util.JspUtil;
import charisma.web.webui.tree.TreeItem;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * 交叉报表维护——字段定义的树构造器
 *
 */
public class CrossRepColSumTreeBuilder extends ReportTreeBase {
    /**
     * Session kept here so buildResList can create the CrossRepResManager with it.
     */
    private AppSession appSession = null;

    /**
     * Constructor
     *
     * @param httpRequest HttpServletRequest
     * @param aappSession AppSession
     */
    public CrossRepColSumTreeBuilder(HttpServletRequest httpRequest,
                                     AppSession aappSession) {
        super(httpRequest, aappSession);
        appSession = aappSession;
    }

    /**
     * 取某交叉报表的列求和定义列表
     *
     * @param keyValues String         须提供subSys.repID.crFieldID
     * @throws CharismaException
     * @return List
     */
    public List buildResList(String keyValues) throws CharismaException {
        /* 取子系统、报表ID和求和字段ID */
        if (keyValues == null) {
            // A null key string is rejected with code 5 before any parsing.
            throw new CharismaException(5,
                                        "必须给定报表关键值keyValues!");
        }

        // Splits on "." so "abc.12.F3" gives ["abc", "12", "F3"]; fewer than three parts is
        // rejected with code 7, and any parts after the third are ignored.
        List values = StringHelper.splitStr(keyValues, ".");
        if (values.size() < 3) {
            throw new CharismaException(7,
                                        "参数keyValues值格式是subSys.repID.crFieldID!");
        }

        String subSys = (String) values.get(0);
        // Integer.parseInt throws an unchecked NumberFormatException when the second part is not
        // an integer.
        int repID = Integer.parseInt((String) values.get(1));
        String sumCrFieldID = (String) values.get(2);

        List treeItems = new ArrayList();

        /* 取列求和定义列表 */
        CrossRepResManager crMgr = new CrossRepResManager(appSession);
        List crColSumHDList = crMgr.getCrColSumHdList(subSys, repID, sumCrFieldID);

        // With no definitions the field list is never queried and an empty list is returned.
        if (crColSumHDList.size() == 0) { /* 列概念下无列求和定义 */
            return treeItems;
        }
        // IDs of the column fields that have a sum definition; the contains test below compares
        // them by equals.
        List colCrFieldIDList = new ArrayList();
        int size = crColSumHDList.size();
        for (int i = 0; i < size; i++) {
            ST_CRCOLSUMHD crcHd = (ST_CRCOLSUMHD) crColSumHDList.get(i);
            colCrFieldIDList.add(crcHd.COLCRFIELDID);
        }

        /* 再取当前报表的字段列表 */
        List crFieldList = crMgr.getCrFieldList(subSys, repID);
        String contextRoot = JspUtil.getContextRoot();
        int fieldListSize = crFieldList.size();
        // Iterating the field list rather than the definitions makes the tree follow field order
        // and drops definitions whose column field is not in the list.
        for (int i = 0; i < fieldListSize; i++) {
            ST_CRFIELD crField = (ST_CRFIELD) crFieldList.get(i);
            if (!colCrFieldIDList.contains(crField.CRFIELDID)) {
                continue;
            }

            // Label such as "F5:Amount", passed through htmlFilter before it is shown.
            String text = JspUtil.htmlFilter(crField.CRFIELDID + ":" +
                                             crField.HEADEXP);

            String urlPrefix = contextRoot +
                               "/sysmng.initUpdate.do?subSys=console&updateID=updCrColSumHd";

            // Example: subSys "abc", repID 12, sum field "F3", column "F5" gives
            // "...&col_SUBSYS=abc&col_REPID=12&col_SUMCRFIELDID=F3&col_COLCRFIELDID=F5".
            String url = urlPrefix + "&col_SUBSYS=" + subSys + "&col_REPID=" +
                         repID + "&col_SUMCRFIELDID=" + sumCrFieldID +
                         "&col_COLCRFIELDID=" + crField.CRFIELDID;

            // The second argument is empty, and the link opens in the "workspace" target.
            treeItems.add(new TreeItem(text, "", url, "workspace"));
        }

        return treeItems;
    }
}
