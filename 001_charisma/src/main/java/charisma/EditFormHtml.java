/*
 * Lays out ElemTag form elements as an HTML table in which each logical column is a label td
 * followed by a field td, so a row of N columns spans 2N tds. renderForm flows tags into rows
 * using each tag's display-length level, and needsFullRow decides when a row closes. renderLayout
 * parses a text layout and hands the resulting rows to renderGrid. Tags of type 4 are treated as
 * hidden: they get no cells and are all written at once, inside the first label cell. tagMap,
 * excludeTags and orderTags look tags up by lower-cased name and filter or reorder them.
 */
package charisma;

import charisma.sys.exception.CharismaException;
import charisma.web.util.JspUtil;
import charisma.web.webui.util.ElemTag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 将表单元素按表格排版输出
 */
public class EditFormHtml {
    /**
     * Only static methods exist; the private constructor keeps the class from being instantiated.
     */
    private EditFormHtml() {
    }

    /**
     * Decides whether the tag at index i must stretch to the end of its row, given firstCol
     * logical columns already used; width level 0 takes one column, 1 takes two, 2 takes the whole
     * row.
     */
    private static boolean needsFullRow(int i, int firstCol, List tags, int rowColumns) throws CharismaException{
        if (rowColumns == 1 || firstCol == rowColumns - 1) {
            return true;
        }
        int fWidth = ( (ElemTag) tags.get(i)).getDispLenLevel();
        ElemTag nextTag = null;
        // Hidden tags are skipped when looking ahead, so nextTag ends as the first non-hidden tag
        // after i, or null.
        for (int j = i + 1, l = tags.size(); j < l; j++) {
            //找到不是隐藏域的元素
            nextTag = ( (ElemTag) tags.get(j));
            if (nextTag.getTagType() != 4) {
                break;
            }
            nextTag = null;
        }
        if (nextTag == null) {
            return true; //已是最后一个元素
        }
        int nextFW = nextTag.getDispLenLevel();
        if (fWidth == 2 || nextFW == 2) { //宽度为2,或下一元素宽度为2的元素, 都独占一行
            return true;
        }
        /*
         * 本元素(1个td)+当前列下一列的标题(1个td)+下一列元素(1个td)
         * 最后一个元素独占一行
         */
        int colsUsed = firstCol + (fWidth == 0 ? 1 : 2);
        // Example with rowColumns 3: firstCol 0 and fWidth 1 give colsUsed 2; a next tag of level
        // 1 needs 2 more, and 4 > 3, so this tag closes the row.
        if (colsUsed + (nextFW == 0 ? 1 : 2) > rowColumns) {
            return true;
        }
        return false;
    }

    public static String renderHiddenTags(List tags) throws CharismaException{
        StringBuffer sb = new StringBuffer();
        for(int i=0, size=tags.size(); i<size; i++){
        	ElemTag td = (ElemTag) tags.get(i);
        	// Only hidden tags (type 4) are written, in list order, with no surrounding markup.
        	if(td.getTagType() == 4){
        		sb.append(td.output());
        	}
        }
        return sb.toString(); 
    }

    /**
     * Places each non-hidden tag after the previous one and closes the row whenever needsFullRow
     * says so, so a row is open only from a tag seen with columnsUsed 0 until the next closing
     * tag.
     */
    public static String renderForm(List tags, int rowColumns, boolean renderHidden)
        throws CharismaException {
        StringBuffer sb = new StringBuffer();
        sb.append("\n<table class=\"editForm\">");

        boolean hiddenDisplayed = false;
        // With renderHidden false the flag starts true, so renderHiddenTags is never called; with
        // it true, hidden tags are written only once a visible tag opens its label cell, so a list
        // holding only hidden tags produces none.
        if(!renderHidden) hiddenDisplayed=true;

        // Non-positive column counts are clamped to 1, which makes every visible tag take a full
        // row.
        if (rowColumns <= 0) {
            rowColumns = 1;
        }

        int columnsUsed = 0; 

        //将结果字段信息用表格显示
        for (int i = 0, size = tags.size(); i < size; i++) {
            ElemTag tag = (ElemTag) tags.get(i);
            if (tag.getTagType() == 4){
            	continue; //跳过隐藏字段
            }
            
            if(columnsUsed == 0){
			    sb.append("\n<tr class=\"editForm\">");
            }
            
            String dispName = (tag.getDispName() == null ? "" : tag.getDispName());
            sb.append("\n<td class=\"efLb\" nowrap=\"nowrap\">");
            if(!hiddenDisplayed){
            	sb.append( renderHiddenTags(tags) ); //隐藏字段只需要输出一次
            	hiddenDisplayed = true;
            }

			boolean isLastElem = needsFullRow(i, columnsUsed, tags, rowColumns);
			
            int dspLen = tag.getDispLenLevel();
            //默认设置为colspan为1
            int colspan = 1; 
            // The closing field td fills what is left of the row: with rowColumns 3 and
            // columnsUsed 1, colspan is (3-1-1)*2+1 = 3, and the label plus field then cover tds 3
            // through 6.
            if(isLastElem){
            	//根据该元素之前占用的列数算出合适的colspan
            	colspan= ((rowColumns-columnsUsed-1)*2) + 1;
            }else{
	            // A non-closing tag spans 1 td at level 0 and 3 at level 1, that is its own field
	            // td plus one more label/field pair.
	            if(dspLen==1){
	                colspan = 3;
	            }else if(dspLen==2){
	                colspan = 5;
	            }
            } 
			
            String elemCSS = isLastElem ? "efEditRight" : "efEdit";
            String colspanStr = colspan==1 ? "" : (" colSpan=\""+colspan+"\"");

            sb.append(JspUtil.htmlFilter(dispName) + ":</td>").append("\n<td class=\"" + elemCSS + "\"" + colspanStr + " nowrap=\"nowrap\">").
			append(tag.output()).append("</td>");
			
            // Converts the field colspan back to logical columns, counting the label: colspan 1
            // adds 1, 3 adds 2, 5 adds 3.
            columnsUsed = columnsUsed + ((colspan + 1) / 2);
            
			if(isLastElem){
		        sb.append("\n</tr>");
				columnsUsed = 0; //重设
			}
		}
        sb.append("\n</table>");
        return sb.toString();
    }

