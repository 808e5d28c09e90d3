/*
 * Maintains the stored definition of a cross report: its fields, row groups and group details,
 * group totals, overall totals, column groups and column-total headings, and can remove a whole
 * report. Each public operation creates a DBMng from the session, begins a transaction, connects
 * to "sysmng" with the inherited tranEnv, and commits on success. On any exception it rolls back
 * and rethrows, wrapping non-CharismaException errors with code 1, and it always disconnects in
 * finally. Adding a field, a group total or a total also builds and inserts dependent sum-field
 * rows, read through CrossRepResManager, ReportResManager and CrossRepHelper on this.tranEnv.
 * Deletes remove dependent rows before the row they hang on.
 */
package charisma;

import charisma.report.model.CrossRepResManager;
import charisma.report.model.ReportResManager;
import charisma.report.tblbean.ST_REPORT;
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
import charisma.sys.common.StringHelper;
import charisma.sys.db.DBMng;
import charisma.sys.db.SQLObj;
import charisma.sys.db.TableBean;
import charisma.sys.exception.CharismaException;

import java.util.ArrayList;
import java.util.List;

public class CrossRepMaintain extends BusiBase
{
	public CrossRepMaintain()
	{
	}

	/**
	 * The session passed here is what getAppSession returns to every DBMng and resource manager
	 * created below.
	 */
	public CrossRepMaintain(AppSession appSession)
	{
		super(appSession);
	}
	/**
	 * Inserts one cross-report field and returns the insert count for that row. Within the same
	 * transaction it then adds one ST_CRSUMFIELD row per existing total and one ST_CRGRPSUMFIELD
	 * row per existing group total, so every total already defined gets an expression for the new
	 * field.
	 */
	public int addCrField(ST_CRFIELD crField) throws CharismaException {
		DBMng dbMng = new DBMng(super.getAppSession());		
		try {
			int result = 0;
			dbMng.beginTran();
			
			dbMng.connect(tranEnv,"sysmng");
			
			SQLObj sqlObj = new SQLObj(crField);
			
			result = dbMng.insert(sqlObj);

			// 向ST_CRSUMFIELD和ST_CRGRPSUMFIELD中插入record
			List sumFieldsList = buildCrSumFieldsForField(crField);
			SQLObj[] sqlObjs = new SQLObj[sumFieldsList.size()];
			for(int i=0;i<sqlObjs.length;i++)
			{
				sqlObjs[i] = new SQLObj((TableBean)sumFieldsList.get(i));
			}
			dbMng.insert(sqlObjs);

			List grpSumFieldsList = buildCrGrpSumFieldsForField(crField);
			sqlObjs = new SQLObj[grpSumFieldsList.size()];
			for(int i=0;i<sqlObjs.length;i++)
			{
				sqlObjs[i] = new SQLObj((TableBean)grpSumFieldsList.get(i));
			}
			dbMng.insert(sqlObjs);
			
			dbMng.commitTran();
			
			return result;			
		}
		catch(Exception e) {			
			dbMng.rollbackTran();
				
			if (e instanceof CharismaException) {
				throw (CharismaException)e;
			}
			else {
				throw new CharismaException(1,"",e);
			}
		}
		finally {
			dbMng.disConnect();
		}		
		
	}

