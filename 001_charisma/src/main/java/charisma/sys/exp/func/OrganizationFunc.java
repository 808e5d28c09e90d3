package charisma.sys.exp.func;

import charisma.CodeRuleUtil;
import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.sys.util.DicUtil;
import charisma.sys.util.UserProxy;
import charisma.sysmng.sysuser.model.OrganizationManager;
import charisma.sysmng.sysuser.model.SysUserManager;
import charisma.sysmng.sysuser.tblbean.ST_DEPT;
import charisma.sysmng.sysuser.tblbean.ST_REGION;
import charisma.sysmng.sysuser.tblbean.ST_RGPARAM;
import charisma.sysmng.sysuser.tblbean.ST_SYSUSER;

import java.util.List;

/**
 * 系统组织机构表达式函数库。
 */
public class OrganizationFunc {

    /**
     * 获得指定职位的中文描述。
     * 
     * @param post
     *            职务。
     * @param session
     *            应用会话。
     * @return 中文描述。
     * @throws CharismaException
     *             存取类型字典发生错误、指定编码的中文描述不存在。
     */
    private String postDesc(int post, AppSession session)
            throws CharismaException {
        DicUtil du = new DicUtil(session); // 获取数据字典工具类
        // 从字典中取
        return du.getDicDesc("sysmng", 2, post);
    }

    /**
     * 获得指定标识的区域中文描述。
     * 
     * @param rgId
     *            区域标识。
     * @param session
     *            应用会话。
     * @return 中文描述。
     * @throws CharismaException
     *             系统错误。
     */
    private String regionDesc(String rgId, AppSession session)
            throws CharismaException {
        return new OrganizationManager(session).getRegionName(rgId);
    }

    /**
     * 获得指定标识的部门中文描述。
     * 
     * @param deptId
     *            部门标识。
     * @param session
     *            应用会话。
     * @return 中文描述。
     * @throws CharismaException
     *             系统错误。
     */
    private String deptDesc(String deptId, AppSession session)
            throws CharismaException {
        return new OrganizationManager(session).getDeptName(deptId);
    }

    /**
     * 当前用户部门。
     * 
     * @param params
     *            参数列表。
     * @param session
     *            应用会话。
     * @return 部门标识。
     * @throws CharismaException
     *             系统错误。
     */
    public String curDept(List params, AppSession session)
            throws CharismaException {
        return new UserProxy(session).getSysUser(session.getCurUserID()).DEPT;
    }

    /**
     * 当前用户过滤部门。
     * 
     * @param params
     *            参数列表。
     * @param session
     *            应用会话。
     * @return 部门标识。
     * @throws CharismaException
     *             系统错误。
     */
    public String curFilterDept(List params, AppSession session)
            throws CharismaException {
        String dept = new UserProxy(session).getSysUser(session.getCurUserID()).DEPT;
        if (1 == CodeRuleUtil.getDeptIDType()) { // 只有一级部门体系
            return dept;
        }
        // 以下假定部门标识为连续的0、得一个较高粒度的部门标识
        int[] szs = CodeRuleUtil.getDeptRule();// 部门等级长度数组
        int rightzeros = 0;
        for (int i = dept.length() - 1; i >= 0; i--) { // 计算部门标识右侧有多少个连续0
            if (dept.charAt(i) == '0') {
                rightzeros++;
            } else {
                break; // 遇到非0字符，结束
            }
        }
        int end = 0;
        for (int i = szs.length - 1; i >= 0; i--) { // 计算过滤部门标识
            if ((end + szs[i]) > rightzeros) { // 截至部门等级的标识
                return dept.substring(0, dept.length() - end);
            }
            end = end + szs[i];
        }
        // 到这一步，部门标识为无效串
        return dept;
    }

    /**
     * 当前用户过滤区域。
     * 
     * @param params
     *            参数列表。
     * @param session
     *            应用会话。
     * @return 区域标识。
     * @throws CharismaException
     *             系统错误。
     */
    public String curFilterRg(List params, AppSession session)
            throws CharismaException {
        String rg = new UserProxy(session).getSysUser(session.getCurUserID()).REGION;
        if (1 == CodeRuleUtil.getRegionIDType()) { // 只有一级
            // 区域体系
            return rg;
        }
        // 以下假定区域标识为连续的0、得一个较高粒度的区域标识
        int[] szs = CodeRuleUtil.getRegionRule();// 区域等级长度数组
        int rightzeros = 0;
        for (int i = rg.length() - 1; i >= 0; i--) { // 计算区域标识右侧有多少个连续0
            if (rg.charAt(i) == '0') {
                rightzeros++;
            } else {
                break; // 遇到非0字符，结束
            }
        }
        int end = 0;
        for (int i = szs.length - 1; i >= 0; i--) { // 计算过滤区域标识
            if ((end + szs[i]) > rightzeros) { // 截至区域等级的标识
                return rg.substring(0, rg.length() - end);
            }
            end = end + szs[i];
        }
        // 到这一步，区域标识为无效串
        return rg;
    }

