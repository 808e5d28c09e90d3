/*
 * Builds the HTML for one form field from a bean of settings. Callers fill it through the
 * constructors and setters, then call output(), which first runs prepare() to check the settings,
 * cache escaped copies of the value and add the client check hook to the event text. output() then
 * picks one renderer from tagType, jType, popDicURL and dicKind: hidden input, display-only span,
 * link, date input with picker, pop-up field, one of three dictionary drop-downs, or a plain text
 * input or textarea. The renderers share the cached value strings, the attribute helpers and the
 * event body, and prepare(), popOnlyHtml and refDicHtml rewrite tagType, so a second output() call
 * can take a different path. toSelectTags() renders a drop-down from caller-supplied lists without
 * going through output().
 */
package charisma.web.webui.util;

import charisma.sys.bean.AppSession;
import charisma.sys.bean.DataBean;
import charisma.sys.common.ObjectHelper;
import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;
import charisma.sys.util.DicUtil;
import charisma.sysmng.dic.model.DicManager;
import charisma.sysmng.dic.tblbean.ST_DIC;
import charisma.sysmng.dic.tblbean.ST_DICGRP;
import charisma.sysmng.dic.tblbean.ST_REFDICRES;
import charisma.sysmng.dic.tblbean.ST_STRDIC;
import charisma.sysmng.dic.tblbean.ST_STRDICGRP;
import charisma.web.util.JspUtil;
import charisma.web.webui.WebUI;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p><strong>ElemTag</strong>につきましては、共通的なタグVOクラスである。
 * JSPページは<strong>ElemTag</strong>のインスタンスを作って、
 * <strong>ElemTag</strong>のインターフェース<strong>output()</strong>
 * で画面の表示できる。
 **/
public class ElemTag extends DataBean implements WebUI,Serializable
{
	/* private的なプロパティー */
	private int outputType = 1;
	/**
	 * Passed to DicUtil and DicManager for every dictionary lookup; only the constructors set it,
	 * so it stays null after the no-argument constructor.
	 */
	private AppSession	session = null;
	private	String		dispName						= null;				/**表示名前 **/
	private	String		tagName							= null;				/**タグName **/
	private	String		tagID							= null;
	/**
	 * Value type code; dataType() maps 1 and 2 to int, 4 to date, 5 to num, and anything else,
	 * including the default 3, to str.
	 */
	private	int			jType							= 3;				/**タグ値型　**/
	/**
	 * Picks the renderer in output(): 1 uses dicSelectHtml, 2 strDicSelectHtml, 3 popOnlyHtml, 4
	 * refDicHtml, and any other value plainHtml; kinds 1 and 2 also trigger the dictionary checks
	 * in prepare().
	 */
	private	int			dicKind							= 0;				/**辞書種別　**/
	private	String		subSys							= null;				/**サブシステム・識別子 **/
	/**
	 * Stays -1 until set; paired with subSys to find the reference dictionary when dicKind is 4.
	 */
	private	int			dicSubKind						= -1;				/**辞書・サブ種別　**/
	private	String		dicGrpID						= null;				/**辞書グループID　**/
	/**
	 * When non-blank, prepare() turns tagType 1 or 7 into 11 and 8 into 13, and output() renders a
	 * pop-up field whose button calls popDicJSFuncName with this URL.
	 */
	private	String		popDicURL						= null;
	private	String		popDicJSFuncName				= "AppUtil.popSetDic2";	/* popDicURLと連携して使用する属性値*/
	/**
	 * With 1, option values and the looked-up key are the dictionary ID; any other value uses the
	 * description. getDispValue looks up a description only when this is 1.
	 */
	private	int			valDicCol						= 1;				/**値格納コラム種別　**/

	private	String		dispFormat						= null;				/**表示形式 **/
	/**
	 * 0 or less writes no maxlength attribute; plainHtml also treats 0, or anything above 100, as
	 * a reason to use a textarea for tagType 1.
	 */
	private	int			maxLen							= 100;				/**タグ値最大長 **/
	private	int			minLen							= 0;				/**タグ値最小長 **/
	/**
	 * Becomes the input size and the textarea cols, and is the divisor for the textarea row count,
	 * so it must not be 0 when a textarea is drawn with rowSize 0.
	 */
	private	int			dispLen							= 20;				/**表示長 **/
	private	int			rowSize							= 0;				/**行数 **/
	private	String		title							= null;

	/**
	 * Only matters when nullEnable is false; then output() appends the required-field asterisk.
	 */
	private	boolean		showDispInfo					= true;				/*表示用のマークを表示するかどうか項目　*/
	private	BigDecimal	minValue						= null;				/**最小値 **/
	private	BigDecimal	maxValue						= null;				/**最大値 **/
	/**
	 * -1 means unset; precision is written when 0 or more for jType 1, 2 and 5, and digits only
	 * when above 0 for jType 5.
	 */
	private	int			precision						= -1;				/**小数点以下精度 **/
	private	int			digits							= -1;				/**有効桁数 **/
	/**
	 * Raw value; prepare() derives valueStr, valueHtml and valueEscaped from it, and the date and
	 * display code also read it directly.
	 */
	private	Object		initValue						= null;				/**値 **/
	private	boolean		dispOnly						= false;			/**表示のみ項目 **/
	/**
	 * For dicKind 1 and 2 a List of ST_DIC or ST_STRDIC rows, for dicKind 4 a List[] of two
	 * parallel lists; when null the renderer queries and stores the result here, so later output()
	 * calls reuse it.
	 */
	private	Object		dicObj							= null;				/**辞書ユーティリティにて予め取得した一覧辞書内容　**/
	private	boolean		nullEnable						= true;				/**空値許可 **/
	private boolean		checkModified					= false;
	private	boolean		modified						= false;
	private	String		checkFunc						= null;
	/**
	 * Widget code read and rewritten during rendering; for example 4 gives a hidden input, 5 a
	 * password input, 6 a file input, 8 a textarea, 9 a date field and 15 a link.
	 */
	private	int			tagType							= 1;
	private boolean		showNotify						= true;
	/**
	 * Raw attribute text placed inside the tag, such as onblur="..."; fixEventBody makes it
	 * non-null and inserts the Validate.fireCheckValue call.
	 */
	private String		eventBody						= null;
	private String		linkHref						= null;
	private	String		tagStyle						= null;
	private	String		cssClass						= null;
	private	int			appendCssWidth					= 0;
	/**
	 * When above 0, output() sends it in a hidden mg_ input; otherwise a non-empty mergedPositions
	 * goes out as a hidden mgpos_ input.
	 */
	private	int			mergedNum						= 0;
	private	String		mergedPositions					= null;
	/**
	 * Extra name/value pairs from appendAttribute, written verbatim by extraAttrs in HashMap
	 * iteration order.
	 */
	private	Map			attributes						= null;
	/**
	 * Filled by prepare() only for dicKind 1 and 2 with a dicGrpID set; otherwise it stays 0 and
	 * that 0 is what the dictionary queries receive.
	 */
	private	int			dicGrpIDInt						= 0;				/**辞書グループID(Int型) **/
	/**
	 * Rebuilt by every prepare(); valueHtml and valueEscaped differ only in the flag passed to
	 * JspUtil.htmlFilter.
	 */
	private String		valueStr						= "";
	private String		valueEscaped					= "";
	private String		valueHtml						= "";

	/**
	 * Levels returned by getDispLenLevel.
	 */
	public static final int DISPLEN_LEVEL_SHORT = 0;
	public static final int DISPLEN_LEVEL_MIDDLE = 1;
	public static final int DISPLEN_LEVEL_LONG = 2;

	public ElemTag()
	{
	}

	public ElemTag(AppSession session)
	{
		this.session = session;
	}

	/**
	 * Fields not passed here keep their declared defaults, e.g. tagType 1, dispLen 20 and maxLen
	 * 100.
	 */
	public ElemTag(String dispName,String tagName,Object initValue,int jType,boolean nullEnable,AppSession session)
	{
		this.dispName = dispName;
		this.tagName = tagName;
		this.initValue = initValue;
		this.jType = jType;
		this.nullEnable = nullEnable;
		this.session = session;
	}

