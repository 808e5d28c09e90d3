package charisma.dbop.tblbean.insert;

import charisma.sys.db.TableBean;

import java.io.Serializable;

/**
 * 自动生成表Bean:ST_INSDT
 * 系统新增更新资源数据之资源Clob数据表
 *
 */

public class ST_INSDT extends TableBean implements Serializable {
  /**
   * Keyed by subsystem, INSERTID and DTTYPE, so an insert resource holds at most one CLOB row per
   * DTTYPE.
   */
  public String keyProps() {
    return "SUBSYS,INSERTID,DTTYPE";
  }

  //所属子系统ID
  public String SUBSYS = null;

  //新增资源ID-INSERTID:格式定义：S@XXX：系统表 Mxxxx:***.module S/Mxxx.gridpage S/MXXX.gridpageobj S/MXXX.snopage P@xxx：权限(从100000起)
  public String INSERTID = null;

  //Clob数据类型:0-说明信息 1-初始化程序段 2-其他程序段
  public Integer DTTYPE = null;

  //Clob数据内容
  public String DTCONT = null;

  //说明
  public String REMARK = null;
}
