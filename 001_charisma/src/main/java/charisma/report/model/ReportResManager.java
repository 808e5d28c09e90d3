package charisma.report.model;

import charisma.report.tblbean.ST_DBOPRESMAP;
import charisma.report.tblbean.ST_REPCHART;
import charisma.report.tblbean.ST_REPCHARTAXIS;
import charisma.report.tblbean.ST_REPCHECK;
import charisma.report.tblbean.ST_REPCHECKITEM;
import charisma.report.tblbean.ST_REPCND;
import charisma.report.tblbean.ST_REPCNDSVRCHECK;
import charisma.report.tblbean.ST_REPDT;
import charisma.report.tblbean.ST_REPEXP;
import charisma.report.tblbean.ST_REPEXPORTTPL;
import charisma.report.tblbean.ST_REPFIELD;
import charisma.report.tblbean.ST_REPFUNC;
import charisma.report.tblbean.ST_REPGRIDHD;
import charisma.report.tblbean.ST_REPGRIDHDFIELD;
import charisma.report.tblbean.ST_REPGRP;
import charisma.report.tblbean.ST_REPGRPDT;
import charisma.report.tblbean.ST_REPGRPSUM;
import charisma.report.tblbean.ST_REPGRPSUMFIELD;
import charisma.report.tblbean.ST_REPHDFT;
import charisma.report.tblbean.ST_REPJSCSS;
import charisma.report.tblbean.ST_REPJSEVENT;
import charisma.report.tblbean.ST_REPORT;
import charisma.report.tblbean.ST_REPPRT;
import charisma.report.tblbean.ST_REPSUM;
import charisma.report.tblbean.ST_REPSUMFIELD;
import charisma.report.tblbean.ST_REPTREE;
import charisma.report.tblbean.ST_REPTREEEXTNODE;
import charisma.report.tblbean.ST_REPUNITFUNC;
import charisma.report.tblbean.ST_SUBREP;
import charisma.sys.bean.AppSession;
import charisma.sys.bean.BusiBase;
import charisma.sys.common.ArrayHelper;
import charisma.sys.common.ListHelper;
import charisma.sys.db.DBMng;
import charisma.sys.db.DBOpUtil;
import charisma.sys.db.SQLObj;
import charisma.sys.exception.CharismaException;
import charisma.sys.util.SecurityProxy;
import charisma.sys.util.SysAppUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 * 报表资源管理接口
 * </pre>
 */
public class ReportResManager extends BusiBase {

    public ReportResManager() {
    }

    /**
     * The session handed to the base class is what every DBMng and SecurityProxy in this class is
     * built from, through getAppSession().
     */
    public ReportResManager(AppSession appSession) {
        super(appSession);
    }

    /**
     * <pre>
     * 获取指定报表配置的查询条件数量
     * </pre>
     * 
     * @param subsys 子系统名
     * @param repId 报表ID
     * @return 指定报表配置的查询条件数量
     * @throws CharismaException
     */
    public int getCndNum(String subsys, int repId) throws CharismaException {
        DBMng dbmng = new DBMng(getAppSession());
        ST_REPCND repCnd = new ST_REPCND();
        repCnd.SUBSYS = subsys;
        repCnd.REPID = repId;
        try {
            // The connection uses the inherited tranEnv against the "sysmng" source, and every
            // method in this class reads from that source.
            dbmng.connect(tranEnv, "sysmng");
            // The row count comes back as a long and is narrowed to int here, so a count outside
            // the int range would not survive the conversion. The connection is released in the
            // finally block whether or not counting succeeds.
            return new Long(dbmng.getRowCount(new SQLObj(repCnd))).intValue();
        } finally {
            dbmng.disConnect();
        }
    }

    public ST_DBOPRESMAP getDBOpResMap(String subsys, int repId, int dbopType)
            throws CharismaException {
        ST_DBOPRESMAP dbopResMap = new ST_DBOPRESMAP();
        dbopResMap.SUBSYS = subsys;
        dbopResMap.REPID = repId;
        dbopResMap.DBOPTYPE = dbopType;
        DBOpUtil dbOpUtil = newDBOpUtil("sysmng");
        // The lookup is by SUBSYS, REPID and DBOPTYPE through selectOne, which returns a single
        // mapping for one operation type.
        return (ST_DBOPRESMAP) dbOpUtil.selectOne(dbopResMap);
    }

    public List getDBOpResMapList(String subsys, int repId)
            throws CharismaException {
        ST_DBOPRESMAP dbopResMap = new ST_DBOPRESMAP();
        dbopResMap.SUBSYS = subsys;
        dbopResMap.REPID = repId;
        DBOpUtil dbOpUtil = newDBOpUtil("sysmng");
        // No order column is given, so rows come back in whatever order the database returns them.
        return dbOpUtil.select(dbopResMap, "SUBSYS,REPID");
    }

    /**
     * <pre>
     * 返回指定报表图表配置的坐标轴列表
     * </pre>
     * 
     * @param subsys 子系统名
     * @param repId 报表ID
     * @return 指定报表图表配置的坐标轴列表
     * @throws CharismaException
     */
    public List getRepChartAxisList(String subsys, int repId)
            throws CharismaException {
        ST_REPCHARTAXIS repchartaxis = new ST_REPCHARTAXIS();
        repchartaxis.SUBSYS = subsys;
        repchartaxis.REPID = repId;
        DBOpUtil dbOpUtil = newDBOpUtil("sysmng");
        // The sort is by chart first, so the axes of one chart are contiguous and ordered by
        // AXISNO within it.
        return dbOpUtil.select(repchartaxis, "SUBSYS,REPID", "CHARTNO,AXISNO");
    }

