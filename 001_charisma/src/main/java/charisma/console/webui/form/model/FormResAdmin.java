/*
 * Writes form definitions to the database: form resources with their elements, data-operation
 * configs (ST_FORMDT) and tab pages, and deletes a form with all its child rows. Except
 * insertFormElems, each public method opens its own DBMng, begins a transaction, connects through
 * the inherited tranEnv, commits on success, rolls back on any exception and disconnects in
 * finally. When ISACTRL is 1, a form resource is paired with an ST_PERMISSION row created through
 * PermissionAdmin, which is handed the same DBMng, so form and permission are written in one
 * transaction. The large text columns DTCONT and PAGEDT are kept out of plain inserts and updates
 * and are written afterwards with updateClob.
 */
package charisma.console.webui.form.model;

import charisma.console.sysres.model.PermissionAdmin;
import charisma.dbop.bean.DBOpDatas;
import charisma.sys.bean.AppSession;
import charisma.sys.bean.BusiBase;
import charisma.sys.db.DBMng;
import charisma.sys.db.DBOpUtil;
import charisma.sys.db.SQLObj;
import charisma.sys.exception.CharismaException;
import charisma.sys.util.SeqUtil;
import charisma.sys.util.SysAppUtil;
import charisma.sysmng.security.tblbean.ST_PERMISSION;
import charisma.webui.form.model.FormResManager;
import charisma.webui.form.tblbean.ST_FORMDT;
import charisma.webui.form.tblbean.ST_FORMELEM;
import charisma.webui.form.tblbean.ST_FORMFUNC;
import charisma.webui.form.tblbean.ST_FORMJSCSS;
import charisma.webui.form.tblbean.ST_FORMJSEVENT;
import charisma.webui.form.tblbean.ST_FORMRES;
import charisma.webui.form.tblbean.ST_FORMTABPAGE;

import java.util.List;

/**
 * Every DBMng, FormResManager and PermissionAdmin created here takes its session from
 * super.getAppSession(), so the constructor taking an AppSession supplies it.
 */
public class FormResAdmin extends BusiBase
{
  public FormResAdmin()
  {
  }

  public FormResAdmin(AppSession appSession)
  {
    super(appSession);
  }


