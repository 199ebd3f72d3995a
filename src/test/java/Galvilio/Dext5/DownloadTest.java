/*
 * Drives the handler's download commands over HTTP and checks what comes back: file bytes sent as
 * attachment or inline, byte ranges, zip archives read back entry by entry, sizes, recorded
 * statuses, and refusals for paths outside the allowed folders or on the black list. Each test
 * writes its files into a fresh nanoTime-named folder, posts a command named by dext5CMD, and
 * compares the body or headers, running encoded replies through decode. A second servlet, /rooted,
 * is registered once before any test with its own download root and black list, and the root tests
 * go through it.
 */
package Galvilio.Dext5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.file.Files;

import javax.net.ssl.HttpsURLConnection;


import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.FileHeader;

public class DownloadTest extends HandlerTestBase {
	/**
	 * A folder that is new on each run, under UPLOAD; paths sent to /rooted are written relative
	 * to it with a leading slash.
	 */
	private static final File ROOT = new File(UPLOAD, "root" + System.nanoTime());

	/// /rooted: an UploadHandler with a download root and "exe" on the download black list
	@BeforeClass
	public static void addRootedServlet() throws Exception {
		// Created before the servlet is added, so the root exists when the first request reaches
		// /rooted.
		ROOT.mkdirs();
		addHandlerServlet("/rooted", upload -> {
			upload.SetDownloadRootPath(ROOT.getPath());
			// aFileOnTheDownloadBlackListIsRefused relies on this and expects error|012| for a
			// .exe file under the root.
			upload.SetDownloadCheckFileExtension(0, "exe");
			return null;
		});
	}

