/*
 * Maintains the stored layout of a summary report: the report record itself, its rows, its
 * columns, the body cells at each row and column crossing, grid header rows with one cell per
 * column, and header and footer items. Most public methods open a DBMng transaction, write several
 * tables in a fixed order, and commit. Any failure rolls back and is rethrown as a
 * CharismaException, and the connection is always released in finally. Row and column inserts
 * compute ordinal numbers and generated ids first, then shift existing ordinals, insert, and fill
 * in the new body cells. When result editing is access-controlled, the report record is linked to
 * a permission entry through EDITPID, and that entry is created, renamed or removed along with the
 * report.
 */
package charisma.console.report.summaryrep.model;

import charisma.console.sysres.model.PermissionAdmin;
import charisma.ReportCacheManager;
import charisma.report.model.ReportResManager;
import charisma.report.model.SummaryRepResManager;
import charisma.report.tblbean.ST_REPORT;
import charisma.report.tblbean.summaryrep.ST_SRBODYCELL;
import charisma.report.tblbean.summaryrep.ST_SRCACHE;
import charisma.report.tblbean.summaryrep.ST_SRCOLUMN;
import charisma.report.tblbean.summaryrep.ST_SRGRIDHD;
import charisma.report.tblbean.summaryrep.ST_SRGRIDHDCOL;
import charisma.report.tblbean.summaryrep.ST_SRHDFT;
import charisma.report.tblbean.summaryrep.ST_SRROW;
import charisma.report.tblbean.summaryrep.ST_SUMMARYREP;
import charisma.sys.bean.AppSession;
import charisma.sys.bean.BusiBase;
import charisma.sys.db.DBMng;
import charisma.sys.db.DBOpUtil;
import charisma.sys.db.SQLObj;
import charisma.sys.exception.CharismaException;
import charisma.sys.util.SeqUtil;
import charisma.sys.util.SysAppUtil;
import charisma.sysmng.security.tblbean.ST_PERMISSION;

import java.util.ArrayList;
import java.util.List;

public class SummaryRepResAdmin extends BusiBase {
	
	public SummaryRepResAdmin(){		
	}
	
	public SummaryRepResAdmin(AppSession appSession){
		super(appSession);
	}
	
	/**
	 * Returns the next numeric suffix for a generated row id. It drops the first character of each
	 * existing SRROWID, parses the rest, and returns the highest value plus one. Ids that do not
	 * parse are skipped. For example, R1, R4 and abc give 5. With no rows, or no parseable ids, it
	 * returns 1.
	 */
	private int nextSrRowId(String subSysId,int reportId) throws CharismaException{
		String sql="SELECT SRROWID FROM ST_SRROW WHERE SUBSYS=? AND REPID=?";
		List par=new ArrayList(2);
		par.add(subSysId);
		par.add(new Integer(reportId));
		List rs=newDBOpUtil("sysmng").executeQuery(sql,par)[0];
		if(rs.size()==0){			
			return 1;
		}		
		int max=1;
		int n=rs.size();
		for(int i=0;i<n;i++){
			String srRowId=(String)rs.get(i);
			try{
				int id=Integer.parseInt(srRowId.substring(1));
				if(id>=max){
					max=id+1;
				}
			}catch(Exception e){			
			}
		}
		return max;
	}
	
	/**
	 * Builds one of the two fixed leading columns every summary report is created with. With noCol
	 * true it is column "no" at position 1 with COLTYPE 1, a serial-number column. Otherwise it is
	 * column "item" at position 2 with COLTYPE 2, an item-name column. insertBodyCells skips both
	 * COLTYPE values, so these columns never get body cells.
	 */
	private ST_SRCOLUMN defaultSrColumn(String subSysId,int reportId,boolean noCol){
		ST_SRCOLUMN srCol=new ST_SRCOLUMN();
		srCol.SUBSYS=subSysId;
		srCol.REPID=new Integer(reportId);
		if(noCol){
			srCol.SRCOLID="no";
			srCol.SRCOLNO=new Integer(1);
			srCol.COLTYPE=new Integer(1);
			srCol.JTYPE=new Integer(1);
			srCol.COLWIDTH="10mm";
			srCol.DISPNAME="序号";
		}else{
			srCol.SRCOLID="item";
			srCol.SRCOLNO=new Integer(2);
			srCol.COLTYPE=new Integer(2);
			srCol.JTYPE=new Integer(3);
			srCol.COLWIDTH="30mm";
			srCol.DISPNAME="项目";
		}
		srCol.DATAUNIT=new Integer(0);
		srCol.ISADDUP=new Integer(0);
		srCol.ISVMERGE=new Integer(0);
		return srCol;
	}
	