    /**
     * <pre>
     * 返回指定报表图表配置的坐标轴列表
     * </pre>
     * 
     * @param subsys 子系统名
     * @param repId 报表ID
     * @param chartNo 报表中的第几个图表
     * @return 指定报表图表配置的坐标轴列表
     * @throws CharismaException
     */
    public List getRepChartAxisList(String subsys, int repId, int chartNo)
            throws CharismaException {
        ST_REPCHARTAXIS repchartaxis = new ST_REPCHARTAXIS();
        repchartaxis.SUBSYS = subsys;
        repchartaxis.REPID = repId;
        repchartaxis.CHARTNO = chartNo;
        DBOpUtil dbOpUtil = newDBOpUtil("sysmng");
        return dbOpUtil.select(repchartaxis, "SUBSYS,REPID,CHARTNO", "AXISNO");
    }

    /**
     * <pre>
     * 返回指定报表图表配置列表
     * </pre>
     * 
     * @param subsys 子系统名
     * @param repId 报表ID
     * @return 指定报表图表配置列表
     * @throws CharismaException
     */
    public List getRepChartList(String subsys, int repId)
            throws CharismaException {
        ST_REPCHART repchart = new ST_REPCHART();
        repchart.SUBSYS = subsys;
        repchart.REPID = repId;
        DBOpUtil dbOpUtil = newDBOpUtil("sysmng");
        return dbOpUtil.select(repchart, "SUBSYS,REPID", "CHARTNO");
    }

    /**
     * <pre>
     * 获取指定报表配置的检查项列表
     * </pre>
     * 
     * @param subsys 子系统名
     * @param repId 报表ID
     * @return 指定报表配置的检查项列表
     * @throws CharismaException
     */
    public List getRepCheckItemList(String subsys, int repId)
            throws CharismaException {
        ST_REPCHECKITEM repcheckitem = new ST_REPCHECKITEM();
        repcheckitem.SUBSYS = subsys;
        repcheckitem.REPID = repId;
        DBOpUtil dbOpUtil = newDBOpUtil("sysmng");
        // The sort is by CHECKID and then ITEMNO, so the items of one check appear together and in
        // item order.
        return dbOpUtil.select(repcheckitem, "SUBSYS,REPID", "CHECKID,ITEMNO");
    }

    /**
     * <pre>
     * 获取指定报表配置的检查项列表
     * </pre>
     * 
     * @param subsys 子系统名
     * @param repId 报表ID
     * @return 指定报表配置的检查项列表
     * @throws CharismaException
     */
    public List getRepCheckItemList(String subsys, int repId, String checkId)
            throws CharismaException {
        ST_REPCHECKITEM repcheckitem = new ST_REPCHECKITEM();
        repcheckitem.SUBSYS = subsys;
        repcheckitem.REPID = repId;
        repcheckitem.CHECKID = checkId;
        DBOpUtil dbOpUtil = newDBOpUtil("sysmng");
        return dbOpUtil.select(repcheckitem, "SUBSYS,REPID,CHECKID", "ITEMNO");
    }

    /**
     * <pre>
     * 获取指定报表配置的检查列表
     * </pre>
     * 
     * @param subsys 子系统名
     * @param repId 报表ID
     * @return 指定报表配置的检查列表
     * @throws CharismaException
     */
    public List getRepCheckList(String subsys, int repId)
            throws CharismaException {
        ST_REPCHECK repcheck = new ST_REPCHECK();
        repcheck.SUBSYS = subsys;
        repcheck.REPID = repId;
        DBOpUtil dbOpUtil = newDBOpUtil("sysmng");
        return dbOpUtil.select(repcheck, "SUBSYS,REPID", "CHECKID");
    }

    /**
     * <pre>
     * 获取指定报表配置的查询条件列表
     * </pre>
     * 
     * @param subsys 子系统名
     * @param repId 报表ID
     * @return 指定报表配置的查询条件列表
     * @throws CharismaException
     */
    public List getRepCndList(String subsys, int repId)
            throws CharismaException {
        ST_REPCND repcnd = new ST_REPCND();
        repcnd.SUBSYS = subsys;
        repcnd.REPID = repId;
        DBOpUtil dbOpUtil = newDBOpUtil("sysmng");
        return dbOpUtil.select(repcnd, "SUBSYS,REPID", "CNDNO");
    }

    /**
     * <pre>
     * 获取指定报表配置的服务器端检查项列表
     * </pre>
     * 
     * @param subsys 子系统名
     * @param repId 报表ID
     * @return 指定报表配置的服务器端检查项列表
     * @throws CharismaException
     */
    public List getRepCndSvrCheckList(String subsys, int repId)
            throws CharismaException {
        ST_REPCNDSVRCHECK repcndsvrcheck = new ST_REPCNDSVRCHECK();
        repcndsvrcheck.SUBSYS = subsys;
        repcndsvrcheck.REPID = repId;
        DBOpUtil dbOpUtil = newDBOpUtil("sysmng");
        return dbOpUtil.select(repcndsvrcheck, "SUBSYS,REPID", "CHECKNO");
    }