  /**
   * 插入Form资源及其所包含的Elem资源
   * @param formDatas
   * @throws CharismaException
   */
  public int insertFormAndElems(DBOpDatas formDatas)
      throws CharismaException
  {
    // Expects a "form" entry holding one ST_FORMRES and a "formElem" entry holding a list of
    // ST_FORMELEM.
    ST_FORMRES formRes = (ST_FORMRES) formDatas.getDBOpData("form").
        getDataObj();
    // The form tag name is checked before any sequence value is drawn or connection opened, so a
    // bad name (code 7) leaves nothing written.
    if (!SysAppUtil.validID(formRes.FORMTAGNAME))
    {
      throw new CharismaException(7,
                                  "表单名称必须由字母、数字及下划线组成！");
    }
    List elems = formDatas.getDBOpData("formElem").getDataList();
    int i, j;

    // 生成表单ID
    if (formRes.FORMID == null)
    {
      int id = new Long(SeqUtil.getNextValue("console",
                                             "formID",
                                             formRes.SUBSYS)).intValue();
      formRes.FORMID = new Integer(id);
    }

    // insert elems
    SQLObj[] insertElemObjs = new SQLObj[elems.size()];
    // All elements are validated and defaulted in memory before the transaction starts, so one bad
    // element tag name aborts the call with no rows written. Each element takes SUBSYS and FORMID
    // from the form.
    for (i = 0, j = elems.size(); i < j; i++)
    {
      ST_FORMELEM elem = (ST_FORMELEM) elems.get(i);
      if (!SysAppUtil.validID(elem.ELEMTAGNAME))
      {
        throw new CharismaException(7,
                                    "表单元素名称必须由字母、数字及下划线组成！");
      }
      elem.SUBSYS = formRes.SUBSYS;
      elem.FORMID = formRes.FORMID;
      if (elem.DICKIND == null)
      {
        elem.DICKIND = new Integer(0);
      }
      // A missing DISPNO becomes the 1-based list position; for example, a third element with no
      // DISPNO gets 3. An explicit DISPNO is left unchanged.
      if (elem.DISPNO == null)
      {
        elem.DISPNO = new Integer(i + 1);
      }
      if (elem.ROWSIZE == null)
      {
        elem.ROWSIZE = new Integer(0);
      }
      if (elem.ISDISPONLY == null)
      {
        elem.ISDISPONLY = new Integer(0);
      }
      insertElemObjs[i] = new SQLObj(elem);
    }

    int inserted = 0;
    DBMng dbOp = new DBMng(super.getAppSession());
    try
    {
      // The transaction covers the permission insert, the form row and the element batch, all on
      // the console datasource.
      dbOp.beginTran();
      dbOp.connect(tranEnv, "console");

      // ISACTRL must be non-null here, or intValue() throws a NullPointerException, which the
      // catch rolls back and wraps as code 1.
      if (formRes.ISACTRL.intValue() == 1)
      {// 需要权限控制，插入权限资源表
        // The new permission ID is stored on formRes before the form row is inserted below, so the
        // inserted form row refers to its permission.
        int permissionID = new Long(SeqUtil.getNextValue(
            "console",
            "permissionID",
            formRes.SUBSYS)).intValue();
        Integer permissionIDInt = new Integer(permissionID);
        formRes.PERMISSIONID = permissionIDInt;

        ST_PERMISSION permission = new ST_PERMISSION();
        permission.SUBSYS = formRes.SUBSYS;
        permission.PERMISSIONID = permissionIDInt;
        permission.PERMISSIONDESC = formRes.FORMDESC;
        permission.PERMISSIONTYPE = new Integer(9); //表单
        // With SUBSYS "hr" and FORMID 12, the remark starts "SUBSYS=hr,FORMID=12" and is followed
        // by the fixed suffix.
        permission.REMARK = new StringBuffer("SUBSYS=").append(formRes.SUBSYS).
            append(",FORMID=")
            .append(formRes.FORMID).
            append("表单资源对应的权限资源"). //注释
            toString();

        PermissionAdmin permissionAdmin = new PermissionAdmin(this.
            getAppSession());
        // Hands this DBMng to PermissionAdmin as its transaction environment, the same way this
        // class passes tranEnv to connect, so the permission insert belongs to this transaction.
        permissionAdmin.setTranEnv(dbOp);
        permissionAdmin.insertPermission(permission);
      }

      // The result adds the form row count to the element batch count; one form and four elements
      // give 5 when each insert reports one row.
      inserted += dbOp.insert(new SQLObj(formRes));
      inserted += dbOp.insert(insertElemObjs);

      dbOp.commitTran();
    }
    catch (Exception ee)
    {
      // A CharismaException is rethrown as is after rollback; any other exception is wrapped as
      // code 1.
      dbOp.rollbackTran();
      if (ee instanceof CharismaException)
        throw (CharismaException) ee;
      else
        throw new CharismaException(1, "", ee);
    }
    finally
    {
      dbOp.disConnect();

    }

    return inserted;
  }

  /**
   * 插入表单元素的数据库操作
   * @param elems
   * @return
   * @throws CharismaException
   */
  public int insertFormElems(List elems)
      throws CharismaException
  {
    // Appends elements to an existing form through a DBOpUtil on the console datasource, without
    // the begin/commit/rollback pattern used elsewhere. An empty list skips the loop and goes
    // straight to insertBatch.
    DBOpUtil dbOp = newDBOpUtil("console");
    int dispNo = 1;
    for (int i = 0, j = elems.size(); i < j; i++)
    {
      ST_FORMELEM elem = (ST_FORMELEM) elems.get(i);
      if (!SysAppUtil.validID(elem.ELEMTAGNAME))
      {
        throw new CharismaException(7,
                                    "表单元素名称必须由字母、数字及下划线组成！");
      }
      // Only the first element's SUBSYS and FORMID drive the max-DISPNO lookup, so the list is
      // treated as belonging to one form. If the current maximum is 7, three new elements get 8, 9
      // and 10; if the query returns null, numbering starts at 1.
      if (i == 0)
      {
        // 取当前最大DISPNO+1作为起始DISPNO
        ST_FORMELEM querier = new ST_FORMELEM();
        querier.SUBSYS = elem.SUBSYS;
        querier.FORMID = elem.FORMID;
        Object maxDispNoObj = dbOp.getMaxValue(querier,
                                               querier.getColumnName("DISPNO"));
        if (maxDispNoObj != null)
        {
          dispNo = ( (Number) maxDispNoObj).intValue() + 1;
        }
      }

      if (elem.DICKIND == null)
      {
        elem.DICKIND = new Integer(0);
      }

      // Any DISPNO that comes in is overwritten with the running counter. Only DICKIND and ROWSIZE
      // get defaults here.
      elem.DISPNO = new Integer(dispNo++);
      if (elem.ROWSIZE == null)
      {
        elem.ROWSIZE = new Integer(0);
      }
    }
    return dbOp.insertBatch(elems);
  }

