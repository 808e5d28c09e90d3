/*
 * Default TreeLinkProvider base class. Both link lookups hand back the original link unchanged, so
 * a subclass overrides only the lookups it needs. Server name and port are only stored here, and
 * subclasses read them back through the getters.
 */
package charisma.web.webui.tree;

import charisma.sys.exception.CharismaException;

/**
 * 用于动态获取树节点文件夹和项的链接的默认处理类，用户可以从本类继承，然后根据需要重写有关方法。
 *
 */
public abstract class AbstractTreeLinkProvider

        implements TreeLinkProvider {

    // ////////////////////////////////////////////////////////////////////////
    // 构造函数定义
    // ////////////////////////////////////////////////////////////////////////
    /**
     * 构造函数
     *
     */
    public AbstractTreeLinkProvider() {
        super();
    }

    /*
     * (non-Javadoc)
     *
     * @see charisma.web.webui.tree.TreeLinkProvider#getFolderLink(java.lang.String,
     *      java.lang.String, java.lang.String)
     */
    public String getFolderLink(String parentID, String guid, String linkID)
            throws CharismaException {
        // The first argument is the stored link (TreeFolder passes its link field), so returning
        // it leaves the folder link as it was configured. A null or empty result makes TreeFolder
        // render the folder name without an anchor.
        return parentID;
    }

    /*
     * (non-Javadoc)
     *
     * @see charisma.web.webui.tree.TreeLinkProvider#getItemLink(java.lang.String,
     *      java.lang.String, java.lang.String)
     */
    public String getItemLink(String parentID, String guid, String linkID)
            throws CharismaException {
        // The same pass-through applies to items, so an item keeps the link it was built with
        // unless a subclass replaces this method.
        return parentID;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * charisma.web.webui.tree.TreeLinkProvider#setServerName(java.lang.String)
     */
    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * charisma.web.webui.tree.TreeLinkProvider#setServerPort(int)
     */
    public void setServerPort(int serverPort) {
        this.serverPort = serverPort;
    }

    /**
     * Returns "" until setServerName is called, so a subclass building server URLs should check
     * for that.
     */
    public String getServerName() {
        return serverName;
    }

    /**
     * Returns 8080 unless setServerPort has been called.
     */
    public int getServerPort() {
        return serverPort;
    }

    // ////////////////////////////////////////////////////////////////////////
    // 共享变量定义
    // ////////////////////////////////////////////////////////////////////////
    /**
     * 服务名（用来发布查询）
     */
    private String serverName = "";

    /**
     * 服务监听的端口（用来发布查询）
     */
    private int serverPort = 8080;

}
