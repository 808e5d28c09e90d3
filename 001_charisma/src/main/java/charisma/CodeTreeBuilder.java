/*
 * Links a flat list of coded nodes into trees, using a rule string of digit segment lengths.
 * process copies and sorts the nodes, reduces each value to its non-zero prefix with
 * trimToSegment, files each node under the latest earlier node whose prefix starts its value, and
 * then hands out the child lists. The code rule must be set before process, and getResult gives
 * null until process has run.
 */
package charisma;

import charisma.sys.common.CompareHelper;
import charisma.sys.exception.CharismaException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CodeTreeBuilder extends CodeTreeBase
{
    private List result = null;
    private String codeRule = null;
    
	public CodeTreeBuilder()
	{
	}
	
	public void process() throws CharismaException
	{
		result = new ArrayList();
		
		//获取需要处理的节点列表
		List nodes = super.getNodes();
		
		//按节点值排序
		Collections.sort(nodes, new NodeComparator());
		
		List nodeValues = new ArrayList();	
		List nodeMarks = new ArrayList();		
		// The rule is checked only after sorting, so a missing rule still costs the sort before
		// the exception is thrown.
		if(this.codeRule == null || this.codeRule.length() == 0)
			throw new CharismaException(7, "处理分段编码树时必须提供节点树编码规则!");
				
		int[] iCodeRule = parseRule();
		
		//为处理方便，使用节点父对象值作为映射键
		Map childrenMap = new HashMap();
		
		//将树节点按父子关系组织成树结构
		for(int i = 0, n = nodes.size(); i < n; i++)
		{
			CodeTreeNode node = (CodeTreeNode)nodes.get(i);
			Object curNodeValue = node.getValue();
			
			String curNodeValueStr;
			if(curNodeValue == null)
				curNodeValueStr = "";
			else
				curNodeValueStr = curNodeValue.toString();
			
			//通过编码规则处理后，获取节点的标识串进行比较
			String curNodeMark = trimToSegment(curNodeValueStr, iCodeRule);
			
			//查找父节点
			Object parentNodeValue = null;
			// The scan runs from newest to oldest, so the deepest matching ancestor is found
			// first. A parent is found only if it sorts earlier, since only the marks of
			// already-processed nodes are searched. A null or all-zero value yields an empty mark,
			// which prefixes every later value.
			for(int j = nodeMarks.size() - 1; j >= 0; j--)
			{
				String tmpNodeMark = (String)nodeMarks.get(j);
				if(curNodeValueStr.startsWith(tmpNodeMark))
				{
					parentNodeValue = nodeValues.get(j);
					break;
				}
			}
			
			nodeValues.add(curNodeValue);
			// The node's own mark is added only after its search, so a node never matches itself.
			nodeMarks.add(curNodeMark);
				
			//只需要将父节点放入映射列表即可(根节点不需要此操作,将节点列表直接加入结果集即可)
			if(parentNodeValue == null)
			{
				result.add(node);				
				continue;
			}

			List children = (List)childrenMap.get(parentNodeValue);
			if(children == null)
			{
				children = new ArrayList();
				childrenMap.put(parentNodeValue, children);
			}
			children.add(node);
		}
						
		//将节点映射到各自的节点上
		for(int i = 0, n = nodes.size(); i < n; i++)
		{
			CodeTreeNode node = (CodeTreeNode)nodes.get(i);
			Object nodevalue = node.getValue();

			// Nodes without children get no setChildren call at all.
			if(!childrenMap.containsKey(nodevalue))
				continue;
			node.setChildren((List)childrenMap.get(nodevalue));	
		}		
	}
	
	public List getResult()
	{
		return this.result;
	}
	
	public void setCodeRule(String codeRule)
	{
		this.codeRule = codeRule;
	}
	
	private String trimToSegment(String strValue, int[] codeRule) throws CharismaException
	{
		int iCount = 0;
		// Counts trailing '0' characters; the backward loop below then strips whole segments only,
		// from the last segment forward. With rule [2,2,4], "01020000" has 4 zeros and becomes
		// "0102". "01000000" has 6 zeros and becomes "01". "01020300" has 2 zeros, fewer than the
		// last segment of 4, so it stays whole.
		for(int i = strValue.length() - 1; i >= 0; i--)
		{
			if(strValue.charAt(i) != '0')
				break;
			
			iCount++;
		}
		
		//根据编码规则
		int iLen = 0;
		for(int i = codeRule.length - 1; i >= 0; i--)
		{
			if(iLen + codeRule[i] <= iCount)
				iLen += codeRule[i];
			else
				break;
		}
		
		//去掉末尾的全零段，得到节点标识前缀
		return strValue.substring(0, strValue.length() - iLen);
	}	
	
	private int[] parseRule() throws CharismaException
	{
		int[] codeRuleNums = new int[codeRule.length()];
		for(int i = 0; i < codeRule.length(); i++)
			codeRuleNums[i] = Integer.parseInt(codeRule.substring(i, i + 1));
		return codeRuleNums;
	}
	
	private class NodeComparator implements Comparator
	{
		public NodeComparator()
		{
		}

		public int compare(Object o1, Object o2)
		{
			CodeTreeNode node1 = (CodeTreeNode)o1;
			CodeTreeNode node2 = (CodeTreeNode)o2;
			
			// Non-CodeTreeNode elements cause a ClassCastException here.
			return CompareHelper.compare(node1.getValue(), node2.getValue());
		}
	}
}