	/**
	 * Inserts a row group and gives it a default group-total row in the same transaction,
	 * returning only the group's insert count.
	 */
	public int addCrGrp(ST_CRGRP crGrp) throws CharismaException {
		DBMng dbMng = new DBMng(super.getAppSession());
		
		try {
			int result = 0;
			dbMng.beginTran();
			
			dbMng.connect(tranEnv,"sysmng");
			
			SQLObj sqlObj = new SQLObj(crGrp);
			
			result = dbMng.insert(sqlObj);
			
			// The default total carries the group's key, SUMID "sum" and DISPNO 1. Because DISPNO
			// is set, insertCrGrpSum skips its max-plus-one numbering.
			ST_CRGRPSUM st_CrGrpSum = new ST_CRGRPSUM();
			st_CrGrpSum.SUBSYS = crGrp.SUBSYS;
			st_CrGrpSum.REPID = crGrp.REPID;
			st_CrGrpSum.GRPLEVEL = crGrp.GRPLEVEL;
			st_CrGrpSum.SUMID = "sum";                 //缺省分组合计行ID
			st_CrGrpSum.DISPNO = new Integer(1);       //显示序号=1
			st_CrGrpSum.ISONEIGN = new Integer(0);
			st_CrGrpSum.DISPPOS = new Integer(2);

			// setTranEnv(dbMng) runs before insertCrGrpSum, which passes tranEnv to connect and to
			// the resource managers it reads through.
			setTranEnv(dbMng);
			// The group's own GRPCRFIELDS is passed on, so insertCrGrpSum does not look the group
			// up again.
			insertCrGrpSum(st_CrGrpSum,crGrp.GRPCRFIELDS);
			
			dbMng.commitTran();
			
			return result;
		}
		catch(Exception e) {			
			dbMng.rollbackTran();
			
			if (e instanceof CharismaException) {
				throw (CharismaException)e;
			}
			else {
				throw new CharismaException(1,"",e);
			}
		}
		finally {
			dbMng.disConnect();
		}
	}
	/**
	 * Inserts a group-detail row in two steps. The DTCONT column is hidden from the plain insert,
	 * then written separately with updateClob.
	 */
	public int addCrGrpDt(ST_CRGRPDT crGrpDt) throws CharismaException {
		DBMng dbMng = new DBMng(super.getAppSession());

		SQLObj sqlObj = new SQLObj(crGrpDt);
		sqlObj.hideDataProps("DTCONT");
		
		try {
			dbMng.beginTran();
			
			dbMng.connect(tranEnv,"sysmng");
			
			int result = dbMng.insert(sqlObj);
			
			// The CLOB is written only when the insert reported a row and DTCONT has non-blank
			// text. For example, DTCONT of "   " trims to length 0 and is never written.
			if (result>0) {
				if (crGrpDt.DTCONT!=null && crGrpDt.DTCONT.trim().length()>0) {
					// The where clause is added only now, so the plain insert above is built
					// without it; updateClob then targets the new row by its key columns.
					sqlObj.addWhereProps(crGrpDt.keyProps());

					dbMng.updateClob(sqlObj,"DTCONT",crGrpDt.DTCONT);
				}
			}
			
			dbMng.commitTran();
			
			return result;
		}
		catch(Exception e) {			
			dbMng.rollbackTran();
			
			if (e instanceof CharismaException) {
				throw (CharismaException)e;
			}
			else {
				throw new CharismaException(1,"",e);
			}
		}
		finally {
			dbMng.disConnect();
		}
	}
	/**
	 * Updates the changed columns named in dataProps, matching the row by the new bean's key
	 * columns. DTCONT is always excluded from the plain update.
	 */
	public int updateCrGrpDt(ST_CRGRPDT newCrGrpDt,ST_CRGRPDT oldCrGrpDt,String dataProps) throws CharismaException {
		DBMng dbMng = new DBMng(super.getAppSession());		
		
		SQLObj sqlObj = new SQLObj(newCrGrpDt,oldCrGrpDt);
		sqlObj.setDataProps(dataProps);
		sqlObj.hideDataProps("DTCONT");
		sqlObj.addWhereProps(newCrGrpDt.keyProps());		
		
		try {
			dbMng.beginTran();
			
			dbMng.connect(tranEnv,"sysmng");
			
			int result = dbMng.update(sqlObj);
			
			// This is a substring test, so DTCONT is written whenever "DTCONT" appears anywhere in
			// dataProps. When it does, the returned count is updateClob's count rather than the
			// plain update's.
			if (dataProps.indexOf("DTCONT")>-1) {
				result = dbMng.updateClob(sqlObj,"DTCONT",newCrGrpDt.DTCONT);
			}
			
			dbMng.commitTran();
			
			return result;
		}
		catch(Exception e) {			
			dbMng.rollbackTran();
			
			if (e instanceof CharismaException) {
				throw (CharismaException)e;
			}
			else {
				throw new CharismaException(1,"",e);
			}
		}
		finally {
			dbMng.disConnect();
		}
	}

	/**
	 * Adding a group total on its own passes null, so the group's field list is read from
	 * ST_CRGRP.
	 */
	public int addCrGrpSum(ST_CRGRPSUM crGrpSum) throws CharismaException {
		return insertCrGrpSum(crGrpSum,null);
	}