	public ElemTag(String dispName,String tagName,Object initValue,int jType,boolean nullEnable,boolean dispOnly,AppSession session)
	{
		this.dispName = dispName;
		this.tagName = tagName;
		this.initValue = initValue;
		this.jType = jType;
		this.nullEnable = nullEnable;
		this.dispOnly = dispOnly;
		this.session = session;
	}

	public ElemTag(String dispName,String tagName,Object initValue,AppSession session)
	{
		this.dispName = dispName;
		this.tagName = tagName;
		this.initValue = initValue;
		this.session = session;
	}

	public ElemTag(String dispName,String tagName,Object initValue,boolean nullEnable,AppSession session)
	{
		this.dispName = dispName;
		this.tagName = tagName;
		this.initValue = initValue;
		this.nullEnable = nullEnable;
		this.session = session;
	}

	/**
	 * Runs at the start of output() and, unless skipped, of selectHtml; it must come before any
	 * renderer because they read the cached value strings, the defaulted title and format, and
	 * dicGrpIDInt. It also rewrites tagType and eventBody, and the marker test in fixEventBody
	 * keeps a second run from adding the hook twice.
	 */
	private void prepare() throws CharismaException
	{
		if ( tagName == null)
		{
			throw new CharismaException(1,"必须给定HTML元素的名称,tagName!");
		}

		if (dispName == null)
		{
			dispName = tagName;
		}

		if (dispFormat == null)
		{
			dispFormat = "";
		}

		switch(dicKind)
		{
			case 1:
			case 2:
			{
				// A preloaded dicObj is enough by itself; only without one are subSys and dicGrpID
				// required.
				if (subSys == null && dicObj == null)
				{
					throw new CharismaException(1,"对于系统标准字典，必须给定子系统标识-subSys！");
				}

				if (dicGrpID == null && dicObj == null)
				{
					throw new CharismaException(1,"对于系统标准字典，必须给定字典组标识-dicGrpID！");
				}

				// dicGrpID must parse as an integer, e.g. "12" gives 12 while "A1" throws; the int
				// form is what the dictionary queries use.
				if (dicGrpID != null)
				{
					try
					{
						dicGrpIDInt = Integer.valueOf(dicGrpID).intValue();
					}
					catch(Exception e)
					{
						throw new CharismaException(1,"对于系统标准字典，字典组标识必须能转变成数字！");
					}
				}

				break;
			}
		}

		// Both limits must be positive for the check to apply, so 0 on either side disables it;
		// maxLen 5 with minLen 10 throws.
		if ((maxLen > 0) && (minLen > 0) && (maxLen < minLen))
		{
			throw new CharismaException(1,"tagName="+tagName+"的标签最大长度不能小于最小长度!");
		}

		if (title == null)
		{
			title = "";
		}

		// A null value empties all three caches, which renders an empty value attribute and makes
		// getDispValue return its blank result.
		if (initValue != null)
		{
			valueStr = ObjectHelper.obj2String(initValue);
			valueHtml = JspUtil.htmlFilter(valueStr,true);
			valueEscaped = JspUtil.htmlFilter(valueStr,false);
		}
		else
		{
			valueStr = "";
			valueHtml = "";
			valueEscaped = "";
		}

		// Moves the plain single-line and textarea codes to their pop-up codes; any other tagType
		// is kept as set.
		if (popDicURL != null && popDicURL.trim().length() > 0)
		{
			if (tagType == 1 || tagType == 7)
			{
				tagType = 11;
			}
			else if (tagType == 8)
			{
				tagType = 13;
			}
		}

		fixEventBody();
	}

	/**
	 * Converts a SimpleDateFormat-style pattern into the %-token pattern passed to
	 * AppUtil.datePicker; e.g. "yyyy-MM-dd" becomes "%Y-%m-%d", and a null or empty pattern gives
	 * that same result. yyyy is replaced before yy so a four-letter year becomes one %Y token.
	 */
	private String toDateFormat(String dateFormat)
	{
		if (dateFormat==null || dateFormat.length() == 0)
		{
			return("%Y-%m-%d");
		}

		dateFormat = dateFormat.trim();
		dateFormat = StringHelper.replace(dateFormat,"yyyy","%Y");
		dateFormat = StringHelper.replace(dateFormat,"yy","%y");
		dateFormat = StringHelper.replace(dateFormat,"MM","%m");
		dateFormat = StringHelper.replace(dateFormat,"dd","%d");
		dateFormat = StringHelper.replace(dateFormat,"HH","%H");
		dateFormat = StringHelper.replace(dateFormat,"hh","%h");
		dateFormat = StringHelper.replace(dateFormat,"mm","%M");
		dateFormat = StringHelper.replace(dateFormat,"ss","%S");
		return(dateFormat);
	}

	/**
	 * Returns an empty string for a null or empty value, so optional attributes such as id simply
	 * drop out; otherwise a pair with a leading space.
	 */
	private String attr(String name,String value)
	{
		return(attr(name,value,false,false));
	}

	/**
	 * With escape true the value first goes through JspUtil.htmlFilter, passing escapeQuote as its
	 * flag.
	 */
	private String attr(String name,String value,boolean escape,boolean escapeQuote)
	{
		if (value==null || value.length() <= 0)
		{
			return("");
		}

		if (escape)
		{
			value = JspUtil.htmlFilter(value,escapeQuote);
		}

		return(" " + name + "=\"" + value + "\"");
	}

	/**
	 * Builds a textarea with the client validation attributes. With disp true, which tagType 14
	 * forces, the value and those attributes and events go on a text input named tagName that is
	 * hidden by style, and the textarea becomes a read-only, nameless view with id tagName_Disp
	 * showing getDispValue(true).
	 */
	private String textAreaHtml(boolean disp) throws CharismaException
	{
		StringBuffer attrs = new StringBuffer();
		attrs.append(nullEnable ? "" : " nullable=\"0\"");
		attrs.append(" datatype=\""+dataType()+"\"");
		attrs.append(" itemdesc=\""+JspUtil.htmlFilter(dispName)+"\"");

		if (checkFunc != null && checkFunc.trim().length() > 0)
		{
			attrs.append(" checkfunc=\""+checkFunc+"\"");
		}

		if (checkModified)
		{
			attrs.append(" chkmodified=\"1\"");
		}

		if (modified)
		{
			attrs.append(" modified=\"1\"");
		}

		if (maxLen > 0)
		{
			attrs.append(" maxlen=\""+maxLen+"\"");
		}

		if (minLen > 0)
		{
			attrs.append(" minlen=\""+minLen+"\"");
		}

		if (tagType == 14)
		{
			disp = true;
		}

		StringBuffer html = new StringBuffer();

		if (disp)
		{
			html.append("<input type=\"text\" name=\""+tagName+"\" style=\"display:none\""+attr("id",tagID)+" value=\""+valueEscaped+"\""+attrs.toString()+(eventBody != null ? " "+eventBody : "")+" />");
		}

		Object unusedObj = null;
		String cols = " cols=\""+String.valueOf(dispLen)+"\"";
		int rows0 = 0;
		int rows = 0;

		if (rowSize > 0)
		{
			rows = rowSize;
		}
		else
		{
			// Rows default to the number of dispLen-wide lines maxLen needs, capped at 3: maxLen
			// 100 and dispLen 30 give 3 plus 1 for the remainder, so 4, capped to 3; maxLen 40 and
			// dispLen 20 give 2.
			rows = maxLen/dispLen + (maxLen % dispLen == 0 ? 0 : 1);

			if (rows > 3)
			{
				rows = 3;
			}
		}

		String rows2 = " rows=\""+String.valueOf(rows)+"\"";
		String idVal = disp ? tagName+"_Disp" : tagID;
		String id = attr("id",idVal);
		String readonly = "";
		String tmpTagNameStr = null;
		String tmpValueEscaped = null;

		if (disp)
		{
			readonly = " readonly=\"readonly\"";
			tmpTagNameStr = "";
			tmpValueEscaped = getDispValue(true);
		}
		else
		{
			tmpTagNameStr = " name=\""+tagName+"\"";
			tmpValueEscaped = valueEscaped;
		}

		html.append("<textarea"+tmpTagNameStr+id+cssClassAttr(true)+styleAttr(true)+cols+rows2+readonly);

		// Validation attributes and events go only on the editable textarea; in display mode they
		// already sit on the hidden input.
		if (!disp)
		{
			html.append(attrs.toString());
			html.append( (eventBody != null ? " "+eventBody : "") );
		}

		html.append(attr("title",title,true,true)+extraAttrs()+">"+tmpValueEscaped+"</textarea>");
		return(html.toString());
	}

