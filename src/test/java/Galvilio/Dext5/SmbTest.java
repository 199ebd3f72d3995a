/*
 * Runs upload, merge, garbage-collection and download commands through a handler whose temp and
 * upload folders are SMB URLs. The tests then use jcifs directly to check what landed on the
 * share. @BeforeClass either skips the whole class or registers /smb and fills the shared auth,
 * which read, write and every SmbFile here need. The share paths are formed as URL + "temp" and
 * URL + "upload", so DEXT5_SMB_URL must end with a slash.
 */
package Galvilio.Dext5;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Base64;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;


import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;
import jcifs.smb.SmbFileOutputStream;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/// Uploads and downloads on an SMB share (SetNtlmAuthentication): needs the Samba that .ci/samba starts,
/// whose share URL, user and password come in DEXT5_SMB_URL, DEXT5_SMB_USER, DEXT5_SMB_PASSWORD; skipped without them.
public class SmbTest extends HandlerTestBase {
	static final String URL = System.getenv("DEXT5_SMB_URL");
	static final String USER = System.getenv("DEXT5_SMB_USER");
	static final String PASSWORD = System.getenv("DEXT5_SMB_PASSWORD");
	/**
	 * Set once in addSmbServlet. Before that it is null.
	 */
	static NtlmPasswordAuthentication auth;

	/// an UploadHandler that keeps its temp and upload folders on the share
	@BeforeClass
	public static void addSmbServlet() {
		// An assumption that fails in @BeforeClass skips every test in the class, so the env-var
		// constants are never used without a URL.
		Assume.assumeTrue("DEXT5_SMB_URL not set: no Samba (see README)", URL != null && !URL.equals(""));
		// The domain is empty: only the user and password authenticate.
		auth = new NtlmPasswordAuthentication("", USER, PASSWORD);
		addHandlerServlet("/smb", upload -> {
			upload.SetNtlmAuthentication("", USER, PASSWORD);
			upload.SetTempPath(URL + "temp");
			upload.SetPhysicalPath(URL + "upload");
			return null;
		});
	}

	static byte[] read(String path) throws Exception {
		try (InputStream in = new SmbFileInputStream(new SmbFile(path, auth))) { return in.readAllBytes(); }
	}

	static void write(String path, byte[] data) throws Exception {
		try (OutputStream out = new SmbFileOutputStream(new SmbFile(path, auth))) { out.write(data); }
	}

	/**
	 * A repeatable pattern with wrap-around: with seed 1, index 9 gives 280, stored as the byte
	 * 24. Different seeds keep files with the same size distinguishable.
	 */
	static byte[] data(int size, int seed) {
		byte[] data = new byte[size];
		for (int i = 0; i < size; i++) data[i] = (byte) (i * 31 + seed);
		return data;
	}

