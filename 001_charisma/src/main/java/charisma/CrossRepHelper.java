/*
 * Builds the formula rows for a cross report's group subtotals and grand total from its list of
 * cross-report fields. Both builders skip type-2 fields. They keep one type-1 label field, which
 * gets a quoted caption and ISMERGEBLK 1. Every other field gets crRowSum() or crRowCount(); for
 * type-3 fields the choice depends on the matching report field's DICKIND and on the field's
 * JTYPE. findSumFieldId chooses which label field carries the subtotal caption, and findRepField
 * finds a report field by id, ignoring case.
 */
package charisma;

import charisma.report.tblbean.ST_REPFIELD;
import charisma.report.tblbean.crossrep.ST_CRFIELD;
import charisma.report.tblbean.crossrep.ST_CRGRPSUM;
import charisma.report.tblbean.crossrep.ST_CRGRPSUMFIELD;
import charisma.report.tblbean.crossrep.ST_CRSUM;
import charisma.report.tblbean.crossrep.ST_CRSUMFIELD;
import charisma.sys.common.StringHelper;

import java.util.ArrayList;
import java.util.List;

public final class CrossRepHelper
{
	private CrossRepHelper(){
	}	
	
	
	/**
	 * 构造分组汇总数据!
	 * @param crfields List
	 * @param crGrpSum ST_CRGRPSUM
	 * @param groupCRFields String
	 * @param repFields List
	 * @return List
	 */
	public static List buildGroupSumFields(List crfields,ST_CRGRPSUM crGrpSum,String groupCRFields,List repFields)
	{
		List crGrpSumFields = new ArrayList();
		// The label field id is resolved once per call, and each field id is then compared with it
		// case-insensitively.
		String sumCRFieldID = findSumFieldId(crfields,groupCRFields);
		int count = crfields.size();
		for(int i=0;i<count;i++){
			ST_CRFIELD CRFIELD = (ST_CRFIELD)crfields.get(i);
			int crFieldType = CRFIELD.CRFIELDTYPE.intValue();
			// Type-2 fields get no summary row in either the subtotal or the total.
			if(crFieldType == 2)
				continue;
			ST_CRGRPSUMFIELD CRGRPSUMFIELD = new ST_CRGRPSUMFIELD();
			CRGRPSUMFIELD.SUBSYS = crGrpSum.SUBSYS;
			CRGRPSUMFIELD.REPID = crGrpSum.REPID;
			CRGRPSUMFIELD.GRPLEVEL = crGrpSum.GRPLEVEL;
			CRGRPSUMFIELD.SUMID = crGrpSum.SUMID;
			CRGRPSUMFIELD.CRFIELDID = CRFIELD.CRFIELDID;
			CRGRPSUMFIELD.ISMERGEBLK = new Integer(0);
			
			if(CRFIELD.CRFIELDID.equalsIgnoreCase(sumCRFieldID)){
				//在分组求和，这里的label表示是汇总！
				CRGRPSUMFIELD.SUMEXP = "\"小计\"";
			}
			
			
			//根据不同的数据类型，生成分组汇总接口！
			if(crFieldType == 1){
				// Only the label field chosen by findSumFieldId keeps a row, with the caption and
				// merging switched on; every other type-1 field is dropped from the subtotal.
				if(CRFIELD.CRFIELDID.equalsIgnoreCase(sumCRFieldID)){
					CRGRPSUMFIELD.SUMEXP = "\"小计\"";
					CRGRPSUMFIELD.ISMERGEBLK = new Integer(1);
				}else{
					continue;
				}
			}else if(crFieldType == 3){
				//如果列字段原为非字典字段且类型为5、1、2，则求和；否则计数!
				ST_REPFIELD repField = findRepField(repFields,CRFIELD.DATAEXP);
				int DICKIND = 0;
				if(repField != null)
					DICKIND = repField.DICKIND.intValue();
				int JTYPE = CRFIELD.JTYPE;
				
				// A field whose DATAEXP has no matching report field counts as DICKIND 0. For
				// example, JTYPE 1 with DICKIND 0 sums, while JTYPE 3, or any dictionary field,
				// counts.
				if(DICKIND == 0 && (JTYPE == 5 || JTYPE == 1 ||
					JTYPE == 2)){
					CRGRPSUMFIELD.SUMEXP = "crRowSum()";
				}else{
					CRGRPSUMFIELD.SUMEXP = "crRowCount()";
				}
			}else{//otherwise,all are 交叉数据
				CRGRPSUMFIELD.SUMEXP = "crRowSum()";
			}
			crGrpSumFields.add(CRGRPSUMFIELD);
		}
		return crGrpSumFields;
	}
	
