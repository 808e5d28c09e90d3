/*
 * Turns a report query result into a JFreeChart dataset for one chart definition. collectData
 * first groups the result's rows by an optional series field and a category field. It then
 * evaluates the chart's data expressions over each group and returns four things: the series list,
 * the category keys, a label list kept index-aligned with the keys, and a map from series to
 * category to ChartDataItem. createDataset picks one builder from the chart type number and hands
 * it those four structures. Every builder reads only ChartDataItem values, so collectData must run
 * before any of them. Several builders switch to another builder depending on whether the first
 * category key or value looks like a date.
 */
package charisma;

import charisma.report.tblbean.ST_REPCHART;
import charisma.report.tblbean.ST_REPFIELD;
import charisma.sys.bean.AppSession;
import charisma.sys.common.CloneHelper;
import charisma.sys.common.DateHelper;
import charisma.sys.common.ListHelper;
import charisma.sys.common.ObjectHelper;
import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;
import charisma.web.report.chart.ext.ExtXYZSeries;
import charisma.web.report.chart.ext.ExtXYZSeriesCollection;
import charisma.web.report.data.RepInfo;
import charisma.web.report.data.RepResult;
import charisma.web.report.exp.RepExpParams;
import charisma.web.report.util.ReportUtil;

import java.text.DateFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.category.DefaultIntervalCategoryDataset;
import org.jfree.data.category.IntervalCategoryDataset;
import org.jfree.data.gantt.Task;
import org.jfree.data.gantt.TaskSeries;
import org.jfree.data.gantt.TaskSeriesCollection;
import org.jfree.data.general.Dataset;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.general.PieDataset;
import org.jfree.data.time.Day;
import org.jfree.data.time.Hour;
import org.jfree.data.time.Millisecond;
import org.jfree.data.time.Minute;
import org.jfree.data.time.Month;
import org.jfree.data.time.Quarter;
import org.jfree.data.time.Second;
import org.jfree.data.time.SimpleTimePeriod;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.time.Week;
import org.jfree.data.time.Year;
import org.jfree.data.xy.DefaultHighLowDataset;
import org.jfree.data.xy.DefaultTableXYDataset;
import org.jfree.data.xy.IntervalXYDataset;
import org.jfree.data.xy.OHLCDataset;
import org.jfree.data.xy.TableXYDataset;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.data.xy.XYZDataset;

/**
 * Holds only the session. Each createDataset call builds its own lists and maps, so no chart data
 * is kept between calls.
 */
public class ChartDataBuilder {
    /**
     * Passed on to dictionary description lookups and to expression evaluation, so dictionary
     * labels and expression results both depend on this session.
     */
    private AppSession session = null;

    public ChartDataBuilder(AppSession ss) {
        this.session = ss;
    }

    /**
     * Returns null for null and the object itself for any Number. Text that StringHelper accepts
     * as numeric becomes a parsed Double. Anything else, such as a word or a date string, raises
     * error code 7 naming the value. Builders use this both for category keys used as x values and
     * for evaluated data values, so a non-numeric category on an XY chart fails here.
     */
    private Number toNumber(Object o) throws CharismaException {
        Number n = null;
        if (o == null) {
            return null;
        }
        if (o instanceof Number) {
            n = (Number) o;
        } else if (StringHelper.isNumber(String.valueOf(o))) {
            n = new Double(String.valueOf(o));
        } else {
            throw new CharismaException(7, new StringBuffer("在获取图表数据时，值").append(o).append("不能转化成数字!").toString());
        }
        return n;
    }

    /**
     * The column format at pos is used only when it is a SimpleDateFormat. Any other format, or
     * none, falls back to the year-month-day pattern. A null date yields an empty label. pos is
     * the category field index, so labels follow that field's display format.
     */
    private String formatDate(Date conValue, RepInfo repInfo, int pos) throws CharismaException {
        String categoryD = "";
        if (conValue != null) {
            DateFormat conformat = null;
            Format[] colFormats = repInfo.getColFormatArr();
            if (colFormats[pos] != null && (colFormats[pos] instanceof SimpleDateFormat)) {
                conformat = (SimpleDateFormat) colFormats[pos];
            } else {
                conformat = new SimpleDateFormat("yyyy-MM-dd");
            }
            categoryD = conformat.format(conValue);
        } else {
            categoryD = "";
        }
        return categoryD;
    }

