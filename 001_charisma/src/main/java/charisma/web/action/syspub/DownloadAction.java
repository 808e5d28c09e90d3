/*
 * Streams one stored field of an entity table row to the client as a file download. perform checks
 * subSys, uploadID and keyPairs, loads the ST_UPLOADRES description through findUploadRes, checks
 * read permission when the resource asks for it, and parses keyPairs into key names and values.
 * Downloader then reads the column named by the resource into an in-memory buffer, applying any
 * append condition once its embedded expressions are resolved. The buffer reaches the real
 * response only when at least one row comes back; zero rows end in a CharismaException carrying
 * noneMsg.
 */
package charisma.web.action.syspub;

import charisma.DelegatingServletOutputStream;
import charisma.UploadKeyParser;
import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.sys.util.SecurityProxy;
import charisma.sysmng.sysres.model.UploadResManager;
import charisma.sysmng.sysres.tblbean.ST_UPLOADRES;
import charisma.web.download.Downloader;
import charisma.web.exp.WebExpUtil;
import charisma.web.mvc.AbstractAction;
import charisma.web.mvc.ActionResult;
import charisma.web.util.RequestUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * 下载服务器表中的文件
 * 
 */
public class DownloadAction extends AbstractAction
{
  /**
   * Rejects a missing resource with code 10, and read control without a READPID with code 7, so
   * perform can pass READPID to the permission check whenever ISREADACTRL is 1.
   */
  private ST_UPLOADRES findUploadRes(String subSys, String uploadID, AppSession session) throws CharismaException
  {
    // 获取结果并检验
    UploadResManager uploadResMng = new UploadResManager(session);
    ST_UPLOADRES uploadRes = uploadResMng.getUploadRes(subSys, uploadID);
    if ( uploadRes == null )
    {
      throw new CharismaException(10, 
                          (new StringBuffer()).append("没有找到SUBSYS=").append(subSys).
                          append(",UPLOADID=").append(uploadID).append("的上传资源!").toString());
    } // end if
    
    // 如果设定了上传有权限控制，则不允许有元组ISREADACTRL=1 and READPID=null的配置
    if ( uploadRes.ISREADACTRL.intValue() == 1 && uploadRes.READPID == null )
    {
      throw new CharismaException(7, 
                (new StringBuffer()).append("SUBSYS=").append(uploadRes.SUBSYS).
                append(",UPLOADID=").append(uploadRes.UPLOADID).append("的上传资源-ST_UPLOADRES中READPID不能为null!").toString());
    } // end if
    
    return uploadRes;
  } // end findUploadRes()
  