    public ST_REPDT getRepDT(String subsys, int repId, int dtType)
            throws CharismaException {
        ST_REPDT repdt = new ST_REPDT();
        repdt.SUBSYS = subsys;
        repdt.REPID = repId;
        repdt.DTTYPE = dtType;
        DBMng dbmng = new DBMng(getAppSession());
        SQLObj sqlObj = new SQLObj(repdt);
        // DTCONT is left out of the row query and read on its own through selectClob below, so the
        // large text column never travels with the plain columns. The same SQLObj, which is keyed
        // by keyProps, is reused for that read, so the CLOB comes from the row matched by the
        // three values set above.
        sqlObj.hideDataProps("DTCONT");// 屏蔽大字段
        sqlObj.addWhereProps(repdt.keyProps());  
        ST_REPDT objRepDT = null;
        try {
            dbmng.connect(tranEnv, "sysmng");
            List l = dbmng.select(sqlObj);
            // When no row matches, the method returns null and no CLOB read is made. Only the
            // first row is used.
            if (l.size() > 0){
                objRepDT = (ST_REPDT) l.get(0);
                objRepDT.DTCONT=dbmng.selectClob(sqlObj, "DTCONT");
            }
        } finally {
            dbmng.disConnect();
        }
        return objRepDT;
    }

    /**
     * <pre>
     * 获取查询条件定义列表
     * </pre>
     * 
     * @param subsys 子系统名
     * @param repId 报表ID
     * @return 查询条件定义列表
     * @throws CharismaException
     */
    public List getRepDTList(String subsys, int repId) throws CharismaException {
        ST_REPDT repdt = new ST_REPDT();
        repdt.SUBSYS = subsys;
        repdt.REPID = repId;
        
        DBMng dbmng = new DBMng(getAppSession());
        SQLObj sqlObj = new SQLObj(repdt);
        // DTCONT is hidden from the list query so that its content is loaded row by row in the
        // loop below.
        sqlObj.hideDataProps("DTCONT");// 屏蔽大字段
        sqlObj.addWhereProps("SUBSYS,REPID");
        try {
            dbmng.connect(tranEnv, "sysmng");
            List rst = dbmng.select(sqlObj);
            int m = rst.size();
            // This makes one extra CLOB query per row, all on the connection opened above. For
            // example, 3 definition rows cost 1 list query plus 3 CLOB reads, 4 in all. A failure
            // in any read leaves the method through the finally block, and no list is returned.
            for (int i = 0; i < m; i++) {
                ST_REPDT repDT = (ST_REPDT) rst.get(i);
                // The probe repdt is reused on every pass. SUBSYS and REPID keep the argument
                // values, and only DTTYPE is copied from the current row, so each CLOB read is
                // keyed to that row. The content is written onto the row from the list (repDT),
                // not onto the probe.
                repdt.DTTYPE=repDT.DTTYPE;
                sqlObj = new SQLObj(repdt);
                sqlObj.addWhereProps(repdt.keyProps());                
                repDT.DTCONT = dbmng.selectClob(sqlObj, "DTCONT");
            }
            return rst;
        } finally {
            dbmng.disConnect();
        }
    }

    /**
     * <pre>
     * 获取指定报表配置的导出设置列表
     * </pre>
     * 
     * @param subsys 子系统名
     * @param repId 报表ID
     * @return 指定报表配置的导出设置列表
     * @throws CharismaException
     */
    public List getRepExpList(String subsys, int repId)
            throws CharismaException {
        ST_REPEXP repexp = new ST_REPEXP();
        repexp.SUBSYS = subsys;
        repexp.REPID = repId;
        DBOpUtil dbOpUtil = newDBOpUtil("sysmng");
        return dbOpUtil.select(repexp, "SUBSYS,REPID", "EXPID");
    }

    /**
     * <pre>
     * 返回指定导出模板列表
     * </pre>
     * 
     * @param subsys 子系统名
     * @param repId 报表ID
     * @return 指定导出模板列表
     * @throws CharismaException
     */
    public List getRepExportTplList(String subsys, int repId)
            throws CharismaException {
        ST_REPEXPORTTPL expTpl = new ST_REPEXPORTTPL();
        expTpl.SUBSYS = subsys;
        expTpl.REPID = repId;
        DBMng dbmng = new DBMng(getAppSession());
        SQLObj sqlObj = new SQLObj(expTpl);
        // TPLCONT is hidden from the list query and read separately for each template in the loop
        // below.
        sqlObj.hideDataProps("TPLCONT");// 屏蔽大字段
        sqlObj.addWhereProps("SUBSYS,REPID");
        try {
            dbmng.connect(tranEnv, "sysmng");
            List rst = dbmng.select(sqlObj);
            int m = rst.size();
            for (int i = 0; i < m; i++) {
                ST_REPEXPORTTPL row = (ST_REPEXPORTTPL) rst.get(i);
                // Same pattern as the definition list: the probe keeps SUBSYS and REPID from the
                // arguments, and only TPLID is taken from the row before its TPLCONT is read by
                // key.
                expTpl.TPLID= row.TPLID;
                sqlObj = new SQLObj(expTpl);
                sqlObj.addWhereProps(expTpl.keyProps());                
                row.TPLCONT = dbmng.selectClob(sqlObj, "TPLCONT");
            }
            return rst;
        } finally {
            dbmng.disConnect();
        }
    }

