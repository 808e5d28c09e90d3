package charisma.dbop.tblbean.insert;

import charisma.sys.db.TableBean;

import java.io.Serializable;

/**
 * 自动生成表Bean:ST_INSTABPAGE
 * 系统新增更新资源数据之TAB页面表
 *
 */

public class ST_INSTABPAGE extends TableBean implements Serializable {
  /**
   * PAGENO is part of the key, so each tab page number appears once per insert resource. Negative
   * numbers are valid keys here.
   */
  public String keyProps() {
    return "SUBSYS,INSERTID,PAGENO";
  }

  //所属子系统ID
  public String SUBSYS = null;

  //新增资源ID-INSERTID:格式定义：S@XXX：系统表 Mxxxx:***.module S/Mxxx.gridpage S/MXXX.gridpageobj S/MXXX.snopage P@xxx：权限(从100000起)
  public String INSERTID = null;

  //页签序号 -1-第一页(Header) -2,-3-12页签
  public Integer PAGENO = null;

  //页签Title
  public String PAGETITLE = null;

  //数组式输入字段定义 "1,2,3|ABC|XYZ...|100"(字段位于元素中顺序,单表项/多表后字段...,表前缀,pid后缀) 两字段以的链接方式为0：直接式 1：数组式 2：表格式
  public String ARRAYFMT = null;

  //页签内容
  public String PAGEDT = null;

  //说明
  public String REMARK = null;
}
