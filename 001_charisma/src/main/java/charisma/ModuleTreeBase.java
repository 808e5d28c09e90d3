package charisma;

import javax.servlet.http.HttpServletRequest;

/**
 * request and defaultTarget start null. A null or empty defaultTarget keeps each module's own
 * target.
 */
public abstract class ModuleTreeBase implements ModuleTreeSource
{
	protected HttpServletRequest request;
	protected String defaultTarget;
	protected boolean useTextLink = true;

	public void setLinkTarget(String linkTarget)
	{
		this.defaultTarget = linkTarget;
	}

	public void setRequest(HttpServletRequest request)
	{
		this.request = request;
	}

	public void setUseTextLink(boolean useTextLink)
	{
		this.useTextLink = useTextLink;
	}
}
