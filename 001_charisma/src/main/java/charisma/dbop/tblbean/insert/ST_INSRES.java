package charisma.dbop.tblbean.insert;

import charisma.sys.db.TableBean;

import java.io.Serializable;

/**
 * 自动生成表Bean:ST_INSRES
 * 系统新增更新资源数据之资源表
 *
 */

public class ST_INSRES extends TableBean implements Serializable {
  /**
   * This is the parent row of an insert resource, one per subsystem and INSERTID. Every other
   * insert table keys on this pair plus one column: COLNAME, DTTYPE, EXECNO, FUNCID, JSCSSNO,
   * EVENTTYPE, CHECKNO or PAGENO. Changing this key means changing theirs too.
   */
  public String keyProps() {
    return "SUBSYS,INSERTID";
  }

  //所属子系统ID
  public String SUBSYS = null;

  //新增资源ID-INSERTID:格式定义：S@XXX：系统表 Mxxxx:***.module S/Mxxx.gridpage S/MXXX.gridpageobj S/MXXX.snopage P@xxx：权限(从100000起)
  public String INSERTID = null;

  //资源定义类型:0:多表 1:普通主表 2:主表+明细表组(用于组内明细表分别入库) 3:组间主表(主表间关联,用于新增时不入作关联入库)
  public Integer INSTYPE = null;

  //描述信息
  public String RESDESC = null;

  //新增对象:多个对象用逗号分隔
  public String RESOBJ = null;

  //是否需要权限控制::0-不控制 1-控制 2-使用自定义权限(由定制业务类控制)
  public Integer ISACTRL = null;

  //权限点ID:AutoCtrlField=1/2时有效
  public Integer PERMISSIONID = null;

  //是否系统管理功能用右键菜单:0-业务功能(业务/系统) 1-系统管理第一级功能(主要展示) 2-系统管理第二级及以下功能
  public Integer ISSYSFMENU = null;

  //form.action(为空则用默认)
  public String FORMACTION = null;

  //操作后跳转url(为空则用默认)
  public String NEXTURL = null;

  //控制条件标识:多标识用[]分割(]!值,含义:-用值替换现有]值(排他值))
  public String BFILTERCND = null;

  //排除列(BFilterCnd=0)或包含列(BFilterCnd=1)
  public String INSCOLS = null;

  //不新增列
  public String NOINSCOLS = null;

  //仅展示列(即不入库)(仅物理表有效)
  public String DISPCOLS = null;

  //数组式展示字段-字段|表/表item-数组定义
  public String PUBCOLS = null;

  //数组式输入字段定义 "1,2,3|ABC|XYZ...|100"(字段位于元素中顺序,单表项/多表后字段...,表前缀,pid后缀) 两字段以的链接方式为0：直接式 1：数组式 2：表格式
  public String ARRAYFMT = null;

  //tag类型值自定义提供者 多KEY用","分隔
  public String TAGPROVIDER = null;

  //自定义新增invoke处理类
  public String INSHANDLER = null;

  //业务类类型:0-单表 1-普通话 2-区间
  public Integer BUSICLASSTYPE = null;

  //业务类(同InitBusiClass)包括路径及文件名，可以使用$标识为流程环境变量
  //占位符标识:$SUBSYS,$INSERTID,$USERID,$USERNAME,$APPNAME,+通用属性,$SPID:包内主键id(包括外面引用类名),$SP:包内名称,$STDROLEID,$STDROLENAME
  public String BUSICLASS = null;

  //业务方法(为空表示请求传入的即可),invoke方式新增对应handleInsert
  public String BUSIMETHOD = null;

  //说明
  public String REMARK = null;
}
