package charisma.web.fileformat;

import static org.junit.Assert.*;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import charisma.UploadKeyParser;
import charisma.sys.bean.AppSession;
import charisma.sys.db.DBOpUtil;
import charisma.sys.exception.CharismaException;
import charisma.sysmng.sysres.tblbean.ST_UPLOADRES;
import charisma.test.WebMocks;
import charisma.web.download.Downloader;
import charisma.web.upload.UploadFile;
import charisma.web.upload.UploadFiles;
import charisma.web.upload.Uploader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.servlet.ServletInputStream;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Downloads of stored files (DownloadAction and Downloader reading the column an ST_UPLOADRES row
 * names, or a file of a folder) and uploads of files (Uploader parsing a multipart body, UploadFile
 * saving it).
 */
public class FileTransferTest {

	private static final String SUBSYS = "dltest";
	private static final int REPID = 9803;
	private static final byte[] BLOB = new byte[300];
	static {
		for (int i = 0; i < BLOB.length; i++)
			BLOB[i] = (byte) (i * 7);
	}
	private static final String CLOB = "导出模板：\r\n[%=sum('a')%]";

	private static final AppSession session = new AppSession("admin");

	private static DBOpUtil db() {
		return new DBOpUtil(null, "sysmng", session);
	}

	private static void uploadRes(String id, String table, String column, int type, int readCtrl, Integer readPID,
			String appendCnd) throws Exception {
		ST_UPLOADRES res = new ST_UPLOADRES();
		res.SUBSYS = SUBSYS;
		res.UPLOADID = id;
		res.TBLNAME = table;
		res.COLNAME = column;
		res.COLTYPE = new Integer(type);
		res.ISUPDACTRL = new Integer(0);
		res.ISREADACTRL = new Integer(readCtrl);
		res.READPID = readPID;
		res.APPENDCND = appendCnd;
		db().insert(res);
	}

	@BeforeClass
	public static void seed() throws Exception {
		clean();
		db().executeUpdate("INSERT INTO ST_SUBSYS (SUBSYS, SYSDESC, DBRESID) VALUES (?, ?, ?)",
				Arrays.asList(new Object[] {SUBSYS, "下载测试", "sysdb"}));
		db().executeUpdate("INSERT INTO ST_REPCACHE (SUBSYS, REPID, CACHETIME, RESULTSET) VALUES (?, ?, ?, ?)",
				Arrays.asList(new Object[] {SUBSYS, new Integer(REPID), new Long(1), BLOB}));
		db().executeUpdate("INSERT INTO ST_REPEXPORTTPL (SUBSYS, REPID, TPLID, TPLTYPE, TPLCONT) VALUES (?, ?, ?, ?, ?)",
				Arrays.asList(new Object[] {SUBSYS, new Integer(REPID), "c1", new Integer(0), CLOB}));
		uploadRes("blob", "ST_REPCACHE", "RESULTSET", 1, 0, null, null);
		uploadRes("clob", "ST_REPEXPORTTPL", "TPLCONT", 2, 0, null, null);
		uploadRes("typed", "ST_REPEXPORTTPL", "TPLCONT", 2, 0, null, "TPLTYPE=1");
		uploadRes("guarded", "ST_REPCACHE", "RESULTSET", 1, 1, null, null);
	}

	@AfterClass
	public static void clean() throws Exception {
		db().executeUpdate("DELETE FROM ST_UPLOADRES WHERE SUBSYS=?", Collections.singletonList(SUBSYS));
		db().executeUpdate("DELETE FROM ST_REPCACHE WHERE SUBSYS=?", Collections.singletonList(SUBSYS));
		db().executeUpdate("DELETE FROM ST_REPEXPORTTPL WHERE SUBSYS=?", Collections.singletonList(SUBSYS));
		db().executeUpdate("DELETE FROM ST_SUBSYS WHERE SUBSYS=?", Collections.singletonList(SUBSYS));
	}

	private File dir;

	@Before
	public void makeDir() throws IOException {
		dir = Files.createTempDirectory("uptest").toFile();
	}

	@After
	public void dropDir() {
		deleteAll(dir);
	}

	private static void deleteAll(File f) {
		File[] children = f.listFiles();
		if (children != null)
			for (int i = 0; i < children.length; i++)
				deleteAll(children[i]);
		f.delete();
	}

	private static WebMocks download(String uploadID, String keyPairs) throws Exception {
		return new WebMocks().param("subSys", SUBSYS).param("uploadID", uploadID).param("keyPairs", keyPairs);
	}