	/**
	 * Renders a select from two parallel lists read by the same index, so lists[1] must be at
	 * least as long as lists[0]. valDicCol 1 takes option values from lists[0], otherwise from
	 * lists[1]; descType 1 shows "first:second", 3 shows the second column, and any other value
	 * the first.
	 */
	private String selectHtml(List[] lists,boolean skipPrepare,int descType) throws CharismaException
	{
		if(!skipPrepare)
		{
			prepare();
		}

		StringBuffer buffer = new StringBuffer();
		buffer.append("<select name=\""+tagName+"\"" + attr("id",tagID));
		buffer.append(cssClassAttr(true)+styleAttr(false));
		buffer.append(" value=\""+valueEscaped+"\"" + (nullEnable ? "" : " nullable=\"0\"") + " datatype=\""+dataType()+"\"" + " itemdesc=\""+JspUtil.htmlFilter(dispName)+"\"");

		if (checkFunc != null && checkFunc.trim().length() > 0)
		{
			buffer.append(" checkfunc=\""+checkFunc+"\"");
		}

		buffer.append(checkModified ? " chkmodified=\"1\"" : "");
		buffer.append(modified ? " modified=\"1\"" : "");
		buffer.append(attr("title",title,true,true)+(eventBody != null ? " "+eventBody : "") + extraAttrs() + ">");

		// The leading empty option lets the form submit no choice; showNotify turns it off.
		if (showNotify)
		{
			String tmpNotify = "--请选择--";
			buffer.append("\n<option value=\"\">" + tmpNotify + "</option>");
		}

		int size = lists[0].size();

		for(int i=0;i<size;i++)
		{
			Object tmp = lists[0].get(i);
			Object tmp2 = lists[1].get(i);
			tmp = tmp != null ? String.valueOf(tmp) : "";
			tmp2 = tmp2 != null ? String.valueOf(tmp2) : "";
			String valuejs = JspUtil.htmlFilter( (valDicCol == 1 ? (String)tmp : (String)tmp2),false);
			// Selection needs a non-blank escaped value equal to valueEscaped, so an empty stored
			// value never preselects an option.
			boolean selected = (valuejs != null && valuejs.trim().length() > 0 && valuejs.equals(valueEscaped));
			String selectedStr = selected ? " selected" : "";
			String desc = (String)tmp;

			if (descType == 1)
			{
				desc = (String)tmp+":"+(String)tmp2;
			}
			else if (descType == 3)
			{
				desc = (String)tmp2;
			}

			buffer.append("\n<option value=\""+valuejs+"\"");
			buffer.append(selected ? " selected" : "");
			buffer.append(">");
			buffer.append(JspUtil.htmlFilter(desc)+"</option>");
		}

		//select選択用option終了
		buffer.append("\n</select>");
		return(buffer.toString());
	}

	/**
	 * Supplies the datatype attribute that every validating renderer writes.
	 */
	private String dataType()
	{
		String type = null;

		switch(jType)
		{
			case 1:
			case 2:
			{
				type = "int";
				break;
			}

			case 4:
			{
				type = "date";
				break;
			}

			case 5:
			{
				type = "num";
				break;
			}

			default:
			{
                type = "str";
                break;
			}
		}
		return(type);
	}

	/**
	 * Makes the event text call Validate.fireCheckValue(event) on blur. If the call is already
	 * there nothing changes; with no onblur a new onblur attribute is put in front; otherwise the
	 * call goes right after the first javascript: following onblur, or else after the first double
	 * or single quote after it.
	 */
	private void fixEventBody()
	{
		if (eventBody == null)
		{
			eventBody = "";
		}

		// The inserted text doubles as the already-done marker, so repeated prepare() calls leave
		// one copy.
		String uniqueStr = "Validate.fireCheckValue(event);";
		int pos1 = eventBody.indexOf(uniqueStr);
		if (pos1 != -1)
		{
			//フラグが付いた、処理不要
			return;
		}

		String eventBodyLC = eventBody.toLowerCase();
		pos1 = eventBodyLC.indexOf("onblur");
		if (pos1 == -1)
		{
			//onblurを見つからない、自動に付与する
			eventBody = " onblur=\"javascript:"+uniqueStr+"\" " + eventBody;
		}
		else
		{
			//javascript:の直後、または引用符の直後に挿入する
			int offset = 1;
			int pos2 = eventBodyLC.indexOf("javascript:",pos1);
			if (pos2 != -1)
			{
				offset = "javascript:".length();
			}
			else
			{
				pos2 = eventBodyLC.indexOf("\"",pos1);
			}

			if (pos2 == -1)
			{
				pos2 = eventBodyLC.indexOf("'",pos1);
			}

			if (pos2 == -1)
			{
				pos2 = eventBodyLC.indexOf("=");
			}

			// Worked case: onblur="doIt()" has no javascript:, so pos2 is the quote and offset 1,
			// giving onblur="Validate.fireCheckValue(event);doIt()".
			eventBody = eventBody.substring(0,pos2+offset) + uniqueStr + eventBody.substring(pos2+offset);
		}
	}

	/**
	 * Shows the formatted display value in a span with id and name tagName_Desc and posts the
	 * stored value through a hidden input named tagName, so the form submits the key rather than
	 * its description.
	 */
	private String dispOnlyHtml() throws CharismaException
	{
		String tmpValOut = getDispValue(true);
		StringBuffer buffer = new StringBuffer();
		String nameIdDisp = tagName+"_Desc";
		buffer.append("<span"+" id=\""+nameIdDisp+"\" name=\""+nameIdDisp+"\">"+tmpValOut+"</span>");
		buffer.append("<input type=\"hidden\" name=\""+tagName+"\""+attr("id",tagID));
		buffer.append(" value=\""+valueEscaped+"\"");
		buffer.append(extraAttrs());
		buffer.append(" />");
		return(buffer.toString());
	}

