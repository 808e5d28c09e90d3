/*
 * Builds a FrameInfo for one frame set of a subsystem. A FrameResManager created over the session
 * supplies both the frame-set record and its child frames. The loader fails with code 7 when
 * either one is absent.
 */
package charisma;

import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.web.webui.frame.data.FrameInfo;
import charisma.webui.frame.model.FrameResManager;
import charisma.webui.frame.tblbean.ST_FRAMESET;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * 框架信息加载
 */
public class FrameInfoLoader {

    private HttpServletRequest request = null;
    private AppSession session = null;

    public FrameInfoLoader(HttpServletRequest p_request, AppSession session) {
        this.request = p_request;
        this.session = session;
    }

    /**
     * The subsystem and id are set on the result first, but the object is only returned once both
     * lookups have succeeded.
     */
    public FrameInfo getFrameInfo(String subSys, int fsID) throws CharismaException {
        FrameInfo frameInfo = new FrameInfo();

        frameInfo.setSubSys(subSys);
        frameInfo.setFrameSetID(fsID);

        FrameResManager frameResManager = new FrameResManager(session);

        ST_FRAMESET frameSet = frameResManager.getFrameSet(subSys, fsID); //检测框架集
        if (frameSet == null) {
            throw new CharismaException(7,
                                      "没有找到框架集资源" + subSys + "." +
                                      fsID + "!");
        }

        List frameList = frameResManager.getFrameList(subSys, fsID); //获取子框架
        // A frame set that exists but has no frames is also an error, with the same code 7 as a
        // missing set.
        if (frameList.size() == 0) {
            throw new CharismaException(7,
                                        "框架集资源" + subSys + "." + fsID +
                                        "中没有设置框架资源");
        }

        frameInfo.setFrameSet(frameSet);
        frameInfo.setFrameList(frameList);

        return frameInfo;
    }

//end of class
}
