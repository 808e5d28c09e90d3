/*
 * Supplies summary report cell values by row and column position, or by row and column id, loading
 * its data on the first request. Expression cells are evaluated through RepExpEvaluator and the
 * results stored in the cell value map; a list kept as a request attribute serves as an evaluation
 * stack to catch cells whose expressions reference each other. When previous-result mode is on,
 * expression cells are answered from getPrevCellValues instead.
 */
package charisma;

import charisma.report.tblbean.summaryrep.ST_SRCOLUMN;
import charisma.report.tblbean.summaryrep.ST_SRROW;
import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.web.report.data.RepResult;
import charisma.web.report.exp.RepExpParams;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

public class SummaryRepValueProvider
{
  private HttpServletRequest request=null;
  private RepResult result=null;
  private AppSession session=null;

  private SummaryRepData summaryInfo=null;
  private List rows=null;
  private List columns=null;
  //单元格值缓存
  private Map cellValues=null;
  private Map rstCellValues=null;
  private boolean useRstValues=false;
  private boolean loaded=false;

  public SummaryRepValueProvider(HttpServletRequest request_,RepResult result_,AppSession session_)
  {
    request=request_;
    result=result_;
    session=session_;
  }

  private void load() throws CharismaException
  {
    // Order matters: the summary result is created by SummaryReportRunner if absent, then
    // SummaryRepRunner fills the cell map if that result still has none.
    summaryInfo=result.getRepInfo().getSummaryRepInfo();
    rows=summaryInfo.getRowList();
    columns=summaryInfo.getColList();

    if(result.getSummaryRepRst()==null)
    {
      SummaryReportRunner repDatas=new SummaryReportRunner(request,result,session);
      repDatas.run();
    }

    cellValues=result.getSummaryRepRst().getCellValues();

    if(cellValues==null)
    {
      SummaryRepRunner computeCells=new SummaryRepRunner(request,result,session);
      computeCells.execute();
      cellValues=result.getSummaryRepRst().getCellValues();
    }

    // Set only after every step succeeds, so a failed load is retried on the next call.
    loaded=true;
  }

  /**
   * 根据行列位置取指定单元格的值
   * @param row int
   * @param col int
   * @return Object
   * @throws CharismaException
   */
  public Object getValue(int row,int col) throws CharismaException
  {
    if(!loaded) load();

    // Any negative position returns null without touching the lists.
    if(row<0 || col<0) return null;

    // COLTYPE 1 is a 1-based serial (row 0 gives 1), 2 is the row's ITEMDESC, 3 and 4 are
    // evaluated, and any other type gives null.
    switch((((ST_SRCOLUMN)columns.get(col)).COLTYPE).intValue())
    {
      case 1:
        return new Integer(row+1); //序号
      case 2: //风险点描述
        return ((ST_SRROW)rows.get(row)).ITEMDESC;
      case 3: //手工录入
      case 4: //表达式计算
        return evaluateCell(row,col);
      default:
        return null;
    }
  }

  /**
   * 根据行ID和列ID取指定单元格的值
   * @param rowId String
   * @param colId String
   * @return Object
   * @throws CharismaException
   */
  public Object getValue(String rowId,String colId) throws CharismaException
  {
    if(!loaded) load();

    // Positions come from SummaryRepLookup, then the positional getValue does the work.
    int row=SummaryRepLookup.findRowIndex(summaryInfo,rowId); //单元格所在行位置
    int col=SummaryRepLookup.findColIndex(summaryInfo,colId); //单元格所在列位置

    return getValue(row,col);
  }

  /**
   * When true, evaluateCell ignores expressions and the cell map and reads from the
   * previous-result values.
   */
  public void setUseRstValues(boolean useRstValues_)
  {
    useRstValues=useRstValues_;
  }

