package charisma;

import charisma.core.model.DBMetaManager;
import charisma.report.tblbean.ST_REPCND;
import charisma.report.tblbean.ST_REPFIELD;
import charisma.sys.db.metadata.ColMetaData;
import charisma.sys.db.metadata.PKeyMetaData;
import charisma.sys.exception.CharismaException;
import charisma.sysmng.sysres.model.ColInfoManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 报表的字段业务类
 */
public class RepFieldBusi extends charisma.sys.bean.BusiBase {

    public RepFieldBusi(charisma.sys.bean.AppSession appSession) {
        super(appSession);
    }

    /**
     * 根据列名生成字段ID, 如果列名不是数据库列名, 则生成默认ID"compute"
     * @param colName 字段名, 如果是计算字段, 则可以取别名
     * @return 字段ID
     */
    private String toFieldId(String colName) {
        if (colName == null || colName.trim().length() == 0)
            return "compute";
        String expr = colName.toLowerCase().trim();
        String fldID;
        // Only when SqlUtil.isColumnName accepts the raw colName is the id built from the column
        // name. Otherwise the expression branch below is used.
        if(SqlUtil.isColumnName(colName)){
        	// Only the part after the last dot is kept, already lower-cased and trimmed. For
        	// example, "T.User-Name" becomes "user_name".
        	int lPos = expr.lastIndexOf(
        			".");
            if (lPos >= 0) {
            	expr = expr.substring(lPos + 1);
            }
            fldID = toIdChars(expr);
            // toIdChars can drop every character, as with "t.（）". The fallback "field" keeps the
            // id non-empty.
            if (fldID.length() == 0) {
                fldID = "field";
            }
            return fldID;
            
        }
        //字符常量或计算字段, 去掉引号后是合法ID才使用
        fldID = charisma.sys.common.ExpressHelper.removeQuoteMark(expr);
        if (charisma.sys.util.SysAppUtil.validID(fldID, true)) {
            return fldID;
        }
        else {
            return "compute";
        }
    }

    /**
     * 取数据表的字段元数据
     * @param dsName 数据源名称
     * @param tblName 数据表名称
     * @return 小写列名到ColMetaData的Map
     * @throws CharismaException
     */
    public Map getColMetaMap(String dsName, String tblName) throws CharismaException {
        DBMetaReader metaMng = new DBMetaReader();
        List cols;
        try {
            metaMng.open(dsName);
            cols = metaMng.getColumns(tblName, null);
        } finally {
            // close() sits in finally, so it runs whether or not open or getColumns throws.
            metaMng.close();
        }
        Map map = new HashMap();
        for (int i = 0, size = cols.size(); i < size; i++) {
            ColMetaData meta = (ColMetaData) cols.get(i);
            // Keys are stored lower-case, so callers must look columns up with lower-case names,
            // as findColMeta does.
            map.put(meta.getColumnName().toLowerCase(), meta);
        }
        return map;
    }

    /**
     * 如果fields的元素中存在没有字段ID的字段, 则用字段名生成ID
     * @param fields ST_REPFIELD对象List
     */
    public void fillFieldIds(List fields) {
        fillFieldIds(fields, null);
    }

    /**
     * 将colNames中的列合并起来, 根据fields的POJO替换为字段ID, 返回逗号分隔串
     * @param fields ST_REPFIELD对象List
     * @param tblName 列名的表名
     * @param colNames 字段名的List, 不能有计算字段
     * @return 逗号分隔的字段ID串, 如果有没有对应的字段ID, 则返回空串, 其他错误将导致异常
     */
    public String fieldIdsOf(List fields, String tblName, List colNames){
    	StringBuffer sb = new StringBuffer();
    	int i, j, fsize = colNames.size();
    	String tName, expr;
        ST_REPFIELD repFld;
        boolean findExp;
    	for (i = 0; i < fsize; i++) {
    		expr = ((String)colNames.get(i)).toLowerCase();
    		findExp = false;
    		for (j = 0; j < fields.size(); j++) {
    			repFld = (ST_REPFIELD) fields.get(j);
    			tName = repFld.COLNAME.toLowerCase();
    			// A column matches exactly or as the part after a dot, so "name" matches "t.name".
    			// The first matching field wins. tblName and every COLNAME must be non-null.
    			if (tblName.equalsIgnoreCase(repFld.TBLNAME) &&
					(tName.equals(expr) || tName.endsWith("."+expr)) ) {
    				sb.append((sb.length()>0 ? "," :"")).append(repFld.FIELDID);
    				findExp = true;
    				break;
    			}
    		}
    		if (!findExp) {
    			// A single unmatched column makes the whole result an empty string, never a
    			// partial list.
    			return "";
    		}
    	}
    	return sb.toString();
    }