    /**
     * 当前用户区域。
     * 
     * @param params
     *            参数列表。
     * @param session
     *            应用会话。
     * @return 区域标识。
     * @throws CharismaException
     *             系统错误。
     */
    public String curRegion(List params, AppSession session)
            throws CharismaException {
        return new UserProxy(session).getSysUser(session.getCurUserID()).REGION;
    }

    /**
     * 当前用户的区域参数值。
     * 
     * <br>
     * 以当前用户的区域标识为参数，查询区域参数表
     * 
     * @param params
     *            参数列表。
     * @param session
     *            应用会话。
     * @return 区域参数值。
     * @throws CharismaException
     *             系统错误。
     */
    public String curRgParam(List params, AppSession session)
            throws CharismaException {
        if (1 > params.size()) {
            throw new CharismaException(
                5,
                "函数curRgParam中必须提供参数paramName!");
        }
        String rgId = (new UserProxy(session)).getSysUser(session.getCurUserID()).REGION;
        String paramName = String.valueOf(params.get(0));

        ST_RGPARAM obj = new OrganizationManager(session).getRgParam(rgId,
            paramName);
        if (null == obj) {
            return "";
        }
        return obj.PARAMVAL;
    }

    /**
     * 当前用户标识。
     * 
     * @param params
     *            参数列表。
     * @param session
     *            应用会话。
     * @return 用户标识。
     * @throws CharismaException
     *             系统错误。
     */
    public String curUserID(List params, AppSession session)
            throws CharismaException {
        return session.getCurUserID();
    }

    /**
     * 当前用户名。
     * 
     * @param params
     *            参数列表。
     * @param session
     *            应用会话。
     * @return 用户名。
     * @throws CharismaException
     *             系统错误。
     */
    public String curUserName(List params, AppSession session)
            throws CharismaException {

        return (new UserProxy(session)).getUserName(session.getCurUserID());
    }

    /**
     * 指定部门经理。
     * 
     * @param params
     *            参数列表:
     *            <ul type="circle">
     *            <li> deptID 部门标识，类型可为int或String。</li>
     *            <li> post 经理的职位，类型可为int或String。</li>
     *            </ul>
     * @param session
     *            应用会话。
     * @return 用户标识。
     * @throws CharismaException
     *             参数错误、指定部门中没有指定职位的用户。
     */
    public String deptManager(List params, AppSession session)
            throws CharismaException {
        if (2 > params.size()) {
            throw new CharismaException(
                5,
                "在函数deptManager中必须提供参数deptID,post！");
        }
        String dept = String.valueOf(params.get(0));
        int post = Integer.parseInt(String.valueOf(params.get(1)));

        List mgrs = (new SysUserManager(session)).getDeptManagers(dept, post);
        if (0 == mgrs.size()) {
            throw new CharismaException(
                7,
                new StringBuffer("部门").append(deptDesc(dept, session))
                        .append("(").append(dept).append(")中没有职位为")
                        .append(postDesc(post, session)).append("(").append(
                            post).append(")的用户!").toString());
        }
        return ((ST_SYSUSER) mgrs.get(0)).USERID;
    }

    /**
     * 指定部门经理（多个）。
     * 
     * @param params
     *            参数列表:
     *            <ul type="circle">
     *            <li> deptID 部门标识，类型可为int或String。</li>
     *            <li> post 经理的职位，类型可为int或String。</li>
     *            </ul>
     * @param session
     *            应用会话。
     * @return 用户标识列表，被逗号分割的标识串，缺省逗号。
     * @throws CharismaException
     *             参数错误、指定部门中没有指定职位的用户。
     */
    public String deptManagers(List params, AppSession session)
            throws CharismaException {
        if (2 > params.size()) {
            throw new CharismaException(
                5,
                "在函数deptManagers中必须提供参数deptID,post！");
        }
        String dept = String.valueOf(params.get(0));
        int post = Integer.parseInt(String.valueOf(params.get(1)));
        String sep = ",";
        if (2 < params.size()) {
            sep = (String) params.get(2);
        }

        List mgrs = (new SysUserManager(session)).getDeptManagers(dept, post);
        if (0 == mgrs.size()) {
            throw new CharismaException(
                7,
                new StringBuffer("部门").append(deptDesc(dept, session))
                        .append("(").append(dept).append(")中没有职位为")
                        .append(postDesc(post, session)).append("(").append(
                            post).append(")的用户!").toString());
        }
        StringBuffer strb = new StringBuffer();
        int size = mgrs.size();
        for (int i = 0; i < size; i++) {
            if (0 < i) {
                strb.append(sep);
            }
            strb.append(((ST_SYSUSER) mgrs.get(i)).USERID);
        }
        return strb.toString();
    }