    /**
     * <pre>
     * 获取指定的报表字段配置对象
     * </pre>
     * 
     * @param subsys 子系统名
     * @param repId 报表ID
     * @param fieldId 报表字段ID
     * @return 指定的报表字段配置对象
     * @throws CharismaException
     */
    public ST_REPFIELD getRepField(String subsys, int repId, String fieldId)
            throws CharismaException {
        ST_REPFIELD repfield = new ST_REPFIELD();
        repfield.SUBSYS = subsys;
        repfield.REPID = repId;
        repfield.FIELDID = fieldId;
        DBOpUtil dbOpUtil = newDBOpUtil("sysmng");
        return (ST_REPFIELD) dbOpUtil.selectOne(repfield);
    }

    /**
     * <pre>
     * 获取指定报表配置的字段列表
     * </pre>
     * 
     * @param subsys 子系统名
     * @param repId 报表ID
     * @return 指定报表配置的字段列表
     * @throws CharismaException
     */
    public List getRepFieldList(String subsys, int repId)
            throws CharismaException {
        ST_REPFIELD repfield = new ST_REPFIELD();
        repfield.SUBSYS = subsys;
        repfield.REPID = repId;
        DBOpUtil dbOpUtil = newDBOpUtil("sysmng");
        return dbOpUtil.select(repfield, "SUBSYS,REPID", "FIELDNO");
    }

    /**
     * <pre>
     * 报表功能定义列表
     * </pre>
     * 
     * @param subsys 子系统名
     * @param repId 报表ID
     * @return 报表功能定义列表
     * @throws CharismaException
     */
    public List getRepFuncList(String subsys, int repId)
            throws CharismaException {
        ST_REPFUNC repfunc = new ST_REPFUNC();
        repfunc.SUBSYS = subsys;
        repfunc.REPID = repId;
        DBOpUtil dbOpUtil = newDBOpUtil("sysmng");
        // No ordering is requested here, unlike getUserRepFuncList, which sorts the same rows by
        // DISPNO.
        return dbOpUtil.select(repfunc, "SUBSYS,REPID");
    }

    /**
     * <pre>
     * 获取指定的表头字段列表
     * </pre>
     * 
     * @param subsys 子系统名
     * @param repId 报表ID
     * @return 指定的表头字段列表
     * @throws CharismaException
     */
    public List getRepGridHdFieldList(String subsys, int repId)
            throws CharismaException {
        ST_REPGRIDHDFIELD repgridhdfield = new ST_REPGRIDHDFIELD();
        repgridhdfield.SUBSYS = subsys;
        repgridhdfield.REPID = repId;
        DBOpUtil dbOpUtil = newDBOpUtil("sysmng");
        // Only HDROWID is sorted, so fields within the same header row carry no defined order.
        return dbOpUtil.select(repgridhdfield, "SUBSYS,REPID", "HDROWID");
    }

    /**
     * <pre>
     * 获取指定报表指定行的表头字段列表
     * </pre>
     * 
     * @param subsys 子系统名
     * @param repId 报表ID
     * @param hdRowId 报表表头的第几行
     * @return 指定报表指定行的表头字段列表
     * @throws CharismaException
     */
    public List getRepGridHdFieldList(String subsys, int repId, int hdRowId)
            throws CharismaException {
        ST_REPGRIDHDFIELD repgridhdfield = new ST_REPGRIDHDFIELD();
        repgridhdfield.SUBSYS = subsys;
        repgridhdfield.REPID = repId;
        repgridhdfield.HDROWID = hdRowId;
        DBOpUtil dbOpUtil = newDBOpUtil("sysmng");
        // The where clause fixes the header row, and no order column is given, so field order
        // within the row is not defined here.
        return dbOpUtil.select(repgridhdfield, "SUBSYS,REPID,HDROWID");
    }

    /**
     * <pre>
     * 获取指定的表头配置列表
     * </pre>
     * 
     * @param subsys 子系统名
     * @param repId 报表ID
     * @return 指定的表头配置列表
     * @throws CharismaException
     */
    public List getRepGridHdList(String subsys, int repId)
            throws CharismaException {
        ST_REPGRIDHD repgridhd = new ST_REPGRIDHD();
        repgridhd.SUBSYS = subsys;
        repgridhd.REPID = repId;
        DBOpUtil dbOpUtil = newDBOpUtil("sysmng");
        return dbOpUtil.select(repgridhd, "SUBSYS,REPID", "ROWNO");
    }

    /**
     * <pre>
     * 获取指定的分组信息
     * </pre>
     * 
     * @param subsys 子系统名
     * @param repId 报表ID
     * @param grpLevel 分组级别
     * @param dtType 分组信息类型
     * @return 指定的分组信息
     * @throws CharismaException
     */
    public ST_REPGRPDT getRepGrpDT(String subsys, int repId, int grpLevel, int dtType)
            throws CharismaException {
        ST_REPGRPDT repgrpdt = new ST_REPGRPDT();
        repgrpdt.SUBSYS = subsys;
        repgrpdt.REPID = repId;
        repgrpdt.GRPLEVEL = grpLevel;
        repgrpdt.DTTYPE = dtType;

        ST_REPGRPDT objRepGrpDT = null;
        DBMng dbmng = new DBMng(getAppSession());
        SQLObj sqlObj = new SQLObj(repgrpdt);
        sqlObj.addWhereProps(repgrpdt.keyProps());
        // DTCONT is excluded from the row query and filled in afterward by the keyed CLOB read.
        sqlObj.hideDataProps("DTCONT");// 屏蔽大字段
        try {
            dbmng.connect(tranEnv, "sysmng");
            List l = dbmng.select(sqlObj);
            // As in getRepDT, this returns null when nothing matches. The where props and hidden
            // DTCONT are both set before the select, so their order between these two lines does
            // not matter.
            if (l.size() > 0){
                objRepGrpDT = (ST_REPGRPDT) l.get(0);
                objRepGrpDT.DTCONT = dbmng.selectClob(sqlObj, "DTCONT");
            }
        } finally {
            dbmng.disConnect();
        }
        return objRepGrpDT;
    }

