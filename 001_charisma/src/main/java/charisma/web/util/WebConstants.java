/*
 * Shared constants for web pages, including prefixes that RequestUtil uses to find
 * attribute-backed parameters and merge companion parameters.
 */
package charisma.web.util;

public interface WebConstants {

    public final static int LINE_TYPE_DIAGONAL = 1; //斜线
    public final static int LINE_TYPE_BACKLASH = 2; //反斜线
    public final static int LINE_TYPE_DBLBACKLASH = 3; //双反斜线

    //点击关联url
    public final static String POPDICURL_SPLITOR = "&&"; //点击关联链接弹出url与其他url分隔符

    //增加其他查询指定字段的url中,其他参数分隔符
    public final static String POPDICURL_APPENDELEMS_SPLITOR = "|";

    /**
     * RequestUtil reads "mg_"+name as per-value repeat counts and "mgpos_"+name as per-value comma
     * lists of positions.
     */
    public final static String ELEM_MERGED_NUM_PREFIX = "mg_"; //化简的合并前缀
    public final static String ELEM_MERGED_POS_PREFIX = "mgpos_"; //化简的合并前缀

    public final static String USERPARAM_PREFIX_ORIG = "userParam"; //用户参数
    public final static String USERPARAM_PREFIX = "up_"; //用户参数

    /**
     * RequestUtil treats an attribute named "reqp_"+name as parameter name and lets it override
     * the real parameter.
     */
    public final static String REQ_ATTRASPARAM_PREFIX = "reqp_";//request attr as param

}
