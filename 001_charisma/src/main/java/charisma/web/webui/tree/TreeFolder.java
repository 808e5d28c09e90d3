/*
 * Holds one folder node of a web tree and turns it into HTML and into a JavaScript constructor
 * call. Callers set the tree id, node id, level, last flag, left side and resource path, then call
 * render. render runs prepare, which prefixes the icon names with the resource path once, resolves
 * the user icon URLs and builds the "treeId_nodeId" id suffix, and then builds the HTML through
 * buildFolderHtml. toJs reuses that suffix and the childLeftSide computed by render, so before
 * render it would print "null" ids. Children added with insDoc and insFld are TreeItem or
 * TreeFolder objects, and render pushes the computed left-side prefix down to them.
 */
package charisma.web.webui.tree;

import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;
import charisma.web.util.JspUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 功能描述：文件夹属性定义
 */
public class TreeFolder {

    /**
     * 构造函数
     * <p>
     *
     * @param foldDesc
     *            输入参数：文件夹的描述（标题）
     * @param foldLink
     *            输入参数：文件夹的链接（URL）
     * @param foldTarget
     *            输入参数：链接的HTML目标（target）
     */
    public TreeFolder(String foldDesc, String foldLink, String foldTarget) {
        text = foldDesc;
        link = foldLink;
        linkTarget = foldTarget;
    }

    /**
     * 构造函数
     * <p>
     *
     * @param foldDesc
     *            输入参数：文件夹的描述（标题）
     * @param title
     *            输入参数：文件夹的标题（描述）
     * @param foldLink
     *            输入参数：文件夹的链接（URL）
     * @param foldTarget
     *            输入参数：链接的HTML目标（target）
     */
    public TreeFolder(String foldDesc, String title, String foldLink,
            String foldTarget) {
        // This constructor and the six-argument one are the only places title is set. The
        // three-argument form leaves title as "", and that empty value is what the link provider
        // and the mouse-over status text receive.
        text = foldDesc;
        this.title = title;
        link = foldLink;
        linkTarget = foldTarget;
    }

    /**
     * 构造函数
     * <p>
     *
     * @param foldDesc
     *            输入参数：文件夹的描述（标题）
     * @param title
     *            输入参数：文件夹的标题（描述）
     * @param openIconURL
     *            输入参数：文件夹打开时的图标URL
     * @param closeIconURL
     *            输入参数：文件夹关闭时的图标URL
     * @param foldLink
     *            输入参数：文件夹的链接（URL）
     * @param foldTarget
     *            输入参数：链接的HTML目标（target）
     */
    public TreeFolder(String foldDesc, String title, String openIconURL,
            String closeIconURL, String foldLink, String foldTarget) {
        text = foldDesc;
        this.title = title;
        // Icon URLs are stored raw here; prepare resolves them through JspUtil.handleURL each time
        // render runs.
        openIcon = openIconURL;
        closeIcon = closeIconURL;
        link = foldLink;
        linkTarget = foldTarget;
    }

    /**
     * 设置输出类型
     *
     * @param outputType
     *            输出类型（标准HTML还是Applet对应格式）
     */
    void setOutputType(int outputType) {
        this.outputType = outputType;
    }

    /**
     * 测试本文件夹是否是其所属（父）结点的最后一个子节点
     *
     * @return 如果是最后一个子节点返回true
     */
    boolean isLast() {
        return last;
    }

