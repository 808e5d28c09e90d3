/*
 * Subsystem access contract; each method takes an optType, for which the interface defines two
 * values, 1 for reports and 2 for DBOP.
 */
package charisma.integrate.sys;

public interface UserSubSysProvider
{
    /**
     * 子系统用户关系类型：报表
     */
    final static int SUBSYS_OPTYPE_REPORT = 1;

    /**
     * 子系统用户关系类型：DBOP
     */
    final static int SUBSYS_OPTYPE_DBOP = 2;

    String[] getUserSubSyses(String userID, int optType) throws Exception;
    
    boolean hasSubSysPermission(String userID, String subSysID, int optType) throws Exception;
}
