package charisma.web.webui.frame;

/**
 * 框架Key列表
 * 
 * 
 */
public interface WebFrameKeys {

    /** 框架集ID Key */
    public static final String FRAMESET_ID_KEY = "frameSetID";
}
