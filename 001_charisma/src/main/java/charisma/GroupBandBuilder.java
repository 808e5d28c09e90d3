package charisma;

import charisma.report.tblbean.ST_REPGRP;
import charisma.report.tblbean.ST_REPGRPSUM;
import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.web.report.data.RepInfo;
import charisma.web.report.data.RepResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 维度小计带构造类。按照维度边界收集各数据行需要显示的维度小计定义，
 * 并缓存到报表结果中。
 */
public class GroupBandBuilder {
   
   /** 应用会话 */
   private AppSession session=null;
   /** HTTP请求 */
   private HttpServletRequest request=null;
   
   /** 缓存结果 */
   private RepResult result=null;
   
   /** 维度开始标志数组 */
   private boolean[] startFlags=null;
   
   /** 纵向维度边界标识数组 */
   private boolean[][] grpBorder=null;
   
   /** 报表维度集合 */
   private List repGrpList=null;
   
   /** 维度小计定义集合 */
   private List repGrpSumList=null;
   
   /**
   * 构造实例。
   * @param request HttpServletRequest HTTP请求
   * @param result RepResult 缓存结果
   * @param startFlags boolean[] 维度开始标志数组
   * @param session AppSession 应用会话
   */
   public GroupBandBuilder(HttpServletRequest request
      ,RepResult result,boolean[] startFlags
      ,AppSession session) {
      // Reads grpBorder from the result, so the borders must already be computed. build reads them
      // again.
      this.request=request;
      this.result=result;
      this.session=session;
      this.startFlags=startFlags;
      
      //取出纵向维度边界标识数组
      grpBorder=result.getGrpBorder();
   }
   
   /**
    * 处理并缓存维度小计。
    * @throws CharismaException
    */
   public void build() throws CharismaException{
      
      //获取维度集合和小计集合
      RepInfo subRepInfo=result.getRepInfo();
      repGrpList=subRepInfo.getRepGrpList();
      
      //没有纵向维度直接返回
      if(repGrpList==null || repGrpList.size()==0) {
         return;
      }
      
      //没有报表数据
      List[] queryResult=result.getQueryResult();
      // The size of column 0 is the row count. With no rows, no band map is attached to the
      // result.
      if(queryResult[0].size()==0) {
         return;
      }
      
      grpBorder=result.getGrpBorder();
      repGrpSumList=subRepInfo.getRepGrpSumList();
      
      //按数据行缓存小计定义列表，键为数据行索引，-1为开头的小计
      Map grpSumBandMap=new HashMap();
      // The map is attached before it is filled. Keys are data row indexes, with -1 for bands
      // before the first row.
      result.setGrpSumBandMap(grpSumBandMap);
      
      //开头的小计
      List grpSums=new ArrayList(3);
      // The dimensions that start at row 0 (by their start flags) give their group-start sums
      // (DISPPOS 1), counted over the group from row 0.
      collectBandSums(grpSums,-1,true);
      if(grpSums.size()>0) {
         grpSumBandMap.put(new Integer(-1),grpSums);
      }

      //逐个数据行处理
      for(int colIndex=0;colIndex<grpBorder[0].length;colIndex++) {
         //任一维度在该行处于边界
         boolean borderHit=false;
         // grpBorder is indexed [dimension][data row]. colIndex walks the data rows, and rowIndex
         // walks the dimensions.
         for(int rowIndex=0;rowIndex<grpBorder.length;rowIndex++) {
            if(grpBorder[rowIndex][colIndex]) {
               borderHit=true;
               break;
            }
         }
         
         if(borderHit) {
            // For each border row, the group-end sums (DISPPOS 2) are collected first, innermost
            // dimension first. Then come the group-start sums for groups that begin on the next
            // row.
            grpSums=new ArrayList(3);
            //从最下级维度开始收集本行结束的小计
            collectSums(grpSums,colIndex);
            //最后一行之后没有下一组的开头小计
            if(colIndex<grpBorder[0].length-1) {
               collectBandSums(grpSums,colIndex,false);
            }   
            // Rows with no matching sums get no entry, so a missing key means no band.
            if(grpSums.size()>0) {
               grpSumBandMap.put(new Integer(colIndex),grpSums);
            }
         }
      }
   }
   
