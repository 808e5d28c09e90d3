/*
 * Computes the left-to-right column order of a cross report as three parallel arrays: the field
 * shown in each column, the column-group index it summarises (-1 if none) and the column-value
 * index it repeats under (-1 if none). layout() appends to three lists in step so that index k in
 * each describes the same output column, then converts them to arrays. The getters return null
 * until layout() has run. spanFlags marks, per group, the column values where a group span closes,
 * and countSpan measures span widths from it so that summaries flagged ISONEIGNSUM are dropped for
 * single-column spans.
 */
package charisma;

import charisma.report.tblbean.crossrep.ST_CRCOLGRP;
import charisma.report.tblbean.crossrep.ST_CRFIELD;
import charisma.sys.common.ListHelper;
import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;
import charisma.web.report.data.CrossRepInfo;
import charisma.web.report.data.RepInfo;

import java.util.ArrayList;
import java.util.List;

public class CrossRepLayout {
	private RepInfo repInfo = null;
  /**
   * Only element 0 is read; its size is the number of leaf column values that the value fields
   * repeat across.
   */
  private List[] colGrpValues = null;
  /**
   * Indexed [group][column value]; layout assumes one row per column group and rows as long as
   * colGrpValues[0].
   */
  private boolean[][] spanFlags = null;
  private CrossRepInfo crossRepInfo = null;
  /**
   * Filled by layout(); the same position in colGrpIdxs and colValIdxs describes the same output
   * column.
   */
  private ST_CRFIELD[] fields = null;
  private int[] colGrpIdxs = null;
  private int[] colValIdxs = null;
 
  public CrossRepLayout(RepInfo repInfo, List[] colGrpValues, boolean[][] spanFlags) {
		super();
		this.repInfo = repInfo;
    this.colGrpValues = colGrpValues;
    this.spanFlags = spanFlags;
    this.crossRepInfo = repInfo.getCrossRepInfo();
	}

	public void layout() throws CharismaException{
    List hFields = new ArrayList(),
        hColGrpIdxs = new ArrayList(),
        hColValIdxs = new ArrayList();
    //行字段
    List rowFields = crossRepInfo.getCrRowFieldList();
    hFields.addAll(rowFields); 
    // Row fields come first and belong to no group or column value, hence -1 in both index lists.
    for(int i=0;i< rowFields.size();i++){
    	hColGrpIdxs.add(new Integer(-1));
    	hColValIdxs.add(new Integer(-1));
    }
    
    List colGrps = crossRepInfo.getCrColGrpList();
    List crColGrpSumFieldList = crossRepInfo.getCrColGrpSumFieldList();
    // One list of resolved summary fields per column group, aligned with colGrps, so
    // grpSumFields[i] pairs with spanFlags[i].
    List [] grpSumFields = new List[colGrps.size()];
    for(int i=0;i<grpSumFields.length;i++){
    	ST_CRCOLGRP colGrp = (ST_CRCOLGRP) colGrps.get(i);
      grpSumFields[i] = new ArrayList();
    	//逗号分隔的汇总字段ID
    	String sumCrFields = colGrp.SUMCRFIELDS;
      // A group with blank SUMCRFIELDS keeps an empty list, so later loops emit nothing for it.
      if(sumCrFields==null || sumCrFields.trim().length()==0){
      	continue;
      }
    	String[] sumFieldIDs = StringHelper.splitStrToArr(sumCrFields,",",true,true);
    	for(int j=0;j<sumFieldIDs.length;j++){
        // IDs not found among the group summary fields are skipped without error.
        ST_CRFIELD field = findSumField(crColGrpSumFieldList,sumFieldIDs[j]);
        if(field!=null){
          grpSumFields[i].add(field);
        }
    	}
    }
	List crSumFields = crossRepInfo.getCrSumFieldList();
	List crValFields = crossRepInfo.getCrValFieldList();
    int len = crSumFields.size();
    ST_CRFIELD f;
    for(int i=0;i<len;i++){
        f = (ST_CRFIELD)crSumFields.get(i);
        // SUMDISPPOS 1 places a summary before the value columns and 2 after them; an ISONEIGNSUM
        // field is dropped when there is only one column value.
        if(f.SUMDISPPOS.intValue()==1
        		&&(f.ISONEIGNSUM.intValue()!=1 || colGrpValues[0].size()!=1)){
        	hFields.add(f);
        	hColGrpIdxs.add(new Integer(-1));
        	hColValIdxs.add(new Integer(-1));
        }
    }
    for(int i=0;i<grpSumFields.length;i++){
        len = grpSumFields[i].size();     
        for(int j=0;j<len;j++){
            f = (ST_CRFIELD)grpSumFields[i].get(j);
            // The leading summaries of each group are emitted ahead of all values, with
            // countSpan(i,0) measuring the first span of group i.
            if(f.SUMDISPPOS.intValue()==1
            		&&(f.ISONEIGNSUM.intValue()!=1 || countSpan(i,0)!=1)){
            	hFields.add(f);
            	hColGrpIdxs.add(new Integer(i));
            	hColValIdxs.add(new Integer(-1));
            }
        }
    }
 
    int colNum = colGrpValues[0].size();
    for(int i=0;i<colNum;i++){
    	hFields.addAll(crValFields); //每个列值添加全部值字段
    	len = crValFields.size();
    	for(int k=0;k<len;k++){
      		hColGrpIdxs.add(new Integer(-1));
        	hColValIdxs.add(new Integer(i));
      	}
      	
      	// At column i, groups whose span closes there contribute their trailing (SUMDISPPOS 2)
      	// summaries, innermost group (highest index) first, so inner totals sit next to the values
      	// they cover.
      	for(int j=spanFlags.length-1;j>=0;j--){
      		if(spanFlags[j][i]){
      			len = grpSumFields[j].size();        			
      			for(int k=0;k<len;k++){
                    	f = (ST_CRFIELD)grpSumFields[j].get(k);

                    	if(f.SUMDISPPOS.intValue()==2
                    		&&(f.ISONEIGNSUM.intValue()!=1 || countSpan(j,i)!=1)
                    		){
                    		hFields.add(f);
                            
                    		hColGrpIdxs.add(new Integer(j));
                    		hColValIdxs.add(new Integer(-1));
                    	}
                    	//忽略单列自动汇总的字段不做任何呈现，也不参与计算
                    }
      		}
      	}

    	//仅前n-1列判断是否添加内层分组字段汇总内容
    	if(i==colNum-1) break;
    	// When a span closes at column i, the group's leading (SUMDISPPOS 1) summaries are placed
    	// before column i+1, outer group first. The last column is skipped because no column
    	// follows it.
    	for(int j=0;j<spanFlags.length;j++){
    		if(spanFlags[j][i]){
    			len = grpSumFields[j].size();
    			for(int k=0;k<len;k++){
                	f = (ST_CRFIELD)grpSumFields[j].get(k);                	
                	if(f.SUMDISPPOS.intValue()==1
                	   &&(f.ISONEIGNSUM.intValue()!=1 || countSpan(j,i)!=1)
                		){
                		hFields.add(f);
                		hColGrpIdxs.add(new Integer(j));
                		hColValIdxs.add(new Integer(-1));
                	}
                	//忽略单列自动汇总的字段不做任何呈现，也不参与计算

                }
    		}
    	}
    }

    // Overall trailing summaries close the layout after every column value.
    len = crSumFields.size();    
    for(int i=0;i<len;i++){
        f = (ST_CRFIELD)crSumFields.get(i);  
        if(f.SUMDISPPOS.intValue()==2
        		&&(f.ISONEIGNSUM.intValue()!=1 || colGrpValues[0].size()!=1)){
        	hFields.add(f);
        	hColGrpIdxs.add(new Integer(-1));
        	hColValIdxs.add(new Integer(-1));
        }
    }
    
    fields = new ST_CRFIELD[hFields.size()];
    len = hFields.size();
    for(int i=0;i<len;i++){
    	fields[i] = (ST_CRFIELD)hFields.get(i);
    }
    colGrpIdxs = ListHelper.list2IntArr(hColGrpIdxs);
    colValIdxs = ListHelper.list2IntArr(hColValIdxs);
	}
	