    /**
     * 根据指定的排列格式，返回排版好的编辑表单代码
     * @param tags 本地表单的查询元素表
     * @param arrangeFormat 资源的表单列元素排版
     * @param renderHidden 是否显示隐藏字段
     * @param appendRest 是否将arrangeFormat中未指定的列追加到后面的行里，带自己的单独td
     * @return 表单html
     * @throws CharismaException
     */
    public static String renderLayout(List tags, String arrangeFormat, boolean renderHidden, boolean appendRest)
        throws CharismaException {
        // Rows are separated by ';' and cells within a row by ','; each cell is a tag name
        // optionally followed by a space and a colspan, e.g. "name 3,age;addr".
        List rows = charisma.sys.common.StringHelper.splitStr(arrangeFormat, ";", true, true);
        List[] layout = new List[rows.size()];
        // maxColumns ends as the cell count of the longest row; renderGrid uses it to size the
        // last cell of every row.
        int maxColumns = 0;
        int i, size;
        for (i = 0, size = rows.size(); i < size; i++) {
            String row = (String) rows.get(i);
            if (row == null || row.trim().equals("")) {
                continue;
            }
            layout[i] = charisma.sys.common.StringHelper.splitStr(row, ",", true, true);
            if (layout[i].size() > maxColumns) {
                maxColumns = layout[i].size();
            }
        }
        return renderGrid(tags, layout, maxColumns, renderHidden, appendRest);
    }

    /**
     * Keeps, in original order, the tags whose exact tag name is not in tagNames; the comparison
     * is case-sensitive.
     */
    private static List excludeTags(List tags, List tagNames){
    	List filtedTags = new ArrayList();
    	ElemTag tag;
    	for(int i=0, size=tags.size(); i<size; i++){
    		tag = (ElemTag) tags.get(i);
    		if(!tagNames.contains(tag.getTagName())){
    			filtedTags.add(tag);
    		}
    	}
    	return filtedTags;
    }
    
