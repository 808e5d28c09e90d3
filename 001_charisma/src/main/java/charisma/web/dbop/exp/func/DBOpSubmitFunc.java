package charisma.web.dbop.exp.func;

import charisma.sys.bean.AppSession;
import charisma.sys.common.ExpressHelper;
import charisma.sys.exception.CharismaException;
import charisma.sys.util.DicUtil;
import charisma.sysmng.sysres.tblbean.ST_COLINFO;
import charisma.web.dbop.exp.SubmitExpParams;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * 数据库操作时提交函数
 */
public class DBOpSubmitFunc {
	/**
	 * 根据列名转换字典列
	 * @param colName			列名称
	 * @param colValue   		列值	
	 * @param colInfos			数据表列信息列表
	 * @param session			客户会话对象
	 * @return Object			转换后新值
	 */
	private Object convertByDic(String colName, Object colValue, List colInfos, AppSession session)
		throws CharismaException {
		//根据列名查找列信息
		ST_COLINFO colInfo = null;
		// Case-insensitive linear search; the first matching column wins.
		int count = colInfos.size();
		for(int i = 0; i < count; i ++) {
			ST_COLINFO ci = (ST_COLINFO) colInfos.get(i);
			if(ci.COLNAME.equalsIgnoreCase(colName)) {
				colInfo = ci;
				break;
			}
		}
		//根据列字典信息返回列名
		if(colInfo == null)
			return colValue;
		else if(colInfo.VALDICCOL.intValue() == 2)
			return colValue;
		// Reached only for a known column whose VALDICCOL is not 2. Unknown columns and VALDICCOL
		// 2 return the value unchanged.
		int dicKind = colInfo.DICKIND;
		String dicSubSys = colInfo.DICSUBSYS;
		// A null dictionary subsystem falls back to the column's own SUBSYS.
		if(dicSubSys == null) dicSubSys = colInfo.SUBSYS;
		// A null column value has no dictionary display value and is returned as null.
		if(colValue == null) return null;
		return new DicUtil(session).getAllKindDicDesc(dicKind, colValue.toString(), dicSubSys, 
													  colInfo.DICGRPID, colInfo.DICSUBKIND);		
	}

	/**
	 * 根据列名取列显示名称
	 * @param request			http请求对象
	 * @param params			提交表达式参数对象
	 * @param args				函数参数列表，参数1代表要取列显示的列名
	 * @param session			客户会话对象
	 * @return Object			列中文显示名称
	 * @throws CharismaException
	 */
	public Object dbOpColLb(HttpServletRequest request, SubmitExpParams params, List args, AppSession session)
		throws CharismaException {
		// Uses error code 5, while isUpdSaveCol uses 7.
		if(args.size() == 0)
			throw new CharismaException(5, "函数colDesc必须提供代表列名的参数colName!");
		String columnName = String.valueOf(args.get(0));
		List colInfoList = params.getColInfoList();
		int colCount = colInfoList.size();
		for(int i = 0; i < colCount; i ++) {
			ST_COLINFO colInfo = (ST_COLINFO) colInfoList.get(i);
			if(colInfo.COLNAME.equalsIgnoreCase(columnName)) {
				return colInfo.COLDESC;
			}
		}
		// An unknown column returns its own name rather than failing, unlike the init-time
		// dbOpColLb.
		return columnName;
	}
	
	/**
	 * 根据列名取列值
	 * @param request			http请求对象
	 * @param params			提交表达式参数对象
	 * @param args				函数参数列表，参数1代表要取列值的列名,参数2控制是否取字典列的显示值
	 * @param session			客户会话对象
	 * @return Object			列值
	 * @throws CharismaException
	 */
	public Object dbOpColValue(HttpServletRequest request, SubmitExpParams params, List args, AppSession session)
		throws CharismaException {
		if(args.size() == 0)
			throw new CharismaException(5, "函数col必须提供代表列名的参数colName!");
		String columnName = String.valueOf(args.get(0));		
		Object colValue = params.getColValue(columnName);
		// The flag argument uses toString(), so a null second argument throws
		// NullPointerException. The name argument uses String.valueOf, which tolerates null.
		if(args.size() > 1 && ExpressHelper.isTrue(args.get(1).toString())) 
			return convertByDic(columnName, colValue, params.getColInfoList(), session);
		else
			return colValue;
	}

	/**
	 * 根据列名取原始列值
	 * @param request			http请求对象
	 * @param params			提交表达式参数对象
	 * @param args				函数参数列表，参数1代表要取列值的列名,参数2控制是否取字典列的显示值
	 * @param session			客户会话对象
	 * @return Object			原始列值
	 * @throws CharismaException
	 */
	public Object dbOpOrigColValue(HttpServletRequest request, SubmitExpParams params, List args, AppSession session)
		throws CharismaException {
		if(args.size() == 0)
			throw new CharismaException(5, "函数origCol必须提供代表列名的参数colName!");
		String columnName = String.valueOf(args.get(0));		
		Object colValue = params.getOrigColValue(columnName);
		if(args.size() > 1 && ExpressHelper.isTrue(args.get(1).toString())) 
			return convertByDic(columnName, colValue, params.getColInfoList(), session);
		else
			return colValue;
	}

	/**
	 * 判断列值是否需要进行数据库修改
	 * @param request			http请求对象
	 * @param params			提交表达式参数对象
	 * @param args				函数参数列表，参数1代表要判断列值是否需要修改的列名
	 * @param session			客户会话对象
	 * @return boolean			是否需要修改
	 * @throws CharismaException
	 */
	public boolean isUpdSaveCol(HttpServletRequest request, SubmitExpParams params, List args, AppSession session)
		throws CharismaException {
		if(args.size() == 0)
			throw new CharismaException(7, "函数isUpdCol必须提供参数colName!");
		String colName = String.valueOf(args.get(0));
		return params.isUpdSaveCol(colName);
	}
	
	/**
	 * 取当前操作记录号
	 * @param request			http请求对象
	 * @param params			提交表达式参数对象
	 * @param args				函数参数列表
	 * @param session			客户会话对象
	 * @return int				当前操作记录号
	 * @throws CharismaException
	 */
	public int recordNo(HttpServletRequest request, SubmitExpParams params, List args, AppSession session)
		throws CharismaException {
		// Ignores args; recordNo, rowNo and totalRecord just read the values held in params.
		return params.getRecordNo();
	}

	/**
	 * 取当前记录号在列表中的行号
	 * @param request			http请求对象
	 * @param params			提交表达式参数对象
	 * @param args				函数参数列表
	 * @param session			客户会话对象
	 * @return int				当前记录号在列表中的行号
	 * @throws CharismaException
	 */
	public int rowNo(HttpServletRequest request, SubmitExpParams params, List args, AppSession session)
		throws CharismaException {
		return params.getRowNo();
	}

	/**
	 * 取符合查询条件的所有记录数目
	 * @param request			http请求对象
	 * @param params			提交表达式参数对象
	 * @param args				函数参数列表
	 * @param session			客户会话对象
	 * @return int				所有记录数目
	 * @throws CharismaException
	 */
	public int totalRecord(HttpServletRequest request, SubmitExpParams params, List args, AppSession session)
		throws CharismaException {
		return params.getTotalRecord();
	}
}
