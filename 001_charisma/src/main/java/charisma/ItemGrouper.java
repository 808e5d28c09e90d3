/*
 * Groups the nodes from CodeTreeBase by their node data, then gives each node as children the
 * group whose key equals its user object. Only nodes whose node data is not among getCodes are
 * kept in the result. Nodes that are filtered out still appear as children inside other nodes'
 * groups, because the groups are built from every node.
 */
package charisma;

import charisma.sys.exception.CharismaException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//按编码对字典项分组，并过滤掉指定的项
public class ItemGrouper extends CodeTreeBase {
	private List result = null;

	public void process()
			throws CharismaException {
		//记录编码<->组
		Map groupMap = new HashMap();
		
		List items = super.getNodes();
		int cLine = items.size();
		ReportTreeNode item = null;
		Object code = null;
		
		for(int i=0;i<cLine;i++)
		{
			item = (ReportTreeNode)items.get(i);
			code = item.getNodeData();
			
			List group = (List)groupMap.get(code);
			if(group ==null)
			{
				group = new ArrayList();
				groupMap.put(code,group);
			}
			group.add(item);
		}
		
		//获取结果组
		
		result = new ArrayList();
		List filters = super.getCodes();
		//过滤指定的项
		cLine = items.size();
		for(int i=0;i<cLine;i++)
		{
			item = (ReportTreeNode)items.get(i);
			List group = (List)groupMap.get(item.getUserObject());
			if(group!=null)
				item.setChildNodes(group); //设置该项的分组列表
			if(filters.contains(item.getNodeData()))
				continue;

			result.add(item);
		}
		
	}

	/**
	 * Null until process has run.
	 */
	public List getResult() throws CharismaException {
		return result;
	}

}
