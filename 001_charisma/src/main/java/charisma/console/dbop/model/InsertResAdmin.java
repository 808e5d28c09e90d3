/*
 * Maintains resource rows and their attached rows in the "sysmng" database, each public method
 * running in one DBMng transaction that commits on success, rolls back on any exception and always
 * disconnects. Inserts and updates that carry large text write the row without that column first,
 * then fill it with a separate updateClob call keyed by the row's key properties. Resource rows
 * flagged with ISACTRL equal to 1 get a permission: an ID is drawn from SeqUtil, stored on the
 * resource and registered through PermissionAdmin on the same manager. Deleting a resource clears
 * its attached tables, then the resource, then any linked permission.
 */
package charisma.console.dbop.model;

import charisma.console.sysres.model.PermissionAdmin;
import charisma.dbop.model.InsertResManager;
import charisma.dbop.tblbean.insert.ST_INSCOLINFO;
import charisma.dbop.tblbean.insert.ST_INSDT;
import charisma.dbop.tblbean.insert.ST_INSEXPOP;
import charisma.dbop.tblbean.insert.ST_INSFUNC;
import charisma.dbop.tblbean.insert.ST_INSJSCSS;
import charisma.dbop.tblbean.insert.ST_INSJSEVENT;
import charisma.dbop.tblbean.insert.ST_INSLINKOP;
import charisma.dbop.tblbean.insert.ST_INSRES;
import charisma.dbop.tblbean.insert.ST_INSSVRCHECK;
import charisma.dbop.tblbean.insert.ST_INSTABPAGE;
import charisma.sys.bean.AppSession;
import charisma.sys.bean.BusiBase;
import charisma.sys.db.DBMng;
import charisma.sys.db.SQLObj;
import charisma.sys.exception.CharismaException;
import charisma.sys.util.SeqUtil;
import charisma.sys.util.SysAppUtil;
import charisma.sysmng.security.tblbean.ST_PERMISSION;

public class InsertResAdmin extends BusiBase
{

    public InsertResAdmin()
    {
    }

    public InsertResAdmin(AppSession appSession)
    {
        // The session given here is what getAppSession() passes to every DBMng, InsertResManager
        // and PermissionAdmin the methods below create.
        super(appSession);
    }

    /**
     * This and the next eight helpers each fill only SUBSYS and INSERTID on a bean and delete
     * every row matching both, returning the count; they are private and called only by
     * deleteInsRes, after it has run setTranEnv(mng).
     */
    private int deleteFunc(String subsys, String insertID)
        throws CharismaException
    {
        ST_INSFUNC tInsfunc = new ST_INSFUNC();
        tInsfunc.SUBSYS = subsys;
        tInsfunc.INSERTID = insertID;
        return newDBOpUtil("sysmng").delete(tInsfunc, "SUBSYS,INSERTID");
    }

    private int deleteExpOp(String subsys, String insertID)
        throws CharismaException
    {
        ST_INSEXPOP tInsexpop = new ST_INSEXPOP();
        tInsexpop.SUBSYS = subsys;
        tInsexpop.INSERTID = insertID;
        return newDBOpUtil("sysmng").delete(tInsexpop, "SUBSYS,INSERTID");
    }

    private int deleteLinkOp(String subsys, String insertID)
        throws CharismaException
    {
        ST_INSLINKOP tInslinkop = new ST_INSLINKOP();
        tInslinkop.SUBSYS = subsys;
        tInslinkop.INSERTID = insertID;
        return newDBOpUtil("sysmng").delete(tInslinkop, "SUBSYS,INSERTID");
    }

    private int deleteJsEvent(String subsys, String insertID)
        throws CharismaException
    {
        ST_INSJSEVENT tInsjsevent = new ST_INSJSEVENT();
        tInsjsevent.SUBSYS = subsys;
        tInsjsevent.INSERTID = insertID;
        return newDBOpUtil("sysmng").delete(tInsjsevent, "SUBSYS,INSERTID");
    }

    private int deleteJsCss(String subsys, String insertID)
        throws CharismaException
    {
        ST_INSJSCSS tInsjscss = new ST_INSJSCSS();
        tInsjscss.SUBSYS = subsys;
        tInsjscss.INSERTID = insertID;
        return newDBOpUtil("sysmng").delete(tInsjscss, "SUBSYS,INSERTID");
    }

