/*
 * Serializable data bean grouping the configuration of a cross report: its ST_CROSSREP header row,
 * plus lists and maps for fixed row fields, column fields whose values expand into extra columns,
 * summed value fields, column groups, row groups with their subtotals, and per-group header and
 * footer display types. It performs no computation and returns exactly what was set; RepInfo holds
 * one instance through crossRepInfo. Every field starts null, so readers must cope with a section
 * that was never filled.
 */
package charisma.web.report.data;

import charisma.report.tblbean.crossrep.ST_CROSSREP;
import charisma.sys.bean.DataBean;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Getters return the stored List, Map or array reference itself and setters keep the caller's
 * reference, so later edits on either side are shared with this bean.
 */
public class CrossRepInfo extends DataBean implements Serializable {
    // crossRep基本信息
    private ST_CROSSREP crossRep = null;

    // crossfield列表
    private List crFieldList = null;

    // 横向字段列表,如果该字段存在,则表示交叉报表左侧总是固定的几列
    private List crRowFieldList = null;

    // 纵向字段列表,需要根据该字段算出后侧插入的字段
    private List crColFieldList = null;

    // 汇总字段列表(纵向单元格的值)，纵向字段可能有多个，这里只获取不同的单元格字段的值
    private List crValFieldList = null;

    // 汇总字段列表,刚好是sumfield表对应选中的字段
    private List crSumFieldList = null;

    // 横向组列表
    private List crColGrpSumFieldList = null;

    // 汇总方式列表,横向的汇总方式
    private List crSumList = null;

    // 包含汇总列编号以及对应的CrossRepField
    private Map crSumFieldMap = null;

    // 横向汇总字段组列表
    private List crColGrpList = null;

    // 纵向分组列表
    private List crGrpList = null;

    // 横向汇总列头显示数据类型map,可能自带sql语句
    private Map crColSumHdMap = null;

    // 纵向分组汇总(小计)列表
    private List crGrpSumList = null;

    // 纵向分组汇总(小计)
    private Map crGrpSumFieldMap = null;

    // 纵向分组头数据类型
    private String[] crGrpHdDTContArr = null;

    // 纵向分组尾数据类型
    private String[] crGrpFtDTContArr = null;

    /**
     * 交叉报表数据类型列信息列表
     * 
     * @return
     */
    public List getCrColFieldList() {
        return crColFieldList;
    }

    /**
     * 交叉表头分组列表
     * 
     * @return
     */
    public List getCrColGrpList() {
        return crColGrpList;
    }

    /**
     * 横向组列表
     * 
     * @return
     */
    public List getCrColGrpSumFieldList() {
        return crColGrpSumFieldList;
    }

    public Map getCrColSumHdMap() {
        return crColSumHdMap;
    }

    public List getCrFieldList() {
        return crFieldList;
    }

    public String[] getCrGrpFtDTContArr() {
        return crGrpFtDTContArr;
    }

    public String[] getCrGrpHdDTContArr() {
        return crGrpHdDTContArr;
    }

    public List getCrGrpList() {
        return crGrpList;
    }

    /**
     * crGrpSumFieldMap and crGrpSumList are set separately; this class does not keep them
     * consistent with each other.
     */
    public Map getCrGrpSumFieldMap() {
        return crGrpSumFieldMap;
    }

    public List getCrGrpSumList() {
        return crGrpSumList;
    }

    public List getCrRowFieldList() {
        return crRowFieldList;
    }

    public List getCrSumFieldList() {
        return crSumFieldList;
    }

    /**
     * crSumFieldMap is held apart from crSumFieldList, and nothing in this class keeps the two in
     * step.
     */
    public Map getCrSumFieldMap() {
        return crSumFieldMap;
    }

    public List getCrSumList() {
        return crSumList;
    }

    public List getCrValFieldList() {
        return crValFieldList;
    }

    /**
     * 交叉表头基本信息
     * 
     * @return
     */
    public ST_CROSSREP getCrossRep() {
        return crossRep;
    }

    /**
     * Setters accept null, which simply clears that section.
     */
    public void setCrColFieldList(List list) {
        crColFieldList = list;
    }

    public void setCrColGrpList(List list) {
        crColGrpList = list;
    }

    public void setCrColGrpSumFieldList(List list) {
        crColGrpSumFieldList = list;
    }

    public void setCrColSumHdMap(Map map) {
        crColSumHdMap = map;
    }

    public void setCrFieldList(List list) {
        crFieldList = list;
    }

    public void setCrGrpFtDTContArr(String[] arr) {
        crGrpFtDTContArr = arr;
    }

    public void setCrGrpHdDTContArr(String[] arr) {
        crGrpHdDTContArr = arr;
    }

    public void setCrGrpList(List list) {
        crGrpList = list;
    }

    public void setCrGrpSumFieldMap(Map map) {
        crGrpSumFieldMap = map;
    }

    public void setCrGrpSumList(List list) {
        crGrpSumList = list;
    }

    public void setCrRowFieldList(List list) {
        crRowFieldList = list;
    }

    public void setCrSumFieldList(List list) {
        crSumFieldList = list;
    }

    public void setCrSumFieldMap(Map map) {
        crSumFieldMap = map;
    }

    public void setCrSumList(List list) {
        crSumList = list;
    }

    public void setCrValFieldList(List list) {
        crValFieldList = list;
    }

    /**
     * Replaces only the header row; the field lists and maps stay as previously set.
     */
    public void setCrossRep(ST_CROSSREP rep) {
        crossRep = rep;
    }
}