	/**
	 * Works like nextSrRowId but for column ids, with a floor of 3 once any column exists. For the
	 * default columns "no" and "item", the suffixes "o" and "tem" fail to parse, so the result is
	 * 3. Adding C3 and C7 to those gives 8. It returns 1 only when the report has no columns at
	 * all.
	 */
	private int nextSrColId(String subSysId,int reportId) throws CharismaException{
		String sql="SELECT SRCOLID FROM ST_SRCOLUMN WHERE SUBSYS=? AND REPID=?";
		List par=new ArrayList(2);
		par.add(subSysId);
		par.add(new Integer(reportId));
		List rs=newDBOpUtil("sysmng").executeQuery(sql,par)[0];
		if(rs.size()==0){
			return 1;
		}
		int max=3;
		int n=rs.size();
		for(int i=0;i<n;i++){
			String srColId=(String)rs.get(i);
			try{
				int id=Integer.parseInt(srColId.substring(1));
				if(id>=max){
					max=id+1;
				}
			}catch(Exception e){			
			}
		}
		return max;
	}
	
	/**
	 * Inserts one empty body cell for each pairing of a row with a non-fixed column, inside the
	 * caller's transaction. For example, 2 rows and 3 columns, one of them COLTYPE 1, give 4
	 * cells. If either list is empty, nothing is written.
	 */
	private void insertBodyCells(DBMng tranEnv,List srRowList,List srColList) throws CharismaException{
		if(srRowList.size()==0 || srColList.size()==0){
			return;
		}					
		int n1=srColList.size();
		for(int i=0;i<n1;i++){
			ST_SRCOLUMN srCol=(ST_SRCOLUMN)srColList.get(i);
			if(srCol.COLTYPE.intValue()==1 || srCol.COLTYPE.intValue()==2){
				continue;
			}
			int n2=srRowList.size();
			for(int j=0;j<n2;j++){
				ST_SRROW srRow=(ST_SRROW)srRowList.get(j);
				ST_SRBODYCELL bodyCell=new ST_SRBODYCELL();
				bodyCell.SUBSYS=srRow.SUBSYS;
				bodyCell.REPID=srRow.REPID;
				bodyCell.SRROWID=srRow.SRROWID;
				bodyCell.SRCOLID=srCol.SRCOLID;				
				tranEnv.insert(new SQLObj(bodyCell));
			}
		}	
	}
	
