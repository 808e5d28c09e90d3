/*
 * Renders the thin frame placed between two neighbouring frames of a frameset. output() reads both
 * frames' ISBORDER, ISREDUCE, MINSIZE and ISRESIZE settings to decide whether a splitor appears,
 * how many pixels it takes, which side may be reduced and whether resizing is allowed. It writes
 * these into the query string of splitor.jsp. getSize reports the size set by the latest output()
 * call, so it is meaningful only afterwards.
 */
package charisma.web.webui.frame.output;

import charisma.sys.exception.CharismaException;
import charisma.web.util.JspUtil;
import charisma.web.webui.WebUI;
import charisma.webui.frame.tblbean.ST_FRAME;

/**
 *
 * 分隔符输出
 * 
 */
public class Splitor implements WebUI {
    //输出类型
    private int outputType = 1;

    //分隔方向(1-左右分;2-上下分)
    private int dispType = 2;

    //当前框架
    private ST_FRAME frame = null;

    //下一个框架
    private ST_FRAME nextFrame = null;

    //分隔符尺寸
    private int size = 0;

    //是否最后一个分隔符
    private boolean last = false;

    //框架集ID
    private String frameSetId = "";

    //当前框架的索引
    private int frameIndex = 0;

    /** 不缩放 */
    public static final int REDUCE_TYPE_NONE = 0;

    /** 前一框架缩放 */
    public static final int REDUCE_TYPE_PRE = 1;

    /** 后一框架缩放 */
    public static final int REDUCE_TYPE_POST = 2;

    /**
     * 构造函数
     * 
     * @param dispType 分隔方向
     * @param frame 当前框架
     * @param nextFrame 下一个框架
     * @param frameSetId 框架集ID
     * @param frameIndex 当前框架的索引
     */
    public Splitor(int dispType, ST_FRAME frame, ST_FRAME nextFrame, String frameSetId, int frameIndex) {

        this.dispType = dispType;

        this.frame = frame;
        this.nextFrame = nextFrame;
        this.frameSetId = frameSetId;
        this.frameIndex = frameIndex;
    }

    /**
     * 获取分隔符尺寸
     * 
     * @return int 分隔符尺寸
     */
    public int getSize() {

        return size;
    }

    public String output() throws CharismaException {

        // A splitor exists only when at least one side has ISBORDER 1, and it then takes 5 pixels.
        // Otherwise size becomes 0 and an empty string is returned.
        if (frame.ISBORDER.intValue() == 1 || nextFrame.ISBORDER.intValue() == 1) {

            this.size = 5;

        } else {

            this.size = 0;

            return "";
        }

        int reduceType = REDUCE_TYPE_NONE;

        int minSize = 0;

        if (frame.ISREDUCE.intValue() == 1) {
            reduceType = REDUCE_TYPE_PRE;
            if (frame.MINSIZE != null) {
                minSize = frame.MINSIZE.intValue();
            }

            //有一个框架可以缩放, 需要再加上2px的空间
            this.size = 7;
        }

        // The next frame is checked when the current one is not reducible, or always for the last
        // splitor; a match there overrides PRE and takes the next frame's MINSIZE. Example: a last
        // splitor with both frames reducible and a next MINSIZE of 50 gives reduceType 2 and
        // minSize 50.
        if (last || frame.ISREDUCE.intValue() == 0) {
            if (nextFrame.ISREDUCE.intValue() == 1) {
                reduceType = REDUCE_TYPE_POST;
                if (nextFrame.MINSIZE != null) {
                    minSize = nextFrame.MINSIZE.intValue();
                }

                //有一个框架可以缩放, 需要再加上2px的空间
                this.size = 7;
            }
        }

        // A negative MINSIZE is clamped to 0, and a null one leaves the initial 0.
        if (minSize < 0) {
            minSize = 0;
        }

        //是否可变大小
        //只有两侧的框架都要允许改变大小才行
        int isResize = 1;

        if (frame.ISRESIZE.intValue() == 0 || nextFrame.ISRESIZE.intValue() == 0) {
            isResize = 0;
        }

        StringBuffer buff = new StringBuffer();

        // The frame name is splitor followed by characters 2 to 6 of the string form of
        // Math.random().
        buff.append("\n<frame name=\"splitor").append(String.valueOf(Math.random()).substring(2, 7)).append("\"");

        StringBuffer bufFrameSrc = new StringBuffer();

        // ctrlOpts joins dispType, reduceType and isResize with no separators. A top-bottom split
        // where the previous frame is reducible and both frames are resizable gives ctrlOpts=211.
        bufFrameSrc.append(
                new StringBuffer(String.valueOf(JspUtil.getContextRoot())).append("/charisma/syspub/webui/splitor.jsp").toString())
                .append("?frameSetID=").append(frameSetId).append("&frameIndex=")
                .append(frameIndex).append("&ctrlOpts=").append(dispType).append(reduceType)
                .append(isResize).append("&minSize=").append(minSize);

        buff.append(" src=\"").append(bufFrameSrc.toString()).append("\"");

        buff.append(" frameborder=\"0\" noresize=\"noresize\" scrolling=\"no\"")
                .append(" marginheight=\"0\" marginwidth=\"0\" />");

        return buff.toString();
    }

    /**
     * @param frameIndex the frameIndex to set
     */
    public void setFrameIndex(int frameIndex) {
        this.frameIndex = frameIndex;
    }

    /**
     * 设置是否最后一个分隔符
     * 
     * @param last 是否最后一个分隔符
     */
    public void setLast(boolean last) {

        this.last = last;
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
