/*
 * Builds insert, update and delete handlers from request parameters: it reads the subsystem and
 * resource id, loads the resource definition and creates either the handler class named in the
 * definition or the default one, then gives it the request, definition, parameters and session. In
 * batch update and delete, a missing resource id is looked up from the report id through the
 * report-to-resource mapping, and the handler is then told to read fields split by table. For a
 * combined maintenance, every sub-resource's handler is built and run at once with a field-name
 * prefix, and the results are collected into a DbOpContext.
 */
package charisma;

import charisma.dbop.model.DeleteResManager;
import charisma.dbop.tblbean.delete.ST_DELLINKOP;
import charisma.dbop.tblbean.delete.ST_DELRES;
import charisma.dbop.tblbean.mdbop.ST_MDBOPRES;
import charisma.dbop.tblbean.mdbop.ST_MDBOPSUBRES;
import charisma.report.model.ReportResManager;
import charisma.report.tblbean.ST_DBOPRESMAP;
import charisma.sys.bean.AppSession;
import charisma.sys.common.ReflectHelper;
import charisma.sys.exception.CharismaException;
import charisma.web.dbop.WebDBOpConsts;
import charisma.web.dbop.WebDBOpKeys;
import charisma.web.dbop.data.DeleteInfo;
import charisma.web.dbop.data.InsertInfo;
import charisma.web.dbop.data.MDBOpInfo;
import charisma.web.dbop.data.UpdateInfo;
import charisma.web.dbop.engine.DeleteHandler;
import charisma.web.dbop.engine.InsertHandler;
import charisma.web.dbop.engine.UpdateHandler;
import charisma.web.dbop.util.InsertInfoProvider;
import charisma.web.dbop.util.UpdateInfoProvider;
import charisma.web.exp.WebExpUtil;
import charisma.web.util.RequestUtil;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * 数据维护处理器工厂：根据请求中的资源标识取得新增/更新/删除定义，生成对应的处理器
 * (资源中指定了自定义处理类时使用该类)；组合数据维护时生成各子资源的操作数据。
 */
public class DbOpHandlerFactory {

	/** 报表对应的数据表操作类型:更新 */
	private static final int RESMAP_UPDATE = 1;

	/** 报表对应的数据表操作类型:删除 */
	private static final int RESMAP_DELETE = 2;

	/** 报表对应的数据表操作类型:新增 */
	public static final int RESMAP_INSERT = 3;

	/**
	 * The session is handed to every provider, loader, manager and handler this factory creates.
	 */
	private AppSession session = null;

	public DbOpHandlerFactory(AppSession session) {
		this.session = session;
	}

	/**
	 * 删除处理器，资源由请求参数subSys、deleteID给出。
	 */
	public DeleteHandler getDeleteHandler(HttpServletRequest request)
			throws CharismaException {
		return createDeleteHandler(request, false);
	}

	/**
	 * 批量删除处理器。请求中没有deleteID时，取报表(repID)对应的删除资源。
	 */
	public DeleteHandler getBatchDeleteHandler(HttpServletRequest request)
			throws CharismaException {
		return createDeleteHandler(request, true);
	}

	/**
	 * 更新处理器，资源由请求参数subSys、updateID给出。
	 */
	public UpdateHandler getUpdateHandler(HttpServletRequest request)
			throws CharismaException {
		return createUpdateHandler(request, false);
	}

	/**
	 * 批量更新处理器。请求中没有updateID时，取报表(repID)对应的更新资源。
	 */
	public UpdateHandler getBatchUpdateHandler(HttpServletRequest request)
			throws CharismaException {
		return createUpdateHandler(request, true);
	}

	/**
	 * 新增处理器，资源由请求参数subSys、insertID给出。
	 */
	public InsertHandler getInsertHandler(HttpServletRequest request)
			throws CharismaException {
		String subSys = RequestUtil.getParamValue(request, WebDBOpKeys.SUBSYS_KEY);
		String insertID = RequestUtil.getParamValue(request,
				WebDBOpKeys.INSERTID_KEY);
		// Both parameters are required; there is no report-id fallback for inserts.
		if (subSys == null || insertID == null) {
			throw new CharismaException(7,
					"处理新增时，在request中必须提供参数subSys,insertID!");
		}
		InsertInfo insertInfo = new InsertInfoProvider(request, this.session)
				.getInsertInfo(subSys, insertID);
		// A plain UpdateParams means no field prefix and no split by table.
		return newInsertHandler(request, insertInfo, new UpdateParams());
	}

