/*
 * Renders a list of top-level TreeFolder and TreeItem nodes as an extension of a tree identified
 * by treeId. output checks the id and the resource path, marks each top-level node as level 1 with
 * the given left side and a last flag, and then hands the list to WebTreeRender. It returns the
 * renderer's HTML and keeps the renderer's script, followed by a statement setting
 * webTrees[treeId].maxID, in initJsTags. getInitJsTags therefore returns "" until output has run.
 */
package charisma.web.webui.tree;

import charisma.sys.exception.CharismaException;
import charisma.web.common.BrowserInfo;
import charisma.web.util.JspUtil;
import charisma.web.webui.WebUI;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * <p>
 * 功能描述：WebTree父树扩展子树
 */
public class WebSubTree implements WebUI {

    /**
     * 构造函数
     *
     * @param request
     *            HttpServletRequest对象
     * @param treeID
     *            子树对应的树标识
     * @throws CharismaException
     */
    public WebSubTree(HttpServletRequest request, int treeID)
            throws CharismaException {
        this.request = request;
        // The browser type and version are parsed once, when the object is constructed. Only the
        // type is passed on to the renderer in output.
        BrowserInfo browserInfo = new BrowserInfo(request);
        browserInfo.parse();
        browserType = browserInfo.getBrowserType();
        browserVer = browserInfo.getBrowserVer();
        this.treeId = treeID;
    }

    /**
     * 构造函数
     *
     * @param request
     *            HttpServletRequest对象
     * @param isTextLinks
     *            输入参数：是否以文本链接形式展示树项外观
     * @param treeID
     *            子树对应的树标识
     * @throws CharismaException
     */
    public WebSubTree(HttpServletRequest request, boolean isTextLinks,
            int treeID) throws CharismaException {
        this.request = request;

        // 获取用户浏览器的类型信息
        BrowserInfo browserInfo = new BrowserInfo(request);
        browserInfo.parse();
        browserType = browserInfo.getBrowserType();
        browserVer = browserInfo.getBrowserVer();
        useTextLink = isTextLinks;
        this.treeId = treeID;
    }

    /**
     * 检查参数并准备树资源路径
     *
     * @exception CharismaException
     */
    private void prepare() throws CharismaException {
        // -1 is the field default that means no tree id. Both constructors set the id, but
        // setTreeID(-1) would make output fail here with error code 7.
        if (treeId == -1) {
            throw new CharismaException(
                    7,"必须提供子树对应的树标识!");
        }

        // A null or empty path falls back to WebTree's default. Any other path is resolved and
        // given a trailing slash, because the node classes append file names directly; for example
        // "res/tree" becomes "res/tree/", so an icon path becomes "res/tree/ftv2node.gif".
        if (treeResPath == null || treeResPath.length() == 0) {
            treeResPath = WebTree.getDefaultResPath();
        } else {
            treeResPath = JspUtil.handleURL(treeResPath);
            // 确保资源路径以'/'结尾
            if (!treeResPath.endsWith("/")) {
                treeResPath += "/";
            }
        }
    }

    /**
     * 取得树视窗的初始化导入脚本
     *
     * @return 树视窗的初始化导入脚本
     */
    public String getInitJsTags() {
        return initJsTags;
    }

    /**
     * 取得此树视窗是以文本链接形式显示树项，还是以图标链接形式显示
     *
     * @return boolean 此树视窗是以文本链接形式显示树项
     */
    public boolean isUseTextLink() {
        return useTextLink;
    }

