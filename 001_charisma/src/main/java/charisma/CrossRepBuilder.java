package charisma;

import charisma.report.tblbean.crossrep.ST_CRCOLGRP;
import charisma.report.tblbean.crossrep.ST_CRFIELD;
import charisma.report.tblbean.crossrep.ST_CROSSREP;
import charisma.sys.bean.AppSession;
import charisma.sys.common.ArrayHelper;
import charisma.sys.common.CompareHelper;
import charisma.sys.common.ListHelper;
import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;
import charisma.web.report.data.CrossRepInfo;
import charisma.web.report.data.RepInfo;
import charisma.web.report.data.RepResult;
import charisma.web.report.exp.RepExpParams;
import charisma.web.report.util.ReportUtil;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 *   Builds the result of a cross report.
 */
public class CrossRepBuilder
{
    /**
     * The session is handed to the result builder and the expression evaluator.
     */
    private AppSession session = null;

    public CrossRepBuilder(AppSession session)
    {
        this.session = session;
    }

    //Sorts the cross report data (sorting only, no grouping or summing)
    private void sortCrossRepRst(RepResult rst) throws CharismaException
    {
        //Split the sort fields ("field [desc]") into arrays
        List sortSpecs = StringHelper.splitStr(rst.getRepInfo().getCrossRepInfo()
                                          .getCrossRep().SORTCRFIELDS, ",", true, true);
        // sortCols and descFlag run in parallel: "AMT desc,NAME" gives sortCols {AMT, NAME} and
        // descFlag {1, 0}.
        String[] sortCols = new String[sortSpecs.size()];
        int[] descFlag = new int[sortSpecs.size()];

        Object item = null;
        int idx = -1;
        int len = sortSpecs.size();
        for (int i = 0; i < len; i++)
        {
            item = sortSpecs.get(i);
            // The name ends at the first space. Any text after it other than "desc" (case ignored)
            // sorts ascending.
            idx = ((String) item).indexOf(" ");
            if (idx != -1)
            {
                sortCols[i] = ((String) item).substring(0, idx).trim();
                if (((String) item).substring(idx + 1).trim().equalsIgnoreCase(
                        "desc"))
                    descFlag[i] = 1;
                else
                    descFlag[i] = 0;
            }
            else
            {
                sortCols[i] = (String) item;
                descFlag[i] = 0;
            }
        }

        List sortColIdxs = new ArrayList();
        List sortDescFlags = new ArrayList();

        // fields[i] describes data column i, so i is the column position handed to the sort. The
        // sort keys follow the field order of the result, not the order written in SORTCRFIELDS.
        ST_CRFIELD[] fields = rst.getCrossRepRst().getCrFields();
        len = fields.length;
        for (int i = 0; i < len; i++)
        {
            //Look up this column among the sort fields
            idx = ArrayHelper.searchIgnoreCase(sortCols, 
                                               fields[i].CRFIELDID);
            if (idx != -1)
            {
                //sortColIdxs holds the column position in the data arrays
                //sortDescFlags holds whether the column is sorted descending
                sortColIdxs.add(new Integer(i));
                sortDescFlags.add(new Integer(descFlag[idx]));
            }
        }
        if (sortColIdxs.size() == 0) //nothing to sort
            return;

        // Row 0 holds column positions and row 1 holds 1 for descending or 0 for ascending, the
        // same layout as in sortQueryResult.
        int[][] sortExts = new int[2][];
        sortExts[0] = ListHelper.list2IntArr(sortColIdxs);
        sortExts[1] = ListHelper.list2IntArr(sortDescFlags);

        //Sort the data arrays; an extra last column records each row's old position
        List[] dataLists = rst.getCrossRepRst().getResultLists();
        List[] sortLists = new List[dataLists.length + 1];
        System.arraycopy(dataLists, 0, sortLists, 0, dataLists.length);
        List rowIdxs = new ArrayList();
        int nrows = dataLists[0].size();
        for (int i = 0; i < nrows; i++)
            rowIdxs.add(new Integer(i));
        sortLists[dataLists.length] = rowIdxs;
        ArrayHelper.sort(sortLists, sortExts);

        //Move the merged flags with their rows
        boolean[][] flags = rst.getCrossRepRst().getMergedFlags();
        boolean[][] oldFlags = flags.clone();
        for (int i = 0; i < nrows; i++)
            flags[i] = oldFlags[((Integer) rowIdxs.get(i)).intValue()];
    }

