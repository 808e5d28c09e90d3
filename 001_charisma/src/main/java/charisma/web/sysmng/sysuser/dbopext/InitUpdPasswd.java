/*
 * Form extension for the update screen where users change their own password. buildTagList hands
 * straight to getUpdTagList. That method appends three password input tags (old, new, and repeated
 * new) to a copy of the tag list it receives. Their names match the request parameters that
 * UpdUserPasswd reads when the form is submitted.
 */
package charisma.web.sysmng.sysuser.dbopext;

import charisma.UpdFormDbOp;
import charisma.FormDbOpBase;
import charisma.sys.exception.CharismaException;
import charisma.web.webui.util.ElemTag;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户修改自己的密码处理扩展类
 */
public class InitUpdPasswd extends UpdFormDbOp {

    /**
     * 构造函数
     */
    public InitUpdPasswd() {
    }

    /**
     * 修改密码的TAG列表
     * 
     * @param retList
     *            列表
     * @exception charisma.sys.exception.CharismaException
     * @return List
     */
    protected List buildTagList(List retList) throws CharismaException {

        return getUpdTagList(retList);

    }

    /**
     * 更新密码的TAG
     * 
     * @param retList
     * @exception charisma.sys.exception.CharismaException
     * @return List
     */
    protected List getUpdTagList(List retList) throws CharismaException {

        // Copying leaves the caller's list unchanged and places the password tags after any tags
        // already in it.
        List tagList = new ArrayList(retList);

        // 5：密码输入框，显示长度20
        ElemTag oldPasswdTag = new ElemTag("旧密码", "oldPasswd", "", 3, true,
                ((FormDbOpBase) this).formContext);
        oldPasswdTag.setCheckModified(true);
        oldPasswdTag.setTagType(5);
        oldPasswdTag.setDispLen(20);
        tagList.add(oldPasswdTag);

        // Built like the old-password tag, except that the fifth constructor argument is false
        // here rather than true.
        ElemTag newPasswdTag = new ElemTag("新密码", "newPasswd", "", 3, false,
                ((FormDbOpBase) this).formContext);
        newPasswdTag.setCheckModified(true);
        newPasswdTag.setTagType(5);
        newPasswdTag.setDispLen(20);
        tagList.add(newPasswdTag);

        ElemTag newPasswdTag2 = new ElemTag("重输新密码", "newPasswd2", "", 3, false,
                ((FormDbOpBase) this).formContext);
        newPasswdTag2.setCheckModified(true);
        newPasswdTag2.setTagType(5);
        newPasswdTag2.setDispLen(20);
        tagList.add(newPasswdTag2);

        return tagList;

    }
}