    private int deleteSvrCheck(String subsys, String insertID)
        throws CharismaException
    {
        ST_INSSVRCHECK tInssvrcheck = new ST_INSSVRCHECK();
        tInssvrcheck.SUBSYS = subsys;
        tInssvrcheck.INSERTID = insertID;
        return newDBOpUtil("sysmng").delete(tInssvrcheck, "SUBSYS,INSERTID");
    }

    private int deleteColInfo(String subsys, String insertID)
        throws CharismaException
    {
        ST_INSCOLINFO tInscolinfo = new ST_INSCOLINFO();
        tInscolinfo.SUBSYS = subsys;
        tInscolinfo.INSERTID = insertID;
        return newDBOpUtil("sysmng").delete(tInscolinfo, "SUBSYS,INSERTID");
    }

    private int deleteTabPage(String subsys, String insertID)
        throws CharismaException
    {
        ST_INSTABPAGE tInstabpage = new ST_INSTABPAGE();
        tInstabpage.SUBSYS = subsys;
        tInstabpage.INSERTID = insertID;
        return newDBOpUtil("sysmng").delete(tInstabpage, "SUBSYS,INSERTID");
    }

    private int deleteInsDt(String subsys, String insertID)
        throws CharismaException
    {
        ST_INSDT tInsDt = new ST_INSDT();
        tInsDt.SUBSYS = subsys;
        tInsDt.INSERTID = insertID;
        return newDBOpUtil("sysmng").delete(tInsDt, "SUBSYS,INSERTID");
    }

    public int deleteInsRes(String subsys, String insertID)
        throws CharismaException
    {
        DBMng mng;
        mng = new DBMng(getAppSession());
        int delcount;
        try
        {
            // Every public method begins the transaction before connecting, so the connection
            // opened with tranEnv belongs to that transaction.
            mng.beginTran();
            mng.connect(tranEnv, "sysmng");
            // dependent rows are removed inside the same transaction
            setTranEnv(mng);
            // The helpers' returned counts are discarded, and the attached tables are cleared
            // before the resource row is even looked up.
            deleteFunc(subsys, insertID);
            deleteInsDt(subsys, insertID);
            deleteJsCss(subsys, insertID);
            deleteJsEvent(subsys, insertID);
            deleteExpOp(subsys, insertID);
            deleteLinkOp(subsys, insertID);
            deleteSvrCheck(subsys, insertID);
            deleteColInfo(subsys, insertID);
            deleteTabPage(subsys, insertID);
            InsertResManager insResManager = new InsertResManager(getAppSession());
            insResManager.setTranEnv(mng);
            // The lookup is handed the same manager, so it reads inside the open transaction.
            ST_INSRES tInsRes = insResManager.getInsRes(subsys, insertID);
            // With no resource row the attached-row deletes are still committed and 0 is returned,
            // so a call for an unknown INSERTID can still remove orphaned attached rows.
            if(tInsRes == null)
            {
                mng.commitTran();
                delcount = 0;
                return delcount;
            }
            SQLObj sqlObj = new SQLObj(tInsRes);
            // The resource row is deleted by the key properties of the row just fetched; delcount
            // reports only this delete, not the attached rows.
            sqlObj.addWhereProps(tInsRes.keyProps());
            delcount = mng.delete(sqlObj);
            // A permission is removed only when the resource carried a PERMISSIONID, and the
            // removal joins the same transaction, so a failure there also rolls back every delete
            // above.
            if(tInsRes.PERMISSIONID != null)
            {
                PermissionAdmin permissionAdmin = new PermissionAdmin(getAppSession());
                permissionAdmin.setTranEnv(mng);
                permissionAdmin.deletePermission(subsys, tInsRes.PERMISSIONID);
            }
            mng.commitTran();
            return delcount;
        }
        catch(Exception exception)
        {
            // Rollback covers everything done through mng; a CharismaException is rethrown as is,
            // any other exception is wrapped with code 1.
            mng.rollbackTran();
            if(exception instanceof CharismaException)
                throw (CharismaException)exception;
            else
                throw new CharismaException(1, "", exception);
        }
        finally
        {
            // Runs on every exit path, including the early return when no resource row exists.
            mng.disConnect();
        }
    }

