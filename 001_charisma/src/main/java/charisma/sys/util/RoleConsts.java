package charisma.sys.util;

/**
 * 角色资源编号常量
 *
 */
public interface RoleConsts {

}
