/*
 * Reads request parameters with two additions to the servlet API. Request attributes whose names
 * carry WebConstants.REQ_ATTRASPARAM_PREFIX act as parameters and take priority. For non-POST
 * requests, when a uriEncoding other than UTF-8 is configured, names and values are re-decoded
 * from that encoding into UTF-8. getParamNames and getParamValues feed getMyQueryString, which
 * rebuilds a query string whose separator is longer than any run of "&" inside a value, so
 * getQueryParamList and getStdQueryString can split it back by finding the longest run.
 * getUnMergedParamValues expands one parameter's values using a companion count or position
 * parameter, and the encoding is read from configuration once and kept in static fields.
 */
package charisma.web.util;

import charisma.sys.common.ListHelper;
import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;
import charisma.sys.util.ParamUtil;
import charisma.web.common.URLHelper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

/**
 * 系统管理WEB工具类
 * 
 */
public class RequestUtil {

    /**
     * Holds the configured uriEncoding, or null when it is unset, blank or UTF-8; null turns all
     * re-decoding off.
     */
    private static String encoding = null;

    /**
     * Set once initEncoding has run, so configuration is read only on the first call.
     */
    private static boolean encodingInitialized = false;

    /** 还原被合并的参数时最多得到的值个数 */
    private static final int MAX_UNMERGED_VALUES = 100000;

	/**
	 * Only static methods are offered, so no instances are created.
	 */
	private RequestUtil() {
	}

    /**
     * 取uriEncoding
     *
     * @return String
     * @throws CharismaException
     */
    private static String getEncoding() throws CharismaException {
        // A quick check outside the lock; initEncoding repeats it under its lock, so a caller that
        // waited there returns without reading the configuration again.
        if (!encodingInitialized) {
            initEncoding();
        }
        return encoding;
    }

    /**
     * 取参数值中连续出现的"&"的最大个数
     *
     * @param request HttpServletRequest
     * @return int
     * @throws CharismaException
     */
    private static int getMaxAmpersandRun(HttpServletRequest request) throws CharismaException {
        // The result is the longest run of consecutive "&" in any value of any parameter, or 0
        // when no value contains "&".
        int maxAmpersandRun = 0;
        Enumeration paramNames = getParamNames(request);
        while (paramNames.hasMoreElements()) {
            String paramName = (String) paramNames.nextElement();
            String[] paramValues = getParamValues(request, paramName);
            if (paramValues == null) {
                paramValues = new String[0];
            }

            for (int i = 0, n = paramValues.length; i < n; i++) {
                String paramValue = paramValues[i];
                // Tries "&", "&&" and so on until a run of length curRun is absent, so the longest
                // run present is curRun - 1; for "a&&b", "&" and "&&" are found and "&&&" is not,
                // giving 2.
                int curRun = 1;
                while (true) {
                    String testStr = "";
                    for (int j = 0; j < curRun; j++) {
                        testStr += "&";
                    }
                    if (paramValue.indexOf(testStr) == -1) {
                        if (maxAmpersandRun < (curRun - 1)) {
                            maxAmpersandRun = curRun - 1;
                        }
                        break;
                    }
                    curRun++;
                }
            }
        }
        return maxAmpersandRun;
    }

    /**
     * 初始化uriEncoding
     *
     * @throws CharismaException
     */
    private synchronized static void initEncoding() throws CharismaException {
        if (encodingInitialized) {
            return;
        }

        encoding = ParamUtil.getConfigParamValue("uriEncoding");
        if (encoding != null) {
            encoding = encoding.trim();
        }

        // Blank configuration and an explicit UTF-8 both mean no conversion is needed.
        if (encoding == null || encoding.length() == 0 || encoding.equalsIgnoreCase("UTF-8")) {
            encoding = null;
        }

        encodingInitialized = true;
    }

    /**
     * 判断request是否POST方式提交的
     * @param request HttpServletRequest
     * @return boolean
     */
    private static boolean isPost(HttpServletRequest request) {
        // Re-decoding is applied only when this is false, that is, for every method except POST.
        return request.getMethod().equalsIgnoreCase("POST");
    }

    /**
     * 取request中修正过的查询串
     *
     * @param request HttpServletRequest
     * @return String
     * @throws CharismaException
     */
    public static String getMyQueryString(HttpServletRequest request) throws CharismaException {
    	return getMyQueryString(request,new String[0]);
    }

