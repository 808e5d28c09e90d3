/*
 * Serializable holder for the description of one stored procedure. Its fields are named after the
 * columns of JDBC DatabaseMetaData.getProcedures, and its accessors only read and replace them.
 */
package charisma.sys.db.metadata;

import java.io.Serializable;

public class SPMetaData implements Serializable{
  private String procedureCat = null;
  private String procedureSchema = null;
  private String procedureName = null;
  private String remarks = null;
  /**
   * procedureType starts at 2 until setProcedureType runs; every other field starts null.
   */
  private short procedureType = 2;

  public SPMetaData() {
  }

  public String getProcedureCat() {
    return procedureCat;
  }

  public String getProcedureName() {
    return procedureName;
  }

  public String getProcedureSchema() {
    return procedureSchema;
  }

  public short getProcedureType() {
    return procedureType;
  }

  public String getRemarks() {
    return remarks;
  }

  public void setProcedureCat(String newProcedureCat) {
    procedureCat = newProcedureCat;
  }

  public void setProcedureName(String newProcedureName) {
    procedureName = newProcedureName;
  }

  public void setProcedureSchema(String newProcedureSchema) {
    procedureSchema = newProcedureSchema;
  }

  public void setProcedureType(short newProcedureType) {
    procedureType = newProcedureType;
  }

  public void setRemarks(String newRemarks) {
    remarks = newRemarks;
  }
}