    /**
     * 指定部门名称。
     * 
     * @param params
     *            参数列表:
     *            <ul type="circle">
     *            <li> deptID 部门标识，类型可为int或String。</li>
     *            </ul>
     * @param session
     *            应用会话。
     * @return 部门名称。如不存在，则为空串。
     * @throws CharismaException
     *             系统错误。
     */
    public String deptName(List params, AppSession session)
            throws CharismaException {
        if (0 == params.size()) {
            throw new CharismaException(
                5,
                "在系统函数deptName中必须提供参数部门标识！");
        }
        String deptId = String.valueOf(params.get(0));

        ST_DEPT dept = (new OrganizationManager(session)).getDept(deptId);
        if (null != dept) {
            return dept.DEPTNAME;
        }
        return "";
    }

    /**
     * 是否合法用户。
     * 
     * @param params
     *            参数列表：
     *            <ul type="circle">
     *            <li>userID 用户标识。</li>
     *            <li>passwd 密码。</li>
     *            <li>toDept 部门标识，字符串型，可选。</li>
     *            </ul>
     * @param session
     *            应用会话。
     * @return 是否合法用户。
     * @throws CharismaException
     *             参数错误。
     */
    public boolean isValidUser(List params, AppSession session)
            throws CharismaException {
        if (2 > params.size()) {
            throw new CharismaException(
                5,
                "在系统函数isValidUser中必须提供参数userID,passwd!");
        }
        String userID = String.valueOf(params.get(0));
        String passwd = String.valueOf(params.get(1));

        String toDept = null;
        if (2 < params.size()) {
            toDept = String.valueOf(params.get(2));
        }

        return (new UserProxy(session)).isValidUser(userID, passwd, toDept);
    }

    /**
     * 指定区域名称。
     * 
     * @param params
     *            参数列表:
     *            <ul type="circle">
     *            <li> rgID 区域标识，类型可为int或String。</li>
     *            </ul>
     * @param session
     *            应用会话。
     * @return 区域名称。如不存在，则为空串。
     * @throws CharismaException
     *             系统错误。
     */
    public String regionName(List params, AppSession session)
            throws CharismaException {
        if (0 == params.size()) {
            throw new CharismaException(
                5,
                "在系统函数regionName中必须参数区域标识！");
        }
        String rgId = String.valueOf(params.get(0));

        ST_REGION rg = (new OrganizationManager(session)).getRegion(rgId);
        if (null != rg) {
            return rg.RGNAME;
        }
        return "";
    }

    /**
     * 指定区域经理。
     * 
     * @param params
     *            参数列表:
     *            <ul type="circle">
     *            <li> rgID 区域标识，类型可为int或String。</li>
     *            <li> post 经理的职位，类型可为int或String。</li>
     *            </ul>
     * @param session
     *            应用会话。
     * @return 用户标识。
     * @throws CharismaException
     *             参数错误、指定区域中没有指定职位的用户。
     */
    public String rgManager(List params, AppSession session)
            throws CharismaException {
        if (2 > params.size()) {
            throw new CharismaException(
                5,
                "在函数rgManager中必须提供参数rgID,post！");
        }
        String rg = String.valueOf(params.get(0));
        int post = Integer.parseInt(String.valueOf(params.get(1)));

        List mgrs = (new SysUserManager(session)).getRgManagers(rg, post);
        if (0 == mgrs.size()) {
            throw new CharismaException(
                7,
                new StringBuffer("区域").append(regionDesc(rg, session))
                        .append("(").append(rg).append(")中没有职位为")
                        .append(postDesc(post, session)).append("(").append(
                            post).append(")的用户!").toString());
        }
        return ((ST_SYSUSER) mgrs.get(0)).USERID;
    }

