/*
 * Renders a tabbed database-operation form as HTML. Callers construct it with the request, init
 * expression params, a display prefix and the session, add pages with appendTabPage, optionally
 * call setOutputType, then call output. Output writes the tab strip from TabUI, then a hidden div
 * holding the hidden element tags, then one div per page. Each page div is filled either by
 * evaluating its format template or by laying out element tags as a table.
 */
package charisma.web.dbop.output;

import charisma.EditFormHtml;
import charisma.ElemTagTableUtil;
import charisma.ExpEvaluator;
import charisma.TabPage;
import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.web.dbop.exp.InitExpParams;
import charisma.web.webui.WebUI;
import charisma.web.webui.util.TabUI;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * 数据库操作标签页签用户接口
 */
public class DBOpTabUI implements WebUI {
	/** http请求对象 */
	private HttpServletRequest request = null;
	/** 输出类型 */
	private int outputType = 1;
	/** 标签页面列表 */
	private List tabPageList = null;
	/** 元素标签列表 */
	private List elemTagList = null;
	/** 初始化表达式参数对象 */
	private InitExpParams params = null;
	/** 层号前缀 */
	private String dispPrefix = "";
	/** 客户会话对象 */
	private AppSession session = null;
	
	/**
	 * 构建dbOp输出对象
	 * @param request			HttpServletRequest
	 * @param params			初始化表达式参数对象
	 * @param dispPrefix		层号前缀
	 * @param session			客户会话对象
	 */
	public DBOpTabUI(HttpServletRequest request, InitExpParams params, String dispPrefix, AppSession session) {
		this.request = request;
		// The element tag list is read from params once, here, and used for both the hidden tags
		// and every table layout.
		this.elemTagList = params.getElemTagList();
		this.params = params;
		this.dispPrefix = dispPrefix;
		this.session = session;
		// The page list starts empty; with no pages, output still writes the tab strip and hidden
		// div but no page divs.
		tabPageList = new ArrayList();
	}
	
	private String buildOutput() throws CharismaException {
		StringBuffer sb = new StringBuffer();
		TabUI tabUI = new TabUI(request);
		// The output type is read only when output runs, so setOutputType takes effect as long as
		// it is called before output.
		tabUI.setOutputType(outputType);
		tabUI.setTabPageList(tabPageList);
		sb.append(tabUI.output());
		//生成隐藏元素标签
		sb.append("\n<div style=\"display:none\">").append(EditFormHtml.renderHiddenTags(elemTagList)).append("\n</div>");

		//输出各标签页面
		String tabIdPrefix = tabUI.getTagIDPrefix();
		String style = "";
		int count = tabPageList.size();
		for(int i = 0; i < count; i ++) {
			TabPage tabPage = (TabPage) tabPageList.get(i);
			style = "";
			// Only the first page is visible at first; with tab id prefix P, the page divs get ids
			// Pc_0, Pc_1 and so on, and every div after Pc_0 gets display:none.
			if(i > 0)
				style = new StringBuffer(String.valueOf(style)).append(" style=\"display:none;\"").toString();
			//标签页面标识格式为[标签Id前缀 c_ 索引号]
			sb.append("\n<div id=\"").append(new StringBuffer(String.valueOf(tabIdPrefix)).append("c_").append(i).toString()).append("\"")
			  .append(style).append(">");
			//输出标签
			String fmtTab = tabPage.getFmtTab();
			String table = tabPage.getElemTags();
			// A non-empty format template wins over a table definition; a page with neither throws
			// code 7 and aborts the whole output.
			if(fmtTab != null && fmtTab.length() > 0) {
				sb.append(buildFormatTab(fmtTab));
			}
			else if(table != null && table.length() > 0) {
				sb.append(buildElemTagTable(table));
			}
			else
				throw new CharismaException(7, 
											"创建新增或更新标签页时，必须提供排列格式或数据表格!");
			sb.append("\n</div>");
		}

		return sb.toString();
	}
	
	/**
	 * 创建组成表格的标签
	 * @param elemTags		数据表格定义
	 * @return				表格输出文本
	 * @throws CharismaException
	 */
	private String buildElemTagTable(String elemTags) throws CharismaException {
		return ElemTagTableUtil.outputByTab(elemTagList, elemTags, dispPrefix, false, false);
	}
	
	/**
	 * 创建格式化排列的标签
	 * @param fmtTab		排列格式
	 * @return				格式化输出文本
	 * @throws CharismaException
	 */
	private String buildFormatTab(String fmtTab) throws CharismaException {
		return ExpEvaluator.evalTemplate(request, fmtTab, params, session);
	}
	
	/**
	 * 添加一个标签页面
	 * @param tabPage	标签页面
	 */
	public void appendTabPage(TabPage tabPage) {
		tabPageList.add(tabPage);
	}
	
	/**
	 * 输出返回文本
	 * @return				返回文本
	 * @throws CharismaException
	 */
	public String output()  throws CharismaException {
		// Each call rebuilds the HTML from scratch; nothing is cached between calls.
		return buildOutput();
	}

	/**
	 * 设置输出类型
	 * @param type		输出类型
	 */
	public void setOutputType(int type) {
		this.outputType = type;
	}
}
