/*
 * Maintains MVC action configuration rows and the permission rows linked to them, each public
 * method in one database transaction. Every method builds a DBMng, begins a transaction and
 * connects it with the inherited tranEnv. It then hands that same manager to MVCResManager or
 * PermissionAdmin through setTranEnv, so their reads and writes join the same transaction. On any
 * exception the work is rolled back, a CharismaException is rethrown unchanged and any other
 * exception is wrapped with code 1; disConnect runs in finally on every path. Inserts and updates
 * may draw a permission ID from the "permissionID" sequence and create a matching ST_PERMISSION
 * row.
 */
package charisma.console.mvc.model;

import charisma.console.sysres.model.PermissionAdmin;
import charisma.mvc.model.MVCResManager;
import charisma.mvc.tblbean.ST_MVCACTION;
import charisma.mvc.tblbean.ST_MVCCHECK;
import charisma.mvc.tblbean.ST_MVCEXPOP;
import charisma.mvc.tblbean.ST_MVCMODEL;
import charisma.mvc.tblbean.ST_MVCOPCTRL;
import charisma.mvc.tblbean.ST_MVCRST;
import charisma.mvc.tblbean.ST_MVCURL;
import charisma.sys.bean.AppSession;
import charisma.sys.bean.BusiBase;
import charisma.sys.db.DBMng;
import charisma.sys.db.SQLObj;
import charisma.sys.exception.CharismaException;
import charisma.sys.util.SeqUtil;
import charisma.sys.util.SysAppUtil;
import charisma.sysmng.security.tblbean.ST_PERMISSION;

/**
 * Business class built on BusiBase, which supplies the tranEnv field and getAppSession used by
 * every method below.
 */
public class MVCResAdmin extends BusiBase {
    public MVCResAdmin() {
        super();
    }

    public MVCResAdmin(AppSession session) {
        super(session);
    }

    // 根据子系统编号、动作标识删除相关的mvc信息
    private void deleteMVCRelated(DBMng mng, String subsys, String actid)
            throws CharismaException {
        // 准备删除ST_MVCURL数据等集合
        ST_MVCURL mvcurl = new ST_MVCURL();
        // Each block sets only SUBSYS and ACTID on a fresh bean and names them as where
        // properties, so every matching row of that table goes, whatever its CTRLID; zero matches
        // is not an error. Nothing here commits, so the caller's mng transaction decides whether
        // all six deletes persist.
        mvcurl.SUBSYS = subsys;
        mvcurl.ACTID = actid;
        SQLObj sql = new SQLObj(mvcurl);
        sql.addWhereProps("SUBSYS,ACTID");
        mng.delete(sql);

        ST_MVCCHECK mvccheck = new ST_MVCCHECK();
        mvccheck.SUBSYS = subsys;
        mvccheck.ACTID = actid;
        sql = new SQLObj(mvccheck);
        sql.addWhereProps("SUBSYS,ACTID");
        mng.delete(sql);

        ST_MVCEXPOP mvcexpop = new ST_MVCEXPOP();
        mvcexpop.SUBSYS = subsys;
        mvcexpop.ACTID = actid;
        sql = new SQLObj(mvcexpop);
        sql.addWhereProps("SUBSYS,ACTID");
        mng.delete(sql);

        ST_MVCMODEL mvcmodel = new ST_MVCMODEL();
        mvcmodel.SUBSYS = subsys;
        mvcmodel.ACTID = actid;
        sql = new SQLObj(mvcmodel);
        sql.addWhereProps("SUBSYS,ACTID");
        mng.delete(sql);

        ST_MVCRST mvcrst = new ST_MVCRST();
        mvcrst.SUBSYS = subsys;
        mvcrst.ACTID = actid;
        sql = new SQLObj(mvcrst);
        sql.addWhereProps("SUBSYS,ACTID");
        mng.delete(sql);

        ST_MVCOPCTRL mvcopctrl = new ST_MVCOPCTRL();
        mvcopctrl.SUBSYS = subsys;
        mvcopctrl.ACTID = actid;
        sql = new SQLObj(mvcopctrl);
        sql.addWhereProps("SUBSYS,ACTID");
        mng.delete(sql);
    }

