/*
 * Callback interface with three methods keyed by subsystem and report id, each allowed to throw
 * any exception; reportDeleted alone takes no name.
 */
package charisma.integrate.console.listener;

public interface RepAdminListener
{
    void reportAdded(String subSys, int repId, String repName) throws Exception;

    void reportDeleted(String subSys, int repId) throws Exception;

    void reportUpdated(String subSys, int repId, String repName) throws Exception;
}
