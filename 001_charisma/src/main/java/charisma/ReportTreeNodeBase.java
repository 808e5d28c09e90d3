/*
 * Base for report code trees: process() does nothing, and getResult() returns the CodeTreeBase
 * result unchanged for subclasses to extend.
 */
package charisma;

import charisma.sys.exception.CharismaException;

import java.util.List;

/**
 * 报表派生树基类
 *  
 */
public class ReportTreeNodeBase extends CodeTreeBase
{
  /**
   * 初始化树节点，此处不做额外处理
   *
   * @throws CharismaException
   */
  public void process() throws CharismaException
  {
    
  }
  
  /** 
   * 获取子节点 
   */
  public List getResult() throws CharismaException
  {
    return super.getResult();
  }
}
