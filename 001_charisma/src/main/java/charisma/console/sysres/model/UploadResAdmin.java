/*
 * Manages upload resources in sysmng and keeps their optional update and read permission records
 * in step with them. When ISUPDACTRL or ISREADACTRL is 1, the resource gets an UPDPID or READPID
 * drawn from the console permissionID sequence. A matching ST_PERMISSION row of type 6 or 7 is
 * then written through PermissionAdmin. Each method opens its own DBMng transaction and hands it
 * to UploadResManager and PermissionAdmin via setTranEnv, so resource and permission changes
 * commit or roll back together.
 */
package charisma.console.sysres.model;

import charisma.sys.bean.AppSession;
import charisma.sys.bean.BusiBase;
import charisma.sys.db.DBMng;
import charisma.sys.db.SQLObj;
import charisma.sys.exception.CharismaException;
import charisma.sys.util.SeqUtil;
import charisma.sys.util.SysAppUtil;
import charisma.sysmng.security.tblbean.ST_PERMISSION;
import charisma.sysmng.sysres.model.UploadResManager;
import charisma.sysmng.sysres.tblbean.ST_UPLOADRES;

public class UploadResAdmin extends BusiBase{

  public UploadResAdmin() {
  }
  public UploadResAdmin(AppSession appSession) {
    super(appSession);
  }

    /**
     * Loads the resource first so its permission IDs are known before the row disappears.
     */
    public int deleteUploadRes(String subSys, String uploadID) throws CharismaException {
      int executeCount = 0;

      DBMng dbMng = new DBMng(getAppSession());
      try {
        dbMng.beginTran();
        dbMng.connect(tranEnv, "sysmng");

        UploadResManager uploadResManager = new UploadResManager(getAppSession());
        uploadResManager.setTranEnv(dbMng);
        ST_UPLOADRES st_upload = uploadResManager.getUploadRes(subSys,uploadID);
        // For a resource that does not exist, the method commits and returns 0, and the finally
        // block still disconnects.
        if(st_upload==null) {
          dbMng.commitTran();
          return executeCount;
        }

        SQLObj sqlObj=new SQLObj(st_upload);
        sqlObj.addWhereProps(st_upload.keyProps());
        executeCount+=dbMng.delete(sqlObj);

        // Deletes the linked permission rows after the resource row, for whichever of UPDPID and
        // READPID is set.
        if(st_upload.UPDPID!=null || st_upload.READPID!=null){
          //删除其可能相关的权限资源！
          PermissionAdmin  permissionAdmin = new PermissionAdmin(getAppSession());
          permissionAdmin.setTranEnv(dbMng);
          if(st_upload.UPDPID!=null)
            permissionAdmin.deletePermission(subSys,st_upload.UPDPID.intValue());
          if(st_upload.READPID!=null)
            permissionAdmin.deletePermission(subSys,st_upload.READPID.intValue());
        }

        dbMng.commitTran();
      }
      catch (Exception ex) {
        dbMng.rollbackTran();
        if (ex instanceof CharismaException)
          throw (CharismaException) ex;
        else{
          throw new CharismaException(1, "",ex);
        }
      }
      finally {
        dbMng.disConnect();
      }

      return executeCount;
    }