    /**
     * <pre>
     * 获取指定的分组信息
     * </pre>
     * 
     * @param subsys 子系统名
     * @param repId 报表ID
     * @return 指定的分组信息
     * @throws CharismaException
     */   
    public List getRepGrpDTList(String subsys, int repId)
            throws CharismaException {
        ST_REPGRPDT repgrpdt = new ST_REPGRPDT();
        repgrpdt.SUBSYS = subsys;
        repgrpdt.REPID = repId;
        DBMng dbmng = new DBMng(getAppSession());
        SQLObj sqlObj = new SQLObj(repgrpdt);
        // DTCONT is hidden from the list query and loaded per row below.
        sqlObj.hideDataProps("DTCONT");// 屏蔽大字段
        sqlObj.addWhereProps("SUBSYS,REPID");
        try {
            dbmng.connect(tranEnv, "sysmng");
            List rst = dbmng.select(sqlObj);
            int n = rst.size();
            for (int i = 0; i < n; i++) {
                ST_REPGRPDT row = (ST_REPGRPDT) rst.get(i);
                // Here the row itself serves as the probe, so every key value for the CLOB read
                // comes from the row as selected rather than from the arguments.
                sqlObj = new SQLObj(row);
                sqlObj.addWhereProps(row.keyProps());
                row.DTCONT = dbmng.selectClob(sqlObj, "DTCONT");
            }
            return rst;
        } finally {
            dbmng.disConnect();
        }
    }

    /**
     * <pre>
     * 获取指定的分组信息
     * </pre>
     * 
     * @param subsys 子系统名
     * @param repId 报表ID
     * @param grplevel 分组级别
     * @return 指定的分组信息
     * @throws CharismaException
     */
    public List getRepGrpDTList(String subsys, int repId,int grplevel)
            throws CharismaException {
        ST_REPGRPDT repgrpdt = new ST_REPGRPDT();
        repgrpdt.SUBSYS = subsys;
        repgrpdt.REPID = repId;
        repgrpdt.GRPLEVEL=grplevel;
        DBMng dbmng = new DBMng(getAppSession());
        SQLObj sqlObj = new SQLObj(repgrpdt);
        sqlObj.hideDataProps("DTCONT");// 屏蔽大字段
        sqlObj.addWhereProps("SUBSYS,REPID,GRPLEVEL");
        try {
            dbmng.connect(tranEnv, "sysmng");
            List rst = dbmng.select(sqlObj);
            int n = rst.size();
            for (int i = 0; i < n; i++) {
                ST_REPGRPDT row = (ST_REPGRPDT) rst.get(i);
                // As in the two-argument overload, the row is its own probe for the key. The
                // result is already limited to the requested GRPLEVEL by the where clause above.
                sqlObj = new SQLObj(row);
                sqlObj.addWhereProps(row.keyProps());
                row.DTCONT = dbmng.selectClob(sqlObj, "DTCONT");
            }
            return rst;
        } finally {
            dbmng.disConnect();
        }
    }

    /**
     * <pre>
     * 获取指定的分组配置信息
     * </pre>
     * 
     * @param subsys 子系统名
     * @param repId 报表ID
     * @return 指定的分组配置信息
     * @throws CharismaException
     */
    public List getRepGrpList(String subsys, int repId)
            throws CharismaException {
        ST_REPGRP repgrp = new ST_REPGRP();
        repgrp.SUBSYS = subsys;
        repgrp.REPID = repId;
        DBOpUtil dbOpUtil = newDBOpUtil("sysmng");
        return dbOpUtil.select(repgrp, "SUBSYS,REPID", "GRPLEVEL");
    }

    /**
     * <pre>
     * 获取指定报表的分组汇总字段列表
     * </pre>
     * 
     * @param subsys 子系统名
     * @param repId 报表ID
     * @return 指定报表的分组汇总字段列表
     * @throws CharismaException
     */
    public List getRepGrpSumFieldList(String subsys, int repId)
            throws CharismaException {
        ST_REPGRPSUMFIELD repgrpsumfield = new ST_REPGRPSUMFIELD();
        repgrpsumfield.SUBSYS = subsys;
        repgrpsumfield.REPID = repId;
        DBOpUtil dbOpUtil = newDBOpUtil("sysmng");
        // The sort is by group level and then SUMID, so the fields of each level appear together.
        return dbOpUtil.select(repgrpsumfield, "SUBSYS,REPID",
                "GRPLEVEL,SUMID");
    }

