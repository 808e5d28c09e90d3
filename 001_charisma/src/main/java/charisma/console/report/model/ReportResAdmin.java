/*
 * Creates and repairs report definitions in the sysmng database. addNewRep fills defaults on the
 * report and derives its data columns and condition columns from the data source through
 * buildRepRes. It then inserts the report, an optional permission and the columns in one
 * transaction and notifies an optional listener. repairRep regenerates the columns and merges them
 * by name with the stored ones, keeping existing settings. The insert methods store rows whose
 * large text column is written by an update after the row insert.
 */
package charisma.console.report.model;

import charisma.ColInfoHolder;
import charisma.DBMetaReader;
import charisma.ExtColMetaData;
import charisma.ProcColInfoLoader;
import charisma.RepData;
import charisma.RepFieldBusi;
import charisma.ReportDefinitionLoader;
import charisma.SqlUtil;
import charisma.console.sysres.model.PermissionAdmin;
import charisma.integrate.console.listener.RepAdminListener;
import charisma.report.model.ReportResManager;
import charisma.report.tblbean.ST_REPCND;
import charisma.report.tblbean.ST_REPDT;
import charisma.report.tblbean.ST_REPEXPORTTPL;
import charisma.report.tblbean.ST_REPFIELD;
import charisma.report.tblbean.ST_REPGRPDT;
import charisma.report.tblbean.ST_REPORT;
import charisma.sys.bean.AppSession;
import charisma.sys.bean.BusiBase;
import charisma.sys.common.CryptHelper;
import charisma.sys.common.ReflectHelper;
import charisma.sys.db.DBMng;
import charisma.sys.db.SQLObj;
import charisma.sys.db.TableBean;
import charisma.sys.db.metadata.RsColMetaData;
import charisma.sys.db.metadata.SPColMetaData;
import charisma.sys.exception.CharismaException;
import charisma.sys.util.DicConstants;
import charisma.sys.util.DateUtil;
import charisma.sys.util.LogUtil;
import charisma.sys.util.ParamUtil;
import charisma.sys.util.SecurityProxy;
import charisma.sys.util.SeqUtil;
import charisma.sysmng.security.tblbean.ST_PERMISSION;
import charisma.sysmng.sysres.tblbean.ST_COLINFO;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 报表资源管理：新建报表(由数据源生成数据列及条件列)、修复报表的数据列及条件列，
 * 以及含大字段的报表数据表格、分组数据表格、导出模板的插入。
 * <p>
 * 数据源类型DATASRCTYPE为1时DATASRC是SQL语句，数据列取自select各列，条件列取自各占位符"?"；
 * 为2时DATASRC是存储过程调用，数据列取自其第一个结果集，条件列取自其参数。
 * 每个公共方法在自己的事务中执行(有上层事务tranEnv时加入其中)，出错时回滚，
 * 非CharismaException的异常以代码1包装。
 */
public class ReportResAdmin extends BusiBase {

	/**
	 * Used only as the key for CryptHelper.decryptRSA when getReportLimit reads the configured
	 * license text.
	 */
	private static final String PUBLIC_KEY = "30819F300D06092A864886F70D010101050003818D0030818902818100BE0C59D90E7A5A582626A209492452475130557AAE4400180BCB5B0E4138F8C8DED8185E51D17A5FF8B873084742CC245C6DC636432CBAA5401E5312EBA05A4AB79CB71C71A0E0221BB39DA9893026110447F9820B48C88B8A9862ABADB3E5462FADD45E3DD251658F48124C6AA091831404E52471A72A4D6CC989EA4959DECB0203010001";

	public ReportResAdmin() {
	}

	public ReportResAdmin(AppSession appSession) {
		super(appSession);
	}

