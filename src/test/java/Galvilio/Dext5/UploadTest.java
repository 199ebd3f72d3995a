package Galvilio.Dext5;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;


import org.junit.BeforeClass;
import org.junit.Test;

/// Upload commands through the servlet: uploadPRequest, uploadHtml4Request with uh4s and uh4fc, uploadHtml4SWFRequest, uzr;
/// the naming rules of GetFileLocationInfo and the refusals (012, 006, 031).
public class UploadTest extends HandlerTestBase {
	static final byte[] DATA = "DEXT5 upload \u00ea\u00b0\u0080 bytes\r\n\u0000\u00ff".getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);

	/// a handler set up as a page would set it, with an upload black list (web.xml has no init-param for it)
	@BeforeClass
	public static void addBlackListServlet() {
		addHandlerServlet("/blacklist", upload -> {
			upload.SetUploadCheckFileExtension(0, "exe,jsp");
			return null;
		});
		// a physical path with placeholders of request parameters, with the chunks appended to the file or merged at the end
		for (boolean bAppend : new boolean[] {true, false})
			addHandlerServlet(bAppend ? "/placeholders" : "/placeholders-noappend", upload -> {
				upload.SetPhysicalPath(UPLOAD.getPath() + "/\u000Bdept\u000C/\u000Buser\u000C");
				upload.SetHtml5SliceAppend(bAppend);
				return null;
			});
	}

	static String unique(String s) { return s + System.nanoTime(); }

	/// uploadPRequest with the fields before the file, as the HTML5 client sends it; the decoded reply
	static String uploadP(String path, String... fields) throws Exception {
		String[] all = new String[fields.length + 2];
		all[0] = "dext5CMD";
		all[1] = "uploadPRequest";
		System.arraycopy(fields, 0, all, 2, fields.length);
		return decode(multipart(path, "Mozilla/5.0", "blob", DATA, all).text());
	}

	/// "success|fileName::path|stored|size..." or "fileName::path|stored": the path written
	static File written(String reply) {
		return new File(reply.substring(reply.indexOf("::") + 2, reply.indexOf('|', reply.indexOf("::"))));
	}

	@Test
	public void uploadPRequestDirectMultipartWritesTheFile() throws Exception {
		String name = unique("direct") + ".bin";
		String reply = uploadP("/dext5handler", "GUID", unique("G"), "fileName", name);
		File file = new File(UPLOAD, name);
		assertEquals("success|" + name + "::" + file.getPath() + "|" + name + "|" + DATA.length, reply);
		assertArrayEquals(DATA, Files.readAllBytes(file.toPath()));
	}

	@Test
	public void uploadPRequestBufferedMultipartWritesTheFile() throws Exception {
		String name = unique("buffered") + ".bin";
		String reply = uploadP("/dext5handler?dext=slice", "GUID", unique("G"), "fileName", name);
		File file = new File(UPLOAD, name);
		assertEquals("success|" + name + "::" + file.getPath() + "|" + name + "|" + DATA.length, reply);
		assertArrayEquals(DATA, Files.readAllBytes(file.toPath()));
	}

	@Test
	public void namingRulesOfGetFileLocationInfo() throws Exception {
		String folder = unique("rules");
		String dated = new SimpleDateFormat("yyyy").format(new Date()) + File.separator + new SimpleDateFormat("MM").format(new Date());
		// REALFILENAME under the date folders, then the same name again with fileNameRuleEx "i"
		String first = uploadP("/dext5handler", "GUID", unique("G"), "fileName", "same.txt", "fileNameRule", "REALFILENAME", "folderNameRule", "yyyy/mm", "folderPath", folder);
		assertEquals(new File(UPLOAD, dated + File.separator + folder + File.separator + "same.txt"), written(first));
		String second = uploadP("/dext5handler", "GUID", unique("G"), "fileName", "same.txt", "fileNameRule", "REALFILENAME", "folderNameRule", "yyyy/mm", "folderPath", folder, "fileNameRuleEx", "i");
		File renamed = new File(UPLOAD, dated + File.separator + folder + File.separator + "same (1).txt");
		assertTrue(second, second.endsWith("::" + renamed.getPath() + "|same (1).txt|" + DATA.length));
		assertArrayEquals(DATA, Files.readAllBytes(renamed.toPath()));
		assertTrue(written(first).exists());
		// GUID: the stored name is the GUID with the file's extension
		String guid = unique("G");
		String byGuid = uploadP("/dext5handler", "GUID", guid, "fileName", "orig.txt", "fileNameRule", "GUID", "folderPath", folder);
		assertTrue(byGuid, byGuid.endsWith("::" + new File(UPLOAD, folder + File.separator + guid + ".txt").getPath() + "|" + guid + ".txt|" + DATA.length));
		assertArrayEquals(DATA, Files.readAllBytes(written(byGuid).toPath()));
	}

	@Test
	public void uploadsAreRefusedForABlackListedExtensionAParentFolderOrANullByte() throws Exception {
		String name = unique("bad");
		assertEquals("error|012|Not allowed file extension", uploadP("/blacklist", "GUID", unique("G"), "fileName", name + ".exe"));
		assertFalse(new File(UPLOAD, name + ".exe").exists());
		assertTrue(uploadP("/blacklist", "GUID", unique("G"), "fileName", name + ".txt").startsWith("success|"));
		assertEquals("error|006|Not found directory on server", uploadP("/dext5handler", "GUID", unique("G"), "fileName", name + ".txt", "folderPath", "sub\\..\\.."));
		assertEquals("error|031|The file path contains a null byte attack string", uploadP("/dext5handler", "GUID", unique("G"), "fileName", name + "%00.txt"));
		assertFalse(new File(UPLOAD, name + "%00.txt").exists());
	}

	@Test
	public void html4UploadReportsItsProgressToUh4s() throws Exception {
		String guid = unique("H4");
		// the page's session: the first poll opens it and finds no listener yet
		Reply before = send("/dext5handler", "application/x-www-form-urlencoded", ("dext5CMD=uh4s&g=" + guid).getBytes("UTF-8"), "Mozilla/5.0");
		assertTrue(decode(before.text()).startsWith("error|016|"));
		String cookie = before.header("Set-Cookie").split(";")[0];

		// the iframe post, written in two halves while uh4s is polled; the listener hangs on the buffered parse (?dext=slice) under g
		String name = unique("html4") + ".bin";
		String boundary = "----dext5html4";
		byte[] body = ("--" + boundary + "\r\nContent-Disposition: form-data; name=\"dext5CMD\"\r\n\r\nuploadHtml4Request\r\n"
				+ "--" + boundary + "\r\nContent-Disposition: form-data; name=\"fileName\"\r\n\r\n" + name + "\r\n"
				+ "--" + boundary + "\r\nContent-Disposition: form-data; name=\"allowedZeroFileSize\"\r\n\r\n0\r\n"
				+ "--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + name + "\"\r\n\r\n"
				+ new String(DATA, "ISO-8859-1") + "\r\n--" + boundary + "--\r\n").getBytes("ISO-8859-1");
		HttpURLConnection con = (HttpURLConnection) new URL(base + "/dext5handler?dext=slice&g=" + guid).openConnection();
		con.setRequestMethod("POST");
		con.setDoOutput(true);
		con.setFixedLengthStreamingMode(body.length);
		con.setRequestProperty("User-Agent", "Mozilla/5.0");
		con.setRequestProperty("Referer", base + "/");
		con.setRequestProperty("Cookie", cookie);
		con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		OutputStream os = con.getOutputStream();
		os.write(body, 0, 100);
		os.flush();
		String progress = "";
		for (int i = 0; i < 100 && !progress.matches("[1-9]\\d*\\|" + body.length); i++, Thread.sleep(50))
			progress = decode(send("/dext5handler", "application/x-www-form-urlencoded", ("dext5CMD=uh4s&g=" + guid).getBytes("UTF-8"), "Mozilla/5.0", "Cookie", cookie).text());
		assertTrue(progress, progress.matches("[1-9]\\d*\\|" + body.length));
		assertTrue(progress, Long.parseLong(progress.split("\\|")[0]) <= 100);
		os.write(body, 100, body.length - 100);
		os.close();

		String page = new String(con.getInputStream().readAllBytes(), "UTF-8");
		String reply = decode(page.substring(page.indexOf("<body>") + 6, page.indexOf("</body>")));
		File file = new File(UPLOAD, name);
		assertEquals("success|" + name + "::" + file.getPath() + "|" + name + "|" + DATA.length, reply);
		assertArrayEquals(DATA, Files.readAllBytes(file.toPath()));
	}

	@Test
	public void html4FileCheckAnswersTheSizeItRecorded() throws Exception {
		String guid = unique("FC");
		// the form holds the file alone; command and GUID ride in the query string
		Reply check = multipart("/dext5handler?dext5CMD=uh4fc&g=" + guid, "Mozilla/5.0", "check.bin", DATA);
		assertEquals(200, check.status);
		assertEquals("size|" + DATA.length, decode(post("/dext5handler", "dext5CMD", "uh4fc", "s", guid).text()));
		// the size is handed out once
		assertEquals("", post("/dext5handler", "dext5CMD", "uh4fc", "s", guid).text());
	}

	@Test
	public void uploadHtml4SWFRequestWritesTheFile() throws Exception {
		String name = unique("swf") + ".bin";
		// Flash sends its own Filename first; the client's fileNameEx replaces it
		String reply = decode(multipart("/dext5handler", "Shockwave Flash", name, DATA, "Filename", name, "dext5CMD", "uploadHtml4SWFRequest",
				"GUID", unique("G"), "fileNameEx", name).text());
		File file = new File(UPLOAD, name);
		assertEquals("success|" + name + "::" + file.getPath() + "|" + name + "|" + DATA.length, reply);
		assertArrayEquals(DATA, Files.readAllBytes(file.toPath()));
	}

	@Test(timeout = 20000)
	public void sliceUploadFillsThePhysicalPathPlaceholdersWithAndWithoutAppend() throws Exception {
		for (String path : new String[] {"/placeholders", "/placeholders-noappend"}) {
			String name = unique("placed") + ".bin";
			File file = new File(UPLOAD, "sales" + File.separator + "kim" + File.separator + name);
			String guid = unique("S");
			assertEquals("", multipart(path + "?dext=slice", "Mozilla/5.0", "blob", DATA, "dext5CMD", "uploadRequest", "GUID", guid, "fileName", name,
					"fileSize", "" + DATA.length, "chunkSize", "" + DATA.length, "chunkNumber", "1", "numberOfChunks", "1", "dept", "sales", "user", "kim").text());
			assertEquals(name + "::" + file.getPath() + "|" + name,
					decode(post(path, "dext5CMD", "mergeRequest", "GUID", guid, "fileName", name, "numberOfChunks", "1", "dept", "sales", "user", "kim").text()));
			assertArrayEquals(DATA, Files.readAllBytes(file.toPath()));
		}
	}

	@Test
	public void uploadZeroFileCreatesAnEmptyFile() throws Exception {
		String name = unique("zero") + ".txt";
		String reply = decode(post("/dext5handler", "dext5CMD", "uzr", "GUID", unique("G"), "fileName", name).text());
		File file = new File(UPLOAD, name);
		assertEquals(name + "::" + file.getPath() + "|" + name, reply);
		assertTrue(file.isFile());
		assertEquals(0, file.length());
		String bare = unique("zero");
		assertEquals(bare + "::" + new File(UPLOAD, bare).getPath() + "|" + bare, decode(post("/dext5handler", "dext5CMD", "uzr", "GUID", unique("G"), "fileName", bare).text()));
		assertEquals(0, new File(UPLOAD, bare).length());
		assertTrue(new File(UPLOAD, bare).isFile());
	}
}
