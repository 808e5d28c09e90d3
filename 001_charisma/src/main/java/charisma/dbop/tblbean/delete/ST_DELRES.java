package charisma.dbop.tblbean.delete;

import charisma.sys.db.TableBean;

import java.io.Serializable;

/**
 * 自动生成表Bean:ST_DELRES
 * 系统删除更新资源数据之资源表
 *
 */

public class ST_DELRES extends TableBean implements Serializable {
  /**
   * This is the parent row of a delete resource, one per subsystem and DELETEID. The other delete
   * tables share this pair as their key prefix and add their own sequence column: EXECNO for SQL
   * and linked operations, CHECKNO for checks.
   */
  public String keyProps() {
    return "SUBSYS,DELETEID";
  }

  //所属子系统ID
  public String SUBSYS = null;

  //删除资源ID-DELETEID:格式定义：S@XXX：系统表 Mxxxx:***.Mxxx.module S/Mxxx.gridpage S/Mxxx.gridpageobj S/Mxxx.snopage P@xxx：权限(从100000起)
  public String DELETEID = null;

  //删除资源类别:0：多表 1：主表 2：主表+明细表组内关联删除 3：组间主表
  public Integer DELTYPE = null;

  //描述信息
  public String RESDESC = null;

  //删除对象:多个对象用逗号分隔
  public String RESOBJ = null;

  //是否需要权限控制::0-不控制 1-控制 2-使用自定义权限(由定制业务类控制)
  public Integer ISACTRL = null;

  //权限点ID:AutoCtrlField=1/2时有效
  public Integer PERMISSIONID = null;

  //是否需要检查删除结果集:0-不检查 1-检查
  public Integer ISCHKRST = null;

  //删除失败跳转url
  public String NEXTURL = null;

  //附加条件:数组按bean中的pid字段顺序，非数组按SQLTemplet中where后顺序
  public String APPENDCND = null;

  //定制业务删除invoke处理类:1-简单定制业务类；2-扩展定制业务类(需要实现charisma/exts/busi/IBusiHandler接口)
  public String DELHANDLER = null;

  //业务类类别:0：Service定制业务类 1：Handler业务类 2：扩展Handler业务类(实现IBusiHandler接口)
  public Integer BUSICLASSTYPE = null;

  //业务类:针对多表，为定制的bean类，bean方法为FK字段(同类的多个bean方法用|分隔)；
  //其他包括路径及文件名,可以使用$标识为流程环境变量
  //占位符标识:$SUBSYS,$DELETEID,$USERID,$USERNAME,$APPNAME,+通用属性,$SPID:包内主键id(包括外面引用类名),$SP:包内名称,$STDROLEID,$STDROLENAME
  public String BUSICLASS = null;

  //业务方法:为空则对应全删,invoke方式的删除对应handleDelete
  public String BUSIMETHOD = null;

  //业务方法参数:每一行一个参数表达式(""包围),定义方法:[类型@值]([参数类型标识:I-整型,P-权限ID,C-字符串,K-主键字段]@值或列名)
  public String BUSIPARAMS = null;

  //说明
  public String REMARK = null;
}
