package charisma;

import charisma.sys.exception.CharismaException;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the builders that link a list of tree nodes into trees. The nodes and their codes are
 * set before process() runs; getResult() then gives the top-level nodes.
 * getNodes returns a fresh modifiable list on every call, so callers may sort it.
 */
public abstract class CodeTreeBase
{
	//需要处理的节点列表
	private List nodes = null;

	//节点编码列表
	private List codes = null;

	public List getNodes() throws CharismaException
	{
		if (nodes == null)
			return new ArrayList();
		return new ArrayList(nodes);
	}

	public void setNodes(List nodes)
	{
		this.nodes = nodes;
	}

	public List getCodes()
	{
		if (codes == null)
			return new ArrayList();
		return codes;
	}

	public void setCodes(List codes)
	{
		this.codes = codes;
	}

	/**
	 * 将节点组织成树结构
	 */
	public abstract void process() throws CharismaException;

	/**
	 * 取得顶层节点，缺省为全部节点
	 */
	public List getResult() throws CharismaException
	{
		return getNodes();
	}
}