    /**
     * 文件夹开头部分的信息描述
     *
     * @param linkTextString
     *            与文件夹结点相连的链接（链接到开始或最后）
     * @return 文件夹开头部分的HTML字符串
     * @throws CharismaException
     */
    private String buildFolderHtml(String linkTextString)
            throws CharismaException {

        // The method works on local copies, so the provider's result and the chosen target apply
        // only to this rendering, and link and linkTarget stay unchanged for later renders.
        String tempLink = link;
        String tempTarget = linkTarget;

        // When linkEnabled is false, the provider is never consulted and the folder name is
        // rendered as a clickable span instead of an anchor.
        boolean linksEnabled = linkEnabled;
        // if there is a linkProvider, obtain the link
        if (linksEnabled) {
            if (linkProvider != null) {
                // The provider receives the stored link, the title, and the id that buildLink gives
                // the anchor, e.g. "folderLink2_15".
                tempLink = linkProvider.getFolderLink(link, title,
                        "folderLink" + idSuffix);
            }
            // A null or empty link, whether it came from the provider or is the stored one, turns
            // the anchor off for this rendering only.
            if (tempLink == null || tempLink.length() == 0) {
                linksEnabled = false;
            } else {
                // 如果不是以JavaScript函数形式出现的链接，那么都以新窗口方式打开
                if (StringHelper.startsWithIgnoreCase(tempLink.trim(),
                        "javascript")) {
                    // A javascript link is forced to open in _self so the script runs in the
                    // current page. Other links keep their target, which becomes _blank only when
                    // it is null. An empty target stays empty, and buildLink then leaves out the
                    // target attribute.
                    tempTarget = "_self";
                } else {
                    if (tempTarget == null) {
                        tempTarget = "_blank";
                    }
                }
            }
        }

        StringBuffer sb = new StringBuffer();

        sb.append("\n<table ");
        sb.append(" id=\"" + "folder" + idSuffix + "\"");
        sb
                .append(" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">");

        sb
                .append("\n"
                        + "<tr>" + "\n"
                        + "<td class=\"treeNode\">");
        sb.append(linkTextString);

        String tmpFolderImg;

        tmpFolderImg = closeIcon;
        // With no close icon set, the HTML falls back to resPath plus iGenericFolder.gif. openIcon
        // is never used in this HTML; it only reaches the page through toJs.
        if (tmpFolderImg == null || tmpFolderImg.trim().length() == 0) {
            tmpFolderImg = resPath + GENERIC_FOLDER_ICON;
        }

        sb.append("<img id=\"" + "folderIcon" + idSuffix + "\" ");
        sb.append("src=\"" + tmpFolderImg + "\" class=\"tree\"");
        // Only the folder with node id 0 gets the double-click handler that collapses the whole
        // tree.
        if (nodeId == 0) {
            sb
                    .append(" ondblclick=\"javascript:WebTreeUtil.collapseAll('"
                            + treeId + "');\" title=\"双击收缩\"");
        }
        sb.append(">");
        sb.append("</td>" + "\n"
                + "<td nowrap=\"nowrap\" class=\"treeFolder\">");

        // if there's an explicit link...
        if (linksEnabled) {
            sb.append(buildLink(tempLink, tempTarget, false));
            sb.append("&nbsp;" + text + "</a>");
        }
        // if there's no link associated, show just the foldername
        else {
            // Without a link, clicking the name still opens or closes the folder through
            // clickOnFolder, called with the numeric tree and node ids.
            sb.append("<span class=\"treeFolder\" "
                    + "onclick=\"javascript:clickOnFolder(" + treeId + ","
                    + nodeId + ");\">");
            sb.append("&nbsp;" + text + "</span>");
        }
        sb.append("</td>" + "\n" + "</tr>" + "\n" + "</table>");
        return sb.toString();
    }

    /**
     * 建立超链接
     *
     * @param tmpLink
     *            超链接URL
     * @param tmpTarget
     *            目标
     * @param isForImgLink
     *            如果是针对图标的超链接
     * @return 超链接HTML文字
     */
    private String buildLink(String tmpLink, String tmpTarget,
            boolean isForImgLink) {

        StringBuffer result = new StringBuffer();

        // A null or empty link gives a bare "<a>", so the caller's closing "</a>" still has a
        // matching tag. buildFolderHtml only calls this method with a non-empty link.
        if (tmpLink != null && !tmpLink.equals("")) {
            // This is the same id that is passed to the link provider as linkID, so a provider can
            // write script that targets this exact anchor. The "_img" variant is only added when
            // isForImgLink is true.
            String id = "folderLink" + idSuffix;
            result.append("<a id=\"" + id + (isForImgLink ? "_img" : "")
                    + "\" "+ "class=\"treeFolder\" "+  "href=\"");
            result.append(JspUtil.htmlFilter(tmpLink, false));
            // tmpTarget is never null here, because buildFolderHtml replaces null with _self or
            // _blank. The title is escaped before it is put into the single-quoted status call.
            result
                    .append("\" "
                            + ((tmpTarget.equals("")) ? "" : "target=\""
                                    + tmpTarget + "\"") + " "
                                          + "onmouseover=\"AppUtil.winStatus('"
                            + JspUtil.htmlFilter(title) + "'); return true;\" "
                          + "onclick=\"javascript:clickOnTreeLink(" + treeId + ",this)");
            // 点击链接的同时展开或收缩文件夹
            result.append(";clickOnFolder(" + treeId + "," + nodeId + ")");
            // This closes the onclick attribute and the opening tag; the caller appends the link
            // text and "</a>".
            result.append("\"" + ">");
        } else {
            result.append("<a>");
        }

        return result.toString();
    }

    /**
     * 设置本文件夹是否是其所属（父）结点的最后一个子节点
     *
     * @param last
     *            是否是最后一个子节点
     */
    void setLast(boolean last) {
        this.last = last;
    }

    /**
     * 测试该树是否是一个与本树视窗的扩展子树
     *
     * @return 返回此树的顶层节点是否是一个与本树（拥有Web视窗）的扩展子树
     */
    boolean isTopExtSubTree() {
        return topExtSubTree;
    }

    /**
     * 取得树的层次（0表示根）等
     *
     * @return 此树所在的层次（第0层表示根）
     */
    int getLevel() {
        return level;
    }

    /**
     * 设置树的层次（0表示根）等
     *
     * @param newLevel
     *            此树所在的层次（第0层表示根）
     */
    void setLevel(int newLevel) {
        level = newLevel;
    }

    /**
     * 将左边内容设置到所有子节点上
     *
     * @param newLeftSide
     *            树边的前缀线条信息
     */
    private void propagateLeftSide(String newLeftSide) {
        // Only the direct children are set. Each child folder adds its own segment when it renders
        // and passes that down one level further. Any child that is not a TreeFolder raises
        // ClassCastException when it is cast to TreeItem.
        int i, len = children.size();
        // Step through the subtree, set this.leftSide
        for (i = 0; i < len; i++) {
            Object obj = children.get(i);
            if (obj instanceof TreeFolder) {
                TreeFolder subfolder = (TreeFolder) obj;
                subfolder.setLeftSide(newLeftSide);
            } else {
                TreeItem item = (TreeItem) obj;
                item.setLeftSide(newLeftSide);
            }
        }
    }

    /**
     * 设置是否需要给文件夹和项生成超链接
     *
     * @param b
     *            指定是否需要给文件夹和项生成超链接的标志
     */
    void setLinkEnabled(boolean b) {
        linkEnabled = b;
    }

    /**
     * 取得该树的子节点列表集合对象
     *
     * @return 该树的子节点列表集合对象
     */
    List getChildren() {
        return children;
    }

    /**
     * 设置该树结点的绝对标识
     *
     * @param newNodeID
     *            该树结点的绝对标识
     */
    void setNodeId(int newNodeID) {
        // The new id only affects output after the next prepare, which rebuilds idSuffix.
        nodeId = newNodeID;
    }

    /**
     * left side text that in conjunction with the node icons give the tree the workable graphic
     * look
     *
     * @param newLeftSideText
     *            树边的前缀线条信息
     */
    void setLeftSide(String newLeftSideText) {
        leftSide = newLeftSideText;
    }

    /**
     * 取得当前树节点的标题
     *
     * @return 当前树节点的标题
     */
    String getTitle() {
        return title;
    }

    /**
     * 设置缩进的空格数
     *
     * @param newIndent
     *            此树相对前一个树缩进的空格数
     */
    void setIndent(int newIndent) {
        indent = newIndent;
    }

    /**
     * 设置树资源目录的路径
     *
     * @param newResPath
     *            树资源目录的路径
     */
    void setResPath(String newResPath) {
        // This must be set before the first render, because prepare prefixes the connector icon
        // names only once. The generic folder icon, by contrast, reads resPath on every render.
        resPath = newResPath;
    }

    /**
     * 生成树的HTML
     * <p>
     *
     * @return String对象(表示树的HTML)
     * @exception CharismaException
     */
    String render() throws CharismaException {

        // prepare runs first so that idSuffix and the prefixed icon paths are ready before any
        // HTML is built.
        this.prepare();

        String leadingSpaces = "";
        String nodeHtml;

        // This anchor wraps the plus/connector node icon, and clicking it calls clickOnNode for
        // this tree and node.
        String link = "<a href=\"javascript:clickOnNode(" + treeId + ","
                + nodeId
                + ")\" onmouseover=\"javascript:AppUtil.winStatus(''); "
                      + "return true;\">";

        // A level-0 folder draws no connector, does not change childLeftSide and does not
        // propagate to its children, so those children keep whatever left side they were given
        // before.
        if (level > 0) // < 不是最顶层节点
        {
            if (last) {
                // A last child gets the last-node icon, and its children get a blank spacer
                // because no vertical line continues below it. A non-last child with an empty
                // leftSide instead gives its children one vertLine image, which adds one column
                // per level.
                nodeHtml = buildFolderHtml(leftSide + link
                        + "<img id=\"" + "nodeIcon" + idSuffix + "\" "
                        + "src=\""
                        + pLastNodeIcon + "\" class=\"tree\"></a>");
                childLeftSide = leftSide + "<img src=\"" + blankIcon
                        + "\" class=\"tree\">";
            } else {
                nodeHtml = buildFolderHtml(leftSide + link
                        + "<img id=\"" + "nodeIcon" + idSuffix + "\" "
                        + "src=\""
                        + pNodeIcon + "\" class=\"tree\"></a>");
                childLeftSide = leftSide + "<img src=\"" + vertLineIcon
                        + "\" class=\"tree\">";
            }
            propagateLeftSide(childLeftSide);
        } else { // level==0
            nodeHtml = leadingSpaces + buildFolderHtml("");
        }

        return nodeHtml;

    }

    /**
     * 设置当前树所属的树视窗对象的标识
     *
     * @param newTreeID
     *            当前树所属的树视窗对象的标识
     */
    void setTreeId(int newTreeID) {
        treeId = newTreeID;
    }

    /**
     * 生成节点需要用到的图片资源的路径并检查用户输入的参数集合
     *
     * @exception CharismaException
     *                如果出现运行期异常，则抛出此异常
     */
    private void prepare() throws CharismaException {

        // The guard stops resPath from being prefixed twice when render is called more than once
        // on the same folder.
        if (!initialized) { // 只做一次
            // 设置树资源图片目录
            mNodeIcon = resPath + mNodeIcon;
            pNodeIcon = resPath + pNodeIcon;
            mLastNodeIcon = resPath + mLastNodeIcon;
            pLastNodeIcon = resPath + pLastNodeIcon;
            blankIcon = resPath + blankIcon;
            vertLineIcon = resPath + vertLineIcon;

            initialized = true;
        }

        // 处理用户提交的参数：文件夹打开图标
        if (openIcon != null && openIcon.length() > 0) {
            openIcon = JspUtil.handleURL(openIcon);
        }

        // 处理用户提交的参数：文件夹关闭图标
        if (closeIcon != null && closeIcon.length() > 0) {
            closeIcon = JspUtil.handleURL(closeIcon);
        }

        // A null text becomes "", so the HTML never shows the word null.
        if (text == null) {
            text = "";
        }
        // For example, treeId 0 and nodeId 3 give "0_3", which produces the ids folder0_3,
        // folderIcon0_3 and layer0_3.
        this.idSuffix = treeId + "_" + nodeId;
    }

    /**
     * 输出JavaScript（类似资源文件）
     *
     * @return JavaScript的String形式
     */
    String toJs() {
        // The HTML and the script share element ids through idSuffix, so the client object can
        // find the folderIcon and nodeIcon elements that buildFolderHtml and render wrote.
        StringBuffer result = new StringBuffer();
        String layerId = "layer" + idSuffix;
        String folderIconId = "folderIcon" + idSuffix;
        String nodeIconId = "nodeIcon" + idSuffix;

        // With treeId 2 and nodeId 15, the output starts "new
        // TreeFolder(2,15,'open','close','layer2_15','folderIcon2_15','nodeIcon2_15',", followed
        // by last, the escaped childLeftSide and value, extSubTree and shownAllChildren.
        result.append("new TreeFolder(")
                .append(treeId).append(",")               // treeId
                .append(nodeId).append(",'")               // nodeId
                .append(openIcon + "','")                          // openIcon
                .append(closeIcon + "','")                         // closeIcon
                .append(layerId + "','")                          // layer id
                .append(folderIconId + "','")                       // folder
                                                                   // icon id
                .append(nodeIconId + "',")                        // node icon id
                .append(last + ",'")                               // last
                .append(JspUtil.htmlFilter(childLeftSide) + "','") // childLeftSide
                .append(JspUtil.htmlFilter(value, false) + "',")       // nodeValue
                .append(extSubTree + "," + shownAllChildren + ");"); // extSubTree,
                                                                    // showAllChildren

        return result.toString();
    }

    /**
     * 取得树节点ID
     *
     * @return nodeId 树节点ID
     */
    int getNodeId() {
        return nodeId;
    }

    /**
     * 获取该树是否显示出自己的下级节点的标志
     *
     * @return shownAllChildren 该树是否显示出自己的下级节点的标志
     */
    boolean isShownAllChildren() {
        return shownAllChildren;
    }

    /**
     * 添加一个子项
     *
     * @param item
     *            子项
     */
    public void insDoc(TreeItem item) {
        // Children are kept in insertion order, and that is the order in which they are numbered
        // and drawn. No duplicate check is made.
        children.add(item);
    }

    /**
     * 添加一个子文件夹
     *
     * @param folder
     *            子文件夹
     */
    public void insFld(TreeFolder folder) {
        children.add(folder);
    }

    /**
     * 移除指定的子文件夹
     *
     * @param folder
     *            子文件夹
     */
    public void removeFld(TreeFolder folder) {
        // The loop compares by identity and walks backwards, so removing an element does not skip
        // the next one. Every occurrence of that exact instance is removed, while equal but
        // distinct objects stay.
        for (int i = children.size() - 1; i >= 0; i--) {
            if (children.get(i) == folder) {
                children.remove(i);
            }
        }
    }

    /**
     * 设置文件夹关闭时的图标URL
     *
     * @param closeIcon
     *            文件夹关闭时的图标URL
     */
    public void setCloseIcon(String closeIcon) {
        this.closeIcon = closeIcon;
    }

    /**
     * 设置树节点的链接提供者
     *
     * @param linkProvider
     *            树节点的链接提供者
     */
    public void setLinkProvider(TreeLinkProvider linkProvider) {
        this.linkProvider = linkProvider;
    }

    /**
     * 设置文件夹打开时的图标URL
     *
     * @param openIcon
     *            文件夹打开时的图标URL
     */
    public void setOpenIcon(String openIcon) {
        this.openIcon = openIcon;
    }

    /**
     * 设置是否需要显示出所有子结点
     *
     * @param shownAllChildren
     *            是否需要显示出所有子结点
     */
    public void setShownAllChildren(boolean shownAllChildren) {
        this.shownAllChildren = shownAllChildren;
    }

    /**
     * 设置此树的顶层节点是否是一个扩展子树
     *
     * @param topExtSubTree
     *            此树的顶层节点是否是一个扩展子树
     */
    public void setTopExtSubTree(boolean topExtSubTree) {
        this.topExtSubTree = topExtSubTree;
    }

    /**
     * 设置节点值
     *
     * @param value
     *            节点值
     */
    public void setValue(String value) {
        this.value = value;
    }

    // 节点子树列表集合对象
    private List children = new ArrayList();

    // 资源路径
    private String resPath = "";

    // 视窗id标识
    private int treeId = -1;

    // 树节点的绝对标识
    private int nodeId = -1;

    // 当前树节点所在的层次（第0层表示根）
    private int level = -1;

    // 当前树节点到根节点的缩进空格数
    private int indent = 1;

    // 此树相对于顶层树节点的左边的内容,可工作树图标
    private String leftSide = "";

    /**
     * This is the left-side prefix that render computes for this folder's children. toJs also
     * writes it out, and it stays "" for a level-0 folder.
     */
    private String childLeftSide = "";

    // 打开该结点的图标
    private String openIcon = "";

    // 关闭该结点的图标
    private String closeIcon = "";

    // mLastNodeIcon图标
    private String mLastNodeIcon = "ftv2mlastnode.gif";

    /**
     * This is the connector icon for a last child, made into a full path by prepare.
     */
    private String pLastNodeIcon = "ftv2plastnode.gif";

    // mNodeIcon图标
    private String mNodeIcon = "ftv2mnode.gif";

    // pNodeIcon图标
    private String pNodeIcon = "ftv2pnode.gif";

    // 缩进图标
    private String blankIcon = "ftv2blank.gif";

    // 竖线图标
    private String vertLineIcon = "ftv2vertline.gif";

    // 是否是其所属（父）结点的最后一个子节点
    private boolean last = false;

    // 此树结点是否附加一个与本树拥有同一Web视窗的扩展子树对象
    private boolean extSubTree = false;

    // 是否需要显示出所有子结点的标志
    private boolean shownAllChildren = true;

    // 此树的顶层节点是否是一个与本树（拥有Web视窗）的扩展子树
    private boolean topExtSubTree = true;

    // 当前树节点的显示文字
    private String text = "";

    // 当前树节点的标题
    private String title = "";

    // (可选)当前树节点的组件URL链接
    private String link = "";

    // 当前树节点的超链接目标
    private String linkTarget = "";

    // 节点值
    private String value = "";

    // 生成HTML的格式（标准形式还是Applet形式）
    private int outputType = 1;

    /**
     * When true, the icon names already carry resPath, so prepare must not prefix them again.
     */
    private boolean initialized = false;

    /**
     * This stays null until prepare runs, and both buildLink and toJs depend on it.
     */
    private String idSuffix = null;

    private static final String OPEN_FOLDER_ICON = "iOpenFolder.gif";

    // 文件夹的缺省图标
    private static final String GENERIC_FOLDER_ICON = "iGenericFolder.gif";

    // 树节点的链接提供者实例
    private TreeLinkProvider linkProvider = null;

    /**
     * When false, the folder name is rendered as a span and the link provider is never called.
     */
    private boolean linkEnabled = true;
}
