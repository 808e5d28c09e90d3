/*
 * Serializable value object for a role: a subsystem key, a numeric role id and a description, set
 * through the three-argument constructor or the setters. RoleProvider creates these from ST_ROLE
 * rows, so callers never handle the table bean.
 */
package charisma.integrate.sys.data;

import java.io.Serializable;

/**
 * <p>Title: 角色</p>
 * <p>Description: 角色</p>
 */

public class Role implements Serializable {
  private String subSys = null;//子系统标识
  private int roleID = -1;//角色ID
  private String roleDesc = null;//角色描述

  /**
   * Leaves roleID at -1 and both strings null until the setters run.
   */
  public Role() {
  }

  public Role(String subSys, int roleID, String roleDesc) {
    this.subSys = subSys;
    this.roleID = roleID;
    this.roleDesc = roleDesc;
  }

  public String getRoleDesc() {
    return roleDesc;
  }

  public int getRoleID() {
    return roleID;
  }

  public String getSubSys() {
    return subSys;
  }

  public void setRoleDesc(String roleDesc) {
    this.roleDesc = roleDesc;
  }

  public void setRoleID(int roleID) {
    this.roleID = roleID;
  }

  public void setSubSys(String subSys) {
    this.subSys = subSys;
  }
}
