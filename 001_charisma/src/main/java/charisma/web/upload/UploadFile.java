/*
 * Holds one uploaded file. Package-private setters fill its metadata, and its bytes are written
 * into the stream from createOutputStream, which is kept in memory or, for large uploads, in a
 * temporary file. After finishWrite, callers read the content through getData or getInputStream,
 * or write it to disk with save2File. Every read path runs checkUpload first. checkUpload enforces
 * the size limit and the allowed or denied extension lists, and deletes the temp file when it
 * rejects the upload. uploadFinish and finalize also remove the temp file.
 */
package charisma.web.upload;

import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 单个上传文件内容的处理类
 */
public class UploadFile {

	/**
	 * Filled only for in-memory files, by finishWrite. It stays null for big files, whose bytes
	 * live in the temp file.
	 */
	private byte[] data = null; // 文件数据块

	private int size = 0; // 文件大小

	private String filePathName = ""; // 文件路径名

	private String fileName = ""; // 文件名称

	private String fileExt = ""; // 文件类型

	private String fieldName = ""; // 表单字段名

	private String contentType = ""; // 文件内容类型

	private String contentDisp = ""; // 文件描述

	private String typeMIME = ""; // 类型

	private String subTypeMIME = ""; // 子类型

	/**
	 * When true, the field held no file: checks are skipped and reads return empty content.
	 */
	private boolean missing = false; // 文件是否上传

	/**
	 * Decides memory versus temp file in createOutputStream. It is the length passed to the
	 * constructor, not this file's own size.
	 */
	private long contentLength = 0L; // UPLOAD总长度

	/**
	 * Zero or less means checkUpload applies no size limit.
	 */
	private long maxSize = 0; // 保存的最大长度

	/**
	 * Stored lower-cased without duplicates. When non-empty, deniedFiles is ignored.
	 */
	private List allowedFiles = null; // 允许上传的文件类型

	private List deniedFiles = null; // 不允许上传的文件类型

	/**
	 * When null or empty, save2File resolves the file name against the working directory.
	 */
	private String savePath = null; // 数据保存的路径（不是上传的基本路径）

	private String saveFileName = null; // 数据保存的文件名（不是上传的文件名）

	/**
	 * Set only for big files, so that finishWrite can close the temp file.
	 */
	private FileOutputStream tempOut = null; // 临时文件输出流

	private String tempFilePath = null; // 临时文件路径

	private ByteArrayOutputStream memOut = null; // 写内存输出流

	private boolean bigFile = false; // 大文件标识

	/**
	 * 保存时若发现目标文件存在，报错终止保存
	 */
	public static final int SAVEMODE_REPORTERR = 1;

	/**
	 * 保存时若发现目标文件存在，自动对保存文件改名
	 */
	public static final int SAVEMODE_RENAME = 2;

	/**
	 * 一个文件超过1M为大文件，需要缓存到磁盘上
	 * 
	 */
	private static final int BIG_FILE_THRESHOLD = 1048576;

	UploadFile(long contentLen) {
		contentLength = contentLen;
	}

	/**
	 * 建立输出流，用于缓存上传文件的内容
	 */
	OutputStream createOutputStream() throws IOException {
		BufferedOutputStream out = null;
		// For example, a length of 2,000,000 exceeds 1,048,576 and goes to a temp file, while
		// 500,000 stays in memory.
		if (contentLength > BIG_FILE_THRESHOLD) { // 大文件缓存到临时文件

			bigFile = true;

			File tempFile = null;
			// The prefix is the current time in milliseconds. File.createTempFile adds a unique
			// part and places the file in the default temporary directory.
			tempFile = File.createTempFile(String.valueOf((new Date()).getTime()), ".tmp");
			tempFilePath = tempFile.getAbsolutePath();
			tempOut = new FileOutputStream(tempFile);
			out = new BufferedOutputStream(tempOut);
		} else {
			memOut = new ByteArrayOutputStream();
			out = new BufferedOutputStream(memOut);
		}

		return out;
	}

	/**
	 * 缓存上传文件大小
	 */
	void setSize(int size) {
		this.size = size;
	}

	/**
	 * 上传表单字段名
	 */
	void setFieldName(String fieldname) {
		this.fieldName = fieldname;
	}

