/*
 * Constructor accepts a request and session but keeps neither.
 */
package charisma;

import charisma.sys.bean.AppSession;

import javax.servlet.http.HttpServletRequest;

public class CheckTreeBase
{
	public CheckTreeBase(HttpServletRequest request, AppSession appSession)
	{
	}
}