    /**
     * <pre>
     * 获取指定报表的分组汇总字段列表
     * </pre>
     * 
     * @param subsys 子系统名
     * @param repId 报表ID
     * @param grpLevel 第几层的分组
     * @param sumId 汇总公式ID
     * @return 指定报表的分组汇总字段列表
     * @throws CharismaException
     */
    public List getRepGrpSumFieldList(String subsys, int repId, int grpLevel,
            String sumId) throws CharismaException {
        ST_REPGRPSUMFIELD repgrpsumfield = new ST_REPGRPSUMFIELD();
        repgrpsumfield.SUBSYS = subsys;
        repgrpsumfield.REPID = repId;
        repgrpsumfield.GRPLEVEL = grpLevel;
        repgrpsumfield.SUMID = sumId;
        DBOpUtil dbOpUtil = newDBOpUtil("sysmng");
        // All four key values filter the rows, and no order column is given.
        return dbOpUtil.select(repgrpsumfield, "SUBSYS,REPID,GRPLEVEL,SUMID");
    }

    /**
     * <pre>
     * 获取指定的分组汇总公式配置列表
     * </pre>
     * 
     * @param subsys 子系统名
     * @param repId 报表ID
     * @return 指定的分组汇总公式配置列表
     * @throws CharismaException
     */
    public List getRepGrpSumList(String subsys, int repId)
            throws CharismaException {
        ST_REPGRPSUM repgrpsum = new ST_REPGRPSUM();
        repgrpsum.SUBSYS = subsys;
        repgrpsum.REPID = repId;
        DBOpUtil dbOpUtil = newDBOpUtil("sysmng");
        // The rows are grouped by level, and within each level they follow DISPNO.
        return dbOpUtil.select(repgrpsum, "SUBSYS,REPID", "GRPLEVEL,DISPNO");
    }

    /**
     * <pre>
     * 获取指定的分组汇总公式配置列表
     * </pre>
     * 
     * @param subsys 子系统名
     * @param repId 报表ID
     * @param grpLevel 分组级别
     * @return 指定的分组汇总公式配置列表
     * @throws CharismaException
     */
    public List getRepGrpSumList(String subsys, int repId, int grpLevel)
            throws CharismaException {
        ST_REPGRPSUM repgrpsum = new ST_REPGRPSUM();
        repgrpsum.SUBSYS = subsys;
        repgrpsum.REPID = repId;
        repgrpsum.GRPLEVEL = grpLevel;
        DBOpUtil dbOpUtil = newDBOpUtil("sysmng");
        return dbOpUtil.select(repgrpsum, "SUBSYS,REPID,GRPLEVEL", "DISPNO");
    }

    /**
     * <pre>
     * 获取指定报表的页头页尾配置列表
     * </pre>
     * 
     * @param subsys 子系统名
     * @param repId 报表ID
     * @return 指定的页头页尾配置列表
     * @throws CharismaException
     */
    public List getRepHdFtList(String subsys, int repId)
            throws CharismaException {
        ST_REPHDFT rephdft = new ST_REPHDFT();
        rephdft.SUBSYS = subsys;
        rephdft.REPID = repId;
        DBOpUtil dbOpUtil = newDBOpUtil("sysmng");
        // Headers and footers are grouped by HDFTTYPE, and each group follows DISPNO.
        return dbOpUtil.select(rephdft, "SUBSYS,REPID", "HDFTTYPE,DISPNO");
    }

    /**
     * <pre>
     * 获取指定报表JS及CSS配置列表
     * </pre>
     * 
     * @param subsys 子系统名
     * @param repId 报表ID
     * @return 指定的报表JS及CSS配置列表
     * @throws CharismaException
     */
    public List getRepJsCssList(String subsys, int repId)
            throws CharismaException {
        ST_REPJSCSS repjscss = new ST_REPJSCSS();
        repjscss.SUBSYS = subsys;
        repjscss.REPID = repId;
        DBOpUtil dbOpUtil = newDBOpUtil("sysmng");
        return dbOpUtil.select(repjscss, "SUBSYS,REPID", "JSCSSNO");
    }

    public List getRepJsEventList(String subsys, int repId)
            throws CharismaException {
        ST_REPJSEVENT repjsevent = new ST_REPJSEVENT();
        repjsevent.SUBSYS = subsys;
        repjsevent.REPID = repId;
        DBOpUtil dbOpUtil = newDBOpUtil("sysmng");
        // One ordering column, EVENTTYPE, is used, so events of the same type have no defined
        // relative order.
        return dbOpUtil.select(repjsevent, "SUBSYS,REPID", "EVENTTYPE");
    }

    public ST_REPPRT getRepPrt(String subsys, int repId)
            throws CharismaException {
        ST_REPPRT repprt = new ST_REPPRT();
        repprt.SUBSYS = subsys;
        repprt.REPID = repId;
        DBOpUtil dbOpUtil = newDBOpUtil("sysmng");
        return (ST_REPPRT) dbOpUtil.selectOne(repprt);
    }

    /**
     * <pre>
     * 获取指定报表的汇总字段列表
     * </pre>
     * 
     * @param subsys 子系统名
     * @param repId 报表ID
     * @return 指定报表的汇总字段列表
     * @throws CharismaException
     */
    public List getRepSumFieldList(String subsys, int repId)
            throws CharismaException {
        ST_REPSUMFIELD repsumfield = new ST_REPSUMFIELD();
        repsumfield.SUBSYS = subsys;
        repsumfield.REPID = repId;
        DBOpUtil dbOpUtil = newDBOpUtil("sysmng");
        return dbOpUtil.select(repsumfield, "SUBSYS,REPID", "SUMID");
    }

