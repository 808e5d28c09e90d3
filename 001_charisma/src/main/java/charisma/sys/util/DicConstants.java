package charisma.sys.util;

/**
 * integer constants of dictionary selection list item
 */
public interface DicConstants
{
    /** the id of no N */
    public final static int YESNO_NO = 0;
    
    /** the id of yes Y */
    public final static int YESNO_YES = 1;
    
    /** the id of data manipulation database */
    public final static int DBCONN_TYPE_DM = 1;
    
    /** the id of data source database */
    public final static int DBCONN_TYPE_DS = 2;
    
    /** the id of serial sequence type */
    public final static int SEQTYPE_SERIAL = 1;
    
    /** the id of day sequence type */
    public final static int SEQTYPE_DAY = 2;
    
    /** the id of month sequence type */
    public final static int SEQTYPE_MONTH = 3;
    
    /** the id of year sequence type */
    public final static int SEQTYPE_YEAR = 4;
    
    /** the id of list report display type */
    public final static int REP_DISPTYPE_LIST = 1;
    
    /** the id of detail report display type */
    public final static int REP_DISPTYPE_DETAIL = 2;
    
    /** the id of grouping list report display type */
    public final static int REP_DISPTYPE_GRPLIST = 3;
    
    /** the id of grouping detail report display type */
    public final static int REP_DISPTYPE_GRPDETAIL = 4;
    
    /** the id of chart report display type */
    public final static int REP_DISPTYPE_CHART = 5;
    
    /** the id of cross report display type */
    public final static int REP_DISPTYPE_CROSS = 6;
    
    /** the id of detail and summary report display type */    
    public final static int REP_DISPTYPE_DETAILSUM = 7;
    
    /** the id of container report display type */    
    public final static int REP_DISPTYPE_CONTAINER = 8;
    
    /** the id of tree report display type */    
    public final static int REP_DISPTYPE_TREE = 9;
    
    /** the id of summary report display type */    
    public final static int REP_DISPTYPE_SUMMARY = 10;
     
    /** the id of super administrator user grade */
    public final static int USER_GRADE_SUPERADMIN = 0;
    
    /** the id of system administrator user grade */
    public final static int USER_GRADE_ADMIN = 1;
    
    /** the id of regional administrator user grade */
    public final static int USER_GRADE_RGADMIN = 2;
    
    /** the id of department administrator user grade */
    public final static int USER_GRADE_DEPTADMIN = 3;
    
    /** the id of normal user grade */
    public final static int USER_GRADE_NORMAL = 4;
    
    /** the id of no-dictionary type */
    public final static int DICKIND_NODIC = 0;
    
    /** the id of nmber dictionary type */
    public final static int DICKIND_NUMDIC = 1;
    
    /** the id of string dictionary type */
    public final static int DICKIND_STRDIC = 2;
    
    /** the id of dynamic dicitonary type */
    public final static int DICKIND_DYNADIC = 3;
    
    /** the id of reference dictionary type */
    public final static int DICKIND_REFDIC = 4;
    
    /** the id of select sql type */
    public final static int SQLTYPE_SELECT = 1;
    
    /** the id of insert sql type */
    public final static int SQLTYPE_INSERT = 2;
    
    /** the id of update sql type */
    public final static int SQLTYPE_UPDATE = 3;
    
    /** the id of delete sql type */
    public final static int SQLTYPE_DELETE = 4;
    
    /** the java type of integer */
    public final static int JTYPE_INTEGER = 1;
    
    /** the java type of long */
    public final static int JTYPE_LONG = 2;
    
    /** the java type of varchar */
    public final static int JTYPE_STRING = 3;
    
    /** the java type of timestamp */
    public final static int JTYPE_DATETIME = 4;
    
    /** the java type of date */
    public final static int JTYPE_DATE = 8;
    
    /** the java type of decimal */
    public final static int JTYPE_DECIMAL = 5;
    
    /** the java type of blob */
    public final static int JTYPE_BLOB = 6;
    
