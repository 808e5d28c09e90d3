/*
 * Finds, for one column of a cross result set, the result column that holds a given field's value.
 * The constructor fixes the result and the starting column. Each locate call resets the outputs,
 * then takes one of three paths: it matches the starting column itself, marks a group field and
 * resolves it through CrossRepUtil's column and row lookups, or searches the column array with
 * findIndex using rules chosen by field type. Callers read the getters after locate; a field that
 * cannot be found raises CharismaException code 7.
 */
package charisma;

import charisma.report.tblbean.ST_REPORT;
import charisma.report.tblbean.crossrep.ST_CRFIELD;
import charisma.sys.exception.CharismaException;
import charisma.web.report.data.RepInfo;
import charisma.web.report.data.RepResult;

public class CrossRepCellLocator {
    private RepResult result = null;
    /**
     * Starting column in crFields; -1 is accepted and becomes the last column on the next locate
     * call.
     */
    private int colIndex = 0;
    private ST_CRFIELD[] crFields = null;
    private RepInfo repInfo = null;
    private boolean groupField = false;
    private int fieldIndex = 0;        //用于在交叉结果集中定位结果集合的列索引, 此索引指的是隐藏列在结果集中的索引
    /**
     * Set only for group fields, from CrossRepUtil.findColIndex; reset to 0 on each locate.
     */
    private int extraIndex = 0;
    /**
     * Set only on the group-field path of locate, from CrossRepUtil.findRowIndex; locate does not
     * reset it.
     */
    private int relatedIndex = 0;
    private ST_CRFIELD field = null;

    public CrossRepCellLocator(RepResult result, int colIndex) {
        this.result = result;
        this.colIndex = colIndex;
        this.crFields = this.result.getCrossRepRst().getCrFields();
        this.repInfo = this.result.getRepInfo();
    }

    public boolean isGroupField() {
        return this.groupField;
    }

