/*
 * Runs a batch update. The factory's batch update handler converts the request into an
 * UpdateStatement, then its pre-operation runs, DataUpdater executes the statement, and the
 * post-operation runs. The ActionResult points at the statement's next URL when one is given and
 * always carries the success message.
 */
package charisma.web.dbop.action;

import charisma.DbOpHandlerFactory;
import charisma.DataUpdater;
import charisma.UpdateStatement;
import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.web.dbop.engine.UpdateHandler;
import charisma.web.mvc.AbstractAction;
import charisma.web.mvc.ActionResult;
import charisma.web.util.JspUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 该类处理批量更新的请求。
 * 
 */
public class BatchUpdAction extends AbstractAction {

    public ActionResult perform(HttpServletRequest request,
            HttpServletResponse response, AppSession appSession)
            throws CharismaException {
        // 处理前端数据
        DbOpHandlerFactory sh = new DbOpHandlerFactory(
                appSession);
        UpdateHandler handler = sh.getBatchUpdateHandler(request);

        // 得到更新数据
        UpdateStatement updData = handler
                .handle();

        // 更新之前的操作
        handler.doPreAppendOp(updData);

        // 执行更新操作
        DataUpdater updEngine = new DataUpdater(
                appSession);
        updEngine.execute(updData);

        // Reached only when execute returns normally; an exception from the update propagates and
        // skips this step.
        handler.doPostAppendOp(updData);
        // 重定向。
        ActionResult result = new ActionResult();
        String returnURL = updData.getNextUrl();
        if (returnURL != null && returnURL.length() > 0) {
            returnURL = JspUtil.urlParamEncode(JspUtil.handleURL(returnURL));
            // Without a '?' in the processed URL the redirect flag is false. With one, as in
            // "edit.jsp?id=3", it is true.
            if (returnURL.indexOf("?") == -1) {
                result.setRedirect(false);
            } else {
                result.setRedirect(true);
            }

            result.setUrlPath(returnURL);
            result.setAppendBackAct(true);
        }
        // Set on every path, including when a return URL was chosen above.
        result.setActMessage("保存成功!");
        return result;
    }
}
