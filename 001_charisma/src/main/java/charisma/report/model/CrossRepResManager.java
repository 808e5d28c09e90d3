/*
 * Reads cross-table report definitions from "sysmng" for a subsystem and report id. Most methods
 * fill key fields of a table bean and hand it to newDBOpUtil select or selectOne. The ST_CRGRPDT
 * readers instead open their own DBMng connection. They first select rows with the DTCONT column
 * hidden, then run one extra query per row to fetch DTCONT through selectClob. They disconnect in
 * finally. Int arguments are boxed into the beans' Integer fields.
 */
package charisma.report.model;

import charisma.report.tblbean.crossrep.ST_CRCOLGRP;
import charisma.report.tblbean.crossrep.ST_CRCOLSUMHD;
import charisma.report.tblbean.crossrep.ST_CRFIELD;
import charisma.report.tblbean.crossrep.ST_CRGRP;
import charisma.report.tblbean.crossrep.ST_CRGRPDT;
import charisma.report.tblbean.crossrep.ST_CRGRPSUM;
import charisma.report.tblbean.crossrep.ST_CRGRPSUMFIELD;
import charisma.report.tblbean.crossrep.ST_CROSSREP;
import charisma.report.tblbean.crossrep.ST_CRSUM;
import charisma.report.tblbean.crossrep.ST_CRSUMFIELD;
import charisma.sys.bean.AppSession;
import charisma.sys.bean.BusiBase;
import charisma.sys.db.DBMng;
import charisma.sys.db.SQLObj;
import charisma.sys.exception.CharismaException;

import java.util.List;

/** 交叉表资源管理. */
public class CrossRepResManager extends BusiBase {
	public CrossRepResManager() {	
	}

	public CrossRepResManager(AppSession appSession) {
		super(appSession);
	}	
	
	// 获取多字段汇总级别列表.
	public List getCrColGrpList(String subSys, int repId) throws CharismaException {
		ST_CRCOLGRP crColGrp = new ST_CRCOLGRP();
		crColGrp.SUBSYS = subSys;
		// repId is boxed because the bean field is an Integer.
		crColGrp.REPID = new Integer(repId);
		// Levels come back sorted by GRPLEVEL, lowest first.
		return newDBOpUtil("sysmng").select(crColGrp, "SUBSYS,REPID", "GRPLEVEL");		
	}	

	// 获取多字段汇总表头列表.
	public List getCrColSumHdList(String subSys, int repId) throws CharismaException {
		ST_CRCOLSUMHD crColSumHd = new ST_CRCOLSUMHD();
		crColSumHd.SUBSYS = subSys;
		crColSumHd.REPID = new Integer(repId);
		// This overload returns the headers of every sum field in the report, unsorted.
		return newDBOpUtil("sysmng").select(crColSumHd, "SUBSYS,REPID");		
	}	
	
	// 获取多字段汇总表头列表.
	public List getCrColSumHdList(String subSys, int repId, String sumId) throws CharismaException {
		ST_CRCOLSUMHD crColSumHd = new ST_CRCOLSUMHD();
		crColSumHd.SUBSYS = subSys;
		crColSumHd.REPID = new Integer(repId);
		crColSumHd.SUMCRFIELDID = sumId;
		// This overload narrows to one SUMCRFIELDID and sorts by COLCRFIELDID.
		return newDBOpUtil("sysmng").select(crColSumHd, "SUBSYS,REPID,SUMCRFIELDID", "COLCRFIELDID");		
	}	
	
	// 获取交叉表字段列表.
	public List getCrFieldList(String subSys, int repId) throws CharismaException {
		ST_CRFIELD crField = new ST_CRFIELD();
		crField.SUBSYS = subSys;
		crField.REPID = new Integer(repId);
		// Fields are sorted by type first, then by field number within each type.
		return newDBOpUtil("sysmng").select(crField, "SUBSYS,REPID", "CRFIELDTYPE,CRFIELDNO");						
	}	
	
	// 获取多字段汇总级别定义.
	public ST_CRGRP getCrGrp(String subSys, int repId, int grpLevel) throws CharismaException {
		ST_CRGRP grp = new ST_CRGRP();
		grp.SUBSYS = subSys;
		grp.REPID = new Integer(repId);
		grp.GRPLEVEL = new Integer(grpLevel);
		// Subsystem, report and level are set, and selectOne's match is cast to ST_CRGRP.
		return (ST_CRGRP)newDBOpUtil("sysmng").selectOne(grp);						
	}	