    /**
     * 取request中修正过的查询串
     *
     * @param request HttpServletRequest
     * @param exPrefixes String[] 要排除的参数名前缀
     * @return String
     * @throws CharismaException
     */
    public static String getMyQueryString(HttpServletRequest request, String[] exPrefixes) throws CharismaException {
        StringBuffer sb = new StringBuffer();
        int maxAmpersandRun = getMaxAmpersandRun(request);

        String sepStr4Parm = "";
        // The separator is one "&" longer than the longest run in any value: a value "a&&b" gives
        // run 2 and separator "&&&", so pairs can be told apart from ampersands inside values.
        for (int i = 0; i < maxAmpersandRun + 1; i++) {
            sepStr4Parm += "&";
        }

        // A null array means nothing is excluded.
        if (exPrefixes == null) {
			exPrefixes = new String[0];
		}

        Enumeration paramNames = getParamNames(request);
        while (paramNames.hasMoreElements()) {
            String paramName = (String) paramNames.nextElement();

            boolean hasThePrefix = false;
            for (int i=0;i<exPrefixes.length;i++) {
            	// Matching is by prefix, so an entry "x" excludes "x", "xy" and any other name
            	// starting with "x".
            	if (paramName.startsWith(exPrefixes[i])) {
					hasThePrefix = true;
					break;
				}
            }

            if (!hasThePrefix) {
                String[] paramValues = getParamValues(request, paramName);
                if (paramValues == null) {
					paramValues = new String[0];
				}

                for (int i = 0, n = paramValues.length; i < n; i++) {
                    String paramValue = paramValues[i];
                    // Each value of a multi-valued parameter becomes its own name=value pair,
                    // appended as getParamValues returned it, without URL encoding; no separator
                    // goes before the first pair.
                    sb.append((sb.length() == 0 ? "" : sepStr4Parm) + paramName + "=" + paramValue);
                }
            }
        }

        return sb.toString();
    }

