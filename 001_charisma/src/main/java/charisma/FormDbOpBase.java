package charisma;

import charisma.sys.bean.AppSession;

/**
 * 表单数据维护扩展类的基类：扩展类生成表单元素标签时使用的会话上下文。
 */
public class FormDbOpBase {

	/** 生成元素标签时使用的会话 */
	public AppSession formContext = null;
}
