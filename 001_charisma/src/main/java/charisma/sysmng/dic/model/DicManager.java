package charisma.sysmng.dic.model;

import charisma.sys.bean.AppSession;
import charisma.sys.bean.BusiBase;
import charisma.sys.db.DBMng;
import charisma.sys.db.paramdata.QueryParams;
import charisma.sys.db.rstdata.QueryRstData;
import charisma.sys.exception.CharismaException;
import charisma.sys.exp.SysExpUtil;
import charisma.sysmng.dic.tblbean.ST_DIC;
import charisma.sysmng.dic.tblbean.ST_DICGRP;
import charisma.sysmng.dic.tblbean.ST_REFDICRES;
import charisma.sysmng.dic.tblbean.ST_STRDIC;
import charisma.sysmng.dic.tblbean.ST_STRDICGRP;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>Description:字典管理类 </p>
 */
public class DicManager extends BusiBase {
	public DicManager() {
	}

	/**
	 *构造DicManager对象
	 *@param appSession 当前应用会话
	 */
	public DicManager(AppSession appSession) {
		super(appSession);
	}

	/**
	 * 查询引用字典的数据。不论引用字典是否为带字典组的字典，其查询返回的数据格式都一样，是一个List数组，该数组含两个List对象：
	 * (1)第一个List对象存放字典标识数据，即对应SQL语句中等效于ST_STRDIC中DICID字段的返回数据;
	 * (2)第二个List对象存放字典描述数据，即对应SQL语句中等效于ST_STRDIC中DICDESC字段的返回数据;
	 * 如果第一个List为空，则说明没有返回任何数据。
	 * @param refDicRes ST_REFDICRES 对应的TableBean对象
	 * @param dicGrpID String 字典组标识，如果字典是带字典组的字典，必须提供该值；如果是不带字典组的字典，该值无意义
	 * @param dicID String 该值为null时，表示查询所有数据；否则仅查询等于该值的字典项。
	 * @param isDisplay boolean 是否查询数据用于显示，如果该值为true，表示SQL语句仅附加ST_REFDICRES的DISPAPPENDCND字段；否则，优先附加SELAPPENDCND字段。
	 * @return List[]
	 * @throws CharismaException
	 */
	private List[] queryRefDicData(ST_REFDICRES refDicRes, String dicGrpID,
			String dicID, boolean isDisplay) throws CharismaException {
		/**@todo 一次查询返回记录数是否宜户设？*/
		final int maxReturnRows = 1000;

		// A dictionary counts as grouped only when DICGRPCOL is non-blank. Whitespace alone means
		// ungrouped.
		boolean isGroup = refDicRes.DICGRPCOL != null
				&& refDicRes.DICGRPCOL.trim().length() > 0;
		int dicSubKind = refDicRes.DICSUBKIND;

		//判断该种分类的字典所提供的数据合法性
		if (isGroup && (dicGrpID == null || dicGrpID.trim().length() == 0)) {
			throw new CharismaException(5,
					"引用字典" + refDicRes.SUBSYS + "." + String.valueOf(dicSubKind) +
					"为带字典组的标准字典，必须提供字典组标识!");
		}

		// Only null means "all entries". An empty string is still bound as a DICID value.
		boolean queryAll = dicID == null;

		//如果是所有字典并且是大字典表，则直接返回空数据
		if (queryAll && refDicRes.ISBIGTBL.intValue() == 1) {
			return new List[] {new ArrayList(), new ArrayList()};
		}

		String sql = this.buildRefDicSql(refDicRes, queryAll, isDisplay);
		// Parameters are added in the same order as the placeholders from buildRefDicSql: the
		// group value first, then DICID.
		List params = new ArrayList();

		//设替SQL语句的参数
		if (isGroup) {
			if(refDicRes.DICGRPCOLTYPE == null)
			throw new CharismaException(7,
			"在引用字典" + refDicRes.SUBSYS + "." + dicSubKind + "中，字典组数据类型-DICGRPCOLTYPE不能为null!");

			// Type 2 binds the value as an Integer, so non-numeric text throws
			// NumberFormatException. Any other type binds the text unchanged.
			if (refDicRes.DICGRPCOLTYPE.intValue() == 2) {
				params.add(new Integer(dicGrpID));
			}
			else {
				params.add(dicGrpID);
			}
		}

		if (!queryAll) {
			if (new Integer(refDicRes.DICIDCOLTYPE).intValue() == 2) {
				params.add(new Integer(dicID));
			}
			else {
				params.add(dicID);
			}
		}

		DBMng dbMng = new DBMng(this.getAppSession());
		List[] queryResult = null;

		try {
			dbMng.connect(tranEnv, refDicRes.SUBSYS);
			QueryRstData queryRstData = dbMng.executeQuery(sql, params,
					new QueryParams(1, maxReturnRows));
			// This throws rather than returning a truncated list once the total passes 1000 rows.
			// Such a dictionary has to be flagged as a big table instead.
			if (queryRstData.getTotalRows() > maxReturnRows) {
				throw new CharismaException(7,
						"执行引用字典对应的SQL" + sql + "时，返回记录数过多，应将该字典设为大字典表！");
			}
			queryResult = queryRstData.getQueryResult();
		}
		finally {
			// The disconnect runs in finally, so the connection is released even when the query or
			// the row-count check throws.
			dbMng.disConnect();
		}
		// Two columns means no BINDCOLS were selected, so DICID and DICDESC are already in place.
		if (queryResult.length == 2) { //直接返回结果中含两个项
			return queryResult;
		}

		//queryResult数组中含多个List，最后一个存放DICDESC数据，其余的存放BINDCOLS及DICID数据。
		//因需要将该数据映射为返回值，所以将queryResult重新组织为仅含两个List的数组。
		final int realResultArraySize = 2;
		List[] realResult = new List[realResultArraySize];
		int i = 0;
		realResult[i++] = new ArrayList();
		// The last column is always DICDESC, because buildRefDicSql puts it after BINDCOLS and
		// DICID.
		realResult[i] = queryResult[queryResult.length - 1];

		int resultSize = queryResult[0].size();
		// Bind columns and DICID are joined with dots to form one key per row. For example, bind
		// values 3 and 7 with DICID 12 give "3.7.12".
		for (int j = 0; j < resultSize; j++) {
			String dicIDValue = "";
			for (int k = 0; k < queryResult.length - 1; k++) {
				dicIDValue += ( (k == 0) ? "" : ".") + queryResult[k].get(j);
			}
			realResult[0].add(dicIDValue);
		}
		return realResult;
	}