	/**
	 * Creates a summary report together with its two default columns and updates the matching
	 * ST_REPORT record. It returns the row count from inserting the summary report.
	 */
	public int insertSummaryRep(ST_SUMMARYREP summaryRep)throws CharismaException{
		List objList=new ArrayList();	
		objList.add(defaultSrColumn(summaryRep.SUBSYS,summaryRep.REPID.intValue(),true));
		objList.add(defaultSrColumn(summaryRep.SUBSYS,summaryRep.REPID.intValue(),false));
		DBMng dbm=new DBMng(super.getAppSession());		
		try{
			dbm.beginTran();
			dbm.connect(tranEnv,"console");
			
			// The permission id must be assigned before the summary report is inserted, so that
			// EDITPID is stored in the same insert. If the base report is not found, the
			// permission description falls back to SUBSYS.REPID.
			if(summaryRep.ISEDIT.intValue()==1 && summaryRep.ISEDITACTRL.intValue()==1){
				ReportResManager repManager=new ReportResManager(super.getAppSession());
				repManager.setTranEnv(dbm);
				ST_REPORT repCfg=repManager.getReport(summaryRep.SUBSYS,summaryRep.REPID);
				Long ln=SeqUtil.getNextValue("console","permissionID",summaryRep.SUBSYS);
				Integer pid=new Integer(ln.intValue());
				summaryRep.EDITPID=pid;
				
				ST_PERMISSION perCfg=new ST_PERMISSION();
				perCfg.SUBSYS=summaryRep.SUBSYS;
				perCfg.PERMISSIONID=pid;
				if(repCfg!=null){
					perCfg.PERMISSIONDESC=repCfg.REPDESC+"结果修改";
				}else{
					perCfg.PERMISSIONDESC=summaryRep.SUBSYS+"."+summaryRep.REPID+"结果修改";
				}
				perCfg.PERMISSIONTYPE=new Integer(11);
				perCfg.REMARK="汇总报表"+summaryRep.SUBSYS+"."+summaryRep.REPID+"结果修改权限";
				PermissionAdmin perAdmin=new PermissionAdmin(super.getAppSession());
				perAdmin.setTranEnv(dbm);
				perAdmin.insertPermission(perCfg);
			}
			
			int ret=dbm.insert(new SQLObj(summaryRep));
			int n=objList.size();
			SQLObj objs[]=new SQLObj[n];
			for(int i=0;i<objs.length;i++){
				objs[i]=new SQLObj((ST_SRCOLUMN)objList.get(i));
			}
			dbm.insert(objs);			
			
			// Sets PERROWS to -1 on the base report and, only when auto-cache is on, also sets
			// ISAUTOCACHE. setDataProps limits the update to exactly these columns.
			ST_REPORT repCond=new ST_REPORT();
			repCond.SUBSYS=summaryRep.SUBSYS;
			repCond.REPID=summaryRep.REPID;
			
			ST_REPORT repData=new ST_REPORT();			
			String props="PERROWS";
			if(summaryRep.ISAUTOCACHE.intValue()==1){					
				repData.ISAUTOCACHE=new Integer(1);
				props+=",ISAUTOCACHE";
			}
			repData.PERROWS=new Integer(-1);
			SQLObj obj=new SQLObj(repData,repCond);
			obj.setDataProps(props);
			obj.addWhereProps(repCond.keyProps());
			dbm.update(obj);
			
			dbm.commitTran();
			return ret;
		}catch(Exception e){
			dbm.rollbackTran();
			if(e instanceof CharismaException){
				throw (CharismaException)e;
			}else{
				throw new CharismaException(1,"",e);
			}
		}finally{
			dbm.disConnect();
		}
	}

	/**
	 * Updates the chosen properties of a summary report. It then re-reads the record inside the
	 * same transaction, so the check below sees the new flags. The lookup takes SUBSYS and REPID
	 * from dataObj, so dataObj must carry them.
	 */
	public int updateSummaryRep(ST_SUMMARYREP condObj,ST_SUMMARYREP dataObj,String props)throws CharismaException{		
		DBMng dbm=new DBMng(super.getAppSession());		
		try{
			dbm.beginTran();
			dbm.connect(tranEnv,"sysmng");
			SQLObj obj=new SQLObj(condObj,dataObj);
			obj.setDataProps(props);
			obj.addWhereProps(condObj.keyProps());
			int ret=dbm.update(obj);
			
			SummaryRepResManager repManager=new SummaryRepResManager(super.getAppSession());
			repManager.setTranEnv(dbm);
			ST_SUMMARYREP repCfg=repManager.getSummaryRep(dataObj.SUBSYS,dataObj.REPID);
			//如果汇总报表支持结果修改控制，并且尚不存在权限，则生成权限
			if(repCfg!=null && repCfg.ISEDIT.intValue()==1 && repCfg.ISEDITACTRL.intValue()==1 && repCfg.EDITPID==null){
				ReportResManager repManager1=new ReportResManager(super.getAppSession());
				repManager1.setTranEnv(dbm);
				ST_REPORT repCfg1=repManager1.getReport(dataObj.SUBSYS,dataObj.REPID);
				Long ln=SeqUtil.getNextValue("console","permissionID",dataObj.SUBSYS);
				Integer pid=new Integer(ln.intValue());
				repCfg.EDITPID=pid;
				
				SQLObj obj1=new SQLObj(repCfg,dataObj);
				obj1.setDataProps("EDITPID");
				obj1.addWhereProps(condObj.keyProps());
				dbm.update(obj1);
				
				ST_PERMISSION perCfg=new ST_PERMISSION();
				perCfg.SUBSYS=repCfg.SUBSYS;
				perCfg.PERMISSIONID=pid;
				if(repCfg1!=null){
					perCfg.PERMISSIONDESC=repCfg1.REPDESC+"结果修改";
				}else{
					perCfg.PERMISSIONDESC=repCfg.SUBSYS+"."+repCfg.REPID+"结果修改";
				}
				perCfg.PERMISSIONTYPE=new Integer(11);
				perCfg.REMARK="汇总报表"+repCfg.SUBSYS+"."+repCfg.REPID+"结果修改权限";
				PermissionAdmin perAdmin=new PermissionAdmin(super.getAppSession());
				perAdmin.setTranEnv(dbm);
				perAdmin.insertPermission(perCfg);
			}
			
			dbm.commitTran();
			return ret;
		}catch(Exception e){
			dbm.rollbackTran();
			if(e instanceof CharismaException){
				throw (CharismaException)e;
			}else{
				throw new CharismaException(1,"",e);
			}
		}finally{
			dbm.disConnect();
		}
	}

