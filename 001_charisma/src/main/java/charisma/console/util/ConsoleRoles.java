/*
 * An empty interface that declares no constants or methods.
 */
package charisma.console.util;

public interface ConsoleRoles {

}