    /** the java type of clob */
    public final static int JTYPE_CLOB = 7;
    
    /** the id of string dictionary */
    public final static int STRNUM_STR = 1;
    
    /** the id of numerical dictionary */
    public final static int STRNUM_NUM = 2;
    
    /** the value item of dictionary id list */
    public final static int VALDICCOL_DICID = 1;
    
    /** the value item of dictionary description list */
    public final static int VALDICCOL_DICDESC = 2;
    
    /** the id of normal report column type */
    public final static int REPCOLTYPE_NORMAL = 1;
    
    /** the id of data-link type report column */
    public final static int REPCOLTYPE_DATALINK = 2;
    
    /** the id of operation-linked type report column */
    public final static int REPCOLTYPE_OPERLINK = 3;
    
    /** the id of editable report column */
    public final static int REPCOLTYPE_EDIT = 4;
    
    /** the id of delete report column */
    public final static int REPCOLTYPE_DELETE = 5;
    
    /** the id of batch delete report column */
    public final static int REPCOLTYPE_BATCHDEL = 6;
    
    /** the id of editable single-select check-box report column */
    public final static int REPCOLTYPE_CHECKBOX = 7;
    
    /** the id of editable single-select radio report column */
    public final static int REPCOLTYPE_RADIO = 8;
    
    /** the id of editable multi-select check-box report column */
    public final static int REPCOLTYPE_CHECKBOXTEXT = 9;
    
    /** the id of editable multi-select radio text box report column */    
    public final static int REPCOLTYPE_RADIOTEXT = 10;
    
    /** the id of separator */    
    public final static int REPCOLTYPE_SEPARATOR = 11;
    
    /** the id of sql report data source */
    public final static int REPDATASRC_SQL = 1;
    
    /** the id of stored procedure report data source */
    public final static int REPDATASRC_SP = 2;
    
    /** the id of normal database operation */
    public final static int DBOP_TYPE_TABLE = 1;
    
    /** the id of data bean database operation */
    public final static int DBOP_TYPE_TBLBEAN = 2;
    
    /** the id of batch database operation */
    public final static int DBOP_TYPE_BATCH_TABLE = 3;
    
    /** the id of batch data bean database operation */
    public final static int DBOP_TYPE_BATCH_TBLBEAN = 4;
    
    /** system tag */
    public final static int TAGTYPE_SYS         = 1;
    
    /** hidden tag */
    public final static int TAGTYPE_HIDE        = 4;
    
    /** password tag */
    public final static int TAGTYPE_PASSWORD    = 5;
    
    /** file upload tag */
    public final static int TAGTYPE_FILE        = 6;
    
    /** text field tag */
    public final static int TAGTYPE_TEXT        = 7;
    
    /** text area tag */
    public final static int TAGTYPE_TEXTAREA    = 8;
    
    /** date tag */
    public final static int TAGTYPE_DATE        = 9;
    
    /** dictionary popup tag */
    public final static int TAGTYPE_POPDIC           = 11;
    
    /** not-editable dictionary popup tag */
    public final static int TAGTYPE_NOEDIT_POPDIC    = 12;
    
    /** dictionary table popup tag */
    public final static int TAGTYPE_TAPOPDIC         = 13;
        
    /** not-editable dictionary table popup tag */
    public final static int TAGTYPE_NOEDIT_TAPOPDIC  = 14;
    
    /** hyper link tag */
    public final static int TAGTYPE_LINK             = 15;
    
    /** normal java class */
    public final static int CLASSTYPE_NORMAL = 1;
    
    /** ejb component java class */
    public final static int CLASSTYPE_EJB = 2;
    
    /** user defined */
    public final static int REPFUNCTYPE_USRDEFINE     = 1;
    
    /** insertion*/
    public final static int REPFUNCTYPE_INSERT        = 2;
    
    /** batch insertion*/
    public final static int REPFUNCTYPE_BATCHINS      = 3;
    
