/*
 * Keeps a process-wide registry of transactions keyed by a generated Long id, each holding
 * parallel lists of app ids and JDBC connections. begin registers the first connection and returns
 * the id. addConnection and getConnection then attach and look up further connections by app id.
 * commit or rollback remove the entry and finish the connections added after begin. Ids come from
 * a synchronized counter, and the registry map is synchronized.
 */
package charisma;

import charisma.sys.exception.CharismaException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class TransactionManager {

    private TransactionManager() {
    }

    /**
     * Increments the shared counter with wraparound: a counter at 999999999999 resets to 0, so the
     * next id is 1. Ids handed out therefore range from 1 to 999999999999.
     */
    private static synchronized Long nextId() {

        long id = transId;

        if (id >= 999999999999L) {
            id = 0;
        }

        Long ret = new Long(id + 1);

        transId = ret;

        return ret;
    }//nextId

    private static Long transId = new Long(0);

    /**
     * Each value is a List[2]: index 0 holds app ids and index 1 the connections, at matching
     * positions.
     */
    private static final Map transactions = Collections.synchronizedMap(new HashMap()); //事物字典,设置设置对应的连接队列

    public static void commit(Long transId) throws CharismaException {
        // Removing the entry first means a repeated commit, or a commit after rollback, returns
        // quietly.
        List[] res = (List[]) transactions.remove(transId); //返回示例为List[]{List(keyList),List(valueList)}

        if (res == null) { //事物不存在
            return;
        }

        transactions.remove(transId);

        List cons = res[1];
        SQLException ex = null; //方便后来处理异常

        int mi = cons.size();

        // The loop starts at 1, so the connection registered by begin at index 0 is neither
        // committed nor closed here; only connections from addConnection are.
        for (int i = 1; i < mi; i++) {
            Connection con = (Connection) cons.get(i);

            if (con != null) {
                try {
                    // A connection already closed by the server is reported on standard output
                    // instead of failing the commit.
                    if (!con.isClosed()) {
                        con.commit();
                    } else {
                        System.out
                                .println(
                                        "在处理分布式事物提交时，连接已被应用服务器错误地自动关闭(如JBoss的EJB中),但不会对数据造成影响!");
                    }
                } catch (SQLException ex1) {
                    // Only the last SQLException is kept. Every connection is still tried and
                    // closed before that exception is rethrown as code 9.
                    ex = ex1;
                } finally {
                    try {
                        if (!con.isClosed()) {
                            con.close();
                        }
                    } catch (SQLException ex1) {
                    }
                }

            }

        }

        if (ex != null) {
            throw new CharismaException(9,
                                      "errcode=" + ex.getErrorCode() +
                                      ",sqlstate=" + ex.getSQLState(),
                                      ex);
        }

    }//commit

    public static Connection getConnection(Long transId, String appID) {
        List[] res = (List[]) transactions.get(transId);

        if (res == null) { //没注册事物
            return null;
        }

        List keyList = res[0];
        // The first matching app id wins; index 0 is the app given to begin, so asking for that id
        // returns the connection from begin.
        int index = keyList.indexOf(appID);
        if (index == -1) { //没有存在的连接
            return null;
        }

        List valueList = res[1];

        return (Connection) valueList.get(index);
    }

    public static void addConnection(Long transId, String appID, Connection con) throws
            CharismaException {

        // Adding to an unknown or already finished transaction fails with code 1. A duplicate app
        // id is appended, and getConnection then finds the earlier one.
        if (!transactions.containsKey(transId)) {
            throw new CharismaException(1,
                                      "在当前ClassLoader中的charisma.sys.db.TranManager中不存在事物标识为" +
                                      transId +
                                      "的事物，请确认charisma.sys.db.TranManager是否存在于不同的ClassLoader中！");

        }

        List[] res = (List[]) transactions.get(transId);
        List keyList = res[0];
        keyList.add(appID);

        List valueList = res[1];
        valueList.add(con);

    }//addConnection

    public static Long begin(String appID, Connection con) throws CharismaException {

        Long id = nextId();

        // Example: if ids 7 and 8 are still registered when nextId yields 7, the loop tries 8 and
        // then 9. After about 100000 occupied ids in a row it gives up with code 1.
        long num = 0; //防止分配标识问题(如找不到可用标识)

        while (true) {
            if (!transactions.containsKey(id)) {
                List res[] = new List[2];
                res[0] = new ArrayList(2);
                res[1] = new ArrayList(2);
                //List[0] is keyList,List[1] is valueList
                List keyList = res[0];
                keyList.add( (appID));

                List valueList = res[1];
                valueList.add(con);

                transactions.put(id, res);

                return id;

            } //if

            //标识已被占用时
            id = nextId();
            if (num++ > 100000) {
                throw new CharismaException(1,
                                          "注册事物时，没有分配到事物标识!");
            }

        } //while

    }

    public static void rollback(Long transId) throws CharismaException {
        List[] res = (List[]) transactions.remove(transId);

        if (res == null) { //事物不存在
            return;
        }

        transactions.remove(transId);
        List cons = res[1];

        String errMsg = null;
        int mi = cons.size();
        for (int i = 1; i < mi; i++) {
            Connection con = (Connection) cons.get(i);

            if (con != null) {
                try {
                    // Unlike commit, a closed connection makes rollback fail with code 1 once all
                    // connections are processed, while SQLExceptions from rollback itself are
                    // dropped.
                    if (con.isClosed()) {
                        errMsg =
                                "在处理分布式事物时，应用服务器错误地自动关闭了连接(如JBoss中采用EJB)，导致事物无法正常回滚，请改用JTA事物处理! ";
                    } else {
                        con.rollback();
                    }
                } catch (SQLException ex1) {
                } finally {
                    try {
                        if (!con.isClosed()) {
                            con.close();
                        }
                    } catch (SQLException ex1) {
                    }
                }

            }

        }

        if (errMsg != null && errMsg.length() > 0) { //有异常
            throw new CharismaException(1,
                                      errMsg);
        }

    }//rollback


}
