/*
 * Holds one loaded frameset: the subsystem and ID that identify it, its ST_FRAMESET record, and
 * the list of its frames, which FrameSetOutput reads.
 */
package charisma.web.webui.frame.data;

import charisma.sys.bean.DataBean;
import charisma.webui.frame.tblbean.ST_FRAMESET;

import java.util.List;

/**
 * 框架信息
 * 
 */
public class FrameInfo extends DataBean {

    private String subSys = null;

    private int frameSetID = 0;

    private ST_FRAMESET frameSet = null;

    /**
     * Entries are ST_FRAME records that FrameSetOutput casts. The list size must equal the number
     * of ROWSCOLS entries.
     */
    private List frameList = null;

    public List getFrameList() {

        return this.frameList;
    }

    public ST_FRAMESET getFrameSet() {

        return this.frameSet;
    }

    public int getFrameSetID() {

        return this.frameSetID;
    }

    public String getSubSys() {

        return this.subSys;
    }

    public void setFrameList(List frameList) {

        this.frameList = frameList;
    }

    public void setFrameSet(ST_FRAMESET frameSet) {

        this.frameSet = frameSet;
    }

    public void setFrameSetID(int frameSetID) {

        this.frameSetID = frameSetID;
    }

    public void setSubSys(String subSys) {

        this.subSys = subSys;
    }
}
