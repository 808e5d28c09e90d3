/*
 * Assembles an InsertInfo that describes a new-record form for one subsystem and insert ID. It
 * gathers the insert resource, its per-column overrides, the table's column metadata, code
 * segments, link operations, JS events and the current user's buttons. buildInsertInfo is the only
 * public entry. It creates the InsertResManager held in a field that loadInsRes and setFuncLists
 * read, so those helpers work only after it has set the field. Column data flows from insert
 * column infos keyed by upper-cased name, merged into the table column list, from which insert
 * column names, save expressions and initial expressions are derived.
 */
package charisma;

import charisma.dbop.model.InsertResManager;
import charisma.dbop.tblbean.insert.ST_INSCOLINFO;
import charisma.dbop.tblbean.insert.ST_INSDT;
import charisma.dbop.tblbean.insert.ST_INSFUNC;
import charisma.dbop.tblbean.insert.ST_INSJSEVENT;
import charisma.dbop.tblbean.insert.ST_INSLINKOP;
import charisma.dbop.tblbean.insert.ST_INSRES;
import charisma.sys.bean.AppSession;
import charisma.sys.common.ListHelper;
import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;
import charisma.sysmng.sysres.tblbean.ST_COLINFO;
import charisma.web.dbop.data.InsertInfo;
import charisma.web.util.JspUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * <p>
 * 组装InsertInfo
 * </p>
 */

public class InsertInfoBuilder {
    private HttpServletRequest request = null;
    private AppSession session = null;
    /**
     * Replaced with a new instance on every buildInsertInfo call; loadInsRes and setFuncLists use
     * whichever instance that call set.
     */
    private InsertResManager insertResManager = null;

    /**
     * The session supplies the current user ID for buttons and is passed to InsertResManager and
     * TblInfoUtil.
     */
    public InsertInfoBuilder(HttpServletRequest request, AppSession session) {
        this.request = request;
        this.session = session;
    }

    /**
     * 是否使用业务方法方法保存记录到数据库表中
     */
    private boolean isBusiMethodUsed(ST_INSRES insres) throws CharismaException {
        // True only when both BUSICLASS and BUSIMETHOD hold non-blank text; values of only
        // whitespace count as absent.
        boolean res = false;
        if (insres.BUSICLASS != null && insres.BUSICLASS.trim().length() > 0 &&
                insres.BUSIMETHOD != null && insres.BUSIMETHOD.trim().length() > 0) {
            res = true;
        }
        // A business class and method without BUSICLASSTYPE is treated as a configuration error
        // and fails with code 7 rather than returning false.
        if (res) {
            if (insres.BUSICLASSTYPE != null) {
                //有业务类，有业务方法，有业务类性质，则用业务方法
            } else {
                throw new CharismaException(7,
                        "新增资源" + insres.SUBSYS + "." + insres.INSERTID +
                        "中，必须指定业务类性质(BUSICLASSTYPE)!");
            }
        }
        return res;
    }

    /**
     * 取得该新增表单依赖的资源表字段中确定使用的字段(忽略大小写)
     */
    private List getInsColNames(ST_INSRES insres, List tblCols) throws CharismaException {
        // A null INSCOLS is treated as empty, and empty means every table column is inserted.
        String insCols = insres.INSCOLS;
        if (insCols == null) {
            insCols = "";
        }
        boolean hasAllColsFlag = false;
        if ("".equals(insCols)) {
            hasAllColsFlag = true;
        }

        // Joins all table column names with commas, e.g. columns ID, NAME, AGE give "ID,NAME,AGE";
        // the z == 0 test avoids a leading comma.
        if (hasAllColsFlag) {
            int NO_TblCol = tblCols.size();
            for (int z = 0; z < NO_TblCol; z++) {
                ST_COLINFO colInfo = (ST_COLINFO)tblCols.get(z);
                insCols = insCols + (z == 0? "": ",") + colInfo.COLNAME;
            }
        }
        String noInsCols = insres.NOINSCOLS;
        List lstInsCols = StringHelper.splitStr(insCols, ",", true, true);
        List lstNoInsCols = StringHelper.splitStr(noInsCols, ",", true, true);
        // removeAll drops every entry equal to an excluded name, e.g. empty INSCOLS over ID, NAME,
        // AGE with NOINSCOLS "AGE" leaves [ID, NAME].
        lstInsCols.removeAll(lstNoInsCols);
        return lstInsCols;
    }

