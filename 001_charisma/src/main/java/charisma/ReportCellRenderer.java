/*
 * Turns one cell of a report query result into an HTML fragment. The constructor fixes the
 * request, result, report metadata and session. setRow and setColIndex move the same instance to
 * other cells, and output() delegates to renderCell. renderCell checks the column's access
 * expression, then chooses raw output, a nestedRep expression, an editable field, a display
 * expression, or rendering by display type: checkbox, radio, delete-row box, link or plain text.
 * All of these build the value text with formatValue. Display expressions go through evalTagValue,
 * which keeps a per-request stack of cell keys so a cell's expression cannot re-enter itself.
 */
package charisma;

import charisma.report.tblbean.ST_REPFIELD;
import charisma.sys.bean.AppSession;
import charisma.sys.common.ExpressHelper;
import charisma.sys.exception.CharismaException;
import charisma.sys.util.FormatHelper;
import charisma.sys.util.SysAppUtil;
import charisma.web.report.data.RepInfo;
import charisma.web.report.data.RepResult;
import charisma.web.report.exp.RepExpParams;
import charisma.web.report.util.ReportUtil;
import charisma.web.util.JspUtil;
import charisma.web.webui.WebUI;

import java.math.BigDecimal;
import java.text.Format;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * 报表数据单元格的输出
 *
 */
public class ReportCellRenderer implements WebUI
{
    /**
     * Read only by renderPopDic, which forwards it to ReportFieldUI; the non-editable paths never
     * use it.
     */
    private int outputType = 1;
    private HttpServletRequest request = null;
    private RepInfo repInfo = null;
    private RepResult result = null;
    /**
     * Holds -1 until the constructor or setRow supplies a 0-based row; every column list of the
     * query result is indexed with it.
     */
    private int row = -1;
    private int colIndex = 0;
    private boolean editMode = false;
    //跨列显示的列数
    private int span = 1;
    private AppSession session = null;

    /**
    * ReportCellRenderer 的构造函数。
     * @param request HttpServletRequest
     * @param result RepResult
     * @param row 数据行号
     * @param colIndex 列号
     * @param editMode 是否是编辑模式
     * @param session 系统主操作员信息
    */
    public ReportCellRenderer(HttpServletRequest request, RepResult result,
            int row, int colIndex, boolean editMode, AppSession session)
    {
        // result must be non-null because repInfo is taken from it; row and colIndex must be valid
        // indexes into the result's column lists and the report's field array, and nothing here
        // checks them.
        this.request = request;
        this.repInfo = result.getRepInfo();
        this.result = result;
        this.row = row;
        this.colIndex = colIndex;
        this.editMode = editMode;
        this.session = session;
    }

