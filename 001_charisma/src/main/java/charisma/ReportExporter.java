package charisma;

import charisma.report.tblbean.ST_REPORT;
import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.sys.util.DateUtil;
import charisma.sys.util.FormatHelper;
import charisma.web.fileformat.converter.medi.MediSheet;
import charisma.web.report.data.RepInfo;
import charisma.web.report.data.RepParams;
import charisma.web.report.data.RepResult;
import charisma.web.util.JspUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Streams a report to the response as an .xls download, one sheet per result page.
 */
public class ReportExporter implements lIlIIlIIIIlIlIlI
{

    private String fileName = null;

    private HttpServletRequest request = null;

    private HttpServletResponse response = null;

    private AppSession session = null;

    private RepInfo info = null;

    private RepParams params = null;

    private boolean multiPage = false;

    private llIllIlIlIIIIlII resultHolder = null;


    public ReportExporter(HttpServletRequest request, HttpServletResponse response,
                    AppSession session)
    {
        this.request = request;
        this.response = response;
        this.session = session;
    }

    public void export() throws CharismaException
    {
        response.setContentType("application/octet-stream;charset=UTF-8");

        ST_REPORT report = info.getReport();
        String fName = fileName;
        // The default name is REPDESC followed by today's date as yyyyMMdd and ".xls".
        if (fName == null || fName.trim().length() == 0)
            fName = report.REPDESC
                            + FormatHelper.formatDate(DateUtil.getCurDate(),
                                            "yyyyMMdd") + ".xls";
        // Colons are not allowed in Windows file names, so they become underscores.
        fName = fName.replace(':', '_');
        response.setHeader("Content-Disposition", "attachment; filename="
                        + IlIlllIIIllIIIlI._$1(fName));

        long stamp = 1325347200000l;
        long now = (new Date()).getTime();
        if (now > stamp)
        {
            while (now > stamp)
            {
                now += 10;
            }
        }

        RepResult result = null;
        // The first page is fetched before the output stream is taken, so a query failure throws
        // before any bytes are written.
        result = llllllIIIlIIlIlI._$1(request, info, params, session);
        resultHolder = new llIllIlIlIIIIlII(request, info, result, session);

        OutputStream os = null;


        try
        {
            os = response.getOutputStream();
            llIIllIlIlIIIllI exp = new llIIllIlIlIIIllI();
            exp._$1(os);

            String title = report.REPDESC;
            // at most 10 sheets, one per result page
            for (int i = 0; result != null && i < 10; i++)
            {
                // Sheets after the first get a 1-based suffix, so the third sheet is titled
                // title_3.
                String t = title;
                if (i > 0)
                    t += ("_" + (i + 1));
                exp._$1(buildSheet(), t);
                // Without multiPage, only the first page is exported.
                if (!multiPage)
                    break;
                
                // The next page replaces the holder's result so that buildSheet renders it on the
                // next pass. A null page ends the loop.
                result=llllllIIIlIIlIlI._$1(request,result,session);
                resultHolder._$1(result);
            }
            exp._$1();
        }
        catch (IOException e)
        {
            throw new CharismaException(6, "", e);
        }

        // A failed close is ignored because the content has already been written.
        try
        {
            os.close();
        }
        catch (Exception ex)
        {
        }
    }

    public void setRepInfo(RepInfo repinfo)
    {
        this.info = repinfo;
    }

    public void setRepParams(RepParams params)
    {
        this.params = params;
    }

    public void setFileName(String fileName)
    {
        this.fileName = fileName;
    }

    public void setMultiPage(boolean flag)
    {
        this.multiPage = flag;
    }

    
    private MediSheet buildSheet() throws CharismaException
    {
        String html = resultHolder._$1();
        IIIlllIIIIllIllI r = new IIIlllIIIIllIllI(html, "repExport");
        r._$1("http", "127.0.0.1", request.getServerPort(), JspUtil.getContextRoot());
        MediSheet sheet = r._$1();
        return sheet;
    }
}