	/**
	 * 组合数据维护数据：按子资源顺序由各子资源的处理器生成操作数据，
	 * 子资源的请求参数以"子资源标识_"为前缀。
	 */
	public DbOpContext getDbOpContext(HttpServletRequest request)
			throws CharismaException {
		String subSys = RequestUtil.getParamValue(request, WebDBOpKeys.SUBSYS_KEY);
		String mdbOpID = RequestUtil.getParamValue(request,
				WebDBOpKeys.MDBOPID_KEY);
		if (subSys == null || mdbOpID == null) {
			throw new CharismaException(7,
					"处理组合数据维护时，在request中必须提供参数subSys,mDBOpID!");
		}
		MDBOpInfo opInfo = new MDBOpInfoLoader(request, this.session).load(
				subSys, mdbOpID);
		// The two lists are parallel: entry i of dbOpResList is the definition of sub-resource i,
		// so they must be the same length.
		List subResList = opInfo.getSubResList();
		List dbOpResList = opInfo.getDbOpResList();
		List subDataList = new ArrayList(subResList.size());
		List resKeys = new ArrayList(subResList.size());
		for (int i = 0, size = subResList.size(); i < size; i++) {
			ST_MDBOPSUBRES subRes = (ST_MDBOPSUBRES) subResList.get(i);
			UpdateParams params = new UpdateParams();
			// Each sub-resource reads its request fields under its own SUBRESID followed by the
			// separator, so sub-resources sharing field names do not clash.
			params.setPrefix(subRes.SUBRESID
					+ WebDBOpConsts.MDBOP_SUBRES_SEPERATOR);
			Object dbOpRes = dbOpResList.get(i);
			// Any definition that is not an InsertInfo is cast to UpdateInfo, so only insert and
			// update sub-resources are accepted.
			if (dbOpRes instanceof InsertInfo) {
				// handle() runs at once, so subDataList holds the produced operation data in
				// sub-resource order, not handlers.
				subDataList.add(newInsertHandler(request, (InsertInfo) dbOpRes,
						params).handle());
			} else {
				subDataList.add(newUpdateHandler(request, (UpdateInfo) dbOpRes,
						params).handle());
			}
			// resKeys stays index-aligned with subDataList.
			resKeys.add(subRes.SUBRESID);
		}

		DbOpContext context = new DbOpContext();
		context.setOpId(mdbOpID);
		context.setOpInfo(opInfo);
		context.setSubDataList(subDataList);
		context.setResKeys(resKeys);
		ST_MDBOPRES mdbOpRes = opInfo.getMDBOpRes();
		// A blank next URL is left unset; otherwise its embedded expressions are resolved against
		// the request.
		if (mdbOpRes.NEXTURL != null && mdbOpRes.NEXTURL.trim().length() > 0) {
			context.setNextUrl(WebExpUtil.filterEmbedExp(request,
					mdbOpRes.NEXTURL, subSys, this.session));
		}
		return context;
	}

	private UpdateHandler createUpdateHandler(HttpServletRequest request,
			boolean isBatch) throws CharismaException {
		String subSys = RequestUtil.getParamValue(request, WebDBOpKeys.SUBSYS_KEY);
		String updateID = RequestUtil.getParamValue(request,
				WebDBOpKeys.UPDATEID_KEY);
		// The report mapping is used only in batch mode and only when no updateID was sent, so an
		// explicit id always wins.
		boolean mapped = updateID == null && isBatch;
		if (mapped) {
			updateID = getMappedResID(request, subSys, RESMAP_UPDATE);
		}
		// The mapping returns null for a missing subSys or repID or no mapping row, so every such
		// case ends in this same code-7 error.
		if (subSys == null || updateID == null) {
			throw new CharismaException(7,
					"处理更新时，在request中必须提供参数subSys,updateID!");
		}
		UpdateInfo updateInfo = new UpdateInfoProvider(request, this.session)
				.getUpdateInfo(subSys, updateID);
		// The table-split field naming applies only when the resource came from the report
		// mapping.
		return newUpdateHandler(request, updateInfo, reportParams(mapped));
	}