  /**
   * 修改Form属性的数据库操作
   * @param whereset
   * @param toset
   * @param dataProps
   * @return
   * @throws CharismaException
   */
  public int updateFormRes(ST_FORMRES whereset,
                           ST_FORMRES toset,
                           String dataProps)
      throws CharismaException
  {
    DBMng dbOp = new DBMng(super.getAppSession());
    try
    {
      dbOp.beginTran();
      dbOp.connect(tranEnv, "sysmng");

      // Updates the columns named in dataProps, using whereset's key properties as the WHERE
      // clause.
      SQLObj sqlObj = new SQLObj(whereset, toset);
      sqlObj.setDataProps(dataProps);
      sqlObj.addWhereProps(whereset.keyProps());

      int updated = dbOp.update(sqlObj);

      //处理权限表
      FormResManager formResMng = new FormResManager(super.getAppSession());
      formResMng.setTranEnv(dbOp);
      // The form is read back after the update through the same DBMng, using toset's SUBSYS and
      // FORMID, so toset must carry both.
      ST_FORMRES oldFormRes = formResMng.getFormRes(toset.SUBSYS, toset.FORMID);

      if (oldFormRes != null)
      {

        // dataProps is matched by substring. If it names FORMDESC and the form already has a
        // permission, only the permission description is renamed, and the ISACTRL branch below is
        // skipped for that call.
        if ( dataProps.indexOf("FORMDESC") > -1 && oldFormRes.PERMISSIONID != null)
        {//权限名称修改
          PermissionAdmin permAdmin = new PermissionAdmin(this.getAppSession());
          permAdmin.setTranEnv(dbOp);
          permAdmin.updatePermissionDesc(oldFormRes.SUBSYS, oldFormRes.
                                         PERMISSIONID,
                                         oldFormRes.FORMDESC);

        }
        else
        {
          // If the form is access-controlled but has no PERMISSIONID, a new ID is drawn. A second
          // update writes only PERMISSIONID back to the form row, and then a matching permission
          // is inserted.
          if (oldFormRes.ISACTRL.intValue() == 1 && oldFormRes.PERMISSIONID == null)
          {//是否进行权限控制标志由否改为是，则需要增加新权限
            int permissionID = new Long(SeqUtil.getNextValue(
                "console",
                "permissionID",
                oldFormRes.SUBSYS)).intValue();
            Integer permissionIDInt = new Integer(permissionID);
            oldFormRes.PERMISSIONID = permissionIDInt;

            sqlObj = new SQLObj(oldFormRes, toset);
            sqlObj.setDataProps("PERMISSIONID");
            sqlObj.addWhereProps(whereset.keyProps());

            dbOp.update(sqlObj);

            ST_PERMISSION permission = new ST_PERMISSION();
            permission.SUBSYS = oldFormRes.SUBSYS;
            permission.PERMISSIONID = permissionIDInt;
            permission.PERMISSIONDESC = oldFormRes.FORMDESC;
            permission.PERMISSIONTYPE = new Integer(9); //表单
            permission.REMARK = new StringBuffer("SUBSYS=").append(oldFormRes.SUBSYS).
                append(",FORMID=")
                .append(oldFormRes.FORMID).
                append("表单资源对应的权限资源"). //注释
                toString();

            PermissionAdmin permissionAdmin = new PermissionAdmin(this.
                getAppSession());
            permissionAdmin.setTranEnv(dbOp);
            permissionAdmin.insertPermission(permission);
          }
        }

      }
      dbOp.commitTran();
      return updated;
    }
    catch (Exception ee)
    {
      dbOp.rollbackTran();
      if (ee instanceof CharismaException)
        throw (CharismaException) ee;
      else
        throw new CharismaException(1, "", ee);
    }
    finally
    {
      dbOp.disConnect();
    }
  }

