package charisma.web.util;

/**
 * 一些常用常量定义。
 * <p><b>主要设计目的：</b>定义可能在多个类中使用的一些常用CSS常量。
 */
 public interface CSSConsts
{
	/** 作为html元素的编辑模式时元素的边框属性css名。 */
	static final String EDIT_BORDER = "border";
}