	/**
	 * Runs without its own transaction and uses the caller's tranEnv for both the lookup and the
	 * permission update. Nothing happens when the report has no EDITPID.
	 */
	public void onRepDescChange(String subSys,int reportId,String repDesc)throws CharismaException{
		//如果汇总报表支持结果修改控制，则修改结果修改控制权限的名称
		SummaryRepResManager repManager=new SummaryRepResManager(super.getAppSession());
		repManager.setTranEnv(tranEnv);
		ST_SUMMARYREP repCfg=repManager.getSummaryRep(subSys,reportId);
		if(repCfg!=null && repCfg.EDITPID!=null){
			PermissionAdmin perAdmin=new PermissionAdmin(super.getAppSession());
			perAdmin.setTranEnv(tranEnv);
			perAdmin.updatePermissionDesc(subSys,repCfg.EDITPID,repDesc);
		}
	}
	
	/**
	 * Deletes all stored parts of a summary report. Child tables go first, then the summary report
	 * record, then its edit permission. The return value is the number of summary report records
	 * deleted, which is 0 when none was found.
	 */
	public int deleteSummaryRep(String subSys,int reportId)throws CharismaException{
		DBMng dbm=new DBMng(super.getAppSession());		
		try{
			dbm.beginTran();
			dbm.connect(tranEnv,"sysmng");
			int ret=0;		
			
			ReportCacheManager meta=new ReportCacheManager(super.getAppSession());
			meta.setTranEnv(dbm);
			meta.deleteCache(subSys,reportId);
				
			ST_SRGRIDHDCOL gridHdCol=new ST_SRGRIDHDCOL();
			gridHdCol.SUBSYS=subSys;
			gridHdCol.REPID=new Integer(reportId);
			SQLObj obj=new SQLObj(gridHdCol);
			obj.addWhereProps("SUBSYS,REPID");
			dbm.delete(obj);
					
			ST_SRGRIDHD gridHd=new ST_SRGRIDHD();
			gridHd.SUBSYS=subSys;
			gridHd.REPID=new Integer(reportId);
			obj=new SQLObj(gridHd);
			obj.addWhereProps("SUBSYS,REPID");
			dbm.delete(obj);
			
			ST_SRHDFT hdFts=new ST_SRHDFT();
			hdFts.SUBSYS=subSys;
			hdFts.REPID=new Integer(reportId);
			obj=new SQLObj(hdFts);
			obj.addWhereProps("SUBSYS,REPID");		
			dbm.delete(obj);
			
			ST_SRCACHE cache=new ST_SRCACHE();
			cache.SUBSYS=subSys;
			cache.REPID=new Integer(reportId);
			obj=new SQLObj(cache);
			obj.addWhereProps("SUBSYS,REPID");
			dbm.delete(obj);
			
			ST_SRBODYCELL bodyCell=new ST_SRBODYCELL();
			bodyCell.SUBSYS=subSys;
			bodyCell.REPID=new Integer(reportId);
			obj=new SQLObj(bodyCell);
			obj.addWhereProps("SUBSYS,REPID");
			dbm.delete(obj);
			
			ST_SRROW srRow=new ST_SRROW();
			srRow.SUBSYS=subSys;
			srRow.REPID=new Integer(reportId);
			obj=new SQLObj(srRow);
			obj.addWhereProps("SUBSYS,REPID");
			dbm.delete(obj);			
			
			ST_SRCOLUMN srCol=new ST_SRCOLUMN();
			srCol.SUBSYS=subSys;
			srCol.REPID=new Integer(reportId);
			obj=new SQLObj(srCol);
			obj.addWhereProps("SUBSYS,REPID");
			dbm.delete(obj);		
			
			// The record is read after its children are deleted because its EDITPID is needed to
			// remove the permission afterwards.
			SummaryRepResManager repManager=new SummaryRepResManager(super.getAppSession());
			ST_SUMMARYREP repCfg=repManager.getSummaryRep(subSys,reportId);
			if(repCfg!=null){
				obj=new SQLObj(repCfg);
				obj.addWhereProps(repCfg.keyProps());
				ret=dbm.delete(obj);				
				
				if(repCfg.EDITPID!=null){
					PermissionAdmin perAdmin=new PermissionAdmin(super.getAppSession());
					perAdmin.setTranEnv(dbm);
					perAdmin.deletePermission(subSys,repCfg.EDITPID);
				}
			}
			
			dbm.commitTran();
			return ret;
		}catch(Exception e){
			dbm.rollbackTran();
			if(e instanceof CharismaException){
				throw (CharismaException)e;
			}else{
				throw new CharismaException(1,"",e);
			}
		}finally{
			dbm.disConnect();
		}
	}
	