    /**
    * 显示数据列。
     * @throws CharismaException
     * @return String
    */
    private String renderCell() throws CharismaException
    {
        // When ISACCESSEXP is non-empty, it is evaluated for this row and the result, converted by
        // String.valueOf, must pass ExpressHelper.isTrue; otherwise the cell gets only a
        // non-breaking space and its value is never read. A null or empty expression skips the
        // check.
        ST_REPFIELD[] repFieldArr = repInfo.getRepFieldArr();
        //数据列的访问权限究竟如何
        if( repFieldArr[ colIndex ].ISACCESSEXP != null
            && repFieldArr[ colIndex ].ISACCESSEXP.length() > 0
            && !ExpressHelper.isTrue( String.valueOf( RepExpEvaluator.evalExp(
                   repFieldArr[ colIndex ].ISACCESSEXP,
                   request, result, new RepExpParams( row ), session ) ) ) )
        {
            return "&nbsp;";
        }

        String valueStr = null;
        // The query result is column-major: an array of lists indexed by column, each list indexed
        // by row.
        Object value = ( result.getQueryResult() )[ colIndex ].get( row );
        ST_REPFIELD repfield = repFieldArr[ colIndex ];
        String firstExp = repfield.FIRSTEXP;
        String secondExp = repfield.SECONDEXP;
        String dispExp = repfield.DISPEXP;

        // This params object is used only by the nestedRep branch, which sets its source to 1
        // before evaluating.
        RepExpParams params = new RepExpParams( row );
        // htmlTag in either FIRSTEXP or SECONDEXP takes priority over nestedRep, and the raw value
        // is emitted via String.valueOf with no formatting or HTML escaping.
        if( ( firstExp != null && ExpFuncSplitter.isFuncExp( firstExp,
                    "htmlTag" ) )
            || ( secondExp != null && ExpFuncSplitter.isFuncExp( secondExp,
                    "htmlTag" ) ) )
        {
            //表达式中使用了 htmlTag 函数时，直接显示查询结果
            valueStr = String.valueOf( value );
        } else if( firstExp != null && ExpFuncSplitter.isFuncExp( firstExp,
                "nestedRep" ) )
        {
            //嵌套报表，以表达式的值作为显示内容
            params.setSource( 1 );
            // The nestedRep expression result is cast straight to String and becomes the whole
            // cell content.
            valueStr = ( String )RepExpEvaluator.evalExp( firstExp, request, result,
                params, session );
        }

        // A non-null valueStr means one of the two special branches handled the cell; a result
        // that is blank after trimming becomes &nbsp; so the table cell is not left empty.
        if( valueStr != null )
        {
            if( valueStr.trim().length() == 0 )
            {
                valueStr = "&nbsp;";
            }

            return valueStr;
        }

        //显示数据
        if( editMode && ( repFieldArr[ colIndex ].ISEDIT.intValue() == 1 ) )
        {
            //编辑模式下且该列允许编辑，输出编辑控件
            valueStr = renderPopDic( value );
        } else
        {
            //假如数据列的数据类型既不是多选也不是单选，并且指定了显示对应的表达式
            if( dispExp != null && dispExp.trim().length() > 0
                    && !isCheckOrRadioType( repfield.DISPTYPE.intValue() ) )
            {
                // Checkbox and radio types are excluded because renderCheckbox and renderRadio
                // read DISPEXP themselves: types 9 and 10 use it as the label next to the control,
                // and types 7 and 8 ignore it.
                valueStr = evalTagValue( dispExp );
            } else
            {
                // Reached when there is no display expression or the column is a checkbox or radio
                // type, so the display type alone picks the rendering.
                valueStr = renderValue( value );
            }
        }

        return valueStr;
    }

    /**
     * 判断是否是单选或复选的数据列类型
     * @param dispType int
     * @return boolean
     */
    private boolean isCheckOrRadioType( int dispType )
    {
        // Groups the display types that renderValue sends to renderCheckbox (7, 9) or renderRadio
        // (8, 10); renderCell uses it so DISPEXP never replaces those controls.
        return dispType == 7
                || dispType == 9
                || dispType == 8
                || dispType == 10;
    }

    /**
    * 生成可编辑数据列的输出
     * @param value Object
     * @throws CharismaException
     * @return String
    */
    private String renderPopDic( Object value ) throws CharismaException
    {
        // The editable control is built by ReportFieldUI from the current value, with the
        // outputType set through setOutputType.
        ReportFieldUI writer = new ReportFieldUI( request, repInfo, colIndex,
                value, session );
        writer.setOutputType( outputType );

        // A POPDICURL may contain report expressions; they are resolved for the current row before
        // the URL is handed to the writer.
        String url = repInfo.getRepFieldArr()[ colIndex ].POPDICURL;
        if( url != null && url.length() > 0 )
        {
            url = RepExpEvaluator.replaceExps( request, result, url,
                                             new RepExpParams( row ), session );
            writer.setPopDicUrl( url );
        }

        // The default span of 1 leaves the writer's merged count untouched.
        if( span > 1 )
        {
            writer.setMergedNum( span );
        }

        return writer.output();
    }