    /**
     * <pre>
     * 获取指定报表的汇总字段列表
     * </pre>
     * 
     * @param subsys 子系统名
     * @param repId 报表ID
     * @param sumId 汇总公式ID
     * @return 指定报表的汇总字段列表
     * @throws CharismaException
     */
    public List getRepSumFieldList(String subsys, int repId, String sumId)
            throws CharismaException {
        ST_REPSUMFIELD repsumfield = new ST_REPSUMFIELD();
        repsumfield.SUBSYS = subsys;
        repsumfield.REPID = repId;
        repsumfield.SUMID = sumId;
        DBOpUtil dbOpUtil = newDBOpUtil("sysmng");
        return dbOpUtil.select(repsumfield, "SUBSYS,REPID,SUMID", "FIELDID");
    }

    /**
     * <pre>
     * 获取指定报表的汇总计算公式配置列表
     * </pre>
     * 
     * @param subsys 子系统名
     * @param repId 报表ID
     * @return 指定报表的汇总计算公式配置列表
     * @throws CharismaException
     */
    public List getRepSumList(String subsys, int repId) throws CharismaException {
        ST_REPSUM repsum = new ST_REPSUM();
        repsum.SUBSYS = subsys;
        repsum.REPID = repId;
        DBOpUtil dbOpUtil = newDBOpUtil("sysmng");
        return dbOpUtil.select(repsum, "SUBSYS,REPID", "DISPNO");
    }

    /**
     * <pre>
     * 获取指定报表的扩展属性节点配置列表
     * </pre>
     * 
     * @param subsys 子系统名
     * @param repId 报表ID
     * @return 指定报表的扩展属性节点配置列表
     * @throws CharismaException
     */
    public List getRepTreeExtNodeList(String subsys, int repId)
            throws CharismaException {
        ST_REPTREEEXTNODE reptreeextnode = new ST_REPTREEEXTNODE();
        reptreeextnode.SUBSYS = subsys;
        reptreeextnode.REPID = repId;
        DBOpUtil dbOpUtil = newDBOpUtil("sysmng");
        // The extension nodes are grouped by tree number and then ordered by EXTNO within each
        // tree.
        return dbOpUtil.select(reptreeextnode, "SUBSYS,REPID", "TREENO,EXTNO");
    }

    /**
     * <pre>
     * 获取指定报表的扩展属性节点配置列表
     * </pre>
     * 
     * @param subsys 子系统名
     * @param repId 报表ID
     * @param treeNo 报表包含的第几个树
     * @return 指定报表的扩展属性节点配置列表
     * @throws CharismaException
     */

    public List getRepTreeExtNodeList(String subsys, int repId, int treeNo)
            throws CharismaException {
        ST_REPTREEEXTNODE reptreeextnode = new ST_REPTREEEXTNODE();
        reptreeextnode.SUBSYS = subsys;
        reptreeextnode.REPID = repId;
        reptreeextnode.TREENO = treeNo;
        DBOpUtil dbOpUtil = newDBOpUtil("sysmng");
        return dbOpUtil.select(reptreeextnode, "SUBSYS,REPID,TREENO", "EXTNO");
    }

    /**
     * <pre>
     * 获取指定报表中的树配置列表
     * </pre>
     * 
     * @param subsys 子系统名
     * @param repId 报表ID
     * @return 指定报表中的树配置列表
     * @throws CharismaException
     */
    public List getRepTreeList(String subsys, int repId)
            throws CharismaException {
        ST_REPTREE reptree = new ST_REPTREE();
        reptree.SUBSYS = subsys;
        reptree.REPID = repId;
        DBOpUtil dbOpUtil = newDBOpUtil("sysmng");
        return dbOpUtil.select(reptree, "SUBSYS,REPID", "TREENO");
    }

    /**
     * <pre>
     * 获取特定报表的单元格功能列表
     * </pre>
     * 
     * @param subsys 子系统名
     * @param repId 报表ID
     * @return 特定报表的单元格功能列表
     * @throws CharismaException
     */
    public List getRepUnitFuncList(String subsys, int repId)
            throws CharismaException {
        ST_REPUNITFUNC repunitfunc = new ST_REPUNITFUNC();
        repunitfunc.SUBSYS = subsys;
        repunitfunc.REPID = repId;
        DBOpUtil dbOpUtil = newDBOpUtil("sysmng");
        return dbOpUtil.select(repunitfunc, "SUBSYS,REPID", "DISPNO");
    }

    /**
     * <pre>
     * 获取指定的报表配置对象
     * </pre>
     * 
     * @param subsys 子系统名
     * @param repId 报表ID
     * @return 指定的报表配置对象
     * @throws CharismaException
     */
    public ST_REPORT getReport(String subsys, int repId)
            throws CharismaException {
        ST_REPORT report = new ST_REPORT();
        report.SUBSYS = subsys;
        report.REPID = repId;
        DBOpUtil dbOpUtil = newDBOpUtil("sysmng");
        return (ST_REPORT) dbOpUtil.selectOne(report);
    }