	/**
	 * Same two-element layout as textAreaHtml when disp is true, which tagType 12 forces: a
	 * style-hidden input named tagName carries the value, validation attributes and events, and a
	 * read-only input with id tagName_Disp shows the display value.
	 */
	private String inputHtml(boolean disp) throws CharismaException
	{
		StringBuffer attrs = new StringBuffer();
		attrs.append(nullEnable ? "" : " nullable=\"0\"");
		attrs.append(" datatype=\""+dataType()+"\"");
		attrs.append(" itemdesc=\""+JspUtil.htmlFilter(dispName)+"\"");

		if (checkFunc != null && checkFunc.trim().length() > 0)
		{
			attrs.append(" checkfunc=\""+checkFunc+"\"");
		}

		if (jType == 5 || jType == 1 || jType == 2)
		{
			if (minValue != null)
			{
				attrs.append(" minvalue=\""+minValue+"\"");
			}
			if (maxValue != null)
			{
				attrs.append(" maxvalue=\""+maxValue+"\"");
			}
			if (precision >= 0)
			{
				attrs.append(" precision=\""+precision+"\"");
			}
		}

		if (jType == 5 && digits > 0)
		{
			attrs.append(" digits=\""+digits+"\"");
		}

		if (checkModified)
		{
			attrs.append(" chkmodified=\"1\"");
		}

		if (modified)
		{
			attrs.append(" modified=\"1\"");
		}

		if (tagType == 12)
		{
			disp = true;
		}

		StringBuffer html = new StringBuffer();

		if (disp)
		{
			html.append(
				"<input type=\"text\" name=\""+tagName+"\" style=\"display:none\""+attr("id",tagID)+" value=\""+valueEscaped+"\""+attrs.toString()+(eventBody != null ? " " + eventBody : "")+" />"
			);
		}

		Object unusedObj = null;
		String sizeVar = " size=\""+String.valueOf(dispLen)+"\"";
		String maxlengthVar = "";

		if (maxLen > 0)
		{
			maxlengthVar = " maxlength=\""+String.valueOf(maxLen)+"\"";
		}

		String minlengthVar = "";

		if (minLen > 0)
		{
			minlengthVar = " minLen=\""+String.valueOf(minLen)+"\"";
		}

		String type = null;
		unusedObj = null;

		if (tagType == 5)
		{
			type = "password";
		}
		else if (tagType == 6)
		{
			type = "file";
		}
		else
		{
			type = "text";
		}

		String readonly = "";
		String tmpTagName = null;
		String tmpValueEscaped = null;
		String idVal = (disp ? tagName+"_Disp" : tagID);
		String id = attr("id",idVal);

		if (disp)
		{
			readonly = " readonly=\"readonly\"";
			tmpTagName = "";
			tmpValueEscaped = getDispValue(true);
		}
		else
		{
			tmpTagName = " name=\""+tagName+"\"";
			tmpValueEscaped = valueEscaped;
		}

		if (!disp && tagID != null && tagID.trim().length() > 0)
		{
			id = " id=\"" + tagID + "\"";
		}

		html.append("<input type=\""+type+"\""+tmpTagName+id+cssClassAttr(true)+styleAttr(true)+sizeVar);

		// Length limits go only on the editable input; the read-only display copy has none.
		if (!disp)
		{
			html.append(maxlengthVar+minlengthVar);
		}

		html.append(" value=\""+tmpValueEscaped+"\"");
		html.append(readonly);

		if (!disp)
		{
			html.append(attrs.toString());
			html.append( (eventBody != null ? " "+eventBody : "") );
		}

		html.append(attr("title",title,true,true)+extraAttrs()+" />");
		return(html.toString());
	}

	/**
	 * Renders a text input for the date plus an image whose onload calls AppUtil.datePicker with
	 * the converted pattern and a time flag that is true when the pattern contains H or h in
	 * either case, e.g. "yyyy-MM-dd HH:mm" gives true.
	 */
	private String dateHtml() throws CharismaException
	{
		String format = dispFormat;

		if (format == null || format.trim().length() == 0)
		{
			format = "yyyy-MM-dd";
		}

		String date = "";

		if (initValue != null)
		{
			// A Date is formatted with dispFormat, or yyyy-MM-dd when that is blank; any other
			// value is shown as its escaped string without reformatting.
			if (initValue instanceof Date)
			{
				SimpleDateFormat s = new SimpleDateFormat(format);
				date = s.format( (Date)initValue);
			}
			else
			{
				date = valueEscaped;
			}
		}

		StringBuffer buffer = new StringBuffer("<input type=\"text\" name=\""+tagName+"\"");
		buffer.append(attr("id",tagID)+cssClassAttr(true)+styleAttr(true));
		buffer.append(" value=\""+date+"\"");
		buffer.append(" size=\""+dispLen+"\"");

		if (maxLen > 0)
		{
			buffer.append(" maxlength=\""+maxLen+"\"");
		}

		if (minLen > 0)
		{
			buffer.append(" minLen=\""+minLen+"\"");
		}

		if (!nullEnable)
		{
			buffer.append(" nullable=\"0\"");
		}

		buffer.append(" datatype=\""+dataType()+"\"" + " itemdesc=\""+JspUtil.htmlFilter(dispName)+"\"");

		if (checkFunc != null && checkFunc.trim().length() > 0)
		{
			buffer.append(" checkfunc=\""+checkFunc+"\"");
		}

		if (checkModified)
		{
			buffer.append(" chkmodified=\"1\"");
		}

		if (modified)
		{
			buffer.append(" modified=\"1\"");
		}

		buffer.append(attr("title",title) + (eventBody != null ? " "+eventBody : ""));
		buffer.append(extraAttrs()+" />");
		String format2 = toDateFormat(format);
		boolean showTime = (StringHelper.indexOfIgnoreCase(format,"H") != -1);
		StringBuffer sb = new StringBuffer();
		sb.append("AppUtil.datePicker(this,'"+format2+"',"+showTime+")");
		String contextPath = JspUtil.getContextRoot();
		buffer.append("<img class=\"datePicker\" src=\""+contextPath+"/charisma/images/public/iCalendar.gif\" title=\"选择日期\"");
		buffer.append(" onload=\"javascript:"+JspUtil.htmlFilter(sb.toString(), false)+"\" />");
		return(buffer.toString());
	}

	/**
	 * Draws the field and then an image whose onclick opens the chooser: with dicMode true it
	 * passes subSys, dicKind, dicSubKind, dicGrpID and valDicCol to AppUtil.popSetDic, otherwise
	 * it calls popDicJSFuncName with popDicURL. tagType 11 and 12 use a single-line input and
	 * other codes a textarea; 12 and 14 switch to the hidden-value plus display layout.
	 */
	private String popHtml(boolean dicMode) throws CharismaException
	{
		StringBuffer buffer = new StringBuffer();
		boolean showOneCol = false;

		if (tagType == 12 || tagType == 14)
		{
			showOneCol = true;
		}

		// A blank name gets a random one from the digits of Math.random(), e.g. 0.123 gives
		// pop_123, so the image's elemname still points at a field.
		if (tagName == null || tagName.trim().equals(""))
		{
			String str = String.valueOf(Math.random());
			tagName = "pop_" + str.substring(2);
		}

		if (tagType == 12 || tagType == 11)
		{
			buffer.append(inputHtml(showOneCol));
		}
		else
		{
			buffer.append(textAreaHtml(showOneCol));
		}

		String contextPath = JspUtil.getContextRoot();
		buffer.append("<img class=\"popUp\" elemname=\""+tagName+"\"");
		StringBuffer sb = new StringBuffer();

		if (dicMode)
		{
			sb.append("AppUtil.popSetDic('"+subSys+"',"+dicKind+","+dicSubKind+",'"+dicGrpID+"',"+valDicCol+",this);");
		}
		else
		{
			sb.append(popDicJSFuncName+"('");
			sb.append(popDicURL);
			sb.append("',this);");
		}

		buffer.append(" onclick=\"javascript:"+JspUtil.htmlFilter(sb.toString(),false)+"\""+" src=\""+contextPath+JspUtil.getMainWebPath()+"/images/public/iPop.gif\" border=\"0\" title=\"设置字典\" />");
		return(buffer.toString());
	}

	/**
	 * tagType 8, or tagType 1 with maxLen 0 or above 100, becomes a textarea; e.g. tagType 1 with
	 * maxLen 200 gives a textarea and with maxLen 50 a text input.
	 */
	private String plainHtml() throws CharismaException
	{
		StringBuffer buffer = new StringBuffer();

		if (tagType == 4)
		{
			buffer.append("<input type=\"hidden\" name=\""+tagName+"\"");
			buffer.append(attr("id",tagID));
			buffer.append(" value=\""+valueEscaped+"\"");
			buffer.append( (eventBody != null ? eventBody : "") );
			buffer.append( extraAttrs() );
			buffer.append(" />");
		}
		else
		{
			if (tagType == 8 || (tagType == 1 && (maxLen > 100 || maxLen == 0)))
			{
				buffer.append(textAreaHtml(false));
			}
			else
			{
				buffer.append(inputHtml(false));
			}
		}

		if (buffer.length() == 0)
		{
			buffer.append("&nbsp;");
		}

		return(buffer.toString());
	}