    /**
     * 如果fields的元素中存在没有字段ID的字段, 则用colNames中的字段名生成ID
     * @param fields ST_REPFIELD对象List
     * @param colNames 字段名的List, 可以使用别名, 可以含计算字段
     */
    public void fillFieldIds(List fields, List colNames) {
        //先检查fields中出现的Id
        List fIds = new ArrayList(fields.size());
        int i, size = fields.size();
        ST_REPFIELD repFld;
        // First pass: a later FIELDID that repeats an earlier one, ignoring case, is cleared so
        // the second pass regenerates it. The first occurrence keeps its id.
        for (i = 0; i < size; i++) {
            repFld = (ST_REPFIELD) fields.get(i);
            if (repFld.FIELDID != null && repFld.FIELDID.length() != 0) {
                if (charisma.sys.common.ListHelper.containsIgnoreCase(fIds, repFld.FIELDID)) {
                    repFld.FIELDID = null;
                }
                else {
                    fIds.add(repFld.FIELDID);
                }
            }
        }
        //生成id
        for (i = 0, size = fields.size(); i < size; i++) {
            repFld = (ST_REPFIELD) fields.get(i);
            if (repFld.FIELDID != null && repFld.FIELDID.length() > 0) {
                continue;
            }
            String fCid = repFld.COLNAME;
            String fid = null;
            int n;
            if (colNames != null) {
                // colNames is read by the same index as fields, so it must be at least as long as
                // fields. A blank entry falls back to the column name.
                fid = (String) colNames.get(i);
            }
            if (fid == null || fid.trim().length() == 0) {
                fid = toFieldId(fCid);
            }
            String fid2 = fid;
            n = 2;
            // The numeric suffix starts at 2 and is compared ignoring case, giving "name",
            // "name2", "name3" and so on.
            for (; charisma.sys.common.ListHelper.containsIgnoreCase(fIds, fid);) {
                fid = fid2 + String.valueOf(n++);
            }
            // The new id is recorded so that fields generated later cannot collide with it.
            fIds.add(fid);
            repFld.FIELDID = fid;
        }
    }

    /**
     * 根据数据表名或者字段表达式,取得字段类型和精度
     * @param cols ResultSet元数据, cols, types, comments, 要有同样的大小
     * @param tbls 列成表名的List
     * @param colExpr 字段表达式, 表名.字段名, 如果为计算字段, 则可返回3
     * @param metaFlds 数据库字段的元数据Map[], 合并查询的不同字段集合, 仅有表名的表达式
     * @return 数据类型代码
     * @throws CharismaException
     */
    public int getColTypeCode(List cols, List tbls, String colExpr, Map[] metaFlds) throws
        CharismaException {
    	// Code 3 is returned when no column metadata is found, as for computed fields.
    	int typeCode = 3;
    	ColMetaData meta = findColMeta(cols, tbls, colExpr, metaFlds);
        if (meta != null) {
           	typeCode = SqlUtil.getParamCategory
                (meta.getDataType(), meta.getColumnSize(), meta.getDecimalDigits());
        }
        return typeCode;
    }

    /**
     * 根据字段表达式, 查找字段在资源中的定义
     * @param cols ResultSet元数据, cols, types, comments, 要有同样的大小
     * @param tbls 列成表名的List
     * @param colExpr 字段表达式, 表名.字段名
     * @param colInfos 资源中的字段信息Map[]
     * @param metaFlds 数据库字段的元数据Map[], 合并查询的不同字段集合, 仅有表名的表达式
     * @return 字段在资源中的定义
     */
    public charisma.sysmng.sysres.tblbean.ST_COLINFO
        findColInfo(List cols, List tbls, String colExpr, Map[] colInfos, Map[] metaFlds) {
            // findMapIndex returns 0 when nothing matches, so colInfos needs an element at that
            // index. The lookup uses the lower-cased name after the last dot.
            int idx = findMapIndex(cols, tbls, colExpr, metaFlds);
            colExpr = colExpr.substring(colExpr.lastIndexOf(".") + 1);
        return (charisma.sysmng.sysres.tblbean.ST_COLINFO) colInfos[idx].get(colExpr.toLowerCase());
    }