    /**
     * 指定区域经理（多个）。
     * 
     * @param params
     *            参数列表:
     *            <ul type="circle">
     *            <li> rgID 区域标识，类型可为int或String。</li>
     *            <li> post 经理的职位，类型可为int或String。</li>
     *            </ul>
     * @param session
     *            应用会话。
     * @return 用户标识列表，被逗号分割的标识串，缺省逗号。
     * @throws CharismaException
     *             参数错误、指定区域中没有指定职位的用户。
     */
    public String rgManagers(List params, AppSession session)
            throws CharismaException {
        if (2 > params.size()) {
            throw new CharismaException(
                5,
                "在函数rgManagers中必须提供参数rgID,post！");
        }
        String rg = String.valueOf(params.get(0));
        int post = Integer.parseInt(String.valueOf(params.get(1)));
        String sep = ",";
        if (2 < params.size()) {
            sep = (String) params.get(2);
        }

        List mgrs = (new SysUserManager(session)).getRgManagers(rg, post);
        if (0 == mgrs.size()) {
            throw new CharismaException(
                7,
                new StringBuffer("区域").append(regionDesc(rg, session))
                        .append("(").append(rg).append(")中没有职位为")
                        .append(postDesc(post, session)).append("(").append(
                            post).append(")的用户!").toString());
        }
        StringBuffer strb = new StringBuffer();
        int size = mgrs.size();
        for (int i = 0; i < size; i++) {
            if (0 < i) {
                strb.append(sep);
            }
            strb.append(((ST_SYSUSER) mgrs.get(i)).USERID);
        }
        return strb.toString();
    }

    /**
     * 指定区域参数值。
     * 
     * @param params
     *            参数列表:
     *            <ul type="circle">
     *            <li> rgID 区域标识，类型可为int或String。</li>
     *            <li> paramName 参数名称。</li>
     *            </ul>
     * @param session
     *            应用会话。
     * @return 参数值。如不存在，则为空串。
     * @throws CharismaException
     *             参数错误、系统错误。
     */
    public String rgParam(List params, AppSession session)
            throws CharismaException {
        if (2 > params.size()) {
            throw new CharismaException(
                5,
                "函数curRgParam中必须提供参数rgID,paramName!");
        }
        String rgId = String.valueOf(params.get(0));
        String paramName = String.valueOf(params.get(1));

        ST_RGPARAM obj = (new OrganizationManager(session)).getRgParam(rgId,
            paramName);
        if (null == obj) {
            return "";
        }
        return obj.PARAMVAL;
    }

    /**
     * 指定部门所在部门树的根部门。
     * 
     * @param params
     *            参数列表，为当前部门标识：
     *            <ul type="circle">
     *            <li>curDeptID 当前部门标识，类型可为int或String。 </li>
     *            </ul>
     * @param session
     *            应用会话。
     * @return 部门标识。
     * @throws CharismaException
     *             参数错误。
     */
    public String rootDept(List params, AppSession session)
            throws CharismaException {
        if (0 == params.size()) {
            throw new CharismaException(7,
                "函数rootDept必须提供参数curDeptID!");
        }
        String deptID = String.valueOf(params.get(0));

        return CodeRuleUtil.deptTopID(deptID);
    }

    /**
     * 根区域标识。
     * 
     * @param params
     *            参数列表。
     * @param session
     *            应用会话。
     * @return 根区域标识。
     * @throws CharismaException
     *             系统错误。
     */
    public String rootRegion(List params, AppSession session)
            throws CharismaException {
        return (new OrganizationManager(session)).getRootRgID();
    }

    /**
     * 超级用户。
     * 
     * @param params
     *            参数列表。
     * @param session
     *            应用会话。
     * @return 超级用户的标识。
     * @throws CharismaException
     *             系统错误。
     */
    public String superAdmin(List params, AppSession session)
            throws CharismaException {
        return "admin";
    }

    /**
     * 给出指定部门的上级部门。
     * 
     * @param params
     *            参数列表，为当前用户部门标识：
     *            <ul type="circle">
     *            <li>curDeptID 部门标识，类型可为int或String。</li>
     *            </ul>
     * @param session
     *            应用会话。
     * @return 上级部门标识。
     * @throws CharismaException
     *             系统错误。
     */
    public String superDept(List params, AppSession session)
            throws CharismaException {
        if (0 == params.size()) {
            throw new CharismaException(7,
                "函数superDept必须提供参数curDeptID!");
        }
        String deptID = String.valueOf(params.get(0));

        return CodeRuleUtil.trimDeptID(deptID);
    }