    // The first present value of the first series decides between a numeric interval dataset and a task (time) dataset.
    private IntervalCategoryDataset createIntervalDataset(List series, List conKeys, List conLbs, Map values) throws CharismaException {
        boolean isNumeric = true;
        // With no series, an empty map is inspected. The single-series case always provides the "" entry.
        Map seriesData = series.size() > 0 ? (Map) values.get(series.get(0)) : new HashMap();
        int count = conKeys.size();
        int i = 0;
        // Only the first category key, in conKeys order, that the first series actually holds is
        // inspected; later values are never checked. A date in that one item therefore routes
        // every series to the task builder. When no key is present at all, the numeric builder is
        // used.
        while (true) {
            if (i >= count) {
                break;
            }
            Object k = conKeys.get(i);
            if (!seriesData.containsKey(k)) {
                i++;
            } else {
                ChartDataItem odata = (ChartDataItem) seriesData.get(k);
                // A value counts as a date only when DateHelper recognises it and its text is not
                // numeric. A plain number therefore still goes to the numeric interval builder
                // even if DateHelper would accept it.
                if (DateHelper.isDate(odata.getData1()) && !StringHelper.isNumber(String.valueOf(odata.getData1()))) {
                    isNumeric = false;
                }
                break;
            }
        }
        if (isNumeric) {
            return createIntervalCategoryDataset(series, conKeys, conLbs, values);
        }
        return createTaskDataset(series, conKeys, conLbs, values);
    }

    /**
     * Builds one row per series and one column per category label. With topNum above zero and more
     * categories in the first series than topNum, only the largest categories of the first series
     * keep their own columns. The rest of each series is summed into a single extra column, and
     * later series reuse the first series' choice of columns.
     */
    private CategoryDataset createCategoryDataset(List series, List conKeys, List conLbs, Map values, int topNum) throws CharismaException {
        DefaultCategoryDataset ds = new DefaultCategoryDataset();
        boolean has_other = false;
        // temp[j] records that column j was emitted. It is shared by all series, so when has_other
        // is set, later series emit only the columns the first series kept.
        boolean[] temp = new boolean[conKeys.size()];
        int seriesNum = series.size();
        for (int i = 0; i < seriesNum; i++) {
            Object serie = series.get(i);
            Map seriesData = (Map) values.get(serie);
            String rowKey = ObjectHelper.obj2String(serie);
            double topV = 0.0d;
            // The first series determines which categories are kept; the rest are summed into "其它".
            if (i == 0 && topNum > 0) {
                Object[] topend = seriesData.values().toArray();
                if (topend.length > topNum) {
                    has_other = true;
                    Arrays.sort(topend, new ChartDataItem());
                    // The threshold is the item at index length - topNum after sorting with the
                    // ChartDataItem comparator. With an ascending order, first-series values 10,
                    // 40, 20, 50, 30 and topNum 3 sort to 10, 20, 30, 40, 50, giving index 2 and
                    // threshold 30. Walking conKeys in order, 10 and 20 go to the other sum (30),
                    // while 40, 50 and 30 keep columns. A null data1 here counts as 0.0.
                    topV = toDouble(((ChartDataItem) topend[topend.length - topNum]).getData1());
                }
            }
            int topCount = 0;
            double other = 0.0d;
            int conLen = conKeys.size();
            for (int j = 0; j < conLen; j++) {
                Object k = conKeys.get(j);
                if (!seriesData.containsKey(k)) {
                    // Without the other bucket, a missing category still gets a null cell so every
                    // series has the same columns. With it, the first series skips missing
                    // categories, and later series add a null cell only for columns already
                    // emitted.
                    if (has_other && (i <= 0 || !temp[j])) {
                    } else {
                        String columnKey = (String) conLbs.get(j);
                        ds.addValue(null, rowKey, columnKey);
                        temp[j] = true;
                        topCount++;
                    }
                } else {
                    ChartDataItem odata = (ChartDataItem) seriesData.get(k);
                    String columnKey2 = (String) conLbs.get(j);
                    Number value = toNumber(odata.getData1());
                    // Null values, values below the threshold and any value arriving after topNum
                    // columns are already kept all fall into the sum, so ties at the threshold
                    // cannot push the kept count past topNum. For later series the choice is by
                    // column only: a column not emitted earlier goes to the sum whatever its
                    // value.
                    if (has_other && ((i == 0 && (value == null || value.doubleValue() < topV || topCount >= topNum)) || (i > 0 && !temp[j]))) {
                        if (value != null) {
                            other += value.doubleValue();
                        }
                    } else {
                        ds.addValue(value, rowKey, columnKey2);
                        temp[j] = true;
                        topCount++;
                    }
                }
            }
            // Only a positive total gets the extra column, so a bucket that sums to zero or below
            // is dropped. The column key is the same text for every series, so all series share
            // that column.
            if (other > 0.0d) {
                ds.addValue(other, rowKey, "其它");
            }
        }
        return ds;
    }