    // 根据SUBSYS,ACTID删除ST_MVCACTION数据本身，以及相关的其余mvc信息，
    // 若存在PERMISSIONID，将联动删除对应的ST_PERMISSION数据
    public int deleteMVCAction(String subsys, String actid)
            throws CharismaException {
        // Returns the row count from deleting the ST_MVCACTION row itself, or 0 when no such
        // action exists.
        DBMng mng = new DBMng(this.getAppSession());
        try {
            mng.beginTran();
            mng.connect(tranEnv, "sysmng");
            // 1、删除相关数据
            deleteMVCRelated(mng, subsys, actid);

            // 2、删除数据本身
            MVCResManager mvcResManager = new MVCResManager(this
                    .getAppSession());
            mvcResManager.setTranEnv(mng);
            // Related rows are already deleted before this lookup, and a missing action still
            // commits, so an unknown SUBSYS/ACTID pair clears any leftover related rows and
            // returns 0.
            ST_MVCACTION mvcaction = mvcResManager.getMVCAction(subsys, actid);
            if (mvcaction == null) {
                mng.commitTran();
                return 0;
            }

            // The action is read before it is deleted so its PERMISSIONID is still known for step
            // 3; the keys are reset to the requested values before keyProps builds the where
            // clause.
            mvcaction.SUBSYS = subsys;
            mvcaction.ACTID = actid;
            SQLObj sql = new SQLObj(mvcaction);
            sql.addWhereProps(mvcaction.keyProps());
            int ret = mng.delete(sql);

            // 3、删除对应的权限数据
            if (mvcaction.PERMISSIONID != null) {
                // The permission delete shares mng, so a failure there rolls back the action and
                // related deletes as well.
                PermissionAdmin permAdmin = new PermissionAdmin(this
                        .getAppSession());
                permAdmin.setTranEnv(mng);
                permAdmin.deletePermission(subsys, mvcaction.PERMISSIONID);
            }

            mng.commitTran();

            return ret;
        } catch (Exception he) {
            // Rollback comes before the rethrow so no partial delete survives; exceptions that are
            // not CharismaException become code 1 with an empty message.
            mng.rollbackTran();
            if (he instanceof CharismaException) {
                throw (CharismaException) he;
            } else {
                throw new CharismaException(1, "", he);
            }
        } finally {
            mng.disConnect();
        }
    }

    // 根据SUBSYS,ACTID,CTRLID删除ST_MVCOPCTRL数据本身，以及相关的其余mvc信息
    public int deleteMVCOpCtrl(String subsys, String actid, String ctrlid)
            throws CharismaException {
        // Unlike deleteMVCRelated, every delete here also matches CTRLID, so only that one
        // control's rows in four tables are removed; this method connects with "console". The
        // result counts removed ST_MVCOPCTRL rows, and 0 still commits.
        DBMng mng = new DBMng(this.getAppSession());
        try {
            mng.beginTran();
            mng.connect(tranEnv, "console");

            // 1、删除相关数据
            ST_MVCCHECK mvccheck = new ST_MVCCHECK();
            mvccheck.SUBSYS = subsys;
            mvccheck.ACTID = actid;
            mvccheck.CTRLID = ctrlid;
            SQLObj sql = new SQLObj(mvccheck);
            sql.addWhereProps("SUBSYS,ACTID,CTRLID");
            mng.delete(sql);

            ST_MVCEXPOP mvcexpop = new ST_MVCEXPOP();
            mvcexpop.SUBSYS = subsys;
            mvcexpop.ACTID = actid;
            mvcexpop.CTRLID = ctrlid;
            sql = new SQLObj(mvcexpop);
            sql.addWhereProps("SUBSYS,ACTID,CTRLID");
            mng.delete(sql);

            ST_MVCMODEL mvcmodel = new ST_MVCMODEL();
            mvcmodel.SUBSYS = subsys;
            mvcmodel.ACTID = actid;
            mvcmodel.CTRLID = ctrlid;
            sql = new SQLObj(mvcmodel);
            sql.addWhereProps("SUBSYS,ACTID,CTRLID");
            mng.delete(sql);

            ST_MVCRST mvcrst = new ST_MVCRST();
            mvcrst.SUBSYS = subsys;
            mvcrst.ACTID = actid;
            mvcrst.CTRLID = ctrlid;
            sql = new SQLObj(mvcrst);
            sql.addWhereProps("SUBSYS,ACTID,CTRLID");
            mng.delete(sql);

            // 2、删除数据本身
            ST_MVCOPCTRL mvcopctrl = new ST_MVCOPCTRL();
            mvcopctrl.SUBSYS = subsys;
            mvcopctrl.ACTID = actid;
            mvcopctrl.CTRLID = ctrlid;
            sql = new SQLObj(mvcopctrl);
            sql.addWhereProps("SUBSYS,ACTID,CTRLID");
            int ret = mng.delete(sql);

            mng.commitTran();
            return ret;
        } catch (Exception he) {
            mng.rollbackTran();
            if (he instanceof CharismaException) {
                throw (CharismaException) he;
            } else {
                throw new CharismaException(1, "", he);
            }
        } finally {
            mng.disConnect();
        }
    }