	/**
	 * 上传允许的文件
	 */
	void addAllowedTypes(List types) {
		if (types == null) {
			return;
		}

		if (allowedFiles == null) {
			allowedFiles = new ArrayList();
		}

		int cnt = types.size();
		String tmpType = null;
		for (int iLoop = 0; iLoop < cnt; iLoop++) {
			tmpType = (String) types.get(iLoop);
			// Lower-casing happens before the duplicate check, so "JPG" and "jpg" end up as one
			// entry.
			tmpType = tmpType.toLowerCase();
			if (!allowedFiles.contains(tmpType)) {
				allowedFiles.add(tmpType);
			}
		}
	}

	/**
	 * 该字段是否包含文件
	 */
	void setMissing(boolean missing) {
		this.missing = missing;
	}

	/**
	 * 关闭文件输出流，准备读输入流
	 * 
	 * @throws IOException
	 */
	void finishWrite() throws IOException {
		// Must run after the content is written and before getData or getInputStream. For
		// in-memory files it is what fills data.
		if (bigFile) {
			tempOut.close();
		} else {
			data = memOut.toByteArray();
			memOut.close();
		}
	}

	/**
	 * 设置上传前的文件名称
	 */
	void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * 上传不允许的文件类型
	 */
	void addDeniedTypes(List types) {
		if (types == null) {
			return;
		}

		if (deniedFiles == null) {
			deniedFiles = new ArrayList();
		}

		int cnt = types.size();
		String tmpType = null;
		for (int iLoop = 0; iLoop < cnt; iLoop++) {
			tmpType = (String) types.get(iLoop);
			tmpType = tmpType.toLowerCase();
			if (!deniedFiles.contains(tmpType)) {
				deniedFiles.add(tmpType);
			}
		}
	}

	/**
	 * 检查文件是否允许上传
	 */
	private void checkUpload() throws CharismaException {
		// A field without a file skips every check, so no limit or type list can reject it.
		if (missing) {
			return;
		}

		// For example, maxSize 1000 with size 1500 fails. The temp file is removed before the
		// exception, so a rejected upload leaves nothing on disk.
		if (maxSize > 0 && size > maxSize) {

			uploadFinish();

			throw new CharismaException(4, new StringBuffer("上传文件的大小不能超过").append(maxSize).append("!").toString());
		}

		if (allowedFiles != null && allowedFiles.size() > 0) { // 如果同时有允许和谢绝的类型，只考虑允许类型
			// Extensions are lower-cased and compared against lower-cased lists, so "PNG" matches
			// an allowed "png".
			if (!allowedFiles.contains(fileExt.toLowerCase())) {

				uploadFinish();

				throw new CharismaException(4, new StringBuffer("不允许上传").append(fileExt).append("类型的文件!").toString());
			}
		} else {
			if (deniedFiles != null && deniedFiles.size() > 0) {
				// Reached only when there is no allow-list; a denied extension is rejected the
				// same way, with code 4.
				if (deniedFiles.contains(fileExt.toLowerCase())) {

					uploadFinish();

					throw new CharismaException(4, new StringBuffer("不允许上传").append(fileExt).append("类型的文件!").toString());
				}
			}
		}
	}

	/**
	 * 设置上传文件名
	 */
	void setFilePathName(String filePathName) {
		this.filePathName = filePathName;
	}

	/**
	 * 设置上传文件类型扩展名
	 */
	void setFileExt(java.lang.String fileExt) {
		this.fileExt = fileExt;
	}

	/**
	 * 上传的HTTP文件内容类型
	 */
	void setContentType(String contentType) {
		this.contentType = contentType;
	}

	/**
	 * 上传的HTTP Content-Disposition内容
	 */
	void setContentDisp(String contentDisp) {
		this.contentDisp = contentDisp;
	}

	/**
	 * 上传的文件MIME类型
	 */
	void setTypeMIME(String typeMIME) {
		this.typeMIME = typeMIME;
	}

	/**
	 * 上传的文件MIME子类型
	 */
	void setSubTypeMIME(String subTypeMIME) {
		this.subTypeMIME = subTypeMIME;
	}

	/**
	 * Deletes a leftover temp file when the object is garbage collected, as uploadFinish does. The
	 * JVM decides when, or whether, finalize runs.
	 */
	protected void finalize() {
		// 清理可能的临时文件
		if (bigFile) {
			File tempFile = new File(tempFilePath);
			if (tempFile.exists()) {
				tempFile.delete();
			}
		}
	}

	/**
	 * 获取上传的HTTP Content-Disposition内容
	 */
	public java.lang.String getContentDisp() {
		return contentDisp;
	}

	/**
	 * 获取上传的HTTP内容类型
	 */
	public java.lang.String getContentType() {
		return contentType;
	}

