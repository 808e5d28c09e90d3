/*
 * Produces two report-guide helpers under one AppSession: an HTML select of SQL filter operators,
 * and the join conditions implied by primary-key columns that appear in more than one selected
 * table. The session given to the constructor is kept in one field and passed to ElemTag and
 * DBMetaManager, so both methods act under that session.
 */
package charisma.console.web.report.guide.util;

import charisma.core.model.DBMetaManager;
import charisma.sys.bean.AppSession;
import charisma.sys.db.metadata.PKeyMetaData;
import charisma.sys.exception.CharismaException;
import charisma.web.webui.util.ElemTag;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RepGuideUtil {
    private AppSession session = null;

    public RepGuideUtil(AppSession session) {
        super();
        this.session = session;
    }

    /**
     * 生成过虑条件的各种运算符号。
     * 
     * @param prefix
     * @return
     * @throws CharismaException
     */
    public String getCndOperTags(String prefix) throws CharismaException {
        // Sixteen operator strings in display order, running from plain comparisons to range, set,
        // pattern and null tests and their negated forms.
        List list = new ArrayList();
        list.add("=");
        list.add(">");
        list.add("<");
        list.add(">=");
        list.add("<=");
        list.add("<>");
        list.add("between");
        list.add("exists");
        list.add("in");
        list.add("like");
        list.add("not between");
        list.add("not exists");
        list.add("not in");
        list.add("not like");
        list.add("is");
        list.add("is not");
        ElemTag itag = new ElemTag(session);
        itag.setTagName(prefix);
        // The same list object fills both array slots, and that array serves both as the tag's
        // dictionary object and as the data passed to toSelectTags.
        List[] listTmp = new List[] {
            list, list
        };
        itag.setDicKind(-1);
        itag.setDicObj(listTmp);
        itag.setShowNotify(false);
        return itag.toSelectTags(listTmp, 3);
    }

    /**
     * 当所选择的数据表中存在跟主键（包括联合主键）相关的字段，自动生成等于条件。
     * 
     * @param subSys
     * @param selectedTbls
     * @param selectedElems
     *            形如(sm_user.user_id)
     * @return List[]，第一列：主键字段，第二列，相关的数据表中的字段，例如，系统从sm_user表中选择了user_id为主键，因而select表中也选择了user_id
     * @throws CharismaException
     */
    public List[] getLinkCnds(String subSys, List selectedTbls, List selectedElems) throws CharismaException {
        List[] linkCnds = new List[] {
            new ArrayList(), new ArrayList()
        };

        // With fewer than two tables no cross-table condition can exist, so two empty lists are
        // returned instead of null.
        if (selectedTbls.size() < 2) return linkCnds;

        // 得到各数据表的主键
        DBMetaManager dmm = new DBMetaManager(session);
        Map pkMap = null;

        pkMap = dmm.getPKMetaDataMap(subSys, selectedTbls);

        int size = selectedElems.size();
        for (int i = 0; i < size; i++) {
            String elemName = (String) selectedElems.get(i);
            int n = elemName.lastIndexOf(".");
            if (n == -1) continue;

            String tbl = elemName.substring(0, n).trim();
            String fld = elemName.substring(n + 1).trim();
            // Keys of the primary-key map are looked up in upper case. A table with no entry
            // counts as having no key columns, so its fields never start a condition.
            List tmpList = (List) pkMap.get(tbl.toUpperCase());
            if (tmpList == null) tmpList = new ArrayList(0);

            // 是否主键中的一个字段
            boolean tag = false;
            int m = tmpList.size();
            for (int j = 0; j < m; j++) {
                PKeyMetaData pmd = (PKeyMetaData) tmpList.get(j);
                if (pmd.getColumnName().equalsIgnoreCase(fld)) {
                    tag = true;
                    break;
                }
            }

            // 是主键中的一个字段
            if (tag) {
                // Only elements after position i are compared. A case-insensitive match pairs the
                // key field with each later field of the same column name in a different table.
                // For example, sm_user.user_id followed by sm_log.user_id puts sm_user.user_id in
                // the first list and sm_log.user_id in the second, at the same index.
                for (int j = i + 1; j < size; j++) {
                    String elemName2 = (String) selectedElems.get(j);
                    // 不是相同的数据表，且字段名相同
                    if (!elemName2.toUpperCase().startsWith(new StringBuffer(tbl.toUpperCase()).append(".").toString())
                        && elemName2.toUpperCase().endsWith(new StringBuffer(".").append(fld.toUpperCase()).toString())) {
                        linkCnds[0].add(selectedElems.get(i));
                        linkCnds[1].add(elemName2);
                    }
                }

            }
        }

        return linkCnds;
    }
}
