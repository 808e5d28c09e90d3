/*
 * Manages region and department rows in the sysmng database: single-row reads, tree-structured
 * identifiers generated from a parent prefix via SeqUtil, and inserts, updates and deletes.
 * Deletes match identifiers by prefix with LIKE, so removing one identifier also removes every row
 * whose identifier starts with it. deleteRegion and insertRegion run several statements on one
 * DBMng inside a transaction and roll back on any exception. getRegion keeps the root region's
 * name in line with the companyName config parameter, and updateRootRgName builds on it.
 */
package charisma.sysmng.sysuser.model;

import charisma.RegionChecker;
import charisma.sys.bean.AppSession;
import charisma.sys.bean.BusiBase;
import charisma.sys.db.DBMng;
import charisma.sys.db.SQLObj;
import charisma.sys.exception.CharismaException;
import charisma.sys.util.LogUtil;
import charisma.sys.util.ParamUtil;
import charisma.sys.util.SeqUtil;
import charisma.sysmng.sysuser.tblbean.ST_DEPT;
import charisma.sysmng.sysuser.tblbean.ST_REGION;
import charisma.sysmng.sysuser.tblbean.ST_RGPARAM;

/**
 * 区域、部门类的业务管理类
 */
public class OrganizationManager extends BusiBase
{
    public OrganizationManager()
    {
        super();
    }

    public OrganizationManager(AppSession cs)
    {
        super(cs);
    }

    /**
     * 生成新的区域标识
     * 
     * @param parentID
     *            父节点标识
     * @return 新的区域标识
     */
    private String newRegionId(String parentID) throws CharismaException
    {
        // The numbering rule is read from the sysmng parameter regionIDRule and handed to SeqUtil
        // together with the parent prefix.
        return SeqUtil.getTreeSeqValue("sysmng", "regionID", parentID, ParamUtil
                .getParamValue("sysmng", "regionIDRule"));
    }

    /**
     * 生成新的部门标识
     * 
     * @param parentID
     *            父节点标识
     * @return 新的部门标识
     */
    private String newDeptId(String parentID) throws CharismaException
    {

        return SeqUtil.getTreeSeqValue("sysmng", "deptID", parentID, ParamUtil
                .getParamValue("sysmng", "deptIDRule"));
    }

    /**
     * 删除部门
     * 
     * @param deptID
     *            部门标识。
     * @return 本次操作所影响的数据记录数目
     */
    public int deleteDept(String deptID) throws CharismaException
    {
        ST_DEPT dept = new ST_DEPT();
        SQLObj sql = new SQLObj(dept);
        // The trailing % makes this a prefix match: with deptID "01" it deletes department "01"
        // and also "0101", "0102" and any other identifier starting with "01".
        sql.addWhereProp("DEPTID", "LIKE", "AND", deptID + "%");

        DBMng db = new DBMng();
        try
        {
            db.connect(tranEnv, "sysmng");
            return db.delete(sql);
        }
        finally
        {
            db.disConnect();
        }
    }

    /**
     * 删除区域。<br>
     * 所谓的“删除区域”不仅仅是删除区域本身，实际上是删除区域、该区域的区域参数
     * 以及该区域下的部门定义。<br>
     * <b>删除一个区域是一个很危险的操作，请谨慎</b>
     * 
     * @param regionID
     *            要删除的区域标识
     * @return 本次操作所能影响的数据记录数目
     */
    public int deleteRegion(String regionID) throws CharismaException
    {
        DBMng db = new DBMng();
        try
        {
            // The transaction is begun before connecting, and RegionChecker is given this same db
            // as its transaction environment, so its check and the deletes below share one db.
            db.beginTran();
            db.connect(tranEnv, "sysmng");

            // 检查区域能否删除
            RegionChecker rc = new RegionChecker(getAppSession());
            rc.setTranEnv(db);
            // If checkRegion throws, nothing has been deleted yet and the catch block rolls back.
            rc.checkRegion(regionID);

            // 删除区域参数
            ST_RGPARAM param = new ST_RGPARAM();
            param.RGID = regionID;
            SQLObj sql = new SQLObj(param);
            // Prefix match on RGID as in deleteDept: region "01" also takes the parameters of
            // every RGID starting with "01".
            sql.addWhereProp("RGID", "LIKE", "AND", regionID + "%");
            db.delete(sql);

            // 删除区域的部门定义
            ST_DEPT dept = new ST_DEPT();
            dept.RGID = regionID;
            sql = new SQLObj(dept);
            sql.addWhereProp("RGID", "LIKE", "AND", regionID + "%");
            db.delete(sql);

            // 删除区域本身
            ST_REGION region = new ST_REGION();
            sql = new SQLObj(region);
            sql.addWhereProp("RGID", "LIKE", "AND", regionID + "%");
            // Only this last count is returned; rows removed from ST_RGPARAM and ST_DEPT are not
            // added to it.
            int result = db.delete(sql);

            db.commitTran();
            return result;
        }
        catch (Exception e)
        {
            // Any failure, including one from the check, undoes all three deletes;
            // CharismaException passes through unchanged and any other exception is wrapped with
            // code 1.
            db.rollbackTran();
            if (e instanceof CharismaException)
                throw (CharismaException) e;
            else
                throw new CharismaException(1,
                        "", e);
        }
        finally
        {
            db.disConnect();
        }
    }