	/**
	 * 获取上传文件的数据块
	 */
	public byte[] getData() throws CharismaException {
		checkUpload();

		// A missing file yields an empty array, not null.
		if (missing) {
			return new byte[0];
		}

		if (bigFile) { // 大文件对象不支持，应该用getInputStream()接口方法
			throw new CharismaException(1, "上传文件内容太大，请用getInputStream()方法处理! ");
		}

		return data;
	}

	/**
	 * 获取上传的表单字段名
	 */
	public java.lang.String getFieldName() {
		return fieldName;
	}

	/**
	 * 获取上传文件的类型扩展名
	 */
	public java.lang.String getFileExt() {
		return fileExt;
	}

	/**
	 * 获取上传前的文件名称
	 */
	public java.lang.String getFileName() {
		return fileName;
	}

	/**
	 * 获取上传文件的路径名
	 */
	public java.lang.String getFilePathName() {
		return filePathName;
	}

	/**
	 * 获取输入流
	 */
	public InputStream getInputStream() throws IOException, CharismaException {
		checkUpload();

		if (missing) {
			return new ByteArrayInputStream(new byte[0]);
		}

		if (bigFile) {
			// Each call opens a new stream on the temp file, which the caller has to close.
			return new BufferedInputStream(new FileInputStream(tempFilePath));
		} else {
			// Each call wraps the same data array, so repeated reads start from the first byte.
			return new BufferedInputStream(new ByteArrayInputStream(data));
		}
	}

	/**
	 * 上传文件大小
	 */
	public int getSize() {
		return size;
	}

	/**
	 * 上传文件的MIME子类型
	 */
	public java.lang.String getSubTypeMIME() {
		return subTypeMIME;
	}

	/**
	 * 上传文件的MIME类型
	 */
	public java.lang.String getTypeMIME() {
		return typeMIME;
	}

	/**
	 * 该文件是否为大文件
	 */
	public boolean isBigFile() {
		return bigFile;
	}

	/**
	 * 该表单是否含有文件
	 */
	public boolean isMissing() {
		return missing;
	}

	/**
	 * 保存文件到存储器上：缺省的SaveMode是SAVEMODE_RENAME。<br>
	 * 
	 * @return <code>String</code> 保存的文件路径名
	 */
	public String save2File() throws IOException, CharismaException {
		return save2File(SAVEMODE_RENAME);
	}

	/**
	 * 保存文件到存储器上。<br>
	 * 
	 * @param uploadMode
	 *            <code>int</code> 重名时的处理
	 * @return <code>String</code> 保存的文件路径名
	 */
	public String save2File(int uploadMode) throws IOException, CharismaException {
		String tmpSaveUrl = ""; // 文件的路径
		if (savePath != null) {
			tmpSaveUrl = savePath;
		}

		// A non-empty saveFileName replaces the original name. The path becomes savePath, then the
		// separator, then that name; without savePath it is the name alone.
		String tmpSaveFile = ""; // 文件名称
		if (saveFileName != null && saveFileName.length() > 0) {
			tmpSaveFile = saveFileName;
		} else {
			tmpSaveFile = fileName;
		}

		// 对路径的处理
		if (tmpSaveUrl.length() > 0) {
			tmpSaveUrl = new StringBuffer(tmpSaveUrl).append(File.separator).toString();
		}
		tmpSaveUrl = new StringBuffer(tmpSaveUrl).append(tmpSaveFile).toString();

		// Canonical paths are compared, so a name whose ".." or separators lead outside savePath
		// is refused with code 4 after the temp file is dropped.
		if (!isInsideDir(savePath, new File(tmpSaveUrl))) {
			uploadFinish();
			throw new CharismaException(4, new StringBuffer("上传文件名").append(tmpSaveFile).append("无效，无法保存上传文件!").toString());
		}

		String destUrl = tmpSaveUrl; // 写出到磁盘的文件名
		InputStream inStream = null; // 输入流
		BufferedOutputStream outStream = null; // 输出流

		try {
			File localFile = new File(tmpSaveUrl);
			// Only SAVEMODE_REPORTERR refuses an existing file; any other mode value behaves like
			// SAVEMODE_RENAME.
			if (uploadMode == SAVEMODE_REPORTERR) {
				if (localFile.exists()) {
					throw new CharismaException(4, new StringBuffer("目标文件").append(tmpSaveUrl).append("已存在，无法保存上传文件!").toString());
				}
			} else {
				int suffix = 1;
				while (localFile.exists()) {
					tmpSaveUrl = new StringBuffer(destUrl).append(suffix++).toString();
					localFile = new File(tmpSaveUrl);
				}
			}

			// getInputStream repeats checkUpload, so the size and type limits also apply when
			// saving, before the destination file is created.
			inStream = getInputStream();
			FileOutputStream fos = new FileOutputStream(tmpSaveUrl);
			outStream = new BufferedOutputStream(fos);

			int bytesRead = 0;
			// Copies one byte per read until the end of the stream. Both streams are closed in the
			// finally block whether or not the copy succeeds.
			while ((bytesRead = inStream.read()) != -1) {
				fos.write(bytesRead);
			}

			// This is the path actually written, which can differ from the requested name after
			// renaming.
			return tmpSaveUrl;

		} finally {
			if (inStream != null) {
				inStream.close();
			}
			if (outStream != null) {
				outStream.close();
			}
		}
	}

