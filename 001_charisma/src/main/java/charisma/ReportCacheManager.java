/*
 * Stores and loads serialized report results in the cache table on the "rundata" connection.
 * Entries are identified by subsystem, report ID, data unit, a condition string built from the
 * request conditions, and a data-source flag. saveCache serializes the result Map and, in one
 * transaction, replaces the matching row and writes the blob; it does nothing on a test database.
 * getCache selects without the blob, reads the first match's blob by that row's key and
 * deserializes it. It returns the data plus creator and checker, or null on a miss. deleteCache
 * drops every entry of one report.
 */
package charisma;

import charisma.report.tblbean.ST_REPORT;
import charisma.report.tblbean.summaryrep.ST_SRCACHE;
import charisma.sys.bean.AppSession;
import charisma.sys.bean.BusiBase;
import charisma.sys.db.DBMng;
import charisma.sys.db.SQLObj;
import charisma.sys.exception.CharismaException;
import charisma.sys.util.DateUtil;
import charisma.sys.util.SysAppUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 报表缓存管理类
 *
 */
public class ReportCacheManager extends BusiBase {
    /**
     * Static, so it is shared by every instance in the JVM; it keeps successive cache times
     * distinct.
     */
    private static long lastCacheTime = 0L;

    public ReportCacheManager(AppSession appSession) {
        super(appSession);
    }

    public ReportCacheManager() {
    }

    /**
     * 取缓存
     *
     * @param report ST_REPORT
     * @param dataSrcFlag String
     * @param reqSelCndIDArr String[]
     * @param reqSelCndValueList List
     * @param reqCndValueList List
     * @param dataUnit int
     * @throws CharismaException
     * @return Map[]
     */
    public Map[] getCache(ST_REPORT report, String dataSrcFlag,
                          String[] reqSelCndIDArr,
                          List reqSelCndValueList, List reqCndValueList,
                          int dataUnit) throws CharismaException {
        DBMng dbMng = null;
        Map[] ret = null;
        byte[] cacheData = null;
        ST_SRCACHE srCache = null;

        try {
            //新建过滤条件
            String cndValues = CndValueHelper.buildCndValues(reqSelCndIDArr,
                reqSelCndValueList, reqCndValueList);
            // Probe built from the same fields saveCache stores, so the two build matching
            // condition strings.
            srCache = new ST_SRCACHE();
            srCache.SUBSYS = report.SUBSYS;
            srCache.REPID = report.REPID;
            srCache.DATAUNIT = new Integer(dataUnit);
            srCache.CNDVALUES = cndValues;
            srCache.DATASRCFLAG = dataSrcFlag;

            //设定SQL
            SQLObj sqlObj = new SQLObj(srCache);

            //加过滤条件
            StringBuffer sbAppendedWhere = new StringBuffer();
            // Columns listed here are matched against the bean's values. An empty condition string
            // or flag is instead matched by the appended clause, which accepts both '' and NULL.
            // For example, cndValues "" and flag "A" give props
            // "SUBSYS,REPID,DATAUNIT,DATASRCFLAG" and append "(CNDVALUES='' OR CNDVALUES IS
            // NULL)".
            StringBuffer sbWhereProps = new StringBuffer();
            sbWhereProps.append("SUBSYS,REPID,DATAUNIT");
            if (cndValues == null || cndValues.trim().length() == 0) {
                sbAppendedWhere.append("(CNDVALUES=''").append(" OR ").
                    append("CNDVALUES").append(" IS NULL)");
            }
            else {
                sbWhereProps.append(",CNDVALUES");
            }
            if (dataSrcFlag == null || dataSrcFlag.trim().length() == 0) {
                // When both the condition string and the flag are empty, their two clauses are
                // joined with AND.
                if (sbAppendedWhere.length() > 0) {
                    sbAppendedWhere.append(" AND ");
                }
                sbAppendedWhere.append("(DATASRCFLAG=''").append(" OR ").
                    append("DATASRCFLAG").append(" IS NULL)");
            }
            else {
                sbWhereProps.append(",DATASRCFLAG");
            }

            sqlObj.addWhereProps(sbWhereProps.toString());
            sqlObj.setAppendWhere(sbAppendedWhere.toString());

            // The blob is left out of the select and fetched separately for the chosen row.
            sqlObj.hideDataProps("CACHEDATA");

            dbMng = new DBMng(getAppSession());

            //连接库
            dbMng.connect(tranEnv, "rundata");
            //取结果，只用第一条记录
            List sr = dbMng.select(sqlObj);
            // Several rows may match; only the first is used, and its own key properties locate
            // the blob.
            if (sr.size() != 0) {
                srCache = (ST_SRCACHE) sr.get(0);
                sqlObj = new SQLObj(srCache);
                sqlObj.addWhereProps(srCache.keyProps());
                cacheData = dbMng.selectBlob(sqlObj, "CACHEDATA");
            }
        }
        finally {
            // The connection is released on success and on failure.
            if (dbMng != null) {
                dbMng.disConnect();
            }
        }

        // No matching row or an empty blob is reported as a cache miss with null.
        if (cacheData == null) {
            return null;
        }

        //cacheData字节->Map[]
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(cacheData);
            ObjectInputStream ois = new ObjectInputStream(bais);
            // Element 0 holds the cached data and element 1 holds "creator" and "checker" taken
            // from the cache row.
            ret = new Map[2];
            ret[0] = (Map) ois.readObject();
            /* 取创建者和检查者信息 */
            ret[1] = new HashMap();
            ret[1].put("creator", srCache.CREATOR);
            ret[1].put("checker", srCache.CHECKER);

        }
        catch (Exception ex) {
            // Any read or cast failure is wrapped with code 1.
            throw new CharismaException(1, "", ex);
        }

