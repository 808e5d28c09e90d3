/*
 * Table bean for the server-side check rows of an insert resource: one row per check number within
 * a subsystem and insert id, holding a check expression and its failure message.
 */
package charisma.dbop.tblbean.insert;

import charisma.sys.db.TableBean;

import java.io.Serializable;

/**
 * 自动生成表Bean:ST_INSSVRCHECK
 * 系统新增更新资源数据之服务器校验表(执行条件)
 *
 */

public class ST_INSSVRCHECK extends TableBean implements Serializable {
  /**
   * The key column list; CHECKNO distinguishes several checks under one SUBSYS,INSERTID.
   */
  public String keyProps() {
    return "SUBSYS,INSERTID,CHECKNO";
  }

  //所属子系统ID
  public String SUBSYS = null;

  //新增资源ID-INSERTID:格式定义：S@XXX：系统表 Mxxxx:***.module S/Mxxx.gridpage S/MXXX.gridpageobj S/MXXX.snopage P@xxx：权限(从100000起)
  public String INSERTID = null;

  //校验序号
  public Integer CHECKNO = null;

  //校验表达式(为空则忽略,支持3个占位符($SUBSYS/$INSERTID/$USERID))
  public String CHECKEXP = null;

  //校验失败信息
  public String ERRINFO = null;

  //说明
  public String REMARK = null;
}