  /**
   * 下载上传的资源<br/>
   * 系统参数：
   * <ul>
   * <li>subSys 必须提供，指定子系统代码</li>
   * <li>uploadID 必须提供，指定上传资源</li>
   * <li>keyPairs 必须提供，指定要下载的实体表主键值对串</li>
   * <li>contentType 可选，设置下载的Mime Type</li>
   * <li>disposition 可选，设置下载的ContentDisposition</li>
   * <li>fileName 可选，设置下载的文件名</li>
   * <li>noneMsg 可选，没有下载到内容时的提示信息</li>
   * </ul>
   */
  public ActionResult perform(HttpServletRequest request,
                              HttpServletResponse response, AppSession session)
    throws CharismaException
  {
    String subSys = RequestUtil.getParamValue(request, "subSys");
    if ( subSys == null || subSys.trim().length() == 0 )
    {
      throw new CharismaException(5, "下载时必须提供参数subSys!");
    }
    
    String uploadID = RequestUtil.getParamValue(request, "uploadID");
    if ( uploadID == null || uploadID.trim().length() == 0 )
    {
      throw new CharismaException(5, "下载时必须提供参数uploadID!");
    }
    
    String keyPairs = RequestUtil.getParamValue(request, "keyPairs");
    if ( keyPairs == null || keyPairs.trim().length() == 0 )
    {
      throw new CharismaException(5, "下载时必须提供参数keyPairs!");
    } // end if
    
    // 获取上传资源描述
    ST_UPLOADRES uploadRes = findUploadRes(subSys, uploadID, session);
    
    // 判断权限
    if ( uploadRes.ISREADACTRL.intValue() == 1 )
    {
      // Only an ISREADACTRL of 1 triggers the check; any other value lets every caller download.
      SecurityProxy secPrx = new SecurityProxy(session);
      if ( !secPrx.hasPermission(session.getCurUserID(), subSys, uploadRes.READPID) )
      {
        throw new CharismaException(4,
                (new StringBuffer()).append("您无权操作SUBSYS=").append(uploadRes.SUBSYS).append(",UPLOADID=").append(uploadRes.UPLOADID)
                .append("有关的上传操作，对应权限").append(uploadRes.SUBSYS).append(".").append(uploadRes.READPID).append("!").toString());
      } // end if
    } // end if
    
    String tblName = uploadRes.TBLNAME;
    String colName = uploadRes.COLNAME;
    
    // 处理key对
    UploadKeyParser kpParser = new UploadKeyParser(keyPairs);
    // parse is called before getKeys and getValues read the key names and their values.
    kpParser.parse();
    String[] keyNames = kpParser.getKeys();
    List keyValues = kpParser.getValues();
    
    // Optional parameters are handed on even when they are null. The content is held until it
    // is known not to be empty, so that an empty download can still answer with noneMsg.
    final ByteArrayOutputStream content = new ByteArrayOutputStream();
    // Only getOutputStream is redirected to the buffer; headers and other response calls set by
    // Downloader still reach the real response through the wrapper.
    Downloader downloader = new Downloader(request, new HttpServletResponseWrapper(response) {
      public ServletOutputStream getOutputStream() {
        return new DelegatingServletOutputStream(content);
      }
    });
    
    // 可选参数处理
    String contentType = RequestUtil.getParamValue(request, "contentType");
    String contentDisposition = RequestUtil.getParamValue(request, "disposition");
    String fileName = RequestUtil.getParamValue(request, "fileName");
    downloader.setContentType(contentType);
    downloader.setContentDisposition(contentDisposition);
    downloader.setFileName(fileName);
    
    // downRows stays 0 unless downloadField reports rows, which the zero-row branch below relies
    // on.
    long downRows = 0;
    try
    {
      // 通过Downloader下载文件
      String appendCnd = uploadRes.APPENDCND;
      // A blank append condition is passed on unchanged, without resolving expressions.
      if ( appendCnd != null && appendCnd.trim().length() > 0 )
      {
        appendCnd = WebExpUtil.filterEmbedExp(request, appendCnd, subSys, session);
      }
      // Returns the number of rows read, and COLTYPE is passed as an int describing how the column
      // is read.
      downRows = downloader.downloadField(subSys, 
                                        tblName,
                                        colName,
                                        keyNames,
                                        keyValues,
                                        appendCnd,
                                        uploadRes.COLTYPE.intValue());
      // With 0 rows nothing is copied, so the real output stream stays untouched and the response
      // can still be reset.
      if ( downRows > 0 )
        response.getOutputStream().write(content.toByteArray());
    }
    catch (IOException e)
    {
      // An IOException from the download or from the copy is reported as code 6 with an empty
      // message.
      throw new CharismaException(6, "", e);
    }
    
    // 没有下载到内容时报错
    if ( downRows == 0 )
    {
      String noneMsg = RequestUtil.getParamValue(request, "noneMsg");
      // A missing or blank noneMsg falls back to the default text.
      if(noneMsg == null || noneMsg.trim().length() == 0)noneMsg = "无内容！";
      
      // Zero rows is an error, reported with the caller's noneMsg if one was given, without
      // the download headers.
      response.reset();
      throw new CharismaException(2, noneMsg);
    } // end if
    
    // 已经输出了文件内容，无需Action设置
    return new ActionResult();
  } // end perform()
} // end class
