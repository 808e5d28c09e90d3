package charisma;

import charisma.report.tblbean.crossrep.ST_CROSSREP;
import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.web.report.data.CrossRepInfo;
import charisma.web.report.data.RepResult;
import charisma.web.report.exp.RepExpParams;
import charisma.web.util.JspUtil;
import charisma.web.webui.WebUI;

import javax.servlet.http.HttpServletRequest;

/**
 * 交叉表报表结果输出,包含交叉表列头的输出
 */
public class CrossRepHtmlUI implements WebUI {

  /**
   * 输出方式
   */
  private int outputType = 1;

  private AppSession session = null;
  private HttpServletRequest request = null;
  private RepResult repResult = null;
  private CrossRepInfo crossRepInfo = null;

  private boolean withRowNo = true;
  private boolean withGroupSum = false;

  /**
   * 是否需要显示小计
   */
  private boolean withSubTotal = false;

  /**
   * repResult must carry cross-report info, because it is read here rather than at output time.
   */
  public CrossRepHtmlUI(HttpServletRequest request, RepResult repResult,AppSession session) {
    this.request = request;
    this.repResult = repResult;
    this.session = session;
    this.crossRepInfo = repResult.getRepInfo().getCrossRepInfo();
  }

  /**
   * The column head is emitted only when ISSHOWCOLHD is 1. buildTable receives the flag so the row
   * head shows its own head only when the column head is absent.
   */
  private String buildOutput() throws CharismaException {
    ST_CROSSREP crossRep = crossRepInfo.getCrossRep();
    StringBuffer sb = new StringBuffer();

    boolean colHdVisible = (crossRep.ISSHOWCOLHD.intValue() ==
                            1);
    if (colHdVisible) {
      CrossRepHeadOutput crossRepColHead = new CrossRepHeadOutput(request,
          repResult,session);
      crossRepColHead.setOutputType(this.outputType);
      crossRepColHead.setWrapText(this.withRowNo);
      sb.append(crossRepColHead.output());
    }
    sb.append(buildTable(colHdVisible));
    return sb.toString();
  }

  private String buildTable(boolean colHdVisible) throws CharismaException {
    StringBuffer sb = new StringBuffer();

    ST_CROSSREP crossRep = crossRepInfo.getCrossRep();
    String hdTrStyle = "";
    if (crossRep.HDTRSTYLE != null && crossRep.HDTRSTYLE.length() > 0) {
      // HDTRSTYLE is evaluated once with RepExpParams(-1,-1). The result styles the header row,
      // the body and the sub-head.
      hdTrStyle = JspUtil.handleStyleExp(RepExpEvaluator.replaceExps(request,repResult,
          crossRep.HDTRSTYLE, new RepExpParams(-1,
          -1),session));
    }
    sb.append("\n<tr ").append(hdTrStyle).append(" class=\"").append("repListHd").append(
        "\">");

    CrossRepHeaderUI rowHead = new CrossRepHeaderUI(request, repResult,session);
    rowHead.setTopBorderNone(!colHdVisible);
    rowHead.setSortable(this.withGroupSum);
    rowHead.setOutputType(this.outputType);
    rowHead.setAllowWrap(this.withRowNo);
    sb.append(rowHead.output());

    CrossRepHeaderRenderer body = new CrossRepHeaderRenderer(request, repResult,session);
    body.setOutputType(this.outputType);
    body.setWrap(this.withRowNo);
    body.setEditable(this.withSubTotal);
    body.setTrAttr(hdTrStyle);

    // The sub-head is written only with more than one value field. It takes its cell info from the
    // body after body.output() has run, so this order must stay.
    boolean isMultiValue = (crossRepInfo.getCrValFieldList().size()>1);
    body.setSortable(this.withGroupSum);
    body.setReverseSort(isMultiValue);

    sb.append(body.output());

    if(isMultiValue){
      //出现汇总字段的副头
      CrossRepHeaderWriter subHead = new CrossRepHeaderWriter(request, repResult,session);
      subHead.setSortable(this.withGroupSum);
      subHead.setOutputType(this.outputType);
      subHead.setWrap(this.withRowNo);
      subHead.setTrAttrs(hdTrStyle);
      subHead.setSkipCounts(body.getSpanRemaining());
      sb.append(subHead.output());        
    }

    return sb.toString();
  }

  /**
   * The flags are read only when output() runs, so set them beforehand.
   */
  public void setWithRowNo(boolean withRowNo) {
    this.withRowNo = withRowNo;
  }

  public void setWithGroupSum(boolean withGroupSum) {
    this.withGroupSum = withGroupSum;
  }

  public void setWithSubTotal(boolean withSubTotal){
    this.withSubTotal = withSubTotal;
  }

  public String output() throws CharismaException {
    return buildOutput();
  }

  public void setOutputType(int outputType) {
    this.outputType = outputType;
  }
}
