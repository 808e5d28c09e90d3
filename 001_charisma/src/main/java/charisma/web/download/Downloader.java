/*
 * Streams either a file from disk or one LOB column of a database row to the HTTP response.
 * Callers set the content type, disposition and file name through the setters. downloadField turns
 * these into headers through setHeaders before it opens the output stream, while downloadFile
 * writes bytes without setting any headers. The SQL-text downloadField splits a where clause into
 * key columns and values with UploadKeyParser and passes them to the array overload. That overload
 * has DBOpUtil write the selected CLOB or BLOB into the response stream.
 */
package charisma.web.download;

import charisma.CharsetConverter;
import charisma.UploadKeyParser;
import charisma.sys.db.DBOpUtil;
import charisma.sys.exception.CharismaException;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.PageContext;

/**
 * 文件下载对象，封装了文件下载的标准头部设定等
 * 下载数据库的Blob或Clob数据时，需要同时指定定位该记录的条件
 * 
 *
 */
public class Downloader {

	private  HttpServletRequest request = null;
	private  HttpServletResponse response = null;
	private  String  contentType = null;
	private  String  contentDisposition = null;
	private  String  fileName = null;
	
	
	/**
	 * 附件的方式输出文件（直接打开、弹出下载窗口、另存为等）
	 */
	public static final String CONTENT_DISPOSITION_ATTACHMENT = "attachment;";

	/**
	 * 内嵌的方式输出文件（直接在浏览器中显示）
	 */
	public static final String CONTENT_DISPOSITION_INLINE = "inline;";
	
	/**
	 * 下载lob类型的字段
	 */
	public static final int LOB_TYPE_BLOB = 1;
	
	public static final int LOB_TYPE_CLOB = 2;

	
	public Downloader(HttpServletRequest request, HttpServletResponse response)
	{
		this.request = request;
		this.response = response;
	}

	public Downloader(PageContext pageContext)
	{
		this.request = (HttpServletRequest)pageContext.getRequest();
		this.response = (HttpServletResponse)pageContext.getResponse();
	}
		
	/**
	 * 设置下载的HTTP头部
	 * @throws IOException
	 */
	private  void setHeaders() throws IOException, CharismaException
	{		
		// A null or blank content type becomes application/octet-stream.
		if (this.contentType != null && this.contentType.trim().length() > 0)
			this.response.setContentType(this.contentType);
		else 
			this.response.setContentType("application/octet-stream");
			
	    //默认以附件的方式回送数据	
		String disposition = this.contentDisposition;
		if(disposition == null || disposition.trim().length() <= 0)
			disposition = CONTENT_DISPOSITION_ATTACHMENT;		
		// After trimming, a semicolon is added if missing, and only a case-insensitive match of
		// "inline;" survives. "inline" and "INLINE" are kept as "inline;" and "INLINE;". Any other
		// value, such as "attachment" or "download", becomes exactly "attachment;".
		disposition = disposition.trim();
		if(!disposition.endsWith(";"))
			disposition = new StringBuffer(32).append(disposition).append(";").toString();
		if(!disposition.equalsIgnoreCase(CONTENT_DISPOSITION_INLINE))
			disposition = CONTENT_DISPOSITION_ATTACHMENT;
	    
	   	
		//定制附件文件名
		if (this.fileName != null && this.fileName.trim().length() > 0)	
		{
			   //附件名中把:替换为-
			   this.fileName = this.fileName.replace(':','-');
			   // The colon replacement above overwrites the field, so a second call sees the
			   // changed name. The header reads like "attachment; filename=..." with the name
			   // passed through CharsetConverter.recode, and no quotes are added here.
			   disposition = new StringBuffer(32).append(disposition)
			                                     .append(" filename=")
			                                     .append(CharsetConverter.recode(this.fileName))
			                                     .toString();
		}	
		
		this.response.setHeader("Content-Disposition", disposition);	
	}
	

	/**
	 * 输出数据库中的blob或clob字段内容，注意本方法不会向response中写入其他任何没用的字符
	 * 定位该记录的条件通过SQL语句提供，解析后交给另一个downloadField方法
	 * @param sqlText 定位该记录的WHERE语句，形式：where keycolumn='keyvalue'(多数情况是主键条件)
	 * @param lobColumn 要下载的blob或clob字段名
	 * @param lobType 指定是blob还是clob LOB_TYPE_BLOB或LOB_TYPE_CLOB
	 * @return 下载的数据长度  
	 */
	public long downloadField(String dsid, String table, String selFields, String sqlText, String lobColumn, int lobType) throws IOException, CharismaException
	{
		// The where text is parsed once, and its key columns and values become the condition
		// arguments of the other overload. The lob type is passed through unchanged.
		UploadKeyParser parser = new UploadKeyParser(sqlText);		
		parser.parse();
		
		return this.downloadField(dsid,
								  table,
								  selFields,
								  parser.getKeys(), 
								  parser.getValues(), 
								  lobColumn, 
								  lobType);
	}
	
