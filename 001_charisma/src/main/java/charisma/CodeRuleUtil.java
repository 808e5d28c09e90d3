/*
 * Derives the parent of a hierarchical region or department code from segment-length rules. The
 * rules are read once from sysmng parameters and cached in static fields. Each getter checks its
 * inited flag and calls a synchronized init method, which rechecks the flag, loads the type and
 * the rule digits, and sets the flag last. The trim methods find the level of a code and drop that
 * level's segment, and TYPE_2 zero-pads the result back to the input length.
 */
package charisma;

import charisma.sys.exception.CharismaException;
import charisma.sys.util.ParamUtil;

/**
 * 编码规则工具类。
 */
public class CodeRuleUtil {
   
	/** 缓存的区域编码类型值 */
	private static int regionIDType=-1;
	
	/** 缓存的区域编码规则 */
	private static int[] regionRule=null;
	
	/** 标识是否已经初始化 */
	private static boolean regionInited=false;
	
	/** 缓存的部门编码类型值 */
	private static int deptIDType=-1;
	
	/** 缓存的部门编码规则 */
	private static int[] deptRule=null;
	
	/** 标识是否已经初始化 */
	private static boolean deptInited=false;
   
   /** 上级编码不补零 */
   public static final int TYPE_1=1;
   
   /** 上级编码末尾补零 */
   public static final int TYPE_2=2;
   
	/**
	 * 私有默认构造函数。
	 */
	private CodeRuleUtil() {
	}
	
	/**
	 * 获取区域编码类型。
	 * @return int 区域编码类型
	 * @throws CharismaException
	 */
	public static int getRegionIDType() throws CharismaException{
		
		// The flag is read without the lock; initRegionRule rechecks it under the class lock, so
		// concurrent first calls load the parameters once.
		if(!regionInited) {
			initRegionRule();
		}
		
		return regionIDType;
	}
	
	/**
	 * 获取区域编码规则。
	 * @return int[] 区域编码规则
	 * @throws CharismaException
	 */
	public static int[] getRegionRule() throws CharismaException{
		
		if(!regionInited) {
			initRegionRule();
		}
		
		return regionRule;
	}
	
	/**
	 * 按照规则截取区域编码。
	 * @param id String 区域编码
	 * @return String 属于上级的区域编码
	 * @throws CharismaException
	 */
	public static String trimRegionID(String id) 
		throws CharismaException{
		
		int regionIDType=CodeRuleUtil.getRegionIDType();
		int[] regionRule=CodeRuleUtil.getRegionRule();
		
		//计算上级编码
		int level=0;
		int length=0;
		// Finds the level whose cumulative length first reaches the code length. With rule 2,2,2,3
		// and id "330102", the sums 2, 4 and 6 stop at level 2, so two characters are dropped and
		// "3301" remains. An id longer than all segments leaves level at 0.
		for(int i=0;i<regionRule.length;i++) {
			length=length+regionRule[i];
			if(length>=id.length()) {
				level=i;
				break;
			}
		}
		//截取相应的本区域编码所属的上级
		String topRegionID=id.substring(0,id.length()-regionRule[level]);
		
		if(regionIDType==CodeRuleUtil.TYPE_1) {
			return topRegionID;
		}
		else {
			//补零
			String newID=topRegionID;
			// TYPE_2 pads zeros up to the input length: "3301" becomes "330100", and a first-level
			// id "33" becomes "00".
			for(int i=topRegionID.length();i<id.length();i++) {
				newID=newID+"0";
			}
			return newID;
		}
	}
	
	/**
	 * 初始化区域编码规则。
	 * @throws CharismaException
	 */
	private synchronized static void initRegionRule() 
		throws CharismaException{
		
		//双重检查加锁初始化
		if(regionInited) {
			return;
		}
		
		//计算区域编码
		String regionIDTypeStr=ParamUtil.getParamValue(
         "sysmng","regionIDType");
		// A missing or empty parameter falls back to TYPE_1; a non-numeric value makes parseInt
		// throw NumberFormatException.
		if(regionIDTypeStr!=null && regionIDTypeStr.length()>0) {
			regionIDType=Integer.parseInt(regionIDTypeStr);
		}
		else {
			regionIDType=CodeRuleUtil.TYPE_1;
		}
		
      //区域编码规则
      String ruleStr=ParamUtil.getParamValue(
         "sysmng","regionIDRule");
			
      // Throwing here leaves regionInited false, so the next call reads the parameters again.
      if(ruleStr==null || ruleStr.trim().length()==0) {
         throw new CharismaException(7
            ,"系统参数sysmng.regionIDRule值不能为空!");
      }
      
      //拆分规则为数字数组
      ruleStr=ruleStr.trim();
      // Each character is one segment length, so "2223" yields {2,2,2,3} and no segment is longer
      // than 9.
      int[] regionRule=new int[ruleStr.length()];
      for(int i=0;i<regionRule.length;i++) {
         regionRule[i]=Integer.parseInt(ruleStr.substring(i,i+1));
      }
      
      // The flag is set only after both values are stored, and it is never set when loading fails.
      CodeRuleUtil.regionRule=regionRule;
		
		//设定初始化完成标识
		regionInited=true;
	}
	
