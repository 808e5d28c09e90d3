/*
 * Database adapter for databases without specific support: the query method always throws, both
 * pass methods return the given SQL unchanged, and count returns 0.
 */
package charisma;

import charisma.sys.exception.CharismaException;

/**
 * 所有不支持的数据库类型的适配
 */
public class UnsupportedDbAdapter extends DbAdapter {
    /**
     * 当前数据库不支持此操作，总是抛出异常
     *
     * @param sql String
     * @return String
     * @throws CharismaException
     */
    public String queryUnsupported(String sql) throws CharismaException {
        throw new CharismaException(1,"当前使用的数据库不支持求");
    }

    /**
     * 原样返回 SQL
     *
     * @param sql String
     * @param start int
     * @param end int
     * @return String
     * @throws CharismaException
     */
    public String pass(String sql, int start, int end) throws CharismaException {
        // start and end are ignored, so no row range is applied to the SQL.
        return sql;
    }

    /**
     * 原样返回 SQL
     *
     * @param resql String
     * @param charismaUpld boolean
     * @return String
     * @throws CharismaException
     */
    public String pass(String resql, boolean charismaUpld) throws CharismaException {
        return resql;
    }

    public int count() {
        return 0;
    }
}