	/**
	 * 取许可证限定的报表数，与报表查询时的校验相同：许可证无效时为10，"000"表示不限定(返回0)。
	 */
	private int getReportLimit() throws CharismaException {
		String softID = ParamUtil.getConfigParamValue("companyName");
		String license = ParamUtil.getConfigParamValue("license");
		String scrab = CryptHelper.decryptRSA(license, PUBLIC_KEY);

		boolean valid = true;
		if (scrab.startsWith(softID) && scrab.length() > softID.length() + 25) {
			long hardware = Long.valueOf(scrab.substring(scrab.length() - 25, scrab.length() - 12)).longValue();
			char licenseType = scrab.charAt(scrab.length() - 9);
			if (licenseType == '2' || licenseType == '1') {
				String header = scrab.substring(softID.length(), scrab.length() - 25);

				int pos = header.indexOf("*");
				if (pos != -1) {
					String dateStr = header.substring(pos + 1);
					long ddl = Long.valueOf(dateStr).longValue();
					if (new Date().getTime() < ddl) {
						valid = true;
					}
					if (valid && hardware > new Date().getTime()) {
						valid = false;
					}
					header = header.substring(0, pos);
				}
				try {
					if (valid) {
						if (!header.equals(InetAddress.getLocalHost().getHostAddress())) {
							InetAddress[] addresses = InetAddress.getAllByName(InetAddress.getLocalHost().getHostName());
							int limit = addresses.length;
							for (int i = 0; i < limit; i++) {
								if (addresses[i].getHostAddress().equals(header)) {
									valid = true;
									break;
								}
							}
						} else {
							valid = true;
						}
					}
				} catch (Exception e) {
					throw new CharismaException(1, "", e);
				}
			} else {
				long deadLine = Long.valueOf(scrab.substring(softID.length(), scrab.length() - 25)).longValue();
				if (new Date().getTime() < deadLine) {
					valid = true;
				}
				if (valid && hardware > new Date().getTime()) {
					valid = false;
				}
			}
		}

		if (!valid) {
			LogUtil.specialErr("0007", getAppSession());
			return 10;
		} else {
			int reportCnt = 0;
			String reportStr = scrab.substring(scrab.length() - 12, scrab.length() - 9);
			if (!reportStr.equals("000")) {
				reportCnt = Integer.valueOf(reportStr).intValue();
			}
			return reportCnt;
		}
	}

	/**
	 * 已定义的报表数是否已达到许可证限定的报表数。sysmng、console及demo子系统中的报表不计数，
	 * 因而在这些子系统中新建报表不受限定。
	 */
	private boolean isRepLimitReached(String subSys) throws CharismaException {
		if ("sysmng".equals(subSys) || "console".equals(subSys) || "demo".equals(subSys)) {
			return false;
		}
		int reportLimit = getReportLimit();
		// A limit of 0 or less means no limit, so no count query is run.
		if (reportLimit <= 0) {
			return false;
		}
		DBMng dbMng = new DBMng(getAppSession());
		try {
			// Connects through tranEnv when one is set but begins no transaction of its own, since
			// it only reads.
			dbMng.connect(tranEnv, "sysmng");
			SQLObj qtor = new SQLObj(new ST_REPORT());
			// The count leaves out the same three subsystems as the early return, so reports there
			// never use up the limit.
			qtor.addWhereProp("SUBSYS", "<>", "AND", "sysmng");
			qtor.addWhereProp("SUBSYS", "<>", "AND", "console");
			qtor.addWhereProp("SUBSYS", "<>", "AND", "demo");
			long repCount = dbMng.getRowCount(qtor);
			// For example, with a limit of 20 and 20 counted reports the limit is reached, and
			// addNewRep then returns 0.
			return repCount >= reportLimit;
		} finally {
			dbMng.disConnect();
		}
	}

	/**
	 * 截去表达式中的表前缀，如"A.USER_ID"为"USER_ID"
	 */
	private static String shortColName(String colExpr) {
		if (colExpr == null) {
			return null;
		}
		// Only expressions that SqlUtil.isColumnName accepts are cut after the last dot. Any other
		// expression is just trimmed.
		return SqlUtil.isColumnName(colExpr) ? colExpr.substring(colExpr.lastIndexOf(".") + 1).trim() : colExpr.trim();
	}

	private static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 按数据类型取缺省的输入框类型：日期时间型为日期框(9)，其它为文本框(7)
	 */
	private static Integer defaultTagType(int jType) {
		return new Integer((jType == 4 || jType == 8) ? 9 : 7);
	}

	/**
	 * Creates a field with the report's key, the given number and fixed defaults. The callers set
	 * COLNAME, JTYPE, TBLNAME, DISPNAME and the field ID afterwards.
	 */
	private ST_REPFIELD newRepField(ST_REPORT rep, int fieldNo) {
		ST_REPFIELD field = new ST_REPFIELD();
		field.SUBSYS = rep.SUBSYS;
		field.REPID = rep.REPID;
		field.FIELDNO = new Integer(fieldNo);
		field.DISPTYPE = new Integer(1);
		field.DICKIND = new Integer(0);
		field.ISEDIT = new Integer(0);
		field.ISTAGVALUE = new Integer(0);
		field.ISPRINT = new Integer(1);
		field.ISHIDE = new Integer(0);
		field.ISHDHMERGE = new Integer(0);
		field.ISHMERGE = new Integer(0);
		field.ISVMERGE = new Integer(0);
		return field;
	}

