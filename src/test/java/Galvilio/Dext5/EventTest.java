/*
 * Checks that listeners on an UploadCompleteEventClass steer the handler. A before-initialize
 * listener can move an HTML5 upload, refuse it with a custom error, or hand a share value on to
 * the complete event. A path-change listener can point a download at a real file, and a logger
 * listener sees log entries and can mute INFO ones. The /events page hands the static event to
 * Process, so each test must set event before sending its requests.
 */
package Galvilio.Dext5;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;


import org.junit.BeforeClass;
import org.junit.Test;

import Galvilio.Dext5.Process.Entity.UploadEventEntity;

/// The integrator's page: registers listeners on an UploadCompleteEventClass and hands it to UploadHandler.Process.
public class EventTest extends HandlerTestBase {
	/**
	 * Volatile because the test thread writes it and a Jetty request thread reads it.
	 */
	static volatile UploadCompleteEventClass event;

	@BeforeClass
	public static void addEventServlet() {
		addHandlerServlet("/events", upload -> {
			upload.SetDebugMode(true);
			return event;
		});
	}

	private static Reply uploadChunk(String guid, String fileName, byte[] data) throws Exception {
		// The whole file is sent as chunk 1 of 1; the upload only completes with the mergeRequest
		// that follows.
		return multipart("/events?dext=slice", "Mozilla/5.0", "blob", data, "dext5CMD", "uploadRequest", "GUID", guid, "fileName", fileName,
				"fileSize", "" + data.length, "chunkSize", "" + data.length, "chunkNumber", "1", "numberOfChunks", "1", "fileNameRule", "REALFILENAME", "fileNameRuleEx", "i");
	}

	@Test
	public void html5UploadIsRenamedByBeforeInitialize() throws Exception {
		byte[] data = "renamed by the page".getBytes("UTF-8");
		String guid = "E" + System.nanoTime();
		File target = new File(UPLOAD, "events/" + guid + "/renamed.txt");
		List<String> seen = new ArrayList<>();
		event = new UploadCompleteEventClass();
		event.addUploadBeforeInitializeEventListener(ref -> {
			// Records the default location and response name before the listener replaces the
			// location.
			seen.add(ref.getNewFileLocation() + "|" + ref.getResponseFileName());
			ref.setNewFileLocation(target.getPath());
		});
		event.addUploadCompleteEventListenerEx(ent -> seen.add(ent.getNewFileLocation() + "|" + ent.getResponseFileName()));

		assertEquals("", uploadChunk(guid, "orig.txt", data).text());
		String merged = decode(post("/events", "dext5CMD", "mergeRequest", "GUID", guid, "fileName", "orig.txt").text());

		// The default location lies under UPLOAD and ends in the client's file name.
		assertTrue(seen.get(0), seen.get(0).startsWith(UPLOAD.getPath()) && seen.get(0).endsWith("/orig.txt|orig.txt"));
		// The merge answer is original name::new location|response name, and the response name
		// follows the renamed file.
		assertEquals("orig.txt::" + target.getPath() + "|renamed.txt", merged);
		assertArrayEquals(data, Files.readAllBytes(target.toPath()));
		// The complete event sees the moved location.
		assertEquals(target.getPath() + "|renamed.txt", seen.get(1));
	}

	@Test
	public void html5UploadIsRefusedByCustomError() throws Exception {
		String guid = "E" + System.nanoTime();
		List<String> seen = new ArrayList<>();
		event = new UploadCompleteEventClass();
		event.addUploadBeforeInitializeEventListener(ref -> {
			seen.add(ref.getNewFileLocation());
			// The custom error is answered as error|901|message.
			ref.setCustomError("901", "Refused by the page");
		});
		event.addUploadCompleteEventListenerEx(ent -> seen.add("complete"));

		assertEquals("error|901|Refused by the page", decode(uploadChunk(guid, "refused.txt", "x".getBytes("UTF-8")).text()));
		// Only before-initialize ran: no complete event fired, and no file was written at the
		// default location.
		assertEquals(1, seen.size());
		assertFalse(new File(seen.get(0)).exists());
	}

