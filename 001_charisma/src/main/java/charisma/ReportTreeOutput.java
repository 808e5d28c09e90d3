/*
 * Renders a report result as an HTML tree followed by its initializing script tags. output() runs
 * loadParams before buildTree because buildTree reads the report info and parameters that
 * loadParams takes from the result. buildTree resolves the tree definition and has
 * ReportTreeItemBuilder produce node builders, which it runs. It then either uses a single built
 * folder as the root or places every built node under a new root folder whose label comes from an
 * evaluated expression.
 */
package charisma;

import charisma.report.tblbean.ST_REPTREE;
import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.web.common.CSSCrossHelper;
import charisma.web.report.AbstractReportOutput;
import charisma.web.report.data.RepInfo;
import charisma.web.report.data.RepParams;
import charisma.web.report.data.RepResult;
import charisma.web.report.exp.RepExpParams;
import charisma.web.util.JspUtil;
import charisma.web.webui.tree.TreeFolder;
import charisma.web.webui.tree.TreeItem;
import charisma.web.webui.tree.WebTree;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class ReportTreeOutput extends AbstractReportOutput
{
  /**
   * Starts at 1 and is passed to both the WebTree and the item builder, so setOutputType must be
   * called before output() to have any effect.
   */
  private int outputType;

  private AppSession session;

  private HttpServletRequest request;

  private RepResult result;

  private RepInfo repInfo;

  private RepParams repParams;

  private boolean subRep;

  private boolean supportsWhiteSpace;

  public ReportTreeOutput(HttpServletRequest request, RepResult result,
      AppSession session)
  {
    this.outputType = 1;
    this.session = null;
    this.request = null;
    this.result = null;
    this.repInfo = null;
    this.repParams = null;
    this.subRep = false;
    this.supportsWhiteSpace = true;

    this.request = request;
    this.result = result;
    this.session = session;
  }

  private void loadParams() throws CharismaException
  {
    this.repInfo = this.result.getRepInfo();
    supportsWhiteSpace = (new CSSCrossHelper(request)).supportsWhiteSpace();
    this.repParams = this.result.getRepParams();
    this.subRep = (this.repParams.getSubRepType() == 1);
  }

  private String buildTree() throws CharismaException
  {
    ST_REPTREE dispDef = (new RepTreeResolver(this.request, this.repInfo,
        this.repParams)).getTree();

    StringBuffer sbf = new StringBuffer();

    WebTree tr = new WebTree(this.request);
    tr.setOutputType(this.outputType);
    // Blank-folder filtering starts off and is switched on later only when the definition's
    // ISFILTERBLK flag is 1.
    tr.setFilterBlankFld(false);
    tr.setMultiTree(true);

    ReportTreeItemBuilder builder = new ReportTreeItemBuilder(this.request,
        this.result, this.session);
    builder.setOutputType(this.outputType);
    CodeTreeBase itrs = builder.build(dispDef);

    // The builders are processed first, and their built node list is read only afterwards.
    itrs.process();
    List subrs = itrs.getResult();

    TreeFolder flRoot = null;

    // With ROOTSRC 2 and exactly one node, that node becomes the root itself, but only if it
    // builds a TreeFolder; otherwise control falls through to the synthetic root below.
    if ((dispDef.ROOTSRC.intValue() == 2) && (subrs.size() == 1))
    {
      Object V = ((ReportTreeNode) subrs.get(0)).build();

      if ((V instanceof TreeFolder))
      {
        flRoot = (TreeFolder) V;
      }
    }

    if (flRoot == null)
    {
      // The root label is ROOTNODEEXP evaluated with RepExpParams(-1); String.valueOf turns a null
      // value into the text "null".
      String sRootP = String.valueOf(RepExpEvaluator.evalExpSafe(
          dispDef.ROOTNODEEXP, this.request, this.result,
          new RepExpParams(-1), this.session));

      flRoot = new TreeFolder(sRootP, "", "");

      int iTotal = subrs.size();

      for (int i = 0; i < iTotal; i++)
      {
        // Built nodes that are neither a TreeFolder nor a TreeItem are silently left out of the
        // root.
        Object V = ((ReportTreeNode) subrs.get(i)).build();

        if ((V instanceof TreeFolder))
        {
          flRoot.insFld((TreeFolder) V);
        }
        else if ((V instanceof TreeItem))
        {
          flRoot.insDoc((TreeItem) V);
        }
      }
    }

    tr.setRootFolder(flRoot);

    if (dispDef.ISOPENFIRST.intValue() == 1)
    {
      // Only a flag value of exactly 1 enables each of these three options; any other value keeps
      // the tree's setting.
      tr.setOpenFolderID(1);
    }

    if (dispDef.ISFILTERBLK.intValue() == 1)
    {
      tr.setFilterBlankFld(true);
    }
    if (dispDef.ISOPENREFRESH.intValue() == 1)
    {
      tr.setOpenRefresh(true);
    }

    // The sub-tree URL is built from the application context root plus a fixed action path.
    String surl = JspUtil.getContextRoot() + "/sysmng.repSubTree.do";
    tr.setSubTreeURL(surl);

    // The tree markup is appended first and its init script tags after it, so the script follows
    // the markup in the returned HTML.
    sbf.append(tr.output());

    sbf.append(tr.getInitJsTags());

    return sbf.toString();
  }

  public String output() throws CharismaException
  {
    loadParams();

    return buildTree();
  }

  public void setOutputType(int outtype)
  {
    this.outputType = outtype;
  }
}
