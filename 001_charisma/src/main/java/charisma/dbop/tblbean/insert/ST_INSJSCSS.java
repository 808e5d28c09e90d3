package charisma.dbop.tblbean.insert;

import charisma.sys.db.TableBean;

import java.io.Serializable;

/**
 * 自动生成表Bean:ST_INSJSCSS
 * 系统新增更新资源数据之JS和CSS表
 *
 */

public class ST_INSJSCSS extends TableBean implements Serializable {
  /**
   * Keyed by subsystem, INSERTID and JSCSSNO, so each referenced JS or CSS entry of an insert
   * resource has its own sequence number.
   */
  public String keyProps() {
    return "SUBSYS,INSERTID,JSCSSNO";
  }

  //所属子系统ID
  public String SUBSYS = null;

  //新增资源ID-INSERTID:格式定义：S@XXX：系统表 Mxxxx:***.module S/Mxxx.gridpage S/MXXX.gridpageobj S/MXXX.snopage P@xxx：权限(从100000起)
  public String INSERTID = null;

  //引用JS/CSS序号
  public Integer JSCSSNO = null;

  //引用JS/CSS定义(validate.dtd)
  public String JSCSS = null;

  //说明
  public String REMARK = null;
}