    /** batch delete */
    public final static int REPFUNCTYPE_BATCHDEL      = 4;
    
    /** batch update */
    public final static int REPFUNCTYPE_BATCHUPD      = 5;
    
    /** reset*/
    public final static int REPFUNCTYPE_RESET         = 6;
    
    /** search and edit */
    public final static int REPFUNCTYPE_SREDIT        = 7;
    
    /** back */    
    public final static int REPFUNCTYPE_BACK          = 11;
    
    /** refresh */    
    public final static int REPFUNCTYPE_REFRESH       = 12;
    
    /** preview */    
    public final static int REPFUNCTYPE_PREVIEW       = 13;
    
    /** print */    
    public final static int REPFUNCTYPE_PRINT         = 14;
    
    /** report configuration */    
    public final static int REPFUNCTYPE_REPSET        = 15;
    
    /** list and detail report display */
    public final static int REPFUNCTYPE_LISTDETAIL    = 16;
    
    /** link display type */    
    public final static int REPFUNCDISPTYPE_LINK      = 1;
    
    /** checkbox display type */    
    public final static int REPFUNCDISPTYPE_CHECKBOX  = 2;
    
    
    /** dropdown display type */
    public final static int REPFUNCDISPTYPE_DROPDOWN  = 3;
       
    /** the id of batch update dbop data set mapping */
    public final static int DBOPRES_MAPTYPE_BATCHUPD  = 1;
    
    /** the id of insert dbop data set mapping */
    public final static int DBOPRES_MAPTYPE_INS       = 2;
    
    /** the id of batch delete dbop data set mapping */
    public final static int DBOPRES_MAPTYPE_BATCHDEL  = 3;
    
    /**
     * These ids are compared with stored values and are inlined at compile time. Renumbering one
     * changes the meaning of existing data. User status runs from 1 to 3.
     */
    public final static int USER_STATUS_INJOB   = 1;
    
    public final static int USER_STATUS_CHANGE  = 2;
    
    public final static int USER_STATUS_LEAVE   = 3;
    
    /**
     * OTHER is 0 and the remaining types run from 1 to 11 with no gaps, so the next free number is
     * 12.
     */
    public final static int PERMISSION_TYPE_OTHER      = 0;
    
    public final static int PERMISSION_TYPE_REPORT     = 1;
    
    public final static int PERMISSION_TYPE_INSERT     = 2;
    
    public final static int PERMISSION_TYPE_UPDATE     = 3;
    
    public final static int PERMISSION_TYPE_DELETE     = 4;
    
    public final static int PERMISSION_TYPE_MVCACT     = 5;
    
    public final static int PERMISSION_TYPE_UPLOAD     = 6;
    
    public final static int PERMISSION_TYPE_DOWNLOAD   = 7;
    
    public final static int PERMISSION_TYPE_MDBOP      = 8;
    
    public final static int PERMISSION_TYPE_USERFORM   = 9;
    
    public final static int PERMISSION_TYPE_TABUI      = 10;
    
    /** search report result set update */
    public final static int PERMISSION_TYPE_SRRSTUPD   = 11;
    
    
    /**
     * Id 2 is not assigned in this group; drop is 1 and the popups run from 3 to 6.
     */
    public final static int DICTYPE_DROP          = 1;
    
    public final static int DICTYPE_POPDIC        = 3;
    
    public final static int DICTYPE_NOEDIT_POPDIC    = 4;
    
    public final static int DICTYPE_TAPOPDIC        = 5;
    
    public final static int DICTYPE_NOEDIT_TAPOPDIC  = 6;
    
    
    /**
     * These are separate from REP_APPLYTYPE_* further down, which reuse the same numbers 1 and 2
     * for another set.
     */
    public final static int REPAPPLYTYPE_NORMAL = 1;
    
    public final static int REPAPPLYTYPE_DIC    = 2;
    
    /**
     * Only the default value, 1, is defined for REPLMODEL.
     */
    public final static int REPLMODEL_DEFAULT   = 1;
    
