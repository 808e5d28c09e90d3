package charisma.integrate.sys.listener;

/**
 * <p>Title: 角色删除事件监听</p>
 * <p>Description: 角色删除事件监听</p>
 */

public interface RoleDeletedListener {
  /**
   * Receives the subsystem and ID of the deleted role. It may throw.
   */
  public void roleDeleted(String subSys, int roleID) throws Exception;
}
