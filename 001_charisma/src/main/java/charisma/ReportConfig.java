package charisma;

import charisma.sys.bean.DataBean;
import charisma.sys.db.TableBean;

import java.io.Serializable;
import java.util.List;

/**
 * 报表级别配置信息。
 */
public class ReportConfig extends DataBean implements Serializable{
   
   /** 输出类型 */
   private int type=1;
   /** 应用标识 */
   private String code=null;
   /** 基础过滤条件 */
   private String filter=null;
   /** 是否启用 */
   private boolean enabled=true;
   /** 输出文件路径 */
   private String path=null;
   /** 度量字段列表 */
   private String[] sortFields=null;
   /** 标题 */
   private String caption=null;
   /** 主事实表 */
   private TableBean mainTable=null;
   /** 辅事实表 */
   private TableBean subTable=null;
   /** 行维度字段列表 */
   private List rowList=null;
   /** 列维度字段列表 */
   private List colList=null;
   /** 小计标题 */
   private String sumTitle=null;
   /** 小计关键字字段 */
   private String subTitle=null;
   /** 维度 */
   private String[] groupFields=null;
   /** 维度序列 */
   private List groupList=null;
   /** 原始度量信息序列 */
   private List sumList=null;
   /** 维度个数小计 */
   private List[] groupRows=null;
   /** 维度的所有小计 */
   private List[] sumRows=null;
   
   /**
    * 构造函数。
    */
   public ReportConfig() {   
   }
   
   /**
    * 设置主事实表信息。
    * @param obj TableBean 主事实表
    */
   public void setMainTable(TableBean obj) {
      mainTable=obj;
   }
   
   /**
    * 设置维度字段。
    * @param str String[] 维度字段
    */
   public void setGroupFields(String[] str) {
      // The array is stored by reference, not copied, so later changes by the caller show through.
      // The same holds for every array and list setter here.
      groupFields=str;
   }
   
   /**
    * 获取基础过滤条件。
    * @return String 基础过滤条件
    */
   public String getFilter() {
      // Null until setFilter is called.
      return filter;
   }
   
   /**
    * 获取主事实表。
    * @return TableBean 主事实表
    */
   public TableBean getMainTable() {
      return mainTable;
   }
   
   /**
    * 获取行维度字段配置的序列。
    * @return List
    */
   public List getRowList() {
      return rowList;
   }
   
   /**
    * 获取辅事实表。
    * @return TableBean 辅事实表
    */
   public TableBean getSubTable() {
      return subTable;
   }
   
   /**
    * 获取传入的列维度字段配置的序列。
    * @return List
    */
   public List getColList() {
      return colList;
   }
   
   /**
    * 获取维度字段列表。
    * @return String[] 维度字段列表
    */
   public String[] getGroupFields() {
      return groupFields;
   }
   
   /**
    * 获取维度配置信息。
    * @return List
    */
   public List getGroupList() {
      return groupList;
   }
   
   /**
    * 获取维度的小计。
    * @return List[]
    */
   public List[] getGroupRows() {
      return groupRows;
   }
   
   /**
    * 获取小计关键字字段名。
    * @return String 小计关键字字段名
    */
   public String getSubTitle() {
      return subTitle;
   }
   
   /**
    * 获取是否启用该配置。
    * @return boolean 是否启用
    */
   public boolean isEnabled() {
      // True unless setEnabled(false) has been called.
      return enabled;
   }
   
   /**
    * 设置辅事实表信息。
    * @param obj TableBean 辅事实表
    */
   public void setSubTable(TableBean obj) {
      subTable=obj;
   }
   
   /**
    * 设置度量字段列表。
    * @param str String[]
    */
   public void setValueFields(String[] str) {
      // Value fields are kept in sortFields, and getValueFields returns that same array.
      sortFields=str;
   }
   
   /**
    * 设置类型。
    * @param i int 类型
    */
   public void setType(int i) {
      type=i;
   }
   
   /**
    * 设置唯一标识。
    * @param str String 唯一标识
    */
   public void setCode(String str) {
      code=str;
   }
   
   /**
    * 设置基础过滤条件。
    * @param str String 基础过滤条件
    */
   public void setFilter(String str) {
      filter=str;
   }
   
   /**
    * 设置是否启用。
    * @param b boolean 是否启用
    */
   public void setEnabled(boolean b) {
      this.enabled=b;
   }
   
   /**
    * 设置路径。
    * @param str String 路径
    */
   public void setPath(String str) {
      path=str;
   }
   
   /**
    * 设置行维度字段配置的序列。
    * @param list List
    */
   public void setRowList(List list) {
      // Row and column dimension lists are independent of groupFields and groupList; setting one
      // does not update the others.
      rowList=list;
   }
   
   /**
    * 设置列维度字段配置的序列。
    * @param list List
    */
   public void setColList(List list) {
      colList=list;
   }
   
   /**
    * 设置小计标题。
    * @param str String 小计标题
    */
   public void setSumTitle(String str) {
      sumTitle=str;
   }
   
   /**
    * 设置小计关键字字段名。
    * @param str String 小计关键字字段名
    */
   public void setSubTitle(String str) {
      // Sets the subtotal key field name. This is separate from setSumTitle, which holds the
      // subtotal title text.
      subTitle=str;
   }
   
   /**
    * 设置维度配置信息。
    * @param list List
    */
   public void setGroupList(List list) {
      groupList=list;
   }
   
   /**
    * 设置原始度量配置信息。
    * @param list List 原始度量配置信息
    */
   public void setSumList(List list) {
      sumList=list;
   }
   
   /**
    * 设置维度个数小计。
    * @param objs List[]
    */
   public void setGroupRows(List[] objs) {
      // Both List[] setters replace the whole array. No length is checked against the number of
      // dimensions.
      groupRows=objs;
   }
   
   /**
    * 设置维度的所有小计。
    * @param objs List[]
    */
   public void setSumRows(List[] objs) {
      sumRows=objs;
   }

   /**
    * 获取路径。
    * @return String 路径
    */
   public String getPath() {
      return path;
   }

   /**
    * 设置标题。
    * @param str String 标题
    */
   public void setCaption(String str) {
      caption=str;
   }

   /**
    * 获取标题。
    * @return String 标题
    */
   public String getCaption() {
      return caption;
   }

   /**
    * 获取唯一标识。
    * @return String 唯一标识
    */
   public String getCode() {
      return code;
   }

   /**
    * 获取度量列表。
    * @return String[] 度量列表
    */
   public String[] getValueFields() {
      return sortFields;
   }

   /**
    * 获取原始度量配置信息。
    * @return List 原始度量配置信息
    */
   public List getSumList() {
      return sumList;
   }

   /**
    * 获取维度的所有小计。
    * @return List[]
    */
   public List[] getSumRows() {
      return sumRows;
   }

   /**
    * 获取小计标题。
    * @return String 小计标题
    */
   public String getSumTitle() {
      return sumTitle;
   }

   /**
    * 获取类型。
    * @return int 类型
    */
   public int getType() {
      // Returns 1 until setType is called.
      return type;
   }

}