    /**
     * Each series becomes an XYSeries whose x values are the category keys converted with toNumber
     * and whose y values are data1; categories a series lacks are simply not added. The series is
     * created sorted and without duplicate x values, which DefaultTableXYDataset requires of every
     * series it accepts. Two keys converting to the same number raise an exception on add.
     */
    private TableXYDataset createTableXYDataset(List series, List conKeys, Map values) throws CharismaException {
        DefaultTableXYDataset ds = new DefaultTableXYDataset();
        int seriesNum = series.size();
        for (int i = 0; i < seriesNum; i++) {
            Map seriesData = (Map) values.get(series.get(i));
            XYSeries sseries = new XYSeries(String.valueOf(series.get(i)), true, false);
            int conLen = conKeys.size();
            for (int j = 0; j < conLen; j++) {
                Object k = conKeys.get(j);
                if (seriesData.containsKey(k)) {
                    ChartDataItem odata = (ChartDataItem) seriesData.get(k);
                    sseries.add(toNumber(k), toNumber(odata.getData1()));
                }
            }
            ds.addSeries(sseries);
        }
        return ds;
    }

    /**
     * Runs collectData once, then dispatches on CHARTTYPE. The bean's rows, headers, totals and
     * extra are the series list, category keys, category labels and nested value map. An unlisted
     * type raises error code 1, but only after the data has already been collected and evaluated.
     */
    public Dataset createDataset(HttpServletRequest request, ST_REPCHART repChart, RepResult result) throws CharismaException {
        Dataset dataset = null;
        ReportResultBean datas = collectData(request, repChart, result);
        List series = datas.getRows();
        List conKeys = datas.getHeaders();
        List conLbs = datas.getTotals();
        Map values = datas.getExtra();
        int charttype = repChart.CHARTTYPE.intValue();
        // Without a TIMEPERIOD, the time builders use 3, which createTimeSeriesDataset maps to
        // months.
        int timePeriod = 3;
        if (repChart.TIMEPERIOD != null) {
            timePeriod = repChart.TIMEPERIOD.intValue();
        }
        switch (charttype) {
            case 1:
            case 2:
                // -1 means no category limit. PIEMAXCAT applies only to these two types, and with
                // more than one series it limits columns instead of slices.
                int topNum = -1;
                if (repChart.PIEMAXCAT != null) {
                    topNum = repChart.PIEMAXCAT.intValue();
                }
                if (series.size() > 1) {
                    dataset = createCategoryDataset(series, conKeys, conLbs, values, topNum);
                    break;
                } else {
                    dataset = createPieDataset(series, conKeys, conLbs, values, topNum);
                    break;
                }
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                dataset = createCategoryDataset(series, conKeys, conLbs, values, -1);
                break;
            case 10:
                dataset = createIntervalXYDataset(series, conKeys, conLbs, values, timePeriod);
                break;
            case 11:
            case 13:
            case 14:
            case 15:
            case 16:
            case 18:
                dataset = createXYDataset(series, conKeys, conLbs, values, timePeriod);
                break;
            case 12:
                dataset = createTableXYDataset(series, conKeys, values);
                break;
            case 17:
                dataset = createTimeSeriesDataset(series, conKeys, conLbs, values, timePeriod);
                break;
            case 19:
                dataset = createXYZDataset(series, conKeys, conLbs, values);
                break;
            case 20:
                dataset = createIntervalDataset(series, conKeys, conLbs, values);
                break;
            case 21:
            case 22:
                dataset = createOhlcDataset(series, conKeys, conLbs, values);
                break;
            default:
                throw new CharismaException(1, new StringBuffer("不支持的图表类型:").append(charttype).append("!").toString());
        }
        return dataset;
    }

