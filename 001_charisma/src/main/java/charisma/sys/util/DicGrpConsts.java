package charisma.sys.util;

/**
 * the integer constants of dictionary group for dictionary item
 */
public interface DicGrpConsts
{
    /** user post dictionary group */
    public final static int USER_POST               = 2;
          
    /** report database operation maping type dictionary group */    
    public final static int REP_DBOP_MAP            = 28;
    
    /** report database data type group */
    public final static int REP_DT_TYPE             = 43;
    
    /** report group data type group  */  
    public final static int REP_GRPDT_TYPE          = 44;
    
    /** cross report field type group */  
    public final static int CRFIELD_TYPE            = 46;
    
    /** report header and footer type group */
    public final static int REP_HDFT_TYPE           = 73;
    
    /** js event group for report */
    public final static int REP_JSEVENT_TYPE        = 75;
    
    /** cross report group data type */
    public final static int CR_GRPDT_TYPE           = 76;
    
    /** report status */
    public final static int REP_STATUS              = 85;
}