	/**
	 * 构造查询引用字典数据的SQL语句
	 * @param refDicRes ST_REFDICRES 对应的TableBean对象
	 * @param queryAll boolean
	 * @param isDisplay boolean 是否查询数据用于显示，如果该值为true，表示SQL语句仅附加ST_REFDICRES的DISPAPPENDCND字段；否则，优先附加SELAPPENDCND字段。
	 * @return String
	 * @throws CharismaException
	 */
	private String buildRefDicSql(ST_REFDICRES refDicRes, boolean queryAll,
								  boolean isDisplay) throws
			CharismaException {
		StringBuffer sql = new StringBuffer();
		// DISTINCT drops duplicate rows that come from joined or repeated source data.
		sql.append("SELECT DISTINCT ");
		if (refDicRes.BINDCOLS != null &&
			!refDicRes.BINDCOLS.trim().equals("")) {
			// BINDCOLS must precede DICID and DICDESC. queryRefDicData relies on that column order
			// when it joins the key.
			sql.append(refDicRes.BINDCOLS + ", ");
		}
		sql.append(refDicRes.DICIDCOL + " AS DICID, ")
		   .append(refDicRes.DICDESCCOL + " AS DICDESC ")
		   .append("FROM ")
		   .append(refDicRes.TBLNAME);
		StringBuffer nCndSql = new StringBuffer();

		if (refDicRes.DICGRPCOL != null &&
			refDicRes.DICGRPCOL.trim().length() > 0) {
			// The group condition comes first so that its placeholder matches the first bound
			// parameter.
			nCndSql.append(refDicRes.DICGRPCOL + " = ?");
		}
		if (!queryAll) {
			nCndSql.append( (nCndSql.length() > 0) ? " AND " : "")
					.append(refDicRes.DICIDCOL + "=?");
		}
		// DISPAPPENDCND is the default. SELAPPENDCND replaces it only for non-display queries, and
		// only when it is non-empty.
		String appendCond = refDicRes.DISPAPPENDCND;
		if (!isDisplay && refDicRes.SELAPPENDCND != null &&
		   refDicRes.SELAPPENDCND.length() > 0) {
			appendCond = refDicRes.SELAPPENDCND;
		}

		appendCond = SysExpUtil.filterEmbedExp(appendCond, refDicRes.SUBSYS,
		  getAppSession()).trim();
		if (appendCond.length() > 0) {
			String lowerAppendCond = appendCond.toLowerCase();
			// When other conditions exist, " AND " is inserted unless the extra condition already
			// starts with "and " or "or ", in any case.
			if (nCndSql.length() > 0) {
				if (!lowerAppendCond.startsWith("and ") &&
					!lowerAppendCond.startsWith("or ")) {
					nCndSql.append(" AND ");
				}
			}
			else {
				// When it is the only condition, a leading connector is stripped so WHERE is not
				// followed by one. For example, "and STATUS=1" becomes "STATUS=1". The check needs
				// the trailing space.
				if (lowerAppendCond.startsWith("and ")) {
					appendCond = appendCond.substring(4);
				}
				else if (lowerAppendCond.startsWith("or ")) {
					appendCond = appendCond.substring(3);
				}
			}
			nCndSql.append(appendCond);
		}
		// WHERE is added only when at least one condition exists.
		sql.append( (nCndSql.length() > 0) ? " WHERE " : " ")
				.append(nCndSql.toString());
		return sql.toString();
	}

