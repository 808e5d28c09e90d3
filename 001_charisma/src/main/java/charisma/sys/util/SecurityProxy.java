/*
 * Answers role, permission, subsystem and report-access questions for a user by sending each query
 * either to a provider class named in configuration or to the built-in ACL managers
 * (SecurityAclManager, SecurityResManager, SubSysResManager). The three provider class names are
 * read once into static fields by loadConfig, guarded by the static configLoaded flag, and a null
 * or blank name selects the ACL path. Each provider call creates the named class by reflection,
 * checks it implements the expected interface and wraps any provider exception in
 * CharismaException code 1. Most public checks short-circuit super administrators through
 * SysAppUtil.isSuperAdmin, and the batch methods return boolean arrays aligned by index with their
 * inputs.
 */
package charisma.sys.util;

import charisma.dbop.tblbean.delete.ST_DELRES;
import charisma.dbop.tblbean.insert.ST_INSRES;
import charisma.dbop.tblbean.mdbop.ST_MDBOPRES;
import charisma.dbop.tblbean.update.ST_UPDRES;
import charisma.integrate.sys.UserRepPermissionProvider;
import charisma.integrate.sys.UserRoleProvider;
import charisma.integrate.sys.UserSubSysProvider;
import charisma.mvc.tblbean.ST_MVCACTION;
import charisma.report.tblbean.ST_REPORT;
import charisma.sys.bean.AppSession;
import charisma.sys.common.ArrayHelper;
import charisma.sys.common.ListHelper;
import charisma.sys.common.ReflectHelper;
import charisma.sys.exception.CharismaException;
import charisma.sysmng.security.model.SecurityAclManager;
import charisma.sysmng.security.model.SecurityResManager;
import charisma.sysmng.sysres.model.SubSysResManager;
import charisma.webui.form.tblbean.ST_FORMRES;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 用户安全信息代理器，封装了用户拥有的角色信息，权限信息
 * <p>职责说明：<ol>
 * <li>如果子系统定制了角色提供者或子系统提供者，使用定制的用户角色提供者，否则使用oss内置的提供者。</li>
 * </ol>
 */
public class SecurityProxy {
    /**
     * Set only by the constructors and passed to every manager built here and to each
     * SysAppUtil.isSuperAdmin call; the no-arg constructor leaves it null, and that null is what
     * those calls then receive.
     */
    private AppSession session=null;

    /**
     * Filled lazily by classForName and read only to put the interface name into the error message
     * when a configured role provider does not implement UserRoleProvider; providers themselves
     * are created from the configured name, not from this field.
     */
    static Class cachedRoleProviderClass;

    /**
     * Same lazy cache as cachedRoleProviderClass, used only for the error message of
     * providerHasRepPermission.
     */
    static Class cachedRepPermissionProviderClass;

    public SecurityProxy(){}

    public SecurityProxy(AppSession session) {
        this.session=session;
    }

    /**
     * Builds a fresh AppSession from the id, so this proxy does not share a session object with
     * its caller.
     */
    public SecurityProxy(String sessionId){
        session=new AppSession(sessionId);
    }

    /**
     * 从acl模型中获取用户所有角色
     * @param userId
     * @return
     * @throws CharismaException
     */
    private List aclUserRoleIDs(String userId) throws CharismaException {
        // Returns the ACL manager's list unchanged; getUserRoleIDs(String) uses it both when no
        // role provider is configured and for super administrators.
        return new SecurityAclManager(session).getUserRoleIDs(userId);
    }

    /**
     * 从acl模型中取用户的子系统
     * @param userId
     * @param subSysFlag
     * @return
     * @throws CharismaException
     */
    private String[] aclUserSubSyses(String userId,int subSysFlag) throws CharismaException{
        return new SubSysResManager(session).getUserSubSyses(userId,subSysFlag);
    }

    /**
     * Default report check used by hasRepPermission only when no report permission provider is
     * configured. A null report is error 5, ISACTRL 0 grants access without looking at the user,
     * and a null PERMISSIONID is error 7; otherwise the check goes through hasPermission, so the
     * role-provider setting still decides how the permission is resolved.
     */
    private boolean checkReportPermission(String userId,ST_REPORT report)throws CharismaException{
        if(report==null)throw new CharismaException(5,"验证报表权限时，参数report不能为null。");
        if (report.ISACTRL.intValue() == 0) {
            //不需要权限控制
            return true;
        }
        if(report.PERMISSIONID==null){
          throw new CharismaException(7,
              "报表"+report.SUBSYS+"."+report.REPID+"的基本信息中，权限标识(PERMISSIONID)不能为null！");
        }
        return hasPermission(userId,report.SUBSYS,report.PERMISSIONID.intValue());
    }

    /**
     *<p> aclUserRoleIDs方法 </p>
     * <p> 描述： 从acl模型中取用户拥有的角色</p>
     * @param userId
     * @param subSys
     * @return
     * @throws CharismaException
     *
     */
    private int[] aclUserRoleIDs(String userId, String subSys) throws CharismaException {
        return new SecurityAclManager(session).getUserRoleIDs(userId, subSys);
    }

