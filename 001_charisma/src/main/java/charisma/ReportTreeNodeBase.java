package charisma;

import charisma.sys.exception.CharismaException;

import java.util.List;

/**
 * 报表派生树基类
 *  
 */
public class ReportTreeNodeBase extends IllIIIIIlIIIllll
{
  /**
   * 初始化树节点，此处不做额外处理
   *
   * @throws CharismaException
   */
  public void _$$2() throws CharismaException
  {
    
  }
  
  /** 
   * 获取子节点 
   */
  public List _$$3() throws CharismaException
  {
    return super._$$3();
  }
}