	/**
	 * 查询引用字典的数据。不论引用字典是否为带字典组的字典，其查询返回的数据格式都一样，是一个List数组，该数组含两个List对象：
	 * (1)第一个List对象存放字典标识数据，即对应SQL语句中等效于ST_STRDIC中DICID字段的返回数据;
	 * (2)第二个List对象存放字典描述数据，即对应SQL语句中等效于ST_STRDIC中DICDESC字段的返回数据;
	 * 如果第一个List为空，则说明没有返回任何数据。
	 * @param subSys String
	 * @param dicSubKind int 字典子类型
	 * @param dicGrpID String 字典组标识，如果字典是带字典组的字典，必须提供该值；如果是不带字典组的字典，该值无意义
	 * @param dicID String 该值为null时，表示查询所有数据；否则仅查询等于该值的字典项。
	 * @param isDisplay boolean 是否查询数据用于显示，如果该值为true，表示SQL语句仅附加ST_REFDICRES的DISPAPPENDCND字段；否则，优先附加SELAPPENDCND字段。
	 * @return List[]
	 * @throws CharismaException
	 */
	private List[] queryRefDics(String subSys, int dicSubKind, String dicGrpID,
								String dicID, boolean isDisplay) throws
			CharismaException {
		ST_REFDICRES refDic = this.getRefDicRes(subSys, dicSubKind);
		// A missing ST_REFDICRES row is reported with code 10 instead of failing later on a null.
		if (refDic == null) {
			throw new CharismaException(10,
										"在引用字典资源中没有找到SUBSYS=" + subSys +
										",DICSUBKIND=" + dicSubKind + "的字典信息!");
		}

		return this.queryRefDicData(refDic, dicGrpID, dicID, isDisplay);
	}