    /**
     * Decides whether a column's default INSVALEXP may serve as its save expression: a column the
     * user fills in, as an insert column or a displayed column, keeps the entered value instead.
     * Both lookups ignore case.
     */
    private boolean isInsValExpUsable(ST_INSRES insRes, List lstInsCols, String tblColName) {
        //在insert字段列表中，则不予使用
        if (ListHelper.indexOfIgnoreCase(lstInsCols, tblColName) != -1) {
            return false;
        }

        //如果在显示字段列中，则不使用
        if (insRes.DISPCOLS != null && insRes.DISPCOLS.length() >= 0) {
            // DISPCOLS is split on commas and searched ignoring case, like the insert list above.
            List dispCols = StringHelper.splitStr(insRes.DISPCOLS, ",", true, true);
            if (ListHelper.indexOfIgnoreCase(dispCols, tblColName) != -1) {
                return false;
            }
        }
        return true;
    }

    private String[] getSaveExpArr(ST_INSRES insRes, List lstInsCols, List tblCols, Map insColInfos) {
        // Parallel to tblCols: entry z is the save expression for column z, or null when that
        // column has none.
        String[] saveExpArr = new String[tblCols.size()];
        int NO_TblCol = tblCols.size();

        /*
        设置saveExp的值来源有两处:
        1.ST_INSCOLINFO表中的SAVEEXP
        2.ST_COLINFO表中的INSVALEXP如果此值不为空，还需要看以下条件:
          该字段是新增字段中定义插入数据库表中字段，则此值不例用
          该字段是要显示显示的，则此值不例用
        */

        for (int z = 0; z < NO_TblCol; z++) {
            ST_COLINFO colInfo = (ST_COLINFO)tblCols.get(z);

            String tblColName = colInfo.COLNAME;
            // Looked up by the upper-cased name, matching how buildInsertInfo keyed the insert
            // column map.
            ST_INSCOLINFO insColInfo = (ST_INSCOLINFO)insColInfos.get(
                    tblColName.toUpperCase());
            String exp = null;
            // A non-empty SAVEEXP always wins; INSVALEXP is the fallback only when
            // isInsValExpUsable allows it. E.g. a column with INSVALEXP set, no SAVEEXP, and
            // absent from both the insert and display lists gets its INSVALEXP.
            if (insColInfo != null && insColInfo.SAVEEXP != null &&
                insColInfo.SAVEEXP.length() > 0) {
                exp = insColInfo.SAVEEXP;
            } else {
                if (colInfo.INSVALEXP != null && colInfo.INSVALEXP.length() > 0) {
                    if (isInsValExpUsable(insRes, lstInsCols, tblColName)) {
                        exp = colInfo.INSVALEXP;
                    }
                }
            }

            if (exp != null) {
                saveExpArr[z] = exp;
            }
        }
        return saveExpArr;
    }