	/**
	 * CNDTYPE 1 marks a data-source condition. repairRep matches only conditions whose CNDTYPE is
	 * not 2, and keeps CNDTYPE 2 conditions as they are.
	 */
	private ST_REPCND newRepCnd(ST_REPORT rep, int cndNo) {
		ST_REPCND cnd = new ST_REPCND();
		cnd.SUBSYS = rep.SUBSYS;
		cnd.REPID = rep.REPID;
		cnd.CNDNO = new Integer(cndNo);
		cnd.CNDTYPE = new Integer(1);
		cnd.DICKIND = new Integer(0);
		cnd.ISMUSTSEL = new Integer(0);
		cnd.ISNULLABLE = new Integer(1);
		cnd.ISHIDE = new Integer(0);
		return cnd;
	}

	/**
	 * 用系统列信息中的代码、格式等设置数据列
	 */
	private void applyColInfo(ST_REPFIELD field, ST_COLINFO colInfo) {
		if (colInfo == null) {
			return;
		}
		// DICKIND replaces the default 0 only when it is set. The other dictionary and format
		// values are copied even when null, overwriting what the field held.
		if (colInfo.DICKIND != null) {
			field.DICKIND = colInfo.DICKIND;
		}
		field.DICSUBSYS = colInfo.DICSUBSYS;
		field.DICSUBKIND = colInfo.DICSUBKIND;
		field.DICGRPID = colInfo.DICGRPID;
		field.POPDICURL = colInfo.POPDICURL;
		field.DISPFORMAT = colInfo.DISPFORMAT;
		field.DISPLEN = colInfo.DISPLEN;
	}

	/**
	 * 用系统列信息中的代码、格式等设置条件列
	 */
	private void applyColInfo(ST_REPCND cnd, ST_COLINFO colInfo) {
		if (colInfo == null) {
			return;
		}
		if (colInfo.DICKIND != null) {
			cnd.DICKIND = colInfo.DICKIND;
		}
		cnd.DICSUBSYS = colInfo.DICSUBSYS;
		cnd.DICSUBKIND = colInfo.DICSUBKIND;
		cnd.DICGRPID = colInfo.DICGRPID;
		cnd.VALDICCOL = colInfo.VALDICCOL;
		cnd.POPDICURL = colInfo.POPDICURL;
		cnd.DISPFORMAT = colInfo.DISPFORMAT;
		cnd.DISPLEN = colInfo.DISPLEN;
		cnd.MAXVAL = colInfo.MAXVAL;
		cnd.MINVAL = colInfo.MINVAL;
		cnd.CHECKFUNC = colInfo.CHECKFUNC;
		cnd.TAGSTYLE = colInfo.TAGSTYLE;
		// TAGTYPE and ISNULLABLE keep the values from newRepCnd and defaultTagType when the column
		// info leaves them null.
		if (colInfo.TAGTYPE != null) {
			cnd.TAGTYPE = colInfo.TAGTYPE;
		}
		if (colInfo.ISNULLABLE != null) {
			cnd.ISNULLABLE = colInfo.ISNULLABLE;
		}
	}