	/**
	 * Inserts a group total and one ST_CRGRPSUMFIELD row for each entry built from the report's
	 * fields. It returns the group total's insert count.
	 */
	private int insertCrGrpSum(ST_CRGRPSUM crGrpSum,String grpCrFields) throws CharismaException {
		DBMng dbMng = new DBMng(super.getAppSession());
		
		try {
			int result = 0;
			dbMng.beginTran();
			
			dbMng.connect(tranEnv,"sysmng");

			// When no ST_CRGRP row matches, grpCrFields stays null and is passed on that way to
			// CrossRepHelper.buildGroupSumFields.
			if (grpCrFields==null) {
				//从ST_CRGRP中取出分组哪几列
				CrossRepResManager crossRepResMng = new CrossRepResManager(super.getAppSession());
				crossRepResMng.setTranEnv(dbMng);
				ST_CRGRP crGrp = crossRepResMng.getCrGrp(crGrpSum.SUBSYS,crGrpSum.REPID,crGrpSum.GRPLEVEL);
				if (crGrp!=null)
				  grpCrFields = crGrp.GRPCRFIELDS;
			}
			
			// A missing DISPNO becomes one more than the highest DISPNO among totals with the same
			// SUBSYS, REPID and GRPLEVEL. For example, a maximum of 3 gives 4. With no such rows
			// getMaxValue returns null and the number is 1.
			if (crGrpSum.DISPNO==null)
			{
				ST_CRGRPSUM crGrpSum1 = new ST_CRGRPSUM();
				crGrpSum1.SUBSYS = crGrpSum.SUBSYS;
				crGrpSum1.REPID = crGrpSum.REPID;
				crGrpSum1.GRPLEVEL = crGrpSum.GRPLEVEL;
				SQLObj sqlObj1 = new SQLObj(crGrpSum1);
				
				String[] keyProps = {"SUBSYS","REPID","GRPLEVEL"};
				sqlObj1.addWhereProps(String.join(",", keyProps));
				
				Object maxObj = dbMng.getMaxValue(sqlObj1,"DISPNO");
				
				String strNo = null;
				int intDispNo = 1;
				if (maxObj!=null) {
					strNo = String.valueOf(maxObj);
					// The maximum is converted through its string form, so whatever type
					// getMaxValue returns must print as a plain integer.
					intDispNo = Integer.valueOf(strNo).intValue() + 1;
				}					
				
				crGrpSum.DISPNO = new Integer(intDispNo);
			}
			
			SQLObj sqlObj = new SQLObj(crGrpSum);
			
			result = dbMng.insert(sqlObj);

			// The field list is built after the insert, from fields read through this.tranEnv, and
			// inserted as one batch.
			List listCrGrpSumFields = buildCrGrpSumFieldList(crGrpSum,grpCrFields);

			SQLObj[] sqlObjs = new SQLObj[listCrGrpSumFields.size()];
			for(int i=0;i<sqlObjs.length;i++)
			{
				sqlObjs[i] = new SQLObj((TableBean)listCrGrpSumFields.get(i));
			}
			
			dbMng.insert(sqlObjs);

			
			dbMng.commitTran();
			
			return result;
		}
		catch(Exception e) {			
			dbMng.rollbackTran();
			
			if (e instanceof CharismaException) {
				throw (CharismaException)e;
			}
			else {
				throw new CharismaException(1,"",e);
			}
		}
		finally {
			dbMng.disConnect();
		}
		
	}

	/**
	 * Inserts an overall total and its ST_CRSUMFIELD rows, returning the total's insert count.
	 */
	public int addCrSum(ST_CRSUM crSum) throws CharismaException {
		DBMng dbMng = new DBMng(super.getAppSession());		
		try {
			int result = 0;
			dbMng.beginTran();
			
			dbMng.connect(tranEnv,"sysmng");

			// Same numbering rule as for group totals, scoped by SUBSYS and REPID only. With
			// totals numbered 1 and 2 the new one gets 3; with none it gets 1.
			if (crSum.DISPNO==null) {
			  ST_CRSUM crsum1 = new ST_CRSUM();
			  crsum1.SUBSYS = crSum.SUBSYS;
			  crsum1.REPID = crSum.REPID;
			  SQLObj sqlObj1 = new SQLObj(crsum1);
			
			  String[] keyProps = {"SUBSYS","REPID"};
			  sqlObj1.addWhereProps(String.join(",", keyProps));
			
			  Object maxObj = dbMng.getMaxValue(sqlObj1,"DISPNO");
			
			  String strNo = null;
			  int intDispNo = 1;
			  if (maxObj!=null) {
				  strNo = String.valueOf(maxObj);
				  intDispNo = Integer.valueOf(strNo).intValue() + 1;
			  }			
			
			  crSum.DISPNO = new Integer(intDispNo);
			}
			
			SQLObj sqlObj = new SQLObj(crSum);
			
			result = dbMng.insert(sqlObj);

			// CrossRepHelper.buildSumFields decides which sum-field rows exist. Their insert count
			// is not added to the result.
			List listCrSumFields = buildCrSumFieldList(crSum);

			SQLObj[] sqlObjs = new SQLObj[listCrSumFields.size()];
			int nRows = listCrSumFields.size();
			for(int i=0;i<nRows;i++) {
				sqlObjs[i] = new SQLObj((TableBean)listCrSumFields.get(i));
			}
			
			dbMng.insert(sqlObjs);

			
			dbMng.commitTran();
			
			return result;
		}
		catch(Exception e) {			
			dbMng.rollbackTran();
			
			if (e instanceof CharismaException) {
				throw (CharismaException)e;
			}
			else {
				throw new CharismaException(1,"",e);
			}
		}
		finally {
			dbMng.disConnect();
		}
	}