    /**
     * Unlike toNumber, null maps to 0.0 rather than null, so the threshold and the OHLC arrays get
     * zero for a missing value. Any other value must pass StringHelper's numeric check on its
     * text, or error code 7 is raised.
     */
    private double toDouble(Object o) throws CharismaException {
        if (o == null) {
            return 0.0d;
        }
        if (StringHelper.isNumber(String.valueOf(o))) {
            return new Double(String.valueOf(o)).doubleValue();
        }
        throw new CharismaException(7, new StringBuffer("在获取图表数据时，值").append(o).append("不能转化成数字!").toString());
    }

    /**
     * Row i is series i and column j is category j, so the start and end arrays line up with the
     * key arrays by index. A series lacking a category gets null start and end in that cell. Every
     * present item needs a data2 value as its end, or error code 7 is raised.
     */
    private IntervalCategoryDataset createIntervalCategoryDataset(List series, List conKeys, List conLbs, Map values) throws CharismaException {
        String[] rowKeys = ListHelper.list2StrArr(series);
        String[] columnKeys = ListHelper.list2StrArr(conLbs);
        Number[][] start = new Number[rowKeys.length][columnKeys.length];
        Number[][] end = new Number[rowKeys.length][columnKeys.length];
        for (int i = 0; i < rowKeys.length; i++) {
            Map seriesData = (Map) values.get(series.get(i));
            for (int j = 0; j < columnKeys.length; j++) {
                Object k = conKeys.get(j);
                if (!seriesData.containsKey(k)) {
                    start[i][j] = null;
                    end[i][j] = null;
                } else {
                    ChartDataItem odata = (ChartDataItem) seriesData.get(k);
                    start[i][j] = toNumber(odata.getData1());
                    if (odata.getData2() == null) {
                        throw new CharismaException(7, "获取IntervalCategoryDataset时必须给定终止数据值，即报表图表信息中的数据2表达式(DATA2EXP)必须给出!");
                    }
                    end[i][j] = toNumber(odata.getData2());
                }
            }
        }
        return new DefaultIntervalCategoryDataset(rowKeys, columnKeys, start, end);
    }

    /**
     * Only the first series is read, since createDataset calls this only when there is at most one
     * series. The top-N rule matches the first series of createCategoryDataset. Null values,
     * values below the threshold and those after topNum kept slices are summed into one extra
     * slice.
     */
    private PieDataset createPieDataset(List series, List conKeys, List conLbs, Map values, int topNum) throws CharismaException {
        DefaultPieDataset ds = new DefaultPieDataset();
        if (series.size() == 0) {
            return ds;
        }
        Map seriesData = (Map) values.get(series.get(0));
        boolean has_other = false;
        double topV = 0.0d;
        if (topNum > 0) {
            Object[] topend = seriesData.values().toArray();
            if (topend.length > topNum) {
                has_other = true;
                Arrays.sort(topend, new ChartDataItem());
                topV = toDouble(((ChartDataItem) topend[topend.length - topNum]).getData1());
            }
        }
        double other = 0.0d;
        int topCount = 0;
        int conLen = conKeys.size();
        for (int i = 0; i < conLen; i++) {
            Object k = conKeys.get(i);
            if (seriesData.containsKey(k)) {
                ChartDataItem odata = (ChartDataItem) seriesData.get(k);
                Object obj = conLbs.get(i);
                Number value = toNumber(odata.getData1());
                if (has_other && (value == null || value.doubleValue() < topV || topCount >= topNum)) {
                    if (value != null) {
                        other += value.doubleValue();
                    }
                } else {
                    // Slices are keyed by label. Two categories whose labels format to the same
                    // text, such as two dates on one day under the default pattern, end up as one
                    // slice holding the later value.
                    ds.setValue((String) obj, value);
                    topCount++;
                }
            }
        }
        if (other > 0.0d) {
            ds.setValue("其它", other);
        }
        return ds;
    }