	/**
	 * 输出数据库中的blob或clob字段内容，注意本方法不会向response中写入其他任何没用的字符
	 * @param condColumns 定位该记录的条件字段名
	 * @param condValues 条件字段对应的值
	 * @param lobType 指定是blob还是clob LOB_TYPE_BLOB或LOB_TYPE_CLOB
	 * @return 下载的数据长度  
	 */
	public long downloadField(String dsid, String table, String selFields, String[] condColumns, List condValues, String defOrder, int lobType) throws IOException, CharismaException
	{
		long downloadLen = 0;
		OutputStream out = null;
				
		try
		{
			// Headers are set before the response stream is fetched and handed to the select call,
			// because headers can no longer change once body bytes are committed.
			this.setHeaders();	
			
			DBOpUtil dboputil = new DBOpUtil(null, dsid);
			out = this.response.getOutputStream();
			// Only LOB_TYPE_CLOB takes the CLOB path. LOB_TYPE_BLOB and any other number are read
			// as a BLOB.
			if (lobType == LOB_TYPE_CLOB)
				downloadLen = dboputil.selectClob(table, selFields, condColumns, condValues, defOrder, out);
			else
				downloadLen = dboputil.selectBlob(table, selFields, condColumns, condValues, defOrder, out);
				
			// Closing and nulling here means the finally block closes the stream only when an
			// exception skipped this step, so it is not closed twice.
			out.close();
			out = null;
		}
		finally		
		{			
			if(out != null)
				out.close();			
		}
		
		return downloadLen;
	}
	
	
	/**
	 * 向客户端输出一个文件
	 * @param relPath 文件所在的路径，可以为空
	 *        可以包含Unix操作系统路径常用的“/”，或者windows操作系统中路径常用的“\”，
	 *        本方法均统一按照当前操作系统文件路径分割符进行转换定位路径
	 * @param file   文件名，相对路径还包含该文件的子目录
	 * @throws IOException
	 */
	public void downloadFile(String relPath, String file) throws IOException
	{
		// A null path counts as no path: the file name is then opened as given, and no containment
		// check runs.
		if(relPath == null)
			relPath = "";
		
		//将路径务必转换为正确的Path表达法
		if(File.separator.equals("\\")) //windows风格的Path
			relPath = relPath.replace('/', '\\');		  
		else 
			relPath = relPath.replace('\\', '/');
		
		relPath = relPath.trim();
		if(relPath.length() > 0)
			relPath += File.separator;
		
		String fileRealName = new StringBuffer(32).append(relPath).append(file).toString();

		//指定了路径时，文件必须位于该路径之下
		if(relPath.length() > 0)
		{
			// Canonical paths resolve ".." segments and links before the comparison. The trailing
			// separator stops base "/data/docs" from accepting "/data/docs2/x". A file of
			// "../y.txt" resolves outside the base and raises FileNotFoundException with the
			// combined name.
			String basePath = new File(relPath).getCanonicalPath();
			if(!basePath.endsWith(File.separator))
				basePath += File.separator;
			String targetPath = new File(fileRealName).getCanonicalPath();
			if(!targetPath.startsWith(basePath))
				throw new FileNotFoundException(fileRealName);
		}

		FileInputStream fileInput = null;
    	OutputStream out = null;
    	try
    	{
    		fileInput = new FileInputStream(fileRealName);
			out = new BufferedOutputStream(this.response.getOutputStream());
			
			// Copies in 1024-byte chunks and writes only the count that each read returned. The
			// buffered stream flushes its last partial chunk when closed.
			byte[] buf = new byte[1024];
			int ch = 0;
			while ((ch = fileInput.read(buf)) != -1) 
			{
				out.write(buf, 0, ch);
			}			
    	}    	    		
		finally
		{
			// The nested finally closes the output even if closing the input throws.
			try
			{
				if(fileInput != null)
					fileInput.close();
			}
			finally
			{
				if(out != null)
					out.close();
			}
		}
	}
	
	/**
	 * 设置附件的处理方式（直接打开、弹出下载窗口、另存为等），参见CONTENT_DISPOSITION_ATTACHMENT,CONTENT_DISPOSITION_INLINE 说明
	 * @param disposition The contentDisposition to set.
	 */
	public void setContentDisposition(String disposition) {
		this.contentDisposition = disposition;
	}
	/**
	 * 设置文件内容类型
	 * @param contentType The contentType to set.
	 */
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}
	/**
	 * 设置用户附件文件名
	 * @param fileName The fileName to set.
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
}