	/**
	 * 将字段转化为合计汇总公式！
	 * @param crfields List
	 * @param crsum ST_CRSUM
	 * @param repFields List
	 * 
	 * @return List
	 */
	public static List buildSumFields(List crfields,ST_CRSUM crsum,List repFields){
		List hiddenFields = new ArrayList();
		//合计标签是否已使用!
		boolean labelUsed = false;
		
		int count = crfields.size();
		for(int i=0;i<count;i++){
			ST_CRFIELD CRFIELD = (ST_CRFIELD)crfields.get(i);
			int crFieldType = CRFIELD.CRFIELDTYPE.intValue();
			if(crFieldType == 2)
				continue;
			// Once the first type-1 field has taken the total caption, any later type-1 fields are
			// left out of the total entirely.
			if(CRFIELD.CRFIELDTYPE.intValue() == 1  && labelUsed)
				continue;
			ST_CRSUMFIELD sumField = new ST_CRSUMFIELD();
			sumField.SUBSYS = crsum.SUBSYS;
			sumField.REPID = crsum.REPID;
			sumField.SUMID = crsum.SUMID;
			sumField.CRFIELDID = CRFIELD.CRFIELDID;
			sumField.ISMERGEBLK = new Integer(0);
			
			if(crFieldType == 1){
				if(!labelUsed){
					sumField.SUMEXP = "\"合计\"";
					labelUsed = true;
				}
				sumField.ISMERGEBLK = new Integer(1);
			}else if(crFieldType == 3){
				//如果列字段原为非字典字段且类型为5、1、2，则求和；否则计数!
				ST_REPFIELD repField = findRepField(repFields,CRFIELD.DATAEXP);
				int DICKIND = 0;
				if(repField != null)
					DICKIND = repField.DICKIND.intValue();
				int JTYPE = CRFIELD.JTYPE;
				
				if(DICKIND == 0 && (JTYPE == 5 || JTYPE == 1 ||
					JTYPE == 2)){
					sumField.SUMEXP = "crRowSum()";
				}else{
					sumField.SUMEXP = "crRowCount()";
				}
			}else{//otherwise,all are 交叉数据
				sumField.SUMEXP = "crRowSum()";
			}
			hiddenFields.add(sumField);
		}
		return hiddenFields;
	}
	
	/**
	* 寻找此分组字段对应的汇总标签字段。即排列在最后一个分组字段之后的第一个字段!
	* @param crfields List 
	* @param groupCRFields String
	* @return String
	*/
	private static String findSumFieldId(List crfields,String groupCRFields){
		// The subtotal label is the type-1 field placed directly after the last grouping field.
		// For example, groups "A,B" over fields A, B, L (type 1), X give L.
		List groupFields = StringHelper.splitStr(groupCRFields,",",true);
		// With no grouping fields the result is an empty string.
		if(groupFields.size() == 0)
			return "";
		String lastField = (String)groupFields.get(groupFields.size()-1);
		int count = crfields.size();
		for(int i=0;i<count;i++){
			ST_CRFIELD field = (ST_CRFIELD)crfields.get(i);
			// The i<count-1 test keeps the lookahead inside the list, so the last field is never
			// given a successor.
			if(field.CRFIELDID.equalsIgnoreCase(lastField) && i<(count-1)){
				ST_CRFIELD sumField = (ST_CRFIELD)crfields.get(i+1);
				if(sumField.CRFIELDTYPE.intValue() == 1)
					return sumField.CRFIELDID;
			}
		}
		// The fallback takes the field at position (number of grouping fields - 1), whatever its
		// type; for example, two grouping fields give the second field. crfields must hold at
		// least that many entries, or get throws IndexOutOfBoundsException.
		return ((ST_CRFIELD)crfields.get(groupFields.size()-1)).CRFIELDID;
	}

	/**
	 * Returns null when no id matches, and callers then treat the field as non-dictionary.
	 */
	private static ST_REPFIELD findRepField(List repfields,String fieldID){
		int count = repfields.size();
		for(int i=0;i<count;i++){
			ST_REPFIELD field = (ST_REPFIELD)repfields.get(i);
			if(field.FIELDID.equalsIgnoreCase(fieldID))
				return field;
		}
		return null;
	}
}
