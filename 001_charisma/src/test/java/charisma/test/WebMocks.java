/*
 * Builds Mockito request, session and response objects whose state lives in plain public maps and
 * a writer, so a test can seed parameters, read attributes and capture output directly. The
 * constructor wires every stub to those maps once. perform resolves an action class from its
 * sysmng MVC row and calls it with these objects, and refusal wraps perform for cases that must
 * throw. Parameters are stored as String arrays, either through param or by putting multi-valued
 * arrays into params directly.
 */
package charisma.test;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyBoolean;
import static org.mockito.ArgumentMatchers.anyString;
import static org.junit.Assert.fail;
import static org.mockito.Mockito.*;

import charisma.mvc.model.MVCResManager;
import charisma.mvc.tblbean.ST_MVCACTION;
import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.web.mvc.AbstractAction;
import charisma.web.mvc.ActionResult;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/** Requests, sessions and responses for calling actions the way MainServlet does. */
public class WebMocks {

	/**
	 * Values are String arrays, as getParameterValues returns them; a plain String put here would
	 * fail the cast in the getParameter stub.
	 */
	public final Map params = new HashMap();
	public final Map attributes = new HashMap();
	public final Map sessionAttributes = new HashMap();
	public final StringWriter out = new StringWriter();
	public final HttpSession session = mock(HttpSession.class);
	public final HttpServletRequest request = mock(HttpServletRequest.class);
	public final HttpServletResponse response = mock(HttpServletResponse.class);

	public WebMocks() throws Exception {
		when(request.getParameter(anyString())).thenAnswer(i -> {
			String[] v = (String[]) params.get(i.getArgument(0));
			return v == null ? null : v[0];
		});
		when(request.getParameterValues(anyString())).thenAnswer(i -> params.get(i.getArgument(0)));
		// A new Vector copy is made on every call, so an enumeration taken earlier does not see
		// later puts.
		when(request.getParameterNames()).thenAnswer(i -> new Vector(params.keySet()).elements());
		// Returns the live map itself, so params added after construction show up here too.
		when(request.getParameterMap()).thenReturn(params);
		when(request.getAttribute(anyString())).thenAnswer(i -> attributes.get(i.getArgument(0)));
		doAnswer(i -> attributes.put(i.getArgument(0), i.getArgument(1))).when(request).setAttribute(anyString(), any());
		doAnswer(i -> attributes.remove(i.getArgument(0))).when(request).removeAttribute(anyString());
		when(request.getSession()).thenReturn(session);
		when(request.getSession(anyBoolean())).thenReturn(session);
		when(request.getRemoteAddr()).thenReturn("127.0.0.1");
		when(request.getRemoteHost()).thenReturn("localhost");
		when(request.getMethod()).thenReturn("POST");
		when(request.getContextPath()).thenReturn("");
		when(request.getCharacterEncoding()).thenReturn("UTF-8");
		when(request.getHeaderNames()).thenReturn(Collections.enumeration(Collections.EMPTY_LIST));
		when(session.getAttribute(anyString())).thenAnswer(i -> sessionAttributes.get(i.getArgument(0)));
		doAnswer(i -> sessionAttributes.put(i.getArgument(0), i.getArgument(1))).when(session).setAttribute(anyString(), any());
		doAnswer(i -> sessionAttributes.remove(i.getArgument(0))).when(session).removeAttribute(anyString());
		// invalidate only empties the map; getSession still returns the same session mock
		// afterwards.
		doAnswer(i -> { sessionAttributes.clear(); return null; }).when(session).invalidate();
		when(session.getAttributeNames()).thenAnswer(i -> new Vector(sessionAttributes.keySet()).elements());
		// The PrintWriter is created once, so every getWriter call shares it, and out.toString()
		// holds all text written so far.
		when(response.getWriter()).thenReturn(new PrintWriter(out, true));
	}

	/** Runs the action that the sysmng row actID names, as MainServlet does. */
	public ActionResult perform(String actID, AppSession appSession) throws Exception {
		// The row is looked up in the sysmng subsystem by actID, and ACTCLASS must name an
		// AbstractAction subclass with a no-argument constructor, since newInstance builds it.
		ST_MVCACTION row = new MVCResManager(appSession).getMVCAction("sysmng", actID);
		AbstractAction action = (AbstractAction) Class.forName(row.ACTCLASS).newInstance();
		return action.perform(request, response, appSession);
	}

	/** Runs the action and returns the message of the CharismaException it must end in. */
	public String refusal(String actID, AppSession appSession) throws Exception {
		try {
			perform(actID, appSession);
		} catch (CharismaException e) {
			return e.getMessage();
		}
		// Reached only if perform returned normally; fail throws, so the return below only
		// satisfies the compiler.
		fail(actID + " should have been refused");
		return null;
	}

	/** The bytes that the response's output stream receives from now on. */
	public ByteArrayOutputStream binaryOut() throws IOException {
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Each call replaces the stub, so only streams fetched after this call write into the
		// returned buffer.
		when(response.getOutputStream()).thenReturn(new ServletOutputStream() {
			public void write(int b) {
				bytes.write(b);
			}
		});
		return bytes;
	}

	public WebMocks param(String name, String value) {
		// Replaces any earlier values of name with a single value and returns this for chaining,
		// e.g. new WebMocks().param("a", "1").param("b", "2").
		params.put(name, new String[] { value });
		return this;
	}
}