    // Finds a cross report field by its ID
    private ST_CRFIELD findCrField(List crFields, String crFieldID)
    {
        ST_CRFIELD dest = (ST_CRFIELD) null;
        int len = crFields.size();
        ST_CRFIELD item;
        for (int i = 0; i < len; i++)
        {
            item = (ST_CRFIELD) crFields.get(i);
            if (item.CRFIELDID.equals(crFieldID))
            {
                dest = item;
                break;
            }
        }
        return dest;
    }

    //Finds the positions of the given field IDs in the field list
    private int[] findCrFieldIndexes(List crFields, String[] crFieldIDs)
    {
        // If an ID occurs more than once in crFields, the last position wins, because the inner
        // loop does not stop at a match.
        int[] rt = new int[crFieldIDs.length];

        for (int i = 0; i < crFieldIDs.length; i++)
        {
            for (int j = 0; j < crFields.size(); j++)
            {
                if (((ST_CRFIELD) crFields.get(j)).CRFIELDID.equals(crFieldIDs[i]))
                    rt[i] = j;
            }
        }

        return rt;
    }

    /**
     *  Builds the cross report result
     */
    public void build(HttpServletRequest req, RepResult rst)
            throws CharismaException
    {
        RepInfo repInfo = rst.getRepInfo();
        CrossRepInfo crRepInfo = repInfo.getCrossRepInfo();

        ST_CROSSREP crossRep = crRepInfo.getCrossRep();

        //The report must have a cross report definition
        if (crossRep == null)
        {
            // Error code 7. The build stops before any result is set on rst.
            throw new CharismaException(7,
                                        "\u62a5\u8868" + repInfo.getSubSys() + "." + repInfo.getRepID()
                                        + "\u4e2d\u6ca1\u6709\u8bbe\u5b9a\u4ea4\u53c9\u62a5\u8868\u4fe1\u606f\uff01");
        }

        // The data is held by column: one List per column, indexed by row.
        List[] colData = rst.getQueryResult();

        //Sort the query result unless the report is already sorted
        if (crossRep.ISSORTED.intValue() == 0)
            sortQueryResult(colData, repInfo);

        // Sorting must come first. The processor's arrays replace colData, and every later step
        // works on them.
        DistinctRowCollector processor = new DistinctRowCollector(colData, repInfo);
        colData = processor.collectDistinct();

        //Mark group breaks in the data
        boolean[][] grpBreak = computeGroupBreaks(colData, crRepInfo
                                                  .getCrColGrpList(),
                                                  crRepInfo.getCrColFieldList());

        CrossRepLayout analysis = new CrossRepLayout(repInfo, colData, grpBreak);
        analysis.layout();

        ST_CRFIELD[] fields = analysis.getFields();
        CrossRepDataBuilder crRstBuilder = new CrossRepDataBuilder(req, rst, colData,
                fields, session);
        crRstBuilder.build();

        List[] crData = crRstBuilder.getDataLists();
        boolean[][] crExpFlags = crRstBuilder.getMergedFlags();

        // The order of the remaining steps matters.
        CrossRepResult crRst = new CrossRepResult();
        crRst.setResultLists(crData);
        crRst.setMergedFlags(crExpFlags);

        crRst.setColValues(colData);
        crRst.setColGrpBreaks(grpBreak);
        crRst.setCrFields(fields);
        crRst.setColGrpIdxs(analysis.getColGrpIdxs());
        crRst.setColValIdxs(analysis.getColValIdxs());

        //Group statistics over the cross report data
        crRst.setRowGrpFlags(CrossRepGroupHelper.buildGrpRowFlags(crRepInfo.getCrGrpList(), fields, crData));

        // This must be set before fillExpFields and sortCrossRepRst, because both read the result
        // back from rst.
        rst.setCrossRepRst(crRst);

        // Expressions are evaluated before the result sort, so their values move with their rows.
        fillExpFields(req, rst);

        //Sort the cross report result
        if (crossRep.SORTCRFIELDS != null && crossRep.SORTCRFIELDS.length() > 0)
        {
            sortCrossRepRst(rst);
            //Group flags follow the new row order
            crRst.setRowGrpFlags(CrossRepGroupHelper.buildGrpRowFlags(crRepInfo.getCrGrpList(), fields, crData));
        }
    }

