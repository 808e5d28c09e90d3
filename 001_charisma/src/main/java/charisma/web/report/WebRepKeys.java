/*
 * Names of the request parameters the report actions look up through RequestUtil.getParamValue.
 * subSys and repID identify a report, toPageNo and userPerRows carry paging, exportType picks the
 * export kind, and subRstFilterCnd marks a tree sub-report query. Because each value is the
 * literal parameter name, changing one changes what callers must send in the request.
 */
package charisma.web.report;

public interface WebRepKeys {
	/**
	 * RepChartAction requires both this and repID; if either is absent the chart request yields an
	 * error image instead of a chart.
	 */
	public static final String REP_SUBSYS_KEY = "subSys";
	public static final String REP_REPID_KEY = "repID";
	public static final String REP_TITLE_KEY = "repTitle";
	public static final String REP_ISCHGCOLOR_KEY = "isChgColor";
	public static final String REP_IS_SEL_CNDID_KEY = "isSelCndID";
	public static final String REP_SEL_CNDID = "selCndID";
	public static final String REP_SEL_CNDIDS = "selCndIDs";
	public static final String REP_MAP_CNDIDS = "mapCndIDs";
	public static final String REP_HIDE_CNDIDS = "hideCndIDs";
	public static final String REP_MUSTSEL_CNDIDS = "mustSelCndIDs";
	public static final String REP_READONLY_CNDIDS = "readOnlyCndIDs";
	/**
	 * RepExportAction parses this as an integer and calls setExportType only when the parameter is
	 * present.
	 */
	public static final String REP_EXPORT_TYPE_KEY = "exportType";
	public static final String REP_EXPORT_TPLID_KEY = "exportTplID";
	public static final String REP_EXPORT_ISALL_KEY = "isExportAll";
	public static final String REP_DISPTYPE_KEY = "dispType";
	public static final String REP_CHARTNO_KEY = "chartNo";
	public static final String REP_TREENO_KEY = "treeNo";
	public static final String REP_LISTFMT_KEY = "repListFmt";
	/**
	 * RepChartAction takes its page size from userPerRows and does not read this key.
	 */
	public static final String REP_PERROWS_KEY = "perRows";
	/**
	 * RepRstAction treats preview as on only when this value's string form is exactly 1.
	 */
	public static final String REP_ISPREVIEW_KEY = "isPreview";
	//用于和perRows，一起判断是用户传递过来的值
	public static final String REP_USER_PERROWS_KEY = "userPerRows";
	public static final String REP_TOPAGENO_KEY = "toPageNo";
	public static final String REP_MIN_DISPROWS_KEY = "minDispRows";
	public static final String REP_ISSHOWCND_KEY = "isShowCnd";
	public static final String REP_ISQUERY_KEY = "isQuery";
	public static final String REP_ISFIRST_KEY = "isFirst";
	public static final String REP_ISREALTIME_KEY = "isRealTime";
	//下级报表内嵌报表的用户自定义编号
	public static final String REP_SUBREP_RESID_KEY = "srResID";
	//针对树形报表的一个下级子结果
	public static final String REP_SUBRST_FILTERCND_KEY = "subRstFilterCnd";
	public static final String JSSORT_TYPE_KEY = "sorttype";
	public static final String REP_CND_NULLUABLE_ATTR = "cndnullable";
	public static final String REP_ISAUTOHIDECND_KEY = "isAutoHideCnd";
	//树形报表上级树是否显示根结点
	public static final String REP_SUBTREE_SHOWROOT_KEY = "up_showRoot";
	public static final String REPTAG_VALIDATE_KEY = "repTagValidateKey";
	public static final String CRTAG_VALIDATE_KEY = "crTagValidateKey";
	public static final String CRCOLTAG_VALIDATE_KEY = "crColTagValidateKey";
	public static final String REPEXT_VALIDATE_KEY = "repExpValidateKey";
	public static final String CRFIELDLB_VALIDATE_KEY = "crFieldLbValidateKey";
	public static final String SRCELLVAL_VALIDATE_KEY = "srCellValValidateKey";
	//税率录入
	public static final String SR_ISEDIT_KEY = "isSrEdit";
	public static final String REP_MSG_KEY = "reportShowMessage";
	public static final String REP_CHECKID_KEY = "checkID";
}
