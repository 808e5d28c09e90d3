package charisma.web.util;

/**
 * 一些常量定义。
 */
public interface RequestHeadKeys
{
	/** 客户端request的头文件user-agent属性名称。 */
	public final static String USER_AGENT_KEY = "user-agent";
}
