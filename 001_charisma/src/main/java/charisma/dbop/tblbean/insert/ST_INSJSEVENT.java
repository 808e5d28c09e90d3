package charisma.dbop.tblbean.insert;

import charisma.sys.db.TableBean;

import java.io.Serializable;

/**
 * 自动生成表Bean:ST_INSJSEVENT
 * 系统新增更新资源数据之事件表
 *
 */

public class ST_INSJSEVENT extends TableBean implements Serializable {
  /**
   * EVENTTYPE is part of the key, so an insert resource holds at most one JSFUNC per event type. A
   * second handler for the same event needs a different type value.
   */
  public String keyProps() {
    return "SUBSYS,INSERTID,EVENTTYPE";
  }

  //所属子系统ID
  public String SUBSYS = null;

  //新增资源ID-INSERTID:格式定义：S@XXX：系统表 Mxxxx:***.module S/Mxxx.gridpage S/MXXX.gridpageobj S/MXXX.snopage P@xxx：权限(从100000起)
  public String INSERTID = null;

  //事件类型
  //dicSure,dicClear,onchange,onkeypress,onclick,onfocus,onload,onblur,onscroll,onresize,onmouseover,onmouseout,vecSel,vecUp,vecDown,vecDel
  public Integer EVENTTYPE = null;

  //JS方法 为0则置为空
  //unitN_tbl-1:从关联表数组/位数组中剔除,括号内参数为结尾关联字段值(关联表赋值)
  //unitN_tbl-2:从关联表数组/位数组中剔除,括号内参数为结尾关联字段及自身字段值(关联表赋值)
  //unitN_...@X@Y-规则口: XY为0-9的某组合,此方法首先检查必填字段(包括数组)是否均有输入 再检查相应数字字段是否合法(N长度,数字型需后续检查)
  //unitT_tblName_1:表达式1
  //unitT_tblName_2:表达式2
  //unitT_tblName_..:...
  public String JSFUNC = null;

  //说明
  public String REMARK = null;
}
