/*
 * Serializable holder for one module: a subsystem key, numeric id, title, owning category id and
 * URL. It is filled by the five-argument constructor or by setters and read back through getters.
 * UserCatModsFactory builds instances from ST_MODULE rows, then replaces the URL with a rewritten
 * one through setModURL.
 */
package charisma.integrate.sys.data;

import java.io.Serializable;

/**
 * <p>Title: 模块</p>
 * <p>Description: 模块</p>
 */

public class Module implements Serializable {
  private String subSys = null;
  private int modID = -1;
  private String modTitle = null;
  /**
   * Starts at -1, the same value as UserCatMods.ROOT_CAT_ID, and stays there when the no-argument
   * constructor is used until setCatID runs.
   */
  private int catID = -1;
  private String modURL = null;

  public Module() {
  }

  public Module(String subSys, int modID, String modTitle, int catID,
                String modURL) {
    this.subSys = subSys;
    this.modID = modID;
    this.modTitle = modTitle;
    this.catID = catID;
    this.modURL = modURL;
  }

  public int getCatID() {
    return catID;
  }

  public int getModID() {
    return modID;
  }

  public String getModTitle() {
    return modTitle;
  }

  public String getModURL() {
    return modURL;
  }

  public String getSubSys() {
    return subSys;
  }

  public void setCatID(int catID) {
    this.catID = catID;
  }

  public void setModID(int modID) {
    this.modID = modID;
  }

  public void setModTitle(String modTitle) {
    this.modTitle = modTitle;
  }

  public void setModURL(String modURL) {
    this.modURL = modURL;
  }

  public void setSubSys(String subSys) {
    this.subSys = subSys;
  }
}