    /**
     * 给出指定区域的上级区域。
     * 
     * @param params
     *            参数列表，为当前用户区域：
     *            <ul type="circle">
     *            <li>curRgID 区域标识，类型可为int或String。</li>
     *            </ul>
     * @param session
     *            应用会话。
     * @return 上级区域标识。
     * @throws CharismaException
     *             系统错误。
     */
    public String superRegion(List params, AppSession session)
            throws CharismaException {
        if (0 == params.size()) {
            throw new CharismaException(7,
                "函数superRegion必须提供参数curRgID!");
        }
        String rgID = String.valueOf(params.get(0));

        return CodeRuleUtil.trimRegionID(rgID);
    }

    /**
     * 用户部门。
     * 
     * @param params
     *            参数列表：
     *            <ul type="circle">
     *            <li>userID 用户标识。 </li>
     *            </ul>
     * @param session
     *            应用会话。
     * @return 部门标识。
     * @throws CharismaException
     *             系统错误。
     */
    public String userDept(List params, AppSession session)
            throws CharismaException {
        if (0 == params.size()) {
            throw new CharismaException(
                5,
                "在系统函数userDept中必须提供参数用户标识！");
        }
        String userId = String.valueOf(params.get(0));

        return (new UserProxy(session)).getSysUser(userId).DEPT;
    }

    /**
     * 用户级别。
     * 
     * @param params
     *            参数列表：
     *            <ul type="circle">
     *            <li>userID 用户标识。 </li>
     *            </ul>
     * @param session
     *            应用会话。
     * @return 用户级别。
     * @throws CharismaException
     *             系统错误。
     */
    public int userGrade(List params, AppSession session)
            throws CharismaException {
        if (0 == params.size()) {
            throw new CharismaException(
                5,
                "在系统函数userGrade中必须提供参数用户标识！");
        }
        String userId = String.valueOf(params.get(0));

        return (new UserProxy(session)).getSysUser(userId).GRADE;
    }

    /**
     * 用户用户名。
     * 
     * @param params
     *            参数列表：
     *            <ul type="circle">
     *            <li>userID 用户标识。 </li>
     *            </ul>
     * @param session
     *            应用会话。
     * @return 用户名。
     * @throws CharismaException
     *             参数错误。
     */
    public String userName(List params, AppSession session)
            throws CharismaException {
        if (0 == params.size()) {
            throw new CharismaException(
                5,
                "在系统函数userName中必须提供参数用户标识！");
        }
        String userID = String.valueOf(params.get(0));

        return (new UserProxy(session)).getSysUser(userID).USERNAME;
    }

    /**
     * 用户职位。
     * 
     * @param params
     *            参数列表：
     *            <ul type="circle">
     *            <li>userID 用户标识，类型可为String。 </li>
     *            </ul>
     * @param session
     *            应用会话。
     * @return 职位。
     * @throws CharismaException
     *             参数错误。
     */
    public int userPost(List params, AppSession session)
            throws CharismaException {
        if (0 == params.size()) {
            throw new CharismaException(
                5,
                "在系统函数userPost中必须提供参数用户标识！");
        }
        String userID = String.valueOf(params.get(0));

        return (new UserProxy(session)).getSysUser(userID).POST;
    }

    /**
     * 用户区域。
     * 
     * @param params
     *            参数列表：
     *            <ul type="circle">
     *            <li>userID 用户标识。 </li>
     *            </ul>
     * @param session
     *            应用会话。
     * @return 区域标识。
     * @throws CharismaException
     *             系统错误。
     */
    public String userRegion(List params, AppSession session)
            throws CharismaException {
        if (0 == params.size()) {
            throw new CharismaException(
                5,
                "在系统函数userRegion中必须提供参数用户标识！");
        }
        String userId = String.valueOf(params.get(0));

        return (new UserProxy(session)).getSysUser(userId).REGION;
    }

    /**
     * 用户类型。
     * 
     * @param params
     *            参数列表：
     *            <ul type="circle">
     *            <li>userID 用户标识。 </li>
     *            </ul>
     * @param session
     *            应用会话。
     * @return 用户类型。
     * @throws CharismaException
     *             参数错误。
     */
    public int userType(List params, AppSession session)
            throws CharismaException {
        if (0 == params.size()) {
            throw new CharismaException(
                5,
                "在系统函数userType中必须提供参数用户标识！");
        }
        String userId = String.valueOf(params.get(0));

        return (new UserProxy(session)).getSysUser(userId).USERTYPE;
    }
}
