package charisma;

import charisma.sys.exception.CharismaException;

import java.util.ArrayList;
import java.util.List;

/**
 * getNodes returns a fresh modifiable list on every call, so callers may sort it.
 */
public abstract class CodeTreeBase
{
	public List getNodes() throws CharismaException
	{
		return new ArrayList();
	}
}