    /**
     * Produces a bean in four parts. Its rows are series names in first-seen order, and its
     * headers are the distinct category keys. Its totals are labels aligned with those keys, and
     * its extra maps each series name to a map from category key to ChartDataItem. Category keys
     * are matched with equals, so the same key reaching two series shares one header entry.
     */
    private ReportResultBean collectData(HttpServletRequest request, ST_REPCHART repChart, RepResult result) throws CharismaException {
        int categoryIdx;
        int seriesIdx = 0;
        List series = new ArrayList();
        List conKeys = new ArrayList();
        List conLbs = new ArrayList();
        Map values = new HashMap();
        boolean hasSeries = false;
        // A blank series field means one series named by the empty string; otherwise the series
        // come from the values of that field.
        if (repChart.SERIESFIELD == null || repChart.SERIESFIELD.trim().equals("")) {
            categoryIdx = ReportUtil.getFieldIndex(repChart.CATFIELD, result.getRepInfo());
        } else {
            seriesIdx = ReportUtil.getFieldIndex(repChart.SERIESFIELD, result.getRepInfo());
            hasSeries = true;
            categoryIdx = ReportUtil.getFieldIndex(repChart.CATFIELD, result.getRepInfo());
        }
        Map singeSeries = null;
        if (!hasSeries) {
            series.add("");
            singeSeries = new HashMap();
            values.put("", singeSeries);
        }
        List[] queryResult = result.getQueryResult();
        boolean seriesDic = false;
        boolean catDic = false;
        RepInfo repInfo = result.getRepInfo();
        ST_REPFIELD[] repFields = repInfo.getRepFieldArr();
        // A nonzero DICKIND marks a dictionary field. Its raw value is then wrapped together with
        // its description in square-bracket form, so keys become strings distinct from the raw
        // values.
        if (hasSeries && repFields[seriesIdx].DICKIND.intValue() != 0) {
            seriesDic = true;
        }
        if (repFields[categoryIdx].DICKIND.intValue() != 0) {
            catDic = true;
        }
        // Group the rows per series and category, keeping one column list per query field.
        int recNum = queryResult[0].size();
        // queryResult is column-major, one list per field, and the row count is taken from the
        // first column. For a row with series value A and category 2001, that row's value of every
        // field is appended to the lists stored under A and then 2001. Each group therefore keeps
        // the same column shape as the full result.
        for (int j = 0; j < recNum; j++) {
            Object cur_series = null;
            Map seriesData = null;
            if (hasSeries) {
                cur_series = queryResult[seriesIdx].get(j);
                if (seriesDic) {
                    String cv = ReportUtil.getFieldDicDesc(repInfo, queryResult, j, seriesIdx, false, this.session);
                    cur_series = new StringBuffer("[").append(cur_series).append("]-").append(cv).toString();
                }
                if (!values.containsKey(cur_series)) {
                    series.add(cur_series);
                    seriesData = new HashMap();
                    values.put(cur_series, seriesData);
                } else {
                    seriesData = (Map) values.get(cur_series);
                }
            } else {
                seriesData = singeSeries;
            }
            Object conKey = queryResult[categoryIdx].get(j);
            if (catDic) {
                String cv2 = ReportUtil.getFieldDicDesc(repInfo, queryResult, j, categoryIdx, false, this.session);
                conKey = new StringBuffer("[").append(conKey).append("]-").append(cv2).toString();
            }
            List[] tmp = null;
            if (!seriesData.containsKey(conKey)) {
                // conKeys is shared by all series, so a category is added once, on its first
                // appearance in any series. Its label is appended alongside to keep the two lists
                // index-aligned.
                if (!conKeys.contains(conKey)) {
                    conKeys.add(conKey);
                    if (conKey instanceof Date) {
                        conLbs.add(formatDate((Date) conKey, repInfo, categoryIdx));
                    } else {
                        conLbs.add(String.valueOf(conKey));
                    }
                }
                tmp = new List[queryResult.length];
                for (int k = 0; k < tmp.length; k++) {
                    tmp[k] = new ArrayList();
                }
                seriesData.put(conKey, tmp);
            } else {
                tmp = (List[]) seriesData.get(conKey);
            }
            for (int k2 = 0; k2 < tmp.length; k2++) {
                tmp[k2].add(queryResult[k2].get(j));
            }
        }
        // Numeric or date categories from a non-dictionary field are sorted into natural order so
        // axes run ascending. This needs every key to be mutually comparable with the first one.
        // The labels are rebuilt afterwards, because sorting the keys alone would break the index
        // pairing the builders rely on.
        if (repFields[categoryIdx].DICKIND.intValue() == 0 && conKeys.size() > 0 && ((conKeys.get(0) instanceof Number) || (conKeys.get(0) instanceof Date))) {
            Collections.sort(conKeys);
            conLbs.clear();
            for (int c = 0; c < conKeys.size(); c++) {
                Object sk = conKeys.get(c);
                if (sk instanceof Date) {
                    conLbs.add(formatDate((Date) sk, repInfo, categoryIdx));
                } else {
                    conLbs.add(String.valueOf(sk));
                }
            }
        }
        // Evaluate the data expressions over each group and replace the grouped rows with the results.
        int seriesNum = series.size();
        for (int i = 0; i < seriesNum; i++) {
            Object serie = series.get(i);
            Map seriesData2 = (Map) values.get(serie);
            // The keys are copied to an array first, so the loop can replace each value in the
            // same map without iterating over its live key set.
            Object[] _conKeys = seriesData2.keySet().toArray();
            for (int j2 = 0; j2 < _conKeys.length; j2++) {
                Object _conKey = _conKeys[j2];
                List[] tmp2 = (List[]) seriesData2.get(_conKey);
                // The clone receives just this group's rows, so expressions such as sums see only
                // the group while keeping the report's field information. setQueryResult is
                // applied to the clone rather than to the shared result used by the next groups.
                RepResult tmpResult = (RepResult) CloneHelper.cloneObj(result);
                tmpResult.setQueryResult(tmp2);
                ChartDataItem oData = new ChartDataItem();
                oData.setSeries(String.valueOf(serie));
                oData.setCategory(_conKey);
                int recLen = tmp2[0].size();
                // The expression is evaluated at the group's last row index, recLen - 1; a group
                // built from three rows is evaluated at index 2. data1 is always evaluated. data2
                // to data5 stay unset unless their expression is non-blank, and the builders that
                // read them then see null.
                oData.setData1(RepExpEvaluator.evalExpSafe(repChart.DATA1EXP, request, tmpResult, new RepExpParams(recLen - 1), this.session));
                if (repChart.DATA2EXP != null && repChart.DATA2EXP.trim().length() > 0) {
                    oData.setData2(RepExpEvaluator.evalExpSafe(repChart.DATA2EXP, request, tmpResult, new RepExpParams(recLen - 1), this.session));
                }
                if (repChart.DATA3EXP != null && repChart.DATA3EXP.trim().length() > 0) {
                    oData.setData3(RepExpEvaluator.evalExpSafe(repChart.DATA3EXP, request, tmpResult, new RepExpParams(recLen - 1), this.session));
                }
                if (repChart.DATA4EXP != null && repChart.DATA4EXP.trim().length() > 0) {
                    oData.setData4(RepExpEvaluator.evalExpSafe(repChart.DATA4EXP, request, tmpResult, new RepExpParams(recLen - 1), this.session));
                }
                if (repChart.DATA5EXP != null && repChart.DATA5EXP.trim().length() > 0) {
                    oData.setData5(RepExpEvaluator.evalExpSafe(repChart.DATA5EXP, request, tmpResult, new RepExpParams(recLen - 1), this.session));
                }
                // After this put, each map value is an ChartDataItem instead of the List[] of
                // grouped rows. Every create method casts to ChartDataItem, so they can only
                // run on data that has been through this pass.
                seriesData2.put(_conKey, oData);
            }
        }
        ReportResultBean data = new ReportResultBean();
        data.setRows(series);
        data.setHeaders(conKeys);
        data.setTotals(conLbs);
        data.setExtra(values);
        return data;
    }

