package charisma;

import charisma.web.dbop.data.UpdateInfo;

import java.io.Serializable;

/**
 * Serializable holder pairing a statement text with its UpdateInfo. Both stay null until set.
 */
public class UpdateStatement extends IIllllIIIllIIIll implements Serializable
{
    private String text = null;

    private UpdateInfo updateInfo = null;

    public void setUpdateInfo(UpdateInfo info)
    {
        this.updateInfo = info;
    }

    public String getText()
    {
        return text;
    }

    public UpdateInfo getUpdateInfo()
    {
        return updateInfo;
    }

    public void setText(String text)
    {
        this.text = text;
    }
}