    /**
     * Sorts the user's permitted buttons into top menu (DISPPOS 1), toolbar (DISPPOS 2) and main
     * (any other position) lists. For system-menu resources it also pads the toolbar with default
     * buttons for function types the user lacks.
     */
    private void setFuncLists(InsertInfo info) throws CharismaException {
        String subSys = info.getSubSys();
        String insertID = info.getInsertID();

        String userID = session.getCurUserID();
        // Needs insertResManager, which buildInsertInfo sets before calling this method.
        List userInsFuncList = this.insertResManager.getUserInsFuncList(userID,
                subSys, insertID);

        List topMenuFuncList = new ArrayList();
        List toolBarFuncList = new ArrayList();
        List mainFuncList = new ArrayList();


        // Only the value 1 turns on the default buttons.
        boolean isSysMenuFlag = info.getInsRes().ISSYSFMENU.intValue() == 1;
        if (isSysMenuFlag) {
            //插入默认按钮
            if (!hasFuncType(userInsFuncList, 2)) {
                ST_INSFUNC insFunc = new ST_INSFUNC();
                insFunc.SUBSYS = subSys;
                insFunc.INSERTID = insertID;
                insFunc.FUNCID = "submit";
                insFunc.DISPNAME = "保存";
                insFunc.FUNCTYPE = new Integer(2);
                insFunc.DISPNO = new Integer(1);
                insFunc.DISPPOS = new Integer(2);
                insFunc.FUNCURL = "";
                toolBarFuncList.add(insFunc);
            }
        }

        int NO_Func = userInsFuncList.size();
        for (int i = 0; i < NO_Func; i++) {
            ST_INSFUNC sysfunc = (ST_INSFUNC)userInsFuncList.get(i);
            int dispPos = sysfunc.DISPPOS.intValue();
            if (dispPos == 1) {
                topMenuFuncList.add(sysfunc);
            } else if (dispPos == 2) {
                toolBarFuncList.add(sysfunc);
            } else { //下拉 or 其它
                mainFuncList.add(sysfunc);
            }
        }
        // Reset (type 3) and back (type 4) go after the user's toolbar buttons. DISPNO is the
        // toolbar size plus one at that moment, e.g. save plus one user toolbar button gives reset
        // DISPNO 3 and back DISPNO 4.
        if (isSysMenuFlag) {
            //插入默认按钮
            if (!hasFuncType(userInsFuncList, 3)) {
                ST_INSFUNC insFunc = new ST_INSFUNC();
                insFunc.SUBSYS = subSys;
                insFunc.INSERTID = insertID;
                insFunc.FUNCID = "reset";
                insFunc.DISPNAME = "重填";
                insFunc.FUNCTYPE = new Integer(3);
                insFunc.DISPNO = new Integer(toolBarFuncList.size() + 1);
                insFunc.DISPPOS = new Integer(2);
                insFunc.FUNCURL = "";
                toolBarFuncList.add(insFunc);

            }
            if (!hasFuncType(userInsFuncList, 4)) {
                ST_INSFUNC insFunc = new ST_INSFUNC();
                insFunc.SUBSYS = subSys;
                insFunc.INSERTID = insertID;
                insFunc.FUNCID = "back";
                insFunc.DISPNAME = "返回";
                insFunc.FUNCTYPE = new Integer(4);
                insFunc.DISPNO = new Integer(toolBarFuncList.size() + 1);
                insFunc.DISPPOS = new Integer(2);
                insFunc.FUNCURL = "";
                toolBarFuncList.add(insFunc);

            }
        }

        info.setTopMenuFuncList(topMenuFuncList);
        info.setToolBarFuncList(toolBarFuncList);
        info.setMainFuncList(mainFuncList);
    }