    /**
     * Dates pass through unchanged. Any other value, including a number or a dictionary label, is
     * turned into text and parsed by DateHelper.
     */
    private Date toDate(Object o) throws CharismaException {
        if (o instanceof Date) {
            return (Date) o;
        }
        return DateHelper.strToDate(String.valueOf(o));
    }

    /**
     * Builds one TaskSeries per series, holding one Task per category the series has. Each Task is
     * described by the category label and spans data1 to data2 as dates. A missing data2 raises
     * error code 7 before that item is added.
     */
    private IntervalCategoryDataset createTaskDataset(List series, List conKeys, List conLbs, Map values) throws CharismaException {
        String[] rowKeys = ListHelper.list2StrArr(series);
        String[] columnKeys = ListHelper.list2StrArr(conLbs);
        TaskSeriesCollection ts = new TaskSeriesCollection();
        for (int i = 0; i < rowKeys.length; i++) {
            TaskSeries tk = new TaskSeries(rowKeys[i]);
            Map seriesData = (Map) values.get(series.get(i));
            for (int j = 0; j < columnKeys.length; j++) {
                Object k = conKeys.get(j);
                if (seriesData.containsKey(k)) {
                    ChartDataItem odata = (ChartDataItem) seriesData.get(k);
                    Date start = toDate(odata.getData1());
                    if (odata.getData2() == null) {
                        throw new CharismaException(7, "获取IntervalCategoryDataset时,终止数据(时间)值不能为空！即报表图表信息中必须给出数据2表达式(DATA2EXP)的值!");
                    }
                    Date end = toDate(odata.getData2());
                    tk.add(new Task((String) conLbs.get(j), new SimpleTimePeriod(start, end)));
                }
            }
            ts.add(tk);
        }
        return ts;
    }