	/**
	 * Inserts rows as one consecutive block and assigns their SRROWNO and SRROWID directly on the
	 * objects passed in. The first row's SRROWNO sets the block's start position. If it is null,
	 * the block goes after the current maximum, or at 1 when the report has no rows.
	 */
	public int insertSrRows(List rows)throws CharismaException{
		if(rows.size()==0){
			return 0;
		}
		int startNo=1;
		ST_SRROW row0=(ST_SRROW)rows.get(0);
		if(row0.SRROWNO!=null){
			startNo=row0.SRROWNO.intValue();
		}else{
			DBOpUtil dbOp=newDBOpUtil("sysmng");
			Object obj=dbOp.getMaxValue(row0,"SUBSYS,REPID","SRROWNO");
			if(obj!=null){
				startNo=((Number)obj).intValue()+1;
			}
		}
		int nextId=nextSrRowId(row0.SUBSYS,row0.REPID.intValue());
		SQLObj[] objs=new SQLObj[rows.size()];
		int n=rows.size();
		ST_SRROW row=row0;
		for(int i=0;i<n;i++){
			row=(ST_SRROW)rows.get(i);
			row.SRROWNO=new Integer(startNo+i);
			// An empty id is replaced with a generated one such as R5. Any other id must pass
			// validID. A bad id throws before the transaction starts, so nothing is written,
			// though earlier rows in the list may already carry new numbers and ids.
			if(row.SRROWID!=null && row.SRROWID.length()==0){
				row.SRROWID=new StringBuffer("R").append(String.valueOf(nextId++)).toString();
			}else if(!SysAppUtil.validID(row.SRROWID,true)){
				throw new CharismaException(1,
											new StringBuffer("汇总报表行标识")
													.append(row.SRROWID)
													.append("格式错，只能含英文、数字及_!")
													.toString());
			}	
			objs[i]=new SQLObj(row);
		}
		// Moves existing rows at or after startNo down by the block size, to make room. For
		// example, with rows 1 to 5 and two rows inserted at 3, old rows 3, 4 and 5 become 5, 6
		// and 7, and the new rows take 3 and 4. The parameters come from the last row, so every
		// row in the list must belong to the same report.
		String sql=new StringBuffer("UPDATE ST_SRROW SET SRROWNO=SRROWNO+").append(rows.size())
			.append(" WHERE SUBSYS=? AND REPID=? AND SRROWNO>=").append(startNo).toString();
		List par=new ArrayList(2);
		par.add(row.SUBSYS);
		par.add(row.REPID);
		DBMng dbm=new DBMng(getAppSession());
		try{
			dbm.beginTran();
			dbm.connect(tranEnv,"sysmng");
			dbm.executeUpdate(sql,par);
			int ret=dbm.insert(objs);
			SummaryRepResManager repManager=new SummaryRepResManager(super.getAppSession());
			repManager.setTranEnv(dbm);
			// New rows get body cells for every existing column, which is read inside this
			// transaction.
			List srColList=repManager.getSrColList(row.SUBSYS,row.REPID.intValue());
			insertBodyCells(dbm,rows,srColList);
			dbm.commitTran();
			return ret;
		}catch(Exception e){
			dbm.rollbackTran();
			if(e instanceof CharismaException){
				throw (CharismaException)e;
			}else{
				throw new CharismaException(1,"",e);
			}
		}finally{
			dbm.disConnect();
		}
	}
	
