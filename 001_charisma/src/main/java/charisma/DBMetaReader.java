/*
 * Reads JDBC metadata through a single DBMng connection that open creates and close releases.
 * Every lookup goes through conn, which throws when no connection is open. Table lookups are
 * limited to the connection's catalog and retry the name upper- and lower-cased when the name as
 * given finds nothing. Query and procedure lookups return column descriptions as ExtColMetaData
 * built by toColMetas. getProcParams also feeds toProcCall and getProcResultColumns, which take
 * their number of placeholders from its count.
 */
package charisma;

import charisma.sys.db.DBMng;
import charisma.sys.db.metadata.ColMetaData;
import charisma.sys.db.metadata.PKeyMetaData;
import charisma.sys.db.metadata.RsColMetaData;
import charisma.sys.db.metadata.SPColMetaData;
import charisma.sys.exception.CharismaException;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Reads database metadata (table columns, primary keys, result-set columns, procedure parameters)
 * over the connection of one subsystem.
 * <p>
 * Use: {@code open(subSys)}, any number of lookups, then {@code close()} in a finally block.
 */
public class DBMetaReader {

	private DBMng dbMng = null;

	public DBMetaReader() {
	}

	/**
	 * Connects to the database of the given subsystem (data source).
	 */
	public void open(String subSys) throws CharismaException {
		// Closing first means that reopening for another subsystem releases the previous
		// connection rather than leaving it open.
		close();
		DBMng mng = new DBMng();
		mng.connect(null, subSys);
		// Assigned only after connect returns, so a failed connect leaves the reader closed.
		this.dbMng = mng;
	}

	/**
	 * Releases the connection. Safe to call more than once, and without open.
	 */
	public void close() {
		if (dbMng != null) {
			dbMng.disConnect();
			dbMng = null;
		}
	}

	private Connection conn() throws CharismaException {
		// Error code 1 marks a lookup made before open or after close.
		if (dbMng == null) {
			throw new CharismaException(1, "读取数据库元数据前须先连接数据库(open)!");
		}
		return dbMng.getConnection();
	}

	/** The connection's own database, so that a table of the same name in another one is not read. */
	private String catalog() throws CharismaException {
		try {
			return conn().getCatalog();
		} catch (SQLException e) {
			throw new CharismaException(9, "取当前数据库名时出错!", e);
		}
	}

	/**
	 * Columns of a table (ColMetaData, in ordinal order).
	 *
	 * @param colNamePattern column name pattern, null for all columns
	 */
	public List getColumns(String tblName, String colNamePattern) throws CharismaException {
		String catalog = catalog();
		// The name is tried as given first; for "Orders" the lookups are "Orders", then "ORDERS",
		// then "orders", stopping at the first that returns columns.
		List cols = getColumns(catalog, null, tblName, colNamePattern);
		// Some drivers only find the table under its stored case.
		if (cols.size() == 0 && tblName != null) {
			cols = getColumns(catalog, null, tblName.toUpperCase(), colNamePattern);
			if (cols.size() == 0) {
				cols = getColumns(catalog, null, tblName.toLowerCase(), colNamePattern);
			}
		}
		return cols;
	}

	/**
	 * Columns of a table (ColMetaData), as DatabaseMetaData.getColumns returns them.
	 */
	public List getColumns(String catalog, String schema, String tblName, String colNamePattern)
			throws CharismaException {
		ResultSet rs = null;
		try {
			DatabaseMetaData md = conn().getMetaData();
			// A null pattern becomes "%", the JDBC wildcard that matches all columns.
			rs = md.getColumns(catalog, schema, tblName, colNamePattern == null ? "%" : colNamePattern);
			List list = new ArrayList();
			// One ColMetaData is built per metadata row, keeping the driver's row order.
			while (rs.next()) {
				ColMetaData meta = new ColMetaData();
				meta.setTableCat(rs.getString("TABLE_CAT"));
				meta.setTableSchema(rs.getString("TABLE_SCHEM"));
				meta.setTableName(rs.getString("TABLE_NAME"));
				meta.setColumnName(rs.getString("COLUMN_NAME"));
				meta.setDataType(rs.getInt("DATA_TYPE"));
				meta.setTypeName(rs.getString("TYPE_NAME"));
				meta.setColumnSize(rs.getInt("COLUMN_SIZE"));
				meta.setDecimalDigits(rs.getInt("DECIMAL_DIGITS"));
				meta.setNumPrecRadix(rs.getInt("NUM_PREC_RADIX"));
				meta.setNullable(rs.getInt("NULLABLE"));
				meta.setRemarks(rs.getString("REMARKS"));
				meta.setColumnDef(rs.getString("COLUMN_DEF"));
				meta.setCharOctetLength(rs.getInt("CHAR_OCTET_LENGTH"));
				meta.setOrdinalPosition(rs.getInt("ORDINAL_POSITION"));
				meta.setIsNullable(rs.getString("IS_NULLABLE"));
				list.add(meta);
			}
			return list;
		} catch (SQLException e) {
			throw new CharismaException(9, "取数据表" + tblName + "的列信息时出错!", e);
		} finally {
			// The result set is closed on success and on failure; close swallows its own
			// SQLException, so it cannot replace the original error.
			close(rs);
		}
	}

