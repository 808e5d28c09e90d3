/*
 * Maintains composite-maintenance resources (ST_MDBOPRES), their sub-resources and related child
 * rows, keeping any linked ST_PERMISSION entry in step. Each public method opens a DBMng
 * transaction and connects it. It hands the same DBMng to helper objects through setTranEnv so
 * their work joins that transaction, then commits. On any exception it rolls back, rethrows
 * CharismaException unchanged, wraps anything else as code 1, and always disconnects in finally.
 * Deleting a resource clears five child tables before the resource row and its permission.
 * Inserting and updating can register a new permission numbered from a sequence, and ST_MDBOPDT
 * writes its DTCONT text as a separate CLOB step.
 */
package charisma.console.dbop.model;

import charisma.console.sysres.model.PermissionAdmin;
import charisma.dbop.bean.DBOpDatas;
import charisma.dbop.model.MDBOpResManager;
import charisma.dbop.tblbean.mdbop.ST_MDBOPDT;
import charisma.dbop.tblbean.mdbop.ST_MDBOPFUNC;
import charisma.dbop.tblbean.mdbop.ST_MDBOPJSCSS;
import charisma.dbop.tblbean.mdbop.ST_MDBOPJSEVENT;
import charisma.dbop.tblbean.mdbop.ST_MDBOPRES;
import charisma.dbop.tblbean.mdbop.ST_MDBOPSUBRES;
import charisma.sys.bean.AppSession;
import charisma.sys.bean.BusiBase;
import charisma.sys.db.DBMng;
import charisma.sys.db.SQLObj;
import charisma.sys.exception.CharismaException;
import charisma.sys.util.SeqUtil;
import charisma.sys.util.SysAppUtil;
import charisma.sysmng.security.tblbean.ST_PERMISSION;

import java.util.List;

public class MDBOpResAdmin extends BusiBase
{

  public MDBOpResAdmin()
  {
  }

  /**
   * Stores the session in BusiBase; getAppSession later returns it to build DBMng and the helper
   * admins used by every public method.
   */
  public MDBOpResAdmin(AppSession appSes)
  {
    super(appSes);
  }

  /**
   * Deletes every ST_MDBOPSUBRES row whose SUBSYS and MDBOPID match, since the delete matches on
   * that two-column list. It returns the row count, which deleteMDBOpRes ignores; the four helpers
   * below follow the same pattern for their tables.
   */
  private int deleteSubRes(String subSys, String MDBOpId) throws CharismaException
  {
    ST_MDBOPSUBRES delObj = new ST_MDBOPSUBRES();
    delObj.SUBSYS = subSys;
    delObj.MDBOPID = MDBOpId;
    return newDBOpUtil("sysmng").delete(delObj, "SUBSYS,MDBOPID");
  }

  private int deleteFunc(String subSys, String MDBOpId) throws CharismaException
  {
    ST_MDBOPFUNC delObj = new ST_MDBOPFUNC();
    delObj.SUBSYS = subSys;
    delObj.MDBOPID = MDBOpId;
    return newDBOpUtil("sysmng").delete(delObj, "SUBSYS,MDBOPID");
  }

  private int deleteJsCss(String subSys, String MDBOpId) throws CharismaException
  {
    ST_MDBOPJSCSS delObj = new ST_MDBOPJSCSS();
    delObj.SUBSYS = subSys;
    delObj.MDBOPID = MDBOpId;
    return newDBOpUtil("sysmng").delete(delObj, "SUBSYS,MDBOPID");
  }

  private int deleteJsEvent(String subSys, String MDBOpId) throws CharismaException
  {
    ST_MDBOPJSEVENT delObj = new ST_MDBOPJSEVENT();
    delObj.SUBSYS = subSys;
    delObj.MDBOPID = MDBOpId;
    return newDBOpUtil("sysmng").delete(delObj, "SUBSYS,MDBOPID");
  }

  private int deleteDT(String subSys, String MDBOpId) throws CharismaException
  {
    ST_MDBOPDT delObj = new ST_MDBOPDT();
    delObj.SUBSYS = subSys;
    delObj.MDBOPID = MDBOpId;
    return newDBOpUtil("sysmng").delete(delObj, "SUBSYS,MDBOPID");
  }

