package Galvilio.Dext5;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.Test;

public class StartTest extends HandlerTestBase {

	@Test
	public void initRequestIsRefusedWithOrWithoutKey() throws Exception {
		String noKey = post("/dext5handler", "dext5CMD", "initRequest").text();
		assertTrue(noKey, noKey.startsWith("Invalid licensekey."));
		String withKey = post("/dext5handler", "dext5CMD", "initRequest", "productKey", "P", "licenseKey", "L", "domain", "127.0.0.1").text();
		assertTrue(withKey, withKey.startsWith("Licensekey is incorrect."));
	}

	@Test
	public void configRequestReturnsTheShippedFileAndRefusesAnUnknownName() throws Exception {
		String reply = post("/dext5handler", "dext5CMD", "configRequest", "f", "dext5upload.config.xml").text();
		assertTrue(reply, reply.startsWith("[OK-NE]"));
		assertTrue(decode(reply).contains("<handler_url>/dext5handler</handler_url>"));
		String missing = post("/dext5handler", "dext5CMD", "configRequest", "f", "none.xml").text();
		assertTrue(missing.startsWith("[FAIL-NE]"));
		assertTrue(decode(missing).startsWith("error|009|"));
	}

	@Test
	public void secureMode3ConfigRequestIsReadLikeThePlainOne() throws Exception {
		String payload = "d01\fconfigRequest\u000bd33\fdext5upload.config.xml\u000b";
		String reply = post("/dext5handler", "d02", Base64.getEncoder().encodeToString(payload.getBytes("UTF-8"))).text();
		assertEquals(post("/dext5handler", "dext5CMD", "configRequest", "f", "dext5upload.config.xml").text(), reply);
	}

	@Test
	public void unknownCommandAnswersError001() throws Exception {
		assertTrue(decode(post("/dext5handler", "dext5CMD", "noSuchCommand").text()).startsWith("error|001|"));
	}

	@Test
	public void html5TwoChunkUploadMergesAndDownloadsBack() throws Exception {
		byte[] data = "0123456789abcdef".getBytes("UTF-8");
		String guid = "G" + System.nanoTime();
		for (int n = 1; n <= 2; n++) {
			byte[] chunk = java.util.Arrays.copyOfRange(data, (n - 1) * 10, Math.min(n * 10, data.length));
			Reply r = multipart("/dext5handler?dext=slice", "Mozilla/5.0", "blob", chunk, "dext5CMD", "uploadRequest", "GUID", guid, "fileName", "start.txt",
					"fileSize", "16", "chunkSize", "10", "chunkNumber", "" + n, "numberOfChunks", "2", "fileNameRule", "REALFILENAME", "fileNameRuleEx", "i");
			assertEquals("", r.text());
		}
		String merged = decode(post("/dext5handler", "dext5CMD", "mergeRequest", "GUID", guid, "fileName", "start.txt").text());
		String path = merged.substring(merged.indexOf("::") + 2, merged.indexOf('|'));
		assertTrue(merged, path.startsWith(UPLOAD.getPath()));
		assertArrayEquals(data, Files.readAllBytes(new File(path).toPath()));

		Reply download = post("/dext5handler", "dext5CMD", "downloadRequest", "fileVirtualPath", path, "fileOrgName", "start.txt");
		assertArrayEquals(data, download.body);
		assertTrue(download.header("Content-Disposition").contains("start"));
	}
}
