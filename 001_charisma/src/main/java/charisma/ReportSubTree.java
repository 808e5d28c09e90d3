/*
 * Renders the HTML for a report subtree requested from the browser. The nodeValue request
 * parameter may hold several report URLs joined by ";|;"; for each, ReportUrl is parsed,
 * buildRepResult fetches unpaged sub-report data, RepTreeResolver gives the tree definition and
 * ReportTreeItemBuilder turns it into nodes. The nodes of every part are merged, either flat or
 * under one root folder, and WebSubTree renders them with ids continuing after the request's
 * maxID. output must run before getInitJsTags returns anything but null.
 */
package charisma;

import charisma.report.tblbean.ST_REPTREE;
import charisma.sys.bean.AppSession;
import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;
import charisma.web.report.data.RepInfo;
import charisma.web.report.data.RepParams;
import charisma.web.report.data.RepResult;
import charisma.web.report.datasource.RepResultProvider;
import charisma.web.report.exp.RepExpParams;
import charisma.web.report.util.RepInfoProvider;
import charisma.web.util.JspUtil;
import charisma.web.util.RequestUtil;
import charisma.web.webui.tree.TreeFolder;
import charisma.web.webui.tree.TreeItem;
import charisma.web.webui.tree.WebSubTree;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * <p>构造报表子树。</p>
 */
public class ReportSubTree implements SubTreeUI {
	private HttpServletRequest request = null;
	private AppSession session = null;
	/**
	 * Passed to ReportTreeItemBuilder for every part.
	 */
	private int outputType = 1;
	/**
	 * Set only at the end of a successful buildSubTree.
	 */
	private String initJsTags = null;

	/**
	 * 构造报表子树对象的实例。
	 * @param request HttpServletRequest 请求参数对象
	 * @param session AppSession 应用系统会话类的实例
	 */
	public ReportSubTree(HttpServletRequest request, 
			AppSession session) {
		super();
		this.request = request;
		this.session = session;
	}	
	
	/**
	 * 获取子树生成的初始化指令的JavaScript代码片段。
	 * @return String JavaScript代码片段
	 */
	public String getInitJsTags() {
		return this.initJsTags;
	}	
	
