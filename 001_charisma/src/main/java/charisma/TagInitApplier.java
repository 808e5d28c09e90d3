/*
 * Abstract helper that prepares update-page element tags before display; subclasses must set
 * session, request, updateInfo and prefixBean before calling applyColumnInfo. For each tag whose
 * name carries the prefixed col_ or orig_ marker, it finds the column settings by the upper-cased
 * remainder. It then sets the initial value, the modified flag and the JS event body, and rewrites
 * any pop-dictionary URL. All expressions share one InitExpParams built per call.
 */
package charisma;

import charisma.dbop.tblbean.update.ST_UPDCOLINFO;
import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.web.dbop.data.UpdateInfo;
import charisma.web.dbop.exp.InitExpParams;
import charisma.web.util.JspUtil;
import charisma.web.webui.util.ElemTag;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * update页面初始化时的标签处理
 *
 */
abstract public class TagInitApplier {
    // 用户会话信息类
    protected AppSession session = null;
    // HttpServletRequest对象
    protected HttpServletRequest request = null;
    
    protected UpdateInfo updateInfo = null;
    
    /**
     * Must be non-null before applyColumnInfo; getPrefix turns a null prefix into an empty string.
     */
    protected ColPrefixBean prefixBean = null;
    
    
    protected void applyColumnInfo(List ordinaryTags, Map columnNames)
    	throws CharismaException {

        String tagName, colName;
    	// 字段信息
    	Map updColInfoMap = updateInfo.getUpdColInfoMap();
    	// With prefix "a_", tag "a_col_name" maps to column "name", looked up as "NAME".
    	String colPrefix = prefixBean.getPrefix() + "col_";
    	String origPrefix = prefixBean.getPrefix() + "orig_";
    	// 表达式所需参数
    	InitExpParams expParams = createParams(ordinaryTags, columnNames);
    	// 处理具备特定含义的字段标签
    	for(int i = 0, icount = ordinaryTags.size(); i < icount; i++) {
    		ElemTag etag = (ElemTag) ordinaryTags.get(i);
    		colName = null;
    		// 处理带字段前缀的标签
    		tagName = etag.getTagName();
    		if(tagName.startsWith(colPrefix)) {
	    		colName = tagName.substring(colPrefix.length());
    		} else {
	    		// An orig_ tag gets its display expression here and then also runs through the
	    		// shared column handling below; a tag with neither marker is skipped, including
	    		// the dictionary URL step.
	    		if(tagName.startsWith(origPrefix)) {
	    			// 处理带备份字段前缀的标签
		    		colName = tagName.substring(origPrefix.length());
	    			ST_UPDCOLINFO col = (ST_UPDCOLINFO)
	    				updColInfoMap.get(colName.toUpperCase());
	    			if(col != null
	    					&& col.DISPEXP != null && col.DISPEXP.length() > 0) {
	                    etag.setInitValue(ExpEvaluator.evalExpr(this.request, 
	                    		col.DISPEXP, expParams, this.session));
	    			}
    			} else
    				continue;
    		}
    		ST_UPDCOLINFO col = (ST_UPDCOLINFO) updColInfoMap.get(colName.toUpperCase());
    		if(col != null) {
    			// 显示表达式
                if(col.DISPEXP != null && col.DISPEXP.length() > 0) {
                    etag.setInitValue(ExpEvaluator.evalExpr(this.request, 
                    		col.DISPEXP, expParams, this.session));
    			} else
                if(col.SAVEEXP != null && col.SAVEEXP.length() > 0) {
    				// 存储表达式
                    etag.setModified(true);
    			} else
    			if(col.ISALWAYSSAVE != null && col.ISALWAYSSAVE.intValue() == 1) {
    				// 总是保存
    				// 设置为修改过，就是告诉客户端，执行operUpdate.jsp的时候，这个字段名被传过去
                    etag.setModified(true);
    			}
    			// 处理JS事件
    			if(col.JSEVENT != null && col.JSEVENT.length() > 0) {
    				// The JS event template is evaluated whichever branch above applied.
    				etag.setEventBody(ExpEvaluator.evalTemplate(
    						this.request, col.JSEVENT, expParams, this.session));
    			}
    		}
    		// 处理数据字典标签
    		String diccUrl = etag.getPopDicURL();
    		// The URL is evaluated as a template, normalised by handlePopDicURL, and then gets the
    		// form prefix applied to its element names.
    		if(diccUrl != null && diccUrl.length() > 0) {
    			// 字典表达式
    			diccUrl = ExpEvaluator.evalTemplate(
    					this.request, diccUrl, expParams, this.session);
    			diccUrl = JspUtil.handlePopDicURL(diccUrl);
    			diccUrl = TblInfoUtil.prefixAppendElems(diccUrl, this.prefixBean.getPrefix());
    			etag.setPopDicURL(diccUrl);
    		}
    	}
	}

    /**
     * Called once per applyColumnInfo, so every tag in the loop shares the same parameter object.
     */
    private InitExpParams createParams(List ordinaryTags, Map columnNames) {
    	return new InitExpParams(this.updateInfo, ordinaryTags, columnNames, this.session);
    }
}
