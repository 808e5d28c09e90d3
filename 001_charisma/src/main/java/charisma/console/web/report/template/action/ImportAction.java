/*
 * Imports report templates uploaded as XML. perform reads the multipart upload, takes the first
 * file and the opType parameter, decodes the bytes to text and passes both to importTemplate.
 * importTemplate parses the XML, checks the root's version text against the running system, and
 * turns each report element into a ReportInfo through parseReport. parseReport maps each named
 * child block onto a ReportInfo setter using BeanXmlHelper. All reports are parsed first and then
 * handed together to a ReportSaver built from the session field, so perform must store that field
 * before importTemplate runs.
 */
package charisma.console.web.report.template.action;

import charisma.BeanXmlHelper;
import charisma.ReportInfo;
import charisma.ReportSaver;
import charisma.report.tblbean.ST_REPORT;
import charisma.report.tblbean.ST_REPPRT;
import charisma.report.tblbean.crossrep.ST_CROSSREP;
import charisma.report.tblbean.summaryrep.ST_SUMMARYREP;
import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.sys.util.SysAppUtil;
import charisma.web.mvc.AbstractAction;
import charisma.web.mvc.ActionResult;
import charisma.web.upload.UploadFile;
import charisma.web.upload.UploadFiles;
import charisma.web.upload.Uploader;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class ImportAction extends AbstractAction {
    /**
     * Written by perform on every call and read only by importTemplate when it builds the
     * ReportSaver, so it holds whatever the most recent perform stored.
     */
    private AppSession session = null;

    /**
     * opType is passed unchanged to saveReports. Every report element is parsed before the
     * ReportSaver is created, so a report that throws during parsing stops the import before
     * anything is saved.
     */
    private void importTemplate(int opType, String templateXml)throws CharismaException {
        SAXReader saxReader = new SAXReader();
        Document doc =null;
        try {
            // the template comes from an upload, so external entities and DTDs are not resolved
            saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (SAXException e) {
            // A parser that rejects one of these features fails with code 13. Unparseable XML and
            // an unknown encoding in decodeXml use the same code.
            throw new CharismaException(13, "", e);
        }
        try {
            // The input is already a String, so the parser receives characters and does not decode
            // bytes; decodeXml has already chosen the charset.
            doc= saxReader.read(new StringReader(templateXml));
        } catch (DocumentException e) {
            throw new CharismaException(13, "", e);
        }

        Element root = doc.getRootElement();
        // elementTextTrim returns the trimmed text of the first child named version. That text
        // must equal SysAppUtil.getVersion() exactly, so "3.1" and "3.1.0" count as a mismatch and
        // fail with code 4.
        String version = root.elementTextTrim("version");
        if(!version.equals(SysAppUtil.getVersion()))
            throw new CharismaException(4, "您要导入的报表模板的版本号与当前系统不匹配，无法导入!");

        // Only direct children of the root named report are read. With none, an empty array still
        // reaches saveReports.
        List reportsElement = root.elements("report");
        ReportInfo[] reports = new ReportInfo[reportsElement.size()];
        // The array keeps document order, so reports reach saveReports in the order they appear in
        // the file.
        for(int i=0, n = reportsElement.size(); i<n; i++){
            reports[i] = this.parseReport((Element)reportsElement.get(i));
        }
        ReportSaver importer = new ReportSaver(session);
        importer.saveReports(reports, opType);
    }

    /**
     * Builds one ReportInfo from a report element. The subSys and repID children are required, and
     * a missing one fails with code 5. Every direct child is then visited, including subSys and
     * repID, which match no block name and are passed over.
     */
    private ReportInfo parseReport(Element e)throws CharismaException {
        String subSys = e.elementTextTrim("subSys");
        String repID = e.elementTextTrim("repID");
        if(subSys==null||repID==null)
            throw new CharismaException(5, "所提供的报表模板中不存在<subSys>或<repID>!");

        // repID has already been trimmed, so "<repID> 42 </repID>" gives 42. Text that is not an
        // integer makes Integer.parseInt throw NumberFormatException rather than
        // CharismaException.
        int reportID = Integer.parseInt(repID);
        ReportInfo r = new ReportInfo(subSys, reportID);

        Iterator<Element> it = e.elementIterator();
        Element e1;
        String blockName;
        // Each child is matched by exact, case-sensitive name. Names ending in "s" are list
        // blocks: each of their child elements becomes one bean. ST_REPORT, ST_REPPRT, ST_CROSSREP
        // and ST_SUMMARYREP are single beans built from the element itself and then cast. A name
        // matching no branch is skipped, and a name that occurs twice calls its setter again with
        // the later block.
        while(it.hasNext()){
            e1 = it.next();
            blockName = e1.getName();
            if(blockName.equals("ST_REPORT")){
                r.setReport( (ST_REPORT)BeanXmlHelper.elementToBean(e1) );
                continue;
            }
            
            if(blockName.equals("ST_REPHDFTs")){
                // e1.elements() returns only the block's direct children. An empty block therefore
                // passes an empty list to elementsToBeans.
                r.setRepHdFtList( BeanXmlHelper.elementsToBeans(e1.elements()) );
                continue;
            }
            
            if(blockName.equals("ST_REPGRIDHDs")){
                r.setRepGridHdList( BeanXmlHelper.elementsToBeans(e1.elements()) );
                continue;
            }
            
            if(blockName.equals("ST_REPGRIDHDFIELDs")){
                r.setRepGridHdFieldList( BeanXmlHelper.elementsToBeans(e1.elements()) );
                continue;
            }
            
            if(blockName.equals("ST_REPFIELDs")){
                r.setRepFieldList( BeanXmlHelper.elementsToBeans(e1.elements()) );
                continue;
            }
            
            if(blockName.equals("ST_REPCNDs")){
                r.setRepCndList( BeanXmlHelper.elementsToBeans(e1.elements()) );
                continue;
            }
            
            if(blockName.equals("ST_REPFUNCs")){
                r.setRepFuncList( BeanXmlHelper.elementsToBeans(e1.elements()) );
                continue;
            }
            
            if(blockName.equals("ST_REPUNITFUNCs")){
                r.setRepUnitFuncList( BeanXmlHelper.elementsToBeans(e1.elements()) );
                continue;
            }
            
            if(blockName.equals("ST_REPDTs")){
                r.setRepDTList( BeanXmlHelper.elementsToBeans(e1.elements()) );
                continue;
            }
            
            if(blockName.equals("ST_REPPRT")){
                r.setRepPrt( (ST_REPPRT)BeanXmlHelper.elementToBean(e1) );
                continue;
            }
            
            if(blockName.equals("ST_REPSUMs")){
                r.setRepSumList( BeanXmlHelper.elementsToBeans(e1.elements()) );
                continue;
            }
            
            if(blockName.equals("ST_REPSUMFIELDs")){
                r.setRepSumFieldList( BeanXmlHelper.elementsToBeans(e1.elements()) );
                continue;
            }
            
            if(blockName.equals("ST_REPGRPs")){
                r.setRepGrpList( BeanXmlHelper.elementsToBeans(e1.elements()) );
                continue;
            }
            
            if(blockName.equals("ST_REPGRPSUMs")){
                r.setRepGrpSumList( BeanXmlHelper.elementsToBeans(e1.elements()) );
                continue;
            }
            
            if(blockName.equals("ST_REPGRPSUMFIELDs")){
                r.setRepGrpSumFieldList( BeanXmlHelper.elementsToBeans(e1.elements()) );
                continue;
            }
            
            if(blockName.equals("ST_REPGRPDTs")){
                r.setRepGrpDTList( BeanXmlHelper.elementsToBeans(e1.elements()) );
                continue;
            }


            // ST_SUBREPs through ST_REPSCHEDULEs follow the same list pattern as the blocks above.
            if(blockName.equals("ST_SUBREPs")){
                r.setSubRepList( BeanXmlHelper.elementsToBeans(e1.elements()) );
                continue;
            }
            
            if(blockName.equals("ST_DBOPRESMAPs")){
                r.setDBOpResMapList( BeanXmlHelper.elementsToBeans(e1.elements()) );
                continue;
            }
            
            if(blockName.equals("ST_REPCHARTs")){
                r.setRepChartList( BeanXmlHelper.elementsToBeans(e1.elements()) );
                continue;
            }
            
            if(blockName.equals("ST_REPCHARTAXISs")){
                r.setRepChartAxisList( BeanXmlHelper.elementsToBeans(e1.elements()) );
                continue;
            }
            
            if(blockName.equals("ST_REPTREEs")){
                r.setRepTreeList( BeanXmlHelper.elementsToBeans(e1.elements()) );
                continue;
            }
            
            if(blockName.equals("ST_REPTREEEXTNODEs")){
                r.setRepTreeExtNodeList( BeanXmlHelper.elementsToBeans(e1.elements()) );
                continue;
            }
            
            if(blockName.equals("ST_REPJSCSSs")){
                r.setRepJsCssList( BeanXmlHelper.elementsToBeans(e1.elements()) );
                continue;
            }
            
            if(blockName.equals("ST_REPJSEVENTs")){
                r.setRepJsEventList( BeanXmlHelper.elementsToBeans(e1.elements()) );
                continue;
            }
            
            if(blockName.equals("ST_REPEXPs")){
                r.setRepExpList( BeanXmlHelper.elementsToBeans(e1.elements()) );
                continue;
            }
            
            if(blockName.equals("ST_REPEXPORTTPLs")){
                r.setRepExportTplList( BeanXmlHelper.elementsToBeans(e1.elements()) );
                continue;
            }
            if(blockName.equals("ST_REPCHECKs")){
                r.setRepCheckList( BeanXmlHelper.elementsToBeans(e1.elements()) );
                continue;
            }
            
            if(blockName.equals("ST_REPCHECKITEMs")){
                r.setRepCheckItemList( BeanXmlHelper.elementsToBeans(e1.elements()) );
                continue;
            }
            
            if(blockName.equals("ST_REPCNDSVRCHECKs")){
                r.setRepCndSvrCheckList( BeanXmlHelper.elementsToBeans(e1.elements()) );
                continue;
            }
            
            if(blockName.equals("ST_REPSCHEDULEs")){
                r.setRepScheduleList( BeanXmlHelper.elementsToBeans(e1.elements()) );
                continue;
            }
            

            // The ST_CROSSREP group is one single bean plus its ST_CR list blocks. Each is just
            // another child name, so a template can carry them together with the ST_REP blocks.
            if(blockName.equals("ST_CROSSREP")){
                r.setCrossRep( (ST_CROSSREP)BeanXmlHelper.elementToBean(e1) );
                continue;
            }
            
            if(blockName.equals("ST_CRFIELDs")){
                r.setCrFieldList( BeanXmlHelper.elementsToBeans(e1.elements()) );
                continue;
            }
            
            if(blockName.equals("ST_CRSUMs")){
                r.setCrSumList( BeanXmlHelper.elementsToBeans(e1.elements()) );
                continue;
            }
            
            if(blockName.equals("ST_CRSUMFIELDs")){
                r.setCrSumFieldList( BeanXmlHelper.elementsToBeans(e1.elements()) );
                continue;
            }
            
            if(blockName.equals("ST_CRCOLGRPs")){
                r.setCrColGrpList( BeanXmlHelper.elementsToBeans(e1.elements()) );
                continue;
            }
            
            if(blockName.equals("ST_CRCOLSUMHDs")){
                r.setCrColSumHdList( BeanXmlHelper.elementsToBeans(e1.elements()) );
                continue;
            }
            
            if(blockName.equals("ST_CRGRPs")){
                r.setCrGrpList( BeanXmlHelper.elementsToBeans(e1.elements()) );
                continue;
            }
            
            if(blockName.equals("ST_CRGRPSUMs")){
                r.setCrGrpSumList( BeanXmlHelper.elementsToBeans(e1.elements()) );
                continue;
            }
            
            if(blockName.equals("ST_CRGRPSUMFIELDs")){
                r.setCrGrpSumFieldList( BeanXmlHelper.elementsToBeans(e1.elements()) );
                continue;
            }
            
            if(blockName.equals("ST_CRGRPDTs")){
                r.setCrGrpDTList( BeanXmlHelper.elementsToBeans(e1.elements()) );
                continue;
            }


            // The ST_SUMMARYREP group is handled the same way: one single bean plus the ST_SR list
            // blocks after it.
            if(blockName.equals("ST_SUMMARYREP")){
                r.setSummaryRep( (ST_SUMMARYREP)BeanXmlHelper.elementToBean(e1) );
                continue;
            }
           
            if(blockName.equals("ST_SRROWs")){
                r.setSrRowList( BeanXmlHelper.elementsToBeans(e1.elements()) );
                continue;
            }
            
            if(blockName.equals("ST_SRCOLUMNs")){
                r.setSrColList( BeanXmlHelper.elementsToBeans(e1.elements()) );
                continue;
            }
            
            if(blockName.equals("ST_SRBODYCELLs")){
                r.setSrBodyCellList( BeanXmlHelper.elementsToBeans(e1.elements()) );
                continue;
            }
            
            if(blockName.equals("ST_SRHDFTs")){
                r.setSrHdFtList( BeanXmlHelper.elementsToBeans(e1.elements()) );
                continue;
            }
            
            if(blockName.equals("ST_SRGRIDHDs")){
                r.setSrGridHdList( BeanXmlHelper.elementsToBeans(e1.elements()) );
                continue;
            }
            
            if(blockName.equals("ST_SRGRIDHDCOLs")){
                r.setSrGridHdColList( BeanXmlHelper.elementsToBeans(e1.elements()) );
                continue;
            }
        }

        // Only setters whose block appeared in the element have been called. Every other property
        // keeps whatever the ReportInfo constructor gave it.
        return r;
    }


    /**
     * Runs in order: receive the upload, require at least one file, require opType, decode,
     * import. The session is stored first because importTemplate reads it from the field and not
     * from a parameter.
     */
    public ActionResult perform(HttpServletRequest request, HttpServletResponse response, AppSession session) throws CharismaException {
        this.session = session;
        ActionResult result = new ActionResult();
        Uploader uploader = new Uploader(request, response);
        try {
            // upload() parses the multipart request. An IOException fails with code 7, the same
            // code used when no file arrives.
            uploader.upload();
        } catch (IOException e) {
            throw new CharismaException(7, "", e);
        }
        UploadFiles files = uploader.getUploadFiles();
        if(files.getCount()==0)
            throw new CharismaException(7, "表单中没有给定报表模板文件!");

        // Only the first uploaded file is imported, and any further files are ignored.
        UploadFile file = files.getFile(0);
        // opType is read from the uploader's parsed parameters because its form fields arrive
        // inside the multipart body.
        String opType = uploader.getRequestParams().getParameter("opType");
        // A null or all-blank value fails with code 5 before the file is decoded.
        if(opType==null||opType.trim().length()==0)
            throw new CharismaException(5, "上传报表模板时必须提供参数opType!");
 
        // opType is parsed without trimming, so it must be a plain integer. The file bytes are
        // decoded with the encoding declared in the XML prolog, or UTF-8 when none is declared.
        importTemplate(Integer.parseInt(opType), decodeXml(file.getData()));
        // This is reached only after importTemplate returns, since every failure above throws
        // first.
        result.setActMessage("已成功地导入报表模板!");
        return result;
    }

    /**
     * Finds the charset named in the XML declaration and decodes the whole byte array with it. For
     * example, <?xml version="1.0" encoding="GBK"?> makes the bytes decode as GBK. With no
     * declaration, or none within the first 200 bytes, UTF-8 is used. A charset name the JVM does
     * not know fails with code 13.
     */
    private static String decodeXml(byte[] data) throws CharismaException {
        // ISO-8859-1 maps each byte to one char, so an ASCII prolog reads correctly whatever the
        // real encoding is. Math.min keeps files shorter than 200 bytes, including empty ones, in
        // bounds.
        String head = new String(data, 0, Math.min(data.length, 200), java.nio.charset.StandardCharsets.ISO_8859_1);
        // [^>]* keeps the match inside the declaration. The group accepts only letters, digits and
        // ._:- and must be quoted with either " or '.
        Matcher m = Pattern.compile("<\\?xml[^>]*encoding\\s*=\\s*[\"']([A-Za-z0-9._:-]+)[\"']").matcher(head);
        try {
            return new String(data, m.find() ? m.group(1) : "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new CharismaException(13, "", e);
        }
    }

    
}
