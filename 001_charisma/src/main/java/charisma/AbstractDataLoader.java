/*
 * Base data loader that stores the name, code and item list given to its constructor; load does
 * nothing and loadData returns null here, and getResults returns the results field, which stays
 * null unless something assigns it.
 */
package charisma;

import charisma.sys.exception.CharismaException;

import java.util.List;

//数据加载基类，load与loadData由子类覆盖实现
public class AbstractDataLoader
{
	protected String name = null;
	protected String code = null;
	
	protected List items = null;

	protected List[] results = null;

	protected static String[] EMPTY_ARRAY = new String[0];
	protected static String[] DEFAULT_SEPARATORS = {","};

	public AbstractDataLoader(String name , String code , List items)
	{
		this.name = name;
		this.code = code;
		this.items = items;
	}

	public void load()throws CharismaException
	{
	}

	protected List loadData(String parentId)throws CharismaException
	{
		return null;
	}

	public List[] getResults()
	{
		return this.results;
	}
}