    /**
     * ISUPDACTRL and ISREADACTRL are unboxed with intValue, so both must be non-null. Permissions
     * are created before the resource row, and UPDPID and READPID are written onto the passed
     * uploadRes so the insert stores them.
     */
    public int insertUploadRes(ST_UPLOADRES uploadRes) throws CharismaException {
      int executeCount = 0;

      if(!SysAppUtil.validID(uploadRes.UPLOADID))
        throw new CharismaException(8, "上传资源中的上传标识UPLOADID只能由字母、数字及下划线组成！");

      DBMng dbMng = new DBMng(getAppSession());
      try {
        dbMng.beginTran();
        dbMng.connect(tranEnv, "sysmng");

        // The update permission uses type 6. Its description is copied from UPLOADDESC, and its
        // REMARK records the SUBSYS and UPLOADID.
        if (uploadRes.ISUPDACTRL.intValue() == 1) {
          int permissionID = new Long(SeqUtil.getNextValue("console", "permissionID", uploadRes.SUBSYS)).intValue();
          uploadRes.UPDPID = new Integer(permissionID);
          //这样一个资源就配置好了！
          ST_PERMISSION permission = new ST_PERMISSION();
          permission.SUBSYS = uploadRes.SUBSYS;
          permission.PERMISSIONID = uploadRes.UPDPID;
          permission.PERMISSIONDESC = uploadRes.UPLOADDESC;
          permission.PERMISSIONTYPE = new Integer(6);
          permission.REMARK = "SUBSYS="+uploadRes.SUBSYS+",UPLOADID="+uploadRes.UPLOADID+"上传资源对应的更新权限资源";

          PermissionAdmin permissionAdmin = new PermissionAdmin(getAppSession());
          permissionAdmin.setTranEnv(dbMng);
          permissionAdmin.insertPermission(permission);
        }
        // The read permission follows the same pattern with READPID and type 7. Each enabled flag
        // consumes one permissionID value, so enabling both draws two IDs.
        if (uploadRes.ISREADACTRL.intValue() == 1) {
          int permissionID = new Long(SeqUtil.getNextValue("console", "permissionID", uploadRes.SUBSYS)).intValue();
          uploadRes.READPID = new Integer(permissionID);
          //这样一个资源就配置好了！
          ST_PERMISSION permission = new ST_PERMISSION();
          permission.SUBSYS = uploadRes.SUBSYS;
          permission.PERMISSIONID = uploadRes.READPID;
          permission.PERMISSIONDESC = uploadRes.UPLOADDESC;
          permission.PERMISSIONTYPE = new Integer(7);
          permission.REMARK = "SUBSYS="+uploadRes.SUBSYS+",UPLOADID="+uploadRes.UPLOADID+"上传资源对应的读取权限资源";

          PermissionAdmin permissionAdmin = new PermissionAdmin(getAppSession());
          permissionAdmin.setTranEnv(dbMng);
          permissionAdmin.insertPermission(permission);
        }

        SQLObj sqlObj = new SQLObj(uploadRes);
        // The return value counts only the resource-row insert, not the permission inserts.
        executeCount += dbMng.insert(sqlObj);

        dbMng.commitTran();
      }
      catch (Exception ex) {
        dbMng.rollbackTran();
        if (ex instanceof CharismaException)
          throw (CharismaException) ex;
        else{
          throw new CharismaException(1, "",ex);
        }
      }
      finally {
        dbMng.disConnect();
      }

      return executeCount;
    }

