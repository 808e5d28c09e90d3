package charisma.test;

import static org.junit.Assert.*;
import static org.mockito.Mockito.when;

import charisma.DataInserter;
import charisma.DataUpdater;
import charisma.DbOpHandlerFactory;
import charisma.InsertOperationInfo;
import charisma.UpdateStatement;
import charisma.sys.bean.AppSession;
import charisma.web.dbop.data.InsertInfo;
import charisma.web.dbop.data.UpdateInfo;
import charisma.web.dbop.engine.InsertHandler;
import charisma.web.dbop.engine.UpdateHandler;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Vector;

/**
 * The adds and changes that sysmng.insert.do and sysmng.update.do make of a request, run from
 * behind the licence check: the action is refused where its handler's handle() first asks
 * SysAppUtil.hasDevelope() for the licence that no build ships, so the handler that
 * DbOpHandlerFactory makes of the request runs its own build step for the definition's type (the one
 * handle() picks), and the result goes to the engine that the action hands it to.
 */
public class BehindLicence {

	/** The build steps by the definitions' INSTYPE/UPDTYPE. */
	private static final String[] TYPES = { null, "Col", "Row", "ColList", "Table" };

	public static int insert(WebMocks web, AppSession session) throws Exception {
		refused("insert", web, session);
		InsertHandler handler = new DbOpHandlerFactory(session).getInsertHandler(web.request);
		InsertInfo info = (InsertInfo) field(InsertHandler.class, "insertInfo").get(handler);
		int type = info.getInsRes().INSTYPE.intValue();
		InsertOperationInfo op = (InsertOperationInfo) build(handler, InsertHandler.class, "build" + TYPES[type] + "Insert");
		op.setInsType(type);
		op.setUseUserBusi(info.isUseUserBusiMethod());
		op.setInsertInfo(info);
		handler.doPreAppendOp(op);
		int n = new DataInserter(session).execute(op);
		handler.doPostAppendOp(op);
		return n;
	}

	public static int update(WebMocks web, AppSession session) throws Exception {
		refused("update", web, session);
		UpdateHandler handler = new DbOpHandlerFactory(session).getUpdateHandler(web.request);
		UpdateInfo info = (UpdateInfo) field(UpdateHandler.class, "updateInfo").get(handler);
		int type = info.getUpdRes().UPDTYPE.intValue();
		UpdateStatement op = (UpdateStatement) build(handler, UpdateHandler.class, "build" + TYPES[type] + "Update");
		op.setUpdType(type);
		op.setUseUserBusi(info.isUseUserBusiMethod());
		op.setUpdateInfo(info);
		handler.doPreAppendOp(op);
		int n = new DataUpdater(session).execute(op);
		handler.doPostAppendOp(op);
		return n;
	}

	private static void refused(String actID, WebMocks web, AppSession session) throws Exception {
		when(web.request.getAttributeNames()).thenAnswer(i -> new Vector(web.attributes.keySet()).elements());
		String msg = web.refusal(actID, session);
		assertTrue(msg, msg.indexOf("license") >= 0);
	}

	private static Field field(Class cls, String name) throws Exception {
		Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	private static Object build(Object handler, Class cls, String name) throws Exception {
		Method m = cls.getDeclaredMethod(name);
		m.setAccessible(true);
		try {
			return m.invoke(handler);
		} catch (InvocationTargetException e) {
			throw (Exception) e.getCause();
		}
	}
}
