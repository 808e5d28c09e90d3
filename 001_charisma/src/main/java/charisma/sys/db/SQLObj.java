/*
 * Builds parameterized SELECT, INSERT, UPDATE, DELETE and LOB statements from a TableBean's public
 * instance fields, reading values by reflection and adding each bound value to the caller's params
 * list in the same order as its ? markers. Callers first configure conditions, data columns,
 * hidden properties, ordering and joins; the package-level get*SQL methods then render the text.
 * Select-type methods walk the join graph and give every reachable object an alias T0, T1 and so
 * on, while update-type methods reset only this object's alias. All statement kinds share buildCnd
 * for conditions, and with joins each table's conditions are parenthesized.
 */
package charisma.sys.db;

import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * <p>由TableBean构造SQL语句的对象，供DBMng执行。</p>
 * <p>dataBean给出数据表、数据列及INSERT/UPDATE的值，SELECT的结果也按dataBean的类构造；
 * cndBean给出条件属性的值，只给出一个对象时两者相同。</p>
 * <p>所有值均作为JDBC参数(?)绑定。</p>
 * <p>条件：由addWhereProps/addWhereProp给定；一个条件属性也没有给定时，cndBean中所有
 * 非空(且未隐藏)的属性以等于条件组合。条件值为null时，=写为IS NULL，&lt;&gt;写为IS NOT NULL。</p>
 * <p>数据列：setDataProps给定时为这些属性，否则SELECT取全部属性，INSERT/UPDATE取dataBean中
 * 的非空属性；hideDataProps给出的属性总被去掉。</p>
 */
public class SQLObj {
	//数据对象
	private TableBean dataBean = null;
	//条件对象
	private TableBean cndBean = null;
	//条件属性，PropObj：extra为比较符，flag为true时以AND连接、false时以OR连接，
	//field为null时value为给定的条件值，否则条件值在生成SQL时从cndBean读取
	private List whereProps = new ArrayList();
	//setDataProps给定的数据属性，null表示没有设定
	private List dataProps = null;
	//隐藏的数据属性
	private Set hideProps = new HashSet();
	//附加的条件语句
	private String appendWhere = null;
	//排序项(OrderByObj)
	private List orderBys = new ArrayList();
	//连接的SQLObj
	private List joinObjs = new ArrayList();
	//连接条件，每项为Object[]{本表列名, 连接的SQLObj, 连接表列名}
	private List joinCnds = new ArrayList();
	//生成连接查询语句时的表别名，单表时为null
	private String alias = null;

	public SQLObj(TableBean bean) {
		this(bean, bean);
	}

	/**
	 * @param dataBean TableBean 数据对象(更新的值)
	 * @param cndBean TableBean 条件对象(条件的值)
	 */
	public SQLObj(TableBean dataBean, TableBean cndBean) {
		this.dataBean = dataBean;
		this.cndBean = cndBean;
	}

	/**
	 * <p>增加等于条件属性(以,隔开)，条件值取自条件对象.</p>
	 */
	public void addWhereProps(String props) throws CharismaException {
		// Each entry goes through addWhereProp with =, so an unknown property throws partway, and
		// the entries before it stay added.
		List propList = StringHelper.splitStr(props, ",", true, true);
		for (int i = 0; i < propList.size(); i++)
			addWhereProp((String) propList.get(i), "=");
	}

	/**
	 * <p>增加一个条件属性，以AND连接，条件值取自条件对象.</p>
	 * @param prop String 属性
	 * @param operator String 比较符，如=,&lt;,LIKE
	 */
	public void addWhereProp(String prop, String operator) throws CharismaException {
		// The Field is stored so buildCnd reads the cndBean value current at SQL time, not the
		// value at this call; the lookup also rejects unknown names now.
		Field field = getPublicField(cndBean, prop);
		PropObj p = new PropObj(field, null, operator, prop, cndBean.getColumnName(prop));
		whereProps.add(p);
	}

	/**
	 * <p>增加一个给定条件值的条件属性.</p>
	 * @param prop String 属性
	 * @param operator String 比较符
	 * @param logic String AND 或 OR
	 * @param value String 条件值
	 */
	public void addWhereProp(String prop, String operator, String logic, String value) throws CharismaException {
		// Called only so an unknown property throws; the Field is not kept because the value is
		// fixed here.
		getPublicField(cndBean, prop);
		PropObj p = new PropObj(null, value, operator, prop, cndBean.getColumnName(prop));
		// Any logic other than OR, including null or blank, gives AND; for example " or " trims to
		// OR and sets the flag false.
		p.setFlag(!"OR".equalsIgnoreCase(logic == null ? "" : logic.trim()));
		whereProps.add(p);
	}

