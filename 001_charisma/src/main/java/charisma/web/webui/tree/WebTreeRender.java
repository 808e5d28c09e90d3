/*
 * Turns a tree of TreeFolder and TreeItem objects into HTML plus a JavaScript fragment. build()
 * walks the tree depth-first in preorder, using the given list as a work queue. Each folder's
 * children go back onto the front of the list in their original order, after layoutFolder has
 * given them levels and an ancestor map has been checked for cycles. Every element gets a
 * sequential node ID. A folder opens a hidden span, and a stack of open folders decides which
 * spans to close when the next element's level shows that a subtree has ended. Callers set
 * options, call build(), then read getHtmlOutput(), getJsOutput() and getLastIndex().
 */
package charisma.web.webui.tree;

import charisma.sys.common.ReflectHelper;
import charisma.sys.exception.CharismaException;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * <p>B/S框架通用区域HTML树Render</p>
 *
 *由Item与Folder对象生成树HTML代码与JS对象集合的类。
 *
 *
 */
public class WebTreeRender {
  private HttpServletRequest request = null;

  private int browserType = 1;
  private boolean useTextLink = true;
  private int outputType = 1;
  private final static int DEFAULT_OUTPUT_TYPE = 1;

  private String htmlOutput = "";
  private String jsOutput = "";
  private boolean filterBlankFld = false;
  /**
   * Used both in span ids of the form layer<treeID>_<nodeId> and in the webTrees[<treeID>]. prefix
   * of each JS line.
   */
  private int treeID = -1;
  private String resPath = null;
  private String linkProviderClass = null;

  //树生成的html代码中最后一个元素的层（item或folder）ID，外部类可取此值
  private int lastIndex = 0;

  WebTreeRender(HttpServletRequest request) {
    this.request = request;
  }

  /**
   * Sets the browser type, text links and output type in one step, instead of through the separate
   * setters.
   */
  WebTreeRender(HttpServletRequest request, int browserType,
                boolean useTextLink, int outputType) {
    this.request = request;
    this.browserType = browserType;
    this.useTextLink = useTextLink;
    this.outputType = outputType;
  }

  int getLastIndex() {
    return lastIndex;
  }

  void setOutputType(int i) {
    outputType = i;
  }

  /**
   * 设置当前文件夹下的一级子项的属性
   * @param wtFolder TreeFolder
   */
  private void layoutFolder(TreeFolder wtFolder) {
    // Each child gets the parent's level + 1, and only the last child is marked last. An empty
    // list changes nothing. Any entry that is not a TreeFolder is cast to TreeItem.
    List entries = wtFolder.getChildren();
    int wtLevel = wtFolder.getLevel() + 1;

    int entrySize = entries.size();
    for (int i = 0; i < entrySize; i++) {
      Object obj = entries.get(i);
      if (obj instanceof TreeFolder) {
        TreeFolder entry = (TreeFolder) obj;
        entry.setLevel(wtLevel);
        if (i == entrySize - 1) {
          entry.setLast(true);
        }
      }
      else {
        TreeItem entry = (TreeItem) obj;
        entry.setLevel(wtLevel);
        if (i == entrySize - 1) {
          entry.setLast(true);
        }
      }
    }
  }

  void setResPath(String resPath) {
    this.resPath = resPath;
  }