    // 插入ST_MVCACTION数据，若ISACTRL为1，将联动插入对应的ST_PERMISSION数据
    public int insertMVCAction(ST_MVCACTION mvcaction) throws CharismaException {
        // 判断动作标识是否有特殊字符
        if (!SysAppUtil.validID(mvcaction.ACTID)) {
            // Validation runs before any DBMng exists, so a bad ACTID fails with code 8 without
            // opening a transaction.
            throw new CharismaException(8,
                    "MVC动作信息中的标识ACTID只能由字母、数字及下划线组成！");
        }

        DBMng mng = new DBMng(this.getAppSession());
        try {
            // A null ISACTRL fails on intValue inside this try, so it is rolled back and wrapped
            // with code 1.
            mng.beginTran();
            mng.connect(tranEnv, "sysmng");

            // 1、若ISACTRL为1，将对应的权限数据插入到权限表
            if (mvcaction.ISACTRL.intValue() == 1) {
                ST_PERMISSION perm = new ST_PERMISSION();
                // The sequence is read per SUBSYS, and the ID is stored on mvcaction itself so the
                // action row inserted in step 2 carries the same PERMISSIONID as the permission
                // row.
                long permId = SeqUtil.getNextValue("console", "permissionID",
                        mvcaction.SUBSYS);
                // The sequence value is narrowed to int. For example, 42 gives 42, and a value
                // above 2147483647 wraps to a negative number.
                mvcaction.PERMISSIONID = new Integer(new Long(permId)
                        .intValue());

                perm.SUBSYS = mvcaction.SUBSYS;
                perm.PERMISSIONID = mvcaction.PERMISSIONID;
                perm.PERMISSIONDESC = mvcaction.ACTDESC;
                perm.PERMISSIONTYPE = new Integer(5);
                // REMARK ties the permission back to its action, e.g. SUBSYS=A and ACTID=b give
                // "SUBSYS=A,ACTID=b" followed by the fixed suffix.
                perm.REMARK = new StringBuffer("SUBSYS=").append(
                        mvcaction.SUBSYS).append(",ACTID=").append(
                        mvcaction.ACTID).append("的MVC动作信息对应的权限信息")
                        .toString();

                PermissionAdmin permAdmin = new PermissionAdmin(this
                        .getAppSession());
                permAdmin.setTranEnv(mng);
                // The permission is inserted before the action; if the action insert then fails,
                // rollback removes the permission too.
                permAdmin.insertPermission(perm);
            }

            // 2、将ST_MVCACTION数据插入到表
            SQLObj sql = new SQLObj(mvcaction);
            // With ISACTRL not 1, PERMISSIONID keeps whatever the caller set on the bean.
            int ret = mng.insert(sql);

            mng.commitTran();
            return ret;
        } catch (Exception he) {
            mng.rollbackTran();
            if (he instanceof CharismaException) {
                throw (CharismaException) he;
            } else {
                throw new CharismaException(1, "", he);
            }
        } finally {
            mng.disConnect();
        }
    }