    private boolean aclHasRole(String userId,String subSys,int roleId) throws CharismaException{
        return new SecurityAclManager(session).hasRole(userId, subSys, roleId);
    }

    /**
     * 通过定制的报表权限提供者判断报表权限
     * @param className
     * @param userId
     * @param report
     * @return
     * @throws CharismaException
     */
    private boolean providerHasRepPermission(String className,String userId,ST_REPORT report)throws CharismaException{
        // A new provider instance is created on every call, and only SUBSYS and REPID reach it;
        // the report's ISACTRL and PERMISSIONID are not consulted on this path.
        Object obj=ReflectHelper.classNewInstance(className);
        // The interface name for the message is loaded through classForName and kept in the static
        // cache, so the lookup happens at most once while the field stays set.
        if(!(obj instanceof UserRepPermissionProvider))
           throw new CharismaException(1,"类"+className+"没有实现接口"+
          (cachedRepPermissionProviderClass != null? cachedRepPermissionProviderClass
           : (cachedRepPermissionProviderClass = classForName(
          "charisma.integrate.sys.UserRepPermissionProvider"))).getName());
        UserRepPermissionProvider provider = (UserRepPermissionProvider) obj;
        // Any exception from the provider, checked or not, is rethrown as CharismaException code 1
        // with an empty message and the original as cause.
        try {
            return provider.hasRepPermission(userId,report.SUBSYS,report.REPID);
        }
        catch (Exception ex) {
            throw new CharismaException(1,"",ex);
        }
    }

    /**
     *<p> providerUserRoleIDs方法 </p>
     * <p> 描述： 通过指定UserRoleProvider接口实现类的getUserRoleIDs方法取用户角色</p>
     * @param className
     * @param userId
     * @param subSys
     * @throws CharismaException
     * @return int[]
     */
    private int[] providerUserRoleIDs(String className, String userId, String subSys) throws
        CharismaException {
        // Resolves a user's roles in one subsystem through a UserRoleProvider; used by
        // getUserRoleIDs(String,String) and by providerHasPermission.
        Object obj = ReflectHelper.classNewInstance(className);
        if (! (obj instanceof UserRoleProvider))
            throw new CharismaException(1, "类" + className +
                                         "没有实现接口"+
                                         (cachedRoleProviderClass != null? cachedRoleProviderClass
                                         : (cachedRoleProviderClass = classForName(
                        "charisma.integrate.sys.UserRoleProvider"))).getName());
        UserRoleProvider provider = (UserRoleProvider) obj;
        try {
            int[] roles = provider.getUserRoleIDs(userId, subSys);
            return roles;
        }
        catch (Exception ex) {
            throw new CharismaException(1, "", ex);
        }
    }

    private boolean providerHasRole(String className,String userId,String subSys,int roleId) throws CharismaException{
        Object obj=ReflectHelper.classNewInstance(className);
        if(!(obj instanceof UserRoleProvider))
           throw new CharismaException(1,"类"+className+"没有实现接口"+
          (cachedRoleProviderClass != null? cachedRoleProviderClass
           : (cachedRoleProviderClass = classForName(
          "charisma.integrate.sys.UserRoleProvider"))).getName());
        UserRoleProvider provider = (UserRoleProvider) obj;
        try {
            return provider.hasRole(userId,subSys,roleId);
        }
        catch (Exception ex) {
            throw new CharismaException(1,"",ex);
        }
    }

    /**
     * Keeps those requested permission IDs for which at least one linked role is among the user's
     * provider roles. Example: provider roles {2,5}, request {1,3}, link map "erp.1"->{4},
     * "erp.3"->{5,6}; 1 shares no role and is dropped, 3 shares role 5 and is kept, giving {3}.
     * Output keeps input order, and a repeated input ID appears once per occurrence.
     */
    private int[] providerFilterPermissionIDs(String className,String userId,String subSys,int[] permissionIDs) throws CharismaException {
        Object obj = ReflectHelper.classNewInstance(className);
        if (! (obj instanceof UserRoleProvider))
            throw new CharismaException(1, "类" + className +
                                        "没有实现接口" +
                                        (cachedRoleProviderClass != null? cachedRoleProviderClass
                                         : (cachedRoleProviderClass = classForName(
                        "charisma.integrate.sys.UserRoleProvider"))).getName());
       UserRoleProvider provider = (UserRoleProvider) obj;
       int[] roles=null;
       try {
           roles=provider.getUserRoleIDs(userId,subSys);
       }
       catch (Exception ex) {
           throw new CharismaException(1, "", ex);
       }
       // The map holds, for each requested permission, the role IDs linked to it, keyed as subSys
       // + "." + permissionID.
       Map permRoles=new SecurityResManager(session).getLinkRoleIDs(subSys,permissionIDs);

       List filtered=new ArrayList();
       for(int i=0;i<permissionIDs.length;i++){
           int[] oneOfPermRoles=(int[])permRoles.get(subSys+"."+permissionIDs[i]);
           // A permission with no entry in the map has no linked roles and is never granted.
           if(oneOfPermRoles==null)continue;
           for(int j=0;j<oneOfPermRoles.length;j++){
               if(ArrayHelper.contains(roles,oneOfPermRoles[j])){
                   filtered.add(new Integer(permissionIDs[i]));
                   // Stops at the first matching role so each requested permission is added once
                   // for that position.
                   break;
               }
           }
       }
       return ListHelper.list2IntArr(filtered);
    }

