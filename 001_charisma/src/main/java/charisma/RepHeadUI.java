/*
 * Builds the HTML rows of a report head: a row for the custom head items rendered by RepHeadFoot,
 * then a row for the system head content with its expressions replaced. Each part gets its own
 * <tr><td> row and is skipped when empty.
 */
package charisma;

import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.web.report.data.RepInfo;
import charisma.web.report.data.RepResult;
import charisma.web.report.exp.RepExpParams;
import charisma.web.report.output.RepHeadFoot;
import charisma.web.webui.WebUI;

import javax.servlet.http.HttpServletRequest;

public class RepHeadUI implements WebUI {
  private int outputType = 1;
  private AppSession session = null;
  private HttpServletRequest request = null;
  private RepResult result = null;
  private RepInfo repInfo = null;
  private boolean headFlag = true;
  private boolean supportWhiteSpace = true;

  // 构造函数
  public RepHeadUI(HttpServletRequest request, RepResult result,
                   AppSession session) {
    this.request = request;
    this.result = result;
    this.session = session;
    repInfo = result.getRepInfo();
  }

  //构造输出
  private String buildOutput() throws CharismaException {
    StringBuffer headBuf = new StringBuffer();
    // headFlag is reset on every build and set when either part writes a row, so hasHead()
    // reflects only the last output() call and returns true before any call.
    headFlag = false;
    //自定义报表头
    if (repInfo.getRepHeadList() != null && repInfo.getRepHeadList().size() > 0) {
      RepHeadFoot repHead = new RepHeadFoot(request, result, session);
      repHead.setOutputType(outputType);
      repHead.setSupportWhiteSpace(supportWhiteSpace);
      // The head's own output type and white-space setting are passed on; the display position is
      // fixed at 1.
      repHead.setDispPos(1);
      headBuf.append("\n<tr>\n<td>");
      headBuf.append(repHead.output());
      headBuf.append("\n</td>\n</tr>");
      headFlag = true;
    }
    //系统设置的报表头
    String content = repInfo.getLHdDTCont();
    if (content != null && content.length() > 0) {
      headBuf.append("\n<tr>\n<td>");
      headBuf.append(RepExpEvaluator.replaceExps(request, result, content, new RepExpParams(-1, -1), session));
      headBuf.append("\n</td>\n</tr>");
      headFlag = true;
    }
    return headBuf.toString();
  }

  //设置是否支持空格
  public void setSupportWhiteSpace(boolean supportWhiteSpace) {
    this.supportWhiteSpace = supportWhiteSpace;
  }

  //判断自定义报表头是否有内容
  public boolean hasHead() {
    return headFlag;
  }
  public String output() throws CharismaException {
    return buildOutput();
  }
	public void setOutputType(int type) {
  	this.outputType = type;
  }
}
