/*
 * Maintains tab resources, their pages and functions, and the permission rows of access-controlled
 * tabs. Each method runs its statements in one DBMng transaction that commits on success and rolls
 * back on any exception. CharismaException is rethrown unchanged, other exceptions are wrapped
 * under code 1, and the connection is closed in finally. TabResManager and PermissionAdmin are
 * given that same DBMng through setTranEnv before use. Deleting clears pages and functions, then
 * the tab and its permission. Inserting, and updating a tab that lacks one, create a permission
 * when ISACTRL is 1 and record its ID in PERMISSIONID.
 */
package charisma.console.webui.tab.model;

import charisma.console.sysres.model.PermissionAdmin;
import charisma.dbop.bean.DBOpDatas;
import charisma.sys.bean.AppSession;
import charisma.sys.bean.BusiBase;
import charisma.sys.db.DBMng;
import charisma.sys.db.SQLObj;
import charisma.sys.exception.CharismaException;
import charisma.sys.util.SeqUtil;
import charisma.sysmng.security.tblbean.ST_PERMISSION;
import charisma.webui.tab.model.TabResManager;
import charisma.webui.tab.tblbean.ST_TABFUNC;
import charisma.webui.tab.tblbean.ST_TABPAGE;
import charisma.webui.tab.tblbean.ST_TABRES;

import java.util.List;

/**
 * Tab资源管理
 */
public class TabResAdmin extends BusiBase {
    public TabResAdmin(AppSession appSession) {
        super(appSession);
    }

    public TabResAdmin() {
    }

    /**
     * 删除TabRes及其包含的所有TabPage、TabFunc及关联权限资源
     *
     * @param subSys 子系统代码
     * @param tabId  Tab ID
     * @return 删除的ST_TABRES记录数
     * @throws CharismaException
     */
    public int deleteTabRes(String subSys, int tabId) throws CharismaException {

        int count = 0;
        DBMng dbMng = new DBMng(super.getAppSession());
        try {
            dbMng.beginTran();
            dbMng.connect(tranEnv, "console");
            TabResManager tabResMng = new TabResManager(this.getAppSession());

            Object tmp = null;
            ST_TABPAGE tabPageTmp = new ST_TABPAGE();
            tabPageTmp.SUBSYS = subSys;
            tabPageTmp.TABID = new Integer(tabId);
            // Pages and functions are deleted by SUBSYS and TABID first, whether or not an
            // ST_TABRES row exists for that tab.
            SQLObj sqlObj = new SQLObj(tabPageTmp); //删除Tab页
            sqlObj.addWhereProps("SUBSYS,TABID");
            dbMng.delete(sqlObj);

            ST_TABFUNC tabFuncTmp = new ST_TABFUNC();
            tabFuncTmp.SUBSYS = subSys;
            tabFuncTmp.TABID = new Integer(tabId);
            sqlObj = new SQLObj(tabFuncTmp); //删除Tab功能
            sqlObj.addWhereProps("SUBSYS,TABID");
            dbMng.delete(sqlObj);

            tabResMng.setTranEnv(dbMng);
            // The tab row is read to learn its PERMISSIONID. If none is found, the page and
            // function deletes still commit and the method returns 0.
            ST_TABRES tmpTabRes = tabResMng.getTabRes(subSys, tabId);
            if (tmpTabRes != null) {
                sqlObj = new SQLObj(tmpTabRes);  //删除ST_TABRES
                sqlObj.addWhereProps(tmpTabRes.keyProps());
                count = dbMng.delete(sqlObj);
                // Only a tab that was given a permission has one to remove, and it is deleted
                // after the tab row.
                if (tmpTabRes.PERMISSIONID != null) { //删除关联权限资源
                    PermissionAdmin pmsMng = new PermissionAdmin(this.getAppSession());
                    pmsMng.setTranEnv(dbMng);
                    pmsMng.deletePermission(subSys, tmpTabRes.PERMISSIONID);
                }
            }

            dbMng.commitTran();
        } catch (Exception e) {
            dbMng.rollbackTran();
            if (e instanceof CharismaException)
                throw (CharismaException) e;
            else
                throw new CharismaException(1, "", e);
        } finally {
            dbMng.disConnect();
        }
        return count;
    }

