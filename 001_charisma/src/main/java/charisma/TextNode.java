/*
 * Holds one text node of the tag tree. The text is fixed at construction and is never null. The
 * parent link stays null until the tag that adds the node sets it.
 */
package charisma;

import charisma.web.html.tags.AbstractTag;
import charisma.web.html.tags.Tag;

import java.io.Serializable;

/**
 * 标签树中的文本节点。文本原样输出，不做HTML过滤。
 */
public class TextNode implements Serializable {
    /**
     * 节点的文本，不为null。
     */
    private String text = "";

    /**
     * 包含本节点的标签，加入标签之前为null。
     */
    private Tag parent = null;

    /**
     * @param text 节点文本，null按空串处理
     */
    public TextNode(String text) {
        if (text != null) {
            this.text = text;
        }
    }

    /**
     * 返回节点文本。
     */
    public String getText() {
        return text;
    }

    /**
     * 设定包含本节点的标签，由AbstractTag在加入子节点时调用。
     */
    public void setParent(AbstractTag parent) {
        // The parent is accepted as an AbstractTag but returned as the Tag interface.
        this.parent = parent;
    }

    /**
     * 返回包含本节点的标签。
     */
    public Tag getParent() {
        return parent;
    }
}
