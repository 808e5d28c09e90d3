/*
 * Parses a multipart/form-data request body in one forward pass. upload checks the content type
 * and boundary and skips to the first delimiter. For each part it then reads the header lines with
 * readLine, takes name and filename with getHeaderParam, and copies the body with readUntil,
 * either into a byte buffer for a plain field or into an UploadFile's output stream for a file.
 * Results collect in uploadFiles and requestParams, which the getters return once upload has run.
 */
package charisma.web.upload;

import charisma.sys.exception.CharismaException;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 解析multipart/form-data形式提交的表单：文件字段放入UploadFiles，其他字段放入RequestParams。
 * 字段名、文件名及字段值按请求的字符集解码，请求未指定字符集时按UTF-8解码。
 */
public class Uploader {

	private HttpServletRequest request = null;

	private HttpServletResponse response = null;

	private UploadFiles uploadFiles = new UploadFiles();

	private RequestParams requestParams = new RequestParams();

	public Uploader(HttpServletRequest request, HttpServletResponse response) {
		this.request = request;
		this.response = response;
	}

	/**
	 * 读取并解析上传的请求内容，只能调用一次。
	 */
	public void upload() throws IOException, CharismaException {
		String contentType = request.getContentType();
		if (contentType == null || !contentType.toLowerCase().startsWith("multipart/form-data")) {
			throw new CharismaException(5, "上传时表单的enctype必须为multipart/form-data!");
		}
		// Example: multipart/form-data; boundary=XyZ gives XyZ; getHeaderParam drops quotes around
		// the value.
		String boundary = getHeaderParam(contentType, "boundary");
		if (boundary == null || boundary.length() == 0) {
			throw new CharismaException(5, "上传的请求中没有给定boundary!");
		}
		String charset = request.getCharacterEncoding();
		if (charset == null || charset.trim().length() == 0) {
			charset = "UTF-8";
		}

		InputStream in = new BufferedInputStream(request.getInputStream());
		// The first delimiter has no leading CRLF because the body may open with it. Every later
		// delimiter includes the CRLF that ends the previous part's data, so that CRLF is never
		// kept as content.
		byte[] firstDelim = toBytes("--" + boundary);
		byte[] delim = toBytes("\r\n--" + boundary);

		// 跳过第一个分隔符之前的内容
		if (!readUntil(in, firstDelim, null)) {
			// A body with no delimiter at all holds no parts; nothing is stored and no error is
			// raised.
			return;
		}
		while (true) {
			int c1 = in.read();
			int c2 = in.read();
			// "--"表示结束分隔符
			if (c1 == '-' && c2 == '-') {
				break;
			}
			// A stream that ends right after a delimiter is also accepted as the end.
			if (c1 == -1 || c2 == -1) {
				break;
			}
			if (!(c1 == '\r' && c2 == '\n')) {
				throw new CharismaException(5, "上传的请求内容格式错误!");
			}
			String disposition = null;
			String partType = null;
			String line = null;
			// Headers end at the first empty line; lines without a colon are skipped, and header
			// names compare case-insensitively.
			while ((line = readLine(in, charset)) != null && line.length() > 0) {
				int colon = line.indexOf(':');
				if (colon == -1) {
					continue;
				}
				String name = line.substring(0, colon).trim();
				String value = line.substring(colon + 1).trim();
				if (name.equalsIgnoreCase("Content-Disposition")) {
					disposition = value;
				} else if (name.equalsIgnoreCase("Content-Type")) {
					partType = value;
				}
			}
			if (line == null) {
				throw new CharismaException(5, "上传的请求内容不完整!");
			}
			// getHeaderParam compares whole parameter names, so looking up name never picks up the
			// value of filename.
			String fieldName = getHeaderParam(disposition, "name");
			String filePath = getHeaderParam(disposition, "filename");
			boolean complete;
			// No filename parameter means an ordinary field, decoded with the request charset; a
			// part without a name is still read to its delimiter, then dropped.
			if (filePath == null) {
				ByteArrayOutputStream bout = new ByteArrayOutputStream();
				complete = readUntil(in, delim, bout);
				if (fieldName != null) {
					requestParams.addParam(fieldName, new String(bout.toByteArray(), charset));
				}
			} else {
				UploadFile file = new UploadFile(request.getContentLength());
				file.setFieldName(fieldName == null ? "" : fieldName);
				file.setFilePathName(filePath);
				String fileName = filePath;
				// Both separators are tried. Example: C:\docs\a.b.txt gives fileName a.b.txt and,
				// from the last dot, extension txt.
				int sep = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
				if (sep != -1) {
					fileName = fileName.substring(sep + 1);
				}
				file.setFileName(fileName);
				int dot = fileName.lastIndexOf('.');
				file.setFileExt(dot == -1 ? "" : fileName.substring(dot + 1));
				file.setContentDisp(disposition == null ? "" : disposition);
				if (partType != null) {
					file.setContentType(partType);
					// Example: text/plain; charset=UTF-8 gives typeMIME text and subTypeMIME
					// plain; a type without a slash becomes typeMIME whole and leaves the subtype
					// unset.
					int slash = partType.indexOf('/');
					if (slash == -1) {
						file.setTypeMIME(partType);
					} else {
						file.setTypeMIME(partType.substring(0, slash));
						int semi = partType.indexOf(';', slash);
						file.setSubTypeMIME(semi == -1 ? partType.substring(slash + 1)
								: partType.substring(slash + 1, semi).trim());
					}
				}
				OutputStream out = file.createOutputStream();
				CountingStream counter = new CountingStream(out);
				complete = readUntil(in, delim, counter);
				// The underlying stream is flushed before finishWrite. The size comes from the
				// CountingStream wrapper, which is the part's data length without the CRLF that
				// belongs to the next delimiter.
				out.flush();
				file.finishWrite();
				file.setSize((int) counter.count);
				// An empty filename still yields an UploadFile, which is then marked missing.
				file.setMissing(fileName.length() == 0);
				uploadFiles.addFile(file);
			}
			// Either branch can reach end of stream before the next delimiter; what was read has
			// already been stored, but the upload is refused.
			if (!complete) {
				throw new CharismaException(5, "上传的请求内容不完整!");
			}
		}
	}