   /**
    * 计算数据行在指定维度中所在分组的开始行和结束行。
    * @param rowIndex int 维度索引
    * @param grpIndex int 数据行索引
    * @return int[] 开始行和结束行（不含）
    */
   private int[] grpRange(int rowIndex,int grpIndex) {
      // Example: a dimension has borders at rows 2 and 5, and grpIndex is 4. Then start is 3 and
      // end is 6, so the group spans 3 rows.
      int start=0;
      int end=grpBorder[0].length;
      //向前查找
      for(int i=grpIndex-1;i>=0;i--) {
         if(grpBorder[rowIndex][i]) {
            start=i+1;
            break;
         }
      }
      //向后查找
      for(int j=grpIndex;j<grpBorder[0].length;j++) {
         if(grpBorder[rowIndex][j]) {
            end=j+1;
            break;
         }
      }
      
      //开始行和结束行
      int[] rowStartAndEnd=new int[]{start,end};
      return rowStartAndEnd;
   }
   
   /**
    * 从最下级维度开始，收集在指定数据行处于边界的各维度的小计。
    * @param grpSums List 保存结果集合
    * @param grpIndex int 数据行索引
    * @throws CharismaException
    */
   private void collectSums(List grpSums,int grpIndex) 
      throws CharismaException{

      int rowIndex=0;
      // Walks from the deepest dimension upward, so inner subtotals precede outer ones in grpSums.
      for(rowIndex=grpBorder.length-1;rowIndex>=0;rowIndex--) {
         if(grpBorder[rowIndex][grpIndex]) {
            collectSumsAt(grpSums,rowIndex,grpIndex,false);
         }
      }
   }
   
   /**
    * 收集指定维度在指定数据行所在分组需要显示的小计定义。
    * @param grpSums List 保存结果集合
    * @param rowIndex int 维度索引
    * @param grpIndex int 数据行索引
    * @param tallyLast boolean true时取显示位置为1的小计，否则取显示位置为2的小计
    * @throws CharismaException
    */
   private void collectSumsAt(
      List grpSums,int rowIndex
      ,int grpIndex,boolean tallyLast) 
      throws CharismaException{
      
      ST_REPGRP repGrp=(ST_REPGRP)repGrpList.get(rowIndex);
      //查找当前行所在分组的开始行和结束行
      int[] rowStartAndEnd=grpRange(rowIndex,grpIndex);
      int grpStartRow=rowStartAndEnd[0];
      int grpEndRow=rowStartAndEnd[1];

      int sumSize=repGrpSumList.size();
      for(int sumIndex=0;sumIndex<sumSize;sumIndex++) {
         
         ST_REPGRPSUM grpSum=(ST_REPGRPSUM)repGrpSumList.get(sumIndex);
         
         //判断是否是本级别的小计
         if(grpSum.GRPLEVEL.intValue()!=repGrp.GRPLEVEL.intValue()) {
            continue;
         }
         
         //分组只有一行时忽略设置了ISONEIGN的小计
         if(grpSum.ISONEIGN.intValue()==1 
            && grpEndRow-grpStartRow==1) {
            continue;
         }
         
         //按显示位置选取
         if(tallyLast && grpSum.DISPPOS.intValue()==1) {
            grpSums.add(grpSum);
         }
         else if(!tallyLast && grpSum.DISPPOS.intValue()==2) {
            grpSums.add(grpSum);
         }
      }
   }
   
   /**
    * 收集下一数据行开始的各维度分组的小计。
    * @param grpSums List 保存结果集合
    * @param grpIndex int 数据行索引
    * @param tallyLast boolean 是否同时按维度开始标志收集
    * @throws CharismaException
    */
   private void collectBandSums(List grpSums
      ,int grpIndex,boolean tallyLast) 
      throws CharismaException{
      
      for(int rowIndex=0;rowIndex<grpBorder.length;rowIndex++) {
         if((tallyLast && startFlags[rowIndex]) 
            || grpIndex>=0 && grpBorder[rowIndex][grpIndex]) {
            // grpIndex+1 is the first row of the group that starts after the border, so its range
            // is computed for that new group.
            collectSumsAt(
               grpSums,rowIndex,grpIndex+1,true);
         }
      }
   }

}