	/// a new file in a new folder under dir
	private static File file(File dir, String name, String text) throws Exception {
		// A new folder per call keeps same-named files from different tests apart;
		// aFileOutsideTheDownloadRootIsRefused climbs to this folder's name with "/../".
		File f = new File(dir, "dl" + System.nanoTime() + "/" + name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		return f;
	}

	/// a zip reply read back: name=text; per entry
	private static String zipEntries(byte[] zip) throws Exception {
		// zip4j's ZipFile opens a file on disk, so the reply bytes go to a temp file under TEMP
		// first.
		File f = File.createTempFile("dext5", ".zip", TEMP);
		Files.write(f.toPath(), zip);
		StringBuilder sb = new StringBuilder();
		try (ZipFile zf = new ZipFile(f)) {
			// Entries are appended in the order zip4j lists them, so the expected strings also fix
			// the entry order.
			for (FileHeader h : zf.getFileHeaders())
				sb.append(h.getFileName()).append('=').append(new String(zf.getInputStream(h).readAllBytes(), "UTF-8")).append(';');
		}
		return sb.toString();
	}

	@Test
	public void downloadRequestSendsAServerFile() throws Exception {
		File f = file(UPLOAD, "plain.txt", "server file bytes");
		// /dext5handler has no download root, so the absolute path of a file under UPLOAD is
		// served where it lies.
		Reply r = post("/dext5handler", "dext5CMD", "downloadRequest", "fileVirtualPath", f.getPath(), "fileOrgName", "plain.txt");
		assertEquals(200, r.status);
		assertEquals("server file bytes", r.text());
		// startsWith lets the handler add more after the quoted name.
		assertTrue(r.header("Content-Disposition"), r.header("Content-Disposition").startsWith("attachment; filename=\"plain.txt\""));
	}

	@Test
	public void downloadRequestResumesFromTheRangeOffset() throws Exception {
		File f = file(UPLOAD, "resume.txt", "0123456789abcdef");
		// Built by hand because send, unlike post, can add a Range header; the path is URL-encoded
		// since it holds slashes.
		byte[] body = ("dext5CMD=downloadRequest&resumeMode=1&fileOrgName=resume.txt&fileVirtualPath=" + URLEncoder.encode(f.getPath(), "UTF-8")).getBytes("UTF-8");
		Reply r = send("/dext5handler", "application/x-www-form-urlencoded", body, "Mozilla/5.0", "Range", "bytes=10-");
		// The file is 16 bytes, and bytes=10- asks for offsets 10 through 15: six bytes, "abcdef",
		// with Content-Range "bytes 10-15/16".
		assertEquals(206, r.status);
		assertEquals("abcdef", r.text());
		assertEquals("bytes 10-15/16", r.header("Content-Range").trim());
		assertTrue(r.header("Content-Disposition"), r.header("Content-Disposition").contains("resume.txt"));
		// a range with an end: only its bytes
		r = send("/dext5handler", "application/x-www-form-urlencoded", body, "Mozilla/5.0", "Range", "bytes=2-5");
		assertEquals(206, r.status);
		// Range ends are inclusive: offsets 2 through 5 give the four bytes "2345".
		assertEquals("2345", r.text());
	}

	@Test
	public void downloadRequestAndGfsFetchAnExternalUrl() throws Exception {
		// Port 0 lets the system pick a free port, which is read back when building the URL.
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Answers every request with the same 14-byte body, with its length given up front.
		http.createContext("/ext.txt", ex -> { byte[] b = "external bytes".getBytes("UTF-8"); ex.sendResponseHeaders(200, b.length); ex.getResponseBody().write(b); ex.close(); });
		http.start();
		try {
			String url = "http://127.0.0.1:" + http.getAddress().getPort() + "/ext.txt";
			Reply r = post("/dext5handler", "dext5CMD", "downloadRequest", "fileVirtualPath", url, "fileOrgName", "ext.txt");
			assertEquals("external bytes", r.text());
			assertTrue(r.header("Content-Disposition"), r.header("Content-Disposition").contains("ext.txt"));
			// gfs decodes to the size of the remote body: "external bytes" is 14 bytes.
			assertEquals("14", decode(post("/dext5handler", "dext5CMD", "gfs", "urlAddress", url).text()));
			// the viewer's openRequest of the same address
			assertEquals("external bytes", post("/dext5handler", "dext5CMD", "openRequest", "fileVirtualPath", url, "fileOrgName", "ext.txt").text());
			// an https address leaves the JVM's host check in force
			post("/dext5handler", "dext5CMD", "gfs", "urlAddress", "https://127.0.0.1:1/ext.txt");
			// The gfs reply to the unreachable https address is not checked; what is checked is
			// that the JVM-wide default verifier still rejects a host that doesn't match.
			assertFalse(HttpsURLConnection.getDefaultHostnameVerifier().verify("other.host", null));
		} finally {
			// In finally so the server stops even when an assertion fails.
			http.stop(0);
		}
	}

	@Test
	public void gfsGivesTheSizeOfAServerFile() throws Exception {
		File f = file(UPLOAD, "size.txt", "12345");
		// gfs also takes a server path; "12345" is five bytes, hence "5".
		assertEquals("5", decode(post("/dext5handler", "dext5CMD", "gfs", "urlAddress", f.getPath()).text()));
	}

	@Test
	public void mdrSendsOneZipWithBothFiles() throws Exception {
		File a = file(UPLOAD, "a.txt", "first"), b = file(UPLOAD, "b.txt", "second");
		// Repeated fileVirtualPath/fileOrgName pairs name the files; downloadZipFileName gives the
		// archive's name in Content-Disposition.
		Reply r = post("/dext5handler", "dext5CMD", "mdr", "fileVirtualPath", a.getPath(), "fileOrgName", "a.txt", "fileVirtualPath", b.getPath(), "fileOrgName", "b.txt", "downloadZipFileName", "both.zip");
		assertEquals("application/zip", r.header("Content-Type"));
		assertTrue(r.header("Content-Disposition"), r.header("Content-Disposition").contains("both.zip"));
		assertEquals("a.txt=first;b.txt=second;", zipEntries(r.body));
	}

	@Test
	public void crossDomainZipFileNameAnswersAZipNameThatDownloadRequestSends() throws Exception {
		File a = file(UPLOAD, "e.txt", "fifth"), b = file(UPLOAD, "f.txt", "sixth");
		// With crossDomainZipFileName set, downloadRequest answers with the name of a zip it built
		// rather than with file bytes.
		String reply = post("/dext5handler", "dext5CMD", "downloadRequest", "crossDomainZipFileName", "1", "fileVirtualPath", a.getPath(), "fileOrgName", "e.txt", "fileVirtualPath", b.getPath(), "fileOrgName", "f.txt").text();
		String name = decode(reply);
		// The pattern allows no slash or backslash, so the answer is a bare file name ending in
		// .zip.
		assertTrue(reply + " " + name, reply.startsWith("[OK]") && name.matches("[^/\\\\]+\\.zip"));
		assertEquals("e.txt=fifth;f.txt=sixth;", zipEntries(post("/dext5handler", "dext5CMD", "downloadRequest", "zipFileName", name).body));
	}

	@Test
	public void mzfBuildsAZipThatZsReportsAndDownloadRequestSends() throws Exception {
		File a = file(UPLOAD, "c.txt", "third"), b = file(UPLOAD, "d.txt", "fourth");
		// Unique per run, so no zip left by an earlier run can answer zs.
		String key = "Z" + System.nanoTime();
		// mzf answers with an empty body; the built zip is reached through zs and downloadRequest.
		assertEquals("", post("/dext5handler", "dext5CMD", "mzf", "zipFileName", key, "fileVirtualPath", a.getPath(), "fileOrgName", "c.txt", "fileVirtualPath", b.getPath(), "fileOrgName", "d.txt").text());
		String status = post("/dext5handler", "dext5CMD", "zs", "zipFileName", key).text();
		assertTrue(status, status.startsWith("[OK]"));
		assertEquals("d", decode(status));
		// Here the name carries ".zip" after the key, while mzf was given the bare key.
		Reply r = post("/dext5handler", "dext5CMD", "downloadRequest", "zipFileName", key + ".zip", "downloadZipFileName", "made.zip");
		assertTrue(r.header("Content-Disposition"), r.header("Content-Disposition").contains("made.zip"));
		assertEquals("c.txt=third;d.txt=fourth;", zipEntries(r.body));
	}

	@Test
	public void ofcAndOpenRequestSendInlineAndVdcReportsItOnce() throws Exception {
		File f = file(UPLOAD, "open.txt", "open me");
		String guid = "V" + System.nanoTime();
		assertEquals("[OK]", post("/dext5handler", "dext5CMD", "ofc", "fileVirtualPath", f.getPath(), "fileOrgName", "open.txt").text());
		Reply r = post("/dext5handler", "dext5CMD", "openRequest", "fileVirtualPath", f.getPath(), "fileOrgName", "open.txt", "viewerGUID", guid);
		assertEquals("open me", r.text());
		// openRequest sends inline, where downloadRequest sends an attachment.
		assertTrue(r.header("Content-Disposition"), r.header("Content-Disposition").startsWith("inline"));
		// The first vdc for a GUID that openRequest saw answers "ok", the second answers nothing,
		// so the record is used up when read.
		assertEquals("ok", post("/dext5handler", "dext5CMD", "vdc", "viewerGUID", guid).text());
		assertEquals("", post("/dext5handler", "dext5CMD", "vdc", "viewerGUID", guid).text());
	}

	@Test
	public void dsReadsTheStatusTheDownloadRecorded() throws Exception {
		File f = file(UPLOAD, "status.txt", "status bytes");
		String guid = "S" + System.nanoTime();
		// The GUID ties this download to the status that ds reads back.
		assertEquals("status bytes", post("/dext5handler", "dext5CMD", "downloadRequest", "fileVirtualPath", f.getPath(), "fileOrgName", "status.txt", "GUID", guid).text());
		String ds = post("/dext5handler", "dext5CMD", "ds", "GUID", guid).text();
		assertTrue(ds, ds.startsWith("[OKDS]"));
		// "status bytes" is 12 bytes, hence the 12 after the bar.
		assertEquals("E|12", decode(ds));
		// A second ds decodes to empty, so a status is read once.
		assertEquals("", decode(post("/dext5handler", "dext5CMD", "ds", "GUID", guid).text()));
	}

	@Test
	public void viewerPageLoadsTheFileThroughOpenRequest() throws Exception {
		File f = file(UPLOAD, "view.txt", "view me");
		// The apostrophe and angle brackets in the name check that the page escapes them as
		// &apos;, &lt; and &gt;.
		String page = post("/dext5viewer", "fileVirtualPath", f.getPath(), "fileOrgName", "view's <1>.txt", "downloadUrl", base + "/dext5handler",
				"dext5Release", "true", "fileExt", "txt", "skinName", "blue", "customValue", "", "fileNameRuleEx", "").text();
		assertTrue(page, page.contains("<strong id='header' class='skin_blue'>view&apos;s &lt;1&gt;.txt</strong>"));
		// Undoes "\/" escaping, then keeps the part after base inside the
		// dext5uploadAjaxText('...') call; (?s) lets .* span line breaks.
		String url = page.replace("\\/", "/").replaceFirst("(?s).*dext5uploadAjaxText\\('" + base + "([^']*)'.*", "$1");
		assertTrue(url, url.startsWith("/dext5handler?dext5CMD=openRequest&"));
		assertEquals("view me", send(url, "application/x-www-form-urlencoded", new byte[0], "Mozilla/5.0").text());
		// The viewerGUID is cut from the page's URL, so vdc confirms the page's own request was
		// recorded.
		assertEquals("ok", post("/dext5handler", "dext5CMD", "vdc", "viewerGUID", url.replaceFirst(".*viewerGUID=([^&]*).*", "$1")).text());
	}

	@Test
	public void customDownloadSendsTheNamedFilesOfTheDownloadFolder() throws Exception {
		// Bare names with no folder: /dext5customdownload looks them up in UPLOAD; two nanoTime
		// calls give two names.
		String a = "cd" + System.nanoTime() + ".txt", b = "cd" + System.nanoTime() + ".txt";
		Files.write(new File(UPLOAD, a).toPath(), "custom one".getBytes("UTF-8"));
		Files.write(new File(UPLOAD, b).toPath(), "custom two".getBytes("UTF-8"));
		Reply one = post("/dext5customdownload", "dext5CMD", "downloadRequest", "fileOrgName", a);
		assertEquals("custom one", one.text());
		assertTrue(one.header("Content-Disposition"), one.header("Content-Disposition").startsWith("attachment; filename=\"" + a + "\""));
		// Two names give one zip whose entries keep the names sent.
		Reply both = post("/dext5customdownload", "dext5CMD", "downloadRequest", "fileOrgName", a, "fileOrgName", b);
		assertEquals(a + "=custom one;" + b + "=custom two;", zipEntries(both.body));
	}

	@Test
	public void aFileOutsideTheDownloadRootIsRefused() throws Exception {
		// A path such as "/dlNNN/in.txt" is resolved under ROOT and served.
		assertEquals("in root", post("/rooted", "dext5CMD", "downloadRequest", "fileVirtualPath", "/" + ROOT.toPath().relativize(file(ROOT, "in.txt", "in root").toPath()), "fileOrgName", "in.txt").text());
		File out = file(UPLOAD, "out.txt", "outside");
		for (String cmd : new String[] {"downloadRequest", "mdr", "mzf", "openRequest", "ofc"})
			for (String path : new String[] {out.getPath(), "/../" + out.getParentFile().getName() + "/out.txt"}) {
				// mzf takes its unique value as zipFileName and the others as customValue; every
				// command must answer [FAIL] with error|003|.
				String reply = post("/rooted", "dext5CMD", cmd, cmd.equals("mzf") ? "zipFileName" : "customValue", "K" + System.nanoTime(), "fileVirtualPath", path, "fileOrgName", "out.txt").text();
				assertTrue(cmd + " " + reply, reply.startsWith("[FAIL]") && decode(reply).startsWith("error|003|"));
			}
	}

	/// without a download root, downloads read only under the upload folders
	@Test
	public void aFileOutsideTheUploadFoldersIsRefused() throws Exception {
		// "other" sits beside UPLOAD, not under it.
		File out = file(new File(UPLOAD.getParentFile(), "other"), "out.txt", "outside");
		for (String cmd : new String[] {"downloadRequest", "mdr", "mzf", "openRequest", "ofc"}) {
			String reply = post("/dext5handler", "dext5CMD", cmd, cmd.equals("mzf") ? "zipFileName" : "customValue", "K" + System.nanoTime(), "fileVirtualPath", out.getPath(), "fileOrgName", "out.txt").text();
			assertTrue(cmd + " " + reply, reply.startsWith("[FAIL]") && decode(reply).startsWith("error|003|"));
		}
		// gfs answers an empty value for such a path rather than an error code.
		assertEquals("", decode(post("/dext5handler", "dext5CMD", "gfs", "urlAddress", out.getPath()).text()));
	}

	@Test
	public void aFileOnTheDownloadBlackListIsRefused() throws Exception {
		// Inside the root, so only the black list can refuse it, hence error|012| and not 003.
		String path = "/" + ROOT.toPath().relativize(file(ROOT, "tool.exe", "MZ").toPath());
		String reply = post("/rooted", "dext5CMD", "downloadRequest", "fileVirtualPath", path, "fileOrgName", "tool.exe").text();
		assertTrue(reply, reply.startsWith("[FAIL]"));
		assertTrue(decode(reply).startsWith("error|012|"));
	}
}
