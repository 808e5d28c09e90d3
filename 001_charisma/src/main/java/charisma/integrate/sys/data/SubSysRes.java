/*
 * Serializable pair of a subsystem key and its description, built by SubSysResProvider from each
 * ST_SUBSYS row returned by SubSysResManager.
 */
package charisma.integrate.sys.data;

import java.io.Serializable;

/**
 * <p>Title: 子系统资源信息</p>
 * <p>Description: 子系统资源信息</p>
 */

public class SubSysRes implements Serializable {
  private String subSys = null;//子系统标识
  private String sysDesc = null;//子系统描述

  /**
   * Leaves both fields null until the setters run.
   */
  public SubSysRes() {
  }

  public SubSysRes(String subSys, String sysDesc) {
    this.subSys = subSys;
    this.sysDesc = sysDesc;
  }

  public String getSubSys() {
    return subSys;
  }

  public String getSysDesc() {
    return sysDesc;
  }

  public void setSubSys(String subSys) {
    this.subSys = subSys;
  }

  public void setSysDesc(String sysDesc) {
    this.sysDesc = sysDesc;
  }
}
