package charisma;

import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.sysmng.sysres.tblbean.ST_COLINFO;
import charisma.web.exp.WebExpUtil;
import charisma.web.util.JspUtil;
import charisma.web.webui.util.ElemTag;
import charisma.webui.form.tblbean.ST_FORMELEM;

import javax.servlet.http.HttpServletRequest;

public final class ElemTagFactory {
    /**
     * cstr
     */
    private ElemTagFactory() {
    }

    public static final ElemTag createColTag(HttpServletRequest request,
                                             ST_COLINFO colinfo, String tagName,
                                             Object initObj, boolean bDispOnly,
                                             boolean ifilter, boolean bNarrowDispLen,
                                             AppSession appSess) throws CharismaException {
        boolean bNull = false;
        if (colinfo.ISNULLABLE == 1) {
            bNull = true;
        }

        ElemTag elem = new ElemTag(colinfo.COLDESC, tagName, initObj, colinfo.JTYPE,
                                   bNull, bDispOnly, appSess);

        String dickindstr = colinfo.DICSUBSYS;
        if (dickindstr == null) {
            dickindstr = colinfo.SUBSYS;
        }

        elem.setDicParams(dickindstr, colinfo.DICKIND, colinfo.DICSUBKIND,
                          colinfo.DICGRPID, colinfo.VALDICCOL);
        elem.setDispFormat(colinfo.DISPFORMAT);
        if (colinfo.ROWSIZE != null) {
            elem.setRowSize(colinfo.ROWSIZE.intValue());
        }

        elem.setCheckModified(true);
        elem.setCheckFunc(colinfo.CHECKFUNC);

        String dicurl = colinfo.POPDICURL;
        if (ifilter) {
            dicurl = WebExpUtil.filterEmbedExp(request, dicurl,
                                               colinfo.SUBSYS, appSess);
            dicurl = JspUtil.handlePopDicURL(dicurl);
        }

        elem.setPopDicURL(dicurl);

        int nMaxLen = colinfo.COLSIZE;
        int jtype = colinfo.JTYPE;
        if (jtype == 5 || jtype == 1 || jtype == 2) {
            elem.setNumParams(colinfo.MINVAL, colinfo.MAXVAL, colinfo.COLSIZE,
                              colinfo.DECDIGITS);
            int digits = 0;
            if (colinfo.DECDIGITS != null) {
                digits = colinfo.DECDIGITS.intValue();
            }

            if (digits < 0) {
                digits = 0;
            }

            nMaxLen += 1 + (digits == 0 ? 0 : 1);
        }

        int minlen = 0;
        if (colinfo.MINLEN != null) {
            minlen = colinfo.MINLEN.intValue();
        }

        int nDispLen = colinfo.DISPLEN;
        if (bNarrowDispLen) {
            int compLen = colinfo.COLSIZE;
            if (colinfo.JTYPE == 5) {
                compLen += 2;
            }

            if (compLen < nDispLen) {
                nDispLen = colinfo.COLSIZE;
            }
        }

        elem.setDispParams(nDispLen, nMaxLen, minlen, colinfo.COLINFO);
        if (colinfo.TAGTYPE != null) {
            elem.setTagType(colinfo.TAGTYPE.intValue());
        }

        elem.setTagStyle(colinfo.TAGSTYLE);
        elem.setTitle(colinfo.COLINFO);
        return elem;
    }

    public static final ElemTag createFormTag(HttpServletRequest request,
                                              ST_FORMELEM eleminfo,
                                              Object initObj,
                                              AppSession appSess) throws
            CharismaException {
        boolean bNull = false;
        if (eleminfo.ISNULLABLE == 1) {
            bNull = true;
        }

        boolean bDispOnly = eleminfo.ISDISPONLY == 1;
        ElemTag elem = new ElemTag(eleminfo.ELEMDESC, eleminfo.ELEMTAGNAME,
                                   initObj, eleminfo.JTYPE, bNull, bDispOnly,
                                   appSess);

        String dickindstr = eleminfo.DICSUBSYS;
        if (dickindstr == null) {
            dickindstr = eleminfo.SUBSYS;
        }

        elem.setDicParams(dickindstr, eleminfo.DICKIND, eleminfo.DICSUBKIND,
                          eleminfo.DICGRPID, eleminfo.VALDICCOL);
        elem.setDispFormat(eleminfo.DISPFORMAT);
        if (eleminfo.ROWSIZE != null) {
            elem.setRowSize(eleminfo.ROWSIZE.intValue());
        }

        elem.setCheckModified(true);
        elem.setCheckFunc(eleminfo.CHECKFUNC);

        String dicurl = eleminfo.POPDICURL;
        dicurl = WebExpUtil.filterEmbedExp(request, dicurl,
                                           eleminfo.SUBSYS, appSess);
        dicurl = JspUtil.handlePopDicURL(dicurl);
        elem.setPopDicURL(dicurl);

        int nMaxLen = eleminfo.MAXLEN;
        int jtype = eleminfo.JTYPE;
        if (jtype == 5 || jtype == 1 || jtype == 2) {
            elem.setNumParams(eleminfo.MINVAL, eleminfo.MAXVAL, eleminfo.MAXLEN,
                              null);
        }

        int minlen = 0;
        if (eleminfo.MINLEN != null) {
            minlen = eleminfo.MINLEN.intValue();
        }

        elem.setDispParams(eleminfo.DISPLEN.intValue(), nMaxLen, minlen,
                           eleminfo.ELEMINFO);
        if (eleminfo.TAGTYPE != null) {
            elem.setTagType(eleminfo.TAGTYPE.intValue());
        }

        elem.setTagStyle(eleminfo.TAGSTYLE);
        elem.setTitle(eleminfo.ELEMINFO);
        return elem;
    }
}