    /**
     * 获取部门信息
     * 
     * @param deptID
     *            部门标识
     */
    public ST_DEPT getDept(String deptID) throws CharismaException
    {
        ST_DEPT dept = new ST_DEPT();
        dept.DEPTID = deptID;
        // selectOne looks up by the DEPTID set on the probe bean; getDeptName treats a null return
        // as not found and raises code 10.
        return (ST_DEPT) newDBOpUtil("sysmng").selectOne(dept);
    }

    /**
     * 获取部门的名称
     * 
     * @param deptID
     *            部门标识
     */
    public String getDeptName(String deptID) throws CharismaException
    {
        ST_DEPT dept = getDept(deptID);
        if (dept == null)
            throw new CharismaException(10,
                    "没有找到标识为" + deptID + "的部门!");
        return dept.DEPTNAME;
    }

    /**
     * 获取区域信息
     * 
     * @param rgID
     *            区域标识
     */
    public ST_REGION getRegion(String rgID) throws CharismaException
    {
        String root = getRootRgID();
        ST_REGION region = new ST_REGION();
        region.RGID = rgID;
        region = (ST_REGION) newDBOpUtil("sysmng").selectOne(region);

        // Only an existing root region is synchronised: its RGNAME is replaced with the
        // companyName config parameter whenever the two differ.
        if ((region != null) && (root.equals(rgID)))
        {
            String cpName = ParamUtil.getConfigParamValue("companyName");
            if (!cpName.equals(region.RGNAME))
            {
                region.RGNAME = cpName;
                try
                {
                    updateRegion(region, region, "RGNAME");
                }
                catch (Exception e)
                {
                    // A failed save is logged, not thrown, so the caller still gets the region
                    // carrying the config name even when the stored name is unchanged.
                    LogUtil.specialErr("更新顶级区域时发生错误！" + e.getMessage(),
                            getAppSession());
                }

            }
        }
        return region;
    }

    /**
     * 获取区域名称
     * 
     * @param rgID
     *            区域标识
     */
    public String getRegionName(String rgID) throws CharismaException
    {
        ST_REGION region = getRegion(rgID);
        if (region == null)
            throw new CharismaException(10,
                    "没有找到标识为" + rgID + "的区域!");
        return region.RGNAME;
    }

    /**
     * 获取区域参数
     * 
     * @param rgID
     *            区域标识
     * @param paramName
     *            参数名
     */
    public ST_RGPARAM getRgParam(String rgID, String paramName)
            throws CharismaException
    {
        ST_RGPARAM rgParam = new ST_RGPARAM();
        rgParam.RGID = rgID;
        rgParam.PARAMNAME = paramName;
        return (ST_RGPARAM) newDBOpUtil("sysmng").selectOne(rgParam);
    }

    /**
     * 获取根区域标识
     * 
     * @return 根区域标识
     */
    public String getRootRgID() throws CharismaException
    {
        // The root is taken to be the smallest RGID in the region table; if getMinValue returns
        // null, String.valueOf yields the text "null" rather than null.
        return String.valueOf(newDBOpUtil("sysmng").getMinValue(new ST_REGION(), "RGID"));
    }