	/**
	 * <p>设定数据属性(以,隔开)，为null或空串时不限定.</p>
	 */
	public void setDataProps(String props) throws CharismaException {
		if (props == null || props.trim().length() == 0) {
			dataProps = null;
			return;
		}
		List propList = StringHelper.splitStr(props, ",", true, true);
		// All names are checked before assigning, so a bad name throws and leaves the previous
		// dataProps unchanged.
		for (int i = 0; i < propList.size(); i++)
			getPublicField(dataBean, (String) propList.get(i));
		dataProps = propList;
	}

	/**
	 * <p>隐藏数据属性(以,隔开)，隐藏的属性不参与查询、插入和更新.</p>
	 */
	public void hideDataProps(String props) {
		// Hidden names filter data columns and automatic conditions in buildCnd, but never
		// conditions added explicitly through addWhereProp.
		hideProps.addAll(StringHelper.splitStr(props, ",", true, true));
	}

	/**
	 * <p>设定附加的条件语句.</p>
	 * <p>以AND或OR开头时按该连接词连接，否则以AND连接；null或空串表示没有附加条件。</p>
	 */
	public void setAppendWhere(String appendWhere) {
		this.appendWhere = appendWhere;
	}

	/**
	 * <p>增加排序属性.</p>
	 * @param prop String 属性
	 * @param direction String ASC 或 DESC
	 * @param orderNo int 排序次序，小者在前
	 */
	public void addOrderByProp(String prop, String direction, int orderNo) throws CharismaException {
		getPublicField(dataBean, prop);
		// Only DESC in any case, after trimming, gives DESC; null or anything else gives ASC.
		String dir = (direction != null && direction.trim().equalsIgnoreCase("DESC")) ? "DESC" : "ASC";
		orderBys.add(new OrderByObj(this, dataBean.getColumnName(prop), dir, orderNo));
	}

	/**
	 * <p>增加排序属性(以,隔开)，每项可带ASC或DESC，如"A,B DESC"，排在已有的排序属性之后.</p>
	 */
	public void addOrderByProps(String props) throws CharismaException {
		// The new order numbers start at the highest existing key. For example, if one prop was
		// added with orderNo 0 (key 1), "A,B DESC" gets orderNo 1 and 2, which become keys 2 and 3
		// and so follow it.
		int orderNo = 0;
		for (int i = 0; i < orderBys.size(); i++)
			orderNo = Math.max(orderNo, ((OrderByObj) orderBys.get(i)).getLevel());
		List propList = StringHelper.splitStr(props, ",", true, true);
		for (int i = 0; i < propList.size(); i++) {
			// The first word is the property and the second the direction; any further words are
			// ignored.
			List items = StringHelper.splitStr((String) propList.get(i), " ", true, true);
			addOrderByProp((String) items.get(0), items.size() > 1 ? (String) items.get(1) : "ASC", orderNo + i);
		}
	}

	/**
	 * <p>增加连接条件：本对象的prop等于joinObj的joinProp.</p>
	 */
	public void addJoinCnd(String prop, SQLObj joinObj, String joinProp) throws CharismaException {
		getPublicField(dataBean, prop);
		getPublicField(joinObj.dataBean, joinProp);
		// Both column names are resolved now; the rendering step only adds aliases.
		joinCnds.add(new Object[]{dataBean.getColumnName(prop), joinObj, joinObj.dataBean.getColumnName(joinProp)});
	}

	/**
	 * <p>增加连接查询的SQLObj，其条件及排序一并加入，查询结果仍为本对象的数据列.</p>
	 */
	public void addJoinSQLObj(SQLObj joinObj) {
		// No duplicate check is needed here, because collectObjs skips objects it has already
		// reached, which also stops cycles.
		joinObjs.add(joinObj);
	}

	//-------------------------------------------------------------------------
	// 以下供DBMng生成SQL
	//-------------------------------------------------------------------------

	/**
	 * SELECT结果对象的类
	 */
	Class getBeanClass() {
		return dataBean.getClass();
	}

	/**
	 * SELECT的数据列(PropObj，含Field)
	 */
	List getSelectProps() throws CharismaException {
		// With no dataProps, this is every public instance field that is not hidden, including
		// null ones.
		return getDataPropObjs(false);
	}