    /**
    * 求数据列显示表达式的值。
     * @param expr String -- 显示表达式
     * @throws CharismaException
     * @return String -- 表达式值的格式化结果
    */
    private String evalTagValue( String expr ) throws CharismaException
    {
        // The stack is kept in a request attribute so nested evaluations for other cells in the
        // same request see it too; it is created on first use and removed once it empties.
        String tag = "repTagValidateKey";
        // The key identifies one cell: for example, subsystem SYS, report R1, column 2 and row 0
        // give SYS.R1.2.0.
        String flag = repInfo.getSubSys() + "." + repInfo.getRepID() + "."
                + colIndex + "." + row;
        List tagStack = ( List )request.getAttribute( tag );
        if( tagStack == null )
        {
            tagStack = new LinkedList();
            request.setAttribute( tag, tagStack );
        }
        //防止显示表达式直接或间接地调用自身
        if( tagStack.contains( flag ) )
        {
            // A key already on the stack means this cell's display expression led, through some
            // chain of evaluations, back to the same cell; evaluation stops with error code 7
            // instead of recursing without end.
            ST_REPFIELD repfield = repInfo.getRepFieldArr()[ colIndex ];
            throw new CharismaException( 7,
                    "报表" + repfield.SUBSYS + "." + repfield.REPID
                    + "中，数据列" + repfield.FIELDID
                    + "的显示表达式中不能再直接或间接调用"
                    + "repTag" + "(\""
                    + repfield.FIELDID + "\")或"
                    + "repFieldTag" + "(\""
                    + repfield.FIELDID + "\")函数!" );
        }

        RepExpParams params = new RepExpParams( row );
        // Display expressions are evaluated with source 3, while renderCell's nestedRep path uses
        // 1.
        params.setSource( 3 );
        int idx = 0;
        // An htmlTag wrapper is reduced to its argument by cutting between the first '(' and the
        // last ')', so htmlTag(a+b) becomes a+b and is then evaluated like any other expression.
        if( ExpFuncSplitter.isFuncExp( expr, "htmlTag" ) )
        {
            expr = expr.substring( expr.indexOf( "(" ) + 1,
                    expr.lastIndexOf( ")" ) );
        }

        Object valueObj = null;
        try
        {
            // The key is pushed just before evaluation and its position recorded, so the finally
            // block pops this entry even when evaluation throws.
            tagStack.add( flag );
            idx = tagStack.size() - 1;

            valueObj = RepExpEvaluator.evalExp( expr, request, result, params,
                    session );
        } finally
        {
            //撤栈，恢复现场
            tagStack.remove( idx );
            // Dropping the attribute once the stack is empty leaves the request as it was before
            // the outermost call.
            if( tagStack.size() == 0 )
            {
                request.removeAttribute( tag );
            }
        }

        // The expression's result is turned into text by FormatHelper.formatObj, not by the
        // column's own format.
        return FormatHelper.formatObj( valueObj );
    }

    /**
     * 设置允许跨列显示的列数
     * @param span int
     */
    public void setSpan( int span )
    {
        // Only stored here; renderPopDic reads it when an editable control is built.
        this.span = span;
    }

    /**
     * 显示数据
     * @return String
     */
    private String renderValue( Object value ) throws CharismaException
    {
        ST_REPFIELD repfield = repInfo.getRepFieldArr()[ colIndex ];
        // DISPTYPE selects the control. Any type not listed falls to the default branch, which
        // renders a link when LINKURL is non-blank and formatted text otherwise.
        int dispType = repfield.DISPTYPE.intValue();
        String valueStr = "";

        //按显示类型的不同相应的显示数据
        switch( dispType )
        {
        //多选
        case 7:
        case 9:
            valueStr = renderCheckbox( value );
            break;
        //单选
        case 8:
        case 10:
            valueStr = renderRadio( value );
            break;
        //可否删行
        case 6:
            valueStr = renderDelRow( value );
            break;
        default:
            //是否是一个超级链接
            if( repfield.LINKURL != null
                    && repfield.LINKURL.trim().length() > 0 )
            {
                //是超级链接
                valueStr = renderLink( value );
            } else
            {
                //直接格式化显示数据
                valueStr = formatValue( value );
            }
        }

        // A null result becomes &nbsp;; the sub-renderers already return &nbsp; for blank values
        // themselves.
        if( valueStr == null || valueStr == "" )
        {
            valueStr = "&nbsp;";
        }

        return valueStr;
    }

    /**
    * 设置数据行号
     * @param row int
    */
    public void setRow( int row )
    {
        // Together with setColIndex, this lets one instance render another cell of the same
        // result.
        this.row = row;
    }