	/**
	 * 按照规则计算上级部门编码。
	 * @param id 本部门编码
	 * @return 属于上级的部门编码
	 * @throws CharismaException
	 */
	public static String deptTopID(String id) 
		throws CharismaException{
		
		int deptIDType=CodeRuleUtil.getDeptIDType();
		int[] deptRule=CodeRuleUtil.getDeptRule();
		
		if(deptIDType==CodeRuleUtil.TYPE_1) {
			// Always cuts to the first segment, whatever the level of the code. With rule 2,2,2
			// and id "010203", TYPE_1 gives "01" and TYPE_2 gives "010000".
			return id.substring(0,deptRule[0]);
		}
		else {
			String topDeptID=id.substring(0,deptRule[0]);
			//填充0
			for(int i=deptRule[0];i<id.length();i++) {
				topDeptID=topDeptID+"0";
			}
			return topDeptID;
		}
	}
	
	/**
	 * 按照规则截取部门编码。
	 * @param id String 部门编码
	 * @return String 属于上级的部门编码
	 * @throws CharismaException
	 */
	public static String trimDeptID(String id) 
		throws CharismaException{
		
		int deptIDType=CodeRuleUtil.getDeptIDType();
		int[] deptRule=CodeRuleUtil.getDeptRule();
		
		//计算上级编码
		int level=0;
		int length=0;
		// Uses the same level search as trimRegionID, applied to the department rule.
		for(int i=0;i<deptRule.length;i++) {
			length=length+deptRule[i];
			if(length>=id.length()) {
				level=i;
				break;
			}
		}
		//截取相应的本部门编码所属的上级
		String topDeptID=id.substring(0,id.length()-deptRule[level]);
		
		if(deptIDType==CodeRuleUtil.TYPE_1) {
			return topDeptID;
		}
		else {
			//补零
			String newID=topDeptID;
			for(int i=topDeptID.length();i<id.length();i++) {
				newID=newID+"0";
			}
			return newID;
		}
	}
	
	/**
	 * 获取部门编码类型。
	 * @return int 部门编码类型
	 * @throws CharismaException
	 */
	public static int getDeptIDType() throws CharismaException{
		
		if(!deptInited) {
			initDeptRule();
		}
		
		return deptIDType;
	}
	
	/**
	 * 获取部门编码规则。
	 * @return int[] 部门编码规则
	 * @throws CharismaException
	 */
	public static int[] getDeptRule() throws CharismaException{
		
		if(!deptInited) {
			initDeptRule();
		}
		
		return deptRule;
	}
	
	/**
	 * 初始化部门编码规则。
	 * @throws CharismaException
	 */
	private synchronized static void initDeptRule() 
		throws CharismaException{
		
		//双重检查加锁初始化
		if(deptInited) {
			return;
		}
		//部门编码
		String deptIDTypeStr=ParamUtil.getParamValue("sysmng"
			,"deptIDType");
		// Defaults to TYPE_1 as the region type does; a failed deptIDRule check below leaves
		// deptInited false.
		if(deptIDTypeStr!=null && deptIDTypeStr.length()>0) {
			deptIDType=Integer.parseInt(deptIDTypeStr);
		}
		else {
			deptIDType=CodeRuleUtil.TYPE_1;
		}
      
      //部门编码规则
      String ruleStr=ParamUtil.getParamValue(
         "sysmng","deptIDRule");
						         
      if(ruleStr==null || ruleStr.trim().length()==0) {
         throw new CharismaException(7
            ,"系统参数sysmng.deptIDRule值不能为空!");
      }
                             
      //拆分规则为数字数组
      ruleStr=ruleStr.trim();
      // Uses one digit per level, as the region rule does.
      int[] deptRule=new int[ruleStr.length()];
      for(int i=0;i<deptRule.length;i++) {
          deptRule[i]=Integer.parseInt(ruleStr.substring(i,i+1));
      }
            
      CodeRuleUtil.deptRule=deptRule;
		
		//设定初始化完成标识
		deptInited=true;
	}
}