	/**
	 * SELECT语句，selProps来自getSelectProps
	 */
	String getSelectSQL(List selProps, List params) throws CharismaException {
		// Aliases must be set before colRef is called for the select columns, because colRef reads
		// the alias field.
		List objs = prepareAliases();
		StringBuffer sb = new StringBuffer("SELECT ");
		for (int i = 0; i < selProps.size(); i++) {
			if (i > 0) sb.append(",");
			sb.append(colRef(((PropObj) selProps.get(i)).getColName()));
		}
		// Condition values go into params here; ORDER BY binds nothing, so the params order
		// matches the ? order.
		sb.append(buildFromWhere(objs, params));
		// 排序：所有SQLObj的排序项按排序键排序，键相同时保持加入的次序
		List orders = new ArrayList();
		// Entries are gathered in alias order (T0 first), so among equal keys the outer object's
		// entries come first.
		for (int i = 0; i < objs.size(); i++)
			orders.addAll(((SQLObj) objs.get(i)).orderBys);
		Collections.sort(orders, new OrderByComparator());
		for (int i = 0; i < orders.size(); i++) {
			OrderByObj o = (OrderByObj) orders.get(i);
			sb.append(i == 0 ? " ORDER BY " : ",");
			sb.append(o.getSQLObj().colRef(o.getColName())).append(" ").append(o.getDirection());
		}
		return sb.toString();
	}

	/**
	 * SELECT给定表达式的语句(不排序)，如COUNT(*)
	 */
	String getComputeSQL(String expression, List params) throws CharismaException {
		List objs = prepareAliases();
		// The expression is inserted as given with no alias, so with joins the caller must qualify
		// any columns itself.
		return "SELECT " + expression + buildFromWhere(objs, params);
	}

	/**
	 * SELECT func(属性列)的语句，如MAX
	 */
	String getFuncSQL(String func, String prop, List params) throws CharismaException {
		List objs = prepareAliases();
		return "SELECT " + func + "(" + colRef(dataBean.getColumnName(prop)) + ")" + buildFromWhere(objs, params);
	}

	/**
	 * 查询单一列(大字段)的语句
	 */
	String getLobSelectSQL(String col, List params) throws CharismaException {
		List objs = prepareAliases();
		return "SELECT " + colRef(dataBean.getColumnName(col)) + buildFromWhere(objs, params);
	}

	/**
	 * 更新单一列(大字段)的语句，该列的?在最前面，params只含条件值
	 */
	String getLobUpdateSQL(String col, List params) throws CharismaException {
		// A previous select with joins leaves this object's alias set; resetting it makes buildCnd
		// write bare column names, which the unaliased UPDATE needs.
		clearAliases();
		StringBuffer sb = new StringBuffer("UPDATE ").append(dataBean.tableName());
		sb.append(" SET ").append(dataBean.getColumnName(col)).append("=?");
		appendWhere(sb, buildCnd(params));
		return sb.toString();
	}

	String getInsertSQL(List params) throws CharismaException {
		// Without dataProps, null fields are skipped; with dataProps, listed fields are inserted
		// even when null.
		List props = getDataPropObjs(true);
		if (props.size() == 0)
			throw new CharismaException(5, "插入表" + dataBean.tableName() + "时没有可插入的数据列!");
		StringBuffer sb = new StringBuffer("INSERT INTO ").append(dataBean.tableName()).append("(");
		StringBuffer vb = new StringBuffer();
		for (int i = 0; i < props.size(); i++) {
			PropObj p = (PropObj) props.get(i);
			sb.append(i == 0 ? "" : ",").append(p.getColName());
			vb.append(i == 0 ? "?" : ",?");
			// Values are added in column order, so each one lines up with its ?.
			params.add(p.getValue());
		}
		sb.append(") VALUES(").append(vb).append(")");
		return sb.toString();
	}

	String getUpdateSQL(List params) throws CharismaException {
		clearAliases();
		List props = getDataPropObjs(true);
		// 没有可更新的数据列(如只改另行写入的大字段)时不更新
		if (props.size() == 0)
			return null;
		StringBuffer sb = new StringBuffer("UPDATE ").append(dataBean.tableName()).append(" SET ");
		for (int i = 0; i < props.size(); i++) {
			PropObj p = (PropObj) props.get(i);
			sb.append(i == 0 ? "" : ",").append(p.getColName()).append("=?");
			// SET values are added before buildCnd adds the condition values, matching the ? order
			// in the text.
			params.add(p.getValue());
		}
		appendWhere(sb, buildCnd(params));
		return sb.toString();
	}