  /**
   * 修改表单对象操作配置的数据库操作
   *
   * @param whereset ST_FORMDT
   * @param toset ST_FORMDT
   * @param dataProps String
   * @throws CharismaException
   * @return int
   */
  public int updateFormDT(ST_FORMDT whereset,
                          ST_FORMDT toset,
                          String dataProps) throws CharismaException
  {
    // DTCONT is hidden from the ordinary update. When dataProps names it, it is written separately
    // with updateClob, whose result then replaces the returned count.
    DBMng dbOp = new DBMng(super.getAppSession());
    try
    {
      dbOp.beginTran();
      dbOp.connect(tranEnv, "sysmng");

      SQLObj sqlObj = new SQLObj(whereset, toset);
      sqlObj.setDataProps(dataProps);
      sqlObj.hideDataProps("DTCONT");
      sqlObj.addWhereProps(whereset.keyProps());

      int updated = dbOp.update(sqlObj);
      if (dataProps.indexOf("DTCONT") > -1)
      {
        // The CLOB text is taken from whereset.DTCONT, not from toset.
        updated = dbOp.updateClob(sqlObj, "DTCONT", whereset.DTCONT);
      }
      dbOp.commitTran();
      return updated;
    }
    catch (Exception ee)
    {
      dbOp.rollbackTran();
      if (ee instanceof CharismaException)
        throw (CharismaException) ee;
      else
        throw new CharismaException(1, "", ee);
    }
    finally
    {
      dbOp.disConnect();

    }
  }

  /**
   * 插入表单对象操作配置的数据库操作
   *
   * @param toInsert ST_FORMDT
   * @throws CharismaException
   * @return int
   */
  public int insertFormDT(ST_FORMDT toInsert) throws CharismaException
  {
    // Inserts the row without DTCONT. If the insert reported rows and DTCONT is non-empty, key
    // properties are added as the WHERE clause and the text is written into the new row; a null or
    // empty DTCONT skips that step.
    DBMng dbOp = new DBMng(super.getAppSession());
    try
    {
      dbOp.beginTran();
      dbOp.connect(tranEnv, "sysmng");

      SQLObj sqlObj = new SQLObj(toInsert);
      sqlObj.hideDataProps("DTCONT");
      int inserted = dbOp.insert(sqlObj);

      if (inserted > 0 && (toInsert.DTCONT != null && toInsert.DTCONT.length() > 0))
      {
        sqlObj.addWhereProps(toInsert.keyProps());
        dbOp.updateClob(sqlObj, "DTCONT", toInsert.DTCONT);
      }
      dbOp.commitTran();

      return inserted;
    }
    catch (Exception ee)
    {
      // Every exception, including a CharismaException, is rethrown wrapped as code 1 after
      // rollback.
      dbOp.rollbackTran();
      if (ee instanceof CharismaException)
        throw new CharismaException(1, "", ee);
      else
        throw new CharismaException(1, "", ee);
    }
    finally
    {
      dbOp.disConnect();

    }

  }


  /**
   * 修改表单分页资源的数据库操作
   *
   * @param whereset ST_FORMTABPAGE
   * @param toset ST_FORMTABPAGE
   * @param dataProps String
   * @throws CharismaException
   * @return int
   */
  public int updateFormTabPage(ST_FORMTABPAGE whereset,
                               ST_FORMTABPAGE toset,
                               String dataProps) throws CharismaException
  {
    DBMng dbOp = new DBMng(super.getAppSession());
    try
    {
      dbOp.beginTran();
      dbOp.connect(tranEnv, "sysmng");

      // Same pattern as updateFormDT, with PAGEDT as the separately written CLOB; its text comes
      // from whereset.PAGEDT.
      SQLObj sqlObj = new SQLObj(whereset, toset);
      sqlObj.setDataProps(dataProps);
      sqlObj.hideDataProps("PAGEDT");
      sqlObj.addWhereProps(whereset.keyProps());

      int updated = dbOp.update(sqlObj);
      if (dataProps.indexOf("PAGEDT") > -1)
      {
        updated = dbOp.updateClob(sqlObj, "PAGEDT", whereset.PAGEDT);
      }
      dbOp.commitTran();
      return updated;
    }
    catch (Exception ee)
    {
      dbOp.rollbackTran();
      if (ee instanceof CharismaException)
        throw (CharismaException) ee;
      else
        throw new CharismaException(1, "", ee);
    }
    finally
    {
      dbOp.disConnect();

    }
  }


