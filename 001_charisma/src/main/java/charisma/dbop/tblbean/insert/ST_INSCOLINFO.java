package charisma.dbop.tblbean.insert;

import charisma.sys.db.TableBean;

import java.io.Serializable;

/**
 * 自动生成表Bean:ST_INSCOLINFO
 * 系统新增更新资源数据之新增字段定义表
 *
 */

public class ST_INSCOLINFO extends TableBean implements Serializable {
  /**
   * COLNAME is part of the key, so a column can be defined only once per insert resource. The key
   * string uses the same comma-separated form as the where-prop strings passed to the select
   * helpers.
   */
  public String keyProps() {
    return "SUBSYS,INSERTID,COLNAME";
  }

  //所属子系统ID
  public String SUBSYS = null;

  //新增资源ID-INSERTID:格式定义：S@XXX：系统表 Mxxxx:***.module S/Mxxx.gridpage S/MXXX.gridpageobj S/MXXX.snopage P@xxx：权限(从100000起)
  public String INSERTID = null;

  //字段名:INSERT语句中的字段名,视同数据库保留字(如group,level,index等)
  public String COLNAME = null;

  //字段描述
  public String COLDESC = null;

  //是否可空:0:否 1:是
  public Integer ISNULLABLE = null;

  //tag类型(AutoCtrlField=1有效):见FWType
  public Integer TAGTYPE = null;

  //显示格式(AutoCtrlField=1有效):见FWFormat
  public String DISPFORMAT = null;

  //自定义字段显示域长度(AutoCtrlField=1有效)
  public Integer DISPLEN = null;

  //下拉框行数/文本域行数/数组式显示行数/下拉菜单层次数
  public Integer ROWSIZE = null;

  //域校验规则式(AutoCtrlField=1有效):最前面使用特殊字符来定义规则类型 #type1{48-57};#@datefmt;
  public String CHECKFUNC = null;

  //选择字典URL
  public String POPDICURL = null;

  //tag额外样式(AutoCtrlField=1有效) 定义排序方能一起上传 排序规则确保一致：因此统一用顺序(每个样式加上";")
  public String TAGSTYLE = null;

  //Tag初始化处理表达式 多样式用";"分隔(第一个为query表达式)
  public String INITEXP = null;

  //Tag上传处理表达式;用于单表存库处理或联动字段存库字段保留处理 多样式用";"分隔 单一式取最后一个元素
  public String SAVEEXP = null;

  //Tag常见事件处理串(AutoCtrlField=1有效,为空则生成器自动决定) 各函数间用;分隔(后续要用到)
  //dicSure,dicClear,onchange,onkeypress,onclick,onfocus,onload,onblur,onscroll,onresize,onmouseover,onmouseout,vecSel,vecUp,vecDown,vecDel
  public String JSEVENT = null;
}
