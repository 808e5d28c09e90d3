/*
 * Nodes expose a value for sorting and prefix matching, and accept children.
 */
package charisma;

import java.util.List;

public interface CodeTreeNode
{
	//获取节点ID
	public Object getValue();
	
	//设置子节点列表
	public void setChildren(List children);
}