	/**
	 * Primary key columns of a table (PKeyMetaData, ordered by KEY_SEQ).
	 */
	public List getPrimaryKeys(String tblName) throws CharismaException {
		String catalog = catalog();
		List keys = getPrimaryKeys(catalog, null, tblName);
		if (keys.size() == 0 && tblName != null) {
			keys = getPrimaryKeys(catalog, null, tblName.toUpperCase());
			if (keys.size() == 0) {
				keys = getPrimaryKeys(catalog, null, tblName.toLowerCase());
			}
		}
		return keys;
	}

	/**
	 * Primary key columns of a table (PKeyMetaData, ordered by KEY_SEQ).
	 */
	public List getPrimaryKeys(String catalog, String schema, String tblName) throws CharismaException {
		ResultSet rs = null;
		try {
			DatabaseMetaData md = conn().getMetaData();
			rs = md.getPrimaryKeys(catalog, schema, tblName);
			List list = new ArrayList();
			while (rs.next()) {
				PKeyMetaData pk = new PKeyMetaData();
				pk.setTableCat(rs.getString("TABLE_CAT"));
				pk.setTableSchema(rs.getString("TABLE_SCHEM"));
				pk.setTableName(rs.getString("TABLE_NAME"));
				pk.setColumnName(rs.getString("COLUMN_NAME"));
				pk.setKeySeq(rs.getShort("KEY_SEQ"));
				pk.setPkName(rs.getString("PK_NAME"));
				list.add(pk);
			}
			// JDBC returns primary-key rows ordered by column name, so they are re-sorted by
			// KEY_SEQ to get key order; for example, sequences 2,1 become 1,2.
			Collections.sort(list, new Comparator() {
				public int compare(Object o1, Object o2) {
					return ((PKeyMetaData) o1).getKeySeq() - ((PKeyMetaData) o2).getKeySeq();
				}
			});
			return list;
		} catch (SQLException e) {
			throw new CharismaException(9, "取数据表" + tblName + "的主键信息时出错!", e);
		} finally {
			close(rs);
		}
	}