  /**
   * 求表达式对应单元格值
   * @param row int
   * @param col int
   * @return Object
   * @throws CharismaException
   */
  private Object evaluateCell(int row,int col) throws CharismaException
  {
    int stackPos=-1;

    ST_SRROW srrow=(ST_SRROW)rows.get(row);
    ST_SRCOLUMN srcolumn=(ST_SRCOLUMN)columns.get(col);

    String srRowId=srrow.SRROWID;

    // Cache key "<SRROWID>.<SRCOLID>"; a null row id becomes the text "null".
    String cellId=new StringBuffer(String.valueOf(srRowId)).append(".").append(srcolumn.SRCOLID).toString();
    //使用上次查询结果集中该单元格的值
    if(useRstValues)
    {
      // Fetched once per provider; if the result has none, SummaryPeriodResolver is run and the
      // values read again.
      if(rstCellValues==null)
      {
        rstCellValues=result.getSummaryRepRst().getPrevCellValues();
        //没有缓存则重新查询
        if(rstCellValues==null)
        {
          SummaryPeriodResolver qryRecs=new SummaryPeriodResolver(request,result,session);
          qryRecs.calculate();
          rstCellValues=result.getSummaryRepRst().getPrevCellValues();
        }
      }
      return rstCellValues.get(cellId);
    }

    //尝试从单元格值Map中取值
    Object cellValue=cellValues.get(cellId);
    // A stored null is told apart by containsKey, so blank and zero cells are not evaluated again.
    if(cellValue!=null) return cellValue;
    //单元格的值也可能是null
    if(cellValues.containsKey(cellId)) return null;

    String expression=SummaryRepLookup.getCellExp(summaryInfo,srrow.SRROWID,srcolumn.SRCOLID); //单元格显示表达式
    if(expression==null || expression.length()==0)
    {
      // Caching null for an empty expression means the lookup is skipped on later calls.
      cellValues.put(cellId,null);//单元格表达式为空，不要再判断了
      return null;
    }

    //预防两个单元格的表达式相互引用导致死循环
    String key="srCellValValidateKey";
    // The stack key names subsystem, report, row and column.
    String keyValue=new StringBuffer(String.valueOf(srrow.SUBSYS)).append(".").append(srrow.REPID).append(".").append(srRowId).append(".").append(srcolumn.SRCOLID).toString();
    List values=(List)request.getAttribute(key);
    if(values==null)
    {
      values=new LinkedList();
      request.setAttribute(key,values);
    }
    // Finding this cell already on the stack means its evaluation has led back to itself, so error
    // 7 is raised.
    if(values.contains(keyValue))
      throw new CharismaException(7,new StringBuffer("汇总报表").append(srrow.SUBSYS).append(".").append(srrow.REPID).append("中，表体单元格").append(srrow.SRROWID).append(".").append(srcolumn.SRCOLID).append("的表达式与其它单元格发生直接或间接互调!").toString());

    try
    {
      values.add(keyValue);
      // The cell's own stack position, so finally removes exactly this entry.
      stackPos=values.size()-1;
      //处理当前单元格的表达式
      RepExpParams repExpParams=new RepExpParams(-1);
      // Row -1 is passed to RepExpParams and the summary position is set instead.
      repExpParams.setSrCurRow(row);
      repExpParams.setSrCurCol(col);

      try
      {
        cellValue=RepExpEvaluator.evalExpSafe(expression,request,result,repExpParams,session);
      }
      catch(CharismaException ex)
      {
        // Adds the row and column ids and names to the error text and rethrows it.
        ex.appendErrInfo(new StringBuffer("处理汇总报表单元格").append(srrow.SRROWID).append(":").append(srrow.ITEMDESC).append("/").append(srcolumn.SRCOLID).append(":").append(srcolumn.DISPNAME).append("的表达式时出错：\r\n").toString(),false);
        throw ex;
      }
      //数值为0时按空处理
      if(cellValue instanceof Number)
      {
        // A zero result is stored as null, so it displays blank and is not recomputed.
        if(((Number)cellValue).doubleValue()==0) cellValue=null; //值为0的不显示
      }
      //放存储，提高效率
      cellValues.put(cellId,cellValue);
      return cellValue;
    }
    finally
    {
      // stackPos stays -1 if the add failed, so nothing is removed; the attribute is dropped when
      // the stack empties, so the next top-level evaluation starts a new list.
      if(stackPos!=-1)
        values.remove(stackPos);
      if(values.size()==0)
        request.removeAttribute(key);
    }
  }
}