	/**
	 * 由SQL数据源生成数据列(结果的第一项)及条件列(结果的第二项)
	 */
	private List[] buildSqlRes(ST_REPORT rep) throws CharismaException {
		// tbls and alias feed the RepFieldBusi lookups with the maps below. colTypes gives the
		// JTYPE of each result column. getSortKeys gives the condition names, one per placeholder.
		RepData repDef = new ReportDefinitionLoader(getAppSession()).load(rep);
		RepFieldBusi fieldBusi = new RepFieldBusi(getAppSession());

		List tbls = repDef.getIds();
		List alias = repDef.getKeys();
		Map[] colInfoMaps = repDef.getRowMaps();
		Map[] colMetaMaps = repDef.getColMaps();
		Map[] commentMaps = repDef.getDataMaps();
		boolean hasTbl = tbls.size() > 0;
		int[] colTypes = repDef.getIndexes();

		List colExps = repDef.getValues();
		List colLabels = repDef.getLabels();
		List colTblNames = null;
		// select列表与结果列个数不同时(如select *)，按结果集的列元数据生成数据列
		if (colExps.size() != colTypes.length) {
			// Template expressions are removed so the SQL can be run for metadata only. The reader
			// is closed even when opening or reading fails.
			String sql = SqlUtil.removeTemplateExps(rep.DATASRC);
			RsColMetaData[] rsCols;
			DBMetaReader metaReader = new DBMetaReader();
			try {
				metaReader.open(rep.SUBSYS);
				rsCols = metaReader.getResultColumns(sql);
			} finally {
				metaReader.close();
			}
			colExps = new ArrayList(rsCols.length);
			colLabels = new ArrayList(rsCols.length);
			colTblNames = new ArrayList(rsCols.length);
			for (int i = 0; i < rsCols.length; i++) {
				colExps.add(rsCols[i].getColumnName());
				String label = (rsCols[i] instanceof ExtColMetaData) ? ((ExtColMetaData) rsCols[i]).getAlias() : null;
				// A label is kept only when it differs from the column name, ignoring case.
				// Otherwise an empty string keeps colLabels aligned with colExps.
				colLabels.add(label != null && !label.equalsIgnoreCase(rsCols[i].getColumnName()) ? label : "");
				colTblNames.add(rsCols[i].getTableName());
			}
		}

		List fields = new ArrayList(colExps.size());
		for (int i = 0, n = colExps.size(); i < n; i++) {
			String colExp = ((String) colExps.get(i)).trim();
			String label = (String) colLabels.get(i);
			ST_REPFIELD field = newRepField(rep, i + 1);
			field.COLNAME = colExp;
			// Result columns beyond colTypes get type 3, which is also the default type of
			// conditions.
			field.JTYPE = new Integer(i < colTypes.length ? colTypes[i] : 3);

			ST_COLINFO colInfo = null;
			String comment = null;
			// With columns taken from result metadata, the table name comes from the result set
			// and no column info or comment is looked up.
			if (colTblNames != null) {
				field.TBLNAME = (String) colTblNames.get(i);
			} else if (hasTbl && SqlUtil.isColumnName(colExp)) {
				field.TBLNAME = fieldBusi.getTableName(tbls, alias, colExp, colMetaMaps);
				colInfo = fieldBusi.findColInfo(tbls, alias, colExp, colInfoMaps, colMetaMaps);
				comment = fieldBusi.getColComment(tbls, alias, colExp, commentMaps, colMetaMaps);
			}
			applyColInfo(field, colInfo);

			// DISPNAME falls back from COLDESC to the column comment, then the select label, then
			// the column name without its table prefix. For example, "A.USER_ID" with no info,
			// comment or label shows as "USER_ID".
			if (colInfo != null && !isBlank(colInfo.COLDESC)) {
				field.DISPNAME = colInfo.COLDESC;
			} else if (!isBlank(comment)) {
				field.DISPNAME = comment;
			} else if (!isBlank(label)) {
				field.DISPNAME = label.trim();
			} else {
				field.DISPNAME = shortColName(colExp);
			}
			fields.add(field);
		}
		// IDs are filled once all fields exist, with the labels in the same order as the fields.
		fieldBusi.fillFieldIds(fields, colLabels);

		// There is one condition per name, numbered from 1 in the order returned.
		List paramNames = repDef.getSortKeys();
		List cnds = new ArrayList(paramNames.size());
		for (int i = 0, n = paramNames.size(); i < n; i++) {
			String cndName = (String) paramNames.get(i);
			ST_REPCND cnd = newRepCnd(rep, i + 1);
			cnd.CNDNAME = cndName;

			int jType = 3;
			ST_COLINFO colInfo = null;
			String comment = null;
			// A blank or non-column name keeps type 3 and gets no column info. A blank one is
			// shown as "条件" plus its number, e.g. "条件2" for the second.
			if (hasTbl && !isBlank(cndName) && SqlUtil.isColumnName(cndName)) {
				jType = fieldBusi.getColTypeCode(tbls, alias, cndName, colMetaMaps);
				colInfo = fieldBusi.findColInfo(tbls, alias, cndName, colInfoMaps, colMetaMaps);
				comment = fieldBusi.getColComment(tbls, alias, cndName, commentMaps, colMetaMaps);
			}
			cnd.JTYPE = new Integer(jType);
			// The default tag type is set before applyColInfo, so a TAGTYPE from the column info
			// replaces it.
			cnd.TAGTYPE = defaultTagType(jType);
			applyColInfo(cnd, colInfo);

			if (colInfo != null && !isBlank(colInfo.COLDESC)) {
				cnd.DISPNAME = colInfo.COLDESC;
			} else if (!isBlank(comment)) {
				cnd.DISPNAME = comment;
			} else if (!isBlank(cndName)) {
				cnd.DISPNAME = shortColName(cndName);
			} else {
				cnd.DISPNAME = "条件" + (i + 1);
			}
			cnds.add(cnd);
		}
		fieldBusi.fillCndIds(cnds);

		return new List[] { fields, cnds };
	}

