package charisma;

import charisma.sys.bean.AppSession;
import charisma.sys.db.DBMng;
import charisma.sys.exception.CharismaException;
import charisma.web.dbop.engine.DeleteHandler;
import charisma.web.dbop.engine.InsertHandler;
import charisma.web.dbop.engine.UpdateHandler;

import javax.servlet.http.HttpServletRequest;

/**
 * 数据操作功能执行器，集成Handler和Executor的数据操作用于外部调用
 *
 */
public class DbOpExecutor {

	/**
	 * Only static methods; never instantiated.
	 */
	private DbOpExecutor() {
	}

	/**
	 * 插入数据
	 * @param dbMng
	 * @param request
	 * @param session
	 * @return 插入的记录数
	 * @throws CharismaException
	 */
	public static int insert(DBMng dbMng,
			HttpServletRequest request, AppSession session)
		throws CharismaException
	{
		// 准备数据操作信息
		DbOpHandlerFactory opHandler = new DbOpHandlerFactory(session);
		// Each method follows the same order: build the handler from the request, handle() to get
		// the operation info, pre-append ops, execute, post-append ops. If the executor throws,
		// the post-append ops do not run and the exception propagates.
		InsertHandler handler = opHandler.getInsertHandler(request);
		InsertOperationInfo opInfo = handler.handle();
		handler.doPreAppendOp(opInfo);

		// 执行数据操作
		DataInserter executor = new DataInserter(session);
		// The executor uses the caller's dbMng transaction environment. Nothing here commits or
		// closes it.
		executor.setTranEnv(dbMng);
		int result = executor.execute(opInfo);

		handler.doPostAppendOp(opInfo);

		// 返回操作结果
		return result;
	}

	/**
	 * 更新数据
	 * @param dbMng
	 * @param request
	 * @param session
	 * @return 更新的记录数
	 * @throws CharismaException
	 */
	public static int update(DBMng dbMng,
			HttpServletRequest request, AppSession session)
		throws CharismaException
	{
		// 准备数据操作信息
		DbOpHandlerFactory opHandler = new DbOpHandlerFactory(session);
		// update and updateWithKey differ only in this factory call (getUpdateHandler versus getBatchUpdateHandler).
		UpdateHandler handler = opHandler.getUpdateHandler(request);
		UpdateStatement opInfo = handler.handle();
		handler.doPreAppendOp(opInfo);

		// 执行数据操作
		DataUpdater executor = new DataUpdater(session);
		executor.setTranEnv(dbMng);
		int result = executor.execute(opInfo);

		handler.doPostAppendOp(opInfo);

		// 返回操作结果
		return result;
	}

	/**
	 * 删除数据
	 * @param dbMng
	 * @param request
	 * @param session
	 * @return 删除的记录数
	 * @throws CharismaException
	 */
	public static int delete(DBMng dbMng,
			HttpServletRequest request, AppSession session)
		throws CharismaException
	{
		// 准备数据操作信息
		DbOpHandlerFactory opHandler = new DbOpHandlerFactory(session);
		// delete and deleteWithKey differ only in this factory call (getDeleteHandler versus getBatchDeleteHandler).
		DeleteHandler handler = opHandler.getDeleteHandler(request);
		DeleteRequestBean opInfo = handler.handle();
		handler.doPreAppendOp(opInfo);

		// 执行数据操作
		DataDeleter executor = new DataDeleter(session);
		executor.setTranEnv(dbMng);
		int result = executor.execute(opInfo);

		handler.doPostAppendOp(opInfo);

		// 返回操作结果
		return result;
	}
	
	/**
	 * 更新单条数据
	 * @param dbMng
	 * @param request
	 * @param session
	 * @return 更新的记录数
	 * @throws CharismaException
	 */
	public static int updateWithKey(DBMng dbMng,
			HttpServletRequest request, AppSession session)
		throws CharismaException
	{
		// 准备数据操作信息
		DbOpHandlerFactory opHandler = new DbOpHandlerFactory(session);
		UpdateHandler handler = opHandler.getBatchUpdateHandler(request);
		UpdateStatement opInfo = handler.handle();
		handler.doPreAppendOp(opInfo);

		// 执行数据操作
		DataUpdater executor = new DataUpdater(session);
		executor.setTranEnv(dbMng);
		int result = executor.execute(opInfo);

		handler.doPostAppendOp(opInfo);

		// 返回操作结果
		return result;
	}

	/**
	 * 删除单条数据
	 * @param dbMng
	 * @param request
	 * @param session
	 * @return 删除的记录数
	 * @throws CharismaException
	 */
	public static int deleteWithKey(DBMng dbMng,
			HttpServletRequest request, AppSession session)
		throws CharismaException
	{
		// 准备数据操作信息
		DbOpHandlerFactory opHandler = new DbOpHandlerFactory(session);
		DeleteHandler handler = opHandler.getBatchDeleteHandler(request);
		DeleteRequestBean opInfo = handler.handle();
		handler.doPreAppendOp(opInfo);

		// 执行数据操作
		DataDeleter executor = new DataDeleter(session);
		executor.setTranEnv(dbMng);
		int result = executor.execute(opInfo);

		handler.doPostAppendOp(opInfo);

		// 返回操作结果
		return result;
	}
	
	/**
	 * 执行数据库操作
	 * @param dbMng
	 * @param request
	 * @param session
	 * @return 执行的记录数
	 * @throws CharismaException
	 */
	public static int executeOp(DBMng dbMng,
			HttpServletRequest request, AppSession session)
		throws CharismaException
	{
    	// 准备数据库操作信息
    	DbOpHandlerFactory opHandler = new DbOpHandlerFactory(session);
    	// Unlike the other methods, executeOp has no pre-append or post-append step.
    	DbOpContext dbOpContext = opHandler.getDbOpContext(request);

    	// 执行数据操作
    	MDBOpExecutor exeDbOp = new MDBOpExecutor(session);
		exeDbOp.setTranEnv(dbMng);
		return exeDbOp.execute(dbOpContext);
	}
}