    /**
     * 1 defers to a default orientation, and only 2 and 3 name a fixed one. PORTRAIL is spelled as
     * it stands.
     */
    public final static int REP_PRTORIENTT_DEFAULT    = 1;
    
    public final static int REP_PRTORIENTT_PORTRAIL   = 2;
    
    public final static int REP_PRTORIENTT_LANDSCAPE  = 3;
    
    /**
     * Function kinds 1 to 3: report, web and system.
     */
    public final static int USERFUNC_REPFUNC  = 1;
    
    public final static int USERFUNC_WEBFUNC  = 2;
    
    public final static int USERFUNC_SYSFUNC  = 3;
    
    public final static int REPCNDTYPE_SELF   = 1;
    
    public final static int REPCNDTYPE_OUT    = 2;
    
    /**
     * Positions run clockwise from the left: left 1, top 2, right 3, bottom 4.
     */
    public final static int REPCHART_DATAPOS_LEFT   = 1;
    
    public final static int REPCHART_DATAPOS_TOP    = 2;
    
    public final static int REPCHART_DATAPOS_RIGHT  = 3;
    
    public final static int REPCHART_DATAPOS_BOTTOM = 4;
        
    /**
     * Ordered from year (1) down to millisecond (9), each finer than the one before. Inserting a
     * period in the middle shifts every later id.
     */
    public final static int REPCHART_TIMEPERIOD_YEAR  = 1;
    
    public final static int REPCHART_TIMEPERIOD_QUARTER  = 2;
    
    public final static int REPCHART_TIMEPERIOD_MONTH  = 3;
    
    public final static int REPCHART_TIMEPERIOD_WEEK  = 4;
    
    public final static int REPCHART_TIMEPERIOD_DAY  = 5;
    
    public final static int REPCHART_TIMEPERIOD_HOUR  = 6;
    
    public final static int REPCHART_TIMEPERIOD_MINUTE  = 7;
    
    public final static int REPCHART_TIMEPERIOD_SECOND  = 8;
    
    public final static int REPCHART_TIMEPERIOD_MILLISECOND  = 9;
    
    /**
     * Ids 1 to 4 carry an L prefix and 5 to 11 a D prefix; 12 stands apart as the container width
     * id.
     */
    public final static int REPDT_TYPE_LHD        = 1;
    
    public final static int REPDT_TYPE_LGRIDHD    = 2;
    
    public final static int REPDT_TYPE_LGRIDFT    = 3;
    
    public final static int REPDT_TYPE_LFT        = 4;
    
    public final static int REPDT_TYPE_DHD        = 5;
    
    public final static int REPDT_TYPE_DUNITHD    = 6;
    
    public final static int REPDT_TYPE_DGRIDHD    = 7;
    
    public final static int REPDT_TYPE_DBODY      = 8;
    
    public final static int REPDT_TYPE_DGRIDFT    = 9;
    
    public final static int REPDT_TYPE_DUNITFT    = 10;
    
    public final static int REPDT_TYPE_DFT        = 11;
    
    /** container width id */
    public final static int REPDT_TYPE_CONTAINER   = 12;
    
    
    /**
     * The first five names and numbers match REPDT_TYPE, but DFT is 6 here and 11 there, so the
     * two sets are not interchangeable.
     */
    public final static int REPGRPDT_TYPE_LHD     = 1;
    
    public final static int REPGRPDT_TYPE_LGRIDHD = 2;
    
    public final static int REPGRPDT_TYPE_LGRIDFT = 3;
    
    public final static int REPGRPDT_TYPE_LFT     = 4;
    
    public final static int REPGRPDT_TYPE_DHD     = 5;
    
    public final static int REPGRPDT_TYPE_DFT     = 6;
    
    /**
     * Only CSS (1) and JS (2) are defined.
     */
    public final static int URLTYPE_CSS   = 1;
    
    public final static int URLTYPE_JS    = 2;
    