    /**
     * 生成树的结构
     *
     * @return String对象(树的HTML串)
     * @exception CharismaException
     */
    public String output() throws CharismaException {
        // 准备
        this.prepare();

        // A missing list is rendered as an empty tree instead of failing.
        if (treeResList == null) {
            treeResList = new ArrayList(0);
        }

        if (leftSide == null) {
            leftSide = "";
        }

        // 设置各顶层节点的层次、是否最后一个及左边内容
        int i = 0;
        int len = treeResList.size();

        // Only the final entry is marked last; for example, three nodes get false, false and true.
        // Every top-level node gets level 1, so each one draws a connector icon after leftSide. An
        // element that is neither TreeFolder nor TreeItem raises ClassCastException.
        for (i = 0; i < len; ++i) {
            Object treeResNode = treeResList.get(i);
            if (treeResNode instanceof TreeFolder) { // < 文件夹节点
                TreeFolder treeNode = (TreeFolder) treeResNode;

                // 层次
                if (i < len - 1) { // not last
                    treeNode.setLast(false);
                } else { // is last
                    treeNode.setLast(true);
                }
                treeNode.setLevel(1);
                treeNode.setLeftSide(leftSide);

            } else { // 项节点
                TreeItem rootTreeNode = (TreeItem) treeResNode;

                // 层次
                if (i < len - 1) { // not last
                    rootTreeNode.setLast(false);
                } else { // is last
                    rootTreeNode.setLast(true);
                }
                rootTreeNode.setLevel(1);
                rootTreeNode.setLeftSide(leftSide);
            }
        }

        // build receives a LinkedList copy, so the list object that was passed to setTreeResList
        // is never handed to the renderer itself.
        LinkedList childrenList = new LinkedList();
        childrenList.addAll(treeResList);

        // 生成HTML语句
        WebTreeRender voffice = new WebTreeRender(request,
                browserType, useTextLink, outputType);
        // Every renderer setting must be applied before build, which consumes them. Node numbering
        // starts at startId.
        voffice.setFilterBlankFld(filterBlankFld);
        voffice.setTreeID(treeId);
        voffice.setResPath(treeResPath);
        voffice.setLinkProvider(linkProvider);
        voffice.build(childrenList, startId, true);

        StringBuffer result = new StringBuffer();
        result.append(voffice.getJsOutput()); // JS
        // The renderer's last index becomes the client-side maxID; for example, tree 2 with a last
        // index of 40 appends "webTrees[2].maxID=40;".
        result.append("\nwebTrees[").append(treeId).append("].maxID=").append(
                voffice.getLastIndex()).append(";");
        this.initJsTags = result.toString();

        // 输出树结构
        return voffice.getHtmlOutput();
    }

    /**
     * 是否过滤空目录(缺省为不过滤)
     *
     * @param flag
     *            是否过滤空目录
     */

    public void setFilterBlankFld(boolean flag) {
        this.filterBlankFld = flag;
    }

    /**
     * 设置树的左边内容（以让树适应与外界的左边内容走齐）
     *
     * @param leftSide
     *            树的左边内容（以让树适应与外界的左边内容走齐）
     */
    public void setLeftSide(String leftSide) {
        this.leftSide = leftSide;
    }

    /**
     * 链接提供类
     *
     * @param linkProvider
     *            链接提供类
     */
    public void setLinkProvider(String linkProvider) {
        // This value is a class name String that is passed on to the renderer; it is not loaded or
        // checked here.
        this.linkProvider = linkProvider;
    }

    /**
     * 设置生成树型的格式（标准的HTML或是Applet方式） （可选）
     * <p>
     *
     * @param outputType
     *            输出HTML格式信息
     */
    public void setOutputType(int outputType) {
        this.outputType = outputType;
    }

    /**
     * 设置生成树的相关信息的起始树节点ID（可选）
     *
     * @param startID
     *            树节点的起始ID
     */
    public void setStartID(int startID) {
        // The default is 0. This should be set past ids the parent tree already uses if node ids
        // must not collide.
        this.startId = startID;
    }

    /**
     * 设置树标识ID
     *
     * @param treeID
     *            树标识ID
     */
    public void setTreeID(int treeID) {
        this.treeId = treeID;
    }

    /**
     * 设置树结构信息的对象描述（必选）
     *
     * @param treeResList
     *            树结构信息的对象描述
     */
    public void setTreeResList(List treeResList) {
        this.treeResList = treeResList;
    }

    /**
     * 设置树资源目录
     *
     * @param treeResPath
     *            树资源目录配置项
     */
    public void setTreeResPath(String treeResPath) {
        this.treeResPath = treeResPath;
    }

    /**
     * 设置此树视窗是以文本链接形式显示树项，还是以图标链接形式显示
     *
     * @param useTextLink
     *            此树视窗是以文本链接形式显示树项
     */
    public void setUseTextLink(boolean useTextLink) {
        this.useTextLink = useTextLink;
    }

    /**
     * The request is kept because output builds a new WebTreeRender from it on every call.
     */
    private HttpServletRequest request = null;

    // 浏览器的类型
    private int browserType = 1;

    // 浏览器的版本
    private double browserVer = 6.0D;

    // 指定是否以文本链接形式显示树项,true则为文本链接形式（否则为图标链接形式)
    private boolean useTextLink = true;

    // 生成HTML的格式（标准形式还是Applet形式）
    private int outputType = DEFAULT_OUTPUT_TYPE;

    // 树对象描述（描述树的项顺序排列）
    private List treeResList = null;

    // 树的左边内容
    private String leftSide = "";

    // 起始节点的绝对标识
    private int startId = 0;

    // 树视窗初始化导入脚本
    private String initJsTags = "";

    // 是否过滤空的树节点
    private boolean filterBlankFld = false;

    // 树节点的链接提供者实现类
    private String linkProvider = null;

    // 当前待生成的树视窗所属的树标识
    private int treeId = -1;

    // 当前待生成的树资源目录
    private String treeResPath = null;

    // 缺省的树创建格式
    private static final int DEFAULT_OUTPUT_TYPE = 1;
}