  /**
   * 插入表单分页资源操作配置的数据库操作
   *
   * @param toInsert ST_FORMTABPAGE
   * @throws CharismaException
   * @return int
   */
  public int insertFormTabPage(ST_FORMTABPAGE toInsert) throws CharismaException
  {
    DBMng dbOp = new DBMng(super.getAppSession());
    try
    {
      dbOp.beginTran();
      dbOp.connect(tranEnv, "sysmng");

      // Same two-step insert as insertFormDT: the row goes in without PAGEDT, and PAGEDT is added
      // by updateClob only when it is non-empty.
      SQLObj sqlObj = new SQLObj(toInsert);
      sqlObj.hideDataProps("PAGEDT");
      int inserted = dbOp.insert(sqlObj);

      if (inserted > 0 && (toInsert.PAGEDT != null && toInsert.PAGEDT.length() > 0))
      {
        sqlObj.addWhereProps(toInsert.keyProps());
        dbOp.updateClob(sqlObj, "PAGEDT", toInsert.PAGEDT);
      }
      dbOp.commitTran();

      return inserted;
    }
    catch (Exception ee)
    {
      dbOp.rollbackTran();
      if (ee instanceof CharismaException)
        throw new CharismaException(1, "", ee);
      else
        throw new CharismaException(1, "", ee);
    }
    finally
    {
      dbOp.disConnect();

    }

  }
  /**
   * Removes JS events, JS/CSS, functions, data-operation configs, tab pages and elements, each
   * matched on SUBSYS and FORMID, then the ST_FORMRES row and its permission, all in one
   * transaction.
   */
  public int deleteFormRes(String subsys, int formID) throws CharismaException
  {
    int deleted = 0;
    DBMng dbOp = new DBMng(super.getAppSession());
    try
    {
      dbOp.beginTran();
      dbOp.connect(tranEnv, "console");

      SQLObj sql = null;

      // The child deletes run even when no form row exists, because the form is looked up only
      // afterwards.
      ST_FORMJSEVENT formJsevent = new ST_FORMJSEVENT();
      formJsevent.SUBSYS = subsys;
      formJsevent.FORMID = new Integer(formID);

      sql = new SQLObj(formJsevent);
      sql.addWhereProps("SUBSYS,FORMID");
      dbOp.delete(sql);

      ST_FORMJSCSS formJsCss = new ST_FORMJSCSS();
      formJsCss.SUBSYS = subsys;
      formJsCss.FORMID = new Integer(formID);

      sql = new SQLObj(formJsCss);
      sql.addWhereProps("SUBSYS,FORMID");
      dbOp.delete(sql);

      ST_FORMFUNC formFunc = new ST_FORMFUNC();
      formFunc.SUBSYS = subsys;
      formFunc.FORMID = new Integer(formID);

      sql = new SQLObj(formFunc);
      sql.addWhereProps("SUBSYS,FORMID");
      dbOp.delete(sql);

      ST_FORMDT formDT = new ST_FORMDT();
      formDT.SUBSYS = subsys;
      formDT.FORMID = new Integer(formID);

      sql = new SQLObj(formDT);
      sql.addWhereProps("SUBSYS,FORMID");
      dbOp.delete(sql);

      ST_FORMTABPAGE formTabPage = new ST_FORMTABPAGE();
      formTabPage.SUBSYS = subsys;
      formTabPage.FORMID = new Integer(formID);

      sql = new SQLObj(formTabPage);
      sql.addWhereProps("SUBSYS,FORMID");
      dbOp.delete(sql);

      ST_FORMELEM formElem = new ST_FORMELEM();
      formElem.SUBSYS = subsys;
      formElem.FORMID = new Integer(formID);
      sql = new SQLObj(formElem);
      sql.addWhereProps("SUBSYS,FORMID");
      dbOp.delete(sql);

      FormResManager formResMng = new FormResManager(
          super.getAppSession());
      formResMng.setTranEnv(dbOp);
      // The form is loaded to learn its key properties and PERMISSIONID before its row is deleted.
      ST_FORMRES formRes = formResMng.getFormRes(subsys,formID);
      if (formRes != null)
      {
        sql = new SQLObj(formRes);
        sql.addWhereProps(formRes.keyProps());
        // Only this delete is counted, so a return of 0 means no ST_FORMRES row matched, even if
        // child rows were removed.
        deleted = dbOp.delete(sql);
        if (formRes.PERMISSIONID != null)
        {//同时删除权限
          PermissionAdmin permAdmin = new PermissionAdmin(this.getAppSession());
          permAdmin.setTranEnv(dbOp);
          // The permission is deleted in the same transaction, so a failure here also rolls back
          // every delete above.
          permAdmin.deletePermission(subsys,formRes.PERMISSIONID);
        }
      }
      dbOp.commitTran();
    }
    catch (Exception ee)
    {
      dbOp.rollbackTran();
      if (ee instanceof CharismaException)
        throw (CharismaException) ee;
      else
        throw new CharismaException(1, "", ee);
    }
    finally
    {
      dbOp.disConnect();

    }
    return deleted;
  }
}
