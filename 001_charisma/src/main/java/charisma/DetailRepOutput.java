/*
 * Renders a detail report as one HTML table. Optional header and unit-header blocks come first,
 * then a row that holds the per-column tag values followed by the evaluated detail body, then
 * optional unit-footer and footer blocks. Every block has its expressions replaced through
 * RepExpEvaluator. Edit permission comes from the report info, can be forced off by the request
 * parameters, and is passed to both the tag values and the detail body.
 */
package charisma;

import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.web.report.AbstractReportOutput;
import charisma.web.report.data.RepInfo;
import charisma.web.report.data.RepResult;
import charisma.web.report.exp.RepExpParams;
import charisma.web.report.output.util.RepOutputUtil;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class DetailRepOutput extends AbstractReportOutput
{
  private int outputType = 1;
  private HttpServletRequest request = null;
  private RepResult result = null;
  private AppSession session = null;     

  /**
   * @param request  当前 HttpServletRequest
   * @param result  当前查询结果对象
   * @param session  当前会话对象
   */
  public DetailRepOutput(HttpServletRequest request, RepResult result, AppSession session)
  {
    this.request = request;
    this.result = result;
    this.session = session;
  }

  private String buildOutput() throws CharismaException
  {
    List[] dataRow = result.getQueryResult();
    // Only the first result list is checked. When it is empty the method returns "" before
    // anything else, so a missing detail body raises no error in that case.
    if (result.getQueryResult()[0].size() == 0)
    {
      return "";
    }
    RepInfo repInfo = result.getRepInfo();
    boolean[] repFieldAccessArr = RepOutputUtil.getRepFieldAccessArr(request, result, session);
    boolean allowEdit = repInfo.isAllowEdit();
    // forceNoEdit in the request parameters overrides the report's own edit setting.
    if (result.getRepParams().isForceNoEdit())
    {
      allowEdit = false ;
    }

    // 先显示表头等信息
    if (repInfo.getDetailDTCont() == null)
    {
      // The detail body is mandatory, and it is checked before any HTML is built.
      throw new CharismaException(7,"明细汇总报表必须提供类型为明细表体的数据表格 !");
    }

    StringBuffer sb = new StringBuffer();
    sb.append("\n").append("<table cellspacing=\"0\" cellpadding=\"0\" border=\"0\"");
    // The table gets 100% width only when ISMAXWIDTH is 1; any other value leaves the width unset.
    if (repInfo.getReport().ISMAXWIDTH.intValue() == 1)
    {
      sb.append(" width=\"100%\"");
    }
    sb.append(">");
    if (repInfo.getDHdDTCont() != null)
    {
      sb.append("\n").append("<tr>").append("\n")
        .append("<td>");
      sb.append("\n").append(
        RepExpEvaluator.replaceExps(request, this.result, repInfo.getDHdDTCont(), new RepExpParams(-1), session)
      );
      sb.append("\n").append("</td>")
        .append("\n").append("</tr>");
    }
    if (repInfo.getDUnitHdDTCont() != null)
    {
      sb.append("\n").append("<tr>").append("\n")
        .append("<td>");
      sb.append("\n").append(
        RepExpEvaluator.replaceExps(request, this.result, repInfo.getDUnitHdDTCont(), new RepExpParams(-1), session)
      );
      sb.append("\n").append("</td>")
        .append("\n").append("</tr>");
    }

    // 生成hidden标签值
    sb.append("\n").append("<tr>").append("\n")
      .append("<td>");
    // One tag value is written per entry of the first result list, using the same allowEdit flag
    // and field access array as the body.
    int size = dataRow[0].size();
    for (int i=0; i < size; ++i)
    {
      String value = RepOutputUtil.getTagValueExp(result, i, allowEdit, repFieldAccessArr);
      sb.append(value);
    }

    // Only the detail body receives the edit flag; the header and footer blocks use plain
    // RepExpParams(-1).
    RepExpParams expParams = new RepExpParams(-1);
    expParams.setAllowEdit(allowEdit);
    sb.append(RepExpEvaluator.replaceExps(request, result, repInfo.getDetailDTCont(), expParams, session));
    sb.append("\n").append("</td>")
      .append("\n").append("</tr>");

    // Footer blocks mirror the header blocks in reverse order, unit footer first and report footer
    // last.
    if (repInfo.getDUnitFtDTCont() != null)
    {
      sb.append("\n").append("<tr>").append("\n")
        .append("<td>");
      sb.append("\n").append(
        RepExpEvaluator.replaceExps(request, this.result, repInfo.getDUnitFtDTCont(), new RepExpParams(-1), session)
      );
      sb.append("\n").append("</td>")
        .append("\n").append("</tr>");
    }
    if (repInfo.getDFtDTCont() != null)
    {
      sb.append("\n").append("<tr>").append("\n")
        .append("<td>");
      sb.append("\n").append(
        RepExpEvaluator.replaceExps(request, this.result, repInfo.getDFtDTCont(), new RepExpParams(-1), session)
      );
      sb.append("\n").append("</td>")
        .append("\n").append("</tr>");
    }

    sb.append("\n").append("</table>");
    return sb.toString();
  }

  /**
   * 获得输出内容
   */
  public String output() throws CharismaException
  {
    return buildOutput();
  }

  /*** 设置输出类型 */
  public void setOutputType(int outputType)
  {
    this.outputType = outputType;
  }
}
