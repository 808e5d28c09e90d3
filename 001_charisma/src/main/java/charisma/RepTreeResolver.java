/*
 * Picks which tree resource of a report to render, using a tree number taken from the report
 * parameters or, for sub-report requests, from the request. With no number it falls back to the
 * first tree, and an absent tree list or an unmatched number raises error 7.
 */
package charisma;

import charisma.report.tblbean.ST_REPTREE;
import charisma.sys.exception.CharismaException;
import charisma.web.report.data.RepInfo;
import charisma.web.report.data.RepParams;
import charisma.web.util.RequestUtil;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class RepTreeResolver {
  
  private HttpServletRequest request = null;
  
  private RepInfo info = null;
  
  private RepParams params = null;
  
  public RepTreeResolver( HttpServletRequest request, RepInfo info, RepParams params ) {
    this.request = request;
    this.info = info;
    this.params = params;
  }
  
  /**
   * 获取渲染时所需的树结构信息
   */
  public ST_REPTREE getTree() throws CharismaException {
    List treeList = info.getRepTreeList();
    int size;
    if( treeList == null || ( size = treeList.size() ) == 0 ) {
      throw new CharismaException( 7, "报表" +
        info.getSubSys() + "." + info.getRepID() + 
        "中没有提供树资源，无法生成树！" );
    }    
    // -1 means no tree was chosen, so the first entry is used.
    int treeNo = this.getTreeNo();
    if( treeNo == -1 ) {
      return ( ST_REPTREE )treeList.get(0);      
    }
    
    ST_REPTREE tree = null;
    for( int i = 0; i < size; i++ ) {
      ST_REPTREE treeInfo = ( ST_REPTREE )treeList.get( i );      
        if( treeInfo.TREENO.intValue() == treeNo ) {
          tree = treeInfo;
          break;
        }
    }
    if( tree == null ) {
      throw new CharismaException( 7, "报表" +
        info.getSubSys() + "." + info.getRepID() + 
        "中没有序号为" + treeNo + "的树资源！" );
    }
    return tree;    
  }
  
  /**
   * 获取树的编号
   */
  private int getTreeNo() throws CharismaException {
    int treeNo = params.getTreeNo();
    if( treeNo != -1 ) {
      return treeNo;
    }
    // The request's "treeNo" parameter is consulted only when the parameters carry a sub-report
    // type; a non-numeric value makes parseInt throw NumberFormatException.
    int reqType = params.getSubRepType();
    if( reqType== -1 ) {
      return treeNo;
    }
    String treeNoStr = RequestUtil.getParamValue( request, "treeNo" );
    if( treeNoStr != null ) {
      treeNo = Integer.parseInt( treeNoStr );
    }
    return treeNo;
  }
  
  
}
