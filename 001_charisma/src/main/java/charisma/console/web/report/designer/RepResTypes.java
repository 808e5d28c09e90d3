/*
 * Integer type codes for report resource kinds, kept as interface constants so designer code can
 * tag each resource with a distinct value.
 */
package charisma.console.web.report.designer;

public interface RepResTypes {
	
	/* Report Resource类型常量定义 */
	int REP_ROOT = 0;
	int REP_FIELD = 1;
	int REP_CND = 2;
	int REP_FUNC = 3;
	int REP_UNITFUNC = 4;
	int REP_SUM = 5;
	int REP_SUM_FIELD = 6;
	int REP_DT = 7;
	int REP_DBOPMAP = 8;
	int REP_CHART = 9;
	int REP_CHART_AXIS = 10;
	int REP_TREE = 11;
	int REP_TREE_EXTNODE = 12;
	int REP_GRP = 13;
	int REP_GRP_SUM = 14;
	int REP_GRP_SUM_FIELD = 15;
	int REP_GRP_DT = 16;
	int REP_SUB = 17;
	int REP_JSCSS = 18;
	int REP_JSEVENT = 19;
	int REP_EXP = 20;
	int REP_CROSS = 21;
	
	/**
	 * Codes continue the same sequence without gaps: the cross-report (CR_) codes start at 22,
	 * right after REP_CROSS at 21.
	 */
	int CR_FIELD = 22;
	int CR_COLSUM_HD = 23;
	int CR_SUM = 24;
	int CR_SUM_FIELD = 25;
	int CR_GRP = 26;
	int CR_GRP_SUM = 27;
	int CR_GRP_SUM_FIELD = 28;
	int CR_GRP_DT = 29;
	int CR_COL_GRP = 30;
	
	int REP_HDFT = 31;	//页眉页脚
	
	int REP_GRIDHD = 32;
	int REP_GRIDHD_FIELD = 33;
	
	int REP_EXPORTTPL = 34;
	
	int REP_SUMMARY = 35;
	
    /**
     * The SR_ codes keep the single sequence. Every value from 0 to 44 is used exactly once, so a
     * new kind would take 45.
     */
    int SR_ROW = 36;
    int SR_COLUMN = 37;
    int SR_HDFT = 38;
    
    int SR_GRIDHD = 39;
    int SR_GRIDHDCOL = 40;
    
    int REP_CHECK = 41;
    int REP_CHECK_ITEM = 42;	//定制报表自定义规则
    
    int REP_CNDSVRCHECK = 43;
    int REP_SCHEDULE = 44;
    
}