    private int[] aclUserPermissionIDs(String userId,String subSys,int[] permissionIDs) throws CharismaException{
        return new SecurityAclManager(session).getUserPermissionIDs(userId, subSys, permissionIDs);
    }

    /**
     * Handles parallel subsystem/permission arrays: pair i is subSyses[i] with permissionIDs[i],
     * and the loop runs over subSyses.length, so permissionIDs must be at least that long. The
     * provider returns every role of the user regardless of subsystem, and a pair is granted only
     * when a role of the same subsystem is linked to that permission.
     */
    private List providerUserPermissionIDs(String className,String userId,String[] subSyses,int[] permissionIDs) throws CharismaException{
        List userRoleIdList=null;
        Object obj=ReflectHelper.classNewInstance(className);
        if(!(obj instanceof UserRoleProvider))
           throw new CharismaException(1,"类"+className+"没有实现接口"+
          (cachedRoleProviderClass != null? cachedRoleProviderClass
           : (cachedRoleProviderClass = classForName(
          "charisma.integrate.sys.UserRoleProvider"))).getName());
        UserRoleProvider provider = (UserRoleProvider) obj;
        try {
            userRoleIdList=provider.getUserRoleIDs(userId);
        }
        catch (Exception ex) {
            throw new CharismaException(1,"",ex);
        }
        // The provider list is read as two parallel arrays: index 0 holds the subsystem of each
        // role, index 1 the role ID at the same position.
        String[] roleAliases=(String[])userRoleIdList.get(0);
        int[] roleIDs=(int[]) userRoleIdList.get(1);

        Map linkRoleIDs=new SecurityResManager(session).getLinkRoleIDs(subSyses,permissionIDs);
        List userSubSysList=new ArrayList();
        List userPermIDList=new ArrayList();
        for(int i=0;i<subSyses.length;i++){
            int[] permRoleIds=(int[])linkRoleIDs.get(subSyses[i]+"."+permissionIDs[i]);
            if(permRoleIds==null)continue;
            for(int j=0;j<roleAliases.length;j++){
                // Example: roles ("a",3) and ("b",3), request ("b",7) with "b.7"->{3}; j=0 fails
                // on subsystem "a", j=1 matches subsystem and role 3, so ("b",7) is kept.
                if(roleAliases[j].equals(subSyses[i])  && ArrayHelper.contains(permRoleIds,roleIDs[j])){
                    userSubSysList.add(subSyses[i]);
                    userPermIDList.add(new Integer(permissionIDs[i]));
                    break;
                }
            }
        }
        // Result uses the same two-slot layout as the ACL manager's list: granted subsystems in
        // slot 0, their permission IDs in slot 1, as read by
        // hasPermissions(String,String[],int[]).
        List ret=new ArrayList(2);
        ret.add(ListHelper.list2StrArr(userSubSysList));
        ret.add(ListHelper.list2IntArr(userPermIDList));
        return ret;
    }

    private List aclUserPermissionIDs(String userId,String[] subSyses,int[] permissionIDs) throws CharismaException{
        return new SecurityAclManager(session).getUserPermissionIDs(userId, subSyses, permissionIDs);
    }


    /**
     * Shared by all instances and written only by loadConfig; a null or blank value makes the
     * matching public method use the ACL model.
     */
    private static String repPermissionProviderName;
    private static String roleProviderName;
    private static String subSysProviderName;

    /**
     * The flag is read without locking here; loadConfig rechecks it under its lock before reading
     * configuration.
     */
    private String getRepPermissionProviderName() throws CharismaException{
        if (!configLoaded) { //如果提供者配置尚未装入，先装入
            this.loadConfig();
        }
        return repPermissionProviderName;
    }

    private String getRoleProviderName() throws CharismaException {
        if (!configLoaded) { //如果提供者配置尚未装入，先装入
            this.loadConfig();
        }
        return roleProviderName;
      }

    private String getSubSysProviderName() throws CharismaException {
        if (! configLoaded) { //如果提供者配置尚未装入，先装入
            this.loadConfig();
        }
        return subSysProviderName;
    }

    /**
     * Set true only after all three names have been read, and never reset in this class, so later
     * configuration changes are not picked up.
     */
    private static boolean configLoaded = false;

    /**
     * If ParamUtil throws partway, configLoaded stays false and the next getter call retries the
     * whole load.
     */
    private synchronized void loadConfig() throws CharismaException{
        if(configLoaded)return;
        repPermissionProviderName =ParamUtil.getConfigParamValue("userRepPermissionProvider");
        roleProviderName = ParamUtil.getConfigParamValue("userRoleProvider");
        subSysProviderName = ParamUtil.getConfigParamValue("userSubSysProvider");
        configLoaded=true;
    }

