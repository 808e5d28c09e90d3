/*
 * Edits an HTML fragment held as a string so that a JavaScript snippet goes into a named
 * attribute. setJsAttribute puts the snippet in front of the first existing value of that
 * attribute, or appends a new attribute when none is found, and getHtml returns the result. Each
 * call rewrites the held string, so repeated calls build on earlier edits.
 */
package charisma;

import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;

/**
 * <p>HTML属性编辑类</p>
 */
public class HtmlAttrEditor{

    private String html = null;

    /**
     * <p>构造方法</p>
     * @param html 要编辑的HTML
     */
    public HtmlAttrEditor(String html){
        // A null input is kept as an empty string so the later searches and substring calls work
        // on a real string.
        this.html = html;
        if(html == null)
            this.html = "";
    }

    /**
     * <p>获取编辑后的HTML</p>
     * @return
     */
    public String getHtml(){
        return html;
    }

    /**
     * <p>设定Javascript属性方法，如已存在则插入到原值之前，否则新增</p>
     * @param attName 属性名
     * @param attValue 属性值
     */
    public void setJsAttribute(String attName, String attValue) throws CharismaException{
        // 需要把attValue的双引号替换为单引号
        String val = attValue.replace('\"', '\'');

        // A trailing semicolon is forced so the new code ends its statement before the attribute's
        // old content; for example alert(1) becomes alert(1);.
        if(!val.endsWith(";"))
            val = new StringBuffer(val).append(";").toString();

        // 查找属性
        int attrIndex = StringHelper.indexOfIgnoreCase(html, attName);
        // A match not followed by = after optional spaces, such as a name that is the start of a
        // longer word, is skipped, and the search resumes one character later.
        while(attrIndex != -1){
            // 在attrName后面必须加【=】，注意过滤，如onMouseOver属性可能有onMouse（）javascript方法
            // 同时也要注意到【=】号之前可能会有空格
            String rest = html.substring(attrIndex + attName.length()).trim();
            if(!rest.startsWith("=")){
                attrIndex = StringHelper.indexOfIgnoreCase(html, attName, attrIndex + 1);
                continue;
            }

            StringBuffer buff = new StringBuffer();// 结果缓存
            // attName前面的
            buff.append(html.substring(0, attrIndex)).append(attName).append("=");
            // attName后面的原有内容
            String leftVal = rest.substring(1).trim();
            // 去头引号
            char firstLetter = leftVal.charAt(0);
            // An opening quote is copied back before the new code so the value stays quoted; the
            // closing quote stays in the untouched rest.
            if(firstLetter == '\"' || firstLetter == '\''){
                buff.append(firstLetter);
                leftVal = leftVal.substring(1);
            }
            // 去javascript
            if(StringHelper.startsWithIgnoreCase(leftVal, "javascript")){
                buff.append("javascript");
                // javascript没了，可能冒号也没了
                leftVal = leftVal.substring("javascript".length()).trim();
                // A javascript: prefix on the old value is kept in front, so for
                // onclick="javascript:go()" and val f(); the result is
                // onclick="javascript:f();go()".
                if(leftVal.startsWith(":")){
                    buff.append(":");
                    leftVal = leftVal.substring(1);
                }
            }
            // 尾引号不作处理
            buff.append(val).append(leftVal);
            html = buff.toString();
            break;// 只处理第一个
        }

        // Reached only when the loop ran out of matches; the attribute is then appended to the end
        // of the held string in double quotes with a javascript: prefix.
        if(attrIndex == -1){// 如不存在，在最后增加
            html = new StringBuffer(html)
                        .append(" ")
                        .append(attName)
                        .append("=\"javascript:")
                        .append(val)
                        .append("\"")
                        .toString();
        }
    }
}