    /**
     * <pre>
     * 获取根据子报表资源ID获取子报表资源信息
     * </pre>
     * 
     * @param subsys 子系统名
     * @param repId 报表ID
     * @param srResId 子报表资源ID
     * @return 子报表资源信息
     * @throws CharismaException
     */
    public ST_SUBREP getSubRep(String subsys, int repId, String srResId)
            throws CharismaException {
        ST_SUBREP subrep = new ST_SUBREP();
        subrep.SUBSYS = subsys;
        subrep.REPID = repId;
        subrep.SRRESID = srResId;
        DBOpUtil dbOpUtil = newDBOpUtil("sysmng");
        return (ST_SUBREP) dbOpUtil.selectOne(subrep);
    }

    /**
     * <pre>
     * 获取特定报表的子报表配置列表
     * </pre>
     * 
     * @param subsys 子系统名
     * @param repId 报表ID
     * @return 子报表配置列表
     * @throws CharismaException
     */
    public List getSubRepList(String subsys, int repId) throws CharismaException {
        ST_SUBREP subrep = new ST_SUBREP();
        subrep.SUBSYS = subsys;
        subrep.REPID = repId;
        DBOpUtil dbOpUtil = newDBOpUtil("sysmng");
        // No ordering is requested, so the database decides the order of the sub-reports.
        return dbOpUtil.select(subrep, "SUBSYS,REPID");
    }

    /**
     * <pre>
     * 特定报表用户可访问的功能列表
     * </pre>
     * 
     * @param userId 用户ID
     * @param subsys 子系统名
     * @param repId 报表ID
     * @return 特定报表用户可访问的功能列表
     * @throws CharismaException
     */
    public List getUserRepFuncList(String userId, String subsys, int repId)
            throws CharismaException {
        DBOpUtil dbOpUtil = newDBOpUtil("sysmng");
        ST_REPFUNC repFunc = new ST_REPFUNC();
        repFunc.SUBSYS = subsys;
        repFunc.REPID = repId;
        List repFuncList = dbOpUtil.select(repFunc, "SUBSYS,REPID", "DISPNO");
        // A super administrator gets every function of the report, in DISPNO order, and no
        // permission lookup is made.
        if (SysAppUtil.isSuperAdmin(userId, getAppSession())){
            return repFuncList;
        }
        // The LINKPIDs of all rows are gathered first so the security proxy is asked only once. If
        // several functions share a LINKPID, the id is sent more than once.
        List sysPermList = new ArrayList();
        int n = repFuncList.size();
        for(int i=0;i<n;i++){
            ST_REPFUNC row=(ST_REPFUNC)repFuncList.get(i);
            if(row.LINKPID!=null){
                sysPermList.add(row.LINKPID);
            }
        }
        SecurityProxy securityProxy = new SecurityProxy(getAppSession());
        int[] permIds = securityProxy.getUserPermissionIDs(userId, subsys,ListHelper.list2IntArr(sysPermList));
        List rl = new ArrayList();
        n = repFuncList.size();
        // Rows without a LINKPID are always visible. A linked row is kept only if its LINKPID is
        // among the ids returned for the user. The filter keeps the DISPNO order of the query. For
        // example, rows with LINKPID null, 5 and 7 and a user holding 5 give the null row and the
        // 5 row.
        for (int i = 0; i < n; i++) {
            ST_REPFUNC row = (ST_REPFUNC) repFuncList.get(i);
            if (row.LINKPID == null) {
                rl.add(row);
            } else if (ArrayHelper.contains(permIds, row.LINKPID)) {
                rl.add(row);
            }
        }
        return rl;
    }

    /**
     * <pre>
     * 特定报表用户可访问单元格功能列表
     * </pre>
     * 
     * @param userId 用户ID
     * @param subsys 子系统名
     * @param repId 报表ID
     * @return 特定报表用户可访问的单元格功能列表
     * @throws CharismaException
     */
    public List getUserRepUnitFuncList(String userId, String subsys, int repId)
            throws CharismaException {
        // The unit functions come back ordered by DISPNO, and that order survives the filtering
        // below.
        List repUnitFuncList = getRepUnitFuncList(subsys, repId);
        // A super administrator skips the permission lookup and receives the full list.
        if (SysAppUtil.isSuperAdmin(userId, getAppSession())){
            return repUnitFuncList;
        }
        // All LINKPIDs are collected so that permissions are resolved in one call to the security
        // proxy.
        List sysPermList = new ArrayList();
        int n = repUnitFuncList.size();
        for(int i=0;i<n;i++){
            ST_REPUNITFUNC row=(ST_REPUNITFUNC)repUnitFuncList.get(i);
            if(row.LINKPID!=null){
                sysPermList.add(row.LINKPID);
            }
        }
        SecurityProxy securityProxy = new SecurityProxy(getAppSession());
        int[] permIds = securityProxy.getUserPermissionIDs(userId, subsys,ListHelper.list2IntArr(sysPermList));
        List rl=new ArrayList();
        n=repUnitFuncList.size();
        // The rule is the same as for report functions: a null LINKPID means the function is open
        // to everyone. Otherwise the function appears only if the user holds that permission id.
        for(int i=0;i<n;i++){
            ST_REPUNITFUNC row=(ST_REPUNITFUNC)repUnitFuncList.get(i);
            if(row.LINKPID==null){
                rl.add(row);                
            }else if(ArrayHelper.contains(permIds, row.LINKPID)){
                rl.add(row);
            }
        }
        return rl;
    }
}
