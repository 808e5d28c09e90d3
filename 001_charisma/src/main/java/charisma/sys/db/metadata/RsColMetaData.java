/*
 * Serializable holder for one column of a query result. Its fields are named after the
 * ResultSetMetaData methods that describe a column: catalog, schema, table, name, type, precision
 * and scale. The accessors only read and replace the fields.
 */
package charisma.sys.db.metadata;

import java.io.Serializable;
import java.sql.Types;

/**
 * <p>
 * <code>RsColMetaData</code> 对于ResultSetMetaData中列的数据结构进行了简单封装，只是一个传输对象。</p>
 */
public class RsColMetaData implements Serializable {
  private String catalogName = null;
  private String schemaName = null;
  private String tableName = null;
  private String columnName = null;
  /**
   * A column whose type is never set reads as java.sql.Types.VARCHAR.
   */
  private int columnType = Types.VARCHAR;
  /**
   * Precision starts at 0 until a setter runs.
   */
  private int precision = 0;
  /**
   * Starts at -1, below any real scale, until a setter runs.
   */
  private int scale = -1;


  public RsColMetaData() {
  }

  public String getCatalogName() {
    return catalogName;
  }

  public String getColumnName() {
    return columnName;
  }

  public int getColumnType() {
    return columnType;
  }

  public int getPrecision() {
    return precision;
  }

  public int getScale() {
    return scale;
  }

  public String getSchemaName() {
    return schemaName;
  }

  public String getTableName() {
    return tableName;
  }

  public void setCatalogName(String newCatalogName) {
    catalogName = newCatalogName;
  }

  public void setColumnName(String newColumnName) {
    columnName = newColumnName;
  }

  public void setColumnType(int newColumnType) {
    columnType = newColumnType;
  }

  public void setPrecision(int newPrecision) {
    precision = newPrecision;
  }

  public void setScale(int newScale) {
    scale = newScale;
  }

  public void setSchemaName(String newSchemaName) {
    schemaName = newSchemaName;
  }

  public void setTableName(String newTableName) {
    tableName = newTableName;
  }
}