    public int insertInsDT(ST_INSDT tInsDT)
        throws CharismaException
    {
        DBMng mng;
        mng = new DBMng(getAppSession());
        int insCount;
        try
        {
            mng.beginTran();
            mng.connect(tranEnv, "sysmng");
            SQLObj sqlObj = new SQLObj(tInsDT);
            // The insert leaves DTCONT out; the content is written as a CLOB once the row exists.
            sqlObj.hideDataProps("DTCONT");
            insCount = mng.insert(sqlObj);
            // The CLOB step is skipped when nothing was inserted or the content is null or empty,
            // leaving DTCONT unwritten.
            if(insCount > 0 && tInsDT.DTCONT != null && tInsDT.DTCONT.length() > 0)
            {
                // The same SQLObj is reused with a WHERE on the bean's key properties, so
                // updateClob targets exactly the row just inserted.
                sqlObj.addWhereProps(tInsDT.keyProps());
                mng.updateClob(sqlObj, "DTCONT", tInsDT.DTCONT);
            }
            mng.commitTran();
            return insCount;
        }
        catch(Exception exception)
        {
            mng.rollbackTran();
            // In this method every exception, including a CharismaException, is wrapped in a new
            // code-1 exception after rollback.
            if(exception instanceof CharismaException)
                throw new CharismaException(1, "", exception);
            else
                throw new CharismaException(1, "", exception);
        }
        finally
        {
            mng.disConnect();
        }
    }

    public int insertInsRes(ST_INSRES tInsRes)
        throws CharismaException
    {
        DBMng mng;
        String invalidMsg;
        // Validation happens before any manager is created, so an invalid INSERTID fails with code
        // 8 without opening a connection or transaction.
        if(!SysAppUtil.validID(tInsRes.INSERTID))
        {
            invalidMsg = "\u65b0\u589e\u8d44\u6e90\u4E2D\u7684\u65B0\u589E\u6807\u8BC6INSERTID\u53EA\u80FD\u7531\u5B57\u6BCD\u3001\u6570\u5B57\u53CA\u4E0B\u5212\u7EBF\u7EC4\u6210\uFF01";
            throw new CharismaException(8, invalidMsg);
        }
        mng = new DBMng(getAppSession());
        int insCount;
        try
        {
            mng.beginTran();
            mng.connect(tranEnv, "sysmng");
            // A null ISACTRL throws a NullPointerException here, which the catch turns into a
            // code-1 exception after rollback.
            if(tInsRes.ISACTRL.intValue() == 1)
            {
                long permissionID = SeqUtil.getNextValue("console", "permissionID", tInsRes.SUBSYS);
                // The long sequence value is narrowed with intValue(), so values up to 2147483647
                // pass unchanged (e.g. 57 stays 57) while larger ones wrap around.
                Integer permissionIDInt = new Integer((new Long(permissionID)).intValue());
                // Setting PERMISSIONID before the SQLObj is built lets the resource row insert
                // below carry the new ID.
                tInsRes.PERMISSIONID = permissionIDInt;
                ST_PERMISSION tPermission = new ST_PERMISSION();
                tPermission.SUBSYS = tInsRes.SUBSYS;
                tPermission.PERMISSIONID = permissionIDInt;
                tPermission.PERMISSIONDESC = tInsRes.RESDESC;
                tPermission.PERMISSIONTYPE = new Integer(2);
                // For SUBSYS "ab" and INSERTID "r1" the remark begins "SUBSYS=ab,INSERTID=r1"
                // followed by a fixed text suffix.
                tPermission.REMARK = (new StringBuffer("SUBSYS=")).append(tInsRes.SUBSYS).append(",INSERTID=").append(tInsRes.INSERTID).append("\u65B0\u589E\u8D44\u6E90\u5BF9\u5E94\u7684\u6743\u9650\u8D44\u6E90").toString();
                PermissionAdmin admin = new PermissionAdmin(getAppSession());
                admin.setTranEnv(mng);
                admin.insertPermission(tPermission);
            }
            // The permission is inserted before the resource row; because the admin was handed
            // mng, a failing resource insert reaches rollbackTran on that same manager.
            SQLObj sqlObj = new SQLObj(tInsRes);
            insCount = mng.insert(sqlObj);
            mng.commitTran();
            return insCount;
        }
        catch(Exception exception)
        {
            mng.rollbackTran();
            if(exception instanceof CharismaException)
                throw (CharismaException)exception;
            else
                throw new CharismaException(1, "", exception);
        }
        finally
        {
            mng.disConnect();
        }
    }