	/**
	 * 由存储过程数据源生成数据列(结果的第一项)及条件列(结果的第二项)
	 */
	private List[] buildProcRes(ST_REPORT rep) throws CharismaException {
		// colInfos is read with the same index as the result columns, so it needs an entry,
		// possibly null, for each of them.
		ColInfoHolder holder = new ProcColInfoLoader(getAppSession()).load(rep);
		RepFieldBusi fieldBusi = new RepFieldBusi(getAppSession());

		List rsCols = holder.getValFieldList();
		ST_COLINFO[] colInfos = holder.getColInfos();
		List fields = new ArrayList(rsCols.size());
		List colLabels = new ArrayList(rsCols.size());
		for (int i = 0, n = rsCols.size(); i < n; i++) {
			RsColMetaData colMeta = (RsColMetaData) rsCols.get(i);
			String label = (colMeta instanceof ExtColMetaData) ? ((ExtColMetaData) colMeta).getAlias() : null;
			ST_REPFIELD field = newRepField(rep, i + 1);
			// An alias, when present, becomes COLNAME and therefore also the fallback DISPNAME.
			field.COLNAME = isBlank(label) ? colMeta.getColumnName() : label;
			field.TBLNAME = colMeta.getTableName();
			// JTYPE is derived from the JDBC type, precision and scale through
			// SqlUtil.getParamCategory, as it is for the parameters below.
			field.JTYPE = new Integer(SqlUtil.getParamCategory(colMeta.getColumnType(), colMeta.getPrecision(),
					colMeta.getScale()));
			ST_COLINFO colInfo = colInfos[i];
			applyColInfo(field, colInfo);
			if (colInfo != null && !isBlank(colInfo.COLDESC)) {
				field.DISPNAME = colInfo.COLDESC;
			} else {
				field.DISPNAME = field.COLNAME;
			}
			colLabels.add(label != null && !label.equalsIgnoreCase(colMeta.getColumnName()) ? label : "");
			fields.add(field);
		}
		fieldBusi.fillFieldIds(fields, colLabels);

		// 存储过程的参数不能省略，各条件列均必须选定
		List params = holder.getColFieldList();
		List cnds = new ArrayList(params.size());
		for (int i = 0, n = params.size(); i < n; i++) {
			SPColMetaData param = (SPColMetaData) params.get(i);
			ST_REPCND cnd = newRepCnd(rep, i + 1);
			cnd.CNDNAME = param.getColumnName();
			int jType = SqlUtil.getParamCategory(param.getDataType(), param.getPrecision(), param.getScale());
			cnd.JTYPE = new Integer(jType);
			cnd.TAGTYPE = defaultTagType(jType);
			cnd.ISMUSTSEL = new Integer(1);
			// A non-blank parameter remark becomes the display name. No column info is applied to
			// procedure conditions.
			cnd.DISPNAME = !isBlank(param.getRemarks()) ? param.getRemarks() : param.getColumnName();
			cnds.add(cnd);
		}
		fieldBusi.fillCndIds(cnds);

		return new List[] { fields, cnds };
	}

	/**
	 * 由报表的数据源生成数据列及条件列
	 * @return List[] 第一项为数据列(ST_REPFIELD)，第二项为条件列(ST_REPCND)
	 */
	private List[] buildRepRes(ST_REPORT rep) throws CharismaException {
		if (isBlank(rep.DATASRC)) {
			throw new CharismaException(5, "报表的数据源DATASRC不能为空!");
		}
		// A null DATASRCTYPE is treated as SQL. Any value other than 2 also goes to buildSqlRes.
		int dataSrcType = (rep.DATASRCTYPE == null) ? 1 : rep.DATASRCTYPE.intValue();
		if (dataSrcType == 2) {
			return buildProcRes(rep);
		}
		return buildSqlRes(rep);
	}

	/**
	 * All beans are inserted in one insert call. An empty list does nothing, so a source with no
	 * columns or no parameters adds no rows.
	 */
	private void insertList(DBMng dbm, List list) throws CharismaException {
		if (list.size() == 0) {
			return;
		}
		SQLObj[] objs = new SQLObj[list.size()];
		for (int i = 0; i < objs.length; i++) {
			objs[i] = new SQLObj((TableBean) list.get(i));
		}
		dbm.insert(objs);
	}

