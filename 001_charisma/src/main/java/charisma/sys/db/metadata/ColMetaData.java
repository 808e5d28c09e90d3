/*
 * Serializable holder for the description of one table column. Its fields are named after the
 * columns returned by JDBC DatabaseMetaData.getColumns. It has no logic: each getter returns its
 * field, each setter replaces it, and fields keep the defaults below until they are set.
 */
package charisma.sys.db.metadata;

import java.io.Serializable;
import java.sql.Types;

/**
 * <p>
 * <code>ColMetaData</code> 对数据库表的列元数据进行了简单封装，只是一个传输对象。</p>
 */
public class ColMetaData implements Serializable {
  private String tableCat = null;
  private String tableSchema = null;
  private String tableName = null;
  private String columnName = null;
  /**
   * A column whose type is never set reads as java.sql.Types.VARCHAR.
   */
  private int dataType = Types.VARCHAR;
  /**
   * typeName starts as an empty string rather than null.
   */
  private String typeName = "";
  /**
   * Column size starts at 0 until a setter runs.
   */
  private int columnSize = 0;
  /**
   * Starts at -1, below any real digit count, until a setter runs.
   */
  private int decimalDigits = -1;
  /**
   * Defaults to radix 10.
   */
  private int numPrecRadix = 10;
  /**
   * Starts at 2 until setNullable runs.
   */
  private int nullable = 2;
  private String remarks = null;
  private String columnDef = null;
  /**
   * Octet length starts at 0 until set.
   */
  private int charOctetLength = 0;
  /**
   * JDBC column positions count from 1, so the default is the first position.
   */
  private int ordinalPosition = 1;
  private String isNullable = "";


  public ColMetaData() {
  }

  public int getCharOctetLength() {
    return charOctetLength;
  }

  public String getColumnDef() {
    return columnDef;
  }

  public String getColumnName() {
    return columnName;
  }

  public int getColumnSize() {
    return columnSize;
  }

  public int getDataType() {
    return dataType;
  }

  public int getDecimalDigits() {
    return decimalDigits;
  }

  public String getIsNullable() {
    return isNullable;
  }

  public int getNullable() {
    return nullable;
  }

  public int getNumPrecRadix() {
    return numPrecRadix;
  }

  public int getOrdinalPosition() {
    return ordinalPosition;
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

  public String getTypeName() {
    return typeName;
  }

  public void setCharOctetLength(int newCharOctetLength) {
    charOctetLength = newCharOctetLength;
  }

  public void setColumnDef(String newColumnDef) {
    columnDef = newColumnDef;
  }

  public void setColumnName(String newColumnName) {
    columnName = newColumnName;
  }

  public void setColumnSize(int newColumnSize) {
    columnSize = newColumnSize;
  }

  public void setDataType(int newDataType) {
    dataType = newDataType;
  }

  public void setDecimalDigits(int newDecimalDigits) {
    decimalDigits = newDecimalDigits;
  }

  public void setIsNullable(String newIsNullable) {
    isNullable = newIsNullable;
  }

  public void setNullable(int newNullable) {
    nullable = newNullable;
  }

  public void setNumPrecRadix(int newNumPrecRadix) {
    numPrecRadix = newNumPrecRadix;
  }

  public void setOrdinalPosition(int newOrdinalPosition) {
    ordinalPosition = newOrdinalPosition;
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

  public void setTypeName(String newTypeName) {
    typeName = newTypeName;
  }
}