    public int insertInsTabPage(ST_INSTABPAGE tInsTabPage)
        throws CharismaException
    {
        DBMng mng;
        // Either ARRAYFMT or PAGEDT must be non-empty: ARRAYFMT "" with PAGEDT null fails with
        // code 7 before any database work.
        if((tInsTabPage.ARRAYFMT == null || tInsTabPage.ARRAYFMT.length() == 0) && (tInsTabPage.PAGEDT == null || tInsTabPage.PAGEDT.length() == 0))
        {
            String emptyDataMsg = "\u65B0\u589E\u7528\u6807\u7B7E\u9875\u8D44\u6E90\u4E2D\u5FC5\u987B\u63D0\u4F9B\u6392\u5217\u683C\u5F0F\u6216\u6570\u636E\u8868\u683C!";
            throw new CharismaException(7, emptyDataMsg);
        }
        mng = new DBMng(getAppSession());
        int insCount;
        try
        {
            mng.beginTran();
            mng.connect(tranEnv, "sysmng");
            SQLObj sqlObj = new SQLObj(tInsTabPage);
            // PAGEDT is left out of the insert and written afterwards as a CLOB, only when the
            // insert succeeded and PAGEDT is non-empty.
            sqlObj.hideDataProps("PAGEDT");
            insCount = mng.insert(sqlObj);
            if(insCount > 0 && tInsTabPage.PAGEDT != null && tInsTabPage.PAGEDT.length() > 0)
            {
                sqlObj.addWhereProps(tInsTabPage.keyProps());
                mng.updateClob(sqlObj, "PAGEDT", tInsTabPage.PAGEDT);
            }
            mng.commitTran();
            return insCount;
        }
        catch(Exception exception)
        {
            mng.rollbackTran();
            // As in insertInsDT, any exception here, a CharismaException included, is wrapped in a
            // new code-1 exception.
            if(exception instanceof CharismaException)
                throw new CharismaException(1, "", exception);
            else
                throw new CharismaException(1, "", exception);
        }
        finally
        {
            mng.disConnect();
        }
    }

    public int updateInsDT(ST_INSDT tInsDT, ST_INSDT keyInsDT, String dateProp)
        throws CharismaException
    {
        DBMng mng;
        mng = new DBMng(getAppSession());
        int updateCount;
        try
        {
            mng.beginTran();
            mng.connect(tranEnv, "sysmng");
            // The SQLObj is built from both beans, and only the properties named in dateProp are
            // written, with DTCONT hidden from the plain update.
            SQLObj sqlObj = new SQLObj(tInsDT, keyInsDT);
            sqlObj.setDataProps(dateProp);
            sqlObj.hideDataProps("DTCONT");
            sqlObj.addWhereProps(tInsDT.keyProps());
            updateCount = mng.update(sqlObj);
            // The check is a substring test on dateProp; when DTCONT is named, the CLOB is written
            // and its result replaces updateCount. A null dateProp throws here and ends in
            // rollback with a code-1 exception.
            if(dateProp.indexOf("DTCONT") > -1)
                updateCount = mng.updateClob(sqlObj, "DTCONT", tInsDT.DTCONT);
            mng.commitTran();
            return updateCount;
        }
        catch(Exception exception)
        {
            mng.rollbackTran();
            if(exception instanceof CharismaException)
                throw (CharismaException)exception;
            else
                throw new CharismaException(1, "", exception);
        }
        finally
        {
            mng.disConnect();
        }
    }