    /**
     * 显示复选框的数据列
     * @throws CharismaException
     * @return String
     */
    private String renderCheckbox( Object value ) throws CharismaException
    {
        // A blank value produces no checkbox at all, only a non-breaking space.
        if( value == null || value.toString().trim().length() == 0 )
        {
            return "&nbsp;";
        }

        ST_REPFIELD repfield = repInfo.getRepFieldArr()[ colIndex ];

        // The text goes through formatValue first, so dictionary columns split their description
        // and dates their formatted form on the ||| marker.
        String vStr = formatValue( value );
        // Type 9 adds a label after the box; type 7 renders the box alone.
        boolean disDisp = repfield.DISPTYPE.intValue() == 9;
        String field = repfield.FIELDID;
        String name = "col_" + field;

        String checked = "";
        String disabled = "";
        // A value may end in ||| plus two digits: a first digit of 1 means checked, and a second
        // digit of 0 means disabled. For example, ABC|||10 gives the value ABC, checked and
        // disabled, while ABC|||01 gives an unchecked, enabled box.
        int splitCharIdx = vStr.indexOf( "|||" );
        //是二合一的数据格式，并且有二合一的“是否有效信息”
        String vStr2 = "";
        boolean isEnple = false;
        if( splitCharIdx > -1 )
        {
            String effStr = vStr.substring(
                    splitCharIdx + "|||"
                    .length() );
            // Anything other than exactly two characters after the marker, for example ABC|||1, is
            // rejected with error code 1.
            if( effStr.length() != 2 )
            {
                throw new CharismaException( 1,
                        repfield.SUBSYS + "."
                        + repfield.REPID + "."
                        + repfield.FIELDID
                        + "的checkbox值给定错误，应为:值+"
                        + "|||"
                        + "代表是否选中及有效的两位数字！" );
            }

            vStr = vStr.substring( 0, splitCharIdx );
            if( effStr.startsWith( "1" ) )
            {
                checked = " checked=\"checked\"";
                isEnple = true;
            }
            // Browsers do not submit disabled inputs, so a checked but disabled box gets a hidden
            // input carrying the col_ name and value, and the visible box is renamed with a cbx_
            // prefix.
            if( effStr.endsWith( "0" ) )
            {
                disabled = " disabled=\"disabled\"";

                if( effStr.startsWith( "1" ) )
                {
                    //是已选中且客户端不可用，用隐藏域提交该值
                    vStr2 = "<input type=\"hidden\" name=\"" + name
                            + "\" value=\"" + vStr + "\" />";
                    name = "cbx_" + name;
                }
            }
        }

        String dispVal = "";
        if( disDisp )
        {
            // The label is the evaluated DISPEXP when one is set, and the bare value otherwise.
            if( repfield.DISPEXP != null && repfield.DISPEXP.trim().length() > 0 )
            {
                dispVal = evalTagValue( repfield.DISPEXP );
            } else
            {
                dispVal = vStr;
            }
        }

        // The output runs in this order: the optional hidden substitute, the checkbox, the label,
        // then a hidden orig_ field that is 1 when the box starts checked and 0 otherwise.
        StringBuffer sb = new StringBuffer();
        sb.append( vStr2 ).append( "<input type=\"checkbox\" name=\"" ).append(
                name ).append(
                "\" value=\"" + vStr + "\"" + checked + disabled + " />" )
                .append( dispVal ).append(
                "<input type=\"hidden\" name=\"" ).append(
                "orig_" + field ).append(
                "\" value=\"" + ( isEnple ? "1" : "0" ) + "\" />" );

        return sb.toString();
    }

    /**
     * 设置列号
     * @param colIndex int
     */
    public void setColIndex( int colIndex )
    {
        // Changing the column changes which ST_REPFIELD and column format every render method
        // reads.
        this.colIndex = colIndex;
    }

