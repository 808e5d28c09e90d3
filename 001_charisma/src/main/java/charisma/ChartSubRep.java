/*
 * Holds chart display settings for a report sub-report on top of SubRepInfo: display type, chart
 * number, whether line colours change, and a minimum row count. The display type comes from the
 * ST_SUBREP DISPTYPE column when it is set. Otherwise parse() reads it from the params that
 * SubRepInfo.parse fills. The other three settings come only from those params. parseDispType
 * gives the display type statically, without building an object.
 */
package charisma;

import charisma.report.tblbean.ST_SUBREP;
import charisma.sys.bean.AppSession;
import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;
import charisma.web.report.data.RepResult;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class ChartSubRep extends SubRepInfo {
	//显示类型，默认为-1，表示未设置
	private int dispType = -1;
	
	//图表编号，默认为-1
	private int chartNo = -1;
	//是否改变线条颜色，参数isChgColor为"0"时不改变
	private boolean chgColor = true;
	
	//最小显示行数，默认为0
	private int minDispRows = 0;
	
	public ChartSubRep(ST_SUBREP subrep, AppSession session) {
        super(subrep, session);
        
        if (subrep.DISPTYPE != null) {
            dispType = subrep.DISPTYPE.intValue();
			// The value is also appended as an expression, so the superclass params carry dispType
			// along with NRPARAMS.
			super.appendExpr("dispType=" + subrep.DISPTYPE);
        }

        super.appendExpr(subrep.NRPARAMS);
	}
	
	public ChartSubRep(String subRepId, AppSession session) {
		super(subRepId, session);
	}
	
	/**
	 * Returns DISPTYPE when set. Otherwise it scans the '&'-separated NRPARAMS for an item such as
	 * "dispType = 3", matching the name case-insensitively and trimming around '=', and returns 3.
	 * Non-numeric values are skipped, and -1 means none was found.
	 */
	public static int parseDispType(ST_SUBREP subrep) {
		if (subrep.DISPTYPE != null) {
			return subrep.DISPTYPE.intValue();
		}		
        List paramItemList = StringHelper.splitStr(subrep.NRPARAMS, "&", true, true);

        int n = paramItemList.size();
        for (int i = 0; i < n; i++) {
        	String tmpStr = (String) paramItemList.get(i);
			if (StringHelper.startsWithIgnoreCase(tmpStr, "dispType")) {
				String value = tmpStr.substring("dispType".length()).trim();
				if (value.startsWith("=")) {
					value = value.substring(1).trim();
					if (StringHelper.isNumber(value)) {
						return Integer.parseInt(value);
					}
				}
			}
		}
        
        return -1;
	}
	
    public void parse(HttpServletRequest request, RepResult result,
    		int tbId) throws CharismaException {
        super.parse(request, result, tbId);
        
		// Only a sub-report without DISPTYPE takes dispType from params, and an empty value leaves
		// it at -1.
		if (this.dispType == -1 && params.containsKey("dispType")) {
			String value = ((String) params.get("dispType"));
			if (value.length() > 0) {
				dispType = Integer.parseInt(value);
			}
		}	
		
		if (params.containsKey("chartNo")) {
			String value = ((String) params.get("chartNo"));
			if (value.length() > 0) {
				chartNo = Integer.parseInt(value);
			}
		}	
		
        if (params.containsKey("isChgColor")) {
            String value = (String) params.get("isChgColor");
    		// Any value other than "0", including an empty one, keeps colour changing on.
    		if (value.equals("0")) {
    			this.chgColor = false;	
    		} else {
    			this.chgColor = true;
    		}
        }
        
        // minDispRows takes precedence when both spellings are present.
        if (params.containsKey("minDispRows")) {
            String value = (String) params.get("minDispRows");
    		if (value.length() > 0) {
    			this.minDispRows = Integer.parseInt(value);
    		}        	
        } else if (params.containsKey("minDispRow")) {
        	//同时接受参数名minDispRow
       	   String value = (String) params.get("minDispRow");
       	   this.minDispRows = Integer.parseInt(value);
        }
    }	
	
	public boolean isChgColor() {
		return chgColor;
	}

	
	public int getChartNo() {
		return chartNo;
	}
	
	public int getDispType() {
		return dispType;
	}

	public int getMinDispRows() {
		return minDispRows;
	}
}