	/**
	 * Removes every cross-report table row for the report, children before parents, then changes
	 * the report's display type. The returned value is the count from the last delete, the
	 * ST_CROSSREP row, not a total of all deletes.
	 */
	public int deleteReport(String subSys,int repID) throws CharismaException
	{
		// Only subSys is checked. repID is an int, so it can never be null.
		if (subSys==null) {
			throw new CharismaException(5," 参数subSys不必非空!");
		}		
		
		DBMng dbMng = new DBMng(super.getAppSession());
		
		String[] keyProps = {"SUBSYS","REPID"};
		String strKeyProps = String.join(",", keyProps);
		
		try {
			dbMng.beginTran();
			
			dbMng.connect(tranEnv,"sysmng");

			int rrc = 0;
			//删除crGrpSumField
			ST_CRGRPSUMFIELD tbCrGrpSumfield = new ST_CRGRPSUMFIELD();
			tbCrGrpSumfield.SUBSYS = subSys;
			tbCrGrpSumfield.REPID = new Integer(repID);
			SQLObj sqlObj = new SQLObj(tbCrGrpSumfield);
			sqlObj.addWhereProps(strKeyProps);
			
			rrc = dbMng.delete(sqlObj);
			
			//删除crgrpsum
			ST_CRGRPSUM tbCrGrpSum = new ST_CRGRPSUM();
			tbCrGrpSum.SUBSYS = subSys;
			tbCrGrpSum.REPID = new Integer(repID);
			sqlObj = new SQLObj(tbCrGrpSum);
			sqlObj.addWhereProps(strKeyProps);
			
			rrc = dbMng.delete(sqlObj);
			
			//删除crGrpDt
			ST_CRGRPDT tbCrGrpDt = new ST_CRGRPDT();
			tbCrGrpDt.SUBSYS = subSys;
			tbCrGrpDt.REPID = new Integer(repID);
			sqlObj = new SQLObj(tbCrGrpDt);
			
			rrc = dbMng.delete(sqlObj);			
			
			//删除crGrp
			ST_CRGRP tbCrGrp = new ST_CRGRP();
			tbCrGrp.SUBSYS = subSys;
			tbCrGrp.REPID = new Integer(repID);
			sqlObj = new SQLObj(tbCrGrp);
			sqlObj.addWhereProps(strKeyProps);
			
			rrc = dbMng.delete(sqlObj);
			
			//删除crColGrp
			ST_CRCOLGRP tbCrColGrp = new ST_CRCOLGRP();
			tbCrColGrp.SUBSYS = subSys;
			tbCrColGrp.REPID = new Integer(repID);
			sqlObj = new SQLObj(tbCrColGrp);
			sqlObj.addWhereProps(strKeyProps);
			
			rrc = dbMng.delete(sqlObj);
			
			//删除crSumFiled
			ST_CRSUMFIELD tbCrSumField = new ST_CRSUMFIELD();
			tbCrSumField.SUBSYS = subSys;
			tbCrSumField.REPID = new Integer(repID);
			sqlObj = new SQLObj(tbCrSumField);
			sqlObj.addWhereProps(strKeyProps);
			
			rrc = dbMng.delete(sqlObj);
			
			//删除crSum
			ST_CRSUM tbCrSum = new ST_CRSUM();
			tbCrSum.SUBSYS = subSys;
			tbCrSum.REPID = new Integer(repID);
			sqlObj = new SQLObj(tbCrSum);
			sqlObj.addWhereProps(strKeyProps);
			
			rrc = dbMng.delete(sqlObj);
			
			//删除crColSumHD
			ST_CRCOLSUMHD tbCrColSumHD = new ST_CRCOLSUMHD();
			tbCrColSumHD.SUBSYS = subSys;
			tbCrColSumHD.REPID = new Integer(repID);
			sqlObj = new SQLObj(tbCrColSumHD);
			sqlObj.addWhereProps(strKeyProps);
			
			rrc = dbMng.delete(sqlObj);
			
			//删除crfield
			ST_CRFIELD tbCrField = new ST_CRFIELD();
			tbCrField.SUBSYS = subSys;
			tbCrField.REPID = new Integer(repID);
			sqlObj = new SQLObj(tbCrField);
			sqlObj.addWhereProps(strKeyProps);

			rrc = dbMng.delete(sqlObj);
			
			//删除crossRep
			ST_CROSSREP tbCrossRep = new ST_CROSSREP();
			tbCrossRep.SUBSYS = subSys;
			tbCrossRep.REPID = new Integer(repID);
			sqlObj = new SQLObj(tbCrossRep);
			sqlObj.addWhereProps(strKeyProps);

			rrc = dbMng.delete(sqlObj);			
			
			//修改ST_REPORT中的DISPTYPE
			ST_REPORT oldRep = new ST_REPORT();
			oldRep.SUBSYS = subSys;
			oldRep.REPID = new Integer(repID);
			ST_REPORT newRep = new ST_REPORT();
			newRep.DISPTYPE = new Integer(1);
			sqlObj = new SQLObj(newRep,oldRep);
			sqlObj.setDataProps("DISPTYPE");
			sqlObj.addWhereProps(oldRep.keyProps());
			sqlObj.addWhereProp("DISPTYPE", "=", "AND", String.valueOf(6));
			
			dbMng.update(sqlObj);			
			
			dbMng.commitTran();
			
			return rrc;
		}
		catch(Exception e) {			
			dbMng.rollbackTran();
			
			if (e instanceof CharismaException) {
				throw (CharismaException)e;
			}
			else {
				throw new CharismaException(1,"",e);
			}
		}
		finally {
			dbMng.disConnect();
		}
	}
	
