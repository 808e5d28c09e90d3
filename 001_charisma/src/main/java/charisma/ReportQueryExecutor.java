/*
 * Runs a report query behind one query() call that chooses between the result cache, a one-off
 * query and a batch query. The report info, keys, extra names and data list are fixed at
 * construction. setUseRstCache and setBatchParams choose the path, and isFromRstCache tells the
 * caller where the last result came from. The cache and runner helpers are created on first use
 * and kept between calls; release() drops them.
 */
package charisma;

import charisma.report.data.RepQueryParams;
import charisma.report.tblbean.ST_REPORT;
import charisma.sys.bean.AppSession;
import charisma.sys.db.paramdata.InitBatchQueryParams;
import charisma.sys.db.rstdata.QueryRstData;
import charisma.sys.exception.CharismaException;
import charisma.web.report.data.RepInfo;

import java.util.List;

/**
 * <p>Description: 封装使用普通查询处理方式和高性能查询处方式的两套系统！在系统中
 * 使用此类，包装查询和取结果集两部分功能</p>
 */
public class ReportQueryExecutor {

   private RepInfo reportInfo = null;
   private String queryKey = null;
   private String rstKey = null;
   private String[] extraNames = null;
   private List dataList = null;
   private charisma.sys.bean.AppSession session = null;
   private InitBatchQueryParams batchParams = null;

   /**
    * useRstCache makes query() try the cache first. batchMode is switched on by setBatchParams,
    * and nothing in this class switches it off.
    */
   private boolean useRstCache = false;
   private boolean batchMode = false;

   private ReportQueryRunner queryHelper = null;
   private ReportCache rstHelper = null;
   /**
    * fromRstCache is reset at the start of every query. batchInited records whether the runner's
    * batch query has been set up with the current batchParams.
    */
   private boolean fromRstCache = false;
   private boolean batchInited = false;

   /**
    * 构造查询执行器！
    * @param reportInfo RepInfo 封装的报表信息对象
    * @param queryKey String 此报表信息对象的查询标识
    * @param rstKey String 此报表信息对象的查询结果集标识key
    * @param extraNames String[] 额外查询的字段名数组
    * @param dataList List 额外查询参数列表
    * @param session AppSession
    */
   public ReportQueryExecutor(RepInfo reportInfo, String queryKey, String rstKey,
                              String[] extraNames, List dataList, AppSession session) {
     this.reportInfo = reportInfo;
     this.queryKey = queryKey;
     this.rstKey = rstKey;
     this.extraNames = extraNames;
     this.dataList = dataList;
     this.session = session;
   }

   /**
    * 释放使用本类对象使用的内部对象资源
    */
   public void release() throws CharismaException {
     // Only batch mode closes the batch query before the helpers are dropped. Clearing batchInited makes the
     // next batch query initialise again.
     if (batchMode && queryHelper != null) {
       queryHelper.closeBatchQuery();
     }
     queryHelper = null;
     rstHelper = null;
     batchInited = false;
   }

   /**
    * 查询并取报表结果！
    * @param queryParams RepQueryParams 查询参数设定对象
    * @return QueryRstData 查询结果集数据
    * @throws CharismaException
    */
   public QueryRstData query(RepQueryParams queryParams) throws CharismaException {
     ST_REPORT report = reportInfo.getReport();

     fromRstCache = false;
     // A cache hit returns at once. On a miss, a report with ISREALTIME 0 throws code 2 instead of
     // querying live; other reports fall through to the live query below.
     if (useRstCache) {
       if (rstHelper == null) {
         rstHelper = new ReportCache(session);
       }
       QueryRstData rst = rstHelper.fetchReportData(report, rstKey, extraNames,
                                               dataList, reportInfo.getRepCndList(),
                                               queryParams);
       if (rst != null) {
         fromRstCache = true;
         return rst;
       }
       else {
         if (report.ISREALTIME.intValue() == 0) {
           throw new CharismaException(2,
                                       "您当前查看的报表，不存在对应的报表结果，可能计划任务还未执行!");
         }
       }
     }

     if (queryHelper == null) {
       queryHelper = new ReportQueryRunner(session);
     }
     // In batch mode the runner is initialised once with the stored batchParams, and after that
     // each call only runs batchQuery with the new queryParams. The non-batch path runs the whole
     // report on every call.
     if (batchMode) {
       if (batchInited == false) {
         queryHelper.initBatchQuery(report, queryKey, reportInfo.getRepCndList(),
                               extraNames, dataList, batchParams);
         batchInited = true;
       }
       return queryHelper.batchQuery(queryParams);
     }
     else {
       return queryHelper.executeReport(report, queryKey, reportInfo.getRepCndList(),
                                     extraNames, dataList, queryParams);
     }
   }

   /**
    * 设置批量查询对象参数，设置此参数后，以后的查询默认就使用快速高性能查询
    * @param params InitBatchQueryParams
    */
   public void setBatchParams(InitBatchQueryParams params) {
     // Clearing batchInited makes the next query() initialise the batch again with these params.
     this.batchParams = params;
     this.batchMode = true;
     this.batchInited = false;
   }

   /**
    * 设置是否从结果集缓存中读取查询结果集！默认不使用结果集缓存！
    * @param useRstCache boolean
    */
   public void setUseRstCache(boolean useRstCache) {
     this.useRstCache = useRstCache;
   }

   /**
    * 当前查询取到的数据是否来自结果集缓存中
    * @return boolean
    */
   public boolean isFromRstCache() {
     return this.fromRstCache;
   }

}
