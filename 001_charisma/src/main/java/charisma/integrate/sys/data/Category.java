package charisma.integrate.sys.data;

import java.io.Serializable;

/**
 * <p>Title: 栏目</p>
 * <p>Description: 栏目</p>
 */

public class Category implements Serializable {
  /**
   * A value of -1 marks an ID not yet assigned. For superCatID this is the same value as
   * UserCatMods.ROOT_CAT_ID.
   */
  private int catID = -1;
  private String catDesc = null;
  private int superCatID = -1;

  public Category() {
  }

  /**
   * Values are stored as given. Nothing checks that superCatID names an existing category.
   */
  public Category(int catID, String catDesc, int superCatID) {
    this.catID = catID;
    this.catDesc = catDesc;
    this.superCatID = superCatID;
  }

  /**
   * 取栏目描述
   * @return String
   */
  public String getCatDesc() {
    return catDesc;
  }

  /**
   * 取栏目ID
   * @return int
   */
  public int getCatID() {
    return catID;
  }

  /**
   * 取父栏目ID
   * @return int
   */
  public int getSuperCatID() {
    return superCatID;
  }

  /**
   * 设置栏目描述
   * @param catDesc String
   */
  public void setCatDesc(String catDesc) {
    this.catDesc = catDesc;
  }

  /**
   * 设置栏目ID
   * @param catID int
   */
  public void setCatID(int catID) {
    this.catID = catID;
  }

  /**
   * 设置父栏目ID
   * @param superCatID int
   */
  public void setSuperCatID(int superCatID) {
    this.superCatID = superCatID;
  }
}
