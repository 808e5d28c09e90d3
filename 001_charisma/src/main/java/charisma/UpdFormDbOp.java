/*
 * Base hook for reworking an update form's tag list. UpdateFormBuilder sets formContext on an
 * instance and then calls buildTagList. This default returns the same list unchanged.
 */
package charisma;

import charisma.sys.exception.CharismaException;

import java.util.List;

/**
 * 更新表单扩展类的基类：子类覆盖buildTagList以调整更新表单的元素标签列表。
 */
public class UpdFormDbOp extends FormDbOpBase {

	/**
	 * 生成更新表单的元素标签列表，默认原样返回。
	 * @param retList 元素标签(ElemTag)列表
	 * @return List
	 * @throws CharismaException
	 */
	protected List buildTagList(List retList) throws CharismaException {
		return retList;
	}
}