	/**
	 * Deletes the row's body cells before the row itself and returns how many row records were
	 * deleted.
	 */
	public int deleteSrRow(String subSys,int reportId,String srRowId)throws CharismaException{
		ST_SRROW row=new ST_SRROW();
		row.SUBSYS=subSys;
		row.REPID=new Integer(reportId);
		row.SRROWID=srRowId;
		DBMng dbm=new DBMng(getAppSession());
		try{
			dbm.beginTran();
			dbm.connect(tranEnv,"sysmng");
			ST_SRBODYCELL cell=new ST_SRBODYCELL();
			cell.SUBSYS=subSys;
			cell.REPID=new Integer(reportId);
			cell.SRROWID=srRowId;		
			SQLObj obj=new SQLObj(cell);
			obj.addWhereProps("SUBSYS,REPID,SRROWID");
			dbm.delete(obj);
			obj=new SQLObj(row);
			obj.addWhereProps(row.keyProps());
			int ret=dbm.delete(obj);
			dbm.commitTran();
			return ret;
		}catch(Exception e){
			dbm.rollbackTran();
			if(e instanceof CharismaException){
				throw (CharismaException)e;
			}else{
				throw new CharismaException(1,"",e);
			}
		}finally{
			dbm.disConnect();
		}	
	}
	
	/**
	 * Inserts columns as one consecutive block, using the same numbering and id scheme as
	 * insertSrRows but with prefix C. The default start is 3, after the two fixed columns at 1 and
	 * 2.
	 */
	public int insertSrColumns(List columns)throws CharismaException{
		if(columns.size()==0){
			return 0;
		}
		int startNo=3;
		ST_SRCOLUMN row0=(ST_SRCOLUMN)columns.get(0);
		if(row0.SRCOLNO!=null){
			startNo=row0.SRCOLNO.intValue();
		}else{
			DBOpUtil dbOp=newDBOpUtil("sysmng");
			Object obj=dbOp.getMaxValue(row0,"SUBSYS,REPID","SRCOLNO");
			if(obj!=null){
				startNo=((Number)obj).intValue()+1;
			}
		}
		int nextId=nextSrColId(row0.SUBSYS,row0.REPID.intValue());
		SQLObj[] objs=new SQLObj[columns.size()];
		int n=columns.size();
		ST_SRCOLUMN col=row0;
		for(int i=0;i<n;i++){
			col=(ST_SRCOLUMN)columns.get(i);
			col.SRCOLNO=new Integer(startNo+i);
			if(col.SRCOLID!=null && col.SRCOLID.length()==0){
				col.SRCOLID=new StringBuffer("C").append(String.valueOf(nextId++)).toString();
			}else if(!SysAppUtil.validID(col.SRCOLID,true)){
				throw new CharismaException(1,
											new StringBuffer("汇总报表列标识")
													.append(col.SRCOLID)
													.append("格式错，只能含英文、数字及_!")
													.toString());
			}	
			// A missing JTYPE is filled from COLTYPE. COLTYPE 4 gives 5, and any other value gives
			// 3. COLTYPE must not be null.
			if(col.JTYPE==null){
				if(col.COLTYPE.intValue()==4){
					col.JTYPE=new Integer(5);
				}else{
					col.JTYPE=new Integer(3);
				}
			}
			objs[i]=new SQLObj(col);
		}
		String sql=new StringBuffer("UPDATE ST_SRCOLUMN SET SRCOLNO=SRCOLNO+").append(columns.size())
			.append(" WHERE SUBSYS=? AND REPID=? AND SRCOLNO>=").append(startNo).toString();
		List par=new ArrayList(2);
		par.add(col.SUBSYS);
		par.add(col.REPID);
		DBMng dbm=new DBMng(getAppSession());
		try{
			dbm.beginTran();
			dbm.connect(tranEnv,"sysmng");
			dbm.executeUpdate(sql,par);
			int ret=dbm.insert(objs);
			SummaryRepResManager repManager=new SummaryRepResManager(super.getAppSession());
			repManager.setTranEnv(dbm);
			// Reads every row of the report and adds body cells only for the new columns.
			List srRowList=repManager.getSrRowList(col.SUBSYS,col.REPID.intValue());
			insertBodyCells(dbm,srRowList,columns);
			dbm.commitTran();
			return ret;
		}catch(Exception e){
			dbm.rollbackTran();
			if(e instanceof CharismaException){
				throw (CharismaException)e;
			}else{
				throw new CharismaException(1,"",e);
			}
		}finally{
			dbm.disConnect();
		}
	}
	