  public int deleteMDBOpRes(String subSys, String MDBOpId) throws CharismaException
  {
    DBMng dbMng = new DBMng(super.getAppSession());
    try
    {
      dbMng.beginTran();
      dbMng.connect(this.tranEnv, "sysmng");
      // Registers dbMng as this object's transaction environment before the helper deletes run, so
      // their newDBOpUtil calls are made with it in place.
      setTranEnv(dbMng);
      // 删除子资源表记录（ST_MDBOPSUBRES）
      deleteSubRes(subSys, MDBOpId);
      // 删除功能表记录（ST_MDBOPFUNC）
      deleteFunc(subSys, MDBOpId);
      // 删除JSCSS表记录（ST_MDBOPJSCSS）
      deleteJsCss(subSys, MDBOpId);
      // 删除事件表记录（ST_MDBOPJSEVENT）
      deleteJsEvent(subSys, MDBOpId);
      // 删除数据表记录（ST_MDBOPDT）
      deleteDT(subSys, MDBOpId);
      // 删除组合维护资源记录（ST_MDBOPRES）
      MDBOpResManager resMng = new MDBOpResManager(super.getAppSession());
      resMng.setTranEnv(dbMng);
      // The resource is looked up only after the child deletes. If it is missing, those deletes
      // are still committed and 0 is returned, so the result never counts child rows.
      ST_MDBOPRES resObj = resMng.getMDBOpRes(subSys, MDBOpId);
      if (resObj == null)
      {
        dbMng.commitTran();
        return 0;
      }
      SQLObj sqlObj = new SQLObj(resObj);
      sqlObj.addWhereProps(resObj.keyProps());
      // resObj was read before this delete, so its PERMISSIONID is still available for removing
      // the linked permission below.
      int effRowCnt = dbMng.delete(sqlObj);
      // 若该资源有关联权限，则删除之。
      if (resObj.PERMISSIONID != null)
      {
        PermissionAdmin pa = new PermissionAdmin(getAppSession());
        pa.setTranEnv(dbMng);
        pa.deletePermission(subSys, resObj.PERMISSIONID);
      }
      dbMng.commitTran();
      return effRowCnt;
    } catch (Exception e)
    {
      // Rolling back here undoes the child deletes too, because all of them ran after beginTran on
      // the same DBMng.
      dbMng.rollbackTran();
      if (e instanceof CharismaException)
      {
        throw (CharismaException) e;
      }
      throw new CharismaException(1, "", e);
    } finally
    {
      // Runs after both the commit path and the rollback path, so the connection is released even
      // when the early return at the missing-resource branch is taken.
      dbMng.disConnect();
    }
  }

  /**
   * 插入或该模式数据组合维护资源（ST_MDBOPRES）记录，以及资源及其子资源组合相关记录。
   * 
   * @param mDBOpDatas
   *          DBOpDatas，组合维护所有表操作数据。需包括ST_MDBOPRES对应的DBOpData（Label=
   *          mDBOp），以及ST_MDBOPSUBRES对应的DBOpData（Label= mDBOpSub）
   * @return 返回数据库创作成功记录数
   * @throws CharismaException
   *           Charisma异常
   */
  public int insertMDBOpAndSubs(DBOpDatas mDBOpDatas) throws CharismaException
  {
    // The ID checks run before any connection is opened, so a bad MDBOPID or SUBRESID fails
    // without starting a transaction.
    ST_MDBOPRES mDBOp = (ST_MDBOPRES) mDBOpDatas.getDBOpData("mDBOp").getDataObj();
    if (SysAppUtil.validID(mDBOp.MDBOPID) == false)
    {
      throw new CharismaException(7, "组合维护标识必须由字母、数字及下划线组成！");
    }
    List subs = mDBOpDatas.getDBOpData("mDBOpSub").getDataList();
    SQLObj sqlObjs[] = new SQLObj[subs.size()];
    ST_MDBOPSUBRES sub;
    int subCnt = subs.size();
    for (int i = 0; i < subCnt; i++)
    {
      sub = (ST_MDBOPSUBRES) subs.get(i);
      if (SysAppUtil.validID(sub.SUBRESID) == false)
      {
        throw new CharismaException(7, "组合维护子资源标识必须由字母、数字及下划线组成！");
      }
      // Each child's SUBSYS and MDBOPID are overwritten from the parent, so values supplied on the
      // sub rows are ignored.
      sub.SUBSYS = mDBOp.SUBSYS;
      sub.MDBOPID = mDBOp.MDBOPID;
      // A missing EXECNO defaults to the 1-based list position: with three subs and the third
      // lacking EXECNO, it gets 3. Explicit values are kept as given.
      if (sub.EXECNO == null)
      {
        sub.EXECNO = new Integer(i + 1);
      }
      sqlObjs[i] = new SQLObj(sub);
    }
    int effCount = 0;
    DBMng dbMng = new DBMng(super.getAppSession());
    try
    {
      dbMng.beginTran();
      dbMng.connect(this.tranEnv, "console");
      // ISACTRL must be set here; only the value 1 registers a permission.
      if (mDBOp.ISACTRL.intValue() == 1)
      {
        // 将操作控制掩码为真的组合维护在权限表ST_PERMISSION中注册，成为权限资源
        long nextVal = SeqUtil.getNextValue("console", "permissionID", mDBOp.SUBSYS);
        // The long sequence value is narrowed with intValue, so a value above Integer.MAX_VALUE
        // would wrap.
        Integer permissionID = new Integer((new Long(nextVal)).intValue());
        // Set before the resource insert below, so the inserted row already carries the link to
        // the new permission.
        mDBOp.PERMISSIONID = permissionID;
        ST_PERMISSION permission = new ST_PERMISSION();
        permission.SUBSYS = mDBOp.SUBSYS;
        permission.PERMISSIONID = permissionID;
        permission.PERMISSIONDESC = mDBOp.RESDESC;
        permission.PERMISSIONTYPE = new Integer(8);
        StringBuffer rmk = new StringBuffer("SUBSYS=").append(mDBOp.SUBSYS).append(",MDBOPID=").append(mDBOp.MDBOPID).append("组合维护资源对应的权限资源");
        permission.REMARK = rmk.toString();
        PermissionAdmin pa = new PermissionAdmin(super.getAppSession());
        pa.setTranEnv(dbMng);
        pa.insertPermission(permission);
      }
      // The resource row goes in before its sub-resources, and both insert counts are added. One
      // resource with three subs gives 4 when each row reports one insert.
      effCount += dbMng.insert(new SQLObj(mDBOp));
      effCount += dbMng.insert(sqlObjs);
      dbMng.commitTran();
      return effCount;
    } catch (Exception e)
    {
      dbMng.rollbackTran();
      if (e instanceof CharismaException)
      {
        throw (CharismaException) e;
      }
      throw new CharismaException(1, "", e);
    } finally
    {
      dbMng.disConnect();
    }
  }