	@Test
	public void html4UploadHandsOnTheShareValueAndFiresNoCompleteWhenRefused() throws Exception {
		List<String> seen = new ArrayList<>();
		event = new UploadCompleteEventClass();
		event.addUploadBeforeInitializeEventListener(ref -> ref.setShareValue("from the page"));
		event.addUploadCompleteEventListenerEx(ent -> seen.add(ent.getNewFileLocation() + "|" + ent.getShareValue()));
		String[] names = { "E" + System.nanoTime() + ".bin", "E" + System.nanoTime() + "-big.bin" };
		for (String name : names) {
			String page = multipart("/events", "Mozilla/5.0", name, "four".getBytes("UTF-8"), "dext5CMD", "uploadHtml4Request", "fileName", name,
					"allowedZeroFileSize", "0", "limitOneFileSize", name.endsWith("-big.bin") ? "3" : "4").text();
			// The HTML4 answer is an HTML page whose body holds the encoded result.
			assertTrue(page, decode(page.substring(page.indexOf("<body>") + 6, page.indexOf("</body>"))).startsWith(name.endsWith("-big.bin") ? "error|026|" : "success|"));
		}
		// Only the accepted upload fired the complete event, carrying the share value set before
		// initialize.
		assertEquals(1, seen.size());
		assertEquals(new File(UPLOAD, names[0]).getPath() + "|from the page", seen.get(0));
		assertFalse(new File(UPLOAD, names[1]).exists());
	}

	@Test
	public void downloadPathIsSetByPathChange() throws Exception {
		byte[] data = "the real file".getBytes("UTF-8");
		File real = new File(UPLOAD, "events/D" + System.nanoTime() + "/real.bin");
		real.getParentFile().mkdirs();
		Files.write(real.toPath(), data);
		List<String> seen = new ArrayList<>();
		event = new UploadCompleteEventClass();
		event.addOpenDownloadPathChangeEventListenerEx(ent -> {
			seen.add(ent.getDownloadFilePath()[0] + "|" + ent.getDownloadFileName()[0]);
			ent.setDownloadFilePath(new String[] { real.getPath() });
		});
		CountDownLatch completed = new CountDownLatch(1); // the body may arrive before the complete event runs
		event.addOpenDownloadCompleteEventListenerEx(ent -> {
			seen.add(ent.getDownloadFilePath()[0]);
			completed.countDown();
		});

		// "doc-17" names no file; the path-change listener maps it to the real file that gets
		// sent.
		Reply r = post("/events", "dext5CMD", "downloadRequest", "fileVirtualPath", "doc-17", "fileOrgName", "report.bin");
		assertArrayEquals(data, r.body);
		assertTrue(r.header("Content-Disposition"), r.header("Content-Disposition").contains("report.bin"));
		assertTrue(completed.await(10, TimeUnit.SECONDS));
		assertEquals("doc-17|report.bin", seen.get(0));
		assertEquals(real.getPath(), seen.get(1));
	}

	@Test
	public void loggerReceivesEntriesAndMayMuteThem() throws Exception {
		List<UploadEventEntity> entries = new ArrayList<>();
		event = new UploadCompleteEventClass();
		event.addLoggerEventListener(ent -> {
			entries.add(ent);
			// Clearing the write flag on INFO entries keeps them off the console.
			if (ent.getLogMode().equals("INFO")) ent.setLogWriteFlag(false);
		});
		// System.out is captured here and restored in finally, even when the request fails.
		PrintStream out = System.out;
		ByteArrayOutputStream console = new ByteArrayOutputStream();
		System.setOut(new PrintStream(console, true, "UTF-8"));
		String reply;
		try {
			// A path that does not exist gives error 010 and produces both INFO and ERROR entries.
			reply = post("/events", "dext5CMD", "downloadRequest", "fileVirtualPath", "/no/such/file-" + System.nanoTime() + ".txt", "fileOrgName", "none.txt").text();
		} finally {
			System.setOut(out);
		}
		assertTrue(reply.startsWith("[FAIL]") && decode(reply).startsWith("error|010|"));
		String printed = console.toString("UTF-8");
		boolean bInfo = false, bError = false;
		for (UploadEventEntity ent : entries) {
			assertFalse(ent.getDatetime().equals(""));
			if (ent.getLogMode().equals("INFO")) {
				bInfo = true;
				// Muted INFO text must be absent from the console, while ERROR text appears with
				// the "DEXT5 Upload - " prefix.
				assertFalse(ent.getLogText(), printed.contains(ent.getLogText()));
			} else if (ent.getLogMode().equals("ERROR")) {
				bError = true;
				assertTrue(ent.getLogText(), printed.contains("DEXT5 Upload - " + ent.getLogText()));
			}
		}
		// Both levels must have been seen, so neither branch of the checks is skipped.
		assertTrue(bInfo && bError);
	}
}
