package charisma;

/**
 * Both fields start null. A null or empty defaultTarget keeps each module's own target.
 */
public class ModuleTreeBase
{
	protected String expRule;
	protected String defaultTarget;
}