    /**
     * 显示单选框的数据列
     * @throws CharismaException
     * @return String
     */
    private String renderRadio( Object value ) throws CharismaException
    {
        // As in renderCheckbox, a blank value renders only a space.
        if( value == null || value.toString().trim().length() == 0 )
        {
            return "&nbsp;";
        }

        ST_REPFIELD repfield = repInfo.getRepFieldArr()[ colIndex ];
        String vStr = formatValue( value );
        // Type 10 adds a label after the radio button; type 8 does not.
        boolean disDisp = repfield.DISPTYPE.intValue() == 10;
        String field = repfield.FIELDID;
        String name = "col_" + field;

        String disabled = "";
        // This uses the same ||| two-digit suffix as renderCheckbox: a first digit of 1 checks the
        // button, and a second digit of 0 disables it.
        int splitCharIdx = vStr.indexOf( "|||" );
        //是二合一的数据格式，并且有二合一的“是否有效信息”
        String vStr2 = "";
        boolean isEnple = false;
        if( splitCharIdx > -1 )
        {
            String effStr = vStr.substring( splitCharIdx
                    + "|||".length() );
            if( effStr.length() != 2 )
            {
                throw new CharismaException( 1,
                        repfield.SUBSYS + "."
                        + repfield.REPID + "."
                        + repfield.FIELDID
                        + "的radio值给定错误，应为:值+"
                        + "|||"
                        + "代表是否选中及有效的两位数字！" );
            }

            vStr = vStr.substring( 0, splitCharIdx );
            if( effStr.startsWith( "1" ) )
            {
                isEnple = true;
            }
            if( effStr.endsWith( "0" ) )
            {
                // A checked and disabled radio submits through a hidden col_ input, and the
                // visible button takes an rd_ prefix.
                disabled = " disabled";

                if( effStr.startsWith( "1" ) )
                {
                    //是已选中且客户端不可用，用隐藏域提交该值
                    vStr2 = "<input type=\"hidden\" name=\"" + name
                            + "\" value=\"" + vStr + "\" />";
                    name = "rd_" + name;
                }
            }
        }

        String dispVal = "";
        if( disDisp )
        {
            if( repfield.DISPEXP != null && repfield.DISPEXP.trim().length() > 0 )
            {
                dispVal = evalTagValue( repfield.DISPEXP );
            } else
            {
                dispVal = vStr;
            }
        }

        StringBuffer sb = new StringBuffer();
        sb.append( vStr2 ).append( "<input type=\"radio\" name=\"" ).append(
                name ).append(
                "\" value=\"" + vStr + "\"" + ( isEnple ? " checked=\"checked\"" : "" ) + disabled );

        // Only reports whose APPLYTYPE is 2 get the click handler; other reports render a plain
        // radio.
        if(repInfo.getReport().APPLYTYPE.intValue() == 2){
            sb.append( " onclick=\"javascript:Report.fireSetPopDic();\"");//点击时触发 Report.fireSetPopDic
        }
        sb.append(" />");

        // The label and the orig_ hidden field follow renderCheckbox, with orig_ set to 1 when the
        // radio starts checked.
        sb.append( dispVal ).append(
                "<input type=\"hidden\" name=\"" ).append(
                "orig_" + field ).append(
                "\" value=\"" + ( isEnple ? "1" : "0" ) + "\" />" );

        return sb.toString();
    }

    /**
     * 显示删行条的数据列
     * @throws CharismaException
     * @return String
     */
    private String renderDelRow( Object value ) throws CharismaException
    {
        // The value only decides whether the box appears; its text is never shown.
        String valueStr = formatValue( value );

        if( valueStr == null || valueStr.trim().equals( "" )
            || valueStr.equalsIgnoreCase( "&nbsp;" ) )
        {
            return "&nbsp;";
        } else
        {
            // The checkbox value is the 1-based row number, so row 0 posts 1, and every delete box
            // in the table shares the name col_delrow_no.
            return "<input type=\"checkbox\" name=\""
                    + "col_delrow_no" + "\"" + " value=\""
                    + String.valueOf( row + 1 ) + "\" />";
        }
    }