    /**
     * 取request中所有的参数名称Enumeration
     *
     * @param request HttpServletRequest
     * @return Enumeration
     * @throws CharismaException
     */
    public static Enumeration getParamNames(HttpServletRequest request) throws CharismaException {
        Enumeration nameEnum = request.getParameterNames();
        List nameList = new ArrayList();

        String tmpEncoding = getEncoding();
        while (nameEnum.hasMoreElements()) {
            String paramName = (String) nameEnum.nextElement();

            // Taking the bytes in the configured encoding and decoding them as UTF-8 recovers
            // UTF-8 text that had been decoded with the configured encoding.
            if (tmpEncoding != null && !isPost(request)) {
                try {
                    paramName = new String(paramName.getBytes(tmpEncoding), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    throw new CharismaException(1, "", e);
                }
            }
            nameList.add(paramName);
        }

        // Attribute-backed names come after the real ones, with the prefix stripped; a name
        // already in the list is not added twice.
        nameEnum = request.getAttributeNames();
        while (nameEnum.hasMoreElements()) {
            String paramName = (String) nameEnum.nextElement();
            if (paramName.startsWith(WebConstants.REQ_ATTRASPARAM_PREFIX)) {
                paramName = paramName.substring(
                    WebConstants.REQ_ATTRASPARAM_PREFIX.length());
                if (!nameList.contains(paramName)) {
					nameList.add(paramName);
				}
            }
        }
        return Collections.enumeration(nameList);
    }

    /**
     * 取request中参数值
     * @param request HttpServletRequest
     * @param paramName String
     * @return String
     * @throws CharismaException
     */
    public static String getParamValue(HttpServletRequest request, String paramName) throws CharismaException {
        // An attribute under the prefixed name overrides the real parameter and is returned
        // through String.valueOf, without trimming or conversion.
        Object obj = request.getAttribute(WebConstants.REQ_ATTRASPARAM_PREFIX + paramName);
        if (obj != null) {
            return String.valueOf(obj);
        }

        String paramValue = request.getParameter(paramName);

        String tmpEncoding = getEncoding();
        // If the name is not found, the raw key is tried instead: the name's UTF-8 bytes read in
        // the configured encoding, the reverse of the conversion applied to names.
        if (paramValue == null && tmpEncoding != null && !isPost(request)) {
            try {
                paramValue = request.getParameter(new String(paramName.getBytes("UTF-8"), tmpEncoding));
            } catch (UnsupportedEncodingException e) {
                throw new CharismaException(1, "", e);
            }
        }

        if (paramValue == null) {
            return null;
        }

        if (tmpEncoding != null && !isPost(request)) {
            try {
                paramValue = new String(paramValue.getBytes(tmpEncoding), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new CharismaException(1, "", e);
            }
        }

        // Trailing spaces are trimmed after the conversion here.
        return StringHelper.rTrim(paramValue);
    }

    /**
     * 取request中参数值
     * @param request HttpServletRequest
     * @param paramName String
     * @return String[]
     * @throws CharismaException
     */
    public static String[] getParamValues(HttpServletRequest request, String paramName) throws CharismaException {
        String[] paramValues = null;

        // An attribute that is a String[] is returned as that same array; any other object becomes
        // a one-element array holding its String.valueOf.
        Object obj = request.getAttribute(WebConstants.REQ_ATTRASPARAM_PREFIX + paramName);
        if (obj != null) {
            if (obj instanceof String[]) {
                paramValues = (String[]) obj;
            } else {
                return new String[] {String.valueOf(obj)};
            }
            return paramValues;
        }

        String tmpEncoding = getEncoding();

        paramValues = request.getParameterValues(paramName);
        // Same raw-key fallback as in getParamValue.
        if (paramValues == null && tmpEncoding != null && !isPost(request)) {
            try {
                paramValues = request.getParameterValues(new String(paramName.getBytes("UTF-8"), tmpEncoding));
            } catch (UnsupportedEncodingException e) {
                throw new CharismaException(1, "", e);
            }
        }

        if (paramValues == null) {
            return null;
        }

        //去掉字符串尾部的全角和半角空格
        for (int i=0;i<paramValues.length;i++) {
        	// Here trimming runs before the conversion below.
        	paramValues[i] = StringHelper.rTrim(paramValues[i]);
        }

        //编码转化
        if (tmpEncoding != null && !isPost(request)) {
            // Converted values go into a new array; a null entry stays null.
            String[] newParamValues = new String[paramValues.length];
            for (int i = 0; i < paramValues.length; i++) {
                if (paramValues[i] == null) {
                    continue;
                }
                try {
                    newParamValues[i] = new String(paramValues[i].getBytes(tmpEncoding), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    throw new CharismaException(1, "", e);
                }
            }
            paramValues = newParamValues;
        }

        return paramValues;
    }

    /**
     * 取查询串中的参数列表
     * @param queryStr String    queryStr
     * @return List
     */
    public static List getQueryParamList(String queryStr) {
        String sepStr = "&";
        // With no "&&" the separator is a single "&". Otherwise it is the longest run of "&" in
        // the string, matching getMyQueryString: for "x=a&&b&&&y=1" the loop stops when "&&&&" is
        // absent with i = 4, so sepStr becomes "&&&" and the items are "x=a&&b" and "y=1".
        if (queryStr.indexOf("&&") == -1) {
            ;
        } else {
            int i = 2;
            String tmpSepStr = sepStr + "&";
            while (queryStr.indexOf(tmpSepStr) != -1) {
                tmpSepStr += "&";
                i++;
            }
            sepStr = tmpSepStr.substring(0, i - 1);
        }

        return StringHelper.splitStr(queryStr, sepStr, true, true);
    }

    /**
     * 取标准格式的查询串
     * @param queryStr String    queryStr
     * @return String
     */
    public static String getStdQueryString(String queryStr) {
        String sepStr = "&";
        // Without "&&" the string is returned untouched, with values not encoded.
        if (queryStr.indexOf("&&") == -1) {
			return queryStr;
		}
		int i = 2;
		String tmpSepStr = sepStr + "&";
		while (queryStr.indexOf(tmpSepStr) != -1) {
			tmpSepStr += "&";
			i++;
		}
		sepStr = tmpSepStr.substring(0, i - 1);

        List outParamList = StringHelper.splitStr(queryStr, sepStr, true, true);

		StringBuffer sb = new StringBuffer();

		for (int k=0, n=outParamList.size();k<n;k++) {
			String outParamItem = (String)outParamList.get(k);

			int index = outParamItem.indexOf("=");
			// Items without "=" are dropped.
			if (index == -1) {
				continue;
			}

			String propName = outParamItem.substring(0, index);
			String propValue = outParamItem.substring(index + 1);
			try {
				// Only the value is encoded; if encoding throws, the value is kept as it was.
				propValue = URLHelper.urlEncode(propValue, true);
			} catch (Exception e) {
			}
			String stdPropItem = propName + "=" + propValue;
			// Pairs are rejoined with a single "&" instead of the longer separator.
			sb.append((k == 0 ? "" : "&") + stdPropItem);
		}

		return sb.toString();
    }

    /**
     * 取查询串为标准格式的URI
     * @param curURI String
     * @return String
     */
    public static String getStdURI(String curURI) {
		// Only the part after the first "?" is standardised; a URI without "?" is returned
		// unchanged.
		int index = curURI.indexOf("?");
		if (index == -1) {
			return curURI;
		}
		String path = curURI.substring(0, index);
		String queryStr = curURI.substring(index+1);
		queryStr = getStdQueryString(queryStr);

		return path + "?" + queryStr;
	}


    /**
     * 取request中未被合并的参数
     *
     * @param request HttpServletRequest
     * @param paramName String
     * @return String[]
     * @throws CharismaException
     */
    public static String[] getUnMergedParamValues(
        HttpServletRequest request, String paramName) throws CharismaException {
        String[] paramValues = getParamValues(request, paramName);
        // Null or empty values are returned as they are, without reading either companion
        // parameter.
        if (paramValues == null || paramValues.length == 0) {
            return paramValues;
        }

        //取合并参数值
        String[] values = getParamValues(request,
                                         WebConstants.ELEM_MERGED_NUM_PREFIX +
                                         paramName);
        // In count mode, the companion parameter under WebConstants.ELEM_MERGED_NUM_PREFIX holds,
        // for each value, how many times it repeats, and it must have exactly one entry per value.
        // For example, values ["A","B"] with counts ["2","1"] give ["A","A","B"]. When count mode
        // applies, position mode is not consulted.
        if (values != null && values.length > 0) {
            if (paramValues.length != values.length) {
                throw new CharismaException(7,
                    "request中参数" + paramName + "与参数" +
                    WebConstants.ELEM_MERGED_NUM_PREFIX + paramName + "个数不匹配!");
            }
            List tmpList = new ArrayList();
            for (int i = 0; i < paramValues.length; i++) {
                String value = paramValues[i];
                // Integer.parseInt throws NumberFormatException for a count that is not an
                // integer.
                int curCount = Integer.parseInt(values[i]);
                // Comparing the count against the remaining room, instead of adding it to the
                // size, keeps the check free of int overflow and caps the total at
                // MAX_UNMERGED_VALUES; a count of zero or less adds nothing.
                if (curCount > MAX_UNMERGED_VALUES - tmpList.size()) {
                    throw new CharismaException(7, "request中参数" + WebConstants.ELEM_MERGED_NUM_PREFIX
                        + paramName + "合并的个数超过" + MAX_UNMERGED_VALUES + "!");
                }
                for (int j = 0; j < curCount; j++) {
					tmpList.add(value);
				}
            }
            return ListHelper.list2StrArr(tmpList);
        }

        //取合并位置值
        values = getParamValues(request,
                                WebConstants.ELEM_MERGED_POS_PREFIX +
                                paramName);
        // In position mode, each companion entry is a comma-separated list of indexes where that
        // value goes. For example, values ["A","B"] with positions ["0,2","1"] give ["A","B","A"].
        if (values != null && values.length > 0) {
            if (paramValues.length != values.length) {
                throw new CharismaException(7,
                    "request中参数" + paramName + "与参数" +
                    WebConstants.ELEM_MERGED_POS_PREFIX + paramName + "个数不匹配!");
            }
            List tmpList = new ArrayList();
            for (int i = 0; i < paramValues.length; i++) {
                String value = paramValues[i];
                List posList = StringHelper.splitStr(values[i], ",", true, true);
                for (int j = 0, n = posList.size(); j < n; j++) {
                    String pos = (String) posList.get(j);
                    int posInt = Integer.parseInt(pos);
                    // Positions must be below MAX_UNMERGED_VALUES, which bounds how far the list
                    // can grow.
                    if (posInt >= MAX_UNMERGED_VALUES) {
                        throw new CharismaException(7, "request中参数" + WebConstants.ELEM_MERGED_POS_PREFIX
                            + paramName + "的位置必须小于" + MAX_UNMERGED_VALUES + "!");
                    }
                    // The list is padded with null up to the position, so gaps stay null: ["A"]
                    // with position ["2"] gives [null, null, "A"]. A later position for the same
                    // index overwrites the earlier value.
                    for (int size = tmpList.size(); size <= posInt; size++) {
						tmpList.add(null);
					}
                    tmpList.set(posInt, value);
                }
            }
            return ListHelper.list2StrArr(tmpList);
        }

        // When neither companion parameter is present, the values are returned as getParamValues
        // gave them.
        return paramValues;
    }

}