	/**
	 * 生成报表子树的HTML代码。
	 * @return String HTML代码。
	 * @throws CharismaException 系统发生错误时抛出
	 */
	private String buildSubTree() throws CharismaException {
		// 取参数
		String nodeValue = RequestUtil.getParamValue(
				this.request, "nodeValue");
		// Missing nodeValue raises error code 7; a missing or empty treeID raises error code 5.
		nodeValue = JspUtil.antiHtmlFilter(nodeValue);
		if (nodeValue == null)
			throw new CharismaException(
					7,
					"处理报表子树时，未提供nodeValue关键字！");
		
		String treeIdStr = RequestUtil.getParamValue(
				this.request, "treeID");
		if ((treeIdStr == null) || (treeIdStr.equals("")))
			throw new CharismaException(
							5,
					"必须提供参数treeID!");
		
		// A non-numeric treeID throws NumberFormatException.
		int treeID = Integer.parseInt(treeIdStr);
		
		// 使用';|;'拆解nodeValue，并逐个取对应的值，复合数组处理方式是：
		// 分别针对每一个对应的节点值生成节点结果，再将其合并到一起
		String nodeValues[] = StringHelper.splitStrToArr(nodeValue,
				";|;", true, true);
		
		boolean isFilterLeaf = false;
		List treeResList = new ArrayList();
		// Each part yields its own nodes, which are appended to treeResList in order.
		for (int i=0; i<nodeValues.length; i++) {
			ReportUrl repUrl = 
				new ReportUrl(this.request,
						nodeValues[i], this.session);
			// The URL's expressions are not evaluated while parsing it here.
			repUrl.setEvalExpression(false);
			repUrl.parse();
			
			RepResult repResult = this.buildRepResult(repUrl);
			
			// 取树形定义
			ST_REPTREE reptree = new RepTreeResolver(
					this.request, 
					repResult.getRepInfo(),
					repResult.getRepParams()).getTree();
			// Any one part asking to filter blank folders turns filtering on for the whole
			// subtree.
			if (reptree.ISFILTERBLK.intValue() == 1)
				isFilterLeaf = true;
		
			// 构造树形节点结果集合
			ReportTreeItemBuilder builder =
				new ReportTreeItemBuilder(this.request,
										repResult, this.session); 
			builder.setOutputType(this.outputType);
			CodeTreeBase treeResult = builder.build(reptree);
		
			// 生成节点关系
			treeResult.process();
			// 提取节点集合
			List nodes = treeResult.getResult();
			
			// 识别是否需要直接加根节点（1为显示根节点）
			int isShowRoot = 0;
			// Only the exact value "1" shows a root; anything else lists the nodes directly.
			String paramValue = repUrl.getParam("up_showRoot");
			if ((paramValue != null)
				&& (paramValue.equals(String.valueOf(1)))) {
				isShowRoot = 1;
			}
		
			// Without a root every node's built object is added at top level.
			if (isShowRoot == 0) {
				int size = nodes.size();
				for (int id=0; id<size; id++) {
					Object node = ((ReportTreeNode)nodes.get(id))
													.build();
					treeResList.add(node);
				}
			} else {
				// 取树形结构结果集合
				// 若仅存在根节点且为树形节点，取树形节点本身作为根。
				TreeFolder folder = null;
				// With ROOTSRC 2 and a single node that builds to a folder, that folder itself
				// becomes the root.
				if ((reptree.ROOTSRC.intValue() == 2)
					&& (nodes.size() == 1)) {
					Object node = ((ReportTreeNode)nodes.get(0))
													.build();
					if (node instanceof TreeFolder)
						folder = (TreeFolder)node;
				}
				// Otherwise a new root is titled by evaluating ROOTNODEEXP, and built folders and
				// items are placed under it; other built objects are dropped.
				if (folder == null) {
					String rootTitle = String.valueOf(RepExpEvaluator.evalExpSafe(
							reptree.ROOTNODEEXP,
							this.request, repResult,
							new RepExpParams(-1), this.session));
					folder = new TreeFolder(rootTitle, "", "");
			
					int size = nodes.size();
					for (int id=0; id<size; id++) {
						Object node = ((ReportTreeNode)nodes.get(id))
														.build();
						if (node instanceof TreeFolder) {
							folder.insFld((TreeFolder)node);
						} else {				
							if (node instanceof TreeItem)
								folder.insDoc((TreeItem)node);
						}
					}
				}
				// One root folder is added per part, so several parts give several roots.
				treeResList.add(folder);
			}
		}
		
		
		String leftSide = RequestUtil.getParamValue(
				this.request, "childLeftSide");
		if (leftSide == null)
			leftSide = "";
		leftSide = JspUtil.antiHtmlFilter(leftSide);
		String maxID = RequestUtil.getParamValue(this.request,
				"maxID");
		if ((maxID == null) || (maxID.trim().equals("")))
			maxID = "0";
		// New node ids start after the client's current maximum, e.g. maxID "12" gives 13; missing
		// or blank counts as 0.
		int startID = Integer.valueOf(maxID).intValue() + 1;
		
		WebSubTree webTree = new WebSubTree(
				this.request, treeID);
		webTree.setTreeResList(treeResList);
		webTree.setLeftSide(leftSide);
		webTree.setStartID(startID);
		// 过滤空目录
		if (isFilterLeaf)
			webTree.setFilterBlankFld(true);
		String html = webTree.output();
		// The init script is available only from the WebSubTree that just rendered the HTML.
		this.initJsTags = webTree.getInitJsTags();
		return html;
	}	
	
	/**
	 * 构造报表结果类实例。
	 * @param repUrl ReportUrl 查询条件处理实例
	 * @return RepResult 构造完成的报表结果
	 * @throws CharismaException 系统发生错误时抛出
	 */
	private RepResult buildRepResult(ReportUrl repUrl)
			throws CharismaException {
		// 直接处理参数
		String subSys = repUrl.getSubSys();
		int repID = repUrl.getRepId();
		String[] userSelCndIDArr = repUrl.getCndNames();
		List userCndValueList = repUrl.getCndValues();
		// 取树形索引值
		int treeNo = -1;
		// Without treeNo the tree index stays -1.
		String treeNoStr = repUrl.getParam("treeNo");
		if (treeNoStr != null)
			treeNo = Integer.parseInt(treeNoStr);

		// 获取报表信息
		RepInfoProvider repInfoProvider = new RepInfoProvider(this.request,
				this.session);
		RepInfo repInfo = repInfoProvider.getRepInfo(subSys, repID);

		// 设置报表构造参数
		RepParams repParams = new RepParams();
		// Page -1 disables paging so the whole result feeds the tree; sub-report type 3 marks it
		// as a sub-report.
		repParams.setPageNo(-1); // 不设分页
		repParams.setTreeNo(treeNo);
		repParams.setSubRepType(3); // 标记子报表
		// 取报表数据
		RepResultProvider repResultProvider = new RepResultProvider(
				this.session);
		RepResult repResult = repResultProvider.getRepResult(this.request,
				repInfo, userSelCndIDArr, userCndValueList, repParams);
		return repResult;
	}

	/**
	 * 输出报表子树。
	 * @return String 报表子树HTML代码文本
	 * @throws CharismaException 系统发生错误时抛出
	 */
	public String output() throws CharismaException {
		return this.buildSubTree();
	}
	
	/**
	 * 设置输出的格式，用于构造树形节点结果。
	 * @param i int 输出的格式，是IChartScales设定的值
	 */
	public void setOutputType(int i) {
		this.outputType = i;	
	}
}
