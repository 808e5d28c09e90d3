package charisma;

import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.web.report.data.RepInfo;
import charisma.web.report.data.RepResult;
import charisma.web.report.exp.RepExpParams;
import charisma.web.report.output.RepHeadFoot;
import charisma.web.webui.WebUI;

import javax.servlet.http.HttpServletRequest;

/**
 *
 * <p>Title:表页脚 </p>
 *
 */
public class ReportFootUI implements WebUI {
  private int outputType = 1;
  private AppSession session = null;
  private HttpServletRequest request = null;
  private RepResult result = null;
  private RepInfo info = null;
  private boolean supportWhiteSpace = true;
  private boolean hasContent = false;

  public ReportFootUI(HttpServletRequest request,
                      RepResult result,
                      AppSession session) {
    this.request = request;
    this.result = result;
    this.session = session;

    this.info = result.getRepInfo();
  }

  private String buildFoot() throws CharismaException {
    StringBuffer sb = new StringBuffer();
    // Reset on every build, so hasContent reflects only the latest output() call.
    hasContent = false;

    //页脚文本
    if (info.getRepFootList() != null &&
        info.getRepFootList().size() > 0) {
      RepHeadFoot footBuilder = new RepHeadFoot(request, result, session);

      footBuilder.setOutputType(outputType);
      footBuilder.setSupportWhiteSpace(supportWhiteSpace);
      footBuilder.setDispPos(2);

      // Footer list text and left footer content each get their own table row, with the list text
      // first.
      sb.append("\n<tr>\n<td>");
      sb.append(footBuilder.output());
      sb.append("\n</td>\n</tr>");
      hasContent = true;
    }

    String leftFootDTCont = info.getLFtDTCont();
    if (leftFootDTCont != null &&
        leftFootDTCont.length() > 0) {
      sb.append("\n<tr>\n<td>");
      // Evaluated with row and column -1, so it is not tied to any data cell.
      sb.append(lIIIlIIlIIllIlIl._$1(
          request, result, leftFootDTCont,
          new RepExpParams(-1, -1), session));
      sb.append("\n</td>\n</tr>");
      hasContent = true;
    }

    return sb.toString();
  }

  public void setSupportWhiteSpace(boolean supportWhiteSpace) {
    this.supportWhiteSpace = supportWhiteSpace;
  }

  public boolean hasContent() {
    return hasContent;
  }

  public String output() throws CharismaException {
    return buildFoot();
  }

  public void setOutputType(int outputType) {
    this.outputType = outputType;
  }
}