	@Test
	public void html5AndPluginUploadsLandOnTheShareAndGcCleansItsTemp() throws Exception {
		// HTML5: two slices, then merge
		byte[] data = data(70000, 1);
		String guid = "S" + System.nanoTime();
		for (int n = 1; n <= 2; n++) {
			// For n=1 this takes bytes 0 to 39999. For n=2 it takes bytes 40000 to 69999, a
			// 30000-byte slice clipped by Math.min.
			byte[] chunk = Arrays.copyOfRange(data, (n - 1) * 40000, Math.min(n * 40000, data.length));
			Reply r = multipart("/smb?dext=slice", "Mozilla/5.0", "blob", chunk, "dext5CMD", "uploadRequest", "GUID", guid, "fileName", guid + ".bin",
					"fileSize", "70000", "chunkSize", "40000", "chunkNumber", "" + n, "numberOfChunks", "2");
			assertEquals("", r.text());
		}
		String merged = decode(post("/smb", "dext5CMD", "mergeRequest", "GUID", guid, "fileName", guid + ".bin").text());
		assertEquals(guid + ".bin::" + URL + "upload/" + guid + ".bin|" + guid + ".bin", merged);
		assertArrayEquals(data, read(URL + "upload/" + guid + ".bin"));
		// A completed merge leaves no GUID folder under temp.
		assertFalse(new SmbFile(URL + "temp/" + guid + "/", auth).exists());

		// plug-in: one multipart post
		byte[] plugin = data(50000, 7);
		String name = "P" + System.nanoTime() + ".bin";
		// Plain field names are used here rather than a d00 field. The reply has the form
		// "serverPath*storedName".
		String reply = decode(multipart("/smb", "DEXT5 Plugin", name, plugin, "dext5CMD", "uploadPlugIn", "fileName", name).text());
		assertEquals(URL + "upload/" + name + "*" + name, reply);
		assertArrayEquals(plugin, read(URL + "upload/" + name));
		// plug-in in chunks: kc01 makes the file, kc02 writes each at its offset, kc03 ends
		String hs = "H" + System.nanoTime();
		// kc01 declares the full size of 50000 bytes before any chunk arrives.
		assertEquals("[OK]", send("/smb", "application/x-www-form-urlencoded", ("dext5CMD=uploadPlugIn&kcmd=kc01&fileSize=50000&GUID=" + hs + "&fileName=" + hs + ".bin").getBytes("UTF-8"), "DEXT5").text());
		// The k71 offsets are 0 and 30000. The second chunk is clipped to 20000 bytes by Math.min.
		for (int n = 0; n < 2; n++)
			assertEquals("[OK]", multipart("/smb", "DEXT5", "blob", Arrays.copyOfRange(plugin, n * 30000, Math.min(n * 30000 + 30000, 50000)), "dext5CMD", "uploadPlugIn", "kcmd", "kc02", "GUID", hs, "k71", "" + n * 30000).text());
		reply = decode(send("/smb", "application/x-www-form-urlencoded", ("dext5CMD=uploadPlugIn&kcmd=kc03&GUID=" + hs).getBytes("UTF-8"), "DEXT5").text());
		assertEquals(URL + "upload/" + hs + ".bin*" + hs + ".bin", reply);
		assertArrayEquals(plugin, read(URL + "upload/" + hs + ".bin"));
		assertFalse(new SmbFile(URL + "temp/" + hs + "/", auth).exists());

		// gcRequest: an old temp folder goes with the partial file its .raon.tmp names; a fresh one stays
		String old = "O" + System.nanoTime(), fresh = "F" + System.nanoTime();
		new SmbFile(URL + "temp/" + old + "/", auth).mkdirs();
		new SmbFile(URL + "temp/" + fresh + "/", auth).mkdirs();
		write(URL + "upload/" + old + ".part", data(10, 3));
		// The .raon.tmp file holds the partial file's share path in Base64. The test expects
		// gcRequest to delete the file it names.
		write(URL + "temp/" + old + "/" + old + ".raon.tmp", Base64.getEncoder().encode((URL + "upload/" + old + ".part").getBytes("UTF-8")));
		write(URL + "temp/" + fresh + "/" + fresh + ".raon.tmp", data(10, 4));
		// 3 × 86400000 = 259200000 ms.
		long threeDaysAgo = System.currentTimeMillis() - 3 * 86400000L;
		new SmbFile(URL + "temp/" + old + "/" + old + ".raon.tmp", auth).setLastModified(threeDaysAgo);
		// The folder's time is set after its file is written, so the write does not refresh it.
		new SmbFile(URL + "temp/" + old + "/", auth).setLastModified(threeDaysAgo);
		assertEquals("", post("/smb", "dext5CMD", "gcRequest").text());
		assertFalse(new SmbFile(URL + "temp/" + old + "/", auth).exists());
		assertFalse(new SmbFile(URL + "upload/" + old + ".part", auth).exists());
		// The fresh folder and its marker file outlive the clean-up.
		assertTrue(new SmbFile(URL + "temp/" + fresh + "/" + fresh + ".raon.tmp", auth).exists());
	}

	@Test
	public void downloadRequestAndMdrServeFilesFromTheShare() throws Exception {
		String a = "A" + System.nanoTime() + ".bin", b = "B" + System.nanoTime() + ".bin";
		// The upload folder may not exist yet when this test runs before the upload test.
		if (!new SmbFile(URL + "upload/", auth).exists()) new SmbFile(URL + "upload/", auth).mkdirs();
		write(URL + "upload/" + a, data(60000, 5));
		write(URL + "upload/" + b, data(3000, 9));

		Reply one = post("/smb", "dext5CMD", "downloadRequest", "fileVirtualPath", URL + "upload/" + a, "fileOrgName", "a.bin");
		assertArrayEquals(data(60000, 5), one.body);
		assertTrue(one.header("Content-Disposition").contains("a.bin"));

		// Repeated fileVirtualPath and fileOrgName pairs give one zip. Its entries come in the
		// posted order and carry the original names.
		Reply zip = post("/smb", "dext5CMD", "mdr", "fileVirtualPath", URL + "upload/" + a, "fileOrgName", "a.bin",
				"fileVirtualPath", URL + "upload/" + b, "fileOrgName", "b.bin");
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip.body))) {
			ZipEntry e = in.getNextEntry();
			assertEquals("a.bin", e.getName());
			assertArrayEquals(data(60000, 5), in.readAllBytes());
			assertEquals("b.bin", in.getNextEntry().getName());
			assertArrayEquals(data(3000, 9), in.readAllBytes());
		}
	}
}