	/**
	 * 读取ST_DIC(标准字典)表对应的TableBean象中所有信息，要求Key值都能提供。
	 * @param subSys String 子系统标识，不能为null
	 * @param dicGrpID int 字典组标识
	 * @param dicID int 分类代码
	 * @throws CharismaException
	 * @return ST_DIC
	 */
	public ST_DIC getDic(String subSys, int dicGrpID, int dicID) throws
			CharismaException {
		// Only subSys is checked. The int keys cannot be null.
		if (subSys == null) {
			throw new CharismaException(5,
										"参数-subSys不能为null!");
		}

		ST_DIC tbLbean = new ST_DIC();
		tbLbean.SUBSYS = subSys;
		tbLbean.DICGRPID = new Integer(dicGrpID);
		tbLbean.DICID = new Integer(dicID);
		return (ST_DIC) this.newDBOpUtil("sysmng").
				selectOne(tbLbean);
	}

	/**
	 * 读取ST_DICGRP(标准字典组)表对应的TableBean象中所有信息，要求Key值都能提供。
	 * @param subSys String 子系统标识，不能为null
	 * @param dicGrpID int 字典组标识
	 * @throws CharismaException
	 * @return ST_DICGRP
	 */
	public ST_DICGRP getDicGrp(String subSys, int dicGrpID) throws
			CharismaException {
		if (subSys == null) {
			throw new CharismaException(5,
										"参数-subSys不能为null！");
		}

		ST_DICGRP tbLbean = new ST_DICGRP();
		tbLbean.SUBSYS = subSys;
		tbLbean.DICGRPID = new Integer(dicGrpID);
		return (ST_DICGRP) this.newDBOpUtil("sysmng").
				selectOne(tbLbean);
	}

	/**
	 * 根据子系统和字典组ID从标准字典维护表中(ST_DIC)中获得符合条件的标准字典。返回数据可能为0至多条记录：
	 * 当返回为0条时，说明标准字典维护表中无符合条件的标准字典；
	 * 当返回为多条时，说明标准字典维护表中有多条标准字典符合条件。
	 * @param subSys String
	 * @param dicGrpID int
	 * @throws CharismaException
	 * @return List 元素为ST_DIC对象
	 */
	public List getDicList(String subSys, int dicGrpID) throws
			CharismaException {
		if (subSys == null) {
			throw new CharismaException(5,
										"参数-subSys不能为null!");
		}

		ST_DIC tbLbean = new ST_DIC();
		tbLbean.SUBSYS = subSys;
		tbLbean.DICGRPID = new Integer(dicGrpID);
		return this.newDBOpUtil("sysmng").
				select(tbLbean, "SUBSYS,DICGRPID", "DICID");
	}

	/**
	 * 根据子系统和字典组ID从标准字典维护表(ST_DIC)中获得符合条件的标准字典，其中key为DICID，value为DICDESC。
	 * 返回数据可能为0至多条记录：
	 * @param subSys String
	 * @param dicGrpID int
	 * @throws CharismaException
	 * @return Map
	 */
	public Map getDicMap(String subSys, int dicGrpID) throws CharismaException {
		Map map = new HashMap();
		List dicList = getDicList(subSys, dicGrpID);
		int size = dicList.size();
		ST_DIC dic;
		for (int i = 0; i < size; i++) {
			dic = (ST_DIC) dicList.get(i);
			// Keys are the text of DICID, so callers look up "3", not Integer 3.
			map.put(String.valueOf(dic.DICID), dic.DICDESC);
		}
		return map;
	}


	/**
	 *获取字典Map对象
	 * @param subSys String[] 子系统标识数组
	 * @param dicKinds Integer[] 字典类型数组
	 * @param dicSubKinds Integer[] 字典子类型数组，字典类型为引用字典时不能为null
	 * @param dicGrpIDs String[] 字典组标识数组，当字典类型为引用字典时，维护该处可设为null或0
	 * @throws CharismaException
	 * @return Map[] 数组中每项存放对应字典的MAP。其中key即字典标识,value即字典描述
	 */

