package charisma.web.webui.tree;

import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;
import charisma.web.util.JspUtil;

/**
 * <p>
 * 功能描述：网页树的项
 */
public class TreeItem {

    /**
     * 构造函数
     * <p>
     *
     * @param itemDesc
     *            输入参数：项的描述（标题）
     * @param itemIcon
     *            输入参数：项的图标URL
     * @param itemLink
     *            输入参数：项的链接（URL）
     * @param itemTarget
     *            输入参数：项的HTML目标（target）
     */
    public TreeItem(String itemDesc, String itemIcon, String itemLink,
            String itemTarget) {
        // The title stays empty with this constructor, so the provider and the status text see "".
        text = itemDesc;
        this.itemIcon = itemIcon;
        link = itemLink;
        linkTarget = itemTarget;
    }

    /**
     * 构造函数
     * <p>
     *
     * @param itemDesc
     *            输入参数：项的描述（标题）
     * @param itemTitle
     *            输入参数：项的标题（描述）
     * @param itemIcon
     *            输入参数：项的图标URL
     * @param itemLink
     *            输入参数：项的链接（URL）
     * @param itemTarget
     *            输入参数：项的HTML目标（target）
     */
    public TreeItem(String itemDesc, String itemTitle, String itemIcon,
            String itemLink, String itemTarget) {
        text = itemDesc;
        title = itemTitle;
        this.itemIcon = itemIcon;
        link = itemLink;
        linkTarget = itemTarget;
    }

    /**
     * 测试本项是否是其所属（父）结点的最后一个项
     * <p>
     *
     * @return 如果是最后一个项返回true
     */
    boolean isLast() {
        return last;
    }

    /**
     * 设置树的层次（0表示根）等
     * <p>
     *
     * @param newLevel
     *            此项所在的层次（第0层表示根）
     */
    void setLevel(int newLevel) {
        level = newLevel;
    }

    /**
     * left side text that in conjunction with the node icons give the tree the workable graphic
     * look
     * <p>
     *
     * @param newLeftSideText
     *            树的左边内容，可与树图标一起配合产生图形视觉效果
     */
    void setLeftSide(String newLeftSideText) {
        leftSide = newLeftSideText;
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
        // A null or empty link yields a bare anchor; buildHtml still appends the closing tag.
        if (tmpLink != null && !tmpLink.equals("")) {
            String id = "itemLink" + idSuffix;
            result.append("<a id=\"" + id + (isForImgLink ? "_img" : "")
                    + "\" " + "href=\"");
            result.append(JspUtil.htmlFilter(tmpLink, false));
            // Unlike a folder link, clicking an item only calls clickOnTreeLink and does not
            // toggle anything.
            result.append("\" "
                    + (tmpTarget.equals("") ? "" : "target=\"" + tmpTarget
                            + "\"") + " "
                          + "onclick=\"javascript:clickOnTreeLink(" + treeId + ",this);\""
                          + " onmouseover=\"javascript:AppUtil.winStatus('"
                    + JspUtil.htmlFilter(title) + "'); return true;\">");
        } else {
            result.append("<a>");
        }
        return result.toString();
    }

    /**
     * 设置本项是否是其所属（父）结点的最后一项
     * <p>
     *
     * @param newLast
     *            是否是最后一项
     */
    void setLast(boolean newLast) {
        last = newLast;
    }

    /**
     * 取得项的层次（0表示根）等
     * <p>
     *
     * @return 此项所在的层次（第0层表示根）
     */
    int getLevel() {
        return level;
    }

    /**
     * set the output type (standard HTML or Applet)
     * <p>
     * outputType 输出类型（标准HTML还是Applet对应格式）
     */
    void setOutputType(int outputType) {
        this.outputType = outputType;
    }

