/*
 * Serializable holder for the description of one table. Its fields are named after the columns of
 * JDBC DatabaseMetaData.getTables. Every field starts null, and each getter returns its field
 * while each setter replaces it.
 */
package charisma.sys.db.metadata;

import java.io.Serializable;

/**
 * <p>
 * <code>TblMetaData</code> 对数据库表的元数据进行了简单封装，只是一个传输对象。</p>
 */
public class TblMetaData implements Serializable {
  private String tableCat = null;
  private String tableSchema = null;
  private String tableName = null;
  /**
   * tableType holds the kind of table the database reports, such as TABLE or VIEW.
   */
  private String tableType = null;
  private String remarks = null;


  public TblMetaData() {
  }

  public String getRemarks() {
    return remarks;
  }

  public String getTableCat() {
    return tableCat;
  }

  public String getTableName() {
    return tableName;
  }

  public String getTableSchema() {
    return tableSchema;
  }

  public String getTableType() {
    return tableType;
  }

  public void setRemarks(String newRemarks) {
    remarks = newRemarks;
  }

  public void setTableCat(String newTableCat) {
    tableCat = newTableCat;
  }

  public void setTableName(String newTableName) {
    tableName = newTableName;
  }

  public void setTableSchema(String newTableSchema) {
    tableSchema = newTableSchema;
  }

  public void setTableType(String newTableType) {
    tableType = newTableType;
  }
}
