/*
 * Defines a source of report rows: it takes a report tree node or a ready list of rows, load fills
 * the rows, and getRows hands them back.
 */
package charisma;

import charisma.sys.exception.CharismaException;

import java.util.List;

public interface RowSource {

	public void setSource(ReportTreeNode source);

	public void setRows(List rows);

	public void load() throws CharismaException;

	public List getRows() throws CharismaException;
}
