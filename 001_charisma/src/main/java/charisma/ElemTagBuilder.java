package charisma;

import charisma.sys.bean.AppSession;
import charisma.sys.common.ArrayHelper;
import charisma.sys.exception.CharismaException;
import charisma.sysmng.sysres.tblbean.ST_COLINFO;
import charisma.web.webui.util.ElemTag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class ElemTagBuilder {
    /**
     * cstr
     */
    private ElemTagBuilder() {
    }

    private static ElemTag cloneTag(String tagName, String colname, Map tagTemplates, Map mColInfo, Object initValue) throws CharismaException {
        if (tagTemplates == null) {
            return null;
        } else {
            ElemTag tag = (ElemTag)tagTemplates.get(tagName);

            try {
                if (tag != null) {
                    tag = (ElemTag)tag.clone();
                }
            } catch (Exception e) {
                throw new CharismaException(1, "", e);
            }

            if (tag != null) {
                tag.setInitValue(initValue);
                ST_COLINFO colinfo = (ST_COLINFO)mColInfo.get(colname.toUpperCase());
                if (colinfo != null) {
                    tag.setPopDicURL(colinfo.POPDICURL);
                }
            }

            return tag;
        }
    }

    public static Map toTagMap(List tagTemplates) {
        if (tagTemplates == null) {
            return new HashMap();
        } else {
            Map mTag = new HashMap(tagTemplates.size());
            int nsize = tagTemplates.size();

            for(int i = 0; i < nsize; ++i) {
                ElemTag tag = (ElemTag)tagTemplates.get(i);
                mTag.put(tag.getTagName(), tag);
            }

            return mTag;
        }
    }

    private static ElemTag newColTag(HttpServletRequest request, String colname, String tagname, String tblname, Map desVals, Map mCols, boolean bdispOnly, boolean bNarrowDispLen, AppSession appSess) throws CharismaException {
        String colupper = colname.toUpperCase();
        ST_COLINFO colinfo = (ST_COLINFO)mCols.get(colupper);
        if (colinfo == null) {
            String tblDesc = TblInfoUtil.tableNameOfClass(tblname);
            throw new CharismaException(7, "\u5728\u6570\u636E\u8868" + tblDesc + "\u5BF9\u5E94\u7684\u8868\u5217\u4FE1\u606F\u4E2D\u6CA1\u6709\u627E\u5230\u5217" + colname + "\u7684\u4FE1\u606F\u3002");
        } else {
            Object initVal = null;
            if (desVals.containsKey(colupper)) {
                initVal = desVals.get(colupper);
            }

            return ElemTagFactory.createColTag(request, colinfo, tagname, initVal, bdispOnly, false, bNarrowDispLen, appSess);
        }
    }

    /**
     * Builds hidden tags for the original values, then one tag per table column
     * that is listed as read-only or as editable.
     */
    public static List buildTagList(HttpServletRequest request,
                                    List colInfos, String[] origNames, String[] editColNames, String[] readOnlyColNames, String tblname,
                                    Map desValues, Map desTagTemplates,
                                    String tagNamePrefix, boolean bNarrowDispLen,
                                    AppSession appSess) throws CharismaException {
        List tagList = new ArrayList();
        Map mColInfo = TblInfoUtil.toColInfoMap(colInfos);
        if (origNames == null) {
            origNames = new String[0];
        }

        if (readOnlyColNames == null) {
            readOnlyColNames = new String[0];
        }

        int i;
        String colName;
        String prop;
        ElemTag tagempty;
        for(i = 0; i < origNames.length; ++i) {
            colName = origNames[i];
            prop = tagNamePrefix + "orig_" + colName;
            tagempty = cloneTag(prop, colName, desTagTemplates, mColInfo, desValues.get(colName.toUpperCase()));
            if (tagempty == null) {
                tagempty = newColTag(request, colName, prop, tblname, desValues, mColInfo, false, bNarrowDispLen, appSess);
                tagempty.setTagType(4);
            }

            tagList.add(tagempty);
        }

        int nColsCount = colInfos.size();
        for(i = 0; i < nColsCount; ++i) {
            colName = ((ST_COLINFO)colInfos.get(i)).COLNAME;
            prop = tagNamePrefix + "col_" + colName;
            if (ArrayHelper.containsIgnoreCase(readOnlyColNames, colName)) {
                tagempty = cloneTag(prop, colName, desTagTemplates, mColInfo, desValues.get(colName.toUpperCase()));
                if (tagempty == null) {
                    tagempty = newColTag(request, colName, prop, tblname, desValues, mColInfo, true, bNarrowDispLen, appSess);
                } else if (!tagempty.isDispOnly()) {
                    tagempty.setDispOnly(true);
                }

                tagList.add(tagempty);
            } else if (ArrayHelper.containsIgnoreCase(editColNames, colName)) {
                tagempty = cloneTag(prop, colName, desTagTemplates, mColInfo, desValues.get(colName.toUpperCase()));
                if (tagempty == null) {
                    tagempty = newColTag(request, colName, prop, tblname, desValues, mColInfo, false, bNarrowDispLen, appSess);
                } else if (tagempty.isDispOnly()) {
                    tagempty.setDispOnly(false);
                }

                tagList.add(tagempty);
            }
        }

        return tagList;
    }
}