	/**
	 * An explicit cssClass wins; otherwise a tagStyle that starts with class supplies the name
	 * after the keyword, an equals sign and one pair of quotes are stripped. With border true the
	 * border class is added, so tagStyle class='wide' gives class="wide border".
	 */
	private String cssClassAttr(boolean border) throws CharismaException
	{
		String cssClassTmp = "";

		if (cssClass != null && cssClass.trim().length() > 0)
		{
			cssClassTmp = cssClass;
		}
		else
		{
			if (StringHelper.startsWithIgnoreCase(tagStyle,"class"))
			{
				cssClassTmp = tagStyle.substring("class".length()).trim();
				if (cssClassTmp.startsWith("="))
				{
					cssClassTmp = cssClassTmp.substring(1).trim();
				}

				if (cssClassTmp.startsWith("\"") || cssClassTmp.startsWith("'"))
				{
					cssClassTmp = cssClassTmp.substring(1);
				}

				if (cssClassTmp.endsWith("\"") || cssClassTmp.endsWith("'"))
				{
					cssClassTmp = cssClassTmp.substring(0,cssClassTmp.length()-1);
				}
			}
		}

		if (border)
		{
			cssClassTmp += " border";
		}

		cssClassTmp = cssClassTmp.trim();
		if (cssClassTmp.length() > 0)
		{
			cssClassTmp = " class=\""+cssClassTmp+"\"";
		}
		else
		{
			cssClassTmp = "";
		}

		return(cssClassTmp);
	}

	/**
	 * tagType 11 and 12 divert to the dictionary pop-up. Otherwise rows come from dicObj or from
	 * DicUtil.getDicList, which is then kept in dicObj, and the group's DDDESCTYPE chooses the
	 * option text (1 id:desc, 3 desc, anything else id), falling back to 1 when no group is found.
	 */
	private String dicSelectHtml() throws CharismaException
	{
		if (tagType == 12 || tagType == 11)
		{
			return(popHtml(true));
		}

		StringBuffer buffer = new StringBuffer();
		List list = null;

		if (dicObj != null)
		{
		    try
		    {
		        list = (List) dicObj;
		    }
		    catch(Exception e)
		    {
		        throw new CharismaException(7,"给定参数dicObj不能转换成List!");
		    }
		}//of if

		if (list == null)
		{
			list = new DicUtil(session).getDicList(subSys,dicGrpIDInt);
			dicObj = list;
		}

		ST_DICGRP dicGrp = new DicManager(session).getDicGrp(subSys,dicGrpIDInt);
		int descType = 1;

		if (dicGrp != null)
		{
			descType = dicGrp.DDDESCTYPE;
		}

        buffer.append("<select name=\""+tagName+"\""+attr("id",tagID)+cssClassAttr(true)+styleAttr(false));

		if (!nullEnable)
		{
			buffer.append(" nullable=\"0\"");
		}

		buffer.append(" datatype=\""+dataType()+"\"");
		buffer.append(" itemdesc=\""+JspUtil.htmlFilter(dispName)+"\"");

		if (checkFunc != null && checkFunc.trim().length() > 0)
		{
			buffer.append(" checkfunc=\""+checkFunc+"\"");
		}

		if (checkModified)
		{
			buffer.append(" chkmodified=\"1\"");
		}

		if (modified)
		{
			buffer.append(" modified=\"1\"");
		}

		buffer.append(attr("title",title,true,true));
		buffer.append( (eventBody != null ? " "+eventBody : "") + extraAttrs() +">");

		if (showNotify)
		{
			buffer.append("\n<option value=\"\">--请选择--</option>");
		}

		int size = list.size();

		for(int i=0;i<size;i++)
		{
		    ST_DIC dic = (ST_DIC)list.get(i);
		    String value = JspUtil.htmlFilter((valDicCol == 1 ? String.valueOf(dic.DICID) : dic.DICDESC),false);
		    // Both sides are escaped with the same htmlFilter flag, so values containing markup
		    // characters still compare equal.
		    boolean selected = value.equals(valueEscaped);
		    String selectedStr = selected ? " selected" : "";
		    String desc = null;

		    if(descType == 1)
		    {
		    	desc = String.valueOf(dic.DICID)+":"+dic.DICDESC;
		    }
		    else if(descType == 3)
		    {
		    	desc = dic.DICDESC;
		    }
		    else
		    {
		        desc = String.valueOf(dic.DICID);
			}
		    buffer.append("\n<option value=\""+value+"\""+selectedStr+">");
		    buffer.append(JspUtil.htmlFilter(desc)+"</option>");
		}

		buffer.append("\n</select>");
		return(buffer.toString());
	}

	/**
	 * A tagStyle starting with class yields no style because cssClassAttr uses it; one starting
	 * with style loses the keyword, an equals sign and one pair of quotes, and any other text is
	 * used as inline CSS as it is. For text inputs and textareas a positive appendCssWidth adds a
	 * width, e.g. "color:red" with 80 becomes "color:red;width:80px".
	 */
	private String styleAttr(boolean isTextOrTextarea) throws CharismaException
	{
		String style = (tagStyle != null ? tagStyle : "");
		style = style.trim();

		if(StringHelper.startsWithIgnoreCase(style,"class"))
		{
			style = ""; //class属性优先！
		}
		else if(StringHelper.startsWithIgnoreCase(style,"style"))
		{
			style = style.substring("style".length()).trim();
			if(style.startsWith("="))
				style = style.substring(1).trim();
			//解析style属性("width:80px;"或者="width:80px;")
			if(style.startsWith("\"") || style.startsWith("'"))
				style = style.substring(1);
			if(style.endsWith("\"") || style.endsWith("'"))
				style = style.substring(0,style.length()-1);
		}

		if (isTextOrTextarea && appendCssWidth > 0)
		{
			//<input type="text">,<textarea>のstyleにwidth:Xpxを追加する
			if (StringHelper.indexOfIgnoreCase(style,"width") == -1)
			{
				if (style.length() > 0 && !style.endsWith(";"))
				{
					style = style + ";";
				}
			}

			style += "width:" + appendCssWidth + "px";
		}

		return (style.length() > 0 ? " style=\""+style+"\"" : "");
	}

	/**
	 * Mirrors dicSelectHtml for string-keyed dictionaries: rows are ST_STRDIC entries from dicObj
	 * or DicUtil.getStrDicList, and the description style comes from getStrDicGrp.
	 */
	private String strDicSelectHtml() throws CharismaException
	{
		if (tagType == 12 || tagType == 11)
		{
			return(popHtml(true));
		}

		StringBuffer buffer = new StringBuffer();
		List list = null;

		if (dicObj != null)
		{
			try
			{
				list = (List) dicObj;
			}
			catch(Exception e)
			{
			    throw new CharismaException(7,"对于给定的参数dicObj不能转换成List!");
			}
		}//of if

		if (list == null)
		{
			list = new DicUtil(session).getStrDicList(subSys,dicGrpIDInt);
			dicObj = list;
		}

		ST_STRDICGRP strDicGrp = new DicManager(session).getStrDicGrp(subSys,dicGrpIDInt);
		int descType = 1;

		if (strDicGrp != null)
		{
			descType = strDicGrp.DDDESCTYPE;
		}

		buffer.append("<select name=\""+tagName+"\""+attr("id",tagID)+cssClassAttr(true)+styleAttr(false));
		buffer.append(" value=\""+valueEscaped+"\"");

		if (!nullEnable)
		{
			buffer.append(" nullable=\"0\"");
		}

		buffer.append(" datatype=\""+dataType()+"\"");
		buffer.append(" itemdesc=\""+JspUtil.htmlFilter(dispName)+"\"");

		if (checkFunc != null && checkFunc.trim().length() > 0)
		{
			buffer.append(" checkfunc=\""+checkFunc+"\"");
		}

		buffer.append(checkModified ? " chkmodified=\"1\"" : "");
		buffer.append(modified ? " modified=\"1\"" : "");

		if (title != null && !title.equals(""))
		{
			buffer.append(" title=\""+JspUtil.htmlFilter(title)+"\"");
		}

		buffer.append(attr("title",title,true,true));
		buffer.append( (eventBody != null ? " "+eventBody : "") + extraAttrs() + ">");

		if (showNotify)
		{
			buffer.append("\n<option value=\"\">--请选择--</option>\n");
		}

		int size = list.size();

		for(int i=0;i<size;i++)
		{
		    ST_STRDIC strdic = (ST_STRDIC)list.get(i);
		    String value = JspUtil.htmlFilter(valDicCol == 1 ? String.valueOf(strdic.DICID) : strdic.DICDESC,false);
		    boolean selected = value.equals(valueEscaped);
		    String selectedStr = selected ? " selected" : "";
		    String desc = null;
		    if (descType == 1)
		    {
		    	desc = strdic.DICID + ":" + strdic.DICDESC;
		    }
		    else if (descType == 3)
		    {
		    	desc = strdic.DICDESC;
		    }
		    else
		    {
		    	desc = strdic.DICID;
		    }
		    buffer.append("\n<option value=\""+value+"\"");
		    buffer.append(selected ? " selected" : "");
		    buffer.append(">");
		    buffer.append(JspUtil.htmlFilter(desc)+"</option>");
		}

		buffer.append("\n</select>");
		return(buffer.toString());
	}