    /**
     * 只保留字母、数字、下划线和中文字符, '-'转换为'_'
     * @param name 名称
     * @return 可用作ID的字符串
     */
    private String toIdChars(String name) {
        StringBuffer sb = new StringBuffer();
        //中文标点符号不作为ID字符
        char[] puncts = {'\uff0c', '\u3002', '\uff1b', '\u3000', '\uff01', '\uff08', '\uff09', '\u2019', '\u201d', '\uff0b',
                '\uff0d', '\uff0a', '\u3001'};
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            // '-' becomes '_'. It is not in the accepted set below, so it is not also kept.
            if (c == '-') {
                sb.append('_');
            }
            if (c >= 'a' && c <= 'z' || c == '_' || c >= 'A' && c <= 'Z'
                    || c >= '0' && c <= '9') {
                sb.append(c);
            }
            else if (c >= '\u4e00') {
                boolean isPunct = false;
                for (int j = 0; j < puncts.length; j++) {
                    if (c == puncts[j]) {
                        isPunct = true;
                        break;
                    }
                }
                if (!isPunct) {
                    sb.append(c);
                }
            }
        }
        return sb.toString().trim();
    }

    /**
     * 取资源中数据表的字段信息
     * @param dsName 数据源名称
     * @param tblName 数据表名称, 可以带前缀
     * @return 小写列名到ST_COLINFO的Map, tblName为null时返回空Map
     * @throws CharismaException
     */
    public Map getColInfoMap(String dsName, String tblName) throws CharismaException {
        if (tblName == null) {
            return new HashMap();
        }
        // Any prefix up to the last dot is dropped, so "db.t_user" is looked up as "t_user".
        String tName = tblName.substring(tblName.lastIndexOf(".") + 1);
        List colInfoList = new ColInfoManager(getAppSession()).getColInfoList(dsName, tName);
        Map map = new HashMap();
        for (int i = 0, size = colInfoList.size(); i < size; i++) {
            charisma.sysmng.sysres.tblbean.ST_COLINFO colInfo =
                (charisma.sysmng.sysres.tblbean.ST_COLINFO) colInfoList.get(i);
            map.put(colInfo.COLNAME.toLowerCase(), colInfo);
        }
        return map;
    }

    /**
     * 根据数据表名或者字段表达式,取得字段注释
     * @param cols ResultSet元数据, cols, types, comments, 要有同样的大小
     * @param tbls 列成表名的List
     * @param colExpr 字段表达式, 表名.字段名, 如果为计算字段, 则可返回null
     * @param metaFlds 数据库字段的元数据Map[], 合并查询的不同字段集合
     * @return 对应的列注释, 没有相关定义, 返回null
     */
    public String getColComment(List cols, List tbls, String colExpr,
                                Map[] colComment, Map[] metaFlds) {
        int idx = findMapIndex(cols, tbls, colExpr, metaFlds);
        colExpr = colExpr.substring(colExpr.lastIndexOf(".") + 1);
        Map map = colComment[idx];
        for (Iterator it = map.keySet().iterator(); it.hasNext(); ) {
            String key = (String) it.next();
            // Keys are compared ignoring case, but the value is read back under the upper-cased
            // key. A comment is therefore returned only when the map's keys are upper case;
            // otherwise the result is null.
            if (key.equalsIgnoreCase(colExpr)) {
                return (String) map.get(key.toUpperCase());
            }
        }
        return null;
    }

    /**
     * 生成合法的报表过滤条件ID
     * @param cndName 过滤条件名, 中文或者前缀+"."+列名
     * @return 合法的查询条件Id
     */
    private String toCndId(String cndName) {
    	if (cndName == null || cndName.trim().length() == 0)
            return "cnd";
        cndName = cndName.trim().toLowerCase();
        int tPos = cndName.lastIndexOf(".");
        if (tPos >= 0) {
        	// Only the part after the last dot is used, so "t.user_name" gives "user_name".
        	cndName = cndName.substring(tPos + 1).trim();
        }
        if(SqlUtil.isColumnName(cndName)){
        	//按条件名生成
            String id = toIdChars(cndName.toLowerCase());
            if (id.length() == 0) {
                id = "cnd";
            }
            return id;
        }
        // Names rejected by SqlUtil.isColumnName all share the base id "cnd". fillCndIds then
        // numbers the repeats.
        return "cnd";
    }

    /**
     * 取数据表的列注释
     * @param dsName 数据源名称
     * @param tblName 数据表名称
     * @return 列注释Map
     * @throws CharismaException
     */
    public Map getColCommentMap(String dsName, String tblName) throws CharismaException {
        return new DBMetaManager(getAppSession()).getColCommentMap(dsName, tblName);
    }

    /**
     * 如果报表中过滤条件缺少CNDID, 用过滤条件依次生成报表过滤条件ID
     * @param conds 过滤条件cnd List
     */
    public void fillCndIds(List conds) {
        List fldIds = new ArrayList();
        String cndId;
        int i, size = conds.size(), n;
        ST_REPCND repCnd;
        //记录已经 给定的 cnd id
        for (i = 0; i < size; i++) {
            repCnd = (ST_REPCND) conds.get(i);
            if (repCnd.CNDID == null || repCnd.CNDID.trim().length() == 0) {
                continue;
            }
            if (charisma.sys.common.ListHelper.containsIgnoreCase(fldIds, repCnd.CNDID)) {
            	repCnd.CNDID = null;
            }
            else {
            	fldIds.add(repCnd.CNDID);
            }
        }
        //生成所有的cnd id
        for (i = 0, size = conds.size(); i < size; i++) {
            repCnd = (ST_REPCND) conds.get(i);
            if (repCnd.CNDID != null && repCnd.CNDID.trim().length() > 0) {
                continue;
            }
            cndId = toCndId(repCnd.CNDNAME);
            String fid2 = cndId;
            n = 2;
            // Repeats get suffixes from 2 upward, compared ignoring case: "cnd", "cnd2", "cnd3".
            for (; charisma.sys.common.ListHelper.containsIgnoreCase(fldIds, cndId); ) {
            	cndId = fid2 + n;
            	n++;
            }
            fldIds.add(cndId);
            repCnd.CNDID = cndId;
        }
    }

    /**
     * 根据字段表达式,返回字段所属的表名
     * @param cols ResultSet元数据, cols, types, comments, 要有同样的大小
     * @param tbls 列成表名的List
     * @param colExpr 字段表达式, 表名.字段名, 如果为计算字段, 则可返回空串""
     * @param metaFlds 数据库字段的元数据Map[], 合并查询的不同字段集合
     * @return 没有相关定义, 返回空串""
     */

    public String getTableName(List cols, List tbls, String colExpr,
                                Map[] metaFlds) {
    	// Expressions rejected by SqlUtil.isColumnName return "" without any metadata lookup.
    	if(!SqlUtil.isColumnName(colExpr)){
            return ""; //如果是字符常量(计算字段), 不需要校验
        }
        ColMetaData meta = findColMeta(cols, tbls, colExpr, metaFlds);
        if (meta!=null) return meta.getTableName();
        else return "";
    }


    /**
     * Looks up the lower-cased name after the last dot in the map chosen by findMapIndex. Returns
     * null when that map has no such column.
     */
    public ColMetaData findColMeta(List cols, List tbls, String colExpr,
                                   Map[] metaFlds) {
        int idx = findMapIndex(cols, tbls, colExpr, metaFlds);
        colExpr = colExpr.substring(colExpr.lastIndexOf(".") + 1);
        return (ColMetaData) metaFlds[idx].get(colExpr.toLowerCase());
    }

    /**
     * 从执行存储过程的sql表达式中取出过程名称
     * @param sql 存储过程sql表达式, 如{call procName(?)}等
     * @return 存储过程名称
     * @throws CharismaException
     */
     public String extractProcName(String sql) throws CharismaException {
         // The first "call" in any case is located. For example, "{call proc_a(?)}" gives
         // "proc_a", "{ call proc_a }" gives "proc_a" by cutting at the space, and "{call proc_a}"
         // gives "proc_a" by dropping the brace.
         int pos = sql.toLowerCase().indexOf("call");
         if (pos > -1) {
        	 sql = sql.substring(pos + 4).trim();
             pos = sql.indexOf("(");
             if (pos == -1)
            	 pos = sql.indexOf(" ");
             if (pos > -1) {
            	 sql = sql.substring(0, pos).trim();
             }
             else if (sql.endsWith("}")) {
            	 sql = sql.substring(0, sql.length() - 1).trim();
             }
         }
         else if (pos == -1) {
             // Text without "call" is rejected with error code 1.
             throw new CharismaException(1,
                 "表达式" + sql + "不是合法的执行存储过程表达式"
                 );
         }
         return sql;
     }

    /**
     * 取主键字段名List
     * @param dsName 数据源名称
     * @param tblName 数据表名称
     * @return  主键字段名集合
     * @throws CharismaException
     */
    public List getPKeyNames(String dsName, String tblName)
        throws CharismaException {
        List keys = new ArrayList();
        List tmp;
        int idx;
        int seq;

        DBMetaReader metaMng = new DBMetaReader();
        try {
            metaMng.open(dsName);
            tmp = metaMng.getPrimaryKeys(tblName);
        } finally {
            metaMng.close();
        }

        //按主键序号从小到大依次取出
        for (int fIdx = 0, size = tmp.size(); fIdx < size; fIdx++) {
            idx = 0;
            seq = 0;
            for (int j = 0; j < tmp.size(); j++) {
                PKeyMetaData mkey = (PKeyMetaData) tmp.get(j);
                if (j == 0) {
                    seq = mkey.getKeySeq();
                    continue;
                }
                if (seq > mkey.getKeySeq()) {
                    idx = j;
                    seq = mkey.getKeySeq();
                }
            }
            keys.add( ( (PKeyMetaData)tmp.get(idx)).getColumnName());
            tmp.remove(idx);
        }
        return keys;
    }

    /**
     * 根据表达式,查找数据元数据表达式中的位置, 找表记录与表达式中的表前缀相同的Map, 如果找不到, 返回0
     * 如果cols只有一项, 也返回0, 如果colExpr只是计算列, 或者找不到匹配的列, 也返回0.
     * @param cols ResultSet的元数据cols
     * @param tbls ResultSet的元数据tbls
     * @param colExpr 字段表达式, 表名.字段名
     * @param cSets 要查找的Map[]
     * @return 找到表达式所在Map的数组下标
     */
    private int findMapIndex(List cols, List tbls,
                             String colExpr, Map [] cSets){
        // With a single result set, the first map is always used.
        if (cols.size() == 1) return 0;
		int p = colExpr.lastIndexOf(".");
		if (p == -1) {
			//如果没有表达式标识, 找第一个cSets中有字段的Map
			for (int i = 0, size = cSets.length; i < size; i++) {
				// Without a prefix, the first non-null map containing the lower-cased column name
				// is used.
				if (cSets[i] != null && cSets[i].containsKey(colExpr.toLowerCase())) {
					return i; //找到就返回下标
				}
			}
		}
		else {
			//如果有表名标识, 找表名相同的
			colExpr = colExpr.substring(0, p).trim();
			String exe;
			for (int i = 0, size = cols.size(); i < size; i++) {
				exe = (String)cols.get(i);
				// cols and tbls are parallel. The prefix is matched as a suffix of cols or exactly
				// against tbls, ignoring case, so prefix "user" also matches "t_user". The first
				// hit wins.
				if (exe.toLowerCase().endsWith(colExpr.toLowerCase()) ||
					((String)tbls.get(i)).equalsIgnoreCase(colExpr) ) {
					return i;
				}
			}
		}
		// Anything unmatched falls back to index 0.
		return 0;
    }

    /**
     * 根据sql表达式, 取得字段类型
     * @param sql 执行sql的表达式
     * @param dsName 数据源名
     * @return 查询结果字段的字段类型数组
     * @throws CharismaException
     */
    public int[] getColTypes(String sql, String dsName)
        throws CharismaException {
        DBMetaReader metaMng = new DBMetaReader();
        try {
            metaMng.open(dsName);
            // One type code per result column, in select order.
            charisma.sys.db.metadata.RsColMetaData[] cols = metaMng.getResultColumns(sql);
            int[] colTypes = new int[cols.length];
            for (int i = 0; i < colTypes.length; i++) {
                colTypes[i] = SqlUtil.getParamCategory(cols[i].getColumnType(),
                    cols[i].getPrecision(), cols[i].getScale());
            }
            return colTypes;
        }
        finally {
            metaMng.close();
        }
    }

    /**
     * 根据sql表达式取得第一行的第一列的值
     * @param sql 执行sql的表达式
     * @param dsName 数据源名
     * @return 查询的第一个列值
     * @throws CharismaException
     */
    public String getFirstValue(final String dsName, final String sql) throws
        CharismaException {
        DBMetaReader metaMng = new DBMetaReader();
        try {
            metaMng.open(dsName);
            return metaMng.getFirstValue(sql);
        }
        finally {
            metaMng.close();
        }
    }
}