	/**
	 * Deletes a column group and each field listed in its GRPCRFIELDS, returning the column-group
	 * delete count.
	 */
	public int deleteCrColGrp(String subSys, int repID, int grpLevel)throws CharismaException
	{
		if (subSys==null) {
			throw new CharismaException(5,"deleteCrColGrp中参数subSys不能为null!");
		}
		
		int rrc = 0;
		
		DBMng dbMng = new DBMng(super.getAppSession());
		try {
			dbMng.beginTran();
			
			dbMng.connect(tranEnv,"sysmng");

			ST_CRCOLGRP tbCrColGrp = new ST_CRCOLGRP();
			tbCrColGrp.SUBSYS = subSys;
			tbCrColGrp.REPID = new Integer(repID);
			tbCrColGrp.GRPLEVEL = new Integer(grpLevel);
			
			SQLObj sqlObj = new SQLObj(tbCrColGrp);
			
			// The select uses the bean filled with SUBSYS, REPID and GRPLEVEL. Only the first
			// row's GRPCRFIELDS is used.
			List colGrpList = dbMng.select(sqlObj);

			// When no column group matches, the method returns 0 from inside the try. commitTran
			// is skipped, but finally still disconnects.
			if (colGrpList.size()==0)
				return 0;
			
			String strCrFields = ((ST_CRCOLGRP)colGrpList.get(0)).GRPCRFIELDS;
			if (strCrFields != null && strCrFields.length() > 0) {
				// Each comma-separated ID is passed to deleteField, which opens its own DBMng and
				// connects with tranEnv. For example, "A,B" leads to deleteField(subSys, repID,
				// "A") and then "B".
				String[] fieldIDs = StringHelper.splitStrToArr(strCrFields, ",", true, true);
				for(int i=0;i<fieldIDs.length;i++) {
					deleteField(subSys,repID,fieldIDs[i]);
				}					
			}
			
			// A fresh SQLObj is built so the delete has the column group's key columns as its
			// where clause.
			sqlObj = new SQLObj(tbCrColGrp);
			sqlObj.addWhereProps(tbCrColGrp.keyProps());
			
			rrc = dbMng.delete(sqlObj);
			
			dbMng.commitTran();
			
			return rrc;
		}
		catch(Exception e) {			
			dbMng.rollbackTran();
			
			if (e instanceof CharismaException) {
				throw (CharismaException)e;
			}
			else {
				throw new CharismaException(1,"",e);
			}
		}
		finally {
			dbMng.disConnect();
		}		
	}

	/**
	 * Removes one group total: first its sum-field rows, matched on SUBSYS, REPID, GRPLEVEL and
	 * SUMID, then the total itself by its key columns. The count returned is for the total only.
	 */
	public int deleteCrGrpSum(String subSys, int repID, int grpLevel, String sumID)throws CharismaException
	{
		if (subSys==null) {
			throw new CharismaException(5,"deleteCrGrpSum中参数subSys不能为null!");
		}		
		
		DBMng dbMng = new DBMng(super.getAppSession());

		try {
			int result = 0;
			dbMng.beginTran();
			
			dbMng.connect(tranEnv,"sysmng");

			//删除crgrpsumfield
			ST_CRGRPSUMFIELD tbCrGrpSumField = new ST_CRGRPSUMFIELD();
			tbCrGrpSumField.SUBSYS = subSys;
			tbCrGrpSumField.REPID = new Integer(repID);
			tbCrGrpSumField.GRPLEVEL = new Integer(grpLevel);
			tbCrGrpSumField.SUMID = sumID;
			
			SQLObj sqlObj = new SQLObj(tbCrGrpSumField);
			
			String[] whereProps = {"SUBSYS","REPID","GRPLEVEL","SUMID"};
			sqlObj.addWhereProps(String.join(",", whereProps));
			
			dbMng.delete(sqlObj);
			
			//删除crgrpsum
			ST_CRGRPSUM tbCrGrpSum = new ST_CRGRPSUM();
			tbCrGrpSum.SUBSYS = subSys;
			tbCrGrpSum.REPID = new Integer(repID);
			tbCrGrpSum.GRPLEVEL = new Integer(grpLevel);
			tbCrGrpSum.SUMID = sumID;
			sqlObj = new SQLObj(tbCrGrpSum);
			sqlObj.addWhereProps(tbCrGrpSum.keyProps());
			
			result = dbMng.delete(sqlObj);
			
			dbMng.commitTran();
			
			return result;
		}
		catch(Exception e) {			
			dbMng.rollbackTran();
			
			if (e instanceof CharismaException) {
				throw (CharismaException)e;
			}
			else {
				throw new CharismaException(1,"",e);
			}
		}
		finally {
			dbMng.disConnect();
		}
		
	}