    /**
     *  Sorts the query result by the dimension fields
     */
    private void sortQueryResult(List[] queryRst, RepInfo repInfo)
            throws CharismaException
    {
        // Only types 1 and 2 become sort keys, all ascending. For fields B(2), A(1), C(3) the keys
        // are A, then B.
        List crFields = repInfo.getCrossRepInfo().getCrFieldList();
        List noTailField = new ArrayList();
        List tailFields = new ArrayList();
        int fieldType = 0;
        ST_CRFIELD item = null;
        int len = crFields.size();
        for (int i = 0; i < len; i++)
        {
            item = (ST_CRFIELD) crFields.get(i);
            fieldType = item.CRFIELDTYPE;
            if (fieldType == 1)
                noTailField.add(item.DATAEXP);
            else if (fieldType == 2)
                tailFields.add(item.DATAEXP);
        }
        //Type 1 fields sort before type 2 fields
        noTailField.addAll(tailFields);

        int[][] sortExts = new int[2][noTailField.size()];
        String exp = null;
        for (int i = 0; i < sortExts[1].length; i++)
        {
            //Position of the expression in the query result arrays
            exp = (String) noTailField.get(i);
            int colIdx = ReportUtil.getFieldIndex(exp, repInfo);
            sortExts[0][i] = colIdx;
            sortExts[1][i] = 0; //ascending
        }

        ArrayHelper.sort(queryRst, sortExts);
    }

    /**
     * Marks for each group level the rows that end a group
     */
    private boolean[][] computeGroupBreaks(List[] queryRst, List crColGrps,
                                           List crColFields)
    {
        // rt[level][row] is true when the row is the last of its group: some grouping column
        // differs in the next row, or it is the last row. Group values x, x, y give false, true,
        // true.
        boolean[][] rt = new boolean[crColGrps.size()][queryRst[0].size()];
        ST_CRCOLGRP item;
        int[] varLvar;
        Object val1 = null;
        Object val2 = null;
        int ncols = 0;
        int nrows = 0;
        // Each level is computed on its own, so the loop direction does not change the result.
        for (int i = crColGrps.size() - 1; i >= 0; i--)
        {
            item = (ST_CRCOLGRP) crColGrps.get(i);
            //Columns of the data arrays that belong to this group
            varLvar = findCrFieldIndexes(crColFields, StringHelper.splitStrToArr(
                    item.GRPCRFIELDS, ",", true, true));
            ncols = queryRst[0].size();
            for (int row = 0; row < ncols; row++)
            {
                //The last row always ends a group
                if (row == ncols - 1)
                {
                    rt[i][row] = true;
                    break;
                }

                for (int col = 0; col < varLvar.length; col++)
                {
                    nrows = varLvar[col];
                    val1 = queryRst[nrows].get(row);
                    val2 = queryRst[nrows].get(row + 1);
                    if (!CompareHelper.isEquals(val1, val2))
                        rt[i][row] = true;
                }
            }
        }

        return rt;
    }

    /**
     *  Evaluates the expression fields (types 5 and 4) of the cross report result
     */
    private void fillExpFields(HttpServletRequest req, RepResult rst)
            throws CharismaException
    {
        List[] queryData = rst.getCrossRepRst().getResultLists();
        ST_CRFIELD[] crFields = rst.getCrossRepRst().getCrFields();
        boolean[][] expFlags = rst.getCrossRepRst().getMergedFlags();

        int fcount = 0;
        int nrecs = 0;
        Object val = null;
        boolean hasExp = false;
        // Only columns of type 4 or 5 are overwritten, in every row. The row count comes from
        // column 0.
        for (int i = 0; i < queryData.length; i++)
        {
            hasExp = false;
            if (crFields[i].CRFIELDTYPE == 5)
                hasExp = true;
            else if (crFields[i].CRFIELDTYPE == 4)
                hasExp = true;
            if (!hasExp)
                continue;
            else
            {
                fcount = queryData[0].size();
                for (int j = 0; j < fcount; j++)
                {
                    val = RepExpEvaluator.evalExp(crFields[i].DATAEXP, 
                                                                        req, 
                                                                        rst, 
                                                                        new RepExpParams(
                                                                                j, 
                                                                                i)
                                                                        , session);
                    queryData[i].set(j, val);
                    // expFlags is indexed [row][column], while the data is [column][row].
                    expFlags[j][i] = true;
                }
            }
        }
    }

}
