package charisma.dbop.tblbean.delete;

import charisma.sys.db.TableBean;

import java.io.Serializable;

/**
 * 自动生成表Bean:ST_DELEXPOP
 * 系统删除更新资源数据之SQL执行表
 *
 */

public class ST_DELEXPOP extends TableBean implements Serializable {
  /**
   * The key is subsystem, DELETEID and EXECNO, so one delete resource holds many SQL steps, one
   * per execution number.
   */
  public String keyProps() {
    return "SUBSYS,DELETEID,EXECNO";
  }

  //所属子系统ID
  public String SUBSYS = null;

  //删除资源ID-DELETEID:格式定义：S@XXX：系统表 Mxxxx:***.Mxxx.module S/Mxxx.gridpage S/Mxxx.gridpageobj S/Mxxx.snopage P@xxx：权限(从100000起)
  public String DELETEID = null;

  //执行顺序号
  public Integer EXECNO = null;

  //执行位置:-1之前 0之中 1之后
  public Integer EXECPOS = null;

  //执行条件:为空时默认执行 类用法"[1][2][3..n]"
  public String EXECCND = null;

  //执行表达式:为空则该行被忽略(支持定义函数定义)
  public String EXPCONT = null;

  //说明
  public String REMARK = null;
}