	/**
	 * 新建报表：取新的报表标识，需要权限控制时生成权限资源，并由数据源生成数据列及条件列。
	 * @param rep ST_REPORT 报表，须给定SUBSYS、DATASRCTYPE及DATASRC
	 * @return int 新报表的标识；已定义的报表数达到许可证限定的报表数时返回0，不建报表
	 * @throws CharismaException
	 */
	public int addNewRep(ST_REPORT rep) throws CharismaException {
		if (isBlank(rep.SUBSYS)) {
			throw new CharismaException(5, "新建报表时必须给定子系统SUBSYS!");
		}
		if (isBlank(rep.DATASRC)) {
			throw new CharismaException(5, "新建报表时必须给定数据源DATASRC!");
		}
		// The limit is checked before a report ID is taken, so a refused report takes no sequence
		// value.
		if (isRepLimitReached(rep.SUBSYS)) {
			return 0;
		}

		// REPID is assigned before the defaults because a blank REPDESC is built from it. For
		// example, subsystem "demo" and ID 12 give "demo.12".
		rep.REPID = new Integer(new Long(SeqUtil.getNextValue("console", "reportID", rep.SUBSYS)).intValue());
		if (isBlank(rep.REPDESC)) {
			rep.REPDESC = rep.SUBSYS + "." + rep.REPID;
		}
		// Only null settings get defaults. Values given by the caller are kept.
		if (rep.DATASRCTYPE == null) {
			rep.DATASRCTYPE = new Integer(1);
		}
		if (rep.ISACTRL == null) {
			rep.ISACTRL = new Integer(0);
		}
		if (rep.DISPTYPE == null) {
			rep.DISPTYPE = new Integer(1);
		}
		if (rep.PERROWS == null) {
			rep.PERROWS = new Integer(20);
		}
		if (rep.ISAGRNOCND == null) {
			rep.ISAGRNOCND = new Integer(1);
		}
		if (rep.ISSYSFMENU == null) {
			rep.ISSYSFMENU = new Integer(1);
		}
		if (rep.ISCOLHD == null) {
			rep.ISCOLHD = new Integer(1);
		}
		if (rep.ISMAXWIDTH == null) {
			rep.ISMAXWIDTH = new Integer(0);
		}
		if (rep.ISMAXLASTCOL == null) {
			rep.ISMAXLASTCOL = new Integer(0);
		}
		if (rep.ISEDIT == null) {
			rep.ISEDIT = new Integer(0);
		}
		if (rep.ISREMCND == null) {
			rep.ISREMCND = new Integer(0);
		}
		if (rep.ISREALTIME == null) {
			rep.ISREALTIME = new Integer(1);
		}
		if (rep.ISAUTOCACHE == null) {
			rep.ISAUTOCACHE = new Integer(0);
		}
		if (rep.APPLYTYPE == null) {
			rep.APPLYTYPE = new Integer(DicConstants.REPAPPLYTYPE_NORMAL);
		}
		// 超级报表管理人员新建的报表直接为发布状态，其他人员新建的为草稿
		SecurityProxy proxy = new SecurityProxy(getAppSession());
		// 3 and 1 are the published and draft statuses used by ReportApplyAdmin. Any REPSTATUS
		// given by the caller is always overwritten.
		rep.REPSTATUS = new Integer(proxy.hasSuperRepMngPermission(getCurUserID()) ? 3 : 1);
		rep.CREATOR = getCurUserID();
		rep.CREATETIME = DateUtil.getCurTimestamp();

		// 数据列及条件列取自数据源所在子系统的数据库，在事务之外生成
		List[] res = buildRepRes(rep);

		DBMng dbm = new DBMng(getAppSession());
		try {
			dbm.beginTran();
			dbm.connect(tranEnv, "sysmng");

			// ISACTRL 1 creates a permission with its own sequence ID. That ID is stored on the
			// report before the report row is inserted.
			if (rep.ISACTRL.intValue() == 1) {
				Integer permId = new Integer(new Long(SeqUtil.getNextValue("console", "permissionID", rep.SUBSYS))
						.intValue());
				rep.PERMISSIONID = permId;
				ST_PERMISSION perm = new ST_PERMISSION();
				perm.SUBSYS = rep.SUBSYS;
				perm.PERMISSIONID = permId;
				perm.PERMISSIONDESC = rep.REPDESC;
				perm.PERMISSIONTYPE = new Integer(1);
				perm.REMARK = "报表" + rep.SUBSYS + "." + rep.REPID + "对应的权限资源！";
				PermissionAdmin pAdmin = new PermissionAdmin(getAppSession());
				// The permission admin shares dbm, so its insert is rolled back together with the
				// report.
				pAdmin.setTranEnv(dbm);
				pAdmin.insertPermission(perm);
			}

			// The report row is inserted first, then the data columns, then the conditions.
			dbm.insert(new SQLObj(rep));
			insertList(dbm, res[0]);
			insertList(dbm, res[1]);

			// 报表定义监听器由配置参数repAdminListener给出，其异常使新建报表回滚
			String clsName = ParamUtil.getConfigParamValue("repAdminListener");
			if (clsName != null && clsName.trim().length() > 0) {
				// The listener is created anew on each call. A class that does not implement
				// RepAdminListener also rolls back the new report.
				Object cls = ReflectHelper.classNewInstance(clsName);
				if (!(cls instanceof RepAdminListener)) {
					throw new CharismaException(1,
							"类" + clsName + "没有继承接口" + RepAdminListener.class.getName() + "!");
				}
				try {
					((RepAdminListener) cls).reportAdded(rep.SUBSYS, rep.REPID.intValue(), rep.REPDESC);
				} catch (Exception e) {
					throw new CharismaException(1, "", e);
				}
			}

			dbm.commitTran();
			return rep.REPID.intValue();
		} catch (Exception e) {
			dbm.rollbackTran();
			if (e instanceof CharismaException) {
				throw (CharismaException) e;
			} else {
				throw new CharismaException(1, "", e);
			}
		} finally {
			dbm.disConnect();
		}
	}

