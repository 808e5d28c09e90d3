/*
 * Serializable holder for one parameter or result column of a stored procedure. Its fields are
 * named after the columns of JDBC DatabaseMetaData.getProcedureColumns. The fields are public and
 * also reachable through getters and setters, so callers may write them either way and will read
 * the same value.
 */
package charisma.sys.db.metadata;

import java.io.Serializable;
import java.sql.Types;

public class SPColMetaData implements Serializable{
  public String procedureCat = null;
  /**
   * procedureShcema is spelled this way in both the field and its accessors, so callers must use
   * that spelling.
   */
  public String procedureShcema = null;
  public String procedureName = null;
  public String columnName = null;
  /**
   * columnType starts at 4 until set.
   */
  public short columnType = 4;
  /**
   * Types.VARCHAR is an int constant whose value fits a short, so it assigns without a cast.
   */
  public short dataType = Types.VARCHAR;
  public String typeName = null;
  /**
   * Precision and length start at 0 until set.
   */
  public int precision = 0;
  public int length = 0;
  /**
   * Starts at -1, below any real scale, until set.
   */
  public short scale = -1;
  /**
   * Defaults to radix 10.
   */
  public short radix = 10;
  /**
   * nullable starts at 2 until set.
   */
  public short nullable = 2;
  public String remarks = null;

  public String getColumnName() {
    return columnName;
  }

  public short getColumnType() {
    return columnType;
  }

  public short getDataType() {
    return dataType;
  }

  public int getLength() {
    return length;
  }

  public short getNullable() {
    return nullable;
  }

  public int getPrecision() {
    return precision;
  }

  public String getProcedureCat() {
    return procedureCat;
  }

  public String getProcedureName() {
    return procedureName;
  }

  public String getProcedureShcema() {
    return procedureShcema;
  }

  public short getRadix() {
    return radix;
  }

  public String getRemarks() {
    return remarks;
  }

  public short getScale() {
    return scale;
  }

  public String getTypeName() {
    return typeName;
  }

  public void setColumnName(String columnName) {
    this.columnName = columnName;
  }

  public void setColumnType(short columnType) {
    this.columnType = columnType;
  }

  public void setDataType(short dataType) {
    this.dataType = dataType;
  }

  public void setLength(int length) {
    this.length = length;
  }

  public void setNullable(short nullable) {
    this.nullable = nullable;
  }

  public void setPrecision(int precision) {
    this.precision = precision;
  }

  public void setProcedureCat(String procedureCat) {
    this.procedureCat = procedureCat;
  }

  public void setProcedureName(String procedureName) {
    this.procedureName = procedureName;
  }

  public void setProcedureShcema(String procedureShcema) {
    this.procedureShcema = procedureShcema;
  }

  public void setRadix(short radix) {
    this.radix = radix;
  }

  public void setRemarks(String remarks) {
    this.remarks = remarks;
  }

  public void setScale(short scale) {
    this.scale = scale;
  }

  public void setTypeName(String typeName) {
    this.typeName = typeName;
  }
}