    /**
     * Field roles 1 to 5; the two sum roles are 4 and 5.
     */
    public final static int CRFIELD_TYPE_ROW      = 1;
    
    public final static int CRFIELD_TYPE_COL      = 2;
    
    public final static int CRFIELD_TYPE_VAL      = 3;
    
    public final static int CRFIELD_TYPE_GRPSUM   = 4;
    
    public final static int CRFIELD_TYPE_SUM      = 5;
    
    /**
     * Position and type below both use 1 and 2, so an int alone does not say which set it belongs
     * to.
     */
    public final static int REP_SUM_POSITION_TOP     = 1;
    
    public final static int REP_SUM_POSITION_BOTTOM  = 2;
    
    public final static int REP_SUM_TYPE_PAGESUM     = 1;
    
    public final static int REP_SUM_TYPE_TOTALSUM  = 2;
    
    /**
     * AUTO is 1; the three fixed placements take 2 to 4.
     */
    public final static int REP_CHART_AXISPOS_AUTO  = 1;
    
    public final static int REP_CHART_AXISPOS_SAME  = 2;
    
    public final static int REP_CHART_AXISPOS_SAMESIDE  = 3;
    
    public final static int REP_CHART_AXISPOS_OTHERSIDE  = 4;
    
    /**
     * PER means each item and ALL means the whole set. Before/after alternate, giving 1 and 3 for
     * before, 2 and 4 for after.
     */
    public final static int DBOP_LINKOPPOS_PERBEFORE  = 1;
    
    public final static int DBOP_LINKOPPOS_PERAFTER   = 2;
    
    public final static int DBOP_LINKOPPOS_ALLBEFORE  = 3;
    
    public final static int DBOP_LINKOPPOS_ALLAFTER   = 4;
    
    /**
     * Same numbering as MVC_SCRIPT_TYPE and as REPDATASRC for SQL and SP: SQL 1, SP 2, JAVA 3.
     */
    public final static int DBOP_LINKOP_SCRIPTTYPE_SQL  = 1;
    
    public final static int DBOP_LINKOP_SCRIPTTYPE_SP   = 2;
    
    public final static int DBOP_LINKOP_SCRIPTTYPE_JAVA = 3;
    
    
    /**
     * Batch body is 4, after the footer at 3.
     */
    public final static int DBOP_DTTYPE_HEADER      = 1;
    
    public final static int DBOP_DTTYPE_BODY        = 2;
    
    public final static int DBOP_DTTYPE_FOOTER      = 3;
    
    public final static int DBOP_DTTYPE_BATCHBODY   = 4;
    
    /**
     * Same numbers as FORM_JSEVENT: load 1, submit 2, new row 3.
     */
    public final static int DBOP_JSEVENT_ONLOAD      = 1;
    
    public final static int DBOP_JSEVENT_ONSUBMIT    = 2;
    
    public final static int DBOP_JSEVENT_NEWROW      = 3;

    /**
     * Only insert (1) and update (2) are defined.
     */
    public final static int MDBOP_SUBTYPE_INSERT    = 1;
    
    public final static int MDBOP_SUBTYPE_UPDATE    = 2;
    
    /**
     * Source of the sub-report mapping: its own set mapping (1) or the super report (2).
     */
    public final static int SUBREP_CMSOURCE_SETMAP    = 1;
    
    public final static int SUBREP_CMSOURCE_MAPSUPERREP    = 2;
    
    /**
     * Two column-expression positions come before the single save position.
     */
    public final static int DBOP_EXPOPPOS_COLEXP_PERBEFORE   = 1;
    
    public final static int DBOP_EXPOPPOS_COLEXP_ALLBEFORE   = 2;
    
    public final static int DBOP_EXPOPPOS_SAVE_ALLBEFORE     = 3;
    
    /**
     * Ordered by when the step runs relative to the model: first, before, after.
     */
    public final static int MVC_EXPOPPOS_FIRST        = 1;
    
