/*
 * Builds the pattern that matches the direct children of a department code or region code. Both
 * public functions read a digit rule from the sysmng parameters, in which each digit is the length
 * of one code level. They ask getSeqLevel for the length of the next level and append that many
 * underscores to the parent code.
 */
package charisma.sysmng.exp.func;

import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.sys.util.ParamUtil;

import java.util.List;

/**
 * 子系统管理表达式函数。
 * 完成部门权限控制表达式、内部部门处理表达式相关函数
 */
public class SysmngExpFunc {

    /**
     * Returns the length of the level below subID. It keeps a running sum of the rule's digits
     * until the sum equals subID's length, then returns the next digit. Example: rule 2233 and
     * subID 1101 give sums 2 and 4, so the result is 3. Each character of rule must be a digit, or
     * Integer.valueOf throws NumberFormatException.
     */
    private int getSeqLevel(String rule, String subID) throws CharismaException{
        if(subID.length() == 0){
            // An empty subID means the top level, so the result is the first digit. An empty rule
            // throws StringIndexOutOfBoundsException here.
            return Integer.valueOf(String.valueOf(rule.charAt(0))).intValue();
        }else{
            int len = 0;
            for(int i=0; i<rule.length(); i++){
                len += Integer.valueOf(String.valueOf(rule.charAt(i))).intValue();
                if(len == subID.length()){
                    if(i < rule.length() - 1){
                        return Integer.valueOf(String.valueOf(rule.charAt(i + 1))).intValue();
                    }else{
                        // subID already has the full code length, so control falls to the
                        // last-digit return below.
                        break;
                    }
                }else if(len > subID.length()){
                    // A length that falls between two sums cannot be a code under this rule; for
                    // example, length 3 under rule 2233 throws.
                    throw new CharismaException(7 , "给定子序列标识" + subID + "与序列规则" + rule + "不匹配！");
                }
            }
            // This return is also reached when subID is longer than the sum of all digits.
            return Integer.valueOf(String.valueOf(rule.charAt(rule.length() - 1))).intValue();
        }
    }

    /**
     * 部门下级归属条件表达式
     * @param params 参数：superID 上级部门标识
     * @param session Charisma Session对象
     * @return 下级部门归属条件SQL
     */
    public String subDeptCndExp(List params, AppSession session) throws CharismaException {
        if(params.size() < 1){
            throw new CharismaException(5 , "函数subDeptCndExp必须提供参数superID！");
        }

        String superID = (String)params.get(0);
        if(superID == null){
            // A null parent becomes empty, which selects the top-level codes.
            superID = "";
        }

        String rule = ParamUtil.getParamValue("sysmng" , "deptIDRule");
        if(rule == null){
            rule = "";
        }

        int level = getSeqLevel(rule.trim() , superID);
        String ret = superID;
        for(int i=0; i<level; i++){
            // With parent 1101 and rule 2233 the result is 1101___. Each '_' is the
            // single-character wildcard of SQL LIKE.
            ret += "_";
        }
        return ret;
    }

    /**
     * 行政区划下级归属条件表达式
     * @param params 参数：superID 上级行政区划标识
     * @param session Charisma Session对象
     * @return 下级行政区划归属条件SQL
     */
    public String subRgCndExp(List params, AppSession session) throws CharismaException {
        if(params.size() < 1){
            throw new CharismaException(5 , "函数subRgCndExp必须提供参数superID！");
        }

        String superID = (String)params.get(0);
        if(superID == null){
            superID = "";
        }

        // Same steps as subDeptCndExp, except that this reads the regionIDRule parameter.
        String rule = ParamUtil.getParamValue("sysmng" , "regionIDRule");
        if(rule == null){
            rule = "";
        }

        int level = getSeqLevel(rule.trim() , superID);
        String ret = superID;
        for(int i=0; i<level; i++){
            ret += "_";
        }
        return ret;
    }


}