    private boolean aclHasPermission(String userId,String subSys,int permissionID) throws CharismaException{
        return new SecurityAclManager(session).hasPermission(userId, subSys, permissionID);
    }

    /**
     * Reuses providerUserRoleIDs for the user's roles, then fetches the roles linked to the single
     * permission and grants on the first overlap. Example: user roles {1,4}, linked roles {4,9};
     * i=0 finds 4 and returns true. An empty linked array returns false.
     */
    private boolean providerHasPermission(String className,String userId,String subSys,int permissionID) throws CharismaException{
        int[] roles=providerUserRoleIDs(className,userId,subSys);
        int[] permRoleIds=new SecurityResManager(session).getLinkRoleIDs(subSys,permissionID);
        for(int i=0;i<permRoleIds.length;i++){
            if(ArrayHelper.contains(roles,permRoleIds[i]))
                  return true;
        }
        return false;
    }

    /**
     * Grants a subsystem when its id appears in the list the subsystem manager returns for that
     * user and flag.
     */
    private boolean aclHasSubSys(String userId, String subSys,int subSysFlag) throws CharismaException {
        String[] userSubSyses=new SubSysResManager(session).getUserSubSyses(userId, subSysFlag);
        return ArrayHelper.contains(userSubSyses,subSys);
    }

    /**
     * Same reflective pattern as the role providers, but requires UserSubSysProvider and delegates
     * the decision to hasSubSysPermission.
     */
    private boolean providerHasSubSysPermission(String className, String userId, String subSys, int subSysFlag) throws CharismaException {
      Object obj = ReflectHelper.classNewInstance(className);
      if (! (obj instanceof UserSubSysProvider))
          throw new CharismaException(1, "类" + className +
                                       "没有实现接口" +
                                       (cachedSubSysProviderClass != null? cachedSubSysProviderClass
                                         : (cachedSubSysProviderClass = classForName(
                      "charisma.integrate.sys.UserSubSysProvider"))).getName());
      UserSubSysProvider provider = (UserSubSysProvider) obj;
      try {
          return provider.hasSubSysPermission(userId,subSys,subSysFlag);
      }
      catch (Exception ex) {
          throw new CharismaException(1, "", ex);
      }
    }

