package charisma.web.dbop.output;

import charisma.web.webui.WebUI;

/**
 * 数据库操作输出用户接口
 */
public interface DBOpOutput extends WebUI {
	/** 设置/取消隐藏输出内容 */
	public void setOutputHide(boolean isHide);
}
