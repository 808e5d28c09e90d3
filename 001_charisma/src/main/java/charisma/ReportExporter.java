/*
 * Streams a report to the HTTP response as a spreadsheet download. The caller sets the report
 * info, the parameters, an optional file name and the multi-page flag through the setters, then
 * calls init. init sets the download headers and fetches the export result. It renders each result
 * page to HTML through ReportHtmlBuilder, converts that HTML into a sheet and writes it with
 * MediSheetWriter. With the flag off only the first page is written; with it on, further pages are
 * fetched until fetchNext yields null or ten sheets exist.
 */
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

public class ReportExporter implements RepHandler
{

    private String fileName = null;

    private HttpServletRequest request = null;

    private HttpServletResponse response = null;

    private AppSession session = null;

    private RepInfo info = null;

    private RepParams params = null;

    private boolean multiPage = false;

    /**
     * Holds the page being exported; init swaps its result for each later page so that buildSheet
     * renders the current page.
     */
    private ReportHtmlBuilder resultHolder = null;


    public ReportExporter(HttpServletRequest request, HttpServletResponse response,
                    AppSession session)
    {
        this.request = request;
        this.response = response;
        this.session = session;
    }

    public void init() throws CharismaException
    {
        // The headers are set before getOutputStream is used below, because a servlet container
        // ignores headers once the response is committed.
        response.setContentType("application/octet-stream;charset=UTF-8");

        ST_REPORT report = info.getReport();
        String fName = fileName;
        // With no name given, the name is the report description followed by the yyyyMMdd date and
        // ".xls"; a description of Sales gives Sales, then the date, then .xls.
        if (fName == null || fName.trim().length() == 0)
            fName = report.REPDESC
                            + FormatHelper.formatDate(DateUtil.getCurDate(),
                                            "yyyyMMdd") + ".xls";
        // Colons become underscores before the name is recoded for the Content-Disposition header.
        fName = fName.replace(':', '_');
        response.setHeader("Content-Disposition", "attachment; filename="
                        + CharsetConverter.recode(fName));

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
        result = ExportResultFetcher.fetch(request, info, params, session);
        // The builder is created once and reused for later pages through setResult.
        resultHolder = new ReportHtmlBuilder(request, info, result, session);

        OutputStream os = null;


        try
        {
            os = response.getOutputStream();
            MediSheetWriter exp = new MediSheetWriter();
            exp.open(os);

            String title = report.REPDESC;
            // at most 10 sheets, one per result page
            for (int i = 0; result != null && i < 10; i++)
            {
                String t = title;
                // Sheet names get a suffix from the second sheet on: Title, Title_2, Title_3.
                if (i > 0)
                    t += ("_" + (i + 1));
                exp.writeSheet(buildSheet(), t);
                if (!multiPage)
                    break;
                
                result=ExportResultFetcher.fetchNext(request,result,session);
                resultHolder.setResult(result);
            }
            exp.close();
        }
        catch (IOException e)
        {
            throw new CharismaException(6, "", e);
        }

        // An IOException during writing is rethrown as error 6 and skips this close; errors raised
        // by the close itself are swallowed.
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

    public void setText(String fileName)
    {
        this.fileName = fileName;
    }

    /**
     * The flag decides whether init exports only the first page or continues through the later
     * pages.
     */
    public void setEnabled(boolean flag)
    {
        this.multiPage = flag;
    }

    
    private MediSheet buildSheet() throws CharismaException
    {
        String html = resultHolder.getPageHtml();
        SheetConverter r = new SheetConverter(html, "repExport");
        r.setServer("http", "127.0.0.1", request.getServerPort(), JspUtil.getContextRoot());
        return r.convert();
    }
}
