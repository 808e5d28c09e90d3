/*
 * Maintains simple flows and their nodes in sysmng. It deletes a flow with all its nodes, and
 * inserts a flow with its ordered node list, each in one transaction. Nodes are tied to their flow
 * by SUBSYS and SFID, which insertSimpleFlowAndNodes copies from the flow onto every node before
 * writing.
 */
package charisma.console.sysres.model;

import charisma.dbop.bean.DBOpDatas;
import charisma.sys.bean.AppSession;
import charisma.sys.bean.BusiBase;
import charisma.sys.db.DBMng;
import charisma.sys.db.SQLObj;
import charisma.sys.exception.CharismaException;
import charisma.sys.util.SeqUtil;
import charisma.sysmng.simpleflow.tblbean.ST_SFNODE;
import charisma.sysmng.simpleflow.tblbean.ST_SIMPLEFLOW;

import java.util.List;

public class SimpleFlowAdmin extends  BusiBase {

  public SimpleFlowAdmin() {
  }
  public SimpleFlowAdmin(AppSession appSession) {
    super(appSession);
  }
  /**
   * Removes every ST_SFNODE row with this SUBSYS and SFID, then the ST_SIMPLEFLOW row by key. The
   * returned count covers only the flow-row delete.
   */
  public int deleteSimpleFlow(String subSys, int simpleFlowID) throws CharismaException {
    int insertCount = 0;

    ST_SIMPLEFLOW st_simpleflow = new ST_SIMPLEFLOW();
    st_simpleflow.SUBSYS = subSys;
    st_simpleflow.SFID = new Integer(simpleFlowID);

    ST_SFNODE st_sfnode = new ST_SFNODE();
    st_sfnode.SUBSYS = subSys;
    st_sfnode.SFID = new Integer(simpleFlowID);

    DBMng dbmsb = new DBMng(super.getAppSession());
    try {
      dbmsb.beginTran();
      dbmsb.connect(tranEnv, "sysmng");
      SQLObj sqlObj = new SQLObj(st_sfnode);
      sqlObj.addWhereProps("SUBSYS,SFID");
      dbmsb.delete(sqlObj);
      sqlObj = new SQLObj(st_simpleflow);
      sqlObj.addWhereProps(st_simpleflow.keyProps());
      insertCount += dbmsb.delete(sqlObj);

      dbmsb.commitTran();
    }
    catch (Exception ex) {
      dbmsb.rollbackTran();
      if (ex instanceof CharismaException)
        throw (CharismaException) ex;
      else{
        throw new CharismaException(1, "",ex);
      }
    }
    finally {
      dbmsb.disConnect();
    }
    return insertCount;
  }

  /**
   * Expects a "flow" entry whose data object is an ST_SIMPLEFLOW, and a "nodes" entry whose list
   * holds ST_SFNODE objects. The node objects passed in are modified in place.
   */
  public int insertSimpleFlowAndNodes(DBOpDatas dbods) throws CharismaException{
    ST_SIMPLEFLOW oneFlow = (ST_SIMPLEFLOW)dbods.getDBOpData("flow").getDataObj();

    // When SFID is absent, a new ID is drawn from the console sequence simpleFlowID, scoped to the
    // flow's SUBSYS. The long value is then narrowed to int.
    if(oneFlow.SFID==null){
      //需要先获取主键ID
      oneFlow.SFID = new Integer(new Long(SeqUtil.getNextValue("console", "simpleFlowID", oneFlow.SUBSYS)).intValue());
    }
    int simpleFlowID = oneFlow.SFID.intValue();

    List sfnodes = dbods.getDBOpData("nodes").getDataList();

    int nodesNum = sfnodes.size();

    SQLObj[] sqlObjs = new SQLObj[nodesNum];
    int executeCount = 0;

    // NODENO comes from list position starting at 1 and overwrites any value the caller set, so
    // three nodes get 1, 2 and 3. All node SQL objects are built before the transaction opens.
    for (int i = 0; i < nodesNum; i++) {
      ST_SFNODE simpleFlowNode = (ST_SFNODE) sfnodes.get(i);

      simpleFlowNode.SUBSYS = oneFlow.SUBSYS;
      simpleFlowNode.SFID = new Integer(simpleFlowID);
      simpleFlowNode.NODENO = new Integer(i + 1);

      sqlObjs[i] = new SQLObj(simpleFlowNode);
    }

    DBMng dbmsb = new DBMng(super.getAppSession());
    try {
      dbmsb.beginTran();
      dbmsb.connect(tranEnv, "sysmng");
      // Passes the open DBMng to the inherited setTranEnv after connecting.
      super.setTranEnv(dbmsb);

      dbmsb.insert(new SQLObj(oneFlow));
      executeCount++;
      dbmsb.insert(sqlObjs);
      // The count adds the list size rather than a value returned by the batch insert. With three
      // nodes, a successful call returns 4.
      executeCount+=sfnodes.size();

      dbmsb.commitTran();
    }
    catch (Exception ex) {
      dbmsb.rollbackTran();
      if (ex instanceof CharismaException)
        throw (CharismaException) ex;
      else{
        throw new CharismaException(1, "",ex);
      }
    }
    finally {
      dbmsb.disConnect();
    }
    return executeCount;
  }

}
