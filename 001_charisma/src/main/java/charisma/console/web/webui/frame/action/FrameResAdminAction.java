/*
 * Dispatches the frame sets page on op. insert packages the frame set row and its frame rows as
 * DBOpDatas for one FrameResAdmin call; delete removes a frame set by subSys and a numeric
 * frameSetID. The returned count goes into the message of the redirect back to the page for
 * subSys. Any other op raises CharismaException with the op in its message.
 */
package charisma.console.web.webui.frame.action;

import charisma.console.web.util.ResAdminRequest;
import charisma.console.webui.frame.model.FrameResAdmin;
import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.web.mvc.AbstractAction;
import charisma.web.mvc.ActionResult;
import charisma.web.util.RequestUtil;
import charisma.webui.frame.tblbean.ST_FRAME;
import charisma.webui.frame.tblbean.ST_FRAMESET;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The frame sets page's operations (op): insert, a frame set with its frames (frameSet_..., frame_...);
 * delete, the frame set subSys.frameSetID with its frames. Back to the page with the count.
 */
public class FrameResAdminAction extends AbstractAction {
    public static final String PAGE = "/charisma/console/webui/frame/frameResAdmin.jsp";

    public ActionResult perform(HttpServletRequest request, HttpServletResponse response, AppSession session)
            throws CharismaException {
        String op = RequestUtil.getParamValue(request, "op");
        String subSys = RequestUtil.getParamValue(request, "subSys");
        FrameResAdmin admin = new FrameResAdmin(session);
        int count;
        if ("insert".equals(op)) {
            // The labels frameSet and frame serve both as request prefixes and as DBOpDatas keys,
            // so they must match the keys insertFrameSetAndFrames reads.
            count = admin.insertFrameSetAndFrames(ResAdminRequest.getDBOpDatas(request, "frameSet", ST_FRAMESET.class,
                    "frame", ST_FRAME.class));
        } else if ("delete".equals(op)) {
            count = admin.deleteFrameSet(subSys, Integer.parseInt(RequestUtil.getParamValue(request, "frameSetID")));
        } else {
            throw new CharismaException(7, "框架集资源不支持操作" + op + "！");
        }
        return ResAdminRequest.backToPage(PAGE, subSys, "框架集资源：" + count + "条记录已保存！");
    }
}
