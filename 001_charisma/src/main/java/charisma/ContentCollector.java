/*
 * Flattens a DOM subtree into an ordered list of text and image objects. collect walks the tree
 * depth first, in document order, using a LinkedList as a stack. Text nodes become TextImpl
 * objects built by TagStyleHelper, and img, br, input and select elements also become output
 * objects; ImageTagConverter builds the images. Every other visible element except a table is
 * expanded into its children. A single appendType value, carried through the walk, decides how
 * each text or field is joined to the one before it.
 */
package charisma;

import charisma.sys.exception.CharismaException;
import charisma.web.fileformat.ImageImpl;
import charisma.web.fileformat.TextImpl;
import charisma.web.html.merger.bean.HTMLText;
import charisma.web.html.merger.tags.MgImgTag;
import charisma.web.html.tags.Tag;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 收集正文内容类，把DOM形式正文转换成文本对象列表
 */
public class ContentCollector {
    private ContentCollector() {
    }

    /**
     * Returns an empty list when the root is invisible; formTag is passed unchanged to every
     * builder.
     */
    public static List collect(Tag tag, Tag formTag) throws CharismaException {
        List textobjList = new ArrayList();
        // 不可见元素忽略
        if (!tag.isVisible()) {
            return textobjList;
        }
        TextNode textnode = null;
        LinkedList aNodeList = new LinkedList();
        aNodeList.add(tag);
        // Starts at 1, so the first collected text or field gets 1. Once a p text follows other
        // output the value becomes 3, and any later non-p text or field turns a 3 into 2. Example:
        // texts under div, p, span get 1, 3, 2. Images and br set their own types without changing
        // this value.
        int appendType = 1;
        while (aNodeList.size() > 0) {
            Object cn_obj = aNodeList.getFirst();
            aNodeList.removeFirst();
            if (cn_obj instanceof TextNode) {
                // 文字节点
                textnode = (TextNode) cn_obj;
                String tn_text = textnode.getText();
                // Empty text nodes are dropped and leave appendType untouched.
                if (tn_text.length() > 0) {
                    Tag parentTag = textnode.getParent();
                    TextImpl textObj = TagStyleHelper.buildText(parentTag,
                            tn_text, formTag);
                    if (textobjList.size() > 0) {
                        String pName = parentTag.getTagName();
                        if (pName.equalsIgnoreCase("p")) {
                            appendType = 3;
                        } else if (appendType == 3) {
                            appendType = 2;
                        }
                    }
                    textObj.setAppendType(appendType);
                    textobjList.add(textObj);
                }
            } else if (cn_obj instanceof Tag) {
                // 元素节点
                Tag n_tag = (Tag) cn_obj;
                // An invisible element is dropped together with its whole subtree.
                if (!n_tag.isVisible()) {
                    continue;
                }
                TextImpl textImpl;
                if (cn_obj instanceof MgImgTag) {
                    ImageImpl image = ImageTagConverter.createImage((MgImgTag) cn_obj, formTag);
                    image.setAppendType(1);
                    textobjList.add(image);
                    // Images are leaves: their children are never queued.
                    continue;
                }
                String n_tagName = n_tag.getTagName();
                // A table is neither emitted nor expanded, so its whole subtree is skipped.
                if (n_tagName.equalsIgnoreCase("table")) {
                    // 表格忽略
                } else if (n_tagName.equalsIgnoreCase("br")) {
                    // 回车输出
                    textImpl = new HTMLText("");
                    textImpl.setAppendType(3);
                    textobjList.add(textImpl);
                } else if (n_tagName.equalsIgnoreCase("input")) {
                    textImpl = TagStyleHelper.buildInputText(n_tag, formTag);
                    if (textImpl != null) {
                        if (textobjList.size() > 0) {
                            // 非首个对象
                            if (appendType == 3) {
                                // 如果指定要回车，转为空格
                                appendType = 2;
                            }
                        }
                        textImpl.setAppendType(appendType);
                        textobjList.add(textImpl);
                    }
                } else if (n_tagName.equalsIgnoreCase("select")) {
                    textImpl = TagStyleHelper.buildSelectText(n_tag, formTag);
                    if (textImpl != null) {
                        if (textobjList.size() > 0) {
                            if (appendType == 3) {
                                appendType = 2;
                            }
                        }
                        textImpl.setAppendType(appendType);
                        textobjList.add(textImpl);
                    }
                } else {
                    // 其他元素节点展开
                    List n_childs = n_tag.getChildren();
                    // Children are pushed in reverse onto the front so the first child is taken
                    // next, which gives pre-order document order; a child already queued is not
                    // added again.
                    for (int j = n_childs.size() - 1; j >= 0; j--) {
                        if (!aNodeList.contains(n_childs.get(j))) {
                            aNodeList.addFirst(n_childs.get(j));
                        }
                    }
                }
            }
        }
        return textobjList;
    }
}