	/**
	* 计算分组在给定列位置所跨的列数，用于判断是否忽略单列自动汇总
	* @param grpVal int 分组索引
	* @param preCount int 列位置
	* @return int
	*/
	private int countSpan(int grpVal,int preCount){
    	// With no groups there is no span to measure; 0 never equals 1, so ISONEIGNSUM fields are
    	// kept.
    	if(spanFlags.length==0){
    		return 0;
    	}
    	// The initial 1 counts the closing column itself. The loops then add the unflagged columns
    	// found before hitting a flag in each direction. For flags [F,T,F,F,T] and preCount 4, the
    	// forward loop stops at once and the backward loop counts columns 3 and 2, returning 3,
    	// the width of columns 2 to 4.
    	int count = 1; //本级
    	int k = preCount;
    	while(k<=spanFlags[grpVal].length-1){
    		if(spanFlags[grpVal][k]){
    			break;
    		}
    		count ++;
    		k++;
    	}
    	k = preCount-1;
    	while(k>=0){
    		if(spanFlags[grpVal][k]){
    			break;
    		}
    		count ++;
    		k--;
    	}
    	
  		return count;
  	}
	/**
	 * Linear search returning the first field with a matching CRFIELDID, or null; a null CRFIELDID
	 * in the list throws NullPointerException.
	 */
	private ST_CRFIELD findSumField(List allSumFields,String crfieldID){
		ST_CRFIELD sumField = null; 
      int len = allSumFields.size();
      for(int i=0;i<len;i++){
      	ST_CRFIELD field = (ST_CRFIELD)allSumFields.get(i);
      	if(field.CRFIELDID.equals(crfieldID)){
      		sumField = field;
      		break;
      	}
      }
      return sumField;
	  }
	
	
	public ST_CRFIELD[] getFields() {
		return fields;
	}

	public int[] getColGrpIdxs() {		
		return colGrpIdxs;
	}

	public int[] getColValIdxs() {
		return colValIdxs;
	}
 

}