    public final static int MVC_EXPOPPOS_PREMODEL     = 2;
    
    public final static int MVC_EXPOPPOS_POSTMODEL    = 3;
    
    public final static int MVC_SCRIPT_TYPE_SQL       = 1;
    
    public final static int MVC_SCRIPT_TYPE_SP        = 2;
    
    public final static int MVC_SCRIPT_TYPE_JAVA      = 3;
    
    /**
     * Zero marks the unset value for RG_LEVEL, DEPT_LEVEL and USER_TYPE.
     */
    public final static int RG_LEVEL_UNSET    = 0;
    
    public final static int DEPT_LEVEL_UNSET  = 0;
    
    public final static int USER_TYPE_UNSET   = 0;
    
    public final static int FORM_DTTYPE_HEADER      = 1;
    
    public final static int FORM_DTTYPE_BODY        = 2;
    
    public final static int FORM_DTTYPE_FOOTER      = 3;
    
    public final static int FORM_DTTYPE_BATCHBODY   = 4;
    
    /**
     * Same numbering as DBOP_FUNCTYPE: user-defined 1, submit 2, reset 3, back 4.
     */
    public final static int FORM_FUNCTYPE_USERDEFINE      = 1;
    
    public final static int FORM_FUNCTYPE_SUBMIT          = 2;
    
    public final static int FORM_FUNCTYPE_RESET           = 3;
    
    public final static int FORM_FUNCTYPE_BACK            = 4;
    
    public final static int FORM_JSEVENT_ONLOAD           = 1;
    
    public final static int FORM_JSEVENT_ONSUBMIT         = 2;
    
    public final static int FORM_JSEVENT_ONNEWROW         = 3;
    
    public final static int FORM_TYPE_NORMAL              = 1;
     
    public final static int FORM_TYPE_UPLOAD              = 2;
    
    /**
     * These are ids, not the HTTP method strings: POST is 1 and GET is 2.
     */
    public final static int FORM_METHOD_POST              = 1;
     
    public final static int FORM_METHOD_GET               = 2;
    
    /**
     * What a dropdown shows: id with description (1), id only (2), description only (3).
     */
    public final static int DDDESCTYPE_IDDESC            = 1;
    
    public final static int DDDESCTYPE_ID                = 2;
    
    public final static int DDDESCTYPE_DESC              = 3;
    
    public final static int FUNCMENU_POS_TOPMENU         = 1;
    
    public final static int FUNCMENU_POS_TOOLBAR         = 2;
    
    public final static int FUNCMENU_POS_MAIN            = 1;
    
    public final static int DBOP_FUNCTYPE_USERDEFINE      = 1;
    
    public final static int DBOP_FUNCTYPE_SUBMIT          = 2;
    
    public final static int DBOP_FUNCTYPE_RESET           = 3;
    
    public final static int DBOP_FUNCTYPE_BACK            = 4;
    
    /**
     * Frame layout and scrolling ids both start at 1.
     */
    public final static int FRAME_DISPTYPE_HORIZONTAL    = 1;
    
    public final static int FRAME_DISPTYPE_VERTICAL      = 2;
    
    public final static int FRAME_SCROLLTYPE_AUTO        = 1;
    
    public final static int FRAME_SCROLLTYPE_YES         = 2;
    
    public final static int FRAME_SCROLLTYPE_NO          = 3;
    
    /**
     * Horizontal sum column placement: left 1, right 2.
     */
    public final static int CR_HSUM_POS_LEFT         = 1;
    
    public final static int CR_HSUM_POS_RIGHT        = 2;
    
    /**
     * Sub-header (2) sits between header (1) and footer (3).
     */
    public final static int REP_HDFTTYPE_HD           = 1;
    
    public final static int REP_HDFTTYPE_SUBHD        = 2;
    
    public final static int REP_HDFTTYPE_FT           = 3;
    
    /**
     * Alignment runs left to right: 1, 2, 3.
     */
    public final static int ALIGN_TYPE_LEFT          = 1;
    