	private DeleteHandler createDeleteHandler(HttpServletRequest request,
			boolean isBatch) throws CharismaException {
		String subSys = RequestUtil.getParamValue(request, WebDBOpKeys.SUBSYS_KEY);
		String deleteID = RequestUtil.getParamValue(request,
				WebDBOpKeys.DELETEID_KEY);
		boolean mapped = deleteID == null && isBatch;
		if (mapped) {
			deleteID = getMappedResID(request, subSys, RESMAP_DELETE);
		}
		if (subSys == null || deleteID == null) {
			throw new CharismaException(7,
					"处理删除时，在request中必须提供参数subSys,deleteID!");
		}
		DeleteInfo deleteInfo = buildDeleteInfo(subSys, deleteID);
		// A non-blank DELHANDLER names a custom handler class, which must extend DeleteHandler or
		// code 5 is thrown.
		String handlerClass = deleteInfo.getDelRes().DELHANDLER;
		DeleteHandler handler = null;
		if (handlerClass != null && handlerClass.trim().length() > 0) {
			Object obj = ReflectHelper.classNewInstance(handlerClass.trim());
			if (!(obj instanceof DeleteHandler)) {
				throw new CharismaException(5, "删除处理类" + handlerClass
						+ "没有继承DeleteHandler!");
			}
			handler = (DeleteHandler) obj;
		} else {
			handler = new DeleteHandler();
		}
		// The handler is unusable until setParams has given it the request, definition, parameters
		// and session.
		handler.setParams(request, deleteInfo, reportParams(mapped), this.session);
		return handler;
	}

	/**
	 * 报表(repID)对应资源的批量操作：报表表单的字段按表命名(col_表名_列名、orig_表名_列名)。
	 */
	private UpdateParams reportParams(boolean mapped) {
		UpdateParams params = new UpdateParams();
		params.setSplitByTable(mapped);
		return params;
	}

	/**
	 * 报表(请求参数repID)对应的数据表操作资源标识，没有对应关系时返回null。
	 */
	public String getMappedResID(HttpServletRequest request, String subSys,
			int dbOpType) throws CharismaException {
		String repID = RequestUtil.getParamValue(request, WebDBOpKeys.REPID_KEY);
		// A missing subSys or a blank repID means no mapping rather than an error.
		if (subSys == null || repID == null || repID.trim().length() == 0) {
			return null;
		}
		int repId = 0;
		try {
			// The id is trimmed before parsing, so " 12 " gives 12, while "R12" raises code 7.
			repId = Integer.parseInt(repID.trim());
		} catch (NumberFormatException e) {
			throw new CharismaException(7, "request中参数repID的值" + repID
					+ "不是报表编号!");
		}
		ST_DBOPRESMAP resMap = new ReportResManager(this.session)
				.getDBOpResMap(subSys, repId, dbOpType);
		// The mapping table is queried by subsystem, report number and operation type (1 update, 2
		// delete, 3 insert).
		return resMap == null ? null : resMap.RESID;
	}

	private InsertHandler newInsertHandler(HttpServletRequest request,
			InsertInfo insertInfo, UpdateParams params) throws CharismaException {
		// Same choice as for deletes: a non-blank INSHANDLER must name an InsertHandler subclass,
		// else the default handler is used.
		String handlerClass = insertInfo.getInsRes().INSHANDLER;
		InsertHandler handler = null;
		if (handlerClass != null && handlerClass.trim().length() > 0) {
			Object obj = ReflectHelper.classNewInstance(handlerClass.trim());
			if (!(obj instanceof InsertHandler)) {
				throw new CharismaException(5, "新增处理类" + handlerClass
						+ "没有继承InsertHandler!");
			}
			handler = (InsertHandler) obj;
		} else {
			handler = new InsertHandler();
		}
		handler.setParams(request, insertInfo, params, this.session);
		return handler;
	}