    /**
    * 显示超级链接类型的数据列
     * @param value Object
     * @throws CharismaException
     * @return String
    */
    private String renderLink( Object value ) throws CharismaException
    {
        if( value == null || value.toString().trim().length() == 0 )
        {
            return "&nbsp;";
        }

        ST_REPFIELD repfield = repInfo.getRepFieldArr()[ colIndex ];
        String vStr = formatValue( value );

        int fieldIndexs[] = null;
        // With no PARAMFIELDS the loop below does nothing, and any |*| markers stay in the URL.
        if( repfield.PARAMFIELDS == null
            || repfield.PARAMFIELDS.trim().equals( "" ) )
        {
            fieldIndexs = new int[]
                     {
            };
        }else
        {
        fieldIndexs = ReportUtil.getFieldIndexs( repfield.PARAMFIELDS, repInfo );
        }
        String linkURL = repfield.LINKURL;

        // Expressions in LINKURL are resolved and the URL is passed through JspUtil.handleURL
        // before the parameter markers are filled in.
        linkURL = RepExpEvaluator.replaceExps( request, result, linkURL,
                                             new RepExpParams( row ), session );
        linkURL = JspUtil.handleURL( linkURL );
        // Each |*| marker, left to right, is replaced by the raw query value of the next parameter
        // column at this row. For example, a.jsp?id=|*|&n=|*| with parameter values 5 and x
        // becomes a.jsp?id=5&n=x. The loop stops when either the columns or the markers run out.
        String param = "|*|";
        int paramLen = param.length();
        //依次以参数列的值替换链接中的参数标记
        for( int i = 0; i < fieldIndexs.length; i++ )
        {
            int idx = linkURL.indexOf( param );
            if( idx == -1 )
            {
                break;
            }

            linkURL = linkURL.substring( 0, idx ) +
                      ( result.getQueryResult() )[ fieldIndexs[ i ] ].get( row
                    ) +
                      linkURL.substring( idx + paramLen, linkURL.length() );
        }

        // A blank LINKTARGET falls back to _self, and the target is trimmed either way.
        String target = repfield.LINKTARGET;
        if( target == null || target.trim().length() == 0 )
        {
            target = "_self";
        }

        target = target.trim();

        //链接的提示信息
        String qInfo = repfield.QUERYINFO;
        // The QUERYINFO text is handed to JspUtil.getHandleLinkURL along with the target; null is
        // treated as empty.
        if( qInfo == null )
        {
            qInfo = "";
        }
        // Display type 5 with no QUERYINFO gets a default text asking whether to delete the
        // record.
        if( repfield.DISPTYPE.intValue() == 5
                && qInfo.trim().length() == 0 )
        {
            qInfo = "您真的要删除该记录吗？";
        }
        // Non-empty text gets an edition suffix when SysAppUtil.getVerType returns '3' or '4';
        // empty text stays empty.
        if( qInfo.length() > 0 )
        {
            char versionType = SysAppUtil.getVerType();
            //开发版
            if( versionType == '3' )
            {
                qInfo = qInfo + "－开发版";
            } else if( versionType == '4' )
            {
                qInfo = qInfo + "－试用版";
            }
        }

        //生成该链接
        StringBuffer sb = new StringBuffer();
        // The handled link is passed through htmlFilter, with false as the second argument, before
        // it is placed inside the href attribute.
        String href = JspUtil.getHandleLinkURL( linkURL, target, qInfo,
                "Report.handleLink" );
        href = JspUtil.htmlFilter( href, false );

        // COLNAME values that are the quoted literals 'edit', 'del' and 'insert' render a 16x16
        // icon link; any other column links the formatted value text.
        String field = repfield.COLNAME;
        String a = null;
        if( field.equals( "'edit'" ) )
        {
            StringBuffer sb2 = new StringBuffer();

            // The img string ends with the closing quote of src plus border, hspace and alt
            // attributes, so the width and height appended below become further attributes of the
            // same tag.
            String img = JspUtil.getContextRoot()
                         + JspUtil.getMainWebPath();
            img +=
"/images/public/iEdit.gif\" border=\"0\" hspace=\"5\" alt=\"修改\"";
            sb2.append( "<a href=\"" ).append( href ).append( "\"" );
            sb2.append(
                    " onmouseover=\"javascript:window.status='修改';return true;\">" );
            sb2.append( "<img src=\"" + img + " width=\"16\" height=\"16\"></a>" );
            a = sb2.toString();
        } else if( field.equals( "'del'" ) )
        {
            StringBuffer sb2 = new StringBuffer();
            String img = JspUtil.getContextRoot()
                         + JspUtil.getMainWebPath();
            img +=
"/images/public/iDelete.gif\" border=\"0\" hspace=\"5\" alt=\"删除\"";
            sb2.append( "<a href=\"" ).append( href ).append( "\"" );
            sb2.append(
                    " onmouseover=\"javascript:window.status='删除';return true;\">" );
            sb2.append( "<img src=\"" + img + " width=\"16\" height=\"16\"></a>" );
            a = sb2.toString();
        } else if( field.equals( "'insert'" ) )
        {
            StringBuffer sb2 = new StringBuffer();
            String img = JspUtil.getContextRoot()
                         + JspUtil.getMainWebPath();
            img +=
"/images/public/iNew.gif\" border=\"0\" hspace=\"5\" alt=\"插入\"";
            sb2.append( "<a href=\"" ).append( href ).append( "\"" );
            sb2.append(
                    " onmouseover=\"javascript:window.status='插入';return true;\">" );
            sb2.append( "<img src=\"" + img + " width=\"16\" height=\"16\"></a>" );
            a = sb2.toString();
        } else
        {
            // A plain text link shows the formatted value both as the link text and in the status
            // bar on mouseover.
            StringBuffer sb2 = new StringBuffer();
            sb2.append( "<a href=\"" ).append( href ).append( "\"" );
            sb2.append( " onmouseover=\"javascript:window.status='" ).append(
                    vStr ).append( "';return true;\">" );
            sb2.append( vStr ).append( "</a>" );
            a = sb2.toString();
        }
        if( a == null )
        {
            return JspUtil.htmlFilter( vStr );
        }

        return a;
    }