	/**
	 * Removes the column's body cells and grid header cells before the column, so nothing is left
	 * referring to its SRCOLID.
	 */
	public int deleteSrColumn(String subSys,int reportId,String srColId)throws CharismaException{
		ST_SRCOLUMN col=new ST_SRCOLUMN();
		col.SUBSYS=subSys;
		col.REPID=new Integer(reportId);
		col.SRCOLID=srColId;
		DBMng dbm=new DBMng(getAppSession());
		try{
			dbm.beginTran();
			dbm.connect(tranEnv,"sysmng");
			
			ST_SRBODYCELL bodyCell=new ST_SRBODYCELL();
			bodyCell.SUBSYS=subSys;
			bodyCell.REPID=new Integer(reportId);
			bodyCell.SRCOLID=srColId;
			SQLObj obj=new SQLObj(bodyCell);
			obj.addWhereProps("SUBSYS,REPID,SRCOLID");
			dbm.delete(obj);
			
			ST_SRGRIDHDCOL gridHdCol=new ST_SRGRIDHDCOL();
			gridHdCol.SUBSYS=subSys;
			gridHdCol.REPID=new Integer(reportId);
			gridHdCol.SRCOLID=srColId;
			obj=new SQLObj(gridHdCol);
			obj.addWhereProps("SUBSYS,REPID,SRCOLID");
			dbm.delete(obj);
			
			obj=new SQLObj(col);
			obj.addWhereProps(col.keyProps());
			
			int ret=dbm.delete(obj);
			dbm.commitTran();
			return ret;
		}catch(Exception e){
			dbm.rollbackTran();
			if(e instanceof CharismaException){
				throw (CharismaException)e;
			}else{
				throw new CharismaException(1,"",e);
			}
		}finally{
			dbm.disConnect();
		}	
	}
	
	/**
	 * Adds a grid header row and one header cell per current column. Each cell's text starts as
	 * the column's display name, with horizontal merge on and vertical merge off. The column list
	 * is read before the transaction opens.
	 */
	public int insertSrGridHd(ST_SRGRIDHD row)throws CharismaException{
		SummaryRepResManager repManager=new SummaryRepResManager(super.getAppSession());
		List srColList=repManager.getSrColList(row.SUBSYS,row.REPID.intValue());
		SQLObj[] objs=new SQLObj[srColList.size()];
		
		DBMng dbm=new DBMng(super.getAppSession());		
		try{
			dbm.beginTran();
			dbm.connect(tranEnv,"sysmng");
								
			// When no HDROWID is given, it becomes the report's current maximum plus one, or 1 if
			// the report has no header rows.
			if(row.HDROWID==null){
				SQLObj maxCond=new SQLObj(row);
				maxCond.addWhereProps("SUBSYS,REPID");
				Object maxObj=dbm.getMaxValue(maxCond,"HDROWID");
				if(maxObj==null){
					row.HDROWID=new Integer(1);
				}else{
					row.HDROWID=new Integer(((Number)maxObj).intValue()+1);
				}
			}

			int n=srColList.size();
			for(int i=0;i<n;i++){
				ST_SRCOLUMN col=(ST_SRCOLUMN)srColList.get(i);
				ST_SRGRIDHDCOL gridHdCol=new ST_SRGRIDHDCOL();
				gridHdCol.SUBSYS=row.SUBSYS;
				gridHdCol.REPID=row.REPID;
				gridHdCol.HDROWID=row.HDROWID;
				gridHdCol.SRCOLID=col.SRCOLID;
				gridHdCol.HDEXP=col.DISPNAME;
				gridHdCol.ISHMERGE=new Integer(1);
				gridHdCol.ISVMERGE=new Integer(0);
				objs[i]=new SQLObj(gridHdCol);
			}
			
			int ret=dbm.insert(new SQLObj(row));
			dbm.insert(objs);
			dbm.commitTran();
			return ret;
		}catch(Exception e){
			dbm.rollbackTran();
			if(e instanceof CharismaException){
				throw (CharismaException)e;
			}else{
				throw new CharismaException(1,"",e);
			}
		}finally{
			dbm.disConnect();
		}
	}
	