    /**
     * Only the very first category key decides the chart's kind: isNumber is set after that one
     * check and stays set across series. If that key is a non-numeric date, the whole input goes
     * to createTimeSeriesDataset. Otherwise every key is converted with toNumber, so a later
     * non-numeric key raises an error. Categories a series lacks are skipped.
     */
    private XYDataset createXYDataset(List series, List conKeys, List conLbs, Map values, int timePeriod) throws CharismaException {
        XYSeriesCollection xyc = new XYSeriesCollection();
        boolean isNumber = false;
        int numSeries = series.size();
        for (int i = 0; i < numSeries; i++) {
            Map seriesData = (Map) values.get(series.get(i));
            XYSeries xy = new XYSeries(String.valueOf(series.get(i)));
            int conLen = conKeys.size();
            for (int j = 0; j < conLen; j++) {
                Object k = conKeys.get(j);
                if (!isNumber) {
                    if (DateHelper.isDate(k) && !StringHelper.isNumber(String.valueOf(k))) {
                        return createTimeSeriesDataset(series, conKeys, conLbs, values, timePeriod);
                    }
                    isNumber = true;
                }
                if (seriesData.containsKey(k)) {
                    ChartDataItem odata = (ChartDataItem) seriesData.get(k);
                    xy.add(toNumber(k), toNumber(odata.getData1()));
                }
            }
            xyc.addSeries(xy);
        }
        return xyc;
    }

    /**
     * x is the category key, y is data1 and z is data2, each passed through toNumber. A missing
     * data2 therefore gives a null z, and a non-numeric key raises error code 7.
     */
    private XYZDataset createXYZDataset(List series, List conKeys, List conLbs, Map values) throws CharismaException {
        ExtXYZSeriesCollection xyzc = new ExtXYZSeriesCollection();
        int numSeries = series.size();
        for (int i = 0; i < numSeries; i++) {
            Map seriesData = (Map) values.get(series.get(i));
            ExtXYZSeries xyz = new ExtXYZSeries(String.valueOf(series.get(i)));
            int conLen = conKeys.size();
            for (int j = 0; j < conLen; j++) {
                Object k = conKeys.get(j);
                if (seriesData.containsKey(k)) {
                    ChartDataItem odata = (ChartDataItem) seriesData.get(k);
                    xyz.add(toNumber(k), toNumber(odata.getData1()), toNumber(odata.getData2()));
                }
            }
            xyzc.addSeries(xyz);
        }
        return xyzc;
    }