	/**
	 * Columns of the result set of a query, in select order. The query is prepared, and only run
	 * (limited to no rows) when the driver cannot describe it beforehand.
	 */
	public RsColMetaData[] getResultColumns(String sql) throws CharismaException {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = conn().prepareStatement(sql);
			ResultSetMetaData rsmd = null;
			try {
				// A driver may throw or return null when it cannot describe a statement that has
				// not run; either way the fallback below executes the query.
				rsmd = ps.getMetaData();
			} catch (SQLException e) {
				rsmd = null;
			}
			if (rsmd == null) {
				int params = 0;
				try {
					params = ps.getParameterMetaData().getParameterCount();
				} catch (SQLException e) {
					params = 0;
				}
				// Every parameter is bound to null so the statement can execute, and setMaxRows(1)
				// caps the fetch at one row because only the metadata is needed. If the parameter
				// count cannot be read, no parameters are bound.
				for (int i = 1; i <= params; i++) {
					ps.setObject(i, null);
				}
				ps.setMaxRows(1);
				rs = ps.executeQuery();
				rsmd = rs.getMetaData();
			}
			return toColMetas(rsmd);
		} catch (SQLException e) {
			throw new CharismaException(9, "取查询语句的结果列信息时出错!SQL:" + sql, e);
		} finally {
			close(rs);
			// The result set is closed before the statement that produced it.
			close(ps);
		}
	}

	/**
	 * Runs a query and returns the first column of its first row as text, null without rows.
	 */
	public String getFirstValue(String sql) throws CharismaException {
		Statement st = null;
		ResultSet rs = null;
		try {
			st = conn().createStatement();
			// Only the first row is read, so the driver is asked for at most one row.
			st.setMaxRows(1);
			rs = st.executeQuery(sql);
			if (rs.next()) {
				return rs.getString(1);
			}
			return null;
		} catch (SQLException e) {
			throw new CharismaException(9, "执行查询语句时出错!SQL:" + sql, e);
		} finally {
			close(rs);
			close(st);
		}
	}

	/**
	 * Parameters of a stored procedure (SPColMetaData, in declaration order).
	 *
	 * @param procName procedure name, optionally with schema ("schema.proc")
	 * @param schema schema pattern, null for any
	 * @param columnType only parameters of this DatabaseMetaData.procedureColumnXxx kind; 0 (or a
	 *            negative value) for all kinds except the return value
	 */
	public List getProcParams(String procName, String schema, int columnType) throws CharismaException {
		String name = procName;
		// The text before the last dot is taken as the schema unless a schema was passed; "s.p"
		// gives schema "s" and name "p", and "a.s.p" gives schema "a.s".
		int dot = name.lastIndexOf('.');
		if (dot != -1) {
			if (schema == null) {
				schema = name.substring(0, dot);
			}
			name = name.substring(dot + 1);
		}
		ResultSet rs = null;
		try {
			DatabaseMetaData md = conn().getMetaData();
			// The connection's catalog narrows the search only when no schema is known; when a
			// schema is known, the catalog is left unrestricted.
			rs = md.getProcedureColumns(schema == null ? catalog() : null, schema, name, "%");
			List list = new ArrayList();
			while (rs.next()) {
				short kind = rs.getShort("COLUMN_TYPE");
				// A positive columnType keeps only that kind of parameter; otherwise every kind is
				// kept except return values and result columns, which are not call parameters.
				if (columnType > 0 ? kind != columnType
						: (kind == DatabaseMetaData.procedureColumnReturn || kind == DatabaseMetaData.procedureColumnResult)) {
					continue;
				}
				SPColMetaData col = new SPColMetaData();
				col.setProcedureCat(rs.getString("PROCEDURE_CAT"));
				col.setProcedureShcema(rs.getString("PROCEDURE_SCHEM"));
				col.setProcedureName(rs.getString("PROCEDURE_NAME"));
				col.setColumnName(rs.getString("COLUMN_NAME"));
				col.setColumnType(kind);
				col.setDataType((short) rs.getInt("DATA_TYPE"));
				col.setTypeName(rs.getString("TYPE_NAME"));
				col.setPrecision(rs.getInt("PRECISION"));
				col.setLength(rs.getInt("LENGTH"));
				col.setScale(rs.getShort("SCALE"));
				col.setRadix(rs.getShort("RADIX"));
				col.setNullable(rs.getShort("NULLABLE"));
				col.setRemarks(rs.getString("REMARKS"));
				list.add(col);
			}
			return list;
		} catch (SQLException e) {
			throw new CharismaException(9, "取存储过程" + procName + "的参数信息时出错!", e);
		} finally {
			close(rs);
		}
	}

	/**
	 * Turns a procedure statement into the JDBC call escape: "proc" becomes "{call proc(?,?)}"
	 * with one placeholder per declared parameter, "proc(?, 1)" or "call proc(?)" becomes
	 * "{call proc(?, 1)}". A statement that already holds "{" is returned unchanged.
	 */
	public String toProcCall(String sql) throws CharismaException {
		// Null input returns null. Text that already contains a brace is treated as an escape and
		// returned untouched, including its surrounding whitespace.
		if (sql == null) {
			return null;
		}
		String stmt = sql.trim();
		if (stmt.indexOf('{') != -1) {
			return sql;
		}
		// A trailing semicolon and a leading call, exec or execute keyword are stripped before
		// wrapping; for example, "exec p(?);" becomes "{call p(?)}".
		if (stmt.endsWith(";")) {
			stmt = stmt.substring(0, stmt.length() - 1).trim();
		}
		String lower = stmt.toLowerCase();
		if (lower.startsWith("call ")) {
			stmt = stmt.substring(5).trim();
		} else if (lower.startsWith("exec ")) {
			stmt = stmt.substring(5).trim();
		} else if (lower.startsWith("execute ")) {
			stmt = stmt.substring(8).trim();
		}
		// Without an argument list the procedure is looked up to count its parameters; three
		// parameters give "(?,?,?)" and none give "()".
		if (stmt.indexOf('(') == -1) {
			int count = getProcParams(stmt, null, 0).size();
			StringBuffer args = new StringBuffer("(");
			for (int i = 0; i < count; i++) {
				args.append(i == 0 ? "?" : ",?");
			}
			stmt = stmt + args.append(")").toString();
		}
		return "{call " + stmt + "}";
	}

	/**
	 * Column lists of the result sets a stored procedure returns, one list of ExtColMetaData per
	 * result set. The procedure is called once with every input parameter set to null.
	 */
	public List[] getProcResultColumns(String procName) throws CharismaException {
		// Placeholders are generated in the order the parameters were returned, so index i + 1
		// matches parameter i in the loop below.
		List params = getProcParams(procName, null, 0);
		StringBuffer call = new StringBuffer("{call ").append(procName).append("(");
		for (int i = 0; i < params.size(); i++) {
			call.append(i == 0 ? "?" : ",?");
		}
		call.append(")}");
		CallableStatement cs = null;
		try {
			cs = conn().prepareCall(call.toString());
			for (int i = 0; i < params.size(); i++) {
				SPColMetaData p = (SPColMetaData) params.get(i);
				// Out and in-out parameters are registered for output. Every parameter except pure
				// out ones is bound to SQL null of its declared type, so in-out parameters get
				// both.
				if (p.getColumnType() == DatabaseMetaData.procedureColumnOut
						|| p.getColumnType() == DatabaseMetaData.procedureColumnInOut) {
					cs.registerOutParameter(i + 1, p.getDataType());
				}
				if (p.getColumnType() != DatabaseMetaData.procedureColumnOut) {
					cs.setNull(i + 1, p.getDataType());
				}
			}
			List sets = new ArrayList();
			// This follows the standard JDBC multiple-results loop: each step yields either a
			// result set or an update count, and the sequence ends when there is no result set and
			// the update count is -1. Update counts are skipped; the columns of each result set
			// become one list.
			boolean isResult = cs.execute();
			while (true) {
				if (isResult) {
					ResultSet rs = cs.getResultSet();
					try {
						RsColMetaData[] cols = toColMetas(rs.getMetaData());
						List list = new ArrayList(cols.length);
						for (int i = 0; i < cols.length; i++) {
							list.add(cols[i]);
						}
						sets.add(list);
					} finally {
						// Each result set is closed as soon as its columns have been read.
						close(rs);
					}
				} else if (cs.getUpdateCount() == -1) {
					break;
				}
				isResult = cs.getMoreResults();
			}
			return (List[]) sets.toArray(new List[sets.size()]);
		} catch (SQLException e) {
			throw new CharismaException(9, "取存储过程" + procName + "的结果集信息时出错!", e);
		} finally {
			close(cs);
		}
	}

	private static RsColMetaData[] toColMetas(ResultSetMetaData rsmd) throws SQLException {
		// JDBC column indexes start at 1, hence i + 1 for array slot i.
		int n = rsmd.getColumnCount();
		RsColMetaData[] cols = new RsColMetaData[n];
		for (int i = 0; i < n; i++) {
			ExtColMetaData col = new ExtColMetaData();
			col.setCatalogName(rsmd.getCatalogName(i + 1));
			col.setSchemaName(rsmd.getSchemaName(i + 1));
			col.setTableName(rsmd.getTableName(i + 1));
			col.setColumnName(rsmd.getColumnName(i + 1));
			// The column label is stored as the alias, so a column selected "AS x" carries x here
			// while columnName keeps the underlying name.
			col.setAlias(rsmd.getColumnLabel(i + 1));
			col.setColumnType(rsmd.getColumnType(i + 1));
			col.setPrecision(rsmd.getPrecision(i + 1));
			col.setScale(rsmd.getScale(i + 1));
			cols[i] = col;
		}
		return cols;
	}

	private static void close(ResultSet rs) {
		try {
			if (rs != null) rs.close();
		} catch (SQLException e) {
		}
	}

	private static void close(Statement st) {
		try {
			if (st != null) st.close();
		} catch (SQLException e) {
		}
	}
}