    /**
     * 根据指定的排列格式，返回排版好的编辑表单代码
     * @param tags 本地表单的查询元素表
     * @param arrangeFormat 资源的表单列元素排版,二维数组
     * @param maxColumns array中元素集合中最多的
     * @param renderHidden 是否显示隐藏字段
     * @param appendRest 是否将arrangeFormat中未指定的列追加到后面的行里，带自己的单独td
     * @return 表单html
     * @throws CharismaException
     */
    public static String renderGrid(List tags, List arrangeFormat[], int maxColumns, boolean renderHidden, boolean appendRest)
        throws CharismaException {
        StringBuffer sb = new StringBuffer();
        // Layout names are matched case-insensitively through this lower-cased map; a name with no
        // tag still gets an empty label cell and an empty field cell.
        Map tagz = tagMap(tags);

        List rows;
        List colInfo;

        sb.append("\n<table class=\"editForm\">");

        List tagNames = new ArrayList();
        
        boolean hiddenDisplayed = false;
        for (int i=0, size=arrangeFormat.length; i<size; i++) {
        	rows = arrangeFormat[i];
            sb.append("\n<tr class=\"editForm\">");
            int columnsUsed = 0;
            for (int j=0, rsize=rows.size(); j<rsize; j++) {
                int colspan = 1;
                colInfo = charisma.sys.common.StringHelper.splitStr((String) rows.get(j), " ", true, true);
                String colName = (String) colInfo.get(0);
                boolean isLast = false;
                //最后一列如果没有指定colspan,则延伸到最后列
                if (j == rows.size() - 1) {
                    // The last cell of a row ignores any given colspan and fills up to
                    // maxColumns*2 tds: with maxColumns 3 and cells "a,b", a uses 2 tds and b gets
                    // colspan 6-2-1 = 3.
                    colspan = maxColumns * 2 - columnsUsed - 1;
                    isLast = true;
                }else if (colInfo.size() > 1) {
                    // A colspan that is not an integer is reported as CharismaException code 7.
                    try {
                        colspan = Integer.valueOf( (String) colInfo.get(1)).intValue();
                    }
                    catch (Exception ex) {
                        throw new CharismaException(7,"资源中给定的排列格式-ARRAYFMT有误，colspan值非数字!");
                    }
                }
                String colspanStr = "";
                if (colspan > 1) {
                    colspanStr = " colspan=\"" + String.valueOf(colspan) + "\"";
                }
                String dispName = "";

                ElemTag tag = (ElemTag)tagz.get(colName.toLowerCase());
                if(tag != null){
                	dispName = (tag.getDispName()==null ? "" : tag.getDispName());
                	// Names of placed tags are recorded so the appendRest step can skip them.
                	tagNames.add(tag.getTagName());
                }
                
                sb.append("\n<td class=\"efLb\" nowrap=\"nowrap\">");
                
                // Hidden tags go into the first label cell of the first row, whether or not that
                // cell's name matched a tag.
                if(!hiddenDisplayed){
                	if(renderHidden){
	                	sb.append( renderHiddenTags(tags) ); //隐藏字段只需要输出一次
                	}
                	hiddenDisplayed = true;
                }
                
                sb.append(JspUtil.htmlFilter(dispName) + ":</td>");
                String elemCSS = isLast ? "efEditRight" : "efEdit";
                sb.append("\n<td class=\"" + elemCSS + "\""+colspanStr+" nowrap=\"nowrap\">");
                if(tag!=null){
                	sb.append(tag.output());
                }
                sb.append("</td>");

                // Counts tds, not logical columns: one for the label plus the field's colspan.
                columnsUsed = columnsUsed + 1 + colspan;
            }//end for j
            sb.append("\n</tr>");
        }//end for i

        //根据参数, 追加行数据
        if (appendRest) {
        	// Unplaced visible tags each get their own row; the field colspan (maxColumns-1)*2+1
        	// makes label plus field span all maxColumns*2 tds, e.g. 5 for maxColumns 3.
        	List restTags = excludeTags(tags, tagNames);
        	for (int i=0, size=restTags.size(); i<size; i++) {
        		ElemTag tag = (ElemTag) restTags.get(i);
        		if(tag.getTagType() == 4){
        			continue;
        		}
        		sb.append("\n<tr class=\"editForm\">");
        		String dispName = (tag.getDispName() == null ? "" : tag.getDispName());
                sb.append("\n<td class=\"efLb\" nowrap=\"nowrap\">").append(JspUtil.htmlFilter(dispName)).append(":</td>");
                String colspanStr = "";
                if (maxColumns > 1) {
                    colspanStr = " colspan=\"" + String.valueOf( (maxColumns - 1) * 2 + 1) +
                        "\"";
                }
                sb.append("<td class=\"efEditRight\"" + colspanStr + " nowrap=\"nowrap\">").append(tag.output()).append("</td>");
                sb.append("\n</tr>");
            }
        }
        sb.append("\n</table>");
        return sb.toString();
    }

    /**
     * 按标签名(小写)建立ElemTag的Map
     * @param tags ElemTag的List
     * @return Map
     */
    public static Map tagMap(List tags){
        // Keys are lower-cased tag names; tags whose names differ only in case share a key and the
        // later one wins.
        Map tagz = new HashMap(tags.size());
        for (int i = 0, size = tags.size(); i < size; i++) {
            ElemTag tag = (ElemTag) tags.get(i);
             tagz.put(tag.getTagName().toLowerCase(), tag);
        }
        return tagz;
    }

    /**
     * 将tags(ElemTag)按照arry(String)重新排列
     * @param tags ElemTag的List
     * @param array 新顺序的tags元素名称
     * @return 重排后的ElemTag表, 原来没有列出的, 按照原有的顺序放到最后面
     * @throws CharismaException
     */
    public static List orderTags(List tags, List array) throws CharismaException {
        // A null or empty order returns the same list object that was passed in.
        if (array == null || array.size() == 0) {
            return tags;
        }
        //重排顺序
        Map tagz = tagMap(tags);
        List nTags = new ArrayList();
        //调整顺序
        List newTagNames = new ArrayList();
        for (int i = 0, size = array.size(); i < size; i++) {
            String tagName = (String) array.get(i);
            //去掉之后的其他内容
            int pos = tagName.indexOf(" ");
            // Anything after the first space, such as a colspan from a layout cell, is dropped so
            // only the name is looked up.
            if (pos != -1) {
                tagName = tagName.substring(0, pos).trim();
            }
            ElemTag tag = (ElemTag) tagz.get(tagName.toLowerCase());
            // Unknown names are ignored; a name listed twice adds its tag twice.
            if(tag != null){
	            nTags.add(tag);
	            newTagNames.add(tag.getTagName());
            }
        }
        
        // Tags not named in array follow in their original order.
        List filtedTags = excludeTags(tags, newTagNames);
        
        //添加剩下的字段显示
        nTags.addAll(filtedTags);
        return nTags;
    }
    
}