    /**
     * Steps run in a fixed order. The manager must exist before loadInsRes, and the merged column
     * list must exist before insert names and save and initial expressions are derived.
     * setFuncLists runs last because it reads the resource stored on info.
     */
    public InsertInfo buildInsertInfo(String subSys, String insertID) throws CharismaException {
        InsertInfo info = new InsertInfo();
        info.setSubSys(subSys);
        info.setInsertID(insertID);

        this.insertResManager = new InsertResManager(this.session);

        ST_INSRES insRes = this.loadInsRes(subSys, insertID);
        // Only a non-empty FORMACTION is passed through JspUtil.handleURL, and the loaded resource
        // object is changed in place.
        if (insRes.FORMACTION != null && insRes.FORMACTION.length() > 0) {
            insRes.FORMACTION = JspUtil.handleURL(insRes.FORMACTION);
        }
        info.setInsRes(insRes);

        //是否使用业务方法方法保存记录到数据库表中
        boolean useUserBusiMethod = this.isBusiMethodUsed(insRes);
        info.setUseUserBusiMethod(useUserBusiMethod);

        List insColInfoList = this.insertResManager.getInsColInfoList(subSys, insertID);
        int NO_Col = insColInfoList.size();
        Map insColInfoMap = new HashMap();
        // Keys are upper-cased so later lookups by table column name ignore case; a later entry
        // whose name differs only in case replaces the earlier one.
        for (int i = 0; i < NO_Col; i++) {
            ST_INSCOLINFO colInfo = (ST_INSCOLINFO)insColInfoList.get(i);
            insColInfoMap.put(colInfo.COLNAME.toUpperCase(), colInfo);
        }

        info.setInsColInfoMap(insColInfoMap);

        // The returned column objects carry the insert-level overrides that mergeColInfos wrote
        // into them.
        List tblCols = this.mergeColInfos(insColInfoList, insRes);
        info.setColInfoList(tblCols);

        List lstInsCols = this.getInsColNames(insRes, tblCols);
        info.setInsColList(lstInsCols);

        String[] saveExpArr = this.getSaveExpArr(insRes, lstInsCols, tblCols,
                insColInfoMap);
        info.setSaveExpArr(saveExpArr);

        Map initExpMap = this.getInitExpMap(tblCols, insColInfoList);
        info.setInitExpMap(initExpMap);

        //处理代码段:HD,BODY,FT
        List insDtList = this.insertResManager.getInsDTList(subSys, insertID);
        // DTTYPE 1 to 4 map to header, body, footer and batch content. If two segments share a
        // type, the last one in the list wins, and other types are ignored.
        int NO_DT = insDtList.size();
        for (int i = 0; i < NO_DT; i++) {
            ST_INSDT insDt = (ST_INSDT)insDtList.get(i);
            int dtType = insDt.DTTYPE.intValue();
            if (dtType == 1) {
                info.setHdDTCont(insDt.DTCONT);
            } else if (dtType == 2) {
                info.setBodyDTCont(insDt.DTCONT);
            } else if (dtType == 3) {
                info.setFtDTCont(insDt.DTCONT);
            } else if (dtType == 4) {
                info.setBatchDTcount(insDt.DTCONT);
            }
        }

        //处理表达式按钮
        List insExpOpList = this.insertResManager.getInsExpOpList(subSys, insertID);
        info.setInsExpOpList(insExpOpList);

        List linkOpList = this.insertResManager.getInsLinkOpList(subSys, insertID);
        List perLinkOpList = new ArrayList();
        List allLinkOpList = new ArrayList();

        // A null link op list leaves both lists empty. EXECPOS 3 and 4 go to the all list, and
        // every other value goes to the per list.
        if (linkOpList != null) {
            int NO_linkOp = linkOpList.size();
            for (int i = 0; i < NO_linkOp; i++) {
                ST_INSLINKOP linkOp = (ST_INSLINKOP)linkOpList.get(i);
                if (linkOp.EXECPOS.intValue() != 3 &&
                    linkOp.EXECPOS.intValue() != 4) { //per list
                    perLinkOpList.add(linkOp);
                } else { //all list
                    allLinkOpList.add(linkOp);
                }
            }
        }

        info.setPerLinkOpList(perLinkOpList);
        info.setAllLinkOpList(allLinkOpList);

        //js 和 css文件
        List insJsCss = this.insertResManager.getInsJsCssList(subSys, insertID);
        info.setInsJsCssList(insJsCss);

        List insJsEventList = this.insertResManager.getInsJsEventList(subSys, insertID);
        List insSvrCheckList = this.insertResManager.getInsSvrCheckList(subSys, insertID);
        info.setInsSvrCheckList(insSvrCheckList);
        int NO_jsFunc = insJsEventList.size();
        // Event types 1, 2 and 3 set the onLoad, onSubmit and newRow handlers. A later event of
        // the same type overwrites an earlier one, and other types are ignored.
        for (int i = 0; i < NO_jsFunc; i++) {
            ST_INSJSEVENT jsEvent = (ST_INSJSEVENT)insJsEventList.get(i);
            if (jsEvent.EVENTTYPE.intValue() == 1) { //1:onLoad
                info.setOnLoadEvent(jsEvent.JSFUNC);
            } else if (jsEvent.EVENTTYPE.intValue() == 2) { //2:onSubmit
                info.setOnSubmitEvent(jsEvent.JSFUNC);
            }  else if (jsEvent.EVENTTYPE.intValue() == 3) { //3:newRow
                info.setNewRowEvent(jsEvent.JSFUNC);
            }
        }

        // Resolved from INSTYPE and RESOBJ in the same way mergeColInfos resolves it.
        String tblName = TblInfoUtil.resolveTableName(insRes.INSTYPE.intValue(),
                                                         insRes.RESOBJ);
        info.setTblName(tblName);
        List tabPageList = this.insertResManager.getInsTabPageList(subSys,
                insertID);
        info.setInsTabPageList(tabPageList);

        // Fills the three button lists on info from the resource set above.
        this.setFuncLists(info);

        return info;
    }

    private boolean hasFuncType(List funcList, int funcType) {
        // Linear scan that returns true at the first entry whose FUNCTYPE equals funcType; an
        // empty list gives false.
        boolean b = false;
        int NO_func = funcList.size();
        for (int i = 0; i < NO_func; i++) {
            ST_INSFUNC insFunc = (ST_INSFUNC) funcList.get(i);
            if (insFunc.FUNCTYPE.intValue() == funcType) {
                b = true;
                break;
            }
        }

        return b;
    }


