/*
 * Serializable user record holding id, name, region, department, type, grade and status. Id and
 * name start null, and the other five fields start from fixed initial values. The two-argument
 * constructor keeps all five initial values, while the four-argument one overrides only region and
 * department. Type, grade and status change only through their setters.
 */
package charisma.integrate.sys.data;

import java.io.Serializable;

/**
 * <p>Title: 用户</p>
 * <p>Description: 用户</p>
 */

public class SysUser implements Serializable {
  private String userID = null;//用户ID
  private String userName = null;//用户名称
  private String region = "1";//所属区域
  private String dept = "0001";//所属部门
  private int userType = 0;//用户类型
  private int grade = 4;//用户级别
  private int userStat = 1;//用户状态

  public SysUser() {
  }

  /**
   * Region stays "1" and dept stays "0001", with type 0, grade 4 and status 1 taken from the field
   * initialisers.
   */
  public SysUser(String userID, String userName) {
    this.userID = userID;
    this.userName = userName;
  }

  /**
   * Region and dept are replaced as given, including null, while type, grade and status still keep
   * their initial values of 0, 4 and 1.
   */
  public SysUser(String userID, String userName, String region,
                 String dept) {
    this.userID = userID;
    this.userName = userName;
    this.region = region;
    this.dept = dept;
  }

  public String getDept() {
    return dept;
  }

  public int getGrade() {
    return grade;
  }

  public String getRegion() {
    return region;
  }

  public String getUserID() {
    return userID;
  }

  public String getUserName() {
    return userName;
  }

  public int getUserStat() {
    return userStat;
  }

  public int getUserType() {
    return userType;
  }

  public void setDept(String dept) {
    this.dept = dept;
  }

  public void setGrade(int grade) {
    this.grade = grade;
  }

  public void setRegion(String region) {
    this.region = region;
  }

  public void setUserID(String userID) {
    this.userID = userID;
  }

  public void setUserName(String userName) {
    this.userName = userName;
  }

  public void setUserStat(int userStat) {
    this.userStat = userStat;
  }

  public void setUserType(int userType) {
    this.userType = userType;
  }
}
