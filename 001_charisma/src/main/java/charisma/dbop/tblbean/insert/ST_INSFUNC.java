package charisma.dbop.tblbean.insert;

import charisma.sys.db.TableBean;

import java.io.Serializable;

/**
 * 自动生成表Bean:ST_INSFUNC
 * 系统新增更新资源数据之关联功能表
 *
 */

public class ST_INSFUNC extends TableBean implements Serializable {
  /**
   * FUNCID is in the key, so the same menu item cannot be listed twice for one insert resource.
   * DISPNO and LINKPID are plain columns: several rows may share a display number or a link
   * permission.
   */
  public String keyProps() {
    return "SUBSYS,INSERTID,FUNCID";
  }

  //所属子系统ID
  public String SUBSYS = null;

  //新增资源ID-INSERTID:格式定义：S@XXX：系统表 Mxxxx:***.module S/Mxxx.gridpage S/MXXX.gridpageobj S/MXXX.snopage P@xxx：权限(从100000起)
  public String INSERTID = null;

  //菜单项ID-FUNCID:格式定义：M@xxxx Qxxxx S(任意格式) 系统 模块包名 片断关联(需要同Q一同增加菜单)因为只能有一个入口
  public String FUNCID = null;

  //菜单项描述
  public String DISPNAME = null;

  //显示序号 为"-"则为分割线
  public Integer DISPNO = null;

  //显示位置: 0-左边菜单 1-工具栏 2-右键菜单 3-主程序菜单 4-链接点
  public Integer DISPPOS = null;

  //链接类型:0-模块 1-链接 2-Func 3-目标 4-外连
  public Integer FUNCTYPE = null;

  //链接URL AutoGen的1,3,8显示$提交按钮,否则需定制显示语句 8-text_view.jsp?flow=文件名(该文件放在flowdt/catalog目录下,不存在则在目录下生成) 9-indexcll.jsp?flow=文件名
  public String FUNCURL = null;

  //链接条件字段:多个字段用逗号分隔,可以带括号($忽略大小写$ $代表分隔$ ,代表连接 [下标表达式 下标起值 步进 间隔起值 间隔步进 个数]) 字段列表支持两种方式:同字段列表,字段匹配列表
  //前者多个字段用逗号分隔,可以带括号($忽略大小写$ $代表分隔$ ,代表连接 [下标表达式 下标起值 步进 间隔起值 间隔步进 个数])
  //后者可以在请求字段列表中用$标识取dt-1=XXXX语句中的第四个字段(从0开始)值,同时可以传K@Valuekey,层级不用管(bsw自动取得必要的信息)另外，通过点\选择动态菜单可以动态展开
  //传入参数(参数类型-参数正文 $参数类型--$(空)) 类型[R__标准角色 T__独立角色-tbl名(相对) M__*.module-mdl名(绝对) U__用户名 V__字段 D__done字段 C-SUBSYS字段及赋值(可以带自身前缀) C@代码 A@--表单后续字段 L--图片链接相对路径(Header) Q@--打开界面后续URL(不带参,除目标页外的参数类同)] ##--参数分隔传入参数定义 $$--依次代表传入DONE相对值
  //参数类型标识(值) F-服务器 B-客户端-事务编号 C@2 M@1 I@2 L@-- CL@-- P@2 K@-- V@-- LI@1 R@-- NA@2 AT@1
  public String URLCOLS = null;

  //显示目标 域名,_a,_s,_p,LOCAL_ALL -- 表示为系统FORM,自...(进程内)/自身/新窗口/父窗口/本地调用
  public String TARGET = null;

  //菜单:链接点时,菜单ID
  public Integer LINKPID = null;

  //显示条件:为空则总是显示
  public String DISPCND = null;

  //查询条件项定义 格式同FunctInfo
  public String QUERYINFO = null;

  //功能定义项定义
  public String FUNCINFO = null;

  //说明
  public String REMARK = null;
}