	/**
	 * Deletes the header row's cells first, then the row, and returns the number of header rows
	 * removed.
	 */
	public int deleteSrGridHd(String subSys,int reportId,int hdRowId)throws CharismaException{
		ST_SRGRIDHD row=new ST_SRGRIDHD();
		row.SUBSYS=subSys;
		row.REPID=new Integer(reportId);
		row.HDROWID=new Integer(hdRowId);
		
		ST_SRGRIDHDCOL gridHdCol=new ST_SRGRIDHDCOL();
		gridHdCol.SUBSYS=subSys;
		gridHdCol.REPID=new Integer(reportId);
		gridHdCol.HDROWID=new Integer(hdRowId);
		
		DBMng dbm=new DBMng(super.getAppSession());		
		try{
			dbm.beginTran();
			dbm.connect(tranEnv,"sysmng");
			SQLObj obj=new SQLObj(gridHdCol);
			obj.addWhereProps("SUBSYS,REPID,HDROWID");
			dbm.delete(obj);
			
			obj=new SQLObj(row);
			obj.addWhereProps(row.keyProps());
			int ret=dbm.delete(obj);
			
			dbm.commitTran();
			return ret;
		}catch(Exception e){
			dbm.rollbackTran();
			if(e instanceof CharismaException){
				throw (CharismaException)e;
			}else{
				throw new CharismaException(1,"",e);
			}
		}finally{
			dbm.disConnect();
		}
	}
	
	/**
	 * Inserts header and footer items in one batch through DBOpUtil, with no explicit transaction
	 * here. Each item gets a DISPNO continuing its own type's sequence. The maximums are read for
	 * the report of the first item only.
	 */
	public int insertSrHdFts(List fts)throws CharismaException{
		if(fts==null||fts.size()==0){
			return 0;
		}
		DBOpUtil dbOp=newDBOpUtil("sysmng");
		int toplNo=1;
		int midLNo=1;
		int rightNo=1;
		ST_SRHDFT ft=(ST_SRHDFT)fts.get(0);
		// The condition object is reused for types 1, 2 and 3 by changing HDFTTYPE before each
		// maximum lookup.
		ST_SRHDFT cond=new ST_SRHDFT();
		cond.SUBSYS=ft.SUBSYS;
		cond.REPID=ft.REPID;
		cond.HDFTTYPE=new Integer(1);
		Object obj1=dbOp.getMaxValue(cond,"DISPNO");
		if(obj1!=null){
			toplNo=((Number)obj1).intValue()+1;
		}
		cond.HDFTTYPE=new Integer(2);
		obj1=dbOp.getMaxValue(cond,"DISPNO");
		if(obj1!=null){
			midLNo=((Number)obj1).intValue()+1;
		}
		cond.HDFTTYPE=new Integer(3);
		obj1=dbOp.getMaxValue(cond,"DISPNO");
		if(obj1!=null){
			rightNo=((Number)obj1).intValue()+1;
		}
		int n=fts.size();
		for(int i=0;i<n;i++){
			ft=(ST_SRHDFT)fts.get(i);
			// For example, if type 1 has maximum 2 and type 3 has no items, two type 1 items get 3
			// and 4, and one type 3 item gets 1. Items of any other type keep the DISPNO they were
			// given.
			switch(ft.HDFTTYPE.intValue()){
				case 1:
					ft.DISPNO=new Integer(toplNo++);
					break;
				case 2:
					ft.DISPNO=new Integer(midLNo++);
					break;
				case 3:
					ft.DISPNO=new Integer(rightNo++);
					break;			
			}
		}
		return dbOp.insertBatch(fts);
	}
}