	/**
	 * Removes one overall total: its ST_CRSUMFIELD rows by SUBSYS, REPID and SUMID, then the
	 * ST_CRSUM row by its key. It returns the count for the ST_CRSUM row.
	 */
	public int deleteCrSum(String subSys, int repID, String sumID)throws CharismaException
	{
		if (subSys==null) {
			throw new CharismaException(5,"deleteCrSum方法参数subSys不能为null!");
		}		
		
		String[] primKeys = {"SUBSYS","REPID","SUMID"};
		String strPrimKeys = String.join(",", primKeys);
		int rrc = 0;
		
		DBMng dbMng = new DBMng(super.getAppSession());
		try {
			dbMng.beginTran();
			
			dbMng.connect(tranEnv,"sysmng");

			ST_CRSUMFIELD tbCrSumField = new ST_CRSUMFIELD();
			tbCrSumField.SUBSYS = subSys;
			tbCrSumField.REPID = new Integer(repID);
			tbCrSumField.SUMID = sumID;
			
			SQLObj sqlObj = new SQLObj(tbCrSumField);
			sqlObj.addWhereProps(strPrimKeys);
			
			dbMng.delete(sqlObj);

			ST_CRSUM tbCrSum = new ST_CRSUM();
			tbCrSum.SUBSYS = subSys;
			tbCrSum.REPID = new Integer(repID);
			tbCrSum.SUMID = sumID;
			sqlObj = new SQLObj(tbCrSum);
			sqlObj.addWhereProps(tbCrSum.keyProps());
			
			rrc = dbMng.delete(sqlObj);
			
			dbMng.commitTran();
			
			return rrc;
		}
		catch(Exception e) {			
			dbMng.rollbackTran();
			
			if (e instanceof CharismaException) {
				throw (CharismaException)e;
			}
			else {
				throw new CharismaException(1,"",e);
			}
		}
		finally {
			dbMng.disConnect();
		}		
	}

	/**
	 * Builds one ST_CRSUMFIELD bean for each total of the report, all pointing at the new field.
	 * Only beans are built here; the caller inserts them.
	 */
	private List buildCrSumFieldsForField(ST_CRFIELD crField)throws CharismaException
	{
		List listCrSumField = new ArrayList();
		// CRFIELDTYPE 1 and 2 return the empty list at once. Every other type, including those not
		// listed, goes on to build the rows.
		switch(crField.CRFIELDTYPE)
		{
			case 1 :
			case 2 :
				return listCrSumField;
		}
		
		List listCrSum;
		
		CrossRepResManager crossRepResMng = new CrossRepResManager(super.getAppSession());
		crossRepResMng.setTranEnv(this.tranEnv);
		listCrSum = crossRepResMng.getCrSumList(crField.SUBSYS,crField.REPID);		
		for(int i=0,n=listCrSum.size();i<n;i++)
		{
			//每一个统计对象都需要内部表达式
			ST_CRSUM crSum = (ST_CRSUM)listCrSum.get(i);
			ST_CRSUMFIELD crSumField = new ST_CRSUMFIELD();
			crSumField.SUBSYS = crField.SUBSYS;
			crSumField.REPID = crField.REPID;
			crSumField.SUMID = crSum.SUMID;
			crSumField.CRFIELDID = crField.CRFIELDID;
			// JTYPE 5, 1 and 2 get the expression "crRowSum()" and every other JTYPE gets
			// "crRowCount()". With 2 totals and JTYPE 1, two beans with "crRowSum()" are returned.
			switch(crField.JTYPE)
			{
				case 5 : 
				case 1 :
				case 2 : 
					crSumField.SUMEXP = "crRowSum()"; 
					break;
				default:
					crSumField.SUMEXP = "crRowCount()";
			}
			crSumField.ISMERGEBLK = new Integer(1);
			listCrSumField.add(crSumField);
		}
		
		return listCrSumField;
	}
	