	public UploadFiles getUploadFiles() {
		return uploadFiles;
	}

	public RequestParams getRequestParams() {
		return requestParams;
	}

	private static byte[] toBytes(String s) {
		try {
			// ISO-8859-1 maps each char below 256 to exactly one byte, so the delimiter bytes
			// compare directly with the raw body bytes.
			return s.getBytes("ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			return s.getBytes();
		}
	}

	/**
	 * 取头部中形如name="value"或name=value的参数值，没有该参数时返回null。
	 */
	private static String getHeaderParam(String header, String paramName) {
		if (header == null) {
			return null;
		}
		String[] items = header.split(";");
		for (int i = 0; i < items.length; i++) {
			String item = items[i].trim();
			int eq = item.indexOf('=');
			if (eq == -1) {
				continue;
			}
			if (!item.substring(0, eq).trim().equalsIgnoreCase(paramName)) {
				continue;
			}
			String value = item.substring(eq + 1).trim();
			// Quotes are stripped only when the value both starts and ends with one, e.g. "a.txt"
			// becomes a.txt.
			if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
				value = value.substring(1, value.length() - 1);
			}
			return value;
		}
		return null;
	}

	/**
	 * 读一行头部（以CRLF结束，不含CRLF），流结束时返回null。
	 */
	private static String readLine(InputStream in, String charset) throws IOException {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1) {
			if (c == '\n') {
				byte[] b = bout.toByteArray();
				int len = b.length;
				// Only a CR directly before the LF is dropped, so a bare LF also ends a line.
				if (len > 0 && b[len - 1] == '\r') {
					len--;
				}
				return new String(b, 0, len, charset);
			}
			bout.write(c);
		}
		return null;
	}

	/**
	 * 把分隔符之前的内容写入out（out为null时丢弃），读过分隔符后返回true；流先结束时返回false。
	 */
	private static boolean readUntil(InputStream in, byte[] delim, OutputStream out) throws IOException {
		// 分隔符的部分匹配表，匹配失败时按表回退，已读的字节按回退的长度写出
		int[] fail = new int[delim.length];
		// fail[i] is the length of the longest proper prefix of delim that also ends at position
		// i; for --a--b this gives 0,1,0,1,2,0.
		for (int i = 1, k = 0; i < delim.length; i++) {
			while (k > 0 && delim[i] != delim[k]) {
				k = fail[k - 1];
			}
			if (delim[i] == delim[k]) {
				k++;
			}
			fail[i] = k;
		}
		int j = 0;
		int c;
		while ((c = in.read()) != -1) {
			byte b = (byte) c;
			// On a mismatch after j matched bytes, the j-k bytes that can no longer begin a match
			// are written out and j falls back to k. Example: with delimiter \r\n--B, the input
			// \r\n-x writes \r\n- and then x.
			while (j > 0 && b != delim[j]) {
				int k = fail[j - 1];
				if (out != null) {
					out.write(delim, 0, j - k);
				}
				j = k;
			}
			if (b == delim[j]) {
				j++;
				if (j == delim.length) {
					return true;
				}
			} else if (out != null) {
				out.write(c);
			}
		}
		// At end of stream, the partly matched bytes are real data, so they are written before
		// returning false.
		if (out != null && j > 0) {
			out.write(delim, 0, j);
		}
		return false;
	}

	/**
	 * 统计写出字节数的输出流。
	 */
	private static class CountingStream extends OutputStream {
		private OutputStream out = null;
		private long count = 0;

		CountingStream(OutputStream out) {
			this.out = out;
		}

		/**
		 * Only the write methods are wrapped; flush and close are not forwarded, which is why
		 * upload flushes the underlying stream itself.
		 */
		public void write(int b) throws IOException {
			out.write(b);
			count++;
		}

		public void write(byte[] b, int off, int len) throws IOException {
			out.write(b, off, len);
			count += len;
		}
	}
}