	String getDeleteSQL(List params) throws CharismaException {
		clearAliases();
		// With no conditions and no appended text, no WHERE is written and the statement covers
		// the whole table.
		StringBuffer sb = new StringBuffer("DELETE FROM ").append(dataBean.tableName());
		appendWhere(sb, buildCnd(params));
		return sb.toString();
	}

	/**
	 * <p>把附加条件接到已有条件后面：以AND/OR开头时按该连接词，否则以AND连接；
	 * 没有已有条件时去掉开头的连接词.</p>
	 */
	static void joinAppendCnd(StringBuffer cnd, String append) {
		if (append == null || append.trim().length() == 0) return;
		String ap = append.trim();
		String upper = ap.toUpperCase();
		String conn = " AND ";
		// The connector is stripped only when a space or ( follows it. "AND x=1" becomes "x=1"
		// joined with AND, "OR(a=1)" becomes "(a=1)" joined with OR, and "ANDROID=1" is kept whole
		// and joined with AND.
		if (upper.startsWith("AND") && ap.length() > 3 && isSep(ap.charAt(3))) {
			ap = ap.substring(3).trim();
		} else if (upper.startsWith("OR") && ap.length() > 2 && isSep(ap.charAt(2))) {
			conn = " OR ";
			ap = ap.substring(2).trim();
		}
		// When there is no earlier condition, the connector is dropped so the text does not begin
		// with AND or OR.
		if (cnd.length() > 0) cnd.append(conn);
		cnd.append(ap);
	}

	private static boolean isSep(char c) {
		return c == '(' || Character.isWhitespace(c);
	}

	private static void appendWhere(StringBuffer sb, String cnd) {
		if (cnd.length() > 0) sb.append(" WHERE ").append(cnd);
	}

	/**
	 * 本对象及连接的SQLObj(深度优先)，有连接时依次设定别名T0,T1...
	 */
	private List prepareAliases() {
		List objs = new ArrayList();
		collectObjs(objs);
		// Aliases are written onto every collected object and stay there, so joined objects keep
		// them after this call; a single table gets none.
		for (int i = 0; i < objs.size(); i++)
			((SQLObj) objs.get(i)).alias = (objs.size() > 1) ? ("T" + i) : null;
		return objs;
	}

	private void clearAliases() {
		alias = null;
	}

	private void collectObjs(List objs) {
		// SQLObj does not override equals, so this is an identity check that stops both repeats
		// and cycles.
		if (objs.contains(this)) return;
		objs.add(this);
		for (int i = 0; i < joinObjs.size(); i++)
			((SQLObj) joinObjs.get(i)).collectObjs(objs);
	}

	private String colRef(String colName) {
		return alias == null ? colName : (alias + "." + colName);
	}

	/**
	 * FROM及WHERE部分(含前导空格)
	 */
	private String buildFromWhere(List objs, List params) throws CharismaException {
		StringBuffer sb = new StringBuffer(" FROM ");
		for (int i = 0; i < objs.size(); i++) {
			SQLObj o = (SQLObj) objs.get(i);
			if (i > 0) sb.append(",");
			sb.append(o.dataBean.tableName());
			if (o.alias != null) sb.append(" ").append(o.alias);
		}
		StringBuffer cnd = new StringBuffer();
		// A single table's conditions are not parenthesized, so an OR inside them stays at the top
		// level of the WHERE clause.
		if (objs.size() == 1) {
			cnd.append(buildCnd(params));
		} else {
			// 各表的条件分别加括号，再加上连接条件
			for (int i = 0; i < objs.size(); i++) {
				// Each object uses its own cndBean and alias, and its values join params in alias
				// order, matching the text order.
				String c = ((SQLObj) objs.get(i)).buildCnd(params);
				if (c.length() == 0) continue;
				cnd.append(cnd.length() == 0 ? "" : " AND ").append("(").append(c).append(")");
			}
			// Join equalities come after all table conditions and are ANDed, so each table's OR
			// logic stays inside its own parentheses.
			for (int i = 0; i < objs.size(); i++) {
				SQLObj o = (SQLObj) objs.get(i);
				for (int j = 0; j < o.joinCnds.size(); j++) {
					Object[] jc = (Object[]) o.joinCnds.get(j);
					SQLObj jo = (SQLObj) jc[1];
					cnd.append(cnd.length() == 0 ? "" : " AND ");
					cnd.append(o.colRef((String) jc[0])).append("=").append(jo.colRef((String) jc[2]));
				}
			}
		}
		appendWhere(sb, cnd.toString());
		return sb.toString();
	}