	/**
	 * 修复报表的数据列及条件列：按报表当前的数据源重新生成。与原有数据列列名(COLNAME)相同的数据列
	 * 保留原有的标识及各项设置，只更新序号及数据类型；条件列按条件名(CNDNAME)同样处理。
	 * 数据源中已没有的数据列及条件列被删除。
	 * @param subSys String 报表的子系统
	 * @param repID int 报表标识
	 * @throws CharismaException
	 */
	public void repairRep(String subSys, int repID) throws CharismaException {
		ReportResManager repManager = new ReportResManager(getAppSession());
		// These reads go through tranEnv before this method's own transaction, which covers only
		// the delete and reinsert.
		repManager.setTranEnv(tranEnv);
		ST_REPORT rep = repManager.getReport(subSys, repID);
		if (rep == null) {
			throw new CharismaException(10, new StringBuffer("没有找到报表").append(subSys).append(".")
					.append(repID).append("对应的报表资源!").toString());
		}
		// Columns are regenerated from the stored DATASRC before the stored columns are read.
		List[] res = buildRepRes(rep);
		List oldFields = repManager.getRepFieldList(subSys, repID);
		List oldCnds = repManager.getRepCndList(subSys, repID);

		List fields = new ArrayList(res[0].size());
		List usedOld = new ArrayList();
		for (int i = 0, n = res[0].size(); i < n; i++) {
			ST_REPFIELD field = (ST_REPFIELD) res[0].get(i);
			ST_REPFIELD oldField = null;
			for (int j = 0, m = oldFields.size(); j < m; j++) {
				ST_REPFIELD tmp = (ST_REPFIELD) oldFields.get(j);
				// Matching compares trimmed COLNAME values, ignoring case. usedOld keeps a stored
				// field from being matched twice, so duplicate names pair up in order.
				if (!usedOld.contains(tmp) && tmp.COLNAME != null && field.COLNAME != null
						&& tmp.COLNAME.trim().equalsIgnoreCase(field.COLNAME.trim())) {
					oldField = tmp;
					break;
				}
			}
			if (oldField != null) {
				usedOld.add(oldField);
				// A kept field takes the new number, table name and type. It keeps its ID, display
				// name and every other setting.
				oldField.FIELDNO = field.FIELDNO;
				oldField.TBLNAME = field.TBLNAME;
				oldField.JTYPE = field.JTYPE;
				fields.add(oldField);
			} else {
				// 新的数据列重新生成标识，避免与保留的标识重复
				field.FIELDID = null;
				fields.add(field);
			}
		}
		RepFieldBusi fieldBusi = new RepFieldBusi(getAppSession());
		// This is called after matching, so the list already holds the kept IDs next to the
		// cleared ones.
		fieldBusi.fillFieldIds(fields);

		List cnds = new ArrayList(res[1].size());
		// usedOld is emptied and reused for the conditions.
		usedOld.clear();
		for (int i = 0, n = res[1].size(); i < n; i++) {
			ST_REPCND cnd = (ST_REPCND) res[1].get(i);
			ST_REPCND oldCnd = null;
			for (int j = 0, m = oldCnds.size(); j < m; j++) {
				ST_REPCND tmp = (ST_REPCND) oldCnds.get(j);
				// 只有数据源中的条件列(CNDTYPE为1)按数据源修复
				if (!usedOld.contains(tmp) && (tmp.CNDTYPE == null || tmp.CNDTYPE.intValue() != 2)
						&& tmp.CNDNAME != null && cnd.CNDNAME != null
						&& tmp.CNDNAME.trim().equalsIgnoreCase(cnd.CNDNAME.trim())) {
					oldCnd = tmp;
					break;
				}
			}
			if (oldCnd != null) {
				usedOld.add(oldCnd);
				oldCnd.CNDNO = cnd.CNDNO;
				// A kept condition takes only the new number and type. Unlike fields, conditions
				// have no table name to refresh.
				oldCnd.JTYPE = cnd.JTYPE;
				cnds.add(oldCnd);
			} else {
				cnd.CNDID = null;
				cnds.add(cnd);
			}
		}
		// 非数据源的条件列(CNDTYPE为2)原样保留，序号排在数据源条件列之后
		int cndNo = cnds.size();
		// For example, with three data-source conditions and two stored CNDTYPE 2 conditions, the
		// latter are renumbered 4 and 5 in their stored order.
		for (int j = 0, m = oldCnds.size(); j < m; j++) {
			ST_REPCND tmp = (ST_REPCND) oldCnds.get(j);
			if (tmp.CNDTYPE != null && tmp.CNDTYPE.intValue() == 2) {
				tmp.CNDNO = new Integer(++cndNo);
				cnds.add(tmp);
			}
		}
		fieldBusi.fillCndIds(cnds);

		DBMng dbm = new DBMng(getAppSession());
		try {
			dbm.beginTran();
			dbm.connect(tranEnv, "sysmng");
			List params = new ArrayList(2);
			params.add(subSys);
			params.add(new Integer(repID));
			// All stored rows are deleted and the merged lists reinserted in one transaction.
			// Unmatched old rows disappear, and a failure leaves the old rows in place.
			dbm.executeUpdate("DELETE FROM ST_REPFIELD WHERE SUBSYS=? AND REPID=?", params);
			dbm.executeUpdate("DELETE FROM ST_REPCND WHERE SUBSYS=? AND REPID=?", params);
			insertList(dbm, fields);
			insertList(dbm, cnds);
			dbm.commitTran();
		} catch (Exception e) {
			dbm.rollbackTran();
			if (e instanceof CharismaException) {
				throw (CharismaException) e;
			} else {
				throw new CharismaException(1, "", e);
			}
		} finally {
			dbm.disConnect();
		}
	}