    //合并相关信息
    private List mergeColInfos(List insColInfos, ST_INSRES insRes) throws
            CharismaException {

        // Loads the table's column metadata and overlays each insert column's settings onto the
        // column with the same name, ignoring case. String overrides need non-empty text; the
        // other overrides need only be non-null. The objects from getColInfos are modified in
        // place and returned.
        String tblName = TblInfoUtil.resolveTableName(insRes.INSTYPE.intValue(),
                                                         insRes.RESOBJ);
        List tblCols = TblInfoUtil.getColInfos(insRes.SUBSYS, tblName,
                        this.session);

        int NO_insCol = insColInfos.size();
        for (int i = 0; i < NO_insCol; i++) {
            ST_INSCOLINFO insCol = (ST_INSCOLINFO)insColInfos.get(i);
            String colName = insCol.COLNAME;
            int NO_Col = tblCols.size();
            // The inner loop does not stop at the first match, so every table column whose name
            // matches ignoring case is updated. An insert column with no matching table column is
            // skipped.
            for (int m = 0; m < NO_Col; m++) {
                ST_COLINFO tblCol = (ST_COLINFO)tblCols.get(m);
                if (colName.equalsIgnoreCase(tblCol.COLNAME)) {
                    if (insCol.COLDESC != null && insCol.COLDESC.length() > 0) {
                        tblCol.COLDESC = insCol.COLDESC;
                    }
                    if (insCol.TAGTYPE != null) {
                        tblCol.TAGTYPE = insCol.TAGTYPE;
                    }
                    if (insCol.DISPFORMAT != null &&
                            insCol.DISPFORMAT.length() > 0) {
                        tblCol.DISPFORMAT = insCol.DISPFORMAT;
                    }
                    if (insCol.POPDICURL != null &&
                            insCol.POPDICURL.length() > 0) {
                        tblCol.POPDICURL = insCol.POPDICURL;
                    }

                    if (insCol.DISPLEN != null) {
                        tblCol.DISPLEN = insCol.DISPLEN;
                    }
                    if (insCol.ROWSIZE != null) {
                        tblCol.ROWSIZE = insCol.ROWSIZE;
                    }
                    if (insCol.ISNULLABLE != null) {
                        tblCol.ISNULLABLE = insCol.ISNULLABLE;
                    }

                    if (insCol.TAGSTYLE != null &&
                            insCol.TAGSTYLE.length() > 0) {
                        tblCol.TAGSTYLE = insCol.TAGSTYLE;
                    }
                    if (insCol.CHECKFUNC != null &&
                            insCol.CHECKFUNC.length() > 0) {
                        tblCol.CHECKFUNC = insCol.CHECKFUNC;
                    }
                }
            }
        }
        return tblCols;
    }



    /**
     * Maps each upper-cased column name to its initial value. Each table column's INSVALEXP is
     * entered first, then each insert column's non-empty INITEXP overwrites it, e.g. NAME with
     * INSVALEXP "a" and INITEXP "b" maps to "b".
     */
    private Map getInitExpMap(List tblCols, List insColInfos) {
        Map initExpMap = new HashMap();
        int NO_TblCol = tblCols.size();
        for (int i = 0; i < NO_TblCol; i++) {
            ST_COLINFO col = (ST_COLINFO)tblCols.get(i);
            if (col.INSVALEXP != null && col.INSVALEXP.length() > 0) {
                initExpMap.put(col.COLNAME.toUpperCase(), col.INSVALEXP);
            }
        }

        int NO_InsCol = insColInfos.size();
        for (int i = 0; i < NO_InsCol; i++) {
            ST_INSCOLINFO col = (ST_INSCOLINFO)insColInfos.get(i);
            if (col.INITEXP != null && col.INITEXP.length() > 0) {
                initExpMap.put(col.COLNAME.toUpperCase(), col.INITEXP);
            }
        }

        return initExpMap;
    }


    private ST_INSRES loadInsRes(String subSys, String insertID) throws
            CharismaException {
        // A missing resource fails with code 10 naming subSys and insertID, so buildInsertInfo
        // never continues with a null resource.
        ST_INSRES insRes = insertResManager.getInsRes(subSys, insertID);
        if (insRes == null) {
            throw new CharismaException(10,
                                        "没有找到subSys=" + subSys +
                                        ",insertID=" + insertID +
                                        "的新增记录所用资源！");
        }
        return insRes;
    }
}
