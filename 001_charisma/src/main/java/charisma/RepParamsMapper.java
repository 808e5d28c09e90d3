/*
 * Builds a new RepParams from a map of values. It sets the page number (from toPageNo), rows per
 * page, chart number, display type and list format, each only when its key has a value that is not
 * blank after trimming.
 */
package charisma;

import charisma.web.report.data.RepParams;

import java.util.Map;

public class RepParamsMapper {
    /**
     * 使该类不能实例化
     */
    private RepParamsMapper () {
    }

    public static RepParams parseRepParams (Map data) {
        RepParams repParams = new RepParams ();
        Object value = data.get ("toPageNo");
        if (value != null && String.valueOf (value).trim ().length () > 0) {
            // Numeric keys go through Integer.parseInt, so non-numeric text throws
            // NumberFormatException; missing or blank keys leave the RepParams defaults in place.
            repParams.setPageNo (Integer.parseInt (String.valueOf (value)));
        }
        value = data.get ("perRows");
        if (value != null && String.valueOf (value).trim ().length () > 0) {
            repParams.setPerRows (Integer.parseInt (String.valueOf (value)));
        }

        //图形查询
        value = data.get ("chartNo");
        if (value != null && String.valueOf (value).trim ().length () > 0) {
            repParams.setChartNo (Integer.parseInt (String.valueOf (value)));
        }

        value = data.get ("dispType");
        if (value != null && String.valueOf (value).trim ().length () > 0) {
            repParams.setDispType (Integer.parseInt (String.valueOf (value)));
        }

        value = data.get ("repListFmt");
        if (value != null && String.valueOf (value).trim ().length () > 0) {
            repParams.setRepListFmt(String.valueOf (value));
        }
        return repParams;
    }
}