    /**
     * 新增一个Tab
     * 前置条件：插入的DBOpDatas在param解释中
     * 插入的DBOpData：TAB----ST_TABRES对象
     * TABPAGE----List(ST_TABPAGE)对象
     * <p/>
     * 同时对ST_TABRES.ISACTRL=1的Tab插入一条对应权限资源
     *
     * @param datas 多个DBOpData对象
     * @return 插入的Tab与TabPage记录总数
     */
    public int insertTabAndPages(DBOpDatas datas) throws CharismaException {

        //TAB
        ST_TABRES tabRes = (ST_TABRES) datas.getDBOpData("tab").getDataObj();

        //TABPAGE
        List tabPages = datas.getDBOpData("tabPage").getDataList();

        //****取TABID
        if (tabRes.TABID == null) {
            // A null TABID is filled from the "tabID" sequence for the subsystem, drawn before the
            // transaction starts.
            int nextTabID = new Long(SeqUtil.getNextValue("console", "tabID", tabRes.SUBSYS)).intValue();
            tabRes.TABID = new Integer(nextTabID);
        }

        SQLObj[] tabPageSqls = new SQLObj[tabPages.size()];
        for (int i = 0, count = tabPages.size(); i < count; i++) {
            ST_TABPAGE pageTmp = (ST_TABPAGE) tabPages.get(i);
            pageTmp.SUBSYS = tabRes.SUBSYS;
            pageTmp.TABID = tabRes.TABID;
            // Unlike frames, a caller-set DISPNO is kept and only null ones take list position, so
            // pages with DISPNO [null, 7, null] end with 1, 7, 3.
            if (pageTmp.DISPNO == null)
                pageTmp.DISPNO = new Integer(i + 1);
            tabPageSqls[i] = new SQLObj(pageTmp);
        }

        int count = 0;
        DBMng dbMng = new DBMng(super.getAppSession());
        try {
            dbMng.beginTran();
            dbMng.connect(tranEnv, "console");

            // When ISACTRL is 1, the permission is created before the tab insert, so its new ID is
            // already in tabRes.PERMISSIONID when the tab row is written.
            if (tabRes.ISACTRL.intValue() == 1) { //需要控制访问权限
                Long permissionId = new Long(SeqUtil.getNextValue("console", "permissionID", tabRes.SUBSYS));
                tabRes.PERMISSIONID = new Integer(permissionId.intValue());

                //新增一个权限
                ST_PERMISSION permission = new ST_PERMISSION();
                permission.SUBSYS = tabRes.SUBSYS;
                permission.PERMISSIONID = tabRes.PERMISSIONID;
                permission.PERMISSIONDESC = tabRes.TABDESC;
                permission.PERMISSIONTYPE = new Integer(10);
                // The remark records the tab keys; for example, SUBSYS "A" and TABID 5 give
                // "SUBSYS=A,TABID=5TAB资源对应的权限资源".
                permission.REMARK = new StringBuffer("SUBSYS=").append(tabRes.SUBSYS).append(",TABID=").append(tabRes.TABID).append("TAB资源对应的权限资源").toString();
                PermissionAdmin pmsMng = new PermissionAdmin(this.getAppSession());
                pmsMng.setTranEnv(dbMng);
                pmsMng.insertPermission(permission);
            }

            // The returned total counts the tab and its pages only, not the permission row.
            count = dbMng.insert(new SQLObj(tabRes));  //插入ST_TABRES
            count += dbMng.insert(tabPageSqls);
            dbMng.commitTran();
        } catch (Exception e) {
            dbMng.rollbackTran();
            if (e instanceof CharismaException)
                throw (CharismaException) e;
            else
                throw new CharismaException(1, "", e);
        } finally {
            dbMng.disConnect();
        }
        return count;
    }

