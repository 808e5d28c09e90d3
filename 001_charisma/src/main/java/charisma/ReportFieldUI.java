/*
 * Builds the HTML edit control for one editable column of a report row. The constructor fixes the
 * column index, initial value and context. The optional setters for merge count, merge positions,
 * pop-up dictionary URL and display length must run before output(), which calls buildTag.
 * buildTag reads the report field, column, update and dictionary entries at the same index from
 * parallel arrays in RepInfo, configures an ElemTag and renders it. It then stores the tag's
 * dictionary object into RepInfo's shared array if that slot was empty, so later builds for that
 * index reuse it.
 */
package charisma;

import charisma.dbop.tblbean.update.ST_UPDCOLINFO;
import charisma.report.tblbean.ST_REPFIELD;
import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.sysmng.sysres.tblbean.ST_COLINFO;
import charisma.web.exp.WebExpUtil;
import charisma.web.report.data.RepInfo;
import charisma.web.report.output.util.RepOutputUtil;
import charisma.web.util.JspUtil;
import charisma.web.webui.WebUI;
import charisma.web.webui.util.ElemTag;

import javax.servlet.http.HttpServletRequest;

/**
 * 报表数据列，输出后为编辑框。
 * 
 */
public class ReportFieldUI implements WebUI {
	private int outputType= 1;
	private HttpServletRequest request = null;

	// 报表信息
	private RepInfo repInfo = null;
	// 序号
	private int index = 0;
	// 初值
	private Object initValue = null;

	// 会话对象
	private AppSession session = null;

	// 弹出字典url
	private String popDicUrl = null;
	// 合并单元格数
	private int mergedNum = 0;
	// 合并的单元格位置
	private String mergedPositions = null;
	// 显示长度
	private int dispLen = 0;

	public ReportFieldUI(HttpServletRequest request, RepInfo repInfo,
			int index, Object initValue, AppSession session) {
		this.request = request;
		this.repInfo = repInfo;
		this.index = index;
		this.initValue = initValue;
		this.session = session;
	}