    /**
     * 增加部门定义。<br>
     * 
     * @param dept
     *            要保存的部门定义。如果部门标识的值为空或者以 * 结尾，则
     *            自动生成新的部门标识。
     */
    public int insertDept(ST_DEPT dept) throws CharismaException
    {
        String deptID = dept.DEPTID;
        if (deptID == null)
            deptID = "*";

        // Only the part before the first * is kept as parent: "0102*" gives parent "0102" and a
        // fresh identifier from newDeptId, while an identifier without * is inserted as given.
        if (deptID.endsWith("*"))
        {
            deptID = deptID.substring(0, deptID.indexOf("*"));
            dept.DEPTID = newDeptId(deptID);
        }
        return newDBOpUtil("sysmng").insert(dept);
    }

    /**
     * 增加区域。<br>
     * <b>增加区域的同时会自动为该区域增加一个"未设定"的部门</b>
     * 
     * @param region
     *            区域
     * @return 本次操作所影响的数据记录数目
     */
    public int insertRegion(ST_REGION region) throws CharismaException
    {

        // 必填数据检查
        String rgID = region.RGID;

        if (rgID == null)
            throw new CharismaException(7,
                    "增加区域信息时，必须提供区域标识!");

        if (rgID.endsWith("*"))
        {
            String parentRegionId = rgID.substring(0, rgID.indexOf("*"));
            // A bare "*" leaves an empty parent and is rejected with code 5, so a region
            // identifier can only be generated below a non-empty prefix.
            if (parentRegionId.length() == 0)
                throw new CharismaException(
                        5, "增加区域信息时，给定的区域标识"
                                + rgID + "有误!");
            region.RGID = newRegionId(parentRegionId);
        }

        // 增加区域信息时，自动为区域增加一个“未设定”的部门
        ST_DEPT dept = new ST_DEPT();
        dept.RGID = region.RGID;
        dept.DEPTNAME = "未设定";
        dept.DEPTLEVEL = new Integer(0);

        DBMng db = new DBMng(getAppSession());
        try
        {
            db.beginTran();
            db.connect(tranEnv, "sysmng");

            SQLObj sql = new SQLObj(region);
            int result = db.insert(sql);

            // Done before insertDept so the department insert runs with db as this manager's
            // transaction environment; tranEnv is not reset afterwards.
            this.setTranEnv(db);
            insertDept(dept);

            db.commitTran();
            return result;
        }
        catch (Exception e)
        {
            db.rollbackTran();
            if (e instanceof CharismaException)
                throw (CharismaException) e;
            else
                throw new CharismaException(1,
                        "", e);
        }
        finally
        {
            db.disConnect();
        }
    }

    /**
     * 更新指定区域的信息
     * 
     * @param newRegion
     *            容纳新的数据的区域对象
     * @param oldRegion
     *            能够唯一确定数据记录的区域对象
     * @param updFields
     *            要更新的区域字段
     * @return 本次操作所影响的数据记录数目
     */
    public int updateRegion(ST_REGION newRegion, ST_REGION oldRegion,
            String updFields) throws CharismaException
    {
        // updFields lists the fields to write, such as "RGNAME", and RGID is passed as the field
        // that picks the row from oldRegion.
        return newDBOpUtil("sysmng").update(newRegion, oldRegion, updFields, "RGID");
    }
    /**
     * 更新根区域的名称
     * @param rootName String
     * @return int
     * @throws CharismaException
     */
    public int updateRootRgName(String rootName) throws CharismaException {
    	int result = 0;
    	try { 		
	    	// Going through getRegion means the root name may first be reset to companyName and
	    	// saved before rootName overwrites it.
	    	ST_REGION rootRegion = getRegion(getRootRgID());
	    	if(rootRegion == null)return 0;
	    	ST_REGION newRegion = new ST_REGION();
	    	newRegion.RGNAME = rootName;
	    	result = this.updateRegion(newRegion,rootRegion, "RGNAME");
    	}
    	catch (Exception e) {          		
    	}    	
    	// Every exception is swallowed, so a failed update and a missing root both return 0.
    	return result;
    }
}