  /**
   * 插入组合维护数据表处理事件函数（ST_MDBOPDT）的对应记录
   * 
   * @param mDBOpDT
   *          ST_MDBOPDT
   * @return int 数据库记录更新数
   * @throws CharismaException
   *           Charisma异常
   */
  public int insertMDBOpDT(ST_MDBOPDT mDBOpDT) throws CharismaException
  {
    DBMng dbMng = new DBMng(super.getAppSession());
    try
    {
      dbMng.beginTran();
      dbMng.connect(this.tranEnv, "sysmng");
      SQLObj sqlObj = new SQLObj(mDBOpDT);
      // DTCONT is left out of the plain insert and written afterwards with updateClob. That only
      // happens when the insert affected a row and DTCONT is non-empty; null or "" skip the CLOB
      // write.
      sqlObj.hideDataProps("DTCONT");
      int effCount = dbMng.insert(sqlObj);
      if (effCount > 0 && mDBOpDT.DTCONT != null && mDBOpDT.DTCONT.length() > 0)
      {
        // The key WHERE clause makes updateClob target the row just inserted; the returned count
        // is still the insert count.
        sqlObj.addWhereProps(mDBOpDT.keyProps());
        dbMng.updateClob(sqlObj, "DTCONT", mDBOpDT.DTCONT);
      }
      dbMng.commitTran();
      return effCount;
    } catch (Exception e)
    {
      dbMng.rollbackTran();
      if (e instanceof CharismaException)
      {
        throw (CharismaException) e;
      }
      throw new CharismaException(1, "", e);
    } finally
    {
      dbMng.disConnect();
    }
  }

  /**
   * 更新组合维护数据表处理事件函数（ST_MDBOPDT）的对应记录
   * 
   * @param mDBOpDT
   *          ST_MDBOPDT，更新结果
   * @param condMDBOpDT
   *          ST_MDBOPDT，更新条件
   * @param dataProps
   *          更新字段
   * @return int 数据库记录更新数
   * @throws CharismaException
   *           Charisma异常
   */
  public int updateMDBOpDT(ST_MDBOPDT mDBOpDT, ST_MDBOPDT condMDBOpDT, String dataProps) throws CharismaException
  {
    DBMng dbMng = new DBMng(super.getAppSession());
    try
    {
      dbMng.beginTran();
      dbMng.connect(this.tranEnv, "sysmng");
      // The WHERE clause comes from mDBOpDT's key properties, while dataProps limits which columns
      // are set.
      SQLObj sqlObj = new SQLObj(mDBOpDT, condMDBOpDT);
      sqlObj.setDataProps(dataProps);
      sqlObj.hideDataProps("DTCONT");
      sqlObj.addWhereProps(mDBOpDT.keyProps());
      int effCount = dbMng.update(sqlObj);
      // dataProps must be non-null. The match is a plain substring test, and when it hits, the
      // result is replaced by updateClob's count rather than added to it.
      if (dataProps.indexOf("DTCONT") > -1)
      {
        effCount = dbMng.updateClob(sqlObj, "DTCONT", mDBOpDT.DTCONT);
      }
      dbMng.commitTran();
      return effCount;
    } catch (Exception e)
    {
      dbMng.rollbackTran();
      if (e instanceof CharismaException)
      {
        throw (CharismaException) e;
      }
      throw new CharismaException(1, "", e);
    } finally
    {
      dbMng.disConnect();
    }
  }

