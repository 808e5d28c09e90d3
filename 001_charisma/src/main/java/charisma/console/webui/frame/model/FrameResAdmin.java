/*
 * Maintains frame sets and their frames in the "console" database, running each method's SQL in
 * one DBMng transaction. That transaction commits on success, rolls back on any exception and
 * disconnects in finally. CharismaException reaches callers unchanged; other exceptions are
 * wrapped under code 1. Deleting removes a set's frames and then the set; inserting validates IDs,
 * fills in keys and display order, then writes the set and its frames together.
 */
package charisma.console.webui.frame.model;

import charisma.dbop.bean.DBOpDatas;
import charisma.sys.bean.AppSession;
import charisma.sys.bean.BusiBase;
import charisma.sys.db.DBMng;
import charisma.sys.db.SQLObj;
import charisma.sys.exception.CharismaException;
import charisma.sys.util.SeqUtil;
import charisma.sys.util.SysAppUtil;
import charisma.webui.frame.tblbean.ST_FRAME;
import charisma.webui.frame.tblbean.ST_FRAMESET;

import java.util.List;

/**
 * Frame资源管理
 */
public class FrameResAdmin extends BusiBase {
    public FrameResAdmin(AppSession appSession) {
        super(appSession);
    }

    public FrameResAdmin() {
    }

    /**
     * 删除FrameSet及其包含的所有Frame
     *
     * @param subSys     子系统代码
     * @param frameSetID 框架集ID
     * @return 删除的框架集记录数
     * @throws CharismaException
     */
    public int deleteFrameSet(String subSys, int frameSetID) throws CharismaException {

        // Both probe rows carry the same SUBSYS and FRAMESETID: the frame probe matches every
        // frame of the set, and the set probe matches the set row by its key properties.
        ST_FRAMESET framesetTmp = new ST_FRAMESET();
        framesetTmp.SUBSYS = subSys;
        framesetTmp.FRAMESETID = new Integer(frameSetID);

        ST_FRAME frameTmp = new ST_FRAME();
        frameTmp.SUBSYS = subSys;
        frameTmp.FRAMESETID = new Integer(frameSetID);

        int count = 0;
        DBMng dbMng = new DBMng(super.getAppSession());
        try {
            dbMng.beginTran();
            dbMng.connect(tranEnv, "console");
            SQLObj sqlObj = new SQLObj(frameTmp);
            sqlObj.addWhereProps("SUBSYS,FRAMESETID");
            // Frames go before their set, and only the set delete count is returned, so a set with
            // three frames yields 1, or 0 if no set matched.
            dbMng.delete(sqlObj);
            sqlObj = new SQLObj(framesetTmp);
            sqlObj.addWhereProps(framesetTmp.keyProps());
            count = dbMng.delete(sqlObj);
            dbMng.commitTran();
        } catch (Exception e) {
            dbMng.rollbackTran();
            if (e instanceof CharismaException)
                throw (CharismaException) e;
            else
                throw new CharismaException(1, "", e);
        } finally {
            dbMng.disConnect();
        }
        return count;
    }

    /**
     * 新增一个框架集
     * 前置条件：插入的DBOpDatas在param解释中
     * 插入的DBOpData：FRAMESET----ST_FRAMESET对象
     * FRAME----List(ST_FRAME)对象
     *
     * @param datas 多个DBOpData对象
     * @return 插入的框架集与Frame记录总数
     */
    public int insertFrameSetAndFrames(DBOpDatas datas) throws CharismaException {

        //FRAMESET
        ST_FRAMESET frameSet = (ST_FRAMESET) datas.getDBOpData("frameSet").getDataObj();
        // TAGID is optional: null or blank skips validation, and any other value must pass
        // SysAppUtil.validID.
        if (frameSet.TAGID != null && frameSet.TAGID.trim().length() > 0 && !SysAppUtil.validID(frameSet.TAGID))
            throw new CharismaException(7, "框架集标签ID必须由字母、数字及下划线组成！");

        //FRAME
        List frames = datas.getDBOpData("frame").getDataList();

        //****取FRAMESETID
        if (frameSet.FRAMESETID == null) {
            // A missing ID is drawn from the "frameSetID" sequence for the subsystem before the
            // transaction starts, then narrowed to int.
            int nextFrameSetId = new Long(SeqUtil.getNextValue("console", "frameSetID", frameSet.SUBSYS)).intValue();
            frameSet.FRAMESETID = new Integer(nextFrameSetId);
        }

        SQLObj[] frameSqls = new SQLObj[frames.size()];
        for (int i = 0, count = frames.size(); i < count; i++) {
            ST_FRAME frame = (ST_FRAME) frames.get(i);
            // TAGNAME is always validated, so the first bad frame aborts before any SQL runs.
            if (!SysAppUtil.validID(frame.TAGNAME))
                throw new CharismaException(7, "框架名称必须由字母、数字及下划线组成！");
            if (frame.TAGID != null && frame.TAGID.trim().length() > 0 && !SysAppUtil.validID(frame.TAGID))
                throw new CharismaException(7, "框架标签ID必须由字母、数字及下划线组成！");
            frame.SUBSYS = frameSet.SUBSYS;
            frame.FRAMESETID = frameSet.FRAMESETID;
            // Display order is overwritten from list position, so frames [a, b, c] get DISPNO 1,
            // 2, 3 whatever they carried.
            frame.DISPNO = new Integer(i + 1);
            frameSqls[i] = new SQLObj(frame);
        }

        int count = 0;
        DBMng dbMng = new DBMng(super.getAppSession());
        try {
            dbMng.beginTran();
            dbMng.connect(tranEnv, "console");

            count = dbMng.insert(new SQLObj(frameSet));
            // The total adds the set insert count to whatever the batch insert of frames reports.
            count += dbMng.insert(frameSqls);

            dbMng.commitTran();
        } catch (Exception e) {
            dbMng.rollbackTran();
            if (e instanceof CharismaException)
                throw (CharismaException) e;
            else
                throw new CharismaException(1, "", e);
        } finally {
            dbMng.disConnect();
        }
        return count;
    }
}