    // update mvcaction
    public int updateMVCAction(ST_MVCACTION valuebeanOld,
            ST_MVCACTION valuebeanNew, String updateprop)
            throws CharismaException {
        // The old bean's key properties select the row and updateprop lists the columns taken from
        // the new bean. The returned count is from this first update only; the later PERMISSIONID
        // write is not added to it.
        DBMng mng = new DBMng(this.getAppSession());
        try {
            mng.beginTran();
            mng.connect(tranEnv, "sysmng");
            SQLObj sql = new SQLObj(valuebeanOld, valuebeanNew);
            sql.setDataProps(updateprop);
            sql.addWhereProps(valuebeanOld.keyProps());
            int ret = mng.update(sql);
            // Key values come from the old bean, falling back to the new bean where the old field
            // is null.
            String subsys = (valuebeanOld.SUBSYS == null) ? valuebeanNew.SUBSYS
                    : valuebeanOld.SUBSYS;
            String actid = (valuebeanOld.ACTID == null) ? valuebeanNew.ACTID
                    : valuebeanOld.ACTID;
            MVCResManager mvcResManager = new MVCResManager(this
                    .getAppSession());
            mvcResManager.setTranEnv(mng);
            // The row is read again after the update inside the same transaction, so it reflects
            // the new ACTDESC and ISACTRL values.
            ST_MVCACTION mvcaction = mvcResManager.getMVCAction(subsys, actid);
            if (mvcaction != null) {
                // indexOf is a substring test: "ACTDESC,ISACTRL" matches, as would any property
                // name containing ACTDESC. When it matches and a permission exists, only the
                // permission description is synced from the re-read ACTDESC, and the else branch
                // is skipped.
                if ((updateprop.indexOf("ACTDESC") > -1)
                        && (mvcaction.PERMISSIONID != null)) {// 动作描述只有在有权限信息存在时才更新权限描述
                    // 更新对应的权限数据描述
                    PermissionAdmin permAdmin = new PermissionAdmin(this
                            .getAppSession());
                    permAdmin.setTranEnv(mng);
                    permAdmin.updatePermissionDesc(subsys,
                            mvcaction.PERMISSIONID, mvcaction.ACTDESC);

                } else {
                    // Example: updateprop "ISACTRL" setting it to 1 on an action with no
                    // PERMISSIONID; the sequence yields, say, 42, the action row gets PERMISSIONID
                    // 42 and permission 42 is inserted. With ISACTRL 0 or an existing PERMISSIONID
                    // nothing happens, and nothing here removes a permission.
                    if ((mvcaction.ISACTRL.intValue() == 1)
                            && (mvcaction.PERMISSIONID == null)) {
                        long permId = SeqUtil.getNextValue("console",
                                "permissionID", mvcaction.SUBSYS);
                        mvcaction.PERMISSIONID = new Integer(new Long(permId)
                                .intValue());

                        // Only the PERMISSIONID column is written back, keyed by the re-read row's
                        // own key properties.
                        sql = new SQLObj(mvcaction);
                        sql.setDataProps("PERMISSIONID");
                        sql.addWhereProps(mvcaction.keyProps());
                        mng.update(sql);

                        // 若ISACTRL为1，需要将对应的权限数据插入到权限表
                        ST_PERMISSION perm = new ST_PERMISSION();
                        perm.SUBSYS = mvcaction.SUBSYS;
                        perm.PERMISSIONID = mvcaction.PERMISSIONID;
                        perm.PERMISSIONDESC = mvcaction.ACTDESC;
                        perm.PERMISSIONTYPE = new Integer(5);
                        perm.REMARK = new StringBuffer("SUBSYS=").append(
                                mvcaction.SUBSYS).append(",ACTID=").append(
                                mvcaction.ACTID).append("的MVC动作信息对应的权限信息")
                                .toString();

                        PermissionAdmin permAdmin = new PermissionAdmin(this
                                .getAppSession());
                        permAdmin.setTranEnv(mng);
                        // The new permission mirrors insertMVCAction: same description source,
                        // type 5 and REMARK format.
                        permAdmin.insertPermission(perm);
                    }
                }
            }
            // The commit covers the main update, any PERMISSIONID write and any permission change
            // together.
            mng.commitTran();
            return ret;
        } catch (Exception he) {
            mng.rollbackTran();
            if (he instanceof CharismaException) {
                throw (CharismaException) he;
            } else {
                throw new CharismaException(1, "", he);
            }
        } finally {
            mng.disConnect();
        }
    }
}
