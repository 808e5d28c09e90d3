/*
 * Plain holder for report rows, headers, totals and an extra map. Every field stays null until its
 * setter is called, and the getters return the stored objects themselves.
 */
package charisma;

import java.util.List;
import java.util.Map;

public class ReportResultBean
{
  private List rows = null;
  private List headers = null;
  private List totals = null;
  private Map extra = null;

  public List getRows()
  {
    return this.rows; }

  public void setRows(List rows) { this.rows = rows; }

  public void setExtra(Map extra)
  {
    this.extra = extra;
  }

  public List getHeaders() {
    return this.headers;
  }

  public void setHeaders(List headers) {
    this.headers = headers;
  }

  public List getTotals() {
    return this.totals;
  }

  public void setTotals(List totals) {
    this.totals = totals;
  }

  public Map getExtra() {
    return this.extra;
  }
}