    public final static int ALIGN_TYPE_CENTER        = 2;
    
    public final static int ALIGN_TYPE_RIGHT         = 3;
    
    /**
     * Report page events 1 to 4; unload is last at 4.
     */
    public final static int REP_JSEVENT_ONLOAD         = 1;
    
    public final static int REP_JSEVENT_ONQUERY        = 2;
    
    public final static int REP_JSEVENT_ONDBLCLICKROW  = 3;
    
    public final static int REP_JSEVENT_ONUNLOAD       = 4;
    
    public final static int CRGRPDT_TYPE_HD            = 1;
    
    public final static int CRGRPDT_TYPE_FT            = 2;
    
    /**
     * Expression applied per row (1) or once over all rows (2).
     */
    public final static int REPEXP_TYPE_PERROW         = 1;
    
    public final static int REPEXP_TYPE_ALL            = 2;
    
    /**
     * TAB_FUNCPOS below inserts TOPMENU at 1, so its TOP is 2 where TABPOS_TOP is 1. Do not map
     * one set onto the other by number.
     */
    public final static int TABPOS_TOP    = 1;
    
    public final static int TABPOS_BOTTOM = 2;
    
    public final static int TABPOS_LEFT   = 3;
    
    public final static int TABPOS_RIGHT  = 4;
    
    public final static int TAB_FUNCPOS_TOPMENU    = 1;
    
    public final static int TAB_FUNCPOS_TOP        = 2;
    
    public final static int TAB_FUNCPOS_BOTTOM     = 3;
    
    public final static int TAB_FUNCPOS_LEFT       = 4;
    
    public final static int TAB_FUNCPOS_RIGHT      = 5;
    
    /**
     * Only user-defined (1) and back (2) are defined for tab functions.
     */
    public final static int TAB_FUNCTYPE_USERDEFINE     = 1;
    
    public final static int TAB_FUNCTYPE_BACK           = 2;
    
    /**
     * Tree expansion modes 1 to 4; NONE is 1, not 0.
     */
    public final static int REP_TREENODE_EXPANDTYPE_NONE           = 1;
    
    public final static int REP_TREENODE_EXPANDTYPE_LAYERED        = 2;
    
    public final static int REP_TREENODE_EXPANDTYPE_SUPER          = 3;
    
    public final static int REP_TREENODE_EXPANDTYPE_SUBSECTION     = 4;
    
    /**
     * The tree root comes from the root expression (1) or from the first data row (2).
     */
    public final static int REP_TREEROOTSRC_ROOTEXP        = 1;
    
    public final static int REP_TREEROOTSRC_DATAFIRST      = 2;
    
    public final static int REP_TREEEXTPOS_TOP      = 1;
    
    public final static int REP_TREEEXTPOS_BOTTOM   = 2;
    
    /** report applied draft status */
    public final static int REP_STATUS_DRAFT          = 1;
    
    /** report applied deploy status */
    public final static int REP_STATUS_APPLYDEPLOY    = 2;
    
    /** report deployed status */
    public final static int REP_STATUS_DEPLOY         = 3;
    
    /** report applied update status  */
    public final static int REP_STATUS_APPLYUPD       = 4;      
    
    /** report applied deploy type */
    public final static int REP_APPLYTYPE_DEPLOY      = 1;
    
    /** report applied update type */
    public final static int REP_APPLYTYPE_UPDATE      = 2;
    
    /** report agree apply results */
    public final static int REP_APPLYRST_AGREE        =  1;
    
    /** report rollback apply results */
    public final static int REP_APPLYRST_ROLLBACK     =  2; 
    
    /**
     * A cache entry comes from autosave (1) or a schedule (2).
     */
    public final static int REP_CACHESOURCE_AUTOSAVE        = 1;
    
    public final static int REP_CACHESOURCE_SCHEDULE        = 2;
    
    /** report search column type for serial number */
    public final static int SR_COLTYPE_NO        = 1;
    
