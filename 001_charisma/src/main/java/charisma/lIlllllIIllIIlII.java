/*
 * Manages workgroup records and their user links in the "sysmng" data source: it deletes one group
 * or every group matching an RGID prefix, adds users to a group in one batch, and inserts a group
 * with a display order filled in when none is given. Both delete paths run on a DBMng inside an
 * explicit transaction. They remove ST_WGUSER link rows first and ST_WORKGROUP rows second, roll
 * back on any exception and disconnect in finally. Inserts go through a DBOpUtil from newDBOpUtil.
 */
package charisma;

import charisma.sys.bean.AppSession;
import charisma.sys.bean.BusiBase;
import charisma.sys.db.DBMng;
import charisma.sys.db.DBOpUtil;
import charisma.sys.db.SQLObj;
import charisma.sys.exception.CharismaException;
import charisma.sysmng.sysuser.tblbean.ST_WGUSER;
import charisma.sysmng.sysuser.tblbean.ST_WORKGROUP;

import java.util.ArrayList;
import java.util.List;

public class lIlllllIIllIIlII extends BusiBase {

    public lIlllllIIllIIlII() {

    }

    public lIlllllIIllIIlII(AppSession appSession) {
        super(appSession);
    }

    /**
     * Returns only the count of ST_WORKGROUP rows removed; the user-link rows deleted first are
     * not counted.
     */
    public int _$1(int wgId) throws CharismaException {
		ST_WORKGROUP  workGroupTb=new ST_WORKGROUP();
        workGroupTb.WGID=new Integer(wgId);
		ST_WGUSER wgUserTb=new ST_WGUSER();
		wgUserTb.WGID=new Integer(wgId);
		DBMng dbMng=new DBMng(getAppSession());
		int deleteNum=0;
		try
		{
			dbMng.beginTran();
			dbMng.connect(tranEnv,"sysmng");

			SQLObj sqlObj2=new SQLObj(wgUserTb);
			sqlObj2.addWhereProps("WGID");
			dbMng.delete(sqlObj2);

			SQLObj sqlObj=new SQLObj(workGroupTb);
			sqlObj.addWhereProps(workGroupTb.keyProps());
			deleteNum=dbMng.delete(sqlObj);
			dbMng.commitTran();
		}
		catch(Exception e)
		{
			dbMng.rollbackTran();
			// A CharismaException is rethrown unchanged, and anything else is wrapped with code 1,
			// so callers only ever see CharismaException after the rollback.
			if(e instanceof CharismaException) 
				throw (CharismaException)e;
			else
				throw new CharismaException(1,"",e);
		}
		finally
		{
			dbMng.disConnect();
		}

		return deleteNum;
	}

    /**
     * userIds must not be null; an empty array yields an empty batch, and each id becomes one
     * (wgId, USERID) link row.
     */
    public void _$1(int wgId, String[] userIds) throws CharismaException {

        int count = userIds.length;
        List wguserTbs = new ArrayList(count);
        ST_WGUSER wgUserTb = null;

        for (int i = 0; i < count; i++) {
            wgUserTb = new ST_WGUSER();
            wgUserTb.WGID = new Integer(wgId);
            wgUserTb.USERID = userIds[i];
			wguserTbs.add(wgUserTb);
        }
        DBOpUtil dbOpUtil = newDBOpUtil("sysmng");
        dbOpUtil.insertBatch(wguserTbs);
    }

    public int _$1(ST_WORKGROUP workGroupTb) throws CharismaException
	{
        DBOpUtil dbOpUtil = newDBOpUtil("sysmng");
        // DISPNO is filled in only when the caller left it null, taking the value after the
        // maximum that getMaxValue reports for RGID and DISPNO, so a maximum of 4 gives 5 and no
        // value gives 1.
        if (workGroupTb.DISPNO == null) {
            Object dispNo = dbOpUtil.getMaxValue(workGroupTb, "RGID", "DISPNO");

            if (dispNo == null) {
                workGroupTb.DISPNO = new Integer(1);
            } else {
                // The maximum is converted through its string form, so whatever numeric object
                // getMaxValue returns is read as an int.
                int maxDispNo = Integer.parseInt(String.valueOf(dispNo));
                workGroupTb.DISPNO = new Integer(maxDispNo + 1);
            }
        }
		int i = dbOpUtil.insert(workGroupTb);
		return i;
	}

    // deletes all workgroups whose RGID starts with the given prefix, together with their user links
    public int _$1(String rgId) throws CharismaException {
        ST_WORKGROUP workgroupTb = new ST_WORKGROUP();
        workgroupTb.RGID = rgId;
        DBMng dbMng = new DBMng(getAppSession());
        int deleteNum = 0;

        try {
            dbMng.beginTran();
            dbMng.connect(tranEnv, "sysmng");

            List args = new ArrayList(1);
            // A prefix of "A1" becomes the pattern "A1%", which matches "A1", "A10" and "A1X".
            args.add(rgId + "%");

            // Link rows are removed first through a subquery on ST_WORKGROUP; running this after
            // the group delete would find no WGIDs and leave the links behind.
            String sqlStr = "DELETE FROM ST_WGUSER WHERE WGID IN " +
                "(SELECT WGID FROM ST_WORKGROUP WHERE RGID LIKE ?)";
            dbMng.executeUpdate(sqlStr, args);

            SQLObj sqlObj = new SQLObj(workgroupTb);
            sqlObj.addWhereProp("RGID", "LIKE", "AND", rgId + "%");
            deleteNum = dbMng.delete(sqlObj);
            dbMng.commitTran();
					
            // The count is returned from inside try, and finally still disconnects afterwards.
            return deleteNum;
        }
        catch (Exception e) {
            dbMng.rollbackTran();
            if (e instanceof CharismaException) {
                throw (CharismaException) e;
            } else {
                throw new CharismaException(1, "", e);

            }
        } finally {
            dbMng.disConnect();
        }

    }

}
