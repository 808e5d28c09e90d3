/*
 * Single-method callback taking a subsystem id; implementations may throw any exception.
 */
package charisma.integrate.console.listener;

public interface SubSysDeleteListener
{
    void subSysDeleted(String subSys) throws Exception;
}