	/**
	 * 判断目标文件是否位于保存目录之下（目录为空时为当前目录）
	 */
	private static boolean isInsideDir(String dir, File target) throws IOException {
		// For example, base /data/up becomes /data/up/. Targets resolving to /data/x or
		// /data/upload2/x do not start with it and are refused; the added separator is what rules
		// out the second.
		String basePath = new File(dir != null && dir.length() > 0 ? dir : ".").getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		return target.getCanonicalPath().startsWith(basePath);
	}

	/**
	 * 设置允许的上传文件类型。<br>
	 * 
	 * @param fileTypes
	 *            <code>String</code> 文件类型，用逗号分开
	 */
	public void setAllowedFiles(String fileTypes) {
		// Null or blank input changes nothing. Otherwise each comma-separated type is lower-cased
		// and added once, so "JPG,png,jpg" gives jpg and png.
		if (fileTypes == null || fileTypes.trim().length() == 0) {
			return;
		}

		if (allowedFiles == null) {
			allowedFiles = new ArrayList();
		}

		String[] tmpFileTypes = StringHelper.splitStrToArr(fileTypes, ",", true, true);
		String tmpFileType = null;
		for (int iLoop = 0; iLoop < tmpFileTypes.length; iLoop++) {
			tmpFileType = tmpFileTypes[iLoop];
			tmpFileType = tmpFileType.toLowerCase();
			if (!allowedFiles.contains(tmpFileType)) {
				allowedFiles.add(tmpFileType);
			}
		}
	}

	/**
	 * 设置拒绝的上传文件类型。<br>
	 * 
	 * @param fileTypes
	 *            <code>String</code> 文件类型，用逗号分开
	 */
	public void setDeniedFiles(String fileTypes) {
		// Same handling as setAllowedFiles. These types take effect only while the allow-list is
		// empty.
		if (fileTypes == null || fileTypes.trim().length() == 0) {
			return;
		}

		if (deniedFiles == null) {
			deniedFiles = new ArrayList();
		}

		String[] tmpFileTypes = StringHelper.splitStrToArr(fileTypes, ",", true, true);
		String tmpFileType = null;
		for (int iLoop = 0; iLoop < tmpFileTypes.length; iLoop++) {
			tmpFileType = tmpFileTypes[iLoop].toLowerCase();
			if (!deniedFiles.contains(tmpFileType)) {
				deniedFiles.add(tmpFileType);
			}
		}
	}

	/**
	 * 设置最大可上传大小，以字节为单位。<br>
	 * 
	 * @param maxSize
	 *            <code>long</code> 最大上传字节数
	 */
	public void setMaxSize(long maxSize) {
		// Checked against size on every read; zero or a negative value disables the limit.
		this.maxSize = maxSize;
	}

	/**
	 * 设置上传的新文件名称。<br>
	 * 
	 * @param saveFileName
	 *            <code>String</code> 上传的新文件名称
	 */
	public void setSaveFileName(String saveFileName) {
		this.saveFileName = saveFileName;
	}

	/**
	 * 设置上传文件保存的文件路径名。<br>
	 * 
	 * @param saveFilePath
	 *            <code>String</code> 上传文件保存的文件路径
	 */
	public void setSaveFilePath(String saveFilePath) {
		this.savePath = saveFilePath;
	}

	/**
	 * 该次上传使用结束，清理必要的资源。<br>
	 */
	public void uploadFinish() {
		// 清理可能的临时文件
		if (bigFile) {
			// Only big files own a temp file; in-memory data is left to the garbage collector.
			// Reading a big file after this call fails, because the temp file is gone.
			File tempFile = new File(tempFilePath);
			if (tempFile.exists()) {
				tempFile.delete();
			}
		}
	}

}
