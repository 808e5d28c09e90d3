package charisma.web.webui.tree;

import charisma.sys.exception.CharismaException;

/**
 * 用于动态获取树节点文件夹和项的链接的接口，用户可以从AbstractTreeLinkProvider继承，然后根据需要重写有关方法。
 *
 */
public interface TreeLinkProvider {

    /**
     * 获取文件夹的链接
     *
     * @param orgLink
     *            原始链接
     * @param title
     *            标题
     * @param linkID
     *            链接标识
     * @return 文件夹的链接
     * @throws CharismaException
     */
    String getFolderLink(String orgLink, String title, String linkID)
            throws CharismaException;

    /**
     * 获取项的链接
     *
     * @param orgLink
     *            原始链接
     * @param title
     *            标题
     * @param linkID
     *            链接标识
     * @return 项的链接
     * @throws CharismaException
     */
    String getItemLink(String orgLink, String title, String linkID)
            throws CharismaException;

    /**
     * 设置服务名（用来发布查询）
     *
     * @param serverName
     *            服务名
     */
    void setServerName(String serverName);

    /**
     * 设置服务端口（用来发布查询）
     *
     * @param serverPort
     *            服务端口
     */
    void setServerPort(int serverPort);
}
