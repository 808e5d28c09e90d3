package charisma.dbop.tblbean.delete;

import charisma.sys.db.TableBean;

import java.io.Serializable;

/**
 * 自动生成表Bean:ST_DELLINKOP
 * 系统删除更新资源数据之关联用户操作表
 *
 */

public class ST_DELLINKOP extends TableBean implements Serializable {
  /**
   * Keyed by subsystem, DELETEID and EXECNO: each delete resource can run several linked
   * operations, each identified by its own execution number.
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

  //关联操作执行位置:-1之前 0之中 1之后
  public Integer EXECPOS = null;

  //执行条件:为空时默认执行 类用法"[1][2][3..n]"
  public String EXECCND = null;

  //关联操作目标子系统ID
  public String TARGETSUBSYS = null;

  //0：脚本内容 1：脚本路径
  public Integer SCRIPTTYPE = null;

  //操作脚本内容或路径
  public String SCRIPTCONT = null;

  //操作参数表达式:每一行一个参数表达式(""包围),定义方法:[类型@值]([参数类型标识:I-整型,P-权限ID,C-字符串,K-主键字段]@值或列名)
  public String PARAMEXPS = null;

  //说明
  public String REMARK = null;
}
