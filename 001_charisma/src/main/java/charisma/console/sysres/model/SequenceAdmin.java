/*
 * Administers stored sequences in the sysmng database: it deletes a sequence together with its
 * sub-sequence rows in one transaction, and sets a sub-sequence's current value by inserting or
 * updating its row. Both methods work against the tranEnv inherited from BusiBase. setSubSeqValue
 * reports the new value to SequenceManager after writing it.
 */
package charisma.console.sysres.model;

import charisma.sys.bean.AppSession;
import charisma.sys.bean.BusiBase;
import charisma.sys.db.DBMng;
import charisma.sys.db.DBOpUtil;
import charisma.sys.db.SQLObj;
import charisma.sys.exception.CharismaException;
import charisma.sysmng.sysres.model.SequenceManager;
import charisma.sysmng.sysres.tblbean.ST_SEQUENCE;
import charisma.sysmng.sysres.tblbean.ST_SUBSEQ;

public class SequenceAdmin extends BusiBase {

  public SequenceAdmin() {
  }

  public SequenceAdmin(AppSession appSession) {
    super(appSession);
  }

  /**
   * Deletes the ST_SUBSEQ rows matching SUBSYS and SEQID, then the ST_SEQUENCE row by its key.
   * Only the second delete is counted, so removed sub-sequence rows do not add to the returned
   * number.
   */
  public int deleteSequence(String subSys, String seqID) throws CharismaException {
    int insertCount = 0;

    ST_SEQUENCE st_sequence = new ST_SEQUENCE();
    st_sequence.SUBSYS = subSys;
    st_sequence.SEQID = seqID;

    ST_SUBSEQ st_subseq = new ST_SUBSEQ();
    st_subseq.SUBSYS = subSys;
    st_subseq.SEQID = seqID;

    DBMng dbmsb = new DBMng(super.getAppSession());
    try {
      // Any exception after the transaction begins rolls back both deletes. Errors that are not
      // already CharismaException are wrapped with code 1, and the finally block always
      // disconnects.
      dbmsb.beginTran();
      dbmsb.connect(tranEnv, "sysmng");

      // Child sub-sequence rows are removed before the parent sequence row.
      SQLObj sqlObj = new SQLObj(st_subseq);
      sqlObj.addWhereProps("SUBSYS,SEQID");
      dbmsb.delete(sqlObj);
      sqlObj = new SQLObj(st_sequence);
      sqlObj.addWhereProps(st_sequence.keyProps());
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
   * Reads the existing sub-sequence through a SequenceManager that shares this object's tranEnv.
   * When none exists, a row with CURVAL set to value is inserted. Otherwise only CURVAL is
   * updated, with the fetched row serving as both the new data and the source of the where values.
   */
  public void setSubSeqValue(String subSys, String sequenceID, String subSeqID, long value) throws CharismaException {
    //先取出原数据
    SequenceManager seqMng = new SequenceManager(getAppSession());
    seqMng.setTranEnv(tranEnv);
    ST_SUBSEQ oldObj = seqMng.getSubSeq(subSys, sequenceID, subSeqID);

    DBOpUtil dou = newDBOpUtil("sysmng");
    if (oldObj == null) {
      ST_SUBSEQ newSeq = new ST_SUBSEQ();
      newSeq.SUBSYS = subSys;
      newSeq.SEQID = sequenceID;
      newSeq.SUBSEQID = subSeqID;
      newSeq.CURVAL = new Long(value);
      dou.insert(newSeq);
    }
    else {
      oldObj.CURVAL = new Long(value);
      dou.updateOne(oldObj, oldObj, "CURVAL");
    }
    //通知序列管理器子序列值已设置
    seqMng.onSetSubSeqValue(subSys, sequenceID, subSeqID, value);
  }
}