	/**
	 * 本对象的条件(不含WHERE)，条件值依次加入params
	 */
	private String buildCnd(List params) throws CharismaException {
		List items = whereProps;
		// Automatic conditions are used only when no condition was added explicitly; each
		// non-null, non-hidden public instance field becomes an = test.
		if (items.size() == 0) {
			// 没有给定条件属性时，以条件对象的非空属性为条件
			items = new ArrayList();
			Field[] fields = cndBean.getClass().getFields();
			for (int i = 0; i < fields.length; i++) {
				if (Modifier.isStatic(fields[i].getModifiers())) continue;
				String prop = fields[i].getName();
				if (hideProps.contains(prop)) continue;
				if (getFieldValue(fields[i], cndBean) == null) continue;
				items.add(new PropObj(fields[i], null, "=", prop, cndBean.getColumnName(prop)));
			}
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < items.size(); i++) {
			PropObj p = (PropObj) items.get(i);
			// A value given explicitly is used as is; otherwise the field's current value is read
			// from cndBean.
			Object value = (p.getField() == null) ? p.getValue() : getFieldValue(p.getField(), cndBean);
			String op = ((String) p.getExtra()).trim().toUpperCase();
			// The connector before item i comes from item i's own flag, so the first item's flag
			// is never used.
			if (sb.length() > 0) sb.append(p.isFlag() ? " AND " : " OR ");
			sb.append(colRef(p.getColName()));
			// For example, "=" with a null value writes "COL IS NULL" and binds nothing, so params
			// shrinks by one.
			if (value == null && (op.equals("=") || op.equals("IS"))) {
				sb.append(" IS NULL");
			} else if (value == null && (op.equals("<>") || op.equals("!=") || op.equals("IS NOT"))) {
				sb.append(" IS NOT NULL");
			} else {
				// With a non-null value, IS becomes = and IS NOT becomes <>; for example "is not"
				// with 5 writes "COL <> ?" and adds 5. IS NOT matches only with exactly one space
				// between the words.
				if (op.equals("IS")) op = "=";
				else if (op.equals("IS NOT")) op = "<>";
				sb.append(" ").append(op).append(" ?");
				params.add(value);
			}
		}
		// Appended text goes after the generated tests and is not parenthesized here.
		joinAppendCnd(sb, appendWhere);
		return sb.toString();
	}

	/**
	 * 数据列(PropObj，value为dataBean中的值)
	 * @param nonNullOnly 没有设定数据属性时是否只取非空属性
	 */
	private List getDataPropObjs(boolean nonNullOnly) throws CharismaException {
		List props = new ArrayList();
		// Listed properties are kept even when null, whatever nonNullOnly says; only hidden ones
		// are dropped.
		if (dataProps != null) {
			for (int i = 0; i < dataProps.size(); i++) {
				String prop = (String) dataProps.get(i);
				if (hideProps.contains(prop)) continue;
				Field f = getPublicField(dataBean, prop);
				props.add(new PropObj(f, getFieldValue(f, dataBean), null, prop, dataBean.getColumnName(prop)));
			}
			return props;
		}
		// Inherited public fields are included, and the column order follows getFields, which Java
		// does not specify.
		Field[] fields = dataBean.getClass().getFields();
		for (int i = 0; i < fields.length; i++) {
			if (Modifier.isStatic(fields[i].getModifiers())) continue;
			String prop = fields[i].getName();
			if (hideProps.contains(prop)) continue;
			Object value = getFieldValue(fields[i], dataBean);
			if (nonNullOnly && value == null) continue;
			props.add(new PropObj(fields[i], value, null, prop, dataBean.getColumnName(prop)));
		}
		return props;
	}

	private static Field getPublicField(TableBean bean, String prop) throws CharismaException {
		try {
			return bean.getClass().getField(prop);
		} catch (NoSuchFieldException e) {
			String className = bean.getClass().getName();
			// Only the class name after the last dot is shown; a class with no package gives
			// lastIndexOf -1, so the full name is used.
			throw new CharismaException(5, className.substring(className.lastIndexOf(".") + 1) + "中没有属性:" + prop + "!");
		}
	}

	private static Object getFieldValue(Field field, Object bean) throws CharismaException {
		try {
			return field.get(bean);
		} catch (IllegalAccessException e) {
			// An inaccessible field is reported with code 1, and the cause is attached.
			throw new CharismaException(1, "", e);
		}
	}
}