	// 获取交叉表分级数据.
	public ST_CRGRPDT getCrGrpDT(String subSys, int repId, int grpLevel, int dataType) throws CharismaException {
		ST_CRGRPDT data = new ST_CRGRPDT();
		data.SUBSYS = subSys;
		data.REPID = new Integer(repId);
		data.GRPLEVEL = new Integer(grpLevel);
		data.DTTYPE = new Integer(dataType);		
		
		// A direct DBMng is used so the row select and the per-row selectClob calls share one
		// connection.
		DBMng dbm = new DBMng(getAppSession());
		try {
			// The connection uses the inherited tranEnv together with the "sysmng" source.
			dbm.connect(tranEnv, "sysmng");	
			
			// 先读取文长以外的内容.
			SQLObj so = new SQLObj(data);
			// DTCONT is left out of this first select and filled in by selectClob below.
			so.hideDataProps("DTCONT");
			// The filter uses the bean's own keyProps list, applied to the four fields set above.
			so.addWhereProps(data.keyProps());
			
			List dbList = dbm.select(so);
			// With no match, null is returned; callers must check for it before use.
			if(dbList.size()==0) {
				return null;
			}
			
			// 用文长方式再次cache.
			int lim = dbList.size();
			for(int i=0; i<lim; i++) {
				ST_CRGRPDT t = (ST_CRGRPDT)dbList.get(i);
				
				so = new SQLObj(t);
				so.addWhereProps(t.keyProps());
				
				// For each row, a new SQLObj keyed by that row's keyProps fetches its DTCONT text.
				t.DTCONT = dbm.selectClob(so, "DTCONT");
			}
			
			// Only the first row is returned, although DTCONT was loaded for every row found.
			return (ST_CRGRPDT)dbList.get(0);						
		} finally {
			// Disconnect runs on every exit, including the early null return and any exception.
			dbm.disConnect();
		}
	}
	
	// 获取交叉表分级数据列表.
	public List getCrGrpDTList(String subSys, int repId) throws CharismaException {
		ST_CRGRPDT t = new ST_CRGRPDT();
		t.SUBSYS = subSys;
		t.REPID = new Integer(repId);
		
		DBMng dbm = new DBMng(getAppSession());
		try {
			dbm.connect(tranEnv, "sysmng");	
		
			// 先读取文长以外的内容.
			SQLObj so = new SQLObj(t);
			so.hideDataProps("DTCONT");
			// The filter is subsystem and report only, so rows for all levels and data types come
			// back unsorted.
			so.addWhereProps("SUBSYS,REPID");
			
			// An empty result passes straight through: the loop runs zero times and an empty list
			// is returned, not null.
			List dbList = dbm.select(so);
			
			// 用文长方式再次cache.
			int lim = dbList.size();
			// This makes one query for the list plus one CLOB query per row; for example, 5 rows
			// cost 6 queries.
			for(int i=0; i<lim; i++) {
				ST_CRGRPDT data = (ST_CRGRPDT)dbList.get(i);
				
				so = new SQLObj(data);
				so.addWhereProps(data.keyProps());
				
				data.DTCONT = dbm.selectClob(so, "DTCONT");
			}
			
			return dbList;										
		} finally {
			dbm.disConnect();
		}		
	}		

	// 获取交叉表分级数据列表-has datacont.
	public List getCrGrpDTList(String subSys, int repId, int grpLevel) throws CharismaException {
		ST_CRGRPDT t = new ST_CRGRPDT();
		t.SUBSYS = subSys;
		t.REPID = new Integer(repId);
		t.GRPLEVEL = new Integer(grpLevel);
		
		DBMng dbm = new DBMng(getAppSession());
		try {
			dbm.connect(tranEnv, "sysmng");	
		
			// 先读取文长以外的内容.
			SQLObj so = new SQLObj(t);
			so.hideDataProps("DTCONT");
			so.addWhereProps("SUBSYS,REPID,GRPLEVEL");
			// Within the chosen level, rows are sorted by DTTYPE.
			so.addOrderByProps("DTTYPE");
			
			List dbList = dbm.select(so);
			
			// 用文长方式再次cache.
			int lim = dbList.size();
			for(int i=0; i<lim; i++) {
				ST_CRGRPDT data = (ST_CRGRPDT)dbList.get(i);
				
				so = new SQLObj(data);
				so.addWhereProps(data.keyProps());
				
				data.DTCONT = dbm.selectClob(so, "DTCONT");
			}
			
			return dbList;										
		} finally {
			dbm.disConnect();
		}		
	}			
	
