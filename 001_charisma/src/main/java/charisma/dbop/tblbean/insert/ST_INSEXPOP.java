package charisma.dbop.tblbean.insert;

import charisma.sys.db.TableBean;

import java.io.Serializable;

/**
 * 自动生成表Bean:ST_INSEXPOP
 * 系统新增更新资源数据之SQL执行表
 *
 */

public class ST_INSEXPOP extends TableBean implements Serializable {
  /**
   * Keyed by subsystem, INSERTID and EXECNO, so each insert resource may hold many SQL steps, one
   * per execution number.
   */
  public String keyProps() {
    return "SUBSYS,INSERTID,EXECNO";
  }

  //所属子系统ID
  public String SUBSYS = null;

  //新增资源ID-INSERTID:格式定义：S@XXX：系统表 Mxxxx:***.module S/Mxxx.gridpage S/MXXX.gridpageobj S/MXXX.snopage P@xxx：权限(从100000起)
  public String INSERTID = null;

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