	public Map[] getDicMaps(String[] subSys, Integer[] dicKinds, Integer[] dicSubKinds, String[] dicGrpIDs) throws CharismaException {
		// Only these two lengths are checked. subSys and dicSubKinds are read at the same index
		// and must be at least as long.
		if (dicKinds.length != dicGrpIDs.length) {
			throw new CharismaException(5,
										"参数dicKinds与dicGrpIDs的大小不同!");
		}

		Map[] resultMap = new Map[dicKinds.length];
		for (int i = 0; i < dicKinds.length; i++) {
			// Kind 1 is a numeric dictionary, 2 is a string dictionary and 4 is a referential one.
			// Any other kind gives an empty map, not an error.
			switch (dicKinds[i].intValue()) {
				case 1:
					if (dicGrpIDs[i] == null) {
						throw new CharismaException(5, "数字字典的字典组标识不能为null!");
					}
					// The group ID arrives as text and must parse as an integer, or
					// NumberFormatException is thrown.
					resultMap[i] = getDicMap(subSys[i],
											 new Integer(dicGrpIDs[i]).
											 intValue());
					break;
				case 2:
					if (dicGrpIDs[i] == null) {
						throw new CharismaException(5, "字符字典的字典组标识不能为null!");
					}
					resultMap[i] = getStrDicMap(subSys[i],
												new Integer(dicGrpIDs[i]).
												intValue());
					break;
				case 4:
					if (dicSubKinds[i] == null) {
						throw new CharismaException(5, "引用字典时，字典子类型不能为null!");
					}

					// For referential dictionaries the group ID may be null when the dictionary is
					// ungrouped.
					resultMap[i] = getRefDicMap(subSys[i], dicSubKinds[i].intValue(),
												dicGrpIDs[i]);
					break;
				default:
					resultMap[i] = new HashMap();
					break;
			}
		}

		return resultMap;
	}

	/**
	 * 根据字典ID获得字典描述，若字典项未找到，则描述等于字典ID。（<font color="red">引用字典中不带字典组的字典(且为大表，以该方式读取字典数据
	 * 时，每次都要查询数据表)将导致查询数据数过大，不建议以该方式查询。若要使用，请将受影响的字典设为小字典表（即将ST_REFDICRES中ISBIGTBL置为0）</font>）。
	 * 参见queryRefDicData
	 * @param subSys String 模块标识
	 * @param dicSubKind int 引用字典类型标识
	 * @param dicGrpID String 字典的字典组。只有引用字典时存在这个内容
	 * @param dicID String 字典标识
	 * @throws CharismaException
	 * @return String 字典描述
	 */
	public String getRefDicDesc(String subSys, int dicSubKind, String dicGrpID,
								String dicID) throws CharismaException {
		// The key to match defaults to dicID itself. That works only when the dictionary has no
		// BINDCOLS.
		return this.getRefDicDesc(subSys, dicSubKind, dicGrpID, dicID, dicID);
	}

	/**
	 * 根据字典ID获得字典描述，若无法找到对应的字典描述，则描述等于字典ID。
	 * （<font color="red">引用字典中不带字典组的字典(且为大表，以该方式读取字典数据
	 * 时，每次都要查询数据表)将导致查询数据数过大，不建议以该方式查询。若要使用，请将受影响的字典设为小字典表（即将ST_REFDICRES中ISBIGTBL置为0）</font>）。
	 * 参见queryRefDicData
	 * @param subSys String 模块标识
	 * @param dicSubKind int 引用字典类型标识
	 * @param dicGrpID String 字典的字典组。只有引用字典时存在这个内容
	 * @param dicID String 字典标识
	 * @param key String 与查询结果中字典标识比较的键值
	 * @throws CharismaException
	 * @return String 字典描述
	 */
	public String getRefDicDesc(String subSys, int dicSubKind, String dicGrpID,
								String dicID, String key) throws
			CharismaException {
		// The query is narrowed to rows whose DICID equals dicID. With BINDCOLS several rows can
		// match, and key picks one by its dotted form.
		List[] refDic = this.queryRefDics(subSys, dicSubKind, dicGrpID, dicID,
										  true);
		// When nothing is found, the ID itself serves as the description.
		if (refDic[1].size() == 0) { //未取到字典描述
			return dicID;
		}
		String desc = dicID; //默认为字典ID
		for (int i = 0; i < refDic[0].size(); i++) {
			if (String.valueOf(refDic[0].get(i)).equals(key)) {
				desc = String.valueOf(refDic[1].get(i));
				break;
			}
		}

		return desc;
	}