    /** search report column type for item */   
    public final static int SR_COLTYPE_ITEM      = 2;
    
    /**
     * Column types 1 to 4 for search reports: number, item, description, data.
     */
    public final static int SR_COLTYPE_DESC      = 3;
    
    public final static int SR_COLTYPE_DATA      = 4;
    
    /**
     * SYS is 0. From BASE onward the names follow id n for 10 to the power n-1, e.g. THOUSAND is 4
     * for 10^3 and HUNDREDMILLON is 9 for 10^8.
     */
    public final static int DATA_DISPUNIT_SYS    = 0;
    
    public final static int DATA_DISPUNIT_BASE   = 1;
    
    public final static int DATA_DISPUNIT_TEN    = 2;
    
    public final static int DATA_DISPUNIT_HUNDRED      = 3;
    
    public final static int DATA_DISPUNIT_THOUSAND     = 4;
    
    public final static int DATA_DISPUNIT_TENTHOUSAND  = 5;
    
    public final static int DATA_DISPUNIT_HUNDREDTHOUSAND = 6;
    
    public final static int DATA_DISPUNIT_MILLION      = 7;
    
    public final static int DATA_DISPUNIT_TENMILLON    = 8;
    
    public final static int DATA_DISPUNIT_HUNDREDMILLON = 9;
    
    /**
     * Ids 1 to 8 grow with period length from day to year. DATEPERIOD (9) lies outside that order.
     */
    public final static int REP_PERIODTYPE_DAY     = 1;
    
    public final static int REP_PERIODTYPE_WEEK    = 2;
    
    public final static int REP_PERIODTYPE_TENDAY  = 3;
    
    public final static int REP_PERIODTYPE_HALFMONTH   = 4;
    
    public final static int REP_PERIODTYPE_MONTH       = 5;
    
    public final static int REP_PERIODTYPE_QUARTER     = 6;
    
    public final static int REP_PERIODTYPE_HARLYEAR    = 7;
    
    public final static int REP_PERIODTYPE_YEAR        = 8;
    
    public final static int REP_PERIODTYPE_DATEPERIOD  = 9;
    
    /**
     * A check is applied per row (1) or only once (2).
     */
    public final static int REP_CHECKRATE_PERROW    = 1;
    
    public final static int REP_CHECKRATE_ONLYONE   = 2;
    
    /**
     * ONCE is 1 and USERDEFINE is 9. The fixed periods in between run from yearly (2) down to
     * secondly (8).
     */
    public final static int SCHEDULE_PERIOD_ONCE    = 1;
    
    public final static int SCHEDULE_PERIOD_YEARLY  = 2;
    
    public final static int SCHEDULE_PERIOD_MONTYLY = 3;
    
    public final static int SCHEDULE_PERIOD_WEEKLY  = 4;
    
    public final static int SCHEDULE_PERIOD_DAYLY   = 5;
    
    public final static int SCHEDULE_PERIOD_HOURLY  = 6;
    
    public final static int SCHEDULE_PERIOD_MINUTELY   = 7;
    
    public final static int SCHEDULE_PERIOD_SECONDLY   = 8;
    
    public final static int SCHEDULE_PERIOD_USERDEFINE = 9;
    
    /**
     * Execution result: success 1, fail 2.
     */
    public final static int SCHEDULE_EXECRST_SUCCESS   = 1;
    
    public final static int SCHEDULE_EXECRST_FAIL      = 2;
     
    /** report administration */
    public final static int SUBSYS_OPTYPE_REPADMIN    = 1;
     
    /** link target value: self */
    public final static String LINK_TARGET_SELF      = "_self";
     
    /** link target value: blank */
    public final static String LINK_TARGET_BLANK      = "_blank";
    
    /** link target value: top */
    public final static String LINK_TARGET_TOP        = "_top";
    
    /** link target value: parent */
    public final static String LINK_TARGET_PARENT     = "_parent";
}