  /**
   * <pre>
   * 将Folder和Item统一放到链表中后，利用链表的的可插入和显示的特点，进行树展现的解析
   * <BR>
   * @param wtList LinkedList，待解析的树的Folder和Item构成的链表
   * @param index int，树元素的起始编号
   * @param isRoot boolean，是不是根节点
   *
   * </pre>
   * @throws CharismaException
   */
  void build(LinkedList wtList, int index, boolean isRoot) throws
      CharismaException {

    StringBuffer html = new StringBuffer();
    StringBuffer js = new StringBuffer();

    // For tree 0 this is webTrees[0]., which prefixes each indexOfEntries assignment.
    String treeStr = "webTrees["+treeID+"].";
    // Increments once per element taken from the list, so node IDs follow preorder starting at the
    // given index.
    int idxParam = index;
    int wtLevel;
    TreeFolder tmpFolder;

    //取得树连接提供者
    TreeLinkProvider provider = null;
    if (linkProviderClass != null && linkProviderClass.length() > 0) {
      // One provider is created per build from the class name and shared by every folder and item.
      // A class that does not implement TreeLinkProvider aborts the build.
      Object objProvider = ReflectHelper.classNewInstance(linkProviderClass);
      if ( ! (objProvider instanceof TreeLinkProvider)) {
        throw new CharismaException(1,
                                  "类" + linkProviderClass + "没有实现接口TreeLinkProvider!");
      }
      provider = (TreeLinkProvider)objProvider;
      // The provider receives the server name and port from the request before any element uses
      // it.
      provider.setServerName(request.getServerName());
      provider.setServerPort(request.getServerPort());
    }

    //存放文件夹，以使对应的子项做输出
    LinkedList folderStack = new LinkedList();
    //记录文件夹与其父节点的关系，以检查树结构中是否有循环
    Map parentFolders = new HashMap();

    while (wtList.size() > 0) {
      Object objItem = wtList.get(0);

      wtList.removeFirst();

      if (objItem instanceof TreeFolder) {

        TreeFolder wtFolder = (TreeFolder) objItem;

        // Only the first folder taken is recorded, with a null parent. It is the end of every
        // ancestor chain the cycle check walks.
        if (parentFolders.isEmpty()) {
          parentFolders.put(wtFolder, null);
        }

        wtLevel = wtFolder.getLevel();

        //去掉无子文件夹的文件夹，按要求进行
        List subs = wtFolder.getChildren();
        if (this.filterBlankFld) {
          // Only folders that show all their children and have none are removed, from the parent's own
          // list. The i-- keeps the shifted element from being skipped. A folder whose children
          // are only removable empty folders is itself kept, because it was checked before its own
          // children were filtered.
          for (int i = 0; i < subs.size(); i++) {
            Object sub = subs.get(i);
            if (sub instanceof TreeFolder) {
              TreeFolder theFld = (TreeFolder) sub;
              if (theFld.isShownAllChildren() &&
                  theFld.getChildren().size() == 0) { //无子节点，且允许去掉
                subs.remove(i);
                i--; //游标回退
              }
            }
          }
        }

        //设置各子元素level
        layoutFolder(wtFolder);

        //将子元素按原顺序放回链表头部，子文件夹需检查是否形成循环
        for (int i = subs.size() - 1; i >= 0; i--) {
          Object c = subs.get(i);
          if (c instanceof TreeFolder) {
            TreeFolder grandParent = wtFolder;
            TreeFolder parent = (TreeFolder)c;
            //直到树根，看看有没有自己，这种情况在错误的树构造中是有可能出现的
            //包括循环情况
            boolean isDead = false;
            if(parent != grandParent) {
              // Walks up from the current folder through recorded parents until the null root
              // entry. Meeting the child on the way means it is its own ancestor. For example, if
              // root R contains F and F contains R, the chain from F reaches R and the build
              // throws.
              while(parentFolders.containsKey(grandParent)) {
                grandParent = (TreeFolder)parentFolders.get(grandParent);
                if(grandParent == null) {
                  break;
                }
                if(parent == grandParent) {
                  isDead  = true;
                  break;
                }
              }
            } else {
              // A folder listed as its own child is rejected at once.
              isDead = true;
            }

            if(isDead) {
              throw new CharismaException(1, "构建树结构时出错，描述为"+parent.getTitle()+"的"
                                    +"Floder与其祖先Floder相同，会形成死循环!");
            }

            parentFolders.put(parent, wtFolder);
          }
          wtList.addFirst(c);
        }

        wtFolder.setIndent(browserType);
        wtFolder.setNodeId(idxParam);
        wtFolder.setLinkEnabled(useTextLink);
        wtFolder.setOutputType(outputType);
        wtFolder.setTreeId(treeID);
        wtFolder.setResPath(resPath);
        wtFolder.setLinkProvider(provider);

        //输出文件夹html代码
        html.append(wtFolder.render());
        // The folder's children are rendered inside this span, which is hidden by default. For
        // example, node 5 of tree 0 opens layer0_5.
        html.append("\n<span id=\"layer"+treeID+"_" + idxParam +
                    "\" style=\"display:none\">");
        // Only folders produce JS entries. Items add HTML only.
        js.append("\n"+treeStr+"indexOfEntries[" + idxParam + "]=").append(wtFolder.toJs());


        //将文件夹存入一个栈中，供对应的子项输出使用，目的是更方便输出js代码。否则在后序输出子项时无法该文件夹已被访问了。
        folderStack.addFirst(wtFolder);

        //如果该文件夹允许异步刷新，则输出相应的span，以存放异步刷新的代码。
        if (!wtFolder.isShownAllChildren() && wtFolder.isTopExtSubTree()) {
          // A top-level extensible folder that does not show all its children gets its subTree
          // placeholder right after its span opens. Other such folders get it just before the span
          // closes.
          html.append("\n<span id=\"layer"+treeID+"_" + wtFolder.getNodeId() + "_" +
                      "subTree" + "\"></span>");
        }
      }
      else { //TreeItem

        TreeItem wtItem = (TreeItem) objItem;
        wtLevel = wtItem.getLevel(); //取树项的层

        wtItem.setIndent(browserType);
        wtItem.setNodeId(idxParam);
        wtItem.setLinkEnabled(useTextLink);
        wtItem.setOutputType(outputType);
        wtItem.setTreeId(treeID);
        wtItem.setResPath(resPath);
        wtItem.setLinkProvider(provider);

        //取树项输出的显示html
        html.append(wtItem.render());
      }

      //如果没有了子节点或者要跳回上级folder节点
      int nextLevel = 0;

      // When the list is empty, nextLevel stays 0, or 1 if isRoot is true. With 1, one fewer span
      // is closed at the end.
      if (isRoot) {
        nextLevel = 1;
      }

      if (wtList.size() > 0) {
        Object nextObj = wtList.get(0);
        if (nextObj instanceof TreeFolder) {
          nextLevel = ( (TreeFolder) nextObj).getLevel();
        }
        else {
          nextLevel = ( (TreeItem) nextObj).getLevel();
        }
      }

      // The level drop says how many folder spans end here. An item at level 3 followed by a
      // level-1 element closes 2 spans. A childless folder at level 3 adds its own, closing 3.
      if (nextLevel <= wtLevel) {
        //插入相应的结束符
        int minus = wtLevel - nextLevel;

        //如果当前元素是文件夹，还需结束它自身的span
        if (objItem instanceof TreeFolder) {
          minus++;
        }

        for (int i = 0; i < minus; i++) {
          //结束对应层次的folder
          tmpFolder = (TreeFolder) folderStack.getFirst();
          folderStack.removeFirst();
          //输出文件夹对应的子树span及结束标记
          if (!tmpFolder.isShownAllChildren() && !tmpFolder.isTopExtSubTree()) {
            html.append("\n<span id=\"layer"+treeID+"_" + tmpFolder.getNodeId() + "_" +
                        "subTree" + "\"></span>");
          }
          html.append("\n</span>");
        }
      }

      idxParam++;

    } //~ End of while

    // If the list was empty on entry, this is index - 1.
    lastIndex = idxParam - 1; //循环结束后，最后一个元素的index为idxParam-1.

    // Both outputs are replaced by each build.
    htmlOutput = html.toString();
    jsOutput = js.toString();
  }

  void setUseTextLink(boolean b) {
    this.useTextLink = b;
  }

  String getHtmlOutput() {
    return this.htmlOutput;
  }

  void setBrowserType(int browserType) {
    this.browserType = browserType;
  }

  void setFilterBlankFld(boolean b) {
    this.filterBlankFld = b;
  }

  String getJsOutput() {
    return this.jsOutput;
  }

  void setTreeID(int treeID) {
    this.treeID = treeID;
  }

  /**
   *
   * @param linkProviderClass String
   */
  public void setLinkProvider(String linkProviderClass) {
    this.linkProviderClass = linkProviderClass;
  }
}