    public int updateInsRes(ST_INSRES tInsRes, ST_INSRES keyInsRes, String dateProp)
        throws CharismaException
    {
        DBMng mng;
        String invalidMsg;
        // The same INSERTID rule as on insert applies to the new values, again before any
        // connection is opened.
        if(!SysAppUtil.validID(tInsRes.INSERTID))
        {
            invalidMsg = "\u65B0\u589E\u8D44\u6E90\u4E2D\u7684\u65B0\u589E\u6807\u8BC6INSERTID\u53EA\u80FD\u7531\u5B57\u6BCD\u3001\u6570\u5B57\u53CA\u4E0B\u5212\u7EBF\u7EC4\u6210\uFF01";
            throw new CharismaException(8, invalidMsg);
        }
        mng = new DBMng(getAppSession());
        int updateCount;
        try
        {
            mng.beginTran();
            mng.connect(tranEnv, "sysmng");
            SQLObj sqlObj = new SQLObj(tInsRes, keyInsRes);
            sqlObj.setDataProps(dateProp);
            sqlObj.addWhereProps(tInsRes.keyProps());
            // The row is updated first, so the re-read below sees the new values, such as a
            // changed RESDESC.
            updateCount = mng.update(sqlObj);
            InsertResManager insResManager = new InsertResManager(getAppSession());
            insResManager.setTranEnv(mng);
            // The re-read uses SUBSYS and INSERTID from keyInsRes; if no row is found, the
            // permission step is skipped and only the update is committed.
            ST_INSRES insRes = insResManager.getInsRes(keyInsRes.SUBSYS, keyInsRes.INSERTID);
            if(insRes != null)
                if(dateProp.indexOf("RESDESC") > -1 && insRes.PERMISSIONID != null)
                {
                    PermissionAdmin admin = new PermissionAdmin(getAppSession());
                    admin.setTranEnv(mng);
                    admin.updatePermissionDesc(insRes.SUBSYS, insRes.PERMISSIONID, insRes.RESDESC);
                } else
                if(insRes.ISACTRL.intValue() == 1 && insRes.PERMISSIONID == null)
                {
                    long permissionID = SeqUtil.getNextValue("console", "permissionID", insRes.SUBSYS);
                    // Same narrowing as on insert: sequence values above 2147483647 wrap around.
                    Integer permissionIDInt = new Integer((new Long(permissionID)).intValue());
                    insRes.PERMISSIONID = permissionIDInt;
                    SQLObj sqlObj1 = new SQLObj(insRes, keyInsRes);
                    // Only PERMISSIONID is written back to the resource row, so the other values
                    // from the first update stay as they are.
                    sqlObj1.setDataProps("PERMISSIONID");
                    sqlObj1.addWhereProps(tInsRes.keyProps());
                    mng.update(sqlObj1);
                    ST_PERMISSION tPermission = new ST_PERMISSION();
                    tPermission.SUBSYS = insRes.SUBSYS;
                    tPermission.PERMISSIONID = permissionIDInt;
                    tPermission.PERMISSIONDESC = insRes.RESDESC;
                    tPermission.PERMISSIONTYPE = new Integer(2);
                    tPermission.REMARK = (new StringBuffer("SUBSYS=")).append(insRes.SUBSYS).append(",INSERTID=").append(insRes.INSERTID).append("\u65B0\u589E\u8D44\u6E90\u5BF9\u5E94\u7684\u6743\u9650\u8D44\u6E90").toString();
                    PermissionAdmin admin = new PermissionAdmin(getAppSession());
                    admin.setTranEnv(mng);
                    // The new permission is inserted after the resource row already references its
                    // ID, all inside the one transaction.
                    admin.insertPermission(tPermission);
                }
            mng.commitTran();
            return updateCount;
        }
        catch(Exception exception)
        {
            mng.rollbackTran();
            if(exception instanceof CharismaException)
                throw (CharismaException)exception;
            else
                throw new CharismaException(1, "", exception);
        }
        finally
        {
            mng.disConnect();
        }
    }

    public int updateInsTabPage(ST_INSTABPAGE tInsTabPage, ST_INSTABPAGE keyInsTabPage, String dateProp)
        throws CharismaException
    {
        DBMng mng;
        mng = new DBMng(getAppSession());
        int updateCount;
        try
        {
            mng.beginTran();
            mng.connect(tranEnv, "sysmng");
            SQLObj sqlObj = new SQLObj(tInsTabPage, keyInsTabPage);
            sqlObj.setDataProps(dateProp);
            // PAGEDT is never part of the plain update; it is written below only when named in
            // dateProp.
            sqlObj.hideDataProps("PAGEDT");
            sqlObj.addWhereProps(tInsTabPage.keyProps());
            updateCount = mng.update(sqlObj);
            // When PAGEDT is named, the updateClob result replaces the count from the plain
            // update.
            if(dateProp.indexOf("PAGEDT") > -1)
                updateCount = mng.updateClob(sqlObj, "PAGEDT", tInsTabPage.PAGEDT);
            mng.commitTran();
            return updateCount;
        }
        catch(Exception exception)
        {
            mng.rollbackTran();
            if(exception instanceof CharismaException)
                throw (CharismaException)exception;
            else
                throw new CharismaException(1, "", exception);
        }
        finally
        {
            mng.disConnect();
        }
    }
}