	private static String messageOf(String actID, WebMocks web) throws Exception {
		try {
			web.perform(actID, session);
		} catch (CharismaException e) {
			return e.getMessage();
		}
		fail("no error");
		return null;
	}

	@Test
	public void storedBlobDownloadsWithItsBytesAndContentType() throws Exception {
		WebMocks web = download("blob", "SUBSYS:'" + SUBSYS + "';REPID:" + REPID + ";CACHETIME:1")
				.param("contentType", "image/png").param("disposition", "INLINE").param("fileName", "图:1.png");
		ByteArrayOutputStream out = web.binaryOut();
		web.perform("download", session);
		assertArrayEquals(BLOB, out.toByteArray());
		verify(web.response).setContentType("image/png");
		verify(web.response).setHeader("Content-Disposition",
				"INLINE; filename=" + new String("图-1.png".getBytes(), "ISO8859-1"));
	}

	@Test
	public void storedClobDownloadsAsTextInTheAppCharsetAsAnAttachment() throws Exception {
		WebMocks web = download("clob", "SUBSYS:'" + SUBSYS + "';REPID[num]:" + REPID + ";TPLID:'c1'");
		ByteArrayOutputStream out = web.binaryOut();
		web.perform("download", session);
		assertEquals(CLOB, new String(out.toByteArray(), "UTF-8"));
		verify(web.response).setContentType("application/octet-stream");
		verify(web.response).setHeader("Content-Disposition", "attachment;");
	}

	@Test
	public void downloadMistakesGetTheirMessages() throws Exception {
		String keys = "SUBSYS:'" + SUBSYS + "';REPID:" + REPID + ";TPLID:'c1'";
		assertTrue(messageOf("download", new WebMocks().param("uploadID", "clob").param("keyPairs", keys)).endsWith("下载时必须提供参数subSys!"));
		assertTrue(messageOf("download", new WebMocks().param("subSys", SUBSYS).param("keyPairs", keys)).endsWith("下载时必须提供参数uploadID!"));
		assertTrue(messageOf("download", download("clob", " ")).endsWith("下载时必须提供参数keyPairs!"));
		assertTrue(messageOf("download", download("nope", keys)).endsWith("没有找到SUBSYS=dltest,UPLOADID=nope的上传资源!"));
		assertTrue(messageOf("download", download("guarded", keys)).endsWith(
				"SUBSYS=dltest,UPLOADID=guarded的上传资源-ST_UPLOADRES中READPID不能为null!"));

		// The extra condition of the row leaves nothing to download.
		WebMocks typed = download("typed", keys);
		typed.binaryOut();
		assertTrue(messageOf("download", typed).endsWith("无内容！"));
		WebMocks none = download("clob", "SUBSYS:'" + SUBSYS + "';REPID:" + REPID + ";TPLID:'c2'").param("noneMsg", "没有模板");
		none.binaryOut();
		assertTrue(messageOf("download", none).endsWith("没有模板"));
		assertTrue(messageOf("download", download("clob", "SUBSYS")).endsWith("给定的上传用主键对表达式错误：SUBSYS，缺少:号!"));
	}

	@Test
	public void keyPairsKeepQuotedSeparatorsAndReadDates() throws Exception {
		UploadKeyParser parser = new UploadKeyParser("name:'a;b:c' ; day[date]:'2024-02-29';n[num]:12");
		parser.parse();
		assertArrayEquals(new String[] {"name", "day", "n"}, parser.getKeys());
		List values = parser.getValues();
		assertEquals("a;b:c", values.get(0));
		Calendar c = Calendar.getInstance();
		c.setTime((Date) values.get(1));
		assertEquals(2024, c.get(Calendar.YEAR));
		assertEquals(Calendar.FEBRUARY, c.get(Calendar.MONTH));
		assertEquals(29, c.get(Calendar.DAY_OF_MONTH));
		assertEquals("12", values.get(2));
	}

	@Test
	public void fileOfAFolderDownloadsAndNoFileOutsideIt() throws Exception {
		File inside = new File(dir, "sub");
		inside.mkdirs();
		Files.write(new File(inside, "a.bin").toPath(), BLOB);
		Files.write(new File(dir.getParentFile(), dir.getName() + "2.bin").toPath(), new byte[] {1});
		try {
			WebMocks web = new WebMocks();
			ByteArrayOutputStream out = web.binaryOut();
			new Downloader(web.request, web.response).downloadFile(dir.getPath().replace('/', '\\'), "sub/a.bin");
			assertArrayEquals(BLOB, out.toByteArray());

			WebMocks outside = new WebMocks();
			outside.binaryOut();
			try {
				new Downloader(outside.request, outside.response).downloadFile(dir.getPath(), "../" + dir.getName() + "2.bin");
				fail("a file outside the folder is not sent");
			} catch (FileNotFoundException e) {
				// expected
			}
		} finally {
			new File(dir.getParentFile(), dir.getName() + "2.bin").delete();
		}
	}