    /**
     * Each present category key is parsed into a date and placed in the period chosen by
     * timePeriod, with 1 to 9 running from Year down to Millisecond. Any other value adds nothing
     * and leaves the series empty.
     */
    private TimeSeriesCollection createTimeSeriesDataset(List series, List conKeys, List conLbs, Map values, int timePeriod) throws CharismaException {
        TimeSeriesCollection tsc = new TimeSeriesCollection();
        int numSeries = series.size();
        for (int i = 0; i < numSeries; i++) {
            Object serie = series.get(i);
            TimeSeries ts = new TimeSeries(String.valueOf(serie));
            Map seriesData = (Map) values.get(serie);
            int conLen = conKeys.size();
            for (int j = 0; j < conLen; j++) {
                Object k = conKeys.get(j);
                if (seriesData.containsKey(k)) {
                    ChartDataItem odata = (ChartDataItem) seriesData.get(k);
                    switch (timePeriod) {
                        case 1:
                            // addOrUpdate replaces the value already stored for the same period,
                            // so keys falling into one period keep only the last in conKeys order.
                            // With period 3, data for the 3rd and 20th of one month leave just the
                            // 20th's value.
                            ts.addOrUpdate(new Year(toDate(k)), toNumber(odata.getData1()));
                            break;
                        case 2:
                            ts.addOrUpdate(new Quarter(toDate(k)), toNumber(odata.getData1()));
                            break;
                        case 3:
                            ts.addOrUpdate(new Month(toDate(k)), toNumber(odata.getData1()));
                            break;
                        case 4:
                            ts.addOrUpdate(new Week(toDate(k)), toNumber(odata.getData1()));
                            break;
                        case 5:
                            ts.addOrUpdate(new Day(toDate(k)), toNumber(odata.getData1()));
                            break;
                        case 6:
                            ts.addOrUpdate(new Hour(toDate(k)), toNumber(odata.getData1()));
                            break;
                        case 7:
                            ts.addOrUpdate(new Minute(toDate(k)), toNumber(odata.getData1()));
                            break;
                        case 8:
                            ts.addOrUpdate(new Second(toDate(k)), toNumber(odata.getData1()));
                            break;
                        case 9:
                            ts.addOrUpdate(new Millisecond(toDate(k)), toNumber(odata.getData1()));
                            break;
                    }
                }
            }
            tsc.addSeries(ts);
        }
        return tsc;
    }

    /**
     * Reads only the first series. Each category it holds becomes one bar, in conKeys order: the
     * key is the date, and data1 to data5 are open, high, low, close and volume.
     */
    private OHLCDataset createOhlcDataset(List series, List conKeys, List conLbs, Map values) throws CharismaException {
        Object name = "";
        // With no series, the key "" is looked up; when no map is stored under it, an empty one is used.
        if (series != null && series.size() != 0) {
            name = series.get(0);
        }
        Map data = (Map) values.get(name);
        if (data == null) {
            data = new HashMap();
        }
        int len = data.keySet().size();
        Date[] date = new Date[len];
        double[] open = new double[len];
        double[] high = new double[len];
        double[] low = new double[len];
        double[] close = new double[len];
        double[] volume = new double[len];
        int j = 0;
        int conLen = conKeys.size();
        for (int i = 0; i < conLen; i++) {
            Object k = conKeys.get(i);
            if (data.containsKey(k)) {
                ChartDataItem odata = (ChartDataItem) data.get(k);
                date[j] = toDate(k);
                open[j] = toDouble(odata.getData1());
                high[j] = toDouble(odata.getData2());
                low[j] = toDouble(odata.getData3());
                close[j] = toDouble(odata.getData4());
                volume[j] = toDouble(odata.getData5());
                j++;
            }
        }
        return new DefaultHighLowDataset(String.valueOf(name), date, open, high, low, close, volume);
    }

    /**
     * Same steps as createXYDataset, including the switch to a time series when the first key is a
     * non-numeric date. Both collection types that can be returned serve as an IntervalXYDataset.
     */
    private IntervalXYDataset createIntervalXYDataset(List series, List conKeys, List conLbs, Map values, int timePeriod) throws CharismaException {
        XYSeriesCollection xyc = new XYSeriesCollection();
        boolean isNumber = false;
        int numSeries = series.size();
        for (int i = 0; i < numSeries; i++) {
            Map seriesData = (Map) values.get(series.get(i));
            XYSeries xy = new XYSeries(String.valueOf(series.get(i)));
            int conLen = conKeys.size();
            for (int j = 0; j < conLen; j++) {
                Object k = conKeys.get(j);
                if (!isNumber) {
                    if (DateHelper.isDate(k) && !StringHelper.isNumber(String.valueOf(k))) {
                        return createTimeSeriesDataset(series, conKeys, conLbs, values, timePeriod);
                    }
                    isNumber = true;
                }
                if (seriesData.containsKey(k)) {
                    ChartDataItem odata = (ChartDataItem) seriesData.get(k);
                    xy.add(toNumber(k), toNumber(odata.getData1()));
                }
            }
            xyc.addSeries(xy);
        }
        return xyc;
    }
}