	/**
	 * 插入报表数据表格：先插入不含大字段DTCONT的记录，再按主键写入DTCONT
	 */
	public int insertRepDT(ST_REPDT repDT) throws CharismaException {
		return insertWithClob(repDT, "DTCONT", repDT.DTCONT);
	}

	/**
	 * 插入报表分组数据表格：先插入不含大字段DTCONT的记录，再按主键写入DTCONT
	 */
	public int insertRepGrpDT(ST_REPGRPDT repGrpDT) throws CharismaException {
		return insertWithClob(repGrpDT, "DTCONT", repGrpDT.DTCONT);
	}

	/**
	 * 插入报表导出模板：先插入不含大字段TPLCONT的记录，再按主键写入TPLCONT
	 */
	public int insertRepExportTpl(ST_REPEXPORTTPL exportTpl) throws CharismaException {
		return insertWithClob(exportTpl, "TPLCONT", exportTpl.TPLCONT);
	}

	/**
	 * 在一个事务中插入不含大字段clobCol的记录，再按主键写入该大字段(为空时不写)
	 */
	private int insertWithClob(TableBean bean, String clobCol, String clobValue) throws CharismaException {
		DBMng dbm = new DBMng(getAppSession());
		try {
			dbm.beginTran();
			dbm.connect(tranEnv, "sysmng");
			SQLObj sqlObj = new SQLObj(bean);
			// The large column is left out of the insert. The same SQLObj then gets the key
			// properties as its condition for updateClob.
			sqlObj.hideDataProps(clobCol);
			int ret = dbm.insert(sqlObj);
			// The update is skipped when no row was inserted or the value is null or empty. The
			// column then stays as the insert left it.
			if (ret > 0 && clobValue != null && clobValue.length() > 0) {
				sqlObj.addWhereProps(bean.keyProps());
				dbm.updateClob(sqlObj, clobCol, clobValue);
			}
			dbm.commitTran();
			return ret;
		} catch (Exception e) {
			dbm.rollbackTran();
			if (e instanceof CharismaException) {
				throw (CharismaException) e;
			} else {
				throw new CharismaException(1, "", e);
			}
		} finally {
			dbm.disConnect();
		}
	}
}
