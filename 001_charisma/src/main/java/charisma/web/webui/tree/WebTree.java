/*
 * Builds the HTML and the startup JavaScript for one tree on a JSP page. A constructor reads the
 * browser type from the request. Setters then supply the root folder, resource path, link provider
 * and display options. output() settles the tree ID and resource path, hands the root folder to a
 * WebTreeRender, returns its HTML and stores a script block. getInitJsTags() returns that script
 * block afterwards. So the setters must run before output(), and getInitJsTags() yields an empty
 * string until output() has run.
 */
package charisma.web.webui.tree;

import charisma.sys.exception.CharismaException;
import charisma.web.common.BrowserInfo;
import charisma.web.util.JspUtil;
import charisma.web.webui.WebUI;

import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;

/**
 * <p>B/S框架jspTree初始对象类</p>
 *
 *在使用jspTree的jsp页面初始化对象，由该类的对象生成树的html代码与javsascript代码，<BR>
 *    jsp页面通过<BR>
 *      out.println(xxxTree.output());<BR>
 *      out.println(xxxTree.getInitJsTags());<BR>
 *  将html代码及javaScript代码生成到浏览器。
 *
 *
 */
public class WebTree
    implements WebUI {
  /**
   * Kept only to pass to WebTreeRender in output(), which reads the server name and port from it
   * for the link provider.
   */
  private HttpServletRequest request = null;

  //浏览器的类型及版本定义
  private int browserType = 1;
  private double browserVersion = 6d;

  /**
   * Must be set through setRootFolder before output(), because output() puts it in the render list
   * as the only starting element.
   */
  private TreeFolder rootFolder = null;
  private boolean useTextLink = true;
  /**
   * Passed unchanged to the renderer and to every folder and item. setOutputType documents the
   * values 1 to 3.
   */
  private int outputType = 1;
  /**
   * -1 unless set. It is written into the final init call, so the default produces
   * webTrees[id].init(-1).
   */
  private int openFolderID = -1;
  private boolean filterBlankFld = false;

  /**
   * treeID是同一jsp页面中的树对象的唯一标识<BR>输出的javaScript数组集合，
   * 是以它为特征的，所以有多棵树要设置相应的treeID。
   * <BR>默认的treeID为0。
   */
  private int treeID = -1;

  /**
   * Consulted only when treeID is still -1 at output time.
   */
  private boolean multiTree = false;

  /**
   * Empty or null means prepareParams replaces it with the default path under the context root.
   */
  private String treeResPath = "";
  private static final String TREE_RES_PATH = "/charisma/treeres/";

  private String linkProvider = null;
  private String subTreeURL = null;
  private boolean openRefresh = false;

  /**
   * Stays empty until output() assembles and stores the script block.
   */
  private String initJsTags = "";

  static final String SEPARATOR = "_";

  /**
   *
   * @param request HttpServletRequest
   * @throws CharismaException
   */
  public WebTree(HttpServletRequest request) throws CharismaException {
    this.request = request;

    //分析用户浏览器
    BrowserInfo browserInfo = new BrowserInfo(request);
    browserInfo.parse();
    this.browserType = browserInfo.getBrowserType();
    this.browserVersion = browserInfo.getBrowserVer();
  }

  /**
   * <p>构造WebTree对象，可以在jsp页面使客户浏览器展现树。</p>
   * @param request HttpServletRequest
   * @param useTextLink boolean
   * @param openFolderID int，初始要打开的文件夹ID
   * @throws CharismaException
   */
  public WebTree(HttpServletRequest request, boolean useTextLink,
                 int openFolderID) throws CharismaException {
    this.request = request;

    //分析用户浏览器
    BrowserInfo browserInfo = new BrowserInfo(request);
    browserInfo.parse();
    this.browserType = browserInfo.getBrowserType();
    this.browserVersion = browserInfo.getBrowserVer();

    this.useTextLink = useTextLink;
    this.openFolderID = openFolderID;
  }

  /**
   * 准备参数
   */
  private void prepareParams() throws CharismaException {
    //treeID
    if (this.treeID == -1) {
      if (multiTree) {
        // Math.random() is in [0,1), so the ID is an integer from 0 to 999. For example, 0.4567 *
        // 1000 = 456.7 truncates to 456.
        treeID = new Double(Math.random() * 1000).intValue();
      }
      else {
        // With a single tree on the page the ID is fixed at 0, which matches the documented
        // default.
        treeID = 0;
      }
    }

    //treeResPath
    if (treeResPath != null && treeResPath.length() != 0) {
      // A path the caller set is passed through JspUtil.handleURL. The result then gets a trailing
      // slash if it lacks one, so that file names can be appended directly.
      this.treeResPath = JspUtil.handleURL(treeResPath);
      if (!treeResPath.endsWith("/")) {
        treeResPath += "/";
      }
    }
    else {
      // A null or empty path falls back to the context root plus /charisma/treeres/.
      this.treeResPath = getDefaultResPath();
    }
  }

  /**
   * 获得默认的资源路径
   * @return String
   */
  static String getDefaultResPath() throws CharismaException {
    return JspUtil.getContextRoot() + TREE_RES_PATH;
  }

  /**
   * 获得初始化html代码 Js
   * @return String
   */
  public String getInitJsTags() {
    return this.initJsTags;
  }

  public boolean isUseTextLink() {
    return useTextLink;
  }

  /**
   * jsp页面中调用此方法，生成树html代码，
   * ＝》javascript代码，需要调用getInitJsTags()方法生成
   * @return String
   */
  public String output() throws CharismaException {
    // prepareParams writes the resolved ID and path back into the fields. A second output() call
    // therefore reuses the same ID instead of drawing a new random one.
    prepareParams();

    StringBuffer htmlCode = new StringBuffer();
    StringBuffer jsTags = new StringBuffer("\n<script language=\"javascript\">\n");
    // The list starts with just the root. build() consumes it and pushes each folder's children
    // onto it as it goes.
    LinkedList wList = new LinkedList();
    wList.add(rootFolder);

    /**
     * 调用WebTreeRender对象生成树的html代码
     */
    WebTreeRender webTreeRender = new WebTreeRender(request);
    webTreeRender.setFilterBlankFld(filterBlankFld);
    webTreeRender.setBrowserType(browserType);
    webTreeRender.setOutputType(outputType);
    webTreeRender.setTreeID(this.treeID);
    webTreeRender.setResPath(this.treeResPath);
    webTreeRender.setLinkProvider(linkProvider);
    webTreeRender.setUseTextLink(useTextLink);
    // Numbering starts at 0. Passing isRoot as false makes the renderer close every open span, the
    // root's included, after the last element.
    webTreeRender.build(wList, 0, false);
    htmlCode.append(webTreeRender.getHtmlOutput());

    /**
     * 生成初始Js代码
     */
    if(treeResPath != null && treeResPath.length() > 0) {
      jsTags.append("WebTreeUtil.resPath=\"").append(treeResPath).append("\";");
    }

    if(linkProvider != null && linkProvider.length() > 0) {
      jsTags.append("WebTreeUtil.linkProvider=\"").append(linkProvider).append("\";");
    }

    // Creates the client-side tree object before any entries are assigned. With tree ID 0 and a
    // last node index of 12, this gives webTrees[0]=new WebTree(0,12);
    jsTags.append("\nwebTrees[").append(treeID).append("]=new WebTree(").append(treeID).append(","+webTreeRender.getLastIndex()+");");

    if(subTreeURL != null && subTreeURL.length() > 0) {
      // handleURL is applied here, at output time, not in the setter. The result is wrapped in
      // single quotes as a JS string literal.
      jsTags.append("\nwebTrees[").append(treeID).append("].subTreeURL=").append("'").append(JspUtil.handleURL(subTreeURL)).append("';");
    }

    if(openRefresh) {
      jsTags.append("\nwebTrees[").append(treeID).append("].isOpenRefrsh=true;");
    }

    // The renderer's lines fill webTrees[id].indexOfEntries, so they must follow the constructor
    // line above.
    jsTags.append(webTreeRender.getJsOutput());
    // init comes last, after every entry is defined. It receives the folder ID to open, for
    // example webTrees[0].init(-1); when none was set.
    jsTags.append("\nwebTrees["+treeID+"].init("+this.openFolderID+");");
    jsTags.append("\n</script>");

    // Saved for getInitJsTags(). Each call to output() replaces the previous script.
    this.initJsTags = jsTags.toString();
    return htmlCode.toString();
  }

  /**<pre>设置是否过滤树中无子文件夹（或子项）的文件夹。
   * 默认不过滤
   * @param b boolean，默认为 false
   */
  public void setFilterBlankFld(boolean b) {
    filterBlankFld = b;
  }

  /**
   * <p>调用WebTree时，动态设置树中树项或文件夹（含子树）单击时打开的链接的链接提供者，
   * 如果没有设任链接提供者，每一个树项与文件夹将按WebTreeItem与WebTreeFolder的setUrl方法中
   * 的设置打开相应的URL。有时为了动态设定树项或文件夹对应的URL无法在Item对象生成前赋以相应的URL，
   * 可以用setLinkProvider方法动态设置树项或文件夹打开的链接提供者（Provider）。<p>
   *
   * <p>如果WebTreeItem与WebTreeFolder的setUrl方法中设置了URL路径，
   * 在使用了Link Provider后也不会要起作用。</p>
   * <p>注意：设置Link Provider，调用webTree.output()之前调用。
   *
   * @param linkProviderClass String，链接提供者类，必须实现TreeLinkProvider接口，
   * 如果传递的类未实现该接口，在处理树Folder与treeItem时，会抛出CharismaException。
   */
  public void setLinkProvider(String linkProviderClass) {
    this.linkProvider = linkProviderClass;
  }

  /**<pre>设置是否同一JSP页面应用多棵树
   * 如果设为true，一个jsp页面可以应用多棵树，
   * treeID会随机生成。
   * 如果设为false，一个jsp页面只能使用一棵树，
   * treeID为0。<BR>默认：false，即一个jsp页面只能使用一棵树
   * @param b boolean
   */
  public void setMultiTree(boolean b) {
    this.multiTree = b;
  }

  /**<pre>设置展现树时，要打开的文件夹ID。
   *
   * @param openFolderID int
   */
  public void setOpenFolderID(int openFolderID) {
    this.openFolderID = openFolderID;
  }

  /**<pre>设置打开文件夹是通过JSP刷新页面还是局部刷新（文件夹所在的span的innerHTML的方式）
   * 注意：但设为局部刷新时，需要与WebFolderExtSupport类配合使用，动态生成新的树。
   * @param b boolean，默认为 false（局部刷新）
   */
  public void setOpenRefresh(boolean b) {
    this.openRefresh = b;
  }

  /**
   * <pre>设置树输出方式，即树元素（文件夹与树项）的单击事件输出方式
   * 1:元素单击时链接;2:元素单击时链接、展开；3:元素双击时链接;
   * 默认树项单击时链接，文件夹单击时展开
   * @param i int
   */
  public void setOutputType(int i) {
    this.outputType = i;
  }

  /**<pre>设置树的根文件夹。必须设置根文件夹才能生成整棵树。
   *
   * @param wtFolder TreeFolder
   */
  public void setRootFolder(TreeFolder wtFolder) {
    rootFolder = wtFolder;
    // The root is marked last and put at level 0 here. layoutFolder gives each child the
    // parent's level plus 1, so first-level children get 1. A null argument throws
    // NullPointerException.
    rootFolder.setLast(true);
    rootFolder.setLevel(0);
  }

  /**<pre>设置刷新展开型文件夹的路径(URL)，如果不设置，
   * 系统将自动调用当前JSP页面刷新，而且调用前将预设
   * request中的WEBTREE_REFRESH_ATTR标识中放入JSessionID及文件夹id，
   * 如果设了该路径，路径中必须处理树要打开文件夹的
   * JSessionID及文件夹id。post方式
   * @param subTreeURL String
   */
  public void setSubTreeURL(String subTreeURL) {
    this.subTreeURL = subTreeURL;
  }

  /**<pre>设置树的ID。
   * jsp页面中使用多棵树时使用，每棵树具有唯一的ID号。
   * 未设置时，treeID会自动设置为 0 或随机生成，取决于multiTree 的值
   * @param treeID int
   */
  public void setTreeID(int treeID) {
    // Any value other than -1 stops prepareParams from choosing an ID. Setting -1 brings back the
    // automatic choice between 0 and a random ID.
    this.treeID = treeID;
  }

  /**<pre>设置资源存放路径，js及图标存放路径
   *
   * @param treeResPath String 路径
   */
  public void setTreeResPath(String treeResPath) {
    // Read by prepareParams on the next output(), which normalises it or replaces it with the
    // default when it is empty.
    this.treeResPath = treeResPath;
  }

  /**<pre>设置树项与文件夹是否显示超链接文字
   * @param useTextLink boolean
   */
  public void setUseTextLink(boolean useTextLink) {
    this.useTextLink = useTextLink;
  }

}
