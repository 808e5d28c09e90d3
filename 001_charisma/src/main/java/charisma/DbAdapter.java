/*
 * Abstract base for database-specific SQL rewriting: each subclass turns generic SQL into the
 * dialect of its database, including fetching the rows from start to end and rewriting queries the
 * database cannot run directly. Only the contract is fixed here; every method is left to the
 * subclasses.
 */
package charisma;

import charisma.sys.exception.CharismaException;

/**
 * 数据库类型适配的基类
 * 每种数据库类型的适配继承此类，对不同数据库改写SQL。
 */
public abstract class DbAdapter {
    /**
     * 改写当前数据库不直接支持的查询
     *
     * @param sql String
     * @return String
     * @throws CharismaException
     */
    public abstract String queryUnsupported(String sql) throws CharismaException;

    /**
     * 改写SQL，取第start至end行
     *
     * @param sql String
     * @param start int
     * @param end int
     * @return String
     * @throws CharismaException
     */
    public abstract String pass(String sql, int start, int end) throws CharismaException;

    /**
     * 改写SQL
     *
     * @param resql String
     * @param charismaUpld boolean
     * @return String
     * @throws CharismaException
     */
    public abstract String pass(String resql, boolean charismaUpld) throws CharismaException;

    public abstract int count();
}
