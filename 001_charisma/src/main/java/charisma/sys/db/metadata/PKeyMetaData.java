/*
 * Serializable holder for one primary-key column. Its fields are named after the columns of JDBC
 * DatabaseMetaData.getPrimaryKeys, and its getters and setters only read and replace them.
 */
package charisma.sys.db.metadata;

import java.io.Serializable;

public class PKeyMetaData implements Serializable{
  private String tableCat = null;
  private String tableSchema = null;
  private String tableName = null;
  private String columnName = null;
  /**
   * keySeq is the column's place in the key, counting from 1, so the default 0 is below any real
   * position.
   */
  private short keySeq = 0;
  private String pkName = null;


  public PKeyMetaData() {
  }

  public String getColumnName() {
    return columnName;
  }

  public short getKeySeq() {
    return keySeq;
  }

  public String getPkName() {
    return pkName;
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

  public void setColumnName(String newColumnName) {
    columnName = newColumnName;
  }

  public void setKeySeq(short newKeySeq) {
    keySeq = newKeySeq;
  }

  public void setPkName(String newPkName) {
    pkName = newPkName;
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
}
