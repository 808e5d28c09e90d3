/*
 * Base for web tree sources. A subclass supplies buildResList, and output() passes the folder list
 * built for the stored keyValues to a WebSubTree, together with the output type, left side, start
 * ID and tree ID, then returns the rendered HTML. The setters must therefore be called before
 * output(). getInitJsTags returns the empty string until output() has run and stored the sub
 * tree's script tags.
 */
package charisma;

import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.web.webui.tree.WebSubTree;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

public abstract class ReportTreeBase
    implements WebTreeOutput
{
    private int outputType;
    private HttpServletRequest request;
    private AppSession session;
    private int treeId;
    private int startId;
    private String leftSide;
    private String keyValues;
    private String initJsTags;

    /**
     * The defaults are output type 1, both IDs 0 and empty strings. The request and session are
     * assigned last and kept as given.
     */
    public ReportTreeBase(HttpServletRequest request, AppSession session)
    {
        outputType = 1;

        this.request = null;

        this.session = null;

        treeId = 0;

        startId = 0;
        leftSide = "";

        keyValues = "";
        initJsTags = "";

        this.request = request;
        this.session = session;
    }

    public void setTreeID(int treeId) {
        this.treeId = treeId;
    }

    public void setStartID(int startId) {
        this.startId = startId;
    }

    public void setKeyValues(String keyValues) {
        this.keyValues = keyValues;
    }

    public String getInitJsTags() {
        return initJsTags;
    }

    public void setLeftSide(String leftSide) {
        this.leftSide = leftSide;
    }

    public HttpServletRequest getRequest() {
        return request;
    }

    public abstract List buildResList(String keyValues)
            throws CharismaException;

    public String output()
            throws CharismaException
    {
        WebSubTree subTree = new WebSubTree(request, true, treeId);
        subTree.setOutputType(outputType);
        subTree.setTreeResList(buildResList(keyValues));
        subTree.setLeftSide(leftSide);
        subTree.setStartID(startId);
        subTree.setTreeID(treeId);
        String html = subTree.output();
        initJsTags = subTree.getInitJsTags();
        return html;
    }

    public void setOutputType(int outputType)
    {
        this.outputType = outputType;
    }
}