	/**
	 * The group-total counterpart of buildCrSumFieldsForField. It uses the same type filter and
	 * expression choice, but takes SUBSYS, REPID, GRPLEVEL and SUMID from each group total read.
	 */
	private List buildCrGrpSumFieldsForField(ST_CRFIELD crField)throws CharismaException
	{
		List listCrGrpSumField = new ArrayList();
		switch(crField.CRFIELDTYPE)
		{
			case 1 :
			case 2 :
				return listCrGrpSumField;
		}
		
		List listGrpSum;
		
		CrossRepResManager crossRepResMng = new CrossRepResManager(super.getAppSession());
		crossRepResMng.setTranEnv(this.tranEnv);
		// REPID is unboxed here, so a null REPID on the field throws and, in addCrField, leads to
		// a rollback.
		listGrpSum = crossRepResMng.getCrGrpSumList(crField.SUBSYS,crField.REPID.intValue());
		for(int i=0,n=listGrpSum.size();i<n;i++)
		{
			ST_CRGRPSUM crGrpSum = (ST_CRGRPSUM)listGrpSum.get(i);
			ST_CRGRPSUMFIELD crGrpSumField = new ST_CRGRPSUMFIELD();
			crGrpSumField.SUBSYS = crGrpSum.SUBSYS;
			crGrpSumField.REPID = crGrpSum.REPID;
			crGrpSumField.GRPLEVEL = crGrpSum.GRPLEVEL;
			crGrpSumField.SUMID = crGrpSum.SUMID;
			crGrpSumField.CRFIELDID = crField.CRFIELDID;
			switch(crField.JTYPE)
			{
				case 5 : 
				case 1 :
				case 2 : 
					crGrpSumField.SUMEXP = "crRowSum()"; 
					break;
				default:
					crGrpSumField.SUMEXP = "crRowCount()";
			}
			crGrpSumField.ISMERGEBLK = new Integer(1);
			
			listCrGrpSumField.add(crGrpSumField);
		}
		
		return listCrGrpSumField;
	}
	/**
	 * Deletes one field and every row that refers to it: total fields, group-total fields and
	 * column-total headings. The returned count is for the ST_CRFIELD row only.
	 */
	public int deleteField(String subSys, int repID, String crFieldID) throws CharismaException
	{
		// Both string keys are required, because each is set into the beans used as where values.
		if (subSys==null || crFieldID==null) {
			throw new CharismaException(5,"deleteField中参数subSys及crFieldID均不能为null!");
		}		
		
		DBMng dbMng = new DBMng(super.getAppSession());
		
		String[] primKeys = {"SUBSYS","REPID","CRFIELDID"};
		String strPrimKeys = String.join(",", primKeys);
		
		try {
			dbMng.beginTran();
			
			dbMng.connect(tranEnv,"sysmng");
			
			//删除交叉报表统计对象字段
			ST_CRSUMFIELD tbCrSumField = new ST_CRSUMFIELD();
			tbCrSumField.SUBSYS = subSys;
			tbCrSumField.REPID = new Integer(repID);
			tbCrSumField.CRFIELDID = crFieldID;
			SQLObj sqlObj = new SQLObj(tbCrSumField);
			sqlObj.addWhereProps(strPrimKeys);
			
			dbMng.delete(sqlObj);
			
			//删除交叉报表分组统计对象字段
			ST_CRGRPSUMFIELD tbCrGrpSumField = new ST_CRGRPSUMFIELD();
			tbCrGrpSumField.SUBSYS = subSys;
			tbCrGrpSumField.REPID = new Integer(repID);
			tbCrGrpSumField.CRFIELDID = crFieldID;
			
			sqlObj = new SQLObj(tbCrGrpSumField);
			sqlObj.addWhereProps(strPrimKeys);
			
			dbMng.delete(sqlObj);
			
			//删除合计标题
			ST_CRCOLSUMHD tbCrColSumHD = new ST_CRCOLSUMHD();
			tbCrColSumHD.SUBSYS = subSys;
			tbCrColSumHD.REPID = new Integer(repID);
			tbCrColSumHD.SUMCRFIELDID = crFieldID;
			sqlObj = new SQLObj(tbCrColSumHD);
			String[] primKeys1 = {"SUBSYS","REPID","SUMCRFIELDID"};
			sqlObj.addWhereProps(String.join(",", primKeys1));
			
			dbMng.delete(sqlObj);
			
			//删除交叉报表字段
			ST_CRFIELD tbCrField = new ST_CRFIELD();
			tbCrField.SUBSYS = subSys;
			tbCrField.REPID = new Integer(repID);
			tbCrField.CRFIELDID = crFieldID;
			sqlObj = new SQLObj(tbCrField);
			sqlObj.addWhereProps(tbCrField.keyProps());
			
			int result = dbMng.delete(sqlObj);
			
			dbMng.commitTran();
			
			return result;
		}
		catch(Exception e) {			
			dbMng.rollbackTran();
			
			if (e instanceof CharismaException) {
				throw (CharismaException)e;
			}
			else {
				throw new CharismaException(1,"",e);
			}
		}
		finally {
			dbMng.disConnect();
		}		
	}

