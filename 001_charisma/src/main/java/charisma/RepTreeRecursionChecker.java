/*
 * Guards tree-report expansion against endless nesting. check starts at repResult and climbs the
 * chain returned by getSuperRepResult. At each level, checkAncestor compares that level's report,
 * tree expansion point and requested conditions with the sub-report about to be expanded. The
 * first level that matches on all of them raises CharismaException code 7. All inputs are fixed in
 * the constructor, so each checker holds the data for one expansion.
 */
package charisma;

import charisma.report.tblbean.ST_REPORT;
import charisma.sys.exception.CharismaException;
import charisma.web.report.data.RepInfo;
import charisma.web.report.data.RepResult;
import charisma.web.report.util.RepCndUtil;

import java.util.List;

/**
 * 树报表扩展节点的子报表无限循环嵌套检查器：与祖先报表比较树扩展点(treeNo)。
 */
public class RepTreeRecursionChecker {
    private RepResult repResult = null;

    private RepInfo info = null;

    /**
     * Tree expansion point of the node being expanded, compared with each level's RepParams tree
     * number.
     */
    private int treeNo = -1;

    /**
     * Condition IDs of the node being expanded. They are compared, together with cndValues,
     * against each level's requested conditions by RepCndUtil.isSameCnds.
     */
    private String[] cndIds = null;

    private List cndValues = null;

    /**
     * Constructor
     *
     * @param repResult RepResult
     * @param info RepInfo
     * @param treeNo int
     * @param cndIds String[]
     * @param cndValues List
     */
    public RepTreeRecursionChecker(RepResult repResult,
                               RepInfo info,
                               int treeNo,
                               String[] cndIds,
                               List cndValues) {
        this.repResult = repResult;
        this.info = info;
        this.treeNo = treeNo;
        this.cndIds = cndIds;
        this.cndValues = cndValues;
    }

    /**
     * 检查报表无限循环
     *
     * @throws CharismaException
     */
    public void check() throws CharismaException {
        // Stops at the first repeat by throwing. Returning normally means no ancestor matched.
        RepResult rs = repResult;
        // Starts with repResult itself, then walks up through every ancestor to the top.
        while(rs != null){
            checkAncestor(rs);
            rs = rs.getSuperRepResult();
        }
    }

    /**
     *
     * 检查父报表是否与当前报表相同
     * @param rs RepResult
     * @throws CharismaException
     */
    private void checkAncestor(RepResult rs) throws CharismaException {
        ST_REPORT ancestorReport = rs.getRepInfo().getReport();
        // The current report is read again at every level, and only the ancestor side changes as
        // check climbs.
        ST_REPORT curReport = info.getReport();

        // A repeat needs subsystem, report ID, tree number and conditions all to match. Any
        // difference ends the check for this level.
        if(!ancestorReport.SUBSYS.equals(curReport.SUBSYS))
            return; //不同的子系统，一定不同
        // Compared as int values, not as Integer references.
        if(ancestorReport.REPID.intValue() != curReport.REPID.intValue())
            return; //不同的ID，一定不同
        if(this.treeNo != rs.getRepParams().getTreeNo())
            return; //不同的树扩展点，不能算同一个
        // The same report reached with different conditions expands to different data, so it is
        // allowed.
        if(!RepCndUtil.isSameCnds(cndIds,
                                  rs.getReqSelCndIDArr(),
                                  cndValues,
                                  rs.getReqCndValueList())){
            return;
        }

        //走到此处，证明与其扩展到当前节点的祖先报表相同
        throw new CharismaException(7,
                                        "当前处理的树报表扩展节点对应的子报表" +
            curReport.SUBSYS +"."+ curReport.REPID +"与祖先报表重复，形成死循环！");
    }

}