  /**
   * 更新组合维护资源
   * 
   * @param mDBOpRes
   *          ST_MDBOPRES，更新结果
   * @param condMDBOpRes
   *          ST_MDBOPRES，更新条件
   * @param dataProps
   *          更新字段
   * @return int 数据库记录更新数
   * @throws CharismaException
   *           Charisma异常
   */
  public int updateMDBOpRes(ST_MDBOPRES mDBOpRes, ST_MDBOPRES condMDBOpRes, String dataProps) throws CharismaException
  {
    // Validation happens before the transaction starts.
    if (SysAppUtil.validID(mDBOpRes.MDBOPID) == false)
    {
      throw new CharismaException(8, "更新资源中的更新标识UPDATEID只能由字母、数字及下划线组成！");
    }
    DBMng dbMng = new DBMng(super.getAppSession());
    try
    {
      dbMng.beginTran();
      dbMng.connect(this.tranEnv, "sysmng");
      SQLObj sqlObj = new SQLObj(mDBOpRes, condMDBOpRes);
      sqlObj.setDataProps(dataProps);
      sqlObj.addWhereProps(mDBOpRes.keyProps());
      int effCount = dbMng.update(sqlObj);
      MDBOpResManager resMng = new MDBOpResManager(super.getAppSession());
      resMng.setTranEnv(dbMng);
      // The resource is read by the condition keys after the update, through the same DBMng, so
      // RESDESC passed below is the value just written.
      ST_MDBOPRES origMDBOpRes = resMng.getMDBOpRes(condMDBOpRes.SUBSYS, condMDBOpRes.MDBOPID);
      if (origMDBOpRes != null)
      {
        // 如果RESDESC变更，需将描述直接更新到权限表中。
        if (dataProps.indexOf("RESDESC") > -1 && origMDBOpRes.PERMISSIONID != null)
        {
          PermissionAdmin pa = new PermissionAdmin(super.getAppSession());
          pa.setTranEnv(dbMng);
          pa.updatePermissionDesc(origMDBOpRes.SUBSYS, origMDBOpRes.PERMISSIONID, origMDBOpRes.RESDESC);
        }
        // 如果组合维护资源的操作控制掩码ISACTRL为真且尚无权限，则需将该资源注册为权限资源
        else if (origMDBOpRes.ISACTRL.intValue() == 1 && origMDBOpRes.PERMISSIONID == null)
        {
          long nextVal = SeqUtil.getNextValue("console", "permissionID", origMDBOpRes.SUBSYS);
          Integer permissionID = new Integer((new Long(nextVal)).intValue());
          origMDBOpRes.PERMISSIONID = permissionID;
          // The new PERMISSIONID is written back first, updating only that column, and then the
          // permission row is inserted; the rollback undoes both if the insert fails.
          sqlObj = new SQLObj(origMDBOpRes, condMDBOpRes);
          sqlObj.setDataProps("PERMISSIONID");
          sqlObj.addWhereProps(mDBOpRes.keyProps());
          dbMng.update(sqlObj);
          // 生成权限资源对象
          ST_PERMISSION permission = new ST_PERMISSION();
          permission.SUBSYS = origMDBOpRes.SUBSYS;
          permission.PERMISSIONID = permissionID;
          permission.PERMISSIONDESC = origMDBOpRes.RESDESC;
          permission.PERMISSIONTYPE = new Integer(8);
          StringBuffer rmk = new StringBuffer("SUBSYS=").append(origMDBOpRes.SUBSYS).append(",UPDATEID=").append(origMDBOpRes.MDBOPID).append("组合数据维护资源对应的权限资源");
          permission.REMARK = rmk.toString();
          PermissionAdmin pa = new PermissionAdmin(super.getAppSession());
          pa.setTranEnv(dbMng);
          pa.insertPermission(permission);
        }
      }
      dbMng.commitTran();
      return effCount;
    } catch (Exception e)
    {
      dbMng.rollbackTran();
      if (e instanceof CharismaException)
      {
        throw (CharismaException) e;
      }
      throw new CharismaException(1, "", e);
    } finally
    {
      dbMng.disConnect();
    }
  }

}