	/**
	 * Reads the cross-report fields and the report fields through this.tranEnv. It hands them to
	 * CrossRepHelper.buildGroupSumFields with grpCrFields, which may be null.
	 */
	private List buildCrGrpSumFieldList(ST_CRGRPSUM crGrpSum,String grpCrFields)throws CharismaException
	{
		CrossRepResManager crossRepResMng = new CrossRepResManager(super.getAppSession());
		crossRepResMng.setTranEnv(this.tranEnv);
		List crFieldList = crossRepResMng.getCrFieldList(crGrpSum.SUBSYS, crGrpSum.REPID);
		
		ReportResManager repResMng = new ReportResManager(super.getAppSession());
		repResMng.setTranEnv(this.tranEnv);
		List repFieldList = repResMng.getRepFieldList(crGrpSum.SUBSYS, crGrpSum.REPID.intValue());
		
		// The builder receives fields read inside the current transaction, so rows inserted
		// earlier in it are expected to be visible here.
		return CrossRepHelper.buildGroupSumFields(crFieldList,crGrpSum,grpCrFields,repFieldList);
	}
	
	/**
	 * Reads the cross-report fields and the report fields through this.tranEnv and passes them to
	 * CrossRepHelper.buildSumFields. REPID must be non-null because it is unboxed.
	 */
	private List buildCrSumFieldList(ST_CRSUM crSum)throws CharismaException
	{
		final String subSys = crSum.SUBSYS;
		final int repId = crSum.REPID.intValue();
		
		CrossRepResManager crossRepResMng = new CrossRepResManager(super.getAppSession());
		crossRepResMng.setTranEnv(this.tranEnv);
		List crFieldList = crossRepResMng.getCrFieldList(subSys, repId);
		
		ReportResManager repResMng = new ReportResManager(super.getAppSession());
		repResMng.setTranEnv(this.tranEnv);
		List repFieldList = repResMng.getRepFieldList(crSum.SUBSYS, crSum.REPID.intValue());
		
		return CrossRepHelper.buildSumFields(crFieldList,crSum,repFieldList);
	}

	/**
	 * Removes one row-group level and everything keyed to it. Group-total fields, group totals and
	 * group details go first, then the ST_CRGRP row, whose delete count is returned.
	 */
	public int deleteCrGrp(String subSys, int repID, int grpLevel)throws CharismaException
	{
		if (subSys==null) {
			throw new CharismaException(5,"deleteCrGrp中参数subSys不能为null!");
		}		
		
		// All four deletes filter on the same SUBSYS, REPID and GRPLEVEL, so every total and
		// detail at that level is removed, not just one.
		String[] keyProps = {"SUBSYS","REPID","GRPLEVEL"};
		String strKeyProps = String.join(",", keyProps);
		
		int rrc = 0;
		
		DBMng dbMng = new DBMng(super.getAppSession());
		try {
			dbMng.beginTran();
			
			dbMng.connect(tranEnv,"sysmng");

			// 删除crgrpsumfield
			ST_CRGRPSUMFIELD st_CrGrpSumField = new ST_CRGRPSUMFIELD();
			st_CrGrpSumField.SUBSYS = subSys;
			st_CrGrpSumField.REPID = new Integer(repID);
			st_CrGrpSumField.GRPLEVEL = new Integer(grpLevel);
			SQLObj sqlObj = new SQLObj(st_CrGrpSumField);
			sqlObj.addWhereProps(strKeyProps);
			
			dbMng.delete(sqlObj);
			
			// 删除crgrpsum
			ST_CRGRPSUM st_CrGrpSum = new ST_CRGRPSUM();
			st_CrGrpSum.SUBSYS = subSys;
			st_CrGrpSum.REPID = new Integer(repID);
			st_CrGrpSum.GRPLEVEL = new Integer(grpLevel);
			sqlObj = new SQLObj(st_CrGrpSum);
			sqlObj.addWhereProps(strKeyProps);
			
			dbMng.delete(sqlObj);

			// 删除crGrpDt
			ST_CRGRPDT st_CrGrpDt = new ST_CRGRPDT();
			st_CrGrpDt.SUBSYS = subSys;
			st_CrGrpDt.REPID = new Integer(repID);
			st_CrGrpDt.GRPLEVEL = new Integer(grpLevel);
			sqlObj = new SQLObj(st_CrGrpDt);
			sqlObj.addWhereProps(strKeyProps);
			dbMng.delete(sqlObj);
			// 删除crGrp
			ST_CRGRP st_CrGrp = new ST_CRGRP();
			st_CrGrp.SUBSYS = subSys;
			st_CrGrp.REPID = new Integer(repID);
			st_CrGrp.GRPLEVEL = new Integer(grpLevel);
			
			sqlObj = new SQLObj(st_CrGrp);
			sqlObj.addWhereProps(strKeyProps);
			
			rrc = dbMng.delete(sqlObj);
			
			dbMng.commitTran();
			
			return rrc;
		}
		catch(Exception e) {			
			dbMng.rollbackTran();
			
			if (e instanceof CharismaException) {
				throw (CharismaException)e;
			}
			else {
				throw new CharismaException(1,"",e);
			}
		}
		finally {
			dbMng.disConnect();
		}		
	}

}