	private UpdateHandler newUpdateHandler(HttpServletRequest request,
			UpdateInfo updateInfo, UpdateParams params) throws CharismaException {
		// A non-blank UPDHANDLER must name an UpdateHandler subclass, else the default handler is
		// used.
		String handlerClass = updateInfo.getUpdRes().UPDHANDLER;
		UpdateHandler handler = null;
		if (handlerClass != null && handlerClass.trim().length() > 0) {
			Object obj = ReflectHelper.classNewInstance(handlerClass.trim());
			if (!(obj instanceof UpdateHandler)) {
				throw new CharismaException(5, "更新处理类" + handlerClass
						+ "没有继承UpdateHandler!");
			}
			handler = (UpdateHandler) obj;
		} else {
			handler = new UpdateHandler();
		}
		handler.setParams(request, updateInfo, params, this.session);
		return handler;
	}

	/**
	 * 组装删除定义，找不到删除资源时抛出代码为10的异常。
	 */
	private DeleteInfo buildDeleteInfo(String subSys, String deleteID)
			throws CharismaException {
		DeleteResManager manager = new DeleteResManager(this.session);
		ST_DELRES delRes = manager.getDelRes(subSys, deleteID);
		if (delRes == null) {
			throw new CharismaException(10, "没有找到subSys=" + subSys
					+ ",deleteID=" + deleteID + "的删除记录所用资源！");
		}
		DeleteInfo info = new DeleteInfo();
		info.setSubSys(subSys);
		info.setDeleteID(deleteID);
		info.setDelRes(delRes);

		// A business method is used only when both BUSICLASS and BUSIMETHOD are non-blank.
		boolean useBusiMethod = delRes.BUSICLASS != null
				&& delRes.BUSICLASS.trim().length() > 0
				&& delRes.BUSIMETHOD != null
				&& delRes.BUSIMETHOD.trim().length() > 0;
		// BUSICLASSTYPE is mandatory only together with a business method.
		if (useBusiMethod && delRes.BUSICLASSTYPE == null) {
			throw new CharismaException(7, "删除资源" + delRes.SUBSYS + "."
					+ delRes.DELETEID + "中，必须指定业务类性质(BUSICLASSTYPE)!");
		}
		info.setUseUserBusiMethod(useBusiMethod);

		// The target table comes from DELTYPE and RESOBJ, and its column metadata supplies the
		// primary-key columns the delete matches on.
		String tblName = TblInfoUtil.resolveTableName(delRes.DELTYPE.intValue(),
				delRes.RESOBJ);
		info.setTblName(tblName);
		List colInfoList = TblInfoUtil.getColInfos(delRes.SUBSYS, tblName,
				this.session);
		info.setColInfoList(colInfoList);
		info.setPkColArr(TblInfoUtil.getPkeyColNames(colInfoList));

		info.setDelExpOpList(manager.getDelExpOpList(subSys, deleteID));
		info.setDelSvrCheckList(manager.getDelSvrCheckList(subSys, deleteID));

		// 执行位置3、4为所有记录的后续操作，其余为每条记录的后续操作
		List linkOpList = manager.getDelLinkOpList(subSys, deleteID);
		List perLinkOpList = new ArrayList();
		List allLinkOpList = new ArrayList();
		// EXECPOS 3 and 4 mark follow-ups run once for all deleted records; every other value,
		// such as 1 or 2, is run per record.
		for (int i = 0, size = linkOpList.size(); i < size; i++) {
			ST_DELLINKOP linkOp = (ST_DELLINKOP) linkOpList.get(i);
			if (linkOp.EXECPOS.intValue() != 3 && linkOp.EXECPOS.intValue() != 4) {
				perLinkOpList.add(linkOp);
			} else {
				allLinkOpList.add(linkOp);
			}
		}
		info.setPerLinkOpList(perLinkOpList);
		info.setAllLinkOpList(allLinkOpList);
		return info;
	}
}
