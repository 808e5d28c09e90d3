/*
 * Pairs a name, given at construction, with a Tag that is set afterwards; the tag stays null until
 * setTag is called.
 */
package charisma;

import charisma.web.html.tags.Tag;

/**
 * 带名称的标签
 */

public class NamedTag {

    private String name = null;

    private Tag tag = null;

    public NamedTag(String name) {
        this.name = name;
    }


    public String getName() {
        return name;
    }

    public void setTag(Tag tag) {
        this.tag = tag;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Tag getTag() {
        return tag;
    }

//end of class
}
