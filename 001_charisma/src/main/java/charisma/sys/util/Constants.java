/*
 * Shared string constants for reserved user ids, subsystem names, column prefixes, a URL
 * placeholder and a charset, plus two integer limits.
 */
package charisma.sys.util;

public interface Constants 
{
    public final static String UNKNOWN_USERID = "-1";
    
    /**
     * DateUtil uses this id to open a session as the system itself.
     */
    public final static String SYSSELF_USERID = "0";
    
    public final static String SUPER_ADMIN = "admin";
    
    public final static String SUBSYS_SYSMNG = "sysmng";
    
    public final static String SUBSYS_RUNDATA = "rundata";
    
    public final static String SUBSYS_CONSOLE = "console";
    
    public final static String SUBSYS_DEMO = "demo";
    
    public final static int ROOT_SUPER_CATID = -1;
    
    public final static int EDIT_TAG_SIZE = 50;
    
    /**
     * The current and original column prefixes let the same column name appear twice without
     * clashing.
     */
    public final static String CUR_COL_PREFIX = "col_";
    
    public final static String ORIG_COL_PREFIX = "orig_";
    
    public final static String URL_PARAM_HOLDER = "|*|";
    
    public final static String FRAME_WORKSPACE = "workspace"; 
    
    /**
     * The charset name is in the form Java's standard encoding APIs accept.
     */
    public final static String CHARSET_UTF8 = "UTF-8";
    
}