    /**
     * 更新Tab标签
     * 若是控制访问权限，且以前没有生成权限，则新增权限
     * 若名称有修改，则更新对应权限资源的名称
     *
     * @param oldTab    原Tab
     * @param newTab    新Tab
     * @param dataProps 要更新的字段
     * @return 更新的ST_TABRES记录数
     * @throws CharismaException
     */
    public int updateTabRes(ST_TABRES oldTab, ST_TABRES newTab, String dataProps) throws CharismaException {

        int count = 0;
        DBMng dbMng = new DBMng(super.getAppSession());
        try {
            dbMng.beginTran();
            dbMng.connect(tranEnv, "sysmng");
            // Only the columns named in dataProps are written, and the row is matched on oldTab's
            // key properties.
            SQLObj sqlObj = new SQLObj(oldTab, newTab);
            sqlObj.setDataProps(dataProps);
            sqlObj.addWhereProps(oldTab.keyProps());
            count = dbMng.update(sqlObj);

            TabResManager tabMng = new TabResManager(this.getAppSession());
            tabMng.setTranEnv(dbMng);
            // The tab is re-read by newTab's SUBSYS and TABID, so the checks below see the row as
            // it stands after the update.
            ST_TABRES tmpTab = tabMng.getTabRes(newTab.SUBSYS, newTab.TABID);
            if (tmpTab != null) {
                // indexOf is a substring test, so "TABDESC,ISACTRL" matches. When it matches and a
                // permission exists, only the description is synced from the re-read row, and the
                // creation branch is skipped for this call.
                if (dataProps.indexOf("TABDESC") > -1 && tmpTab.PERMISSIONID != null) {
                    PermissionAdmin pmsMng = new PermissionAdmin(this.getAppSession());
                    pmsMng.setTranEnv(dbMng);
                    pmsMng.updatePermissionDesc(tmpTab.SUBSYS, tmpTab.PERMISSIONID, tmpTab.TABDESC);
                } else if (tmpTab.ISACTRL.intValue() == 1) { //需要控制访问权限，然后以前没有生成权限
                    // A permission is created only for an access-controlled tab that has none yet;
                    // an existing PERMISSIONID is left alone.
                    if (tmpTab.PERMISSIONID == null) {
                        Long permissionId = new Long(SeqUtil.getNextValue("console", "permissionID", tmpTab.SUBSYS));
                        tmpTab.PERMISSIONID = new Integer(permissionId.intValue());
                        //更新ST_TABRES权限编号
                        sqlObj = new SQLObj(tmpTab, newTab);
                        // Only PERMISSIONID is written back, matched on oldTab's key properties,
                        // before the permission row itself is inserted.
                        sqlObj.setDataProps("PERMISSIONID");
                        sqlObj.addWhereProps(oldTab.keyProps());
                        dbMng.update(sqlObj);

                        //新增一个权限
                        ST_PERMISSION permission = new ST_PERMISSION();
                        permission.SUBSYS = tmpTab.SUBSYS;
                        permission.PERMISSIONID = tmpTab.PERMISSIONID;
                        permission.PERMISSIONDESC = tmpTab.TABDESC;
                        permission.PERMISSIONTYPE = new Integer(10);
                        permission.REMARK = new StringBuffer("SUBSYS=").append(tmpTab.SUBSYS).append(",TABID=").append(tmpTab.TABID).append("TAB标签资源对应的权限资源").toString();
                        PermissionAdmin pmsMng = new PermissionAdmin(this.getAppSession());
                        pmsMng.setTranEnv(dbMng);
                        pmsMng.insertPermission(permission);
                    }
                }
            }

            dbMng.commitTran();
        } catch (Exception e) {
            // Any exception from the update, the lookup or the permission calls triggers a
            // rollback of this DBMng, which also undoes the tab update.
            dbMng.rollbackTran();
            if (e instanceof CharismaException)
                throw (CharismaException) e;
            else
                throw new CharismaException(1, "", e);
        } finally {
            dbMng.disConnect();
        }
        return count;
    }
}