	/**
	 * 根据子系统和字典组ID从引用字典维护表中获得对应的字典。
	 * 返回数据格式为Map。Map的key为字典标识，value为字典描述。
	 * Map(key为字符类型，value也为字符类型)如果无指定的字典数据或字典为大字典表，则返回为一个非null，大小为0的Map。
	 * 参见queryRefDicData
	 * @param subSys String 模块标识
	 * @param dicSubKind int 引用字典类型标识
	 * @param dicGrpID String 字典的字典组。只有引用字典时存在这个内容
	 * @throws CharismaException
	 * @return Map
	 */
	public Map getRefDicMap(String subSys, int dicSubKind, String dicGrpID) throws
			CharismaException {
		ST_REFDICRES refDic = this.getRefDicRes(subSys, dicSubKind);
		if (refDic == null) {
			throw new CharismaException(10,
										"在引用字典中没有找到SUBSYS=" + subSys +
										",DICSUBKIND=" + String.valueOf(dicSubKind) +
										"的字典信息!");
		}

		Map map = new HashMap();
		// Big tables give an empty map instead of a query. This is the same limit queryRefDicData
		// applies to full listings.
		if(refDic.ISBIGTBL.intValue()==1)return map;
		List[] rd = this.queryRefDicData(refDic, dicGrpID, null, true);
		int size = rd[0].size();
		for (int i = 0; i < size; i++) {
			String key = String.valueOf(rd[0].get(i));
			if (key == null) {
				continue;
			}

			String value = String.valueOf(rd[1].get(i));
			if (value == null) {
				value = key;
			}

			map.put(key, value);
		}
		return map;
	}

	/**
	 * 读取ST_REFDICRES(引用字典资源维护)表对应的TableBean象中所有信息，要求Key值都能提供。
	 * @param subSys String
	 * @param dicSubKind int
	 * @throws CharismaException
	 * @return ST_REFDICRES
	 */
	public ST_REFDICRES getRefDicRes(String subSys, int dicSubKind) throws
			CharismaException {
		// Returns whatever selectOne finds. Callers here treat a null result as "no such
		// referential dictionary".
		ST_REFDICRES tbLbean = new ST_REFDICRES();
		tbLbean.SUBSYS = subSys;
		tbLbean.DICSUBKIND = new Integer(dicSubKind);
		return (ST_REFDICRES) this.newDBOpUtil("sysmng").
				selectOne(tbLbean);
	}

	/**
	 * 从引用字典维护表中获得对应的字典。
	 * 返回数据格式为List[]，数组含两个List对象：
	 * (1)第一个List对象存放字典标识数据，即对应SQL语句中等效于ST_STRDIC中DICID字段的返回数据;
	 * (2)第二个List对象存放字典描述数据，即对应SQL语句中等效于ST_STRDIC中DICDESC字段的返回数据;
	 * 如果第一个List为空，则说明无指定的字典数据。
	 * @param subSys String 模块标识
	 * @param dicSubKind int 字典类型
	 * @param dicGrpID String 字典的字典组。只有字典类型为引用字典时存在这个内容
	 * @param isDisplay boolean 是否查询数据用于显示，如果该值为true，表示SQL语句仅附加ST_REFDICRES的DISPAPPENDCND字段；否则，优先附加SELAPPENDCND字段。
	 * @throws CharismaException
	 * @return List[]
	 */
	public List[] getRefDics(String subSys, int dicSubKind, String dicGrpID, boolean isDisplay) throws
			CharismaException {
		// Passing a null dicID lists every entry. A big table therefore yields two empty lists.
		return this.queryRefDics(subSys, dicSubKind, dicGrpID, null, isDisplay);
	}