    /**
     * 格式化数据列的显示值
     * @throws CharismaException
     * @return String
     */
    private String formatValue( Object value ) throws CharismaException
    {
        // Always returns a String, which is empty for null or empty input. Dates use the column's
        // SimpleDateFormat or FormatHelper's default, non-dictionary columns become escaped text
        // or formatted numbers, and dictionary columns show their looked-up description.
        ST_REPFIELD repfield = repInfo.getRepFieldArr()[ colIndex ];
        List[] cols = result.getQueryResult();
        int dicKind = repfield.DICKIND;
        // The column format array is indexed like the field array, and a null entry means default
        // formatting.
        Format fmt = repInfo.getColFormatArr()[ colIndex ];

        String strDes = "";
        String dicDesc = "";
        if( value == null || String.valueOf( value ).equals( "" ) )
        {
            strDes = "";
        } else if( value instanceof Date )
        {
            if( fmt != null )
            {
                strDes = ( ( SimpleDateFormat )fmt ).format( ( Date )value );
            } else
            {
                //按缺省格式格式化日期
                strDes = FormatHelper.formatDate( ( Date )value );
            }
        } else
        {
            switch( dicKind )
            {
            //不是字典对照类型
            case 0:
            {
                // JTYPE 1, 2 and 5 are formatted as numbers: 1 and 2 with the integer format, and
                // 5 with the decimal format when the column has no format of its own.
                int jType = repfield.JTYPE;
                if( jType != 1
                        && jType != 2
                        && jType != 5 )
                {
                    //非数字类型，转义后直接显示
                    strDes = JspUtil.htmlFilter( String.valueOf( value ) );
                } else
                {
                    //未指定格式时按缺省数字格式显示数据
                    try
                    {
                        // A column format that is not a NumberFormat, or a value that NumberFormat
                        // cannot format, throws here and drops to the catch, which shows
                        // String.valueOf(value).
                        NumberFormat nf = ( NumberFormat )fmt;
                        if( nf == null )
                        {
                            if( jType != 1
                                    && jType != 2 )
                            {
                                nf = FormatHelper.getDecimalInstance();
                            } else
                            {
                                nf = FormatHelper.getIntInstance();
                            }
                        }

                        // For integer types a BigDecimal is truncated by longValue before
                        // formatting, so 12.7 formats as 12; other values are formatted as they
                        // are.
                        if( jType != 1
                                && jType != 2 )
                        {
                            strDes = nf.format( value );
                        } else if( value instanceof BigDecimal )
                        {
                            //整数类型时只格式化 BigDecimal 的整数部分
                            strDes = nf.format( ( ( BigDecimal )value ).
                                                longValue() );
                        } else
                        {
                            strDes = nf.format( value );
                        }
                    } catch( Exception e )
                    {
                        strDes = String.valueOf( value );
                    }
                }
                if( strDes.length() == 0 )
                {
                    strDes = "";
                }
                break;
            }
            default:
            {
                // Dictionary columns ignore the passed value, look up the description from the
                // query result at this row and column, and then escape it.
                dicDesc = ReportUtil.getFieldDicDesc( repInfo, cols, row,
                        colIndex, false, session );
                dicDesc = JspUtil.htmlFilter( dicDesc );
                strDes = dicDesc;
                break;
            }
            }
        }
        return strDes;
    }

    /*
     * (非 Javadoc)
     * @see charisma.web.webui.WebUI#output()
     */
    public String output() throws CharismaException
    {
        // This is the only public rendering entry point; set the row, column, span and output type
        // before calling it.
        return renderCell();
    }

    /**
     * 方便导出时根据输出类型决定如何输出
     * @param outputType int
     */
    public void setOutputType( int outputType )
    {
        // Forwarded only to ReportFieldUI, when an editable control is built.
        this.outputType = outputType;
    }
}