    /**
     * Lazily loaded interface class used only in error messages of the two subsystem-provider
     * methods.
     */
    static Class cachedSubSysProviderClass;
    /**
     * Creates the configured subsystem provider and returns its subsystem array unchanged;
     * getUserSubSyses uses it for non-super-admin users.
     */
    private String[] providerUserSubSyses(String className,String userId,int subSysFlag) throws CharismaException{
        Object obj = ReflectHelper.classNewInstance(className);
        if (! (obj instanceof UserSubSysProvider))
            throw new CharismaException(1, "类" + className +
                                         "没有实现接口" +
                                         (cachedSubSysProviderClass != null? cachedSubSysProviderClass
                                          : (cachedSubSysProviderClass = classForName(
                        "charisma.integrate.sys.UserSubSysProvider"))).getName());
        UserSubSysProvider provider = (UserSubSysProvider) obj;
        try {
            String[] roles = provider.getUserSubSyses(userId,subSysFlag);
            return roles;
        }
        catch (Exception ex) {
            throw new CharismaException(1, "", ex);
        }

    }

    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError so the inline ternaries
     * that build error messages need no try block.
     */
    static Class classForName(String clsName){
        try {
            return Class.forName(clsName);
        }
        catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    /**
     * 取用户拥有的权限，其中权限所属子系统，权限ID均由参数指定
     * @param userId 要取权限的用户标识
     * @param subSys  查询的子系统
     * @param permissionIDs 需要的权限ID
     * @throws CharismaException 验证过程发生异常
     * @return int[] 取指定用户的权限结果，如果acl模型中的权限ID为1，2，3,4,5,6,而permissionIDs为1，3，5，7,
     *         那么返回的结果为1,3,5。
     */
     public int[] getUserPermissionIDs(String userId,String subSys,int[] permissionIDs) throws CharismaException{
         // Super administrators get the caller's own array back, unfiltered, so every requested ID
         // counts as granted.
         if(SysAppUtil.isSuperAdmin(userId,session))return permissionIDs;
         // This local shadows the static field of the same name; the getter loads configuration on
         // first use.
         String roleProviderName=getRoleProviderName();
         // The name is trimmed and a blank value is treated as not configured.
         if(roleProviderName!=null && roleProviderName.trim().length()>0)
             return providerFilterPermissionIDs(roleProviderName.trim(),userId,subSys,permissionIDs);
         else //如果没有定制用户角色提供者，使用oss默认的acl模型
             return aclUserPermissionIDs(userId,subSys,permissionIDs);
     }

    /**
     * 取用户拥有的权限，子系统与权限ID一一对应：subSyses[0]-->permissionIDs[0]...
     * @param userId 要取权限的用户标识
     * @param subSyses 查询的子系统数组
     * @param permissionIDs 需要的权限ID数组
     * @throws CharismaException 查询过程发生异常
     * @return List 其中，list(0)中存放子系统标识数组，list(1)中存放对应的权限ID数组。
     */
     public List getUserPermissionIDs(String userId,String[] subSyses,int[] permissionIDs) throws CharismaException{
         // For super administrators the two input arrays go into the result list as they are, so
         // every requested pair counts as granted.
         if(SysAppUtil.isSuperAdmin(userId,session)){
             List ret=new ArrayList();
             ret.add(subSyses);
             ret.add(permissionIDs);
             return ret;
         }
         String roleProviderName=getRoleProviderName();
         if(roleProviderName!=null && roleProviderName.trim().length()>0)
             return providerUserPermissionIDs(roleProviderName.trim(),userId,subSyses,permissionIDs);
         else //如果没有定制用户角色提供者，使用oss默认的acl模型
             return aclUserPermissionIDs(userId,subSyses,permissionIDs);
     }

    /**
     * 获取用户拥有的全部角色ID
     * @param userId  要获取用户名称
     * @throws CharismaException 查询过程发生错误
     * @return List 其中，list(0)中存放子系统标识，list(1)中存放用户拥有的角色。
     */
    public List getUserRoleIDs(String userId) throws CharismaException {
        String roleProviderName = this.getRoleProviderName();
        // Super administrators take the ACL path even when a role provider is configured, so their
        // roles come from the ACL model.
        if (roleProviderName != null && roleProviderName.trim().length() > 0&&
            !SysAppUtil.isSuperAdmin(userId,session))
            return this.providerAllRoleIDs(roleProviderName.trim(), userId);
        else //如果没有定制用户角色提供者，使用oss默认的acl模型
            return this.aclUserRoleIDs(userId);
    }

    /**
     * <p>方法的作用：用户拥有的全部角色，其中子系统标识不知道。
     * @param userId String
     * @throws CharismaException
     * @return List
     * @see UserRoleProvider#getUserRoleIDs(String)
     */
    private List providerAllRoleIDs(String className, String userId) throws CharismaException {
        Object obj = ReflectHelper.classNewInstance(className);
        if (! (obj instanceof UserRoleProvider))
            throw new CharismaException(1, "类" + className +
                                         "没有实现接口"+
                                         (cachedRoleProviderClass!=null?cachedRoleProviderClass:
                     (cachedRoleProviderClass=classForName("charisma.integrate.sys.UserRoleProvider"))).getName());
        UserRoleProvider provider = (UserRoleProvider) obj;
        try {
            List userRoleIdList = provider.getUserRoleIDs(userId);
            return userRoleIdList;
        }
        catch (Exception ex) {
            throw new CharismaException(1, "", ex);
        }
    }

    /**
     *
     *<p> getUserRoleIDs方法 </p>
     * <p> 描述：获取用户拥有的角色 </p>
     * @param userId 要取角色的用户标识
     * @param subSys 要取的角色所属子系统，对于或有acl模型，使用默认模型即可，或者定制的用户角色提供者需要
     * @see SecurityAclManager#getUserRoleIDs
     * @see UserRoleProvider#getUserRoleIDs
     * @return 用户拥有的角色ID
     * @throws CharismaException 如果获取角色信息过程中发生错误
     */
    public int[] getUserRoleIDs(String userId,String subSys) throws CharismaException{
        String roleProviderName=getRoleProviderName();
        // Same rule as the one-argument overload: super administrators always read roles from the
        // ACL model.
        if(roleProviderName!=null && roleProviderName.trim().length()>0 &&
           !SysAppUtil.isSuperAdmin(userId,this.session))
            return providerUserRoleIDs(roleProviderName,userId,subSys);
        else //如果没有定制用户角色提供者，使用oss默认的acl模型
            return aclUserRoleIDs(userId,subSys);
    }

    //返回指定人对指定subSysType(子系统类型)的所属子系统。
    public String[] getUserSubSyses(String userId, int subSysFlag) throws CharismaException{
        // Super administrators bypass any configured subsystem provider and get the subsystem
        // manager's list directly.
        if(SysAppUtil.isSuperAdmin(userId,session)) //因为超级用户有所有子系统的所有权限信息
            return new SubSysResManager(session).getUserSubSyses(userId, subSysFlag);
        String subSysProviderName=getSubSysProviderName();
        String[] subSyses=null;
        if(subSysProviderName!=null && subSysProviderName.trim().length()>0 )
            subSyses=providerUserSubSyses(subSysProviderName.trim(),userId,subSysFlag);
        else//如果没有定制用户子系统提供者，使用oss默认的acl模型
            subSyses=aclUserSubSyses(userId, subSysFlag);

        return subSyses;
    }

    /**
     * 判断当前登录用户userId可以删除指定资源
     * @param userId 当前登录用户
     * @param delres 要判断的资源
     * @return 用户有权限返回true，否则返回false
     * @throws CharismaException 判断过程中发生错误
     */
    public boolean hasDelPermission(String userId,ST_DELRES delres) throws CharismaException{
        // Delete-resource check: null resource is error 5, ISACTRL 0 means no access control, null
        // PERMISSIONID is error 7, otherwise the resource's subsystem and permission go to
        // hasPermission.
        if(delres==null)throw new CharismaException(5,"参数delRes不能为null。");
        if (delres.ISACTRL.intValue() == 0) {
            //不需要权限控制
            return true;
        }
        if(delres.PERMISSIONID==null){
            throw new CharismaException(7,
              "删除资源"+delres.SUBSYS+"."+delres.DELETEID+"中，权限标识(PERMISSIONID)不能为null！");
        }
        return hasPermission(userId,delres.SUBSYS,delres.PERMISSIONID.intValue());
    }


    /**
     * boolean是否有权限接口</p>
     * <p> 描述：  </p>
     * @param userId 要判断权限的用户标识
     * @param formres 要判断的Form对象
     * @throws CharismaException
     * @return boolean 有权限返回true，否则返回false
     */
    public boolean hasFormPermission(String userId, ST_FORMRES formres) throws CharismaException {
      // ISACTRL 0 grants access before any user or super-admin lookup.
      if (formres.ISACTRL.intValue() == 0) return true;
      if(formres.PERMISSIONID==null){
        throw new CharismaException(7,
            "表单资源"+formres.SUBSYS+"."+formres.FORMID+"中，权限标识(PERMISSIONID)不能为null。");
      }
      return hasPermission(userId,formres.SUBSYS,formres.PERMISSIONID.intValue());
    }

    /**
     *
     *<p> hasInsPermission方法 </p>
     * <p> 描述： 验证新增资源是否有权限</p>
     * @param userId
     * @param insres
     * @throws CharismaException
     * @return boolean
     */
    public boolean hasInsPermission(String userId,ST_INSRES insres)throws CharismaException{
        // Same pattern as hasDelPermission for insert resources, including the explicit null check
        // with code 5.
        if(insres==null)throw new CharismaException(5,"验证新增权限时，参数insRes不能为null。");
        if (insres.ISACTRL.intValue() == 0) {
            //不需要权限控制
            return true;
        }
        if(insres.PERMISSIONID==null){
          throw new CharismaException(7,
            "新增资源"+insres.SUBSYS+"."+insres.INSERTID+"中，权限标识(PERMISSIONID)不能为null！");
        }
        return  hasPermission(userId,insres.SUBSYS,insres.PERMISSIONID.intValue());
    }


    /**
     * 验证用户是否拥有组合数据维护资源权限。
     * @param userId 要检查的用户标识
     * @param mdbopres 要检查的资源
     * @return 如果用户拥有该资源的权限返回true，否则返回false
     * @throws CharismaException 验证过程发生错误
     */
    public boolean hasMDBOpPermission(String userId,ST_MDBOPRES mdbopres) throws CharismaException{
      // Same pattern for composite data maintenance resources; the error names the resource by
      // SUBSYS and MDBOPID.
      if(mdbopres==null)throw new CharismaException(5,"参数mDBOpRes不能为null。");
      if (mdbopres.ISACTRL.intValue() == 0) {
          //不需要权限控制
          return true;
      }
      if(mdbopres.PERMISSIONID==null){
          throw new CharismaException(7,
            "组合数据维护"+mdbopres.SUBSYS+"."+mdbopres.MDBOPID+"中，权限标识(PERMISSIONID)不能为null！");
      }
      return hasPermission(userId,mdbopres.SUBSYS,mdbopres.PERMISSIONID.intValue());
    }

    /**
     * 验证指定用户是否有MVC资源使用的权限
     *<p> hasMVCPermission方法 </p>
     * @param userId 要验证的用户标识
     * @param mvcaction MVC资源对象。
     * @throws CharismaException 验证过程发生错误
     * @return boolean 有返回true，否则返回false
     * @see SecurityAclManager#hasPermission
     */
    public boolean hasMVCPermission(String userId,ST_MVCACTION mvcaction) throws CharismaException{
      // Same pattern as hasFormPermission, with no separate null check on the action.
      if (mvcaction.ISACTRL.intValue() == 0) return true;
      if(mvcaction.PERMISSIONID==null){
        throw new CharismaException(7,
            "MVC资源"+mvcaction.SUBSYS+"."+mvcaction.ACTID+"中，权限标识(PERMISSIONID)不能为null。");
      }
      return hasPermission(userId,mvcaction.SUBSYS,mvcaction.PERMISSIONID.intValue());
    }

    /**
     * 判断指定用户是否使用指定权限的方法
     *<p> hasPermission方法 </p>
     * @param userId 要判断权限的用户标识
     * @param subSys 要判断的权限所属子系统，对于着有acl模型，使用默认的实现即可，或者定制的用户角色提供者需要
     * @param permissionID 权限ID
     * @throws CharismaException 判断过程中如果发生错误
     * @return boolean 有权限返回true，否则返回false
     * @see SecurityAclManager#hasPermission
     * @see UserRoleProvider#getUserRoleIDs
     */
    public boolean hasPermission(String userId,String subSys,int permissionID) throws CharismaException{
        //如果是超级管理员,直接返回true,具有所有权限
        if(SysAppUtil.isSuperAdmin(userId,session)) return true;
        String roleProviderName=getRoleProviderName();
        // Every resource-specific check funnels here, so this branch decides between provider and
        // ACL for all of them.
        if(roleProviderName!=null && roleProviderName.trim().length()>0)
            return providerHasPermission(roleProviderName.trim(),userId,subSys,permissionID);
        else //如果没有定制用户角色提供者，使用oss默认的acl模型
            return aclHasPermission(userId,subSys,permissionID);
    }

    /**
     * 验证用户是否拥有指定的权限列表，注意：方法采用查询的角色与用户拥有角色的交集比较策略，也就是说，如果
     * 用户拥有角色2,1，查询权限时传递的参数为1,2,则认为用户拥有这两种权限。
     * @param userId 要验证的用户标识。
     * @param subSys 权限所属子系统。
     * @param permissionIDs 需要验证的权限ID。
     * @throws CharismaException 验证过程中如果发生错误
     * @return 权限验证结果，数组中与参数中的permissionIDs中的元素下标一一对应。
     */
    public boolean[] hasPermissions(String userId,String subSys, int[] permissionIDs) throws CharismaException{
       // Relies on getUserPermissionIDs to filter the request, then marks each position by
       // membership. Example: request {1,3,7}, granted {1,3} gives {true,true,false}; an empty
       // request gives an empty array.
       boolean[] result = new boolean[permissionIDs.length];
       int[] userPermissionIDs=this.getUserPermissionIDs(userId,subSys,permissionIDs);
       for(int i=0;i<result.length;i++){
           result[i]=ArrayHelper.contains(userPermissionIDs,permissionIDs[i]);
       }
       return result;
    }

    /**
     * 验证用户是否拥有指定的权限列表，注意：该方法不同于hasPermissions(String userId,String subSys,
     * int[] permissionIDs)，该方法针对不同子系统标识。权限之间的对应关系如下：subSysArr[0]-->permissions[0],
     * subSysArr[1]-->permissions[1]...。
     * @param userId 要验证的用户标识。
     * @param subSysArr 需要验证的子系统数组。
     * @param permissionIDArr 权限ID数组。
     * @throws CharismaException 验证过程中如果发生错误
     * @return 权限验证结果，数组中与参数permissionIDs数组中的元素下标一一对应。
     */
    public boolean[] hasPermissions(String userId,String[] subSysArr, int[] permissionIDArr) throws CharismaException{
       // The two arrays are paired by index and no length check is made here; a position is true
       // only when the same subsystem and permission ID both appear at one index of the granted
       // arrays.
       boolean[] result = new boolean[permissionIDArr.length];
       List userPermissionIDsList=this.getUserPermissionIDs(userId,subSysArr,permissionIDArr);
       String[] userSubSysArr=(String[])userPermissionIDsList.get(0);
       int[] userPermissionIDArr=(int[])userPermissionIDsList.get(1);
       // Example: request ("a",1),("b",1); granted subsystems {"b"}, IDs {1}; position 0 fails on
       // subsystem, position 1 matches, giving {false,true}.
       for(int i=0;i<result.length;i++){
           result[i]=false;
           for(int j=0;j<userPermissionIDArr.length;j++){
               if(userPermissionIDArr[j]==permissionIDArr[i]
                 && userSubSysArr[j].equals(subSysArr[i])){
                   result[i]=true;
                   break;
               }
           }
       }
       return result;
    }

    /**
     * 验证指定用户是否有报表使用的权限
     * @param userId 要验证的用户标识
     * @param report 报表资源对象。
     * @throws CharismaException 验证过程中发生了错误（包括系统错误，参数错误等）
     * @return 权限验证通过返回true，验证失败返回false。
     */
    public boolean hasRepPermission(String userId, ST_REPORT report) throws CharismaException {
        // Super administrators pass before the report is examined; with a provider configured the
        // decision is the provider's alone.
        if(SysAppUtil.isSuperAdmin(userId,session)) return true;
        String repPermProviderName=getRepPermissionProviderName();
        if(repPermProviderName!=null && repPermProviderName.trim().length()>0)
            return providerHasRepPermission(repPermProviderName.trim(),userId,report);
        else //如果客户没有定制
            return checkReportPermission(userId,report);
    }

    /**
     * 判断指定用户是否使用指定角色的方法
     *<p> hasRole方法 </p>
     * @param userId 要判断角色的用户标识
     * @param subSys 要判断的角色所属子系统，对于着有acl模型，使用默认的实现即可，或者定制的用户角色提供者需要
     * @param roleId 角色ID
     * @throws CharismaException 判断过程中如果发生错误
     * @return boolean 有权限返回true，否则返回false
     * @see SecurityAclManager#hasRole
     * @see UserRoleProvider#hasRole
     */
    public boolean hasRole(String userId,String subSys,int roleId) throws CharismaException{
        // Super administrators pass without consulting provider or ACL.
        if(SysAppUtil.isSuperAdmin(userId,session)) return true;
        String roleProviderName=getRoleProviderName();
        if(roleProviderName!=null  && roleProviderName.trim().length()>0)
            return providerHasRole(roleProviderName.trim(),userId,subSys,roleId);
        else //如果没有定制用户角色提供者，使用oss默认的acl模型
            return aclHasRole(userId,subSys,roleId);
    }

    /**
     * 验证指定用户是否拥有指定角色列表
     * @param userId 要验证的用户标识
     * @param subSys 要验证的权限的所属子系统
     * @param roleIDArr 要验证的角色ID数组
     * @throws CharismaException 验证过程发生异常
     * @return 权限验证结果，数组中下标与指定的角色列表一一对应。
     */
    public boolean[] hasRoles(String userId,String subSys,int[] roleIDArr) throws CharismaException{
        // Unlike hasRole there is no super-admin shortcut here: getUserRoleIDs(String,String)
        // returns super administrators' ACL roles, so each result depends on those roles.
        boolean[] result=new boolean[roleIDArr.length];
        int[] userRoleIDArr=this.getUserRoleIDs(userId,subSys);
        int length=roleIDArr.length;
        for(int i=0;i<length;i++){
            result[i]=ArrayHelper.contains(userRoleIDArr,roleIDArr[i]);
        }
        return result;
    }

    /**
     * 验证指定用户是否拥有指定角色列表
     * 注意，该方法不同于hasRoles(String userId,String subSys,int[] roleIDArr)
     * 该方法验证角色子系统与拥有的角色是一一对应的。
     * 角色与子系统的对应关系如下：
     * subSysArr[0]-->roleIDArr[0]
     * subSysArr[1]-->roleIDArr[1]
     * subSysArr[100]-->roleIDArr[100]
     * ...
     * @param userId 要验证的用户标识
     * @param subSysArr 要验证的子系统数组
     * @param roleIDArr 要验证的角色ID数组
     * @throws CharismaException 验证过程发生异常
     * @return 权限验证结果，数组中下标与指定的角色列表一一对应。
     */
    public boolean[] hasRoles(String userId,String[] subSysArr,int[] roleIDArr) throws CharismaException{
        // Mismatched lengths are rejected with code 5 before any lookup.
        if(subSysArr.length!=roleIDArr.length)
            throw new CharismaException(5,"方法hasRoles的参数subSysArr及roleIDArr数组大小必须一致!");
        boolean[] result=new boolean[subSysArr.length];
        // Read as two parallel arrays: slot 0 the subsystem of each role, slot 1 its role ID.
        List userRolesList=this.getUserRoleIDs(userId);
        String[] userSubSysArr=(String[])userRolesList.get(0);
        int[] userRoleIDArr=(int[])userRolesList.get(1);
        int length=subSysArr.length;
        for(int i=0;i<length;i++){
        	result[i]=false;
            for(int j=0;j<userRoleIDArr.length;j++){
                // A role only counts when both its ID and its subsystem match the requested pair,
                // so the same role ID in another subsystem does not qualify.
                if(userRoleIDArr[j]==roleIDArr[i] && userSubSysArr[j].equals(subSysArr[i])){
                    result[i]=true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * 判断指定用户是否拥有console子系统的10号权限（超级报表管理权限）
     * @param userId 要判断的用户标识
     * @throws CharismaException 判断过程中发生错误
     * @return 有权限返回true，否则返回false
     */
    public boolean hasSuperRepMngPermission(String userId) throws CharismaException{
        // Goes through hasPermission, so super administrators pass and the role-provider setting
        // applies as for any other permission.
        return hasPermission(userId,"console",10);
    }

    /**
     * 判断当前登录用户userId可以更新指定资源
     * @param userId 当前登录的用户标识
     * @param updres 要判断的资源
     * @return 用户有权限返回true，否则返回false
     * @throws CharismaException 判断过程中发生错误
     */
    public boolean hasUpdPermission(String userId,ST_UPDRES updres) throws CharismaException{
        // Same pattern as hasDelPermission for update resources; the error names the resource by
        // SUBSYS and UPDATEID.
        if(updres==null)throw new CharismaException(5,"参数updRes不能为null。");
        if (updres.ISACTRL.intValue() == 0) {
            //不需要权限控制
            return true;
        }
        if(updres.PERMISSIONID==null)
             throw new CharismaException(7,
                 "更新资源"+updres.SUBSYS+"."+updres.UPDATEID+"中，权限标识(PERMISSIONID)不能为null！");
        return hasPermission(userId,updres.SUBSYS,updres.PERMISSIONID.intValue());
    }

    /**
     * <p>isAllowedSuperRepMng方法 </p>
     * <p> 描述： 超级报表管理权限判断，目前总是返回false。</p>
     * @param userId
     * @throws CharismaException
     * @return boolean
     *
     */
    private boolean isAllowedSuperRepMng(String userId)throws CharismaException{
       return false;
    }

 }
