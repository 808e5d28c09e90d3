/*
 * Stores and loads a user's saved report query conditions in the sysmng database, keyed by
 * subsystem, report id and user id. queryCondition and deleteCondition each work on one row
 * through newDBOpUtil. saveCondition opens a DBMng transaction and registers it through setTranEnv
 * before calling deleteCondition. It then inserts the new row and commits.
 */
package charisma;

import charisma.report.tblbean.ST_REPCNDREM;
import charisma.sys.bean.AppSession;
import charisma.sys.bean.BusiBase;
import charisma.sys.db.DBMng;
import charisma.sys.db.SQLObj;
import charisma.sys.exception.CharismaException;

/**
 * 查询条件保存
 */
public class ReportCndBusi extends BusiBase{

    public ReportCndBusi(){
    }

    public ReportCndBusi(AppSession app){
        super(app);
    }

    /**
     * <p><b>查询保存的条件</b> <br>
     * </p>
     * @param subSys N1104
     * @param repId N1019
     * @param userId N0010
     * @return
     */
    public ST_REPCNDREM queryCondition(String subSys, int repId, String userId) throws CharismaException{
        // Only the three key fields are filled, so the bean serves as the lookup key for
        // selectOne; the cast expects an ST_REPCNDREM back.
        ST_REPCNDREM con = new ST_REPCNDREM();
        con.SUBSYS = subSys;
        con.REPID = new Integer(repId);
        con.USERID = userId;
        return (ST_REPCNDREM)newDBOpUtil("sysmng").selectOne(con);
    }


    /**
     * <p><b>保存查询条件</b> <br>
     * </p>
     * @param subSys N1104
     * @param repId N1019
     * @param selCndIds N1000
     * @param cndValues N1000
     * @param userId N0010
     */
    public void saveCondition(String subSys, int repId, String selCndIds, String cndValues, String userId) throws CharismaException{
        DBMng dbmng = new DBMng(getAppSession());
        try{
            // The transaction begins before connect, and setTranEnv follows connect, so the
            // transaction environment is set before deleteCondition is called.
            dbmng.beginTran();
            dbmng.connect(tranEnv, "sysmng");
            setTranEnv(dbmng);

            // 先删除以前的条件
            deleteCondition(subSys, repId, userId);

            // 查询条件不为空,才有保存的必要
            if((selCndIds != null && selCndIds.length() > 0) || (cndValues != null && cndValues.length() > 0)){
                // 保存新录入的查询条件
                ST_REPCNDREM con = new ST_REPCNDREM();
                // The insert happens only when at least one of the two condition strings is
                // non-empty; with both empty or null, the call just removes the saved row.
                con.SUBSYS = subSys;
                con.REPID = new Integer(repId);
                con.USERID = userId;
                con.SELCNDIDS = selCndIds;
                con.CNDVALUES = cndValues;
                dbmng.insert(new SQLObj(con));
            }

            dbmng.commitTran();
        }catch(Exception ex){
            // Any failure rolls the transaction back. A CharismaException is rethrown as is, and
            // any other exception is wrapped with code 1 and an empty message.
            dbmng.rollbackTran();
            if(ex instanceof CharismaException)
                throw (CharismaException)ex;
            else
                throw new CharismaException(1, "", ex);
        }finally{
            // The connection is closed whether the commit succeeded or not.
            dbmng.disConnect();
        }
    }

    /**
     * <p><b>删除查询条件</b> <br>
     * </p>
     * @param subSys N1104
     * @param repId N1019
     * @param userId N0010
     */
    public void deleteCondition(String subSys, int repId, String userId) throws CharismaException{
        ST_REPCNDREM con = new ST_REPCNDREM();
        con.SUBSYS = subSys;
        con.REPID = new Integer(repId);
        con.USERID = userId;
        newDBOpUtil("sysmng").deleteOne(con);
    }
}
