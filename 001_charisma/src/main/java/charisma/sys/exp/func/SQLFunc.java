/*
 * Lets expressions run SQL against a named subsystem through NormalDBOp, inside the caller
 * session's transaction environment. The entry points consult the session flag limitSqlExpFunc
 * through isLimited. They require subSys and sql as the first two arguments and execute the text
 * with an empty bind-parameter list. When the flag is set, the update functions do nothing and the
 * query functions return null or empty columns. sqlFilter never touches the database and ignores
 * the flag.
 */
package charisma.sys.exp.func;

import charisma.core.model.NormalDBOp;
import charisma.sys.bean.AppSession;
import charisma.sys.common.ListHelper;
import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;

import java.util.ArrayList;
import java.util.List;

/**
 * 标准SQL表达式函数库。
 */
public class SQLFunc {

    /**
     * 是否受限制SQL操作。
     * 
     * @param session
     *            应用会话。
     * @return 是否受限制SQL操作。
     */
    private boolean isLimited(AppSession session) {
        // 使用环境参数limitSqlExpFunc

        Object limit = session.getParam("limitSqlExpFunc"); // 存取环境参数
        // Only a Boolean true limits, and a missing parameter means unlimited. Because the value
        // is cast, any non-Boolean value raises ClassCastException.
        if (null != limit && (Boolean) limit) { // = true
            return true;
        }
        return false;
    }

    /**
     * 执行任意数据更新SQL（包括Update、Insert和Delete语句）
     * 
     * @param params
     *            参数列表，具体为：
     *            <ul type="circle">
     *            <li>subSys 子系统名。 </li>
     *            <li>sql SQL语句。</li>
     *            </ul>
     * @param session
     *            应用会话。
     * @throws CharismaException
     *             没有提供必须参数、处理过程中发生错误。
     */
    @SuppressWarnings("unused")
    private void sqlUpdate(List params, AppSession session)
            throws CharismaException {
        // The limit is checked before the arguments, so under the limit even a call without
        // arguments returns silently.
        if (isLimited(session)) {
            return; // 不做任何操作
        }
        if (2 > params.size()) {
            throw new CharismaException(7,
                "函数sqlUpdate必须提供参数subSys及sql!");
        }
        String subSys = String.valueOf(params.get(0));
        String sql = String.valueOf(params.get(1));

        // 执行update操作
        NormalDBOp op = new NormalDBOp(session);
        op.setTranEnv(session.getTranEnv()); // 使用相同的事务环境
        // The empty bind list means the SQL must be complete text with no placeholders to fill.
        op.executeUpdate(subSys, sql, new ArrayList(0));
    }

    /**
     * 将字符串中单引号成对并返回。
     * 
     * @param params
     *            参数列表：
     *            <ul type="circle">
     *            <li>str 字符串。 </li>
     *            </ul>
     * @param session
     *            应用会话。
     * @return 替换后的字符串。
     * @throws CharismaException
     *             系统错误。
     */
    public String sqlFilter(List params, AppSession session)
            throws CharismaException {
        if (0 == params.size()) {
            return "";
        }
        Object obj = params.get(0);
        // A missing or null argument gives an empty string, not the text null.
        if (null == obj) {
            return "";
        }
        String v = String.valueOf(obj);
        // A string without single quotes is returned as is. Otherwise each quote is doubled, so
        // it's becomes it''s.
        if (-1 == v.indexOf("'")) {
            return v;
        }
        // 替换
        return StringHelper.replace(v, "'", "''");
    }

    /**
     * 执行任意SELECT SQL语句。
     * 
     * @param params
     *            参数列表，具体为：
     *            <ul type="circle">
     *            <li>subSys 子系统名。</li>
     *            <li>sql SQL语句。</li>
     *            <li>dfMsg 出错提示消息。可选，如果没有此提供则查询记录列表
     *            为空对任何情形不抛出异常。</li>
     *            <li>fieldSep 字段分隔符。可选，默认为一个逗号。</li>
     *            </ul>
     * @param session
     *            应用会话。
     * @return 字符串或空值。
     * @throws CharismaException
     *             没有提供必须参数、查询不到记录且提供了提示消息。
     */
    public Object sqlQuery(List params, AppSession session)
            throws CharismaException {
        // Under the limit the result is null, the same value a zero-row query gives when no
        // message is supplied.
        if (isLimited(session)) {
            return null; // 不做任何操作
        }
        int size = params.size();
        if (2 > size) {
            throw new CharismaException(7,
                "函数sqlQuery必须提供参数subSys及sql!");
        }
        String subSys = String.valueOf(params.get(0));
        String sql = String.valueOf(params.get(1));

        // 执行查询
        NormalDBOp op = new NormalDBOp(session);
        op.setTranEnv(session.getTranEnv()); // 使用相同的事务环境
        // Only lists[0] of the returned array is read below.
        List[] lists = op.executeQuery(subSys, sql, new ArrayList(0));

        Object result = null;
        if (0 == lists[0].size()) { // 没有查询到记录
            // A zero-row result raises code 10 only when a third argument is present and
            // non-empty; otherwise result stays null.
            if (2 < size) { // 提供了必须有记录的提示
                String dfMsg = String.valueOf(params.get(2));
                if (0 < dfMsg.length()) { // 如果非空串
                    throw new CharismaException(
                        10, dfMsg);
                }
            }
        } else if (1 == lists[0].size()) { // 1条记录
            // A single row returns the stored value itself, so its type is whatever executeQuery
            // put in the list, not necessarily a String.
            result = lists[0].get(0);
        } else { // 大于1条记录
            String fieldSep = ",";
            // The separator is the fourth argument. A caller who wants a separator without an
            // error message passes an empty dfMsg in third place.
            if (3 < params.size()) {
                // 提供字段分隔符
                fieldSep = String.valueOf(params.get(3));
            }
            // Two or more rows are merged into one string by ListHelper.list2Str, using fieldSep.
            result = ListHelper.list2Str(lists[0], fieldSep);
        }
        return result;
    }

