/*
 * Produces the HTML frameset for a frameset definition. The FrameInfo is either handed in through
 * setFrameInfo or loaded by init() from the request parameters subSys and frameSetID the first
 * time output() runs. buildFrameSet emits one frame per ST_FRAME through FrameOutput, and between
 * neighbouring frames a Splitor frame whose size joins the rows or cols list only when it renders.
 */
package charisma.web.webui.frame.output;

import charisma.FrameInfoLoader;
import charisma.sys.bean.AppSession;
import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;
import charisma.web.util.RequestUtil;
import charisma.web.webui.WebUI;
import charisma.web.webui.frame.data.FrameInfo;
import charisma.webui.frame.tblbean.ST_FRAME;
import charisma.webui.frame.tblbean.ST_FRAMESET;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * 框架集输出
 * 
 */
public class FrameSetOutput implements WebUI {

    //输出类型
    private int outputType = 1;

    //HTTP请求对象
    private HttpServletRequest request = null;

    //应用会话
    private AppSession session = null;

    //框架信息
    private FrameInfo frameInfo = null;

    /**
     * 构造函数
     * 
     * @param request HTTP请求对象
     * @param session 应用会话
     */
    public FrameSetOutput(HttpServletRequest request, AppSession session) {

        this.request = request;
        this.session = session;
    }

    /**
     * 输出框架集
     * 
     * @return String 框架集HTML代码
     * @throws CharismaException 框架集输出出错
     */
    private String buildFrameSet() throws CharismaException {

        StringBuffer buff = new StringBuffer();

        //框架集
        ST_FRAMESET frameSet = this.frameInfo.getFrameSet();

        //取得框架尺寸(高度/宽度)集合
        String[] sizes = splitSizes(frameSet.ROWSCOLS);

        // A null or blank TAGID falls back to frameSet1, and the same id is handed to every
        // Splitor.
        String tagId = frameSet.TAGID;

        if (tagId == null || tagId.trim().length() == 0) {
            tagId = "frameSet1";
        }

        buff.append("\n<frameset").append(" id=\"").append(tagId).append("\"");

        StringBuffer frameBuff = new StringBuffer();

        StringBuffer sizeBuff = new StringBuffer();

        List frameList = this.frameInfo.getFrameList();

        // count is the number of tags emitted so far, frames plus rendered splitors, so each
        // Splitor receives its own zero-based position in the frameset.
        int count = 0;

        FrameOutput frameOutput;
        Splitor splitor;
        ST_FRAME frame;
        int splitorSize;

        for (int i = 0, n = frameList.size(); i < n; i++) {

            frame = (ST_FRAME) frameList.get(i);

            frameOutput = new FrameOutput(this.request, frame, this.session);

            frameOutput.setOutputType(this.outputType);

            frameBuff.append(frameOutput.output());

            if (i > 0) {
                sizeBuff.append(",");
            }

            // splitSizes has already checked that sizes holds one entry per frame, so index i
            // stays in range.
            sizeBuff.append(sizes[i]);

            count++;

            if (i < n - 1) {
                //不是最后一个框架，则需要输出分隔条
                splitor = new Splitor(frameSet.DISPTYPE, (ST_FRAME) frameList.get(i), (ST_FRAME) frameList.get(i + 1), tagId, count);

                splitor.setOutputType(this.outputType);

                // Only the splitor between the last two frames is marked last, which lets Splitor
                // check the next frame for reduction even when the current frame is reducible.
                if (i == n - 2) {
                    //是最后一个分隔符
                    splitor.setLast(true);
                } else {
                    splitor.setLast(false);
                }

                frameBuff.append(splitor.output());

                // getSize is read after output(), which is where Splitor sets it. A size of 0
                // means nothing was rendered, so no size entry is added and count stays. Example:
                // three bordered, non-reducible frames sized 100,200,300 give 100,5,200,5,*.
                splitorSize = splitor.getSize();

                if (splitorSize > 0) {
                    sizeBuff.append(",").append(splitorSize);
                    count++;
                }
            }
        }

        // DISPTYPE 2 stacks the frames top to bottom through rows; any other value places them
        // side by side through cols.
        if (frameSet.DISPTYPE.intValue() == 2) {
            //上下分
            buff.append(" rows=\"");
        } else {
            //左右分
            buff.append(" cols=\"");
        }

        buff.append(sizeBuff.toString()).append("\" border=\"0\" frameborder=\"0\">");

        buff.append(frameBuff.toString());

        buff.append("\n</frameset>");

        return buff.toString();
    }

    /**
     * 拆分高度/宽度集
     * 
     * @param rowsCols 高度/宽度集
     * @return String[] 各框架的高度/宽度
     * @throws CharismaException 拆分出错
     */
    private String[] splitSizes(String rowsCols) throws CharismaException {

        String[] result = StringHelper.splitStrToArr(rowsCols, ",", true);

        List frameList = this.frameInfo.getFrameList();

        // A size list whose entry count differs from the frame count fails with code 7 and a
        // message naming the frameset.
        if (result.length != frameList.size()) {
            throw new CharismaException(7, new StringBuffer("框架集").append(this.frameInfo.getSubSys())
                    .append(".").append(this.frameInfo.getFrameSetID()).append("中给定的高度/宽度集").append(rowsCols)
                    .append("与对应的框架个数不对应!").toString());
        }

        int currIndex = 0;

        // A second * throws. With no * at all, the last entry is replaced, so 100,200,300 becomes
        // 100,200,* and the last frame takes the remaining space.
        for (int i = 0, n = result.length; i < n; i++) {
            if (result[i].equals("*")) {
                if (currIndex != 0) {
                    throw new CharismaException(7, new StringBuffer("框架集")
                            .append(this.frameInfo.getSubSys()).append(".").append(this.frameInfo.getFrameSetID())
                            .append("中给定的高度/宽度集中存在多个*!").toString());
                }
                currIndex = 1;
            }

            if (i == n - 1 && currIndex == 0) {
                //没有星号，则将最后一项设置为星号
                result[i] = "*";
            }
        }

        return result;
    }

    /**
     * 取得框架信息
     * 
     * @return FrameInfo 框架信息
     */
    public FrameInfo getFrameInfo() {

        return this.frameInfo;
    }

    /**
     * 初始化框架信息
     * 
     * @throws CharismaException 框架信息获取出错
     */
    public void init() throws CharismaException {

        String subSys = RequestUtil.getParamValue(this.request, "subSys");

        String frameSetIDStr = RequestUtil.getParamValue(this.request, "frameSetID");

        // Both parameters must be present or code 5 is thrown. frameSetID goes through
        // Integer.parseInt, so a non-numeric value raises NumberFormatException instead.
        if (subSys != null && frameSetIDStr != null) {

            int frameSetID = Integer.parseInt(frameSetIDStr);

            FrameInfoLoader fip = new FrameInfoLoader(this.request, this.session);

            this.frameInfo = fip.getFrameInfo(subSys, frameSetID);
        } else {
            throw new CharismaException(5, "request中必须提供参数subSys,frameSetID!");
        }
    }

    public String output() throws CharismaException {

        // init() runs only when no FrameInfo was set beforehand, so calling setFrameInfo first
        // skips the request parameters.
        if (this.frameInfo == null) {
            init();
        }

        return buildFrameSet();
    }

    /**
     * 设置框架信息
     * 
     * @param frameInfo 框架信息
     */
    public void setFrameInfo(FrameInfo frameInfo) {

        this.frameInfo = frameInfo;
    }

    /**
     * 设置输出类型
     * 
     * @param type 输出类型
     */
    public void setOutputType(int type) {

        this.outputType = type;
    }
}