	/**
	 * Keeps tagType 12 and sets every other code to 11, so dicKind 3 always renders a dictionary
	 * pop-up with a single-line field, and the new tagType stays for later calls.
	 */
	private String popOnlyHtml() throws CharismaException
	{
		if (tagType == 12)
		{
			return(popHtml(true));
		}

		tagType = 11;
		return(popHtml(true));
	}

	/**
	 * Looks up the reference settings for subSys and dicSubKind and throws when none exist. Only a
	 * tagType still at 1 is replaced from DISPTYPE (3 to 11, 4 to 12, 5 to 13, 6 to 14); pop-up
	 * codes then go to popHtml, and a drop-down is refused when ISBIGTBL is 1 or BINDCOLS is
	 * non-blank.
	 */
	private String refDicHtml() throws CharismaException
	{
		DicManager dicManager = new DicManager(session);
		ST_REFDICRES refdicres = dicManager.getRefDicRes(subSys,dicSubKind);

		if (refdicres == null)
		{
			throw new CharismaException(1,"没有找到"+subSys+"."+dicSubKind+"的引用字典信息!");
		}

		if (tagType == 1)
		{
			switch(refdicres.DISPTYPE)
			{
				case 1:
				{
					tagType = 1;
					break;
				}

				case 3:
				{
					tagType = 11;
					break;
				}

				case 4:
				{
					tagType = 12;
					break;
				}

				case 5:
				{
					tagType = 13;
					break;
				}

				case 6:
				{
					tagType = 14;
					break;
				}

				default:
				{
					//nothing
					break;
				}
			}
		}//of if

		if (tagType == 11 || tagType == 12 || tagType == 13 || tagType == 14)
		{
			return(popHtml(true));
		}

		if (refdicres.ISBIGTBL.intValue() == 1 || (refdicres.BINDCOLS != null && !refdicres.BINDCOLS.trim().equals("")))
		{
			throw new CharismaException(1,"SUBSYS="+subSys+",DICSUBKIND="+dicSubKind+"的引用字典信息中绑定列名集(BINDCOLS)非空或该字典是大记录表，所以禁用下拉框方式!");
		}

		StringBuffer buffer = new StringBuffer();
		List[] lists = null;

		// For this kind dicObj must be a List[] of parallel lists, unlike the plain List used by
		// dicKind 1 and 2.
		if (dicObj != null)
		{
			try
			{
				lists = (List[]) dicObj;
			}
			catch(Exception e)
			{
				throw new CharismaException(7,"给定参数dicObj不能转换成List[]型！");
			}
		} //of if

		if (lists == null)
		{
			lists = dicManager.getRefDics(subSys,dicSubKind,dicGrpID,false);
			dicObj = lists;
		}

		// output() has already run prepare(), so selectHtml is told to skip it.
		buffer.append(selectHtml(lists, true, refdicres.DDDESCTYPE.intValue()));
		return(buffer.toString());
	}

	/**
	 * Returns an empty string when appendAttribute was never called.
	 */
	private String extraAttrs() throws CharismaException
	{
		if (attributes == null)
		{
			return("");
		}

		StringBuffer buffer = new StringBuffer();

		for(Object key : attributes.keySet())
		{
			Object value = attributes.get(key);
			buffer.append(" "+key+"=\""+value+"\"");
		}//of for

		return(buffer.toString());
	}

	/**
	 * Ignores a null or empty key, stores a null value as an empty string, creates the map on
	 * first use, and replaces any earlier value under the same key.
	 */
	public void appendAttribute(String key,String value)
	{
		if (key==null || key.length()==0)
		{
			return;
		}

		if (value==null)
		{
			value = "";
		}

		if (attributes == null)
		{
			attributes = new HashMap();
		}

		attributes.put(key,value);
		return;
	}

	/**
	 * 返回字典组标识
	 * @return 字典组标识
	 */
	public String getDicGrpID()
	{
		return(dicGrpID);
	}

	/**
	 * 返回字典种别
	 * @return 字典种别
	 */
	public int getDicKind()
	{
		return(dicKind);
	}

	/**
	 * 返回字典情报对象
	 * @return 字典情报对象
	 */
	public Object getDicObj()
	{
		return(dicObj);
	}

	/**
	 * 返回表示长度レベルを返す。<br>
	 * @throws CharismaException 動作エラー
	 * @return 表示长度
	 */
	public int getDispLenLevel() throws CharismaException
	{
		// Worked cases: dispLen 30 is short, 31 to 50 middle, and 51 or more long.
		if (dispLen <= 30)
		{
			//ショートレベル
			return(DISPLEN_LEVEL_SHORT);
		}
		else if (dispLen <= 50)
		{
			//ミドルレベル
			return(DISPLEN_LEVEL_MIDDLE);
		}
		else
		{
			return(DISPLEN_LEVEL_LONG);
		}
	}

	/**
	 * 返回名前
	 * @return 名前
	 */
	public String getDispName()
	{
		return(dispName);
	}

	/**
	 * 返回表示値
	 * @param escape テキストを表示用にして返す
	 * @throws CharismaException 動作エラー
	 * @return 表示値
	 */
	public String getDispValue(boolean escape) throws CharismaException
	{
		// Reads valueStr, which only prepare() fills, so this returns "" or "&nbsp;" before the
		// first output(). For dictionary kinds 1, 2 and 4 with valDicCol 1, the stored value is
		// replaced by its dictionary description.
		String val = valueStr;

		if (val == null || val.equals(""))
		{
			if (escape)
			{
				return("&nbsp;");
			}

			return("");
		}

		switch(dicKind)
		{
			case 1:
			{
				if (valDicCol == 1)
				{
					// Both dicGrpID and the text of initValue must parse as integers here, or a
					// NumberFormatException is thrown.
					val = new DicUtil(session).getDicDesc(subSys,Integer.valueOf(dicGrpID),Integer.valueOf(String.valueOf(initValue)));
				}
				break;
			}

			case 2:
			{
				if (valDicCol == 1)
				{
					val = new DicUtil(session).getStrDicDesc(subSys,Integer.valueOf(dicGrpID),String.valueOf(initValue));
				}
				break;
			}

			case 4:
			{
				if (valDicCol == 1)
				{
					val = new DicUtil(session).getRefDicDesc(subSys,dicSubKind,dicGrpID,String.valueOf(initValue));
				}
				break;
			}

			default:
			{
				// Dates use dispFormat, or yyyy-MM-dd when blank; a non-Date value keeps its plain
				// string form.
				if (jType == 4)
				{
					if (initValue instanceof Date)
					{
						String format = dispFormat;
						if (format == null || format.trim().length() == 0)
						{
							format = "yyyy-MM-dd";
						}

						SimpleDateFormat s = new SimpleDateFormat(format);
						val = s.format( (Date)initValue);
					}
				}
				else if (jType == 1 || jType == 2 || jType == 5)
				{
					// Without a format, jType 5 gets grouped two-decimal output and 1 or 2 whole
					// numbers; e.g. 1234.6 shows as 1,234.60 with jType 5 and 1235 with jType 1.
					String format = dispFormat;
					if (format == null || format.trim().length() == 0)
					{
						if (jType == 5)
						{
							format = "#,##0.00";
						}
						else
						{
							format = "0";
						}
					}
					DecimalFormat f = new DecimalFormat(format);
					val = f.format((Double.valueOf(String.valueOf(initValue)).doubleValue()));
				}
				break;
			}
		}

		// The dictionary or formatted text is escaped only now, after lookup, so the lookups see
		// the raw value.
		if (escape)
		{
			val = JspUtil.htmlFilter(val);
		}

		return(val);
	}

