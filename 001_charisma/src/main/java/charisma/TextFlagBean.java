/*
 * Serializable bean that pairs a text with a boolean flag.
 */
package charisma;

import charisma.sys.bean.DataBean;

import java.io.Serializable;

/**
 *  Text with a flag
 */
public class TextFlagBean extends DataBean implements Serializable
{
    /**
     * Starts as an empty string, so getText never returns null unless setText(null) is called.
     */
    private String text = "";
    /**
     * Starts false until setFlag is called.
     */
    private boolean flag = false;

    public TextFlagBean()
    {
    }

    public String getText()
    {
        return this.text;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    public void setFlag(boolean flag)
    {
        this.flag = flag;
    }

    public boolean isFlag()
    {
        return this.flag;
    }

}
