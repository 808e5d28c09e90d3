/*
 * Stores report query results, paged or full, as serialized blobs in ST_REPCACHE on the rundata
 * connection and reads them back. saveReportCache serializes the result columns and deletes the
 * entries the new one supersedes, all in one transaction. fetchReportData tries the instance's
 * last loaded entry first and otherwise looks up a stored entry whose row range covers the
 * request. Both paths pass the columns to sliceResult to cut out the page. The last cache time is
 * shared by all instances.
 */
package charisma;

import charisma.report.data.RepQueryParams;
import charisma.report.tblbean.ST_REPCACHE;
import charisma.report.tblbean.ST_REPORT;
import charisma.sys.bean.AppSession;
import charisma.sys.bean.BusiBase;
import charisma.sys.db.DBMng;
import charisma.sys.db.SQLObj;
import charisma.sys.db.rstdata.QueryRstData;
import charisma.sys.exception.CharismaException;
import charisma.sys.util.DateUtil;
import charisma.sys.util.SysAppUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class ReportCache extends BusiBase
{
	// most recently loaded cache entry and its columns, reused for following page requests
	private ST_REPCACHE lastCache = null;
	private List[] lastLists = null;
	// last CACHETIME handed out, keeps cache times unique
	private static long lastCacheTime = 0L;

	public ReportCache() {}

	public ReportCache(AppSession session)
	{
		super(session);
	}

	// cuts the requested page out of the cached columns
	private QueryRstData sliceResult(RepQueryParams params, ST_REPCACHE repCache, List[] cachedLists) throws CharismaException
	{
		int i = 0;
		List[] resultLists = null;
		if ((params.getPerRows() != -1) && ((repCache.STARTROW.intValue() != params.getStartRow()) || (params.getPerRows() < cachedLists[0].size())))
		{
			resultLists = new List[cachedLists.length];
			int perRows = params.getPerRows();
			int size = cachedLists[0].size();
			for (int l = 0; l < resultLists.length; l++)
			{
				resultLists[l] = new ArrayList(params.getPerRows());
				int offset = params.getStartRow() - repCache.STARTROW.intValue();
				for (i = 0; (i < perRows) && (offset + i < size); i++) {
					resultLists[l].add(cachedLists[l].get(offset + i));
				}
			}
		}
		else {
			resultLists = cachedLists;
		}
		QueryRstData result = new QueryRstData();
		result.setQueryResult(resultLists);
		result.setTotalRows(repCache.TOTALROWS);
		result.setStartRow(params.getStartRow());
		return result;
	}

	public QueryRstData fetchReportData(ST_REPORT report, String dataSrcFlag, String[] cndIDs, List cndValues, List cndTexts, RepQueryParams params)
		throws CharismaException
	{
		// The last entry is reused when the request starts at or after its STARTROW and either the
		// entry was saved unpaged (PERROWS -1) or the requested page ends within it. For example,
		// an entry from 0 with 100 rows serves 20 rows from 40, since 60 <= 100.
		if ((this.lastCache != null) && (params.getStartRow() >= this.lastCache.STARTROW.intValue()) && ((this.lastCache.PERROWS.intValue() == -1) || ((params.getPerRows() != -1) && (params.getStartRow() + params.getPerRows() <= this.lastCache.STARTROW.intValue() + this.lastCache.PERROWS.intValue()))))
		{
			return sliceResult(params, this.lastCache, this.lastLists);
		}
		String cndValueStr = CndValueHelper.buildCndValues(cndIDs, cndValues, cndTexts);

		ST_REPCACHE repCache = new ST_REPCACHE();
		repCache.SUBSYS = report.SUBSYS;
		repCache.REPID = report.REPID;
		repCache.CNDVALUES = cndValueStr;
		repCache.DATASRCFLAG = dataSrcFlag;

		int perRows = params.getPerRows();
		SQLObj sqlObj = new SQLObj(repCache);
		StringBuffer appendWhere = new StringBuffer();
		StringBuffer whereProps = new StringBuffer();
		if (perRows == -1) {
			appendWhere.append("PERROWS=-1");
		} else {
			// A paged request matches unpaged entries or entries whose range covers it. For 20
			// rows from 40, that is STARTROW<=40 AND STARTROW+PERROWS>=60.
			appendWhere.append(new StringBuffer("(PERROWS=-1  OR STARTROW<=").append(params.getStartRow()).append(" AND STARTROW+PERROWS>=").append(params.getStartRow() + perRows).append(")").toString());
		}
		whereProps.append("SUBSYS,REPID");
		// Blank condition values or data source flags are matched in SQL against empty or NULL
		// columns. Non-blank ones are added as where properties of repCache.
		if ((cndValueStr == null) || (cndValueStr.trim().length() == 0)) {
			appendWhere.append(" AND (CNDVALUES='' OR CNDVALUES IS NULL)");
		} else {
			whereProps.append(",CNDVALUES");
		}
		if ((dataSrcFlag == null) || (dataSrcFlag.trim().length() == 0)) {
			appendWhere.append(" AND (DATASRCFLAG='' OR DATASRCFLAG IS NULL)");
		} else {
			whereProps.append(",DATASRCFLAG");
		}
		sqlObj.addWhereProps(whereProps.toString());
		sqlObj.setAppendWhere(appendWhere.toString());
		// The RESULTSET blob is left out of the row query and is fetched separately through
		// selectBlob, using the entry's key properties.
		sqlObj.hideDataProps("RESULTSET");

		byte[] blob = null;
		DBMng dbMng = new DBMng(getAppSession());
		try
		{
			dbMng.connect(tranEnv, "rundata");
			List cacheList = dbMng.select(sqlObj);
			if (cacheList.size() == 0) {
				return null;
			}
			// only the first matching entry is read
			repCache = (ST_REPCACHE)cacheList.get(0);
			SQLObj blobObj = new SQLObj(repCache);
			blobObj.addWhereProps(repCache.keyProps());
			blob = dbMng.selectBlob(blobObj, "RESULTSET");
		}
		finally
		{
			dbMng.disConnect();
		}

		// A missing blob is handled like a missing entry, and the caller gets null.
		if (blob == null) {
			return null;
		}

		List[] cachedLists;
		try
		{
			ByteArrayInputStream byteIn = new ByteArrayInputStream(blob);
			ObjectInputStream objectIn = new ObjectInputStream(byteIn);
			cachedLists = (List[])objectIn.readObject();
		}
		catch (Exception e)
		{
			throw new CharismaException(1, "", e);
		}

		// The entry is remembered only after a successful read, so a failed deserialization leaves
		// the previous entry in place.
		this.lastCache = repCache;
		this.lastLists = cachedLists;
		return sliceResult(params, repCache, cachedLists);
	}

	public void saveReportCache(ST_REPORT report, String dataSrcFlag, String[] cndIDs, List cndValues, List cndTexts, RepQueryParams params, QueryRstData queryData, int cacheSource)
		throws CharismaException
	{
		if (SysAppUtil.isTestDB(report.SUBSYS, getAppSession())) {
			return;
		}
		// DATASRCFLAG is stored only when CndValueHelper finds a data source flag in the report's
		// DATASRC.
		boolean useDataSrcFlag = CndValueHelper.hasDataSrcFlag(report.DATASRC);
		String cndValueStr = CndValueHelper.buildCndValues(cndIDs, cndValues, cndTexts);

		ST_REPCACHE repCache = new ST_REPCACHE();
		repCache.SUBSYS = report.SUBSYS;
		repCache.REPID = report.REPID;

		// wait for a timestamp not used by the previous cache entry
		long time = DateUtil.getCurTimestamp().getTime();
		while (time == lastCacheTime) time = DateUtil.getCurTimestamp().getTime();
		// lastCacheTime is static, so two saves made in the same millisecond, even from different
		// instances, still get different CACHETIME values.
		lastCacheTime = time;
		repCache.CACHETIME = new Long(time);

		repCache.CREATOR = getCurUserID();
		repCache.CACHESOURCE = new Integer(cacheSource);
		repCache.CNDVALUES = cndValueStr;
		if (useDataSrcFlag) {
			repCache.DATASRCFLAG = dataSrcFlag;
		}
		repCache.STARTROW = new Integer(queryData.getStartRow());
		repCache.PERROWS = new Integer(params.getPerRows());
		repCache.RSTROWS = new Integer(queryData.getQueryResult()[0].size());
		repCache.TOTALROWS = new Integer(queryData.getTotalRows());

		byte[] blob = null;
		try
		{
			ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
			ObjectOutputStream objectOut = new ObjectOutputStream(byteOut);
			objectOut.writeObject(queryData.getQueryResult());
			objectOut.close();
			blob = byteOut.toByteArray();
		}
		catch (IOException e)
		{
			throw new CharismaException(6, "", e);
		}

		DBMng dbMng = new DBMng(getAppSession());
		try
		{
			dbMng.beginTran();

			dbMng.connect(tranEnv, "rundata");
			SQLObj deleteObj = new SQLObj(repCache);
			deleteObj.addWhereProps("SUBSYS,REPID,CNDVALUES,CNDVALUES");
			deleteObj.hideDataProps("RESULTSET");
			// Paged saves delete only paged entries lying inside the new range; for example, 20
			// rows from 40 removes entries with STARTROW>=40 and STARTROW+PERROWS<=60. Unpaged
			// saves add no such filter.
			if (params.getPerRows() != -1) {
				deleteObj.setAppendWhere(new StringBuffer("PERROWS<>-1 AND (STARTROW>=").append(params.getStartRow()).append(" AND STARTROW+PERROWS<=").append(params.getStartRow() + params.getPerRows()).append(")").toString());
			}
			dbMng.delete(deleteObj);

			// The row is inserted without RESULTSET, and a second call writes the blob. If that
			// call updates zero rows, the save aborts and the delete is rolled back as well.
			SQLObj insertObj = new SQLObj(repCache);
			insertObj.hideDataProps("RESULTSET");
			dbMng.insert(insertObj);
			int updated = dbMng.updateBlob(insertObj, "RESULTSET", blob);
			if (updated == 0) {
				throw new CharismaException(1, "缓存报表结果时出错，没有能保存结果集!");
			}
			dbMng.commitTran();
		}
		catch (Exception e)
		{
			dbMng.rollbackTran();
			if ((e instanceof CharismaException)) {
				throw ((CharismaException)e);
			}
			throw new CharismaException(1, "", e);
		}
		finally
		{
			dbMng.disConnect();
		}
	}

	/**
	 * Deletes every cache entry of the report, or with sourceOnly only those whose CACHESOURCE is
	 * 1, and returns the count that DBOpUtil.delete reports.
	 */
	public int deleteReportCache(String subSys, int repID, boolean sourceOnly)
		throws CharismaException
	{
		ST_REPCACHE repCache = new ST_REPCACHE();
		repCache.SUBSYS = subSys;
		repCache.REPID = new Integer(repID);
		String whereProps = "SUBSYS,REPID";
		if (sourceOnly)
		{
			repCache.CACHESOURCE = new Integer(1);
			whereProps = new StringBuffer(String.valueOf(whereProps)).append(",CACHESOURCE").toString();
		}
		return newDBOpUtil("rundata").delete(repCache, whereProps);
	}
}
