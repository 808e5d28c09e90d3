/*
 * Provides static helpers for grouped report output over column-major query results, where each
 * field has one List indexed by row. computeGrpBorder marks, for each group level and row, whether
 * that row ends a group, copies every border down to later levels, and stores the matrix on the
 * RepResult. filterSubResult keeps only the rows chosen by RepFilterHelper. buildGrpParams finds a
 * row's group span from start flags. computeGrpChange compares the current block with the previous
 * block's last row.
 */
package charisma;

import charisma.report.tblbean.ST_REPGRP;
import charisma.sys.bean.AppSession;
import charisma.sys.common.CompareHelper;
import charisma.sys.exception.CharismaException;
import charisma.web.report.data.RepInfo;
import charisma.web.report.data.RepResult;
import charisma.web.report.exp.RepExpParams;
import charisma.web.report.util.ReportUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 报表维度边界计算工具类。
 */
public final class GroupBorderUtil {
	
	/**
	 * 私有默认构造方法。
	 */
	private GroupBorderUtil() {
	}
	
	/**
	 * 计算纵向维度边界。某级维度在某行处于边界时，其下级维度在该行同样处于边界。
	 * @param result RepResult 缓存结果
	 * @throws CharismaException
	 */
	public static void computeGrpBorder(RepResult result)
		throws CharismaException{
		
		//缓存中的维度集合
		RepInfo subRepInfo=result.getRepInfo();
		List repGrpList=subRepInfo.getRepGrpList();
		
		// Each field has its own row-indexed List, so the size of field 0's list is the row count.
		List[] queryResult=result.getQueryResult();
      List[] sufQueryResult=result.getSufQueryResult();
      
		int size=queryResult[0].size();
		int repGrpSize=repGrpList.size();
		// Indexed as [level][row]; levels follow repGrpList order, and a border at one level is
		// copied to every later level.
		boolean[][] grpBorder=new boolean[repGrpSize][];
		int[][] argIndexss=new int[repGrpSize][];
		int argNum=repGrpList.size();
		for(int j=0;j<argNum;j++) {
			ST_REPGRP grp=(ST_REPGRP)repGrpList.get(j);
			// Resolves the level's GRPFIELDS to column indexes; a difference in any one of them
			// makes a border.
			argIndexss[j]=ReportUtil.getFieldIndexs(
				grp.GRPFIELDS,result.getRepInfo());
			grpBorder[j]=new boolean[size];
		}
		for(int i=0;i<size;i++) {
			for(int j=0;j<repGrpSize;j++) {
				boolean gi=true;
				// The last row is a border by default. A non-empty following result set can clear
				// this when its first row matches on every group field.
				if(i!=size-1) {
					//与下一行比较
					gi=false;
					for(int k=0;k<argIndexss[j].length;k++) {
						int argIndex=argIndexss[j][k];
                  Object obj1=queryResult[argIndex].get(i);
                  Object obj2=queryResult[argIndex].get(i+1);
                  // Treats two nulls as equal and null against a value as different; otherwise
                  // equals decides, so "A" followed by "B" ends a group at row i.
                  if(obj1==null
							&& obj2!=null 
							|| obj1!=null 
							&& !obj1.equals(obj2)) {
                     gi=true;
                     break;
                  }
					}
				}
				else if(sufQueryResult!=null 
               && sufQueryResult[0].size()>0) {
                  
					// Without following rows the last row stays a border. Otherwise it is a border
					// only if some group field differs from the first following row.
					gi=false;
					//最后一行与后续结果集的第一行比较
					for(int k=0;k<argIndexss[j].length;k++) {
						int argIndex=argIndexss[j][k];
						//和第一个比较 不一样则进行分割
						Object beginObj=queryResult[argIndex].get(i);
						Object endObj=sufQueryResult[argIndex].get(0);
						if(!CompareHelper.isEquals(beginObj,endObj)) {
							gi=true;
							break;
						}
					}
				}
				grpBorder[j][i]=gi;
				// Stopping at the first bordering level is enough because every later level is set
				// here. With three levels and a change only at level 1, row i gets false, true,
				// true.
				if(gi) {
					//下级维度全部分割
					for(int p=j+1;p<repGrpSize;p++) {
						grpBorder[p][i]=true;
					}
					break;
				}
			}
		}
		
		result.setGrpBorder(grpBorder);
	}
	