    /**
     * 执行任意SELECT SQL语句，返回多列多行结果集。
     * 
     * @param params
     *            参数列表，具体为：
     *            <ul type="circle">
     *            <li>subSys 子系统名。</li>
     *            <li>sql SQL语句。</li>
     *            <li>dfMsg 出错提示消息。可选，如果没有此提供则查询记录列表
     *            为空对任何情形不抛出异常。</li>
     *            </ul>
     * @param session
     *            应用会话。
     * @return 多分列结果。
     * @throws CharismaException
     *             没有提供必须参数、查询不到记录且提供了提示消息。
     */
    public List[] sqlQuerys(List params, AppSession session)
            throws CharismaException {
        int size = params.size();
        if (2 > size) {
            throw new CharismaException(7,
                "函数sqlQuerys必须提供参数subSys及sql!");
        }
        String subSys = String.valueOf(params.get(0));
        String sql = String.valueOf(params.get(1));

        // 执行查询
        NormalDBOp op = new NormalDBOp(session);
        // Unlike sqlQuery, the query and the required-record check run before the limit is
        // consulted, so a dfMsg error can still be thrown while limited.
        op.setTranEnv(session.getTranEnv()); // 使用相同的事务环境
        List[] lists = op.executeQuery(subSys, sql, new ArrayList(0));

        if (0 == lists[0].size() && 2 < size) { // 没有查询到记录,提供了必须有记录的提示
            String dfMsg = String.valueOf(params.get(2));
            if (0 < dfMsg.length()) { // 如果非空串
                throw new CharismaException(
                    10, dfMsg);
            }
        }

        // 受限时返回列数相同的空结果
        if (isLimited(session)) {
          // Builds one empty list per returned list, so callers that index by column see the same
          // array length as an unlimited result.
          List[] null_lists = new List[lists.length];

          for (int i = 0; i < null_lists.length; i++) {
              null_lists[i] = new ArrayList(0);
          }

          return null_lists;
        }

        return lists;
    }

    /**
     * 执行数据更新或删除SQL，记录数必须是正好一行。
     * 
     * 不满足记录数约束时，抛出异常 。
     * 
     * @param params
     *            参数列表，具体为：
     *            <ul type="circle">
     *            <li>subSys 子系统名。 </li>
     *            <li>sql SQL语句。</li>
     *            </ul>
     * @param session
     *            应用会话。
     * @throws CharismaException
     *             没有提供必须参数、处理过程中发生错误。
     */
    public void sqlUpdOne(List params, AppSession session)
            throws CharismaException {
        if (isLimited(session)) {
            return; // 不做任何操作
        }

        if (2 > params.size()) {
            throw new CharismaException(7,
                "函数sqlUpdOne必须提供参数subSys及sql!");
        }
        String subSys = String.valueOf(params.get(0));
        String sql = String.valueOf(params.get(1));

        // Only text that starts with update, insert or delete, in any letter case, is accepted;
        // anything else raises code 7 before the database is touched.
        if (!(StringHelper.startsWithIgnoreCase(sql, "update")
                || StringHelper.startsWithIgnoreCase(sql, "insert") || StringHelper
                    .startsWithIgnoreCase(sql, "delete"))) {
            // 不是update操作语句
            throw new CharismaException(7,
                "sqlUpdOne只支持update,insert和delete语句！");
        }

        // 执行update操作
        NormalDBOp op = new NormalDBOp(session);
        op.setTranEnv(session.getTranEnv()); // 使用相同的事务环境
        // The exactly-one-row requirement is applied inside NormalDBOp.executeUpdateOne, not in
        // this method.
        op.executeUpdateOne(subSys, sql, new ArrayList(0));
    }
}
