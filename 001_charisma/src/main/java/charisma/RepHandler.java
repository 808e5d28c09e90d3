package charisma;

import charisma.sys.exception.CharismaException;
import charisma.web.report.data.RepInfo;
import charisma.web.report.data.RepParams;

/**
 * <p>实现以特定方式打印输出的报表的接口</p>
 */

public interface RepHandler {
    /** 初始化 */
    public void init() throws CharismaException;

    /** 设置报表信息 */
    public void setRepInfo(RepInfo repInfo);

    /** 设置报表参数信息 */
    public void setRepParams(RepParams repParams);

    /** 设置报表输出的字串 */
    public void setText(String codeOutput);

    /** 设置是否启用 */
    public void setEnabled(boolean b);
}