    /**
     * 项开头部分的信息描述
     * <p>
     *
     * @param linkTextString
     *            与项结点相连的链接（链接到开始或最后）
     * @return 项的HTML字符串
     * @throws CharismaException
     */
    private String buildHtml(String linkTextString) throws CharismaException {

        StringBuffer sb = new StringBuffer();

        sb.append("\n<table ");
        sb.append(" id=\"" + "item" + idSuffix + "\"");
        sb
                .append(" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">");

        // HTML code to open the item
        sb
                .append("\n"
                        + "<tr>" + "\n"
                        + "<td class=\"treeNode\">");
        sb.append(linkTextString);

        String tempLink = link;
        String tempTarget = linkTarget;
        boolean linksEnabled = linkEnabled;
        // if there is a linkProvider, obtain the link
        if (linksEnabled) {
            if (linkProvider != null) {
                // The id passed to the provider matches the anchor id that buildLink writes, e.g.
                // "itemLink2_15".
                tempLink = linkProvider.getItemLink(link, title, "itemLink"
                        + idSuffix);
            }
            // A null or empty link from the provider or the item falls back to plain text with no
            // anchor.
            if (tempLink == null || tempLink.length() == 0) {
                linksEnabled = false;
            }

            if (linksEnabled) {
                // 如果不是以JavaScript函数形式出现的链接，那么都以新窗口方式打开
                if (StringHelper.startsWithIgnoreCase(tempLink.trim(),
                        "javascript")) {
                    // Script links run in the current window.
                    tempTarget = "_self";
                } else {
                    // Both an empty and a null stored target give _blank here, unlike folders,
                    // where an empty target stays empty.
                    if (linkTarget == null || linkTarget.length() == 0) {
                        tempTarget = "_blank";
                    }
                }
            }
        }

        sb.append("<img id=\"" + "itemIcon" + idSuffix + "\" ");
        sb.append("src=\"" + itemIcon + "\" class=\"tree\">");

        sb.append("</td>" + "\n"
                + "<td nowrap=\"nowrap\" class=\"treeItem\">");
        // if there is an explicit link...
        if (linksEnabled) {
            sb.append(buildLink(tempLink, tempTarget, false)).append("&nbsp;")
                    .append(text).append("</a>");
        }
        // if there's no link associated, show just the itemname
        else {
            sb.append("&nbsp;").append(text);
        }
        sb.append("\n" + "</td>" + "\n" + "</tr>" + "\n"
                + "</table>");

        return sb.toString();
    }

    /**
     * 设置是否需要给文件夹和项生成超链接
     * <p>
     *
     * @param b
     *            指定是否需要给文件夹和项生成超链接的标志
     */
    void setLinkEnabled(boolean b) {
        linkEnabled = b;
    }

    /**
     * 生成树项的HTML
     * <p>
     *
     * @return String对象(表示树项的HTML)
     * @exception CharismaException
     */
    String render() throws CharismaException {
        this.prepare();
        String nodeHtml;

        String leadingSpaces = "";

        // Above level 0 a connector icon is drawn; the default level -1 renders like a root. Items
        // have no children, so nothing is propagated.
        if (level > 0) // < 不是最顶层节点
        {
            if (last) {
                nodeHtml = leadingSpaces
                        + buildHtml(leftSide + "<img src=\"" + lastNodeIcon
                                + "\" class=\"tree\">");
            } else {
                nodeHtml = leadingSpaces
                        + buildHtml(leftSide + "<img src=\"" + nodeIcon
                                + "\" class=\"tree\">");
            }

        } else { // level==0
            nodeHtml = leadingSpaces + buildHtml("");
        }

        return nodeHtml;
    }

    /**
     * 设置相对前一个树缩进的空格数
     * <p>
     * idnt 此树相对前一个树缩进的空格数
     */
    void setIndent(int idnt) {
        this.indent = idnt;
    }

    /**
     * 设置树资源目录的路径
     * <p>
     * resPath 树资源目录的路径
     */
    void setResPath(String resPath) {
        this.resPath = resPath;
    }

    /**
     * 生成项需要用到的图片资源的路径并检查用户输入的参数集合
     * <p>
     *
     * @exception CharismaException
     *                如果出现运行期异常，则抛出此异常
     */
    private void prepare() throws CharismaException {
        if (!initialized) { // 只做一次
            // 设置树资源图片目录
            nodeIcon = resPath + nodeIcon;
            lastNodeIcon = resPath + lastNodeIcon;

            initialized = true;
        }

        text = text == null ? "" : text;

        // 处理用户提交的参数：项的图标
        if (itemIcon != null && itemIcon.trim().length() != 0) { // 图标定义了
            // itemIcon is overwritten on every render. A blank value takes the generic icon under
            // the resPath current at that moment.
            itemIcon = JspUtil.handleURL(itemIcon);
        } else {
            itemIcon = resPath + GENERIC_ATTRIBUTE_ICON;
        }

        // A null target becomes _blank before buildHtml, so buildLink never calls equals on null.
        if (linkTarget == null) {
            linkTarget = "_blank";
        }

        // For example, treeId 2 and nodeId 15 give "2_15". buildHtml needs this value, so prepare
        // must run first.
        this.idSuffix = treeId + "_" + nodeId;

    }

    /**
     * 设置该树结点的绝对标识
     * <p>
     *
     * @param nodeID
     *            该树结点的绝对标识
     */
    void setNodeId(int nodeID) {
        nodeId = nodeID;
    }

    /**
     * 设置当前树项所属的树视窗对象的标识
     * <p>
     *
     * @param newTreeID
     *            当前树项所属的树视窗对象的标识
     */
    void setTreeId(int newTreeID) {
        treeId = newTreeID;
    }

    /**
     * 设置项的图标URL
     */
    public void setItemIcon(String itemIcon) {
        this.itemIcon = itemIcon;
    }

    // 树节点的链接提供者实例
    private TreeLinkProvider linkProvider = null;

    public void setLinkProvider(TreeLinkProvider linkProvider) {
        this.linkProvider = linkProvider;
    }

    // 资源图片路径
    private String resPath = "";

    // 视窗id标识
    private int treeId = -1;

    // 树节点的绝对标识
    private int nodeId = -1;

    // 当前树项所在的层次（第0层表示根）
    private int level = -1;

    // 当前树项到根节点的缩进空格数
    private int indent = 1;

    // 此树节点左边的内容,可工作树图标
    private String leftSide = "";

    // 是否是其所属（父）结点的最后一个项
    private boolean last = false;

    // 设定项的图标URL
    private String itemIcon = null;

    // 最后节点所用图标
    private String lastNodeIcon = "ftv2lastnode.gif";

    // 节点所用图标
    private String nodeIcon = "ftv2node.gif";

    // 当前树项的显示文字
    private String text = "";

    // (可选)当前树项的标题内容
    private String title = "";

    // (可选)当前树节点的组件URL链接
    private String link = "";

    // 当前树节点的超链接目标
    private String linkTarget = "";

    // 生成HTML的格式（标准形式还是Applet形式）
    private int outputType = 1;

    // 初始化标志
    private boolean initialized = false;

    private String idSuffix = null;

    // 项的缺省图标
    private static final String GENERIC_ATTRIBUTE_ICON = "iGenericAttribute.gif";

    /**
     * When false, items render as plain text and the provider is not consulted.
     */
    private boolean linkEnabled = true;
}
