/*
 * Contract for objects that collect report items per repActId, check them against parameter lists,
 * fill a map by value type, take a title and report whether they are ready.
 */
package charisma;

import charisma.sys.exception.CharismaException;

import java.util.List;
import java.util.Map;

public interface ReportFiller {

	public void addItems(String repActId, List items);
	
	public boolean checkItems(List allParams, int trimRequired) throws CharismaException;
	
	public boolean hasItems(List allParams) throws CharismaException;
	
	public void fillMap(Map map, int valueType);

	public void setTitle(String title);
	
	public boolean isReady() throws CharismaException;
}
