/*
 * Reads column comments and primary keys of tables in a subsystem's database through JDBC
 * DatabaseMetaData. Each public method opens its own DBMng connection for the subsystem and
 * collects the metadata into maps keyed by upper-case names. It closes the result set and the
 * connection in finally, also when an SQLException is turned into CharismaException.
 */
package charisma.core.model;

import charisma.sys.bean.AppSession;
import charisma.sys.bean.BusiBase;
import charisma.sys.db.DBMng;
import charisma.sys.db.metadata.PKeyMetaData;
import charisma.sys.exception.CharismaException;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据库元数据管理，由JDBC DatabaseMetaData取得
 */
public class DBMetaManager extends BusiBase {

	public DBMetaManager(AppSession appSession) {
		super(appSession);
	}

	/**
	 * <p>取数据表的列注释.</p>
	 * @return Map 键为大写的列名，值为列注释
	 */
	public Map getColCommentMap(String subSys, String tblName) throws CharismaException {
		return getColCommentMap(subSys, null, null, tblName);
	}

	/**
	 * <p>取数据表的列注释.</p>
	 * @param catalog String 目录，null为不限定
	 * @param schema String 模式，null为不限定
	 * @return Map 键为大写的列名，值为列注释
	 */
	public Map getColCommentMap(String subSys, String catalog, String schema, String tblName) throws CharismaException {
		DBMng dbMng = new DBMng(getAppSession());
		ResultSet rs = null;
		try {
			dbMng.connect(tranEnv, subSys);
			DatabaseMetaData md = dbMng.getConnection().getMetaData();
			// tblName is a JDBC table name pattern, so _ and % in it match any character or run of
			// characters; % takes every column.
			rs = md.getColumns(catalog, schema, tblName, "%");
			Map commentMap = new HashMap();
			while (rs.next()) {
				// Upper-case keys let callers look up columns in either case; if the pattern
				// matches same-named columns in several tables, the last one read wins.
				commentMap.put(rs.getString("COLUMN_NAME").toUpperCase(), rs.getString("REMARKS"));
			}
			return commentMap;
		} catch (SQLException e) {
			throw new CharismaException(9, "取数据表" + tblName + "的列信息时出错!", e);
		} finally {
			close(rs);
			dbMng.disConnect();
		}
	}

	/**
	 * <p>取各数据表的主键信息.</p>
	 * @param tblNames List 数据表名
	 * @return Map 键为大写的表名，值为按KEY_SEQ排序的PKeyMetaData列表
	 */
	public Map getPKMetaDataMap(String subSys, List tblNames) throws CharismaException {
		DBMng dbMng = new DBMng(getAppSession());
		ResultSet rs = null;
		try {
			dbMng.connect(tranEnv, subSys);
			DatabaseMetaData md = dbMng.getConnection().getMetaData();
			Map pkMap = new HashMap();
			for (int i = 0; i < tblNames.size(); i++) {
				String tblName = (String) tblNames.get(i);
				rs = md.getPrimaryKeys(null, null, tblName);
				List pkList = new ArrayList();
				while (rs.next()) {
					PKeyMetaData pk = new PKeyMetaData();
					pk.setTableCat(rs.getString("TABLE_CAT"));
					pk.setTableSchema(rs.getString("TABLE_SCHEM"));
					pk.setTableName(rs.getString("TABLE_NAME"));
					pk.setColumnName(rs.getString("COLUMN_NAME"));
					pk.setKeySeq(rs.getShort("KEY_SEQ"));
					pk.setPkName(rs.getString("PK_NAME"));
					pkList.add(pk);
				}
				// Each table's result set is closed inside the loop and rs is nulled, so finally
				// closes only a set still open when an error stops the loop.
				close(rs);
				rs = null;
				Collections.sort(pkList, new Comparator() {
					public int compare(Object o1, Object o2) {
						// Example: rows read with KEY_SEQ 2 then 1 end up in the order 1, 2, the
						// column order of a composite key.
						return ((PKeyMetaData) o1).getKeySeq() - ((PKeyMetaData) o2).getKeySeq();
					}
				});
				// Names differing only in case share one key, and the later list replaces the
				// earlier; an empty tblNames gives an empty map.
				pkMap.put(tblName.toUpperCase(), pkList);
			}
			return pkMap;
		} catch (SQLException e) {
			throw new CharismaException(9, "取数据表的主键信息时出错!", e);
		} finally {
			close(rs);
			dbMng.disConnect();
		}
	}

	private static void close(ResultSet rs) {
		try {
			if (rs != null) rs.close();
		} catch (SQLException e) {
		}
	}
}