	/**
	 * 返回初始値
	 * @return 初期値<br>
	 */
	public Object getInitValue()
	{
		return(initValue);
	}

	/**
	 * 返回补充画面URL
	 * @return 补充画面URL
	 */
	public String getPopDicURL()
	{
		return(popDicURL);
	}

	/**
	 * 返回タグ名
	 * @return タグ名　
	 */
	public String getTagName()
	{
		return(tagName);
	}

	/**
	 * 返回タグ種類
	 * @return タグ種類
	 */
	public int getTagType()
	{
		return(tagType);
	}

	/**
	 * 返回值を格納するコラム
	 * @return 値を格納するコラム
	 */
	public int getValDicCol()
	{
		return(valDicCol);
	}

	/**
	 * 表示のみ項目かを判定する
	 * @return 表示のみ項目
	 */
	public boolean isDispOnly()
	{
		return(dispOnly);
	}

	/**
	 * 返回HTML
	 * @return HTML
	 */
	public String output() throws CharismaException
	{
		// prepare() comes first; it throws on a missing tagName and fills the caches that every
		// branch below reads.
		prepare();
		StringBuffer buffer = new StringBuffer();
		buffer.append("<span>");//最外层的span

		if (mergedNum > 0)//合并单元格的值向浏览器端的传送方法
		{
			buffer.append("<input type=\"hidden\" name=\"mg_"+tagName+"\" value=\""+mergedNum+"\">");
		}
		else if (mergedPositions != null && mergedPositions.length() > 0)
		{
			buffer.append("<input type=\"hidden\" name=\"mgpos_"+tagName+"\" value=\""+mergedPositions+"\">");
		}

		// 隐藏域
		if (tagType == 4)
		{
			buffer.append("<input type=\"hidden\" name=\""+tagName+"\"");
			buffer.append(attr("id",tagID));
			buffer.append(" value=\""+valueEscaped+"\"");
			buffer.append(extraAttrs());
			buffer.append(" />");
			buffer.append("</span>");//最外层的span END
			return(buffer.toString());
		}

		// The order of checks sets precedence: a hidden tagType beats dispOnly, which beats the
		// link, date and dictionary handling, and these early returns skip the required-field
		// mark.
		if (dispOnly)//仅显示
		{
			buffer.append(dispOnlyHtml());
			buffer.append("</span>");//最外层的span END
			return(buffer.toString());
		}

		// 文字列（リンク）
		if (tagType == 15)
		{
			String title2 = attr("title",title,true,true);
			String valueOut = valueHtml;
			// The link text is valueHtml and linkHref is passed through htmlFilter before it
			// becomes the href.
			buffer.append("【<a"+cssClassAttr(false)+styleAttr(false)+attr("id",tagID)+" href=\""+JspUtil.htmlFilter(linkHref,false)+"\""+title2+extraAttrs()+">"+valueOut+"</a>】");
			buffer.append("</span>");//最外层的span END
			return(buffer.toString());
		}

		// 日付型
		if (jType == 4 || tagType == 9)
		{
			buffer.append(dateHtml());
		}
		else
		{
			// A pop-up URL beats dicKind only for tagType 1 and 11 to 14; prepare() has already
			// turned 7 into 11 and 8 into 13.
			if (popDicURL != null && popDicURL.trim().length() > 0 && (tagType == 1 || (tagType == 11) || (tagType == 12 || tagType == 13 || tagType == 14)))
			{
				buffer.append(popHtml(false));
			}
			else
			{
				switch(dicKind)
				{
					case 1://系统标准字典引用形式
					{
						buffer.append(dicSelectHtml());
						break;
					}

					case 4://引用辞書型
					{
						buffer.append(refDicHtml());
						break;
						}

					case 2://系统标准字符型式
					{
							buffer.append(strDicSelectHtml());
							break;
					}

					case 3://弹窗型
					{
						buffer.append(popOnlyHtml());
						break;
					}

					default:
					{
						buffer.append(plainHtml());
					}
				}
			}
		}

		if (showDispInfo && !nullEnable)
		{
			String notBlankStr = "&nbsp;<font class=\"noBlankMark\">*</font>";
			buffer.append(notBlankStr);
		}

		buffer.append("</span>");//最外层的span END
		return(buffer.toString());
	}

	/**
	 * 设定追加到style的宽度(px)
	 */
	public void setAppendCssWidth(int width)
	{
		this.appendCssWidth = width;
	}

	/**
	 * 设定检查方法名
	 *
	 * 多个方法名之间分隔符是;(半角)
	 * @param checkFunc 检查方法名
	 */
	public void setCheckFunc(String checkFunc)
	{
		this.checkFunc = checkFunc;
	}

	/**
	 * 设定是否要检查是否进行过修改操作
	 * @param checkModified 是否要检查是否进行过修改操作
	 */
	public void setCheckModified(boolean checkModified)
	{
		this.checkModified = checkModified;
	}

	/**
	 * 设定CSS CLASS名
	 *
	 * @param cssClass CSS CLASS名
	 */
	public void setCssClass(String cssClass)
	{
		this.cssClass = cssClass;
	}

	/**
	 * 设定字典组标识
	 * @param dicGrpID 字典组标识
	 */
	public void setDicGrpID(String dicGrpID)
	{
		this.dicGrpID = dicGrpID;
	}

	/**
	 * 设定字典种别
	 * @param dicKind 字典种别
	 */
	public void setDicKind(int dicKind)
	{
		this.dicKind = dicKind;
	}

    /**
     * 如果要显示的是一个引用字典或系统标准型字典项目，则可用本方法传入java.util.List对象，
     * 然后ElemTag绘制下拉框时，直接采用传入的List内容，不再重新执行查询。
     */
	public void setDicObj(Object dicObj)
	{
		this.dicObj = dicObj;
	}

	/**
	 * 辞書情报を設定する。
	 * @param subSys			String	サブシステム識別子
	 * @param dicKind			int		辞書種別
	 * @param dicSubKind		int		辞書サブ種別
	 * @param dicGrpID			String	字典组标识
	 * @param valDicCol			int		値格納コラム種別
	 */
	public void setDicParams(String subSys,int dicKind,int dicSubKind,String dicGrpID,int valDicCol)
	{
		this.subSys = subSys;
		this.dicKind = dicKind;
		this.dicSubKind = dicSubKind;
		this.dicGrpID = dicGrpID;
		this.valDicCol = valDicCol;
	}

	/**
	 * 辞書情報を設定する。
	 * @param subSys			String	サブシステム識別子
	 * @param dicKind			Integer	辞書種別
	 * @param dicSubKind		Integer	辞書サブ種別
	 * @param dicGrpID			String	字典组标识
	 * @param valDicCol			Integer	値格納コラム種別
	 */
	public void setDicParams(String subSys,Integer dicKind,Integer dicSubKind,String dicGrpID,Integer valDicCol)
	{
		this.subSys = subSys;
		if (dicKind != null)
		{
			this.dicKind = dicKind.intValue();
		}
		if (dicSubKind != null)
		{
			this.dicSubKind = dicSubKind.intValue();
		}
		this.dicGrpID = dicGrpID;
		if (valDicCol != null)
		{
			this.valDicCol = valDicCol.intValue();
		}
	}

