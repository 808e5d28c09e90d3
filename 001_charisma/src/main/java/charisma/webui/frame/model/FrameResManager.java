package charisma.webui.frame.model;

import charisma.sys.bean.AppSession;
import charisma.sys.bean.BusiBase;
import charisma.sys.exception.CharismaException;
import charisma.webui.frame.tblbean.ST_FRAME;
import charisma.webui.frame.tblbean.ST_FRAMESET;

import java.util.List;

/**
 * 框架资源操作类
 */
public class FrameResManager extends BusiBase {
    
    /**空构造方法**/
    public FrameResManager() {
        super();
    }
    
    /**
     * 构造方法
     * 
     * @param session 当前会话对象
     */
    public FrameResManager(AppSession session){
        super(session);
    }

    /**
     * 根据子系统和框架集ID得到指定框架集中各框架的列表。
     * 
     * @param subsys 子系统代码
     * @param framesetId 框架集ID
     * @return ST_FRAME 框架实体对象的List
     * @throws CharismaException 运行期异常
     */
    public List getFrameList(String subsys, int framesetId) throws CharismaException {
        // Only SUBSYS and FRAMESETID are set and named as the filter; DISPNO is passed as the sort
        // column.
        ST_FRAME frame = new ST_FRAME();
        frame.SUBSYS = subsys;
        // framesetId is a primitive, so FRAMESETID is never null; subsys is passed through as
        // given.
        frame.FRAMESETID = new Integer(framesetId);
        return newDBOpUtil("sysmng").select(frame, "SUBSYS,FRAMESETID", "DISPNO");
    }
    
    /**
     * 根据主键返回框架集对象。
     * 
     * @param subsys 子系统代码
     * @param framesetId 框架集ID
     * @return ST_FRAMESET 框架集实体类
     * @throws CharismaException 运行期异常
     */
    public ST_FRAMESET getFrameSet(String subsys, int framesetId) throws CharismaException {
        // Both columns of ST_FRAMESET.keyProps are set, so selectOne targets a single row.
        ST_FRAMESET frameset = new ST_FRAMESET();
        frameset.SUBSYS = subsys;
        frameset.FRAMESETID = new Integer(framesetId);
        return (ST_FRAMESET)newDBOpUtil("sysmng").selectOne(frameset);
    }
}