        return ret;
    }

    /**
     * 保存报表缓存
     *
     * @param report ST_REPORT
     * @param dataSrcFlag String
     * @param reqSelCndIDArr String[]
     * @param reqSelCndValueList List
     * @param reqCndValueList List
     * @param dataUnit int
     * @param data Map
     * @throws CharismaException
     */
    public void saveCache(ST_REPORT report, String dataSrcFlag,
                          String[] reqSelCndIDArr,
                          List reqSelCndValueList, List reqCndValueList,
                          int dataUnit,
                          Map data) throws CharismaException {
        //判断测试库
        if (SysAppUtil.isTestDB(report.SUBSYS, getAppSession())) {
            // Results are never cached for a test database.
            return;
        }

        //新建过滤条件
        String cndValues = CndValueHelper.buildCndValues(reqSelCndIDArr,
            reqSelCndValueList, reqCndValueList);
        ST_SRCACHE srCache = new ST_SRCACHE();
        srCache.SUBSYS = report.SUBSYS;
        srCache.REPID = report.REPID;

        /* 取当前时间毫秒作为缓存时间，须与上次的不同 */
        long ct = 0L;
        // Spins until the clock moves past the last stored time, so two saves in the same
        // millisecond get different CACHETIME values.
        do {
            ct = DateUtil.getCurTimestamp().getTime();
        }
        while (ct == lastCacheTime);
        lastCacheTime = ct;

        srCache.CACHETIME = new Long(ct);

        /* 取创建者和检查者信息 */
        srCache.CREATOR = getCurUserID();
        srCache.CHECKER = getCurUserID();

        srCache.DATAUNIT = new Integer(dataUnit);
        srCache.CNDVALUES = cndValues;
        // An empty flag leaves DATASRCFLAG unset, which getCache matches through its '' OR NULL
        // clause.
        if (dataSrcFlag != null && dataSrcFlag.length() > 0) {
            srCache.DATASRCFLAG = dataSrcFlag;
        }

        byte[] byteData = null;
        try {
            //报表结果集Map变字节数组，存数据库
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The Map and its contents must be serializable; any IOException becomes code 6 and no
            // database work is done.
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(data);
            oos.close();
            byteData = baos.toByteArray();
        }
        catch (IOException ex) {
            throw new CharismaException(6, "", ex);
        }

        //事务开始
        DBMng dbMng = new DBMng(getAppSession());
        try {
            // The transaction is begun before connecting, and every step below runs inside it.
            dbMng.beginTran();
            //连接表空间
            dbMng.connect(tranEnv, "rundata");
            //按KEY删除原记录
            SQLObj sqlObj = new SQLObj(srCache);
            // Removes the earlier entry with the same five fields, so each key keeps a single
            // cached result.
            sqlObj.addWhereProps(
                "SUBSYS,REPID,DATAUNIT,CNDVALUES,DATASRCFLAG");
            sqlObj.hideDataProps("CACHEDATA");
            dbMng.delete(sqlObj);
            //插入新记录
            sqlObj = new SQLObj(srCache);
            // The row is inserted without the blob, and updateBlob then fills it in; zero updated
            // rows is treated as a failure.
            sqlObj.hideDataProps("CACHEDATA");
            dbMng.insert(sqlObj);

            if (dbMng.updateBlob(sqlObj, "CACHEDATA", byteData) == 0) {
                throw new CharismaException(1,
                                            "缓存报表结果时出错，没有能保存结果集!");
            }

            dbMng.commitTran();
        }
        catch (Exception ex) {
            // Any failure rolls back both the delete and the insert; CharismaException passes
            // through unchanged and other exceptions are wrapped with code 1.
            dbMng.rollbackTran();
            if (ex instanceof CharismaException) {
                throw (CharismaException) ex;
            }
            else {
                throw new CharismaException(1, "", ex);
            }
        }
        finally {
            dbMng.disConnect();
        }

        //事务结束
    }

    /**
     * 删除某报表的所有REPORT_CACHE记录
     *
     * @param subSys String
     * @param repID int
     * @throws CharismaException
     * @return int
     */
    public int deleteCache(String subSys,
                           int repID) throws CharismaException {
        // Matches only on subsystem and report ID, so entries for every data unit, condition and
        // flag are removed; returns the count from the delete.
        ST_SRCACHE srCache = new ST_SRCACHE();
        srCache.SUBSYS = subSys;
        srCache.REPID = new Integer(repID);
        return newDBOpUtil("rundata").delete(srCache, "SUBSYS,REPID");
    }

}