	/**
	 * 设定字典子种别
	 * @param dicSubKind 字典子种别
	 */
	public void setDicSubKind(int dicSubKind)
	{
		this.dicSubKind = dicSubKind;
	}

	/**
	 * 設定有効桁数
	 * @param digits 有効桁数
	 */
	public void setDigits(int digits)
	{
		this.digits = digits;
	}

	/**
	 * 设定表示形式
	 * @param dispFormat 表示形式
	 */
	public void setDispFormat(String dispFormat)
	{
		this.dispFormat = dispFormat;
	}

	/**
	 * 设定长度
	 * @param dispLen 表示长度
	 */
	public void setDispLen(int dispLen)
	{
		this.dispLen = dispLen;
	}

	/**
	 * 设定名前
	 * @param dispName 名前
	 */
	public void setDispName(String dispName)
	{
		this.dispName = dispName;
	}

	/**
	 * 設定表示のみ項目
	 * @param dispOnly 表示のみ項目
	 */
	public void setDispOnly(boolean dispOnly)
	{
		this.dispOnly = dispOnly;
	}

    /**
     * 设定显示相关参数
     * @param dispLen 显示长度
     * @param maxLen 值最大长度
     * @param minLen 值最小长度
     * @param title 标题(提示用)
     */
	public void setDispParams(int dispLen,int maxLen,int minLen,String title)
	{
		this.dispLen = dispLen;
		this.maxLen = maxLen;
		this.minLen = minLen;
		this.title = title;
	}

    /**
     * 设定显示相关参数,可接受null值
     * @param dispLen Integer 显示长度
     * @param maxLen Integer 值最大长度
     * @param minLen Integer 值最小长度
     * @param title String 标题(提示用)
     */
	public void setDispParams(Integer dispLen,Integer maxLen,Integer minLen,String title)
	{
		if (dispLen != null)
		{
			this.dispLen = dispLen.intValue();
		}
		if (maxLen != null)
		{
			this.maxLen = maxLen.intValue();
		}
		if (minLen != null)
		{
			this.minLen = minLen.intValue();
		}
		this.title = title;
	}

	/**
	 * Raw attribute text; prepare() later adds the validation hook to it.
	 */
	public void setEventBody(String eventBody)
	{
		this.eventBody = eventBody;
	}

    /**
     * 设定初始值
     * @param initValue 初始值
     */
	public void setInitValue(Object initValue)
	{
		this.initValue = initValue;
	}

    /**
     * 设定java类型
     * @param jType int java类型
     */
	public void setJType(int jType)
	{
		this.jType = jType;
	}

	/**
	 * Read only when tagType is 15.
	 */
	public void setLinkHref(String linkHref)
	{
		this.linkHref = linkHref;
	}

	/**
	 * 设定值最大长度
	 * @param maxLen 值最大长度
	 */
	public void setMaxLen(int maxLen)
	{
		this.maxLen = maxLen;
	}

    /**
     * 設定最大値
     * @param maxValue 最大値
     */
	public void setMaxValue(BigDecimal maxValue)
	{
		this.maxValue = maxValue;
	}

	/**
	 * 设定合并单元格数
	 * @param mergedNum 合并单元格数
	 */
	public void setMergedNum(int mergedNum)
	{
		this.mergedNum = mergedNum;
	}

	/**
	 * 设定合并单元格位置
	 * @param mergedPositions 合并单元格位置
	 */
	public void setMergedPositions(String mergedPositions)
	{
		this.mergedPositions = mergedPositions;
	}

	/**
	 * 设定最小长度
	 * @param minLen 值最小长度
	 */
	public void setMinLen(int minLen)
	{
		this.minLen = minLen;
	}

    /**
     * 設定最小値
     * @param minValue 最小値
     */
	public void setMinValue(BigDecimal minValue)
	{
		this.minValue = minValue;
	}

	/**
	 * 设定是否已修改
	 * @param modified 是否已修改
	 */
	public void setModified(boolean modified)
	{
		this.modified = modified;
	}

	/**
	 * 空値許可を設定する。
	 * @param nullEnable 空値許可
	 */
	public void setNullEnable(boolean nullEnable)
	{
		this.nullEnable = nullEnable;
	}

    /**
     * 设定数值型相关参数
     * @param minValue BigDecimal 最小值
     * @param maxValue BigDecimal 最大值
     * @param precision Integer 小数位精度
     * @param digits Integer 有效位数
     */
	public void setNumParams(BigDecimal minValue, BigDecimal maxValue, Integer precision, Integer digits)
	{
		if(minValue != null)
		{
			this.minValue = minValue;
		}

		if(maxValue != null)
		{
			this.maxValue = maxValue;
		}

		if(precision != null)
		{
			this.precision = precision.intValue();
		}

		if(digits != null)
		{
			this.digits = digits.intValue();
		}
	}

	/**
	 * 设定输出类型
	 * @param outputType 输出类型
	 */
	public void setOutputType(int outputType)
	{
		this.outputType = outputType;
	}

	/**
	 * 補充画面用JS関数名を設定する。
	 * @param popDicJSFuncName popDicURLと連携して使用する属性値
	 */
	public void setPopDicJSFuncName(String popDicJSFuncName)
	{
		this.popDicJSFuncName = popDicJSFuncName;
	}

	/**
	 * 補充画面URL
	 * @param popDicURL 補充画面URL
	 */
	public void setPopDicURL(String popDicURL)
	{
		this.popDicURL = popDicURL;
	}

    /**
     * 设定精度
     * @param precision int
     */
	public void setPrecision(int precision)
	{
		this.precision = precision;
	}

	/**
	 * 0 or less lets textAreaHtml derive the rows from maxLen and dispLen.
	 */
	public void setRowSize(int rowSize)
	{
		this.rowSize = rowSize;
	}

	public void setShowDispInfo(boolean showDispInfo)
	{
		this.showDispInfo = showDispInfo;
	}

	/**
	 * 设定下拉框是否显示「--请选择--」选项
	 * @param showNotify 是否显示「--请选择--」选项
	 */
	public void setShowNotify(boolean showNotify)
	{
		this.showNotify = showNotify;
	}

	public void setSubSys(String subSys)
	{
		this.subSys = subSys;
	}

	public void setTagID(String tagID)
	{
		this.tagID = tagID;
	}

	public void setTagName(String tagName)
	{
		this.tagName = tagName;
	}

	/**
	 * Accepts a class=... form, a style=... form or plain CSS; cssClassAttr and styleAttr decide
	 * which attribute it feeds.
	 */
	public void setTagStyle(String tagStyle)
	{
		this.tagStyle = tagStyle;
	}

	/**
	 * 部品タイプを設定する。
	 * @param tagType int 部品タイプ
	 */
	public void setTagType(int tagType)
	{
		this.tagType = tagType;
	}

	/**
	 * タイトルを設定する。
	 * @param title タイトル
	 */
	public void setTitle(String title)
	{
		this.title = title;
	}

	/**
	 * 値を格納するコラムを設定する。
	 * @param valDicCol int	値を格納するコラム
	 */
	public void setValDicCol(int valDicCol)
	{
		this.valDicCol = valDicCol;
	}

    /**
     * 输出下拉框HTML
     * @param values List[]
     * @return String
     * @throws CharismaException
     */
	public String toSelectTags(List[] values) throws CharismaException
	{
		return(toSelectTags(values,1));
	}

    /**
     * @param values List[]
     * @param descType int
     * @return String
     * @throws CharismaException
     */
	public String toSelectTags(List[] values,int descType) throws CharismaException
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append(selectHtml(values, false, descType));

		if (this.mergedNum > 1)//合并单元格的值向浏览器端的传送方法
		{
			buffer.append("<input type=\"hidden\" name=\"mg_"+tagName+"\" value=\""+mergedNum+"\">");
		}
		else if (this.mergedPositions != null && this.mergedPositions.length() > 0)
		{
			buffer.append("<input type=\"hidden\" name=\"mgpos_"+tagName+"\" value=\""+mergedPositions+"\">");
		}

		return(buffer.toString());
	}
}
