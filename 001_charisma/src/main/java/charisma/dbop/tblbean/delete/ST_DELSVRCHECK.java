package charisma.dbop.tblbean.delete;

import charisma.sys.db.TableBean;

import java.io.Serializable;

/**
 * 自动生成表Bean:ST_DELSVRCHECK
 * 系统删除更新资源数据之服务器校验表(执行条件)
 *
 */

public class ST_DELSVRCHECK extends TableBean implements Serializable {
  /**
   * Keyed by subsystem, DELETEID and CHECKNO, so each delete resource may carry several server
   * checks, one per check number.
   */
  public String keyProps() {
    return "SUBSYS,DELETEID,CHECKNO";
  }

  //所属子系统ID
  public String SUBSYS = null;

  //删除资源ID-DELETEID:格式定义：S@XXX：系统表 Mxxxx:***.Mxxx.module S/Mxxx.gridpage S/Mxxx.gridpageobj S/Mxxx.snopage P@xxx：权限(从100000起)
  public String DELETEID = null;

  //校验序号
  public Integer CHECKNO = null;

  //校验表达式
  public String CHECKEXP = null;

  //校验失败信息
  public String ERRINFO = null;

  //说明
  public String REMARK = null;
}
