package charisma;

/**
 * A report tree node that renders one subtree: ReportNodeFactory creates it from the node value
 * and sets its tree ID, key values, left side and start ID before output().
 */
public interface WebTreeOutput extends SubTreeUI
{
  /** 设置树ID */
  public void setTreeID(int treeId);

  /** 设置结点起始ID */
  public void setStartID(int startId);

  /** 设置节点键值 */
  public void setKeyValues(String keyValues);

  /** 设置子树结点左侧内容 */
  public void setLeftSide(String leftSide);
}