	// 获取多字段汇总级别列表.
	public List getCrGrpList(String subSys, int repId) throws CharismaException {
		ST_CRGRP grp = new ST_CRGRP();
		grp.SUBSYS = subSys;
		grp.REPID = new Integer(repId);
		// Group levels are sorted by GRPLEVEL, matching getCrColGrpList's ordering on its own
		// table.
		return newDBOpUtil("sysmng").select(grp, "SUBSYS,REPID", "GRPLEVEL");						
	}	

	// 获取交叉表分级合计字段定义列表.
	public List getCrGrpSumFieldList(String subSys, int repId) throws CharismaException {
		ST_CRGRPSUMFIELD sumField = new ST_CRGRPSUMFIELD();
		sumField.SUBSYS = subSys;
		sumField.REPID = new Integer(repId);
		// Sum fields for every level are returned, sorted by GRPLEVEL.
		return newDBOpUtil("sysmng").select(sumField, "SUBSYS,REPID", "GRPLEVEL");						
	}
	
	// 获取交叉表分级合计字段定义列表.
	public List getCrGrpSumFieldList(String subSys, int repId, int grpLevel, String sumId) throws CharismaException {
		ST_CRGRPSUMFIELD sumField = new ST_CRGRPSUMFIELD();
		sumField.SUBSYS = subSys;
		sumField.REPID = new Integer(repId);
		sumField.GRPLEVEL = new Integer(grpLevel);
		sumField.SUMID = sumId;
		// Narrowed to one level and one SUMID, with no sort order passed.
		return newDBOpUtil("sysmng").select(sumField, "SUBSYS,REPID,GRPLEVEL,SUMID");						
	}	
	
	// 获取交叉表分级合计定义列表.
	public List getCrGrpSumList(String subSys, int repId) throws CharismaException {
		ST_CRGRPSUM sum = new ST_CRGRPSUM();
		sum.SUBSYS = subSys;
		sum.REPID = new Integer(repId);
		// Rows are sorted by level, then by DISPNO within each level.
		return newDBOpUtil("sysmng").select(sum, "SUBSYS,REPID", "GRPLEVEL,DISPNO");						
	}
	
	// 获取交叉表分级合计定义列表.
	public List getCrGrpSumList(String subSys, int repId, int grpLevel) throws CharismaException {
		ST_CRGRPSUM sum = new ST_CRGRPSUM();
		sum.SUBSYS = subSys;
		sum.REPID = new Integer(repId);
		sum.GRPLEVEL = new Integer(grpLevel);
		// Within the one level, rows are sorted by DISPNO.
		return newDBOpUtil("sysmng").select(sum, "SUBSYS,REPID,GRPLEVEL", "DISPNO");						
	}	
	
	// 获取交叉表单字段总合计定义列表.
	public List getCrSumFieldList(String subSys, int repId) throws CharismaException {
		ST_CRSUMFIELD sumField = new ST_CRSUMFIELD();
		sumField.SUBSYS = subSys;
		sumField.REPID = new Integer(repId);
		// No sort is applied here, unlike getCrSumList.
		return newDBOpUtil("sysmng").select(sumField, "SUBSYS,REPID");						
	}
	
	// 获取交叉表单字段总合计定义列表.
	public List getCrSumFieldList(String subSys, int repId, String sumId) throws CharismaException {
		ST_CRSUMFIELD sumField = new ST_CRSUMFIELD();
		sumField.SUBSYS = subSys;
		sumField.REPID = new Integer(repId);
		sumField.SUMID = sumId;
		// Narrowed to a single SUMID, again with no sort order.
		return newDBOpUtil("sysmng").select(sumField, "SUBSYS,REPID,SUMID");						
	}
	
	// 获取交叉表总合计定义列表.
	public List getCrSumList(String subSys, int repId) throws CharismaException {
		ST_CRSUM sum = new ST_CRSUM();
		sum.SUBSYS = subSys;
		sum.REPID = new Integer(repId);
		// Total rows are sorted by DISPNO.
		return newDBOpUtil("sysmng").select(sum, "SUBSYS,REPID", "DISPNO");						
	}	
	
	// 获取交叉表定义.
	public ST_CROSSREP getCrossRep(String subSys, int repId)  throws CharismaException {
		ST_CROSSREP rep = new ST_CROSSREP();
		rep.SUBSYS = subSys;
		rep.REPID = new Integer(repId);
		// Subsystem and report id are set, and selectOne's match is cast to ST_CROSSREP.
		return (ST_CROSSREP)newDBOpUtil("sysmng").selectOne(rep);						
	}
}