    /**
     * Searches crFields for a column whose CRFIELDID matches the field, case-insensitively.
     * Direction and bounds depend on the searched field's type and on the type of the starting
     * column. Returns the first match and throws CharismaException when nothing matches.
     */
    private int findIndex(ST_CRFIELD field) throws CharismaException {
        String fieldId = field.CRFIELDID;
        int filedType = field.CRFIELDTYPE.intValue();
        ST_CRFIELD hiddenField = this.crFields[this.colIndex];
        int hiddenFieldType = hiddenField.CRFIELDTYPE.intValue();
        int index = -1;
        // 如果是普通值域或对应的汇总值域,从前向后找
        if (filedType == 1 || filedType == 5 || hiddenFieldType == 1 || hiddenFieldType == 5) {
            int len = this.crFields.length;
            for (int i = 0; i < len; i++) {
                if (this.crFields[i].CRFIELDID.equalsIgnoreCase(fieldId)) {
                    index = i;
                    break;
                }
            }
        } else {
            if (filedType == 3) {
                boolean inTitle = hiddenFieldType == 3;
                // A type-3 starting column keeps the search inside the run of adjacent type-3
                // columns of the same detail. For example, starting at column 5 with CRFIELDNO 2,
                // the left scan stops at the first non-type-3 column or at one whose CRFIELDNO
                // exceeds 2.
                if (inTitle) { //在标题中,先从左边找,如果没找到再从右边找
                    for (int i = colIndex - 1; i >= 0; i--) {
                        ST_CRFIELD f = crFields[i];
                        if (f.CRFIELDNO.intValue() > hiddenField.CRFIELDNO.intValue()) // 本栏次已经查找完毕了
                            break;

                        if (f.CRFIELDTYPE.intValue() == 3) {
                            if (f.CRFIELDID.equalsIgnoreCase(fieldId)) {
                                index = i;
                                break;
                            }
                        } else {
                            break;
                        }
                    }

                    // The index == -1 condition skips the right scan when the left scan already
                    // found the field; here the scan stops at a CRFIELDNO below the starting one.
                    for (int j = colIndex + 1, m = crFields.length; index == -1 && j < m; j++) {
                        ST_CRFIELD f = crFields[j];
                        if (f.CRFIELDNO.intValue() < hiddenField.CRFIELDNO.intValue()) // 本栏次已经查找完毕了
                            break;

                        if (f.CRFIELDTYPE.intValue() == 3) {
                            if (f.CRFIELDID.equalsIgnoreCase(fieldId)) {
                                index = j;
                                break;
                            }
                        } else {
                            break;
                        }
                    }
                } else { //不在标题中,按汇总显示位置决定查找方向
                    // SUMDISPPOS 2 searches leftward from the starting column; any other value
                    // searches rightward. Neither direction has a stop condition other than a
                    // match or the array end.
                    if (hiddenField.SUMDISPPOS.intValue() == 2) { //值域的左边
                        for (int i = colIndex - 1; i >= 0; i--) {
                            ST_CRFIELD f = crFields[i];

                            if (f.CRFIELDID.equalsIgnoreCase(fieldId)) {
                                index = i;
                                break;
                            }
                        }
                    } else { //值域的右边
                        for (int j = colIndex + 1, m = crFields.length; j < m; j++) {
                            ST_CRFIELD f = crFields[j];

                            if (f.CRFIELDID.equalsIgnoreCase(fieldId)) {
                                index = j;
                                break;
                            }
                        }
                    }
                }
            } else if (filedType == 4) {
                // colGrpIdxs marks columns in no column group with -1, and those are skipped. A
                // summary shown on the opposite side ends the scan in that direction (SUMDISPPOS 2
                // going left, 1 going right).
                int[] grpColSumFieldIndexes = result.getCrossRepRst().getColGrpIdxs();
                //先向左、再向右查找对应的汇总列,遇到反方向显示的汇总列即停止
                for (int i = colIndex - 1; i >= 0; i--) {
                    ST_CRFIELD f = crFields[i];
                    if (grpColSumFieldIndexes[i] == -1)
                        continue;
                    if (f.SUMDISPPOS.intValue() == 2)
                        break;
                    if (f.CRFIELDID.equalsIgnoreCase(fieldId)) {
                        index = i;
                        break;
                    }
                }

                for (int j = colIndex + 1, m = crFields.length; index == -1 && j < m; j++) {
                    if (grpColSumFieldIndexes[j] == -1)
                        continue;
                    ST_CRFIELD f = crFields[j];
                    if (f.SUMDISPPOS.intValue() == 1)
                        break;
                    if (f.CRFIELDID.equalsIgnoreCase(fieldId)) {
                        index = j;
                        break;
                    }
                }
            }
        }

        // The message names the report as SUBSYS.REPID and the missing field id, with error code
        // 7.
        if (index == -1) {
            ST_REPORT report = repInfo.getReport();
            throw new CharismaException(7,
                                        new StringBuffer("在报表").append(report.SUBSYS)
                                        .append(".").append(report.REPID)
                                        .append("中交叉报表结果集中没有找到标识为")
                                        .append(fieldId)
                                        .append("的结果交叉列信息!").toString());
        }

        return index;
    }

    /**
     * Resolves fieldId relative to colIndex and stores the outcome for the getters; groupField,
     * fieldIndex and extraIndex describe only the last call.
     */
    public void locate(String fieldId) throws CharismaException {
        if (this.colIndex == -1)
            colIndex = crFields.length - 1;
        groupField = false;
        extraIndex = 0;
        fieldIndex = 0;

        // When the column being located is itself the requested field, no search is needed.
        ST_CRFIELD hiddenField = this.crFields[this.colIndex];
        if (hiddenField.CRFIELDID.equalsIgnoreCase(fieldId)) { //正好匹配当前交叉列
            this.field = this.crFields[this.colIndex];
            fieldIndex = colIndex;
        } else { //从报表的定义中查找值域信息
            // The definition comes from the report info, not the result columns. A type-2 group
            // field is then resolved through CrossRepUtil and keeps fieldIndex at the current
            // column; other types go through findIndex.
            this.field = CrossRepUtil.findCrField(this.result.getRepInfo(), fieldId, true);
            
            // 如果是分组列,需要进行特殊的处理
            if (field.CRFIELDTYPE.intValue() == 2) {   // 是分组值域
                groupField = true;
                extraIndex = CrossRepUtil.findColIndex(repInfo, fieldId, true);
                fieldIndex = colIndex;
                relatedIndex = CrossRepUtil.findRowIndex(result, fieldIndex, true);
            } else {
                fieldIndex = findIndex(field);
            }
        }
    }

    public int getFieldIndex() {
        return this.fieldIndex;
    }

    public int getExtraIndex() {
        return this.extraIndex;
    }

    public ST_CRFIELD getField() {
        return this.field;
    }

    public int getRelatedIndex() {
        return this.relatedIndex;
    }
}
