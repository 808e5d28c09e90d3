package charisma.console.web.sysres.dic.action;

import charisma.TableBeanBinder;
import charisma.console.sysres.model.DicResAdmin;
import charisma.dbop.bean.DBOpData;
import charisma.dbop.bean.DBOpDatas;
import charisma.sys.bean.AppSession;
import charisma.sys.db.DBMng;
import charisma.sys.exception.CharismaException;
import charisma.sysmng.dic.tblbean.ST_DIC;
import charisma.sysmng.dic.tblbean.ST_DICGRP;
import charisma.sysmng.dic.tblbean.ST_DYNADICRES;
import charisma.sysmng.dic.tblbean.ST_REFDICRES;
import charisma.sysmng.dic.tblbean.ST_STRDIC;
import charisma.sysmng.dic.tblbean.ST_STRDICGRP;
import charisma.web.mvc.AbstractAction;
import charisma.web.mvc.ActionResult;
import charisma.web.util.RequestUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 字典资源，由DicResAdmin完成。dicType=num(数值字典组)或str(字符字典组)：组及其字典的新增
 * (op=insert，组为col_列，字典为逐行的dic_列)、修改(op=update，同新增，在一个事务中删除原组后
 * 以原组标识重新新增)及删除(op=delete，subSys、id)；dicType=dyna(动态字典)：新增(col_列)及删除
 * (subSys、id)；dicType=ref(引用字典)：新增(col_列)。
 */
public class DicResAdminAction extends AbstractAction {

	public ActionResult perform(HttpServletRequest request,
			HttpServletResponse response, AppSession session)
			throws CharismaException {
		String op = RequestUtil.getParamValue(request, "op");
		String dicType = RequestUtil.getParamValue(request, "dicType");
		DicResAdmin admin = new DicResAdmin(session);
		int count;
		if ("num".equals(dicType) || "str".equals(dicType)) {
			boolean str = "str".equals(dicType);
			if ("delete".equals(op)) {
				String subSys = RequestUtil.getParamValue(request, "subSys");
				int id = Integer.parseInt(RequestUtil.getParamValue(request, "id"));
				count = str ? admin.deleteStrDicGrp(subSys, id) : admin.deleteDicGrp(subSys, id);
			} else if ("insert".equals(op) || "update".equals(op)) {
				DBOpData grpData = new DBOpData();
				grpData.setDataObj(TableBeanBinder.bindRequest(request, (str ? ST_STRDICGRP.class : ST_DICGRP.class).getName(), "col_"));
				DBOpData dicData = new DBOpData();
				dicData.setDataList(TableBeanBinder.bindRequestRows(request, (str ? ST_STRDIC.class : ST_DIC.class).getName(), "dic_"));
				DBOpDatas datas = new DBOpDatas();
				datas.putDBOpData("dicgrp", grpData);
				datas.putDBOpData("dic", dicData);
				if ("insert".equals(op)) {
					count = str ? admin.insertStrDics(datas) : admin.insertDics(datas);
				} else {
					String subSys = RequestUtil.getParamValue(request, "col_SUBSYS");
					String grpID = RequestUtil.getParamValue(request, "col_DICGRPID");
					if (grpID == null || grpID.length() == 0)
						throw new CharismaException(5, "修改字典组时必须提供字典组标识DICGRPID！");
					DBMng tran = new DBMng(session);
					try {
						tran.beginTran();
						tran.connect(null, "sysmng");
						admin.setTranEnv(tran);
						if (str)
							admin.deleteStrDicGrp(subSys, Integer.parseInt(grpID));
						else
							admin.deleteDicGrp(subSys, Integer.parseInt(grpID));
						admin.setTranEnv(tran);
						count = str ? admin.insertStrDics(datas) : admin.insertDics(datas);
						tran.commitTran();
					} finally {
						tran.disConnect();
					}
				}
			} else {
				throw new CharismaException(5, "request参数op必须为insert、update或delete！");
			}
		} else if ("dyna".equals(dicType) && "insert".equals(op)) {
			count = admin.insertDynaDic((ST_DYNADICRES) TableBeanBinder.bindRequest(request, ST_DYNADICRES.class.getName(), "col_"));
		} else if ("dyna".equals(dicType) && "delete".equals(op)) {
			count = admin.deleteDynaDic(RequestUtil.getParamValue(request, "subSys"),
					Integer.parseInt(RequestUtil.getParamValue(request, "id")));
		} else if ("ref".equals(dicType) && "insert".equals(op)) {
			count = admin.insertRefDic((ST_REFDICRES) TableBeanBinder.bindRequest(request, ST_REFDICRES.class.getName(), "col_"));
		} else {
			throw new CharismaException(5, "无法识别的字典操作：dicType=" + dicType + "，op=" + op + "！");
		}
		ActionResult ret = new ActionResult();
		ret.setActMessage("字典资源" + op + "完成，记录数：" + count);
		return ret;
	}
}