	/**
	 * 创建tag串
	 * @return String
	 */
	private String buildTag() throws CharismaException {
		// 数据列信息
		ST_REPFIELD repfield = repInfo.getRepFieldArr()[index];
		// 标签对象
		ElemTag tag = new ElemTag(session);

		// 此表名为空，表示本列不能进行数据编辑，所以不生成标签，抛出异常提示
		if (repInfo.getTblNameArr()[index] == null) {
			// A null table name at this index means the column cannot be edited, so no tag is
			// produced and an error naming the report and field is thrown.
			throw new CharismaException(7,"报表"+repfield.SUBSYS+"."+repfield.REPID+"中数据列"+
					repfield.FIELDID+	"没有对应的数据表名，不允许编辑!");
		}
		// 列信息
		ST_COLINFO colinfo = repInfo.getColInfoArr()[index];
		// 设置标签名
		tag.setTagName("col_" +colinfo.TBLNAME + "_" +colinfo.COLNAME);
		// 设置标签值
		tag.setInitValue(initValue);
		// 数据编辑信息
		ST_UPDCOLINFO updcolinfo = repInfo.getUpdColInfoArr()[index];

		// 字典值列，取自列定义
		Integer valDicCol = colinfo.VALDICCOL;

		// 表示报表中列没定义字典
		if (repfield.DICKIND.intValue() == 0) {
			// The column's own dictionary applies when the report field defines none. A blank
			// dictionary subsystem falls back to the column's subsystem only when the column has a
			// nonzero dictionary kind.
			String dicSubSys = colinfo.DICSUBSYS;
			if (colinfo.DICKIND.intValue() != 0 && (dicSubSys == null || dicSubSys.length() == 0))
				dicSubSys = colinfo.SUBSYS;
			tag.setDicParams(dicSubSys, colinfo.DICKIND, colinfo.DICSUBKIND,
					colinfo.DICGRPID, colinfo.VALDICCOL);
		} else {
			// 尝试用报表列字典信息
			String dicSubSys = repfield.DICSUBSYS;
			// The report field's dictionary settings are used here, but the value column still
			// comes from the column definition.
			if (repfield.DICKIND.intValue() != 0 && (dicSubSys == null || dicSubSys.length() == 0))
				dicSubSys = repfield.SUBSYS;
			tag.setDicParams(dicSubSys, repfield.DICKIND, repfield.DICSUBKIND,
					repfield.DICGRPID, valDicCol);
		}

		// 如果已有字典对象，就加上
		Object dicObjArr[] = repInfo.getDicObjArr();
		// A dictionary object already cached for this index is handed to the tag, so it can be
		// reused instead of built again.
		tag.setDicObj(dicObjArr[index]);

		// 对显示的格式进行设置
		tag.setDispFormat(repfield.DISPFORMAT);

		// 类型要优先用报表列
		if (repfield.JTYPE != null)
			tag.setJType(repfield.JTYPE);

		// 最大长度：如果是数值型，最大长度要加1位，另外如果有小数位，再加一位给小数点
		int maxLen = colinfo.COLSIZE;
		// Worked example for types 5, 1 and 2: COLSIZE 10 with 2 decimal digits gives maxLen 12,
		// and with 0 digits it gives 11.
		if (repfield.JTYPE != null && (repfield.JTYPE == 5 || repfield.JTYPE == 1
				|| repfield.JTYPE == 2)) {
			int decDigits = 0;
			if (colinfo.DECDIGITS != null) decDigits = colinfo.DECDIGITS.intValue();
			if (decDigits <0) decDigits = 0;   // 负的小数位数按0处理
			maxLen = maxLen + ((decDigits<=0)?1:2);
			// 设置浮点、负数、最大、最小值
			tag.setNumParams(colinfo.MINVAL, colinfo.MAXVAL, colinfo.COLSIZE,
					colinfo.DECDIGITS);
		}
		tag.setMaxLen(maxLen);
		// 最小长度
		if (colinfo.MINLEN != null)
			tag.setMinLen(colinfo.MINLEN.intValue());

		// 修改了需要检查
		tag.setCheckModified(true);

		// 显示长度
		if (dispLen>0)
			tag.setDispLen(dispLen);
		else
			tag.setDispLen(RepOutputUtil.getColEditLen(repfield, colinfo));

		// 是否容许为空
		tag.setNullEnable(colinfo.ISNULLABLE.intValue() == 1);
		// 设置校验函数
		tag.setCheckFunc(colinfo.CHECKFUNC);
		// 设置显示名字
		tag.setDispName(colinfo.COLDESC);
		// 设置显示风格
		tag.setTagStyle(colinfo.TAGSTYLE);
		// 设置标题
		tag.setTitle(colinfo.COLINFO);
		// 标签类型
		tag.setTagType(colinfo.TAGTYPE);
		// 弹出字典url
		String dicUrl = popDicUrl;
		// A URL set through setPopDicUrl takes precedence. Otherwise the column's POPDICURL is
		// used after its embedded expressions are resolved in the report field's subsystem.
		if (dicUrl ==null || dicUrl.trim().length()==0) {
			String urlExp = colinfo.POPDICURL;
			dicUrl = WebExpUtil.filterEmbedExp(request, urlExp, repfield.SUBSYS, session);
		}
		tag.setPopDicURL(JspUtil.handlePopDicURL(dicUrl));
		// 合并单元格数
		if (mergedNum >0)
			tag.setMergedNum(mergedNum);
		// 合并位置
		if (mergedPositions != null && mergedPositions.length()>0)
			tag.setMergedPositions(mergedPositions);

		// 设置该项是否需要更新，如果重算表达式不为空，直接更新
		if ((repfield.FIRSTEXP != null && repfield.FIRSTEXP.length() > 0)
				|| (repfield.SECONDEXP != null && repfield.SECONDEXP.length() > 0))
			tag.setModified(true);
		// 需要判定是否要保存
		if (updcolinfo != null) {
			// 是否一定要保存
			if ((updcolinfo.ISALWAYSSAVE != null && updcolinfo.ISALWAYSSAVE.intValue() == 1)
					|| (updcolinfo.SAVEEXP != null && updcolinfo.SAVEEXP.length()>0))
				tag.setModified(true);
			// 如果有扩展事件，就加上
			if (updcolinfo.JSEVENT != null && updcolinfo.JSEVENT.length() > 0)
				tag.setEventBody(WebExpUtil.filterEmbedExp(request, updcolinfo.JSEVENT,
						updcolinfo.SUBSYS, session));
		}

		// 标签串
		String eleStr = tag.output();

		// 如果曾经未生成过字典对象，则为此生成一个字典对象
		if (dicObjArr[index] == null)
			dicObjArr[index] = tag.getDicObj();

		// The returned markup reflects everything configured above, including the modified flag.
		// That flag is forced on when a recalculation expression, always-save or save expression
		// is present.
		return eleStr;
	}

	/**
	 * 设置合并单元格数
	 * @param mergedNum
	 */
	public void setMergedNum(int mergedNum) {
		// Only values above 0 are passed on to the tag.
		this.mergedNum = mergedNum;
	}
	/**
	 * 弹出字典url
	 * @param popDicUrl
	 */
	public void setPopDicUrl(String popDicUrl) {
		this.popDicUrl = popDicUrl;
	}
	/**
	 * 显示长度
	 * @param dispLen
	 */
	public void setDispLen(int dispLen) {
		// A value of 0 or less lets RepOutputUtil.getColEditLen derive the display length from the
		// field and column.
		this.dispLen = dispLen;
	}
	/**
	 * 设置合并的单元格位置
	 * @param mergedPositions
	 */
	public void setMergedPositions(String mergedPositions) {
		// Null or empty positions are not passed on to the tag.
		this.mergedPositions = mergedPositions;
	}
	/**
	 * 输出
	 * @return String
	 */
	public String output() throws CharismaException {
		return buildTag();
	}
	/**
	 * 设置输出方式
	 * @param outputType
	 */
	public void setOutputType(int outputType) {
		this.outputType = outputType;
	}
}