	// ------------------------------------------------------------------ upload

	private static final String BOUNDARY = "----B0undary7";

	/** Bytes that look like parts of the boundary without being one. */
	private static byte[] trickyContent() throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.write("第一行\r\n".getBytes("UTF-8"));
		b.write(("\r\n\r\n--" + BOUNDARY.substring(0, 8) + "x").getBytes("ISO-8859-1"));
		b.write(("--" + BOUNDARY + "\r\n").getBytes("ISO-8859-1"));
		b.write(("\r\n-\r\n--" + BOUNDARY.substring(0, BOUNDARY.length() - 1)).getBytes("ISO-8859-1"));
		for (int i = 0; i < 256; i++)
			b.write(i);
		b.write("\r".getBytes("ISO-8859-1"));
		return b.toByteArray();
	}

	private static void part(ByteArrayOutputStream body, String disposition, String type, byte[] content)
			throws IOException {
		body.write(("--" + BOUNDARY + "\r\n").getBytes("ISO-8859-1"));
		body.write(("Content-Disposition: " + disposition + "\r\n").getBytes("UTF-8"));
		if (type != null)
			body.write(("Content-Type: " + type + "\r\n").getBytes("ISO-8859-1"));
		body.write("\r\n".getBytes("ISO-8859-1"));
		body.write(content);
		body.write("\r\n".getBytes("ISO-8859-1"));
	}

	private static byte[] multipart(byte[] fileContent) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write("preamble\r\n".getBytes("ISO-8859-1"));
		part(body, "form-data; name=\"title\"", null, "标题 1".getBytes("UTF-8"));
		part(body, "form-data; name=\"tag\"", null, "x".getBytes("UTF-8"));
		part(body, "form-data; name=\"tag\"", null, "y".getBytes("UTF-8"));
		part(body, "form-data; name=\"file1\"; filename=\"C:\\docs\\报告.TXT\"", "text/plain; charset=UTF-8", fileContent);
		part(body, "form-data; name=\"file2\"; filename=\"\"", "application/octet-stream", new byte[0]);
		body.write(("--" + BOUNDARY + "--\r\n").getBytes("ISO-8859-1"));
		return body.toByteArray();
	}

	private static Uploader uploader(String contentType, final byte[] body) throws Exception {
		WebMocks web = new WebMocks();
		when(web.request.getContentType()).thenReturn(contentType);
		when(web.request.getContentLength()).thenReturn(body.length);
		final InputStream in = new ByteArrayInputStream(body);
		when(web.request.getInputStream()).thenReturn(new ServletInputStream() {
			public int read() throws IOException {
				return in.read();
			}
		});
		return new Uploader(web.request, web.response);
	}

	private static String formData() {
		return "multipart/form-data; boundary=" + BOUNDARY;
	}

	@Test
	public void multipartBodyGivesTheFieldsAndTheFiles() throws Exception {
		byte[] content = trickyContent();
		Uploader up = uploader(formData(), multipart(content));
		up.upload();
		assertEquals("标题 1", up.getRequestParams().getParameter("title"));
		assertEquals("x", up.getRequestParams().getParameter("tag"));
		assertArrayEquals(new String[] {"x", "y"}, up.getRequestParams().getParameters("tag"));
		assertNull(up.getRequestParams().getParameter("file1"));

		UploadFiles files = up.getUploadFiles();
		assertEquals(2, files.getCount());
		UploadFile file = files.getFile("file1");
		assertEquals("报告.TXT", file.getFileName());
		assertEquals("C:\\docs\\报告.TXT", file.getFilePathName());
		assertEquals("TXT", file.getFileExt());
		assertEquals("text/plain; charset=UTF-8", file.getContentType());
		assertEquals("text", file.getTypeMIME());
		assertEquals("plain", file.getSubTypeMIME());
		assertFalse(file.isMissing());
		assertFalse(file.isBigFile());
		assertEquals(content.length, file.getSize());
		assertArrayEquals(content, file.getData());
		assertTrue(files.getFile(1).isMissing());
		assertEquals(0, files.getFile(1).getData().length);
		assertEquals(content.length, files.getTotalFileSize());
	}

	@Test
	public void uploadedFileLandsInTheSaveFolderAndIsRenamedWhenTaken() throws Exception {
		byte[] content = trickyContent();
		Uploader up = uploader(formData(), multipart(content));
		up.upload();
		UploadFile file = up.getUploadFiles().getFile("file1");
		file.setSaveFilePath(dir.getPath());
		String saved = file.save2File();
		assertEquals(new File(dir, "报告.TXT").getPath(), saved);
		assertArrayEquals(content, Files.readAllBytes(new File(saved).toPath()));

		String again = file.save2File();
		assertEquals(new File(dir, "报告.TXT1").getPath(), again);
		assertArrayEquals(content, Files.readAllBytes(new File(again).toPath()));

		file.setSaveFileName("new.txt");
		assertEquals(new File(dir, "new.txt").getPath(), file.save2File(UploadFile.SAVEMODE_REPORTERR));
		try {
			file.save2File(UploadFile.SAVEMODE_REPORTERR);
			fail();
		} catch (CharismaException e) {
			assertTrue(e.getMessage(), e.getMessage().endsWith("目标文件" + new File(dir, "new.txt").getPath() + "已存在，无法保存上传文件!"));
		}
		file.setSaveFileName("small.txt");
		file.setMaxSize(2);
		try {
			file.save2File();
			fail();
		} catch (CharismaException e) {
			assertTrue(e.getMessage(), e.getMessage().endsWith("上传文件的大小不能超过2!"));
		}
		assertFalse(new File(dir, "small.txt").exists());
		file.setMaxSize(0);
		file.setSaveFileName("../escape.txt");
		try {
			file.save2File();
			fail();
		} catch (CharismaException e) {
			assertTrue(e.getMessage(), e.getMessage().endsWith("上传文件名../escape.txt无效，无法保存上传文件!"));
		}
		assertFalse(new File(dir.getParentFile(), "escape.txt").exists());
	}

	@Test
	public void bigUploadsAreKeptInATempFile() throws Exception {
		byte[] content = new byte[1100000];
		for (int i = 0; i < content.length; i++)
			content[i] = (byte) (i % 251);
		Uploader up = uploader(formData(), multipart(content));
		up.upload();
		UploadFile file = up.getUploadFiles().getFile("file1");
		assertTrue(file.isBigFile());
		assertEquals(content.length, file.getSize());
		try {
			file.getData();
			fail();
		} catch (CharismaException e) {
			assertTrue(e.getMessage(), e.getMessage().indexOf("上传文件内容太大，请用getInputStream()方法处理!") >= 0);
		}
		file.setSaveFilePath(dir.getPath());
		String saved = file.save2File();
		assertArrayEquals(content, Files.readAllBytes(new File(saved).toPath()));
		file.uploadFinish();
	}

	@Test
	public void uploadMistakesGetTheirMessages() throws Exception {
		try {
			uploader("application/x-www-form-urlencoded", new byte[0]).upload();
			fail();
		} catch (CharismaException e) {
			assertTrue(e.getMessage(), e.getMessage().endsWith("上传时表单的enctype必须为multipart/form-data!"));
		}
		try {
			uploader("multipart/form-data", new byte[0]).upload();
			fail();
		} catch (CharismaException e) {
			assertTrue(e.getMessage(), e.getMessage().endsWith("上传的请求中没有给定boundary!"));
		}
		byte[] body = multipart("abc".getBytes("UTF-8"));
		byte[] cut = Arrays.copyOf(body, body.length - 40);
		try {
			uploader(formData(), cut).upload();
			fail();
		} catch (CharismaException e) {
			assertTrue(e.getMessage(), e.getMessage().endsWith("上传的请求内容不完整!"));
		}

		Uploader up = uploader(formData(), body);
		up.upload();
		UploadFile file = up.getUploadFiles().getFile("file1");
		file.setMaxSize(2);
		try {
			file.getData();
			fail();
		} catch (CharismaException e) {
			assertTrue(e.getMessage(), e.getMessage().endsWith("上传文件的大小不能超过2!"));
		}
		file.setMaxSize(0);
		file.setAllowedFiles("jpg, png");
		try {
			file.getInputStream();
			fail();
		} catch (CharismaException e) {
			assertTrue(e.getMessage(), e.getMessage().endsWith("不允许上传TXT类型的文件!"));
		}
		Uploader denied = uploader(formData(), body);
		denied.upload();
		UploadFile deniedFile = denied.getUploadFiles().getFile("file1");
		deniedFile.setDeniedFiles("exe,txt");
		try {
			deniedFile.getData();
			fail();
		} catch (CharismaException e) {
			assertTrue(e.getMessage(), e.getMessage().endsWith("不允许上传TXT类型的文件!"));
		}
		deniedFile.setAllowedFiles("TXT");
		assertEquals("abc", new String(deniedFile.getData(), "UTF-8"));
	}
}