	/**
	 * 读取ST_STRDIC(标准字典)表对应的TableBean象中所有信息，要求Key值都能提供。
	 * @param subSys String
	 * @param dicGrpID int
	 * @param dicID String
	 * @throws CharismaException
	 * @return ST_STRDIC
	 */
	public ST_STRDIC getStrDic(String subSys, int dicGrpID, String dicID) throws
			CharismaException {
		if (subSys == null) {
			throw new CharismaException(5,
										"参数-subSys不能为null!");
		}
		ST_STRDIC tbLbean = new ST_STRDIC();
		tbLbean.SUBSYS = subSys;
		tbLbean.DICGRPID = new Integer(dicGrpID);
		tbLbean.DICID = dicID;
		return (ST_STRDIC) this.newDBOpUtil("sysmng").
				selectOne(tbLbean);
	}

	/**
	 * 读取ST_STRDICGRP(标准字典组)表对应的TableBean象中所有信息，要求Key值都能提供。
	 * @param subSys String
	 * @param dicGrpID int
	 * @throws CharismaException
	 * @return ST_STRDICGRP
	 */
	public ST_STRDICGRP getStrDicGrp(String subSys, int dicGrpID) throws
			CharismaException {
		if (subSys == null) {
			throw new CharismaException(5,
										"参数-subSys不能为null！");
		}

		ST_STRDICGRP tbLbean = new ST_STRDICGRP();
		tbLbean.SUBSYS = subSys;
		tbLbean.DICGRPID = new Integer(dicGrpID);
		return (ST_STRDICGRP) this.newDBOpUtil("sysmng").
				selectOne(tbLbean);
	}

	/**
	 * 根据子系统和字典组ID从标准字典维护表(ST_STRDIC)中获得符合条件的标准字典。返回数据可能为0至多条记录：
	 * 当返回为0条时，说明标准字典维护表中无符合条件的标准字典；
	 * 当返回为多条时，说明标准字典维护表中有多条标准字典符合条件。
	 * @param subSys String
	 * @param dicGrpID int
	 * @throws CharismaException
	 * @return List 元素为ST_STRDIC对象
	 */
	public List getStrDicList(String subSys, int dicGrpID) throws
			CharismaException {
		if (subSys == null) {
			throw new CharismaException(5,
										"参数-subSys不能为null!");
		}

		ST_STRDIC tbLbean = new ST_STRDIC();
		tbLbean.SUBSYS = subSys;
		tbLbean.DICGRPID = new Integer(dicGrpID);
		return this.newDBOpUtil("sysmng").
				select(tbLbean, "SUBSYS,DICGRPID", "DICID");
	}

	/**
	 * 根据子系统和字典组ID从标准字典维护表(ST_STRDIC)中获得符合条件的标准字典，其中key为DICID，value为DICDESC。
	 * 返回数据可能为0至多条记录：
	 * 当返回为Map.size()为0时，说明标准字典维护表中无符合条件的标准字典；
	 * @param subSys String
	 * @param dicGrpID int
	 * @throws CharismaException
	 * @return Map
	 */
	public Map getStrDicMap(String subSys, int dicGrpID) throws CharismaException {
		List list = this.getStrDicList(subSys, dicGrpID);
		int size = list.size();
		Map dicMap = new HashMap();
		for (int i = 0; i < size; i++) {
			ST_STRDIC strDic = (ST_STRDIC) list.get(i);
			// DICID is already text here. String.valueOf only guards the key type.
			dicMap.put(String.valueOf(strDic.DICID), strDic.DICDESC);
		}
		return dicMap;
	}

}