	/**
	 * 过滤缓冲中的子查询结果集。
	 * @param result RepResult 缓存结果
	 * @param polyValuePrivCnds String 子结果集过滤条件
	 * @param session AppSession 应用会话信息
	 * @throws CharismaException
	 */
	public static void filterSubResult(
		RepResult result,String polyValuePrivCnds
		,AppSession session) throws CharismaException {
		
		//为空则直接返回
		if(polyValuePrivCnds==null
			|| polyValuePrivCnds.trim().length()==0) {
			// A blank condition leaves the result untouched, including the original-result slot.
			return;
		}
		//满足条件的行索引
		int[] secIndex=RepFilterHelper.getFilteredRows(result
			,polyValuePrivCnds,session);
		
		//进行过滤计算
		List[] origQueryResult=result.getQueryResult();
		int resultNum=origQueryResult.length;
		List[] subFilterData=new List[resultNum];
		//计算过滤后的各个字段结果集
		for(int i=0;i<resultNum;i++) {
			subFilterData[i]=new ArrayList();
		}
		// Copies the kept rows for every field in secIndex order, so {0,3} yields two rows, taken
		// from rows 0 and 3.
		for(int i=0;i<secIndex.length;i++) {
			for(int j=0;j<resultNum;j++) {
				subFilterData[j].add(
					origQueryResult[j].get(secIndex[i]));
			}
		}
		
		//设置新的查询结果
		result.setOrigQueryResult(origQueryResult);
		// The unfiltered lists were saved just before this; total rows becomes the kept count and
		// the condition is recorded.
		result.setQueryResult(subFilterData);
		result.setTotalRows(secIndex.length);
		result.setSubRstFilterCnd(polyValuePrivCnds);
	}
	
	/**
	 * 根据维度边界构造维度带表达式参数。
	 * @param startFlags boolean[] 维度边界标识
	 * @param grpIndex int 维度信息字段索引
	 * @param rowBegin int 本行数据开始行
	 * @return RepExpParams
	 * @throws CharismaException
	 */
	public static RepExpParams buildGrpParams(boolean[] startFlags
      ,int grpIndex,int rowBegin) 
		throws CharismaException{
			
		int grpStartRow=0;
		int grpEndRow=0;
		//向上查找到第一个开始行
		for(int j=rowBegin-1;j>=0;j--) {
			// The group starts just after the nearest flagged row above rowBegin, or at 0 when
			// there is none.
			if(startFlags[j]) {
				grpStartRow=j+1;
				break;
			}
		}
		//向下查找到第一个结束行
		for(int j=rowBegin;j<startFlags.length;j++) {
			// The first flagged row at or after rowBegin ends the group and is included; with
			// none, the last index is used. Flags F,F,T,F,T with rowBegin 3 give start 3 and end
			// 4.
			if(startFlags[j]) {
				grpEndRow=j;
				break;
			}
			if(j==startFlags.length-1) {
				grpEndRow=j;
			}
		}
		
		RepExpParams params=new RepExpParams(grpEndRow);
      
      //当前行维度
		params.setGrpBand(true);
      params.setGrpIndex(grpIndex);
      
		//组的开始行和结束行
		params.setGrpStartRow(grpStartRow);
		params.setGrpEndRow(grpEndRow);
		
		return params;
	}
   
   /**
    * 计算纵向维度变化情况。仅与之前数据集中的最后一行进行比较。
    * @param result RepResult 缓存结果
    * @return boolean[]
    * @throws CharismaException
    */
   public static boolean[] computeGrpChange(RepResult result)
	   throws CharismaException{
	
	   //获取维度集合
	   List repGrpList=result.getRepInfo().getRepGrpList();	
      boolean[] grpChange=new boolean[repGrpList.size()];
      int[][] fieldIndexs=new int[grpChange.length][];
      for(int i=0;i<grpChange.length;i++) {
         fieldIndexs[i]=ReportUtil.getFieldIndexs(
            ((ST_REPGRP)repGrpList.get(i)).GRPFIELDS
            ,result.getRepInfo());
         // Every level starts as changed, and callers receive that unchanged when either result
         // set is empty.
         grpChange[i]=true;
      }
      //如果没有之前的数据则本次肯定改变
      List[] preQueryResult=result.getPreQueryResult();
      if(preQueryResult==null 
         || preQueryResult[0].size()==0) {
         return grpChange;
      }
      
      List[] queryResult=result.getQueryResult();
      //本次没有数据
      if(queryResult[0].size()==0) {
         return grpChange;
      }
      
      //之前数据集的最后一行
      int preIndex=preQueryResult[0].size()-1;
      
      //从上级维度开始比较，上级改变则下级全部改变
      for(int i=0;i<grpChange.length;i++) {
         
         //分割线显示标识
         boolean change=false;
         for(int j=0;j<fieldIndexs[i].length;j++) {
            int index=fieldIndexs[i][j];
            // Compares the current block's first row with the previous block's last row, field by
            // field.
            Object preValue=queryResult[index].get(0);
            Object factValue=preQueryResult[index].get(preIndex);
            if(!CompareHelper.isEquals(preValue
               ,factValue)) {
               
               change=true;
               break;
            }
         }
         grpChange[i]=change;
         // A changed level marks all later levels as changed and ends the scan, the same cascade
         // that computeGrpBorder applies.
         if(change) {
            for(int j=i+1;j<grpChange.length;j++) {
               grpChange[j]=true;
            }
            break;
         }
      }
      
      return grpChange;
   }
}