  /**
   * Updates the properties named in updateProps on the row chosen by newUploadRes's key props. It
   * then re-reads the row under oldUploadRes's SUBSYS and UPLOADID and reconciles permissions
   * against that current state. Only the first update's count is returned.
   */
  public int updateUploadRes(ST_UPLOADRES newUploadRes, ST_UPLOADRES oldUploadRes, String updateProps) throws CharismaException {
    int executeCount = 0;
    if(!SysAppUtil.validID(newUploadRes.UPLOADID))
      throw new CharismaException(8, "上传资源中的上传标识UPLOADID只能由字母、数字及下划线组成！");

    DBMng dbMng = new DBMng(getAppSession());
    try {
      dbMng.beginTran();
      dbMng.connect(tranEnv, "sysmng");

      SQLObj sqlObj = new SQLObj(newUploadRes,oldUploadRes);
      sqlObj.setDataProps(updateProps);
      sqlObj.addWhereProps(newUploadRes.keyProps());
      executeCount+= dbMng.update(sqlObj);

      UploadResManager uploadResManager = new UploadResManager(getAppSession());
      uploadResManager.setTranEnv(dbMng);
      // When no row is found under the old SUBSYS and UPLOADID, the permission steps are skipped.
      ST_UPLOADRES curUploadRes = uploadResManager.getUploadRes(oldUploadRes.SUBSYS,oldUploadRes.UPLOADID);
      if(curUploadRes!=null){
        // The check is a substring search on updateProps, so "UPLOADDESC,ISREADACTRL" matches. The
        // description written comes from the re-read row.
        if(updateProps.indexOf("UPLOADDESC")>-1 && (curUploadRes.UPDPID!=null||curUploadRes.READPID!=null)){
          PermissionAdmin permissionAdmin = new PermissionAdmin(getAppSession());
          permissionAdmin.setTranEnv(dbMng);
          //更新权限描述
          if(curUploadRes.UPDPID!=null)
            permissionAdmin.updatePermissionDesc(curUploadRes.SUBSYS,curUploadRes.UPDPID.intValue(),curUploadRes.UPLOADDESC);
          if(curUploadRes.READPID!=null)
            permissionAdmin.updatePermissionDesc(curUploadRes.SUBSYS,curUploadRes.READPID.intValue(),curUploadRes.UPLOADDESC);
        }
        // Runs only when update control is on and no UPDPID exists yet. A new ID is drawn and
        // stored on the resource row first, matched on SUBSYS and UPLOADID, and the type 6
        // permission row is inserted afterwards.
        if(curUploadRes.ISUPDACTRL.intValue()==1 && curUploadRes.UPDPID==null){
          int permissionID = new Long(SeqUtil.getNextValue("console", "permissionID", curUploadRes.SUBSYS)).intValue();
          curUploadRes.UPDPID = new Integer(permissionID);
          sqlObj = new SQLObj(curUploadRes,oldUploadRes);
          sqlObj.setDataProps("UPDPID");
          sqlObj.addWhereProps("SUBSYS,UPLOADID");
          dbMng.update(sqlObj);

          //这样一个资源就配置好了！
          ST_PERMISSION permission = new ST_PERMISSION();
          permission.SUBSYS = curUploadRes.SUBSYS;
          permission.PERMISSIONID = curUploadRes.UPDPID;
          permission.PERMISSIONDESC = curUploadRes.UPLOADDESC;
          permission.PERMISSIONTYPE = new Integer(6);
          permission.REMARK = "SUBSYS="+curUploadRes.SUBSYS+",UPLOADID="+curUploadRes.UPLOADID+"上传资源对应的更新权限资源";

          PermissionAdmin permissionAdmin = new PermissionAdmin(getAppSession());
          permissionAdmin.setTranEnv(dbMng);
          permissionAdmin.insertPermission(permission);
        }
        // Mirrors the update branch for READPID and type 7. Here the where clause uses keyProps
        // instead of an explicit SUBSYS,UPLOADID list.
        if(curUploadRes.ISREADACTRL.intValue()==1 && curUploadRes.READPID==null){
          int permissionID = new Long(SeqUtil.getNextValue("console", "permissionID", curUploadRes.SUBSYS)).intValue();
          curUploadRes.READPID = new Integer(permissionID);
          sqlObj = new SQLObj(curUploadRes,oldUploadRes);
          sqlObj.setDataProps("READPID");
          sqlObj.addWhereProps(curUploadRes.keyProps());
          dbMng.update(sqlObj);

          //这样一个资源就配置好了！
          ST_PERMISSION permission = new ST_PERMISSION();
          permission.SUBSYS = curUploadRes.SUBSYS;
          permission.PERMISSIONID = curUploadRes.READPID;
          permission.PERMISSIONDESC = curUploadRes.UPLOADDESC;
          permission.PERMISSIONTYPE = new Integer(7);
          permission.REMARK = "SUBSYS="+curUploadRes.SUBSYS+",UPLOADID="+curUploadRes.UPLOADID+"上传资源对应的读取权限资源";

          PermissionAdmin permissionAdmin = new PermissionAdmin(getAppSession());
          permissionAdmin.setTranEnv(dbMng);
          permissionAdmin.insertPermission(permission);
        }
      }

      dbMng.commitTran();
    }
    catch (Exception ex) {
      dbMng.rollbackTran();
      if (ex instanceof CharismaException)
        throw (CharismaException) ex;
      else{
        throw new CharismaException(1, "",ex);
      }
    }
    finally {
      dbMng.disConnect();
    }

    return executeCount;
  }

}
